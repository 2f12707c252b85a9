/*
 * Holds the fields of a WeChat payment request with getters only, so they can be filled only by
 * reflection, such as a JSON parser. data has this same type, so an answer nests: the top level
 * carries BaseBean's fields and the inner object carries the prepay id, trade number, nonce, ids,
 * package value, time stamp and sign.
 */
package zenmemex.phonelawyer.allbean;

/**
 * Server answer with the WeChat payment request.
 */
public class WechatPayInfo extends BaseBean {
    private String prepay_id;
    private String tradeNo;
    private String nonceStr;
    private String appId;
    private String partnerId;
    private String packageValue;
    private String timeStamp;
    private String sign;
    private WechatPayInfo data;

    public String getPrepay_id() {
        return prepay_id;
    }

    public String getTradeNo() {
        return tradeNo;
    }

    public String getNonceStr() {
        return nonceStr;
    }

    public String getAppId() {
        return appId;
    }

    public String getPartnerId() {
        return partnerId;
    }

    public String getPackageValue() {
        return packageValue;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public String getSign() {
        return sign;
    }

    public WechatPayInfo getData() {
        return data;
    }
}
