/*
 * Holds one VIP product's fields behind getters; select is the only field that can be changed,
 * marking the chosen product, and being Serializable the object can be put in an Intent or Bundle.
 */
package zenmemex.phonelawyer.vip.entity;

import java.io.Serializable;

/**
 * A VIP product on sale: its term, unit and price.
 */
public class ProductEntity implements Serializable {
    /**
     * The one field with a setter; false until set.
     */
    private boolean select;
    private int type;
    private String price;
    private int unit;
    private String term;
    private String unitString;
    private String id;
    private String priceNozero;
    private String finalUnit;
    private String name;

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public int getType() {
        return type;
    }

    public String getPrice() {
        return price;
    }

    public int getUnit() {
        return unit;
    }

    public String getTerm() {
        return term;
    }

    public String getUnitString() {
        return unitString;
    }

    public String getId() {
        return id;
    }

    public String getPriceNozero() {
        return priceNozero;
    }

    public String getFinalUnit() {
        return finalUnit;
    }

    public String getName() {
        return name;
    }
}
