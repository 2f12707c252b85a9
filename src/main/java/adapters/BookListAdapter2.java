/*
 * Turns a list of Book records into list rows, picking one of four row layouts from each book's
 * numeric type code and filling in title, summary, date, author, cover, tags and a divider.
 * getView inflates a layout once per recycled view, caches its subviews in a ViewHolder stored as
 * the view's tag, then rebinds every field on each call because rows are reused across positions.
 * Clicks open a detail screen chosen by the same type code. In recovery mode, a per-row restore
 * button calls the server and, on success, removes the book from the list and reports whether the
 * list became empty.
 */
package adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

import app.common.ApiUrls;
import app.data.DbManager;
import app.data.LocalDbHelper;
import app.util2.ImageLoader;
import callback.HttpCallback;
import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.activitys.ActBookDetail;
import zenmemex.phonelawyer.activitys.ActCaseDetail;
import zenmemex.phonelawyer.activitys.ActColumDetail;
import zenmemex.phonelawyer.activitys.ActInfoDetail;
import zenmemex.phonelawyer.allbean.Author;
import zenmemex.phonelawyer.allbean.Book;
import zenmemex.phonelawyer.allbean.HasBuyModel;
import zenmemex.phonelawyer.allbean.Material;
import zenmemex.phonelawyer.allbean.serch.CaseBean;
import zenmemex.phonelawyer.customviews.RoundImageView;
import zenmemex.phonelawyer.utils.HttpUtil;
import zenmemex.phonelawyer.utils.MyUtil;

import org.kymjs.kjframe.utils.DensityUtils;

public class BookListAdapter2 extends BaseAdapter {
    /**
     * Holds the caller's list reference, not a copy, so recoverBook's removal also changes the
     * list the host passed in.
     */
    public List<Book> books;
    /**
     * Used to inflate layouts, convert dp to px, load images and start detail screens; the
     * constructor casts the given Context, so a non-Activity context fails with
     * ClassCastException.
     */
    public Activity activity;
    /**
     * These four values must stay within 0 to getViewTypeCount() - 1, because ListView uses them
     * to index its recycled-view pools.
     */
    public static final int VIEW_TYPE_PAGER_BOOK = 0;
    public static final int VIEW_TYPE_SPECIAL = 1;
    public static final int VIEW_TYPE_FIND = 2;
    public static final int VIEW_TYPE_CASE_RECOMMEND = 3;
    public boolean recoveryMode ;//是否为找回已购内容的列表模式
    /**
     * Only attached when recoveryMode is false; it receives the bound book and its position.
     */
    public OnItemLongClickListener itemLongClickListener;
    /**
     * Told after a successful restore whether the list is now empty, so the host can show an
     * empty-state view.
     */
    public EmptyStateListener emptyStateListener;

    public BookListAdapter2(Context context, List<Book> books) {
        this.books = new ArrayList<Book>();
        this.recoveryMode = false;
        // The field initialisation and the cast both run before the list is stored.
        this.activity = (Activity) context;
        this.books = books;
    }

    /**
     * Same as the two-argument form, then switches the rows into restore-button mode.
     */
    public BookListAdapter2(Context context, List<Book> books, boolean recoveryMode) {
        this(context, books);
        this.recoveryMode = recoveryMode;
    }

    /**
     * Swaps the list reference and redraws all rows.
     */
    public void setBooks(List<Book> books) {
        this.books = books;
        notifyDataSetChanged();
    }

    public void setItemLongClickListener(OnItemLongClickListener itemLongClickListener) {
        this.itemLongClickListener = itemLongClickListener;
    }

    public void setEmptyStateListener(EmptyStateListener emptyStateListener) {
        this.emptyStateListener = emptyStateListener;
    }

    @Override
    public int getCount() {
        // Row count equals list size.
        return books.size();
    }

    @Override
    public Object getItem(int item) {
        return books.get(item);
    }

    @Override
    public long getItemId(int id) {
        // The position doubles as the stable id.
        return id;
    }

    @Override
    public int getViewTypeCount() {
        // One layout per VIEW_TYPE_ constant.
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        // Any type code not listed below, such as 7 or 10, falls back to the plain book row.
        int viewType = VIEW_TYPE_PAGER_BOOK;
        if (books == null) {
            return viewType;
        }
        // Example: type 8 maps to VIEW_TYPE_CASE_RECOMMEND, the same as 1 and 2; type 3 maps to
        // special; type 4 maps to find.
        int type = books.get(position).getType();
        if (type == 1 || type == 2) {
            viewType = VIEW_TYPE_CASE_RECOMMEND;
        } else if (type == 3) {
            viewType = VIEW_TYPE_SPECIAL;
        } else if (type == 4) {
            viewType = VIEW_TYPE_FIND;
        } else if (type == 8) {
            viewType = VIEW_TYPE_CASE_RECOMMEND;
        }
        return viewType;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int viewType = getItemViewType(position);
        ViewHolder holder = null;
        View parentView = null;
        // ListView only hands back a convertView created for the same view type, so each branch
        // can safely cast its tag to ViewHolder.
        switch (viewType) {
            case VIEW_TYPE_PAGER_BOOK:
                if (convertView == null) {
                    holder = new ViewHolder();
                    parentView = LayoutInflater.from(activity).inflate(R.layout.first_pager_book_adapter_item, null);
                    holder.titleView = parentView.findViewById(R.id.main_adapter_titleviewId);
                    holder.summaryView = parentView.findViewById(R.id.collection_contentId);
                    // The plain book row hides its content block and uses fixed padding of 15 dp
                    // horizontally and 12 dp vertically.
                    parentView.findViewById(R.id.main_adapter_contentId).setVisibility(View.GONE);
                    parentView.findViewById(R.id.parentId).setPadding(DensityUtils.dip2px(activity, 15),
                            DensityUtils.dip2px(activity, 12), DensityUtils.dip2px(activity, 15), DensityUtils.dip2px(activity, 12));
                    holder.authorView = parentView.findViewById(R.id.collection_authorId);
                    holder.coverImage = parentView.findViewById(R.id.main_adapter_imagId);
                    holder.titleView.setSingleLine();
                    initViewHolder(parentView, holder);
                    parentView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                    parentView = convertView;
                }
                break;
            case VIEW_TYPE_SPECIAL:
                if (convertView == null) {
                    holder = new ViewHolder();
                    parentView = LayoutInflater.from(activity).inflate(R.layout.item_fgt_special, null);
                    holder.titleView = parentView.findViewById(R.id.case_tuijian_titleId);
                    holder.summaryView = parentView.findViewById(R.id.book_list_book_describId);
                    holder.authorView = parentView.findViewById(R.id.book_list_book_zuozhedingyue);
                    holder.coverImage = parentView.findViewById(R.id.photo_imgId);
                    holder.tagLayout = parentView.findViewById(R.id.type_layId);
                    // The special layout hides its cart area and its subscribe control.
                    parentView.findViewById(R.id.book_list_book_cartRelayId).setVisibility(View.GONE);
                    MyUtil.setVisibilityIfChanged(parentView.findViewById(R.id.subscrible), View.GONE);
                    initViewHolder(parentView, holder);
                    parentView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                    parentView = convertView;
                }
                break;
            case VIEW_TYPE_CASE_RECOMMEND:
                if (convertView == null) {
                    holder = new ViewHolder();
                    parentView = LayoutInflater.from(activity).inflate(R.layout.case_tusong_listview_item, null);
                    holder.titleView = parentView.findViewById(R.id.case_tui_song_themeId);
                    holder.summaryView = parentView.findViewById(R.id.case_numId);
                    // Summary text that overflows is cut with an ellipsis at the end.
                    holder.summaryView.setEllipsize(TextUtils.TruncateAt.END);
                    holder.dateView = parentView.findViewById(R.id.case_timeId);
                    holder.authorView = parentView.findViewById(R.id.author_name_tvId);
                    holder.coverImage = parentView.findViewById(R.id.photo_imgId);
                    initViewHolder(parentView, holder);
                    parentView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                    parentView = convertView;
                }
                break;
            case VIEW_TYPE_FIND:
                if (convertView == null) {
                    holder = new ViewHolder();
                    parentView = LayoutInflater.from(activity).inflate(R.layout.fgt_find_listview_item, null);
                    holder.titleView = parentView.findViewById(R.id.fm_find_list_item_titileId);
                    holder.summaryView = parentView.findViewById(R.id.fm_kanfa_abstractId);
                    holder.dateView = parentView.findViewById(R.id.fm_find_list_item_timeId);
                    holder.authorView = parentView.findViewById(R.id.fm_find_list_item_author_or_sourceId);
                    holder.tagLayout = parentView.findViewById(R.id.fm_find_list_item_tag_parentId);
                    // The find layout hides its photo background, its listen block and its like
                    // control, and sets no coverImage.
                    parentView.findViewById(R.id.fm_find_list_item_photoBg_Id).setVisibility(View.GONE);
                    parentView.findViewById(R.id.fm_find_list_item_tingfaLayId).setVisibility(View.GONE);
                    parentView.findViewById(R.id.fm_find_list_item_likeId).setVisibility(View.GONE);

                    // Each branch finishes through initViewHolder, which looks up the views that
                    // every layout shares.
                    initViewHolder(parentView, holder);
                    parentView.setTag(holder);
                } else {
                    holder = (ViewHolder) convertView.getTag();
                    parentView = convertView;
                }
                break;
        }

        // A null entry gets the inflated or recycled view back without any data bound or listeners
        // set.
        final Book book = books.get(position);
        if (book == null) {
            return parentView;
        }
        if (holder.summaryView != null) {
            // Limits the summary to one line on every bind, since a recycled view may carry
            // settings from an earlier row.
            holder.summaryView.setMaxLines(1);
        }
        final int type = book.getType();

        if (holder.titleView != null) {
            holder.titleView.setTextSize(15);
        }
        // When both dates are present, the judgement date is set second and wins over the
        // formatted shelves date.
        if (holder.dateView != null) {
            if (book.getShelvesDate() != null) {
                holder.dateView.setText(MyUtil.formatDate(book.getShelvesDate()));
            }
            if (book.getJudgementDate() != null) {
                holder.dateView.setText(book.getJudgementDate());
            }
        }
        MyUtil.setVisibilityIfChanged(holder.coverImage, View.VISIBLE);
        // Type 4 rows never load a cover; other types load one only when an image URL exists,
        // using options chosen by the type.
        if (type != 4 && book.getImgUrl() != null) {
            if (holder.coverImage != null) {
                ImageLoader.with(activity).load(book.getImgUrl()).apply(MyUtil.getImageOptions(book.getType())).into(holder.coverImage);
            }
        }
        if (holder.divider.getVisibility() == View.GONE) {
            holder.divider.setVisibility(View.VISIBLE);
        }
        // Case types 1 and 2 hide the author line; all other types re-show it, because a recycled
        // row may have hidden it.
        if (holder.authorView != null) {
            if (type == 1 || type == 2) {
                if (holder.authorView.getVisibility() != View.GONE)
                    holder.authorView.setVisibility(View.GONE);
            } else {
                if (holder.authorView.getVisibility() != View.VISIBLE)
                    holder.authorView.setVisibility(View.VISIBLE);
            }
        }
        if (type == 4) {
            String authorNames = book.getAuthorName();
            String jointAuthorName = "";
            List<Author> authorList = new ArrayList<Author>();
            if (authorNames != null) {
                // Splits on an ASCII comma first and retries with a full-width comma if that gives
                // at most one piece. Example: "A,B" gives two names, while "A，B" first gives one
                // piece and then two.
                String[] authors = authorNames.split(",");
                if (authors.length <= 1)
                    authors = authorNames.split("，");
                if (authors.length > 0) {
                    for (int i = 0; i < authors.length; i++) {
                        Author auth = new Author();
                        auth.setNameCn(authors[i]);
                        authorList.add(auth);
                        // Builds the display string from the pieces, with MyUtil.appendSpace
                        // placed before each name is added.
                        jointAuthorName = MyUtil.appendSpace(jointAuthorName) + authors[i];
                    }
                }
            }
            String nameStr = authorNames;
            int timeWidth = 0;
            if (holder.dateView != null) {
                // Measures a date-shaped sample string in the date view's paint to reserve room
                // for the date beside the author.
                timeWidth = (int) holder.dateView.getPaint().measureText("2017-03-08");
            }
            // Example: on a 1080 px screen at density 3, 79 dp is about 237 px; with timeWidth at
            // 150, max is 1080 - 237 - 150 = 693 px for the ellipsized author text.
            int max = DensityUtils.getScreenW(activity) - DensityUtils.dip2px(activity, (60 + 14 + 4 + 1)) - timeWidth;
            // With parsed names, the author label is prefixed; otherwise the provenance, if
            // present, is shown behind a source label, ellipsized to the same width.
            if (MyUtil.isNotEmpty(jointAuthorName)) {
                nameStr = "作者：";
                nameStr = MyUtil.ellipsizeTextView(holder.authorView, nameStr + jointAuthorName, max);
            } else {
                if (book.getProvenance() != null) {
                    // 作者为空，来源不为空，设置作者字段为来源
                    Author auth = new Author();
                    auth.setNameCn(book.getProvenance());
                    authorList.add(auth);
                    nameStr = "来源：";
                    nameStr = MyUtil.ellipsizeTextView(holder.authorView, nameStr + book.getProvenance(), max);
                }
            }
            if (MyUtil.isNotEmpty(nameStr)) {
                holder.authorView.setText(nameStr);
            }
        }

        //作者处理
        if (type == 7 || type == 10) {
            // Types 7 and 10 build the author line from the structured author list within the
            // screen width minus 130 dp. Type 7 uses an author prefix and type 10 uses a
            // chief-editor prefix.
            List<Author> authors = book.getAuthorList();
            if (authors != null && authors.size() > 0) {
                int maxLenth = DensityUtils.getScreenW(activity) - DensityUtils.dip2px(activity, 130);
                String authorStr = MyUtil.buildAuthorText(holder.authorView, type == 7 ? "作者 " : "主编 ", "", maxLenth, authors, true, false);
                if (MyUtil.isNotEmpty(authorStr)) {
                    if (holder.authorView.getVisibility() == View.GONE) {
                        holder.authorView.setVisibility(View.VISIBLE);
                    }
                    holder.authorView.setText(authorStr);
                }
            }
        }
        // 订阅人数
        if (type == 3 && holder.authorView != null) {
            // Type 3 shows the subscriber count in the author view (for example 25 becomes
            // "25人已订阅") and hides the view when the count is 0.
            if (book.getClickCnt() != 0) {
                if (holder.authorView.getVisibility() == View.GONE)
                    holder.authorView.setVisibility(View.VISIBLE);
                holder.authorView.setText(book.getClickCnt() + "人已订阅");
            } else {
                if (holder.authorView.getVisibility() == View.VISIBLE)
                    holder.authorView.setVisibility(View.GONE);
            }
        }
        // 摘要
        if (holder.summaryView != null) {
            // The summary shows the brief; for types 1 and 2 the category name, if present, is set
            // afterwards and replaces it.
            if (holder.summaryView.getVisibility() == View.GONE)
                holder.summaryView.setVisibility(View.VISIBLE);
            if (book.getBrief() != null) {
                holder.summaryView.setText(book.getBrief());
            }
            //类型1、2显示分类名作为摘要
            if (type == 2 || type == 1) {
                if (book.getCategoryName() != null)
                    holder.summaryView.setText(book.getCategoryName());
            }
        }

        //标题
        if (type == 4 && book.getTitleCn() != null) {
            holder.titleView.setText(book.getTitleCn());
        } else {
            holder.titleView.setText(book.getTitleCn());
        }
        //这是标签 
        if (holder.tagLayout != null) {
            // Tags get the screen width minus 30 dp, or minus 150 dp (60+14+4+16+16+40) for type
            // 3. When there are no tags, the tag row is hidden.
            if (book.getTagList() != null) {
                int tagWidth = DensityUtils.getScreenW(activity) - DensityUtils.dip2px(activity, (30));
                if (type == 3) {
                    tagWidth = DensityUtils.getScreenW(activity) - DensityUtils.dip2px(activity, (60 + 14 + 4 + 16 + 16 + 40));
                }
                MyUtil.showTags(holder.tagLayout, activity, book.getTagList(), 0, tagWidth, false, false, type);
            } else {
                if (holder.tagLayout.getVisibility() == View.VISIBLE)
                    holder.tagLayout.setVisibility(View.GONE);
            }
        }

        if (type == 3) {
            if (holder.authorView != null) {
                // For type 3, a height of 0 with weight 1 makes the author view fill the leftover
                // vertical space of its LinearLayout parent, and bottom gravity pins its text to
                // the bottom.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, 0);
                lp.weight = 1f;
                holder.authorView.setLayoutParams(lp);
                holder.authorView.setGravity(Gravity.BOTTOM);
            }
        }

        if (type == 7 || type == 10 || book.getType() == 3) {
            // Types 7, 10 and 3 resize the cover through MyUtil.setViewHeightByRatio.
            MyUtil.setViewHeightByRatio(activity, holder.coverImage, 180, 0f);
        }

        // Types 1, 2 and 8 share this layout, so each branch resets the date visibility and the
        // title line count that the other may have changed on a recycled row.
        if (getItemViewType(position) == VIEW_TYPE_CASE_RECOMMEND) {
            if (type == 8) {
                if (holder.dateView != null && holder.dateView.getVisibility() != View.GONE)
                    holder.dateView.setVisibility(View.GONE);
                holder.titleView.setMaxLines(1);

                List<Author> authors = book.getAuthorList();
                if (authors != null && authors.size() > 0) {
                    // The author budget is the screen width minus 147 dp, reduced by the measured
                    // width of the translator suffix when the first translator has a name.
                    // Example: 1080 - 441 = 639 px, minus a 200 px suffix, leaves 439 px.
                    int width = DensityUtils.getScreenW(activity) - DensityUtils.dip2px(activity, 147);
                    float textW = 0;
                    List<Author> translatorList = book.getTranslatorList();
                    String translator = "";
                    boolean hasTranslator = false;
                    if (translatorList != null && translatorList.size() > 0) {
                        translator = translatorList.get(0).getNameCn();
                        if (MyUtil.isNotEmpty(translator)) {
                            hasTranslator = true;
                        }
                    }
                    if (hasTranslator) {
                        textW = holder.authorView.getPaint().measureText(" 译者：" + translator);
                        width = width - (int) textW;
                    }

                    String authorName = "";
                    // Joins the non-null authors' names, using appendSpace between them.
                    for (int i = 0; i < authors.size(); i++) {
                        Author author = authors.get(i);
                        if (author != null) {
                            authorName = MyUtil.appendSpace(authorName) + author.getNameCn();
                        }
                    }
                    // Only the author names are ellipsized; the translator part is appended
                    // afterwards, so it is always shown in full.
                    authorName = MyUtil.ellipsizeTextView(holder.authorView, authorName, width);
                    if (MyUtil.isNotEmpty(authorName)) {
                        if (holder.authorView.getVisibility() == View.GONE) {
                            holder.authorView.setVisibility(View.VISIBLE);
                        }
                        if (hasTranslator) {
                            authorName += "  译者：" + translator;
                        }
                        holder.authorView.setText(authorName);
                    }
                }
            } else {
                if (holder.dateView != null && holder.dateView.getVisibility() != View.VISIBLE)
                    holder.dateView.setVisibility(View.VISIBLE);
                // Case types 1 and 2 show the date and allow a two-line title.
                holder.titleView.setMaxLines(2);
            }
        }

        // In recovery mode the row gets a restore action instead of a long-click handler.
        if (recoveryMode) {
            if (holder.recoveryView != null) {
                if (holder.recoveryView.getVisibility() != View.VISIBLE) {
                    holder.recoveryView.setVisibility(View.VISIBLE);
                }
                // A new listener is set on every bind so it captures the book now at this
                // position, not one from an earlier use of the view.
                holder.recoveryView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        recoverBook(book);
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                });
            }
        } else {
            // Returns true to consume the press, so a long press does not also fire the click
            // listener.
            parentView.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    if (itemLongClickListener != null)
                        itemLongClickListener.onItemLongClick(book,position);
                    return true;
                }
            });
        }
        // Ordinary clicks open details only outside recovery mode, while the click is still passed
        // to the analytics tracker either way.
        parentView.setOnClickListener(new View.OnClickListener() {

            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                if (!recoveryMode)
                    openDetail(type, book);
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        return parentView;
    }

    /**
     * Looks up the views shared by all four layouts. Every layout must contain numberId and
     * arr_imgId, since their lookups are used without a null check.
     */
    public final void initViewHolder(View view, ViewHolder holder) {
        holder.recoveryView = view.findViewById(R.id.main_adapter_recoveryId);
        view.findViewById(R.id.numberId).setVisibility(View.GONE);
        view.findViewById(R.id.arr_imgId).setVisibility(View.GONE);
        holder.divider = view.findViewById(R.id.lineId);
    }

    /**
     * Type 1 or 2 opens the case screen with a CaseBean and a URL built from a per-type base plus
     * urlParam. Types 7, 8 and 10 open the book screen by id. Type 4 opens the info screen with a
     * Material. Type 3 opens the column screen by id.
     */
    public final void openDetail(int type, Book book) {
        Intent intent = new Intent();
        switch (type) {
            case 1:
            case 2:
                CaseBean odm = new CaseBean();
                odm.setUrlParam(book.getUrlParam());
                odm.setDocId(book.getUrlParam());
                odm.setTitle(book.getTitleCn());
                // If the brief is empty, the category name is used as the content, matching what
                // the row's summary showed.
                odm.setContent(MyUtil.isEmptyValue(book.getBrief()) ? book.getCategoryName() : book.getBrief());
                odm.setType(book.getType());
                odm.setJudgementDate(book.getJudgementDate());
                intent.setClass(activity, ActCaseDetail.class);
                if (book.getType() == 2) {
                    intent.putExtra("url", ApiUrls.DETAIL_URL_TYPE_2 + odm.getUrlParam());
                } else if (book.getType() == 1) {
                    intent.putExtra("url", ApiUrls.DETAIL_URL_TYPE_1 + odm.getUrlParam());
                }
                intent.putExtra("bean", odm);
                break;
            case 7:
            case 8:
            case 10:
                intent.setClass(activity, ActBookDetail.class);
                intent.putExtra("bookId", book.getId());
                intent.putExtra("type", type);
                intent.putExtra("bookName", book.getTitleCn());
                break;
            case 4:
                intent.setClass(activity, ActInfoDetail.class);
                Material material = new Material();
                material.setId(book.getId());
                // The book's urlParam is passed as the Material's html.
                material.setHtml(book.getUrlParam());
                material.setTitleCn(book.getTitleCn());
                material.setType(book.getType());
                material.setBrief(book.getBrief());
                material.setClickCnt(book.getClickCnt());
                intent.putExtra("model", material);
                intent.putExtra("id", material.getId());
                break;
            case 3://专栏
                intent.setClass(activity, ActColumDetail.class);
                intent.putExtra("id",book.getId());

                break;

        }
        try {
            // Started for a result with request code 400, which the host activity receives in
            // onActivityResult. Any exception from the launch is caught and the click has no
            // further effect.
            activity.startActivityForResult(intent, 400);
        } catch (Exception e) {
        }
    }
    //找回内容修改
    public final void recoverBook(final Book book) {
        // Sends the book's order id, id and type to the server with operation code 429. Only a
        // successful reply changes local state.
        HttpUtil.operatePurchasedGoods(activity, toHasBuyModel(book), 429, new HttpCallback() {

            @Override
            public void onSuccess(boolean isSuccess) {
                super.onSuccess(isSuccess);
                if (isSuccess) {
                    MyUtil.showToastOnMain(activity, "还原成功");
                    // On success the book is added back to the purchased records, its local row is
                    // marked "1" through updateHasBuyArg1, and it is removed from the list.
                    HttpUtil.addHasBuy(activity, book);
                    LocalDbHelper.updateHasBuyArg1(DbManager.getInstance().getWritableDatabase(), book.getId(), book.getType(), "1");
                    // Removes the same Book instance that was captured when the row was bound.
                    books.remove(book);
                    notifyDataSetChanged();
                    if (emptyStateListener != null) {
                        // Fires after every successful restore, passing true once the last book
                        // has been removed.
                        emptyStateListener.onEmptyStateChanged(books.isEmpty());
                    }

                }
            }
        });


    }

    /**
     * Copies only the order id, the id and the type, which is all that recoverBook sends.
     */
    public final HasBuyModel toHasBuyModel(Book book) {
        HasBuyModel hasBuyModel = new HasBuyModel();
        hasBuyModel.setOrderId(book.getOrderId());
        hasBuyModel.setId(book.getId());
        hasBuyModel.setType(book.getType());
        return hasBuyModel;
    }


    /**
     * Fields stay null when the layout in use does not set them. dateView exists only in the case
     * and find rows, tagLayout only in the special and find rows, and coverImage is not set for
     * the find row.
     */
    public class ViewHolder {
        public TextView titleView;
        public TextView summaryView;
        public TextView dateView;
        public TextView authorView;
        public ImageView coverImage;
        public LinearLayout tagLayout;
        public View itemView;
        public TextView recoveryView;
        public View divider;
    }
    public interface OnItemLongClickListener {
        /**
         * Receives the row's book and its adapter position.
         */
        public void onItemLongClick(Book mBook,int position);
    }
    public interface EmptyStateListener {
        /**
         * Passed true when the list holds no books after a removal.
         */
        void onEmptyStateChanged(boolean empty);
    }
}
