/*
 * Holds one product of an order or cart with its text, prices, authors and several validity and
 * icon flags. Only price has a setter, so a caller can rewrite the displayed price without
 * touching anything else.
 */
package zenmemex.phonelawyer.allbean;

import java.io.Serializable;
import java.util.List;

/**
 * A product in an order or a cart.
 */
public class Goods implements Serializable {
    private int type;
    private String titleCn;
    private int rebate;
    /**
     * price and paperPrice are unparsed Strings.
     */
    private String price;
    private String id;
    private String brief;
    private String imgUrl;
    /**
     * valid, lose and loseFlag are stored separately, and nothing here keeps them consistent with
     * one another.
     */
    private boolean valid;
    private List<Author> authorList;
    private String paperPrice;
    private boolean lose;
    private int iconFlag;
    private int loseFlag;

    public int getType() {
        return type;
    }

    public String getTitleCn() {
        return titleCn;
    }

    public int getRebate() {
        return rebate;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getId() {
        return id;
    }

    public String getBrief() {
        return brief;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public boolean isValid() {
        return valid;
    }

    public List<Author> getAuthorList() {
        return authorList;
    }

    public String getPaperPrice() {
        return paperPrice;
    }

    public boolean isLose() {
        return lose;
    }

    public int getIconFlag() {
        return iconFlag;
    }

    public int getLoseFlag() {
        return loseFlag;
    }
}
