/*
 * Lists search hits inside a book reader, one ZLTextMark per row, with optional table-of-contents
 * headers, keyword highlighting and a footer row showing the total number of hits. A row whose
 * mark has isEmpty set uses a second footer layout once foundCount is non-zero, and every other
 * row uses the item layout. The highlight flag switches all rows between two colour sets, and
 * keywords are split on spaces into searchTerms for KeywordHighlighter.
 */
package adapters;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.utils.MyUtil;
import app.util2.KeywordHighlighter;

import org.geometerplus.zlibrary.text.model.ZLTextMark;
import org.kymjs.kjframe.utils.DensityUtils;

public class ReaderSearchAdapter extends BaseHighlightAdapter {
    public List<ZLTextMark> marks;
    public Context context;
    public boolean showToc;
    public int hideMode = 0;
    /**
     * Read by getItemViewType at bind time; setFoundCount does not refresh the list, so a new
     * count shows only at the next notifyDataSetChanged, such as one from setMarks.
     */
    public int foundCount;
    /**
     * Starts as an empty array, which makes getView set plain text instead of highlighting.
     */
    public String[] searchTerms = new String[]{};
    /**
     * Selects the colour set for header, content, divider and keyword highlights.
     */
    public boolean highlight;

    public ReaderSearchAdapter(List<ZLTextMark> marks, Context context, boolean showToc, String keywords) {
        initData(marks, context, showToc, keywords);
    }

    @Override
    public int getCount() {
        return marks == null ? 0 : marks.size();
    }

    @Override
    public Object getItem(int i) {
        return marks.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    /**
     * Type 1 is a footer row and needs a non-null mark with isEmpty set plus a non-zero
     * foundCount; everything else, including an empty list or a zero found count, is type 0.
     */
    @Override
    public int getItemViewType(int position) {
        if (getCount() == 0) {
            return 0;
        }

        if (getFoundCount() == 0) return 0;
        ZLTextMark mark = (ZLTextMark) getItem(position);
        if (mark != null && mark.isEmpty) return 1;

        return 0;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        // ListView hands back only convert views created for the same view type, so the tag can be
        // cast to the holder class matching this type.
        int type = getItemViewType(i);
        ReaderItemViewHolder viewHolder = null;
        FootViewHolder footViewHolder = null;

        if (view == null) {
            if (type == 0) {
                viewHolder = new ReaderItemViewHolder();
                view = LayoutInflater.from(context).inflate(R.layout.reader_search_adapter_item, null);
                viewHolder.contentView = view.findViewById(R.id.search_case_titleId);
                viewHolder.headerView = view.findViewById(R.id.titleId);
                viewHolder.setHeadLayout(viewHolder, view.findViewById(R.id.headLayId));
                viewHolder.setLineView(viewHolder, view.findViewById(R.id.lineId));
                view.setTag(viewHolder);
            } else {
                footViewHolder = new FootViewHolder();
                view = LayoutInflater.from(context).inflate(R.layout.search_foot_view, null);
                footViewHolder.countView = view.findViewById(R.id.count);
                view.setTag(footViewHolder);
            }

        } else {
            if (type == 0) {
                viewHolder = (ReaderItemViewHolder) view.getTag();
            } else {
                footViewHolder = (FootViewHolder) view.getTag();
            }
        }

        if (type == 0) {
            final ZLTextMark mark = marks.get(i);
            // A null mark returns the row without binding any data to it.
            if (mark == null) return view;

            MyUtil.setTextColorRes(context, viewHolder.headerView, highlight ? R.color.color_4549 : R.color.color_7c7c);
            MyUtil.setTextColorRes(context, viewHolder.contentView, highlight ? R.color.color_727 : R.color.color_3634);
            MyUtil.setViewBackgroundColor(context, ReaderItemViewHolder.getLineView(viewHolder), highlight ? R.color.color_33 : R.color.e4e4);

            // Available width is the screen width minus 15dp on each side; it is multiplied by
            // margin, 2, before the overflow check.
            float paintTextWidth = DensityUtils.getScreenW(context) - DensityUtils.dip2px(context, 15.0F) * 2;
            float margin = 2;
            // Trimming needs realOffset above 7 and text too wide for that doubled width. For
            // example, with realOffset 20 and a 100-character Text, index is 12, Text becomes
            // three dots plus the last 88 characters, and realOffset drops to 7. The mark is
            // changed in place, so a later bind of the same mark sees realOffset 7 and skips both
            // branches.
            if (mark.realOffset > 7 && !MyUtil.isTextOverWidth(viewHolder.contentView, mark.Text, paintTextWidth * margin)) {
                //do nothing
            } else if (mark.realOffset > 7 && (mark.realOffset - 8) < mark.Text.length()) {
                int index = (mark.realOffset - 8);
                mark.Text = "..." + mark.Text.substring(index < 0 || index >= mark.Text.length() ? 0 : index);
                mark.realOffset = 7;
            }
            if (showToc) {
                String typeText = mark.getToc();
                // The comparison value is the previous mark's toc, or an empty string for the
                // first row, so a header shows only where the toc changes.
                String nextData = i > 0 ? marks.get(i - 1).getToc() : "";
                if (nextData.equals(typeText)) {
                    if (ReaderItemViewHolder.getHeadLayout(viewHolder).getVisibility() == View.VISIBLE) {
                        ReaderItemViewHolder.getHeadLayout(viewHolder).setVisibility(View.GONE);
                    }
                } else {
                    if (ReaderItemViewHolder.getHeadLayout(viewHolder).getVisibility() == View.GONE) {
                        ReaderItemViewHolder.getHeadLayout(viewHolder).setVisibility(View.VISIBLE);
                    }
                }
                // If the first row's toc is an empty string, the comparison above hides its
                // header; this shows it again so the list starts with a header.
                if (i == 0 && ReaderItemViewHolder.getHeadLayout(viewHolder).getVisibility() == View.GONE) {
                    ReaderItemViewHolder.getHeadLayout(viewHolder).setVisibility(View.VISIBLE);
                }
                viewHolder.headerView.setText(typeText);
            } else if (ReaderItemViewHolder.getHeadLayout(viewHolder).getVisibility() == View.VISIBLE) {
                ReaderItemViewHolder.getHeadLayout(viewHolder).setVisibility(View.GONE);
            }
            // hideMode 1 removes the divider under the row; any other value shows it.
            if (hideMode == 1) {
                ReaderItemViewHolder.getLineView(viewHolder).setVisibility(View.GONE);
            } else {
                ReaderItemViewHolder.getLineView(viewHolder).setVisibility(View.VISIBLE);
            }

            // Keywords are highlighted in the colour picked by the highlight flag; when the
            // highlighter returns null, the content text is not set.
            if (searchTerms != null && searchTerms.length > 0) {
                SpannableStringBuilder textSpan = KeywordHighlighter.highlightKeywords(context, mark.Text, searchTerms, false, highlight ? R.color.color_0027 : R.color.ff6012);
                if (textSpan != null) {
                    viewHolder.contentView.setText(textSpan);
                }
            } else {
                viewHolder.contentView.setText(mark.Text);
            }

            // Tapping a hit row reports its position and the possibly trimmed Text to
            // keywordListener.
            view.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (keywordListener != null) {
                                keywordListener.onKeywordClick(i, mark.Text);
                            }
                        }
                    }
            );
        } else {
            // A footer row shows only the total found count.
            MyUtil.setTextSafe(footViewHolder.countView, "共找到" + getFoundCount() + "条结果");
        }
        return view;
    }

    public int getFoundCount() {
        return foundCount;
    }

    /**
     * Splits keywords on single spaces into searchTerms, copying element by element; empty or null
     * keywords leave searchTerms as it was. By String.split rules, two adjacent spaces produce an
     * empty term between them.
     */
    public final void initData(List<ZLTextMark> marks, Context context, boolean showToc, String keywords) {
        this.marks = marks;
        if (!TextUtils.isEmpty(keywords)) {
            String[] keyArray = keywords.split(" ");
            if (keyArray.length > 0) {
                searchTerms = new String[keyArray.length];
                for (int i = 0; i < keyArray.length; i++) {
                    searchTerms[i] = keyArray[i];
                }
            }
        }
        this.context = context;
        this.showToc = showToc;
    }

    public void setMarks(List<ZLTextMark> marks) {
        this.marks = marks;
        notifyDataSetChanged();
    }

    /**
     * Uses the same keyword handling as initData and then refreshes; an empty keyword string keeps
     * the previous search terms in effect.
     */
    public void setMarksWithKeywords(List<ZLTextMark> marks, String keywords) {
        this.marks = marks;
        if (!TextUtils.isEmpty(keywords)) {
            String[] keyArray = keywords.split(" ");
            if (keyArray.length > 0) {
                searchTerms = new String[keyArray.length];
                for (int i = 0; i < keyArray.length; i++) {
                    searchTerms[i] = keyArray[i];
                }
            }
        }
        notifyDataSetChanged();
    }

    public void setFoundCount(int foundCount) {
        this.foundCount = foundCount;
    }

    /**
     * Redraws right away so every row switches colour set.
     */
    public void setHighlight(boolean highlight) {
        this.highlight = highlight;
        notifyDataSetChanged();
    }

    public interface SearchItemClickListener {
        void onSearchItemClick(String keyword, String content);
    }

    /**
     * Holds the footer row's count text.
     */
    public static class FootViewHolder {
        public TextView countView;
    }

    /**
     * Holds an item row's views; the static accessors read or write the given holder's fields and
     * each setter returns the view it stored.
     */
    public static class ReaderItemViewHolder {
        public TextView headerView;
        public TextView contentView;
        public View headLayout;
        public View lineView;

        public static View getHeadLayout(ReaderItemViewHolder viewHolder) {
            return viewHolder.headLayout;
        }

        public static View setHeadLayout(ReaderItemViewHolder viewHolder, View view) {
            viewHolder.headLayout = view;
            return view;
        }

        public static View getLineView(ReaderItemViewHolder viewHolder) {
            return viewHolder.lineView;
        }

        public static View setLineView(ReaderItemViewHolder viewHolder, View view) {
            viewHolder.lineView = view;
            return view;
        }
    }

    /**
     * Sets highlight after initData; neither constructor refreshes the list.
     */
    public ReaderSearchAdapter(List<ZLTextMark> marks, Context context, boolean showToc, String keywords, boolean highlight) {
        initData(marks, context, showToc, keywords);
        this.highlight = highlight;
    }
}
