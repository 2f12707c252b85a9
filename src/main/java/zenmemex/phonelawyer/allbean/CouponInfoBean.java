/*
 * Bundles a coupon (a GiftBean) with the list of resources it applies to and the money figures for
 * paying with it. The top-level amounts are doubles that default to 0.0, while each nested
 * SourceBean carries its prices as Strings, so the two levels need different handling when
 * compared or summed. The class has getters and no setters, so callers can only read its values.
 */
package zenmemex.phonelawyer.allbean;

import java.io.Serializable;
import java.util.List;

/**
 * A coupon with the resources it covers and what paying with it costs.
 */
public class CouponInfoBean implements Serializable {
    private GiftBean coupon;
    private List<SourceBean> resList;
    /**
     * payPrice, totalPrice and balance are doubles, so binary rounding applies; format them before
     * display.
     */
    private double payPrice;
    private String title;
    private int resNum;
    private int orderNum;
    private double totalPrice;
    private double balance;
    private boolean red;
    private String brief;
    private String exchangeDiscount;

    public GiftBean getCoupon() {
        return coupon;
    }

    public List<SourceBean> getResList() {
        return resList;
    }

    public double getPayPrice() {
        return payPrice;
    }

    public String getTitle() {
        return title;
    }

    public int getResNum() {
        return resNum;
    }

    public int getOrderNum() {
        return orderNum;
    }

    public double getTotalPrice() {
        return totalPrice;
    }

    public double getBalance() {
        return balance;
    }

    public boolean isRed() {
        return red;
    }

    public String getBrief() {
        return brief;
    }

    public String getExchangeDiscount() {
        return exchangeDiscount;
    }

    /**
     * One resource the coupon covers; its prices are unparsed Strings and are null when absent.
     */
    public static class SourceBean implements Serializable {
        private boolean order;
        private String price;
        private String payPrice;
        private String title;
        private int type;
        private String imgUrl;
        private String id;

        /**
         * This boolean getter is named getOrder rather than isOrder.
         */
        public boolean getOrder() {
            return order;
        }

        public String getPrice() {
            return price;
        }

        public String getPayPrice() {
            return payPrice;
        }

        public String getTitle() {
            return title;
        }

        public int getType() {
            return type;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public String getId() {
            return id;
        }
    }
}
