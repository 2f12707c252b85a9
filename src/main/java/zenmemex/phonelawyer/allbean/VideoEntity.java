package zenmemex.phonelawyer.allbean;

import java.io.Serializable;

/**
 * A video of a material.
 */
public class VideoEntity implements Serializable {
    private String vid;

    public String getVid() {
        return vid;
    }
}
