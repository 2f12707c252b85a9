/*
 * Shows paged search results for laws (type 1) or cases (type 2), as chosen by the launching
 * Intent, in one XListView whose pull-to-refresh and load-more callbacks drive the requests.
 * initWidget reads the query extras, builds the matching adapter and sends the first request.
 * onRefresh resets pageIndex to 1 and onLoadMore increments it; both then call searchLaws or
 * searchCases. Each request posts five results per page and parses the reply with Gson into
 * AllSearchResponse, treating state 100 as success. Results replace or extend the shared laws or
 * cases list, update noMoreData and the load-more switch, and toggle the empty view on
 * progressDialog.
 */
package zenmemex.phonelawyer.activitys;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import adapters.CaseSearchAdapter;
import adapters.LawResultAdapter;
import app.common.ApiUrls;
import app.config.AppConstants;
import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.allbean.serch.AllSearchResponse;
import zenmemex.phonelawyer.allbean.serch.CaseBean;
import zenmemex.phonelawyer.allbean.serch.LawBean;
import zenmemex.phonelawyer.allbean.serch.SearchAllBean;
import zenmemex.phonelawyer.customviews.MyProgressDialog;
import zenmemex.phonelawyer.utils.BaseParams;
import zenmemex.phonelawyer.utils.MyUtil;
import zenmemex.phonelawyer.xlistview.XListView;

import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpConfig;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.KJLoger;

public class ActLawDetailList extends SecondBaseSwipBackActivity implements XListView.XListViewListener{
  @BindView(id = R.id.act_book_list_listViewId)
  public XListView listView;
  @BindView(id = R.id.fgt_first_pager_progressDialogId)
  public MyProgressDialog progressDialog;
  public  String tag="--ActLawDetailList--";
  public  CaseSearchAdapter caseAdapter;
  /**
   * Backing list shared with caseAdapter: a refresh clears it and each load-more appends one page.
   */
  public  ArrayList<CaseBean> cases=new ArrayList<>();
  public LawResultAdapter lawAdapter;
  public  ArrayList<LawBean> laws=new ArrayList<>();
  public  boolean noMoreData=false;//是否加载完所有数据
  /**
   * When a load-more request fails, this is stepped back by one so the next load-more asks for the
   * same page again.
   */
  public   int pageIndex=1;//请求数据时的页码
  public String headName;
  public String keywords;
  public String searchOption;
  public String sort;
  public String effectLevelCode;
  /**
   * In initWidget, 1 means law search and 2 means case search; any other value builds no adapter
   * and sends no request. onRefresh and onLoadMore, however, treat every value other than 1 as a
   * case search.
   */
  public int type;
  public KJHttp http;
  /**
   * Passed only to LawResultAdapter. The query itself is sent from keywords.
   */
  public String keyword;

  @Override
  public void setRootView() {
    super.setRootView();
    setContentView(R.layout.act_law_detail_list);

  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    if (Build.VERSION.SDK_INT >= 26) {
      setTheme(R.style.NoTranslucent);//Android 8.0 及以上使用不透明主题
    }
    super.onCreate(savedInstanceState);
  }

  @Override
  public void initWidget() {
    super.initWidget();
    Intent intent = getIntent();
    if(intent!=null){
      progressDialog.setVisibility(View.VISIBLE);
      // A missing extra defaults to law search.
      type = intent.getIntExtra("type", 1);
      headName = intent.getStringExtra("headName");
      if (headName != null) {
        changeText(headName);
      }
      listView.setAutoLoadEnable(true);
      listView.setPullRefreshEnable(true);
      // Load-more starts disabled; the first successful response turns it on when results
      // continue.
      listView.setPullLoadEnable(false);
      listView.setHeaderDividersEnabled(false);
      listView.setXListViewListener(this);

      listView.setFocusable(false);
      if (type == 1) {
        searchOption = intent.getStringExtra("searchOption");
        keywords = intent.getStringExtra("keywords");
        keyword = intent.getStringExtra("keyword");
        KJLoger.log(tag, "keywords=" + keywords+ " keyword= "+keyword);
        sort = intent.getStringExtra("sort");
        effectLevelCode = intent.getStringExtra("effectLevelCode");
        // Example: searchOption "s" with effectLevelCode "A" becomes "s,effectLevelCode:A". With
        // no searchOption it is just "effectLevelCode:A".
        if (effectLevelCode != null) {
          effectLevelCode = "effectLevelCode:" + effectLevelCode;
        }
        if (searchOption != null) {
          searchOption = searchOption + "," + effectLevelCode;
        } else {
          searchOption = effectLevelCode;
        }
        lawAdapter = new LawResultAdapter(laws, this,false,keyword);
        listView.setAdapter(lawAdapter);
        searchLaws(true);
      } else if (type == 2) {
        caseAdapter = new CaseSearchAdapter(cases, this,false);
        listView.setAdapter(caseAdapter);
        searchCases(headName, true);
      }
    }else {
      // Without an Intent no request is sent, so the empty view shows immediately.
      progressDialog.setEmptyVisible(true);
    }

  }
  /**
   * Sends the current pageIndex unchanged, so callers must set it first. The text is headName,
   * turned into a fulltext query by buildKeywords.
   */
  public final void searchCases(String keyword1,final boolean isRefresh){
     BaseParams params = new BaseParams();
    if (AppConstants.loggedIn) {
      params.put("userId", AppConstants.currentUserId);
    }
    keyword1 = buildKeywords(keyword1);
    params.put("keywords",keyword1);
    params.put("page", pageIndex);
    params.put("size", "5");
    params.put("f", "7");
    params.put("sort", 1);
    // Created on first use and kept for later requests until onDestroy.
    if (http == null) {
      http = new KJHttp();
    }
    // A new config with TIMEOUT 10000 is built and applied before every request.
    HttpConfig config = new HttpConfig();
    config.TIMEOUT = 10000;
    http.A(config);
    KJLoger.log(tag,"参数："+params.toString());
    http.v(ApiUrls.CASE_SEARCH_URL, params.build(), false, new HttpCallBack() {
      @Override
      public void onFailure(int errorNo, String strMsg) {
        super.onFailure(errorNo, strMsg);
        KJLoger.log(tag, "errNo = " + errorNo + "--strMsg = " + strMsg);
        progressDialog.setVisibility(View.GONE);
        listView.stopRefresh();
        listView.stopLoadMore();
        // Undoes the increment from onLoadMore so a retry fetches the same page. A refresh keeps
        // pageIndex at 1.
        if (!isRefresh && pageIndex > 1) {
          pageIndex--;
        }
      }

      @Override
      public void onSuccess(String jsonStr) {
        super.onSuccess(jsonStr);
        progressDialog.setVisibility(View.GONE);
        listView.stopRefresh();
        listView.stopLoadMore();
        KJLoger.log(tag, " 案例搜索请求到的信息：json = " + jsonStr);
        Gson gson = new Gson();
        AllSearchResponse response = gson.fromJson(jsonStr, AllSearchResponse.class);
        // A null parse result or null data returns after the spinners are stopped, leaving the
        // list and empty view as they were.
        if(response==null)return;
        if(response.getState()==100){
          SearchAllBean data = response.getData();
          if(data==null)return;
          List<CaseBean> pageCases = data.getCases();
          // An empty page after the first means the end of results. An empty first page is not
          // flagged here; it shows the empty view below instead.
          if( (pageCases==null||pageCases.size()==0)&&pageIndex>1){
            noMoreData = true;
            listView.setPullLoadEnable(false);
            MyUtil.showToastOnMain(ActLawDetailList.this, "已是最后一页");
          }else {
            listView.setPullLoadEnable(true);
            noMoreData = false;
          }
          if(isRefresh){
            cases.clear();
          }
          if(pageCases!=null){
            cases.addAll(pageCases);

            // A list of three or fewer items counts as complete and disables load-more, even
            // though a page can hold five.
            if(cases.size()<=3){
              noMoreData = true;
              listView.setPullLoadEnable(false);
              listView.setFooterDividersEnabled(false);
            }else {
              listView.setFooterDividersEnabled(true);
            }

            // Normally set by initWidget for type 2; this builds it only if it is still missing.
            // In either case the adapter gets the shared cases list.
            if(caseAdapter==null){
              caseAdapter = new CaseSearchAdapter(cases, ActLawDetailList.this,false);
              listView.setAdapter(caseAdapter);
            }else {
              caseAdapter.setCases(cases);
            }
          }
          // Decided on the whole accumulated list, so an empty later page does not hide earlier
          // results.
          if(cases==null||cases.size()==0){
            progressDialog.setEmptyVisible(true);
          }else {
            progressDialog.setEmptyVisible(false);
          }
        }else {
          progressDialog.setEmptyVisible(true);
          MyUtil.showToastOnMain(ActLawDetailList.this, "请求出错");
        }

      }
    });
  }

  @Override
  public void onRefresh() {
    try {
      pageIndex = 1;
      if (type == 1) {
        searchLaws(true);
      } else {
        searchCases(headName,true);
      }
    }catch (Exception e){
      e.printStackTrace();
    }
  }
  /**
   * Collapses runs of spaces, splits on single spaces, and wraps each piece as fulltext:"piece",
   * joined with commas by appendKeyword. Example: "a  b" becomes fulltext:"a",fulltext:"b". A null
   * input returns "".
   */
  public final String buildKeywords(String keywords){
    if(keywords==null)return "";
    keywords = keywords.replaceAll("[ ]+"," ");
    String[] split = keywords.split(" ");
    keywords = "";
    if(split.length>0){
      for (int i=0;i<split.length;i++){
        String s = split[i];
        if(s.equals(" "))continue;
        keywords = appendKeyword(keywords,"fulltext:\""+s+"\"");
      }
    }
    KJLoger.log(tag, "keyword分离后："+keywords);
    return keywords;
  }
  /**
   * Unlike searchCases, this resets pageIndex itself on refresh. keywords, sort and searchOption
   * are the fields set in initWidget.
   */
  public final void searchLaws(final boolean isRefresh){
    if(isRefresh){
      pageIndex = 1;
    }
    BaseParams params = new BaseParams();
    if (AppConstants.loggedIn) {
      params.put("userId", AppConstants.currentUserId);
    }
    params.put("keywords",keywords);
    params.put("page", pageIndex);
    params.put("size", "5");
    params.put("f", "6");
    params.put("sort", sort);
    params.put("searchOption", searchOption);
    KJLoger.log(tag," 参数：param = "+params.toString());
    if (http == null) {
      http = new KJHttp();
    }
    HttpConfig config = new HttpConfig();
    config.TIMEOUT = 10000;
    http.A(config);
    http.v(ApiUrls.LAW_SEARCH_URL, params.build(), false, new HttpCallBack() {
      @Override
      public void onFailure(int errorNo, String strMsg) {
        super.onFailure(errorNo, strMsg);
        KJLoger.log(tag, "errNo = " + errorNo + "--strMsg = " + strMsg);
        progressDialog.setVisibility(View.GONE);
        listView.stopRefresh();
        listView.stopLoadMore();
        // Rolls back the load-more increment, as in searchCases.
        if (!isRefresh && pageIndex > 1) {
          pageIndex--;
        }
      }

      @Override
      public void onSuccess(String jsonStr) {
        super.onSuccess(jsonStr);
        progressDialog.setVisibility(View.GONE);
        listView.stopRefresh();
        listView.stopLoadMore();
        KJLoger.log(tag, " 案例搜索请求到的信息：json = " + jsonStr);
        Gson gson = new Gson();
        AllSearchResponse response = gson.fromJson(jsonStr, AllSearchResponse.class);
        if(response==null)return;
        if(response.getState()== 100){
          SearchAllBean data = response.getData();
          if(data==null)return;
          List<LawBean> pageLaws = data.getLaws();

          // An empty page after the first ends paging; any other response turns load-more back on
          // before the size check below.
          if( (pageLaws==null||pageLaws.size()==0)&&pageIndex>1){
            noMoreData = true;
            listView.setPullLoadEnable(false);
            MyUtil.showToastOnMain(ActLawDetailList.this, "已是最后一页");
          }else {
            listView.setPullLoadEnable(true);
            noMoreData = false;
          }

          if(isRefresh){
            laws.clear();
          }
          if(pageLaws!=null){
            laws.addAll(pageLaws);
            // Same three-item cutoff as for cases.
            if(laws.size()<=3){
              noMoreData = true;
              listView.setPullLoadEnable(false);
              listView.setFooterDividersEnabled(false);
            }else {
              listView.setFooterDividersEnabled(true);
            }
            if(lawAdapter==null){
              lawAdapter = new LawResultAdapter(laws,ActLawDetailList.this,false,keyword);
              listView.setAdapter(lawAdapter);
            }else {
              // The keyword is passed again with the list so the adapter keeps the highlight term
              // in step with the data.
              lawAdapter.setLawBeansWithKeyword(laws,keyword);
            }
          }
          if(laws==null||laws.size()==0){
            progressDialog.setEmptyVisible(true);
          }else {
            progressDialog.setEmptyVisible(false);
          }
        }else {
          progressDialog.setEmptyVisible(true);
          MyUtil.showToastOnMain(ActLawDetailList.this, "请求出错");
        }

      }
    });
  }
  /**
   * Example: "" plus x gives x, and "a" plus x gives "a,x". MyUtil.isEmptyValue decides whether a
   * comma is added.
   */
  public final String appendKeyword(String keywords, String newKeyword){
    keywords = MyUtil.isEmptyValue(keywords)?"":(keywords+",");
    keywords = keywords + newKeyword;//添加上新的keyword
    return keywords;
  }
  @Override
  public void onLoadMore() {
    // With no network, both loading indicators are stopped and pageIndex is left unchanged, so no
    // page number is used up.
    if (!MyUtil.isNetworkConnected(this)) {
      MyUtil.showToast(this, R.string.no_intnet_tips);
      listView.stopRefresh();
      listView.stopLoadMore();
      return;
    }
    try{
      // Once the end of results is reached, no request is made and pageIndex stays put.
      if (!noMoreData) {
        pageIndex++;
        KJLoger.log(tag, "刷新 的 pageIndex==" + pageIndex);
        if (type == 1) {
          searchLaws(false);
        } else {
          searchCases(headName,false);
        }
      }
    }catch (Exception e){
      e.printStackTrace();
    }
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // The field is cleared after the f call, so any later search would build a fresh KJHttp.
    if(http!=null){
      http.f();
      http = null;
    }
  }
}
