/*
 * Shows series items from books. Each row has a title, a brief, a volume count and up to three
 * stacked cover images, taken from the first three entries of the item's own book list. Titles and
 * briefs go through the inherited setHighlightText, and covers load through loadCover with Glide.
 * The spaced flag switches rows between a padded layout, whose brief has at most three lines, and
 * a compact one fixed at three lines.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.allbean.Book;
import zenmemex.phonelawyer.utils.MyUtil;

import org.jetbrains.annotations.NotNull;
import org.kymjs.kjframe.utils.DensityUtils;

/**
 * 系列专辑adapter
 */
public class BookSeriesAdapter extends BaseHighlightAdapter {

    public Context context;
    /**
     * Null until setBooks is called; getCount reports that as zero rows.
     */
    public List<Book> books;
    /**
     * Read on every bind. setSpaced does not refresh the list, so a change applies to rows bound
     * after it.
     */
    public boolean spaced;

    public BookSeriesAdapter(final Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return books == null ? 0 : books.size();
    }

    @Override
    public Object getItem(int position) {
        return books.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BookSeriesHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.series_item, null);
            holder = new BookSeriesHolder();
            holder.cover = convertView.findViewById(R.id.book_list_bookimageId);
            holder.coverCenter = convertView.findViewById(R.id.book_list_bookimage_centerId);
            holder.coverBottom = convertView.findViewById(R.id.book_list_bookimage_bottomId);
            holder.setTitleView((TextView) convertView.findViewById(R.id.case_tuijian_titleId));
            holder.briefView = convertView.findViewById(R.id.book_list_book_describId);
            holder.setCountView((TextView) convertView.findViewById(R.id.book_list_itemConteTvId));
            holder.rootLayout = convertView.findViewById(R.id.left_layId);
            convertView.setTag(holder);
        } else {
            holder = (BookSeriesHolder) convertView.getTag();
        }
        // Only the spaced branch sets padding (20 dp top and bottom) and the root layout's right
        // margin (40 dp), both converted by DensityUtils. The other branch changes only the
        // brief's line count.
        if (spaced) {
            convertView.setPadding(0, DensityUtils.dip2px(context, 20.0F),
                    0, DensityUtils.dip2px(context, 20.0F));
            holder.briefView.setMaxLines(3);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.rootLayout.getLayoutParams();
            if (params != null) {
                params.rightMargin = DensityUtils.dip2px(context, 40.0F);
            }
        } else {
            holder.briefView.setLines(3);
        }
        final Book entity = this.books.get(position);
        if (entity == null) {
            return convertView;
        }

        setHighlightText(context, holder.getTitleView(), entity.getTitleCn());
        setHighlightText(context, holder.briefView, entity.getBrief());
        // The count reads 共, then the total, then 册, e.g. a total of 5 gives 共5册.
        MyUtil.setTextSafe(holder.getCountView(), "共" + entity.getTotal() + "册");

        // Each cover slot is filled from its index in the item's book list. A missing or null
        // first book hides all three slots, a missing second hides center and bottom, and a
        // missing third hides bottom, while loadCover makes a slot visible again. E.g. a two-book
        // list shows cover and coverCenter and hides coverBottom. A null list leaves the covers as
        // the row last had them.
        List<Book> list = entity.getBookList();
        if (list != null) {
            if (list.size() >= 1 && list.get(0) != null) {
                loadCover(list.get(0), holder.cover);
            } else {
                MyUtil.setVisibilityIfChanged(holder.cover, View.GONE);
                MyUtil.setVisibilityIfChanged(holder.coverCenter, View.GONE);
                MyUtil.setVisibilityIfChanged(holder.coverBottom, View.GONE);
            }
            if (list.size() >= 2 && list.get(1) != null) {
                loadCover(list.get(1), holder.coverCenter);
            } else {
                MyUtil.setVisibilityIfChanged(holder.coverCenter, View.GONE);
                MyUtil.setVisibilityIfChanged(holder.coverBottom, View.GONE);
            }
            if (list.size() >= 3 && list.get(2) != null) {
                loadCover(list.get(2), holder.coverBottom);
            } else {
                MyUtil.setVisibilityIfChanged(holder.coverBottom, View.GONE);
            }
        }
        return convertView;
    }

    public void setBooks(@NotNull List<Book> books) {
        this.books = books;
        notifyDataSetChanged();
    }

    public void setSpaced(boolean spaced) {
        this.spaced = spaced;
    }

    /**
     * Makes the slot visible before the load starts, then asks Glide for a bitmap of the book's
     * image URL with image options 7.
     */
    public final void loadCover(Book entity, ImageView imageView){
        MyUtil.setVisibilityIfChanged(imageView, View.VISIBLE);
        com.bumptech.glide.Glide.with(context)
                .asBitmap()
                .load(entity.getImgUrl())
                .apply(MyUtil.getImageOptions(7))
                .into(imageView);
    }

    /**
     * Holds a row's views, including the three cover slots and rootLayout, whose right margin
     * spaced mode sets.
     */
    public static class BookSeriesHolder {
        public ImageView cover;
        public ImageView coverCenter;
        public ImageView coverBottom;
        public TextView titleView;
        public TextView briefView;
        public TextView countView;
        public View rootLayout;

        public TextView getTitleView() {
            return titleView;
        }

        public void setTitleView(TextView titleView) {
            this.titleView = titleView;
        }

        public TextView getCountView() {
            return countView;
        }

        public void setCountView(TextView countView) {
            this.countView = countView;
        }
    }
}
