/*
 * Shows a fixed screen with layout act_vip_vip_pay_manege and a title set through changeText. It
 * has no data or click handling of its own, and on Android O and later it applies the
 * NoTranslucent theme before super.onCreate.
 */
package zenmemex.phonelawyer.vip;

import android.os.Build;
import android.os.Bundle;

import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.activitys.SecondBaseSwipBackActivity;

/**
 * Description:  支付方式管理
 */
public class ActVipPayManege extends SecondBaseSwipBackActivity {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setTheme(R.style.NoTranslucent);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void setRootView() {
        super.setRootView();
        setContentView(R.layout.act_vip_vip_pay_manege);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        changeText("\u652f\u4ed8\u65b9\u5f0f");
    }
}
