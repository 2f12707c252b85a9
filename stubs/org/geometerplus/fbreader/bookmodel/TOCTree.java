// Stand-in for the FBReader e-book engine (TOCTree): one entry of a book's table of contents and the paragraph where it starts.
package org.geometerplus.fbreader.bookmodel;

import org.geometerplus.zlibrary.core.tree.ZLTree;

import java.io.Serializable;

import zenmemex.phonelawyer.allbean.MyBook;

public class TOCTree extends ZLTree<TOCTree> {
    private String text;
    private Reference reference;
    /** Paragraphs in the opened file; entries past it are not in a try-read file. */
    private int readableParagraphs = Integer.MAX_VALUE;

    public TOCTree() {
    }

    public TOCTree(TOCTree parent) {
        super(parent);
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Reference getReference() {
        return reference;
    }

    public void setReference(int paragraphIndex) {
        reference = new Reference(paragraphIndex);
    }

    void setReadableParagraphs(int count) {
        readableParagraphs = count;
        for (TOCTree child : subtrees()) {
            child.setReadableParagraphs(count);
        }
    }

    /** A book not on try-read reads every entry; a try-read book only those whose text is in the opened file. */
    public boolean canRead(MyBook book) {
        if (book == null || !book.isTryRead()) {
            return true;
        }
        return reference != null && reference.ParagraphIndex < readableParagraphs;
    }

    public static class Reference implements Serializable {
        public final int ParagraphIndex;

        public Reference(int paragraphIndex) {
            ParagraphIndex = paragraphIndex;
        }
    }
}
