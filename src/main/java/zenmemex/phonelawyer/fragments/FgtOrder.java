/*
 * Shows the user's order history as a paged list in which each goods item of each order becomes
 * one MyOrder row. initWidget sets up the XListView, reads the "state" and "goodsId" arguments,
 * and then either fetches the orders for a goods-list id from the host activity (only with state
 * filter 1) or calls requestOrders for page 1. Both paths end in onOrdersLoaded, which parses the
 * JSON into OrderResponse, replaces or extends orders, sets load-more, and shows the empty, error
 * or login views; request failures go to handleRequestFailure. Pull-to-refresh, login changes and
 * order actions reload through onReload, which does nothing until a first request has set
 * refreshing. onOrderAction also refreshes the host's tabs and reports 305/306 codes to
 * stateListener.
 */
package zenmemex.phonelawyer.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import app.common.ApiUrls;
import app.common.ReaderAppStack;
import app.home.BaseFragment2;
import app.config.AppConstants;
import adapters.OrderAdapter;
import callback.HttpCallback;
import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.activitys.ActBookDetail;
import zenmemex.phonelawyer.activitys.ActColumDetail;
import zenmemex.phonelawyer.activitys.ActHistoryOrderList;
import zenmemex.phonelawyer.allbean.Author;
import zenmemex.phonelawyer.allbean.Goods;
import zenmemex.phonelawyer.allbean.MyOrder;
import zenmemex.phonelawyer.allbean.Order;
import zenmemex.phonelawyer.allbean.OrderResponse;
import zenmemex.phonelawyer.customviews.MyProgressDialog;
import zenmemex.phonelawyer.utils.BaseHttp;
import zenmemex.phonelawyer.utils.HttpUtil;
import zenmemex.phonelawyer.utils.MyUtil;
import zenmemex.phonelawyer.xlistview.XListView;
import zenmemex.phonelawyer.xlistview.XScrollView;

import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.KJLoger;

public class FgtOrder extends BaseFragment2 implements XScrollView.IXScrollViewListener, XListView.XListViewListener, OrderAdapter.OnOrderActionListener{
    @BindView(id = R.id.listviewId)
    public XListView listView;
    /**
     * onLoadMore issues no request while this is true.
     */
    public boolean loading = false;//是否正在请求
    @BindView(id = R.id.scrollViewId)
    public XScrollView scrollView;
    /**
     * 1-based page number sent as "pageNo"; onReload resets it to 1 and onLoadMore increments it.
     */
    public int pageIndex = 1;
    @BindView(id = R.id.myprogressId)
    public MyProgressDialog progressDialog;
    /**
     * Rows built by onOrdersLoaded; item clicks read from this list, and it is handed to the
     * adapter after each successful load.
     */
    public List<MyOrder> orders = new ArrayList<>();
    public OrderAdapter orderAdapter;
    public String TAG = "--FgtOrder--";
    /**
     * Taken from the "state" argument; 0 sends no "state" parameter, and 1 together with a
     * non-empty goods-list id selects the goods-list query.
     */
    public int stateFilter;
    public List<MyOrder> orderList = new ArrayList<>();
    public ActHistoryOrderList hostActivity;
    public String goodsId;
    /**
     * Set by onOrderAction to 306 for action types 1 or 2 and 305 for type 3, then passed to
     * stateListener.
     */
    public int refreshCode = 0;

    public OrderStateListener stateListener;

    /**
     * 是否已请求过数据
     */
    public boolean refreshing;

    @Override
    public View inflaterView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fgt_order, container, false);
    }

    /**
     * 至少请求过一次数据后才刷新订单
     */
    public void onReload() {
        try {
            if (!refreshing){
                return;
            }
            // Page 1 with reload=true makes onOrdersLoaded clear the old rows before adding the
            // new ones.
            pageIndex = 1;
            requestOrders(true);
            progressDialog.showLoading();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRefresh() {
        KJLoger.log(TAG, "刷新了");
        onReload();
    }

    @Override
    public void onLoadMore() {
        // While offline both list indicators are stopped so the list does not stay in a loading
        // state, and pageIndex is left unchanged.
        if (!MyUtil.isNetworkConnected(getActivity())) {
            MyUtil.showToast(getActivity(), R.string.no_intnet_tips);
            listView.stopRefresh();
            listView.stopLoadMore();
            return;
        }

        try {
            if (!loading) {
                // The page advances before the request, and reload=false makes the result append
                // to existing rows.
                pageIndex++;
                KJLoger.log(TAG, "刷新 的 pageIndex==" + pageIndex);
                requestOrders(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void initWidget(View parentView) {
        super.initWidget(parentView);
        progressDialog.setVisibility(View.VISIBLE);
        changeText("历史订单");
        listView.setClickable(false);
        listView.setAutoLoadEnable(true);
        listView.setPullRefreshEnable(true);
        // Load-more stays off until a response leaves at least 5 rows in orders.
        listView.setPullLoadEnable(false);
        listView.setHeaderDividersEnabled(false);
        pageIndex = 1;
        listView.setXListViewListener(this);
        listView.setFocusable(false);
        orderAdapter = new OrderAdapter(getActivity(), orderList, this);
        listView.setAdapter(orderAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Clicks map to orders[position - 1], so position 1 opens the first row; clicks on
                // an empty list are ignored.
                if (orders == null || orders.size() == 0)
                    return;
                MyOrder order = orders.get(position - 1);
                if (order == null)
                    return;
                KJLoger.log(TAG, "orderId = " + order.getTitle());
                startDetailActivity(getActivity(), order.getType(),
                        order);
            }
        });

        Bundle bundle = getArguments();
        if (bundle != null) {
            KJLoger.log(TAG, "重新请求");
            stateFilter = bundle.getInt("state", 0);
            goodsId = bundle.getString("goodsId");
            KJLoger.log(TAG, "state= " + stateFilter);
        }
        // 有商品列表 id 时只查询这些商品的订单
        String goodsListId = "";
        if (getActivity() instanceof ActHistoryOrderList) {
            goodsListId = ((ActHistoryOrderList) getActivity()).getGoodsListId();
        }
        // The goods-list result is a fixed set, so pull-refresh and load-more are disabled, and
        // the host's id is cleared so a later initWidget takes the normal paged path.
        if (stateFilter == 1 && !TextUtils.isEmpty(goodsListId)) {
            HttpUtil.getOrderedGoods(getActivity(), goodsListId, new HttpCallback() {

                @Override
                public void onSuccess(String t) {
                    super.onSuccess(t);
                    listView.setPullRefreshEnable(false);
                    listView.setPullLoadEnable(false);
                    // Set so that later onReload calls are not ignored.
                    refreshing = true;
                    onOrdersLoaded(t, true);
                    if (getActivity() instanceof ActHistoryOrderList) {
                        ((ActHistoryOrderList) getActivity()).setGoodsListId(null);
                    }
                }

                @Override
                public void onFailure(int errorNo, String strMsg) {
                    super.onFailure(errorNo, strMsg);
                    handleRequestFailure(errorNo, strMsg);
                }
            });

        }else{
            requestOrders(true);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if(context instanceof  ActHistoryOrderList) {
            hostActivity = (ActHistoryOrderList)context;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dropping the reference makes requestOrders build a new BaseHttp if called again.
        if(this.http !=null) {
            this.http.f();
            this.http = null;
        }
    }

    @Override
    public void updateLoginInfo() {
        super.updateLoginInfo();
        // Reloads only if a request was already made, because onReload checks refreshing.
        onReload();
    }

    /**
     * 订单请求失败的处理
     */
    public final void handleRequestFailure(int errorNo, String strMsg) {
        // Rows already shown stay visible with the overlay hidden; with no rows the error view is
        // shown.
        if (orders.size() > 0) {
            progressDialog.setVisibility(View.GONE);
        } else {
            progressDialog.showRequestError();
        }
        listView.stopRefresh();
        listView.stopLoadMore();
        KJLoger.log(TAG, " 订单请求失败，errorNo = " + errorNo + " strMsg = " + strMsg);
    }

    public final void onOrdersLoaded(String t, boolean reload) {
        listView.stopRefresh();
        listView.stopLoadMore();

        KJLoger.log(TAG, " 订单请求成功，json = " + t);

        // Gson returns null for an empty body, in which case nothing else changes after the
        // indicators stop.
        OrderResponse response = new Gson().fromJson(t, OrderResponse.class);
        if (response == null)
            return;
        int state = response.getState();
        // State 100 takes the data path, 403 opens the login dialog, and any other state shows the
        // server message or the error view.
        if (state == 100) {
            // A reload clears the rows so page 1 replaces the list, while load-more appends.
            if (reload) {
                orders.clear();
            }
            List<Order> sourceOrders = response.getData();
            // Null data means an empty first page (empty tips) or the end of the pages (load-more
            // off and a last-page toast).
            if (sourceOrders == null) {
                if (pageIndex == 1 && orders.size() == 0) {
                    progressDialog.showEmptyWithTips(true, "你还没有相关的订单");
                } else if (pageIndex > 1) {
                    listView.setPullLoadEnable(false);
                    MyUtil.showToastOnMain(getActivity(), "已是最后一页");
                }
                return;
            }
            // Flattens orders into rows: an order with 2 goods yields 2 rows sharing the order id,
            // sum, paid and state, each with its own goods id, title, image and price.
            for (int i = 0; i < sourceOrders.size(); i++) {
                Order order = sourceOrders.get(i);
                List<Goods> goodsList = order.getGoodsList();
                if (goodsList != null) {
                    for (int j = 0; j < goodsList.size(); j++) {
                        Goods goods = goodsList.get(j);
                        MyOrder myOrder = new MyOrder();
                        myOrder.setOrderNumber(order.getId());
                        myOrder.setId(goods.getId());
                        myOrder.setOrderId(order.getId());
                        myOrder.setTitle("" + goods.getTitleCn());
                        myOrder.setCreateTime(""+order.getCreateDate());
                        myOrder.setPayTime(""+order.getPayTime());
                        myOrder.setTotalPrice(order.getSum());
                        myOrder.setPaid(order.getPaid());
                        myOrder.setRebate(order.getRebate());
                        myOrder.setMiQuan(order.getMiQuan());
                        myOrder.setBillFlag(order.getBillFlag());
                        myOrder.setLoseFlag(goods.getLoseFlag());
                        myOrder.setImgUrl(""+goods.getImgUrl());
                        myOrder.setDescribe(goods.getBrief());
                        // Author names are joined with MyUtil.appendSpace, skipping null entries,
                        // and the result is prefixed with "作者 ".
                        if(goods.getAuthorList() != null) {
                            String authorNames = "";
                            for(int x=0;x<goods.getAuthorList().size(); x++) {
                                Author author = (Author) goods.getAuthorList().get(x);
                                if(author != null) {
                                    authorNames = MyUtil.appendSpace(authorNames) + author.getNameCn();
                                }
                            }
                            authorNames = "作者 " + authorNames;
                            myOrder.setAuthorName(authorNames);
                        }
                        myOrder.setPrice("￥" + goods.getPrice());
                        myOrder.setType(goods.getType());
                        myOrder.setState(order.getState());
                        orders.add(myOrder);
                    }
                }
            }
            // The test counts all accumulated goods rows, not orders on this page; e.g. a first
            // page of 3 single-goods orders gives 3 < 5, so load-more is switched off.
            if (orders.size() < 5) {
                listView.setPullLoadEnable(false);
            } else {
                listView.setPullLoadEnable(true);
            }
            if (orders.size() > 0) {
                orderAdapter.setOrders(orders);
                progressDialog.setEmptyVisible(false);
            } else {
                progressDialog.showEmptyWithTips(true, "你还没有相关的订单");
            }
        } else if (state == 403) {
            progressDialog.setVisibility(View.GONE);
            ActHistoryOrderList.showLoginDialog(getActivity(), "提示",
                    R.string.http_request_account_lose, "确定");
        } else {
            // With rows already shown the list is kept and only the server message is toasted.
            if (orders.size() > 0) {
                progressDialog.setVisibility(View.GONE);
                if (response.getMessage() != null) {
                    MyUtil.showToastOnMain(getActivity(), response.getMessage());
                }
            } else {
                progressDialog.showRequestError();
            }
        }
    }

    public BaseHttp http;
    /**
     * Reuses one BaseHttp, adds the token, user, page and pageSize 5 parameters each call, and
     * adds "state" only for a non-zero filter; both callbacks feed the shared result handlers.
     */
    public final void requestOrders(final boolean reload) {
        if(http == null) {
            http = new BaseHttp();
        }
        http.addParam("token", AppConstants.currentToken);
        http.addParam("userId", AppConstants.currentUserId);
        http.addParam("pageNo", this.pageIndex);
        http.addParam("pageSize", 5);
        if(this.stateFilter!=0){
            http.addParam("state", this.stateFilter);
        }

        http.requestWithDefaultParams(ApiUrls.ORDER_LIST, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                onOrdersLoaded(t, reload);
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                handleRequestFailure(errorNo, strMsg);
            }
        });

        // Set as soon as the request is issued, not when it succeeds.
        refreshing = true;

    }

    /**
     * Type 3 opens column detail with "id"; types 10, 7 and 8 open book detail with id, type and
     * title; for any other type the intent has no target and the exception from starting it is
     * swallowed. Request code is 400.
     */
    public final void startDetailActivity(Activity activity, int type, MyOrder order) {
        Intent intent = new Intent();
        if(type == 3) {
            intent.setClass(activity, ActColumDetail.class);
            intent.putExtra("id", order.getId());
        } else {
            if(type==10 || type==7 || type==8) {
                intent.setClass(activity, ActBookDetail.class);
                intent.putExtra("bookId", order.getId());
                intent.putExtra("type", type);
                intent.putExtra("bookName", order.getTitle());
            }
        }

        try {
            activity.startActivityForResult(intent,400);
        }catch (Exception e){

        }
    }

    @Override
    public void onOrderAction(final String mOrderId, final int type,
                  final List<String> books, final String mGoodsId) {
        // After the order operation succeeds, the list is reloaded, the host's tabs are refreshed,
        // and a state code may be reported.
        HttpUtil.operateOrder(getActivity(), mOrderId, type, new HttpCallback() {
            @Override
            public void onSuccess(boolean isSuccess) {
                super.onSuccess(isSuccess);
                Activity activity = getActivity();
                if (activity != null) {
                    // Posted to the UI thread because onReload updates views.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onReload();
                        }
                    });
                }

                if (hostActivity != null) {
                    hostActivity.refreshTabs();
                }

                if (type == 3) {
                    if (books != null && books.size()>0){
                        // For action type 3, a non-empty book list is stored in
                        // ReaderAppStack.entries.
                        ReaderAppStack.entries = books;
                    }
                }

                // Reports only when the acted-on goods matches this fragment's goodsId; for types
                // other than 1–3 refreshCode keeps its earlier value.
                if(goodsId!=null && mGoodsId!=null && goodsId.equals(mGoodsId)) {
                    if (type==1 || type==2){
                        refreshCode = 306;
                    }else if (type==3){
                        refreshCode = 305;
                    }
                    if (refreshCode !=0 && stateListener!=null){
                        stateListener.onStateChanged(refreshCode);
                    }
                }
            }
        });
    }

    public void reload() {
        onReload();
    }

    /**
     * Forces refreshing so onReload runs even if no request has been made yet, and turns
     * pull-refresh back on.
     */
    public void enableRefresh(){
        refreshing = true;
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(false);
        onReload();
    }

    /**
     * 订单状态变化的回调
     */
    public interface OrderStateListener {
        /**
         * Receives refreshCode, which is 305 or 306 here.
         */
        void onStateChanged(int nameId);
    }

    public void setStateListener(OrderStateListener listener) {
        this.stateListener = listener;
    }

}
