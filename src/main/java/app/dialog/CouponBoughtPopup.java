/*
 * Shows a full-width PopupWindow listing the resources of an activity that are already bought,
 * with a title line giving their count. initView builds the content view and the list adapter
 * once, at construction. Callers then pass the list to setCoupons, which fills both the title and
 * the rows, and they show the popup themselves. The context must be an Activity, because initView
 * casts it and the adapter uses that activity to convert a dp margin.
 */
package app.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.allbean.CouponInfoBean;
import zenmemex.phonelawyer.utils.MyUtil;

import org.kymjs.kjframe.utils.DensityUtils;

/**
 * 显示活动中已购买资源的popup
 */
public class CouponBoughtPopup extends PopupWindow {

    public Activity activity;
    public TextView titleText;

    public CouponAdapter adapter;

    public CouponBoughtPopup(Context context) {
        super(context);
        initView(context);
    }

    public final void initView(Context context) {
        // The cast throws ClassCastException when the popup is built with a context that is not an
        // Activity.
        activity = (Activity) context;
        View rootView = LayoutInflater.from(context).inflate(R.layout.coupon_buyed_dialog, null);
        // The width comes from DensityUtils.getScreenW; the height wraps the list.
        setWidth(DensityUtils.getScreenW(context));
        RecyclerView recyclerView = rootView.findViewById(R.id.recyclerview);
        adapter = new CouponAdapter();
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        recyclerView.setAdapter(adapter);
        titleText = rootView.findViewById(R.id.title);
        // The height wraps the content, so the popup grows with the number of rows.
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // A non-null background is set while the popup is focusable, which PopupWindow needs in
        // order to handle key events such as back.
        setBackgroundDrawable(new BitmapDrawable());
        setTouchable(true);
        setFocusable(true);
        setOutsideTouchable(false);
        setContentView(rootView);
    }

    /**
     * Null data counts as an empty list: the title shows 0 and the adapter is cleared. With three
     * items, the title carries the number 3 inside the orange font tag, and MyUtil.setHtmlText
     * renders it as HTML.
     */
    public void setCoupons(List<CouponInfoBean.SourceBean> data){
        int num = 0;
        if (data != null){
            num = data.size();
        }
        MyUtil.setHtmlText(titleText, String.format("该活动包含已购买资源<font color=\"#ff6012\">%s</font>个:", num));

        if (adapter != null) {
            // The adapter's own list is cleared and refilled in place rather than replaced, and a
            // single notifyDataSetChanged then redraws every row.
            adapter.getData().clear();
            if (data != null) {
                adapter.getData().addAll(data);
            }
            adapter.notifyDataSetChanged();
        }
    }


    public class CouponAdapter extends BaseQuickAdapter<CouponInfoBean.SourceBean, BaseViewHolder> {


        public CouponAdapter() {
            super(R.layout.payed_coupon_item);
        }

        @Override
        public void convert(@NonNull BaseViewHolder helper, CouponInfoBean.SourceBean item) {
            TextView titleText = helper.getView(R.id.title);
            MyUtil.setTextSafe(titleText, String.format("《%s》", item.getTitle()));

            if (titleText == null) {
                return;
            }
            ViewGroup.MarginLayoutParams lp = (RecyclerView.LayoutParams) titleText.getLayoutParams();
            if (lp != null) {
                // Rows are recycled, so the margin is set on every bind. The last position
                // (getItemCount() - 1) gets 12dp of bottom space and every other row is reset to
                // 0, otherwise a recycled row that used to be last would keep its gap.
                lp.bottomMargin = helper.getAdapterPosition() == getItemCount() - 1 ? DensityUtils.dip2px(activity, 12) : 0;
            }
        }
    }
}
