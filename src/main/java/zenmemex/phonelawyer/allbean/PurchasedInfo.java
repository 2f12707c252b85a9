package zenmemex.phonelawyer.allbean;

public class PurchasedInfo extends BaseBean {
    private String url;
    private float size;

    public String getUrl() {
        return url;
    }

    public float getSize() {
        return size;
    }
}
