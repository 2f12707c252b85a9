/*
 * Binds up to three books into list rows. getView inflates a row or reuses one whose views sit in
 * a BookHolder tag, then fills in title, brief, cover image and an author line from bindAuthors.
 * It also attaches a tap that opens ActBookDetail for that book. The constructor's activity is
 * used for inflating, measuring the screen and launching, and the book list may be null.
 */
package adapters;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.List;

import app.util2.ImageLoader;
import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.activitys.ActBookDetail;
import zenmemex.phonelawyer.allbean.Author;
import zenmemex.phonelawyer.allbean.Book;
import zenmemex.phonelawyer.utils.MyUtil;

import org.kymjs.kjframe.utils.DensityUtils;

public class BookListAdapter3 extends BaseAdapter {

    public Activity activity;
    public List<Book> books;

    public BookListAdapter3(Activity activity) {
        this.activity = activity;
    }

    public BookListAdapter3(Activity activity, List<Book> books) {
        this(activity);
        this.books = books;
    }

    //作者的样式设置
    public final void bindAuthors(Book book, TextView authorView) {
        // A null author list returns before touching the view, and an empty one fails the size
        // check, so in both cases the view keeps its current text and visibility.
        List<Author> authors = book.getAuthorList();
        if (authors == null) return;

        if (authors != null && authors.size() > 0) {
            // For example, on a 1080px-wide screen where 180dp converts to 540px, the author text
            // is limited to 540px.
            int screenWidth = DensityUtils.getScreenW(activity);
            // The width limit is the result of DensityUtils.getScreenW minus DensityUtils.dip2px(activity, 180).
            int maxWidth = screenWidth - DensityUtils.dip2px(activity, 180);
            // The text is built from the author list with an empty prefix and the book's style
            // appended after a single space; both trailing flags are passed as false.
            String authorStr = MyUtil.buildAuthorText(authorView, "", " " + book.getStyle(), maxWidth, authors, false, false);
            if (authorView.getVisibility() == View.GONE) {
                authorView.setVisibility(View.VISIBLE);
            }
            authorView.setText(authorStr);
        }
    }

    @Override
    public int getCount() {
        // Caps the rows at three: a list of 5 yields 3, a list of 2 yields 2, and a null list
        // yields 0.
        return books == null ? 0 : (books.size() > 3 ? 3 : books.size());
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
        BookHolder holder = null;
        View view;
        // A new row is inflated without a parent and tagged with its holder; the else branch reads
        // that tag back, so recycled rows must have come from this adapter.
        if (convertView == null) {
            holder = new BookHolder();
            view = LayoutInflater.from(activity).inflate(R.layout.diff_item, null);
            initHolder(holder, view);
            view.setTag(holder);
        } else {
            holder = (BookHolder) convertView.getTag();
            view = convertView;
        }

        // A null entry returns the row without binding content or a click listener.
        final Book book = books.get(position);
        if (book == null) return view;

        // 设置封面尺寸
        MyUtil.setViewHeightByRatio(activity, holder.getCoverImage(), 180, 0);

        // Per initHolder, the holder's cover view holds the title and its authorView holds the
        // brief.
        MyUtil.setTextSafe(holder.getCover(), book.getTitleCn());
        MyUtil.setTextSafe(holder.getAuthorView(), book.getBrief());

        ImageLoader.with(activity).load(book.getImgUrl()).apply(MyUtil.getImageOptions(7)).into(holder.getCoverImage());

        //作者及风格
        bindAuthors(book, holder.getDescribeView());
        // A new listener is attached on each bind so the captured book matches the recycled row.
        // It sends the book id, the fixed type 7 and the title, then reports the click to
        // analytics.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                Intent intent = new Intent(activity, ActBookDetail.class);
                intent.putExtra("bookId", book.getId());
                intent.putExtra("type", 7);
                intent.putExtra("bookName", book.getTitleCn());
                activity.startActivity(intent);

                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        return view;
    }

    /**
     * 初始化holder
     */
    public final void initHolder(BookHolder holder, View view) {
        // Field names do not follow the ids: titleId fills cover, author_name_tvId fills
        // describeView and the brief id fills authorView, which getView relies on.
        holder.setCover((TextView) view.findViewById(R.id.titleId));
        holder.setDescribeView((TextView) view.findViewById(R.id.author_name_tvId));
        holder.setAuthorView((TextView) view.findViewById(R.id.book_list_book_describId));
        holder.setCoverImage((ImageView) view.findViewById(R.id.book_list_bookimageId));
    }

    /**
     * Holder stored as the row's tag; each setter stores the view and returns it.
     */
    public static class BookHolder {
        public TextView cover;
        public TextView describeView;
        public TextView authorView;
        public ImageView coverImage;

        public ImageView getCoverImage() {
            return coverImage;
        }

        public ImageView setCoverImage(ImageView coverImage) {
            this.coverImage = coverImage;
            return coverImage;
        }

        public TextView getCover() {
            return cover;
        }

        public TextView setCover(TextView cover) {
            this.cover = cover;
            return cover;
        }

        public TextView getAuthorView() {
            return authorView;
        }

        public TextView setAuthorView(TextView authorView) {
            this.authorView = authorView;
            return authorView;
        }

        public TextView getDescribeView() {
            return describeView;
        }

        public TextView setDescribeView(TextView describeView) {
            this.describeView = describeView;
            return describeView;
        }
    }
}
