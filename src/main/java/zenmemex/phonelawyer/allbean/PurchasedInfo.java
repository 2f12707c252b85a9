package zenmemex.phonelawyer.allbean;

/**
 * Server answer with the address and size of a bought file.
 */
public class PurchasedInfo extends BaseBean {
    /**
     * Only getters exist, so these values come from parsing the server answer.
     */
    private String url;
    private float size;

    public String getUrl() {
        return url;
    }

    public float getSize() {
        return size;
    }
}
