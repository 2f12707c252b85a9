/*
 * Plain holder for descriptive fields of a viewed item: name, category, date and source as
 * strings, and authors and keywords as lists of strings. Unlike most beans in this package it does
 * not extend BaseBean, and toString prints every field, with the lists in their own toString form.
 */
package zenmemex.phonelawyer.allbean;

import java.util.List;

public class SAMaterial {
    private String viewName;
    private String viewCategry;
    /**
     * Both lists are stored and returned as given, not copied, so a caller editing a returned list
     * changes this object's state too.
     */
    private List<String> viewAuthor;
    private String viewDate;
    private List<String> viewKeywords;
    private String viewFrom;

    public List<String> getViewAuthor() {
        return viewAuthor;
    }

    public String getViewCategry() {
        return viewCategry;
    }

    public String getViewDate() {
        return viewDate;
    }

    public String getViewFrom() {
        return viewFrom;
    }

    public List<String> getViewKeywords() {
        return viewKeywords;
    }

    public String getViewName() {
        return viewName;
    }

    public void setViewAuthor(List<String> viewAuthor) {
        this.viewAuthor = viewAuthor;
    }

    public void setViewCategry(String viewCategry) {
        this.viewCategry = viewCategry;
    }

    public void setViewDate(String viewDate) {
        this.viewDate = viewDate;
    }

    public void setViewFrom(String viewFrom) {
        this.viewFrom = viewFrom;
    }

    public void setViewKeywords(List<String> viewKeywords) {
        this.viewKeywords = viewKeywords;
    }

    public void setViewName(String viewName) {
        this.viewName = viewName;
    }

    @Override
    public String toString() {
        return "SAMaterial{" +
                "viewName='" + viewName + '\'' +
                ", viewCategry='" + viewCategry + '\'' +
                ", viewAuthor=" + viewAuthor +
                ", viewDate='" + viewDate + '\'' +
                ", viewKeywords=" + viewKeywords +
                ", viewFrom='" + viewFrom + '\'' +
                '}';
    }
}
