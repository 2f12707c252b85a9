/*
 * Describes one author by nameCn, style, image, brief, id, nationality and country name. Two flags
 * say whether the style is shown and whether the entry can be tapped. Only nameCn and canClick can
 * be changed after creation.
 */
package zenmemex.phonelawyer.allbean;

import java.io.Serializable;

/**
 * An author as the lists and details show it.
 */
public class Author implements Serializable {
    private boolean showStyle;
    private String nameCn;
    private String style;
    private String imagePath;
    private String brief;
    private String id;
    private int nationality;
    private String countryName;
    private boolean canClick;
    private int type;

    public Author() {
    }

    /**
     * Builds an author with only a name; every other field keeps its default, so canClick and
     * showStyle are false and type is 0.
     */
    public Author(String nameCn) {
        this.nameCn = nameCn;
    }

    public String getNameCn() {
        return nameCn;
    }

    public void setNameCn(String nameCn) {
        this.nameCn = nameCn;
    }

    public String getStyle() {
        return style;
    }

    public String getImagePath() {
        return imagePath;
    }

    public String getBrief() {
        return brief;
    }

    public String getId() {
        return id;
    }

    public int getNationality() {
        return nationality;
    }

    public String getCountryName() {
        return countryName;
    }

    public boolean isCanClick() {
        return canClick;
    }

    public void setCanClick(boolean canClick) {
        this.canClick = canClick;
    }

    public int getType() {
        return type;
    }

    /**
     * Has no "is" prefix and no setter, so the flag stays false unless the filling code sets the
     * field.
     */
    public boolean showStyle() {
        return showStyle;
    }
}
