/*
 * Pairs a date string with a list of Book items, with plain accessors and no logic.
 */
package zenmemex.phonelawyer.allbean;

import java.util.List;

public class ScanModel extends BaseBean {
    private List<Book> browseList;
    private String date;

    public List<Book> getBrowseList() {
        return browseList;
    }

    public String getDate() {
        return date;
    }

    public void setBrowseList(List<Book> browseList) {
        this.browseList = browseList;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
