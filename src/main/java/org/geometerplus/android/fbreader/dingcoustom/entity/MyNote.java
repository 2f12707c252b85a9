/*
 * Holds one note or underline as a serializable bean, with a field for each value and a plain
 * getter and setter for each field. Nothing is validated or converted on the way in. Unlike
 * MyLable it has no paragraph or element index, so its place in the book rests only on chapterName
 * and pageNum. BookNoteResponse carries one back as its data.
 */
package org.geometerplus.android.fbreader.dingcoustom.entity;

import java.io.Serializable;

/**
 * A note or underline of a book as the app stores it and the server keeps it; type tells the two apart.
 */
public class MyNote implements Serializable {
    /**
     * The server's id; it stays null until a server answer or caller sets it.
     */
    private String id;
    private String uid;
    private String userId;
    private String bookId;
    private String bookTitle;
    private String chapterName;
    /**
     * An int that reads 0 when never set.
     */
    private int pageNum;
    /**
     * The note text, or the underlined passage, stored exactly as set.
     */
    private String content;
    /**
     * Tells a note from an underline. This class puts no limit on its values, and an unset field
     * reads 0.
     */
    private int type;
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

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getClient() {
        return client;
    }

    public void setClient(int client) {
        this.client = client;
    }
}
