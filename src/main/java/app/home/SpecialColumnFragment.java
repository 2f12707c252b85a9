/*
 * Shows a paged list of Material entries from the COLUMN_LIST endpoint in a pull-to-refresh
 * XListView, four per page, and opens a detail screen when a row is tapped. initWidget builds the
 * list, footer and adapter, starts the first load and registers a receiver for two broadcasts.
 * onRefresh, onLoadMore, onActivityResult and that receiver all lead back to loadData or a redraw.
 * The materials list is shared with the adapter; a successful refresh clears it and other
 * successful loads append to it. The loading flag is set only when a reply shows there are no
 * further pages, and it stops onLoadMore from requesting more.
 */
package app.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.activitys.ActColumDetail;
import zenmemex.phonelawyer.allbean.InfoList;
import zenmemex.phonelawyer.allbean.Material;
import zenmemex.phonelawyer.customviews.MyProgressDialog;
import zenmemex.phonelawyer.utils.BaseHttp;
import zenmemex.phonelawyer.utils.MyUtil;
import zenmemex.phonelawyer.xlistview.XListView;

import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.KJLoger;

import adapters.MaterialListAdapter;
import app.config.AppConstants;
import app.common.ApiUrls;
import callback.ColumnListener;

public class SpecialColumnFragment extends BaseFragment2 implements XListView.XListViewListener {

    /**
     * Notified with onDataChanged(true) when the detail screen reports a change.
     */
    public ColumnListener listener;
    /**
     * Registered in initWidget and unregistered in onDestroyView.
     */
    public ColumnReceiver receiver;

    @BindView(id = R.id.listviewId)
    public XListView listView;

    @BindView(id = R.id.myprogressId)
    public MyProgressDialog progressDialog;

    public MaterialListAdapter adapter;

    /**
     * Created lazily by loadData and reused; onDestroyView drops it so the next load builds a new
     * one.
     */
    public BaseHttp http;

    public String logTag = "--FgtSpecialColumn--";

    /**
     * Set only in onSuccess. True means the last reply showed no more pages, either because fewer
     * than 4 items are loaded in total or because a later page came back empty; onLoadMore then
     * does nothing.
     */
    public boolean loading = false;

    /**
     * One-based page sent as pageNo; onFailure steps it back after a failed load-more.
     */
    public int pageIndex = 1;

    public List<Material> materials = new ArrayList<Material>();

    /**
     * An 8dp strip added below the rows, hidden until the first successful reply.
     */
    public View footerView;

    /**
     * True until the first successful reply, which then shows footerView.
     */
    public boolean firstLoad = true;

    public void refreshAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void setListener(ColumnListener listener) {
        this.listener = listener;
    }

    /**
     * Restarts at page 1 so the success path clears materials before adding the new page; the
     * loading view is shown after the request has been issued.
     */
    @Override
    public void onRefresh() {
        try {
            pageIndex = 1;
            loadData(true);
            progressDialog.showLoading();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLoadMore() {
        // With no network, the list indicators are stopped and nothing is requested.
        if (!MyUtil.isNetworkConnected(getActivity())) {
            MyUtil.showToast(getActivity(), R.string.no_intnet_tips);
            listView.stopRefresh();
            listView.stopLoadMore();
            return;
        }

        try {
            // pageIndex is raised only when another page is allowed, so a blocked call leaves it
            // unchanged.
            if (!loading) {
                pageIndex++;
                KJLoger.log(logTag, "刷新 的 pageIndex==" + pageIndex);
                loadData(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View inflaterView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fgt_order, container, false);
    }

    @Override
    public void initWidget(View parent) {
        super.initWidget(parent);

        listView.setDivider(new ColorDrawable(MyUtil.getColor(getActivity(), R.color.f5f5f5)));

        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);

        // The footer is built from a line layout and sized to an 8dp spacer with no padding,
        // matching the divider height set once replies arrive.
        footerView = getActivity().getLayoutInflater().inflate(R.layout.mine_lay_line, null);
        MyUtil.setViewBackgroundColor(getActivity(), footerView.findViewById(R.id.itemId), R.color.f5f5f5);
        footerView.findViewById(R.id.itemId).getLayoutParams().height = (int) (getActivity().getResources()
                .getDimension(R.dimen.afc_8dp));
        footerView.setPadding(0, 0, 0, 0);
        listView.addFooterView(footerView);
        footerView.setVisibility(View.GONE);

        listView.setFocusable(false);
        listView.setHeaderDividersEnabled(false);
        listView.setFooterDividersEnabled(false);

        // The adapter gets the same materials list that loadData fills; setMaterials later hands
        // it that list again.
        adapter = new MaterialListAdapter(getActivity(), materials, true);
        adapter.setTextSize(15);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onItemClick(AdapterView<?> arg0, View arg1, int index, long arg3) {
                // Positions outside 1 to materials.size() belong to the header or the footer and
                // open nothing.
                if (index < 1 || index > materials.size()) {
                    return;
                }
                Intent intent = new Intent(getActivity(), ActColumDetail.class);
                // the list view's header takes position 0
                intent.putExtra("id", "" + materials.get(index - 1).getId());
                // Request code 400 is the one onActivityResult reacts to; the id is passed as a
                // string.
                startActivityForResult(intent, 400);
                SensorsDataAutoTrackHelper.trackListView(arg0, arg1, index);
            }
        });

        // The first load uses refresh=false; with pageIndex at 1 and materials empty, it simply
        // appends the first page.
        loadData(false);

        // The receiver listens for a network-restored action and a column-status update action.
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_INTENET_FROM_NO_TO_HAS");
        filter.addAction("broadcast_action_update_column_list_status");
        receiver = new ColumnReceiver();
        registerBroadCast(receiver, filter);
    }

    @Override
    public void onAccountLose() {
        super.onAccountLose();
        refreshAdapter();
    }

    /**
     * Acts only on replies from the detail screen (request 400). Result 401 or 404 redraws the
     * rows and notifies the listener, and 404 also reloads from page 1.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        KJLoger.log(logTag, "requestCode = " + requestCode + " resultCode =  " + resultCode);
        if (requestCode == 400 && (resultCode == 401 || resultCode == 404)) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            if (listener != null) {
                listener.onDataChanged(true);
            }
            if (resultCode == 404) {
                onRefresh();
            }
        }
    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();

        // The receiver and HTTP helper go away with the view; loadData recreates the helper if the
        // fragment loads again.
        if (receiver != null) {
            getActivity().unregisterReceiver(receiver);
        }

        if (http != null) {
            http.f();
            http = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Sends a page request for pageIndex with a page size of 4 and handles the reply; on success,
     * refresh=true replaces the list and false appends to it.
     */
    public final void loadData(final boolean refresh) {
        if (http == null) {
            http = new BaseHttp();
        }
        http.addParam("pageSize", 4);
        http.addParam("pageNo", pageIndex);

        // userId is sent only while AppConstants.loggedIn is true.
        if (AppConstants.loggedIn) {
            // Parameters are added to the reused http object on each call, before the request is
            // sent.
            http.addParam("userId", AppConstants.currentUserId);
        }

        http.requestWithDefaultParams(ApiUrls.COLUMN_LIST, new HttpCallBack() {

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);

                // A failed load-more steps pageIndex back so the next pull asks for the same page.
                // Example: if page 3 fails, pageIndex returns to 2, and the next load-more
                // requests page 3 again.
                if (!refresh && pageIndex > 1) {
                    pageIndex--;
                }

                listView.stopLoadMore();
                listView.stopRefresh();

                // Existing rows are kept on failure; the error view appears only when there is
                // nothing to show.
                if (materials != null && materials.size() > 0) {
                    progressDialog.setVisibility(View.GONE);
                } else {
                    progressDialog.showRequestError();
                }
            }

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);

                listView.stopLoadMore();
                listView.stopRefresh();

                // The first good reply reveals the footer spacer; the 8dp divider height is then
                // applied on every successful reply.
                if (firstLoad) {
                    footerView.setVisibility(View.VISIBLE);
                    listView.setDividerHeight(
                            (int) (getActivity().getResources().getDimension(R.dimen.afc_8dp)));
                    firstLoad = false;
                }
                listView.setDividerHeight(
                        (int) (getActivity().getResources().getDimension(R.dimen.afc_8dp)));

                KJLoger.log(logTag, "请求成功  数据为：" + t);

                Gson gs = new Gson();
                // A body that cannot be parsed shows the error view.
                InfoList infoList;
                try {
                    infoList = gs.fromJson(t, InfoList.class);
                } catch (JsonParseException e) {
                    progressDialog.showRequestError();
                    return;
                }
                if (infoList != null) {
                    // State 100 is the only accepted result; any other state, a null parse result
                    // or unparseable JSON shows the error view.
                    if (infoList.getState() == 100) {


                        List<Material> temps = infoList.getData();

                        if (refresh) {
                            materials.clear();
                        }

                        if (temps != null && temps.size() > 0) {
                            materials.addAll(temps);
                            // The check counts all loaded items, not just this page. Example: a
                            // refresh returning 3 items leaves 3 < 4, so loading becomes true and
                            // loading more is turned off. Page 1 with 4 items plus page 2 with 1
                            // gives 5, so loading more stays on.
                            if (materials.size() < 4) {
                                loading = true;
                                listView.setPullLoadEnable(false);
                            } else {
                                loading = false;
                                listView.setPullLoadEnable(true);
                            }
                        } else {
                            // An empty later page marks the end; an empty first page leaves
                            // loading as it was.
                            if (pageIndex > 1) {
                                loading = true;
                            }
                        }

                        adapter.setMaterials(materials);

                        progressDialog.setVisibility(View.GONE);

                        // The last-page toast appears only past page 1, so a short first page ends
                        // without one.
                        if (loading) {
                            listView.setPullLoadEnable(false);
                            if (pageIndex > 1) {
                                MyUtil.showToastOnMain(getActivity(), "已是最后一页");
                            }
                        }

                    } else {
                        progressDialog.showRequestError();
                    }
                } else {
                    progressDialog.showRequestError();
                }
            }
        });
    }

    /**
     * Builds four hardcoded Material entries with formats 1 to 4, each with a category, title and
     * brief, in a new local list separate from the materials field.
     */
    public final List<Material> buildSampleList() {

        // 试试做个简单的列表 ，试试展示效果
        List<Material> materials = new ArrayList<Material>();

        Material material = new Material();
        material.setFormat(1);
        material.setCategoryName("看法");
        material.setTitleCn("法律之门(第8版)信奉的哲学");
        material.setBrief("法律判决应当经由询问而生成，而一个纠纷的所有方面都应当被检视，以便获取最广博、最特别的观点。而一个纠纷...");
        materials.add(material);

        Material material2 = new Material();
        material2.setFormat(2);
        material2.setCategoryName("采访");
        material2.setTitleCn("从险资举牌看股市里的法律规则");
        material2
                .setBrief("15年后半年“宝能系”举牌万科掀起了宝资举牌A股的收购大战，2016年牌奇兵们携巨资冲进上市公司市场，许多制造...");
        materials.add(material2);

        Material material3 = new Material();
        material3.setFormat(3);
        material3.setCategoryName("资讯");
        material3.setTitleCn("包养签3千万协议，诉讼中的第三人");
        material3.setBrief("根据南方网，在生意场上，老王一度是个成功商人的典范。而在情场上，他也春风得意，娶了个小他近10岁的能干媳...");
        materials.add(material3);

        Material material4 = new Material();
        material4.setFormat(4);
        material4.setCategoryName("问答");
        material4.setTitleCn("环保部回应重污染天气治理？");
        material4
                .setBrief("中新网3月9日电 重污染天气怎么治？公众何时能看到重污染天气好转？新环保法执行偏软？“红顶中介”治理成效如何......环保部部长陈吉宁今日下午在全国人大五次会议新闻...");
        materials.add(material4);

        return materials;
    }

    /**
     * Handles the two actions registered in initWidget.
     */
    public class ColumnReceiver extends BroadcastReceiver {

        public ColumnReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // A status update only redraws the rows already loaded.
            if (intent.getAction().equals("broadcast_action_update_column_list_status")) {
                KJLoger.log(logTag, "收到更新广播");
                refreshAdapter();
            } else if (intent.getAction().equals("ACTION_INTENET_FROM_NO_TO_HAS")) {
                // 当无网切换到网络 的时候
                if (materials == null || materials.size() == 0) {
                    // A full reload from page 1 happens only when the list is empty; an existing
                    // list is kept as it is.
                    onRefresh();
                }
            }
        }
    }

}
