/*
 * Shows the invoice details of one order and lets the user have the invoice emailed. initData
 * takes the Order from the "model" extra, and showOrderInfo fills the text views from it. The
 * send-email button opens a reusable input dialog; once the address passes MyUtil.isEmail, the
 * dialog sends it with the order's serial number through HttpUtil.sendEmail.
 */
package zenmemex.phonelawyer.activitys;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import callback.HttpCallback;
import app.ui.dialog.EditTextDialog;

import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.allbean.InvoiceModel;
import zenmemex.phonelawyer.allbean.Order;
import zenmemex.phonelawyer.swipbacklay.widget.SecondSwipeBackActivity;
import zenmemex.phonelawyer.utils.HttpUtil;
import zenmemex.phonelawyer.utils.MyUtil;

import org.kymjs.kjframe.ui.BindView;

/**
 * 发票详情
 */

public class ActInvoiceDetail extends SecondSwipeBackActivity {
    /**
     * Null until initData finds the extra; showOrderInfo and showSendEmailDialog both return early
     * while it is null.
     */
    public Order order;
    //发票备注
    public String invoiceRemark, invoiceNote;
    @BindView(click = true, id = R.id.look_invoice)
    public View lookInvoiceView;
    @BindView(click = true, id = R.id.send_email)
    public View sendEmailView;

    public EditTextDialog emailDialog;

    @Override
    public void initWidget() {
        super.initWidget();
        changeText("发票详情");
    }

    @Override
    public void setRootView() {
        super.setRootView();
        setContentView(R.layout.act_invoice_detail);
    }

    @Override
    public void initData() {
        super.initData();
        Intent intent = getIntent();
        if (intent != null) {
            Order o = (Order) intent.getSerializableExtra("model");
            if (o != null) {
                order = o;
                showOrderInfo();
            }
        }
    }

    public final void showOrderInfo() {
        if (order == null) return;
        MyUtil.setTextSafe((TextView) findViewById(R.id.order_numberId), MyUtil.formatDateTimeFull(order.getCreateDate()));
        // The sum is shown with "元" after it.
        MyUtil.setTextSafe((TextView) findViewById(R.id.order_timeId), order.getSum() + "元");
        MyUtil.setTextSafe((TextView) findViewById(R.id.invoice_type), order.setPropertyStr());
        MyUtil.setTextSafe((TextView) findViewById(R.id.invoice_head), order.getBuyerName());
        // The tax-number row is made visible and filled only for type 2; for other types it keeps
        // its layout default.
        if (order.getType() == 2) {
            MyUtil.setVisibilityIfChanged(findViewById(R.id.taxNoParent), View.VISIBLE);
            MyUtil.setTextSafe((TextView) findViewById(R.id.invoice_code), order.getTaxNo());
        }
        // The category is rewritten on the order itself, with 1 becoming 4 and anything else 3,
        // and the new value chooses the label below.
        order.setCategory(order.getCategory() == 1 ? 4 : 3);
        MyUtil.setTextSafe((TextView) findViewById(R.id.invoice_detail), InvoiceModel.getInvoiceTypeStr(order.getCategory()));

    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
            case R.id.look_invoice:
                break;
            case R.id.send_email:
                showSendEmailDialog();
                break;
        }
    }

    public final void showSendEmailDialog() {
        if (order == null) return;
        // Built once and reused; each call resets its title, texts, input type and listener.
        if (emailDialog == null) {
            emailDialog = new EditTextDialog(this, R.style.my_dialog);
        }
        emailDialog.showEdit("邮箱地址确认", "请输入邮箱", false, true);
        emailDialog.setSureCancelTexts("确认", "取消");
        emailDialog.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        emailDialog.setListener(new EditTextDialog.InputCallback() {
            @Override
            public void onResult(int flag, String email) {
                // Flag 1 means confirm and 0 means cancel; other flags do nothing.
                switch (flag) {
                    case 1:
                        // An invalid address shows a toast and leaves the dialog open so the user
                        // can correct it.
                        if (!MyUtil.isEmail(email)) {
                            MyUtil.showToastOnMain(ActInvoiceDetail.this, "请输入正确的邮箱");
                        } else {
                            emailDialog.dismiss();
                            // A success toast appears only when the callback reports true; a false
                            // result shows nothing.
                            HttpUtil.sendEmail(ActInvoiceDetail.this, email, order.getSerialNo(), new HttpCallback() {
                                @Override
                                public void onSuccess(boolean state) {
                                    super.onSuccess(state);
                                    if (state) {
                                        MyUtil.showToastOnMain(ActInvoiceDetail.this, "发送成功");
                                    }
                                }
                            });
                        }
                        break;
                    case 0:
                        emailDialog.dismiss();
                        break;
                }
            }
        });
    }

    public void openUrlInBrowser(Context context, String url) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        // The chooser starts only when some app can open the URL; otherwise a toast asks for a
        // browser.
        if (null != intent.resolveActivity(context.getPackageManager())) {
            intent.resolveActivity(context.getPackageManager());
            context.startActivity(Intent.createChooser(intent, "请选择浏览器"));
        } else {
            Toast.makeText(context.getApplicationContext(), "请下载浏览器", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate, and only on API 26 and above.
        if (Build.VERSION.SDK_INT >= 26) {
            setTheme(R.style.NoTranslucent);
        }
        super.onCreate(savedInstanceState);
    }
}
