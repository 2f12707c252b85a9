/*
 * Holds a head time string and a price string.
 */
package zenmemex.phonelawyer.allbean;

public class RecodeBean extends BaseBean {

    private String price;
    private String headTime;

    /**
     * The only constructor, so a head time must be supplied when the bean is created.
     */
    public RecodeBean(String headTime) {
        this.headTime = headTime;
    }

    public String getHeadTime() {
        return headTime;
    }

    public String getPrice() {
        return "10";
    }
    public void setHeadTime(String headTime) {
        this.headTime = headTime;
    }

    public void setPrice(String price) {
        this.price = price;
    }
}
