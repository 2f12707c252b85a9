/*
 * Holds one recharge option: an id, the recharge amount and its rebate, both as unparsed Strings,
 * and a flag for a custom amount.
 */
package zenmemex.phonelawyer.allbean;

import java.io.Serializable;

/**
 * A recharge amount offered on the recharge page.
 */
public class InitPayBean implements Serializable {
    private String id;
    private String rebate;
    private String recharge;
    /**
     * Defaults to false, so an option is not custom unless it is set.
     */
    private boolean coustom;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getRebate() {
        return rebate;
    }

    public void setRebate(String rebate) {
        this.rebate = rebate;
    }

    public String getRecharge() {
        return recharge;
    }

    public void setRecharge(String recharge) {
        this.recharge = recharge;
    }

    public boolean isCoustom() {
        return coustom;
    }

    public void setCoustom(boolean coustom) {
        this.coustom = coustom;
    }
}
