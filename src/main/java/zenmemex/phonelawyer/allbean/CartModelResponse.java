package zenmemex.phonelawyer.allbean;

import java.util.List;

/**
 * Server answer with the cart lines.
 */
public class CartModelResponse extends BaseBean {
    /**
     * Null when the answer has no data field, since nothing in this class sets it.
     */
    private List<CartModel> data;

    public List<CartModel> getData() {
        return data;
    }
}
