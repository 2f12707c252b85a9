/*
 * Lists cases and laws as rows with a title, a case number, a date and two optional label views,
 * using CaseBean as the single row type. Laws arrive as LawBean and are copied into CaseBean by
 * convertLaws, in either the law constructor or setLaws, while cases are shown as given. The
 * bean's type field then tells the two apart. getView reuses rows through a CaseHolder kept in the
 * row's tag. On a tap it passes the item's type, resource id and title to MyUtil.createIntent
 * along with the host activity.
 */
package adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.allbean.serch.CaseBean;
import zenmemex.phonelawyer.allbean.serch.LawBean;
import zenmemex.phonelawyer.utils.MyUtil;

import org.kymjs.kjframe.utils.DensityUtils;

public class CaseListAdapter extends BaseAdapter{

    /**
     * Null counts as zero rows; setCases and setLaws replace the list and refresh it.
     */
    public List<CaseBean> cases;
    public Activity activity;
    /**
     * Set by the law constructor or by setListType, which does not refresh the list.
     */
    public int listType;

    public CaseListAdapter(List<CaseBean> cases, Activity activity) {
        this.cases = cases;
        this.activity = activity;
    }

    public void setCases(List<CaseBean> cases) {
        this.cases = cases;
        notifyDataSetChanged();
    }

    public void setLaws(List<LawBean> laws) {
        cases = convertLaws(laws);
        notifyDataSetChanged();
    }

    public void setListType(int listType) {
        this.listType = listType;
    }

    /**
     * Builds a new list with one CaseBean per law. Content, url parameter, title, doc id and
     * version flag copy across, provenance fills caseNumber and style fills judgementDate. A null
     * or empty input gives an empty list, never null.
     */
    public final List<CaseBean> convertLaws(List<LawBean> list) {
        List<CaseBean> res = new ArrayList<>();
        if (list == null || list.size() <= 0) return res;
        for (int i = 0; i < list.size(); i++) {
            LawBean law = list.get(i);
            CaseBean casetemp = new CaseBean();
            casetemp.setContent(law.getContent());
            casetemp.setUrlParam(law.getUrlParam());
            casetemp.setTitle(law.getTitle());
            casetemp.setDocId(law.getDocId());
            casetemp.setCaseNumber(law.getProvenance());
            casetemp.setJudgementDate(law.getStyle());
            casetemp.setType(1);// 法律
            casetemp.setVersionFlag(law.getVersionFlag());
            res.add(casetemp);
        }
        return res;
    }

    /**
     * Sets the type on each given bean itself rather than on a copy, and returns the same beans in
     * a new list; null gives an empty list.
     */
    public final List<CaseBean> convertCases(List<CaseBean> list) {
        List<CaseBean> res = new ArrayList<>();
        if (list == null) return res;
        for (CaseBean caseBean: list) {
            caseBean.setType(2);// 法例
            res.add(caseBean);
        }
        return res;
    }

    /**
     * Converts the laws up front and records listType alongside.
     */
    public CaseListAdapter(List<LawBean> laws, Activity activity, int listType) {
        this.cases = convertLaws(laws);
        this.activity = activity;
        this.listType = listType;
    }

    @Override
    public int getCount() {
        return cases == null ? 0 : cases.size();
    }

    @Override
    public Object getItem(int position) {
        return cases.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CaseHolder holder;
        if (convertView == null) {
            holder = new CaseHolder();
            convertView = LayoutInflater.from(activity).inflate(R.layout.case_tusong_listview_item, null);
            holder.setTitleView((TextView)convertView.findViewById(R.id.case_tui_song_themeId));
            holder.setNumberView((TextView)convertView.findViewById(R.id.case_numId));
            holder.setTimeView((TextView) convertView.findViewById(R.id.case_timeId));
            holder.setRootView(convertView.findViewById(R.id.parentId));
            holder.setTagYouzhang(convertView.findViewById(R.id.label_youzhang));
            holder.setTagJjb(convertView.findViewById(R.id.label_jjb));
            convertView.setTag(holder);
        } else {
            holder = (CaseHolder) convertView.getTag();
        }
        // Padding is reapplied on every bind, 20 scaled by heightScaleToPx on top and bottom.
        holder.getRootView().setPadding(0, MyUtil.heightScaleToPx(activity, 20.0F), 0, MyUtil.heightScaleToPx(activity, 20.0F));

        final CaseBean item = cases.get(position);
        if (item == null) return convertView;
        // Both labels depend on the content and show only for law rows (type 1), so a case row
        // always hides both.
        boolean needYouzhang = MyUtil.isValidPhone(item.getContent()) && item.getType() == 1;
        boolean needJjb = MyUtil.endsWithOne(item.getContent()) && item.getType() == 1;
        MyUtil.setVisibilityIfChanged(holder.getTagYouzhang(), needYouzhang ? View.VISIBLE : View.GONE);
        MyUtil.setVisibilityIfChanged(holder.getTagJjb(), needJjb ? View.VISIBLE : View.GONE);
        // The jjb label gets a 5 dp left margin only when the youzhang label shows beside it.
        // Otherwise the margin is reset to 0, so a recycled row does not keep the gap.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.getTagJjb().getLayoutParams();
        if (lp != null) {
            if (needYouzhang && needJjb) {
                lp.leftMargin = DensityUtils.dip2px(activity, 5.0F);
            } else {
                lp.leftMargin = 0;
            }
        }
        // The title is set through BaseHighlightAdapter.setIndentedText, which receives both label
        // flags.
        BaseHighlightAdapter.setIndentedText(holder.getTitleView(), item.getTitle(), needYouzhang, needJjb);
        holder.getNumberView().setText(item.getCaseNumber());
        holder.getTimeView().setText(item.getJudgementDate());
        // A new listener per bind captures this row's item. The two literal labels and true go to
        // createIntent unchanged, and the click is reported to the analytics helper afterwards.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                MyUtil.createIntent(
                        getActivity(CaseListAdapter.this),
                        item.getType(),
                        item.getResId(),
                        item.getTitle(),
                        "首页",
                        "法例页面",
                        true
                );
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        return convertView;
    }

    /**
     * Static bridge the click listener uses to reach the host activity.
     */
    public static Activity getActivity(CaseListAdapter adapter) {
        return adapter.activity;
    }

    /**
     * Holds a row's views, looked up once at inflation.
     */
    public static class CaseHolder {
        public TextView titleView;
        public TextView numberView;
        public TextView timeView;
        public View rootView;
        public View tagYouzhang;
        public View tagJjb;

        public TextView getTitleView() {
            return titleView;
        }

        public void setTitleView(TextView titleView) {
            this.titleView = titleView;
        }

        public TextView getNumberView() {
            return numberView;
        }

        public void setNumberView(TextView numberView) {
            this.numberView = numberView;
        }

        public TextView getTimeView() {
            return timeView;
        }

        public void setTimeView(TextView timeView) {
            this.timeView = timeView;
        }

        public View getRootView() {
            return rootView;
        }

        public void setRootView(View rootView) {
            this.rootView = rootView;
        }

        public View getTagYouzhang() {
            return tagYouzhang;
        }

        public void setTagYouzhang(View tagYouzhang) {
            this.tagYouzhang = tagYouzhang;
        }

        public View getTagJjb() {
            return tagJjb;
        }

        public void setTagJjb(View tagJjb) {
            this.tagJjb = tagJjb;
        }
    }
}
