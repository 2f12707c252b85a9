/*
 * Describes a recharge record with a payment type, amount string and creation time, and can also
 * carry a list of nested RechargeModel records in data. The three constants name the payment type
 * codes that getPayWay turns into labels.
 */
package zenmemex.phonelawyer.allbean;

import java.util.List;

public class RechargeModel extends BaseBean {
    public static final int TYPE_RECHARGE_ALIPAY = 1;
    public static final int TYPE_RECHARGE_WEICHAT = 2;
    public static final int TYPE_RECHARGE_APPLEPAY = 3;

    private int type;
    private String recharge;
    private String creatTime;
    private List<RechargeModel> data;

    public String getCreatTime() {
        return creatTime;
    }

    public List<RechargeModel> getData() {
        return data;
    }

    /**
     * Reads its argument, not the type field, so callers pass getType() themselves; 1 gives 支付宝
     * (Alipay), 2 gives 微信 (WeChat), 3 gives ApplePay, anything else an empty string.
     */
    public String getPayWay(int type) {
        switch (type) {
            case TYPE_RECHARGE_ALIPAY:
                return "支付宝";
            case TYPE_RECHARGE_APPLEPAY:
                return "ApplePay";
            case TYPE_RECHARGE_WEICHAT:
                return "微信";
            default:
                return "";
        }
    }

    public String getRecharge() {
        return recharge;
    }

    public int getType() {
        return type;
    }

    public void setCreatTime(String creatTime) {
        this.creatTime = creatTime;
    }

    public void setData(List<RechargeModel> data) {
        this.data = data;
    }

    public void setRecharge(String recharge) {
        this.recharge = recharge;
    }

    public void setType(int type) {
        this.type = type;
    }
}
