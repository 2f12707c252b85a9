package zenmemex.phonelawyer.allbean;

import java.io.Serializable;

public class ImageEntity implements Serializable {
    private String url;

    public String getUrl() {
        return url;
    }
}
