/*
 * Shows a fixed screen. On Android O and later it applies the NoTranslucent theme before
 * super.onCreate, setRootView inflates act_vip_faq, and initWidget sets the header title through
 * changeText. widgetClick defers to the base class and acts on no id of its own.
 */
package zenmemex.phonelawyer.vip;

import android.os.Build;
import android.os.Bundle;
import android.view.View;

import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.swipbacklay.widget.SecondSwipeBackActivity;

/**
 * Description: 常见问题界面
 */
public class ActVipFAQ extends SecondSwipeBackActivity {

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
        setContentView(R.layout.act_vip_faq);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        changeText("\u5e38\u89c1\u95ee\u9898");
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        v.getId();
    }
}
