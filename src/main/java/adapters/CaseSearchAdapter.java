/*
 * Binds a list of CaseBean search results to rows of case_search_adapter_item and opens
 * ActCaseDetail when a row is tapped. Each row shows the title, abstract, judgement date, and
 * court name with case number. Its own searchTerms array, filled by the searchText constructor or
 * setCasesWithKeywords, decides whether title and abstract come from the bean's highlight HTML;
 * the inherited keywords array is not read here. Views are cached in a CaseViewHolder stored as
 * the row's tag, so recycled rows skip the lookups. setCases and setCasesWithKeywords swap the
 * list and trigger a redraw.
 */
package adapters;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.List;

import app.common.ApiUrls;
import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.activitys.ActCaseDetail;
import zenmemex.phonelawyer.allbean.serch.CaseBean;
import zenmemex.phonelawyer.utils.MyUtil;

public class CaseSearchAdapter extends BaseHighlightAdapter{
    public Context context;
    public List<CaseBean> cases;
    /**
     * getView overwrites this with false at the start of every bind.
     */
    public boolean showGroupHeaders=false;
    /**
     * A value of 1 hides the divider line in each row; any other value shows it.
     */
    public int displayMode=0;
    public interface DataCallback {
        void onDone();
    }
    /**
     * Leaves searchTerms empty, so rows show the plain title and content.
     */
    public CaseSearchAdapter(List<CaseBean> caseBeans, Context context,boolean showGroupHeaders) {
        this.cases = caseBeans;
        this.context = context;
        this.showGroupHeaders=showGroupHeaders;
    }
    public CaseSearchAdapter(List<CaseBean> caseBeans, Context context,boolean showGroupHeaders,int displayMode) {
        this.cases = caseBeans;
        this.context = context;
        this.displayMode=displayMode;
        this.showGroupHeaders=showGroupHeaders;
    }
    /**
     * Splits searchText on single spaces into searchTerms, the same way setCasesWithKeywords does.
     * Empty text leaves searchTerms as the empty array from its initializer.
     */
    public CaseSearchAdapter(List<CaseBean> caseBeans, Context context,boolean showGroupHeaders,String searchText) {
        this.cases = caseBeans;
        if(MyUtil.isNotEmpty(searchText)){
            String[] strings = searchText.split(" ");
            if (strings.length > 0) {
                searchTerms = new String[strings.length];
                for (int i = 0; i < strings.length; i++) {
                    searchTerms[i] = strings[i];
                }
            }
        }

        this.context = context;
        this.showGroupHeaders=showGroupHeaders;
    }
    /**
     * Field initializers run before any constructor body whatever their position, so the searchTerms
     * array built in the searchText constructor is not overwritten by this empty array.
     */
    public String[] searchTerms = new String[]{};
    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return cases == null ? 0 : cases.size();
    }

    @Override
    public Object getItem(int position) {
        // Rows are bound from cases by position in getView, not through getItem.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CaseViewHolder viewHolder = null;
        View rowView = convertView;

        // On a row's first use, the layout is inflated and every view is looked up once and stored
        // in a holder kept as the row's tag. A recycled convertView reuses that holder.
        if (rowView == null) {
            viewHolder = new CaseViewHolder();
            rowView = LayoutInflater.from(context).inflate(
                    R.layout.case_search_adapter_item, null);
            viewHolder.titleView = rowView.findViewById(R.id.search_case_titleId);
            viewHolder.headNameView = rowView.findViewById(R.id.titleId);
            viewHolder.timeView = rowView.findViewById(R.id.search_case_timeId);
            viewHolder.courtNameView = (TextView) rowView
                    .findViewById(R.id.search_case_courNameId);
            viewHolder.abstractView = (TextView) rowView
                    .findViewById(R.id.search_case_abstractId);
            CaseViewHolder.setHeadLayout(viewHolder,rowView.findViewById(R.id.headLayId));
            CaseViewHolder.setLineView(viewHolder,rowView.findViewById(R.id.lineId));
            CaseViewHolder.setParentView(viewHolder,rowView.findViewById(R.id.parentId));
            CaseViewHolder.setCourtNameLayout(viewHolder,rowView.findViewById(R.id.court_name_lay));
            CaseViewHolder.setCaseTimeLayout(viewHolder,rowView.findViewById(R.id.case_time_lay));
            rowView.setTag(viewHolder);
        } else {
            viewHolder = (CaseViewHolder) rowView.getTag();
        }
        // Padding is reapplied on every bind, scaled by MyUtil's width and height helpers, so new
        // and recycled rows get the same values.
        viewHolder.abstractView.setPadding(0, 0, 0, MyUtil.heightScaleToPx(context, 25));
        CaseViewHolder.getParentView(viewHolder).setPadding(MyUtil.widthScaleToPx(context, 30), MyUtil.heightScaleToPx(context, 24), MyUtil.widthScaleToPx(context, 30), 0);
        // 分组头部始终关闭
        showGroupHeaders = false;

        final CaseBean caseBean = cases.get(position);
        // A null bean returns the row without rebinding its views.
        if(caseBean==null)return rowView;

        // With showGroupHeaders true, positions 0, 3, 6 and so on would show the header. Because
        // it was set to false just above, every row takes the hide branch. Visibility is written
        // only when it differs from the current value.
        if (showGroupHeaders) {
            if (position % 3 == 0) {
                if(CaseViewHolder.getHeadLayout(viewHolder).getVisibility() == View.GONE){
                    CaseViewHolder.getHeadLayout(viewHolder).setVisibility(View.VISIBLE);
                }
            } else {
                if(CaseViewHolder.getHeadLayout(viewHolder).getVisibility() == View.VISIBLE){
                    CaseViewHolder.getHeadLayout(viewHolder).setVisibility(View.GONE);
                }
            }
        }else{
            if(CaseViewHolder.getHeadLayout(viewHolder).getVisibility() == View.VISIBLE){
                CaseViewHolder.getHeadLayout(viewHolder).setVisibility(View.GONE);
            }
        }

        if(displayMode==1){
            CaseViewHolder.getLineView(viewHolder).setVisibility(View.GONE);
        }else{
            CaseViewHolder.getLineView(viewHolder).setVisibility(View.VISIBLE);
        }

        // An effectively final copy that lets the click listener read this row's title view.
        final CaseViewHolder finalViewHolder = viewHolder;
        viewHolder.headNameView.setText(caseBean.getHeadName());
        // With search terms, a non-empty highlight HTML string wins; otherwise the plain title or
        // content is used. Title and abstract fall back independently, so one can be highlighted
        // while the other is plain.
        if (searchTerms != null && searchTerms.length > 0) {
            String highLightTitle = caseBean.getHighLightTitle();
            if(!TextUtils.isEmpty(highLightTitle)){
                setHtml(viewHolder.titleView,highLightTitle);
            }else{
                viewHolder.titleView.setText(caseBean.getTitle());
            }
            //内容
            String highLightContent = caseBean.getHighLightContent();
            if(!TextUtils.isEmpty(highLightContent)){
                setHtml(viewHolder.abstractView, highLightContent);
            }else{
                viewHolder.abstractView.setText(caseBean.getContent());
            }
        } else {
            //标题
            viewHolder.titleView.setText(caseBean.getTitle());
            //内容
            viewHolder.abstractView.setText(caseBean.getContent());
        }
        // In the block below, the court layout copies courtNameView's visibility, so the view's
        // own visibility must be set first. The view is hidden only when both the court name and
        // the case number are empty.
        viewHolder.timeView.setText(caseBean.getJudgementDate());
        //判决日期为空时隐藏时间布局
        MyUtil.setVisibilityIfChanged(CaseViewHolder.getCaseTimeLayout(viewHolder),
                MyUtil.isEmptyValue(caseBean.getJudgementDate()) ? View.GONE : View.VISIBLE);
        //法院名称和案号
        viewHolder.courtNameView.setText(String.format("%s   %s",caseBean.getCourtName(),caseBean.getCaseNumber()));
        //先判断数据部分是否为空
        MyUtil.setVisibilityIfChanged(viewHolder.courtNameView,
                MyUtil.isEmptyValue(caseBean.getCourtName()) && MyUtil.isEmptyValue(caseBean.getCaseNumber()) ? View.GONE : View.VISIBLE);
        //组合
        MyUtil.setVisibilityIfChanged(CaseViewHolder.getCourtNameLayout(viewHolder),
                viewHolder.courtNameView.getVisibility());

        // A new listener is set on every bind, replacing the one from the row's previous item, so
        // a recycled row opens the bean it now shows.
        rowView.setOnClickListener(new View.OnClickListener() {

            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                Intent intent = new Intent(getContext(CaseSearchAdapter.this), ActCaseDetail.class);
                intent.putExtra("url", ApiUrls.CASE_DETAIL_URL+caseBean.getDocId());
                // The bean is marked as type 2 before being put into the intent, which also
                // changes the object held in cases.
                caseBean.setType(2);
                intent.putExtra("bean", caseBean);
                intent.putExtra("preUrl", "列表页");
                intent.putExtra("preUrlType", "搜索列表页");
                intent.putExtra("isHPProduct", false);
                intent.putExtra("isHPTrans", false);
                // The listener receives the displayed title text, which is the rendered highlight
                // when one was shown. It runs before the detail screen is started.
                if (keywordListener != null) {
                    keywordListener.onKeywordClick(position, finalViewHolder.titleView.getText().toString());
                }
                getContext(CaseSearchAdapter.this).startActivity(intent);
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        return rowView;
    }
    /**
     * Static accessor that lets the anonymous click listener reach the adapter's context.
     */
    public static Context getContext(CaseSearchAdapter adapter) {
        return adapter.context;
    }

    /**
     * Holds the row's looked-up views. The static getters and setters only read and write the
     * fields, and each setter returns the view it stored.
     */
    public static class CaseViewHolder {

        public CaseViewHolder() {
            super();
        }

        public TextView titleView;
        public TextView headNameView;
        public TextView timeView;

        public TextView courtNameView;
        public TextView abstractView;
        public View headLayout;
        public View lineView;
        public View parentView;
        public View courtNameLayout;
        public View caseTimeLayout;

        public static View getHeadLayout(CaseViewHolder holder) {
            return holder.headLayout;
        }

        public static View setHeadLayout(CaseViewHolder holder, View headLayout) {
            holder.headLayout = headLayout;
            return holder.headLayout;
        }

        public static View getLineView(CaseViewHolder holder) {
            return holder.lineView;
        }

        public static View setLineView(CaseViewHolder holder, View lineView) {
            holder.lineView = lineView;
            return holder.lineView;
        }

        public static View getParentView(CaseViewHolder holder) {
            return holder.parentView;
        }

        public static View setParentView(CaseViewHolder holder, View parentView) {
            holder.parentView = parentView;
            return holder.parentView;
        }

        public static View getCourtNameLayout(CaseViewHolder holder) {
            return holder.courtNameLayout;
        }

        public static View setCourtNameLayout(CaseViewHolder holder, View courtNameLayout) {
            holder.courtNameLayout = courtNameLayout;
            return holder.courtNameLayout;
        }

        public static View getCaseTimeLayout(CaseViewHolder holder) {
            return holder.caseTimeLayout;
        }

        public static View setCaseTimeLayout(CaseViewHolder holder, View caseTimeLayout) {
            holder.caseTimeLayout = caseTimeLayout;
            return holder.caseTimeLayout;
        }
    }

    /**
     * Replaces the list without touching searchTerms, so highlighting follows whatever terms were
     * set last.
     */
    public void setCases(List<CaseBean> caseBeans) {
        this.cases = caseBeans;
        this.notifyDataSetChanged();
    }

    /**
     * Empty keywords leave the previous searchTerms in place, so old highlighting rules persist
     * across a new list.
     */
    public void setCasesWithKeywords(List<CaseBean> caseBeans, String keywords) {
        // Uses the same single-space split as the searchText constructor.
        this.cases=caseBeans;
        if (MyUtil.isNotEmpty(keywords)) {
            String[] strings = keywords.split(" ");
            if (strings.length > 0) {
                searchTerms = new String[strings.length];
                for (int i = 0; i < strings.length; i++) {
                    searchTerms[i] = strings[i];
                }
            }
        }
        this.notifyDataSetChanged();
    }
}
