/*
 * Shows a balance screen where the user picks a preset recharge amount or types a custom one, then
 * opens the recharge dialog inherited from the base class. initData shows the progress layout,
 * fetches the options and requests the balance. A successful response fills ChargeOptionAdapter
 * and adds a custom-amount footer whose views bindCustomChargeViews wires up. Both paths set the
 * inherited productId and chargeSource fields before calling showRechargeDialog. The footer views
 * are kept in fields so the adapter's row clicks can reset the custom area.
 */
package zenmemex.phonelawyer.wxapi;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.activitys.ActChargeRecode;
import zenmemex.phonelawyer.activitys.BaseChargeActivity;
import zenmemex.phonelawyer.allbean.InitPayBean;
import zenmemex.phonelawyer.customviews.MyListView;
import zenmemex.phonelawyer.customviews.MyProgressDialog;
import zenmemex.phonelawyer.utils.BaseHttp;
import zenmemex.phonelawyer.utils.BaseParams;
import zenmemex.phonelawyer.utils.HttpUtil;
import zenmemex.phonelawyer.utils.MyUtil;

import app.common.ApiUrls;
import app.config.AppConstants;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.KJLoger;

/**
 * 充值界面 充值软件币
 */

public class ChargeActivity extends BaseChargeActivity {

    public static final String TAG = "--ChargeActivity--";

    @BindView(id = R.id.act_banlance_moneyId)
    public TextView balanceView;

    @BindView(id = R.id.act_banlance_listViewId)
    public MyListView chargeListView;

    /**
     * Because click is true, kjframe sends taps on this title icon to widgetClick.
     */
    @BindView(id = R.id.head_title_view_audioId, click = true)
    public ImageView titleAudioView;
    public Activity hostActivity;
    @BindView(id = R.id.shadowId)
    public View shadowView;
    @BindView(id = R.id.lineanLay_progressDialogId)
    public LinearLayout progressLayout;
    @BindView(id = R.id.progress_waitId)
    public MyProgressDialog progressDialog;

    /**
     * 自定义充值满5000显示提示
     */
    public View limitTipsView;
    /**
     * These footer fields stay null until bindCustomChargeViews runs after a successful options
     * response; of the methods here, only applyLimitTipsVisibility checks for that null.
     */
    public View inputParentView;
    public View customTipsView;
    public EditText moneyEditText;
    public View priceParentView;
    @SuppressWarnings("unused")
    public View youmiUnitView;
    /**
     * Created lazily by loadChargeOptions; onDestroy calls f on it and sets the field back to
     * null.
     */
    public BaseHttp http;

    @SuppressLint("InflateParams")
    public void loadChargeOptions() {
        if (null == http) http = new BaseHttp();
        http.requestWithParams(ApiUrls.RECHARGE_OPTIONS, new BaseParams(), false, new HttpCallBack() {
            @Override
            public void onSuccess(String json) {
                KJLoger.log(TAG, "--充值接口初始化：json=" + json);
                try {
                    JSONObject jobj = new JSONObject(json);
                    int state = jobj.getInt("state");
                    // Only state 100 counts as success; any other state shows the request error
                    // view instead of the list.
                    if (state == 100) {
                        JSONArray jArray = jobj.getJSONArray("data");
                        if (jArray != null) {
                            List<InitPayBean> items = new ArrayList<InitPayBean>();
                            for (int i = 0; i < jArray.length(); i++) {
                                // Each element must carry id, recharge and rebate strings. A
                                // missing key throws JSONException, which drops the whole list;
                                // the exception is only printed, so the progress layout stays
                                // visible.
                                JSONObject obj = (JSONObject) jArray.get(i);
                                String rechargeId = obj.getString("id");
                                String rechargeMoeny = obj.getString("recharge");
                                String rechargeRebate = obj.getString("rebate");
                                InitPayBean initData = new InitPayBean();
                                initData.setId(rechargeId);
                                initData.setRebate(rechargeRebate);
                                initData.setRecharge(rechargeMoeny);
                                items.add(initData);
                            }

                            // The footer is inflated and added only after the adapter is set and
                            // the progress layout is hidden, so it exists only once the options
                            // have loaded.
                            ChargeOptionAdapter adapter = new ChargeOptionAdapter(items);
                            chargeListView.setAdapter(adapter);
                            progressLayout.setVisibility(View.GONE);
                            // 自定义充空金额监听事件
                            View customChargeLay = LayoutInflater.from(getActivity()).inflate(R.layout.coustom_charge, null);
                            bindCustomChargeViews(customChargeLay);
                            chargeListView.addFooterView(customChargeLay);
                        } else {
                            progressDialog.showRequestError();
                        }
                    } else {
                        progressDialog.showRequestError();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                progressDialog.showRequestError();// 请求异常提示
                KJLoger.log(TAG, "充值接口请求失败--errorNo--" + errorNo + "--strMsg--" + strMsg);
            }
        });
    }

    @SuppressLint("ClickableViewAccessibility")
    public final void bindCustomChargeViews(View view) {
        // Stores the footer views in fields shared by the text watcher, the charge button and the
        // adapter's row clicks.
        limitTipsView = view.findViewById(R.id.limit_tips);
        inputParentView = view.findViewById(R.id.input_parent);
        customTipsView = view.findViewById(R.id.coustom_tips);
        moneyEditText = (EditText) view.findViewById(R.id.miquan_et);
        priceParentView = view.findViewById(R.id.price_parent);
        youmiUnitView = view.findViewById(R.id.youmi_tv_unit);

        View chargePriceParent = view.findViewById(R.id.charge_price_parent); // 充值按钮
        final TextView chargeMoneyView = (TextView) view.findViewById(R.id.account_adapter_charge_moneyId);
        // A tap on the youmi label is forwarded to inputParentView, so it acts like a tap on the
        // custom-amount area.
        view.findViewById(R.id.youmi_tv).setOnClickListener(new OnClickListener() {// 点击有米充值
            @Override
            public void onClick(View v) {
                inputParentView.performClick();
            }
        });

        priceParentView.findViewById(R.id.youmi_tv).setOnClickListener(new OnClickListener() {// 点击有米充值
            @Override
            public void onClick(View v) {
                inputParentView.performClick();
            }
        });

        // Focusability is restored on tap because the row click and the charge button both switch
        // it off.
        moneyEditText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                moneyEditText.setFocusable(true);
                moneyEditText.setFocusableInTouchMode(true);
                moneyEditText.requestFocus();
            }
        });

        // 自定义金额
        inputParentView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Swaps the tip for the price input area. After the 100 ms delay in
                // requestEditFocus, the field is focused and the keyboard toggled.
                MyUtil.setVisibilityIfChanged(customTipsView, View.GONE);
                MyUtil.setVisibilityIfChanged(priceParentView, View.VISIBLE);
                MyUtil.setVisibilityIfChanged(priceParentView, View.VISIBLE);

                requestEditFocus(true, moneyEditText);

                moneyEditText.setFocusable(true);
                moneyEditText.requestFocus();
            }
        });

        // Filters the typed amount and keeps the charge button label in step with it.
        moneyEditText.addTextChangedListener(new TextWatcher() {
            // Cursor positions captured on each change; they decide which character gets removed.
            int selectionStart;
            int selectionEnd;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s == null) {
                    return;
                }
                selectionStart = moneyEditText.getSelectionStart();
                selectionEnd = moneyEditText.getSelectionEnd();
                String strInput = s.toString().trim();
                if (s.length() > 0) {
                    // A non-decimal string loses the character just before the cursor; for
                    // example, typing "a" after "12" leaves "12". setText then runs this watcher
                    // again on the shortened text, and the cursor moves to the end.
                    if (!MyUtil.isDecimal(strInput) && s.length() > 0 && selectionStart > 0) {
                        s.delete(selectionStart - 1, selectionEnd);
                        moneyEditText.setText(s);
                        moneyEditText.setSelection(moneyEditText.length());
                    }
                    // The price comes from the text as read before any deletion above. Zero labels
                    // the button "充值"; any other value shows "¥" followed by MyUtil.formatFloat's
                    // rendering of the amount.
                    float price = MyUtil.toFloat(strInput);
                    if (price == 0f) {
                        MyUtil.setTextSafe(chargeMoneyView, "充值");
                    } else {
                        MyUtil.setTextSafe(chargeMoneyView, "¥" + MyUtil.formatFloat(price));
                    }

                    // Above 5000 the limit tip shows. Above 9999.99 the character before the
                    // cursor is also removed, so "10000" typed with the cursor at the end falls
                    // back to "1000". Amounts from 5000.01 to 9999.99 stay in the field with the
                    // tip shown, and the charge button then refuses them.
                    if (price > 5000f) {//充值金额超过5000
                        applyLimitTipsVisibility(View.VISIBLE);
                        if (price > 9999.99f && selectionStart > 0) {
                            s.delete(selectionStart - 1, selectionEnd);
                            moneyEditText.setText(s);
                            moneyEditText.setSelection(moneyEditText.length());
                        }
                    } else {
                        applyLimitTipsVisibility(View.INVISIBLE);
                    }
                } else {
                    // An empty field resets the button label and hides the limit tip.
                    MyUtil.setTextSafe(chargeMoneyView, "充值");
                    applyLimitTipsVisibility(View.INVISIBLE);
                }
                KJLoger.log(TAG, "s=" + s);
            }
        });

        chargePriceParent.setOnClickListener(new OnClickListener() {// 充值按钮
            @Override
            public void onClick(View v) {
                try {
                    chargeSource = moneyEditText.getText().toString();
                    // Empty input, zero and amounts above 5000 end with a toast and no dialog;
                    // chargeSource already holds the raw text at that point.
                    if (TextUtils.isEmpty(chargeSource) || MyUtil.toFloat(chargeSource) == 0f) {
                        MyUtil.showToastOnMain(getActivity(), "请输入价格");
                        return;
                    }
                    if (MyUtil.toFloat(chargeSource) > 5000f) {
                        MyUtil.showToastOnMain(getActivity(), "自定义金额不能超过5000");
                        return;
                    }

                    // Hides the keyboard and removes the field's focusability, then sets productId
                    // to a fixed value for custom amounts instead of a row's id.
                    MyUtil.toggleSoftInputDelayed(false, moneyEditText);
                    moneyEditText.setFocusable(false);
                    productId = "100000001";
                    showRechargeDialog();
                } catch (Exception e) {
                    // 输入异常时忽略
                }
            }
        });
    }

    /**
     * Posts the focus change 100 ms later on a Handler bound to the calling thread's looper. When
     * hasFoucs is true, the field is focused and toggleSoftInput flips the keyboard, which shows
     * it only if it is hidden at that moment. When false, the keyboard is hidden through the
     * field's window token.
     */
    public final void requestEditFocus(final boolean hasFoucs, final EditText editText) {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                if (hasFoucs) {
                    editText.setFocusableInTouchMode(true);
                    editText.setFocusable(true);
                    editText.requestFocus(); //获取焦点 光标出现
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                } else {
                    imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                }
            }
        }, 100);
    }

    @Override
    public void initData() {
        super.initData();
        // The progress layout is shown before the request, and only a successful options response
        // hides it; the balance is requested alongside.
        progressLayout.setVisibility(View.VISIBLE);
        loadChargeOptions();
        HttpUtil.getBalance(this, null);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        changeText("有米充值");
        // The initial balance text is AppConstants.lastLatitude formatted by formatDouble;
        // onBalanceUpdated rewrites it the same way.
        balanceView.setText(MyUtil.formatDouble(AppConstants.lastLatitude));
    }

    /**
     * 软件币余额已更新
     */
    @Override
    public void onBalanceUpdated() {
        super.onBalanceUpdated();
        balanceView.setText(MyUtil.formatDouble(AppConstants.lastLatitude));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setTheme must run before super.onCreate so that the theme applies to the views created
        // afterwards; on API 26 and above, the NoTranslucent style is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//适配android8.0透明
            setTheme(R.style.NoTranslucent);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);

        switch (v.getId()) {
            case R.id.head_title_view_audioId: //充值记录

                // Charge records open only when checkLogin returns true; the 1 is passed through
                // to ActChargeRecode.launch.
                if (checkLogin()) {
                    ActChargeRecode.launch(this, 1);
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void setRootView() {
        super.setRootView();
        setContentView(R.layout.act_charge);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back first closes an open recharge dialog and consumes the key, so only a later
            // press reaches the default handling.
            if (null != rechargeDialog && rechargeDialog.isShowing()) {
                rechargeDialog.dismiss();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Does nothing when the footer is not yet bound or when the visibility already matches.
     */
    public final void applyLimitTipsVisibility(int v) {
        if (null == limitTipsView) return;
        if (v == limitTipsView.getVisibility()) return;
        limitTipsView.setVisibility(v);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (null != http) {
            http.f();
            http = null;
        }
    }

    /**
     * Lists the preset options parsed from the response. The list must be non-null, because
     * getCount and getItem use it without a check.
     */
    public class ChargeOptionAdapter extends BaseAdapter {
        public List<InitPayBean> chargeOptions;

        public ChargeOptionAdapter(List<InitPayBean> rechargeOptionls) {
            this.chargeOptions = rechargeOptionls;
        }

        @Override
        public int getCount() {
            return chargeOptions.size();
        }

        @Override
        public Object getItem(int pos) {
            return chargeOptions.get(pos);
        }

        @Override
        public long getItemId(int pos) {
            return pos;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int pos, View view, ViewGroup viewgroup) {
            final ChargeOptionHolder holder;
            if (null == view) {
                // The holder is stored as the tag so that recycled rows reuse the looked-up
                // TextViews.
                view = getLayoutInflater().inflate(R.layout.account_banlance_lay, null);
                holder = new ChargeOptionHolder();
                holder.setYoumiMoneyView((TextView) view.findViewById(R.id.account_adapter_youmi_moneyId));
                holder.setChargeMoneyView((TextView) view.findViewById(R.id.account_adapter_charge_moneyId));
                view.setTag(holder);
            } else {
                holder = (ChargeOptionHolder) view.getTag();
            }

            final InitPayBean payBean = chargeOptions.get(pos);
            if (null == payBean) return view;

            String rechargeMoeny = payBean.getRecharge();
            String rechargeRebate = payBean.getRebate();
            // Rebate is compared with the exact string "0.00", so "0" or "0.0" still shows the
            // bonus text. For example, recharge "100" with rebate "10.00" shows "100有米
            // (送10.00有米)".
            if (rechargeRebate.equals("0.00")) {
                holder.getYoumiMoneyView().setText(rechargeMoeny + "有米");
            } else {
                holder.getYoumiMoneyView().setText(rechargeMoeny + "有米" + " (送" + rechargeRebate + "有米)");
            }
            // The row's price label shows the recharge string unchanged.
            holder.getChargeMoneyView().setText("" + rechargeMoeny);
            // 绑定item点击事件
            bindItemClick(view, payBean);
            return view;
        }

        /**
         * Called on every getView, so a recycled row always charges its current option; the log
         * here fires on each bind, not only on clicks.
         */
        public final void bindItemClick(View view, final InitPayBean payBean) {
            KJLoger.log(TAG, "点击的item 的Id11 = " + payBean.getId());
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    KJLoger.log(TAG, "点击的item 的Id = " + payBean.getId());
                    // Takes the product id and amount from this row, replacing any custom-amount
                    // values set earlier.
                    productId = null;
                    productId = payBean.getId();//商品id
                    chargeSource = payBean.getRecharge();

                    // The custom field loses focusability until it is tapped again, which restores
                    // it.
                    MyUtil.toggleKeyboard(moneyEditText, getActivity(), true);
                    moneyEditText.setFocusable(false);
                    try {
                        String input = moneyEditText.getText().toString();
                        float price = 0f;
                        if (!TextUtils.isEmpty(input)) price = MyUtil.toFloat(input);
                        // With no usable custom amount, the footer goes back to showing its tip
                        // and hiding the price area; a typed amount leaves the footer unchanged.
                        if (TextUtils.isEmpty(input) || price == 0f) {
                            MyUtil.setVisibilityIfChanged(customTipsView, View.VISIBLE);
                            MyUtil.setVisibilityIfChanged(priceParentView, View.GONE);
                        }
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    showRechargeDialog();
                }
            });
        }

        public class ChargeOptionHolder {
            public TextView youmiMoneyView;
            public TextView chargeMoneyView;

            public TextView getYoumiMoneyView() {
                return youmiMoneyView;
            }

            public void setYoumiMoneyView(TextView youmiMoneyView) {
                this.youmiMoneyView = youmiMoneyView;
            }

            public TextView getChargeMoneyView() {
                return chargeMoneyView;
            }

            public void setChargeMoneyView(TextView chargeMoneyView) {
                this.chargeMoneyView = chargeMoneyView;
            }
        }

    }

}
