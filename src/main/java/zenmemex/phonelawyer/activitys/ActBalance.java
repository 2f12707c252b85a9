/*
 * Shows the account balance in a header above a paged list of recharge records (type 1) or
 * consumption records (type 2), five per page, with a popup to switch between the two. The header
 * is inflated from balance_head, added as the list header and filled from
 * AppConstants.lastLatitude and lastLongitude, which are read again after HttpUtil.getBalance
 * succeeds on resume. loadOrders fetches one page for the current recordType, appends it to orders
 * or replaces orders on refresh, and hands the whole list to the matching adapter. requestSeq lets
 * only the latest request change the screen. Recharging goes through RechargeDialog and the base
 * class; a finished recharge or a 404 result from the certificate screen reloads the balance and
 * the first page.
 */
package zenmemex.phonelawyer.activitys;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import app.common.ApiUrls;
import app.config.AppConstants;
import app.dialog.RechargeDialog;

import statusbar.StatusBarHelper;

import com.google.gson.Gson;

import callback.HttpCallback;

import java.util.ArrayList;
import java.util.List;

import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.adapter.AccountRecodeAdapter;
import zenmemex.phonelawyer.allbean.Goods;
import zenmemex.phonelawyer.allbean.Order;
import zenmemex.phonelawyer.allbean.OrderResponse;
import zenmemex.phonelawyer.customviews.MyProgressDialog;
import zenmemex.phonelawyer.utils.BaseParams;
import zenmemex.phonelawyer.utils.HttpUtil;
import zenmemex.phonelawyer.utils.MyUtil;
import zenmemex.phonelawyer.xlistview.XListView;

import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.DensityUtils;
import org.kymjs.kjframe.utils.KJLoger;

/**
 * 功能描述: 账户余额
 **/
public class ActBalance extends BaseChargeActivity implements XListView.XListViewListener {

    public TextView chargeButton;
    @BindView(id = 2131297030)
    public ImageView backButton;
    @BindView(id = R.id.head_title_view_audioId, click = true)
    public ImageView invoiceButton;
    public TextView recordButton;
    @BindView(id = R.id.charge_recode, click = true)
    public TextView chargeRecodeButton;
    @BindView(id = R.id.certificate_recode, click = true)
    public TextView certificateRecodeButton;

    public TextView balanceView;
    public TextView couponView;

    /*
     * 查看流水->充值记录 / 消费记录
     */
    public int recordType;

    public AccountRecodeAdapter rechargeAdapter;
    public AccountRecodeAdapter consumeAdapter;

    @BindView(id = R.id.listviewId)
    public XListView                 listView;
    /**
     * Collects every loaded page; it is cleared only when a refresh response succeeds.
     */
    public List<Order>               orders     = new ArrayList<Order>();
    // 是否 正在请求
    public boolean                   requesting;
    // 当前请求序号，旧请求的回调将被忽略
    private int                      requestSeq;
    /**
     * 1-based page number sent as pageNo.
     */
    public int                       pageIndex  = 1;
    /**
     * Created on first use by showChargeDialog and reused after that.
     */
    public RechargeDialog            chargeDialog;
    @BindView(id = R.id.fgt_first_pager_progressDialogId)
    public MyProgressDialog          progressDialog;
    @TargetApi(Build.VERSION_CODES.KITKAT)
    public              PopupWindow typePopup;
    /**
     * Created on the first loadOrders call and reused.
     */
    public KJHttp http;

    public String balanceLogTag = "--ActBalance--";
    public boolean loaded;

    /**
     * A refresh resets to page 1 and shows the loading view; load-more relies on onLoadMore having
     * already advanced pageIndex.
     */
    public void  loadOrders(final boolean isRefresh) {
        if (isRefresh) {
            this.pageIndex = 1;
            if (progressDialog.getVisibility() == View.GONE) {
                progressDialog.setVisibility(View.VISIBLE);
            }
            progressDialog.showLoading();
        }
        try {
            // Each call takes a new number. Callbacks compare it with requestSeq, so after a
            // switch of record type a response still in flight for the old type does nothing.
            final int seq = ++requestSeq;
            if (null == http) {
                http = new KJHttp();
            }
            http.v(getRequestUrl(), buildParams(), false, new HttpCallBack() {

                @Override
                public void onFailure(int errorNo, String strMsg) {
                    if (seq != requestSeq) {
                        return;
                    }
                    if (!isRefresh) {
                        pageIndex--;
                    }
                    listView.stopRefresh();
                    listView.stopLoadMore();
                    progressDialog.setRequstErr("请求失败，下拉刷新试试！");
                    MyUtil.showToastOnMain(getActivity(), "请求失败");
                    KJLoger.log(balanceLogTag, " 列表页请求失败：errNo = " + errorNo + "  strMsg = " + strMsg);
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // Only the latest request clears requesting, while onPreStart sets it for
                    // every request.
                    if (seq == requestSeq) {
                        requesting = false;
                    }
                }

                @Override
                public void onPreStart() {
                    super.onPreStart();
                    requesting = true;
                }

                @Override
                public void onSuccess(String t) {
                    if (seq != requestSeq) {
                        return;
                    }
                    listView.stopRefresh();
                    listView.stopLoadMore();
                    progressDialog.setVisibility(View.GONE);
                    KJLoger.log(balanceLogTag, "列表页请求到的信息：json = " + t);
                    // Gson returns null for an empty body, which ends handling here after the
                    // list's refresh and load-more indicators were stopped.
                    OrderResponse orderResponse = new Gson().fromJson(t, OrderResponse.class);
                    if (null == orderResponse) {
                        return;
                    }
                    int state = orderResponse.getState();
                    switch (state) {
                        // 100 is the success state; every value other than 100 and 403 falls to
                        // default.
                        case 100:
                            if (isRefresh) {
                                orders.clear();
                            }
                            List<Order> orderList = orderResponse.getData();
                            if (null == orderList || orderList.size() == 0) {
                                // Example: a refresh that returns nothing leaves orders empty on
                                // page 1 and shows emptyView; page 3 returning nothing turns
                                // pull-load off and shows the last-page toast.
                                if (pageIndex == 1 && orders.size() == 0) {
                                    MyUtil.setVisibilityIfChanged(emptyView, View.VISIBLE);
                                } else if (pageIndex > 1) {
                                    listView.setPullLoadEnable(false);
                                    MyUtil.showToastOnMain(getActivity(), "已是最后一页");
                                }
                                return;
                            }

                            // Consumption orders take their type and image from the first goods
                            // entry and count all entries, so an order with three goods gets
                            // resCount 3. Orders with no goods or a null first entry keep their
                            // own values.
                            if (recordType == 2) {
                                for (Order o : orderList) {
                                    List<Goods> goodsList = o.getGoodsList();
                                    if (null == goodsList || goodsList.size() <= 0) {
                                        continue;
                                    }
                                    Goods goods = goodsList.get(0);
                                    if (null == goods) {
                                        continue;
                                    }
                                    o.setType(goods.getType());
                                    o.setUrlStr(goods.getImgUrl());
                                    o.setResCount(goodsList.size());
                                }
                            }
                            orders.addAll(orderList);
                            // Compares the running total, not this page: after pages of 5 and 2
                            // the total is 7, so pull-load stays on until an empty page turns it
                            // off.
                            if (orders.size() < 5) {
                                listView.setPullLoadEnable(false);
                            } else {
                                listView.setPullLoadEnable(true);
                            }
                            if (orders.size() > 0) {
                                updateAdapter(orders);
                                MyUtil.setVisibilityIfChanged(emptyView, View.GONE);
                            } else {
                                MyUtil.setVisibilityIfChanged(emptyView, View.VISIBLE);
                            }

                            break;
                        // 403 means the token is no longer valid and is handed to
                        // MyUtil.showAccountLostDialog.
                        case 403:
                            progressDialog.setVisibility(View.GONE);
                            MyUtil.showAccountLostDialog(getActivity(), true);
                            break;
                        default:
                            // The server message is shown only when the list already has items;
                            // with an empty list the loading view is left as it is.
                            if (orders.size() > 0) {
                                progressDialog.setVisibility(View.GONE);
                                if (null != orderResponse.getMessage()) {
                                    MyUtil.showToastOnMain(getActivity(), orderResponse.getMessage());
                                }
                            }
                            break;
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public final BaseParams buildParams() {
        BaseParams params = new BaseParams();
        // Page size 5 matches the threshold onSuccess uses to turn pull-load on.
        params.put("pageSize", 5);
        params.put("pageNo", pageIndex);
        params.put("userId", AppConstants.currentUserId);
        // Only consumption requests send state 2.
        if (recordType == 2) {
            params.put("state", 2);
        }
        KJLoger.log(balanceLogTag, "参数：params " + params.toString());
        // token 在打印日志之后再加入
        params.put("token", AppConstants.currentToken);
        return params.build();
    }

    /**
     * Any type other than 1 or 2, including the initial 0, gives an empty URL.
     */
    public final String getRequestUrl() {
        switch (recordType) {
            case 1:
                //充值记录
                return ApiUrls.RECHARGE_RECORD_URL;
            case 2:
                //消费记录
                return ApiUrls.CONSUME_RECORD_URL;
            default:
                return "";
        }
    }

    @Override
    public String getPageName() {
        return "账户余额";
    }

    public TextView emptyView;

    public TextView spareTextView;
    public TextView balanceTipsView;
    public TextView couponTipsView;
    public TextView certificateButton;
    public TextView certificateRecodeView;

    /**
     * Registers the activity as click listener on the header buttons; widgetClick handles their
     * ids.
     */
    public final void bindHeaderViews(View headView) {
        emptyView = (TextView) headView.findViewById(R.id.emptyLayId);


        balanceView = (TextView) headView.findViewById(R.id.balance);
        couponView = (TextView) headView.findViewById(R.id.miquan);


        balanceTipsView = (TextView) headView.findViewById(R.id.balance_tips);
        balanceTipsView.setOnClickListener(this);
        couponTipsView = (TextView) headView.findViewById(R.id.miquan_tips);
        couponTipsView.setOnClickListener(this);

        chargeButton = (TextView) headView.findViewById(R.id.charge);
        chargeButton.setOnClickListener(this);

        certificateButton = (TextView) headView.findViewById(R.id.certificate);
        certificateButton.setOnClickListener(this);

        recordButton = (TextView) headView.findViewById(R.id.recode_btn);
        recordButton.setOnClickListener(this);
    }

    /**
     * Passes the whole list built up so far, plus whether this is page 1; if the matching adapter
     * is not yet created, nothing happens.
     */
    public final void updateAdapter(List<Order> list) {
        if (recordType == 1) {
            if (null == rechargeAdapter) {
                return;
            }

            rechargeAdapter.updateOrders(list, pageIndex == 1);
            rechargeAdapter.notifyDataSetChanged();
        } else {
            if (null == consumeAdapter) {
                return;
            }

            consumeAdapter.updateOrders(list, pageIndex == 1);
            consumeAdapter.notifyDataSetChanged();
        }


    }

    public final void showChargeDialog() {
        if (null == chargeDialog) {
            chargeDialog = new RechargeDialog(getActivity());
            chargeDialog.setListener(new RechargeDialog.RechargeListener() {
                @Override
                public void onStart() {
                    showDialog();
                }

                @Override
                public void onComplete() {
                    dismissDialog();
                }

                @Override
                public void onRequestFailed() {
                    MyUtil.showToastOnMain(getActivity(), "请求出错，请重试");
                }

                @Override
                public void onPaySelected(String productId, String source) {
                    // Stores the choice in the inherited productId and chargeSource fields before
                    // showRechargeDialog runs.
                    ActBalance.this.productId = productId;
                    ActBalance.this.chargeSource = source;
                    showRechargeDialog();
                }


            });
        }
        chargeDialog.show();
    }


    public final void showTypePopup(View v) {
        // Built once and reused on later taps.
        if (typePopup == null) {
            View contentView = getLayoutInflater().inflate(R.layout.recode_type_dialog, null);
            contentView.setBackground(getResources().getDrawable(R.mipmap.recode_type_bg));
            typePopup = new PopupWindow(contentView, DensityUtils.dip2px(getContext(), 100),
                    ViewGroup.LayoutParams.WRAP_CONTENT, false);
            // A background drawable together with outside touch lets a tap outside the popup close
            // it.
            typePopup.setBackgroundDrawable(new BitmapDrawable());
            typePopup.setOutsideTouchable(true);
            TextView chargeRecode = (TextView) contentView.findViewById(R.id.recharge_type);
            TextView consumeRecode = (TextView) contentView.findViewById(R.id.consume_type);
            chargeRecode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switchRecordType(1);
                    dismissTypePopup();
                }
            });
            consumeRecode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switchRecordType(2);
                    dismissTypePopup();
                }
            });
        }
        // Shifted 27 dp to the left of the anchor.
        typePopup.showAsDropDown(v, -DensityUtils.dip2px(getContext(), 27), 0);
    }

    public void dismissTypePopup() {
        if (null != typePopup && typePopup.isShowing()) {
            typePopup.dismiss();
        }
    }

    @Override
    public void initData() {
        super.initData();
    }

    @Override
    public void initWidget() {
        super.initWidget();
        MyUtil.setViewBackgroundColor(this, findViewById(R.id.head_title_parentLayId), R.color.ff6012);
        if (null != backButton) {
            backButton.setImageResource(R.mipmap.ic_detail_back);
        }
        if (null != invoiceButton) {
            invoiceButton.setImageResource(R.mipmap.ic_transaction_record_white);
            invoiceButton.setVisibility(View.VISIBLE);
        }
        changeText("账户余额", R.color.white);
        // The header has to be inflated and bound before getBalance and the text updates, which
        // write into its views.
        View headView = getLayoutInflater().inflate(R.layout.balance_head, null);
        bindHeaderViews(headView);

        HttpUtil.getBalance(ActBalance.this, null);
        MyUtil.setTextSafe(balanceView, MyUtil.formatDouble(AppConstants.lastLatitude));
        MyUtil.setTextSafe(couponView, MyUtil.formatDouble(AppConstants.lastLongitude));
        listView.addHeaderView(headView);

        // Both adapters must exist before switchRecordType, which sets one of them on the list.
        rechargeAdapter = new AccountRecodeAdapter(getContext(), 1);
        consumeAdapter = new AccountRecodeAdapter(getContext(), 2);

        Intent intent = getIntent();
        if (intent != null) {
            // recordType starts at 0, so this first switch always loads; without the extra,
            // recharge records (1) are shown.
            int type = intent.getIntExtra("type", 1);
            switchRecordType(type);
        }
        listView.setXListViewListener(this);
    }

    public final void switchRecordType(int type) {
        // Pull-load is turned off first; a successful page decides whether to turn it back on.
        listView.setPullLoadEnable(false);
        if (recordType == type) {
            return;
        }
        recordType = type;
        if (type == 1) {
            listView.setAdapter(rechargeAdapter);
            rechargeAdapter.notifyDataSetChanged();
            MyUtil.setTextSafe(recordButton, "充值记录");
        } else {
            listView.setAdapter(consumeAdapter);
            consumeAdapter.notifyDataSetChanged();
            MyUtil.setTextSafe(recordButton, "消费记录");
        }
        loadOrders(true);

    }

    @Override
    public void onRechargeFinished() {
        super.onRechargeFinished();
        // A finished recharge reloads the balance and the first page.
        onRefresh();
    }

    @Override
    public void onRechargeSuccess() {
        super.onRechargeSuccess();
        if (null != chargeDialog && chargeDialog.isShowing()) {
            chargeDialog.dismiss();
        }
    }

    @Override
    public void onBalanceUpdated() {
        super.onBalanceUpdated();
        MyUtil.setTextSafe(balanceView, MyUtil.formatDouble(AppConstants.lastLatitude));
        MyUtil.setTextSafe(couponView, MyUtil.formatDouble(AppConstants.lastLongitude));

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 400 is the request code used when opening ActCertificate; only a 404 result from it
        // triggers the reload.
        if (requestCode == 400 && resultCode == 404) {
            onRefresh();
        }

    }

    @Override
    public void onRefresh() {
        // Reloads the balance and the first page of the current record type.
        HttpUtil.getBalance(ActBalance.this, null);
        try {
            this.pageIndex = 1;
            loadOrders(true);
            progressDialog.showLoading();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLoadMore() {
        if (!MyUtil.isNetworkAvailable(getActivity())) {
            MyUtil.showToast(getActivity(), R.string.no_intnet_tips);
            listView.stopRefresh();
            listView.stopLoadMore();
            return;
        }
        // While a request is running, load-more stops without advancing pageIndex.
        if (requesting) {
            listView.stopLoadMore();
            return;
        }
        try {
            // pageIndex is advanced before the request and is rolled back on failure, so a
            // failed page is requested again on the next load-more.
            pageIndex++;
            KJLoger.log(balanceLogTag, "刷新 的 pageIndex==" + pageIndex);
            loadOrders(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
            case R.id.charge:
                // 充值
                showChargeDialog();
                break;
            case R.id.certificate:
                // 出证
                if (!checkLogin()) {
                    return;
                }
                Intent intent = new Intent(this, ActCertificate.class);
                // Opened for result so that onActivityResult can reload when it returns 404.
                startActivityForResult(intent, 400);
                break;
            case R.id.head_title_view_audioId:
                // 发票记录
                startActivity(new Intent(getActivity(), ActInvoiceList.class));
                break;
            case R.id.balance_tips:
                // 余额
                ActUserControl.Companion.start(this, 3);
                break;
            case R.id.miquan_tips:
                ActUserControl.Companion.start(this, 4);
                break;
            case R.id.charge_recode:
                if (!checkLogin()) {
                    return;
                }
                // The recharge-record and certificate-record buttons open ActChargeRecode with 1
                // and 2.
                ActChargeRecode.launch(this, 1);
                break;
            case R.id.certificate_recode:
                if (!checkLogin()) {
                    return;
                }
                ActChargeRecode.launch(this, 2);
                break;
            case R.id.recode_btn:
                showTypePopup(v);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            setTheme(R.style.NoTranslucent);
        }
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // On success, onBalanceUpdated reads AppConstants into the header again, so coming back to
        // this screen shows the latest values.
        HttpUtil.getBalance(getActivity(), new HttpCallback() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                KJLoger.log(balanceLogTag, "-onSuccess");
                onBalanceUpdated();
            }
        });
    }

    @Override
    public void setRootView() {
        super.setRootView();
        setContentView(R.layout.act_balance);
        // Uses the same ff6012 colour that initWidget gives the title bar.
        StatusBarHelper.setStatusBarColor(this, ContextCompat.getColor(this, R.color.ff6012), false);
    }
}
