/*
 * Shows the current user's invoice orders as a paged list and opens a detail screen when a row is
 * tapped. initWidget sets up the adapter and list listeners, then calls loadOrders(true).
 * Pull-to-refresh calls loadOrders(true) and load-more calls loadOrders(false). loadOrders sets
 * pageIndex before buildParams reads it, then sends the request. The callback merges the parsed
 * page into the shared orders list, updates lastPage and the load-more switch, and sets the
 * progress view's state.
 */
package zenmemex.phonelawyer.activitys;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.adapter.AccountRecodeAdapter;
import zenmemex.phonelawyer.allbean.Order;
import zenmemex.phonelawyer.allbean.OrderResponse;
import zenmemex.phonelawyer.customviews.MyProgressDialog;
import zenmemex.phonelawyer.utils.BaseParams;
import zenmemex.phonelawyer.utils.MyUtil;
import zenmemex.phonelawyer.xlistview.XListView;

import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.KJLoger;

import app.common.ApiUrls;
import app.config.AppConstants;

/**
 * 开发票的记录
 */

public class ActInvoiceHistory extends SecondBaseSwipBackActivity implements
		XListView.XListViewListener {
	public final String TAG = "--ActInvoiceList--";
	@BindView(id = R.id.listviewId)
	public XListView listView;
	@BindView(id = R.id.fgt_first_pager_progressDialogId)
	public MyProgressDialog progressDialog;
	/**
	 * Page number sent as pageNo, counted from 1. Load-more raises it before the request and
	 * lowers it again on failure, so the same page is asked for next time.
	 */
	public int pageIndex = 1;
	/**
	 * Holds every page loaded so far. Only a successful refresh clears it, and the item click
	 * handler reads rows from it by position.
	 */
	public List<Order> orders = new ArrayList<>();
	public KJHttp http;
	public AccountRecodeAdapter adapter;
	/**
	 * Set in onPreStart and cleared in onFinish, so onLoadMore can skip a request while one is
	 * still running.
	 */
	public boolean loading;
	/**
	 * Once set, further load-more attempts only show a toast. A refresh resets it.
	 */
	public boolean lastPage;

	public final void startDetailActivity(Order order) {
		Intent intent = new Intent(getActivity(), ActInvoiceDetail.class);
		intent.putExtra("model", order);
		startActivity(intent);
	}


	@Override
	public void onRefresh() {
		loadOrders(true);
	}

	@Override
	public void onLoadMore() {
		if (MyUtil.isNetworkConnected(getActivity())) {
			if (lastPage) {
				MyUtil.showToastOnMain(getActivity(), "已经是最后一页");
				listView.stopLoadMore();
				listView.setPullLoadEnable(false);
			} else {
				// A request is already running: do nothing, since onFinish clears the flag when it
				// ends.
				if (loading) {
				} else {
					loadOrders(false);
				}
			}
		} else {
			MyUtil.showToast(getActivity(), R.string.no_intnet_tips);
			listView.stopRefresh();
			listView.stopLoadMore();
		}
	}

	public void loadOrders(final boolean isRefresh) {
		if (isRefresh) {
			lastPage = false;
			pageIndex = 1;
			if (progressDialog.getVisibility() == View.GONE) {
				progressDialog.setVisibility(View.VISIBLE);
			}
			progressDialog.showLoading();
		} else {
			// Raised before buildParams runs, so the request asks for the next page.
			pageIndex++;
		}
		KJLoger.log(TAG, "刷新 的 pageIndex==" + pageIndex);
		try {
			// Created on first use and reused by later calls.
			if (http == null) {
				http = new KJHttp();
			}
			http.v(ApiUrls.INVOICE_HISTORY_URL, buildParams(),
					false, new HttpCallBack() {
						@Override
						public void onFailure(int errNo, String strMsg) {
							listView.stopRefresh();
							listView.stopLoadMore();
							MyUtil.showToastOnMain(getActivity(), "请求失败");
							// A failed refresh keeps any rows already shown and shows the error
							// view only when nothing is loaded. A failed load-more only rolls
							// pageIndex back.
							if (isRefresh) {
								if (orders.size() > 0) {
									progressDialog.setVisibility(View.GONE);
								} else {
									progressDialog.showRequestError();
								}
							} else {
								pageIndex--;
							}
							KJLoger.log(TAG, " 列表页请求失败：errNo = " + errNo
									+ "  strMsg = " + strMsg);
						}

						@Override
						public void onFinish() {
							super.onFinish();
							loading = false;
						}

						@Override
						public void onPreStart() {
							super.onPreStart();
							loading = true;
						}

						@Override
						public void onSuccess(String json) {
							listView.stopRefresh();
							listView.stopLoadMore();
							progressDialog.setVisibility(View.GONE);
							KJLoger.log(TAG, "列表页请求到的信息：json = "
									+ json);
							Gson gson = new Gson();
							OrderResponse response = gson.fromJson(json,
									OrderResponse.class);
							if (response == null) {
								return;
							}
							int code = response.getState();
							// State 100 means success; 403 and any other state are handled below.
							if (code == 100) {
								if (isRefresh) {
									orders.clear();
								}
								List<Order> orderList = response.getData();
								// An empty page: on page 1 with no rows, show the empty view; on a
								// later page, turn off load-more because the data is used up.
								if (orderList == null || orderList.size() == 0) {
									// 显示列表为空的界面
									if (pageIndex == 1
											&& orders.size() == 0) {
										progressDialog.showEmptyState(true,
												false);
										lastPage = true;
										return;
									} else if (pageIndex > 1) {
										listView.setPullLoadEnable(false);
										lastPage = true;
									}
								} else {
									// The 5 must match pageSize in buildParams. Example: page 1
									// returns 5, so load-more turns on; page 2 returns 3, so
									// lastPage is set, load-more turns off and orders holds 8.
									orders.addAll(orderList);
									// 5 为每页的条数
									if (orders.size() >= 5
											&& orderList.size() >= 5) {
										// 显示加载更多
										listView.setPullLoadEnable(true);
									} else {
										if (orderList.size() < 5) {
											lastPage = true;// 如果当前页数量少于规定的页面大小那么，肯定是最后一页了
										}
										listView.setPullLoadEnable(false);
									}
									if (orders.size() > 0) {
										// The adapter receives the whole list plus the refresh
										// flag, not just the new page.
										adapter.updateOrders(orders, isRefresh);
										progressDialog.setEmptyVisible(false);
									} else {
										progressDialog
												.showEmptyState(true, false);
									}
								}
							} else if (code == 403) {// 被踢出了
								// State 403 leaves orders as they are and shows the login dialog
								// through ActHistoryOrderList's static helper.
								progressDialog.setVisibility(View.GONE);
								ActHistoryOrderList.showLoginDialog(getActivity(),
										"提示", R.string.http_request_account_lose,
										"确定");
							} else {
								// 列表显示 请出错提示
								if (!isRefresh) {
									// Any other state undoes the load-more page increment, as a
									// network failure does.
									pageIndex--;
								}
								if (orders.size() > 0) {
									progressDialog.setVisibility(View.GONE);
									if (response.getMessage() != null) {
										MyUtil.showToastOnMain(getActivity(), response.getMessage());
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

	/**
	 * 列表页请求的参数
	 * 
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	public final BaseParams buildParams() {

		BaseParams params = new BaseParams();

		// Page size 5; onSuccess relies on this value to tell a full page from the last one.
		params.put("pageSize", 5);
		params.put("pageNo", pageIndex);
		params.put("userId", AppConstants.currentUserId);
		params.put("token", AppConstants.currentToken);
		KJLoger.log(TAG, "参数：" + "params " + params.toString());
		return params.build();
	}

	@Override
	public void setRootView() {
		super.setRootView();
		setContentView(R.layout.act_invoice_history);
	}

	@Override
	public void initWidget() {
		super.initWidget();
		changeText("发票记录");
		progressDialog.setEmptyTitle("暂无信息");
		adapter = new AccountRecodeAdapter(getContext(), 1);
		adapter.setShowInvoice(true);
		listView.setAdapter(adapter);
		listView.setXListViewListener(this);
		// Load-more stays off until a full first page arrives.
		listView.setPullLoadEnable(false);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			@SensorsDataInstrumented
			public void onItemClick(AdapterView<?> parent, View v, int position,
									long id) {
				List<Order> dataSources = orders;
				// With no rows loaded the click is still tracked, but no detail screen opens.
				if (dataSources == null || dataSources.isEmpty()) {
					SensorsDataAutoTrackHelper.trackListView(parent, v, position);
					return;
				}
				// 列表带有头部视图，位置需减一
				Order order = dataSources.get(position - 1);
				startDetailActivity(order);
				SensorsDataAutoTrackHelper.trackListView(parent, v, position);
			}
		});
		// The first load uses refresh mode, so it resets paging and shows the loading view.
		loadOrders(true);
	}
}
