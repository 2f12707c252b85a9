// Stand-in for the FBReader e-book engine (BookModel): the text and the table of contents of an opened book.
package org.geometerplus.fbreader.bookmodel;

import org.geometerplus.zlibrary.text.model.ZLTextModel;

import java.util.List;

public class BookModel {
    public final TOCTree TOCTree;
    private final ZLTextModel textModel;

    public BookModel(List<String> paragraphs, TOCTree toc) {
        textModel = new ZLTextModel(paragraphs);
        TOCTree = toc;
        toc.setReadableParagraphs(paragraphs.size());
        for (TOCTree entry : toc) {
            if (entry.getReference() != null) {
                textModel.startSection(entry.getReference().ParagraphIndex);
            }
        }
    }

    public ZLTextModel getTextModel() {
        return textModel;
    }
}
