package zenmemex.phonelawyer.allbean;

public class DiscountBean extends BaseBean {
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
