package zenmemex.phonelawyer.allbean;

public class StateBean extends BaseBean {
    private boolean data;

    public boolean isData() {
        return data;
    }
}
