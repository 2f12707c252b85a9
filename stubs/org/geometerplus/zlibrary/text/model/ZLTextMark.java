// Stand-in for the FBReader e-book engine (ZLTextMark): one place where a search matched: its paragraph, its offset there, and the paragraph text around it.
package org.geometerplus.zlibrary.text.model;

public class ZLTextMark {
    public final int ParagraphIndex;
    public final int Offset;
    /** A placeholder row with no match behind it. */
    public final boolean isEmpty;
    /** The paragraph text shown for the match. */
    public String Text;
    /** Where the match starts in Text. */
    public int realOffset;
    private String toc;

    /**
     * length is dropped here, unlike FBReader's ZLTextMark, which keeps it in a Length field.
     */
    public ZLTextMark(int paragraphIndex, int offset, int length, boolean isEmpty) {
        ParagraphIndex = paragraphIndex;
        Offset = offset;
        this.isEmpty = isEmpty;
        realOffset = offset;
        Text = "";
    }

    public String getToc() {
        return toc;
    }

    public void setToc(String toc) {
        this.toc = toc;
    }
}
