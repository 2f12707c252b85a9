/*
 * Scroll container with a head view on top. While the head is still partly visible, it takes
 * upward drags from a nested child so the head scrolls away first. An upward fling is also passed
 * to the first RecyclerView found inside. Until setHeadView is called or headHeight is set, the
 * head height is 0 and nested scrolls pass through unchanged.
 */
package zenmemex.phonelawyer.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

public class MyNestedScrollView extends NestedScrollView {
    public View headView;
    public int headHeight;

    public MyNestedScrollView(@NonNull Context context) {
        super(context);
    }

    public MyNestedScrollView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public MyNestedScrollView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    // Consume upward scrolling until the head view has been scrolled out of sight
    @Override
    public void onNestedPreScroll(@NonNull View target, int dx, int dy, @NonNull int[] consumed, int type) {
        Log.d("debug", " dy = " + dy + " getScrollY()=" + getScrollY() + " mHeadViewHeight=" + headHeight);
        int headViewHeight = getHeadViewHeight();
        // dy > 0 means the content moves up. Example: with a 300 px head, scrollY 0 and dy 40,
        // this view scrolls by 40 and reports all 40 as consumed, so the child gets none; from
        // scrollY 300 on, the child scrolls alone. Downward drags are never taken here.
        if (dy > 0 && getScrollY() < headViewHeight) {
            scrollBy(0, dy);
            consumed[1] = dy;
        }
    }

    @Override
    public void fling(int velocityY) {
        super.fling(velocityY);
        // A positive velocity flings the content upward; the inner RecyclerView gets the same
        // velocity, so the list moves along with this view.
        if (velocityY > 0) {
            RecyclerView recyclerView = findViewByClass(this, RecyclerView.class);
            if (recyclerView != null) {
                recyclerView.fling(0, velocityY);
                Log.d("debug", "fling---");
            }
        }
    }

    /**
     * When a head view is set, its measured height is read again on each call, so the value
     * follows layout changes. Without a head view the cached headHeight is returned as is.
     */
    public int getHeadViewHeight() {
        if (headView != null) {
            headHeight = headView.getMeasuredHeight();
            return headHeight;
        } else if (headHeight == 0) {
            if(headView == null)
                return 0;
            else
                headHeight = headView.getMeasuredHeight();
        }
        return headHeight;
    }

    public void setHeadView(View view) {
        headView = view;
    }

    /**
     * Depth-first search for a view whose class is exactly cls, so subclasses do not match. Only
     * children that are ViewGroups are searched, which means a plain View matches only when it is
     * the root passed in; returns null when nothing matches.
     */
    public final <T> T findViewByClass(View view, Class<T> cls) {
        if (view != null) {
            if (view.getClass() == cls) {
                return (T) view;
            } else if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    View temp = ((ViewGroup) view).getChildAt(i);
                    if (temp instanceof ViewGroup) {
                        T t1 = findViewByClass(temp, cls);
                        if (t1 != null) {
                            return t1;
                        }
                    }
                }
            }
        }
        return null;
    }
}
