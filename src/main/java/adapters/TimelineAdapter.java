/*
 * Draws Book items as rows of a timeline, each with a title, a source line and two connector
 * images. Item data and count come from MyBaseAdapter, and getView reuses rows through a
 * TimelineHolder kept in the row's tag. The row's position decides which connector is hidden.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.allbean.Book;
import zenmemex.phonelawyer.allbean.MyBaseAdapter;
import zenmemex.phonelawyer.utils.MyUtil;

public class TimelineAdapter extends MyBaseAdapter<Book> {

    public Context context;

    public TimelineAdapter(final Context context) {
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TimelineHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.time_line_item, null);
            holder = new TimelineHolder();
            holder.titleView = convertView.findViewById(androidx.media.R.id.title);
            holder.statusView = convertView.findViewById(R.id.tv_status);
            holder.lineImage = convertView.findViewById(R.id.iv_line);
            holder.lineTopImage = convertView.findViewById(R.id.iv_line_top);
            convertView.setTag(holder);
        } else {
            holder = (TimelineHolder) convertView.getTag();
        }
        Book entity = (Book) getItem(position);
        holder.titleView.setText(entity.getTitle());
        // The status reads 来源： followed by the provenance, or 无 when MyUtil.isNotEmpty rejects it.
        holder.statusView.setText("来源："+(MyUtil.isNotEmpty(entity.getProvenance())?entity.getProvenance():"无"));

        // The first row hides lineTopImage and the last hides lineImage, so the line stops at both
        // ends. E.g. with three rows, row 0 hides lineTopImage, row 2 hides lineImage and row 1
        // shows both. INVISIBLE keeps each image's space, so every row keeps the same layout.
        if (position == 0) {
            MyUtil.setVisibilityIfChanged(holder.lineTopImage, View.INVISIBLE);
            MyUtil.setVisibilityIfChanged(holder.lineImage, View.VISIBLE);
        } else if (position == getCount() - 1) {
            MyUtil.setVisibilityIfChanged(holder.lineImage, View.INVISIBLE);
            MyUtil.setVisibilityIfChanged(holder.lineTopImage, View.VISIBLE);
        } else {
            MyUtil.setVisibilityIfChanged(holder.lineTopImage, View.VISIBLE);
            MyUtil.setVisibilityIfChanged(holder.lineImage, View.VISIBLE);
        }

        return convertView;
    }

    /**
     * Holds the title, status and two connector views found once per inflated row.
     */
    public class TimelineHolder {

        public TextView titleView;
        public ImageView lineImage;
        public ImageView lineTopImage;
        public TextView  statusView;
    }

}
