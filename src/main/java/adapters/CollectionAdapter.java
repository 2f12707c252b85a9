/*
 * Backs a list of favorited or recently viewed Book items, inflating collection_item rows and
 * caching each row's views in a ViewHolder kept in the row's tag. getView reads the book's type
 * number and passes it to helpers that size and fill the cover, set the description or author
 * text, show the cart and purchase buttons, and draw date headers in history mode. It then sets up
 * either the restore button (edit mode) or the long-click callback, and routes row taps to
 * openByType. Cart state is read per current user from the local database and decides which
 * buttons appear. restoreBook changes the shared books list and reports emptiness to
 * emptyListener.
 */
package adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

import app.common.ApiUrls;
import app.config.AppConstants;
import app.data.DbManager;
import app.data.LocalDbHelper;
import app.util2.CartUtil;
import app.util2.ProductChangeHelper;
import app.util2.ImageLoader;
import callback.HttpCallback;
import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.activitys.ActAuthorDetail;
import zenmemex.phonelawyer.activitys.ActBookDetail;
import zenmemex.phonelawyer.activitys.ActBookDetailList;
import zenmemex.phonelawyer.activitys.ActCaseDetail;
import zenmemex.phonelawyer.activitys.ActColumDetail;
import zenmemex.phonelawyer.activitys.ActInfoDetail;
import zenmemex.phonelawyer.activitys.ActOriginDetail;
import zenmemex.phonelawyer.allbean.Author;
import zenmemex.phonelawyer.allbean.Book;
import zenmemex.phonelawyer.allbean.HasBuyModel;
import zenmemex.phonelawyer.allbean.Material;
import zenmemex.phonelawyer.allbean.RecodeModel;
import zenmemex.phonelawyer.allbean.serch.CaseBean;
import zenmemex.phonelawyer.utils.HttpUtil;
import zenmemex.phonelawyer.utils.MyUtil;

import org.kymjs.kjframe.utils.DensityUtils;
import org.kymjs.kjframe.utils.KJLoger;

public class CollectionAdapter extends BaseAdapter {

	/**
	 * Used for inflating rows, as context for every helper and to start detail screens for result;
	 * the constructor casts the given Context, so it must be an Activity or construction throws
	 * ClassCastException.
	 */
	public Activity activity;
	/**
	 * Read by position in getView and bindHeadTime; setBooks and the constructor keep the caller's
	 * list by reference, so restoreBook's removals change that list too. It must not be null
	 * because getCount calls size() on it.
	 */
	public List<Book> books = new ArrayList<Book>();
	/**
	 * When true, rows show and wire the restore button; when false, rows get a long-click handler
	 * instead.
	 */
	public boolean editMode = false;
	/**
	 * Selects history behaviour: history cover sizing, no favorite time, date headers with foot
	 * lines, and history source tags in launch extras.
	 */
	public boolean fromHistory = false;
	/**
	 * Called at the end of openByType, after the launch step, unless the type 14 login requirement
	 * returned early.
	 */
	public ActionDoneListener actionDoneListener;
	public interface ActionDoneListener{
		public void onActionDone();
	}
	/**
	 * Receives whether books is empty after restoreBook removes an item.
	 */
	public interface EmptyListener{
		public void onEmptyChanged(boolean isEmpty);
	}
	public void setBooks(List<Book> books) {
		this.books = books;
		notifyDataSetChanged();
	}
	public EmptyListener emptyListener;
	public final int cellWidthDp = 85;

	public CollectionAdapter(Context activity, List<Book> books) {
		super();
		this.activity = (Activity) activity;
		this.books = books;
	}

	public CollectionAdapter(Context activity, List<Book> list, boolean editMode) {
		this( activity,list);
		this.editMode = editMode;
	}

	public CollectionAdapter(Context activity, List<Book> books,
							 boolean editMode, boolean fromHistory) {
		this(activity, books);
		this.editMode = editMode;
		this.fromHistory = fromHistory;
	}

	public void setItemLongClickListener(ItemLongClickListener l){
		this.itemLongClickListener = l;
	}
	public void setActionDoneListener(ActionDoneListener actionDone){
		this.actionDoneListener = actionDone;
	}

	public void setEmptyListener(EmptyListener l){
		this.emptyListener = l;
	}

	/**
	 * Sizes cover views before images load. In history mode, type 13 gets square views (170 for
	 * the image, 171 for the shape frame) and other types a ratio-based height with the same 170
	 * and 171. Outside history mode, type 6 sizes a stack of three covers at 170, 150 and 130,
	 * with each matching shape one larger, and other types size the single photo at 170 and its
	 * shape at 171.
	 */
	public final void applyCoverLayout(Activity activity,
								  ImageView photo_imageView, ImageView photo_round_imageView,
								  ImageView book_imageView, ImageView book_imageView_center,
								  ImageView book_imageView_bottom, View shapeLayout, View first_shape,
								  View center_shape, View bottom_shape, int type, boolean isFromHistory) {
		if (isFromHistory) {
			if (type == 13) {
				MyUtil.setViewSquare(activity, photo_round_imageView, 170);
			} else {
				MyUtil.setViewHeightByRatio(activity, photo_imageView, 170, 0);
			}
			if (type == 13) {
				MyUtil.setViewSquare(activity, shapeLayout, 171);
			} else {
				MyUtil.setViewHeightByRatio(activity, shapeLayout, 171, 0);
			}
		} else {
			if (type == 6) {
				MyUtil.setViewHeightByRatio(activity, book_imageView, 170, 0);
				MyUtil.setViewHeightByRatio(activity, first_shape, 171, 0);
				MyUtil.setViewHeightByRatio(activity, book_imageView_center,
						150, 0);
				MyUtil.setViewHeightByRatio(activity, center_shape, 151, 0);
				MyUtil.setViewHeightByRatio(activity, book_imageView_bottom,
						130, 0);
				MyUtil.setViewHeightByRatio(activity, bottom_shape, 131, 0);
			} else {
				MyUtil.setViewHeightByRatio(activity, photo_imageView, 170, 0);
				MyUtil.setViewHeightByRatio(activity, shapeLayout, 171, 0);
			}
		}
	}

	/**
	 * History rows hide the time view; favorite rows show "收藏于：" followed by the book's add time
	 * in full date-time format.
	 */
	public final void bindFavoriteTime(boolean isFromHistory, TextView timeTextView, Book book) {
		if (isFromHistory) {
			MyUtil.setVisibilityIfChanged(timeTextView, View.GONE);
		} else {
			MyUtil.setTextSafe(timeTextView,"收藏于："+ MyUtil.formatDateTimeFull(book.getAddTime()));
		}
	}


	@Override
	public int getCount() {
		return books.size();
	}

	@Override
	public Object getItem(int position) {
		return books.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position serves as the id, so ids shift whenever items are removed or reordered.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final Book book = books.get(position);

		final ViewHolder holder;
		// Only a new row inflates the layout and builds a holder; a recycled row reuses the cached
		// holder, so every binding below sets both states of each view it changes.
		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(
					R.layout.collection_item, null);
			holder = new ViewHolder(convertView, book.getType());
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (book == null) {
			return convertView;
		}

		// This one type number chooses the lost styling, cover layout, text, buttons and target
		// screen for the row.
		final int viewType = book.getType();

		//失效
		if ((viewType == 7 || viewType == 10 || viewType == 8) && book.isLose()) {
			// Only types 7, 10 and 8 with isLose set get the lost overlay, 40% alpha on both
			// action buttons and grey text.
			MyUtil.setVisibilityIfChanged(holder.lostView, View.VISIBLE);
			MyUtil.setVisibilityIfChanged(holder.loseTextView, View.VISIBLE);
			holder.cancelView.setAlpha(0.4f);
			holder.deleteView.setAlpha(0.4f);
			MyUtil.setTextColorRes(activity,holder.titleView,R.color.color_8f8f);
			MyUtil.setTextColorRes(activity,holder.contentView,R.color.b3b3b3);
			MyUtil.setTextColorRes(activity,holder.priceView,R.color.color_8f8f);
			MyUtil.setTextColorRes(activity,holder.cartMoneyView,R.color.color_8f8f);
		} else {
			// Each change from the lost branch is reset here, so a recycled row that showed a lost
			// book returns to normal colours and full alpha.
			MyUtil.setVisibilityIfChanged(holder.lostView, View.GONE);
			MyUtil.setVisibilityIfChanged(holder.loseTextView, View.GONE);
			holder.cancelView.setAlpha(1f);
			holder.deleteView.setAlpha(1f);
			MyUtil.setTextColorRes(activity,holder.titleView, R.color.title_color);
			MyUtil.setTextColorRes(activity,holder.contentView, R.color.colo_6666);
			MyUtil.setTextColorRes(activity, holder.priceView, R.color.ff6012);
			MyUtil.setTextColorRes(activity,holder.cartMoneyView, R.color.ff6012);
		}
		//调整cover布局
		applyCoverLayout(activity, holder.photoImage, holder.roundIconImage,
				holder.bookImage, holder.centerPhotoImage, holder.bottomPhotoImage,
				holder.getShapeLayout(), holder.getFirstShape(), holder.getCenterShape(), holder.getBottomShape(), viewType, fromHistory);

		//添加 收藏与浏览历史收藏时间
		bindFavoriteTime(fromHistory, holder.timeView, book);
		bindCover(viewType, holder.bookParent, holder.mulitiPhotoImage, holder.photoImage, holder.roundIconImage,
				holder.bookImage, holder.centerPhotoImage, holder.bottomPhotoImage, activity,
				book.getImgUrl());
		bindDescription(viewType, holder.contentView, book);
		//set titletext
		MyUtil.setTextSafe(holder.titleView,book.getTitleCn());
		// Type 3 labels the open button "学习", every other type "阅读".
		MyUtil.setTextSafe(holder.payView,book.getType() == 3 ? "学习":"阅读");
		//设置按钮组 包括购物车 与立即购买
		bindCartControls(viewType, holder.getButtonGroup(), holder.deleteView, holder.cancelView,
				holder.payView, holder.cartLayout, holder.cartMoneyView, book, position);

		//设置日期分割线
		if(fromHistory){
			// Header and foot-line visibility depend on neighbouring rows' head times, so they are
			// only worked out in history mode.
			bindHeadTime(book, holder.headTimeView,holder.footLine, position);
		}

		//设置选项
		if (editMode) {

			// The restore button is optional in the layout, so a missing view skips it; the
			// listener is rebuilt on each bind so it captures this row's book.
			if(holder.restoreView!=null){
				if(holder.restoreView.getVisibility()!=View.VISIBLE){
					holder.restoreView.setVisibility(View.VISIBLE);
				}
				holder.restoreView.setOnClickListener(new View.OnClickListener() {
					@Override
					@SensorsDataInstrumented
					public void onClick(View v) {
						restoreBook(book);
						SensorsDataAutoTrackHelper.trackViewOnClick(v);
					}
				});
			}

		} else {

			//長按
			convertView.setOnLongClickListener(new View.OnLongClickListener() {
				@Override
				public boolean onLongClick(View v) {
					// Returning true consumes the long press even when no listener is set, so a
					// long press never also fires the row click.
					if(itemLongClickListener!=null){
						itemLongClickListener.onItemLongClick(book,position);
					}
					return true;
				}
			});
		}

		// Every row tap, in either mode, goes to openByType with this row's type and book.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			@SensorsDataInstrumented
			public void onClick(View v) {
				openByType(viewType, book);
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		});

		return convertView;
	}

	/**
	 * Makes deleteView an add-to-cart trigger: a tap opens the cart flow for one item built from
	 * the book's id and type, passing the position through. On success the button text changes to
	 * the in-cart string; errors are ignored.
	 */
	public final void bindAddToCart(TextView deleteView, final Book book, final int position){
		deleteView.setOnClickListener(new View.OnClickListener() {
			@Override
			@SensorsDataInstrumented
			public void onClick(View v) {
				CartUtil cartUtil = CartUtil.getInstance();
				cartUtil.showCart(activity, CartUtil.buildSingleModel(""+book.getId(), book.getType()), book.getType(), position, true, true, new CartUtil.CartListener() {
					@Override
					public void onError(int position, String errorMsg) {
					}

					@Override
					public void onResult(boolean isSuccess, int position) {
						KJLoger.log("debug", " success = " + isSuccess + " position = " + position);
						if(isSuccess){
							MyUtil.setTextRes(deleteView, R.string.goods_has_in_cart);
						}
					}
				});
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		});
	}

	/**
	 * Bound to cancelView by bindCartControls. State 2 only shows a toast; any other state submits
	 * a one-item RecodeModel list with the book's id and type through
	 * ProductChangeHelper.submitRecode. Its callbacks only call the base class, so the row is not
	 * redrawn afterwards.
	 */
	public final void bindBuyButton(TextView payView, final Book book, final int state){
		payView.setOnClickListener(new View.OnClickListener() {
			@Override
			@SensorsDataInstrumented
			public void onClick(View v) {
				if(state == 2){
					MyUtil.showToastOnMain(activity,"该商品已购买");
				} else {

					ArrayList<RecodeModel> arrayList = new ArrayList<RecodeModel>();
					RecodeModel recodeModel = new RecodeModel();
					recodeModel.setResId(book.getId());
					recodeModel.setType(book.getType());
					arrayList.add(recodeModel);
					ProductChangeHelper.submitRecode(activity,arrayList, new HttpCallback(){

						@Override
						public void onFailure(int errorNo, String strMsg) {
							super.onFailure(errorNo, strMsg);
						}

						@Override
						public void onPreStart() {
							super.onPreStart();
						}

						@Override
						public void onSuccess(String str) {
							super.onSuccess(str);
						}
					});

				}
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		});
	}

	/**
	 * 权限 与 购物车处理
	 * @param viewType
	 * @param buttonGroup
	 * @param deleteView
	 * @param cancelView
	 * @param payView
	 * @param cartLayout
	 * @param cartMoneyView
	 * @param book
	 * @param position
	 */
	public final void bindCartControls(int viewType, View buttonGroup, TextView deleteView, TextView cancelView,
								  TextView payView, View cartLayout, TextView cartMoneyView,
								  Book book, int position){

		// Only types 3, 217, 7, 8 and 9 show the button group and price. Cart state is read from
		// the local database for the current user, by title, id and type. All three buttons are
		// bound before visibility is set, so each one, hidden or not, carries this row's book and
		// state.
		if (viewType == 3 || viewType == 217 || viewType == 7
				|| viewType == 8 || viewType == 9) {

			int state = LocalDbHelper.getCartStatus(
					DbManager.getInstance().getWritableDatabase(), AppConstants.currentUserId, book.getTitleCn(), "" + book.getId(), viewType);

			bindAddToCart(deleteView, book, position);
			bindBuyButton(cancelView, book, state);
			bindPurchaseClick(payView, book, state);

			KJLoger.log("debug", "price = " + book.getPrice());
			MyUtil.setTextSafe(cartMoneyView,book.getPrice());

			MyUtil.setVisibilityIfChanged(buttonGroup, View.VISIBLE);
			MyUtil.setVisibilityIfChanged(cartLayout, View.VISIBLE);

			KJLoger.log("debug", "state = " + state);
			//根据 未加入，已加入 ， 已购买 来设置显示
			if (state == 1) {
				// State 1: all three buttons are hidden, while the cart layout with its price
				// stays visible.
				MyUtil.setVisibilityIfChanged(deleteView, View.GONE);
				MyUtil.setVisibilityIfChanged(cancelView, View.GONE);
				MyUtil.setVisibilityIfChanged(payView, View.GONE);
				deleteView.setText(R.string.goods_has_in_cart);
			} else if (state == 2) {
				// State 2: the cart row is hidden and only the read button remains, except for a
				// lost book of type 7, 3, 8 or 10.
				MyUtil.setVisibilityIfChanged(deleteView, View.GONE);
				MyUtil.setVisibilityIfChanged(cancelView, View.GONE);
				if (book.isLose()
						&& (book.getType() == 7
						|| book.getType() == 3
						|| book.getType() == 8
						|| book.getType() == 10)) {
					MyUtil.setVisibilityIfChanged(payView, View.GONE);
				} else {
					MyUtil.setVisibilityIfChanged(payView, View.VISIBLE);
				}
				MyUtil.setVisibilityIfChanged(cartLayout, View.GONE);
			} else {
				// Any other state value shows the add-to-cart and buy buttons and hides the read
				// button.
				MyUtil.setVisibilityIfChanged(deleteView, View.VISIBLE);
				MyUtil.setVisibilityIfChanged(cancelView, View.VISIBLE);
				MyUtil.setVisibilityIfChanged(payView, View.GONE);
				deleteView.setText(R.string.goods_add_to_cart);
			}
		} else {
			// All other types hide the whole button group and the cart row.
			MyUtil.setVisibilityIfChanged(buttonGroup, View.GONE);
			MyUtil.setVisibilityIfChanged(cartLayout, View.GONE);
		}

	}

	/**
	 * 点击购买
	 * @param payView
	 * @param book
	 * @param state
	 */
	public final void bindPurchaseClick(TextView payView, final Book book,
								   final int state) {

		// A fresh BuyClickListener is installed on each bind, holding this adapter, the book and
		// its cart state; that is how read taps reach openColumnDetail or openBookDetail.
		payView.setOnClickListener( new BuyClickListener(this, book, state));
	}


	/**
	 * 打开专栏消息
	 * @param book
	 * @param state
	 */
	public final void openColumnDetail(Book book, final int state) {
		// Opens nothing when the book is null or the state is not 2.
		if (book == null)
			return;

		if (state == 2) { // 当处于已购买时
			// If the local purchased table lacks this id under type 3, the type 3 local state and
			// update status are set to false before the screen opens.
			if (!LocalDbHelper
					.isHasBuyExists(DbManager.getInstance().getWritableDatabase(), book.getId(), 3)) {
				LocalDbHelper.setLocalState(activity, 3, false);
				MyUtil.setUpdateStatus(false, 3);
			}
			Intent intent = new Intent(activity, ActColumDetail.class);
			intent.putExtra("type", 3);
			intent.putExtra("id", book.getId());
			intent.putExtra("title", book.getTitleCn());
			intent.putExtra("fromDatail", true);
			activity.startActivity(intent);
		}
	}

	/**
	 * Copies order id, id and type into the model that restoreBook sends.
	 */
	public final HasBuyModel buildHasBuyModel(Book book) {
		HasBuyModel buyModel = new HasBuyModel();
		buyModel.setOrderId(book.getOrderId());
		buyModel.setId(book.getId());
		buyModel.setType(book.getType());
		return buyModel;
	}

	/**
	 * 设置副标题
	 * @param viewType
	 * @param contentView
	 * @param book
	 */
	public final void bindSubtitle(int viewType, TextView contentView, Book book){
		// Types 4 and 14 get the single author name, 7 and 10 the first-author line, and 17, 8 and
		// 9 the joined author list; other types leave the view as it was.
		if(book==null||contentView==null){
			return;
		}
		if (viewType == 4 || viewType == 14) {
			bindAuthorName(viewType, contentView, book);
		} else if (viewType == 7 || viewType == 10) {
			bindAuthorLine(viewType, contentView, book);
		} else if (viewType == 17 || viewType == 8 || viewType == 9) {
			bindAuthors(viewType, contentView, book);
		}
	}

	/**
	 *
	 * 设置 描述 ,
	 * @param viewType
	 * @param contentView
	 * @param book
	 */
	public final void bindDescription(int viewType, TextView contentView, Book book){
		if (book == null || contentView == null)
			return;
		// Example: type 6 with resCount 5 shows "共5册". Author types go through bindSubtitle, and
		// every other type goes to bindBrief.
		if (viewType == 6) { // 书籍列表调整
			MyUtil.setTextSafe(contentView, "共" + book.getResCount() + "册");
		} else if (viewType == 4 || viewType == 14 || viewType == 17
				|| viewType == 7 || viewType == 8
				|| viewType == 9 || viewType == 10) {
			bindSubtitle(viewType, contentView, book);
		} else {
			bindBrief(viewType, book, contentView);
		}

	}
	/**
	 * 设置多个作者
	 * @param viewType
	 * @param contentView
	 * @param book
	 */
	public final void bindAuthors(int viewType, TextView contentView, Book book){
		if (book == null || contentView == null)
			return;
		List<Author> authorList = book.getAuthorList();
		if (authorList != null && authorList.size() > 0) {
			// The available width is the value from DensityUtils.getScreenW minus 147 dp converted to
			// pixels, so the author names can be ellipsized to fit.
			int recalculateWidth = DensityUtils.getScreenW(activity)
					- DensityUtils.dip2px(activity, 147);

			book.getTranslatorList();
			String authorName = "";
			// Before each non-null author, MyUtil.appendSpace is applied to the text built so far;
			// null entries are skipped.
			for (int i = 0; i < authorList.size(); i++) {
				Author author = authorList.get(i);
				if (author != null) {
					authorName = MyUtil.appendSpace(authorName) + author.getNameCn();
				}
			}
			// The names are ellipsized first and "  著" is appended afterwards, so the suffix is
			// never what the ellipsis removes; nothing is set if the result is empty.
			authorName = MyUtil.ellipsizeTextView(contentView, authorName,
					recalculateWidth);
			if (MyUtil.isNotEmpty(authorName))
				contentView.setText( authorName + "  著");

		}
	}


	/**
	 * 第一作者 - 著
	 * @param viewType
	 * @param contentView
	 * @param book
	 */
	public final void bindAuthorLine(int viewType, TextView contentView, Book book){
		if (book == null || contentView == null)
			return;
		List<Author> authorList = book.getAuthorList();
		// With no authors the view keeps its current text, while a null or nameless first author
		// clears it.
		if (authorList == null || authorList.size() <= 0) {
			return;
		}
		Author author = authorList.get(0);
		if (author == null || MyUtil.isEmptyValue(author.getNameCn())) {
			contentView.setText("");
			return;
		}

		// The width budget is screen width minus 130 dp. Type 7 passes a space plus the book's
		// style as the suffix, and type 10 passes "  著".
		int recalculateWidth = DensityUtils.getScreenW(activity)
				- DensityUtils.dip2px(activity, 130);
		String str = MyUtil.buildAuthorText(contentView, "",
				(viewType == 7 ? " " + book.getStyle() : "  著"),
				recalculateWidth, authorList, true, false);
		if (MyUtil.isNotEmpty(str)) {
			if (contentView.getVisibility() == View.GONE)
				contentView.setVisibility(View.VISIBLE);
			contentView.setText(str);
		}
	}

	/**
	 * 设置brief
	 * @param viewType
	 * @param book
	 * @param contentView
	 */
	public final void bindBrief(int viewType, Book book,TextView contentView){
		// Type 13 allows two lines and all others one. Text is set in layers, each later step
		// overriding the earlier: the brief if not null, then the court for type 2 or the issuing
		// authority for type 1, then for type 3 the count (resCount 12 shows "共12篇课件").
		if (book.getType() == 13) {
			contentView.setMaxLines(2);
		} else {
			contentView.setMaxLines(1);
		}

		if (contentView == null)
			return;

		if (contentView.getVisibility() == View.GONE)
			contentView.setVisibility(View.VISIBLE);

		if (book.getBrief() != null)
			contentView.setText(book.getBrief());
		if ((viewType == 2 || viewType == 1)) {
			MyUtil.setTextSafe(contentView,viewType == 2 ? book.getCourt() : book.getIssuingAuthorityName());
		}
		if (viewType == 3) {
			MyUtil.setTextSafe(contentView,"共" + book.getResCount() + "篇课件");

		}
	}

	/**
	 * 多图
	 * @param type
	 * @param bookParentView
	 * @param multiFaceView
	 * @param photoImageView
	 * @param roundImageView
	 * @param bookImageView
	 * @param centerImageView
	 * @param bottomImageView
	 * @param activity
	 * @param imgUrl
	 */
	public final void bindCover(int type, View bookParentView, View multiFaceView, ImageView photoImageView, ImageView roundImageView,
						   ImageView bookImageView, ImageView centerImageView, ImageView bottomImageView, Activity activity, String imgUrl){

		// Returns at once without the single photo view. It first shows one cover container (round
		// image for 13, three-cover stack for 6, single cover otherwise) and then fills it. Types
		// 1, 2, 4, 8, 9 and 14 get fixed drawables, type 6 loads the same URL into all three
		// stacked views, type 13 into the round view, and any other type into the photo view; a
		// null URL skips loading.
		if(photoImageView==null)
			return;
		if(type == 13){
			MyUtil.setVisibilityIfChanged(bookParentView, View.GONE);
			MyUtil.setVisibilityIfChanged(multiFaceView, View.GONE);
			MyUtil.setVisibilityIfChanged(roundImageView, View.VISIBLE);
		} else if (type == 6) {
			MyUtil.setVisibilityIfChanged(bookParentView, View.GONE);
			MyUtil.setVisibilityIfChanged(roundImageView, View.GONE);
			MyUtil.setVisibilityIfChanged(multiFaceView, View.VISIBLE);
		} else {
			MyUtil.setVisibilityIfChanged(multiFaceView, View.GONE);
			MyUtil.setVisibilityIfChanged(roundImageView, View.GONE);
			MyUtil.setVisibilityIfChanged(bookParentView, View.VISIBLE);
		}


		switch (type) {
			case 1:
				photoImageView.setImageResource(R.mipmap.ic_cover_law);
				break;
			case 2:
				photoImageView.setImageResource(R.mipmap.ic_cover_case);
				break;
			case 4:
				photoImageView.setImageResource(R.mipmap.ic_cover_info);
				break;
			case 6:

				if (imgUrl != null) {
					if (bookImageView != null) {
						ImageLoader.with(activity)
								.load(imgUrl).apply(MyUtil.getImageOptions(type)).into(bookImageView);
					}
				}
				if (imgUrl != null) {
					if (centerImageView != null) {
						ImageLoader.with(activity)
								.load(imgUrl).apply(MyUtil.getImageOptions(type)).into(centerImageView);
					}
				}
				if (imgUrl != null) {
					if (bottomImageView != null) {
						ImageLoader.with(activity)
								.load(imgUrl).apply(MyUtil.getImageOptions(type)).into(bottomImageView);
					}
				}

				break;
			case 8:
				photoImageView.setImageResource(R.mipmap.ic_cover_article);
				break;
			case 9:
				photoImageView.setImageResource(R.mipmap.ic_cover_fanben);
				break;
			case 13:
				if (imgUrl != null) {
					if (roundImageView != null) {
						ImageLoader.with(activity)
								.load(imgUrl).apply(MyUtil.getImageOptions(type)).into(roundImageView);
					}
				}
				break;
			case 14:
				photoImageView.setImageResource(R.mipmap.course_ware);
				break;
			default:
				if (imgUrl != null) {
					ImageLoader.with(activity)
							.load(imgUrl)
							.apply(MyUtil.getImageOptions(type)).into(photoImageView);
				}
		}


	}

	/**
	 * 只显示 作者名
	 * @param viewType
	 * @param contentView
	 * @param book
	 */
	public final void bindAuthorName(int viewType, TextView contentView, Book book){
		// Only types 4 and 14 are handled. A non-empty name plus "  著" is ellipsized to screen
		// width minus 132 dp, and a null or empty name clears the view.
		if (viewType == 4 || viewType == 14) {
			String authorName = book.getAuthorName();
			int recalculateWidth = DensityUtils.getScreenW(activity)
					- DensityUtils.dip2px(activity, 132);
			if (MyUtil.isNotEmpty(authorName)) {
				authorName = MyUtil.ellipsizeTextView(contentView, authorName + "  著",
						recalculateWidth);
			}
			MyUtil.setTextSafe(contentView,TextUtils.isEmpty(authorName) ? "" : authorName);
		}
	}

	public final void openBookDetail(Book book) {
		// Started for result code 400 with id, type, title, the Book itself and isDownload set to
		// true on every call; this is used both after a purchase check and for books that are not
		// downloaded.
		Intent intent = new Intent(activity, ActBookDetail.class);
		intent.putExtra("bookId", book.getId());
		intent.putExtra("type", book.getType());
		intent.putExtra("bookName", book.getTitleCn());
		intent.putExtra("isDownload", true); //设置已下载
		intent.putExtra("book", book);
		activity.startActivityForResult(intent, 400);
		return;
	}

	/**
	 *
	 * 设置头部时间
	 * @param book
	 * @param headTextTv
	 * @param footLine
	 * @param position
	 */
	public final void bindHeadTime(Book book, TextView headTextTv,View footLine, int position){

		String headTxt = book.getHeadTime();
		// A row without a head time returns before touching its header or foot line.
		if(headTxt==null){
			return;
		}

		//上一个
		String preHeadText = "";
		if(position>0){
			Book previousBook = books.get(position-1);
			preHeadText = previousBook.getHeadTime();
		}

		//下一个
		String nextHeadText = "";
		int nextPosition = position+1;
		if(nextPosition<=(books.size()-1)){
			Book nextBook = books.get(nextPosition);
			nextHeadText = nextBook.getHeadTime();

		}

		// Example with head times A, A, B: rows 0 and 2 show headers, because they differ from the
		// previous value or are first; rows 0 and 2 show foot lines, because row 0's next value
		// matches and row 2 is last.
		if(preHeadText.equals(headTxt)){
			MyUtil.setVisibilityIfChanged(headTextTv, View.GONE);
		} else {
			MyUtil.setVisibilityIfChanged(headTextTv, View.VISIBLE);
		}

		if(headTxt.equals(nextHeadText)){
			MyUtil.setVisibilityIfChanged(footLine,View.VISIBLE);
		} else {
			MyUtil.setVisibilityIfChanged(footLine,View.GONE);
		}

		//如果位第一位，也显示
		if(position==0){
			MyUtil.setVisibilityIfChanged(headTextTv, View.VISIBLE);
		}
		if(nextPosition==books.size()){
			MyUtil.setVisibilityIfChanged(footLine,View.VISIBLE);
		}

		MyUtil.setTextSafe(headTextTv,headTxt);
	}

	public final void openInfoDetail(Intent intent, Book book, int viewType){
		// Used for type 4 directly and for type 14 after login, launching the info reader for
		// result 400. Type 14 builds its HTML URL from the id and sets isColumn and notJudge;
		// other types pass urlParam as the HTML. preUrl and preUrlType name favorites or history
		// as the source.
		intent.setClass(activity, ActInfoDetail.class);
		Material model = new Material();
		model.setId(book.getId());
		if(viewType==14){
			model.setHtml( MyUtil.buildUrl(model.getId(), null));
		} else {
			model.setHtml(book.getUrlParam());
		}
		model.setLink(book.getLink());
		model.setTitleCn(book.getTitleCn());
		model.setType(book.getType());
		model.setBrief(book.getBrief()); // 设置简介
		model.setClickCnt(book.getClickCnt()); // 设置点击量
		intent.putExtra("model", model);
		intent.putExtra("fromReader", true); // 设置从浏览阅读
		intent.putExtra("isColumn", viewType==14); //判断是否为专栏
		intent.putExtra("notJudge", viewType==14);
		intent.putExtra("id", model.getId());
		if (fromHistory) {
			intent.putExtra("preUrl", "浏览历史页面");
			intent.putExtra("preUrlType", "浏览历史");
		} else {
			intent.putExtra("preUrl", "收藏夹页面");
			intent.putExtra("preUrlType", "收藏");
		}
		activity.startActivityForResult(intent, 400);
	}

	public final void openByType(final int viewType, final Book book) {
		// Each case fills this one intent and it is launched after the switch; types 4 and 14 open
		// elsewhere and clear isDoNext so the intent is not started here.
		final Intent intent = new Intent();
		boolean isDoNext = true;

		switch (viewType) {

			case 1:
			case 2:
				// Types 1 and 2 share a CaseBean that uses urlParam as both URL parameter and doc
				// id. Its content falls back to the category name when the brief is empty, and the
				// detail URL prefix is chosen by the book's type.
				CaseBean model = new CaseBean();

				model.setUrlParam(book.getUrlParam());
				model.setDocId(book.getUrlParam());
				model.setTitle(book.getTitleCn());
				model.setContent(MyUtil.isEmptyValue(book.getBrief())?book.getCategoryName():book.getBrief());
				model.setType(book.getType());
				model.setJudgementDate(book.getJudgementDate());
				intent.setClass(activity, ActCaseDetail.class);
				if(book.getType() == 2){
					intent.putExtra("url", ApiUrls.CASE_DETAIL_URL + model.getUrlParam());
				} else if(book.getType() == 1){
					intent.putExtra("url", ApiUrls.LAW_DETAIL_URL + model.getUrlParam());
				}
				intent.putExtra("preUrl", "列表页");

				if (fromHistory) {
					intent.putExtra("preUrlType", "浏览历史");
				} else {
					intent.putExtra("preUrlType", "收藏夹");
				}

				intent.putExtra("isHPProduct", false);
				intent.putExtra("isHPTrans", false);
				intent.putExtra("bean", model);
				break;

			case 3:
				intent.setClass(activity, ActColumDetail.class);
				intent.putExtra("id", book.getId());
				break;

			case 4:
				// 直接 跳至 读内容，不进入详情
				openInfoDetail(intent, book, viewType);
				isDoNext =false;
				break;

			case 6:
				intent.setClass(activity, ActBookDetailList.class);
				intent.putExtra("type", 6);
				intent.putExtra("bookId", book.getId());
				intent.putExtra("bookName", book.getTitleCn());
				break;

			case 7:
			case 8:
			case 9:
			case 10:
				intent.setClass(activity, ActBookDetail.class);
				intent.putExtra("bookId", book.getId());
				intent.putExtra("type", viewType);
				intent.putExtra("bookName", book.getTitleCn());
				break;

			case 13:
				intent.setClass(activity, ActAuthorDetail.class);
				intent.putExtra("authorId", book.getId());
				break;

			case 14:
				// Type 14 needs local login first; when online, the reader opens only from a
				// successful server login check, and when offline only a toast is shown.
				isDoNext = false;
				if (!MyUtil.requireLogin(activity)) {
					return;
				}
				if (MyUtil.isNetworkConnected(activity)) {
					// 登录状态确认后再打开阅读
					HttpUtil.checkLoginState(activity, new HttpCallback() {
						@Override
						public void onSuccess(boolean isLogin) {
							super.onSuccess(isLogin);
							if (isLogin) {
								openInfoDetail(intent, book, viewType);
							}
						}
					});
					break;
				}
				MyUtil.showToast(activity, R.string.no_intnet_tips);
				break;

			case 17:
				intent.setClass(activity, ActOriginDetail.class);
				intent.putExtra("bookId", book.getId());
				intent.putExtra("type", viewType);
				intent.putExtra("bookName", book.getTitleCn());
				break;

			default:
				break;
		}
		// Any exception from the launch or from the listener is caught and dropped, so a failed
		// start does not escape the click handler.
		try {

			if(isDoNext) {
				activity.startActivityForResult(intent, 400);
			}

			if(actionDoneListener!=null){
				actionDoneListener.onActionDone();
			}

		} catch (Exception e) {
		}
	}

	/**
	 * 恢复图书
	 * @param book
	 */
	public final void restoreBook(final Book book){
		// Sends the purchased-goods operation with code 429. On success it shows a toast, records
		// the book through HttpUtil.addHasBuy, removes it from books with equals, redraws and
		// reports whether the list is now empty.
		HasBuyModel buyModel = buildHasBuyModel(book);
		HttpUtil.operatePurchasedGoods(activity, buyModel,
				429, new HttpCallback() {
					@Override
					public void onSuccess(boolean isSuccess) {
						super.onSuccess(isSuccess);
						if (isSuccess) {
							MyUtil.showToastOnMain(activity,"还原成功");
							HttpUtil.addHasBuy(activity, book);
							books.remove(book);
							notifyDataSetChanged();
							if (emptyListener != null)
								emptyListener.onEmptyChanged(books.isEmpty());
						}
					}
				});
	}

	/**
	 * Read only outside edit mode, when a row is long-pressed.
	 */
	public ItemLongClickListener itemLongClickListener;


	public interface ItemLongClickListener{
		public void onItemLongClick(Book book, int position);
	}


	/**
	 * Looks up the row's views once per inflated layout. getView reads the shapes and button group
	 * through the getters and the other views directly. findViewById gives null for ids a layout
	 * lacks; bindCover and the restore check handle that.
	 */
	public class ViewHolder {
		public View firstShape;
		public View centerShape;

		View getBottomShape() {
			return bottomShape;
		}

		View getCenterShape() {
			return centerShape;
		}

		public View bottomShape;
		View getFirstShape() {
			return firstShape;
		}

		View getShapeLayout() {
			return shapeLayout;
		}
		View getButtonGroup() {
			return buttonGroup;
		}

		public TextView titleView, contentView, timeView, deleteView, cancelView, payView,
				headTimeView, cartMoneyView, priceView, restoreView;
		public ImageView photoImage, roundIconImage, bookImage, centerPhotoImage, bottomPhotoImage;
		public View mulitiPhotoImage, lostView, loseTextView, shapeLayout, footLine, buttonGroup, cartLayout, bookParent, contentParent;
		public ViewHolder(View convertView, int recodeType){
			titleView = convertView.findViewById(R.id.titleId);
			this.photoImage = convertView.findViewById(R.id.photo_imgId);

			this.roundIconImage = convertView.findViewById(R.id.photo_round_imgId);

			this.bookParent =  convertView.findViewById(R.id.book_parentId);
			contentView = convertView.findViewById(R.id.contentId);
			timeView = convertView.findViewById(R.id.timeId);
			headTimeView = convertView.findViewById(R.id.head_time_id);
			buttonGroup = convertView.findViewById(R.id.btn_group);
			deleteView = (TextView) convertView
					.findViewById(R.id.order_deleteId);
			cancelView = (TextView) convertView
					.findViewById(R.id.order_cancelId);
			payView = convertView.findViewById(R.id.order_payId);
			cartLayout = convertView.findViewById(R.id.book_list_book_cartRelayId);
			cartMoneyView = convertView.findViewById(R.id.cart_moneyId);
			priceView = convertView.findViewById(R.id.order_delete_one);

			shapeLayout = convertView.findViewById(R.id.shapeLayId);
			footLine = convertView.findViewById(R.id.foot_lineId);
			// 失效
			lostView = convertView
					.findViewById(R.id.lostId);
			loseTextView = convertView
					.findViewById(R.id.lose_tvId);

			mulitiPhotoImage = convertView.findViewById(R.id.multiFace); // 多图
			bookImage = (ImageView) convertView
					.findViewById(R.id.book_list_bookimageId);
			centerPhotoImage = (ImageView) convertView
					.findViewById(R.id.book_list_bookimage_centerId); // 居中图片
			bottomPhotoImage = convertView.findViewById(R.id.book_list_bookimage_bottomId);
			firstShape = convertView.findViewById(R.id.first_shape);
			centerShape = convertView.findViewById(R.id.center_shape);
			bottomShape = convertView.findViewById(R.id.bottom_shape);


			contentParent = convertView.findViewById(R.id.content_parent);// 内容parent
		}


	}


}
