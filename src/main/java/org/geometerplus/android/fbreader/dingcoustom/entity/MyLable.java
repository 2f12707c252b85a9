/*
 * Holds one bookmark as a serializable bean, with a field for each value and a plain getter and
 * setter for each field. No method checks, trims or converts its input, so whatever a caller or
 * parser sets is kept as it is. Every field is a String or an int, which keeps the whole object
 * writable with Java serialization. BookLabelResponse carries one back as its data.
 */
package org.geometerplus.android.fbreader.dingcoustom.entity;

import java.io.Serializable;

/**
 * A bookmark of a book as the app stores it and the server keeps it, at a paragraph and element.
 */
public class MyLable implements Serializable {
    /**
     * The server's id for the bookmark; it stays null until a server answer or caller sets it.
     */
    private String id;
    private String uid;
    private String userId;
    private String bookId;
    private String bookTitle;
    private String chapterName;
    /**
     * Unset int fields read 0, so pageNum, both indexes and client are 0 on a fresh object.
     */
    private int pageNum;
    /**
     * paragraghIndex and elementIndex together locate the bookmark in the text. An unset pair
     * reads 0 and 0, which is the same as the first element of the first paragraph.
     */
    private int paragraghIndex;
    private int elementIndex;
    private String content;
    /**
     * Kept as a String; this class never parses or formats the time.
     */
    private String createTime;
    /**
     * No value is checked here, and an unset field reads 0.
     */
    private int client;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getBookTitle() {
        return bookTitle;
    }

    public void setBookTitle(String bookTitle) {
        this.bookTitle = bookTitle;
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

    public int getParagraghIndex() {
        return paragraghIndex;
    }

    public void setParagraghIndex(int paragraghIndex) {
        this.paragraghIndex = paragraghIndex;
    }

    public int getElementIndex() {
        return elementIndex;
    }

    public void setElementIndex(int elementIndex) {
        this.elementIndex = elementIndex;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public int getClient() {
        return client;
    }

    public void setClient(int client) {
        this.client = client;
    }
}
