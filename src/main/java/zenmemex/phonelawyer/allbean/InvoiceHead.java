/*
 * Serves both as the server answer, whose data list holds invoice heads, and as a single head with
 * a name, a tax id and a local flag.
 */
package zenmemex.phonelawyer.allbean;

import java.util.List;

/**
 * An invoice head (company name and tax id), from the server or kept locally.
 */
public class InvoiceHead extends BaseBean {
    private List<InvoiceHead> data;
    private String name;
    /**
     * local defaults to false, so a head counts as not local until setLocal(true) is called.
     */
    private boolean local;
    private String taxId;

    public List<InvoiceHead> getData() {
        return data;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isLocal() {
        return local;
    }

    public void setLocal(boolean local) {
        this.local = local;
    }

    public String getTaxId() {
        return taxId;
    }

    public void setTaxId(String taxId) {
        this.taxId = taxId;
    }
}
