package zenmemex.phonelawyer.allbean;

import java.io.Serializable;

/**
 * An image of a material.
 */
public class ImageEntity implements Serializable {
    /**
     * Null when the answer gives no url; nothing here sets it.
     */
    private String url;

    public String getUrl() {
        return url;
    }
}
