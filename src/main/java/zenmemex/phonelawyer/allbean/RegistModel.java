/*
 * Groups a ShareGift, stored under the name youmi, with a list of Book objects under goods.
 */
package zenmemex.phonelawyer.allbean;

import java.util.List;

public class RegistModel extends BaseBean {

    /**
     * The field name differs from its type; the accessors follow the field name, getYoumi and
     * setYoumi.
     */
    private ShareGift youmi;

    private List<Book> goods;

    public List<Book> getGoods() {
        return goods;
    }

    public ShareGift getYoumi() {
        return youmi;
    }

    public void setGoods(List<Book> goods) {
        this.goods = goods;
    }

    public void setYoumi(ShareGift youmi) {
        this.youmi = youmi;
    }
}
