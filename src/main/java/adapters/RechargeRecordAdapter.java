/*
 * Shows recharge records as rows of cetification_recode_item with just the full creation time and
 * the amount. setRecords swaps the list and triggers a redraw, and getCount is zero while no list
 * is set. Time and price views are looked up once per new row and cached in a RechargeViewHolder
 * kept as the row's tag. They are then filled through MyUtil.setTextSafe on each bind.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.allbean.RechargeModel;
import zenmemex.phonelawyer.utils.MyUtil;

/**
 *  Description：充值记录
 */

public class RechargeRecordAdapter extends BaseAdapter {
    public List<RechargeModel> records;
    public Context context;

    public RechargeRecordAdapter(Context ctx) {
        this.context = ctx;
    }

    public void setRecords(List<RechargeModel> records) {
        this.records = records;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return records == null ? 0 : records.size();
    }

    @Override
    public Object getItem(int position) {
        // Requires setRecords to have been called with a list, and the position must be below
        // getCount.
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids refer to slots rather than to records.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RechargeViewHolder viewHolder = null;
        View rowView = convertView;
        // New rows inflate the layout and cache both views; recycled rows read the holder back
        // from the tag. Unlike ChargeRecordAdapter, no bold styling is applied.
        if (rowView == null) {
            viewHolder = new RechargeViewHolder();
            LayoutInflater inflater = LayoutInflater.from(context);
            rowView = inflater.inflate(R.layout.cetification_recode_item,
                    null);
            RechargeViewHolder.setTimeView(viewHolder,(TextView) rowView.findViewById(R.id.timeId));
            RechargeViewHolder.setPriceView(viewHolder,(TextView) rowView.findViewById(R.id.priceId));
            rowView.setTag(viewHolder);
        } else {
            viewHolder = (RechargeViewHolder) convertView.getTag();
        }
        final RechargeModel record = records.get(position);
        // A null record leaves the row's views as they were last bound.
        if (record == null)return rowView;

        MyUtil.setTextSafe(RechargeViewHolder.getTimeView(viewHolder), MyUtil.formatDateTimeFull(record.getCreatTime()));
        MyUtil.setTextSafe(RechargeViewHolder.getPriceView(viewHolder), record.getRecharge());
        return rowView;
    }

    /**
     * Caches the time and price views of one row; each static setter stores a view and returns it.
     */
    public static class RechargeViewHolder {
        public TextView timeView;
        public TextView priceView;

        public RechargeViewHolder() {
            super();
        }

        public static TextView getTimeView(RechargeViewHolder holder) {
            return holder.timeView;
        }

        public static TextView setTimeView(RechargeViewHolder holder, TextView timeView) {
            holder.timeView = timeView;
            return holder.timeView;
        }

        public static TextView getPriceView(RechargeViewHolder holder) {
            return holder.priceView;
        }

        public static TextView setPriceView(RechargeViewHolder holder, TextView priceView) {
            holder.priceView = priceView;
            return holder.priceView;
        }
    }

}
