/*
 * Holds the book fields the reader needs: type, id, price, name, author data, cover URL, abstract
 * and a try-read flag. Each field has both a getter and a setter, so callers can build an instance
 * field by field; nothing is checked or converted.
 */
package zenmemex.phonelawyer.allbean;

import java.io.Serializable;
import java.util.List;

/**
 * A book as the reader parts know it.
 */
public class MyBook implements Serializable {
    private int type;
    private String id;
    /**
     * price is a String and is not parsed here.
     */
    private String price;
    private String name;
    private String authorName;
    /**
     * authorList is stored by reference and authorName is kept separately; setting one does not
     * change the other.
     */
    private List<Author> authorList;
    private String faceImageUrl;
    private String abstractInfo;
    /**
     * tryRead stays false until setTryRead(true) is called.
     */
    private boolean tryRead;

    public int getType() {
        return type;
    }

    public String getId() {
        return id;
    }

    public String getPrice() {
        return price;
    }

    public String getName() {
        return name;
    }

    public String getAuthorName() {
        return authorName;
    }

    public List<Author> getAuthorList() {
        return authorList;
    }

    public void setAuthorList(List<Author> authorList) {
        this.authorList = authorList;
    }

    public String getFaceImageUrl() {
        return faceImageUrl;
    }

    public String getAbstractInfo() {
        return abstractInfo;
    }

    public boolean isTryRead() {
        return tryRead;
    }

    public void setTryRead(boolean tryRead) {
        this.tryRead = tryRead;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public void setFaceImageUrl(String faceImageUrl) {
        this.faceImageUrl = faceImageUrl;
    }

    public void setAbstractInfo(String abstractInfo) {
        this.abstractInfo = abstractInfo;
    }
}
