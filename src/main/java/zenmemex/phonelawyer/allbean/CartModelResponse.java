package zenmemex.phonelawyer.allbean;

import java.util.List;

public class CartModelResponse extends BaseBean {
    private List<CartModel> data;

    public List<CartModel> getData() {
        return data;
    }
}
