// Stand-in for the FBReader e-book engine (Bookmark): a marked span of a book (bookmark, underline or note) with its text, position and times.
package org.geometerplus.fbreader.book;

import java.io.Serializable;
import java.util.Comparator;
import java.util.Date;
import java.util.UUID;

public class Bookmark implements Serializable {
    public enum DateType {
        Creation, Modification, Access, Latest
    }

    /** Newest first. */
    public static class ByTimeComparator1 implements Comparator<Bookmark> {
        @Override
        public int compare(Bookmark b0, Bookmark b1) {
            return b1.getTimestamp(DateType.Latest).compareTo(b0.getTimestamp(DateType.Latest));
        }
    }

    private long id;
    public final String Uid;
    private final String versionUid;
    public long BookId;
    public String BookTitle;
    private String text;
    private final String originalText;
    private final long creationTime;
    private long modificationTime;
    private long accessTime;
    public final String ModelId;
    private final int paragraphIndex;
    private final int elementIndex;
    private final int charIndex;
    private final int endParagraphIndex;
    private final int endElementIndex;
    private final int endCharIndex;
    public final boolean IsVisible;
    private final int styleId;
    private String chapterName;
    private int pageNum;
    private long myId;
    private String userId;
    private boolean notify = true;

    public Bookmark(long id, String uid, String versionUid, long bookId, String bookTitle, String text,
                    String originalText, long creationTime, long modificationTime, long accessTime,
                    String modelId, int paragraphIndex, int elementIndex, int charIndex,
                    int endParagraphIndex, int endElementIndex, int endCharIndex, boolean visible, int styleId) {
        this.id = id;
        Uid = uid;
        this.versionUid = versionUid;
        BookId = bookId;
        BookTitle = bookTitle;
        this.text = text;
        this.originalText = originalText;
        this.creationTime = creationTime;
        this.modificationTime = modificationTime;
        this.accessTime = accessTime;
        ModelId = modelId;
        this.paragraphIndex = paragraphIndex;
        this.elementIndex = elementIndex;
        this.charIndex = charIndex;
        this.endParagraphIndex = endParagraphIndex;
        this.endElementIndex = endElementIndex;
        this.endCharIndex = endCharIndex;
        IsVisible = visible;
        this.styleId = styleId;
    }

    /** A new bookmark of a book, made now, with a fresh uid. */
    public static Bookmark create(Book book, String text, int paragraphIndex, int elementIndex,
                                  int endParagraphIndex, int endElementIndex, boolean visible, int styleId) {
        long now = System.currentTimeMillis();
        return new Bookmark(-1, UUID.randomUUID().toString(), null, book.getId(), book.getTitle(), text, text,
                now, now, now, null, paragraphIndex, elementIndex, 0, endParagraphIndex, endElementIndex, 0,
                visible, styleId);
    }

    public long getId() {
        return id;
    }

    void setId(long id) {
        this.id = id;
    }

    public String getUid() {
        return Uid;
    }

    public String getVersionUid() {
        return versionUid;
    }

    public String getText() {
        return text;
    }

    /**
     * Sets the modification time even when the text is unchanged and keeps the version uid, unlike
     * FBReader, which changes the text, the modification time and the version uid only when the
     * new text differs.
     */
    public void setText(String text) {
        this.text = text;
        modificationTime = System.currentTimeMillis();
    }

    public String getOriginalText() {
        return originalText;
    }

    public int getStyleId() {
        return styleId;
    }

    public int getParagraphIndex() {
        return paragraphIndex;
    }

    public int getElementIndex() {
        return elementIndex;
    }

    public int getStart_paragraphIndex() {
        return paragraphIndex;
    }

    public int getStart_elementIndex() {
        return elementIndex;
    }

    public int getCharIndex() {
        return charIndex;
    }

    public int getEndParagraphIndex() {
        return endParagraphIndex;
    }

    public int getEndElementIndex() {
        return endElementIndex;
    }

    public int getEndCharIndex() {
        return endCharIndex;
    }

    public Long getTimestamp(DateType type) {
        switch (type) {
            case Creation:
                return creationTime;
            case Modification:
                return modificationTime;
            case Access:
                return accessTime;
            default:
                return Math.max(creationTime, Math.max(modificationTime, accessTime));
        }
    }

    public void markAsAccessed() {
        accessTime = System.currentTimeMillis();
    }

    public String getChapterName() {
        return chapterName;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public int getPageNum() {
        return pageNum;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    public long getMyId() {
        return myId;
    }

    public void setMyId(long myId) {
        this.myId = myId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getBookTitle() {
        return BookTitle;
    }

    public void setBookTitle(String bookTitle) {
        BookTitle = bookTitle;
    }

    public void setBookId(long bookId) {
        BookId = bookId;
    }

    /** A book id given as text; text that is not a number leaves the id as it was. */
    public void setBookId(String bookId) {
        try {
            BookId = Long.parseLong(bookId);
        } catch (NumberFormatException e) {
            // not a library id
        }
    }

    public Date getCreationTimestamp() {
        return new Date(creationTime);
    }

    /** False when a change to this bookmark must not be told to the library's listeners. */
    public boolean isNotify() {
        return notify;
    }

    public void setNotify(boolean notify) {
        this.notify = notify;
    }

    @Override
    public String toString() {
        return "Bookmark{uid=" + Uid + ", book=" + BookId + ", paragraph=" + paragraphIndex + ", element="
                + elementIndex + ", style=" + styleId + ", text=" + text + "}";
    }
}
