/*
 * Wraps a single MutilDetail under the data field, with a plain getter and setter.
 */
package zenmemex.phonelawyer.allbean;

public class MutilDetailResponse extends BaseBean {
    private MutilDetail data;

    public MutilDetail getData() {
        return data;
    }

    public void setData(MutilDetail data) {
        this.data = data;
    }
}
