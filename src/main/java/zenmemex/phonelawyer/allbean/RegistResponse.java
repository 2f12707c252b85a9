/*
 * Wraps one RegistModel under the data field with a plain getter and setter.
 */
package zenmemex.phonelawyer.allbean;

public class RegistResponse extends BaseBean {

    private RegistModel data;

    public RegistModel getData() {
        return data;
    }

    public void setData(RegistModel data) {
        this.data = data;
    }
}
