// Stand-in for the FBReader e-book engine (ZLTextWordCursor): a position in the text: paragraph, element (the character offset in the paragraph) and character.
package org.geometerplus.zlibrary.text.view;

public class ZLTextWordCursor {
    /**
     * These fields never change once set, unlike FBReader's cursor, which moves in place from word
     * to word.
     */
    private final int paragraphIndex;
    private final int elementIndex;
    private final int charIndex;

    public ZLTextWordCursor(int paragraphIndex, int elementIndex, int charIndex) {
        this.paragraphIndex = paragraphIndex;
        this.elementIndex = elementIndex;
        this.charIndex = charIndex;
    }

    public ZLTextWordCursor(ZLTextWordCursor cursor) {
        this(cursor.paragraphIndex, cursor.elementIndex, cursor.charIndex);
    }

    public int getParagraphIndex() {
        return paragraphIndex;
    }

    public int getElementIndex() {
        return elementIndex;
    }

    public int getCharIndex() {
        return charIndex;
    }
}
