package zenmemex.phonelawyer.allbean;

import java.util.List;

/**
 * Server answer with a list of orders.
 */
public class OrderResponse extends BaseBean {
    /**
     * The "data" field holds the orders; it is null when the answer carries none.
     */
    private List<Order> data;

    public List<Order> getData() {
        return data;
    }
}
