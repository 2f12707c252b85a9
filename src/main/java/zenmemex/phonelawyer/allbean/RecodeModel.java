package zenmemex.phonelawyer.allbean;

import java.io.Serializable;

public class RecodeModel implements Serializable {
    private String resId;
    private int type;

    public String getResId() {
        return resId;
    }

    public void setResId(String resId) {
        this.resId = resId;
    }

    public void setType(int type) {
        this.type = type;
    }
}
