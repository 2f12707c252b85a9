/*
 * Backs one tab of the home screen with a list of books fetched from the server, either by content
 * type or, when the type is 4, by module id. loadBooks sends the request and, on a state-100
 * reply, replaces the shared books list and calls updateAdapter, which binds BookAdapter and hands
 * the list to MainActivity through notifyActivity. Loading is driven by initData (type 1 loads at
 * once), setUserVisibleHint, loadIfEmpty and requestLoad, and the dataInited, visibleLoaded and
 * pendingLoad flags decide which of these actually fire. MainActivity's loading state is switched
 * on and off around each request through setActivityLoading.
 */
package zenmemex.phonelawyer.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.ArrayList;
import java.util.List;

import app.util2.ImageLoader;

import app.home.BaseFragment2;

import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.activitys.MainActivity;
import zenmemex.phonelawyer.allbean.Author;
import zenmemex.phonelawyer.allbean.Book;
import zenmemex.phonelawyer.allbean.BookResponse;
import zenmemex.phonelawyer.allbean.MyBaseAdapter;
import zenmemex.phonelawyer.sa.SaEventTracker;
import zenmemex.phonelawyer.utils.BaseHttp;
import zenmemex.phonelawyer.utils.MyUtil;
import zenmemex.phonelawyer.xlistview.XListView;

import app.common.ApiUrls;

import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.DensityUtils;
import org.kymjs.kjframe.utils.KJLoger;

public class FgtTypeList extends BaseFragment2 implements XListView.XListViewListener {
	/**
	 * Read from the "type" argument; 1 loads during initData, 4 switches to module mode, and any
	 * other value is sent as the "type" query parameter.
	 */
	public int contentType;
	public String moduleId;
	/**
	 * Page size used only by getPageBooks to slice the already loaded list.
	 */
	public final int pageSize = 4;

	@BindView(id = R.id.listviewId)
	public ListView listView;

	public BookAdapter adapter;

	/**
	 * Single list shared by the adapter and MainActivity; each successful reply clears and refills
	 * it in place rather than replacing the reference.
	 */
	public List<Book> books = new ArrayList<Book>();
	/**
	 * 1-based page number; loadBooks puts it back to 1 on every request.
	 */
	public int pageIndex = 1;
	public BaseHttp http;
	public boolean dataInited = false;//标识
	/**
	 * Set once a load has been started because the tab became visible (or at init for type 1), so
	 * later visibility changes do not reload again.
	 */
	public boolean visibleLoaded = false;//标识
	/**
	 * Set by requestLoad(false) so that the next visible hint reloads even though visibleLoaded is
	 * already true.
	 */
	public boolean pendingLoad;
	public boolean useModuleId;
	public boolean loading = false;
	/**
	 * True only after a reply left books empty while pageIndex was above 1; onLoadMore then does
	 * nothing.
	 */
	public boolean noMoreData = false;
	public int totalHeight = 0;
	/**
	 * Message what == 1 triggers onLoadMore; other messages are ignored.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				onLoadMore();
			}
		}
	};
	
	/**
	 * The argument keys written here must match the ones initData reads, including the "moudleId"
	 * spelling.
	 */
	public static FgtTypeList newInstance(int contentType, String moudleId) {
		FgtTypeList fragment = new FgtTypeList();
		Bundle args = new Bundle();
		args.putInt("type", contentType);
		args.putString("moudleId", moudleId);
		fragment.setArguments(args);
		return fragment;
	}
	
	public  void scrollToTop() {
		if (listView == null) {
			return;
		}
		KJLoger.log("debug", "scrollToTop");
		// The selection is applied 500 ms later, after the list has had time to lay out the new
		// data.
		listView.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				listView.setSelection(0);
			}
		}, 500);
	}

	public final void updateAdapter() {

		boolean hasContent = !MyUtil.isEmptyValue(books);
		// An empty list on page 1 is an empty result, not the end of paging, so noMoreData stays
		// false then.
		if (!hasContent && pageIndex > 1) {
			noMoreData = true;
		} else {
			noMoreData = false;
		}
		// The adapter is created and attached only once; later calls just push the same list into
		// it.
		if (adapter == null) {
			adapter = new BookAdapter(books, useModuleId);
			listView.setAdapter(adapter);

		}
		adapter.setData(books);
		listView.setFocusable(false);
		notifyActivity();
	}
	
	public void setModuleId(String moduleId) {
		this.moduleId = moduleId;
	}

	public final List<Book> getPageBooks(int index) {

		if (MyUtil.isEmptyValue(books)) {
			return null;
		}
		// Index is 1-based: with 10 books, index 3 gives start 8 and end 12, clamped to 10,
		// returning the last 2 books; index 4 gives start 12, past the end, so null.
		int start = (index - 1) * pageSize;
		if (start > books.size() - 1) {
			return null;
		}
		int end = index * pageSize;
		if (end > books.size() - 1) {
			end = books.size();
		}
		KJLoger.log("debug", "pageIndex：" + index + "start=" + start + "end=" + end);
		// subList returns a view backed by books, so it changes when books is cleared or refilled.
		return books.subList(start, end);
	}

	@Override
	public void initData() {
		super.initData();

		Bundle args = getArguments();
		if (args != null) {
			contentType = args.getInt("type");
			moduleId = args.getString("moudleId");
		}
		// Module mode also selects the compact row layout in BookAdapter and the height
		// measurement in notifyActivity.
		useModuleId = contentType == 4;

		if (contentType == 1) {
			loadBooks(true);
			visibleLoaded = true;
		}

		// Marks that arguments are read, so setUserVisibleHint may start loading from now on.
		dataInited = true;
	}

	@Override
	public void initWidget(View parentView) {
		super.initWidget(parentView);
	}

	public final void loadBooks(boolean startLoading) {
		// Only callers that pass true show MainActivity's loading state; every path of the
		// callback below switches it off except a null response.
		setActivityLoading(startLoading);
		loading = false;

		pageIndex = 1;
		if (http == null) {
			http = new BaseHttp();
		}
		if (useModuleId) {
			// The same BaseHttp instance is reused across requests, so parameters are added to it
			// again on each call.
			http.addGetParam("moudleId", moduleId + "");
		}else {
			http.addGetParam("type", contentType + "");
		}
		String url = useModuleId ? ApiUrls.MODULE_BOOK_LIST : ApiUrls.TYPE_BOOK_LIST;
		http.j(url, new HttpCallBack() {
			@Override
			public void onFailure(int errorNo, String strMsg) {
				super.onFailure(errorNo, strMsg);
				MyUtil.showToastOnMain(getActivity(), "请求失败");
				setActivityLoading(false);
			}

			@Override
			public void onSuccess(String response) {
				super.onSuccess(response);
				if (response == null) {
					return;
				}
				BookResponse object = null;
				try {
					object = new Gson().fromJson(response, BookResponse.class);
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
					MyUtil.showToastOnMain(getActivity(), "请求失败");
					setActivityLoading(false);
					return;
				}
				if (object == null) {
					setActivityLoading(false);
					return;
				}
				// State 100 is taken as success; the list is emptied first so a reply with no data
				// clears the tab.
				if (object.getState() == 100) {
					ArrayList<Book> data = object.getData();
					books.clear();
					if (data != null && data.size() > 0) {
						books.addAll(data);
					}
					updateAdapter();

				} else {
					MyUtil.showToastOnMain(getActivity(), "请求失败");
				}
				setActivityLoading(false);
			}

		});
	
	}

	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
		// Stops paging once a reply beyond page 1 came back empty.
		if (noMoreData) {
			return;
		}
		pageIndex++;
		KJLoger.log("debug", "刷新 的 pageIndex==" + pageIndex);
		// Reloads without showing the activity's loading state.
		loadBooks(false);
	}
	@Override
	public View inflaterView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fgt_type_list, container, false);
		return view;
	}


	//只有界面可见即展示的tab需要读取网络
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		KJLoger.log("debug", "getUserVisibleHint()=" + getUserVisibleHint());
		if (dataInited) {
			// Loads only when visible and either never loaded or a deferred load was requested;
			// both flags are set before the request so repeated hints do not send it twice.
			if (getUserVisibleHint() && (!visibleLoaded || pendingLoad)) {
				visibleLoaded = true;
				pendingLoad = false;
				loadBooks(true);
			}
		}
	}

	/**
	 * Sums the item heights plus one divider per item. The sum is computed before returning.
	 */
	public int measureTotalHeight(final int diviHeight) {
		totalHeight = 0;
		final ListAdapter listAdapter = listView.getAdapter();
		// The Runnable is run directly on the calling thread, so totalHeight is complete when
		// returned.
		new Runnable() {
			
			@Override
			public void run() {
				for (int i = 0; i < listAdapter.getCount(); i++) {
					// listAdapter.getCount()返回数据项的数目
					View listItem = listAdapter.getView(i, null, listView);
					// 计算子项View 的宽高
					if (listItem != null) {
						listItem.measure(0, 0);
						// 统计所有子项的总高度
						totalHeight += listItem.getMeasuredHeight();
					}
				}
				if (diviHeight > 0) {
					// One divider per item: 3 rows of 100 px with a 15 px divider give 300 + 45 =
					// 345.
					totalHeight += listAdapter.getCount() * diviHeight;
				}
				KJLoger.log("debug", "  totalHeight=" + totalHeight);
			}
		}.run();
		return totalHeight;
	}

	public void loadIfEmpty() {
		// Only refetches after a visibility-triggered load has happened and the list is still
		// empty.
		if (visibleLoaded && MyUtil.isEmptyValue(books)) {
			KJLoger.log("debug", "     judgeAndLoad");
			loadBooks(true);
		}
	}
	
	public void notifyActivity() {
		if (adapter == null) {
			return;
		}
		if (getActivity() instanceof MainActivity) {
			MainActivity mainActivity = (MainActivity) getActivity();
			// The list height is measured only in module mode, with a 15 dp divider converted to
			// pixels; otherwise 0 is passed.
			mainActivity.updateHomeBooks(books, useModuleId, useModuleId ? measureTotalHeight(DensityUtils.dip2px(getActivity(), 15)) : 0);
		}
		
	}

	public void requestLoad(boolean requestLoad) {
		// False defers the load: pendingLoad makes the next visible hint fetch the list.
		if (requestLoad) {
			loadBooks(false);
		}else {
		 pendingLoad = true;
		}
	}
	
	public void notifyDataChanged() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Row binding for books; compact rows (module mode) show brief and link and open the link on
	 * click, full rows show type, price, authors and open a detail screen.
	 */
	public class BookAdapter extends MyBaseAdapter<Book> {
		public boolean compact;

		public BookAdapter(List<Book> datas, boolean compact) {
			super(datas);
			this.compact = compact;
		}

		public class ViewHolder {
			public TextView titleView;
			public TextView subtitleView;//简介
			public TextView typeView;
			public ImageView coverView;
			public TextView priceView;
			public TextView paperPriceView;
			public LinearLayout authorContainer;
			public TextView urlView;
			public TextView newBookTag;
		}


		public final void setAuthorText(Book entity, TextView authorView) {
			List<Author> authors = entity.getAuthorList();
			if (MyUtil.isEmptyValue(authors)) {
				authorView.setText("");
			}else {
				Author author = authors.get(0);
				if (author == null || MyUtil.isEmptyValue(author.getNameCn())) {
					authorView.setText("");
				}else  {
					// Available author width is the screen width minus 58 dp and a scaled width of
					// 181 units.
					int borderWidth = MyUtil.widthScaleToPx(getActivity(), 181);
					int authorWidth = DensityUtils.getScreenW(getActivity()) - DensityUtils.dip2px(getActivity(), 58) - borderWidth;
					// Types 8 and 9 with no style get "著", written back into the Book so later
					// binds see it too.
					if (MyUtil.isEmptyValue(entity.getStyle())) {
						if (entity.getType() == 8 || entity.getType() == 9) {
							entity.setStyle("著");
						}
					}
					authorView.setText(MyUtil.buildAuthorText(authorView, "", " " + entity.getStyle(), authorWidth, authors, false, false));
				}
			}
		}
		
		public final void bindViews(ViewHolder holder, View convertView) {
			holder.titleView = (TextView) convertView.findViewById(R.id.main_adapter_titleviewId);
			holder.subtitleView = convertView.findViewById(R.id.main_adapter_contentId);
			holder.coverView = convertView.findViewById(R.id.main_adapter_imagId);
			holder.urlView = convertView.findViewById(R.id.url);
			holder.typeView = convertView.findViewById(R.id.source_type);
			holder.priceView = convertView.findViewById(R.id.cart_moneyId);
			holder.paperPriceView = convertView.findViewById(R.id.cart_money_rightId);
			holder.authorContainer = convertView.findViewById(R.id.ll_author);
			// The paper price view is struck through once at creation, so recycled rows keep it.
			MyUtil.setStrikeThrough(holder.paperPriceView);
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			// compact is fixed per adapter, so a recycled view always came from the same layout
			// and its tag is a ViewHolder of that layout.
			if (compact) {
				if (convertView == null) {
					holder = new ViewHolder();
					convertView = getActivity().getLayoutInflater().inflate(R.layout.bottom_type_library_item, parent, false);
					bindViews(holder, convertView);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				
			} else {
				if (convertView == null) {
					holder = new ViewHolder();
					convertView = getActivity().getLayoutInflater().inflate(R.layout.bottom_type_adapter_item, parent, false);
					bindViews(holder, convertView);
					// Only the full layout binds the new-book tag; in compact rows it stays null.
					holder.newBookTag = (TextView) convertView.findViewById(R.id.source_new_book_type);
					convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
			}
			
			final Book book = (Book) getItem(position);
			if (book == null) {
				return convertView;
			}
			if (holder.titleView != null) {
				MyUtil.setTextAndUpdate(holder.titleView,book.getTitleCn());
			}
			
			if (!compact) {
				List<Author> authors = book.getAuthorList();
				MyUtil.setTextRes(holder.typeView, MyUtil.getTypeNameResId(book.getType()));
				MyUtil.setViewHeightByRatio(getActivity(), holder.coverView, 180, 0.0F);
				
				MyUtil.setTextSafe(holder.priceView, MyUtil.isEmptyValue(book.getPrice()) ? "" : "¥" + book.getPrice());
				String paperPrice = book.getPaperPrice();
				// The paper price shows only when present and strictly above the price: price 20
				// with paper 30 shows it, 30 with 30 hides it.
				boolean paperPriceAvail = !MyUtil.isEmptyValue(paperPrice) && !(MyUtil.toFloat(book.getPrice()) >= MyUtil.toFloat(paperPrice));
				MyUtil.setVisibilityIfChanged(holder.paperPriceView, paperPriceAvail ? View.VISIBLE : View.GONE);
				MyUtil.setTextSafe(holder.paperPriceView, MyUtil.isEmptyValue(book.getPaperPrice()) ? "" : "¥" + book.getPaperPrice());
				
				if (MyUtil.isEmptyValue(book.getStyle())) {
					if (book.getType() == 8 || book.getType() == 9) {
						book.setStyle("著");
					}
				}
				// Type 3 shows authors as one ellipsized HTML line; the container is emptied first
				// so a recycled row does not collect extra views.
				if (book.getType() == 3) {
					String authorText = MyUtil.buildAuthorLine(authors);
					TextView tv = new TextView(getActivity());
					tv.setTextSize(12);
					tv.setSingleLine(true);
					tv.setEllipsize(TextUtils.TruncateAt.END);
					MyUtil.setTextColorRes(getActivity(), tv, R.color.colo_6666);
					tv.setText(Html.fromHtml(authorText));
					holder.authorContainer.removeAllViews();
					holder.authorContainer.addView(tv);
				} else {
					int borderWidth = MyUtil.widthScaleToPx(getActivity(), 181);
					// Same width rule as setAuthorText but with 88 dp reserved instead of 58 dp.
					int authorWidth = DensityUtils.getScreenW(getActivity()) - DensityUtils.dip2px(getActivity(), 88) - borderWidth;
					MyUtil.fillFilteredAuthorTags(holder.authorContainer, getActivity(), authors, authorWidth, book.getStyle(), false, R.color.colo_6666);
				}
			} else {
				holder.subtitleView.setText("" + book.getBrief());
				MyUtil.setTextSafe(holder.urlView, book.getUrl());
			}
			// Holds either the image URL string or a bundled drawable id; types 1, 2, 9 and 4
			// replace the URL with a fixed cover.
			Object picPlaceholder = book.getImgUrl();
			int type = book.getType();
			switch (type) {

				// Types 1 and 2 also replace the subtitle with the provenance text, in both
				// layouts.
				case 1:
					picPlaceholder = R.mipmap.ic_cover_law;
					holder.subtitleView.setText(book.getProvenance());//来源
					break;
				case 2:
					picPlaceholder = R.mipmap.ic_cover_case;
					holder.subtitleView.setText(book.getProvenance());//来源
					break;
				case 9:
					picPlaceholder = R.mipmap.ic_cover_fanben;
					break;
				case 4:
					picPlaceholder = R.mipmap.ic_cover_info;
					break;
				default:
					break;
			}
			ImageLoader.load2(getActivity(), picPlaceholder, holder.coverView, 7);
			MyUtil.setVisibilityIfChanged(holder.newBookTag, book.isNewBook() ? View.VISIBLE : View.GONE);

			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SaEventTracker.trackViewClick(v, position);
					// Compact rows open the book's URL; full rows open a screen chosen by type and
					// id, passing this fragment's page name.
					if (compact) {
			    		MyUtil.openUrl(getActivity(),book.getUrl());
					} else {
				        MyUtil.createIntent(getActivity(), book.getType(), book.getId(), book.getTitleCn(), getPageName(), "", true);
					}
					SensorsDataAutoTrackHelper.trackViewOnClick(v);
				}

			});

			return convertView;
		}

	}

	/**
	 * Does nothing when the fragment is not attached to a MainActivity.
	 */
	public final void setActivityLoading(boolean startLoading) {
		if (getActivity() instanceof MainActivity) {
			MainActivity mainActivity = (MainActivity) getActivity();
			mainActivity.updateHomeFragmentState(startLoading);
		}
	}

}
