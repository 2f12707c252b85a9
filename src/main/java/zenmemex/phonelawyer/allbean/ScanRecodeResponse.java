/*
 * Wraps a list of ScanModel entries under the data field with a plain getter and setter.
 */
package zenmemex.phonelawyer.allbean;

import java.util.List;

public class ScanRecodeResponse  extends BaseBean{
    private List<ScanModel>  data;

    public List<ScanModel> getData() {
        return data;
    }

    public void setData(List<ScanModel> data) {
        this.data = data;
    }
}
