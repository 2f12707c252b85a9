/*
 * Serializable record for one file, read and written through plain getters and setters with no
 * checks or derived values. Next to its url and fileId it carries the counts length and finished,
 * a status, a type and the isComplete flag, a text file url, book details (bookId, bookName,
 * author, reader, source, image), a description, three tags, a time, and a child list of further
 * FileInfo records, so entries can nest.
 */
package zenmemex.phonelawyer.download;

import java.io.Serializable;
import java.util.List;

/**
 * A file to download or downloaded: where it comes from, how much is done, and what it belongs to.
 */
public class FileInfo implements Serializable {
    /**
     * status, type and time are plain ints with no range checked here; a new instance holds 0 in
     * each.
     */
    private int status;
    private String wengao;
    private String fileId;
    private String url;
    private String fileName;
    private int type;
    /**
     * length and finished are ints, so each holds at most Integer.MAX_VALUE.
     */
    private int length;
    private int finished;
    private boolean isComplete;
    private String textFileUrl;
    private String author;
    private String reader;
    private String source;
    private String bookId;
    private String bookName;
    private String image;
    /**
     * Nested records of the same type; null until setChild is called.
     */
    private List<FileInfo> child;
    private String description;
    private String tag1;
    private String tag2;
    private String tag3;
    private int time;
    private int resCount;

    /**
     * Leaves every field at its default: ints 0, isComplete false, references null, to be filled
     * through the setters.
     */
    public FileInfo() {
    }

    /**
     * Sets only the six fields named; the book, text and tag fields stay null and the other ints
     * 0.
     */
    public FileInfo(String fileName, String fileId, String url, int length, int finished, boolean isComplete) {
        this.fileName = fileName;
        this.fileId = fileId;
        this.url = url;
        this.length = length;
        this.finished = finished;
        this.isComplete = isComplete;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getWengao() {
        return wengao;
    }

    public void setWengao(String wengao) {
        this.wengao = wengao;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public int getFinished() {
        return finished;
    }

    public void setFinished(int finished) {
        this.finished = finished;
    }

    /**
     * setIsComplete and setComplete write the same isComplete field that isComplete() reads.
     */
    public void setIsComplete(boolean isComplete) {
        this.isComplete = isComplete;
    }

    public String getTextFileUrl() {
        return textFileUrl;
    }

    public void setTextFileUrl(String textFileUrl) {
        this.textFileUrl = textFileUrl;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getReader() {
        return reader;
    }

    public void setReader(String reader) {
        this.reader = reader;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getBookId() {
        return bookId;
    }

    public void setBookId(String bookId) {
        this.bookId = bookId;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    /**
     * Returns the stored list itself, so changes made through it reach this record.
     */
    public List<FileInfo> getChild() {
        return child;
    }

    public void setChild(List<FileInfo> child) {
        this.child = child;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getTag1() {
        return tag1;
    }

    public void setTag1(String tag1) {
        this.tag1 = tag1;
    }

    public String getTag2() {
        return tag2;
    }

    public void setTag2(String tag2) {
        this.tag2 = tag2;
    }

    public String getTag3() {
        return tag3;
    }

    public void setTag3(String tag3) {
        this.tag3 = tag3;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public void setResCount(int resCount) {
        this.resCount = resCount;
    }

    public boolean isComplete() {
        return isComplete;
    }

    public void setComplete(boolean complete) {
        this.isComplete = complete;
    }
}
