package zenmemex.phonelawyer.allbean;

/**
 * Server answer to an exchange, with the code as data.
 */
public class IntegerStateBean extends BaseBean {
    /**
     * A String despite the class name; parse it before numeric use.
     */
    private String data;

    public String getData() {
        return data;
    }
}
