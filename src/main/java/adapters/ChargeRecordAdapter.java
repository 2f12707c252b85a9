/*
 * Shows recharge records as rows of chager_recode_item with the payment method, full creation time
 * and amount. The list arrives through setRecords, which triggers a redraw; until then getCount
 * reports zero. Each row's three text views are looked up once and kept in a ChargeViewHolder
 * stored as the row's tag. MyUtil.setTextSafe writes the values on every bind.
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
 *充值记录
 */

public class ChargeRecordAdapter extends BaseAdapter {
    public List<RechargeModel> records;
    public Context context;

    public ChargeRecordAdapter(Context ctx) {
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
        // The position serves as the id, so ids refer to slots and change meaning when a new list
        // is set.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChargeViewHolder viewHolder = null;
        View rowView = convertView;
        // Inflation and view lookup happen only for a new row. The bold stroke on the price and
        // its unit is applied here once and stays with the view when it is recycled.
        if (rowView == null) {
            viewHolder = new ChargeViewHolder();
            LayoutInflater inflater = LayoutInflater.from(context);
            rowView = inflater.inflate(R.layout.chager_recode_item,
                    null);
            ChargeViewHolder.setTimeView(viewHolder, (TextView) rowView.findViewById(R.id.timeId));
            ChargeViewHolder.setPriceView(viewHolder, (TextView) rowView.findViewById(R.id.priceId));
            MyUtil.applyBoldStroke(ChargeViewHolder.getPriceView(viewHolder));
            // The unit view is styled but not kept in the holder, since no bind writes to it.
            MyUtil.applyBoldStroke((TextView) rowView.findViewById(R.id.price_unit));
            ChargeViewHolder.setNameView(viewHolder, (TextView) rowView.findViewById(R.id.nameId));
            rowView.setTag(viewHolder);
        } else {
            viewHolder = (ChargeViewHolder) convertView.getTag();
        }
        final RechargeModel record = records.get(position);
        // A null record leaves the row's views as they were last bound.
        if (record == null)return rowView;

        // The payment method label comes from the record's own getPayWay, given its type code.
        MyUtil.setTextSafe(ChargeViewHolder.getNameView(viewHolder), record.getPayWay(record.getType()));
        MyUtil.setTextSafe(ChargeViewHolder.getTimeView(viewHolder), MyUtil.formatDateTimeFull(record.getCreatTime()));
        MyUtil.setTextSafe(ChargeViewHolder.getPriceView(viewHolder), record.getRecharge());
        return rowView;
    }

    public static class ChargeViewHolder {
        public TextView timeView;
        public TextView priceView;
        public TextView nameView;

        public ChargeViewHolder() {
            super();
        }

        public static TextView getTimeView(ChargeViewHolder holder) {
            return holder.timeView;
        }

        public static TextView setTimeView(ChargeViewHolder holder, TextView timeView) {
            holder.timeView = timeView;
            return holder.timeView;
        }

        public static TextView getPriceView(ChargeViewHolder holder) {
            return holder.priceView;
        }

        public static TextView setPriceView(ChargeViewHolder holder, TextView priceView) {
            holder.priceView = priceView;
            return holder.priceView;
        }

        public static TextView getNameView(ChargeViewHolder holder) {
            return holder.nameView;
        }

        public static TextView setNameView(ChargeViewHolder holder, TextView nameView) {
            holder.nameView = nameView;
            return holder.nameView;
        }
    }

}
