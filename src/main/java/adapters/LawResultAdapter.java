/*
 * Each row is built once in code as a vertical LinearLayout of three TextViews (header, title,
 * description) and then reused. getView reads the children by index, fills them from the LawBean
 * at that position and rebinds both click listeners on every call. Header visibility is decided by
 * comparing the row's effect-level name with the previous row's, so groups only form when the list
 * arrives sorted by level. Keyword highlighting goes through BaseHighlightAdapter's setKeywords,
 * setTextWithIndent and setHighlightText, and its keywordListener hears about each law tap before
 * the detail screen starts.
 */
package adapters;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import app.common.ApiUrls;
import zenmemex.phonelawyer.activitys.ActCaseDetail;
import zenmemex.phonelawyer.allbean.TypeItem;
import zenmemex.phonelawyer.allbean.serch.LawBean;

/**
 * Law search results: each law's title (the keywords highlighted) and a line with its issuing
 * authority, number, date and status. With showHead, the first law of each effect level carries
 * that level's name as a header, and tapping it opens that level's full list. Tapping a law opens
 * its detail page.
 */
public class LawResultAdapter extends BaseHighlightAdapter {
    private final Activity activity;
    private final boolean showHead;
    /**
     * Never null: setLawBeans swaps a null argument for an empty list, which is why getCount and
     * getItem need no guard.
     */
    private List<LawBean> laws = new ArrayList<>();
    private TypeClickListener typeClickListener;

    public LawResultAdapter(List<LawBean> laws, Activity activity, boolean showHead, String keyword) {
        this.activity = activity;
        this.showHead = showHead;
        // Keywords are set before the list so that the rows drawn after the first
        // notifyDataSetChanged already highlight them.
        setKeywords(keyword);
        setLawBeans(laws);
    }

    public void setLawBeans(List<LawBean> list) {
        // the caller's list is kept, so rows it adds later show after notifyDataSetChanged
        laws = list == null ? new ArrayList<LawBean>() : list;
        notifyDataSetChanged();
    }

    public void setLawBeansWithKeyword(List<LawBean> list, String keyword) {
        // Sets the keywords first, as the constructor does, then replaces the list and redraws
        // once.
        setKeywords(keyword);
        setLawBeans(list);
    }

    public void setTypeClickListener(TypeClickListener listener) {
        typeClickListener = listener;
    }

    @Override
    public int getCount() {
        return laws.size();
    }

    @Override
    public Object getItem(int position) {
        return laws.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only buildRow makes rows, so a recycled convertView always has the header at child 0,
        // the title at 1 and the description at 2.
        LinearLayout row = (LinearLayout) convertView;
        if (row == null) {
            row = buildRow();
        }
        final LawBean law = laws.get(position);
        TextView head = (TextView) row.getChildAt(0);
        String headName = headName(law);
        // Example: levels A, A, B give headers at positions 0 and 2, while A, B, A would show A
        // twice. TextUtils.equals treats two null names as equal, so consecutive laws without a
        // level form one group.
        boolean firstOfGroup = position == 0 || !TextUtils.equals(headName, headName(laws.get(position - 1)));
        // A row whose level name is null or empty never shows a header, even when it is the first
        // of its group.
        if (showHead && firstOfGroup && !TextUtils.isEmpty(headName)) {
            head.setVisibility(View.VISIBLE);
            head.setText(headName + "  >");
            // The listener captures this row's law, so a tap reports the level of the law bound
            // now, not of the law the recycled row held before.
            head.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (typeClickListener != null) {
                        TypeItem level = law.getHead();
                        // A law without a head object still reports its headName, with an empty
                        // string as the code.
                        typeClickListener.onTypeClick(level == null ? "" : level.getPath(), headName(law));
                    }
                }
            });
        } else {
            // Clearing the listener matters on recycled rows: a hidden header must not keep the
            // previous law's click handler.
            head.setVisibility(View.GONE);
            head.setOnClickListener(null);
        }
        setTextWithIndent((TextView) row.getChildAt(1), law.getHighLightTitle(), law.getTitle(), false, false);
        // bracket drops empty fields. Authority A, no number, no date and status B give [A][B],
        // and with every field empty the line is an empty string.
        String describe = bracket(law.getIssuingAuthorityName()) + bracket(law.getIssuingNumber())
                + bracket(law.getIssuingDate()) + bracket(law.getEffectStatusName());
        setHighlightText(activity, (TextView) row.getChildAt(2), describe);
        // Copied into a final local so the anonymous listener can use the position.
        final int index = position;
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, ActCaseDetail.class);
                intent.putExtra("type", 1);
                intent.putExtra("id", law.getDocId());
                // LAW_DETAIL_URL ends with a slash, so the document id is appended directly with
                // no separator added.
                intent.putExtra("url", ApiUrls.LAW_DETAIL_URL + law.getDocId());
                intent.putExtra("title", law.getTitleCn());
                // Runs before startActivity and only when a keyword listener was set; it gets the
                // row position and the titleCn value.
                if (keywordListener != null) keywordListener.onKeywordClick(index, law.getTitleCn());
                activity.startActivity(intent);
            }
        });
        return row;
    }

    private LinearLayout buildRow() {
        // Sizes are in dp scaled by density: at density 2 the side padding is 30 px and the
        // header's minimum height is 80 px.
        float density = activity.getResources().getDisplayMetrics().density;
        int pad = (int) (15 * density);
        LinearLayout row = new LinearLayout(activity);
        row.setOrientation(LinearLayout.VERTICAL);
        row.setPadding(pad, (int) (10 * density), pad, (int) (10 * density));
        TextView head = new TextView(activity);
        head.setTextColor(0xff4f82ce);
        head.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        head.setMinHeight((int) (40 * density));
        head.setGravity(android.view.Gravity.CENTER_VERTICAL);
        row.addView(head);
        TextView title = new TextView(activity);
        title.setTextColor(0xff333333);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        row.addView(title);
        TextView describe = new TextView(activity);
        describe.setTextColor(0xff999999);
        describe.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        describe.setPadding(0, (int) (6 * density), 0, 0);
        row.addView(describe);
        return row;
    }

    /** The name of the law's effect level (MyUtil.parseLawList sets it as the head). */
    private static String headName(LawBean law) {
        // The head object's name wins; the headName field is only the fallback when there is no
        // head.
        return law.getHead() != null ? law.getHead().getName() : law.getHeadName();
    }

    /**
     * Empty or null input gives an empty string rather than a pair of empty brackets.
     */
    private static String bracket(String info) {
        return TextUtils.isEmpty(info) ? "" : "[" + info + "]";
    }

    /** A tap on an effect level's header: its code and its name. */
    public interface TypeClickListener {
        void onTypeClick(String effectLevel, String headName);
    }
}
