package zenmemex.phonelawyer.allbean;

public class BaseOperate extends BaseBean {
    private boolean data;

    public boolean isData() {
        return data;
    }
}
