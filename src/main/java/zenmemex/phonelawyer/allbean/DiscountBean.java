package zenmemex.phonelawyer.allbean;

/**
 * Server answer about a running discount and its advert.
 */
public class DiscountBean extends BaseBean {
    /**
     * Holds a DiscountBean again, so one class serves as both answer and payload.
     */
    private DiscountBean data;
    private boolean valid;
    private String advert;

    public DiscountBean getData() {
        return data;
    }

    public boolean isValid() {
        return valid;
    }

    public String getAdvert() {
        return advert;
    }
}
