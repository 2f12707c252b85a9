/*
 * Lists the user's orders five at a time and lets them tick single orders, every loaded row or
 * every order, then opens an invoice dialog and submits the ticked orders. loadOrders adds each
 * fetched page to orders and hands the list to the adapter. The adapter reports selection changes
 * through handler, and updateTotal recomputes the count and the sum from the adapter's selection.
 * pageIndex, loadAll and requesting are shared by refresh, load-more and select-all paging, so a
 * refresh must reset them before page 1 is fetched. Submitting needs a non-empty selection and a
 * confirmed login before the dialog shows.
 */
package zenmemex.phonelawyer.activitys;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import callback.HttpCallback;

import com.google.gson.Gson;

import app.common.ApiUrls;
import app.config.AppConstants;
import app.dialog.InvoiceDialog;
import app.dialog.InvoiceNoticeDialog;

import java.util.ArrayList;
import java.util.List;

import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.adapter.AccountRecodeAdapter;
import zenmemex.phonelawyer.allbean.InvoiceModel;
import zenmemex.phonelawyer.allbean.Order;
import zenmemex.phonelawyer.allbean.OrderResponse;
import zenmemex.phonelawyer.customviews.MyProgressDialog;
import zenmemex.phonelawyer.utils.BaseParams;
import zenmemex.phonelawyer.utils.HttpUtil;
import zenmemex.phonelawyer.utils.MyUtil;
import zenmemex.phonelawyer.xlistview.XListView;

import app.util2.DecimalMath;

import org.json.JSONArray;
import org.json.JSONObject;
import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.KJLoger;

/**
 * 可勾选订单开具发票的列表页。
 */
public class ActInvoiceList extends SecondBaseSwipBackActivity implements XListView.XListViewListener {

    public final String logTag =  "--ActInvoiceList--";
    @BindView(click = true, id = R.id.invoice_history)
    public View invoiceHistoryView;
    @BindView(id = R.id.listviewId)
    public XListView listView;

    @BindView(click = true, id = R.id.next_step)
    public View nextStepView;

    @BindView(id = R.id.check_current)
    public CheckBox checkCurrent;
    @BindView(id = R.id.check_all)
    public CheckBox checkAll;

    @BindView(id = R.id.countId)
    public TextView countView;
    @BindView(id = R.id.all_money)
    public TextView allMoneyView;

    public AccountRecodeAdapter adapter;
    @BindView(id = R.id.fgt_first_pager_progressDialogId)
    public MyProgressDialog progressDialog;

    public KJHttp http;
    /**
     * True from onPreStart to onFinish of an order request; onLoadMore drops pulls while it holds.
     */
    public boolean requesting;
    @BindView(id = R.id.count_parent)
    public View countParent;
    public InvoiceModel invoiceModel;
    public InvoiceDialog invoiceDialog;
    public InvoiceNoticeDialog stateDialog;

    /** 是否全部加载完 */
    public boolean loadAll;
    /** 总金额 */
    public double totalMoney;

    // 适配器勾选状态变化时发来的消息
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            KJLoger.log(logTag, "msg = " + msg.what);
            // 314 ticks the page box, and ticks the all box only once every page is loaded,
            // because then every loaded row is every order; 315 clears both boxes; 316 only
            // recomputes the totals. These setChecked calls do not change the adapter's selection,
            // because both box listeners act only on pressed buttons.
            switch (msg.what) {
                case 314:
                    if (!checkCurrent.isChecked()) {
                        checkCurrent.setChecked(true);
                    }
                    if (loadAll && !checkAll.isChecked()) {
                        checkAll.setChecked(true);
                    }
                    break;
                case 315:
                    if (checkCurrent.isChecked()) {
                        checkCurrent.setChecked(false);
                    }
                    if (checkAll.isChecked()) {
                        checkAll.setChecked(false);
                    }
                    break;
                case 316:
                    updateTotal();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void setRootView() {
        super.setRootView();
        setContentView(R.layout.act_invoice_list);
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
            case R.id.next_step:
                // This tests the loaded orders field, not the selection declared below; with
                // nothing loaded there is nothing to invoice.
                if (MyUtil.isEmptyValue(orders)) {
                    MyUtil.showToastOnMain(getActivity(), "无可开票信息");
                    return;
                }
                // adapter.isAllIosPay() is consulted only while a box is ticked; if it holds, the
                // flow stops before the selection is checked.
                if (checkCurrent.isChecked() || checkAll.isChecked()) {
                    if(adapter.isAllIosPay()){
                        MyUtil.showToastOnMain(getActivity(), "您暂时没有可以开具发票的记录");
                        return;
                    }
                }
                List<Order> orders = adapter.getSelectedOrders();
                if (MyUtil.isEmptyValue(orders)) {
                    MyUtil.showToastOnMain(getActivity(), "请选择至少一条记录");
                    return;
                }
                // The invoice dialog opens only when checkLogin passes and the server check
                // reports a login; the progress dialog covers that check from start to finish.
                if(checkLogin()){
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
                        public void onSuccess(boolean login) {
                            super.onSuccess(login);
                            if (login) {
                                showInvoiceDialog();
                            }
                        }
                    });
                }
                break;

            case R.id.invoice_history:
                startActivity(new Intent(getActivity(), ActInvoiceHistory.class));
                break;
        }
    }

    @Override
    public void onRefresh() {
        // The boxes and the adapter selection are cleared before reloading, so the list that
        // restarts at page 1 has nothing ticked and a zero total.
        if(checkCurrent.isChecked()){
            checkCurrent.setChecked(false);
        }
        if(checkAll.isChecked()){
            checkAll.setChecked(false);
        }
        adapter.clearSelection();
        updateTotal();
        loadOrders(true, false);
    }

    @Override
    public void onLoadMore() {
        // Without a network, both list spinners are stopped so the header and footer leave their
        // loading state.
        if (!MyUtil.isNetworkConnected(getActivity())) {
            MyUtil.showToast(getActivity(), R.string.no_intnet_tips);
            listView.stopRefresh();
            listView.stopLoadMore();
        } else {
            if (!loadAll) {
                // loadOrders increments pageIndex before it sends, so a second pull during a
                // running request would skip a page.
                if(requesting){
                    return;
                }
                loadOrders(false, false);
            }else {
                MyUtil.showToastOnMain(getActivity(), "已经是最后一页");
                listView.stopLoadMore();
                listView.setPullLoadEnable(false);
            }
        }
    }

    /**
     * Sent as pageNo. A refresh resets it to 1, and every other load increments it before the
     * params are built.
     */
    public int pageIndex = 1;
    /**
     * Holds every loaded order across pages in arrival order; it is cleared only when a refresh
     * returns state 100.
     */
    public List<Order> orders = new ArrayList<>();

    /**
     * isRefresh true reloads from page 1 and clears orders on success; false requests the next page.
     * selectAll true keeps paging from onFinish until loadAll is set, then selects every row; a
     * "select all" needs every order loaded first.
     */
    public void loadOrders(boolean isRefresh, final boolean selectAll) {
        // A refresh starts paging over: loadAll is cleared and the loading overlay is shown.
        if(isRefresh) {
            loadAll = false;
            pageIndex = 1;
            if(progressDialog.getVisibility() == View.GONE){
                progressDialog.setVisibility(View.VISIBLE);
            }
            progressDialog.showLoading();
        }
        else {
            pageIndex++;
        }
        KJLoger.log(logTag,"刷新 的 pageIndex=="+pageIndex);
        try {
            if(http == null){
                http = new KJHttp();
            }
            http.v(ApiUrls.invoiceOrderListUrl, buildOrderParams(), false, new HttpCallBack() {

                @Override
                public void onFailure(int errorNo, String strMsg) {
                    // A failure counts as the end of the list: loadAll stops the select-all chain
                    // in onFinish, and later pulls show the last-page toast. The error overlay
                    // shows only when no rows are loaded.
                    loadAll = true;
                    listView.stopRefresh();
                    listView.stopLoadMore();
                    if(orders.size() > 0){
                        progressDialog.setVisibility(View.GONE);
                    }else {
                        progressDialog.showRequestError();
                    }
                    MyUtil.showToastOnMain(getActivity(),"请求失败");
                    KJLoger.log(logTag," 列表页请求失败：errNo = "+ errorNo+"  strMsg = "+ strMsg);
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    requesting = false;
                    // onFinish runs after success and after failure, so the loop stops only
                    // through loadAll, which an empty page, a short page, a failure, state 403,
                    // another state or a response that parses to null set.
                    if(selectAll){
                        // Example: with 12 orders and page 1 loaded, ticking the all box requests
                        // page 2, which has five rows and leaves loadAll false, so page 3 is
                        // requested; its two rows set loadAll, and every row is then selected.
                        if(loadAll){
                            adapter.setSelectAll(true);
                            if (!checkCurrent.isChecked()) {
                                checkCurrent.setChecked(true);
                            }
                            updateTotal();
                        }else {
                            loadOrders(false,true);
                        }
                    }
                }

                @Override
                public void onPreStart() {
                    super.onPreStart();
                    requesting = true;
                }

                @Override
                public void onSuccess(String t) {
                    listView.stopRefresh();
                    listView.stopLoadMore();
                    progressDialog.setVisibility(View.GONE);
                    KJLoger.log(logTag,"列表页请求到的信息：json = "+ t);
                    Gson gson = new Gson();
                    OrderResponse orderResponse = gson.fromJson(t, OrderResponse.class);
                    // A response that parses to null ends paging without touching the list.
                    if(orderResponse == null){
                        loadAll = true;
                        return;
                    }
                    int state = orderResponse.getState();
                    // Only state 100 carries orders. Old rows are dropped only here, so a refresh
                    // that fails keeps the previous rows.
                    if(state == 100){
                        if(isRefresh){
                            orders.clear();
                        }
                        List<Order> temp = orderResponse.getData();
                        if(temp==null || temp.size() == 0){
                            // With nothing on page 1 and nothing loaded, the empty state shows,
                            // both boxes are disabled and the count bar is hidden, so nothing can
                            // be selected.
                            if(pageIndex==1 && orders.size()==0){
                                progressDialog.showEmptyState(true,false);
                                loadAll = true;
                                checkCurrent.setEnabled(false);
                                checkAll.setEnabled(false);
                                MyUtil.setVisibilityIfChanged(countParent , View.GONE);
                            }else{
                                // An empty later page means the previous page was the last, e.g.
                                // exactly 10 orders arrive as 5, 5 and 0. If the page box is
                                // ticked, every order is now selected, so the all box is ticked
                                // too.
                                if(pageIndex>1){
                                    listView.setPullLoadEnable(false);
                                    if(!selectAll){
                                        MyUtil.showToastOnMain(getActivity(),"已是最后一页");
                                    }
                                    loadAll = true;
                                    if(checkCurrent.isChecked()){
                                        checkAll.setChecked(true);
                                    }
                                }
                            }
                            return;
                        }
                        // Rows appended by load-more arrive unticked, so a ticked page box would
                        // no longer hold; select-all paging skips this because it selects every
                        // row at the end.
                        if(!isRefresh && !selectAll){//加载更多
                            if(checkCurrent.isChecked()){
                                checkCurrent.setChecked(false);
                            }
                        }
                        orders.addAll(temp);
                        // Pull-load stays enabled only after a full page of 5. A short page, as
                        // with 7 orders arriving as 5 then 2, sets loadAll and disables pull-load.
                        if(orders.size()<5 || temp.size()<5){
                            if(temp.size() < 5){//加载完了
                                loadAll = true;
                                if(checkCurrent.isChecked()){
                                    checkAll.setChecked(true);
                                }
                            }
                            listView.setPullLoadEnable(false);
                        }else {
                            listView.setPullLoadEnable(true);
                        }
                        if(orders.size() > 0) {
                            // The adapter gets the whole accumulated list, not just this page,
                            // together with the refresh flag.
                            adapter.updateOrders(orders, isRefresh);
                            progressDialog.setEmptyVisible(false);
                        }else{
                            progressDialog.showEmptyState(true,false);
                        }
                    }else if(state == 403){//账号登录失效
                        // State 403 ends paging, hides the overlay and shows the login dialog.
                        loadAll = true;
                        progressDialog.setVisibility(View.GONE);
                        ActHistoryOrderList.showLoginDialog(getActivity(), "提示",R.string.http_request_account_lose,
                                "确定");
                    }else {
                        // Any other state ends paging. The server message is toasted only over
                        // existing rows, otherwise the error overlay shows, and the empty state is
                        // applied in both cases.
                        loadAll = true;
                        if(orders.size() > 0){
                            progressDialog.setVisibility(View.GONE);
                            if(orderResponse.getMessage()!=null){
                                MyUtil.showToastOnMain(getActivity(),orderResponse.getMessage());
                            }
                        }else {
                            progressDialog.showRequestError();
                        }
                        progressDialog.showEmptyState(true,false);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void initWidget() {
        super.initWidget();
        changeText("开具发票");
        progressDialog.setEmptyTitle("暂无信息");
       adapter = new AccountRecodeAdapter(getContext(), 1, true,handler);
        listView.setAdapter(adapter);
        listView.setXListViewListener(this);
        listView.setPullLoadEnable(false);
        checkCurrent.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                KJLoger.log(logTag,"current:onCheckedChanged  isChecked="+isChecked+"  loadAll="+loadAll);
                // isPressed limits this to the user's tap. The handler and the other listener call
                // setChecked on this box, and acting on those calls would reselect or clear every
                // row. The all box follows only when loadAll holds, since the page box covers
                // every order only once no page is left.
                if(buttonView.isPressed()) {
                    adapter.setSelectAll(isChecked);
                    if(loadAll) {
                        if (!isChecked ==  checkAll.isChecked()) {
                            checkAll.setChecked(isChecked);
                        }
                    }
                    updateTotal();
                }
            }
        });
        checkAll.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                KJLoger.log(logTag,"all:onCheckedChanged  isChecked="+isChecked+"  loadAll="+loadAll);
                if(buttonView.isPressed()) {
                    // Ticking all before everything is loaded pages through the rest with
                    // selectAll true; the selection and the totals follow in onFinish once loadAll
                    // is set.
                    if(isChecked){
                        if(!loadAll){
                            loadOrders(false,true);
                        }else {
                            adapter.setSelectAll(true);
                            if (!checkCurrent.isChecked()) {
                                checkCurrent.setChecked(true);
                            }
                            updateTotal();
                        }
                    }else {
                        // Unticking all clears every row's selection and the page box.
                        adapter.setSelectAll(false);
                        if (checkCurrent.isChecked()) {
                            checkCurrent.setChecked(false);
                        }
                        updateTotal();
                    }
                }
            }
        });
        // The first load runs as a refresh, so the overlay shows and paging starts at page 1.
        loadOrders(true, false);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    public final BaseParams buildOrderParams() {
        // Built from pageIndex as it stands, so callers must set it first. pageSize 5 is the size
        // that the short-page test in onSuccess compares against.
        BaseParams params = new BaseParams();
        JSONObject data = new JSONObject();
        params.put("pageSize",5);
        params.put("pageNo",pageIndex);
        params.put("userId", AppConstants.currentUserId);
        params.put("token", AppConstants.currentToken);
        KJLoger.log(logTag,"参数：params "+data.toString());
        return params.build();
    }

    public final void submitInvoice(int invoiceType, int goodsType) {
        // Nothing is sent until the dialog has confirmed a model.
        if (invoiceModel == null) {
            return;
        }
        // Sends the model, the selected order ids as a JSON array string and whether the all box
        // is ticked. On success, onRefresh clears the selection and reloads from page 1.
        HttpUtil.openInvoiceWithJson(getActivity(), invoiceModel
                ,new JSONArray(HttpUtil.getOrderIdList(adapter.getSelectedOrders())).toString(),
                checkAll.isChecked(),new HttpCallback() {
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
                    public void onSuccess(boolean success) {
                        super.onSuccess(success);
                        if (success) {
                            MyUtil.showToastOnMain(getActivity(), "开票成功");
                            onRefresh();
                        }
                    }

                    @Override
                    public void onFailure(int errNo, String strMsg) {
                        super.onFailure(errNo, strMsg);
                        MyUtil.showToastOnMain(getActivity(),"开票失败");
                    }
                });
    }
    // 更新总金额
    public final void updateTotal() {
        // Adds each selected order's recharge string with DecimalMath.add2, e.g. "10.50" and
        // "20.25" give 30.75. A null selection leaves totalMoney at 0 and the labels unchanged.
        totalMoney = 0.00;
        List<Order> selectedOrders = adapter.getSelectedOrders();
        if (selectedOrders == null) {
            return;
        }
        for (int index = 0; index < selectedOrders.size(); index++) {
            totalMoney = DecimalMath.add2(totalMoney,Double.parseDouble(selectedOrders.get(index).getRecharge()));
        }
        MyUtil.setTextSafe(allMoneyView, MyUtil.formatFloat((float) totalMoney));
        MyUtil.setTextSafe(countView, "" + selectedOrders.size());
    }

    public final InvoiceModel getOrCreateInvoiceModel() {
        // The types are set to 1 and 4 only on first use. onConfirm replaces the model, so
        // reopening the dialog fills it with the last confirmed choice.
        if (invoiceModel == null) {
            invoiceModel = new InvoiceModel();
            invoiceModel.setInvoiceType(1);
            invoiceModel.setInvoiceGoodsType(4);
        }
        return invoiceModel;
    }

    public final void showInvoiceDialog() {
        // The dialog and its listener are built once and reused, and the dialog is refilled after
        // show on every open.
        if (invoiceDialog == null) {
            invoiceDialog = new InvoiceDialog(ActInvoiceList.this, R.style.my_dialog);
            invoiceDialog.setInvoiceListener(new InvoiceDialog.OnInvoiceListener() {
                @Override
                public void onConfirm(InvoiceModel model) {
                    if (model == null) {
                        return;
                    }
                    KJLoger.log(logTag,model.toString());
                    invoiceModel = model;
                    submitInvoice(model.getInvoiceType(), model.getInvoiceGoodsType());
                }

                @Override
                public void onCompanyCodeTips() {
                    showStateDialog(2);
                }

                @Override
                public void onNoticeClick() {
                    showStateDialog(1);
                }
            });
        }
        invoiceDialog.show();
        invoiceDialog.fillFromModel(getOrCreateInvoiceModel());
    }

    public final void showStateDialog(int mode) {
        // A single notice dialog is reused. Its mode is set before show: 2 for the company code
        // tips and 1 for the notice.
        if (stateDialog == null) {
            stateDialog = new InvoiceNoticeDialog(getActivity(), R.style.my_dialog);
        }
        stateDialog.showMode(mode);
        stateDialog.show();
    }

}
