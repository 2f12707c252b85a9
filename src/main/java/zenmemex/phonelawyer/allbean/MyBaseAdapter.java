/*
 * Abstract BaseAdapter that keeps its items in an internal list and leaves view creation to
 * subclasses. setData replaces the contents and addData appends, and both call
 * notifyDataSetChanged so an attached list view redraws; the read methods guard against a null
 * list.
 */
package zenmemex.phonelawyer.allbean;

import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import zenmemex.phonelawyer.utils.MyUtil;

public abstract class MyBaseAdapter<T> extends BaseAdapter {
    /**
     * Items are copied in with addAll, so later edits to the caller's list are not seen here.
     */
    private List<T> list = new ArrayList<>();

    public MyBaseAdapter() {
    }

    public MyBaseAdapter(List<T> list) {
        setData(list);
    }

    public void addData(List<T> data) {
        if (list == null) {
            list = new ArrayList<>();
        }
        if (MyUtil.isNotEmpty(data)) {
            list.addAll(data);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    public List<T> getData() {
        if (list == null) {
            list = new ArrayList<>();
        }
        return list;
    }

    @Override
    public Object getItem(int position) {
        if (list == null)
            return null;
        // Positions past the end return null instead of throwing; for example with 3 items,
        // position 3 gives null.
        if (position > list.size() - 1)
            return null;
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so an item's id changes when items before it are inserted
        // or removed.
        return position;
    }

    public void setData(List<T> data) {
        if (list == null) {
            list = new ArrayList<>();
        }
        list.clear();
        if (MyUtil.isNotEmpty(data)) {
            list.addAll(data);
        }

        notifyDataSetChanged();
    }

    public void setText(TextView tv, String msg) {
        MyUtil.setTextSafe(tv, msg);
    }

    public void setText(TextView tv, int stringRes) {
        MyUtil.setTextRes(tv, stringRes);
    }
}
