/*
 * Wraps a vertical LinearLayout of header, content and footer as the ScrollView's single child and
 * routes every other added view into the content area. onTouchEvent turns drags at the top into
 * header height and drags at the bottom into footer bottom margin, both divided by OFFSET_RATIO;
 * when the finger lifts, a header pulled past its content height starts a refresh and a footer
 * margin over 50 px starts loading. A Scroller then animates the header or footer back, applied
 * frame by frame in computeScroll. pullRefreshing and pullLoading stay true until stopRefresh or
 * stopLoadMore is called.
 */
package zenmemex.phonelawyer.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Scroller;

import listener.ScrollListener;

/**
 * ScrollView with pull down to refresh and pull up to load more around one content view (given
 * by setView, or the children the layout puts inside it).
 */
public class XScrollView extends ScrollView {

    /**
     * Which part computeScroll animates: header height or footer margin.
     */
    private static final int SCROLL_BACK_HEADER = 0;
    private static final int SCROLL_BACK_FOOTER = 1;
    /**
     * Length of the snap-back animation in milliseconds.
     */
    private static final int SCROLL_DURATION = 400;
    /**
     * Footer margin in pixels a pull up must pass to load more.
     */
    private static final int PULL_LOAD_MORE_DELTA = 50;
    /**
     * Finger movement is divided by this, e.g. a 90 px drag grows the header by 50 px.
     */
    private static final float OFFSET_RATIO = 1.8f;

    /**
     * -1 means no previous finger position; the next event becomes the start.
     */
    private float lastY = -1;
    private final Scroller scroller;
    private final LinearLayout layout;
    private final LinearLayout contentLayout;
    private final XListView.Header header;
    private final XListView.Footer footer;
    private IXScrollViewListener listener;
    private ScrollListener scrollListener;
    private boolean enablePullRefresh = true;
    private boolean enablePullLoad = false;
    private boolean pullRefreshing = false;
    private boolean pullLoading = false;
    private int scrollBack;

    public XScrollView(Context context) {
        this(context, null);
    }

    public XScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context, new DecelerateInterpolator());
        layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        header = new XListView.Header(context);
        // The header starts at zero height, so it stays hidden until pulled.
        header.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        contentLayout = new LinearLayout(context);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        footer = new XListView.Footer(context);
        layout.addView(header);
        layout.addView(contentLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        layout.addView(footer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // Goes to ScrollView directly, past the override below, so the wrapper becomes its only
        // child.
        super.addView(layout, -1, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    // children from a layout file go into the content area, between the header and the footer
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // layout is still null while ScrollView's own constructor runs, and the wrapper itself
        // must reach ScrollView; every other view goes into the content area at full width and
        // wrapped height, whatever index or params it came with.
        if (layout == null || child == layout) {
            super.addView(child, index, params);
        } else {
            contentLayout.addView(child, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }

    @Override
    public void addView(View child) {
        // Each shorter overload goes through the three-argument one so no child skips the routing.
        addView(child, -1, null);
    }

    @Override
    public void addView(View child, int index) {
        addView(child, index, null);
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        addView(child, -1, params);
    }

    /** Puts the content view in place (any earlier content is removed). */
    public void setView(View content) {
        // A view can have only one parent, so it is detached first; addView would throw otherwise.
        if (content.getParent() instanceof ViewGroup) {
            ((ViewGroup) content.getParent()).removeView(content);
        }
        contentLayout.removeAllViews();
        contentLayout.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setPullRefreshEnable(boolean enable) {
        enablePullRefresh = enable;
        // INVISIBLE keeps the header's layout space; only its content is hidden.
        header.content.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
    }

    public void setPullLoadEnable(boolean enable) {
        enablePullLoad = enable;
        if (!enable) {
            // Turning loading off also clears any pull margin and the tap action.
            footer.setBottomMargin(0);
            footer.hide();
            footer.setOnClickListener(null);
        } else {
            // Turning it on clears a pending load and makes the footer tappable as well as
            // pullable.
            pullLoading = false;
            footer.show();
            footer.setState(XListView.Footer.STATE_NORMAL);
            footer.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    startLoadMore();
                }
            });
        }
    }

    public void setIXScrollViewListener(IXScrollViewListener l) {
        listener = l;
    }

    public void setOnMyScrolListener(ScrollListener l) {
        scrollListener = l;
    }

    public void stopRefresh() {
        // Clearing the flag first lets resetHeaderHeight collapse the header to 0 instead of
        // holding it at content height.
        if (pullRefreshing) {
            pullRefreshing = false;
            resetHeaderHeight();
        }
        // The header returns to its normal state even when no refresh was running.
        header.setState(XListView.Header.STATE_NORMAL);
    }

    public void stopLoadMore() {
        if (pullLoading) {
            pullLoading = false;
            footer.setState(XListView.Footer.STATE_NORMAL);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            // Reports the scroll offset and whether the view can scroll no further down.
            scrollListener.onScroll(t, !canScrollVertically(1));
        }
    }

    private boolean isTop() {
        // Also counts as the top while the header is pulled out, so dragging back up shrinks it
        // before the content scrolls.
        return getScrollY() <= 0 || header.getVisibleHeight() > 0;
    }

    private boolean isBottom() {
        // Likewise counts as the bottom while the footer margin is pulled out.
        return !canScrollVertically(1) || footer.getBottomMargin() > 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Seeds the position if this is the first event seen since the last gesture ended.
        if (lastY == -1) {
            lastY = ev.getRawY();
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                // Grows or shrinks the header while at the top and either pulling down or already
                // showing; e.g. 60 px down adds 33 px.
                if (enablePullRefresh && isTop() && (header.getVisibleHeight() > 0 || deltaY > 0)) {
                    header.setVisibleHeight(header.getVisibleHeight() + (int) (deltaY / OFFSET_RATIO));
                    if (!pullRefreshing) {
                        // Ready once taller than its content height; during a refresh the state is
                        // left alone.
                        header.setState(header.getVisibleHeight() > header.contentHeight()
                                ? XListView.Header.STATE_READY : XListView.Header.STATE_NORMAL);
                    }
                    // Consumed here so the content does not scroll while the header moves.
                    return true;
                } else if (enablePullLoad && isBottom() && (footer.getBottomMargin() > 0 || deltaY < 0)) {
                    // Dragging up makes deltaY negative, so the margin grows, e.g. -90 px gives
                    // +50; unlike the header branch, the event still reaches ScrollView below.
                    int height = footer.getBottomMargin() - (int) (deltaY / OFFSET_RATIO);
                    if (!pullLoading) {
                        footer.setState(height > PULL_LOAD_MORE_DELTA
                                ? XListView.Footer.STATE_READY : XListView.Footer.STATE_NORMAL);
                    }
                    footer.setBottomMargin(height);
                }
                break;
            // Any action other than down and move ends the pull, including up and cancel.
            default:
                lastY = -1;
                // A header pulled past its content height starts a refresh once; pullRefreshing
                // blocks repeats.
                if (enablePullRefresh && !pullRefreshing && header.getVisibleHeight() > header.contentHeight()) {
                    pullRefreshing = true;
                    header.setState(XListView.Header.STATE_REFRESHING);
                    if (listener != null) listener.onRefresh();
                }
                // Runs after the flag may have been set, so a new refresh settles at content
                // height instead of 0.
                resetHeaderHeight();
                // Loading starts from a margin over 50 px, e.g. 51, and the footer then snaps
                // back.
                if (enablePullLoad && footer.getBottomMargin() > PULL_LOAD_MORE_DELTA) {
                    startLoadMore();
                }
                resetFooterHeight();
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void startLoadMore() {
        // Stops a second load while one runs, whether it came from a pull or a footer tap.
        if (pullLoading) return;
        pullLoading = true;
        footer.setState(XListView.Footer.STATE_LOADING);
        if (listener != null) listener.onLoadMore();
    }

    private void resetHeaderHeight() {
        int height = header.getVisibleHeight();
        if (height == 0) return;
        // While refreshing, a header already at or below its content height is left where it is.
        if (pullRefreshing && height <= header.contentHeight()) return;
        // E.g. refreshing with height 100 and content height 60 animates by -40 to 60; otherwise
        // it animates to 0.
        int finalHeight = pullRefreshing ? header.contentHeight() : 0;
        scrollBack = SCROLL_BACK_HEADER;
        scroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
        invalidate();
    }

    private void resetFooterHeight() {
        int bottomMargin = footer.getBottomMargin();
        // A pulled-out footer margin animates back to 0.
        if (bottomMargin > 0) {
            scrollBack = SCROLL_BACK_FOOTER;
            scroller.startScroll(0, bottomMargin, 0, -bottomMargin, SCROLL_DURATION);
            invalidate();
        }
    }

    @Override
    public void computeScroll() {
        // While the Scroller runs, each frame copies its current value into the header height or
        // footer margin, then asks for another frame.
        if (scroller.computeScrollOffset()) {
            if (scrollBack == SCROLL_BACK_HEADER) {
                header.setVisibleHeight(scroller.getCurrY());
            } else {
                footer.setBottomMargin(scroller.getCurrY());
            }
            postInvalidate();
        }
        super.computeScroll();
    }

    /** Callbacks for a pull down (refresh) and a pull up (load more). */
    public interface IXScrollViewListener {
        void onRefresh();

        void onLoadMore();
    }
}
