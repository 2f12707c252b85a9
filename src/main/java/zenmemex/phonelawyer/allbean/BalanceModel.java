/*
 * Balance bean extending BaseBean that carries a balance and a miQuan amount, both doubles.
 */
package zenmemex.phonelawyer.allbean;

/**
 * 用户余额-我的米券
 */
public class BalanceModel extends BaseBean {

    private double balance;
    private double miQuan;

    public BalanceModel getData() {
        return data;
    }

    public void setData(BalanceModel data) {
        this.data = data;
    }

    /**
     * The same type is nested inside itself, so a response can hold balance and miQuan either on
     * the outer object or on the one returned by getData.
     */
    private BalanceModel data;

    public double getBalance() {
        return balance;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }

    public double getMiQuan() {
        return miQuan;
    }

    public void setMiQuan(double miQuan) {
        this.miQuan = miQuan;
    }
}
