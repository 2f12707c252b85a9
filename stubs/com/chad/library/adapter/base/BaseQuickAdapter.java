// Replacement for BaseRecyclerViewAdapterHelper 2's BaseQuickAdapter (v2 is not served by any registry): one item layout, header/footer views, an empty view.
package com.chad.library.adapter.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseQuickAdapter<T, K extends BaseViewHolder> extends RecyclerView.Adapter<K> {
    private static final int TYPE_ITEM = 0, TYPE_HEADER = 0x111, TYPE_FOOTER = 0x333, TYPE_EMPTY = 0x555;

    protected Context mContext;
    protected int mLayoutResId;
    protected List<T> mData;
    private LinearLayout headerLayout;
    private LinearLayout footerLayout;
    private View emptyView;
    private boolean useEmpty = true;
    private OnItemLongClickListener onItemLongClickListener;

    public BaseQuickAdapter(int layoutResId) {
        this(layoutResId, null);
    }

    public BaseQuickAdapter(int layoutResId, List<T> data) {
        mLayoutResId = layoutResId;
        mData = data == null ? new ArrayList<T>() : data;
    }

    /** Binds one data item to its row. */
    protected abstract void convert(K helper, T item);

    public List<T> getData() {
        return mData;
    }

    public T getItem(int position) {
        return position >= 0 && position < mData.size() ? mData.get(position) : null;
    }

    public void addHeaderView(View header) {
        if (headerLayout == null) headerLayout = column(header.getContext());
        headerLayout.addView(header);
        notifyDataSetChanged();
    }

    public void addFooterView(View footer) {
        if (footerLayout == null) footerLayout = column(footer.getContext());
        footerLayout.addView(footer);
        notifyDataSetChanged();
    }

    public View getEmptyView() {
        return emptyView;
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        notifyDataSetChanged();
    }

    /** Whether the empty view stands in for an empty list. */
    public void isUseEmpty(boolean useEmpty) {
        this.useEmpty = useEmpty;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        onItemLongClickListener = listener;
    }

    private boolean showEmpty() {
        return useEmpty && emptyView != null && mData.isEmpty();
    }

    private int headerCount() {
        return headerLayout != null && headerLayout.getChildCount() > 0 ? 1 : 0;
    }

    private int footerCount() {
        return footerLayout != null && footerLayout.getChildCount() > 0 ? 1 : 0;
    }

    @Override
    public int getItemCount() {
        if (showEmpty()) return 1;
        return headerCount() + mData.size() + footerCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (showEmpty()) return TYPE_EMPTY;
        if (position < headerCount()) return TYPE_HEADER;
        return position - headerCount() < mData.size() ? TYPE_ITEM : TYPE_FOOTER;
    }

    @Override
    @SuppressWarnings("unchecked")
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        mContext = parent.getContext();
        View view;
        if (viewType == TYPE_EMPTY) view = emptyView;
        else if (viewType == TYPE_HEADER) view = headerLayout;
        else if (viewType == TYPE_FOOTER) view = footerLayout;
        else view = LayoutInflater.from(mContext).inflate(mLayoutResId, parent, false);
        if (view.getParent() instanceof ViewGroup) ((ViewGroup) view.getParent()).removeView(view);
        // Always builds a plain BaseViewHolder and casts it to K, so a subclass given as K is
        // never created here, unlike the library, which builds K's own class by reflection.
        final K holder = (K) new BaseViewHolder(view);
        if (viewType == TYPE_ITEM) {
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return onItemLongClickListener != null && onItemLongClickListener.onItemLongClick(
                            BaseQuickAdapter.this, v, holder.getAdapterPosition() - headerCount());
                }
            });
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(K holder, int position) {
        if (holder.getItemViewType() == TYPE_ITEM) convert(holder, mData.get(position - headerCount()));
    }

    private static LinearLayout column(Context context) {
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return layout;
    }

    public interface OnItemLongClickListener {
        boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position);
    }

    /** Appends the items to the data list and redraws. */
    public void addData(List<? extends T> newData) {
        // Redraws every row with notifyDataSetChanged, where the library announces only the
        // inserted range after the headers.
        mData.addAll(newData);
        notifyDataSetChanged();
    }

    /** Removes the item at a data position (headers not counted). */
    public void remove(int position) {
        // Also redraws everything, where the library notifies just the removed row, offset by the
        // header.
        mData.remove(position);
        notifyDataSetChanged();
    }
}
