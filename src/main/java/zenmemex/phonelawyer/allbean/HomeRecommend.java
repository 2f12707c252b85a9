/*
 * Describes one item shown in a home page section: its kind, text, image, author data, audio and
 * timing. All values are read-only except style, the one field a caller can overwrite before use.
 */
package zenmemex.phonelawyer.allbean;

import java.io.Serializable;
import java.util.List;

/**
 * An item of the home page's parts.
 */
public class HomeRecommend implements Serializable {
    private int type;
    private String style;
    private String provenance;
    /**
     * author and authorList are separate fields, and neither is derived from the other.
     */
    private String author;
    private List<Author> authorList;
    private String imgUrl;
    private String resId;
    private String title;
    private String audioUrl;
    private String showTime;
    private String moduleName;
    private boolean newBook;
    private String brief;
    /**
     * audio is a flag stored apart from audioUrl, so a true flag does not guarantee a non-null
     * URL.
     */
    private boolean audio;

    public int getType() {
        return type;
    }

    public String getStyle() {
        return style;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    public String getProvenance() {
        return provenance;
    }

    public String getAuthor() {
        return author;
    }

    public List<Author> getAuthorList() {
        return authorList;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getResId() {
        return resId;
    }

    public String getTitle() {
        return title;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public String getShowTime() {
        return showTime;
    }

    public String getModuleName() {
        return moduleName;
    }

    public boolean isNewBook() {
        return newBook;
    }

    public String getBrief() {
        return brief;
    }

    public boolean isAudio() {
        return audio;
    }
}
