/*
 * A ListView that grows a header row when it is pulled down past its top and lifts a footer row by
 * a growing bottom margin when it is pulled up past its end. A release past a threshold becomes a
 * refresh or load-more callback. onTouchEvent divides finger travel by OFFSET_RATIO and feeds it
 * to updateHeaderHeight or updateFooterHeight. On release it may call startRefresh or
 * startLoadMore, then starts a Scroller whose values computeScroll copies into the header height
 * or the footer margin, as scrollBack selects. The pullRefreshing and pullLoading flags stay set
 * until the caller answers with stopRefresh or stopLoadMore; in reverse mode the two callbacks
 * trade rows.
 */
package zenmemex.phonelawyer.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Scroller;
import android.widget.TextView;

/**
 * ListView with pull down to refresh (a header row) and pull up or scroll to the end to load more
 * (a footer row). The header row is always the list's first header, so data rows start at
 * position 1.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * Tells which row the running Scroller animation drives; computeScroll reads the choice from
     * scrollBack.
     */
    private static final int SCROLL_BACK_HEADER = 0;
    private static final int SCROLL_BACK_FOOTER = 1;
    /**
     * Animation length in milliseconds, as Scroller.startScroll takes it.
     */
    private static final int SCROLL_DURATION = 400;
    /**
     * Footer bottom margin, in pixels, that a release must pass to load more; above it
     * updateFooterHeight shows the ready text.
     */
    private static final int PULL_LOAD_MORE_DELTA = 50;
    /**
     * Finger travel is divided by this so the rows move slower than the finger: a 90 px drag
     * changes the header by 50 px.
     */
    private static final float OFFSET_RATIO = 1.8f;

    /**
     * Raw screen Y of the previous touch event; -1 means no gesture is tracked, and the next event
     * of any kind then seeds it.
     */
    private float lastY = -1;
    private final Scroller scroller;
    /**
     * The caller's listener, kept here because the list's own listener slot holds this view.
     */
    private OnScrollListener scrollListener;
    private XListViewListener listViewListener;

    private final Header header;
    private final Footer footer;
    private boolean enablePullRefresh = true;
    /**
     * Set by startRefresh and cleared only by stopRefresh, or by stopLoadMore in reverse mode;
     * while it is set the header settles at its content height and no second refresh starts.
     */
    private boolean pullRefreshing = false;
    private boolean enablePullLoad = false;
    private boolean enableAutoLoad = false;
    /**
     * Set by startLoadMore, which returns at once while it holds, so a tap, a pull and an auto
     * load cannot overlap; setPullLoadEnable(true) also clears it.
     */
    private boolean pullLoading = false;
    private boolean footerAdded = false;
    private boolean canScroll = true;
    private boolean reverse = false;
    private int scrollBack;
    /**
     * Item count from the last onScroll, with header and footer rows included; onTouchEvent
     * compares the last visible position with it to tell whether the end is on screen.
     */
    private int totalItemCount;
    /**
     * Estimated scroll offset last reported to onScrollYChanged, so that only changes are
     * reported.
     */
    private int lastScrollY;

    public XListView(Context context) {
        this(context, null);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context, new DecelerateInterpolator());
        // Goes to super because the override below only stores the caller's listener, and this
        // view must get the scroll events itself.
        super.setOnScrollListener(this);
        header = new Header(context);
        footer = new Footer(context);
        // The header is added first and cannot be selected, so it is position 0, which every
        // getFirstVisiblePosition() == 0 check relies on.
        addHeaderView(header, null, false);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // the footer goes in once, and last, so it stays below the caller's own footers
        if (!footerAdded) {
            footerAdded = true;
            addFooterView(footer, null, false);
        }
        super.setAdapter(adapter);
    }

    /**
     * Only the content is hidden: a pull still stretches the header, but a release no longer
     * starts a refresh.
     */
    public void setPullRefreshEnable(boolean enable) {
        enablePullRefresh = enable;
        header.content.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
    }

    public void setPullLoadEnable(boolean enable) {
        enablePullLoad = enable;
        if (!enable) {
            // The margin is cleared before hide, which collapses only the content's height, so the
            // footer takes no room.
            footer.setBottomMargin(0);
            footer.hide();
            footer.setOnClickListener(null);
        } else {
            // Enabling drops a pending load, so an unanswered onLoadMore no longer blocks the next
            // one.
            pullLoading = false;
            footer.show();
            footer.setState(Footer.STATE_NORMAL);
            footer.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    startLoadMore();
                }
            });
        }
    }

    /** Loads the next page by itself when the list is scrolled to its last row. */
    public void setAutoLoadEnable(boolean enable) {
        enableAutoLoad = enable;
    }

    /** With false the header no longer stretches when the list is pulled past its top. */
    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    /**
     * Shows the rows from the bottom up (a chat): pulling the top then asks for more (older) rows
     * and reaching the bottom asks for a refresh.
     */
    public void setReverse(boolean reverse) {
        this.reverse = reverse;
        setStackFromBottom(reverse);
    }

    public void setXListViewListener(XListViewListener listener) {
        listViewListener = listener;
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        scrollListener = l;
    }

    /** Answers onRefresh: stops the header, or in reverse mode the footer, which asked for it. */
    public void stopRefresh() {
        // In reverse mode onRefresh was raised by startLoadMore, so the footer is released here.
        if (reverse) {
            if (pullLoading) {
                pullLoading = false;
                footer.setState(Footer.STATE_NORMAL);
            }
            return;
        }
        if (pullRefreshing) {
            pullRefreshing = false;
            resetHeaderHeight();
        }
        // The text is reset even when no refresh was running.
        header.setState(Header.STATE_NORMAL);
    }

    /** Answers onLoadMore: stops the footer, or in reverse mode the header, which asked for it. */
    public void stopLoadMore() {
        if (reverse) {
            if (pullRefreshing) {
                pullRefreshing = false;
                resetHeaderHeight();
            }
            header.setState(Header.STATE_NORMAL);
            return;
        }
        if (pullLoading) {
            pullLoading = false;
            footer.setState(Footer.STATE_NORMAL);
        }
    }

    private void updateHeaderHeight(float delta) {
        // A negative delta, from the finger moving back up, shrinks the header; setVisibleHeight
        // clamps the result at 0.
        header.setVisibleHeight((int) delta + header.getVisibleHeight());
        if (enablePullRefresh && !pullRefreshing) {
            // Past the content height of 60 dp a release would refresh, so the hint switches to
            // its ready text.
            header.setState(header.getVisibleHeight() > header.contentHeight()
                    ? Header.STATE_READY : Header.STATE_NORMAL);
        }
        // Pins the list at position 0, the header, so the header's growth shows at the top instead
        // of the rows scrolling.
        setSelection(0);
    }

    private void resetHeaderHeight() {
        int height = header.getVisibleHeight();
        if (height == 0) return;
        // While refreshing, a header at or below its content height is left as it is, so the
        // refreshing row stays in view.
        if (pullRefreshing && height <= header.contentHeight()) return;
        int finalHeight = 0;
        // Example: refreshing with height 200 and content height 150 animates from 200 down to
        // 150; when not refreshing it always animates to 0.
        if (pullRefreshing && height > header.contentHeight()) {
            finalHeight = header.contentHeight();
        }
        scrollBack = SCROLL_BACK_HEADER;
        // The Scroller only computes values; invalidate leads to computeScroll, which applies
        // getCurrY to the header each frame.
        scroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
        invalidate();
    }

    private void updateFooterHeight(float delta) {
        // A positive delta, from the finger moving up, lifts the footer; a sum below 0 is ignored
        // by setBottomMargin, so the margin keeps its last value.
        int height = footer.getBottomMargin() + (int) delta;
        if (enablePullLoad && !pullLoading) {
            // Above 50 px a release would load, so the hint shows its ready text.
            footer.setState(height > PULL_LOAD_MORE_DELTA ? Footer.STATE_READY : Footer.STATE_NORMAL);
        }
        footer.setBottomMargin(height);
    }

    private void resetFooterHeight() {
        int bottomMargin = footer.getBottomMargin();
        // Animates the margin from its current value down to 0 through computeScroll; a margin of
        // 0 needs no animation.
        if (bottomMargin > 0) {
            scrollBack = SCROLL_BACK_FOOTER;
            scroller.startScroll(0, bottomMargin, 0, -bottomMargin, SCROLL_DURATION);
            invalidate();
        }
    }

    /**
     * onTouchEvent only calls this when pullRefreshing is false. In reverse mode the top row asks
     * for older rows, so onLoadMore is raised.
     */
    private void startRefresh() {
        pullRefreshing = true;
        header.setState(Header.STATE_REFRESHING);
        if (listViewListener != null) {
            if (reverse) listViewListener.onLoadMore();
            else listViewListener.onRefresh();
        }
    }

    private void startLoadMore() {
        if (pullLoading) return;
        pullLoading = true;
        footer.setState(Footer.STATE_LOADING);
        if (listViewListener != null) {
            // In reverse mode the bottom row is the newest end, so reaching it asks for a refresh.
            if (reverse) listViewListener.onRefresh();
            else listViewListener.onLoadMore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Seeds lastY when the previous gesture has ended, so a MOVE that arrives first gives a
        // delta of 0 instead of a jump.
        if (lastY == -1) {
            lastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // The delta is positive when the finger moves down the screen.
                final float deltaY = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                // The header is handled first. Once it is stretched, any movement resizes it; at
                // rest only a downward pull starts it. Example: a finger moving down 36 px grows
                // it by 20 px.
                if (canScroll && getFirstVisiblePosition() == 0
                        && (header.getVisibleHeight() > 0 || deltaY > 0)) {
                    updateHeaderHeight(deltaY / OFFSET_RATIO);
                    invokeOnScrolling();
                } else if (enablePullLoad && getLastVisiblePosition() == totalItemCount - 1
                        && (footer.getBottomMargin() > 0 || deltaY < 0)) {
                    updateFooterHeight(-deltaY / OFFSET_RATIO);
                }
                break;
            // Any action other than DOWN and MOVE ends the gesture. Each row checks whether its
            // pull passed the threshold, fires the request, then animates back.
            default:
                lastY = -1;
                if (getFirstVisiblePosition() == 0) {
                    if (enablePullRefresh && !pullRefreshing
                            && header.getVisibleHeight() > header.contentHeight()) {
                        startRefresh();
                    }
                    // This runs after startRefresh, so pullRefreshing is already set and the
                    // header settles at its content height instead of closing.
                    resetHeaderHeight();
                }
                if (getLastVisiblePosition() == totalItemCount - 1) {
                    if (enablePullLoad && footer.getBottomMargin() > PULL_LOAD_MORE_DELTA) {
                        startLoadMore();
                    }
                    // The footer closes to margin 0 even when a load has started.
                    resetFooterHeight();
                }
                break;
        }
        // Every event still reaches the ListView, so ordinary scrolling, flinging and clicks keep
        // working.
        return super.onTouchEvent(ev);
    }

    @Override
    public void computeScroll() {
        // computeScrollOffset returns false once the animation has finished, so the rows stop
        // changing.
        if (scroller.computeScrollOffset()) {
            if (scrollBack == SCROLL_BACK_HEADER) {
                header.setVisibleHeight(scroller.getCurrY());
            } else {
                footer.setBottomMargin(scroller.getCurrY());
            }
            // Asks for another frame, which calls computeScroll again until the animation ends.
            postInvalidate();
            invokeOnScrolling();
        }
        super.computeScroll();
    }

    private void invokeOnScrolling() {
        if (scrollListener instanceof OnXScrollListener) {
            ((OnXScrollListener) scrollListener).onXScrolling(this);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
        // Loads only when scrolling comes to rest with the last position, the footer included, on
        // screen; getCount also counts the header and the footer.
        if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && enableAutoLoad && enablePullLoad
                && getLastVisiblePosition() == getCount() - 1) {
            startLoadMore();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        this.totalItemCount = totalItemCount;
        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        if (scrollListener instanceof OnXScrollListener) {
            OnXScrollListener x = (OnXScrollListener) scrollListener;
            // Last visible position is first plus count minus one: first 3 with 5 rows visible
            // gives 3 to 7.
            x.onVisibleRangeChanged(firstVisibleItem, firstVisibleItem + visibleItemCount - 1);
            x.onXScrollPosition(firstVisibleItem, totalItemCount);
            View first = getChildAt(0);
            if (first != null) {
                // Assumes every row is as tall as the first visible one: row 4 of 100 px with 30
                // px above the top gives 4*100 - (-30) = 430.
                int scrollY = firstVisibleItem * first.getHeight() - first.getTop();
                if (scrollY != lastScrollY) {
                    x.onScrollYChanged(lastScrollY, scrollY);
                    lastScrollY = scrollY;
                }
            }
        }
    }

    /** Callbacks for a pull down (refresh) and a pull up (load more). */
    public interface XListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /** A scroll listener that also hears while the header or footer is being pulled. */
    public interface OnXScrollListener extends OnScrollListener {
        void onXScrolling(View view);

        /**
         * Empty defaults let a listener implement onXScrolling alone.
         */
        default void onScrollYChanged(int oldY, int scrollY) {
        }

        default void onVisibleRangeChanged(int firstVisibleItem, int lastVisibleItem) {
        }

        default void onXScrollPosition(int firstVisibleItem, int totalItemCount) {
        }

        /**
         * The inherited OnScrollListener methods get empty defaults for the same reason.
         */
        @Override
        default void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        default void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    }

    /**
     * Converts dp to pixels at this screen's density and truncates: 60 dp at density 2.75 gives
     * 165.
     */
    private static int dp(Context context, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    /** The pull-to-refresh row: its height follows the finger, its text tells the state. */
    static class Header extends LinearLayout {
        static final int STATE_NORMAL = 0;
        static final int STATE_READY = 1;
        static final int STATE_REFRESHING = 2;
        /**
         * The layout height of this content is the header's visible height; setPullRefreshEnable
         * can see it because it is package-visible.
         */
        final LinearLayout content;
        private final TextView hint;
        private final ProgressBar progress;
        /**
         * Content height of 60 dp that a pull must pass for a release to refresh; at rest after a
         * refresh the header settles here.
         */
        private final int height;

        Header(Context context) {
            super(context);
            height = dp(context, 60);
            content = new LinearLayout(context);
            content.setGravity(Gravity.CENTER);
            progress = new ProgressBar(context);
            progress.setVisibility(View.GONE);
            content.addView(progress, new LayoutParams(dp(context, 24), dp(context, 24)));
            hint = new TextView(context);
            hint.setTextColor(0xff666666);
            hint.setPadding(dp(context, 8), 0, 0, 0);
            content.addView(hint);
            // the row's content has the pulled height (none at rest): a list measures a header of
            // height 0 as high as its content
            addView(content, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
            setGravity(Gravity.BOTTOM);
            setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
            setState(STATE_NORMAL);
        }

        int contentHeight() {
            return height;
        }

        void setState(int state) {
            progress.setVisibility(state == STATE_REFRESHING ? View.VISIBLE : View.GONE);
            // Any state other than refreshing or ready shows the normal text.
            hint.setText(state == STATE_REFRESHING ? "正在加载..." : state == STATE_READY ? "松开刷新数据" : "下拉刷新");
        }

        void setVisibleHeight(int h) {
            ViewGroup.LayoutParams lp = content.getLayoutParams();
            // Negative heights from an upward drag are clamped to 0.
            lp.height = Math.max(h, 0);
            content.setLayoutParams(lp);
        }

        int getVisibleHeight() {
            return content.getLayoutParams().height;
        }
    }

    /** The load-more row: tap it or pull it up to load the next page. */
    static class Footer extends LinearLayout {
        static final int STATE_NORMAL = 0;
        static final int STATE_READY = 1;
        static final int STATE_LOADING = 2;
        private final LinearLayout content;
        private final TextView hint;
        private final ProgressBar progress;

        Footer(Context context) {
            super(context);
            content = new LinearLayout(context);
            content.setGravity(Gravity.CENTER);
            int pad = dp(context, 10);
            content.setPadding(pad, pad, pad, pad);
            progress = new ProgressBar(context);
            progress.setVisibility(View.GONE);
            content.addView(progress, new LayoutParams(dp(context, 24), dp(context, 24)));
            hint = new TextView(context);
            hint.setTextColor(0xff666666);
            hint.setPadding(dp(context, 8), 0, 0, 0);
            content.addView(hint);
            addView(content, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            setState(STATE_NORMAL);
            // The footer starts collapsed to height 0 until setPullLoadEnable(true) shows it.
            hide();
        }

        void setState(int state) {
            progress.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
            hint.setText(state == STATE_LOADING ? "正在加载..." : state == STATE_READY ? "松开载入更多" : "查看更多");
        }

        void setBottomMargin(int margin) {
            // A negative margin leaves the current margin unchanged.
            if (margin < 0) return;
            LayoutParams lp = (LayoutParams) content.getLayoutParams();
            lp.bottomMargin = margin;
            content.setLayoutParams(lp);
        }

        int getBottomMargin() {
            return ((LayoutParams) content.getLayoutParams()).bottomMargin;
        }

        /**
         * Collapses only the content's height and leaves its bottom margin as it is.
         */
        void hide() {
            LayoutParams lp = (LayoutParams) content.getLayoutParams();
            lp.height = 0;
            content.setLayoutParams(lp);
        }

        void show() {
            LayoutParams lp = (LayoutParams) content.getLayoutParams();
            lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            content.setLayoutParams(lp);
        }
    }
}
