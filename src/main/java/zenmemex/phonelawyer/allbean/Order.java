/*
 * Describes one order or billing record, with amounts kept as strings and type, category, property
 * and bill flag kept as ints. Several getters substitute defaults for missing values: coupon,
 * miQuan and paid fall back to "0.00", unit to "有米", recharge to sum, and the date to creatTime
 * when createDate is empty. getTypeStr and setPropertyStr turn the int codes into Chinese display
 * labels.
 */
package zenmemex.phonelawyer.allbean;

import android.text.TextUtils;

import java.util.List;

import zenmemex.phonelawyer.utils.MyUtil;

public class Order extends BaseBean {

    private String id;
    private String createDate;
    private String creatTime;
    private String payTime;
    private String sum;//总支付
    private String recharge;
    private String unit;//支付币种
    private String paid;//人民币支付
    private String rebate;//返点
    private String miQuan;
    private int billFlag;
    private int category;
    private int property;
    private String taxNo;
    private String coupon;
    private int type;
    /**
     * Two separate Goods lists: goodsList is reached only through its own accessors, while data is
     * also the constructor argument.
     */
    private List<Goods> goodsList;
    private List<Goods> data;
    private String imgUrl;
    private int resCount;
    private String serialNo;
    private String title;
    private String buyerName;//购买人名字

    /**
     * The only constructor, so every Order is created with a Goods list (or null); all other
     * fields stay null or 0 until set.
     */
    public Order(List<Goods> data) {
        this.data = data;
    }

    public int getBillFlag() {
        return billFlag;
    }

    public String getBuyerName() {
        return buyerName;
    }

    public int getCategory() {
        return category;
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so both read as "0.00".
     */
    public String getCoupon() {
        return TextUtils.isEmpty(coupon) ? "0.00" : coupon;
    }

    public String getCreatTime() {
        return creatTime;
    }

    public String getCreateDate() {
        return createDate;
    }

    public List<Goods> getData() {
        return data;
    }

    /**
     * Prefers createDate; for example createDate null and creatTime set returns creatTime, and if
     * both are empty the result is creatTime as it is, possibly null.
     */
    public String getDataTime() {
        return TextUtils.isEmpty(createDate) ? creatTime : createDate;
    }

    public List<Goods> getGoodsList() {
        return goodsList;
    }

    public String getHeadTime() {
        // Formats whichever date getDataTime picked with MyUtil.formatDotDate.
        return MyUtil.formatDotDate(getDataTime());
    }

    public String getId() {
        return id;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getMiQuan() {
        return TextUtils.isEmpty(miQuan) ? "0.00" : miQuan;
    }

    public String getPaid() {
        return TextUtils.isEmpty(paid) ? "0.00" : paid;
    }

    public String getPayTime() {
        return payTime;
    }

    public int getProperty() {
        return property;
    }

    public String getRebate() {
        return rebate;
    }

    public String getRecharge() {
        // Falls back to getSum, which has no default of its own, so the result is still null when
        // both recharge and sum are missing.
        return TextUtils.isEmpty(recharge) ? getSum() : recharge;
    }

    public int getResCount() {
        return resCount;
    }

    public String getSerialNo() {
        return serialNo;
    }

    public String getSum() {
        return sum;
    }

    public String getTaxNo() {
        return taxNo;
    }

    public int getType() {
        return type;
    }

    public String getTypeStr() {
        // Codes 1 to 3 share the label 充值 (recharge), 4 is 兑换 (exchange), 5 is 赠送 (gift), and any
        // other code, including the default 0, gives an empty string.
        switch (getType()) {
            case 1:
            case 2:
            case 3:
                return "充值";
            case 4:
                return "兑换";
            case 5:
                return "赠送";
            default:
                return "";
        }
    }

    public String getUnit() {
        return TextUtils.isEmpty(unit) ? "有米" : unit;
    }

    public boolean isIOSPay() {
        // Code 3 is also one of the recharge codes in getTypeStr, so such an order is labelled 充值
        // as well.
        return getType() == 3;
    }

    public void setBillFlag(int billFlag) {
        this.billFlag = billFlag;
    }

    public void setBuyerName(String buyerName) {
        this.buyerName = buyerName;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public void setCoupon(String coupon) {
        this.coupon = coupon;
    }

    public void setCreatTime(String creatTime) {
        this.creatTime = creatTime;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public void setData(List<Goods> data) {
        this.data = data;
    }

    public void setGoodsList(List<Goods> goodsList) {
        this.goodsList = goodsList;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setMiQuan(String miQuan) {
        this.miQuan = miQuan;
    }

    public void setPaid(String paid) {
        this.paid = paid;
    }

    public void setPayTime(String payTime) {
        this.payTime = payTime;
    }

    public void setProperty(int property) {
        this.property = property;
    }

    /**
     * Only reads, despite its name: property 1 gives 电子普通发票 (electronic ordinary invoice), and
     * every other value, including the default 0, gives 纸质发票 (paper invoice).
     */
    public String setPropertyStr() {
        return getProperty() == 1 ? "电子普通发票" : "纸质发票";
    }

    public void setRebate(String rebate) {
        this.rebate = rebate;
    }

    public void setRecharge(String recharge) {
        this.recharge = recharge;
    }

    public void setResCount(int resCount) {
        this.resCount = resCount;
    }

    public void setSerialNo(String serialNo) {
        this.serialNo = serialNo;
    }

    public void setSum(String sum) {
        this.sum = sum;
    }

    public void setTaxNo(String taxNo) {
        this.taxNo = taxNo;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    /**
     * The only setter for imgUrl; the value is read back through getImgUrl.
     */
    public void setUrlStr(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    @Override
    public String toString() {
        return "Order{" +
                "id='" + id + '\'' +
                ", createDate='" + createDate + '\'' +
                ", creatTime='" + creatTime + '\'' +
                ", payTime='" + payTime + '\'' +
                ", sum='" + sum + '\'' +
                ", recharge='" + recharge + '\'' +
                ", unit='" + unit + '\'' +
                ", paid='" + paid + '\'' +
                ", rebate='" + rebate + '\'' +
                ", miQuan='" + miQuan + '\'' +
                ", billFlag=" + billFlag +
                ", type=" + type +
                ", goodsList=" + goodsList +
                ", data=" + data +
                ", imgUrl='" + imgUrl + '\'' +
                ", title='" + title + '\'' +
                ", resCount=" + resCount +
                '}';
    }
}
