/*
 * Shows membership purchase records in a list. updateRecords replaces the adapter's own copy of
 * the records and refreshes the list. getView lays out each row in code, with the title and time
 * stacked on the left and the price on the right. Because the adapter copies the entries into its
 * own list, later changes to the list passed in do not appear until updateRecords is called again.
 */
package vipui;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import zenmemex.phonelawyer.vip.entity.VipRecordEntity;

/** The membership purchase records: what was bought, when, and for how much. */
public class VipRecordAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Never null, and starts empty, so getCount works before any update.
     */
    private final List<VipRecordEntity> records = new ArrayList<>();

    public VipRecordAdapter(Context context) {
        this.context = context;
    }

    public void updateRecords(List<VipRecordEntity> list) {
        // Clearing first makes each call a full replacement; a null argument leaves the list
        // empty.
        records.clear();
        if (list != null) {
            records.addAll(list);
        }
        // Makes the list view ask again for the count and rows; without this call it would keep
        // showing the old rows.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public Object getItem(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LinearLayout row = (LinearLayout) convertView;
        if (row == null) {
            float density = context.getResources().getDisplayMetrics().density;
            int pad = (int) (15 * density);
            row = new LinearLayout(context);
            row.setPadding(pad, pad, pad, pad);
            LinearLayout left = new LinearLayout(context);
            left.setOrientation(LinearLayout.VERTICAL);
            TextView title = new TextView(context);
            title.setTextColor(0xff333333);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            left.addView(title);
            TextView time = new TextView(context);
            time.setTextColor(0xff999999);
            time.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            left.addView(time);
            // Zero width with weight 1 lets the left column take all the space the price does not
            // use, which pushes the price to the right edge.
            row.addView(left, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            TextView price = new TextView(context);
            price.setTextColor(0xffff6012);
            price.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            row.addView(price);
        }
        // Both the left column and the price are found by child position, so the order of the
        // addView calls above must stay the same.
        VipRecordEntity record = records.get(position);
        LinearLayout left = (LinearLayout) row.getChildAt(0);
        ((TextView) left.getChildAt(0)).setText(record.getTitle());
        ((TextView) left.getChildAt(1)).setText(record.getCreateTime());
        ((TextView) row.getChildAt(1)).setText("¥" + record.getPrice());
        return row;
    }
}
