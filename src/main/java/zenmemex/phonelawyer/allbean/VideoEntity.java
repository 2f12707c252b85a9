package zenmemex.phonelawyer.allbean;

import java.io.Serializable;

public class VideoEntity implements Serializable {
    private String vid;

    public String getVid() {
        return vid;
    }
}
