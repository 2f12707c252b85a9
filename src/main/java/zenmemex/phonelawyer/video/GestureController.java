/*
 * Turns an activity's raw touch events into media-player gesture callbacks. Each event goes first
 * to the tap detector, then to the scale detector on multi-touch, then to the scroll detector. A
 * finger-up that none of them consumes ends the gesture. Scrolls are handled only while the finger
 * stays near the top of the screen: a vertical drag at the right or left edge changes volume or
 * brightness, and a horizontal drag seeks. Nothing is dispatched until setCallback supplies a
 * callback, and its enabled flag gates every gesture except single tap.
 */
package zenmemex.phonelawyer.video;

import android.app.Activity;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.core.view.GestureDetectorCompat;

import org.kymjs.kjframe.utils.DensityUtils;

public class GestureController {
    public Activity activity;
    public GestureCallback callback;
    public GestureDetectorCompat scrollDetector;
    public GestureDetectorCompat tapDetector;
    public boolean enabled;
    public ScaleGestureDetector scaleDetector;

    public GestureController(Activity activity) {
        this.activity = activity;
        scrollDetector = new GestureDetectorCompat(activity, new ScrollGestureListener());
        tapDetector = new GestureDetectorCompat(this.activity, new TapGestureListener());
    }

    public class ScrollGestureListener extends GestureDetector.SimpleOnGestureListener {
        /**
         * Set on each press so that onScrollStart fires only once per gesture, on the first scroll
         * after the press.
         */
        public boolean isDown = false;
        @Override
        public boolean onDown(MotionEvent e) {
            isDown = true;
            return super.onDown(e);
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            if (callback != null && enabled) {
                callback.onDoubleTap2();
            }
            return super.onDoubleTap(e);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                                float distanceY) {
            if (callback != null && enabled && e1 != null && e2 != null) {
                if (isDown) {
                    callback.onScrollStart();
                    isDown = false;
                }
                float mOldX = e1.getX();
                float mOldY = e1.getY();
                int windowWidth = DensityUtils.getScreenW(activity);
                int windowHeight = DensityUtils.getScreenH(activity);
                // Only scrolls whose current point lies within the top 200 dp of the screen are
                // acted on.
                if (e2.getY() < DensityUtils.dip2px(activity, 200.0F)) {
                    // Counts as vertical when twice the vertical travel beats the horizontal
                    // travel. For example, dy 30 and dx 50 gives 60 > 50, so it is vertical.
                    if(Math.abs(e2.getY(0) - mOldY)*2  > Math.abs(e2.getX(0) - mOldX)) {
                        if (mOldX > windowWidth * 4.0 / 5) {// 右边滑动
                            // Fraction of screen height moved since the press, positive when
                            // moving upward. For example, a 192 px rise on a 1920 px screen gives
                            // 0.1. It is cumulative from the press, not per event.
                            callback.onVolumeChange((mOldY - e2.getY(0)) / windowHeight);
                        } else if (mOldX < windowWidth / 5.0) {// 左边滑动
                            callback.onBrightnessChange((mOldY - e2.getY(0)) / windowHeight);
                        }
                    }else{
                        // Scales horizontal travel to 1000 units per screen width. For example, a
                        // 540 px drag on a 1080 px screen gives 500.
                        int progress = (int)((1000f/windowWidth)*(e2.getX(0)-e1.getX(0)));
                        Log.d("test","--gestres---progress--"+progress);
                        callback.onSeek(progress);
                    }
                }
            }
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

    }

    public class TapGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public void onLongPress(MotionEvent e) {
            if (callback != null && enabled) {
                callback.onLongPress2();
            }
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            // Not gated by enabled, so taps still reach the callback when gestures are disabled.
            if (callback != null) {
                callback.onSingleTap();
            }
            return true;
        }
    }

    public boolean onTouchEvent(MotionEvent event) {
        if (callback == null) {
            return false;
        }
        // If the tap detector reports the event consumed, the scale and scroll detectors do not
        // see it.
        if (tapDetector.onTouchEvent(event)) {
            return true;
        }

        if (event.getPointerCount() > 1) {
            try {
                // The scale detector runs only when one has been assigned. An exception is logged
                // and the event falls through to scrolling.
                if (scaleDetector != null && scaleDetector.onTouchEvent(event)) {
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (scrollDetector.onTouchEvent(event)) {
            return true;
        }
        // Masking drops the pointer index, so ACTION_UP compares cleanly.
        final int action = event.getAction() & MotionEvent.ACTION_MASK;
        // finger lifted without any detector consuming the event
        if (action == MotionEvent.ACTION_UP) {
            callback.onGestureEnd();
        }
        return false;
    }

    /**
     * The flag gates scroll, double tap and long press.
     */
    public void setCallback(GestureCallback callback, boolean enabled) {
        this.callback = callback;
        this.enabled = enabled;
    }

    public interface GestureCallback {
        void onVolumeChange(float persent);

        void onBrightnessChange(float persent);

        void onSwipeAdjust(float persent, int direction);

        void onScrollStart();

        void onPositionChanged(int newPosition);

        void onPageChanged(int page);

        void onSingleTap();

        void onGestureEnd();

        void onLongPress2();

        void onDoubleTap2();

        void onSeek(int persent);
    }

}
