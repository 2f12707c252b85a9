/*
 * Holds two strings, share and register, with plain accessors and no defaults, so unset values
 * read as null.
 */
package zenmemex.phonelawyer.allbean;

public class ShareGift extends BaseBean {

    private String share;

    private String register;

    public String getRegister() {
        return register;
    }

    public String getShare() {
        return share;
    }

    public void setRegister(String register) {
        this.register = register;
    }

    public void setShare(String share) {
        this.share = share;
    }
}
