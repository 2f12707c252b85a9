/*
 * Searches columns, shown as Material rows, through the same HttpUtil.searchBooks call and a
 * Gson-parsed SerchInfoResponse, using the type field that initData sets to 3. Results are paged
 * into materialList. search, onKeywordChanged and loadFirstPage reload page 1, loadNextPage
 * appends the next page, and one callback pair handles both cases. Besides the list and the count,
 * each reply reports emptiness to notifyBookTab and onSearchChanged. Clicking a row opens
 * ActColumDetail, and a 401 result from that screen redraws the rows; pendingLoad holds a refresh
 * requested before progressDialog exists.
 */
package app.booksearch;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AdapterView;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

import adapters.MaterialListAdapter;
import callback.HttpCallback;
import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.activitys.ActColumDetail;
import zenmemex.phonelawyer.allbean.Material;
import zenmemex.phonelawyer.allbean.serch.SearchInfoEntity;
import zenmemex.phonelawyer.allbean.serch.SerchInfoResponse;
import zenmemex.phonelawyer.utils.HttpUtil;
import zenmemex.phonelawyer.utils.MyUtil;

import org.kymjs.kjframe.utils.KJLoger;

/**
 * 搜索专栏列表
 */
public class SearchColumnFragment extends BaseSearchFragment {
    public String searchColumnLogTag = "--FgtSearchColumn--";
    public ArrayList<Material> materialList = new ArrayList<>();
    public MaterialListAdapter columnAdapter;
    /**
     * Cleared by the first successful reply; within this class it changes otherwise only through
     * setFirstPage.
     */
    public boolean firstPage = true;
    public boolean pendingLoad;

    /**
     * With no argument, type is left to initData.
     */
    public SearchColumnFragment() {}

    /**
     * Static accessors that let the anonymous callbacks reach this fragment's state through
     * SearchColumnFragment.this.
     */
    public static ArrayList<Material> getMaterialList(SearchColumnFragment fragment) {
        return fragment.materialList;
    }

    public static boolean isFirstPage(SearchColumnFragment fragment) {
        return fragment.firstPage;
    }

    public static boolean setFirstPage(SearchColumnFragment fragment, boolean firstPage) {
        fragment.firstPage = firstPage;
        return firstPage;
    }

    public static String getLogTag(SearchColumnFragment fragment) {
        return fragment.searchColumnLogTag;
    }

    public static MaterialListAdapter getColumnAdapter(SearchColumnFragment fragment) {
        return fragment.columnAdapter;
    }

    public static MaterialListAdapter setColumnAdapter(SearchColumnFragment fragment, MaterialListAdapter adapter) {
        fragment.columnAdapter = adapter;
        return adapter;
    }

    @Override
    public void onKeywordChanged() {
        // Once the base class has handled the change, the list reloads from page 1.
        super.onKeywordChanged();
        loadMaterials(keyword, type, true);
    }

    public final void loadMaterials(String keyword, int type, boolean refresh) {
        // checkViews runs before any request, and its result is not used here.
        checkViews();
        // A refresh shows loading and resets page to 1, or, if progressDialog is still null,
        // defers through pendingLoad; load-more sends the page loadNextPage already raised.
        if (refresh) {
            if (progressDialog == null) {
                pendingLoad = true;
                return;
            }
            progressDialog.showLoading();
            page = 1;
        }
        HttpUtil.searchBooks(keyword, type, page, 5, new HttpCallback() {

            @Override
            public void onFailure(int errNo, String strMsg) {
                super.onFailure(errNo, strMsg);
                // If checkViews returns true, the reply is dropped before any view is touched.
                if (checkViews()) return;
                KJLoger.log(searchColumnLogTag, "errNo = " + errNo + "--strMsg = " + strMsg);
                listView.stopRefresh();
                // Retries from page 1 only on a failure before any reply in this search. A failed
                // load-more keeps the rows and steps the page back; later refresh failures show the
                // empty state.
                if (!refresh) {
                    page--;
                    listView.stopLoadMore();
                } else if (offset == 0) {
                    offset++;
                    loadFirstPage();
                } else {
                    progressDialog.setEmptyVisible(true);
                    showResultCount(0L);
                }
            }

            @Override
            public void onSuccess(String json) {
                super.onSuccess(json);
                if (checkViews()) return;
                if (getActivity() != null) {
                    // The 8dp divider height is set only while the fragment still has an activity.
                    listView.setDividerHeight((int) getActivity().getResources().getDimension(R.dimen.afc_8dp));//设置间距
                }
                if (firstPage) {

                    firstPage = false;
                }
                // Any successful reply makes offset nonzero, so later refresh failures show the
                // empty state instead of retrying.
                offset++;
                listView.stopRefresh();
                listView.stopLoadMore();
                KJLoger.log(searchColumnLogTag, " 列表页请求到的信息：json = " + json);
                SerchInfoResponse response = new Gson().fromJson(json, SerchInfoResponse.class);
                // A null parse result returns with both indicators stopped and the rows unchanged.
                if (response == null) {
                    return;
                }
                // Only state 100 counts as a result; any other state shows 0 results and the empty
                // view.
                if (response.getState() == 100) {
                    SearchInfoEntity entity = response.getData();
                    if (entity == null)
                        return;
                    List<Material> materList = entity.getList();
                    // launchSearch is told whether this page held any materials.
                    launchSearch(type, keyword, materList != null && !materList.isEmpty());
                    // An empty page disables load-more and blocks loadNextPage through refreshing.
                    // Only page 1 calls resetSearch; later pages show a last-page toast instead.
                    if (materList == null || materList.size() == 0) {
                        refreshing = true;
                        listView.setPullLoadEnable(false);

                        if (page > 1) {
                            MyUtil.showToastOnMain(getActivity(), "已是最后一页");
                        } else {
                            resetSearch();
                        }

                    } else {
                        listView.setPullLoadEnable(true);
                        refreshing = false;
                    }
                    firstLoad = false;
                    // A refresh replaces the rows and load-more appends; a failed refresh never
                    // reaches this clear.
                    if (refresh) {
                        getMaterialList(SearchColumnFragment.this).clear();
                    }
                    if (materList != null) {
                        getMaterialList(SearchColumnFragment.this).addAll(materList);
                        // Three or fewer rows in a reply also close load-more: 3 disables it,
                        // while 4 or 5 leave it on.
                        if (materList.size() <= 3) {
                            refreshing = true;
                            listView.setPullLoadEnable(false);
                            listView.setFooterDividersEnabled(false);
                        } else {
                            listView.setFooterDividersEnabled(true);
                        }
                        if (getColumnAdapter(SearchColumnFragment.this) == null) {
                            // The adapter receives the keyword on every reply, whether it is newly
                            // built or reused.
                            setColumnAdapter(SearchColumnFragment.this, new MaterialListAdapter(getActivity(), getMaterialList(SearchColumnFragment.this), true));
                            getColumnAdapter(SearchColumnFragment.this).setKeywords(keyword);
                            listView.setAdapter(getColumnAdapter(SearchColumnFragment.this));
                        } else {
                            getColumnAdapter(SearchColumnFragment.this).setKeywords(keyword);
                            getColumnAdapter(SearchColumnFragment.this).setMaterials(getMaterialList(SearchColumnFragment.this));
                        }
                    }

                    // The count shown is the server's total, not the number of rows loaded.
                    showResultCount(entity.getTotal());

                    // Emptiness is judged on the whole list, and notifyBookTab gets true only when
                    // no rows remain.
                    if (getMaterialList(SearchColumnFragment.this) != null && getMaterialList(SearchColumnFragment.this).size() != 0) {
                        progressDialog.setEmptyVisible(false);
                        notifyBookTab(false);
                    } else {
                        progressDialog.setEmptyVisible(true);
                        notifyBookTab(true);
                    }
                    // onSearchChanged receives the keyword and whether the empty view ended up
                    // showing.
                    onSearchChanged(getActivity(), keyword, progressDialog.isEmptyVisible());
                } else {
                    showResultCount(0L);
                    progressDialog.setEmptyVisible(true);
                }
            }
        });
    }

    public void search(String keyword, int type) {
        // Stores keyword and type, clears the rows, and resets page, offset and refreshing so
        // retries and load-more start over, then refreshes; with no listView yet, initWidget
        // attaches its own adapter later.
        this.keyword = keyword;
        this.type = type;
        materialList.clear();
        page = 1;
        offset = 0;
        refreshing = false;
        if (columnAdapter == null) {

            columnAdapter = new MaterialListAdapter(getActivity(), materialList, true);
            if (listView != null) {
                listView.setAdapter(columnAdapter);
            }

        } else {
            columnAdapter.setMaterials(materialList);
        }
        loadMaterials(keyword, type, true);
    }

    @Override
    public void loadFirstPage() {
        // Also called by the failure retry; exceptions are printed and not rethrown.
        try {
            page = 1;
            loadMaterials(keyword, type, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void loadNextPage() {
        // When offline, shows a toast and stops both indicators without changing page.
        if (!MyUtil.isNetworkConnected(getActivity())) {
            MyUtil.showToast(getActivity(),
                    R.string.no_intnet_tips);
            listView.stopRefresh();
            listView.stopLoadMore();
            return;
        }
        try {
            //加载更多
            if (!refreshing) {
                // page is raised before the request, and a failed request lowers it again;
                // refreshing blocks this step after an empty or short page.
                page++;

                KJLoger.log(searchColumnLogTag, "刷新 的 pageIndex==" + page);
                loadMaterials(keyword, type, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

  @Override
  public void initData() {
    super.initData();
    // From here on, requests send type 3 until search assigns another value.
    type = 3;
  }

    @Override
    public void initWidget(View containView) {
        super.initWidget(containView);

        Drawable drawable = new ColorDrawable(ContextCompat.getColor(getActivity(), R.color.f5f5f5));
        listView.setDivider(drawable);
        // A new adapter over the same materialList replaces any adapter search created before the
        // views existed.
        columnAdapter = new MaterialListAdapter(getActivity(), materialList, true);
        listView.setAdapter(columnAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            @SensorsDataInstrumented
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
                                    long arg3) {

                //列表为空时不处理点击
                if (MyUtil.isEmptyValue(getMaterialList(SearchColumnFragment.this))) {
                    // A click on an empty list is still tracked, but nothing opens.
                    SensorsDataAutoTrackHelper.trackListView(arg0, arg1, arg2);
                    return;
                }

                Intent intent = new Intent(getActivity(),
                        ActColumDetail.class);
                // Positions 0 and 1 both map to element 0; any other position N opens element N-1.
                intent.putExtra(
                        "id",
                        getMaterialList(SearchColumnFragment.this).get(
                                arg2 - 1 >= 0 ? arg2 - 1 : 0).getId());
                // openBook receives 3, the keyword, and the title of the same clicked element.
                openBook(3, keyword, getMaterialList(SearchColumnFragment.this).get(arg2 - 1 < 0 ? 0 : arg2 - 1).getTitleCn());

                // Request code 400 is matched in onActivityResult.
                startActivityForResult(intent, 400);
                SensorsDataAutoTrackHelper.trackListView(arg0, arg1, arg2);
            }
        });
        // On the first pass, fromDetail and pendingLoad each trigger their own page-1 refresh, and
        // then visibleToUser is set.
        if (!visibleToUser) {
            if(fromDetail){
                loadMaterials(keyword, type, true);
            }
            if(pendingLoad){
                pendingLoad = false;
                loadMaterials(keyword, type, true);
            }
            visibleToUser = true;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request 400 with result 401 redraws the rows, and it does so without a new request.
        if (requestCode == 400 && resultCode == 401) {
            if (columnAdapter != null) columnAdapter.notifyDataSetChanged();
        }
    }


    @Override
    public void updateLoginInfo() {
        super.updateLoginInfo();
        // Redraws the current rows after a login change without sending a new request.
        if (columnAdapter != null) columnAdapter.notifyDataSetChanged();
    }

    /**
     * Sets type at construction; initData assigns 3 to type when it runs.
     */
    public SearchColumnFragment(int type) {
        this.type = type;
    }
}
