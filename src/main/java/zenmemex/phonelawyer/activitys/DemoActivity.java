/*
 * Demo screen with a type selector. Picking type 3 opens a book selection popup anchored to the
 * tapped view; other types are only logged.
 */
package zenmemex.phonelawyer.activitys;

import android.view.View;

import listener.TypeItemClickListener;

import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.customviews.BookSelectPop;
import zenmemex.phonelawyer.customviews.TypeView;

import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.KJLoger;

public class DemoActivity extends BaseActivity{
    @BindView(id = R.id.type_viewId)
    public TypeView typeView;

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_demo);
    }
    @Override
    public void initWidget() {
        super.initWidget();

        typeView.setOnItemClickListener(new TypeItemClickListener() {
            @Override
            public void onItemClick(View view, int type) {
                KJLoger.log("--ActHasbuyDetail---"," type = "+type);
                if(type==3){
                    // The popup is built on the first type 3 tap, and the same instance is shown
                    // again on later taps.
                    if(bookSelectPop==null){
                        bookSelectPop = new BookSelectPop(DemoActivity.this);
                    }
                    bookSelectPop.show(view);
                }
            }
        });
    }


    /**
     * Null until the first type 3 tap.
     */
    public BookSelectPop bookSelectPop;

}
