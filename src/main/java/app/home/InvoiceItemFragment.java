/*
 * Shows the orders that can still be invoiced, five per page in a pull-to-refresh list, and lets
 * the user tick the current page or every order, keeps a running count and sum of the selected
 * amounts, and submits an invoice request for the selection. `initWidget` builds the adapter,
 * wires the two checkboxes and loads page 1. List pulls go through `onRefresh` and `onLoadMore`
 * into `loadOrders`, whose callbacks update `pageIndex`, `loading`, `loadAll` and `orderList`. The
 * adapter posts messages 314, 315 and 316 to `handler` to keep the checkboxes and totals in step.
 * "Next step" checks login, opens `InvoiceDialog`, and its confirm calls `submitInvoice`, which
 * refreshes the list on success.
 */
package app.home;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import app.common.ApiUrls;
import app.config.AppConstants;
import app.dialog.InvoiceDialog;
import app.dialog.InvoiceNoticeDialog;
import callback.HttpCallback;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import app.util2.DecimalMath;

import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.activitys.ActHistoryOrderList;
import zenmemex.phonelawyer.activitys.ActInvoiceHistory;
import zenmemex.phonelawyer.activitys.ActInvoiceListNew;
import zenmemex.phonelawyer.adapter.AccountRecodeAdapter;
import zenmemex.phonelawyer.allbean.InvoiceModel;
import zenmemex.phonelawyer.allbean.Order;
import zenmemex.phonelawyer.allbean.OrderResponse;
import zenmemex.phonelawyer.customviews.MyProgressDialog;
import zenmemex.phonelawyer.utils.BaseParams;
import zenmemex.phonelawyer.utils.HttpUtil;
import zenmemex.phonelawyer.utils.MyUtil;
import zenmemex.phonelawyer.xlistview.XListView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.KJLoger;

/**
 * 可开票记录列表
 */

public class InvoiceItemFragment extends BaseFragment2 implements XListView.XListViewListener {

    /**
     * Pull-up loading starts disabled and is switched on only when a response brings a full page
     * of five orders.
     */
    @BindView(id = R.id.listviewId, click = false)
    private XListView listView;

    /**
     * `click = true` routes taps to `widgetClick`; the same holds for `nextStepButton`.
     */
    @BindView(id = R.id.invoice_history, click = true)
    private View invoiceHistoryButton;
    @BindView(id = R.id.next_step, click = true)
    private View nextStepButton;

    /**
     * Both checkbox listeners act only when `isPressed()` is true, so the many programmatic
     * `setChecked` calls in this class change the box without re-running selection logic.
     */
    @BindView(id = R.id.check_current, click = false)
    private CheckBox currentPageCheck;
    /**
     * Ticking this before the last page has arrived starts a chain of page requests in
     * `loadOrders`; the selection is applied only when the chain ends.
     */
    @BindView(id = R.id.check_all, click = false)
    private CheckBox allCheck;

    @BindView(id = R.id.countId, click = false)
    private TextView countView;

    @BindView(id = R.id.all_money, click = false)
    private TextView moneyView;

    @BindView(id = R.id.fgt_first_pager_progressDialogId, click = false)
    private MyProgressDialog progressDialog;

    @BindView(id = R.id.count_parent, click = false)
    private View countParent;

    /**
     * Holds the row selection; `getSelectedOrders()` feeds both the total in `refreshTotal` and
     * the ids sent by `submitInvoice`.
     */
    private AccountRecodeAdapter adapter;
    /**
     * Last model confirmed in the invoice dialog, kept so the dialog is refilled with it next
     * time; `getInvoiceModel` creates a default when none exists.
     */
    private InvoiceModel invoiceModel;
    private InvoiceDialog invoiceDialog;
    private InvoiceNoticeDialog typeDialog;
    private ActInvoiceListNew invoiceActivity;
    /**
     * Created on the first `loadOrders` call and reused for every later page request.
     */
    private KJHttp http;

    private final String logTag = "--FgtInvoiceItem--";
    /**
     * Receives messages from the adapter, which gets this handler in its constructor. Because the
     * boxes are changed here without a press, their listeners skip their own logic and no feedback
     * loop forms.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            KJLoger.log(logTag, "msg = " + msg.what);
            switch (msg.what) {
                case 314://勾选当前页与全部
                    if (!currentPageCheck.isChecked()) currentPageCheck.setChecked(true);
                    // The "all" box follows only once every page is loaded, since ticking every
                    // loaded row does not cover pages not yet fetched.
                    if (loadAll && !allCheck.isChecked()) allCheck.setChecked(true);
                    break;
                case 315://取消勾选当前页与全部
                    if (currentPageCheck.isChecked()) currentPageCheck.setChecked(false);
                    if (allCheck.isChecked()) allCheck.setChecked(false);
                    break;
                case 316://刷新已选合计
                    refreshTotal();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Read from the "type" argument; only the test `pageType == 2` uses it, as a flag for the
     * adapter.
     */
    private int pageType;
    /**
     * One-based page number sent as `pageNo`; `loadOrders` advances it before a load-more request
     * and steps it back if that request fails.
     */
    private int pageIndex = 1;
    /**
     * True from `onPreStart` to `onFinish` of a page request; `onLoadMore` ignores pulls while it
     * is set.
     */
    private boolean loading;
    /**
     * Set once a short or empty page shows there is nothing further. Inside `loadOrders` a
     * parameter with the same name shadows it, so the field is reached there as
     * `InvoiceItemFragment.this.loadAll`.
     */
    private boolean loadAll;//加载到最后一页

    /**
     * Every order loaded since the last refresh, across all pages; it is cleared only when a
     * refresh succeeds.
     */
    public List<Order> orderList = new ArrayList<>();
    /**
     * Rebuilt from zero on each `refreshTotal` call rather than adjusted incrementally.
     */
    private double totalMoney;//已选开票总金额

    /**
     * The index is stored under "type", the key `initWidget` reads back into `pageType`.
     */
    public static InvoiceItemFragment newInstance(int index) {
        InvoiceItemFragment fragment = new InvoiceItemFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", index);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View inflaterView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        View mView = inflater.inflate(R.layout.fgt_invoice_item, container, false);
        return mView;
    }

    @Override
    public void initWidget(View parentView) {
        super.initWidget(parentView);
        Bundle bundle = getArguments();
        if (bundle != null) {
            pageType = bundle.getInt("type");
        }
        progressDialog.setEmptyTitle("暂无信息");

        adapter = new AccountRecodeAdapter(getActivity(), 1, true, pageType == 2, handler);
        listView.setAdapter(adapter);
        listView.setXListViewListener(this);
        // Kept off until a response shows that a full page arrived and more may follow.
        listView.setPullLoadEnable(false);

        //点击当前页
        currentPageCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                KJLoger.log(logTag, "current:onCheckedChanged  isChecked=" + isChecked + "  loadAll=" + loadAll);
                // Programmatic changes from `handler`, `onRefresh` or `loadOrders` are not presses
                // and skip this block.
                if (buttonView.isPressed()) {
                    adapter.setSelectAll(isChecked);
                    // The "all" box mirrors this box only when every page is loaded and the two
                    // differ; otherwise it is left as it is.
                    if (!loadAll || isChecked == allCheck.isChecked()) {
                    } else allCheck.setChecked(isChecked);
                    refreshTotal();
                }
            }
        });

        //点击全部 与当前页联动
        allCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                KJLoger.log(logTag, "all:onCheckedChanged  isChecked=" + isChecked + "  loadAll=" + loadAll);
                if (buttonView.isPressed()) {
                    if (isChecked) {
                        // With pages still unfetched, this starts `loadOrders(false, true)`, which
                        // keeps requesting pages from its `onFinish`; the "select all" step runs
                        // there after the last page.
                        if (!loadAll) {
                            loadOrders(false, true);//加载所有
                        } else {
                            adapter.setSelectAll(true);
                            if (!currentPageCheck.isChecked()) {
                                currentPageCheck.setChecked(true);
                            }
                            refreshTotal();
                        }
                    } else {
                        adapter.setSelectAll(false);
                        if (currentPageCheck.isChecked()) {
                            currentPageCheck.setChecked(false);
                        }
                        refreshTotal();
                    }
                }
            }
        });
        //init data
        loadOrders(true, false);
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof ActHistoryOrderList)
            invoiceActivity = (ActInvoiceListNew) context;
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
            case R.id.invoice_history:// 开票记录
                startActivity(new Intent(getActivity(), ActInvoiceHistory.class));
                break;
            case R.id.next_step://下一步
                // The checks run in order: nothing loaded, nothing selected, then login. The
                // server login check shows the progress dialog while it runs, and the invoice
                // dialog opens only when it reports a logged-in user.
                if (orderList == null || orderList.isEmpty()) {
                    MyUtil.showToastOnMain(getActivity(), "无可开票信息");
                } else if (adapter.getSelectedOrders() == null || adapter.getSelectedOrders().isEmpty()) {
                    MyUtil.showToastOnMain(getActivity(), "请先选择开票记录");
                } else {
                    if (MyUtil.requireLogin(getActivity())) {
                        HttpUtil.checkLoginState(getActivity(), new HttpCallback() {
                            @Override
                            public void onPreStart() {
                                super.onPreStart();
                                showDialog();
                            }

                            @Override
                            public void onFinish() {
                                super.onFinish();
                                dismissDialog();
                            }

                            @Override
                            public void onSuccess(boolean islogin) {
                                super.onSuccess(islogin);
                                if (islogin) showInvoiceDialog();
                            }
                        });
                    }

                }
                break;
        }
    }

    @Override
    public void onRefresh() {
        // Selection and both boxes are cleared before the reload, so the count and sum read zero
        // until the user selects again.
        if (currentPageCheck.isChecked()) currentPageCheck.setChecked(false);
        if (allCheck.isChecked()) allCheck.setChecked(false);
        adapter.clearSelection();
        refreshTotal();
        loadOrders(true, false);
    }

    @Override
    public void onLoadMore() {
        // Both pull indicators are stopped when offline, so the list does not stay in its loading
        // state.
        if (!MyUtil.isNetworkConnected(getActivity())) {
            MyUtil.showToast(getActivity(), R.string.no_intnet_tips);
            listView.stopRefresh();
            listView.stopLoadMore();
            return;
        }
        if (!loadAll) {
            // Without this guard, a second pull during a request would advance `pageIndex` twice
            // and skip a page.
            if (loading) return;
            loadOrders(false, false);
        } else {
            MyUtil.showToastOnMain(getActivity(), "已经是最后一页");
            listView.stopLoadMore();
            listView.setPullLoadEnable(false);
        }
    }

    /**
     * 请求订单列表
     *
     * @param refresh 是否从第一页重新加载
     * @param loadAll 是否连续加载到最后一页并全选
     */
    public void loadOrders(boolean refresh, boolean loadAll) {
        // A refresh starts again from page 1 and clears loadAll so that paging can resume.
        // Load-more only advances the page number. The number is advanced before the request, and
        // onFinish steps it back when the request does not succeed.
        if (refresh) {//刷新
            this.loadAll = false;
            pageIndex = 1;
            if (progressDialog.getVisibility() == View.GONE) {
                progressDialog.setVisibility(View.VISIBLE);
            }
            progressDialog.showLoading();
        } else {//loadMore
            pageIndex++;
        }
        KJLoger.log(logTag, "刷新 的 pageIndex==" + pageIndex);

        try {
            if (http == null) http = new KJHttp();
            http.v(ApiUrls.INVOICE_ORDER_LIST, buildParams(), false, new HttpCallBack() {
                // Starts true and is cleared only for state 100 in `onSuccess`, so a network
                // failure, a null parse, a 403 or any other state all count as failures in
                // `onFinish`.
                private boolean failed = true;

                @Override
                public void onPreStart() {
                    super.onPreStart();
                    loading = true;
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    loading = false;
                    // Example: with page 2 shown, a load-more sets `pageIndex` to 3; if it fails
                    // it goes back to 2, so the next pull asks for page 3 again.
                    if (failed && !refresh) pageIndex--;
                    // Here `loadAll` is the parameter, meaning this request belongs to a "select
                    // all" chain; if any step fails, the chain stops and the "all" box is
                    // unticked.
                    if (loadAll && failed) {
                        if (allCheck.isChecked()) allCheck.setChecked(false);
                    } else if (loadAll) {
                        // The field is set in `onSuccess` by a short or empty page. Example with
                        // 12 orders: ticking "all" after page 1 loads page 2 (5 rows), then page 3
                        // (2 rows, which sets the field), and only then selects every row.
                        if (InvoiceItemFragment.this.loadAll) {//全部加载完成
                            adapter.setSelectAll(true);
                            if (!currentPageCheck.isChecked()) {
                                currentPageCheck.setChecked(true);
                            }
                            refreshTotal();
                        } else {//继续加载 到 全部
                            loadOrders(false, true);
                        }
                    }
                }

                @Override
                public void onFailure(int failNo, String strMsg) {
                    listView.stopRefresh();
                    listView.stopLoadMore();
                    MyUtil.showToastOnMain(getActivity(), "请求失败");
                    KJLoger.log(logTag, " 列表页请求失败：" + "errNo = " + failNo + "  strMsg = " + strMsg);
                }

                @Override
                public void onSuccess(String response) {
                    listView.stopRefresh();
                    listView.stopLoadMore();
                    progressDialog.setVisibility(View.GONE);
                    KJLoger.log(logTag, "列表页请求到的信息：json = " + response);
                    // Gson returns null for an empty body; `failed` then stays true and `onFinish`
                    // treats the request as failed.
                    OrderResponse orderResponse = new Gson().fromJson(response, OrderResponse.class);
                    if (orderResponse == null) return;
                    List<Order> data;
                    int state = orderResponse.getState();

                    // 100 is handled as success, 403 opens the account-lost login dialog, and any
                    // other state is shown as an error.
                    if (state == 100) {
                        failed = false;
                        if (refresh) {//刷新
                            orderList.clear();
                        }
                        data = orderResponse.getData();
                        // An empty first page shows the empty state and disables both boxes and
                        // the counter. An empty later page means the previous page was exactly
                        // five rows and was the last.
                        if (data == null || data.size() == 0) {//无数据
                            if (pageIndex == 1 && orderList.size() == 0) {//首页返回空
                                progressDialog.showEmptyState(true, false);
                                InvoiceItemFragment.this.loadAll = true;
                                allCheck.setEnabled(false);
                                currentPageCheck.setEnabled(false);
                                MyUtil.setVisibilityIfChanged(countParent, View.GONE);
                            } else if (pageIndex > 1) {//已经是最后一页
                                listView.setPullLoadEnable(false);
                                if (!loadAll) {
                                    // The toast is suppressed during a "select all" chain, where
                                    // reaching the end is expected.
                                    MyUtil.showToastOnMain(getActivity(), "已是最后一页");
                                }
                                InvoiceItemFragment.this.loadAll = true;
                                // A ticked current-page box already means every loaded row is
                                // selected, so with nothing left to load the "all" box can follow.
                                if (currentPageCheck.isChecked()) allCheck.setChecked(true);
                            }
                            return;
                        }
                        MyUtil.setVisibilityIfChanged(countParent, View.VISIBLE);
                        // An ordinary load-more appends unselected rows, so the current-page box
                        // no longer holds and is cleared; during a "select all" chain it is kept.
                        if (!refresh && !loadAll && currentPageCheck.isChecked()) {//加载更多时取消当前页选择
                            currentPageCheck.setChecked(false);
                        }
                        orderList.addAll(data);
                        // Five rows, matching `pageSize`, means another page may exist. Fewer
                        // marks the end: pages of 5 then 3 set `loadAll` on the second response
                        // and disable pull-up.
                        if (orderList.size() >= 5 && data.size() >= 5) {
                            listView.setPullLoadEnable(true);
                        } else {
                            if (data.size() < 5) {
                                InvoiceItemFragment.this.loadAll = true;
                                if (currentPageCheck.isChecked()) allCheck.setChecked(true);
                            }
                            listView.setPullLoadEnable(false);
                        }
                        if (orderList.size() > 0) {
                            // The adapter always receives the whole accumulated list, with the
                            // refresh flag telling it whether this is a fresh start.
                            adapter.updateOrders(orderList, refresh);
                            progressDialog.setEmptyVisible(false);
                        } else {
                            progressDialog.showEmptyState(true, false);
                        }
                    } else if (state == 403) {//重新登录
                        progressDialog.setVisibility(View.GONE);
                        ActHistoryOrderList.showLoginDialog(getActivity(), "提示", R.string.http_request_account_lose, "确定");
                    } else {
                        // When rows are already shown, the server message appears as a toast over
                        // them; when none are shown, the error state replaces the list.
                        if (orderList.size() > 0) {
                            progressDialog.setVisibility(View.GONE);
                            if (orderResponse.getMessage() != null) {
                                MyUtil.showToastOnMain(getActivity(), orderResponse.getMessage());
                            }
                        } else {
                            progressDialog.showRequestError();
                        }
                        progressDialog.showEmptyState(true, false);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private BaseParams buildParams() {
        BaseParams params = new BaseParams();
        JSONObject paramJSON = new JSONObject();
        // The page size of 5 must match the thresholds of 5 checked in `onSuccess`, or the
        // last-page detection breaks.
        params.put("pageSize", 5);
        params.put("pageNo", pageIndex);
        params.put("userId", AppConstants.currentUserId);
        params.put("token", AppConstants.currentToken);
        KJLoger.log(logTag, "参数：params " + paramJSON.toString());
        return params.build();
    }

    /**
     * 开具发票
     */
    private void submitInvoice(int invoiceType, int goodsCategory) {
        if (invoiceModel != null) {
            // Only the ids of the selected orders are sent, as a JSON array string, together with
            // whether the "all" box is ticked.
            JSONArray ids = new JSONArray(HttpUtil.getOrderIdList(adapter.getSelectedOrders()));
            HttpUtil.openInvoiceWithJson(getActivity(), this.invoiceModel, ids.toString(), allCheck.isChecked(), new HttpCallback() {

                @Override
                public void onPreStart() {
                    super.onPreStart();
                    showDialog();
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    dismissDialog();
                }

                @Override
                public void onFailure(int errorNo, String strMsg) {
                    super.onFailure(errorNo, strMsg);
                    MyUtil.showToastOnMain(getActivity(), "开票失败");
                }

                @Override
                public void onSuccess(boolean islogin) {
                    super.onSuccess(islogin);
                    if (islogin) {
                        MyUtil.showToastOnMain(getActivity(), "开票成功");
                        // A successful invoice clears the selection and reloads from page 1
                        // through `onRefresh`.
                        InvoiceItemFragment.this.onRefresh();
                    }
                }
            });

        }
    }

    /**
     * 已选记录总金额
     * 已选记录数量
     */
    private void refreshTotal() {
        // Example: selected recharges "10.5" and "2.25" are added with `DecimalMath.add2`, giving
        // 12.75 and a count of 2. `Double.parseDouble` throws if a recharge string is null or not
        // numeric.
        totalMoney = 0;
        List<Order> list = adapter.getSelectedOrders();
        if (list == null) return;
        for (int i = 0; i < list.size(); i++) {
            totalMoney = DecimalMath.add2(totalMoney, Double.parseDouble(list.get(i).getRecharge()));
        }
        // The sum is cast to float before `MyUtil.formatFloat` formats it for display.
        MyUtil.setTextSafe(moneyView, MyUtil.formatFloat((float) totalMoney));
        MyUtil.setTextSafe(countView, list.size() + "");
    }

    private void showTypeDialog(int type) {
        // One notice dialog is created and reused; mode 1 comes from the notice link and mode 2
        // from the company-code tip.
        if (typeDialog == null) typeDialog = new InvoiceNoticeDialog(getActivity(), R.style.my_dialog);
        typeDialog.showMode(type);
        typeDialog.show();
    }

    /**
     * Supplies a default model with invoice type 1 and goods type 4 until a dialog confirmation
     * replaces it.
     */
    private InvoiceModel getInvoiceModel() {
        if (invoiceModel == null) {
            invoiceModel = new InvoiceModel();
            invoiceModel.setInvoiceType(1);
            invoiceModel.setInvoiceGoodsType(4);
        }
        return invoiceModel;
    }

    /**
     * 开票对话框
     */
    private void showInvoiceDialog() {
        // The dialog and its listener are created only once. `onConfirm` stores the returned
        // model, so each later opening is filled by `fillFromModel` after `show()` with the last
        // values entered.
        if (invoiceDialog == null) {
            invoiceDialog = new InvoiceDialog(getActivity(), R.style.my_dialog);
            invoiceDialog.setInvoiceListener(new InvoiceDialog.OnInvoiceListener() {
                @Override
                public void onConfirm(InvoiceModel invoiceModel) {
                    if (invoiceModel == null) return;
                    KJLoger.log(logTag, invoiceModel.toString());
                    InvoiceItemFragment.this.invoiceModel = invoiceModel;
                    submitInvoice(invoiceModel.getInvoiceType(), invoiceModel.getInvoiceGoodsType());
                }

                @Override
                public void onNoticeClick() {
                    showTypeDialog(1);
                }

                @Override
                public void onCompanyCodeTips() {
                    showTypeDialog(2);
                }
            });
        }
        invoiceDialog.show();
        invoiceDialog.fillFromModel(getInvoiceModel());
    }
}
