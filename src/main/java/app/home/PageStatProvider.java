/*
 * Page-statistics values that BaseFragment2.checkLogin passes, in this order, to the login check
 * and record call.
 */
package app.home;

import zenmemex.phonelawyer.sa.ButtonName;
import zenmemex.phonelawyer.sa.EntrancePageType;

/**
 * 页面访问统计信息
 */
public interface PageStatProvider {
    EntrancePageType getPageType();
    String getPageName();
    int getResType();
    String getProductName();
    ButtonName getButtonName();
}
