/*
 * Holds a product reference as a resource id, an int type and a goods id. goodsId has no setter,
 * so outside this class only reflection, such as a JSON parser, can fill it.
 */
package zenmemex.phonelawyer.allbean;

import java.io.Serializable;

/**
 * A product reference (resource id and type).
 */
public class RecodeModel implements Serializable {
    private String resId;
    private int type;
    private String goodsId;

    public String getResId() {
        return resId;
    }

    public void setResId(String resId) {
        this.resId = resId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getGoodsId() {
        return goodsId;
    }
}
