/*
 * Holds one order as plain private fields with public getters and setters and no logic of its own.
 * The class is Serializable, so an instance can be written whole with Java serialization. Nothing
 * here checks or converts values, so a field that was never set stays null, 0 or false.
 */
package zenmemex.phonelawyer.allbean;

import java.io.Serializable;

/**
 * An order line as the order list shows it.
 */
public class MyOrder implements Serializable {
    private String title;
    /**
     * type, billFlag and state are bare int codes, and the class defines no constants for their
     * values.
     */
    private int type;
    private String orderNumber;
    /**
     * orderNumber, orderId and id are three independent strings; setting one never changes the
     * others.
     */
    private String orderId;
    /**
     * Times and prices are kept as strings and nothing here parses them, so any number or date
     * formatting is left to the code that reads them.
     */
    private String createTime;
    private String payTime;
    /**
     * totalPrice, paid and price are separate strings, and none is computed from the others.
     */
    private String totalPrice;
    private String paid;
    private String rebate;
    private String miQuan;
    private int billFlag;
    private String authorName;
    private String id;
    /**
     * lose and loseFlag are separate fields: setLoseFlag stores the int only and leaves isLose()
     * unchanged, and no setter here writes lose.
     */
    private boolean lose;
    private String imgUrl;
    private int state;
    private String price;
    private int loseFlag;
    private String describe;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getOrderNumber() {
        return orderNumber;
    }

    public void setOrderNumber(String orderNumber) {
        this.orderNumber = orderNumber;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getPayTime() {
        return payTime;
    }

    public void setPayTime(String payTime) {
        this.payTime = payTime;
    }

    public String getTotalPrice() {
        return totalPrice;
    }

    public void setTotalPrice(String totalPrice) {
        this.totalPrice = totalPrice;
    }

    public String getPaid() {
        return paid;
    }

    public void setPaid(String paid) {
        this.paid = paid;
    }

    public void setRebate(String rebate) {
        this.rebate = rebate;
    }

    public String getMiQuan() {
        return miQuan;
    }

    public void setMiQuan(String miQuan) {
        this.miQuan = miQuan;
    }

    public int getBillFlag() {
        return billFlag;
    }

    public void setBillFlag(int billFlag) {
        this.billFlag = billFlag;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isLose() {
        return lose;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setLoseFlag(int loseFlag) {
        this.loseFlag = loseFlag;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }
}
