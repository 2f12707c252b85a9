/*
 * Shows a combined search-results page with one section per result type. Each section holds a
 * nested list whose adapter is picked by the type key. Results arrive through setSearchResults and
 * are buffered until initWidget has built the list; once built, SearchAllAdapter flattens the map
 * into rows. Each row is bound by bindItem, which reuses one child adapter per type and wires item
 * clicks to MyUtil.createIntent. The local LawAdapter and CaseAdapter render law and case rows,
 * and formatBracketed joins the non-empty detail fields.
 */
package app.booksearch;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.activitys.ActSearch;
import zenmemex.phonelawyer.activitys.ActSearchBase;
import zenmemex.phonelawyer.adapter.InfoAdapter;
import zenmemex.phonelawyer.allbean.Audio;
import zenmemex.phonelawyer.allbean.Book;
import zenmemex.phonelawyer.allbean.Material;
import zenmemex.phonelawyer.allbean.serch.BaseSearchBean;
import zenmemex.phonelawyer.allbean.serch.CaseBean;
import zenmemex.phonelawyer.allbean.serch.LawBean;
import zenmemex.phonelawyer.utils.MyUtil;

import org.jetbrains.annotations.NotNull;
import org.kymjs.kjframe.utils.DensityUtils;
import org.kymjs.kjframe.utils.KJLoger;

import adapters.BaseHighlightAdapter;
import adapters.BookListAdapter;
import adapters.BookSeriesAdapter;
import adapters.MaterialListAdapter;
import fg.AudioPlayListener;
import app.config.AppConstants;
import app.ui.dialog.CollectionDialog;

/**
 * @profile 全部界面
 */
public class SearchAllFragment extends BaseListFragment {
    public String TAG = "--FgtSearchAll--";
    /**
     * Created in initWidget, so it is null until the widget is built; every caller null-checks it.
     */
    public SearchAllAdapter adapter;
    /**
     * The latest results keyed by type key; the key picks both the section label and the child
     * adapter in bindItem.
     */
    public Map<Integer, BaseSearchBean> searchResults;
    public String highlightKeyword;
    /**
     * Set when results arrive before the list exists; initWidget checks it to replay the stored
     * results.
     */
    public boolean pendingUpdate = false;

    public SearchAllFragment() {
    }

    public SearchAllFragment(int type) {
        super(type);
    }

    /**
     * Shows the loading view only if the base class has created it; SearchAllAdapter.setData hides
     * it again when data lands.
     */
    @Override
    public void showLoading() {
        if (progressDialog != null) {
            MyUtil.setVisibilityIfChanged(progressDialog, View.VISIBLE);
            progressDialog.showLoading();
        }
    }

    /**
     * Besides the base refresh, the host activity redraws its own VIP views, but only when it is
     * an ActSearch.
     */
    @Override
    public void refreshVipState() {
        super.refreshVipState();
        if (getActivity() instanceof ActSearch) {
            ((ActSearch) getActivity()).refreshVipViews();
        }
    }

    public Map<Integer, BaseSearchBean> getResults() {
        return searchResults;
    }

    /**
     * The results and keyword are always stored first. If hasMore is still false, the call only
     * sets pendingUpdate and returns. initWidget sets hasMore to true and then calls this method
     * again with the stored values. So hasMore works as the gate that says the list and adapter
     * are ready.
     */
    public void setSearchResults(Map<Integer, BaseSearchBean> searchResults, String highlightKeyword) {
        this.searchResults = searchResults;
        this.highlightKeyword = highlightKeyword;//用于set高亮时需要的关键词
        if (!hasMore) {
            pendingUpdate = true;
            return;
        }
        if (adapter != null) {
            adapter.setData(searchResults, highlightKeyword);
        }
        // Tells the host whether the search came back empty, using the fragment's keyword rather
        // than the highlight keyword.
        onSearchChanged(getActivity(), keyword, MyUtil.isEmptyValue(searchResults));
    }


    @Override
    public void onUpdateVip() {
        super.onUpdateVip();
        refreshVipState();
    }

    @Override
    public void reload() {

    }

    @Override
    public void clearResults() {
        super.clearResults();
    }

    @Override
    public void onAccountLose() {
        super.onAccountLose();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 400 && resultCode == 404) {
            reload();
        }
    }

    /**
     * Lets the adapter release the InfoAdapter it may have created, which carries audio playback.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (adapter != null) {
            adapter.onDestroy();
        }
    }

    /**
     * Redraws every section so rows that depend on login state are bound again.
     */
    @Override
    public void updateLoginInfo() {
        super.updateLoginInfo();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRefreshEmpty() {

    }

    /**
     * Order matters here. The adapter must be attached before hasMore becomes true, and
     * pendingUpdate is replayed only afterwards. If the order changed, the replay would reach
     * setSearchResults with a null adapter and drop the data.
     */
    @Override
    public void initWidget(View parentView) {
        super.initWidget(parentView);
        KJLoger.log(TAG, "getActivity = " + getActivity());
        progressDialog.setVisibility(View.GONE);
        // Pull-to-refresh and load-more are both turned off, because this page only shows the
        // fixed preview sections.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(false);
        listView.setDivider(new ColorDrawable(ContextCompat.getColor(getActivity(), R.color.f5f5f5)));
        MyUtil.setViewBackgroundColor(getActivity(), listView, R.color.f9f9f9);
        MyUtil.setViewBackgroundColor(getActivity(), parentLayout, R.color.f9f9f9);
        if (parentLayout != null) {
            // The container wraps its content so the page is only as tall as its sections, with
            // 11dp of padding on top and 2dp at the bottom.
            parentLayout.getLayoutParams().height = LinearLayout.LayoutParams.WRAP_CONTENT;
            parentLayout.setPadding(0, DensityUtils.dip2px(getActivity(), 11), 0, DensityUtils.dip2px(getActivity(), 2));
        }
        adapter = new SearchAllAdapter();
        listView.setAdapter(adapter);
        hasMore = true;
        if (pendingUpdate && searchResults != null) {
            setSearchResults(searchResults, highlightKeyword);
        }
        visibleToUser = true;
    }


    /**
     * Outer adapter for the results page: one row per map entry. Each row contains a ListView
     * whose adapter is held in a field per type and reused across binds.
     */
    public class SearchAllAdapter extends BaseAdapter {
        /**
         * Rows in the map's iteration order; entries with a null value are still kept.
         */
        public List<Map.Entry<Integer, BaseSearchBean>> entries = new ArrayList<>();
        public BookListAdapter articleAdapter;
        public BookSeriesAdapter bookAdapter;
        public InfoAdapter infoAdapter;
        public BookListAdapter ruleAdapter;
        public BookListAdapter subRuleAdapter;
        public MaterialListAdapter tableAdapter;
        public LawAdapter lawListAdapter;
        public CaseAdapter caseListAdapter;
        /**
         * Highlight keyword taken from setData; the book-like and InfoAdapter sections use it.
         */
        public String keyword;

        @Override
        public int getCount() {
            return entries == null ? 0 : entries.size();
        }

        @Override
        public Object getItem(int position) {
            return entries.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * A new row view and holder are inflated on each call, and convertView is ignored. Tapping
         * the count label asks an ActSearchBase host to switch to the page for this entry's type
         * key.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_search_all_type, null);
            view.setTag(new AllTypeHolder(view));
            AllTypeHolder holder = (AllTypeHolder) view.getTag();
            final Map.Entry<Integer, BaseSearchBean> entry = entries.get(position);
            holder.count.setOnClickListener(new View.OnClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onClick(View v) {
                    if (getActivity() instanceof ActSearchBase) {
                        ((ActSearchBase) getActivity()).onPageSelected(entry.getKey());
                    }
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            });
            bindItem(holder, entry);
            return view;
        }

        /**
         * A null map returns at once and leaves the current rows and count as they are. Otherwise
         * the rows are rebuilt, and the totals of the non-null beans are summed into a long. For
         * example, totals 3 and 5 with one null entry give showResultCount(8), yet all three
         * entries become rows.
         */
        public void setData(Map<Integer, BaseSearchBean> results, String highlightKeyword) {
            if (results == null) {
                return;
            }
            this.keyword = highlightKeyword;
            entries.clear();
            long total = 0;
            for (Map.Entry<Integer, BaseSearchBean> entry : results.entrySet()) {
                if (entry.getValue() != null) {
                    if (entry.getValue().getList() != null) {
                        // The list is cast to List here only for logging; a non-list value would
                        // fail at this cast.
                        KJLoger.log(TAG, "key = " + entry.getKey() + "  size = " + ((List<?>) entry.getValue().getList()).size() + " total=" + entry.getValue().getTotal());
                    }
                    total += entry.getValue().getTotal();
                }
                entries.add(entry);
            }
            showResultCount(total);
            notifyDataSetChanged();
            // Data has arrived, so the loading view from showLoading is hidden.
            if (progressDialog != null) {
                MyUtil.setVisibilityIfChanged(progressDialog, View.GONE);
            }
        }


        /**
         * 设置资料馆中的资源是否被收藏
         *
         * @param materialId 资源id
         * @param isHouse    是否收藏
         */
        public final void setMaterialHouse(String materialId, boolean isHouse) {
            // Every material whose id equals materialId is updated, so duplicates all change. This
            // relies on infoAdapter already existing, which holds because it is called only from
            // InfoAdapter's own collection listener.
            if (TextUtils.isEmpty(materialId)) {
                return;
            }
            List<Material> materials = infoAdapter.getMaterials();
            for (Material material : materials) {
                if (material.getId() != null && material.getId().equals(materialId)) {
                    material.setHouse(isHouse);
                }
            }
        }

        /**
         * 初始化InfoAdapter
         */
        public final void initInfoAdapter(List<Material> materials) {
            // Collection changes update the matching material's saved flag, redraw the list and
            // set the global AppConstants.isPaused flag. Folder creation and cancel do nothing.
            infoAdapter = new InfoAdapter(getActivity(), materials, null, 0, true, new CollectionDialog.CollectionListener() {
                @Override
                public void onCollectionAdded(String materialId) {
                    setMaterialHouse(materialId, true);
                    infoAdapter.notifyDataSetChanged();
                    AppConstants.isPaused = true;
                }
                @Override
                public void onCollectionRemoved(String materialId) {
                    setMaterialHouse(materialId, false);
                    infoAdapter.notifyDataSetChanged();
                    AppConstants.isPaused = true;
                }
                @Override
                @TargetApi(17)
                public void onCreateNewFolder() {

                }

                @Override
                @TargetApi(17)
                public void onCancelled() {

                }
            });
            // The shared dialog is shown while audio prepares. Start, completion and error all
            // dismiss it; pause and info events leave it as it is.
            infoAdapter.setPlaybackListener(new AudioPlayListener() {
                @Override
                public void onPlayLoading(Audio audio) {//开始准备播放
                    KJLoger.log(TAG, "onPrepare");
                    showDialog();
                }

                @Override
                public void onPlayPause(Audio audio) {
                }

                @Override
                public void onPlayComplete(Audio audio) {//播放完成
                    KJLoger.log(TAG, "onCompletion");
                    dismissDialog();
                }

                @Override
                public void onPlayStart(Audio audio) {
                    KJLoger.log(TAG, "onPlay");
                    dismissDialog();
                }

                @Override
                public void onInfo(MediaPlayer mp, int what, int extra) {

                }

                @Override
                public void onError(MediaPlayer mp, int what, int extra) {
                    dismissDialog();
                }
            });

        }

        public SearchAllAdapter() {
        }

        /**
         * Only InfoAdapter is released; the other child adapters need no teardown here.
         */
        public void onDestroy() {
            if (infoAdapter != null) {
                infoAdapter.release();
            }
        }

        /**
         * The type label is set before the null check, so a row with a null bean still shows its
         * type name. Its count and nested list stay as inflated, and no click listener is
         * attached.
         */
        public final void bindItem(@NotNull final AllTypeHolder holder, @NotNull Map.Entry<Integer, BaseSearchBean> entry) {
            final int type = entry.getKey();
            MyUtil.setTextRes(holder.sourceType, MyUtil.getTypeNameResId(type));
            final BaseSearchBean searchBean = entry.getValue();
            if (searchBean == null) {
                return;
            }
            // The count is built as HTML: the bean's total string in a colored font tag, followed
            // by the unit suffix for the key. For example, key 7 with total string 12 gives the
            // prefix, a colored 12, then the suffix for 7. An unknown key gets an empty suffix.
            holder.count.setText(Html.fromHtml("共<font color = #ff6012>" + searchBean.getTotalStr() + "</>" + getUnitSuffix(type)));
            final List<?> list = (List<?>) searchBean.getList();
            // 法规、案例和资料列表用页面的关键词高亮，其余用结果附带的关键词
            switch (type) {
                case 1: {
                    // Each child adapter is created on first use and refilled on later binds, so
                    // each field holds one adapter for the whole page.
                    if (lawListAdapter == null) {
                        lawListAdapter = new LawAdapter();
                    }
                    lawListAdapter.setLaws((List<LawBean>) list);
                    lawListAdapter.setKeywords(SearchAllFragment.this.keyword);
                    holder.listView.setAdapter(lawListAdapter);
                    break;
                }
                case 2: {
                    if (caseListAdapter == null) {
                        caseListAdapter = new CaseAdapter();
                    }
                    caseListAdapter.setCases((List<CaseBean>) list);
                    caseListAdapter.setKeywords(SearchAllFragment.this.keyword);
                    holder.listView.setAdapter(caseListAdapter);
                    break;
                }
                case 3: {
                    if (tableAdapter == null) {
                        // Compact mode is set only when the adapter is created, while hide-cover
                        // and keywords are applied on every bind.
                        tableAdapter = new MaterialListAdapter(getActivity(), (List<Material>) list, true);
                        tableAdapter.setCompactMode(true);
                    } else {
                        tableAdapter.setMaterials((List<Material>) list);
                    }
                    tableAdapter.setHideCover(true);
                    tableAdapter.setKeywords(SearchAllFragment.this.keyword);
                    holder.listView.setAdapter(tableAdapter);
                    break;
                }
                case 7: {
                    if (articleAdapter == null) {
                        articleAdapter = new BookListAdapter((List<Book>) list, getActivity(), 7, false);
                        articleAdapter.setSingleLineTitle(true);
                    } else {
                        articleAdapter.setBookList((List<Book>) list);
                    }
                    articleAdapter.setSelectable(true);
                    articleAdapter.setKeywords(keyword);
                    holder.listView.setAdapter(articleAdapter);
                    break;
                }
                case 6: {
                    if (bookAdapter == null) {
                        bookAdapter = new BookSeriesAdapter(getActivity());
                        bookAdapter.setSpaced(true);
                    }
                    bookAdapter.setBooks((List<Book>) list);
                    bookAdapter.setKeywords(keyword);
                    holder.listView.setAdapter(bookAdapter);
                    break;
                }
                case 4: {
                    // The layout resource and active flag are set only when the adapter is first
                    // built; later binds just swap in the new materials.
                    if (infoAdapter == null) {
                        //初始化InfoAdapter
                        initInfoAdapter((List<Material>) list);
                        infoAdapter.setLayoutResId(R.layout.fgt_find_listview_item_search);
                        infoAdapter.setActive(true);
                    } else {
                        infoAdapter.updateMaterials((List<Material>) list);
                    }
                    infoAdapter.setKeywords(keyword);
                    holder.listView.setAdapter(infoAdapter);
                    break;
                }
                // Keys 9 and 217 share one BookListAdapter constructed with 217, so binding either
                // key refills that same adapter.
                case 9:
                case 217: {
                    if (subRuleAdapter == null) {
                        subRuleAdapter = new BookListAdapter((List<Book>) list, getActivity(), 217, false);
                    } else {
                        subRuleAdapter.setBookList((List<Book>) list);
                    }
                    subRuleAdapter.setKeywords(keyword);
                    holder.listView.setAdapter(subRuleAdapter);
                    break;
                }
                // Keys 8 and 117 likewise share one BookListAdapter constructed with 117.
                case 8:
                case 117: {
                    if (ruleAdapter == null) {
                        ruleAdapter = new BookListAdapter((List<Book>) list, getActivity(), 117, false);
                    } else {
                        ruleAdapter.setBookList((List<Book>) list);
                    }
                    ruleAdapter.setKeywords(keyword);
                    holder.listView.setAdapter(ruleAdapter);
                    break;
                }

            }
            // Clicks read from the bean list captured for this row, not from the child adapter's
            // copy. The key is normalized first, then the matching branch casts the item and takes
            // its id and title. A null item only records the click and returns. A key matching no
            // branch still calls createIntent with empty id and title. The Sensors Data click
            // tracking runs on every path.
            holder.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                @SensorsDataInstrumented
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Object dataObj = list.get(position);
                    int searchType = MyUtil.normalizeSearchType(type);
                    String itemId = "", title = "";
                    switch (searchType) {
                        case 1:
                            LawBean lawBean = (LawBean) dataObj;
                            if (lawBean == null) {
                                SensorsDataAutoTrackHelper.trackListView(parent, view, position);
                                return;
                            }
                            itemId = lawBean.getDocId();
                            title = lawBean.getTitleCn();
                            break;
                        case 2:
                            CaseBean caseBean = (CaseBean) dataObj;
                            if (caseBean == null) {
                                SensorsDataAutoTrackHelper.trackListView(parent, view, position);
                                return;
                            }
                            itemId = caseBean.getDocId();
                            title = caseBean.getTitleCn();
                            break;
                        case 6:
                        case 7:
                        case 8:
                        case 9:
                        case 117:
                        case 217:
                            Book book = (Book) dataObj;
                            if (book == null) {
                                SensorsDataAutoTrackHelper.trackListView(parent, view, position);
                                return;
                            }
                            itemId = book.getId();
                            title = book.getTitleCn();
                            break;
                        case 3:
                        case 4:
                            Material material = (Material) dataObj;
                            if (material == null) {
                                SensorsDataAutoTrackHelper.trackListView(parent, view, position);
                                return;
                            }
                            itemId = material.getId();
                            title = material.getTitleCn();
                            break;
                    }
                    MyUtil.createIntent(getActivity(),searchType, itemId, title, "", "", false);
                    SensorsDataAutoTrackHelper.trackListView(parent, view, position);
                }
            });
        }


        /**
         * Maps each type key to the unit text shown after the total; keys not listed return an
         * empty string.
         */
        public final String getUnitSuffix(int type) {
            String suffixStr = "";
            switch (type) {
                case 1:
                    suffixStr = "条";
                    break;
                case 2:
                case 3:
                case 4:
                case 6:
                case 9:
                case 217:
                    suffixStr = "个";
                    break;
                case 7:
                    suffixStr = "本";
                    break;
                case 8:
                case 117:
                    suffixStr = "篇";
                    break;
            }
            return suffixStr;
        }

        public class AllTypeHolder {
            public ListView listView;
            public TextView sourceType;
            public TextView count;

            public AllTypeHolder(View view) {
                listView = (ListView) view.findViewById(R.id.listviewId);
                sourceType = (TextView) view.findViewById(R.id.source_type);
                count = (TextView) view.findViewById(R.id.count);
            }
        }
    }

    /**
     * Renders case rows with highlighted titles and a bracketed line of court, case number and
     * judgement date. Views are recycled through the holder stored in each view's tag.
     */
    public  class CaseAdapter extends BaseHighlightAdapter {

        public List<CaseBean> cases = new ArrayList<>();

        @Override
        public int getCount() {
            return cases == null ? 0 : cases.size();
        }

        @Override
        public Object getItem(int i) {
            return cases.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            CaseHolder holder;
            if (view == null) {
                view = LayoutInflater.from(getActivity()).inflate(R.layout.item_law_case, null);
                holder = new CaseHolder(view);
                view.setTag(holder);
            } else {
                holder = (CaseHolder) view.getTag();
            }
            CaseBean caseBean = cases.get(i);
            setHtmlText(holder.title, caseBean.getHighLightTitle(), caseBean.getTitleCn());
            // Empty fields are dropped by formatBracketed. For example, court A, an empty number
            // and date B give "[A][B]".
            String describe = formatBracketed(caseBean.getCourtName()) +
                    formatBracketed(caseBean.getCaseNumber()) +
                    formatBracketed(caseBean.getJudgementDate());
            setHighlightText(getActivity(), holder.describe, describe);
            return view;
        }

        /**
         * Copies into its own list, so a null or empty input simply leaves the adapter empty
         * rather than null.
         */
        public void setCases(List<CaseBean> cases) {
            this.cases.clear();
            if (MyUtil.isNotEmpty(cases)) {
                this.cases.addAll(cases);
            }
        }

        public class CaseHolder {
            public TextView title;
            public TextView describe;

            public CaseHolder(View view) {
                title = (TextView) view.findViewById(androidx.media.R.id.title);
                describe = (TextView) view.findViewById(R.id.describe);
                // The label area of the shared law/case layout is hidden for cases, since only law
                // rows use those labels.
                MyUtil.setVisibilityIfChanged(view.findViewById(R.id.label_lay), View.GONE);
            }
        }
    }

    /**
     * Renders law rows: two optional labels come from the version flag, then a highlighted title,
     * then a bracketed line of authority, number, date and effect status.
     */
    public class LawAdapter extends BaseHighlightAdapter {
        public List<LawBean> laws = new ArrayList<>();

        @Override
        public int getCount() {
            return laws == null ? 0 : laws.size();
        }

        @Override
        public Object getItem(int i) {
            return laws.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            LawHolder holder;
            if (view == null) {
                view = LayoutInflater.from(getActivity()).inflate(R.layout.item_law_case, null);
                holder = new LawHolder(view);
                view.setTag(holder);
            } else {
                holder = (LawHolder) view.getTag();
            }
            LawBean lawBean = laws.get(i);
            // Both labels are derived from the same version flag by the MyUtil checks of those
            // names, and they can be shown together.
            boolean youzhang = MyUtil.isValidPhone(lawBean.getVersionFlag());
            boolean jjb = MyUtil.endsWithOne(lawBean.getVersionFlag());
            MyUtil.setVisibilityIfChanged(holder.youzhangLabel, youzhang ? View.VISIBLE : View.GONE);
            MyUtil.setVisibilityIfChanged(holder.jjbLabel, jjb ? View.VISIBLE : View.GONE);
            LinearLayout.LayoutParams jjbLp = (LinearLayout.LayoutParams) holder.jjbLabel.getLayoutParams();
            if (jjbLp != null) {
                // The 5dp gap is applied only when both labels show, and is reset to 0 otherwise.
                // Without the reset, a recycled view would keep the gap from an earlier row.
                if (youzhang && jjb) {
                    jjbLp.leftMargin = DensityUtils.dip2px(getActivity(), 5);
                } else {
                    jjbLp.leftMargin = 0;
                }
            }
            String title = lawBean.getTitle();
            // The highlighted title, the plain title and both label flags are all handed to the
            // base adapter.
            setTextWithIndent(holder.title, lawBean.getHighLightTitle(), title, youzhang, jjb);
            String formatBracketed = formatBracketed(lawBean.getIssuingAuthorityName()) +
                    formatBracketed(lawBean.getIssuingNumber()) +
                    formatBracketed(lawBean.getIssuingDate()) +
                    formatBracketed(lawBean.getEffectStatusName());
            setHighlightText(getActivity(), holder.describe, formatBracketed);
            return view;
        }

        /**
         * Like setCases, this copies into a list that stays non-null even when given null.
         */
        public void setLaws(List<LawBean> laws) {
            this.laws.clear();
            if (MyUtil.isNotEmpty(laws)) {
                this.laws.addAll(laws);
            }
        }

        public class LawHolder {
            public TextView title;
            public TextView describe;
            public View youzhangLabel;
            public View jjbLabel;

            public LawHolder(View view) {
                title = (TextView) view.findViewById(androidx.media.R.id.title);
                describe = (TextView) view.findViewById(R.id.describe);
                youzhangLabel = view.findViewById(R.id.label_youzhang);
                jjbLabel = view.findViewById(R.id.label_jjb);
            }

        }
    }

    /**
     * An empty value (by MyUtil.isEmptyValue) yields "" so that concatenated detail lines skip it.
     * Any other value is wrapped as "[value]", for example "X" becomes "[X]".
     */
    public final String formatBracketed(String info) {
        if (MyUtil.isEmptyValue(info)) {
            return "";
        } else {
            return String.format("[%s]", info);
        }
    }
}
