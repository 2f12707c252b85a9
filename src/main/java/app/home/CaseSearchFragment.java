/*
 * Builds the home search page, which has a law tab and a case tab, each with a result list, plus a
 * short recommended-book list, a search-box caption with the collected total, and an arrow menu
 * pointing at the selected tab. initWidget binds the views, sets the default arrow position and
 * calls loadData. loadData parses the search-home response into the law list, the case list and
 * the recommended books, then calls updateTuijian and refreshTitle. Tab clicks, selectType and the
 * position from the fragment arguments all set searchType and then call updateTabs, which redraws
 * the caption and the book slice. Broadcasts, pull-to-refresh and the error view's retry all lead
 * back into loadData(true).
 */
package app.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.activitys.ActBookDetail;
import zenmemex.phonelawyer.activitys.ActSearchCase;
import zenmemex.phonelawyer.allbean.Book;
import zenmemex.phonelawyer.allbean.serch.AllSearchResponse;
import zenmemex.phonelawyer.allbean.serch.CaseBean;
import zenmemex.phonelawyer.allbean.serch.LawBean;
import zenmemex.phonelawyer.allbean.serch.SearchAllBean;
import zenmemex.phonelawyer.customviews.ArrowRectangleView;
import zenmemex.phonelawyer.customviews.MyListView;
import zenmemex.phonelawyer.customviews.MyProgressDialog;
import zenmemex.phonelawyer.customviews.PullToRefreshView;
import zenmemex.phonelawyer.sa.SaEventTracker;
import zenmemex.phonelawyer.utils.MyUtil;

import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.DensityUtils;
import org.kymjs.kjframe.utils.KJLoger;

import adapters.BookListAdapter;
import adapters.CaseListAdapter;
import app.common.ApiUrls;
import app.config.AppConstants;
import event.ClickEvent;

/**
 * Registers itself as the pull-to-refresh header listener, so pulling down the content runs
 * onHeaderRefresh.
 */
public class CaseSearchFragment extends BaseFragment2 implements PullToRefreshView.HeaderRefreshListener{

	@BindView(id = R.id.head_title_view_shop_cart_countId,click = true)
	private TextView head_title_view_shop_cart_count ;
	
	@BindView(id = R.id.type_caseId,click = true)
	private TextView type_caseId ;
	@BindView(id = R.id.type_lawId,click = true)
	private TextView type_lawId ;
	
	private CaseListAdapter caseAdapter;
	private CaseListAdapter lawAdapter;
	private BookListAdapter tuijianAdapter;
	
	@BindView(id = R.id.setch_et_id,click = true)
	private TextView serch_et_id ;
	
	@BindView(id = R.id.case_layId)
	private View case_layId ;
	@BindView(id = R.id.law_layId)
	private View law_layId ;
	
	@BindView(id = R.id.tuijian_layId)
	private View tuijian_layId ;
	
	@BindView(id = R.id.arr_menuId1)
	private ArrowRectangleView arr_menuId1;
	
	@BindView(id=R.id.parent_allLayId)
	private View parent_allLay;
	
	@BindView(id = R.id.fmLayId)
	private View fmLayId ;
	
	@BindView(id = R.id.search_layId,click = true)
	private View search_layId;
	
	@BindView(id = R.id.serch_imgId)
	private ImageView serch_imgId ;
	
	@BindView(id = R.id.fgt_regulation_listviewId)
	private MyListView fgt_regulation_listview ;
	
	@BindView(id = R.id.fgt_case_listviewId)
	private MyListView fgt_case_listview ;
	
	@BindView(id=R.id.fgt_case_weinituijian_listviewId)
	private MyListView fgt_case_weinituijian_listview ;
	
	@BindView(id=R.id.case_pull_refresh_view)
	private PullToRefreshView case_pull_refresh_view ;
	
	@BindView(id=R.id.head_title_view_textId, click = true)
	private View head_title_view;

	/**
	 * Screen width in pixels, read once in initWidget and used as the base of every arrow offset.
	 */
	private int screenWidth ;
	
	/**
	 * Pixel values for the arrow offset, computed in initWidget. Arr_padding is twice 15dp,
	 * Arr_margin is 5dp, Arr_OffSetX is 9dp, and caseLabelWidth is the measured width of the
	 * two-character tab label.
	 */
	private int Arr_padding ,Arr_margin ,Arr_OffSetX ,caseLabelWidth ;


	@BindView(id=R.id.progress_waitId)
	private MyProgressDialog progress_waitId ;
	
	// 区分搜索的类型:法条（法规）和案例,默认是法条
	private int searchType = 1;

	
	@BindView(id = 2131297030)
	private ImageView shadowImage ;
	
	/**
	 * Totals from the last successful response. caseNum is clamped to zero or more, and lawNum is
	 * stored as received.
	 */
	private long caseNum ,lawNum ;
	
	/**
	 * Every recommended book from the last response. tuijianshow holds only the slice that is on
	 * screen for the current tab.
	 */
	private List<Book> tuijian;
	
	KJHttp kjh ;
	
	private CaseBroadcastReceiver receiver ;
	
	String TAG = "--FgtCase--" ;
	
	/**
	 * isFirstRequest allows one automatic retry after a failure. isLoadDataSuccess records the
	 * outcome of the last response. isRefreshing marks a pull or broadcast-driven load, so that a
	 * failure also resets the pull header.
	 */
	private boolean isRecharge = false ,isLoadDataSuccess = false ,isFirstRequest = true;
	
	private List<Book>  tuijianshow = new ArrayList<Book>() ;
	
	/**
	 * Handles three actions: it updates the cart badge, reloads when connectivity returns, or
	 * redraws the book list.
	 */
	public class CaseBroadcastReceiver extends BroadcastReceiver {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			
			if (intent.getAction().equals("broadcast_action_update_cart_count")) {
				
				int cart_count = intent.getIntExtra("cart", 0);
				
				KJLoger.log(TAG, " 收到cart数量改变的广播 cart_count = "+cart_count);
				
				MyUtil.resetTextStyle(head_title_view_shop_cart_count, cart_count);
				
			}else if(intent.getAction().equals("ACTION_INTENET_FROM_NO_TO_HAS")){
				
				KJLoger.log(TAG, "收到广播") ;
				
				// Reloads only when no books are on screen, so content already showing is not
				// fetched again each time the network comes back.
				if (null == tuijianshow || tuijianshow.size() == 0) {
					
					isRefreshing = true ;
					
					loadData(true);
				}
				
			}else if(intent.getAction().equals("broadcast_action_update_search_page") && null != tuijianAdapter){
				
				tuijianAdapter.notifyDataSetChanged();
			}
		}
	}
	
	/**
	 * Redraws the book rows after a login change, so any per-user state drawn by the adapter is
	 * current.
	 */
	public void updateLoginInfo() {
		super.updateLoginInfo();
		if (null != tuijianAdapter) {
			tuijianAdapter.notifyDataSetChanged();
		}
	}
	
	public void onAccountLose() {
		super.onAccountLose();
		if (null != tuijianAdapter) {
			tuijianAdapter.notifyDataSetChanged();
		}

	}
	
	boolean isRefreshing = false ;
	
	@Override
	public View inflaterView(LayoutInflater inflater, ViewGroup container,
			Bundle bundle) {
		View view = inflater.inflate(R.layout.fgt_case, container, false);
		return view;
	}

	@Override
	public void initData() {
		super.initData();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("broadcast_action_update_cart_count");
		intentFilter.addAction("ACTION_INTENET_FROM_NO_TO_HAS") ;
		intentFilter.addAction("broadcast_action_update_search_page") ;
		receiver = new CaseBroadcastReceiver();
		registerBroadCast(receiver, intentFilter);
		// The error view's retry shows the loading state again and takes the same path as a
		// pull-down refresh.
		progress_waitId.setOnRefreshListener(new MyProgressDialog.RefreshListener() {
			
			@Override
			public void onRefresh() {
				
				progress_waitId.showLoading();
				
				onHeaderRefresh(case_pull_refresh_view);
			}
        });
	}


	@Override
	public void initWidget(View parentView) {
		super.initWidget(parentView);

		MyUtil.applyBoldStroke(type_caseId);
		MyUtil.applyBoldStroke(type_lawId);
		MyUtil.applyBoldStroke((TextView) parentView.findViewById(R.id.recommond_case_title) );
		MyUtil.applyBoldStroke((TextView) parentView.findViewById(R.id.recommond_lay_title) );
		MyUtil.applyBoldStroke((TextView) parentView.findViewById(R.id.title_hot_book) );
		
		
		// 适配状态栏
		adapterStateBar(parentView);
		
		changeText(R.string.first_page_search);
		
		progress_waitId.setVisibility(View.VISIBLE);
		
		case_pull_refresh_view.setVisibility(View.GONE);
		
		fmLayId.setVisibility(View.GONE);
		
		serch_et_id.setFocusable(true);
		
		search_layId.setFocusable(true);
		
		serch_imgId.setFocusable(false);
		
		
		// The arrow view is measured and the pixel constants are computed before the first
		// setArrOffsetX, which depends on all of them. The default offset points at the law tab.
		arr_menuId1.measure(0, 0);
		int mPopupWinowsWidth = DensityUtils.getScreenW(getActivity());

		screenWidth = mPopupWinowsWidth;
		
		Log.d("test", " width = " + screenWidth);
		
		Log.d("test", " screenWidth = " + mPopupWinowsWidth);
		
		Arr_padding = DensityUtils.dip2px(getActivity(), 15.0F) * 2;

		Arr_margin = DensityUtils.dip2px(getActivity(), 5.0F);

		Arr_OffSetX = DensityUtils.dip2px(getActivity(), 9.0F);
		
		// Example, assuming density 3 and a 1080px screen: padding is 90, margin is 15, offset is
		// 27 and the label is 84px wide, so the default arrow offset is 1080 + 27 − 90 − 15 − 42 =
		// 960.
		caseLabelWidth = (int) type_caseId.getPaint().measureText("案例");
		
		// 设置默认的箭头偏移
		arr_menuId1.setArrOffsetX(screenWidth + Arr_OffSetX - Arr_padding - Arr_margin - caseLabelWidth/2);
		
		shadowImage.setVisibility(View.INVISIBLE);
		
		fgt_case_weinituijian_listview.setFocusable(false) ;
		
		fgt_case_weinituijian_listview.setHeaderDividersEnabled(false);
		
		fgt_case_weinituijian_listview.setFooterDividersEnabled(false);
		// 恢复常用数字样式
		MyUtil.resetTextStyle(head_title_view_shop_cart_count, AppConstants.cartCount);

		// The position indexes tuijianshow, the list the adapter shows. Request code 400 is the
		// one that onActivityResult checks.
		fgt_case_weinituijian_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					@SensorsDataInstrumented
					public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
						Intent bookDetail = new Intent(getActivity(), ActBookDetail.class);
						bookDetail.putExtra("bookId", tuijianshow.get(position).getId()); // 书籍id
						bookDetail.putExtra("type", 7);
						bookDetail.putExtra("bookName", tuijianshow.get(position).getTitleCn());
						startActivityForResult(bookDetail, 400);
						SensorsDataAutoTrackHelper.trackListView(arg0, arg1, position);
					}
				});
		
		case_pull_refresh_view.setOnHeaderRefreshListener(this);

		case_pull_refresh_view.setFootCanLoadMore(false);
		
		fgt_case_listview.setFocusable(false) ;
		
		fgt_regulation_listview.setFocusable(false) ;
		
                // The adapter is built on the tuijianshow instance itself, so clearing that list
                // in place followed by notifyDataSetChanged empties the rows.
                tuijianAdapter = new BookListAdapter(tuijianshow, getActivity(),7,false);
				
				tuijianAdapter.setShowPrice(false) ; // 不显示价格

				fgt_case_weinituijian_listview.setAdapter(tuijianAdapter) ;
				
		// The "position" argument (0 for law, 1 for case) picks the starting tab. It defaults to
		// 0.
		Bundle bundle = getArguments();
		
		if (null != bundle) {
			
			currentPosition = bundle.getInt("position", 0) ;
			
			KJLoger.log(TAG, "currentPosition="+currentPosition) ;
		}
		
		// canExecAction must be true before selectType runs. Otherwise selectType only records the
		// position and defers the switch.
		canExecAction = true ;
		
		loadData(false);
		
		selectType(currentPosition);
	}
	
	
	// 请求案例搜索
	public void loadData(boolean haveCache) {
		
		// The HTTP client is created lazily and reused across loads. onDestroy sets it back to
		// null.
		if (kjh == null) {
			
			kjh = new KJHttp();
		}
		
		kjh.l(ApiUrls.SEARCH_HOME, null, !haveCache, new HttpCallBack() {
			
			public void onFailure(int errorNo, String strMsg) {
				
				super.onFailure(errorNo, strMsg);
				
				// Only the first failure triggers an automatic loadData(true). Later failures fall
				// through to the error handling below.
				if (isFirstRequest) {
					
					isFirstRequest = false ;
					
					loadData(true) ;
				}
				
				isLoadDataSuccess = false ;

				KJLoger.log(TAG,"案例搜索失败:" + strMsg);

				if (isRefreshing) {
					
					case_pull_refresh_view.resetHeaderView();
					
					isRefreshing = false ;
				}

				// If books are already showing, the error is silent and the old content stays.
				// Otherwise the error view replaces the hidden content with a prompt to pull down
				// and refresh.
				if (null != tuijianshow && tuijianshow.size() > 0) {
					progress_waitId.setVisibility(View.GONE);
				} else {
					progress_waitId.showRequestError();
					progress_waitId.setRequstErr("请求失败，下拉刷新试试！");
					if (case_pull_refresh_view.getVisibility() != View.GONE) {
						case_pull_refresh_view.setVisibility(View.GONE);
					}
				}
			}

			public void onSuccess(String t) {
				super.onSuccess(t);
				isLoadDataSuccess = true ;
				isRefreshing = false ;
				
				if (case_pull_refresh_view.getVisibility() != View.VISIBLE) {
					case_pull_refresh_view.setVisibility(View.VISIBLE);
				}
				// 隐藏头布局
				case_pull_refresh_view.resetHeaderView();
				
				KJLoger.log(TAG, "案例搜索到的数据=" + t);
				
				AllSearchResponse searchResult = new Gson().fromJson(t, AllSearchResponse.class);
				
				// Only state 100 is treated as data. Any other state hides the content and shows
				// the same request-error prompt as a failure.
				if (searchResult.getState() == 100) {

					progress_waitId.setEmptyVisible(false);
					
					fgt_case_listview.setFocusable(false) ;
				
					fgt_regulation_listview.setFocusable(false) ;
					
					SearchAllBean searchAllBean = searchResult.getData();
					
					List<CaseBean> cases = searchAllBean.getCases();
					
					List<LawBean> laws = searchAllBean.getLaws();
					
					// A cache-bypassing load first empties the book slice. If the new response has
					// no books, updateTuijian leaves it empty.
					if (haveCache) {
						
						tuijianshow.clear();
						
						if (null != tuijianAdapter) {
							tuijianAdapter.notifyDataSetChanged();
						}
					}
					
					//--------法条
					if (null != laws && laws.size() > 0) {
						// Each adapter is created on the first non-empty result and updated in
						// place after that. An empty or null list leaves the previous rows
						// untouched.
						if (null == lawAdapter) {
							
							lawAdapter = new CaseListAdapter(laws ,getActivity(),1);
							
							fgt_regulation_listview.setAdapter(lawAdapter);
							
						} else {
							lawAdapter.setLaws(laws);
						}
					}
					
					//------案例
					if (null != cases && cases.size() > 0) {
						// 获取到数据
						if (null == caseAdapter) {
							caseAdapter = new CaseListAdapter(cases ,getActivity());
							caseAdapter.setListType(2) ;
							fgt_case_listview.setAdapter(caseAdapter);
						} else {
							caseAdapter.setCases(cases);
						}
					}
					
					tuijian = searchAllBean.getBooks() ;
					
					// 刷新推荐栏目数据
					updateTuijian();
					
					lawNum = searchAllBean.getLawTotal();
					
					caseNum = searchAllBean.getTotal();

					// A negative total is shown as 0 in the caption rather than as a negative
					// count.
					if (caseNum < 0) {
						caseNum = 0;
					}
					
					KJLoger.log(TAG,"caseNum = "+ caseNum);

					refreshTitle() ;
					
				} else {
					// 解析未获取到数据
					if (case_pull_refresh_view.getVisibility() != View.GONE) {
						case_pull_refresh_view.setVisibility(View.GONE);
					}
					progress_waitId.showRequestError();
					progress_waitId.setRequstErr("请求失败，下拉刷新试试！");
				}
				
				if(!haveCache){
   				    // 第一次加载，获取的是缓存数据，再重新加载一次
					KJLoger.log(TAG,"使用缓存数据，进行刷新");
					loadData(true) ;
				}
			}
		});
	}
	
	/**
	 * Picks at most two books for the current tab. With five books, the case tab (type 2) gets
	 * items 0–1 and the law tab gets items 2–3. With three books the law tab falls back to 0–1,
	 * and with one book both tabs show that single book. An empty or null list keeps the previous
	 * slice.
	 */
	private void updateTuijian(){
		// 刷新推荐栏目数据
		if(null != tuijian && tuijian.size() > 0){
			
			tuijianshow.clear() ;
			
			if (searchType == 2) {
				
				if (tuijian.size() < 2) {
					
					tuijianshow.addAll(tuijian);
					
				} else {
					
					tuijianshow.addAll(tuijian.subList(0, 2));
					
				}
			} else {
				
				if (tuijian.size() >= 4) {
					
					tuijianshow.addAll(tuijian.subList(2, 4));
					
				} else {
                                                   // 本来这里只需要小于4就会出现访问越界的情况
						   if (tuijian.size() < 2) {
							
							tuijianshow.addAll(tuijian);
							
						} else {
							
							tuijianshow.addAll(tuijian.subList(0, 2));
							
						}
				}
			}
			
			if(null == tuijianAdapter ){
				tuijianAdapter = new BookListAdapter(tuijianshow,getActivity() ,7,false) ;
				fgt_case_weinituijian_listview.setAdapter(tuijianAdapter);
			}else{
				tuijianAdapter.setBookList(tuijianshow);
			}
		}
	}
	
	/**
	 * Example: with searchType 2 and caseNum 120 the caption reads "已收录案例120篇". Any other type
	 * shows the law total.
	 */
	private void  refreshTitle(){ 
	     serch_et_id.setText("已收录" + (searchType == 2 ? "案例" + caseNum : "法规" + lawNum) + "篇");
	}
	
	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);

		switch (v.getId()) {
		
		
		// The case offset also subtracts a full label width plus 40dp. In the 1080px example this
		// is 1080 + 27 − 90 − 15 − (84 + 120 + 42) = 756, which moves the arrow left onto the case
		// tab.
		case R.id.type_caseId:
			// 切换至案例至上
			arr_menuId1.setArrOffsetX(screenWidth + Arr_OffSetX - Arr_padding - Arr_margin - (caseLabelWidth + DensityUtils.dip2px(getActivity(), 40) + caseLabelWidth / 2));
			
			// 设置类型 箭头滑动到
			searchType = 2;
			
			updateTabs(searchType);
			
			break;
		case R.id.type_lawId:
			// 切换至法条至上
			arr_menuId1.setArrOffsetX(screenWidth + Arr_OffSetX - Arr_padding - Arr_margin - caseLabelWidth / 2);
			
			searchType = 1;
			
			updateTabs(searchType);
			
			break;
			
		// All four search entry points open the search screen with the current searchType. Without
		// a network connection they only show a toast.
		case R.id.case_serch_layId:
		case R.id.setch_et_id:
		case R.id.search_layId:
			case R.id.head_title_view_textId:
			// 开始搜索
			if(!MyUtil.isNetworkConnected(getActivity())){
				MyUtil.showToast(getActivity(), R.string.no_intnet_tips);
				return;
			}
			
			Intent intent = new Intent(getActivity(), ActSearchCase.class);
			intent.putExtra("type", searchType);
			startActivity(intent);
			break;
		}
	}
	
	// 更新tab显示内容
		private void updateTabs(int tabIndex){
			
			// Only 2 selects the case layout. Every other value shows the law layout, matching the
			// handling in updateTuijian and refreshTitle.
			if(tabIndex == 2){
				
				MyUtil.setTextColorRes(getActivity(), type_caseId, R.color.higtlight) ;
				MyUtil.setTextColorRes(getActivity(), type_lawId, R.color.black) ;
				
				if(case_layId.getVisibility() == View.GONE){
					case_layId.setVisibility(View.VISIBLE) ;
				}
				
				if(law_layId.getVisibility() == View.VISIBLE){
					law_layId.setVisibility(View.GONE) ;
				}
				
			}else{
				
				MyUtil.setTextColorRes(getActivity(), type_caseId, R.color.black) ;
				MyUtil.setTextColorRes(getActivity(), type_lawId, R.color.higtlight) ;
				
				if(case_layId.getVisibility() == View.VISIBLE){
					case_layId.setVisibility(View.GONE) ;
				}
				
				if(law_layId.getVisibility() == View.GONE){
					law_layId.setVisibility(View.VISIBLE) ;
				}
			}
			
			refreshTitle() ;
			
			updateTuijian();
			
			// Every tab change, whether from a click or from selectType, sends one button-click
			// event carrying the tab's type name.
			SaEventTracker.trackButtonClick(new ClickEvent("法例", "", "栏目按钮", MyUtil.getTypeName(tabIndex))) ;
		}
		
		int currentPosition ;
		/**
		 * isDelayExec marks a selectType call that came in before initWidget finished. onResume
		 * replays it.
		 */
		private boolean isDelayExec =false ,isOnResume =false,canExecAction = false ;
		
		/**
		 * Callable from outside before the view exists. The position is stored first, so the later
		 * replay uses the most recent value.
		 */
		public void selectType(int position) { 
			currentPosition = position;
			
			if (!canExecAction) {
				
				isDelayExec = true ;
				
				return ;
			}
			
			isDelayExec = false ;
			
			// Positions other than 0 and 1 change nothing, although currentPosition keeps the
			// value.
			if (position == 0) {
				// 切换至法条至上
				arr_menuId1.setArrOffsetX(screenWidth + Arr_OffSetX - Arr_padding - Arr_margin  - (caseLabelWidth)/2);
				
				searchType = 1;
				
				updateTabs(searchType);
				
			}else if(position == 1){
				
				// 切换至案例至上
				arr_menuId1.setArrOffsetX(screenWidth + Arr_OffSetX - Arr_padding - Arr_margin - (caseLabelWidth + DensityUtils.dip2px(getActivity(), 40) + (caseLabelWidth)/2));
				
				searchType = 2;
				
				updateTabs(searchType) ;
			}
			
		}

		@Override
		public void onHeaderRefresh(PullToRefreshView view) {
			// Marks the load as a refresh so that a failure also resets the pull header. It
			// bypasses the cached response path that initWidget's first load uses.
			isRefreshing = true ;
			loadData(true);
		}
		
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			KJLoger.log(TAG, "requestCode = "+requestCode+" resultCode =  "+resultCode) ;
			// Only result code 401 from the book detail screen opened by an item click redraws the
			// book rows.
			if (requestCode == 400) {
				if (resultCode == 401) {
					if (null != tuijianAdapter) {
						tuijianAdapter.notifyDataSetChanged();
					}
				}
			}
		}
		
		@Override
		public void onDestroy() {
			super.onDestroy();
			// Unregisters the receiver created in initData through the host activity, then drops
			// the HTTP client.
			if(receiver != null)
			getActivity().unregisterReceiver(receiver);
		    if (null != kjh) {
		    	kjh.f();
		    	kjh = null ;
			}
		}

		public void onResume() {
			super.onResume();
			// Applies a tab switch that selectType deferred because the view was not ready when it
			// was called.
			if (isDelayExec && canExecAction) {
				selectType(currentPosition) ;
			}
		};
}
