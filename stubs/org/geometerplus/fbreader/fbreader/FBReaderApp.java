// Stand-in for the FBReader e-book engine (FBReaderApp): the reader of one opened book: its text and table of contents, the reading position, bookmarks and the view settings.
package org.geometerplus.fbreader.fbreader;

import org.geometerplus.android.fbreader.libraryService.BookCollectionShadow;
import org.geometerplus.fbreader.book.Book;
import org.geometerplus.fbreader.book.Bookmark;
import org.geometerplus.fbreader.bookmodel.BookModel;
import org.geometerplus.fbreader.bookmodel.TOCTree;
import org.geometerplus.fbreader.fbreader.options.ViewOptions;
import org.geometerplus.fbreader.formats.BookReader;
import org.geometerplus.fbreader.util.TextSnippet;
import org.geometerplus.zlibrary.core.application.ZLApplication;
import org.geometerplus.zlibrary.text.view.ZLTextView;
import org.geometerplus.zlibrary.text.view.ZLTextWordCursor;

import java.io.IOException;

public class FBReaderApp extends ZLApplication {
    /** Characters on a page at the base font size of 18. */
    private static final int PAGE_CHARS = 700;

    public final ViewOptions ViewOptions = new ViewOptions();
    public final ZLTextView BookTextView = new ZLTextView();
    public volatile BookModel Model;
    public final BookCollectionShadow Collection;
    private Book currentBook;
    private ZLTextWordCursor invisibleBookmark;

    public FBReaderApp(BookCollectionShadow collection) {
        Collection = collection;
        clearTextCaches();
    }

    /** Reads the book file and goes to the position stored for it. */
    public void openBook(Book book) throws IOException {
        Model = BookReader.read(book.getPath(), book.getTitle());
        currentBook = book;
        BookTextView.setModel(Model.getTextModel());
        int[] position = Collection.getStoredPosition(book.getId());
        if (position != null) {
            BookTextView.gotoPosition(position[0], position[1], position[2]);
        }
    }

    public Book getCurrentBook() {
        return currentBook;
    }

    public ZLTextView getTextView() {
        return BookTextView;
    }

    public void showBookTextView() {
        getViewWidget().reset();
        getViewWidget().repaint();
    }

    public void storePosition() {
        if (currentBook != null) {
            ZLTextWordCursor start = BookTextView.getStartCursor();
            Collection.storePosition(currentBook.getId(), start.getParagraphIndex(), start.getElementIndex(),
                    start.getCharIndex());
        }
    }

    /** Remembers where reading was before a jump. */
    public void addInvisibleBookmark() {
        // This stub only keeps the cursor in a field, unlike FBReader, which saves a hidden
        // bookmark to the library.
        invisibleBookmark = BookTextView.getStartCursor();
    }

    /** The font size sets how many characters a page holds; the pages are cut again. */
    public void clearTextCaches() {
        int size = ViewOptions.getTextStyleCollection().getBaseStyle().FontSizeOption.getValue();
        BookTextView.setPageChars(PAGE_CHARS * 18 * 18 / Math.max(1, size * size));
        BookTextView.rebuildPaintInfo();
    }

    /** The entry of the table of contents that holds a paragraph: the last one starting at or before it. */
    public TOCTree getTOCElementByParagraphIndex(int paragraphIndex) {
        if (Model == null) {
            return null;
        }
        TOCTree found = null;
        for (TOCTree entry : Model.TOCTree) {
            TOCTree.Reference reference = entry.getReference();
            if (reference != null && reference.ParagraphIndex <= paragraphIndex
                    && (found == null || reference.ParagraphIndex >= found.getReference().ParagraphIndex)) {
                found = entry;
            }
        }
        return found;
    }

    public TOCTree getTOCElementByIndex(int paragraphIndex) {
        return getTOCElementByParagraphIndex(paragraphIndex);
    }

    public TOCTree getCurrentTOCElement() {
        return getTOCElementByParagraphIndex(BookTextView.getStartCursor().getParagraphIndex());
    }

    public String getCurrentTOC() {
        TOCTree entry = getCurrentTOCElement();
        return entry != null && entry.getText() != null ? entry.getText() : "";
    }

    /** True when the text of a table of contents entry is in the opened file. */
    public boolean readVerify(TOCTree entry) {
        if (entry == null || Model == null) {
            return true;
        }
        TOCTree.Reference reference = entry.getReference();
        return reference != null && reference.ParagraphIndex < Model.getTextModel().getParagraphsNumber();
    }

    public boolean readVerify() {
        return readVerify(getCurrentTOCElement());
    }

    /** A bookmark at the start of the page, its text the page's first maxLength characters. */
    public Bookmark createBookmark(int maxLength, boolean visible) {
        if (currentBook == null) {
            return null;
        }
        ZLTextWordCursor start = BookTextView.getStartCursor();
        ZLTextWordCursor end = BookTextView.getEndCursor();
        String text = BookTextView.getText(start, end);
        if (text.length() > maxLength) {
            text = text.substring(0, maxLength);
        }
        return Bookmark.create(currentBook, text, start.getParagraphIndex(), start.getElementIndex(),
                end.getParagraphIndex(), end.getElementIndex(), visible, 1);
    }

    /** A saved bookmark of the selected text in the given style, or null with no selection; the page shows it. */
    public Bookmark addSelectionBookmark(boolean visible, int styleId) {
        TextSnippet snippet = BookTextView.getSelectedSnippet();
        if (snippet == null || currentBook == null) {
            return null;
        }
        Bookmark bookmark = Bookmark.create(currentBook, snippet.getText(),
                snippet.getStart().getParagraphIndex(), snippet.getStart().getElementIndex(),
                snippet.getEnd().getParagraphIndex(), snippet.getEnd().getElementIndex(), visible, styleId);
        Collection.saveBookmark(bookmark);
        BookTextView.clearSelection();
        if (getViewWidget() != null) {
            showBookTextView();
        }
        return bookmark;
    }
}
