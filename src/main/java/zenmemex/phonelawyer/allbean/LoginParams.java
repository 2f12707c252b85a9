/*
 * Carries the values a login or registration call needs: account and credentials, profile fields,
 * a target Class, push extras, an SAModel and several boolean switches. Values can be set through
 * the setters or collected with the nested Builder, whose chained calls each forward to the
 * matching setter on one LoginParams that the Builder holds. Fields never set stay null, or false
 * for the booleans, so readers must expect null for every reference.
 */
package zenmemex.phonelawyer.allbean;

import zenmemex.phonelawyer.sa.SAModel;

public class LoginParams extends BaseBean {
    private String account;
    private String code;
    private String countryCode;
    private String passwd;
    private String nickName;
    private String photoUrl;
    private String sex;
    /**
     * Raw Class with no type bound, so any class can be stored here; nothing in this bean checks
     * which class it is.
     */
    private Class intentClass;
    private JpushExtra jPushParams;
    /**
     * Read through isTest() and written through setTest(); the Builder writes it through its own
     * isTest(boolean) method rather than a method named setTest.
     */
    private boolean isTest;
    private SAModel saModel;
    private boolean isRegist;
    private boolean stayMine;
    private boolean showTips;

    public String getAccount() {
        return account;
    }

    public String getCode() {
        return code;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public Class getIntentClass() {
        return intentClass;
    }

    public JpushExtra getJPushParams() {
        return jPushParams;
    }

    public String getNickName() {
        return nickName;
    }

    public String getPasswd() {
        return passwd;
    }

    public String getPhotoUrl() {
        return photoUrl;
    }

    public SAModel getSaModel() {
        return saModel;
    }

    public String getSex() {
        return sex;
    }

    /**
     * Getter for the isRegist field; paired with setRegist, so by JavaBeans naming the property is
     * called regist, not isRegist.
     */
    public boolean isRegist() {
        return isRegist;
    }

    public boolean isShowTips() {
        return showTips;
    }

    public boolean isStayMine() {
        return stayMine;
    }

    public boolean isTest() {
        return isTest;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public void setIntentClass(Class intentClass) {
        this.intentClass = intentClass;
    }

    public void setJPushParams(JpushExtra jPushParams) {
        this.jPushParams = jPushParams;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setPasswd(String passwd) {
        this.passwd = passwd;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public void setRegist(boolean isRegist) {
        this.isRegist = isRegist;
    }

    public void setSaModel(SAModel saModel) {
        this.saModel = saModel;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setShowTips(boolean showTips) {
        this.showTips = showTips;
    }

    public void setStayMine(boolean stayMine) {
        this.stayMine = stayMine;
    }

    public void setTest(boolean test) {
        isTest = test;
    }

    /**
     * Each method forwards to the same-named setter of the held LoginParams and returns this, so
     * calls chain in any order, and a later call for the same field overwrites the earlier value.
     */
    public static class Builder extends BaseBean {
        /**
         * Created once per Builder; every chained call writes into this single instance.
         */
        LoginParams loginParams = new LoginParams();

        /**
         * Returns the held instance itself, not a copy, so calling build twice yields the same
         * object and any Builder call made after build still changes the object already handed
         * out.
         */
        public LoginParams build() {
            return loginParams;
        }

        /**
         * Named isTest rather than setTest, yet it sets the flag like the other methods and
         * returns the Builder for chaining.
         */
        public Builder isTest(boolean test) {
            loginParams.setTest(test);
            return this;
        }

        public Builder setAccount(String account) {
            loginParams.setAccount(account);
            return this;
        }

        public Builder setCode(String code) {
            loginParams.setCode(code);
            return this;
        }

        public Builder setCountryCode(String countryCode) {
            loginParams.setCountryCode(countryCode);
            return this;
        }

        public Builder setIntentClass(Class intentClass) {
            loginParams.setIntentClass(intentClass);
            return this;
        }

        public Builder setJPushParams(JpushExtra params) {
            loginParams.setJPushParams(params);
            return this;
        }

        public Builder setNickName(String nickName) {
            loginParams.setNickName(nickName);
            return this;
        }

        public Builder setPasswd(String passwd) {
            loginParams.setPasswd(passwd);
            return this;
        }

        public Builder setPhotoUrl(String photoUrl) {
            loginParams.setPhotoUrl(photoUrl);
            return this;
        }

        public Builder setRegist(boolean regist) {
            loginParams.setRegist(regist);
            return this;
        }

        public Builder setSaModel(SAModel model) {
            this.loginParams.setSaModel(model);
            return this;
        }

        public Builder setSex(String sex) {
            loginParams.setSex(sex);
            return this;
        }

        public Builder setShowTips(boolean showTips) {
            loginParams.setShowTips(showTips);
            return this;
        }

        public Builder setStayMine(boolean stayMine) {
            loginParams.setStayMine(stayMine);
            return this;
        }
    }
}
