/*
 * Carries the answer about a bound phone or account: user id, times, balance, account, an order
 * typed as Book, cid and flag. Its data and info fields each nest another BindModel. Every field
 * except data and info has both a getter and a setter; those two are read-only here.
 */
package zenmemex.phonelawyer.allbean;

/**
 * Server answer about a bound phone or account.
 */
public class BindModel extends BaseBean {
    private String uid;
    private String loginTime;
    private String createTime;
    /**
     * The balance is kept as text, so any arithmetic on it needs the caller to parse it first.
     */
    private String banlance;
    private String account;
    /**
     * Typed as Book, so the order's details are read through the Book type.
     */
    private Book order;
    private String cid;
    private int flag;
    /**
     * The same type nested, so getData().getInfo() reaches two levels down, each step through a
     * getter that returns the stored reference.
     */
    private BindModel data;
    private BindModel info;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getLoginTime() {
        return loginTime;
    }

    public void setLoginTime(String loginTime) {
        this.loginTime = loginTime;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getBanlance() {
        return banlance;
    }

    public void setBanlance(String banlance) {
        this.banlance = banlance;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public Book getOrder() {
        return order;
    }

    public void setOrder(Book order) {
        this.order = order;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public BindModel getData() {
        return data;
    }

    public BindModel getInfo() {
        return info;
    }
}
