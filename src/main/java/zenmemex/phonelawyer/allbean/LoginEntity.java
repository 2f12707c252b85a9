/*
 * Holds the user profile returned by login and can nest further copies of itself through data and
 * model, so a caller reads the wrapper first and then the nested object. Most values are
 * read-only, but id, passwd, requestType, sex and sexStr have setters, so callers can also fill in
 * this type themselves. When a value is missing, ints default to 0 and Strings to null.
 */
package zenmemex.phonelawyer.allbean;

import app.member.MemberInfo;

/**
 * The user's profile as the login answer gives it.
 */
public class LoginEntity extends BaseBean {
    private String id;
    /**
     * data and model are both of this type and either may be null; this class never copies values
     * between them or into the outer object.
     */
    private LoginEntity data;
    private LoginEntity model;
    private String flag;
    private String passwd;
    private int requestType;
    /**
     * sex, an int, and sexStr, a String, are independent: setting one leaves the other unchanged.
     */
    private int sex;
    private MemberInfo member;
    private String imagePath;
    private int coupon;
    private String nickname;
    /**
     * balance is a String, while coupon, collectCnt and followCnt are ints.
     */
    private String balance;
    private String miQuan;
    private int collectCnt;
    private int followCnt;
    private String account;
    private String countryCode;
    private String address;
    private String lawyerId;
    private String token;
    private int genre;
    private String city;
    private String province;
    private String mail;
    private String sexStr;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public LoginEntity getData() {
        return data;
    }

    public LoginEntity getModel() {
        return model;
    }

    public String getFlag() {
        return flag;
    }

    public String getPasswd() {
        return passwd;
    }

    public void setPasswd(String passwd) {
        this.passwd = passwd;
    }

    public int getRequestType() {
        return requestType;
    }

    public void setRequestType(int requestType) {
        this.requestType = requestType;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public MemberInfo getMember() {
        return member;
    }

    public String getImagePath() {
        return imagePath;
    }

    public int getCoupon() {
        return coupon;
    }

    public String getNickname() {
        return nickname;
    }

    public String getBalance() {
        return balance;
    }

    public String getMiQuan() {
        return miQuan;
    }

    public int getCollectCnt() {
        return collectCnt;
    }

    public int getFollowCnt() {
        return followCnt;
    }

    public String getAccount() {
        return account;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public String getAddress() {
        return address;
    }

    public String getLawyerId() {
        return lawyerId;
    }

    public String getToken() {
        return token;
    }

    public int getGenre() {
        return genre;
    }

    public String getCity() {
        return city;
    }

    public String getProvince() {
        return province;
    }

    public String getMail() {
        return mail;
    }

    public String getSexStr() {
        return sexStr;
    }

    public void setSexStr(String sexStr) {
        this.sexStr = sexStr;
    }
}
