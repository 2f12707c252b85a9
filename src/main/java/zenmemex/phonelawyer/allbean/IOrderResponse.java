package zenmemex.phonelawyer.allbean;

public class IOrderResponse extends BaseBean {
    private Order data;

    public Order getData() {
        return data;
    }
}
