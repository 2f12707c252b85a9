/*
 * Layout that slides a header child (titleViewId) down from the top and a footer child (bottomId)
 * up from the bottom when shown. When hidden, it slides them back out and then sets itself GONE.
 * show and hide only post runnables, so the work runs later on the view's message queue. Each of
 * the four slide animations is built once on first use and cached, and their listeners switch
 * child and container visibility at animation start and end. Every touch that reaches the window
 * is consumed.
 */
package org.geometerplus.android.fbreader;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import zenmemex.phonelawyer.R;

import org.kymjs.kjframe.utils.KJLoger;

public class NavigationWindow extends RelativeLayout
{
    public enum AnimType
    {
        SHOW_HEAD,
        SHOW_FOOT,
        HIDE_HEAD,
        HIDE_FOOT
    }
    private final long delayTime = 300;
    /**
     * Each animation is created lazily from its target's height at first use, so the slide
     * distance stays fixed even if that height changes later.
     */
    private Animation showAnimationFoot;
    private Animation showAnimationHead;
    private Animation hideAnimationFoot;
    private Animation hideAnimationHead;

    /**
     * Looked up by id; they stay null until the children exist, and once found they are never
     * looked up again.
     */
    private View head = null;
    private View foot = null;

    public NavigationWindow(Context context)
    {
        super(context);
        initHeadFoot();
    }


    /**
     * Maps an AnimType to its cached animation, creating it on first request. The switch covers
     * every enum value, so a non-null type never yields null.
     */
    private Animation getAimInstance(View view, AnimType type)
    {
        Animation rtnAnim = null;
        switch (type)
        {
            case SHOW_HEAD:

                rtnAnim = getShowHead(view);
                break;
            case SHOW_FOOT:

                rtnAnim = getShowFoot(view);
                break;
            case HIDE_HEAD:

                rtnAnim = getHideHead(view);
                break;
            case HIDE_FOOT:

                rtnAnim = getHideFoot(view);
                break;
        }
        return rtnAnim;
    }

    /**
     * Slides the footer down by its own height over 300 ms; a height of 120 px moves Y from 0 to
     * 120. At the end it makes the footer invisible and sets the whole window GONE.
     */
    private Animation getHideFoot(final View target)
    {
        if (hideAnimationFoot == null){
            hideAnimationFoot = new TranslateAnimation(0, 0,
                    0, target.getHeight());
            hideAnimationFoot.setDuration(300);
            hideAnimationFoot.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    target.setVisibility(View.INVISIBLE);
                    // Both hide animations end here, so this check stops the second one from
                    // setting GONE again.
                    if (getVisibility() != View.GONE){
                        setVisibility(View.GONE);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
        return hideAnimationFoot;
    }

    /**
     * Mirror of getHideFoot that moves the header up by its height; a height of 80 px takes Y from
     * 0 to -80.
     */
    private Animation getHideHead(final View target)
    {
        if (hideAnimationHead == null){
            hideAnimationHead = new TranslateAnimation(0, 0,
                    0, -target.getHeight());
            hideAnimationHead.setDuration(300);
            hideAnimationHead.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    target.setVisibility(View.INVISIBLE);
                    if (getVisibility() != View.GONE){
                        setVisibility(View.GONE);

                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
        return hideAnimationHead;
    }

    /**
     * The footer starts one height below its place (120 px gives Y from 120 to 0). It is made
     * visible only when the animation starts, so it does not flash in place first.
     */
    private Animation getShowFoot(final View target)
    {
        if (showAnimationFoot == null){
            showAnimationFoot = new TranslateAnimation(0, 0,
                    target.getHeight(),  0);
            showAnimationFoot.setDuration(300);
            showAnimationFoot.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    target.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                    KJLoger.log("test","onAnimationEnd---foot---");
                    // Re-lays out the window once the footer has slid into place.
                    requestLayout();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
        return showAnimationFoot;
    }

    /**
     * Header counterpart of getShowFoot, sliding from -height to 0.
     */
    private Animation getShowHead(final View target)
    {
        if (showAnimationHead == null){
            showAnimationHead = new TranslateAnimation(0, 0,
                    -target.getHeight(), 0);
            showAnimationHead.setDuration(300);
            showAnimationHead.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    target.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                    KJLoger.log("test","onAnimationEnd---head---");
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
        return showAnimationHead;
    }

    /**
     * Children are looked up again in case they were not attached when the constructor ran; if
     * either is missing, nothing animates.
     */
    private void hideInit()
    {
        initHeadFoot();
        if (head != null && foot != null){
            startAnimation(head,AnimType.HIDE_HEAD);
            startAnimation(foot,AnimType.HIDE_FOOT);
        }
    }

    private void initHeadFoot()
    {
        if (head == null){
            head = findViewById(R.id.titleViewId);
        }
        if (foot == null){
            foot = findViewById(R.id.bottomId);
        }

    }

    private void showInit()
    {
        initHeadFoot();
        if (head != null && foot != null){
            // Children are set invisible before sliding in; the show listeners make them visible
            // when their animation starts.
            if (head.getVisibility() != View.INVISIBLE){
                head.setVisibility(View.INVISIBLE);
            }
            if (foot.getVisibility() != View.INVISIBLE){
                foot.setVisibility(View.INVISIBLE);
            }
            show(head, AnimType.SHOW_HEAD);
            show(foot, AnimType.SHOW_FOOT);
        }
    }

    private void startAnimation(View view,AnimType type){
        view.startAnimation(getAimInstance(view,type));
    }

    public void hide()
    {
        // Posting defers hideInit to the view's message queue, behind any layout already queued.
        post(hideRunable);
    }
    private Runnable hideRunable = new Runnable() {
        @Override
        public void run() {
            hideInit();
        }
    };
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        return true;
    }

    public void show()
    {
        post(showRunable);
    }
    private Runnable showRunable = new Runnable() {
        @Override
        public void run() {
            // Acts only when the window is not already visible, so repeated show calls do not
            // restart the slide. The GONE set at the end of a hide animation opens this path
            // again.
            if(getVisibility() != View.VISIBLE){
                setVisibility(View.VISIBLE);
                showInit();
            }
        }
    };

    private void show(final View view,final AnimType type){
        // A zero height means the view has not been laid out yet. An animation built now would get
        // a zero slide distance and be cached that way, so the start is put off to a later pass on
        // the view's queue.
        if (view.getHeight() == 0){
            view.post(new Runnable() {
                @Override
                public void run() {
                    view.measure(0,0);
                    startAnimation(view,type);
                }
            });
        }else {
            startAnimation(view,type);
        }
    }

    public NavigationWindow(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        // Children inflated from XML are added after the constructor, so this lookup may find
        // nothing; hideInit and showInit retry it.
        initHeadFoot();
    }

    public NavigationWindow(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initHeadFoot();
    }
}
