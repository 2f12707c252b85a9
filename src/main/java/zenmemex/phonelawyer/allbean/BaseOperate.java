package zenmemex.phonelawyer.allbean;

/**
 * Server answer to an operation whose data is a yes or no.
 */
public class BaseOperate extends BaseBean {
    /**
     * false both when the server answers no and when data is absent.
     */
    private boolean data;

    public boolean isData() {
        return data;
    }
}
