package zenmemex.phonelawyer.allbean;

/**
 * Server answer with one order.
 */
public class IOrderResponse extends BaseBean {
    /**
     * Null when the answer carries no order.
     */
    private Order data;

    public Order getData() {
        return data;
    }
}
