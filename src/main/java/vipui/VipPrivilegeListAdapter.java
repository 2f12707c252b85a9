/*
 * Feeds a list from VipPrivilegeItem entries, with each row built in code. A row holds a 40dp icon
 * followed by a vertical pair: the title and a grey description. Rows are built only when no view
 * is recycled. Each call then finds the views by child position and rebinds all three fields, so a
 * reused row never keeps another item's icon or text.
 */
package vipui;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/** The privilege explanation list: an icon, and beside it the privilege's name and what it gives. */
public class VipPrivilegeListAdapter extends BaseAdapter {
    private final Context context;
    private final List<VipPrivilegeItem> items;

    public VipPrivilegeListAdapter(Context context, List<VipPrivilegeItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list shows as an empty list instead of failing.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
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
            // Gives 15dp of padding, for example 45 pixels at density 3, used around the row and
            // again between the icon and the texts.
            int pad = (int) (15 * density);
            row = new LinearLayout(context);
            // No orientation is set, so the row keeps LinearLayout's default horizontal direction
            // and the icon sits to the left of the texts.
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(pad, pad, pad, pad);
            row.addView(new ImageView(context), new LinearLayout.LayoutParams((int) (40 * density), (int) (40 * density)));
            LinearLayout texts = new LinearLayout(context);
            texts.setOrientation(LinearLayout.VERTICAL);
            texts.setPadding(pad, 0, 0, 0);
            TextView title = new TextView(context);
            title.setTextColor(0xff333333);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            texts.addView(title);
            TextView desc = new TextView(context);
            desc.setTextColor(0xff999999);
            desc.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            texts.addView(desc);
            row.addView(texts);
        }
        VipPrivilegeItem item = items.get(position);
        ((ImageView) row.getChildAt(0)).setImageResource(item.getIconRes());
        // Index 1 of the row is the inner texts layout; inside it, index 0 is the title and index
        // 1 the description.
        LinearLayout texts = (LinearLayout) row.getChildAt(1);
        ((TextView) texts.getChildAt(0)).setText(item.getTitle());
        ((TextView) texts.getChildAt(1)).setText(item.getDesc());
        return row;
    }
}
