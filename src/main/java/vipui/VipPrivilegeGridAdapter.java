/*
 * Feeds a grid from a list of VipPrivilegeItem. Each cell is built in code as a vertical
 * LinearLayout holding a 36dp icon above a centred 12sp title. Cells are recycled: the views are
 * built only when convertView is null, and every call then rebinds the icon and title found at
 * child positions 0 and 1.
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

/** The membership page's grid of privileges: each an icon over its name. */
public class VipPrivilegeGridAdapter extends BaseAdapter {
    private final Context context;
    private final List<VipPrivilegeItem> items;

    public VipPrivilegeGridAdapter(Context context, List<VipPrivilegeItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        // A null list gives an empty grid; getItem and getView index the list directly and rely on
        // positions staying below this count.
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
        // The cast expects every recycled view to be a cell built by this method.
        LinearLayout cell = (LinearLayout) convertView;
        if (cell == null) {
            // Sizes are dp times density; the 36dp icon is 108 pixels square at density 3.
            float density = context.getResources().getDisplayMetrics().density;
            cell = new LinearLayout(context);
            cell.setOrientation(LinearLayout.VERTICAL);
            cell.setGravity(Gravity.CENTER_HORIZONTAL);
            cell.setPadding(0, (int) (8 * density), 0, (int) (8 * density));
            cell.addView(new ImageView(context), new LinearLayout.LayoutParams((int) (36 * density), (int) (36 * density)));
            TextView title = new TextView(context);
            title.setTextColor(0xff333333);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            title.setGravity(Gravity.CENTER);
            title.setPadding(0, (int) (6 * density), 0, 0);
            cell.addView(title);
        }
        // Child order matters here: index 0 is the ImageView and index 1 the title, in the order
        // they were added above.
        VipPrivilegeItem item = items.get(position);
        ((ImageView) cell.getChildAt(0)).setImageResource(item.getIconRes());
        ((TextView) cell.getChildAt(1)).setText(item.getTitle());
        return cell;
    }
}
