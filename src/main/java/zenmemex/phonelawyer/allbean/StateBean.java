package zenmemex.phonelawyer.allbean;

/**
 * Server answer whose data is a yes or no.
 */
public class StateBean extends BaseBean {
    /**
     * A missing "data" reads as false.
     */
    private boolean data;

    public boolean isData() {
        return data;
    }
}
