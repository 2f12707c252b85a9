/*
 * Holds one series or journal detail: titles, brief, cover and detail images, a banner title, an
 * image flag, two book lists, authors and a total. Callers can change only house; everything else
 * is read-only.
 */
package zenmemex.phonelawyer.allbean;

import java.io.Serializable;
import java.util.List;

/**
 * The detail of a series or journal with its books.
 */
public class MutilDetail implements Serializable {
    private String id;
    private String titleCn;
    private String brief;
    private String coverImg;
    private String detailImg;
    private String bannerTitle;
    private boolean imgFlag;
    private boolean house;
    /**
     * journalList and bookList are separate lists of Book and may be null; total is stored on its
     * own and is not computed from either list.
     */
    private List<Book> journalList;
    private List<Book> bookList;
    private List<Author> authorList;
    private int total;

    public String getId() {
        return id;
    }

    public String getTitleCn() {
        return titleCn;
    }

    public String getBrief() {
        return brief;
    }

    public String getCoverImg() {
        return coverImg;
    }

    public String getDetailImg() {
        return detailImg;
    }

    public String getBannerTitle() {
        return bannerTitle;
    }

    public boolean isImgFlag() {
        return imgFlag;
    }

    public boolean isHouse() {
        return house;
    }

    public List<Book> getJournalList() {
        return journalList;
    }

    public List<Book> getBookList() {
        return bookList;
    }

    public List<Author> getAuthorList() {
        return authorList;
    }

    public int getTotal() {
        return total;
    }

    public void setHouse(boolean house) {
        this.house = house;
    }
}
