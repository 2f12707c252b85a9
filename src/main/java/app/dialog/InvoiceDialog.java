/*
 * Dialog fixed to the bottom of the screen that collects invoice details and passes them to an
 * OnInvoiceListener on confirm. The details are personal or company title, goods detail or
 * category, phone, email, company name and tax number. Construction inflates invoice_pop, finds
 * the views, wires the radio, focus and text listeners, loads local title history and fills the
 * phone from preferences. On each show and dismiss the inputs become non-focusable, and a tap
 * gives focus back through onClick. Typing a company name queries the server unless
 * canAccessNetwork is false, and clearing the name reloads the local history.
 */
package app.dialog;

import app.common.ApiUrls;
import app.config.AppConstants;
import app.data.DbManager;
import app.data.LocalDbHelper;
import app.util2.KeyboardObserver;
import adapters.InvoiceHeadAdapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.List;

import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.allbean.InvoiceHead;
import zenmemex.phonelawyer.allbean.InvoiceModel;
import zenmemex.phonelawyer.customviews.MaxHeightListView;
import zenmemex.phonelawyer.utils.BaseHttp;
import zenmemex.phonelawyer.utils.MyUtil;

import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.utils.DensityUtils;
import org.kymjs.kjframe.utils.KJLoger;
import org.kymjs.kjframe.utils.PreferenceHelper;

public class InvoiceDialog extends Dialog implements View.OnClickListener {

    private final String TAG = "--InvoiceDialog--";

    /**
     * 发票布局
     */
    private RadioGroup invoiceTypeGroup;
    /**
     * The listener on this group keeps goodsType in step and changes the tip text; fillFromModel
     * sets its selection.
     */
    private RadioGroup goodsTypeGroup;
    private View companyInputLayout;

    /**
     * 手机号码
     */
    private EditText phoneInput;

    /**
     * 邮箱
     */
    private EditText mailInput;

    /**
     * 单位名称
     */
    private EditText companyNameInput;

    /**
     * 税号
     */
    private EditText companyCodeInput;

    /**
     * 发票类型
     * 1：个人，2：企业
     */
    private int invoiceType = 1;

    /**
     * 商品类型
     * 3：商品明细，4：商品类别
     */
    private int goodsType = 4;

    /**
     * Created lazily by fetchCompanyInfo and reused for later lookups. The dismiss listener calls
     * c on it and sets it to null, so the first lookup after reopening builds a new one.
     */
    private BaseHttp http;

    private OnInvoiceListener invoiceListener;

    private Activity activity;

    /**
     * 过滤后的手机号码
     */
    private String mPhoneNumber;

    /**
     * 根布局
     */
    private View rootLayout;

    private ScrollView scrollView;

    /**
     * 用来记录当前焦点落在哪个view上
     */
    public View flagView;

    /**
     * 企业名称记录
     */
    private MaxHeightListView listView;
    /**
     * Shared by the local history load and the server lookup. Whichever finishes last sets the
     * rows shown.
     */
    private InvoiceHeadAdapter invoiceHeadAdapter;

    /**
     * 企业名称输入框获取焦点时置为true，
     * 填入已有的发票抬头或选中历史记录时置为false
     */
    private boolean canAccessNetwork = true;

    /**
     * 确定按钮
     */
    private View ensureButton;

    public void setInvoiceListener(OnInvoiceListener invoiceListener) {
        this.invoiceListener = invoiceListener;
    }

    /**
     * Holds the last model passed to fillFromModel, or null. The phone click uses it to decide
     * whether masked text may be cleared. Confirming builds a new model and leaves this one
     * unchanged.
     */
    private InvoiceModel invoiceModel;

    /**
     * With a null model only the phone is filled, from the stored user number; email, name and tax
     * number keep their text. With a model, each empty field is set to an empty string.
     */
    public void fillFromModel(InvoiceModel model) {
        this.invoiceModel = model;
        String phoneNumber = "";
        if (model == null) {
            phoneNumber += PreferenceHelper.readString(activity, "UserInfo", "User_PhoneNumber");
        } else {
            String mPhone = model.getPhone();
            if (TextUtils.isEmpty(mPhone)) {
                phoneNumber += PreferenceHelper.readString(activity, "UserInfo", "User_PhoneNumber");
            } else {
                phoneNumber = mPhone;
            }
            // The stored types become radio selections at the end of the method.
            invoiceType = model.getInvoiceType();
            goodsType = model.getInvoiceGoodsType();
            //发票邮箱
            if (!TextUtils.isEmpty(model.getEmail())) {
                MyUtil.setTextSafe(mailInput, model.getEmail());
            } else {
                MyUtil.setTextSafe(mailInput, "");
            }
            //单位名称
            if (!TextUtils.isEmpty(model.getHeadName())) {
                MyUtil.setTextSafe(companyNameInput, model.getHeadName());
                // canAccessNetwork is set to false after the name text is written. The guard in
                // afterTextChanged is therefore only false here if focus had already turned it
                // off.
                canAccessNetwork = false;
            } else {
                MyUtil.setTextSafe(companyNameInput, "");
            }
            //公司税号
            if (!TextUtils.isEmpty(model.getInvoiceCode())) {
                MyUtil.setTextSafe(companyCodeInput, model.getInvoiceCode());
            } else {
                MyUtil.setTextSafe(companyCodeInput, "");
            }
        }

        //设置手机号码
        if (!TextUtils.isEmpty(phoneNumber)) {
            // The number is masked only when it equals AppConstants.userPhoneNumber and has exactly 11
            // digits. For example, 13812345678 shows as 138****5678. Any other length leaves the
            // input untouched.
            if (phoneNumber.equals(AppConstants.userPhoneNumber)) {
                //设置过滤掉的手机号码前三位和后四位数字
                if (phoneNumber.length() == 11) {
                    String mPrefix = phoneNumber.substring(0, 3);
                    String mSuffix = phoneNumber.substring(phoneNumber.length() - 4, phoneNumber.length());
                    mPhoneNumber = mPrefix + "****" + mSuffix;
                    MyUtil.setTextSafe(phoneInput, mPhoneNumber);
                }
            } else {
                MyUtil.setTextSafe(phoneInput, phoneNumber);
            }
        }

        // Calling check fires the group listeners, which show or hide the company fields and store
        // the type again. Any invoiceType other than 1 selects company, and any goodsType other
        // than 3 selects category.
        if (invoiceTypeGroup != null) {
            invoiceTypeGroup.check(invoiceType == 1 ? R.id.invoice_type_personal : R.id.invoice_type_company);
        }
        if (goodsTypeGroup != null) {
            goodsTypeGroup.check(goodsType == 3 ? R.id.invoice_type_goods_detail : R.id.invoice_type_category);
        }
    }

    /**
     * Reads companyNameInput, phoneInput and the other inputs, so findViews must assign them
     * before calling this. It ends with fillFromModel(null), so a new dialog starts as personal
     * with category goods and the user's phone.
     */
    private void setLayoutAction(final View v) {
        invoiceTypeGroup = (RadioGroup) v.findViewById(R.id.invoice_type_group);
        companyInputLayout = v.findViewById(R.id.company_input_lay);
        invoiceTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            @SensorsDataInstrumented
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.invoice_type_personal) {
                    //个人
                    MyUtil.setVisibilityIfChanged(companyInputLayout, View.GONE);
                    invoiceType = 1;
                } else if (checkedId == R.id.invoice_type_company) {
                    //企业
                    MyUtil.setVisibilityIfChanged(companyInputLayout, View.VISIBLE);
                    invoiceType = 2;
                }
                SensorsDataAutoTrackHelper.trackRadioGroup(group, checkedId);
            }
        });
        // Hides the company fields at the start, matching the default personal invoiceType.
        MyUtil.setVisibilityIfChanged(companyInputLayout, View.GONE);
        TextView tipsText = (TextView) v.findViewById(R.id.goods_tips);
        goodsTypeGroup = (RadioGroup) v.findViewById(R.id.invoice_goods_type_group);
        goodsTypeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            @SensorsDataInstrumented
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.invoice_type_goods_detail) {
                    //商品明细
                    MyUtil.setTextSafe(tipsText, "发票内容将显示详细商品名称及价格信息");
                    goodsType = 3;
                } else if (checkedId == R.id.invoice_type_category) {
                    //商品类别
                    MyUtil.setTextSafe(tipsText, "发票内容将显示本单商品所属类别及价格信息");
                    goodsType = 4;
                }
                SensorsDataAutoTrackHelper.trackRadioGroup(group, checkedId);
            }
        });

        //公司名称，获取焦点后显示历史记录
        companyNameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                KJLoger.log(TAG, "company_name:hasFocus=" + hasFocus);
                // Gaining focus allows server lookups and shows the history list. Losing focus
                // blocks lookups and hides the list, so text written while the field is unfocused
                // never starts a query.
                canAccessNetwork = hasFocus;
                MyUtil.setVisibilityIfChanged(listView, hasFocus ? View.VISIBLE : View.GONE);
                // Both company fields clear flagView, and scrollToFocused returns at once when
                // flagView is null. So no scrolling happens for them.
                flagView = null;
            }
        });

        //公司税号
        companyCodeInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                KJLoger.log(TAG, "company_code:hasFocus=" + hasFocus);
                flagView = null;
            }
        });

        //手机号码
        phoneInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                KJLoger.log(TAG, "phone:hasFocus=" + hasFocus);
                if (hasFocus) {
                    // Only the phone and mail fields record themselves here, and scrollToFocused
                    // scrolls to whichever one is recorded.
                    flagView = phoneInput;
                } else {
                    flagView = null;
                }

            }
        });

        //邮箱
        mailInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                KJLoger.log(TAG, "mail:hasFocus=" + hasFocus);
                if (hasFocus) {
                    flagView = mailInput;
                } else {
                    flagView = null;
                }
            }
        });

        //企业名称清空时重新加载历史记录
        companyNameInput.addTextChangedListener(new TextWatcher() {

            private CharSequence temp;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                temp = s;
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s == null) {
                    return;
                }
                KJLoger.log(TAG, "afterTextChanged:s=" + s);
                // An empty name reloads the local history. Non-empty text starts a server query
                // only while canAccessNetwork is true. For example, typing A into the focused
                // field calls fetchCompanyInfo("A").
                if (s.length() == 0) {
                    loadHistory();
                } else if (canAccessNetwork) {
                    fetchCompanyInfo(s.toString());
                }
            }

        });
        fillFromModel(null);
    }

    /**
     * Both constructors run initWindow, which casts the context to Activity, so an Activity is
     * required.
     */
    public InvoiceDialog(Context context) {
        super(context);
        initWindow(context);
    }

    public InvoiceDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
        initWindow(context);
    }

    /**
     * 初始化窗口
     *
     * @param context 上下文
     */
    private void initWindow(Context context) {
        activity = (Activity) context;
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.invoice_pop, null);
        setContentView(view);

        // findViews runs after setContentView because it looks up root_layout and company_history
        // through the dialog's own findViewById.
        findViews(view);

        Window window = getWindow();
        window.setGravity(Gravity.BOTTOM);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // The window is pinned to the bottom, spans the full width and has a fixed height of
        // 496dp. The changed attributes take effect through setAttributes.
        lp.height = DensityUtils.dip2px(context, 496);
        window.setWindowAnimations(R.style.popupAnimation);
        window.setAttributes(lp);

        // On dismiss, the HTTP client is handed to c and dropped, and all inputs become
        // non-focusable again. Text is kept for the next show.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (http != null) {
                    http.c();
                    http = null;
                }
                prepareInputs();
            }
        });

        // API 23 and later use resize mode; older levels pass SOFT_INPUT_MASK_ADJUST instead.
        if (Build.VERSION.SDK_INT >= 23) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        } else {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_MASK_ADJUST);
        }
    }

    /**
     * 加载本地数据库发票缓存
     */
    private void loadHistory() {
        // Reads the recent titles stored for the current user id. This runs at setup and whenever
        // the company name is cleared.
        List<InvoiceHead> heads = LocalDbHelper.listRecentInvoiceHeads(DbManager.getInstance().getWritableDatabase(), AppConstants.currentUserId);
        if (heads != null) {
            KJLoger.log(TAG, "historySize=" + heads.size());
        }
        // The adapter exists only after setupHistoryAdapter, which creates it before its own call
        // to this method.
        if (invoiceHeadAdapter != null) {
            invoiceHeadAdapter.setInvoiceHeads(heads);
            listView.adjustHeightToCount(3, 0);
        }
        // The list is shown only when there are rows and the name field has focus. Otherwise its
        // visibility is left unchanged.
        if (heads != null && heads.size() > 0) {
            if (companyNameInput != null && companyNameInput.isFocused()) {
                MyUtil.setVisibilityIfChanged(listView, View.VISIBLE);
            }
        }
    }

    /**
     * 初始化企业名称历史记录列表
     */
    private void setupHistoryAdapter() {
        // Binds the history adapter to the list and loads the first rows. An onSelect callback
        // only resizes the list. An onEdit callback copies the chosen name and tax number into the
        // form.
        invoiceHeadAdapter = new InvoiceHeadAdapter(activity);
        listView.setAdapter(invoiceHeadAdapter);
        loadHistory();
        invoiceHeadAdapter.setListener(new InvoiceHeadAdapter.OnInvoiceHeadListener() {
            @Override
            public void onSelect(String companyName, String taxNumber) {
                if (listView != null) {
                    listView.adjustHeightToCount(3, 0);
                }
            }

            @Override
            public void onEdit(String companyName, String taxNumber) {
                // Lookups are turned off before the text is written. Otherwise afterTextChanged
                // would send the chosen name to the server.
                canAccessNetwork = false;
                MyUtil.setTextSafe(companyNameInput, companyName);
                MyUtil.setTextSafe(companyCodeInput, taxNumber);

                if (companyNameInput != null) {
                    companyNameInput.setSelection(companyNameInput.length());
                }
                MyUtil.setVisibilityIfChanged(listView, View.GONE);
                if (companyCodeInput != null) {
                    companyCodeInput.setSelection(companyCodeInput.length());
                }
                // Clearing focus fires the focus listener, which keeps lookups off and hides the
                // list.
                companyNameInput.clearFocus();
                companyCodeInput.clearFocus();
                MyUtil.toggleKeyboard(companyNameInput, getContext(), true);
            }
        });
        // The list stays hidden until the name field gains focus or is tapped.
        MyUtil.setVisibilityIfChanged(listView, View.GONE);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // The inputs become non-focusable on show, so a tap on one reaches this handler, which
        // gives it focus again.
        switch (v.getId()) {
            case R.id.invoice_notice:
                if (invoiceListener != null) {
                    invoiceListener.onNoticeClick();
                }
                break;
            case R.id.close:
                if (isShowing()) {
                    dismiss();
                }
                break;
            case R.id.company_name:
                //企业名称
                KJLoger.log(TAG, "company_name click");
                // Focuses the name field, then forces the history list visible even when it has no
                // rows.
                focus(companyNameInput);
                MyUtil.setVisibilityIfChanged(listView, View.VISIBLE);
                listView.measure(0,0);
                break;
            case R.id.company_code:
                //公司税号
                focus(companyCodeInput);
                break;
            case R.id.phone:
                // 手机号码
                //如果发票没有手机号码，且显示的是隐藏后的手机号码，则清空
                if ((invoiceModel == null || TextUtils.isEmpty(invoiceModel.getPhone()))
                        && mPhoneNumber != null
                        && mPhoneNumber.equals(phoneInput.getText().toString())) {
                    // With no phone in the model and the field showing the masked number, such as
                    // 138****5678, the text is cleared so a full number can be typed. A phone from
                    // the model keeps its display.
                    if (phoneInput != null) {
                        phoneInput.setText("");
                    }
                }
                focus(phoneInput);
                break;
            case R.id.mail:
                // 邮箱
                focus(mailInput);
                break;
            case R.id.invoice_company_code_tips:
                if (invoiceListener != null) {
                    invoiceListener.onCompanyCodeTips();
                }
                break;
            //确定
            case R.id.ensureId:
                //手机号码被隐藏时，使用登录用户的手机号码
                String ensureNumber = "";
                // mPhoneNumber is set only when masking happened. An unchanged masked field
                // therefore maps back to the full stored number; any other input is taken trimmed.
                if (!TextUtils.isEmpty(mPhoneNumber) && mPhoneNumber.trim().equals(phoneInput.getText().toString().trim())) {
                    ensureNumber += PreferenceHelper.readString(activity, "UserInfo", "User_PhoneNumber");
                } else {
                    ensureNumber += phoneInput.getText().toString().trim();
                }
                // Company invoices check the name, the tax number presence, its format through
                // isValidIdCode and the phone presence, in that order. The title is then stored in
                // local history before the phone format and email checks run.
                if (invoiceType == 2) {
                    if (TextUtils.isEmpty(companyNameInput.getText().toString())) {
                        MyUtil.showToastOnMain(getContext(), "单位名称不能为空");
                        companyNameInput.requestFocus();
                        // Each early return records the click itself, because it skips the
                        // trackViewOnClick at the end of the method.
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    }
                    if (TextUtils.isEmpty(companyCodeInput.getText().toString())) {
                        MyUtil.showToastOnMain(getContext(), "税号不能为空");
                        companyCodeInput.requestFocus();
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    }
                    // 如果选择是企业，就需要校验信用代码是否正确
                    if (!MyUtil.isValidIdCode(companyCodeInput.getText().toString())) {
                        MyUtil.showToastOnMain(getContext(), "请输入正确的税号");
                        companyCodeInput.requestFocus();
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    }
                    if (TextUtils.isEmpty(ensureNumber)) {
                        MyUtil.showToastOnMain(getContext(), "手机号不能为空");
                        phoneInput.requestFocus();
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                        return;
                    }
                    //存入数据库
                    LocalDbHelper.insertInvoiceHead(DbManager.getInstance().getWritableDatabase(), AppConstants.currentUserId, companyNameInput.getText().toString(),
                            companyCodeInput.getText().toString());
                } else {
                    // Personal invoices clear the company fields, so the confirmed model carries
                    // an empty head name and tax number.
                    companyNameInput.setText("");
                    companyCodeInput.setText("");
                }
                // Both invoice types must pass isPhoneNumber, which also catches an empty number
                // on the personal path.
                if (!MyUtil.isPhoneNumber(ensureNumber)) {
                    MyUtil.showToastOnMain(getContext(), "请输入正确的手机号");
                    phoneInput.requestFocus();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                // Email is optional: an empty field passes, and non-empty text must pass isEmail.
                if (!TextUtils.isEmpty(mailInput.getText().toString()) && !MyUtil.isEmail(mailInput.getText().toString())) {
                    MyUtil.showToastOnMain(getContext(), "请输入正确的邮箱");
                    mailInput.requestFocus();
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    return;
                }
                if (invoiceListener != null) {
                    // A new model is built from the current state, and the phone is set only when
                    // non-empty. With no listener set, the dialog still closes after validation.
                    InvoiceModel invoiceModel = new InvoiceModel();
                    invoiceModel.setInvoiceType(invoiceType);
                    invoiceModel.setInvoiceGoodsType(goodsType);
                    if (!TextUtils.isEmpty(ensureNumber)) {
                        invoiceModel.setPhone(ensureNumber);
                    }
                    if (companyNameInput != null) {
                        invoiceModel.setHeadName(companyNameInput.getText().toString());
                    }
                    if (mailInput != null) {
                        invoiceModel.setEmail(mailInput.getText().toString());
                    }
                    if (companyCodeInput != null) {
                        invoiceModel.setInvoiceCode(companyCodeInput.getText().toString());
                    }
                    invoiceListener.onConfirm(invoiceModel);
                }

                if (isShowing()) {
                    dismiss();
                }

                break;

        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * 聚焦,并显示键盘
     *
     * @param view 被聚焦的view
     */
    private void focus(EditText view) {
        // Undoes disableFocusable: both focus flags are restored before requestFocus, then the
        // keyboard is requested through showSoftInputDelayed.
        if (view == null) {
            return;
        }
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        MyUtil.showSoftInputDelayed(view);
    }

    @Override
    public void show() {
        // After the window is up, inputs lose focusability and a new KeyboardObserver is attached
        // to the name field on every show.
        super.show();
        prepareInputs();
        observeVisibility();
    }

    /**
     * 设置所有输入框都不能获取焦点
     */
    private void disableInputFocus() {
        disableFocusable(companyNameInput);
        disableFocusable(companyCodeInput);
        disableFocusable(phoneInput);
        disableFocusable(mailInput);
    }

    /**
     * 显示及关闭时重置输入框焦点
     */
    private void prepareInputs() {
        // Called from show and from the dismiss listener. It only changes focusability and leaves
        // text and selections in place.
        disableInputFocus();
    }

    /**
     * 设置单个输入框不能再获取焦点
     *
     * @param view 输入框
     */
    private void disableFocusable(View view) {
        if (view == null) {
            return;
        }
        view.setFocusable(false);
    }

    /**
     * 观察键盘是否隐藏或则弹出来
     */
    private void observeVisibility() {
        // The confirm button starts visible on each show and becomes INVISIBLE, keeping its space,
        // while the keyboard is up. When the keyboard hides, the company fields lose focus and
        // become non-focusable, so the next tap goes through onClick again. The history list is
        // also hidden.
        MyUtil.setVisibilityIfChanged(ensureButton, View.VISIBLE);
        new KeyboardObserver()
                .observeView(companyNameInput)
                .setListener(new KeyboardObserver.VisibilityListener() {
                    @Override
                    public void onVisibilityChanged(boolean visible) {
                        KJLoger.log(TAG, "onVisibilityChanged=" + visible);
                        //滚动
                        scrollToFocused(rootLayout, flagView, visible);
                        MyUtil.setVisibilityIfChanged(ensureButton, visible ? View.INVISIBLE : View.VISIBLE);
                        if (!visible) {
                            if (companyCodeInput.isFocused()) {
                                companyCodeInput.clearFocus();
                                disableFocusable(companyCodeInput);
                            }
                            if (companyNameInput.isFocused()) {
                                companyNameInput.clearFocus();
                                disableFocusable(companyNameInput);
                            }
                            MyUtil.setVisibilityIfChanged(listView, View.GONE);
                        }
                    }
                });
    }

    /**
     * 键盘弹出或收起时滚动布局
     *
     * @param rootLayout 根布局
     * @param flagView   记录焦点落在哪个view
     * @param visible    键盘是否可见
     */
    private void scrollToFocused(final View rootLayout, View flagView, boolean visible) {
        // Does nothing unless flagView is set. Because the company fields clear flagView, in
        // practice only the phone or mail field causes a scroll.
        if (rootLayout == null || flagView == null || mailInput == null || phoneInput == null) {
            return;
        }
        //在手机号和邮箱输入框获取焦点时才动态滚动软键盘
        if (!flagView.isFocused() && !phoneInput.isFocused() && !mailInput.isFocused()) {
            return;
        }
        //Rect:矩形
        Rect r = new Rect();
        rootLayout.getWindowVisibleDisplayFrame(r);

        // When the keyboard appears, the ScrollView scrolls to flagView's y position in the
        // window; for example, a field at y=900 gives scrollTo(0, 900). When it hides,
        // rootLayout's own scroll is reset, not the ScrollView's.
        if (visible) {//键盘升起来
            //高度
            int location[] = new int[2];
            flagView.getLocationInWindow(location);
            scrollView.scrollTo(0, location[1]);
            KJLoger.log(TAG, "滚动了");
        } else {//键盘隐藏了
            rootLayout.scrollTo(0, 0);
        }
    }

    /**
     * Order matters: the inputs are assigned before setLayoutAction attaches listeners to them,
     * and listView is found before setupHistoryAdapter binds it. flagView starts on the phone
     * field.
     */
    private void findViews(View rootView) {
        rootView.findViewById(R.id.invoice_notice).setOnClickListener(this);
        rootView.findViewById(R.id.close).setOnClickListener(this);
        ensureButton = rootView.findViewById(R.id.ensureId);
        ensureButton.setOnClickListener(this);
        rootView.findViewById(R.id.invoice_company_code_tips).setOnClickListener(this);
        rootLayout = (View) findViewById(R.id.root_layout);
        companyNameInput = (EditText) rootView.findViewById(R.id.company_name);
        companyCodeInput = (EditText) rootView.findViewById(R.id.company_code);
        scrollView = (ScrollView) rootView.findViewById(com.zyp.cardview.R.id.scrollView);
        listView = (MaxHeightListView) findViewById(R.id.company_history);
        phoneInput = (EditText) rootView.findViewById(R.id.phone);
        mailInput = (EditText) rootView.findViewById(R.id.mail);

        companyNameInput.setOnClickListener(this);
        companyCodeInput.setOnClickListener(this);
        phoneInput.setOnClickListener(this);
        mailInput.setOnClickListener(this);

        setLayoutAction(rootView);
        setupHistoryAdapter();
        listView.setParentScrollView(scrollView);
        flagView = phoneInput;
    }

    /**
     * 访问网络获取企业信息
     */
    private void fetchCompanyInfo(final String keyword) {
        // Sends the typed text as companyName with accuracy false for the current user. Matches
        // replace the history rows.
        if (keyword == null) {
            return;
        }
        // One client is kept for the life of a showing. After dismiss it is rebuilt on the next
        // query.
        if (http == null) {
            http = new BaseHttp();
        }
        http.addParam("userId", AppConstants.currentUserId);
        http.addParam("companyName", keyword);
        http.addParam("accuracy", Boolean.FALSE);
        http.requestWithDefaultParams(ApiUrls.INVOICE_GETINFO, new HttpCallBack() {

            @Override
            public void onSuccess(String json) {
                KJLoger.log(TAG, "INVOICE_GETINFO：json=" + json);
                InvoiceHead head;
                try {
                    // A body that fails to parse is only logged and leaves the current rows
                    // unchanged.
                    head = new Gson().fromJson(json, InvoiceHead.class);
                } catch (JsonParseException e) {
                    KJLoger.log(TAG, "INVOICE_GETINFO：parse error=" + e.getMessage());
                    return;
                }
                // Gson may return null for an empty body, which is treated as no result.
                if (head == null || !head.isSuccess()) {
                    return;
                }
                // The data list goes to the adapter even when empty or null. The list is made
                // visible only for a non-empty result while the name field has focus.
                List<InvoiceHead> heads = head.getData();

                if (invoiceHeadAdapter != null) {
                    invoiceHeadAdapter.setInvoiceHeads(heads);
                    listView.adjustHeightToCount(3, 0);
                }
                if (heads != null && heads.size() > 0) {
                    if (companyNameInput != null && companyNameInput.isFocused()) {
                        MyUtil.setVisibilityIfChanged(listView, View.VISIBLE);
                    }
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                // Failures are only logged, and the list keeps its previous rows.
                KJLoger.log(TAG, "INVOICE_GETINFO：errorNo=" + errorNo + " strMsg=" + strMsg);
            }

        });
    }

    /**
     * onConfirm receives a newly built model once validation passes. The other two callbacks
     * report taps on the tax-number tips view and the notice view.
     */
    public interface OnInvoiceListener {
        void onConfirm(InvoiceModel invoice);

        void onCompanyCodeTips();

        void onNoticeClick();
    }

}
