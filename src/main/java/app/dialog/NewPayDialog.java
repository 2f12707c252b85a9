/*
 * Shows a centered payment popup for one product, holding its price and id in public fields and
 * passing the user's choice to a NewPayDialogListener. Callers usually go through showProduct,
 * which builds the title text, stores the listener and then calls showDialog. showDialog closes
 * any visible instance, writes the price into moneyView and shows the window. The two pay buttons
 * hand the stored id and price to onThirdPartyPay, and every dismissal, whatever its cause,
 * reaches the listener through onDismiss3.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.utils.MyUtil;
import zenmemex.phonelawyer.vip.entity.ProductEntity;

import org.kymjs.kjframe.utils.DensityUtils;
import org.kymjs.kjframe.utils.KJLoger;

import app.config.AppConstants;

public class NewPayDialog extends Dialog implements View.OnClickListener {
    /**
     * Both price and productId must be non-null before either pay button does anything. They are
     * written by updatePrice and setProductId, or directly because the fields are public.
     */
    public String price;
    public String productId;
    public Activity activity; // 上下文
    public NewPayDialogListener listener; // 回调
    public TextView moneyView, nameView; // 总价金额(动态设置)

    public String tag = "--PayPop--"; // 调试标签
    public NewPayDialog(Context context) {
        super(context);
        initView(context);
    }

    public NewPayDialog(@NonNull Context context, int theme) {
        super(context, theme);
        initView(context);
    }

    public final void initView(Context context) {
        // The cast requires an Activity context. Any other Context throws ClassCastException here,
        // before the layout is inflated.
        activity = (Activity) context;
        // 嵌入布局
        View view = activity.getLayoutInflater().inflate(R.layout.vip_pay_pop_lay_new,
                null);
        this.setContentView(view);

        Window dialogWindow = this.getWindow();
        dialogWindow.setGravity(Gravity.CENTER); // 居中显示
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // Width is the screen width less 80dp, which leaves 40dp on each side once centered. On a
        // 1080px screen at density 3 that is 1080 - 240 = 840px.
        lp.width = DensityUtils.getScreenW(this.getContext())
                - DensityUtils.dip2px(this.getContext(), 80f);
        dialogWindow.setWindowAnimations(R.style.popupAnimation);
        // The changed width only takes effect once the attributes are written back here.
        dialogWindow.setAttributes(lp);

        moneyView = view.findViewById(R.id.cart_allMoneyId);
        nameView = view.findViewById(androidx.media.R.id.title);

        view.findViewById(R.id.close).setOnClickListener(this);

        view.findViewById(R.id.pay_way_weixinId).setOnClickListener(this);
        view.findViewById(R.id.pay_way_alipayId).setOnClickListener(this);

        // This is registered once, so the dismiss calls in onClick, dismissIfShowing and
        // closeAndNotify all reach onDismiss3. The listener field is read when the dismissal
        // happens, not when this is registered.
        this.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (listener != null) {
                    listener.onDismiss3();
                }
            }
        });
    }

    /**
     * 关闭弹窗
     */
    public boolean dismissIfShowing(){
        // Returns whether a visible dialog was actually dismissed. Unlike closeAndNotify, it never
        // calls onCancel.
        if(isShowing()){
            dismiss();
            return true;
        }
        return false;
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // Close only dismisses. The pay buttons leave the dialog open and pass a pay-type code:
        // 407 for the weixin button and 408 for the alipay button.
        switch (v.getId()) {
            case R.id.cart_dismissId:
                KJLoger.log(tag, " dismiss");
                dismiss();
                break;
            case R.id.close: // 点击关闭按钮关闭
                KJLoger.log(tag, " 取消");
                dismiss();
                break;
            case R.id.pay_way_weixinId:
                // A missing price, id or listener makes the tap a no-op rather than an exception.
                if (price != null && productId != null && listener != null) {
                    listener.onThirdPartyPay(productId, price, 407);
                }
                break;
            case R.id.pay_way_alipayId:
                if (price != null && productId != null && listener != null) {
                    listener.onThirdPartyPay(productId, price, 408);
                }
                break;

            default:
                break;
        }
        // Runs after the switch, so every tap, handled or not, is reported to the SensorsData
        // click tracker.
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * 关闭并通知取消
     */
    public final void closeAndNotify() {
        // onCancel runs even when the dialog was not showing. If it was showing, onDismiss3 fires
        // first through the dismiss listener.
        if (isShowing()) {
            dismiss();
        }
        if (null != listener) {
            listener.onCancel();
        }
    }

    /**
     * 更新价格和id
     * @param price     价格
     * @param productId id
     */
    public void updatePrice(String price, String productId) {
        this.price = price;
        this.productId = productId;
        // A null price is still stored, but the old text stays in moneyView, and the null blocks
        // both pay buttons until a non-null price arrives.
        if (moneyView != null && this.price != null) {
            moneyView.setText(this.price);
        }
    }

    public void setListener(NewPayDialogListener listener) {
        this.listener = listener;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    /**
     * 显示弹窗
     */
    public void showDialog(String price, String productId) {
        // Each show first dismisses the dialog if it is already showing.
        dismissIfShowing();
        updatePrice(price, productId);
        show();
    }

    /**
     * 用于显示产品信息
     *
     * @param productEntity 产品实体
     */
    public void showProduct(ProductEntity productEntity,
                            NewPayDialogListener listener) {
        String title;
        int unit = productEntity.getUnit();
        // Unit 2 puts 个 between term and unit text. Term 3 with unit 2 gives "3个" + unit string +
        // "VIP会员"; any other unit gives "3" + unit string + "VIP会员".
        if (unit == 2) {
            title = productEntity.getTerm() + "个" + productEntity.getUnitString();
        } else {
            title = productEntity.getTerm() + productEntity.getUnitString();
        }
        title += "VIP会员";

        // A non-empty userNickname is appended in full-width parentheses.
        if (!TextUtils.isEmpty(AppConstants.userNickname)) {
            title += "（" + AppConstants.userNickname + "）";
        }

        MyUtil.setTextSafe(nameView, title);
        // showDialog later writes the same entity id again through updatePrice.
        setProductId(productEntity.getId());
        // The listener is set before showDialog, so the new listener receives this show's
        // callbacks.
        setListener(listener);
        showDialog(productEntity.getPrice(), productEntity.getId());
    }


    /**
     * Within this class, onCancel comes from closeAndNotify, onDismiss3 from the dismiss listener,
     * and onThirdPartyPay from the two pay buttons.
     */
    public interface NewPayDialogListener {
        void onCancel();

        void onSelect(String price, String goodsId);

        // 第三方支付
        void onThirdPartyPay(String goodsId, String price, int payType);

        // 关闭事件
        void onDismiss3();

        // 付款成功事件
        void onPaySuccess();

        // 请求开始事件
        void onRequestStart();

        // 返回结果状态和消息
        void onResult2(int state, String message);
    }
}
