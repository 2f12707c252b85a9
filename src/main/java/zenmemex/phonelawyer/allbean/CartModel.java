/*
 * Holds one cart line as a mutable, serializable bean: identity, owner, product text and image,
 * price, and two int codes for type and status. Every field is plain storage with no checks, so a
 * missing String reads as null and a missing int as 0.
 */
package zenmemex.phonelawyer.allbean;

import java.io.Serializable;

/**
 * A shopping cart line: the product, its price and its state.
 */
public class CartModel implements Serializable {
    private String id;
    private int type;
    /**
     * userId has a setter but no getter here, so its value leaves the object only through its
     * serialized form or reflection.
     */
    private String userId;
    private int status;
    private String description;
    private String image;
    /**
     * price stays a String; nothing here parses it, so a caller doing arithmetic must parse it and
     * handle null.
     */
    private String price;
    private String title;
    private String authorName;
    /**
     * goodsId can be read but has no setter in this class.
     */
    private String goodsId;
    private String length;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAuthorName() {
        return authorName;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public void setLength(String length) {
        this.length = length;
    }
}
