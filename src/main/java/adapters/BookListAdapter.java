/*
 * Renders book rows for a list view: getView inflates or reuses a book_list_item row, caches its
 * child views in a ViewHolder, then restyles the row from the numeric list type, the book's lose
 * flag and the cart status read from the local database for the current user. The type is fixed at
 * construction and feeds a set of predicates (cartActivity, isOrderAdapterType,
 * isSearchAndCartActivity and others), so one class renders several layouts. In checkable mode,
 * selectedBooks holds the ticked books, and checkbox changes, setSelectAll and
 * removeUnavailableSelected report to the supplied Handler with messages 314, 315 and 316. Taps on
 * the cart icon, read button, volume line and cover lead to the cart flow, the VIP dialog, a
 * reader or detail screen, or the external item click listener. bookList is an internal copy
 * refilled by setBookList, updateData and addBooks.
 */
package adapters;

import android.app.Activity;
import android.content.Intent;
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
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.util2.CartUtil;
import app.config.AppConstants;
import app.data.DbManager;
import app.data.LocalDbHelper;
import app.dialog.VipBuyTipDialog;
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

import org.geometerplus.android.fbreader.FBReader;
import org.kymjs.kjframe.utils.DensityUtils;
import org.kymjs.kjframe.utils.KJLoger;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Builds on BaseHighlightAdapter, whose setHighlightText renders the title, brief and author text;
 * no setter changes type, so every row of one instance is styled for the same type.
 */
public class BookListAdapter extends BaseHighlightAdapter {


    private final String TAG = "--BookListAdapter--";
    /**
     * Created on the first showVipDialog call and reused afterwards, so its ensure listener is
     * attached only once.
     */
    VipBuyTipDialog vipDialog;
    private long selectedId;
    /**
     * The adapter's own copy of the rows; setBookList copies into it instead of keeping the
     * caller's list, so later edits to that list reach the view only when data is set again.
     */
    private List<Book> bookList = new ArrayList();
    /**
     * Numeric list type; it picks layout, pricing and author source through the type predicates,
     * and is the lookup type passed to LocalDbHelper.getCartStatus.
     */
    private int type;
    private Activity activity;
    private OnIdSelectedListener selectionListener;

    //type=5时，是否是选集
    private boolean typeSelectSet;
    /**
     * When false, getView hides shapeLayout after the checkable block may have shown it.
     */
    private boolean showCheckLayout = true;
    /**
     * When true, cart views stay visible even for lost or extended-type books, and bindCartState
     * keeps the cart controls even when showPrice is off.
     */
    private boolean showShape = false;
    /**
     * Receives the selection messages 314, 315 and 316; only the third and fourth constructors set
     * it.
     */
    private Handler handler;
    //最多显示多少条数据
    private int maxCount = 0;
    /**
     * Books ticked in checkable mode; membership is tested with List.contains, so it depends on
     * Book equality.
     */
    private List<Book> selectedBooks = new ArrayList<>();
    /**
     * Set just before a programmatic setChecked so the checkbox listener skips that single
     * callback instead of treating it as a user tap.
     */
    private boolean suppressCheckEvent = false;
    //是否显示价格
    private boolean showPrice = true;
    /**
     * Read only when a row is first inflated, so it has to be set before the list draws its rows.
     */
    private boolean showActivityTips;
    /**
     * 0 keeps the layout's title size; any other value is applied once to each newly inflated row.
     */
    private float titleTextSize = 0;
    /**
     * When true, getView applies MyUtil.applyBoldStroke to the title of each newly inflated row.
     */
    private boolean singleLineTitle = false;
    /**
     * When set, taps on the cover and the right layout are forwarded to it with a null parent and
     * the book id parsed as a long.
     */
    private AdapterView.OnItemClickListener itemClickListener;
    /**
     * When true, newly inflated rows get 15, 12, 15 and 0 dp padding.
     */
    private boolean paddingEnabled;
    /**
     * Turns on the checkbox column, the selection set and the checkbox listener in getView.
     */
    private boolean checkable;


    /**
     * Rows MyUtil.filterBooks keeps for this type; the selection code compares
     * selectedBooks.size() with this count to decide whether everything is selected.
     */
    public List<Book> getBooksForType() {
        return MyUtil.filterBooks(bookList, type);
    }

    private boolean selectable;

    /**
     * Sets up a non-checkable adapter with no handler and no row cap; typeSelectSet only affects
     * types 5 and 6.
     */
    public BookListAdapter(List<Book> bookList, Activity activity, int type, boolean typeSelectSet) {
        KJLoger.log(TAG, "适配器类型：" + type);
        // setBookList runs before activity and type are assigned; it only copies rows and
        // notifies, and reads neither field.
        setBookList(bookList);
        this.activity = activity;
        this.type = type;
        this.typeSelectSet = typeSelectSet;

        KJLoger.log(TAG, "type = " + type);
    }

    /**
     * Variant with a row cap; typeSelectSet stays false and no handler is set.
     */
    public BookListAdapter(List<Book> bookList, Activity activity, int type,
                           int maxCount) {
        setBookList(bookList);
        this.activity = activity;
        this.type = type;
        this.maxCount = maxCount;
        KJLoger.log(TAG, "适配器类型type = " + type);
    }

    /**
     * Full variant that also sets the handler for selection messages, the checkable flag and
     * whether the check layout stays visible.
     */
    public BookListAdapter(List<Book> bookList, Activity activity,
                           Handler handler, int type, boolean typeSelectSet,
                           boolean checkableAdapter, boolean showCheckLayout,
                           int maxCount) {
        setBookList(bookList);
        this.activity = activity;
        this.type = type;
        this.typeSelectSet = typeSelectSet;
        this.checkable = checkableAdapter;
        this.showCheckLayout = showCheckLayout;
        this.maxCount = maxCount;
        this.handler = handler;
        KJLoger.log(TAG, "适配器类型type = " + type);
    }

    /**
     * Same as the previous constructor plus the showShape flag.
     */
    public BookListAdapter(List<Book> bookList, Activity activity,
                           Handler handler, int type, boolean typeSelectSet,
                           boolean checkableAdapter, boolean showCheckLayout, boolean showShape,
                           int maxCount) {
        setBookList(bookList);
        this.activity = activity;
        this.type = type;
        this.typeSelectSet = typeSelectSet;
        this.checkable = checkableAdapter;
        this.showCheckLayout = showCheckLayout;
        this.showShape = showShape;
        this.maxCount = maxCount;
        this.handler = handler;
        KJLoger.log(TAG, "适配器类型type = " + type);
    }

    @Override
    public int getCount() {
        // With maxCount 3 and five books the list shows 3 rows; with two books it shows 2. Only
        // the uncapped branch returns 0 for a null list.
        if (maxCount != 0) {
            return bookList.size() < maxCount ? bookList.size() : maxCount;
        } else {
            return bookList == null ? 0 : bookList.size();
        }
    }

    @Override
    public Object getItem(int position) {
        // Positions index bookList directly, matching the first rows counted by getCount.
        return bookList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the position, not the book id; the click listeners pass the real book id
        // separately.
        return position;
    }

    /**
     * Binds one row in stages: one-time setup on inflation, count text versus cart block, lost or
     * available styling from the cart status, checkbox binding, volume and tag lines, authors and
     * highlighted text, prices, cover image, then click listeners. Rows are recycled, so a state
     * set in one branch stays on the view for the next book unless the other branch resets it.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView;
        ViewHolder holder;
        if (convertView == null) {
            // Inflated with a null parent, so the root layout params from the XML are not applied
            // to the row.
            itemView = LayoutInflater.from(activity).inflate(R.layout.book_list_item, null);
            holder = new ViewHolder();
            holder.coverImage = itemView.findViewById(R.id.book_list_bookimageId);
            holder.cartImage = itemView.findViewById(R.id.cart_imageId);
            holder.titleView = itemView.findViewById(R.id.case_tuijian_titleId);
            holder.authorView = itemView.findViewById(R.id.author_name_tvId);
            holder.originPriceView = itemView.findViewById(R.id.origin_price);
            holder.briefView = itemView.findViewById(R.id.book_list_book_describId);
            holder.cartPriceView = itemView.findViewById(R.id.cart_moneyId);
            holder.paperPriceView = itemView.findViewById(R.id.cart_money_pagerId);
            holder.volumeView = itemView.findViewById(R.id.volume_tvId);
            holder.discountView = itemView.findViewById(R.id.cart_money_discountId);
            holder.contentView = itemView.findViewById(R.id.book_list_itemConteTvId);
            holder.bookCartLayout = itemView.findViewById(R.id.book_list_book_cartRelayId);
            holder.vipPriceParent = itemView.findViewById(R.id.vip_price_parent);
            holder.checkLayout = itemView.findViewById(R.id.checkLayId);
            holder.shapeLayout = itemView.findViewById(R.id.shapeLayId);
            holder.checkBox = itemView.findViewById(R.id.checkBoxId);
            holder.tagLayout = itemView.findViewById(R.id.tag_parentId);
            holder.rightLayout = itemView.findViewById(R.id.right_layId);
            holder.cartLine = itemView.findViewById(R.id.cart_line);
            holder.lostView = itemView.findViewById(R.id.lostId);
            holder.articleLoseImage = itemView.findViewById(R.id.articel_lose_img);
            holder.checkLoseImage = itemView.findViewById(R.id.check_lose_img);
            holder.loseTagImage = itemView.findViewById(R.id.lose_tvId);
            holder.stateImage = itemView.findViewById(R.id.article_state);
            holder.cartBottom = itemView.findViewById(R.id.cart_bottom);
            holder.startReadView = itemView.findViewById(R.id.start_read);
            holder.tipsView = itemView.findViewById(R.id.activity_tips);
            holder.tipsParent = itemView.findViewById(R.id.activity_tips_parent);
            // Search and cart types move the read button, tips and cart bottom down and drop the
            // right layout's bottom alignment; doing this once per inflated view holds for reused
            // rows because type never changes.
            if (holder.startReadView != null && isSearchAndCartActivity()) {
                MyUtil.setVisibilityIfChanged(holder.tipsParent, View.GONE);
                ((LinearLayout.LayoutParams) holder.startReadView.getLayoutParams()).topMargin = DensityUtils.dip2px(activity, 15);
                ((LinearLayout.LayoutParams) holder.tipsParent.getLayoutParams()).topMargin = DensityUtils.dip2px(activity, 10);
                ((LinearLayout.LayoutParams) holder.cartBottom.getLayoutParams()).topMargin = DensityUtils.dip2px(activity, 5);
                ((RelativeLayout.LayoutParams) holder.rightLayout.getLayoutParams()).removeRule(RelativeLayout.ALIGN_BOTTOM);
            } else {
                ((LinearLayout.LayoutParams) holder.startReadView.getLayoutParams()).topMargin = DensityUtils.dip2px(activity, 0);
            }

            if (paddingEnabled) {
                itemView.setPadding(
                        DensityUtils.dip2px(activity, 15),
                        DensityUtils.dip2px(activity, 12), DensityUtils.dip2px(activity, 15), 0);
            }
            // Activity tips are resolved only at inflation, so they are not refreshed per book.
            if (showActivityTips) {
                MyUtil.judgeActivityInfos(activity, type, holder.tipsView, holder.tipsParent);
            }
            // The cart icon starts hidden on each new row; bindCartState and CartUtil.showImage
            // decide its later state.
            MyUtil.setVisibilityIfChanged(holder.cartImage, View.GONE);
            MyUtil.setViewHeightByRatio(activity, holder.coverImage, 168, 0);
            // Types 6 and 7 and the cart types get a one-line title and wider brief spacing.
            if (type == 7 || type == 6 || cartActivity()) {
                holder.titleView.setMaxLines(1);
                holder.briefView.setLineSpacing(0, 1.2f);
            } else {
                holder.briefView.setLineSpacing(0, 1.09f);
            }
            if (singleLineTitle) {
                MyUtil.applyBoldStroke(holder.titleView);
            }
            if (titleTextSize != 0) {
                holder.titleView.setTextSize(titleTextSize);
            }
            // Storing the holder on the view lets recycled rows skip every findViewById call.
            itemView.setTag(holder);
        } else {
            itemView = convertView;
            holder = (ViewHolder) itemView.getTag();
        }
        // Types 5 and 6 show the count text and hide the cart block, except type 6 with
        // typeSelectSet, which shows the cart block and leaves contentView as it was; every other
        // type hides the count and shows the cart block.
        if (type == 5 || type == 6) {
            if (typeSelectSet) {
                if (type == 5) {
                    holder.contentView.setVisibility(View.VISIBLE);
                    MyUtil.setVisibilityIfChanged(holder.bookCartLayout, View.GONE);
                } else {
                    MyUtil.setVisibilityIfChanged(holder.bookCartLayout, View.VISIBLE);
                }
            } else {
                holder.contentView.setVisibility(View.VISIBLE);
                MyUtil.setVisibilityIfChanged(holder.bookCartLayout, View.GONE);
            }
        } else {
            holder.contentView.setVisibility(View.GONE);
            MyUtil.setVisibilityIfChanged(holder.bookCartLayout, View.VISIBLE);
        }
        // A null entry returns the row after only the visibility step above, so the rest keeps
        // what the recycled view last showed.
        final Book book = bookList.get(position);
        if (book == null) {
            return itemView;
        }
        // Cart status comes from the local database keyed by current user, title, id and this
        // type; the listeners treat 1 as already in the cart and 2 as already bought, as their
        // toasts say. It is final so the listeners below capture it.
        final int cartStatus = LocalDbHelper.getCartStatus(DbManager.getInstance().getWritableDatabase(), AppConstants.currentUserId, book.getTitleCn(), book.getId() + "", type);
        if (book.getShow() != null)
            KJLoger.log(TAG, "书名：" + book.getTitleCn() + ": 状态 " + cartStatus + " isLose= " + book.isLose() + "  价格： " + book.getPrice() + "  " + book.getShow().toString());
        // Lost books in these types are greyed; in cart types the lost image shows only when the
        // list isn't checkable, elsewhere the lost tag and a faded, disabled cart icon appear
        // instead.
        if (type == 7 || type == 6 || cartActivity()) {
            if (book.isLose()) {
                if (cartActivity()) {
                    if (!checkable)
                        MyUtil.setVisibilityIfChanged(holder.articleLoseImage, View.VISIBLE);
                    MyUtil.setTextColorRes(activity, holder.volumeView, R.color.color_8f8f);
                } else {
                    MyUtil.setVisibilityIfChanged(holder.articleLoseImage, View.GONE);
                    MyUtil.setVisibilityIfChanged(holder.lostView, View.VISIBLE);
                    bindBookIcon(book, holder.loseTagImage, cartStatus);
                    holder.cartImage.setAlpha(0.4f);
                    holder.cartImage.setEnabled(false);
                }
                MyUtil.setTextColorRes(activity, holder.titleView, R.color.color_8f8f);
                MyUtil.setTextColorRes(activity, holder.briefView, R.color.color_8f8f);
                // Type 6 and checkable lists keep the price views but grey them; other lost rows
                // drop the cart and price views.
                if (type == 6 || checkable) {
                    MyUtil.setTextColorRes(activity, holder.cartPriceView, R.color.color_8f8f);
                    MyUtil.setTextColorRes(activity, holder.originPriceView, R.color.color_8f8f);
                    MyUtil.setTextColorRes(activity, holder.paperPriceView, R.color.b3b3b3);
                } else {
                    setCartViewsVisibility(holder, View.GONE);
                }
                MyUtil.setTextColorRes(activity, holder.authorView, R.color.b3b3b3);
                MyUtil.setVisibilityIfChanged(holder.startReadView, View.GONE);
                // A lost book already bought (status 2) hides the cart bottom; any other status
                // shows it.
                if (cartStatus == 2) {
                    MyUtil.setVisibilityIfChanged(holder.cartBottom, View.GONE);
                } else {
                    MyUtil.setVisibilityIfChanged(holder.cartBottom, View.VISIBLE);
                }
            } else {
                // The available branch undoes each lost-state change so a row recycled from a lost
                // book renders normally.
                MyUtil.setVisibilityIfChanged(holder.articleLoseImage, View.GONE);
                MyUtil.setVisibilityIfChanged(holder.lostView, View.GONE);
                holder.cartImage.setAlpha(1f);
                holder.cartImage.setEnabled(true);
                MyUtil.setTextColorRes(activity, holder.titleView, R.color.title_color);
                MyUtil.setTextColorRes(activity, holder.briefView, R.color.chakangengduo);
                // Type 7 hides price and cart entries even for available books.
                boolean showCartEntries = (type != 7);
                setCartViewsVisibility(holder, showCartEntries ? View.VISIBLE : View.GONE);
                if (showCartEntries) {
                    MyUtil.setTextColorRes(activity, holder.originPriceView, R.color.ff6012);
                    MyUtil.setTextColorRes(activity, holder.cartPriceView, R.color.ff6012);
                    MyUtil.setTextColorRes(activity, holder.paperPriceView, R.color.color_8f8f);
                }
                MyUtil.setTextColorRes(activity, holder.volumeView, R.color.colo_6666);
                MyUtil.setTextColorRes(activity, holder.authorView, R.color.color_9999);
                // The corner mark and the choice between read button and cart controls are made in
                // bindCartState.
                bindCartState(holder.loseTagImage, holder, book, cartStatus);
            }
        } else if (isSearchAndCartActivity()) {
            bindCartState(holder.stateImage, holder, book, cartStatus);
        }
        // Checkable rows show the check column; type 6 also shows shapeLayout to the right of it
        // and moves the cart line's left edge to 57 dp.
        if (checkable) {
            if (type == 6) {
                MyUtil.setVisibilityIfChanged(holder.shapeLayout, View.VISIBLE);
                ((RelativeLayout.LayoutParams) holder.shapeLayout.getLayoutParams()).addRule(
                        RelativeLayout.RIGHT_OF, R.id.checkLayId);
                ((RelativeLayout.LayoutParams) holder.cartLine.getLayoutParams()).removeRule(RelativeLayout.ALIGN_LEFT);
                ((RelativeLayout.LayoutParams) holder.cartLine.getLayoutParams()).leftMargin = DensityUtils
                        .dip2px(activity, 57);
            } else {
                MyUtil.setVisibilityIfChanged(holder.shapeLayout, View.GONE);
            }
            if (holder.checkLayout.getVisibility() == View.GONE)
                holder.checkLayout.setVisibility(View.VISIBLE);
            // For lost books the checkbox gives way to the lose image only in journal types (8 and
            // 9); in other types its visibility is left as it was.
            if (book.isLose()) {
                if (isJournalAdapterType()) {
                    MyUtil.setVisibilityIfChanged(holder.checkBox, View.GONE);
                    MyUtil.setVisibilityIfChanged(holder.checkLoseImage, View.VISIBLE);
                }
            } else {
                MyUtil.setVisibilityIfChanged(holder.checkBox, View.VISIBLE);
                MyUtil.setVisibilityIfChanged(holder.checkLoseImage, View.GONE);
            }
            // The box is synced to selectedBooks while the recycled row's old listener is still
            // attached; the flag is raised only when setChecked will change the state, so exactly
            // one callback consumes it.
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
            // May disable the box and drop the book from selectedBooks when it can't be bought.
            updateCheckBoxState(holder.checkBox, book, cartStatus);
            // Reset so a flag no callback consumed can't swallow the user's next tap.
            suppressCheckEvent = false;
            // A new listener replaces the old one on every bind, capturing this row's book and
            // cartStatus.
            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {
                    KJLoger.log(TAG, "state = " + cartStatus);
                    if (suppressCheckEvent) {
                        suppressCheckEvent = false;
                        return;
                    }
                    // Books already bought can't be selected: a toast is shown and the box is
                    // unticked again.
                    if (cartStatus == 2) {
                        MyUtil.showToastOnMain(activity, "该商品已购买");
                        if (isChecked) {
                            // Unchecking here sets no suppress flag, so the listener runs again
                            // with isChecked false; that path removes nothing because the book was
                            // never added, then posts 315 and 316.
                            holder.checkBox.setChecked(false);
                        }
                        return;
                    }
                    // Ticking adds the book once; with three filterable books, ticking the third
                    // posts 314.
                    if (isChecked) {
                        if (!selectedBooks.contains(book)) {
                            selectedBooks.add(book);
                        }
                        if (selectedBooks.size() > 0
                                && selectedBooks.size() == getBooksForType().size()) {
                            handler.sendEmptyMessage(314);
                        }
                        if (selectedBooks.size() == 0) {
                            if (handler != null)
                                handler.sendEmptyMessage(315);
                        }
                    } else {
                        // Unticking removes the book and posts 315 whenever the selection no
                        // longer matches the filtered count.
                        if (selectedBooks.contains(book)) {
                            selectedBooks.remove(book);
                        }
                        if (selectedBooks.size() != getBooksForType().size()) {
                            handler.sendEmptyMessage(315);
                        }
                    }
                    // 316 follows every change that gets this far, so the receiver can refresh
                    // after any selection change.
                    handler.sendEmptyMessage(316);
                }
            });
        }
        if (!showCheckLayout) {
            MyUtil.setVisibilityIfChanged(holder.shapeLayout, View.GONE);
        }
        // Search and cart types split here: journal types 8 and 9 show the cart line and tags,
        // while 117 and 217 get vertical padding, the volume or source line, and hidden check,
        // shape and tag layouts.
        if (isSearchAndCartActivity()) {
            holder.originPriceView.setPadding(0, 0, 0, DensityUtils.dip2px(activity, 2));
            if (isJournalAdapterType()) {
                if (holder.cartLine.getVisibility() != View.VISIBLE) {
                    holder.cartLine.setVisibility(View.VISIBLE);
                }
                if ((position + 1) == (maxCount == 0 ? (bookList.size()) : maxCount)) {
                    holder.cartLine.getVisibility();
                }
                if (book.getTagList() != null
                        && book.getTagList().size() > 0) {
                    if (holder.tagLayout.getVisibility() == View.GONE) {
                        holder.tagLayout.setVisibility(View.VISIBLE);
                    }
                    // Tags get the screen width minus 147 dp; on a 360 dp screen that leaves 213
                    // dp.
                    int width = DensityUtils.getScreenW(activity) - DensityUtils.dip2px(activity, 147);
                    MyUtil.showTagsWithStyle(
                            holder.tagLayout,
                            activity,
                            book.getTagList(),
                            0, width, false, false, 7, book.isLose());
                } else {
                    if (holder.tagLayout.getVisibility() == View.VISIBLE) {
                        holder.tagLayout.setVisibility(View.GONE);
                    }
                }
            } else {
                itemView.setPadding(0, DensityUtils.dip2px(activity, 15), 0, DensityUtils
                        .dip2px(activity, 15));
                // Type 217 shows the masterplate source title with a small icon and links it to
                // ActOriginDetail; other types use the collected entity and journal model.
                if (type == 217) {
                    final JournalEntity jEntity = book.getMasterplateSourceEntity();
                    if (jEntity != null) {
                        String name = jEntity.getTitleCn();
                        if (name != null) {
                            // The icon drawable is built only when the view goes from GONE to
                            // visible, so a view that is already visible keeps its earlier
                            // drawable.
                            if (holder.volumeView.getVisibility() == View.GONE) {
                                holder.volumeView.setVisibility(View.VISIBLE);
                                Bitmap bm = BitmapFactory.decodeResource(activity.getResources(), R.mipmap.ico_fan);
                                Drawable drawable = new BitmapDrawable(activity.getResources(), bm);
                                drawable.setBounds(0, 0, DensityUtils.dip2px(activity, 10), DensityUtils.dip2px(activity, 10));
                                holder.volumeView.setCompoundDrawables(drawable, null, null, null);
                            }
                            holder.volumeView.setText(name);
                        } else {
                            if (holder.volumeView.getVisibility() != View.GONE) {
                                holder.volumeView.setVisibility(View.GONE);
                            }
                        }
                        // The listener is attached even when the name is null and the view hidden.
                        holder.volumeView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(activity, ActOriginDetail.class);
                                intent.putExtra("bookId", jEntity.getId());
                                intent.putExtra("type", 17);
                                intent.putExtra("bookName", book.getTitleCn());
                                activity.startActivityForResult(intent, 400);
                            }
                        });
                    } else {
                        MyUtil.setVisibilityIfChanged(holder.volumeView, View.GONE);
                    }
                } else {
                    // Needs both the collected entity, for the name, and the journal model, for
                    // volume and id.
                    final JournalEntity journalEntity = book
                            .getCollectedEntity();
                    final JournalEntity model = book.getJournalModel();
                    if (journalEntity != null && model != null) {
                        String name = journalEntity.getTitleCn();
                        String volumeNum = model.getVolumeNum();
                        String volumeTotal = model.getVolumeTotal();
                        if (MyUtil.isNotEmpty(name)) {
                            KJLoger.log(TAG, "显示类别 position = " + position);
                            if (holder.volumeView.getVisibility() == View.GONE) {
                                holder.volumeView.setVisibility(View.VISIBLE);
                                Bitmap bm = BitmapFactory.decodeResource(activity.getResources(), R.mipmap.volume_icon);
                                Drawable drawable = new BitmapDrawable(activity.getResources(), bm);
                                drawable.setBounds(0, 0, DensityUtils.dip2px(activity, 11), DensityUtils.dip2px(activity, 10));
                                holder.volumeView.setCompoundDrawables(drawable, null, null, null);
                            }
                            // Name X, volume 3 and total 10 give X：3，10; an empty volume value
                            // drops the ： separator and an empty total drops the ，.
                            holder.volumeView.setText(new StringBuilder(name).append(MyUtil.
                                    isEmptyValue(volumeNum) ? "" : "：")
                                    .append(volumeNum)
                                    .append(MyUtil.isEmptyValue(volumeTotal) ? "" : "，")
                                    .append(volumeTotal).toString());
                        } else {
                            if (holder.volumeView.getVisibility() != View.GONE) {
                                holder.volumeView.setVisibility(View.GONE);
                            }
                        }
                        // Opens ActBookDetail for the model's id with type 10 and waits for a
                        // result under request code 400.
                        holder.volumeView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(activity,
                                        ActBookDetail.class);
                                intent.putExtra("bookId", model.getId());
                                intent.putExtra("type", 10);
                                intent.putExtra("bookName", book.getTitleCn());
                                activity.startActivityForResult(intent, 400);
                            }
                        });
                    } else {
                        MyUtil.setVisibilityIfChanged(holder.volumeView, View.GONE);
                    }
                }

                // Types 117 and 217 never show the check, shape or tag layouts.
                MyUtil.setVisibilityIfChanged(holder.checkLayout, View.GONE);
                MyUtil.setVisibilityIfChanged(holder.shapeLayout, View.GONE);
                MyUtil.setVisibilityIfChanged(holder.tagLayout, View.GONE);
            }
        } else {
            // Outside search and cart types, type 6 shows the cart line and the rest keep it
            // INVISIBLE so it still takes space; the right layout is aligned top and bottom to the
            // book layout.
            if (type == 6) {
                MyUtil.setVisibilityIfChanged(holder.cartLine, View.VISIBLE);
            } else {
                if (holder.cartLine.getVisibility() != View.INVISIBLE) {
                    holder.cartLine.setVisibility(View.INVISIBLE);
                }
            }
            holder.tagLayout.setVisibility(View.GONE);
            ((RelativeLayout.LayoutParams) holder.rightLayout.getLayoutParams()).addRule(
                    RelativeLayout.ALIGN_TOP, R.id.fist_adapter_bookLayId);
            ((RelativeLayout.LayoutParams) holder.rightLayout.getLayoutParams()).addRule(
                    RelativeLayout.ALIGN_BOTTOM, R.id.fist_adapter_bookLayId);
        }
        // showAuthors stays true unless setShowAuthors turns it off.
        if (showAuthors) bindAuthors(book, holder.authorView);
        setHighlightText(activity, holder.titleView, book.getTitleCn());
        setHighlightText(activity, holder.briefView, book.getBrief());
        // Holds the rebated price as text so the paper price check below compares against what the
        // row shows.
        String discountPrice = null;
        // When a show model applies and the adapter isn't an order type, the displayed price is
        // price × rebate, so 50 with rebate 0.8 shows 40. discountPrice holds that value for the paper
        // price check below.
        if (book.getPrice() != null) {
            if (book.getShow() != null && !isOrderAdapterType()) {
                discountPrice = MyUtil.formatFloat(MyUtil.toFloat(book.getPrice()) * book.getShow().getRebate());
                holder.cartPriceView.setText(discountPrice);
            } else {
                holder.cartPriceView.setText(MyUtil.formatFloat(MyUtil.toFloat(book.getPrice())));
            }
        }
        // The paper price is shown struck through only when it is set and higher than the price
        // charged: with a charged 40 and paper price 50 it shows 50, with paper price 40 or less
        // it hides. An empty paper price falls back to the original cost.
        if ((holder.paperPriceView != null && type == 7) || type == 6 || isSearchAndCartActivity()) {
            MyUtil.setStrikeThrough(holder.paperPriceView);
            String paperPrice = book.getPaperPrice();
            if (TextUtils.isEmpty(paperPrice)) {
                paperPrice = book.getOriginalCost();
            }
            // If a price string fails to parse, the NumberFormatException is logged and the view
            // keeps its previous visibility.
            try {
                if (book.getShow() != null && !isOrderAdapterType()) {
                    MyUtil.setVisibilityIfChanged(holder.paperPriceView,
                            MyUtil.isEmptyValue(paperPrice) || MyUtil.toFloat(discountPrice) >= MyUtil.toFloat(paperPrice) ? View.GONE : View.VISIBLE);
                } else {
                    MyUtil.setVisibilityIfChanged(holder.paperPriceView,
                            MyUtil.isEmptyValue(paperPrice) || MyUtil.toFloat(book.getPrice()) >= MyUtil.toFloat(paperPrice) ? View.GONE : View.VISIBLE);
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            MyUtil.setTextSafe(holder.paperPriceView, paperPrice + "有米");

        }
        // Unless showShape is set, cart views hide for type 7, the extended types 9, 117 and 217,
        // and lost books outside types 6 and 8.
        if (((book.isLose() && type != 6 && type != 8) || (type == 7 || isExtendedType())) && !showShape)
            setCartViewsVisibility(holder, View.GONE);

        // Type 5 with 12 items reads 共12篇 when typeSelectSet is true and 共12辑 when false; other
        // types use 册.
        String unit = type == 5 ? (typeSelectSet ? "篇" : "辑") : "册";
        holder.contentView.setText("共" + book.getTotal() + unit);
        // Types 5 and 6 prefer the cover image and fall back to imgUrl; other types skip loading
        // when imgUrl is null.
        if (type == 6 || type == 5) {
            if (book.getCoverImg() != null) {
                com.bumptech.glide.Glide.with(activity)
                        .asBitmap()
                        .load(book.getCoverImg())
                        .apply(MyUtil.getImageOptions(7))
                        .into(holder.coverImage);
            } else {
                com.bumptech.glide.Glide.with(activity)
                        .asBitmap()
                        .load(book.getImgUrl())
                        .apply(MyUtil.getImageOptions(7))
                        .into(holder.coverImage);
            }
        } else {
            if (book.getImgUrl() != null)
                com.bumptech.glide.Glide.with(activity)
                        .asBitmap()
                        .load(book.getImgUrl())
                        .apply(MyUtil.getImageOptions(7))
                        .into(holder.coverImage);
        }
        CartUtil.showImage(cartStatus, holder.cartImage, false);
        // The cart tap requires login, refuses books already in the cart (status 1), shows the VIP
        // dialog when the show model forbids buying, and otherwise hands a single-item model to
        // CartUtil.showCart.
        holder.cartImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!MyUtil.requireLogin(activity))
                    return;
                if (cartStatus == 1) {
                    MyUtil.showToastOnMain(activity, "该商品已在购物车");
                    return;
                }
                if (book.getShow() != null) {
                    ShowModel showModel = book.getShow();
                    if (!showModel.canBuy()) {
                        showVipDialog(getLimitMessage(showModel), showModel.getLimitFlag());
                        return;
                    }
                }
                CartUtil
                        .getInstance()
                        .showCart(
                                activity,
                                CartUtil.buildSingleModel(book.getId() + "",
                                        type), type, position,
                                true, false, new CartUtil.CartListener() {

                                    @Override
                                    public void onError(int position, String message) {

                                    }

                                    // A successful add only swaps the icon to the active cart
                                    // image; the captured cartStatus keeps its old value until the
                                    // row is bound again.
                                    @Override
                                    public void onResult(boolean result, int position) {
                                        KJLoger.log(TAG, " success = "
                                                + result + " position = " + position);
                                        if (result) {
                                            holder.cartImage
                                                    .setImageResource(R.mipmap.ic_list_shoppingcart_active);
                                        }

                                    }
                                });
            }
        });
        // Book ids go through Long.parseLong, so a non-numeric id throws NumberFormatException
        // when tapped.
        if (itemClickListener != null) {
            holder.coverImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClickListener.onItemClick(null, v, position,
                            Long.parseLong(book.getId()));
                }
            });
            holder.rightLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClickListener.onItemClick(null, v, position,
                            Long.parseLong(book.getId()));
                }
            });
        }
        return itemView;
    }

    /**
     * Returns the live internal list, creating it if null; changes made through it skip
     * notifyDataSetChanged.
     */
    public List<Book> getBooks() {
        if (bookList == null) {
            bookList = new ArrayList<Book>();
        }
        return bookList;
    }

    /**
     * Limit flags 1, 2 and 3 give the VIP, SVIP and SVIP-upgrade purchase messages; any other flag
     * gives an empty string.
     */
    private String getLimitMessage(ShowModel showModel) {
        switch (showModel.getLimitFlag()) {
            case 1:
                return "需要开通VIP才能购买";
            case 2:
                return "需要开通SVIP才能购买";
            case 3:
                return "需要升级SVIP才能购买";
            default:
                return "";
        }
    }

    /**
     * Picks the author source: order types use the source list, other search and cart types the
     * author list, the rest principal then other authors. An empty list or a first author with no
     * Chinese name clears the text.
     */
    private void bindAuthors(Book book, TextView labelView) {
        final List<Author> authors = new ArrayList<>();
        if (isSearchAndCartActivity()) {
            authors.clear();
            if (isOrderAdapterType()) {
                if (MyUtil.isNotEmpty(book.getSourceList())) {
                    authors.addAll(book.getSourceList());
                }
            } else {
                if (MyUtil.isNotEmpty(book.getAuthorList())) {
                    authors.addAll(book.getAuthorList());
                }
            }
        } else {
            authors.clear();
            if (MyUtil.isNotEmpty(book.getPrincipalAuthorList())) {
                authors.addAll(book.getPrincipalAuthorList());
            }
            if (MyUtil.isNotEmpty(book.getOtherAuthorList())) {
                authors.addAll(book.getOtherAuthorList());
            }
        }
        if (MyUtil.isEmptyValue(authors)) {
            labelView.setText("");
            return;
        }
        Author author = authors.get(0);
        if (author == null || MyUtil.isEmptyValue(author.getNameCn())) {
            labelView.setText("");
            return;
        }
        // Width is the screen minus 87 dp for search and cart types and minus 130 dp otherwise;
        // extended search types get 57 dp back, so type 117 on a 360 dp screen gets 330 dp.
        int contentLength = isSearchAndCartActivity()
                ? DensityUtils.getScreenW(activity) - DensityUtils.dip2px(activity, 87) : DensityUtils.getScreenW(activity) - DensityUtils.dip2px(activity, 130);
        if (isSearchAndCartActivity() && isExtendedType()) {
            contentLength = contentLength + DensityUtils.dip2px(activity, 57);
        }
        // Types other than 6, 7, 8 and 117 use buildAuthorText with the book style appended; those
        // four get a plain single-line list ellipsized at the end.
        if (!isSimpleListType() && type != 6) {
            String name = MyUtil.buildAuthorText(labelView, "", " " + book.getStyle(), contentLength,
                    authors, false, false);
            setHighlightText(activity, labelView, name);
        } else {
            String name = MyUtil.formatAuthors(authors, !cartActivity(), true);
            labelView.setSingleLine(true);
            labelView.setEllipsize(TextUtils.TruncateAt.END);
            MyUtil.setTextSafe(labelView, name);
        }
        if (labelView.getVisibility() == View.GONE) {
            labelView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Stamps the book with the type to open it under: 8 for cart types, 9 for order types,
     * otherwise the adapter type, with 6 then changed to 7.
     */
    private void openBook(final Book book, final int position) {
        if (isSearchAndCartActivity()) {
            if (cartActivity()) {
                book.setType(8);
            } else {
                book.setType(9);
            }
        } else {
            book.setType(type);
        }
        if (type == 6) {
            book.setType(7);
        }
        KJLoger.log(TAG, "book=" + book.toString());
        // 下载过并且存在本地
        if (LocalDbHelper.isDownloadedById(DbManager.getInstance().getWritableDatabase(), book.getId(), book.getType())
                && LocalDbHelper.isLocalFileExists(book.getType(), book.getId())) {
            // A downloaded book with its file present still needs login; the runAfterLogin result
            // then decides: PurchasedInfo opens the detail screen, any other result opens the
            // FBReader reader.
            if (!MyUtil.requireLogin(activity)) {
                return;
            }
            HttpUtil.runAfterLogin(activity, book.getId(), book.getType(), new HttpCallback() {
                @Override
                public void onSuccess(BaseBean result) {
                    super.onSuccess(result);
                    if (result instanceof PurchasedInfo) {
                        openBookDetail(book, position);
                    } else {
                        FBReader.oprationToBookReader(activity, book,
                                book.getType(), false,
                                AppConstants.retryCount == 2, null);
                    }
                }
            });
        } else {
            openBookDetail(book, position);
        }
    }

    /**
     * True for types 7, 8 and 117.
     */
    private boolean isSimpleListType() {
        return type == 7 || cartActivity();
    }

    private boolean isExtendedType() {
        // True for types 9, 117 and 217.
        return type == 117 || type == 217 || type == 9;
    }


    private boolean cartActivity() {
        // Cart types are 8 and 117.
        return type == 8 || type == 117;
    }

    public boolean isSearchAndCartActivity() {
        // True for 8, 9, 117 and 217; this gates the search and cart layout throughout getView.
        return cartActivity() || isOrderAdapterType();
    }

    /**
     * Child views found once at inflation and reused whenever the row is recycled.
     */
    public static class ViewHolder {
        public ImageView stateImage, cartImage;
        public TextView titleView, authorView, cartPriceView, volumeView,
                briefView, contentView, originPriceView, paperPriceView, discountView;
        public RoundImageView coverImage;
        public RelativeLayout bookCartLayout, checkLayout, shapeLayout;
        public View vipPriceParent;
        public LinearLayout tagLayout, rightLayout;
        public View cartLine, lostView, articleLoseImage, cartBottom, startReadView;
        public View checkLoseImage, tipsParent;
        public ImageView loseTagImage;
        public CheckBox checkBox;
        public TextView tipsView;
    }

    /**
     * True only when every book has cart status 1 for this type; a null or empty list gives false,
     * and the loop keeps querying after the first miss.
     */
    public boolean isAllInCart(List<Book> list) {
        if (list != null && list.size() != 0) {
            boolean allInCart = true;
            for (int i = 0; i < list.size(); i++) {
                Book book = list.get(i);
                if (LocalDbHelper.getCartStatus(DbManager.getInstance().getWritableDatabase(), AppConstants.currentUserId,
                        book.getTitleCn(), "" + book.getId(), type) != 1) {
                    allInCart = false;
                }
            }
            return allInCart;
        }
        return false;
    }

    public void clearSelection() {
        // Clears the selection and redraws so every checkbox unticks.
        if (selectedBooks == null) {
            return;
        }
        selectedBooks.clear();
        notifyDataSetChanged();
    }

    /**
     * Replaces the rows in place and leaves selectedBooks untouched; null leaves the list empty.
     */
    public void updateData(List<Book> newBooks) {
        if (bookList == null) {
            bookList = new ArrayList<>();
        }
        bookList.clear();
        if (newBooks != null) {
            bookList.addAll(newBooks);
        }
        notifyDataSetChanged();
    }

    /**
     * Same as clearSelection without the null guard.
     */
    public void clearSelectedBooks() {
        selectedBooks.clear();
        notifyDataSetChanged();
    }

    public void setSingleLineTitle(boolean single) {
        this.singleLineTitle = single;

    }

    /**
     * Journal types are 8 and 9.
     */
    private boolean isJournalAdapterType() {
        return type == 8 || type == 9;
    }

    /**
     * Order types are 9 and 217.
     */
    private boolean isOrderAdapterType() {
        return type == 9 || type == 217;
    }

    /**
     * Select-all rebuilds the selection from all rows, not only the filtered ones, skipping bought
     * books, lost books and books whose show model forbids buying or is an order; it does nothing
     * when the counts already match.
     */
    public void setSelectAll(boolean selectAll) {
        if (selectAll) {
            if (selectedBooks.size() != bookList.size()) {
                selectedBooks.clear();
                for (int i = 0; i < bookList.size(); i++) {
                    Book book = bookList.get(i);
                    int cartStatus = LocalDbHelper.getCartStatus(DbManager.getInstance().getWritableDatabase(), AppConstants.currentUserId, book.getTitleCn(), book.getId() + "", type);
                    if (!(cartStatus == 2)) {
                        if (isSelectableBook(book) && !book.isLose())
                            selectedBooks.add(book);
                    }
                }
                notifyDataSetChanged();
            }
            // An empty result posts 315 when a handler is set.
            if (selectedBooks.size() == 0) {
                if (handler != null)
                    handler.sendEmptyMessage(315);
            }
        } else {
            // Deselect clears only when the selection size equals the filtered count.
            if (getBooksForType().size() == selectedBooks.size()) {
                selectedBooks.clear();
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Sets the corner mark, then with prices hidden drops the cart controls; otherwise bought
     * books (status 2) and order show models get the read button, other show models the cart
     * bottom, and a null show model leaves both as they were.
     */
    private void bindCartState(ImageView lostStateImage, ViewHolder holder, Book book, int state) {
        bindBookIcon(book, lostStateImage, state);
        if (!showPrice && !showShape) {
            MyUtil.setVisibilityIfChanged(holder.cartImage, View.GONE);
            MyUtil.setVisibilityIfChanged(holder.cartBottom, View.GONE);
            // Type 7 without prices gets 16 dp top padding on the brief and 8 dp on the author.
            if (type == 7) {
                if (holder.briefView != null) {
                    holder.briefView.setPadding(0, DensityUtils.dip2px(activity, 16), 0, 0);
                }
                if (holder.authorView != null) {
                    holder.authorView.setPadding(0, DensityUtils.dip2px(activity, 8), 0, 0);
                }
            }
        } else {
            if (state != 2) {
                final ShowModel showModel = book.getShow();
                if (showModel != null) {
                    if (showModel.isOrder()) {
                        bindReadButton(holder.cartImage, holder.cartBottom,
                                holder.startReadView,
                                book, state);
                    } else {
                        MyUtil.setVisibilityIfChanged(holder.startReadView, View.GONE);
                        MyUtil.setVisibilityIfChanged(holder.cartBottom, View.VISIBLE);
                    }
                }
            } else {
                bindReadButton(holder.cartImage, holder.cartBottom, holder.startReadView,
                        book, state);
            }
        }

    }

    /**
     * Shows one corner mark by priority: lost (hidden in search and cart types), then top, then
     * the show model's icon flag. Flag 1 sets the new-book image; other positive flags show the
     * view without changing its image.
     */
    private void bindBookIcon(Book book, ImageView cornerMarkView, int state) {
        if (book == null || cornerMarkView == null) {
            return;
        }
        MyUtil.setVisibilityIfChanged(cornerMarkView, View.GONE);
        if (book.isLose()) {
            if (isSearchAndCartActivity())
                return;
            MyUtil.setVisibilityIfChanged(cornerMarkView, View.VISIBLE);
            MyUtil.setImageResourceIfValid(cornerMarkView, R.mipmap.book_state_lose);
            return;
        }
        MyUtil.setVisibilityIfChanged(cornerMarkView, View.GONE);
        if (book.isTop()) {
            MyUtil.setVisibilityIfChanged(cornerMarkView, View.VISIBLE);
            MyUtil.setImageResourceIfValid(cornerMarkView, R.mipmap.tuijian_icon);
            return;
        }
        MyUtil.setVisibilityIfChanged(cornerMarkView, View.GONE);
        final ShowModel showModel = book.getShow();
        if (showModel == null)
            return;
        MyUtil.setVisibilityIfChanged(cornerMarkView, showModel.getIconFlag() > 0 ? View.VISIBLE : View.GONE);
        if (showModel.getIconFlag() == 1) {
            MyUtil.setImageResourceIfValid(cornerMarkView, R.mipmap.book_state_new_book);
        }
    }

    /**
     * Drops selected books now recorded as bought (status 2), querying type 7 when the adapter is
     * type 6, then posts 315 and 316 and redraws; the handler must be set.
     */
    public void removeUnavailableSelected() {
        int typeToUse = type == 6 ? 7 : type;
        // 倒序遍历，删除元素时不会跳过下一项
        for (int i = selectedBooks.size() - 1; i >= 0; i--) {
            Book book = selectedBooks.get(i);
            int status = LocalDbHelper.getCartStatus(DbManager.getInstance().getWritableDatabase(), AppConstants.currentUserId,
                    book.getTitleCn(), book.getId() + "", typeToUse);
            if (status == 2) {
                selectedBooks.remove(book);
            }
        }
        handler.sendEmptyMessage(315);
        handler.sendEmptyMessage(316);
        notifyDataSetChanged();
    }

    /**
     * A book without a show model counts as selectable; with one, it must be buyable and not an
     * order.
     */
    private boolean isSelectableBook(Book book) {
        if (book == null) {
            return false;
        }
        ShowModel show = book.getShow();
        if (show == null) {
            return true;
        }
        return show.canBuy() && !show.isOrder();
    }

    /**
     * Enables the box only for buyable, non-order, not-lost books not yet bought; otherwise the
     * book leaves selectedBooks and the box is unticked under the suppress flag and disabled. A
     * null show model returns early and keeps the enabled state from the previous row.
     */
    private void updateCheckBoxState(CheckBox checkBox, Book book, int cartStatus) {
        if (book == null || checkBox == null) {
            return;
        }
        final ShowModel show = book.getShow();
        if (show == null) {
            return;
        }
        if (show.canBuy() && !show.isOrder() && !book.isLose() && cartStatus != 2) {
            checkBox.setEnabled(true);
            KJLoger.log(TAG, "设置为true=" + book.getTitleCn());
        } else {
            if (selectedBooks.contains(book)) {
                selectedBooks.remove(book);
                if (checkBox.isChecked()) {
                    suppressCheckEvent = true;
                    checkBox.setChecked(false);
                }
            }
            checkBox.setEnabled(false);
            KJLoger.log(TAG, "设置为false" + book.getTitleCn());
        }
    }

    /**
     * Maps 117 to 8, 217 to 9 and 6 to 7 before opening ActBookDetail with request code 400.
     */
    private void openBookDetail(Book book, int position) {
        int listType = type;
        if (listType == 117) {
            listType = 8;
        } else if (listType == 217) {
            listType = 9;
        } else if (listType == 6) {
            listType = 7;
        }
        Intent detailIntent = new Intent(activity, ActBookDetail.class);
        detailIntent.putExtra("bookId", book.getId());
        detailIntent.putExtra("type", listType);
        KJLoger.log(TAG, "type=" + listType);
        detailIntent.putExtra("bookName", book.getTitleCn());
        detailIntent.putExtra("isDownload", true);
        // Via bindReadButton and openBook this argument carries the cart status, so status 2 makes
        // canRead false.
        detailIntent.putExtra("canRead", position != 2);
        detailIntent.putExtra("book", book);
        activity.startActivityForResult(detailIntent, 400);
    }

    /**
     * Copies the given rows into the internal list and notifies; null empties it.
     */
    public void setBookList(List<Book> bookList) {
        if (this.bookList == null) {
            this.bookList = new ArrayList<>();
        }
        if (this.bookList != null) {
            this.bookList.clear();
            if (bookList != null) {
                this.bookList.addAll(bookList);
            }
            notifyDataSetChanged();
        }
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public void setShowActivityTips(boolean showActivityTips) {
        this.showActivityTips = showActivityTips;
    }

    /**
     * Books whose type is still 0 get the adapter type; others keep theirs. Returns the live
     * selection list.
     */
    public List<Book> getSelectedBooksWithType() {
        for (int i = 0; i < selectedBooks.size(); i++) {
            if (selectedBooks.get(i).getType() == 0) {
                if (type == 6) {
                    selectedBooks.get(i).setType(6);
                } else {
                    selectedBooks.get(i).setType(type);
                }
            }
        }
        return selectedBooks;
    }

    public void setItemClickListener(AdapterView.OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setSelectionListener(OnIdSelectedListener selectionListener) {
        this.selectionListener = selectionListener;
    }

    /**
     * Applied only to rows inflated afterwards.
     */
    public void setPaddingEnabled(boolean paddingEnabled) {
        this.paddingEnabled = paddingEnabled;
    }

    /**
     * Applied only to rows inflated afterwards.
     */
    public void setTitleTextSize(float titleTextSize) {
        this.titleTextSize = titleTextSize;
    }

    /**
     * Appends without clearing; null adds nothing but still notifies.
     */
    public void addBooks(List<Book> books) {
        if (this.bookList == null) {
            this.bookList = new ArrayList<>();
        }
        if (this.bookList != null) {
            if (books != null) {
                this.bookList.addAll(books);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Shows or hides the cart bottom and the three price views together.
     */
    private void setCartViewsVisibility(ViewHolder holder, int visibility) {
        MyUtil.setVisibilityIfChanged(holder.cartBottom, visibility);
        MyUtil.setVisibilityIfChanged(holder.cartPriceView, visibility);
        MyUtil.setVisibilityIfChanged(holder.paperPriceView, visibility);
        MyUtil.setVisibilityIfChanged(holder.originPriceView, visibility);
    }

    public void setShowPrice(boolean showPrice) {
        this.showPrice = showPrice;
    }

    /**
     * Hides the discount label for books with no show model and for lost books.
     */
    private void showDiscount(TextView discountView, Book book) {
        if (book == null) {
            return;
        }
        ShowModel showModel = book.getShow();
        if (showModel == null || book.isLose()) {
            MyUtil.setVisibilityIfChanged(discountView, View.GONE);
        } else {
            // The discount is visible only when loggedIn is set and the rebate is neither 0 nor
            // 1. Rebate 0.85 shows 8.5折.
            MyUtil.setVisibilityIfChanged(discountView, AppConstants.loggedIn && showModel.getRebate() != 1 && showModel.getRebate() != 0 ? View.VISIBLE : View.GONE);
            MyUtil.setTextSafe(discountView, MyUtil.trimTrailingZero(showModel.getRebate() * 10 + "") + "折");
        }
    }

    /**
     * Replaces cart controls with the read button; a tap opens the book when the permissions from
     * MyUtil.toPermissionArray are held, otherwise requests them under request code 427 with the
     * need_storage string.
     */
    private void bindReadButton(View cartIcon, View cartBottom,
                                View readButton, final Book book,
                                final int position) {
        MyUtil.setVisibilityIfChanged(cartIcon, View.GONE);
        MyUtil.setVisibilityIfChanged(cartBottom, View.GONE);
        MyUtil.setVisibilityIfChanged(readButton, View.VISIBLE);

        readButton
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String[] perms = MyUtil.toPermissionArray(423);
                        if (EasyPermissions.hasPermissions(activity, perms)) {
                            openBook(book, position);
                        } else {
                            EasyPermissions.requestPermissions(activity,
                                    activity
                                            .getString(R.string.need_storage),
                                    427,
                                    perms);
                        }

                    }
                });
    }

    /**
     * Built once; ensure states 1 to 3 open ActVip and other states do nothing. The type parameter
     * hides the adapter field and carries the limit flag.
     */
    private void showVipDialog(String message, int type) {
        if (vipDialog == null) {
            vipDialog = new VipBuyTipDialog(activity);
            vipDialog.setEnsureListener(new VipBuyTipDialog.OnEnsureListener() {
                @Override
                public void onEnsure(int state) {
                    switch (state) {
                        case 1:
                        case 2:
                        case 3:
                            ActVip.start(1, activity);
                            break;
                    }
                }
            });
        }
        vipDialog.setType(type);
        vipDialog.show();
    }

    public interface OnIdSelectedListener {
        void onIdSelected(long id);
    }

    /**
     * Field initializers run during construction, so it is already true when getView first runs.
     */
    private boolean showAuthors = true;

    public void setShowAuthors(boolean showAuthors) {
        this.showAuthors = showAuthors;
        // Redraws at once, unlike the other flag setters.
        notifyDataSetChanged();
    }
}
