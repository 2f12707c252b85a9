/*
 * Shows the user's VIP purchase records as a pull-to-refresh list that is fetched five rows at a
 * time. initWidget sets up the XListView with only pull refresh enabled, attaches a
 * VipRecordAdapter and asks for page 1 through loadRecords. The request callback parses the reply
 * with Gson, replaces or extends records depending on pageIndex, passes the whole list to the
 * adapter, and switches load-more and the empty state. pageIndex, noMoreData and records are
 * shared between that callback and the refresh and load-more listeners, which set pageIndex before
 * each request.
 */
package zenmemex.phonelawyer.vip;

import android.os.Build;
import android.os.Bundle;
import android.view.View;

import app.common.ApiUrls;
import app.config.AppConstants;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.customviews.MyProgressDialog;
import zenmemex.phonelawyer.swipbacklay.widget.SecondSwipeBackActivity;
import zenmemex.phonelawyer.utils.BaseParams;
import zenmemex.phonelawyer.utils.MyUtil;
import zenmemex.phonelawyer.vip.entity.VipRecordEntity;
import zenmemex.phonelawyer.xlistview.XListView;

import vipui.VipRecordAdapter;

import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpConfig;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.KJLoger;

public class ActVipBuyRecord extends SecondSwipeBackActivity implements
		XListView.XListViewListener {
	@BindView(id = R.id.listviewId)
	public XListView listView;
	@BindView(id = R.id.fgt_first_pager_progressDialogId)
	public MyProgressDialog progressDialog;
	
	public VipRecordAdapter adapter;
	public List<VipRecordEntity> records;
	/**
	 * Set by the success callback when a page comes back empty or the running total is under five;
	 * while it is true, onLoadMore sends no request.
	 */
	public boolean noMoreData = false;
	/**
	 * Page number starting at 1 and sent as pageNo. onRefresh resets it to 1, onLoadMore raises it
	 * before the request, and a failed request for any page above 1 lowers it again.
	 */
	public int pageIndex = 1;
	public KJHttp http;
	public String logTag="--ActVipBuyRecord--";
	
	@Override
	public void setRootView() {
		super.setRootView();
		setContentView(R.layout.act_vip_buy_record);
	}
	
	@Override
	public void initWidget() {
		super.initWidget();
		changeText("\u4ea4\u6613\u8bb0\u5f55");
		
		progressDialog.setVisibility(View.VISIBLE);
		
		// 初始化 XListview 配置
		listView.setHeaderDividersEnabled(false);
		// Load-more starts off and is only switched on after a page returns rows, so an empty
		// history never shows the footer.
		listView.setPullLoadEnable(false);
		listView.setAutoLoadEnable(false);
		listView.setPullRefreshEnable(true);
		listView.setXListViewListener(this);
		
		adapter = new VipRecordAdapter(this);
		listView.setAdapter(adapter);
		
		loadRecords();	
	}
	
	/**
	 * 请求交易记录
	 */
	public final void loadRecords() {
		BaseParams params = new BaseParams();
		// 用户id
		if (AppConstants.loggedIn) {
			params.put("userId", AppConstants.currentUserId);
		}
		// 当前页码
		params.put("pageNo", pageIndex);
		// 每页条数
		params.put("pageSize", "5");

		if (null == http) {
			http = new KJHttp();
		}
		HttpConfig config = new HttpConfig();
		// TIMEOUT is a static field, so this sets it for the whole class and not only for config;
		// it is set again on every request.
		HttpConfig.TIMEOUT = 1000 * 10;
		http.A(config);
		KJLoger.log(logTag,"\u53c2\u6570\uff1a"+params.toString());
		http.v(ApiUrls.vipBuyRecordUrl,
				params.build(), false, new HttpCallBack() {
					
					@Override
					public void onFailure(int errorNo, String strMsg) {
						super.onFailure(errorNo, strMsg);
						KJLoger.log(logTag, "errNo = " + errorNo
								+ "--strMsg = " + strMsg);
						// A failed further page is asked for again by the next pull.
						if (pageIndex > 1) {
							pageIndex--;
						}
						listView.stopRefresh();
						listView.stopLoadMore();
						// With nothing loaded the empty state appears; rows already shown from
						// earlier pages stay visible.
						if (records == null || records.size() == 0) {
							progressDialog.showEmptyState(true, false);
						} else {
							progressDialog.setEmptyVisible(false);
						}
					}
					
					@Override
					public void onSuccess(String json) {
						super.onSuccess(json);
						
						// 关闭刷新
						listView.stopRefresh();
						listView.stopLoadMore();
						
						KJLoger.log(logTag, " vip\u8d2d\u4e70\u4fe1\u606f\uff1a"
								+ "json = " + json);
						
						Gson gson = new Gson();
						VipRecordEntity recordEntity = gson.fromJson(
								json, VipRecordEntity.class);
						if (null == recordEntity) {
							return;
						}
						
						// Any state other than 100 counts as an error, and the empty state and
						// toast are shown even if earlier pages are on screen.
						if (recordEntity.getState() != 100) {
							progressDialog.showEmptyState(true, false);
							MyUtil.showToastOnMain(ActVipBuyRecord.this,
									"\u8bf7\u6c42\u51fa\u9519");
							return;
						}
						
						List<VipRecordEntity> list = recordEntity.getData();
						if (null == list || list.size() == 0) {
							// An empty page ends paging. The toast appears only past page 1, so a
							// user with no records sees just the empty state.
							noMoreData = true;
							listView.setPullLoadEnable(false);
							
							if (pageIndex > 1) {
								MyUtil.showToastOnMain(
										ActVipBuyRecord.this, "\u5df2\u662f\u6700\u540e\u4e00\u9875");
							}
						} else {
							listView.setPullLoadEnable(true);
							noMoreData = false;
							
							if (records == null) {
								records = new ArrayList<VipRecordEntity>();
							}
							if (pageIndex == 1) {
								records.clear();
							}
							records.addAll(list);
							
							// This compares the running total, not the page, against the pageSize
							// of 5 sent above, so keep the two in step. Example: page 1 returns 3
							// rows, the total is 3 < 5 and load-more turns off. If page 1 returns
							// 5 and page 2 returns 2, the total is 7, load-more stays on, and the
							// next pull gets an empty page that sets noMoreData.
							if (records.size() < 5) {
								noMoreData = true;
								listView.setPullLoadEnable(false);
								listView.setFooterDividersEnabled(false);
							} else {
								listView.setFooterDividersEnabled(true);
							}
							
							if (adapter == null) {
								adapter = new VipRecordAdapter(
										ActVipBuyRecord.this);
								if (listView != null) {
									listView.setAdapter(adapter);
								}
							} else {
								// The adapter is built in initWidget, so this is the usual branch,
								// and it receives the full accumulated list each time.
								adapter.updateRecords(records);
							}
						}
						if (records == null || records.size() == 0) {
							progressDialog.showEmptyState(true, false);
						} else {
							progressDialog.setEmptyVisible(false);
						}
					}
				});
	}
	
	//下拉刷新数据
	@Override
	public void onRefresh() {
		try {
			pageIndex = 1;
			loadRecords();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	//上拉加载更多数据
	@Override
	public void onLoadMore() {
		// Only load-more checks connectivity. Both indicators are stopped so the footer does not
		// keep spinning when no request is sent.
		if (!MyUtil.isNetworkConnected(this)) {
			MyUtil.showToast(this, R.string.no_intnet_tips);
			listView.stopRefresh();
			listView.stopLoadMore();
			return;
		}
		try {
			if (!noMoreData) {
				// Increments before the request; a failure rolls it back.
				pageIndex++;
				KJLoger.log(logTag, "\u5237\u65b0 \u7684 pageIndex==" + pageIndex);
				loadRecords();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setTheme(R.style.NoTranslucent);
        }
		super.onCreate(savedInstanceState);
	}
	
	@Override
    public void onDestroy() {
        super.onDestroy();
        if (http != null) {
            http.f();
            http = null;
        }
    }
}
