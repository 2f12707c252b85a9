/*
 * Describes one gift card or coupon: its value fields, the resource it targets, its card code, its
 * expiry and its exchange terms. Callers can change only couponBuy, cardCode and select; every
 * other field is read-only here. Most values, including amounts and the used and invalid flags,
 * arrive as Strings that this class never parses.
 */
package zenmemex.phonelawyer.allbean;

/**
 * A gift card or coupon: what it gives, for which resource and until when.
 */
public class GiftBean extends BaseBean {
    private String coupon;
    private String discount;
    /**
     * used and invalid are Strings, not booleans, so a check on them must compare text and cope
     * with null.
     */
    private String used;
    private String invalid;
    private boolean couponBuy;
    private String resId;
    private int resType;
    private String title;
    private String cardCode;
    private int exchangeType;
    private String imgUrl;
    /**
     * select has a setter but no getter, so the choice is read back only through serialization or
     * reflection.
     */
    private boolean select;
    /**
     * endDate is kept as text; nothing here parses it or compares it as a date.
     */
    private String endDate;
    private int type;
    private String resNum;
    private String module;
    private String activityId;
    private String exchangeDiscount;
    private String exchangeCut;
    private String id;

    public String getCoupon() {
        return coupon;
    }

    public String getDiscount() {
        return discount;
    }

    public String getUsed() {
        return used;
    }

    public String getInvalid() {
        return invalid;
    }

    public boolean isCouponBuy() {
        return couponBuy;
    }

    public void setCouponBuy(boolean couponBuy) {
        this.couponBuy = couponBuy;
    }

    public String getResId() {
        return resId;
    }

    public int getResType() {
        return resType;
    }

    public String getTitle() {
        return title;
    }

    public String getCardCode() {
        return cardCode;
    }

    public void setCardCode(String cardCode) {
        this.cardCode = cardCode;
    }

    public int getExchangeType() {
        return exchangeType;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public String getEndDate() {
        return endDate;
    }

    public int getType() {
        return type;
    }

    public String getResNum() {
        return resNum;
    }

    public String getModule() {
        return module;
    }

    public String getActivityId() {
        return activityId;
    }

    public String getExchangeDiscount() {
        return exchangeDiscount;
    }

    public String getExchangeCut() {
        return exchangeCut;
    }

    public String getId() {
        return id;
    }
}
