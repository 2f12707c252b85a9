/*
 * Holds a related book's two titles, its cover image address and its id as plain fields. titleEn
 * has a getter but no setter, so outside this class only reflection, such as a JSON parser, can
 * fill it; the other fields have both.
 */
package zenmemex.phonelawyer.allbean;

import java.io.Serializable;

/**
 * A book related to the one shown.
 */
public class RelatedBooks implements Serializable {
    private String titleCn;
    private String titleEn;
    private String imgUrl;
    private String id;

    public String getTitleCn() {
        return titleCn;
    }

    public void setTitleCn(String titleCn) {
        this.titleCn = titleCn;
    }

    public String getTitleEn() {
        return titleEn;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
