/*
 * Shows a paged gift-card list in an XListView, either fetched from the coupon-list endpoint five
 * items at a time or, in select mode, taken from a PayInfo in the arguments. The factories store
 * the type and flags in a Bundle; initWidget reads them, builds the adapter, and then either fills
 * it from PayInfo or calls loadData(true). loadData, appendGifts and the pull callbacks share
 * pageIndex, noMore, loading and gifts. Exchanges come back through handler's MSG_EXCHANGE, and a
 * "buy_success" broadcast sets needRefresh so that onResume reloads.
 */
package app.home;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import adapters.GiftCardAdapter;
import app.common.ApiUrls;
import app.config.AppConstants;
import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.activitys.ActBookDetail;
import zenmemex.phonelawyer.activitys.ActBookDetailList;
import zenmemex.phonelawyer.activitys.ActColumDetail;
import zenmemex.phonelawyer.activitys.ActGiftCardList;
import zenmemex.phonelawyer.allbean.Book;
import zenmemex.phonelawyer.allbean.CouponList;
import zenmemex.phonelawyer.allbean.GiftBean;
import zenmemex.phonelawyer.allbean.PayInfo;
import zenmemex.phonelawyer.customviews.MyProgressDialog;
import zenmemex.phonelawyer.utils.BaseParams;
import zenmemex.phonelawyer.utils.MyUtil;
import zenmemex.phonelawyer.xlistview.XListView;

import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.KJLoger;

public class GiftCardFragment extends BaseFragment2 implements
		XListView.XListViewListener {

	@BindView(id = R.id.listviewId)
	public XListView listView;
	@BindView(id = R.id.fgt_first_pager_progressDialogId)
	public MyProgressDialog progressDialog;

	public final String TAG = "--FgtInvoiceItem--";

	public int type;
	public boolean isLose;
	public boolean hasUse;
	public boolean isSelect;

	public boolean needRefresh;

	/**
	 * Built with the no-argument Handler constructor, so it is bound to the Looper of the thread
	 * that creates the fragment. For MSG_EXCHANGE it opens the gift's detail page, reloads the
	 * host's gift count, and removes the gift from the list by equals. It shows the empty state
	 * once the last gift is gone.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == MSG_EXCHANGE) {
				GiftBean bean = (GiftBean) msg.obj;
				openDetail(bean, true);
				refreshHostActivity();
				if (gifts != null && !gifts.isEmpty()) {
					gifts.remove(bean);
					adapter.setGifts(gifts);
					adapter.notifyDataSetChanged();
					if (gifts.isEmpty()) {
						progressDialog.showEmptyState(true, false);
					}
				}
			}
		}
	};

	/**
	 * A null id, image or title in the gift leaves that Book field unset; the brief is always
	 * empty and the trial flag is always 0.
	 */
	public static Book toBook(GiftBean bean) {
		Book book = new Book();
		book.setType(bean.getResType());
		if (bean.getResId() != null) {
			book.setId(bean.getResId());
		}
		if (bean.getImgUrl() != null) {
			book.setImgUrl(bean.getImgUrl());
		}
		book.setBrief("");
		if (bean.getTitle() != null) {
			book.setTitleCn(bean.getTitle());
		}
		book.setTrialFlag(0);
		return book;
	}

	public GiftCardFragment() {

	}

	/**
	 * Each factory stores only the keys it sets, so initWidget reads any missing boolean as false
	 * and a missing type as 0.
	 */
	public static GiftCardFragment newInstance(int type) {
		GiftCardFragment fgt = new GiftCardFragment();
		Bundle extras = new Bundle();
		extras.putInt("type", type);
		fgt.setArguments(extras);
		return fgt;
	}

	/**
	 * The PayInfo is read back only when isSelect is true.
	 */
	public static GiftCardFragment newInstanceForPay(int type, boolean isSel,
			PayInfo info) {
		GiftCardFragment fgt = new GiftCardFragment();
		Bundle extras = new Bundle();
		extras.putInt("type", type);
		extras.putBoolean("isSelect", isSel);
		extras.putSerializable("info", info);
		fgt.setArguments(extras);
		return fgt;
	}
	
	public static GiftCardFragment newInstanceByState(int type, boolean hasUse, boolean isLose) {
		GiftCardFragment fgt = new GiftCardFragment();
		Bundle extras = new Bundle();
		extras.putInt("type", type);
		extras.putBoolean("hasUse", hasUse);
		extras.putBoolean("isLose", isLose);
		fgt.setArguments(extras);
		return fgt;
	}

	/**
	 * Shared as msg.what between CouponExchangeCallback and handler; both sides must use this
	 * constant.
	 */
	public final static int MSG_EXCHANGE = 1;

	/**
	 * A 1-based page number sent as pageNo. loadData raises it before a load-more request, and the
	 * failure paths lower it again so it stays on the last page actually loaded.
	 */
	public int pageIndex = 1;

	/**
	 * Set by appendGifts when a page comes back empty; onLoadMore then refuses to load until
	 * loadData(true) clears it.
	 */
	public boolean noMore;

	public GiftCardAdapter adapter;

	/**
	 * Grows across pages and is handed to the adapter. Only a refresh reply with state 100 clears
	 * it, so old items stay visible while a refresh is in flight.
	 */
	public List<GiftBean> gifts = new ArrayList<GiftBean>();

	public BuySuccessReceiver buyReceiver;

	/**
	 * Created on the first loadData call and released in onDestroy.
	 */
	public KJHttp kjHttp;

	public static final int TYPE_TWO = 2;

	/**
	 * A refresh resets paging and shows the loading view, while a load-more raises pageIndex first
	 * so buildParams asks for the next page. For example, after pages 1 and 2 pageIndex is 2: a
	 * load-more sends pageNo 3, and if it fails pageIndex goes back to 2.
	 */
	public void loadData(boolean refresh) {
		if (refresh) {
			noMore = false;
			pageIndex = 1;
			if (progressDialog.getVisibility() == View.GONE) {
				progressDialog.setVisibility(View.VISIBLE);
			}
			progressDialog.showLoading();
		} else {
			pageIndex++;
		}

		KJLoger.log(TAG, "刷新 的 pageIndex==" + pageIndex);
		try {
			if (kjHttp == null) {
				kjHttp = new KJHttp();
			}
			kjHttp.v(ApiUrls.COUPON_LIST_URL, buildParams(),false, new HttpCallBack() {
						@Override
						public void onFailure(int errorNo, String strMsg) {
							listView.stopRefresh();
							listView.stopLoadMore();
							// Undoes the increment so that a retry asks for the same page again.
							if (!refresh) {
								pageIndex--;
							}
							MyUtil.showToastOnMain(getActivity(), "请求失败");
							KJLoger.log(TAG, " 列表页请求失败：errNo = " + errorNo
									+ "  strMsg = " + strMsg);
							// The error view replaces the list only when nothing has been shown
							// yet.
							if (gifts == null || gifts.isEmpty()) {
								progressDialog.showRequestError();
							}
						}

						@Override
						public void onFinish() {
							super.onFinish();
							// Cleared on success and on failure alike, so that onLoadMore can
							// start the next request.
							loading = false;
						}

						@Override
						public void onPreStart() {
							super.onPreStart();
							loading = true;
						}

						@Override
						public void onSuccess(String result) {
							listView.stopRefresh();
							listView.stopLoadMore();
							progressDialog.setVisibility(View.GONE);
							KJLoger.log(TAG, "列表页请求到的信息：json = " + result);
							Gson gson = new Gson();
							CouponList couponList = gson.fromJson(result, CouponList.class);
							// A null parse result returns without touching the list or pageIndex.
							if (couponList == null) {
								return;
							}
							int code = couponList.getState();
							// State 403 prompts for login instead of changing the list.
							if (code == 403) {
								if (!refresh) {
									pageIndex--;
								}
								progressDialog.setVisibility(View.GONE);
								MyUtil.requireLogin(getActivity());
							} else if (code == 100) {
								// Only a refresh replaces the list; a load-more appends to it.
								if (refresh) {
									gifts.clear();
								}
								// This local shadows the field; appendGifts adds its items to the
								// field gifts.
								List<GiftBean> gifts = couponList.getData();
								appendGifts(gifts);
							} else {
								// Any other state keeps an existing list on screen with the
								// server's message, or shows the error view if the list is empty.
								if (GiftCardFragment.this.gifts.size() > 0) {
									progressDialog.setVisibility(View.GONE);
									String msg = couponList.getMessage();
									if (msg != null) {
										MyUtil.showToastOnMain(getActivity(), msg);
									}
								} else {
									progressDialog.showRequestError();
								}
								if (!refresh) {
									pageIndex--;
								}
							}
						}
					});
		} catch (Exception ex) {
			// Exceptions thrown while building or sending the request are only printed.
			ex.printStackTrace();
		}
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	public final BaseParams buildParams() {
		BaseParams params = new BaseParams();
		// The page size of 5 matches the threshold appendGifts uses to decide whether pull-to-load
		// stays on.
		params.put("pageSize", 5);
		params.put("pageNo", pageIndex);
		params.put("userId", AppConstants.currentUserId);
		params.put("token", AppConstants.currentToken);
		// isLose takes precedence over hasUse. These two branches send string values, while the
		// default branch sends the numeric type from the arguments.
		if (isLose) {
			params.put("type", "3");
		} else if (hasUse) {
			params.put("type", "4");
		} else {
			params.put("type", type);
		}
		return params.build();
	}

	/**
	 * Chooses the detail screen by resource type: 3 goes to ActColumDetail with "id", 5 and 6 go
	 * to ActBookDetailList, and every other type goes to ActBookDetail with extra flags. b is
	 * passed as "fromExchange".
	 */
	public final void openDetail(GiftBean bean, boolean b) {
		if (bean == null) {
			return;
		}
		int type = bean.getResType();
		Intent i = new Intent();

		switch (type) {
		case 3:
			i.setClass(getActivity(), ActColumDetail.class);
			i.putExtra("id", bean.getResId());
			break;
		case 5:
		case 6:
			i.setClass(getActivity(), ActBookDetailList.class);
			i.putExtra("bookId", bean.getResId());
			i.putExtra("type", bean.getResType());
			i.putExtra("title", bean.getTitle());
			break;
		default:
			i.setClass(getActivity(), ActBookDetail.class);
			i.putExtra("bookId", bean.getResId());
			i.putExtra("type", bean.getResType());
			i.putExtra("bookName", bean.getTitle());
			i.putExtra("preUrl", getPageName());
			i.putExtra("isHPProduct", true);
			i.putExtra("isHPTrans", true);
			break;
		}
		try {
			i.putExtra("fromExchange", b);
			// Any exception from starting the activity is caught and printed rather than passed
			// on.
			if (i.getComponent() != null) {
				startActivity(i);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only records that a purchase happened; the reload waits until onResume.
	 */
	public class BuySuccessReceiver extends BroadcastReceiver {

		public BuySuccessReceiver() {
		}

		@Override
		public void onReceive(Context ctx, Intent from) {
			if (from != null && from.getAction() != null) {
				if (from.getAction().equals("buy_success")) {
					needRefresh = true;
				}
			}
		}

	}

	/**
	 * initWidget calls this only for lists that are neither lose nor select. onDestroy unregisters
	 * the receiver through the activity whenever buyReceiver is set.
	 */
	public final void registerBuyReceiver() {
		buyReceiver = new BuySuccessReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("buy_success");
		registerBroadCast(buyReceiver, filter);
	}

	/**
	 * A null or empty page marks the end of the list. Pull-to-load is on only when at least 5
	 * gifts are held and select mode is off. For example, 3 gifts after the first page keep it
	 * off, and 5 gifts turn it on.
	 */
	public final void appendGifts(List<GiftBean> _gifts) {
		if (_gifts == null || _gifts.isEmpty()) {
			noMore = true;
			listView.setPullLoadEnable(false);
		} else {
			gifts.addAll(_gifts);
		}
		if (gifts.size() < 5) {
			listView.setPullLoadEnable(false);
		} else {
			if(!isSelect){
				listView.setPullLoadEnable(true);
			}
		}

		// With no gifts the empty state is shown and setGifts is not called.
		if (gifts.size() > 0) {
			adapter.setGifts(gifts);
			progressDialog.setEmptyVisible(false);
		} else {
			progressDialog.showEmptyState(true, false);
		}
	}

	/**
	 * True from the list request's onPreStart until its onFinish.
	 */
	public boolean loading;

	@Override
	public View inflaterView(LayoutInflater arg0, ViewGroup arg1,
			Bundle arg2) {
		return arg0.inflate(R.layout.fgt_gift_card, arg1, false);
	}

	@Override
	public void initWidget(View parentView) {
		super.initWidget(parentView);
		Bundle bundle = getArguments();
		// isSelect can be true only when a bundle is present, so the getSerializable call further
		// down always has a bundle.
		if (bundle != null) {
			type = bundle.getInt("type");
			isLose = bundle.getBoolean("isLose");
			hasUse = bundle.getBoolean("hasUse");
			isSelect = bundle.getBoolean("isSelect");
		}
		progressDialog.setEmptyTitle("暂无礼品卡");
		progressDialog.setEmptyTips("");
		progressDialog.setEmptyImage(R.mipmap.gift_card_empty);
		adapter = new GiftCardAdapter(getActivity(), type, isLose, isSelect,hasUse);
		// Exchange taps and the purchase refresh are wired only for lists that allow exchanging,
		// which means neither the lose list nor select mode.
		if (!isLose && !isSelect) {
			bindExchangeListener();
			registerBuyReceiver();
		}
		listView.setAdapter(adapter);
		
		// Select mode shows the PayInfo coupons marked as selected, turns off both pull gestures
		// and makes no network request.
		if (isSelect) {
			listView.setPullLoadEnable(false);
			listView.setPullRefreshEnable(false);
			PayInfo info = (PayInfo) bundle.getSerializable("info");
			if (info != null) {
				List<GiftBean> giftBeans = info.getCouponList();
				if (giftBeans != null && !giftBeans.isEmpty()) {
					for (GiftBean bean : giftBeans) {
						bean.setSelect(true);
					}
				}
				appendGifts(giftBeans);
			}
		} else {
			listView.setXListViewListener(this);
			// Load-more starts off; appendGifts turns it on once 5 items are held.
			listView.setPullLoadEnable(false);
			loadData(true);
		}
	}

	public final void bindExchangeListener() {
		adapter.setOnUseListener(new ExchangeClickListener(this));
	}

	@Override
	public void onRefresh() {
		if(isSelect){//选择礼品卡不能刷新
			return;
		}
		if (!isLogin()) {
			MyUtil.requireLogin(getActivity());
			listView.stopRefresh();
			listView.stopLoadMore();
			return;
		}
		loadData(true);
		// Also reloads the host's gift count, as the MSG_EXCHANGE path does.
		refreshHostActivity();
	}

	@Override
	public void onLoadMore() {
		if(isSelect){//选择礼品卡不能刷新
			return;
		}
		if (!MyUtil.isNetworkConnected(getActivity())) {
			MyUtil.showToast(getActivity(), R.string.no_intnet_tips);
			listView.stopRefresh();
			listView.stopLoadMore();
			return;
		}
		if (!isLogin()) {
			MyUtil.requireLogin(getActivity());
			listView.stopRefresh();
			listView.stopLoadMore();
			return;
		}

		if (noMore) {
			MyUtil.showToastOnMain(getActivity(), "已是最后一页");
			listView.stopLoadMore();
			listView.setPullLoadEnable(false);
			return;
		}
		
		// 确保只允许一次未完成的加载
		if (loading) {
			return;
		}

		loadData(false);
	}

	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
		int id = v.getId();
		switch (id) {
		default:
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (buyReceiver != null) {
			getActivity().unregisterReceiver(buyReceiver);
		}
		if(kjHttp != null){
			kjHttp.c();
			kjHttp.f();
			// Cleared so that any later loadData call creates a new client.
			kjHttp = null;
		}
	}

	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);

	}

	@Override
	public void onResume() {
		super.onResume();
		KJLoger.log(TAG, "fgtCard  onResume");

		if (needRefresh) {
			// Cleared before onRefresh so that a later resume does not reload again without a new
			// purchase.
			needRefresh = false;
			onRefresh();
		}
	}

	/**
	 * Only an ActGiftCardList host is asked to reload its gift count; any other host is ignored.
	 */
	public final void refreshHostActivity() {
		FragmentActivity activity = getActivity();
		if (activity == null) {// 可能fgt未被添加或已移除
			return;
		}

		if (activity instanceof ActGiftCardList) {
			((ActGiftCardList) activity).loadGiftCount();
		}
	}

}
