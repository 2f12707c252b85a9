/*
 * Wraps one scrollable child, either an AdapterView or a ScrollView, in a vertical LinearLayout
 * with a pull-down refresh header above it and a pull-up load-more footer below it. Every drag is
 * a change to a single value, the header's top margin. At -headerHeight the header is hidden,
 * values toward 0 reveal the header, and values toward -(headerHeight + footerHeight) lift the
 * content to reveal the footer. onInterceptTouchEvent asks canPull whether the child is at an edge
 * and records pullDirection, then onTouchEvent moves the margin through moveHeader and, on
 * release, starts a refresh or a load that calls the matching listener. The loading state blocks
 * further pulls until refreshComplete or resetFooterView restores the margin.
 */
package zenmemex.phonelawyer.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import app.util2.ImageLoader;


import zenmemex.phonelawyer.R;

import org.kymjs.kjframe.utils.KJLoger;

import com.bumptech.glide.load.resource.gif.GifDrawable;

/**
 * After inflation the children are ordered header, the XML-declared content, then footer, because
 * the header is added in the constructor and the footer in onFinishInflate.
 */
public class PullToRefreshView extends LinearLayout {
    public HeaderRefreshListener headerRefreshListener;
    //上拉加载更多接口回掉
    public FooterRefreshListener footerRefreshListener;
    public static final String TAG = "PullToRefreshView";
    public LayoutInflater inflater;
    /**
     * These three states are shared by headerState and footerState; both fields start at 0, which
     * canPull treats like normal because it only checks for STATE_LOADING.
     */
    public static final int STATE_NORMAL = 2;  //头部默认状态
    public static final int STATE_READY = 3; //准备刷新状态
    public static final int STATE_LOADING = 4; //刷新状态
    public int headerState; //刷新状态，界面代表
    public int footerState;
    public TextView headerHintText; //头部文件提示
    public TextView footerHintText;
    public ImageView headerImage; //头部图标
    public ImageView footerArrow;
    public ProgressBar footerProgress; //尾部进度条
    public GifView headerGif;
    public View headerView; //头部view
    public View footerView; //尾部view
    public int headerHeight; //头部高度
    public int footerHeight;
    public AdapterView<?> adapterView; //可下拉列表类型选择
    public ScrollView scrollView;
    /**
     * pullDirection is written only by canPull, and its default 0 equals DIRECTION_UP until the
     * first intercepted move sets it.
     */
    public static final int DIRECTION_UP = 0;//向上
    public static final int DIRECTION_DOWN = 1;//向下
    public int pullDirection;
    /**
     * Raw screen Y, set on ACTION_DOWN and after every handled move, so each delta is the step
     * since the previous event rather than since the press.
     */
    public int lastY; //点击屏幕位置y坐标
    public RotateAnimation flipAnimation; //箭头翻转动画
    public RotateAnimation reverseFlipAnimation;
    /**
     * Checked in onTouchEvent before onFooterPull, so clearing it stops the footer from being
     * dragged at all.
     */
    public boolean footerCanLoadMore = true;//是否可以加载更多
    /**
     * Only read by startFooterLoading, where it shows or hides the footer.
     */
    public boolean pullLoadEnabled = true;//是否可以上拉加载

    public GifDrawable gifDrawable;
    public boolean isGifHeader;//头部图片是否是gif资源
    /**
     * 为true时用旋转动画代替gifDrawable
     */
    public boolean newWay;

    public PullToRefreshView(Context context) {
        super(context);
        initView();
    }

    public PullToRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public void initView() {
        // Rotates half a turn about the image centre in 250 ms; setFillAfter keeps the arrow at
        // its final angle after the animation ends.
        flipAnimation = new RotateAnimation(0, -180,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        flipAnimation.setInterpolator(new LinearInterpolator());
        flipAnimation.setDuration(250);
        flipAnimation.setFillAfter(true);
        reverseFlipAnimation = new RotateAnimation(-180, 0,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        reverseFlipAnimation.setInterpolator(new LinearInterpolator());
        reverseFlipAnimation.setDuration(250);
        reverseFlipAnimation.setFillAfter(true);
        // The inflater must exist before initHeaderView runs just below.
        inflater = LayoutInflater.from(getContext());
        // header view 在此添加,保证是第一个添加到linearlayout的最上端
        initHeaderView();
    }

    public void initFooterView() {
        // Inflating with attachToRoot false lets the footer's layout params be built for this
        // layout; it is then added with an explicit height.
        footerView = inflater.inflate(R.layout.refresh_footer, this, false);
        footerArrow = footerView.findViewById(R.id.pull_to_load_image);
        footerHintText = footerView.findViewById(R.id.pull_to_load_text);
        footerProgress = footerView.findViewById(R.id.pull_to_load_progress);
        // Measuring here, before any layout pass, gives the natural height needed for the fixed
        // LayoutParams and for the pull thresholds.
        measureView(footerView);
        footerHeight = footerView.getMeasuredHeight();
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, footerHeight);
        addView(footerView, params);
    }

    public void initHeaderView() {
        headerView = inflater.inflate(R.layout.refresh_header, this, false);
        headerGif = headerView.findViewById(R.id.gigviewId);
        headerImage = headerView.findViewById(R.id.gigviewId1);
        loadHeaderImage(R.mipmap.refresh);
        headerHintText = headerView.findViewById(R.id.pull_to_refresh_text);
        measureView(headerView);
        headerHeight = headerView.getMeasuredHeight();
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight);
        // A negative margin equal to the header's height keeps the header just above the visible
        // area at rest.
        params.topMargin = -(headerHeight);
        addView(headerView, params);
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        // Added after the XML children are attached, so the footer is always the last child.
        initFooterView();
        findScrollableChild();
    }

    /**
     * Needs at least three children and scans all but the last, the footer; with header + ListView
     * + footer it checks indices 0 and 1. If several matching views exist, the last one of each
     * type wins.
     */
    public void findScrollableChild() {
        final int childCount = getChildCount();
        if (childCount < 3) {
            throw new IllegalArgumentException(
                    "this layout must contain 3 child views,and AdapterView or ScrollView must in the second position!");
        }
        View view;
        for (int i = 0; i < childCount - 1; i++) {
            view = getChildAt(i);
            if (view instanceof AdapterView<?>) {
                adapterView = (AdapterView<?>) view;
            }
            if (view instanceof ScrollView) {
                scrollView = (ScrollView) view;
            }
        }
        if (adapterView == null && scrollView == null) {
            throw new IllegalArgumentException(
                    "must contain a AdapterView or ScrollView in this layout!");
        }
    }

    private int getHeaderTopMargin() {
        LayoutParams params = (LayoutParams) headerView.getLayoutParams();
        return params.topMargin;
    }

    /**
     * Writing the params back is what triggers the relayout that moves the header and everything
     * below it.
     */
    private void setHeaderTopMargin(int topMargin) {
        LayoutParams params = (LayoutParams) headerView.getLayoutParams();
        params.topMargin = topMargin;
        headerView.setLayoutParams(params);
        invalidate();
    }

    /**
     * 是否应该到了父View,即PullToRefreshView滑动 dy >0 表示手指移动坐标y增大了
     */
    public boolean canPull(int dy) {
        // While either end is loading, no new pull is started, so the margin set by the loading
        // method stays put.
        if (headerState == STATE_LOADING
                || footerState == STATE_LOADING) {
            return false;
        }
        // 对于ListView和GridView
        if (adapterView != null) {
            // dy > 0 means the finger moved down the screen since ACTION_DOWN.
            if (dy > 0) {
                // 判断是否下拉(listview全部滚到顶部)
                View child = adapterView.getChildAt(0);
                if (child == null) {
                    // 如果mAdapterView中没有数据,不拦截
                    return false;
                }
                // First item flush with the top edge: the list cannot scroll further up, so the
                // drag belongs to the header.
                if (adapterView.getFirstVisiblePosition() == 0
                        && child.getTop() == 0) {
                    pullDirection = DIRECTION_DOWN;
                    return true;
                }
                int top = child.getTop();
                int padding = adapterView.getPaddingTop();
                // Allows an 8 px tolerance around the top padding; with padding 10 and the first
                // child's top at 15, |15 - 10| = 5 passes.
                if (adapterView.getFirstVisiblePosition() == 0
                        && Math.abs(top - padding) <= 8) {
                    pullDirection = DIRECTION_DOWN;
                    return true;
                }
            } else if (dy < 0) {
                // 判断是否上拉(listview全部滚到底部)
                View lastChild = adapterView.getChildAt(adapterView
                        .getChildCount() - 1);
                if (lastChild == null) {
                    // 如果mAdapterView中没有数据,不拦截
                    return false;
                }
                // 最后一个子view的Bottom小于父View的高度说明mAdapterView的数据没有填满父view,
                // 等于父View的高度说明mAdapterView已经滑动到最后
                if (lastChild.getBottom() <= getHeight()
                        && adapterView.getLastVisiblePosition() == adapterView
                        .getCount() - 1) {
                    pullDirection = DIRECTION_UP;
                    return true;
                }
            }
        }
        // 对于ScrollView
        if (scrollView != null) {
            // 子scroll view
            View child = scrollView.getChildAt(0);
            // A ScrollView at scrollY 0 is at its top.
            if (dy > 0 && scrollView.getScrollY() == 0) {
                pullDirection = DIRECTION_DOWN;
                return true;
            } else if (dy < 0
                    && child.getMeasuredHeight() <= getHeight()
                    + scrollView.getScrollY()) {
                pullDirection = DIRECTION_UP;
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Raw coordinates are used because moving the margin shifts this view on screen, which
        // would distort view-relative Y values between events.
        int y = (int) ev.getRawY();
        switch (ev.getAction()) {
            // ACTION_DOWN is never intercepted, so the child still receives taps and normal
            // scrolling until canPull accepts a move.
            case MotionEvent.ACTION_DOWN:
                // 记录down事件的y坐标
                lastY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                // deltaY > 0 是向下运动,< 0是向上运动
                int deltaY = y - lastY;
                // Returning true takes the rest of the gesture away from the child, and later
                // events arrive in onTouchEvent.
                if (canPull(deltaY)) {
                    return true;
                }
                break;
        }
        return false;
    }

    public boolean touchLocked;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While locked, every event is consumed without moving anything.
        if (touchLocked) {
            return true;
        }
        int rawY = (int) event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                int deltaY = rawY - lastY;
                if (pullDirection == DIRECTION_DOWN) {
                    Log.i(TAG, " pull down!parent view move!");
                    onHeaderPull(deltaY);
                } else if (pullDirection == DIRECTION_UP) {
                    Log.i(TAG, "pull up!parent view move!");
                    if (footerCanLoadMore) {
                        onFooterPull(deltaY);
                    }
                }
                lastY = rawY;
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // On release, the margin decides the outcome. For a pull down, a margin of 0 or
                // more means the header is fully shown and a refresh starts; otherwise the header
                // snaps back. For a pull up, with header 100 and footer 80, a margin of -190 gives
                // 190 >= 180, so the margin clamps to -180 and loading starts.
                int topMargin = getHeaderTopMargin();
                if (pullDirection == DIRECTION_DOWN) {
                    if (topMargin >= 0) {
                        // 开始刷新
                        startHeaderRefresh();
                    } else {
                        // 还没有执行下拉刷新
                        setHeaderTopMargin(-headerHeight);
                    }
                } else if (pullDirection == DIRECTION_UP) {
                    if (Math.abs(topMargin) >= headerHeight + footerHeight) {
                        setHeaderTopMargin(-(headerHeight + footerHeight));
                        startFooterLoading();
                    } else {
                        setHeaderTopMargin(-headerHeight);
                    }
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(event);
    }

    /**
     * The margin of 0 keeps the header on screen, and STATE_LOADING blocks canPull until
     * resetHeaderView clears it.
     */
    public void startHeaderRefresh() {
        headerState = STATE_LOADING;
        headerGif.setPaused(false);
        setGifRunning(true);
        setHeaderTopMargin(0);
        headerHintText.setText(R.string.header_hint_refresh_loading);
        if (headerRefreshListener != null) {
            headerRefreshListener.onHeaderRefresh(this);
        }
    }

    /**
     * The footer is shown or hidden according to pullLoadEnabled, but the loading state, margin
     * and listener call below happen either way.
     */
    public void startFooterLoading() {
        if (!pullLoadEnabled) {
            if (footerView.getVisibility() == VISIBLE) {
                footerView.setVisibility(GONE);
            }
        } else {
            if (footerView.getVisibility() == GONE) {
                footerView.setVisibility(VISIBLE);
            }
        }
        footerState = STATE_LOADING;
        setHeaderTopMargin(-(headerHeight + footerHeight));
        footerArrow.setVisibility(View.GONE);
        footerArrow.clearAnimation();
        // The arrow drawable is removed here and restored by resetFooterView.
        footerArrow.setImageDrawable(null);
        footerProgress.setVisibility(View.VISIBLE);
        footerHintText.setText(R.string.pull_to_refresh_footer_refreshing_label);
        if (footerRefreshListener != null) {
            footerRefreshListener.onFooterRefresh(this);
        }
    }

    /**
     * The GIF is paused during the drag and only runs once the refresh starts. With header 100, a
     * margin of -40 shows the normal hint and a margin of 5 switches to ready once; margins at or
     * below -100 leave the state unchanged.
     */
    public void onHeaderPull(int deltaY) {
        headerGif.setPaused(true);
        setGifRunning(false);
        int topMargin = moveHeader(deltaY);
        if (topMargin >= 0 && headerState != STATE_READY) {
            headerHintText.setText(R.string.header_hint_refresh_ready);
            headerState = STATE_READY;
        } else if (topMargin < 0 && topMargin > -headerHeight) {
            headerHintText.setText(R.string.header_hint_refresh_normal);
            headerState = STATE_NORMAL;
        }
    }

    /**
     * Ready once the total upward shift reaches header plus footer height; below that, the hint
     * and state return to normal on each move.
     */
    public void onFooterPull(int deltaY) {
        int topMargin = moveHeader(deltaY);
        if (Math.abs(topMargin) >= headerHeight + footerHeight
                && footerState != STATE_READY) {
            footerHintText.setText(R.string.footer_hint_load_ready);
            footerArrow.clearAnimation();
            footerArrow.startAnimation(flipAnimation);
            footerState = STATE_READY;
        } else if (Math.abs(topMargin) < headerHeight + footerHeight) {
            footerArrow.clearAnimation();
            footerArrow.startAnimation(flipAnimation);
            footerHintText.setText(R.string.pull_to_refresh_footer_pull_label);
            footerState = STATE_NORMAL;
        }
    }

    /**
     * 滑动header view
     */
    public int moveHeader(int deltaY) {
        LayoutParams params = (LayoutParams) headerView
                .getLayoutParams();
        int topMargin = params.topMargin;
        // 对实际滑动距离做缩小,造成用力拉的感觉
        float ratio = 0.3f;
        float newTopMargin = topMargin + deltaY * ratio;
        // 第一个条件是下拉 第二个条件是 上拉
        if ((deltaY > 0 && pullDirection == DIRECTION_UP
                && Math.abs(topMargin) <= headerHeight)
                || (deltaY < 0 && pullDirection == DIRECTION_DOWN &&
                Math.abs(params.topMargin) >= headerHeight)) {
            return params.topMargin;
        }
        params.topMargin = (int) newTopMargin;
        headerView.setLayoutParams(params);
        invalidate();
        return params.topMargin;
    }

    public void setLastUpdated(CharSequence lastUpdated) {
    }

    /**
     * Hides the footer and, through footerCanLoadMore, stops pull-up dragging.
     */
    public void setFootCanLoadMore(boolean canLoadMore) {
        this.footerCanLoadMore = canLoadMore;
        footerView.setVisibility(canLoadMore ? View.VISIBLE : View.GONE);
    }

    /**
     * Returning headerState to STATE_NORMAL is what lets canPull accept new pulls after a refresh.
     */
    public void resetHeaderView() {
        headerGif.setPaused(true);
        setGifRunning(false);
        setHeaderTopMargin(-headerHeight);
        headerHintText.setText(R.string.header_hint_refresh_normal);
        headerState = STATE_NORMAL;
    }

    /**
     * Puts the margin back to the resting -headerHeight, and the arrow and progress back to their
     * idle look after startFooterLoading.
     */
    public void resetFooterView() {
        setHeaderTopMargin(-headerHeight);
        footerArrow.setVisibility(View.VISIBLE);
        footerArrow.setImageResource(R.drawable.ic_pulltorefresh_arrow_up);
        footerHintText.setText(R.string.pull_to_refresh_footer_pull_label);
        footerProgress.setVisibility(View.GONE);
        footerState = STATE_NORMAL;
    }

    /**
     * 完成刷新操作，显示刷新结果。注意：刷新完成后一定要调用这个方法
     */
    public void refreshComplete(CharSequence refreshedTextView) {
        setLastUpdated(refreshedTextView);
        resetHeaderView();
    }

    /**
     * 设置头部旋转加载动画
     *
     * @param isLoading true 正在加载
     */
    public void setHeaderLoading(boolean isLoading) {
        updateHeaderIcon(isLoading);
        if (isLoading) {
            if (loadingAnimation == null) {
                loadingAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.loading_animation);
            }
            // The animation is started only when it is not already set on the header image.
            if (headerImage.getAnimation() != loadingAnimation) {
                loadingAnimation.start();
                headerImage.startAnimation(loadingAnimation);
            }
        } else {
            if (loadingAnimation != null && loadingAnimation.hasStarted()) {
                loadingAnimation.cancel();
                headerImage.clearAnimation();
            }
        }
    }

    public Animation loadingAnimation;

    /**
     * 改变图标资源
     * R.mipmap.icon_home_refresh  加载中图标
     * R.mipmap.icon_under  下拉图标
     *
     * @param isLoading true 正在加载
     */
    public void updateHeaderIcon(boolean isLoading) {
        if (isLoading) {
            ImageLoader.load2(getContext(), R.mipmap.icon_home_refresh, headerImage);
        } else {
            ImageLoader.load2(getContext(), R.mipmap.icon_under, headerImage);
            if (loadingAnimation != null && loadingAnimation.hasStarted()) {
                loadingAnimation.cancel();
                headerImage.clearAnimation();
            }
        }
    }

    /**
     * 加载头部图片，gif资源时保存其gifDrawable并停止播放
     *
     * @param id 图片资源id
     */
    public void loadHeaderImage(int id) {
        boolean isGifResource = isGifResource(id);
        this.isGifHeader = isGifResource;
        if (isGifResource) {
            ImageLoader.with(getContext()).asGif().load(id).into(headerImage);
        } else {
            ImageLoader.load2(getContext(), id, headerImage);
        }
        if (headerImage.getDrawable() instanceof GifDrawable) {
            gifDrawable = ((GifDrawable) headerImage.getDrawable());
            if (null != gifDrawable) {
                if (gifDrawable.isRunning()) {
                    gifDrawable.stop();
                }
            }
        }
        isGifHeader = gifDrawable != null ? true : false;
    }

    /**
     * 描述： 需要加资源，在此扩展
     *
     * @return true 是gif图片
     */
    public boolean isGifResource(int id) {
        switch (id) {
            case R.mipmap.ic_play:
                return true;
            case R.mipmap.refresh:
                return true;
            default:
                break;
        }
        return false;
    }

    /**
     * 启动或暂停头部gif动画
     */
    public synchronized void setGifRunning(boolean isRefreshReady) {
        if (newWay) {
            setHeaderLoading(isRefreshReady);
        } else {
            if (gifDrawable == null && headerImage.getDrawable() instanceof GifDrawable) {
                gifDrawable = ((GifDrawable) headerImage.getDrawable());
            }
            if (null != gifDrawable) {
                if (isRefreshReady) {
                    if (!gifDrawable.isRunning()) {
                        KJLoger.log("debug", "   start------------");
                        gifDrawable.start();
                    }
                } else {
                    if (gifDrawable.isRunning()) {
                        gifDrawable.stop();
                        gifDrawable.invalidateSelf();
                        KJLoger.log("debug", "   stop------------");
                    }
                }
            }
        }
    }

    /**
     * 设置是否可以上拉加载更多
     */
    public void setPullLoadEnable(boolean enable) {
        pullLoadEnabled = enable;
    }

    /**
     * 测量view
     */
    public void measureView(View child) {
        // Views inflated with attachToRoot false may have params; when there are none, full width
        // and wrap-content height are assumed.
        ViewGroup.LayoutParams p = child.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
        }
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
        int lpHeight = p.height;
        int childHeightSpec;
        // A positive fixed height is measured exactly; MATCH_PARENT, WRAP_CONTENT or 0 are
        // measured UNSPECIFIED to get the content's natural height.
        if (lpHeight > 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
                    MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0,
                    MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);
    }


    /**
     * 这标识用来控制gifRunning 是否使用旋转动画,默认：false【使用旧的gifDrawable】
     * 使用过程中to run setHeaderLoading(isLoading) 系列方法
     * 属性=true 将影响使headIcon 视图的资源
     */
    public void setIsNewWay(boolean way) {
        this.newWay = way;
        if (way) {
            //正常状态头部视图
            updateHeaderIcon(false);
        }
    }

    /**
     * 上拉加载更多回调接口
     */
    public interface FooterRefreshListener {
        void onFooterRefresh(PullToRefreshView view);
    }

    /**
     * 下拉刷新监听回调接口
     */
    public interface HeaderRefreshListener {
        void onHeaderRefresh(PullToRefreshView view);
    }

    /**
     * 刷新监听回调接口
     */
    public void setOnHeaderRefreshListener(
            HeaderRefreshListener headerRefreshListener) {
        this.headerRefreshListener = headerRefreshListener;
    }

    /**
     * 加载更多监听回调接口
     */
    public void setOnFooterRefreshListener(
            FooterRefreshListener footerRefreshListener) {
        this.footerRefreshListener = footerRefreshListener;
    }
}
