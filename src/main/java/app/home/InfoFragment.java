/*
 * A paged list of materials. loadData asks ApiUrls.INFO_LIST for pages of five through one lazily
 * created BaseHttp, parses the reply with Gson into InfoList, and either replaces or extends the
 * materials list that the InfoAdapter shares. Pull-to-refresh resets pageIndex to 1 and replaces
 * the list. Load-more moves to the next page and steps back if the request fails. Adapter
 * callbacks update each material's collection flag and show or hide the loading dialog around
 * audio playback. Two broadcasts trigger a refresh, item clicks open a detail screen with request
 * code 400, and pause, resume and destroy are passed on to the adapter.
 */
package app.home;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.activitys.ActInfoDetail;
import zenmemex.phonelawyer.activitys.ActMaterialList;
import zenmemex.phonelawyer.activitys.MainActivity;
import zenmemex.phonelawyer.adapter.InfoAdapter;
import zenmemex.phonelawyer.allbean.Audio;
import zenmemex.phonelawyer.allbean.InfoList;
import zenmemex.phonelawyer.allbean.Material;
import zenmemex.phonelawyer.customviews.MyProgressDialog;
import zenmemex.phonelawyer.utils.BaseHttp;
import zenmemex.phonelawyer.utils.MyUtil;
import zenmemex.phonelawyer.xlistview.XListView;

import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.KJLoger;

import app.common.ApiUrls;
import app.config.AppConstants;
import app.ui.dialog.CollectionDialog;
import fg.AudioPlayListener;
import callback.ColumnListener;

/**
 * 资讯页
 */
@Deprecated
public class InfoFragment extends BaseFragment2 implements XListView.XListViewListener {

    /**
     * onAttach sets at most one of these two, depending on the isMain argument. Both stay null
     * when no arguments were supplied.
     */
    public MainActivity mainActivity;
    public ActMaterialList materialListActivity;
    public boolean mainMode;// 是否是首页
    public List<Material> materials = new ArrayList<Material>();// 资讯集合
    public boolean noMoreData = false;// 没有更多数据
    public int pageIndex = 1;// 当前刷新数据的页数
    /**
     * Tag for every KJLoger line written by this fragment.
     */
    public String logTag = "--FgtInfo--";


    @BindView(id = R.id.topLineId)
    public View topLineView;// 资讯顶部条占位图
    @BindView(id = R.id.listviewId)
    public XListView listView;// 列表控件
    /**
     * Built in initWidget around the same materials list object, so changes to that list show
     * after a notify call.
     */
    public InfoAdapter adapter;// 列表适配器
    /**
     * Created on the first loadData and reused for later pages. onDestroy calls f() on it and
     * clears the field.
     */
    public BaseHttp http;

    @BindView(id = R.id.myprogressId)
    public MyProgressDialog progressDialog;// 等待滚轴
    public InfoBroadcastReceiver receiver;// 广播接收器
    /**
     * A spacer footer, added hidden and made visible after the first successful load.
     */
    public View footerView;// ListView脚布局

    /**
     * Updates every material whose id matches, including duplicates from different pages. An empty
     * id returns early, and materials with no id never match.
     */
    public void setMaterialHouse(String materialId, boolean isHouse) {
        if (TextUtils.isEmpty(materialId))
            return;
        for (Material m : materials) {
            if (m.getId() != null && m.getId().equals(materialId)) {
                m.setHouse(isHouse);
            }
        }
    }

    /**
     * Time of the last accepted item click, used to drop any click within 500 ms of it.
     */
    public long lastClickTime;
    /**
     * Set by the adapter's position listener.
     */
    public int playPosition;// 当前的播放位置
    public boolean firstLoad = true;// 首次加载成功前为true

    /**
     * 加载资讯数据
     */
    public void loadData(final boolean isFresh) {

        if (http == null)
            http = new BaseHttp();
        // pageNo is read from pageIndex at call time, so onRefresh and onLoadMore must set
        // pageIndex before they call this.
        http.addParam("pageNo", pageIndex);
        http.addParam("pageSize", "5");
        http.requestWithDefaultParams(ApiUrls.INFO_LIST, new HttpCallBack() {

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                KJLoger.log(logTag, " errorNo = " + errorNo + " strMsg " + strMsg);
                if (!isFresh && pageIndex > 1)// 加载更多失败，页数回退以便重试同一页
                    pageIndex--;
                // Both stop calls run whichever gesture started the request, so neither the header
                // nor the footer keeps spinning.
                listView.stopRefresh();
                listView.stopLoadMore();
                MyUtil.showToastOnMain(getActivity(), "请求失败");
                if (materials != null && materials.size() > 0)// 如果数据在，那么隐藏等待滚轴
                    progressDialog.setVisibility(View.GONE);
                else// 如果数据不在，那么显示失败状态
                    progressDialog.showRequestError();
            }

            @Override
            public void onSuccess(String responseBody) {
                // Only the first successful response shows the footer and sets the divider height
                // to the afc_8dp dimension.
                if (firstLoad) {
                    footerView.setVisibility(View.VISIBLE);
                    listView.setDividerHeight((int) InfoFragment.this.getActivity().getResources()
                            .getDimension(R.dimen.afc_8dp));
                    firstLoad = false;
                }
                listView.stopRefresh();
                listView.stopLoadMore();
                super.onSuccess(responseBody);
                KJLoger.log(logTag, " 数据 = " + responseBody);

                // For an empty body, fromJson returns null, which leads to the error state in the
                // final else.
                InfoList infoList = new Gson().fromJson(responseBody, InfoList.class);
                if (infoList != null) {
                    // 100 is the only state treated as success. Any other value shows the error
                    // view, even when older items are already on screen.
                    if (infoList.getState() == 100) {
                        List<Material> materialList = infoList.getData();
                        if (isFresh)// 刷新或者下拉刷新要清除所有之前的旧数据
                            materials.clear();

                        // Example: refreshing page 1 with five items replaces the list and turns
                        // load-more on. If page 2 then comes back empty, noMoreData is set,
                        // load-more is turned off and the last-page toast appears. An empty page 1
                        // leaves noMoreData as it was.
                        if (materialList != null && materialList.size() > 0) {
                            materials.addAll(materialList);
                            noMoreData = false;
                            listView.setPullLoadEnable(true);
                        } else {
                            if (pageIndex > 1)
                                noMoreData = true;
                        }
                        // The adapter receives the same list object it was constructed with.
                        adapter.updateMaterials(materials);
                        progressDialog.setVisibility(View.GONE);
                        if (noMoreData) {
                            listView.setPullLoadEnable(false);
                            MyUtil.showToastOnMain(getActivity(), "已是最后一页");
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

    public void refreshAdapter() {
        if (adapter != null)
            adapter.notifyDataSetChanged();
    }

    @BindView(id = R.id.alpha_bgId)
    public View alphaBackground;


    /**
     * Told about data changes when the detail screen returns result 401.
     */
    public ColumnListener callback;

    public void setCallback(ColumnListener callback) {
        this.callback = callback;
    }

    @Override
    public void onRefresh() {

        try {
            // pageIndex is reset before loadData reads it, so the request asks for page 1, and the
            // success handler clears the list.
            pageIndex = 1;
            loadData(true);
            progressDialog.showLoading();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLoadMore() {

        try {
            // With no network, both pull states are stopped so the list does not keep spinning,
            // and pageIndex is left unchanged.
            if (!MyUtil.isNetworkConnected(getActivity())) {
                MyUtil.showToast(getActivity(), R.string.no_intnet_tips);
                listView.stopRefresh();
                listView.stopLoadMore();
                return;
            }
            // Example: at page 2 a pull moves to page 3 and requests it. If that request fails,
            // onFailure brings pageIndex back to 2 so the next pull retries page 3.
            if (!noMoreData) {
                pageIndex++;
                KJLoger.log(logTag, "刷新 的 pageIndex==" + pageIndex);
                loadData(false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public View inflaterView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fgt_order, container, false);
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    @Override
    public void initData() {
        super.initData();


    }

    @Override
    public void initWidget(View parentView) {
        super.initWidget(parentView);
        // Sets the header title text through changeText.
        changeText("资讯");
        listView.setDivider(new ColorDrawable(MyUtil.getColor(getActivity(), R.color.f5f5f5)));

        // The footer is one row whose background and height match the dividers. It stays hidden
        // until the first successful response.
        footerView = getActivity().getLayoutInflater().inflate(R.layout.mine_lay_line, null);
        MyUtil.setViewBackgroundColor(getActivity(), footerView.findViewById(R.id.itemId), R.color.f5f5f5);
        footerView.findViewById(R.id.itemId).getLayoutParams().height =
                (int) getActivity().getResources().getDimension(R.dimen.afc_8dp);
        footerView.setPadding(0, 0, 0, 0);
        listView.addFooterView(footerView);
        footerView.setVisibility(View.GONE);


        listView.setPullRefreshEnable(true);
        // Load-more stays off until a page with items arrives in onSuccess.
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);

        listView.setFocusable(false);
        listView.setHeaderDividersEnabled(false);
        listView.setFooterDividersEnabled(false);

        adapter = new InfoAdapter(getActivity(), materials, topLineView, 0, true,
                new CollectionDialog.CollectionListener() {
                    @Override
                    public void onCollectionAdded(final String materialId) {
                        // Outside the main screen, AppConstants.isPaused is set after an item is
                        // collected. onCollectionRemoved does the same.
                        if (!mainMode) {
                            AppConstants.isPaused = true;
                        }
                        setMaterialHouse(materialId, true);

                        adapter.notifyDataSetChanged();

                    }

                    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
                    @Override
                    public void onCancelled() {

                        // Cancelling shows the shadow of whichever host activity onAttach
                        // recorded, and onCreateNewFolder hides it. If that host is null, nothing
                        // changes.
                        if (mainMode) {
                            if (mainActivity != null)
                                mainActivity.setShadowVisible(true);
                        } else {
                            if (materialListActivity != null)
                                materialListActivity.setShadowVisible(true);
                        }

                    }

                    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
                    @Override
                    public void onCreateNewFolder() {

                        if (mainMode) {
                            if (mainActivity != null)
                                mainActivity.setShadowVisible(false);
                        } else {
                            if (materialListActivity != null)
                                materialListActivity.setShadowVisible(false);
                        }
                    }

                    @Override
                    public void onCollectionRemoved(String materialId) {
                        setMaterialHouse(materialId, false);
                        adapter.notifyDataSetChanged();
                        if (!mainMode) {
                            AppConstants.isPaused = true;
                        }

                    }
                });
        listView.setAdapter(adapter);
        // showDialog runs when audio starts loading, and dismissDialog runs on play start or on
        // error.
        adapter.setPlaybackListener(new AudioPlayListener(
        ) {

            @Override
            public void onPlayLoading(Audio audio) {
                KJLoger.log(logTag, "onPrepare");
                showDialog();
            }

            @Override
            public void onPlayPause(Audio audio) {

            }

            @Override
            public void onPlayComplete(Audio audio) {
                KJLoger.log(logTag, "onCompletion");
            }

            @Override
            public void onPlayStart(Audio audio) {
                KJLoger.log(logTag, "onPlay");
                dismissDialog();
            }

            @Override
            public void onError(MediaPlayer player, int what, int extra) {
                dismissDialog();
            }

            @Override
            public void onInfo(MediaPlayer player, int what, int extra) {

            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicks within 500 ms of the last accepted click are dropped. lastClickTime is
                // only updated after the bounds check passes.
                if (Math.abs(System.currentTimeMillis() - lastClickTime) <= 500) {
                    return;
                }
                // Rejects the header at position 0 and the footer. With five materials the footer
                // sits at position 6, and 6 - 1 = 5 >= 5 rejects it.
                if (position - 1 < 0 || position - 1 >= materials.size()) {
                    return;
                }
                lastClickTime = System.currentTimeMillis();
                //注意position要减一 因为有一个headview
                Material m = materials.get(position - 1);
                Intent intent = new Intent(getActivity(), ActInfoDetail.class);
                intent.putExtra("model", m);
                intent.putExtra("id", m == null ? null : m.getId());
                // The request goes through the host activity, so the activity's result handling
                // decides whether code 400 reaches this fragment's onActivityResult.
                getActivity().startActivityForResult(intent, 400);
            }
        });

        // The first load runs before any broadcast receiver is registered.
        loadData(true);

        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_INTENET_FROM_NO_TO_HAS");// 无网络到有网络
        filter.addAction("broadcast_action_update_info_list_status");//普通更新资讯列表

        receiver = new InfoBroadcastReceiver();
        // The update broadcast always refreshes. The network-restored broadcast refreshes only
        // when the list is empty.
        registerBroadCast(receiver, filter);

        adapter.setPositionListener(new InfoAdapter.PositionListener() {
            @Override
            public void onPositionSelected(int position) {
                KJLoger.log(logTag, "播放位置playPosition：" + playPosition);
                // The log line above prints the previous position, because it runs before this
                // assignment.
                playPosition = position;
            }
        });

    }

    @Override
    public void onAccountLose() {
        super.onAccountLose();
        // Redraws the rows from the current materials without a new request.
        refreshAdapter();

    }

    public class InfoBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            // Refreshing here resets the list to page 1, even when later pages had already been
            // loaded.
            if (intent.getAction().equals("broadcast_action_update_info_list_status")) {
                KJLoger.log(logTag, "收到更新广播");
                onRefresh();
                return;
            }

            if (intent.getAction().equals("ACTION_INTENET_FROM_NO_TO_HAS")) {
                if ((materials == null) || (materials.size() == 0))
                    onRefresh();
            }

        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        KJLoger.log(logTag, "requestCode = " + requestCode + " resultCode =  " + resultCode);
        // A 400/401 result tells the callback and redraws without reloading. A 1/300 result passes
        // the returned position to the adapter, using 0 when the extra is missing.
        if (requestCode == 400 && resultCode == 401) {
            if (callback != null) {
                callback.onDataChanged(true);
            }
            refreshAdapter();
        } else if (requestCode == 1 && resultCode == 300) {
            // Reads the position extra from data.
            int position = data.getIntExtra("position", 0);
            KJLoger.log(logTag, "返回进度：" + position);
            adapter.updatePlayPosition(position);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // With no arguments, mainMode stays false and neither host field is set. The casts throw
        // ClassCastException if the host is not the expected activity type.
        Bundle bundle = getArguments();
        if (bundle != null) {
            mainMode = bundle.getBoolean("isMain");
            if (mainMode) {
                mainActivity = (MainActivity) activity;
            } else {
                this.materialListActivity = (ActMaterialList) activity;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Once http is cleared, a later loadData creates a new BaseHttp.
        if (http != null) {
            http.f();
            http = null;
        }
        if (adapter != null) {
            adapter.onDestroyHook();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The adapter's pause, resume and destroy hooks follow this fragment's lifecycle, and each
        // is skipped until initWidget has built the adapter.
        if (adapter != null) {
            adapter.onPauseHook();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (adapter != null) {
            adapter.onResumeHook();
        }


    }

}
