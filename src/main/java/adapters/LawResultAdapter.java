package adapters;

import android.app.Activity;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import zenmemex.phonelawyer.allbean.TypeItem;
import zenmemex.phonelawyer.allbean.serch.LawBean;

/**
 * Law search results: each law's title (the keywords highlighted) and a line with its issuing
 * authority, number, date and status. With showHead, the first law of each effect level carries
 * that level's name as a header, and tapping it opens that level's full list.
 */
public class LawResultAdapter extends BaseHighlightAdapter {
    private final Activity activity;
    private final boolean showHead;
    private List<LawBean> laws = new ArrayList<>();
    private TypeClickListener typeClickListener;

    public LawResultAdapter(List<LawBean> laws, Activity activity, boolean showHead, String keyword) {
        this.activity = activity;
        this.showHead = showHead;
        setKeywords(keyword);
        setLawBeans(laws);
    }

    public void setLawBeans(List<LawBean> list) {
        // the caller's list is kept, so rows it adds later show after notifyDataSetChanged
        laws = list == null ? new ArrayList<LawBean>() : list;
        notifyDataSetChanged();
    }

    public void setLawBeansWithKeyword(List<LawBean> list, String keyword) {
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
        LinearLayout row = (LinearLayout) convertView;
        if (row == null) {
            row = buildRow();
        }
        final LawBean law = laws.get(position);
        TextView head = (TextView) row.getChildAt(0);
        String headName = law.getHeadName();
        boolean firstOfGroup = position == 0 || !TextUtils.equals(headName, laws.get(position - 1).getHeadName());
        if (showHead && firstOfGroup && !TextUtils.isEmpty(headName)) {
            head.setVisibility(View.VISIBLE);
            head.setText(headName + "  >");
            head.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (typeClickListener != null) {
                        TypeItem level = law.getHead();
                        typeClickListener.onTypeClick(level == null ? "" : level.getKey(), law.getHeadName());
                    }
                }
            });
        } else {
            head.setVisibility(View.GONE);
            head.setOnClickListener(null);
        }
        setTextWithIndent((TextView) row.getChildAt(1), law.getHighLightTitle(), law.getTitle(), true, true);
        String describe = bracket(law.getIssuingAuthorityName()) + bracket(law.getIssuingNumber())
                + bracket(law.getIssuingDate()) + bracket(law.getEffectStatusName());
        setHighlightText(activity, (TextView) row.getChildAt(2), describe);
        return row;
    }

    private LinearLayout buildRow() {
        float density = activity.getResources().getDisplayMetrics().density;
        int pad = (int) (15 * density);
        LinearLayout row = new LinearLayout(activity);
        row.setOrientation(LinearLayout.VERTICAL);
        row.setPadding(pad, (int) (10 * density), pad, (int) (10 * density));
        TextView head = new TextView(activity);
        head.setTextColor(0xff4f82ce);
        head.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        head.setPadding(0, 0, 0, (int) (8 * density));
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

    private static String bracket(String info) {
        return TextUtils.isEmpty(info) ? "" : "[" + info + "]";
    }

    /** A tap on an effect level's header: its code and its name. */
    public interface TypeClickListener {
        void onTypeClick(String effectLevel, String headName);
    }
}
