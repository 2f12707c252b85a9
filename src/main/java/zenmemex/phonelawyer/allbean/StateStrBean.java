/*
 * Wraps a string payload and exposes it only as a boolean, converted through MyUtil.toBoolean on
 * each read.
 */
package zenmemex.phonelawyer.allbean;

import zenmemex.phonelawyer.utils.MyUtil;

public class StateStrBean extends BaseBean {
    private String data;
    
    public boolean isData() {
        return MyUtil.toBoolean(data);
    }
    
    public void setData(String data) {
        this.data = data;
    }
}
