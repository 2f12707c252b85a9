/*
 * Hosts an activity's content view as its only laid-out child and moves it sideways with a
 * ViewDragHelper. Touch events go to the helper, whose DragCallback captures the content view only
 * when the touch began on a tracked edge; each move stores contentLeft and scrollPercent, which
 * onLayout and drawChild use to place the content and shade the uncovered strip. On release the
 * content settles back to 0 or off screen, driven frame by frame by computeScroll, and reaching
 * the full width finishes the activity. attachToActivity must run before any drag, as contentView
 * is null until then.
 */
package zenmemex.phonelawyer.swipbacklay;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

/**
 * Wraps an activity's content: a drag that starts at a tracked screen edge slides the content
 * away, and once it has slid far enough (or is flung) the activity finishes.
 */
public class SwipeBackLayout extends FrameLayout {

    public static final int EDGE_LEFT = ViewDragHelper.EDGE_LEFT;
    public static final int EDGE_RIGHT = ViewDragHelper.EDGE_RIGHT;
    /**
     * Fraction of the width a release without a fling must pass to slide off instead of back.
     */
    private static final float SCROLL_THRESHOLD = 0.3f;
    /**
     * Only its alpha byte, 0x99 or 153, is used; the scrim is drawn black.
     */
    private static final int SCRIM_COLOR = 0x99000000;

    private final ViewDragHelper dragHelper;
    private Activity activity;
    private View contentView;
    private int edgeFlags = EDGE_LEFT;
    private int trackingEdge;
    private boolean enableGesture = true;
    /**
     * Distance moved divided by the content width: 0 at rest, 1 fully off screen.
     */
    private float scrollPercent;
    /**
     * Current left of the content, kept so a new layout pass does not snap dragged content back to
     * 0.
     */
    private int contentLeft;

    public SwipeBackLayout(Context context) {
        this(context, null);
    }

    public SwipeBackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        dragHelper = ViewDragHelper.create(this, new DragCallback());
        // The helper turns flings slower than 400 dp per second into a velocity of 0, so
        // onViewReleased then decides by distance.
        dragHelper.setMinVelocity(getResources().getDisplayMetrics().density * 400);
        setEdgeTrackingEnabled(EDGE_LEFT);
    }

    /** Which edges start a swipe: EDGE_LEFT (1), EDGE_RIGHT (2) or both. */
    public void setEdgeTrackingEnabled(int edgeFlags) {
        this.edgeFlags = edgeFlags;
        dragHelper.setEdgeTrackingEnabled(edgeFlags);
    }

    public void setEnableGesture(boolean enable) {
        enableGesture = enable;
    }

    /** Slides the content off to the side, which finishes the activity. */
    public void scrollToFinishActivity() {
        if (contentView == null) return;
        int width = contentView.getWidth();
        // Slides right when the left edge is tracked, including when both are, else left; setting
        // trackingEdge makes the clamp and the scrim use the same side.
        int left = (edgeFlags & EDGE_LEFT) != 0 ? width : -width;
        trackingEdge = (edgeFlags & EDGE_LEFT) != 0 ? EDGE_LEFT : EDGE_RIGHT;
        // The slide ends in onViewPositionChanged reaching scrollPercent 1, which finishes the
        // activity.
        dragHelper.smoothSlideViewTo(contentView, left, 0);
        invalidate();
    }

    /** Moves the activity's content view into this layout and puts this layout in its place. */
    public void attachToActivity(Activity activity) {
        this.activity = activity;
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View decorChild = decor.getChildAt(0);
        // the window itself is see-through now, so the content takes the theme's background
        TypedArray a = activity.getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowBackground});
        int background = a.getResourceId(0, 0);
        a.recycle();
        if (background != 0) decorChild.setBackgroundResource(background);
        // A view can have only one parent, so it leaves the decor before being added here.
        decor.removeView(decorChild);
        addView(decorChild);
        contentView = decorChild;
        decor.addView(this);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // With the gesture off, touches go straight to the children.
        if (!enableGesture) return false;
        try {
            return dragHelper.shouldInterceptTouchEvent(event);
        } catch (ArrayIndexOutOfBoundsException e) {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!enableGesture) return false;
        dragHelper.processTouchEvent(event);
        // Returning true keeps the rest of the gesture coming here, so the helper sees every move.
        return true;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        if (contentView != null) {
            // Only the content view is laid out, at contentLeft and top 0 with its measured size.
            contentView.layout(contentLeft, 0, contentLeft + contentView.getMeasuredWidth(),
                    contentView.getMeasuredHeight());
        } else {
            super.onLayout(changed, left, top, right, bottom);
        }
    }

    @Override
    protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
        boolean ret = super.drawChild(canvas, child, drawingTime);
        if (child == contentView && scrollPercent > 0 && dragHelper.getViewDragState() != ViewDragHelper.STATE_IDLE) {
            // Alpha fades as the content slides: 153 at rest, (int)(153 * 0.5) = 76 halfway, 0
            // fully off.
            int alpha = (int) (((SCRIM_COLOR & 0xff000000) >>> 24) * (1 - scrollPercent));
            int color = alpha << 24;
            canvas.save();
            // Clips to the strip the content has uncovered: left of it for a left-edge drag, right
            // of it otherwise.
            if (trackingEdge == EDGE_LEFT) {
                canvas.clipRect(0, 0, child.getLeft(), getHeight());
            } else {
                canvas.clipRect(child.getRight(), 0, getWidth(), getHeight());
            }
            canvas.drawColor(color);
            canvas.restore();
        }
        return ret;
    }

    @Override
    public void computeScroll() {
        // Advances a settle started by settleCapturedViewAt or smoothSlideViewTo and requests
        // another frame until it ends.
        if (dragHelper.continueSettling(true)) {
            ViewCompat.postInvalidateOnAnimation(this);
        }
    }

    private class DragCallback extends ViewDragHelper.Callback {
        private boolean edgeTouched;

        @Override
        public boolean tryCaptureView(View view, int pointerId) {
            // The left edge wins when both are touched; trackingEdge set here drives the clamp,
            // the release and the scrim.
            boolean left = dragHelper.isEdgeTouched(EDGE_LEFT & edgeFlags, pointerId);
            boolean right = dragHelper.isEdgeTouched(EDGE_RIGHT & edgeFlags, pointerId);
            if (left) trackingEdge = EDGE_LEFT;
            else if (right) trackingEdge = EDGE_RIGHT;
            edgeTouched = left || right;
            return view == contentView && edgeTouched;
        }

        @Override
        public int getViewHorizontalDragRange(View child) {
            return edgeFlags;
        }

        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx) {
            if (trackingEdge == EDGE_LEFT) {
                // Left-edge drags stay between 0 and the width, right-edge drags between minus the
                // width and 0; with width 1080 from the left, a move to -30 gives 0 and one to
                // 1200 gives 1080.
                return Math.min(child.getWidth(), Math.max(left, 0));
            }
            return Math.min(0, Math.max(left, -child.getWidth()));
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
            contentLeft = left;
            scrollPercent = Math.abs((float) left / contentView.getWidth());
            invalidate();
            // Finishes with no transition, since the content has already slid fully off;
            // isFinishing stops a second finish while settling still reports positions.
            if (scrollPercent >= 1 && activity != null && !activity.isFinishing()) {
                activity.finish();
                activity.overridePendingTransition(0, 0);
            }
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
            int width = releasedChild.getWidth();
            int left = 0;
            // A fling toward the open side, or a release without a fling past 30 %, slides off;
            // width 1080 dragged to 400 gives 0.37 and slides off, while a fling back returns to
            // 0.
            if (trackingEdge == EDGE_LEFT && (xvel > 0 || (xvel == 0 && scrollPercent > SCROLL_THRESHOLD))) {
                left = width;
            } else if (trackingEdge == EDGE_RIGHT && (xvel < 0 || (xvel == 0 && scrollPercent > SCROLL_THRESHOLD))) {
                left = -width;
            }
            dragHelper.settleCapturedViewAt(left, 0);
            invalidate();
        }
    }
}
