// Stand-in for the FBReader e-book engine (ZLTextView): cuts the paragraphs into pages of a fixed number of characters, keeps the reading position and the selection, and searches.
package org.geometerplus.zlibrary.text.view;

import org.geometerplus.android.fbreader.dingcoustom.entity.StartElement;
import org.geometerplus.fbreader.util.TextSnippet;
import org.geometerplus.zlibrary.text.model.ZLTextMark;
import org.geometerplus.zlibrary.text.model.ZLTextModel;

import java.util.ArrayList;
import java.util.List;

public class ZLTextView {
    private ZLTextModel model;
    private int pageChars = 700;
    /** Page starts as {paragraph, offset}. */
    private List<int[]> pages;
    private int paragraph;
    private int offset;
    private int charIndex;
    private ZLTextWordCursor selectionStart;
    private ZLTextWordCursor selectionEnd;

    public static class PagePosition {
        public final int Current;
        public final int Total;

        public PagePosition(int current, int total) {
            Current = current;
            Total = total;
        }
    }

    public void setModel(ZLTextModel model) {
        this.model = model;
        paragraph = offset = charIndex = 0;
        clearSelection();
        pages = null;
    }

    public ZLTextModel getModel() {
        return model;
    }

    /** Characters on one page; a bigger font gives fewer. */
    public void setPageChars(int chars) {
        pageChars = Math.max(50, chars);
        pages = null;
    }

    public void rebuildPaintInfo() {
        pages = null;
    }

    private List<int[]> pages() {
        if (pages == null) {
            pages = new ArrayList<>();
            pages.add(new int[]{0, 0});
            int used = 0;
            int count = model == null ? 0 : model.getParagraphsNumber();
            for (int p = 0; p < count; p++) {
                if (used > 0 && model.startsSection(p)) {
                    pages.add(new int[]{p, 0});
                    used = 0;
                }
                int length = Math.max(1, model.getParagraphText(p).length());
                int at = 0;
                while (at < length) {
                    if (used >= pageChars) {
                        pages.add(new int[]{p, at});
                        used = 0;
                    }
                    int take = Math.min(length - at, pageChars - used);
                    at += take;
                    used += take;
                }
            }
        }
        return pages;
    }

    private static boolean before(int[] start, int paragraph, int offset) {
        return start[0] < paragraph || (start[0] == paragraph && start[1] <= offset);
    }

    /** Index (0-based) of the page that holds the reading position. */
    private int pageIndex() {
        List<int[]> all = pages();
        int index = 0;
        for (int i = 0; i < all.size() && before(all.get(i), paragraph, offset); i++) {
            index = i;
        }
        return index;
    }

    public PagePosition pagePosition() {
        return new PagePosition(pageIndex() + 1, pages().size());
    }

    public void gotoPosition(int paragraphIndex, int elementIndex, int charIndex) {
        int count = model == null ? 0 : model.getParagraphsNumber();
        paragraph = Math.max(0, Math.min(paragraphIndex, Math.max(0, count - 1)));
        offset = Math.max(0, elementIndex);
        this.charIndex = charIndex;
    }

    public void gotoMark(ZLTextMark mark) {
        if (mark != null) {
            gotoPosition(mark.ParagraphIndex, mark.Offset, 0);
        }
    }

    public void gotoHome() {
        gotoPosition(0, 0, 0);
    }

    /** Page numbers start at 1. */
    public void gotoPage(int page) {
        int[] start = pages().get(Math.max(0, Math.min(page, pages().size()) - 1));
        gotoPosition(start[0], start[1], 0);
    }

    public int getParagraphIndexByPage(int page) {
        return pages().get(Math.max(0, Math.min(page, pages().size()) - 1))[0];
    }

    public boolean nextPage() {
        int index = pageIndex();
        if (index + 1 >= pages().size()) {
            return false;
        }
        gotoPage(index + 2);
        return true;
    }

    public boolean previousPage() {
        int index = pageIndex();
        if (index == 0) {
            return false;
        }
        gotoPage(index);
        return true;
    }

    public ZLTextWordCursor getStartCursor() {
        int[] start = pages().get(pageIndex());
        return new ZLTextWordCursor(start[0], start[1], 0);
    }

    public ZLTextWordCursor getEndCursor() {
        int index = pageIndex();
        if (index + 1 < pages().size()) {
            int[] next = pages().get(index + 1);
            return new ZLTextWordCursor(next[0], next[1], 0);
        }
        int last = model == null ? 0 : Math.max(0, model.getParagraphsNumber() - 1);
        return new ZLTextWordCursor(last, model == null ? 0 : model.getParagraphText(last).length(), 0);
    }

    /** The text from one cursor to another, paragraphs separated by new lines. */
    public String getText(ZLTextWordCursor from, ZLTextWordCursor to) {
        StringBuilder text = new StringBuilder();
        for (int p = from.getParagraphIndex(); model != null && p <= to.getParagraphIndex(); p++) {
            String paragraphText = model.getParagraphText(p);
            int begin = p == from.getParagraphIndex() ? Math.min(from.getElementIndex(), paragraphText.length()) : 0;
            int end = p == to.getParagraphIndex() ? Math.min(to.getElementIndex(), paragraphText.length()) : paragraphText.length();
            if (begin < end) {
                if (text.length() > 0) {
                    text.append('\n');
                }
                text.append(paragraphText, begin, end);
            }
        }
        return text.toString();
    }

    public String getPageText() {
        return getText(getStartCursor(), getEndCursor());
    }

    /** The span of the page shown: where it starts and ends, and its text. */
    public StartElement getStarElement() {
        ZLTextWordCursor start = getStartCursor();
        ZLTextWordCursor end = getEndCursor();
        StartElement element = new StartElement();
        element.setParagraphIndex(start.getParagraphIndex());
        element.setElementIndex(start.getElementIndex());
        element.setLastParagraphIndex(end.getParagraphIndex());
        element.setLaseElementIndex(end.getElementIndex());
        element.setContent(getText(start, end));
        return element;
    }

    public void setSelection(ZLTextWordCursor start, ZLTextWordCursor end) {
        selectionStart = start;
        selectionEnd = end;
    }

    public void clearSelection() {
        selectionStart = selectionEnd = null;
    }

    public TextSnippet getSelectedSnippet() {
        if (selectionStart == null || selectionEnd == null) {
            return null;
        }
        final ZLTextWordCursor start = selectionStart;
        final ZLTextWordCursor end = selectionEnd;
        final String text = getText(start, end);
        return new TextSnippet() {
            @Override
            public ZLTextWordCursor getStart() {
                return start;
            }

            @Override
            public ZLTextWordCursor getEnd() {
                return end;
            }

            @Override
            public String getText() {
                return text;
            }
        };
    }

    /** Marks every match in the model's marks; returns how many there are. */
    public int search(String text, boolean ignoreCase, boolean wholeText, boolean backward, boolean thisSectionOnly) {
        // This stub ignores wholeText, backward and thisSectionOnly and leaves the reading
        // position where it was; FBReader's view uses them to choose the range searched and the
        // match to move to.
        if (model == null) {
            return 0;
        }
        model.search(text, ignoreCase);
        return model.getMarks().size();
    }

    /** Fills the model's temporary and list marks with every match; returns how many there are. */
    public int searchNew(String text, boolean ignoreCase) {
        if (model == null) {
            return 0;
        }
        model.searchNew(text, ignoreCase);
        return model.getSearchMarks().size();
    }
}
