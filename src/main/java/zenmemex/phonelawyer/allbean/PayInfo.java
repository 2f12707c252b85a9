/*
 * Carries what a payment screen needs as plain fields with getters and setters: lists of books,
 * authors and coupon gifts, the price, the balance, and flags such as whether the balance is
 * enough. It computes nothing itself, so enough is whatever was stored and is not derived from
 * balance and price. Being Serializable, an instance can be written whole with Java serialization.
 */
package zenmemex.phonelawyer.allbean;

import java.io.Serializable;
import java.util.List;

/**
 * What a payment dialog shows: the products, the price, the balance and the coupons.
 */
public class PayInfo implements Serializable {
    private boolean enough;
    /**
     * balance is a double while price is a string, so comparing them needs the string parsed
     * first, and nothing here does that.
     */
    private double balance;
    private String price;
    /**
     * validList and bookList are independent lists, and each setter keeps the very list reference
     * it is given.
     */
    private List<Book> validList;
    private List<Book> bookList;
    /**
     * number and unit are separate strings that nothing here joins.
     */
    private String number;
    private String unit;
    private String bookName;
    private List<Author> authorList;
    private int resType;
    private String typeName;
    /**
     * couponList holds coupon entries while coupon is a single string; neither is updated when the
     * other changes.
     */
    private List<GiftBean> couponList;
    private String coupon;
    private String authorName;
    /**
     * page is a plain int and stays 0 until it is set.
     */
    private int page;
    private boolean tryread;
    private String url;
    private String seriesId;

    /**
     * getEnough and isEnough both read the same field, so either works and they can never
     * disagree.
     */
    public boolean getEnough() {
        return enough;
    }

    public boolean isEnough() {
        return enough;
    }

    public void setEnough(boolean enough) {
        this.enough = enough;
    }

    public double getBalance() {
        return balance;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public List<Book> getValidList() {
        return validList;
    }

    public void setValidList(List<Book> validList) {
        this.validList = validList;
    }

    public List<Book> getBookList() {
        return bookList;
    }

    public void setBookList(List<Book> bookList) {
        this.bookList = bookList;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public String getBookName() {
        return bookName;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public List<Author> getAuthorList() {
        return authorList;
    }

    public void setAuthorList(List<Author> authorList) {
        this.authorList = authorList;
    }

    public int getResType() {
        return resType;
    }

    public void setResType(int resType) {
        this.resType = resType;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public List<GiftBean> getCouponList() {
        return couponList;
    }

    public void setCouponList(List<GiftBean> couponList) {
        this.couponList = couponList;
    }

    public String getCoupon() {
        return coupon;
    }

    public void setCoupon(String coupon) {
        this.coupon = coupon;
    }

    public String getAuthorName() {
        return authorName;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    /**
     * As with enough, both accessors return the one tryread field.
     */
    public boolean getTryread() {
        return tryread;
    }

    public boolean isTryread() {
        return tryread;
    }

    public void setTryread(boolean tryread) {
        this.tryread = tryread;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getSeriesId() {
        return seriesId;
    }

    public void setSeriesId(String seriesId) {
        this.seriesId = seriesId;
    }
}
