/*
 * Tracks when views come into view on screen and fires each callback once per view or once per
 * container position. track adds a view to pending. dispatch tests each pending view with
 * getLocalVisibleRect, calls back with its Integer tag or -1, and moves the entry to reported. It
 * then walks each container registered by trackContainer, whose callback lives in the container's
 * tag, and records the positions already reported for it. reset makes everything reportable again,
 * and clear drops all state.
 */
package exposure;

import android.graphics.Rect;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Keys are WeakReferences, which compare by identity. So tracking the same view twice with track
 * keeps two entries and reports it twice.
 */
public class ExposureTrackerImpl implements ExposureTracker {


    /**
     * 等待被dispatch的元素
     */
    public HashMap<WeakReference<View>, VisibilityCallback> pending = new HashMap();

    /**
     * 已上报过的元素，防止重复上报
     */
    public HashMap<WeakReference<View>, VisibilityCallback> reported = new HashMap();

    /**
     * 对于用于展示某些View的容器，其中管理视图有多个子view，需要单独缓存已上报的元素
     * list中存放的是容器中已上报的位置
     */
    public HashMap<WeakReference<View>, ArrayList<Integer>> reportedPositions = new HashMap();

    /**
     * 重置状态：已上报的元素重新等待检测，并清空容器中已上报的位置
     */
    @Override
    public void reset() {
        // Entries are copied and also stay in reported; because the same WeakReference keys are
        // reused, a later dispatch overwrites them in reported instead of adding new entries.
        pending.putAll(reported);
        // The position lists are emptied rather than removed, so containers stay registered and
        // all their visible positions report again on the next dispatch.
        for(Map.Entry<WeakReference<View>, ArrayList<Integer>> item: reportedPositions.entrySet()) {
            item.getValue().clear();
        }
    }


    /**
     * 在dispatch被调用时，
     * tracker会检查该view是否可见，可见时回调callback
     * @param view track指定的view
     * @param callback 指定view的可见性检测回调event
     */
    @Override
    public void track(View view, VisibilityCallback callback) {
        // A null callback is ignored and the view is not tracked at all.
        if(callback != null) {
            pending.put(new WeakReference<View>(view), callback);
        }
    }

    /**
     * The callback overwrites whatever tag the container had. Registering the same container again
     * resets its position list, so already reported positions fire again. A null callback leaves
     * the tag and the positions untouched.
     */
    @Override
    public void trackContainer(View container, VisibilityCallback callback) {
        if(callback != null) {
            container.setTag(callback);
            // Each new WeakReference is a distinct key, so earlier entries for this container are
            // found by comparing referents and removed, leaving one entry.
            Iterator<WeakReference<View>> keys = reportedPositions.keySet().iterator();
            while (keys.hasNext()) {
                if (keys.next().get() == container) keys.remove();
            }
            ArrayList<Integer> empty = new ArrayList<>();
            reportedPositions.put(new WeakReference<View>(container), empty);
        }
    }

    /**
     * 处理进行中的检测请求，以及进行检测上报一系列动作
     */
    @Override
    public void dispatch() {
        Iterator<Map.Entry<WeakReference<View>, VisibilityCallback>> it = pending.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<WeakReference<View>, VisibilityCallback> item = it.next();
            View view = item.getKey().get();
            // The view has been garbage collected, so its entry can never report and is dropped.
            if (view == null) {
                it.remove();
                continue;
            }

            if (isVisible(view)) {
                // A tag of 7 reports 7; a missing tag or a non-Integer tag such as a String
                // reports -1.
                if (view.getTag() != null && view.getTag() instanceof Integer) {
                    item.getValue().onPosition((int) view.getTag());
                } else {
                    item.getValue().onPosition(-1);
                }

                // The entry leaves pending only once it was visible; invisible views stay pending
                // and are checked again on every dispatch.
                reported.put(item.getKey(), item.getValue());
                it.remove();
            }
        }



        for(Map.Entry<WeakReference<View>, ArrayList<Integer>> item: reportedPositions.entrySet()) {

            View container = item.getKey().get();
            // A collected container is skipped, but its entry is not removed.
            if (container == null) continue;
            if (container instanceof ListView) checkListView((ListView) container, item);
            if (container instanceof RecyclerView) checkRecyclerView((RecyclerView) container, item);
            if (container instanceof LinearLayout) checkLinearLayout((LinearLayout)container, item);
        }
    }

    /**
     * The child index is the reported position, so the third child reports 2 once until reset or
     * re-registration.
     */
    public final void checkLinearLayout(LinearLayout container, Map.Entry<WeakReference<View>, ArrayList<Integer>> item) {
        VisibilityCallback callback = (VisibilityCallback) container.getTag();
        for(int i = 0; i < container.getChildCount(); i++) {
            // This check does not depend on i, so a hidden container reports none of its children.
            if(!isVisible(container)) continue;
            if (!isVisible(container.getChildAt(i))) continue;

            if(!item.getValue().contains(i)) {
                callback.onPosition(i);
                item.getValue().add(i);
            }
        }
    }

    public final void checkListView(ListView container, Map.Entry<WeakReference<View>, ArrayList<Integer>> item) {
        VisibilityCallback callback = (VisibilityCallback) container.getTag();
        // A child index is offset by the first visible adapter position to turn it into an adapter
        // position.
        int firstVisiblePosition = container.getFirstVisiblePosition();
        for(int i = 0; i < container.getChildCount(); i++) {
            if(!isVisible(container)) continue;
            if (!isVisible(container.getChildAt(i))) continue;

            // Stores adapter positions. Header rows are stored without a callback and items report
            // their position after the headers. For example, one header, first visible 3 and
            // child 2 stores 5 and reports 4.
            if(!item.getValue().contains(i + firstVisiblePosition)) {
                if (i + firstVisiblePosition >= container.getHeaderViewsCount()) {
                    callback.onPosition(i + firstVisiblePosition - container.getHeaderViewsCount());
                }

                item.getValue().add(i + firstVisiblePosition);
            }
        }
    }

    /**
     * Only layout managers that are LinearLayoutManager or a subclass are handled; any other
     * layout manager reports nothing. For example, if the first visible position is 10, then child
     * 2 reports and stores 12.
     */
    public final void checkRecyclerView(RecyclerView container, Map.Entry<WeakReference<View>, ArrayList<Integer>> item) {
        VisibilityCallback callback = (VisibilityCallback) container.getTag();
        LinearLayoutManager layoutManager = null;
        if (container.getLayoutManager() instanceof LinearLayoutManager) {
            layoutManager = (LinearLayoutManager)container.getLayoutManager();
        }
        if (layoutManager == null) return;

        int firstPosition = layoutManager.findFirstVisibleItemPosition();

        for(int i = 0; i < layoutManager.getChildCount(); i++) {
            if(!isVisible(container)) continue;
            if (!isVisible(layoutManager.getChildAt(i))) continue;

            if(!item.getValue().contains(i + firstPosition)) {
                callback.onPosition(i + firstPosition);
                item.getValue().add(i + firstPosition);
            }
        }
    }

    /**
     * getLocalVisibleRect returns true when any part of the view is not clipped, so a partly shown
     * view counts as visible.
     */
    public final boolean isVisible(View view) {
        return view.getLocalVisibleRect(new Rect());
    }

    /**
     * Container registrations go too, so trackContainer must be called again; the callbacks set as
     * tags are left on the views.
     */
    public void clear() {
        pending.clear();
        reported.clear();
        reportedPositions.clear();
    }
}
