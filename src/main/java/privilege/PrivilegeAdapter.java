/*
 * Feeds a grid a list of PrivilegeItem, one cell for each. The cells are built in code by IconCell
 * rather than inflated from a layout. getView reuses a recycled LinearLayout when it gets one,
 * otherwise it creates a fresh cell, then binds the item's icon resource and title into it.
 * setItems swaps in the list and tells the grid to redraw.
 */
package privilege;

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

/** The grid of a membership's privileges: each an icon over its name. */
public class PrivilegeAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Null until setItems is called; getCount then reports 0, so the grid asks for no cells.
     */
    private List<PrivilegeItem> items;

    public PrivilegeAdapter(Context context) {
        this.context = context;
    }

    /**
     * The list is stored as given, not copied. Changes made to it later show only after another
     * setItems or notifyDataSetChanged.
     */
    public void setItems(List<PrivilegeItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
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
        // Any LinearLayout handed back is treated as an IconCell, because bind reads child 0 as an
        // ImageView and child 1 as a TextView.
        LinearLayout cell = convertView instanceof LinearLayout ? (LinearLayout) convertView
                : IconCell.create(context);
        PrivilegeItem item = items.get(position);
        IconCell.bind(cell, item.getIconRes(), item.getTitle());
        return cell;
    }

    /** A cell with an icon over a line of text, built in code. */
    static class IconCell {
        static LinearLayout create(Context context) {
            float density = context.getResources().getDisplayMetrics().density;
            LinearLayout cell = new LinearLayout(context);
            cell.setOrientation(LinearLayout.VERTICAL);
            cell.setGravity(Gravity.CENTER_HORIZONTAL);
            // Sizes are dp values scaled by density. At density 2.0, for example, the padding is
            // 16 px and the icon 72 by 72 px.
            cell.setPadding(0, (int) (8 * density), 0, (int) (8 * density));
            ImageView icon = new ImageView(context);
            cell.addView(icon, new LinearLayout.LayoutParams((int) (36 * density), (int) (36 * density)));
            TextView title = new TextView(context);
            title.setTextColor(0xff333333);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            title.setGravity(Gravity.CENTER);
            title.setPadding(0, (int) (6 * density), 0, 0);
            cell.addView(title);
            return cell;
        }

        /**
         * Depends on the child order that create sets up: the icon at index 0 and the title at
         * index 1.
         */
        static void bind(LinearLayout cell, int iconRes, String text) {
            ((ImageView) cell.getChildAt(0)).setImageResource(iconRes);
            ((TextView) cell.getChildAt(1)).setText(text);
        }
    }
}
