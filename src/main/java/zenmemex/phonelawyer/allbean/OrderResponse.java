package zenmemex.phonelawyer.allbean;

import java.util.List;

public class OrderResponse extends BaseBean {
    private List<Order> data;

    public List<Order> getData() {
        return data;
    }
}
