/*
 * Binds a list of Book items to rows built in code, each a vertical LinearLayout of three
 * TextViews. getView builds a row only when no recycled view is passed in; otherwise it fills the
 * children of the reused row by index.
 */
package adapters;

import android.app.Activity;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import zenmemex.phonelawyer.allbean.Book;

/** The home page's article list: each article's title, and below it its author and brief. */
public class ArticleAdapter extends BaseAdapter {
    private final Activity activity;
    /**
     * May become null through setItems(null). getCount then reports 0, so the list asks for no
     * rows and getView and getItem are not reached.
     */
    private List<Book> articles;

    public ArticleAdapter(Activity activity) {
        this(activity, new ArrayList<Book>());
    }

    public ArticleAdapter(Activity activity, List<Book> articles) {
        this.activity = activity;
        this.articles = articles;
    }

    public void setItems(List<Book> articles) {
        // The caller's list is kept, not copied, so later changes to it show after the next
        // notifyDataSetChanged.
        this.articles = articles;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return articles == null ? 0 : articles.size();
    }

    @Override
    public Object getItem(int position) {
        return articles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows come only from the branch below, so a recycled view always holds title, author and
        // brief at children 0, 1 and 2. The binding further down relies on that order.
        LinearLayout row = (LinearLayout) convertView;
        if (row == null) {
            float density = activity.getResources().getDisplayMetrics().density;
            // Padding is given in dp and scaled by screen density: at density 3 the sides get 45
            // px and the top and bottom 36 px.
            int pad = (int) (15 * density);
            row = new LinearLayout(activity);
            row.setOrientation(LinearLayout.VERTICAL);
            row.setPadding(pad, (int) (12 * density), pad, (int) (12 * density));
            TextView title = new TextView(activity);
            title.setTextColor(0xff333333);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            title.setMaxLines(2);
            row.addView(title);
            TextView author = new TextView(activity);
            author.setTextColor(0xff999999);
            author.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
            author.setPadding(0, (int) (4 * density), 0, 0);
            row.addView(author);
            TextView brief = new TextView(activity);
            brief.setTextColor(0xff666666);
            brief.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            brief.setMaxLines(2);
            brief.setPadding(0, (int) (4 * density), 0, 0);
            row.addView(brief);
        }
        Book article = articles.get(position);
        ((TextView) row.getChildAt(0)).setText(article.getTitleCn());
        // The title is always set. Author and brief collapse when their text is null or empty.
        setOrHide((TextView) row.getChildAt(1), article.getAuthorName());
        setOrHide((TextView) row.getChildAt(2), article.getBrief());
        return row;
    }

    private static void setOrHide(TextView view, String text) {
        view.setText(text);
        // GONE, unlike INVISIBLE, frees the space, so the 4 dp top padding of a hidden line goes
        // with it.
        view.setVisibility(text == null || text.isEmpty() ? View.GONE : View.VISIBLE);
    }
}
