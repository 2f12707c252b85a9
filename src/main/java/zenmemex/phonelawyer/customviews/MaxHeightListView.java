/*
 * A ListView that can size itself to show a set number of rows, and that stops an outer ScrollView
 * from taking its touch gestures. adjustHeightToCount measures the adapter's first row, multiplies
 * that height by the visible row count, and writes the result into new layout params. Touch
 * handling depends on the enclosing ScrollView first being handed in through setParentScrollView;
 * until then the intercept hook only passes events to ListView.
 */
package zenmemex.phonelawyer.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;

import org.kymjs.kjframe.utils.DensityUtils;
import org.kymjs.kjframe.utils.KJLoger;

/**
 * 可按数据条数限制高度的ListView
 * <B>间接说明:</B> listView 一般是放到scrollView中，解决嵌套问题
 */
public class MaxHeightListView extends ListView {
    /**
     * Holds 120 dp converted to pixels by initMaxHeight; no code in this class reads it when
     * measuring or sizing.
     */
    public float maxHeight;

    public MaxHeightListView(Context context) {
        super(context);
        initMaxHeight(context);
    }

    public MaxHeightListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initMaxHeight(context);
    }

    public MaxHeightListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initMaxHeight(context);
    }

    public final void initMaxHeight(Context context) {
        maxHeight = DensityUtils.dip2px(context, 120f);
    }

    /**
     * 根据数据的条数，动态计算出理论上的ListView高度
     *
     * @param maxCount   数据超出指定行数后，要进行滚动
     * @param diviHeight 指定的分割的高度
     */
    public void adjustHeightToCount(int maxCount, int diviHeight) {
        // A maxCount below 1 or an empty or missing adapter leaves the current layout params
        // untouched.
        if (maxCount < 1) {
            return;
        }

        Adapter adapter = this.getAdapter();
        if (adapter == null || adapter.getCount() == 0) {
            return;
        }
        // 测量第一个item，获取item的实际高度
        View listItem = adapter.getView(0, null, this);
        if (listItem == null) {
            return;
        }

        // Passing 0 for both specs measures the row unconstrained, so its natural height is used.
        // Every row is assumed to be as tall as this first one.
        listItem.measure(0, 0);
        final int itemHeight = listItem.getMeasuredHeight();
        KJLoger.log("debug", " maxCount = " + maxCount + "  diviHeight=" + diviHeight
                + "   itemHeight=" + itemHeight);
        int totalHeight = 0;
        final int realCount = adapter.getCount();
        // The visible rows are min(realCount, maxCount), and each adds one divider height.
        // Example: itemHeight 48, realCount 5, maxCount 3, diviHeight 2 gives 48*3 + 3*2 = 150 px;
        // with realCount 2 it gives 48*2 + 2*2 = 100 px.
        if (realCount <= maxCount) {
            totalHeight = itemHeight * realCount;
            if (diviHeight > 0) {
                totalHeight = totalHeight + realCount * diviHeight;
            }
        } else if (realCount > maxCount) {
            totalHeight = itemHeight * maxCount;
            if (diviHeight > 0) {
                totalHeight = totalHeight + maxCount * diviHeight;
            }
        }

        // Replaces any existing layout params with LinearLayout params of full width and the
        // computed height, so the parent has to accept LinearLayout params.
        ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, totalHeight);
        this.setLayoutParams(params);

    }

    public ScrollView parentScrollView;

    public void setParentScrollView(ScrollView sv) {
        this.parentScrollView = sv;
    }

    /**
     * flag true lets the ScrollView intercept again, and false blocks it; with no ScrollView set,
     * nothing happens.
     */
    private void setParentScrollAble(boolean flag) {
        if (parentScrollView != null)
            parentScrollView
                    .requestDisallowInterceptTouchEvent(!flag);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Only the flag on the ScrollView changes here. The super result still decides whether
        // this list intercepts the event.
        switch (ev.getAction()) {

            case MotionEvent.ACTION_DOWN:
                //禁止Scrollview拦截触摸事件  
                setParentScrollAble(false);
                break;

            case MotionEvent.ACTION_MOVE:
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // 手指放开时，可触发scrollView滚动  
                //恢复Scrollview拦截触摸事件  
                setParentScrollAble(true);
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

}
