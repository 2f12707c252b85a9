package exposure;

import android.view.View;

/**
 * @note ExposureTracker 接口提供以下功能：
1. reset：已上报过的view重新等待检测，并清空容器中已上报的位置
2. track：track指定的view
3. trackContainer：track指定的容器view
4. dispatch：检查track过的view中哪些可见，然后分发Callback回调
 */
public interface ExposureTracker {
    /**
     * Puts every reported view back into pending and empties each container's position list, so
     * everything can be reported once more.
     */
    void reset();

    void track(View view, VisibilityCallback callback);
    /**
     * container 指定为实现View容器的View，如RecyclerView
     * 在trackContainer()方法被调用之后，tracker会在dispatch()方法被调用后自动
     * 根据指定的容器View的具体类型来设置追踪相应ViewHolder是否可见
     * callback会被设置为容器的tag
     *
     * @param container 可见性检测容器
     * @param callback 可见性回调
     */
    void trackContainer(View container, VisibilityCallback callback);

    /**
     * Reports each pending view at most once until reset. Reports each container position at most
     * once per reset.
     */
    void dispatch();

    /**
     * 当view可见的时候，调用onPosition来进行回调，position表示可见子view在容器中的下标；
     * 单独track的view取其Integer类型的tag，没有则为-1
     */
    public static interface VisibilityCallback {
        void onPosition(int position);
    }
}
