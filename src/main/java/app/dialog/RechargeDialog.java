/*
 * Shows a grid of recharge amounts fetched from the pay-init endpoint, plus one appended entry
 * where the user types a custom amount. When the charge button is pressed, it hands the chosen id
 * and amount to a RechargeListener. Construction already starts the request. show() displays the
 * dialog only once a request has succeeded or finished; before that it starts a load unless one is
 * running. The request callbacks drive the initialized and loading flags and report onStart,
 * onComplete and onRequestFailed. The nested PriceAdapter renders each entry, keeps selectedId and
 * selectedAmount in step with taps and typing, and toggles the limit tip above 5000.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

import app.common.ApiUrls;
import event.ClickEvent;
import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.allbean.InitPayBean;
import zenmemex.phonelawyer.sa.SaEventTracker;
import zenmemex.phonelawyer.utils.BaseHttp;
import zenmemex.phonelawyer.utils.BaseParams;
import zenmemex.phonelawyer.utils.MyUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.utils.DensityUtils;
import org.kymjs.kjframe.utils.KJLoger;

/**
 * 充值窗口
 */
public class RechargeDialog extends Dialog {

    /**
     * init casts the constructor's context to Activity, so passing any other Context type throws
     * ClassCastException there. The activity is used for toasts, inflation and screen width.
     */
    public Activity activity;

    /**
     * Tip shown while the typed custom amount exceeds 5000. setLimitTipsVisibility tolerates it
     * being null when the layout has no limit_tips view.
     */
    public View limitTipsView;
    /**
     * Created on the first loadPayOptions call and reused by later reloads.
     */
    public BaseHttp http;
    /**
     * Id of the tapped price entry. It is empty until the first tap and equals 100000001 when the
     * custom entry is chosen. getView compares it with each entry's id to pick the selected
     * background.
     */
    public String selectedId;
    public PriceAdapter adapter;
    // 选中的金额
    public String selectedAmount;
    // 选中的金额监听
    public RechargeListener listener;

    // 是否已经初始化
    public boolean initialized;
    // 是否正在加载
    public boolean loading;

    // 日志标识
    public String logTag = "--pop--";

    public void setListener(RechargeListener listener) {
        this.listener = listener;
    }

    public RechargeDialog(@NonNull Context context) {
        this(context, R.style.my_dialog);
    }

    /**
     * Unlike the other constructors, this one keeps the default theme and passes cancelable and
     * the cancel listener to Dialog before running the same init.
     */
    public RechargeDialog(@NonNull Context context, boolean cancelable, @Nullable OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.init(context);
    }

    public RechargeDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        init(context);
    }

    /**
     * Called once from each constructor. It binds the views, sizes the window, attaches the
     * adapter and fires the first pay-options request, so the adapter must exist before that
     * request can deliver data.
     */
    public final void init(Context context) {
        activity = (Activity) context;
        // 加载布局
        setContentView(R.layout.recharge_dialog);
        // 触摸窗口外部时取消显示
        setCanceledOnTouchOutside(true);
        // 限制tips
        limitTipsView = findViewById(R.id.limit_tips);

        // 充值
        findViewById(R.id.charge).setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                // No entry tapped yet: show a toast and stop without notifying the listener.
                if (TextUtils.isEmpty(selectedId)) {
                    MyUtil.showToastOnMain(activity, "请选择价格");
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                // 100000001 is the id given to the appended custom entry in onSuccess, so only
                // typed amounts are range-checked; preset amounts go straight to the listener.
                if (selectedId.equals("100000001")) {
                    // 自定义金额
                    try {
                        // Blank or zero amounts are rejected, and so is anything above 5000. For
                        // example, 5000 passes and 5000.01 is refused. If a check throws, the
                        // catch below lets the click continue to the listener.
                        if (TextUtils.isEmpty(selectedAmount) || MyUtil.toFloat(selectedAmount) == 0.0f) {
                            MyUtil.showToastOnMain(activity, "请输入价格");
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                            return;
                        } else if (MyUtil.toFloat(selectedAmount) > 5000.0f) {
                            MyUtil.showToastOnMain(activity, "自定义金额不能超过5000");
                            SensorsDataAutoTrackHelper.trackViewOnClick(v);
                            return;
                        }
                    } catch (Exception e) {
                        // 金额校验出错时照常提交
                    }
                }
                // Reports the id and the amount string as selectedAmount holds it: the preset
                // recharge value, or the text typed in the custom box.
                if (listener != null) {
                    listener.onPaySelected(selectedId, selectedAmount);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        // 显示
        GridView gridView = (GridView) findViewById(R.id.gridview);
        MyUtil.setVisibilityIfChanged(gridView, View.VISIBLE);
        // Dialog width is the screen width minus 50dp. For example, a 1080px-wide screen where
        // 50dp converts to 150px gives 1080 - 150 = 930px.
        int w = DensityUtils.getScreenW(activity) - DensityUtils.dip2px(activity, 50.0f);
        getWindow().getAttributes().width = w;
        gridView.setVerticalSpacing(DensityUtils.dip2px(getContext(), 15));
        gridView.setHorizontalSpacing(DensityUtils.dip2px(getContext(), 15));
        adapter = new PriceAdapter();
        gridView.setFocusable(false);
        // GridView应用适配器,绑定数据
        gridView.setAdapter(adapter);

        // 加载充值选项
        loadPayOptions();
    }

    /**
     * 加载充值选项
     */
    public void loadPayOptions() {
        if (http == null) {
            http = new BaseHttp();
        }

        String url = ApiUrls.PAY_INIT_URL;
        BaseParams params = new BaseParams();
        // onPreStart clears initialized and sets loading. onSuccess builds the list, shows the
        // dialog and fills the adapter. onFinish clears loading and sets initialized, so after it
        // has run, later show() calls display the dialog instead of requesting again.
        http.doRequest(url, params, false, new HttpCallBack() {
            @Override
            public void onFailure(int errorNo, String strMsg) {
                // A failure only notifies the listener and logs. The grid keeps whatever data it
                // had, and the dialog is not shown from here.
                if (listener != null) {
                    listener.onRequestFailed();
                }
                KJLoger.log(logTag, "充值接口请求失败" + "--errorNo--" + errorNo + "--strMsg--" + strMsg);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                loading = false;
                initialized = true;
                if (listener != null) {
                    listener.onComplete();
                }
            }

            @Override
            public void onPreStart() {
                super.onPreStart();
                if (listener != null) {
                    listener.onStart();
                }
                initialized = false;
                loading = true;
            }

            @Override
            public void onSuccess(String json) {
                KJLoger.log(logTag, "--充值接口初始化：json=" + json);
                try {
                    JSONObject obj = new JSONObject(json);
                    int state = obj.getInt("state");
                    // Only a state of 100 is parsed; any other state leaves the adapter untouched
                    // and the dialog unshown by this callback. A missing id, recharge or rebate
                    // key throws JSONException, which abandons the whole list.
                    if (state == 100) {
                        JSONArray array = obj.getJSONArray("data");
                        if (array != null) {
                            JSONObject mObj;
                            // 列表
                            List<InitPayBean> datas = new ArrayList<>();
                            for (int i = 0; i < array.length(); i++) {
                                mObj = (JSONObject) array.get(i);
                                // 数据
                                String id = mObj.getString("id");
                                String recharge = mObj.getString("recharge");
                                String rebate = mObj.getString("rebate");
                                InitPayBean payBean = new InitPayBean();
                                payBean.setId(id);
                                payBean.setRebate(rebate);
                                payBean.setRecharge(recharge);
                                datas.add(payBean);
                            }
                            // 增加自定义按钮
                            InitPayBean payBean = new InitPayBean();
                            payBean.setCoustom(true);
                            payBean.setId("100000001");
                            datas.add(payBean);
                            // 打开
                            if (!initialized) {
                                initialized = true;
                            }
                            if (!isShowing()) {
                                show();
                            }
                            adapter.setPrices(datas);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 设置tips显示状态
     *
     * @param visibility 状态 {@link View#setVisibility(int)}
     */
    public final void setLimitTipsVisibility(int visibility) {
        // Skips a null view and an unchanged visibility, so calls made on every keystroke touch
        // the view only when its state really changes.
        final View tipsView = limitTipsView;
        if (tipsView == null) {
            return;
        }
        if (visibility == tipsView.getVisibility()) {
            return;
        }
        // 改变可见性
        tipsView.setVisibility(visibility);
    }

    @Override
    public void show() {
        // 上下文为空时直接返回
        if (getContext() == null) {
            return;
        }
        // Three cases. When initialized, the dialog shows at once. When neither initialized nor
        // loading, a request starts, and its success with state 100 calls show() again with
        // initialized set. While loading, the call does nothing, and the running request's success
        // shows the dialog.
        if (initialized) {
            // 显示
            super.show();
        } else if (!initialized && !loading) {
            //  加载充值选项
            loadPayOptions();
        }
    }

    public class PriceAdapter extends BaseAdapter {

        /**
         * Replaced wholesale by setPrices. It is null until the first successful load, which
         * getCount reports as zero items.
         */
        public List<InitPayBean> prices;

        public void setPrices(List<InitPayBean> prices) {
            this.prices = prices;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return prices == null ? 0 : prices.size();
        }

        @Override
        public Object getItem(int position) {
            return prices.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final PriceViewHolder holder;
            // View-holder pattern: child views are looked up and bold-styled once per inflated
            // cell and cached in the tag, and recycled cells reuse that holder.
            if (convertView == null) {
                convertView = LayoutInflater.from(activity).inflate(R.layout.account_banlance_item, null);
                holder = new PriceViewHolder();
                holder.youmiMoney = convertView.findViewById(R.id.account_adapter_youmi_moneyId);
                MyUtil.applyBoldStroke(holder.youmiMoney);
                holder.chargeMoney = convertView.findViewById(R.id.account_adapter_charge_moneyId);
                holder.customInput = convertView.findViewById(R.id.editext);
                holder.customTips = convertView.findViewById(R.id.coustom_tips);
                holder.textParent = convertView.findViewById(R.id.text_parent);
                holder.unit = convertView.findViewById(R.id.youmi_tv_unit);
                MyUtil.applyBoldStroke(holder.customInput);
                MyUtil.applyBoldStroke(holder.unit);
                MyUtil.applyBoldStroke(convertView.<TextView>findViewById(R.id.youmi_tv_unit_text));
                convertView.setTag(holder);
            } else {
                holder = (PriceViewHolder) convertView.getTag();
            }

            // 页面信息没准备好或者信息有问题（元素没有了，但position还在），则相关页面信息不进行加载
            if (prices == null) {
                return convertView;
            }
            if (position > prices.size() - 1) {
                return convertView;
            }
            final InitPayBean price = prices.get(position);
            if (price == null) {
                return convertView;
            }
            // Selection is keyed by id, not position. The cell whose entry id equals selectedId
            // gets the selected background and has the custom tip hidden. All other cells get the
            // plain background, and the unselected custom cell shows only its tip.
            if (TextUtils.isEmpty(selectedId) || !selectedId.equals(price.getId())) {
                // 未选中
                convertView.setBackgroundResource(R.drawable.balance_shape);
                if (price.isCoustom()) {
                    // 自定义按钮
                    MyUtil.setVisibilityIfChanged(holder.customTips, View.VISIBLE);
                    MyUtil.setVisibilityIfChanged(holder.textParent, View.GONE);
                } else {
                    // 非自定义按钮
                    MyUtil.setVisibilityIfChanged(holder.customTips, View.GONE);
                    MyUtil.setVisibilityIfChanged(holder.textParent, View.VISIBLE);
                }

            } else {
                // 选中
                convertView.setBackgroundResource(R.drawable.balance_shape_select);
                // 自定义内容
                MyUtil.setVisibilityIfChanged(holder.customTips, View.GONE);
            }
            // The custom cell swaps the fixed amount label for an input box with its unit. Preset
            // cells show their recharge value in both labels.
            if (price.isCoustom()) {
                // 自定义
                MyUtil.setVisibilityIfChanged(holder.youmiMoney, View.GONE);
                MyUtil.setVisibilityIfChanged(holder.customInput, View.VISIBLE);
                MyUtil.setVisibilityIfChanged(holder.unit, View.VISIBLE);
                holder.customInput.setOnClickListener(new View.OnClickListener() {
                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View view) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    }
                });
                // 限制输入金额
                holder.customInput.addTextChangedListener(new TextWatcher() {

                    // Cursor bounds captured at the start of each change. They are used to remove
                    // the character just typed when the text becomes non-numeric or too large.
                    public int selectionStart;
                    public int selectionEnd;

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable et) {
                        if (et == null) {
                            return;
                        }
                        selectionStart = holder.customInput.getSelectionStart();
                        selectionEnd = holder.customInput.getSelectionEnd();
                        String tempStr = et.toString().trim();
                        // 判断是否为数字（小数也算数字）
                        if (et.length() > 0) {
                            // Non-numeric text loses the character before the cursor. For example,
                            // typing a dot after 9.1 gives 9.1. with selection 4..4, so delete(3,
                            // 4) restores 9.1. With the cursor at 0, nothing is deleted and the
                            // text is still priced below.
                            if (!MyUtil.isDecimal(tempStr) && et.length() > 0) {
                                // 说明不为数字，删除光标前刚输入的字符
                                if (selectionStart > 0) {
                                    // 防越界
                                    // 注意： 是selectionStart-1 （比如：9.1.1，选中1，输入.，selectionStart=2，这里应该删除’1‘）
                                    et.delete(selectionStart - 1, selectionEnd);
                                    // setText后光标默认放最前，所以光标再放最后
                                    holder.customInput.setText(et);
                                    holder.customInput.setSelection(holder.customInput.length());
                                    // The nested call has shown and recorded the corrected text.
                                    return;
                                }
                            }
                            // 价格计算
                            float price = MyUtil.toFloat(tempStr);
                            // Mirrors the typed amount in the charge label, with 元 appended.
                            MyUtil.setTextSafe(holder.chargeMoney, MyUtil.formatFloat(price) + "元");
                            // 金额大于5000时显示提示
                            if (price > 5000.0f) {
                                setLimitTipsVisibility(View.VISIBLE);
                            } else {
                                setLimitTipsVisibility(View.INVISIBLE);
                            }
                            // 限额
                            if (price > 9999.99f) {
                                if (selectionStart > 0) {
                                    et.delete(selectionStart - 1, selectionEnd);
                                    holder.customInput.setText(et);
                                    holder.customInput.setSelection(holder.customInput.length());
                                }
                            }
                        } else {
                            // 输入被清空时重置显示的金额
                            MyUtil.setTextSafe(holder.chargeMoney, MyUtil.formatFloat(0) + "元");
                            setLimitTipsVisibility(View.INVISIBLE);
                        }
                        // 日志
                        KJLoger.log(logTag, "s=" + et);
                        // 记录输入的金额
                        selectedAmount = tempStr;
                    }
                });
            } else {
                // 非自定义
                MyUtil.setVisibilityIfChanged(holder.textParent, View.VISIBLE);
                MyUtil.setVisibilityIfChanged(holder.youmiMoney, View.VISIBLE);
                MyUtil.setVisibilityIfChanged(holder.customInput, View.GONE);
                MyUtil.setVisibilityIfChanged(holder.unit, View.GONE);
                MyUtil.setVisibilityIfChanged(holder.customTips, View.GONE);
                MyUtil.setVisibilityIfChanged(holder.unit, View.GONE);
                // 设置值
                holder.youmiMoney.setText(price.getRecharge() + "");
                holder.chargeMoney.setText(price.getRecharge() + "元");
            }
            // 点击选中价格
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    if (price.isCoustom()) {
                        // 自定义逻辑
                        MyUtil.setVisibilityIfChanged(holder.textParent, View.VISIBLE);
                        MyUtil.setVisibilityIfChanged(holder.customTips, View.GONE);
                        // 聚焦
                        holder.customInput.requestFocus();
                        // 值（防止不更改）
                        selectedAmount = holder.customInput.getText().toString();
                        // Opens the keyboard for the custom box after a delay; the preset branch
                        // closes it instead.
                        MyUtil.toggleSoftInputDelayed(true, holder.customInput);
                    } else {
                        // 非自定义逻辑
                        MyUtil.setVisibilityIfChanged(holder.textParent, View.VISIBLE);
                        MyUtil.setVisibilityIfChanged(holder.customTips, View.GONE);
                        holder.customInput.clearFocus();
                        selectedAmount = price.getRecharge();
                        MyUtil.toggleSoftInputDelayed(false, holder.customInput);
                    }
                    // 选择
                    selectedId = price.getId();
                    // sa
                    SaEventTracker.trackButtonClick(new ClickEvent("我的", "账户余额", "普通按钮", selectedAmount + "元"));
                    // 更新list
                    notifyDataSetChanged();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            return convertView;
        }

        /**
         * Caches one cell's child views so that getView skips findViewById on recycled cells.
         */
        public class PriceViewHolder {
            public TextView youmiMoney;
            public TextView chargeMoney;
            public EditText customInput;
            public View customTips;
            public View textParent;
            public TextView unit;
        }
    }

    /**
     * 充值监听
     */
    public interface RechargeListener {
        /**
         * 选择支付
         *
         * @param payId   支付id
         * @param payRmb 支付金额RMB
         */
        void onPaySelected(String payId, String payRmb);

        /**
         * 请求失败
         */
        void onRequestFailed();

        /**
         * 加载开始
         */
        void onStart();

        /**
         * 加载完成
         */
        void onComplete();
    }
}
