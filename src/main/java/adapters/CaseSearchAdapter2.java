/*
 * Binds a list of LawBean search results to ListView rows, one row per bean, with optional group
 * headers, two status labels and highlighted title and abstract text handled by
 * BaseHighlightAdapter. Callers supply the list, a Context and the header flag through a
 * constructor, then replace data with setLawBeans or setLawBeansWithKeyword, which both refresh
 * the list. getView reuses rows through CaseViewHolder and decides header visibility by comparing
 * each bean's head path with the previous bean's. Two click paths are wired: the count text
 * reports a group to TypeClickListener, and the whole row notifies keywordListener before opening
 * ActCaseDetail for that bean.
 */
package adapters;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

import app.common.ApiUrls;
import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.activitys.ActCaseDetail;
import zenmemex.phonelawyer.allbean.TypeItem;
import zenmemex.phonelawyer.allbean.serch.CaseBean;
import zenmemex.phonelawyer.allbean.serch.LawBean;
import zenmemex.phonelawyer.utils.MyUtil;

import org.kymjs.kjframe.utils.DensityUtils;

public class CaseSearchAdapter2 extends BaseHighlightAdapter {
    /**
     * Backing data, which may be null, in which case getCount reports zero rows; a null entry
     * makes getView return its row after only resetting padding.
     */
    public List<LawBean> lawBeans;
    public Context context;
    public TypeClickListener typeClickListener;
    /**
     * When false, every row hides its header block; when true, a header appears at the start of
     * each run of rows sharing a head path.
     */
    public boolean showHeaders;
    /**
     * A value of 1 hides the divider line under each row and any other value shows it; only the
     * constructor taking an int mode sets it.
     */
    public int mode = 0;

    @Override
    public int getCount() {
        return lawBeans == null ? 0 : lawBeans.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    /**
     * Inflates case_search_adapter_item only when no recycled view is supplied, storing the
     * looked-up children in a CaseViewHolder as the view's tag so later calls skip findViewById.
     * Every visible property is then set again on each call, because a recycled row still carries
     * the state of the bean it showed before.
     */
    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        CaseViewHolder viewHolder = null;
        if (view == null) {
            viewHolder = new CaseViewHolder();
            view = LayoutInflater.from(context).inflate(R.layout.case_search_adapter_item, null);
            viewHolder.caseTitleView = view.findViewById(R.id.search_case_titleId);
            viewHolder.titleView = view.findViewById(R.id.titleId);
            viewHolder.timeView = view.findViewById(R.id.search_case_timeId);
            viewHolder.numberView = view.findViewById(R.id.numberId);
            viewHolder.courtNameView = view.findViewById(R.id.search_case_courNameId);
            viewHolder.abstractView = view.findViewById(R.id.search_case_abstractId);
            CaseViewHolder.setHeadLayout(viewHolder, view.findViewById(R.id.headLayId));
            CaseViewHolder.setLineView(viewHolder, view.findViewById(R.id.lineId));
            CaseViewHolder.setParentView(viewHolder, view.findViewById(R.id.parentId));
            CaseViewHolder.setAiEditView(viewHolder, view.findViewById(R.id.ai_edit));
            CaseViewHolder.setYouzhangLabel(viewHolder, view.findViewById(R.id.label_youzhang));
            CaseViewHolder.setJjbLabel(viewHolder, view.findViewById(R.id.label_jjb));
            view.setTag(viewHolder);
        } else {
            viewHolder = (CaseViewHolder) view.getTag();
        }
        // Padding is converted to pixels through MyUtil's width and height scaling on every bind.
        viewHolder.abstractView.setPadding(0, 0, 0, MyUtil.heightScaleToPx(context, 25.0F));
        CaseViewHolder.getParentView(viewHolder).setPadding(MyUtil.widthScaleToPx(context, 30.0F), MyUtil.heightScaleToPx(context, 24.0F), MyUtil.widthScaleToPx(context, 30.0F), 0);
        final LawBean l = lawBeans.get(i);
        if (l == null) return view;

        if (showHeaders) {
            final TypeItem head = l.getHead();
            if (head != null && head.getPath() != null) {
                String typeText = head.getPath();
                // The header shows only when this row's path differs from the previous row's path.
                // A missing previous bean, head or path counts as an empty path.
                final LawBean prev = i > 0 ? lawBeans.get(i - 1) : null;
                String prevPath = prev != null && prev.getHead() != null && prev.getHead().getPath() != null ? prev.getHead().getPath() : "";
                if (prevPath.equals(typeText)) {
                    if (CaseViewHolder.getHeadLayout(viewHolder).getVisibility() == View.VISIBLE) {
                        CaseViewHolder.getHeadLayout(viewHolder).setVisibility(View.GONE);
                    }
                } else {
                    if (CaseViewHolder.getHeadLayout(viewHolder).getVisibility() == View.GONE) {
                        CaseViewHolder.getHeadLayout(viewHolder).setVisibility(View.VISIBLE);
                    }
                }
                // The first row has no previous bean, so prevPath is the empty string; if its own
                // path is also empty, the equality branch above hides the header, and this check
                // shows it again so the list always starts with a header.
                if (i == 0 && CaseViewHolder.getHeadLayout(viewHolder).getVisibility() == View.GONE) {
                    CaseViewHolder.getHeadLayout(viewHolder).setVisibility(View.VISIBLE);
                }
                if (head.getName() != null) {
                    viewHolder.titleView.setText(head.getName());
                    viewHolder.titleView.setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                }
                            }
                    );
                    // The count from head.getValue() sits inside a font tag so it renders in
                    // orange between the surrounding text; Html.fromHtml turns the markup into a
                    // styled Spanned.
                    viewHolder.numberView.setText(Html.fromHtml("共<font color = #ff6012>" + head.getValue() + "</>篇"));
                }
                // Tapping the count passes the group's path and name to typeClickListener; this
                // listener is attached even when the head has no name, and nothing is reported
                // while no listener is registered.
                viewHolder.numberView.setOnClickListener(
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (typeClickListener != null) {
                                    typeClickListener.onTypeClick(head.getPath(), head.getName());
                                }
                            }
                        }
                );
            }
        } else {
            // With headers turned off, a recycled row that last showed a header has it hidden
            // here.
            if (CaseViewHolder.getHeadLayout(viewHolder).getVisibility() == View.VISIBLE) {
                CaseViewHolder.getHeadLayout(viewHolder).setVisibility(View.GONE);
            }
        }
        if (mode == 1) {
            CaseViewHolder.getLineView(viewHolder).setVisibility(View.GONE);
        } else {
            CaseViewHolder.getLineView(viewHolder).setVisibility(View.VISIBLE);
        }

        // 标记逻辑
        boolean youzhang = MyUtil.isValidPhone(l.getVersionFlag());
        boolean jjb = MyUtil.endsWithOne(l.getVersionFlag());

        // Each label follows one flag derived from getVersionFlag, youzhang from
        // MyUtil.isValidPhone and jjb from MyUtil.endsWithOne, so a bean can show either label,
        // both or neither.
        MyUtil.setVisibilityIfChanged(CaseViewHolder.getYouzhangLabel(viewHolder), youzhang ? View.VISIBLE : View.GONE);
        MyUtil.setVisibilityIfChanged(CaseViewHolder.getJjbLabel(viewHolder), jjb ? View.VISIBLE : View.GONE);

        // 设置 jjb 力标签 左边距
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) CaseViewHolder.getJjbLabel(viewHolder).getLayoutParams();
        // The 5dp left margin separates the jjb label from the youzhang label only when both are
        // visible; otherwise it is zero so a lone jjb label sits flush. The cast above requires
        // the label's parent to be a LinearLayout, and params is null when the label has no layout
        // params.
        if (params != null) {
            if (youzhang && jjb) {
                params.leftMargin = DensityUtils.dip2px(context, 5.0F);
            } else {
                params.leftMargin = 0;
            }
        }
        // Both the highlighted and the plain title go to the base class's setTextWithIndent
        // together with the two label flags; the abstract likewise gets highlighted and plain
        // content.
        setTextWithIndent(viewHolder.caseTitleView, l.getHighLightTitle(), l.getTitle(), youzhang, jjb);
        setHtmlText(viewHolder.abstractView, l.getHighLightContent(), l.getContent());
        // The ai_edit view is visible only when the bean's showAiEdit returns true.
        MyUtil.setVisibilityIfChanged(CaseViewHolder.getAiEditView(viewHolder), !l.showAiEdit() ? View.GONE : View.VISIBLE);
        viewHolder.timeView.setText(l.getIssuingDate());
        // Authority name and issuing number are joined with three spaces; Java string
        // concatenation renders a null part as the word null.
        viewHolder.courtNameView.setText(l.getIssuingAuthorityName() + "   " + l.getIssuingNumber());

        // The row click first gives keywordListener the position and plain title, then starts
        // ActCaseDetail with a URL made by appending the docId to ApiUrls.CASE_DETAIL_URL, a
        // CaseBean copy of the row, fixed preUrl and preUrlType strings, and isHPProduct and
        // isHPTrans set to false.
        view.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (keywordListener != null) {
                            keywordListener.onKeywordClick(i, l.getTitle());
                        }
                        Intent intent = new Intent(context, ActCaseDetail.class);
                        intent.putExtra("url", ApiUrls.CASE_DETAIL_URL + l.getDocId());
                        intent.putExtra("bean", toCaseBean(l));
                        intent.putExtra("preUrl", "列表页");
                        intent.putExtra("preUrlType", "搜索列表页");
                        intent.putExtra("isHPProduct", false);
                        intent.putExtra("isHPTrans", false);
                        context.startActivity(intent);
                    }
                }
        );
        return view;
    }

    /**
     * Maps a LawBean onto the CaseBean passed to the detail screen: the issuing number becomes the
     * case number, the issuing date becomes the judgement date, and type is fixed at 1; fields not
     * set here keep CaseBean's defaults.
     */
    public final CaseBean toCaseBean(LawBean l) {
        CaseBean bean = new CaseBean();
        bean.setContent(l.getContent());
        bean.setUrlParam(l.getUrlParam());
        bean.setTitle(l.getTitle());
        bean.setDocId(l.getDocId());
        bean.setCaseNumber(l.getIssuingNumber());
        bean.setJudgementDate(l.getIssuingDate());
        bean.setType(1);
        return bean;
    }

    /**
     * Stores the given list reference itself and redraws; later changes to that same list object
     * show only after another notifyDataSetChanged.
     */
    public void setLawBeans(List<LawBean> lawBeans) {
        this.lawBeans = lawBeans;
        notifyDataSetChanged();
    }

    /**
     * Hands the keyword to the base class before refreshing, so rows rebound by
     * notifyDataSetChanged already see the new keyword.
     */
    public void setLawBeansWithKeyword(List<LawBean> lawBeans, String keyword) {
        this.lawBeans = lawBeans;
        setKeywords(keyword);
        notifyDataSetChanged();
    }

    public void setTypeClickListener(TypeClickListener typeClickListener) {
        this.typeClickListener = typeClickListener;
    }

    /**
     * Caches one row's child views; the static getters and setters read or write the fields of the
     * given holder, and each setter returns the view it stored.
     */
    public static class CaseViewHolder {
        public TextView caseTitleView;
        public TextView titleView;
        public TextView timeView;
        public TextView numberView;
        public TextView courtNameView;
        public TextView abstractView;
        public View headLayout;
        public View lineView;
        public View parentView;
        public View aiEditView;
        public View youzhangLabel;
        public View jjbLabel;

        public static View getHeadLayout(CaseViewHolder mViewHolder) {
            return mViewHolder.headLayout;
        }

        public static View setHeadLayout(CaseViewHolder mViewHolder, View headLayout) {
            mViewHolder.headLayout = headLayout;
            return headLayout;
        }

        public static View getLineView(CaseViewHolder mViewHolder) {
            return mViewHolder.lineView;
        }

        public static View setLineView(CaseViewHolder mViewHolder, View lineView) {
            mViewHolder.lineView = lineView;
            return lineView;
        }

        public static View getParentView(CaseViewHolder mViewHolder) {
            return mViewHolder.parentView;
        }

        public static View setParentView(CaseViewHolder mViewHolder, View parentView) {
            mViewHolder.parentView = parentView;
            return parentView;
        }

        public static View getAiEditView(CaseViewHolder mViewHolder) {
            return mViewHolder.aiEditView;
        }

        public static View setAiEditView(CaseViewHolder mViewHolder, View aiEditView) {
            mViewHolder.aiEditView = aiEditView;
            return aiEditView;
        }

        public static View getYouzhangLabel(CaseViewHolder mViewHolder) {
            return mViewHolder.youzhangLabel;
        }

        public static View setYouzhangLabel(CaseViewHolder mViewHolder, View youzhangLabel) {
            mViewHolder.youzhangLabel = youzhangLabel;
            return youzhangLabel;
        }

        public static View getJjbLabel(CaseViewHolder mViewHolder) {
            return mViewHolder.jjbLabel;
        }

        public static View setJjbLabel(CaseViewHolder mViewHolder, View jjbLabel) {
            mViewHolder.jjbLabel = jjbLabel;
            return jjbLabel;
        }
    }

    /**
     * None of the constructors refresh the list; here mode stays 0 and no keywords are set.
     */
    public CaseSearchAdapter2(List<LawBean> lawBeans, Context context, boolean showHeaders) {
        this.lawBeans = lawBeans;
        this.context = context;
        this.showHeaders = showHeaders;
    }

    /**
     * Also passes keywords to the base class's setKeywords.
     */
    public CaseSearchAdapter2(List<LawBean> lawBeans, Context context, boolean showHeaders, String keywords) {
        this.lawBeans = lawBeans;
        this.setKeywords(keywords);
        this.context = context;
        this.showHeaders = showHeaders;
    }

    /**
     * The only constructor that sets mode.
     */
    public CaseSearchAdapter2(List<LawBean> lawBeans, Context context, boolean showHeaders, int mode) {
        this.lawBeans = lawBeans;
        this.context = context;
        this.mode = mode;
        this.showHeaders = showHeaders;
    }

    /**
     * Receives the path and name of a header group when its count text is tapped.
     */
    public interface  TypeClickListener{
        void onTypeClick(String path, String name);
    }
}
