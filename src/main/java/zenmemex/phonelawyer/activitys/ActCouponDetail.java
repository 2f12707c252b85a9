/*
 * Shows the detail screen for one coupon activity and the bundle of resources it contains, split
 * into pages of ten. initWidget reads the activityId extra, sets up both lists and calls loadData.
 * A successful response goes to showCoupon, which stores the coupon, applies a red or normal
 * theme, fills the totals, then calls bindPages and showPage(1) to build the page bar and the
 * first slice of resources. Taps on the page bar, the bottom price area, the buy button and the
 * share icon all read the shared coupon field. initLists must run before data arrives, or
 * bindPages and showPage return without filling anything.
 */
package zenmemex.phonelawyer.activitys;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.common.ApiUrls;
import app.decoration.ListDivider;
import app.dialog.CouponBoughtPopup;
import app.util2.ImageLoader;
import app.util2.JsonHttpRequest;
import app.util2.NavUtil;
import app.util2.TypedHttpCallback;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.List;

import zenmemex.phonelawyer.AiFaApplication;
import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.allbean.CouponInfoBean;
import zenmemex.phonelawyer.customviews.MyProgressDialog;
import zenmemex.phonelawyer.customviews.SharePop;
import zenmemex.phonelawyer.customviews.bubble.BubbleTextView;
import zenmemex.phonelawyer.utils.MyUtil;

import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.DensityUtils;
import org.kymjs.kjframe.utils.KJLoger;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class ActCouponDetail extends SecondBaseSwipBackActivity {

    @BindView(id = R.id.page_rv)
    public RecyclerView pageRv;
    @BindView(id = R.id.list_rv)
    public RecyclerView listRv;
    public PageAdapter pageAdapter;
    public ResAdapter resAdapter;
    /**
     * Used both for the page labels in bindPages and the slice bounds in showPage; for example,
     * page 3 covers list indices 20 to 29.
     */
    public final int pageSize = 10;

    /**
     * Stays null until showCoupon runs; bindPages, showPage, showSourcePop and the share tap all
     * return early while it is null.
     */
    public CouponInfoBean coupon;
    @BindView(id = R.id.un_buy_count)
    public TextView unBuyCount;
    @BindView(id = R.id.buy)
    public TextView buyButton;
    @BindView(id = R.id.title)
    public TextView titleView;
    @BindView(id = R.id.content)
    public TextView contentView;
    @BindView(id = R.id.bg_img)
    public ImageView bgImg;
    @BindView(id = R.id.coupon_detail_gift_icon)
    public ImageView giftIcon;
    @BindView(id = R.id.curl_line)
    public View curlLine;
    @BindView(id = R.id.scrollView)
    public View scrollView;
    @BindView(id = R.id.cardview)
    public View cardView;

    @BindView(id = R.id.buy_parent,click = true)
    public View buyParent;

    @BindView(id = R.id.pop_state, click = true)
    public ImageView popState;
    @BindView(id = R.id.bottom_price_parent, click = true)
    public View bottomPriceParent;
    @BindView(id = R.id.bottom)
    public View bottomView;
    @BindView(id = R.id.shadowId, click = true)
    public View shadowView;
    /**
     * Read from the "activityId" extra in initWidget, then sent as the "id" request parameter,
     * appended to the share URL and passed to the pay screen.
     */
    public String activityId;
    @BindView(id = R.id.right_icon, click = true)
    public ImageView rightIcon;
    @BindView(id = R.id.lineanLay_progressDialogId)
    public View progressLayout;
    @BindView(id = R.id.progress_waitId)
    public MyProgressDialog progressDialog;

    /**
     * Puts the id under the same "activityId" key that initWidget reads and starts this screen for
     * a result with request code 200.
     */
    public static void start3(Activity from, String id) {
        Intent i = new Intent(from, ActCouponDetail.class);
        i.putExtra("activityId", id);
        from.startActivityForResult(i, 200);
    }

    /**
     * Keeps only the resources whose getOrder() is true, in their list order, and returns an empty
     * list when none are ordered; the result fills the bought-items popup.
     */
    public final List<CouponInfoBean.SourceBean> filterOrdered(CouponInfoBean coupon) {
        List<CouponInfoBean.SourceBean> bought = new ArrayList<>();
        for (CouponInfoBean.SourceBean item : coupon.getResList()) {
            if (item.getOrder()) bought.add(item);
        }
        return bought;
    }

    /**
     * On a non-null response showCoupon fills the screen; a null response returns without hiding
     * the progress layout. A failure switches progressDialog to its error state, and its refresh
     * listener set in initWidget calls this method again.
     */
    public final void loadData() {
        new JsonHttpRequest<CouponInfoBean>()
                .addParam("id", activityId)
                .init(ApiUrls.COUPON_DETAIL, false)
                .build()
                .request(new TypedHttpCallback<CouponInfoBean>() {

                    @Override
                    public void onData(CouponInfoBean data) {
                        super.onData(data);
                        if (data == null) {
                            return;
                        }
                        KJLoger.log(TAG, " onResult：" + "PAGE_TIP_TEXT:" + data.toString());
                        showCoupon(data);
                    }

                    @Override
                    public void onFailure(int code, String message) {
                        super.onFailure(code, message);
                        progressDialog.showRequestError();
                    }
                });
    }

    @Override
    public void setRootView() {
        super.setRootView();
        setContentView(R.layout.act_coupon_detail_info);
    }

    public final void initLists() {
        // The page bar scrolls horizontally, while the resource list below it uses a default
        // vertical layout.
        pageRv.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        pageAdapter = new PageAdapter();
        new ListDivider.DividerBuilder(getActivity())
                .sizeRes(R.dimen.afc_7dp)
                .colorRes(R.color.transparent)
                .showLastDivider(false).build();
        pageRv.setAdapter(pageAdapter);

        resAdapter = new ResAdapter();
        listRv.setLayoutManager(new LinearLayoutManager(getActivity()));
        listRv.setAdapter(resAdapter);

    }

    /**
     * Stores the coupon first, because bindPages, showPage and the later popup and share actions
     * all read the field instead of the argument.
     */
    public final void showCoupon(CouponInfoBean data) {
        if (data == null) return;
        coupon = data;
        final boolean isRed = data.isRed();
        final ImageView titleLine = (ImageView) findViewById(R.id.title_line_image);
        MyUtil.setImageResourceIfValid(titleLine,
                isRed ? R.mipmap.coupon_detail_title_line_red : R.mipmap.coupon_detail_title_line);
        MyUtil.setImageResourceIfValid((ImageView) findViewById(R.id.line_short),
                isRed ? R.mipmap.coupon_white_line : R.mipmap.coupon_detail_shot_line);
        MyUtil.setImageResourceIfValid((ImageView) findViewById(R.id.line_long),
                isRed ? R.mipmap.coupon_white_line_long : R.mipmap.coupon_detail_long_line);
        MyUtil.setTextSafe(titleView, data.getTitle());
        MyUtil.setTextSafe(contentView, data.getBrief());

        // The brief line is removed from the layout when the brief is empty, so it takes no space.
        MyUtil.setVisibilityIfChanged(contentView, MyUtil.isNotEmpty(data.getBrief()) ? View.VISIBLE : View.GONE);

        MyUtil.setTextColorRes(getActivity(), contentView, isRed ? R.color.white : R.color.c_96796f);

        setTextTheme(titleView, isRed);

        setTextTheme((TextView) findViewById(R.id.xianshi_left), isRed);
        setTextTheme((TextView) findViewById(R.id.xianshi_right), isRed);
        setTextTheme((TextView) findViewById(R.id.gong), isRed);
        setTextTheme((TextView) findViewById(R.id.geziyuan), isRed);
        setTextTheme((TextView) findViewById(R.id.jiazhi), isRed);
        setTextTheme((TextView) findViewById(R.id.youmi), isRed);
        setPriceText((TextView) findViewById(R.id.discount),
                MyUtil.formatNumber(String.valueOf(data.getExchangeDiscount())), isRed);
        setPriceText((TextView) findViewById(R.id.res_total),
                String.valueOf(data.getResNum()), isRed);
        setPriceText((TextView) findViewById(R.id.total_money),
                MyUtil.formatDouble(data.getTotalPrice()), isRed);

        MyUtil.setViewBackgroundColor(getActivity(), buyParent, isRed ? R.color.c92812 : R.color.ff6012);
        // Shows how many resources are still unbought; for example, 12 resources with 5 ordered
        // shows 7.
        MyUtil.setTextSafe(unBuyCount, String.valueOf(data.getResNum() - data.getOrderNum()));
        MyUtil.setTextSafe(buyButton, String.format("支付%s有米", MyUtil.formatDouble(data.getPayPrice())));
        // bindPages resets the page bar's current index to 1, which matches the first slice loaded
        // by showPage(1).
        bindPages();
        showPage(1);
        // Posted so it runs after the new content has been laid out, when getTop values reflect
        // the filled views.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                final FrameLayout.LayoutParams gipParams =
                        (FrameLayout.LayoutParams) giftIcon.getLayoutParams();
                if (isRed) {
                    MyUtil.setVisibilityIfChanged(bgImg, View.VISIBLE);
                    bgImg.getLayoutParams().width = DensityUtils.getScreenW(ActCouponDetail.this.getActivity());
                    bgImg.setBackgroundResource(R.drawable.coupon_detail_no_curl_nine);

                    MyUtil.setViewBackgroundColor(getActivity(),scrollView, R.color.transparent);
                    MyUtil.setVisibilityIfChanged(curlLine, View.GONE);
                    MyUtil.setImageResourceIfValid(giftIcon, R.mipmap.coupon_detail_gift_icon_red);
                    if (gipParams != null) {
                        // In the red theme the gift icon gets a fixed 190 by 163 dp size with no
                        // offsets; the normal theme sets it back to wrap its content.
                        gipParams.width = DensityUtils.dip2px(getActivity(), 190);
                        gipParams.height = DensityUtils.dip2px(getActivity(), 163);
                        gipParams.rightMargin = 0;
                        gipParams.topMargin = 0;
                    }
                } else {
                    if (gipParams != null) {
                        gipParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                        gipParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    }
                    MyUtil.setImageResourceIfValid(giftIcon, R.mipmap.coupon_detail_gift_icon);
                    MyUtil.setViewBackgroundColor(getActivity(),scrollView, R.color.coupon_normal_bg_color);
                }
                final int bottomTop = bottomView.getTop();
                final int cardViewTop = cardView.getTop();
                // The card is stretched to at least the space between its top and the bottom bar
                // minus 54 dp; for example, bottomTop 1800, cardViewTop 300 and 54 dp as 162 px at
                // density 3 give 1338.
                final int caridHeight = bottomTop - cardViewTop -
                        DensityUtils.dip2px(getActivity(), 54);
                KJLoger.log(TAG, "bottomTop = " + bottomTop + "\n cardViewTop=" + cardViewTop + "\n caridHeight=" + caridHeight);
                cardView.setMinimumHeight(caridHeight);
            }
        });
        // Runs after layout so the title has a real width to compare.
        titleView.post(new Runnable() {
            @Override
            public void run() {
                int width = titleView.getWidth();
                if (width == 0) {
                    titleView.measure(0, 0);
                    width = titleView.getWidth();
                }
                final int setting = DensityUtils.dip2px(getActivity(), 113);
                // The width limit is the screen width minus 141 dp (40 + 54 + 47). A title wider
                // than that moves the title line image in with a 113 dp right margin.
                final int max = DensityUtils.getScreenW(getActivity()) - DensityUtils.dip2px(getActivity(), 40 + 54 + 47);
                if (width > max) {
                    final RelativeLayout.LayoutParams linParams =
                            (RelativeLayout.LayoutParams) titleLine.getLayoutParams();
                    if (linParams != null) {
                        linParams.rightMargin = setting;
                        titleLine.setLayoutParams(linParams);
                        titleLine.invalidate();
                        KJLoger.log(TAG, "设置最大宽度 marginRight=" + setting);
                    }
                }
            }
        });
        // Posted after the content is set so the scroll view returns to the top once the new text
        // has been laid out.
        contentView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.scrollTo(0, 0);
            }
        });
        // The progress layout shown in initWidget is hidden only here, after data has been shown.
        MyUtil.setVisibilityIfChanged(progressLayout, View.GONE);
    }

    /**
     * Hides the page bar when there is no coupon, no adapter or no resources. It also hides it for
     * 10 or fewer resources, since those fit on a single page.
     */
    public final void bindPages() {
        if (coupon == null || pageAdapter == null ||
                MyUtil.isEmptyValue(coupon.getResList())) {
            MyUtil.setVisibilityIfChanged(pageRv, View.GONE);
            return;
        }
        int size = coupon.getResList().size();
        if (size < 11) {
            MyUtil.setVisibilityIfChanged(pageRv, View.GONE);
            return;
        }
        List<String> pages = new ArrayList<>();
        int last = size % pageSize;
        // Adds one extra page for any remainder. For 23 resources, 23 / 10 = 2, and the remainder
        // 3 gives min(1, 3) = 1, so there are 3 pages labelled "1-10", "11-20" and "21-30". The
        // last label always uses the full page end, even when the list is shorter.
        int count = size / pageSize + Math.min(1, last);
        for (int i = 0; i < count; i++) {
            pages.add(String.format("%s-%s", i * pageSize + 1, (i + 1) * pageSize));
        }
        if (MyUtil.isNotEmpty(pages)) {
            pageAdapter.updateState(coupon.isRed(), 1);
            pageAdapter.getData().clear();
            pageAdapter.addData(pages);
            pageAdapter.notifyDataSetChanged();
        }
    }

    public final void setPriceText(TextView tv, String text, boolean isRed) {
        // Price figures use one accent color for the red theme and another for the normal theme.
        MyUtil.setTextAndStyle(getActivity(), tv, text, isRed ? R.color.f8c44 : R.color.ff6012);
    }

    /**
     * Plain labels turn white on the red background and use the normal text color otherwise.
     */
    public final void setTextTheme(TextView tv, boolean isRed) {
        if (isRed) MyUtil.setTextColorRes(getActivity(), tv, R.color.white);
        else MyUtil.setTextColorRes(getActivity(), tv, R.color.ab69);
    }

    /**
     * Fills the resource list with the half-open slice from start to end for the given page.
     */
    public final void showPage(final int page) {// page numbers start at 1
        KJLoger.log(TAG, " page = " + page);
        if (resAdapter == null || coupon == null) return;
        List<CouponInfoBean.SourceBean> list = coupon.getResList();
        if (!MyUtil.isNotEmpty(list)) return;
        int start = (page - 1) * pageSize;
        int end = page * pageSize;
        if (start < 0) start = 0;
        // A page past the end of the list leaves the list empty instead of throwing from subList.
        if (start > list.size() - 1) {
            resAdapter.getData().clear();
            resAdapter.notifyDataSetChanged();
            return;
        }
        // Clamps the last page; for example, page 3 of 23 items gives start 20 and end 30 clamped
        // to 23, which shows 3 items.
        if (end > list.size()) end = list.size();
        KJLoger.log(TAG, " start = " + start + " end = " + end);
        list = list.subList(start, end);
        resAdapter.getData().clear();
        resAdapter.addData(list);
        resAdapter.notifyDataSetChanged();
    }

    public CouponBoughtPopup sourcePop;

    /**
     * Shows the popup listing already-bought resources above the bottom bar, with a dimming shadow
     * and a down arrow.
     */
    public final void showSourcePop(View anchor) {
        if (coupon == null) return;
        // Dismissing a visible popup first runs its dismiss listener, which hides the shadow; the
        // shadow is made visible again below before the popup is shown.
        if (sourcePop != null && sourcePop.isShowing()) sourcePop.dismiss();
        // The popup is created once, and its bought list is filled only at creation, from the
        // coupon held at that moment.
        if (sourcePop == null) {
            sourcePop = new CouponBoughtPopup(getActivity());
            sourcePop.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    MyUtil.setVisibilityIfChanged(shadowView, View.GONE);
                    MyUtil.setImageResourceIfValid(popState, R.mipmap.pay_info_up);
                }
            });
            sourcePop.setCoupons(filterOrdered(coupon));
        }
        MyUtil.setVisibilityIfChanged(shadowView, View.VISIBLE);
        // The vertical offset is the bottom bar's height plus the navigation bar height, so the
        // popup sits directly above the bar.
        sourcePop.showAtLocation(anchor, Gravity.BOTTOM,
                0, bottomView.getHeight() + NavUtil.getNavigationBarHeight(getActivity()));
        MyUtil.setImageResourceIfValid(popState, R.mipmap.pay_info_down);
    }

    /**
     * Shows the progress layout and the share icon, and creates the adapters before any request is
     * made.
     */
    @Override
    public void initWidget() {
        super.initWidget();
        changeText("活动详情");
        MyUtil.setVisibilityIfChanged(progressLayout, View.VISIBLE);
        MyUtil.setVisibilityIfChanged(rightIcon, View.VISIBLE);
        MyUtil.setImageResourceIfValid(rightIcon, R.mipmap.ic_detail_share_black);
        initLists();
        activityId = getIntent().getStringExtra("activityId");
        KJLoger.log(TAG, "activityId=" + activityId);
        progressDialog.setOnRefreshListener(new MyProgressDialog.RefreshListener() {
            @Override
            public void onRefresh() {
                loadData();
            }
        });
        // When offline, no request is made; the progress dialog shows the network state, and its
        // refresh listener loads the data later.
        if (!MyUtil.isNetworkConnected(this)) {
            progressDialog.updateNetworkState(getActivity());
            return;
        }
        loadData();
    }

    /**
     * Created on the first share tap and reused after that.
     */
    public SharePop sharePop;
    public static SHARE_MEDIA shareMedia;

    @AfterPermissionGranted(423)
    @Override
    public void showShareDialog() {
        String[] perms = MyUtil.toPermissionArray(423);

        if (!EasyPermissions.hasPermissions(getActivity(), perms)) {
            EasyPermissions.requestPermissions(getActivity(),
                    getActivity().getString(R.string.need_storage),
                    423,
                    perms);
            return;
        }
        sharePop.showShare(null);
    }

    @Override
    public void widgetClick(View v) {
        super.widgetClick(v);
        switch (v.getId()) {
            // Both the price area and the arrow icon open the bought-items popup.
            case R.id.bottom_price_parent:
            case R.id.pop_state:
                int bottom = bottomView.getBottom();
                int top = bottomView.getTop();
                KJLoger.log(TAG, "bottom =" + bottom + "  top = " + top + "sub=" + (bottom - top));
                showSourcePop(v);
                break;
            case R.id.buy_parent:
                // Opens the pay screen only when existActivity reports no ActCouponPayInfo; in
                // both cases this screen then closes through onBackPressed.
                if (!AiFaApplication.getInstance().existActivity(ActCouponPayInfo.class)) {
                    ActCouponPayInfo.startForResult(getActivity(), activityId);
                    onBackPressed();
                } else {
                    onBackPressed();
                }
                break;
            case R.id.right_icon:
                // Sharing needs the loaded coupon for its title, brief and share link.
                if (coupon == null) return;
                if (sharePop == null) {
                    sharePop = new SharePop(getActivity(), MyUtil.buildShareModel(coupon.getTitle(),
                            coupon.getBrief(), ApiUrls.COUPON_SHARE + activityId, R.mipmap.share_logo), popListener);
                }
                if (sharePop == null) return;
                showShareDialog();
                break;
        }
    }

    /**
     * Renders the page labels as bubbles. pageIndex is the 1-based current page, and red selects
     * the theme colors.
     */
    public class PageAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
        public int pageIndex;
        public boolean red;

        public PageAdapter() {
            super(R.layout.coupon_page_item);
        }

        @Override
        public void convert(@NonNull BaseViewHolder holder, String s) {
            final BubbleTextView pageTv = (BubbleTextView) holder.getView(R.id.page);
            MyUtil.setTextSafe(pageTv, s);
            // The adapter position is 0-based and pageIndex is 1-based, hence the + 1.
            boolean isCurrentPage = pageIndex == holder.getAdapterPosition() + 1;
            // The current page is filled with the accent color, drawn without a border and given a
            // 12 dp radius. The other pages are white, with a 1 dp accent border and an 11 dp
            // radius.
            pageTv.setFillColor(MyUtil.getColor(getActivity(),
                    isCurrentPage ? (red ? R.color.c92812 : R.color.fff884e) : R.color.white));
            pageTv.setBorderWidth(isCurrentPage ? 0 : DensityUtils.dip2px(getActivity(), 1));
            pageTv.setCornerRadius(DensityUtils.dip2px(getActivity(), isCurrentPage ? 12 : 11));
            pageTv.setBorderColor(MyUtil.getColor(getActivity(), (red ? R.color.c92812 : R.color.fff884e)));
            pageTv.setTextColor(MyUtil.getColor(getActivity(), isCurrentPage ? R.color.white : (red ? R.color.c92812 : R.color.fff884e)));
            final FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) pageTv.getLayoutParams();
            if (lp != null) {
                // Every label except the last gets a 15 dp right margin as spacing; the last one
                // gets none, so no gap trails the bar.
                if (holder.getAdapterPosition() == getItemCount() - 1) {
                    lp.leftMargin = DensityUtils.dip2px(getActivity(), 0);
                    lp.rightMargin = DensityUtils.dip2px(getActivity(), 0);
                } else {
                    lp.leftMargin = DensityUtils.dip2px(getActivity(), 0);
                    lp.rightMargin = DensityUtils.dip2px(getActivity(), 15);
                }
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View view) {
                    // Tapping the page that is already current does nothing. Any other tap moves
                    // the highlight by redrawing all labels and reloads the resource list for that
                    // page.
                    if (pageIndex != holder.getAdapterPosition() + 1) {
                        pageIndex = holder.getAdapterPosition() + 1;
                        notifyDataSetChanged();
                        showPage(pageIndex);
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                }
            });
        }

        /**
         * Called by bindPages before new labels are added, so the first bind already draws the
         * right theme and current page.
         */
        public void updateState(boolean red, int pageIndex) {
            this.red = red;
            this.pageIndex = pageIndex;
        }
    }


    /**
     * Renders one resource row with its title, type name, price, bought marker and cover image.
     */
    public class ResAdapter extends BaseQuickAdapter<CouponInfoBean.SourceBean, BaseViewHolder> {

        public ResAdapter() {
            super(R.layout.coupon_page_res_item);
        }

        @Override
        public void convert(@NonNull BaseViewHolder holder, final CouponInfoBean.SourceBean source) {
            final View line = holder.getView(R.id.line);
            // The divider is hidden on the last row; INVISIBLE keeps the row height unchanged.
            MyUtil.setVisibilityIfChanged(line, holder.getAdapterPosition() == getItemCount() - 1 ?
                    View.INVISIBLE : View.VISIBLE);
            MyUtil.setTextSafe((TextView) holder.getView(R.id.main_adapter_titleviewId), source.getTitle());
            MyUtil.setTextRes((TextView) holder.getView(R.id.source_type), MyUtil.getTypeNameResId(source.getType()));
            MyUtil.setTextSafe((TextView) holder.getView(R.id.price), source.getPayPrice());
            holder.setVisible(R.id.has_buy, source.getOrder());
            // known resource types get a fixed cover image instead of the remote one
            Object imageUrl = source.getImgUrl();
            switch (source.getType()) {
                case 1:
                    imageUrl = R.mipmap.ic_cover_law;
                    break;
                case 8:
                    imageUrl = R.mipmap.ic_cover_article;
                    break;
                case 2:
                    imageUrl = R.mipmap.ic_cover_case;
                    break;

                case 4:
                    imageUrl = R.mipmap.ic_cover_info;
                    break;
                case 9:
                    imageUrl = R.mipmap.ic_cover_fanben;
                    break;
            }
            final ImageView imageView = (ImageView) holder.getView(R.id.main_adapter_imagId);
            // Sets the cover height from a width-based ratio before loading, so rows keep their
            // size while the image loads.
            MyUtil.setViewHeightByRatio(getActivity(), imageView, 180, 0f);
            ImageLoader.load2(getActivity(), imageUrl, imageView, 7);

            // Opens the resource's own detail screen, chosen from its type, with its id and title
            // and this screen's page name.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View view) {
                    MyUtil.createIntent(getActivity(), source.getType(), source.getId(), source.getTitle(),
                            getPageName(), "", true);
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                }
            });
        }
    }
}
