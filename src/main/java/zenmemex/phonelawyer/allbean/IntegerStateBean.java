package zenmemex.phonelawyer.allbean;

public class IntegerStateBean extends BaseBean {
    private String data;

    public String getData() {
        return data;
    }
}
