/*
 * Binds a list of Book entries into rows inflated from book_search_item for a list widget, with
 * the numeric listType chosen at construction deciding which parts of a row appear (tags, volume
 * or source line, check box, prices, cart or buy button). For each row, getView reads the book's
 * cart state from the local SQLite store through LocalDbHelper.getCartStatus, and the click
 * listeners it installs capture that state. Selection lives in selectedBooks, which is shared by
 * the check box listener, updateCheckBox, selectAll and removePurchasedSelected; changes are
 * reported to the owning screen as empty messages 314, 315 and 316 on handler. Taps lead to the
 * CartUtil cart flow, to purchaseOrRead and openBookDetail, or to the caller's item click
 * listener.
 */
package app.booklist;

import app.data.DbManager;
import app.data.LocalDbHelper;

import android.app.Activity;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.dialog.VipBuyTipDialog;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import callback.HttpCallback;

import java.util.ArrayList;
import java.util.List;

import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.activitys.ActBookDetail;
import zenmemex.phonelawyer.activitys.ActOriginDetail;
import zenmemex.phonelawyer.allbean.Author;
import zenmemex.phonelawyer.allbean.BaseBean;
import zenmemex.phonelawyer.allbean.Book;
import zenmemex.phonelawyer.allbean.JournalEntity;
import zenmemex.phonelawyer.allbean.PurchasedInfo;
import zenmemex.phonelawyer.allbean.ShowModel;
import zenmemex.phonelawyer.customviews.RoundImageView;
import zenmemex.phonelawyer.utils.HttpUtil;
import zenmemex.phonelawyer.utils.MyUtil;
import zenmemex.phonelawyer.vip.ActVip;

import app.config.AppConstants;

import app.util2.CartUtil;

import app.util2.ImageLoader;

import org.geometerplus.android.fbreader.FBReader;
import org.kymjs.kjframe.utils.DensityUtils;
import org.kymjs.kjframe.utils.KJLoger;

public class BookListAdapter extends BaseAdapter {
    public final String logTag = "--BookListAdapter--";
    /**
     * Backing list owned by the adapter: setBooks and appendBooks copy elements into it instead of
     * keeping the caller's list, so later changes to the caller's list only show after another
     * setBooks call.
     */
    public List<Book> books = new ArrayList<Book>();
    public boolean isArticle;
    
    public Activity activity;
    /**
     * Codes tested in this class are 5, 6, 7, 8, 9, 117 and 217; the is...Type predicates below
     * group them, and several steps in getView compare the raw value directly.
     */
    public int listType;//书分类

    
    public AdapterView.OnItemClickListener itemClickListener;
    /**
     * When false, getView hides shapeLayout after the selection binding has run, which overrides
     * the type 6 case that makes it visible.
     */
    public boolean showCheckLayout = true;
    /**
     * When true, bindActionButton keeps its cart or buy controls, and the price-hiding step near
     * the end of getView is skipped.
     */
    public boolean showActions = false;
    /**
     * Receives messages 314, 315 and 316 from the selection paths; only the two selection
     * constructors set it, so adapters built any other way leave it null.
     */
    public Handler handler;
    /**
     * Zero means no cap; any other value limits getCount and sets which row counts as the last one
     * in compact mode.
     */
    public int maxCount = 0;
    /**
     * Read only when a row view is first inflated, so it has to be set before the list draws its
     * first rows; recycled rows keep the padding they were created with.
     */
    public boolean extraPadding;
    /**
     * Membership is tested with List.contains and remove, so it depends on Book.equals; several
     * methods read and change this same list.
     */
    public List<Book> selectedBooks = new ArrayList<Book>();
    public OnIdSelectedListener idListener;
    public long selectedId;
    
    public interface OnIdSelectedListener {
		void onIdSelected(long id);
	}

    /**
     * Leaves handler null and selectable false, so rows from this constructor never attach the
     * check box listener that sends handler messages.
     */
    public BookListAdapter(List<Book> books, Activity activity, int type, boolean isArticle) {
        KJLoger.log(logTag, "适配器类型："+type);
        setBooks(books);
        this.activity = activity;
        this.listType = type;
        this.isArticle = isArticle;
        KJLoger.log(logTag, "type = "+type);
    }

    /**
     * Replaces the contents instead of the reference; a null argument leaves an empty list, and
     * notifyDataSetChanged is called in either case.
     */
    public void setBooks(List<Book> books) {
        if (this.books == null)
            this.books = new ArrayList<Book>();
        if (this.books != null) {
            this.books.clear();
            if (books != null) {
                this.books.addAll(books);
            }
            notifyDataSetChanged();
        }
    }
    
    /**
     * Together with showActions, decides whether bindActionButton shows the cart or buy controls
     * or hides them both.
     */
    public boolean showCart = true;

	/**
	 * Set just before a programmatic setChecked so that the check box listener ignores the change
	 * it triggers; it is one field shared by all rows, and it is cleared by the listener or right
	 * after each row's binding.
	 */
	public boolean suppressCheckEvent = false;
    /**
     * Turns on the check box binding block in getView.
     */
    public boolean selectable;
	/**
	 * Checked only at inflation, like extraPadding.
	 */
	public boolean showActivityTips;

   
    /**
     * Must be called before rows are first inflated to have any effect on them.
     */
    public void setShowActivityTips(boolean showActivityTips) {
		this.showActivityTips = showActivityTips;
	}

	public void setItemClickListener(AdapterView.OnItemClickListener clickListener) {
        this.itemClickListener = clickListener;
    }
    
    public void setIdListener(OnIdSelectedListener listener) {
		this.idListener = listener;
	}

    public void setExtraPadding(boolean extraPadding) {
        this.extraPadding = extraPadding;
    }

    /**
     * Empties the selection and redraws rows so each bound check box is synced back to unchecked.
     */
    public void resetSelected() {
        if (selectedBooks == null) {
            return;
        }
        selectedBooks.clear();
        notifyDataSetChanged();
    }

    public void clearSelected() {
        selectedBooks.clear();
        notifyDataSetChanged();
    }

    public void setShowCart(boolean show) {
        this.showCart = show;
    }

	/**
	 * Type groups, traced: 9 counts as compact, source, row and special; 8 as compact, single and
	 * special; 117 as single, row and special; 217 as source, row and special. Types 5, 6 and 7
	 * fall in none of these groups.
	 */
	public final boolean isCompactType() {
        return listType == 8 || listType == 9;//是否紧凑的模式
    }

    public final boolean isSpecialType() {
        return isSingleType() || isSourceType();
    }

    public final boolean isSingleType() {
        return listType == 8 || listType == 117;
    }

    public final boolean isRowType(){
    	return listType == 117 || listType == 217 || listType == 9;
    }

    public final boolean isSourceType() {
        return listType == 9 || listType == 217;
    }

	/**
	 * With a cap of 3 and 5 books this returns 3; with a cap of 3 and 2 books it returns 2; with
	 * no cap it returns the list size.
	 */
	@Override
    public int getCount() {
		if(maxCount != 0){
			return books.size() < maxCount? books.size():maxCount;
		}
        return books == null ? 0 : books.size();
    }

    @Override
    public Object getItem(int position) {
        return books.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position serves as the id; the book's own id is passed to itemClickListener
        // separately.
        return position;
    }

    /**
     * Caches the views looked up once per inflated row; the holder is stored as the row's tag and
     * fetched back for recycled rows.
     */
    public static class ViewHolder {

        public RoundImageView bookImageIV;
        public ImageView cart;
        public TextView bookTitleTV;
        public TextView auther_name_tv;
        public TextView book_list_book_describ;
        public TextView cart_money_discount;
        public TextView cart_money;
        public TextView cart_money_pager;
        public TextView volume_tv;
        public TextView cartMoneyDiscountTv;
        public RelativeLayout book_list_book_cartRelay;
        public TextView bookContentTv;
        public RelativeLayout checkLayout;
        public RelativeLayout shapeLayout;
        public CheckBox checkBox;
        public LinearLayout tagParent;
        public LinearLayout rightLayout;
        public View cartLine;
        public View lose;
        public ImageView loseIv;
		public ImageView cartBigIv;
        public View cartLayout;
        public View read;
        
    	public TextView activityTipsTv;
		public View activityParent;
		public View vipPriceParent;


    }

    /**
     * Binds one row in stages: one-time view lookup and layout tweaks, visibility by type, cart
     * state from the local database, purchased or lost styling, check box sync, type-specific
     * lines, author and price text, cover image, and finally click listeners. Because rows are
     * recycled, each stage sets the visibility and colours it relies on rather than assuming
     * defaults.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // Only here are margins, padding and activity tips applied, so flag changes made after a
        // row exists do not reach recycled rows.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.book_search_item, null);
            holder = new ViewHolder();
            holder.bookImageIV = convertView.findViewById(R.id.book_list_bookimageId);
            holder.cart = convertView.findViewById(R.id.cart_imageId);
            holder.bookTitleTV = convertView.findViewById(R.id.case_tuijian_titleId);
            holder.auther_name_tv = convertView.findViewById(R.id.author_name_tvId);
            holder.cart_money_discount = convertView.findViewById(R.id.book_booklist_vip_price);
            holder.book_list_book_describ = convertView.findViewById(R.id.book_list_book_describId);
            holder.cart_money = convertView.findViewById(R.id.cart_moneyId);
            holder.cart_money_pager = convertView.findViewById(R.id.cart_money_pagerId);
            holder.volume_tv = convertView.findViewById(R.id.volume_tvId);
            holder.cartMoneyDiscountTv = convertView.findViewById(R.id.cart_money_discountId);
            holder.bookContentTv = convertView.findViewById(R.id.book_list_itemConteTvId);
            holder.book_list_book_cartRelay = convertView.findViewById(R.id.book_list_book_cartRelayId);
            holder.vipPriceParent = convertView.findViewById(R.id.vip_price_parent);

            holder.checkLayout = convertView.findViewById(R.id.checkLayId);
            holder.shapeLayout = convertView.findViewById(R.id.shapeLayId);
            holder.checkBox = convertView.findViewById(R.id.checkBoxId);
            holder.tagParent = convertView.findViewById(R.id.tag_parentId);
            holder.rightLayout = convertView.findViewById(R.id.right_layId);
            holder.cartLine = convertView.findViewById(R.id.cart_line);
            holder.lose = convertView.findViewById(R.id.lostId);
            holder.loseIv = convertView.findViewById(R.id.lose_tvId);
            holder.cartBigIv = convertView.findViewById(R.id.article_state);
            holder.cartLayout = convertView.findViewById(R.id.cart_bottom);
            holder.read = convertView.findViewById(R.id.start_read);
            holder.activityTipsTv = convertView.findViewById(R.id.activity_tips);
            holder.activityParent = convertView.findViewById(R.id.activity_tips_parent);

            // Special types hide the activity tip area and use 10 dp top margins for the read
            // button and tip area and 5 dp for the cart bar; every other type gets a 6 dp margin
            // on the read button.
            if(holder.read != null && isSpecialType()){

				MyUtil.setVisibilityIfChanged(holder.activityParent, View.GONE);
				((LinearLayout.LayoutParams)holder.read.getLayoutParams()).topMargin = DensityUtils.dip2px(activity,10);
				((LinearLayout.LayoutParams)holder.activityParent.getLayoutParams()).topMargin = DensityUtils.dip2px(activity,10);
				((LinearLayout.LayoutParams)holder.cartLayout.getLayoutParams()).topMargin = DensityUtils.dip2px(activity,5);


            }else{
				((LinearLayout.LayoutParams)holder.read.getLayoutParams()).topMargin = DensityUtils.dip2px(activity,6);
            }

            if (extraPadding) {
                convertView.setPadding(DensityUtils.dip2px(activity, 15), DensityUtils.dip2px(activity, 12), DensityUtils.dip2px(activity, 15), 0);
            }
			if(showActivityTips){
				MyUtil.judgeActivityInfos(activity, listType,holder.activityTipsTv,holder.activityParent);
			}
			
			// The small cart icon starts hidden on every new row.
			MyUtil.setVisibilityIfChanged(holder.cart, View.GONE);
            //设置书籍图片的比例
            MyUtil.setViewHeightByRatio(activity, holder.bookImageIV, 136,0);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Types 5 and 6 show the count text and hide the cart area, except article lists of type
        // 6, where the cart area is shown; every other type hides the count text and shows the
        // cart area.
        if (listType == 5 || listType == 6) {
            if (isArticle) {
                if (listType == 5) {
                    holder.bookContentTv.setVisibility(View.VISIBLE);
                    MyUtil.setVisibilityIfChanged(holder.book_list_book_cartRelay, View.GONE);
                } else {
                    MyUtil.setVisibilityIfChanged(holder.book_list_book_cartRelay, View.VISIBLE);
                }
            } else {
                holder.bookContentTv.setVisibility(View.VISIBLE);
                MyUtil.setVisibilityIfChanged(holder.book_list_book_cartRelay, View.GONE);
            }
        }else{
            holder.bookContentTv.setVisibility(View.GONE);
            MyUtil.setVisibilityIfChanged(holder.book_list_book_cartRelay, View.VISIBLE);
        }
        // A null entry returns the row after only the type-based visibility above has been
        // applied, without binding any book data.
        final Book book = books.get(position);
        if (book == null) {
            return convertView;
        }
        if (book.getTitleCn() != null) {
            MyUtil.setTextSafe(holder.bookTitleTV,book.getTitleCn());
        }
        // The state is looked up by current user, title, id and listType; it is final so that
        // every listener created below works with the value read at bind time, even after a cart
        // action changes the stored value.
        SQLiteDatabase db = DbManager.getInstance().getWritableDatabase();
        final int state = LocalDbHelper.getCartStatus(db, AppConstants.currentUserId, book.getTitleCn(), "" + book.getId(), listType);

        if(book.getShow()!=null){
			KJLoger.log(logTag,"书名："+book.getTitleCn()+ ": 状态 "+state + " isLose= "+book.isLose() +"  价格： "+ book.getPrice()+"  "+book.getShow().toString());
        }

        //状态
        if (listType == 7 || listType == 6) {
          if(book.isLose()){
              MyUtil.setVisibilityIfChanged(holder.lose, View.VISIBLE);
			  bindStateIcon(book,holder.loseIv,state);
              holder.cart.setAlpha(0.4f);
              holder.cart.setEnabled(false);
			  MyUtil.setTextColorRes(activity, holder.bookTitleTV, R.color.color_8f8f);
			  MyUtil.setTextColorRes(activity,holder.book_list_book_describ, R.color.color_8f8f);
              if(listType != 6){
                  setPriceVisibility(holder, View.GONE);

              } else{
				  MyUtil.setTextColorRes(activity, holder.cart_money, R.color.color_8f8f);
				  MyUtil.setTextColorRes(activity,holder.cart_money_discount, R.color.color_8f8f);
				  MyUtil.setTextColorRes(activity, holder.cart_money_pager, R.color.b3b3b3);
              }
			  MyUtil.setTextColorRes(activity, holder.auther_name_tv, R.color.b3b3b3);
              MyUtil.setVisibilityIfChanged(holder.read, View.GONE);
              if(state == 2){
                  MyUtil.setVisibilityIfChanged(holder.cartLayout, View.GONE);
              }else{
                  MyUtil.setVisibilityIfChanged(holder.cartLayout, View.VISIBLE);
              }

          }else{
				MyUtil.setVisibilityIfChanged(holder.lose, View.GONE);
              holder.cart.setAlpha(1);
              holder.cart.setEnabled(true);
			  MyUtil.setTextColorRes(activity,holder.bookTitleTV, R.color.title_color);
			  MyUtil.setTextColorRes(activity,holder.book_list_book_describ, R.color.chakangengduo);
              setPriceVisibility(holder, listType == 7?View.GONE:View.VISIBLE);
			  MyUtil.setTextColorRes(activity, holder.auther_name_tv, R.color.c_44_66);
              bindActionButton(holder.loseIv,holder,book,state);
          }
        } else if (isSpecialType()) {
            bindActionButton(holder.cartBigIv,holder,book,state);
        }

        //checkbox
        if (selectable) {
            // For type 6, shapeLayout is placed to the right of the check area and the divider is
            // moved 57 dp from the left so that it clears the check box.
            if(listType == 6){
				MyUtil.setVisibilityIfChanged(holder.shapeLayout, View.VISIBLE);
                ((RelativeLayout.LayoutParams)(holder.shapeLayout.getLayoutParams())).addRule(RelativeLayout.RIGHT_OF, R.id.checkLayId);
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)holder.cartLine.getLayoutParams();
                lp.removeRule(RelativeLayout.ALIGN_LEFT);
                lp.leftMargin = DensityUtils.dip2px(activity,57);

            }else{
				MyUtil.setVisibilityIfChanged(holder.shapeLayout, View.GONE);
            }
            if (holder.checkLayout.getVisibility() == View.GONE) {
                holder.checkLayout.setVisibility(View.VISIBLE);
            }
            // The listener attached to this view is still the one from the row's previous binding,
            // so suppressCheckEvent is raised before each programmatic change to make that
            // listener return early instead of changing the selection.
            if (selectedBooks.contains(book)) {
                if (!holder.checkBox.isChecked()) {
                    suppressCheckEvent = true;
                    holder.checkBox.setChecked(true);
                }
            } else {
                if (holder.checkBox.isChecked()) {
                    suppressCheckEvent = true;
                    holder.checkBox.setChecked(false);
                }
            }
            // May remove an unselectable book from the selection and uncheck it; the flag is
            // cleared afterwards so that the next user tap is handled normally.
            updateCheckBox(holder.checkBox,book,state);
            suppressCheckEvent = false;
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                @SensorsDataInstrumented
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					KJLoger.log(logTag,"state = "+state);
                    if (suppressCheckEvent) {
                        suppressCheckEvent = false;
                        SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);
                        return;
                    }
                    // State 2 is rejected with a toast saying the item is already bought, and a
                    // fresh check is undone at once.
                    if(state == 2){
                        MyUtil.showToastOnMain(activity, "该商品已购买");
                        if(isChecked){
                            holder.checkBox.setChecked(false);
                        }
                        SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);
                        return;
                    }else{
                        // Adding skips duplicates; once the selection size equals the number of
                        // books kept by filterBooksByType, message 314 is sent. For example, with
                        // 3 filtered books and the third one checked, 3 equals 3 and 314 is sent.
                        if (isChecked) {
                            if (!selectedBooks.contains(book)) {
                                selectedBooks.add(book);
                            }
                            if(selectedBooks.size() > 0 && selectedBooks.size() == filterBooksByType().size()){
                            	handler.sendEmptyMessage(314);
                            }
                            if(selectedBooks.size() == 0){
                            	if(handler != null){
									handler.sendEmptyMessage(315);
                            	}
                            }
                        } else {
                            // After an uncheck, 315 is sent whenever the selection no longer
                            // matches the filtered count, and 316 follows below for every change
                            // that gets this far.
                            if (selectedBooks.contains(book)) {
                                selectedBooks.remove(book);
                            }
                            if(selectedBooks.size() != filterBooksByType().size()){
                            	handler.sendEmptyMessage(315);
                            }
                        }
                    }
                    handler.sendEmptyMessage(316);
                    SensorsDataAutoTrackHelper.trackViewOnClick(buttonView);
                }
            });
        }

        // Hides shapeLayout after the selection block, so it wins over the type 6 case.
        if (!showCheckLayout) {
			MyUtil.setVisibilityIfChanged(holder.shapeLayout, View.GONE);
        }
		
        if (isSpecialType()) {
			holder.cart_money_discount.setPadding(0, 0, 0,DensityUtils.dip2px(activity, 2));

            // Compact types show the divider and, when the book has tags, a tag row.
            if (isCompactType()) {
            	if(holder.cartLine.getVisibility() != View.VISIBLE){
					holder.cartLine.setVisibility(View.VISIBLE);
            	}
				int showLine = maxCount == 0?books.size():maxCount;
				if(position+1 ==  showLine){
					holder.cartLine.getVisibility();
				}
                //显示标签
                if (book.getTagList() != null && book.getTagList().size() > 0) {
                    //显示标签栏
                    if(holder.tagParent.getVisibility() == View.GONE){
                        holder.tagParent.setVisibility(View.VISIBLE);
                    }
                    // The tag row gets the screen width minus 147 dp; on a 1080 px screen at 3 px
                    // per dp, that is 1080 − 441 = 639 px.
                    int screwidth = DensityUtils.getScreenW(activity) - DensityUtils.dip2px(activity, 147);
                    MyUtil.showTags(holder.tagParent, activity, book.getTagList(), 0, screwidth, false, false, 7);
                } else {
                    if(holder.tagParent.getVisibility() == View.VISIBLE){
                        holder.tagParent.setVisibility(View.GONE);
                    }
					
                }

            }else{
                // Non-compact special types pad the row 12 dp top and bottom and use volume_tv as
                // a link to the parent title.
                convertView.setPadding(0,DensityUtils.dip2px(activity,12),0,DensityUtils.dip2px(activity,12));
                // Type 217 shows the master source title. The fan icon is attached only on the
                // change from GONE to visible, so a recycled row that is already visible keeps the
                // icon it has.
                if(listType == 217){
                    final JournalEntity entity = book.getMasterplateSourceEntity();
                    if(entity != null){
                        String masterBookName = entity.getTitleCn();
                        if(masterBookName != null){
                            if(holder.volume_tv.getVisibility() == View.GONE){
                                holder.volume_tv.setVisibility(View.VISIBLE);
                                //加粉丝图标
							  Bitmap icon = BitmapFactory.decodeResource(activity.getResources(), R.mipmap.ico_fan);
                                Drawable drawable= new BitmapDrawable(activity.getResources(), icon);
                                drawable.setBounds(0, 0, icon.getWidth(), icon.getHeight());//设置大小
                                holder.volume_tv.setCompoundDrawables(drawable,null,null,null);
                            }
                            holder.volume_tv.setText(masterBookName);
                        }else if(holder.volume_tv.getVisibility()!= View.GONE){
                            holder.volume_tv.setVisibility(View.GONE);
                        }
                        holder.volume_tv.setOnClickListener(new View.OnClickListener() {
                            @SensorsDataInstrumented
                            @Override
                            public void onClick(View v) {
                                // Opens the source detail with type 17 and request code 400, the
                                // same request code used by the other detail launches in this
                                // class.
                                Intent intent = new Intent(activity,ActOriginDetail.class);
                                intent.putExtra("bookId", entity.getId());
                                intent.putExtra("type", 17);
                                intent.putExtra("bookName", book.getTitleCn());
                                activity.startActivityForResult(intent,400);
                                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                            }
                        });
                    }else{
                        MyUtil.setVisibilityIfChanged(holder.volume_tv, View.GONE);
                    }
                }else{
                    // Other special types need both the collected entity and the journal model;
                    // without either one, the line is hidden.
                    final JournalEntity entity = book.getCollectedEntity();
                    final JournalEntity bookModel = book.getJournalModel();
                    if(entity != null && bookModel != null){
                        String bookName = entity.getTitleCn();
                        String volumeNum = bookModel.getVolumeNum();
                        String volumeAllNum = bookModel.getVolumeTotal();
                        if (MyUtil.isNotEmpty(bookName)) {
                        	KJLoger.log("--BookListAdapter--", "显示类别 position = "+position );
                            if(holder.volume_tv.getVisibility() == View.GONE){
                                holder.volume_tv.setVisibility(View.VISIBLE);
                            }
                            // For name "A", volume "3" and total "10", the text is "A：3，10"; with
                            // an empty volume number the colon is dropped, giving "A，10".
                            String bookNameSuffix = "";
                            bookNameSuffix = volumeNum.isEmpty() ? bookNameSuffix: "：";
                            bookNameSuffix += volumeNum+(MyUtil.isEmptyValue(volumeAllNum)?"":"，")+ volumeAllNum;
                            holder.volume_tv.setText(bookName+bookNameSuffix);
                        }else if(holder.volume_tv.getVisibility()!= View.GONE){
                            holder.volume_tv.setVisibility(View.GONE);
                        }

                        holder.volume_tv.setOnClickListener(new View.OnClickListener() {
                            @SensorsDataInstrumented
                            @Override
                            public void onClick(View v) {
                                // Opens the collection's detail by the journal model's id with
                                // type 10.
                                Intent intent = new Intent(activity,ActBookDetail.class);
                                intent.putExtra("bookId", bookModel.getId());
                                intent.putExtra("type", 10);
                                intent.putExtra("bookName", book.getTitleCn());
                                activity.startActivityForResult(intent,400);
                                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                            }
                        });
                    }else{
                        MyUtil.setVisibilityIfChanged(holder.volume_tv, View.GONE);

                    }
                }

                // These types never show the check area, shape area or tags, whatever selectable
                // says.
                MyUtil.setVisibilityIfChanged(holder.checkLayout, View.GONE);
                MyUtil.setVisibilityIfChanged(holder.shapeLayout, View.GONE);
                MyUtil.setVisibilityIfChanged(holder.tagParent, View.GONE);
            }
        } else {
            //其他类型
            if(listType == 6){
				MyUtil.setVisibilityIfChanged(holder.cartLine, View.VISIBLE);
            }else{
            	if(holder.cartLine.getVisibility() != View.INVISIBLE){
					holder.cartLine.setVisibility(View.INVISIBLE);
            	}
            }
            holder.tagParent.setVisibility(View.GONE);
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)holder.rightLayout.getLayoutParams();
        }

        bindAuthorText(book,holder.auther_name_tv);
        if (book.getBrief() != null) {
            holder.book_list_book_describ.setText(book.getBrief());
        }
        // With a ShowModel, the shown price is price × rebate; for example, price "50" with rebate
        // 0.8 formats 40.0. Without a ShowModel, discountPrice stays null and the plain price is
        // formatted.
        String discountPrice = null;
        if (book.getPrice() != null) {
            if(book.getShow()!=null){
                discountPrice = MyUtil.formatFloat(MyUtil.toFloat(book.getPrice()) * book.getShow().getRebate());
                holder.cart_money.setText(discountPrice);
            }else{
			  holder.cart_money.setText(MyUtil.formatFloat(MyUtil.toFloat(book.getPrice())));
            }
        }
        // The struck-through price falls back to the original cost when the paper price is empty,
        // and it is shown only when it is non-empty and the selling price is below it: 40 against
        // 60 shows it, 60 against 60 hides it. A NumberFormatException leaves the visibility
        // unchanged, but the text is still set.
        if (holder.cart_money_pager != null && listType == 7 || listType == 6 || isSpecialType()) {
            MyUtil.setStrikeThrough(holder.cart_money_pager);
            String paperPrice = book.getPaperPrice();
            if(TextUtils.isEmpty(paperPrice)){
            	paperPrice = book.getOriginalCost();
            }
            try {
            	if(book.getShow()!=null){
					MyUtil.setVisibilityIfChanged(holder.cart_money_pager, !TextUtils.isEmpty(paperPrice) && !(MyUtil.toFloat(discountPrice) >= MyUtil.toFloat(paperPrice)) ? View.VISIBLE: View.GONE);
            	}else{
					MyUtil.setVisibilityIfChanged(holder.cart_money_pager, !TextUtils.isEmpty(paperPrice) && !(MyUtil.toFloat(book.getPrice()) >= MyUtil.toFloat(paperPrice)) ? View.VISIBLE: View.GONE);
            	}
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
			
			MyUtil.setTextSafe(holder.cart_money_pager, paperPrice+"有米");
        }
        // Unless showActions is set, prices are hidden for lost books (except in type 6), for type
        // 7 and for all row types.
        if ((book.isLose() && listType !=6 ||  listType == 7 || isRowType())  && !showActions) {
			setPriceVisibility(holder, View.GONE);
        }
        // For a total of 12, the count text is "共12篇" for type 5 article lists, "共12辑" for other
        // type 5 lists and "共12册" otherwise.
        if (listType == 5) {
            holder.bookContentTv.setText("共" + book.getTotal() + (isArticle ? "篇" : "辑"));
        } else {
            holder.bookContentTv.setText("共" + book.getTotal() + "册");
        }

        // Types 5 and 6 prefer the cover image and fall back to the image URL; other types load
        // the image URL only when it is non-null, leaving a recycled cover in place otherwise.
        if(listType != 6 && listType != 5){
            if(book.getImgUrl() != null){
                ImageLoader.with(activity).load(book.getImgUrl()).apply(MyUtil.getImageOptions(7)).into(holder.bookImageIV);
            }
        }else if(book.getCoverImg() != null){
            ImageLoader.with(activity).load(book.getCoverImg()).apply(MyUtil.getImageOptions(7)).into(holder.bookImageIV);
        }else{
            ImageLoader.with(activity).load(book.getImgUrl()).apply(MyUtil.getImageOptions(7)).into(holder.bookImageIV);
        }

        // The cart button requires login, refuses state 1 with a toast saying the item is already
        // in the cart, and shows the limit dialog when the ShowModel forbids buying. Otherwise it
        // opens the CartUtil flow for this single book; on success only the icon changes, and the
        // captured state stays the same until the row is bound again.
        CartUtil.showImage(state, holder.cart,false);
        holder.cart.setOnClickListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                if(MyUtil.requireLogin(activity)){
                    if(state == 1){
                        MyUtil.showToastOnMain(activity, "该商品已在购物车");
                    }else{
                        if (book.getShow() != null) {
                            ShowModel show = book.getShow();
                            if (!show.canBuy()) {
                                showLimitDialog(getLimitMessage(show),show.getLimitFlag());
                                SensorsDataAutoTrackHelper.trackViewOnClick(v);
                                return;
                            }
                        }
                        CartUtil.getInstance().showCart(activity, CartUtil.buildSingleModel(book.getId() + "", listType), listType,position, true, false, new CartUtil.CartListener() {
                            @Override
                            public void onError(int code, String msg) {
                            }

                            @Override
                            public void onResult(boolean success, int index) {
                                KJLoger.log(logTag, " success = " + success + " position = " + index);
                                if (success) {
                                    holder.cart.setImageResource(R.mipmap.ic_list_shoppingcart_active);
                                }
                            }
                        });
                    }
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        // The cover and the right-hand area both report the click with the book id as the row id;
        // Long.parseLong throws NumberFormatException if the id is not a decimal number.
        if (itemClickListener != null) {
            holder.bookImageIV.setOnClickListener(new View.OnClickListener() {
                @SensorsDataInstrumented
                @Override
                public void onClick(View v) {
                    itemClickListener.onItemClick(null, v, position, Long.parseLong(book.getId()));
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            holder.rightLayout.setOnClickListener(new View.OnClickListener() {
                @SensorsDataInstrumented
                @Override
                public void onClick(View v) {
                    itemClickListener.onItemClick(null, v, position, Long.parseLong(book.getId()));
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
        }
        return convertView;
    }

	/**
	 * Keeps the cart bar and the three price texts in step so that they are never partly shown.
	 */
	public final void setPriceVisibility(ViewHolder holder, int visibility) {
		MyUtil.setVisibilityIfChanged(holder.cartLayout, visibility);
		MyUtil.setVisibilityIfChanged(holder.cart_money, visibility);
		MyUtil.setVisibilityIfChanged(holder.cart_money_pager, visibility);
		MyUtil.setVisibilityIfChanged(holder.cart_money_discount, visibility);
	}

	/**
	 * The label is shown only when discounts are enabled and the rebate is neither 1 nor 0; a
	 * rebate of 0.8 gives the string "8.0" to formatNumber before the 折 suffix. Lost books and
	 * books without a ShowModel hide the label.
	 */
	public final void bindDiscountText(TextView view, Book book) {
		if (book == null) {
			return;
		}
		ShowModel show = book.getShow();
		if (show != null && !book.isLose()) {
			MyUtil.setVisibilityIfChanged(view, AppConstants.discountEnabled && show.getRebate() != 1.0F && show.getRebate() != 0.0F ? View.VISIBLE : View.GONE);
			MyUtil.setTextSafe(view, MyUtil.formatNumber("" + show.getRebate() * 10.0F) + "折");
		} else {
			MyUtil.setVisibilityIfChanged(view, View.GONE);
		}
	}

	/**
	 * In state 2, or when the ShowModel is an order, the buy or read button replaces the cart bar;
	 * otherwise the cart bar is shown and the read button is hidden. With no ShowModel and a state
	 * other than 2, neither is touched. When both showCart and showActions are off, the cart
	 * controls are hidden, and type 7 adds 16 dp and 8 dp top padding to the brief and author text
	 * instead.
	 */
	public final void bindActionButton(ImageView status,ViewHolder holder,final Book book,final int state){
		bindStateIcon(book,status,state);
		if(showCart || showActions){
			if (state == 2) {
				bindBuyButton(holder.cart, holder.cartLayout, holder.read,book, state);
			} else {
				ShowModel model = book.getShow();
				if(model != null){
					if(model.isOrder()){
						//显示预约
						bindBuyButton(holder.cart, holder.cartLayout,holder.read,book, state);
					}else{
						//显示购物车图标
						MyUtil.setVisibilityIfChanged(holder.read, View.GONE);
						MyUtil.setVisibilityIfChanged(holder.cartLayout, View.VISIBLE);
					}
				}
			}
		}else{
			MyUtil.setVisibilityIfChanged(holder.cart, View.GONE);
			MyUtil.setVisibilityIfChanged(holder.cartLayout, View.GONE);
			if(listType == 7){
				if(holder.book_list_book_describ != null){
					holder.book_list_book_describ.setPadding(0,DensityUtils.dip2px(activity,16),0,0);
				}
				if(holder.auther_name_tv != null){
					holder.auther_name_tv.setPadding(0,DensityUtils.dip2px(activity,8),0,0);
				}
			}
		}
	}


	/**
	 * The icon is hidden first; lost books get the lost image and stop there. Otherwise the view
	 * is visible only for a positive icon flag, and its image is assigned only for flag 1.
	 */
	public final void bindStateIcon(Book book,ImageView iv,int state){
		if(book == null || iv == null){
			return;
		}
		MyUtil.setVisibilityIfChanged(iv, View.GONE);
		if(book.isLose()){
			MyUtil.setVisibilityIfChanged(iv, View.VISIBLE);
			MyUtil.setImageResourceIfValid(iv, R.mipmap.book_state_lose);
			return;
		}
		MyUtil.setVisibilityIfChanged(iv, View.GONE);
		ShowModel show = book.getShow();
		if(show == null){
			return;
		}
		MyUtil.setVisibilityIfChanged(iv,show.getIconFlag() > 0? View.VISIBLE : View.GONE);
		if(show.getIconFlag() == 1){
			//新书
			MyUtil.setImageResourceIfValid(iv, R.mipmap.book_state_new_book);
		}
	}
	
	/**
	 * The dialog is created once and reused, so only the type changes between calls; confirming in
	 * modes 1 to 3 opens the VIP screen.
	 */
	public final void showLimitDialog(String msg, int type){
		if(limitDialog == null){
			limitDialog = new VipBuyTipDialog(activity);
			limitDialog.setEnsureListener(new VipBuyTipDialog.OnEnsureListener() {
				@Override
				public void onEnsure(int modeType) {
					if(modeType == 1 || modeType == 2 || modeType == 3){
						ActVip.start(1,activity);
					}

				}
			});
		}
		limitDialog.setType(type);
		limitDialog.show();
	}

	public VipBuyTipDialog limitDialog;
	
	
	/**
	 * Hides the cart icon and bar and shows the buy button; its click runs purchaseOrRead with the
	 * state captured when the row was bound.
	 */
	public final void bindBuyButton(View cart,View cartLayout,View buy,final Book book,final int state){
		MyUtil.setVisibilityIfChanged(cart, View.GONE);
		MyUtil.setVisibilityIfChanged(cartLayout, View.GONE);
		MyUtil.setVisibilityIfChanged(buy, View.VISIBLE);
		
		buy.setOnClickListener(new View.OnClickListener() {
			@SensorsDataInstrumented
			@Override
			public void onClick(View v) {
				//购买/订阅
				purchaseOrRead(book, state);
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		});
	}

	/**
	 * Sets the book's type before use: single types become 8, source types 9, and others keep
	 * listType, so 117 becomes 8 and 217 becomes 9. This changes the Book object held in the list.
	 * A book that is both recorded as downloaded and present as a local file needs login, and then
	 * its resource URL is requested: a PurchasedInfo reply opens the detail screen, and any other
	 * reply opens the reader. Books not recorded as downloaded go straight to the detail screen.
	 */
	public final void purchaseOrRead(final Book book, final int state) {
		if (isSpecialType()) {
			if (isSingleType()) {
				book.setType(8);
			} else {
				book.setType(9);
			}
		} else {
			book.setType(listType);
		}
		KJLoger.log(logTag, "book=" + book.toString());
		if (LocalDbHelper.isDownloadedById(DbManager.getInstance().getWritableDatabase(), book.getId(), book.getType())
				&& LocalDbHelper.isLocalFileExists(book.getType(), book.getId())) {
			if (!MyUtil.requireLogin(activity)) {
				return;
			}
			HttpUtil.getResourceUrl(book.getId(), book.getType(), new HttpCallback() {
				@Override
				public void onSuccess(BaseBean bean) {
					super.onSuccess(bean);
					if (bean instanceof PurchasedInfo) {
						openBookDetail(book, state);
					} else {
						FBReader.oprationToBookReader(activity, book, book.getType(), false, AppConstants.readerType == 2, null);
					}
				}
			});
		} else {
			openBookDetail(book, state);
		}
	}
	
	/**
	 * Unlike setBooks, this keeps the existing rows and adds to the end, as for paging.
	 */
	public void appendBooks(List<Book> books) {
        if (this.books == null)
            this.books = new ArrayList<Book>();
        if (this.books != null){
            if (books != null) {
                this.books.addAll(books);
            }
            notifyDataSetChanged();
        }
    }
	
	/**
	 * Returns true only when every book reports cart status 1, the value the cart button treats as
	 * already in the cart; statuses [1, 1, 2] give false, and a null or empty list gives false.
	 */
	public boolean allBought(List<Book> books){
		if(books == null || books.size() == 0){
			return false;
		}
		boolean all = true;
		for (int i = 0; i < books.size(); i++) {
			Book b = books.get(i);
        	int status = LocalDbHelper.getCartStatus(DbManager.getInstance().getWritableDatabase(), AppConstants.currentUserId, b.getTitleCn(),""+b.getId(), listType);
			if(status != 1){
				all = false;
			}
		}
		return all;
	}
	
	
	/**
	 * Chooses the source list for source types, the author list for the other special types and
	 * the principal author list otherwise; a missing list or an unnamed first author blanks the
	 * text. The width budget is the screen minus 87 dp for special types, with 57 dp added back
	 * for row types, and minus 114 dp otherwise; on a 1080 px screen at 3 px per dp, that is 819,
	 * 990 or 738 px.
	 */
	public final void bindAuthorText(Book book,TextView tv){
		List<Author> authors = null;
		int authorAreaWidth = 0;
		String nameCn = "";
        if(isSpecialType()){
        	if(isSourceType()){
				authors = book.getSourceList();
			}else{
        		authors = book.getAuthorList();
			}

        }else{
        	authors = book.getPrincipalAuthorList();
        }
        //先看人家有没有如果没有就不用显示了。
		if(!MyUtil.isEmptyValue(authors)){
			Author author = authors.get(0);
			if(author == null || MyUtil.isEmptyValue(authors)|| MyUtil.isEmptyValue(author.getNameCn())){
				tv.setText("");
				return;
			}else{
				if(isSpecialType()){
					authorAreaWidth = DensityUtils.getScreenW(activity) - (DensityUtils.dip2px(activity,87));
					if(isRowType()){
						authorAreaWidth+=DensityUtils.dip2px(activity,57);
					}
				}else{
					authorAreaWidth = DensityUtils.getScreenW(activity) - (DensityUtils.dip2px(activity,114));
				}
			}
		}else{
		  tv.setText("");
		  return;
		}

		String result = "";
		// Single types join author names with spaces and ellipsize them to the width left after
		// measuring " 译者：" plus the first translator's name, then append that translator, so the
		// translator part is never cut.
		if(isSingleType()){
			List<Author> trans = book.getTranslatorList();
			int transSize = 0;
			if(trans != null && trans.size() > 0){
				nameCn = trans.get(0).getNameCn();
				if(nameCn != null && !nameCn.isEmpty()){
					transSize = 1;
				}
			}else{
				nameCn = "";
			}
			if(transSize != 0){
				//需要显示 译者
				authorAreaWidth -=(int)tv.getPaint().measureText(" 译者："+nameCn);
			}
			for(int i = 0;i < authors.size();i++){
				Author author = authors.get(i);
				if(author != null){
					result = MyUtil.appendSpace(result) +author.getNameCn();
				}
			}
			result = MyUtil.ellipsizeTextView(tv, result, authorAreaWidth);
			if(result != null && !result.isEmpty() && transSize != 0){
				result = result + "  译者："+nameCn;
			}
		}else{
			// Other types let MyUtil.buildAuthorText lay out the authors with the book's style as
			// a suffix within the same width.
			result = MyUtil.buildAuthorText(tv, "", " "+book.getStyle(), authorAreaWidth, authors,false,false);
		}
		if(tv.getVisibility() == View.GONE){
			tv.setVisibility(View.VISIBLE);
		}
		tv.setText(result);
	}
	
	/**
	 * Creates the list lazily so that callers never receive null.
	 */
	public List<Book> getBooks() {
		if(books == null){
			books = new ArrayList<Book>();
		}
		return books;
	}

	/**
	 * Type 6 is looked up under type 7 here. Decrementing i after a removal keeps the next element
	 * from being skipped: in [A(state 2), B], A is removed at i = 0 and i returns to 0 for B.
	 * Messages 315 and 316 are sent afterwards, so handler must be set.
	 */
	public void removePurchasedSelected() {

        int type = listType;
	    if(type == 6){
            type = 7;
        }
        for (int i = 0; i < selectedBooks.size(); i++) {
            Book b = selectedBooks.get(i);
            int status = LocalDbHelper.getCartStatus(DbManager.getInstance().getWritableDatabase(), AppConstants.currentUserId, b.getTitleCn(),""+b.getId(), type);
            if (status == 2) {
            	//已经购买的,去掉
            	selectedBooks.remove(b);
            	i--;
            }
        }
        handler.sendEmptyMessage(315);
        handler.sendEmptyMessage(316);
        notifyDataSetChanged();
    }
    /**
     * Maps 117 to 8, 217 to 9 and 6 to 7 for the detail screen, passes the whole book, and sets
     * canRead to true unless the state is 2.
     */
    public final void openBookDetail(Book book,int state){
        int openType = listType;
        if(openType == 117){
            openType = 8;
        }else if (openType == 217) {
            openType = 9;
        }else if (openType == 6) {
            openType = 7;
        }
        Intent intent = new Intent(activity, ActBookDetail.class);
        intent.putExtra("bookId", book.getId());
        intent.putExtra("type", openType);
        KJLoger.log(logTag, "type="+openType);
        intent.putExtra("bookName", book.getTitleCn());
        intent.putExtra("isDownload", true);
        intent.putExtra("canRead",state!=2);
        intent.putExtra("book", book);
        activity.startActivityForResult(intent,400);
    }
	
	/**
	 * Only books whose type is still 0 receive listType; books already typed, for example by
	 * purchaseOrRead, keep their type. The adapter's own list is returned, not a copy.
	 */
	public List<Book> getSelectedBooksWithType() {
		for(int i = 0; i < selectedBooks.size(); i++){
			int type =  selectedBooks.get(i).getType();
			if(type == 0){
				if(listType == 6){
					selectedBooks.get(i).setType(6);
				}else{
					selectedBooks.get(i).setType(listType);
				}
			}
			
		}
		return selectedBooks;
	}

	/**
	 * Its size is the target that the check box listener and selectAll compare the selection
	 * against.
	 */
	public List<Book> filterBooksByType() {
		return MyUtil.filterBooks(books, listType);
	}

	/**
	 * Flags 1 to 3 map to the VIP, SVIP and upgrade messages; any other flag gives an empty
	 * string.
	 */
	public final String getLimitMessage(ShowModel showModel){
		String msg = "";
		int flag = showModel.getLimitFlag();
		switch (flag){
			case 1:
				msg = "需要开通VIP才能购买";
				break;
			case 2:
				msg = "需要开通SVIP才能购买";
				break;
			case 3:
				msg = "需要升级SVIP才能购买";
				break;
		}
		return msg;
	}

	/**
	 * Without a ShowModel, the check box keeps whatever enabled state the recycled row had.
	 * Otherwise the box is enabled only for buyable, non-order, non-lost books not in state 2; any
	 * other book is dropped from the selection, unchecked under suppressCheckEvent, and disabled.
	 */
	public final void updateCheckBox(CheckBox checkBox,Book book,int state){
		if(book == null || checkBox == null){
			return;
		}

		ShowModel showModel = book.getShow();

		if(showModel == null){
			return;
		}
		boolean isSelectable = showModel.canBuy() && !showModel.isOrder() && !book.isLose();
		//未购买未缺失
		if(isSelectable && state != 2){
			checkBox.setEnabled(true);
			KJLoger.log(logTag,"设置为true="+book.getTitleCn());
		}else{
			if(selectedBooks.contains(book)){
				selectedBooks.remove(book);
				if(checkBox.isChecked()){
					suppressCheckEvent = true;
					checkBox.setChecked(false);
				}
			}
			checkBox.setEnabled(false);
			KJLoger.log(logTag,"设置为false"+book.getTitleCn());
		}
	}

	/**
	 * Treats a missing ShowModel as selectable, unlike updateCheckBox, which leaves such a box as
	 * it was.
	 */
	public final boolean isSelectable(Book book){
		if(book == null){
			return false;
		}

		ShowModel showModel = book.getShow();

		if(showModel == null){
			return true;
		}
		return showModel.canBuy() && !showModel.isOrder();
	}

	/**
	 * Selecting all rebuilds the list only when its size differs from the book count, adding books
	 * that are not in state 2, are selectable and are not lost; with 5 books, 2 of them bought, 3
	 * end up selected, and an empty result sends 315. Deselecting clears only when the selection
	 * size matches the filtered count.
	 */
	public void selectAll(boolean selectAll) {
        if (selectAll) {
            if (selectedBooks.size() != books.size()) {
                selectedBooks.clear();

                for (int i = 0; i < books.size(); i++) {
                    Book b = books.get(i);
                    int status = LocalDbHelper.getCartStatus(DbManager.getInstance().getWritableDatabase(), AppConstants.currentUserId, b.getTitleCn(),""+b.getId(), listType);
                    if (status != 2 && isSelectable(b)&& !b.isLose()) {
                        selectedBooks.add(b);
                    }
                }
                notifyDataSetChanged();

            }
            if(selectedBooks.size() == 0){
            	if(handler != null ){
					handler.sendEmptyMessage(315);
            	}
            }
        } else {
            if(filterBooksByType().size() == selectedBooks.size()){
                selectedBooks.clear();
                notifyDataSetChanged();
            }
        }
    }
	
	/**
	 * Selection-capable constructor; showActions stays false and showCart stays true.
	 */
	public BookListAdapter(List<Book> list, Activity activity, Handler handler, int type, boolean isArticle,
                           boolean selectable,boolean showCheckLayout,int count) {
		setBooks(list);
		this.activity = activity;
        this.listType = type;
        this.isArticle = isArticle;
        this.selectable = selectable;
        this.showCheckLayout = showCheckLayout;
        this.maxCount = count;
        this.handler = handler;
		KJLoger.log(logTag,"适配器类型type = "+type);
	}
	
	
	/**
	 * Same as the previous constructor, with isShow also setting showActions.
	 */
	public BookListAdapter(List<Book> list, Activity activity, Handler handler, int type, boolean isArticle,
			boolean selectable,boolean showCheckLayout,boolean isShow,int count) {
		setBooks(list);
		this.activity = activity;
		this.listType = type;
		this.isArticle = isArticle;
		this.selectable = selectable;
		this.showCheckLayout = showCheckLayout;
		this.showActions = isShow;
		this.maxCount = count;
		this.handler = handler;
		KJLoger.log(logTag,"适配器类型type = "+type);
	}
	
	/**
	 * Display-only constructor with a row cap; it has no handler and selectable stays false.
	 */
	public BookListAdapter(List<Book> list, Activity activity, int type, int maxCount) {
		setBooks(list);
		this.activity = activity;
		this.listType = type;
		this.maxCount = maxCount;
		KJLoger.log(logTag,"适配器类型type = "+type);
	}
	
}
