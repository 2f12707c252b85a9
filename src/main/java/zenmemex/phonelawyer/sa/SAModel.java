/*
 * Holds one data-collection event: the entrance page type and button pressed, plus a page name, a
 * numeric resource type and a product name. It is a mutable BaseBean, filled by the five-argument
 * constructor or by the empty one followed by setters.
 */
package zenmemex.phonelawyer.sa;

import zenmemex.phonelawyer.allbean.BaseBean;

public class SAModel extends BaseBean{
    EntrancePageType pageType;
    String pageName;
    ButtonName buttonName;
    /**
     * Because this is a plain int, an unset value reads as 0, not null.
     */
    int resType;
    String productName;

    /**
     * Leaves the enum and string fields null and resType at 0 until the setters run.
     */
    public SAModel() {
    }

    public ButtonName getButtonName() {
        return buttonName;
    }

    public String getPageName() {
        return pageName;
    }

    public EntrancePageType getPageType() {
        return pageType;
    }

    public String getProductName() {
        return productName;
    }

    public int getResType() {
        return resType;
    }

    public void setButtonName(ButtonName buttonName) {
        this.buttonName = buttonName;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    public void setPageType(EntrancePageType pageType) {
        this.pageType = pageType;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setResType(int resType) {
        this.resType = resType;
    }

    public SAModel(EntrancePageType pageType, String pageName, ButtonName buttonName, int resType, String productName) {
        this.pageType = pageType;
        this.pageName = pageName;
        this.buttonName = buttonName;
        this.resType = resType;
        this.productName = productName;
    }
}
