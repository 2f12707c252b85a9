package zenmemex.phonelawyer.utils;

import app.common.ApiUrls;
import app.config.AppConstants;
import app.data.DbManager;
import app.data.LocalDbHelper;
import app.util2.ActivityHttpCallBack;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import callback.HttpCallback;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.allbean.BaseBean;
import zenmemex.phonelawyer.allbean.BaseOperate;
import zenmemex.phonelawyer.allbean.Book;
import zenmemex.phonelawyer.allbean.BookResponse;
import zenmemex.phonelawyer.allbean.CartModel;
import zenmemex.phonelawyer.allbean.HasBuyModel;
import zenmemex.phonelawyer.allbean.LoginParams;
import zenmemex.phonelawyer.allbean.TypeItem;
import zenmemex.phonelawyer.constant.SearchFilter;
import zenmemex.phonelawyer.sa.LoginType;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpConfig;
import org.kymjs.kjframe.utils.KJLoger;
import org.kymjs.kjframe.utils.PreferenceHelper;

/**
 *  访问网络的帮助类
 *
 */
public class HttpUtil {
    public static String TAG = "--HttpUtil--";
    /**
     * The resource type names, kept in this order. Callers that look one up by position depend on
     * that order.
     */
    public static final List<String> RESOURCE_TYPES = Arrays.asList("book","article","journal","series","author","material","paper","case","law","columns","order","masterplate/detail","masterplate/source","masterplateSource","masterplate");


    /**
     *  vip 第三方支付查询接口
     * @param id 资源id
     * @param tradeNo 交易号（payType 为 408 时使用）
     * @param nonceStr 随机串（其他支付类型时使用）
     * @param activity 用来展示吐司
     * @param payType  支付类型
     */
    public static void queryPayOrder(final String id, final String tradeNo, final String nonceStr, final Activity activity, int payType, final HttpCallback callBack){

        final BaseHttp baseHttp = new BaseHttp();
        baseHttp.addParam("token",AppConstants.currentToken);
        baseHttp.addParam("userId",AppConstants.currentUserId);
        baseHttp.addParam("id",id);
        // Pay type 408 sends tradeNo to QUERY_PAY_ORDER. Every other type sends nonceStr to
        // QUERY_VIP_PAY_ORDER, so only one of the two identifiers is used per call.
        if (payType == 408){
            baseHttp.addParam("tradeNo",tradeNo);
        }else {
            baseHttp.addParam("nonceStr",nonceStr);
        }
        baseHttp.requestWithDefaultParams(payType == 408 ?ApiUrls.QUERY_PAY_ORDER :ApiUrls.QUERY_VIP_PAY_ORDER, new HttpCallBack() {
            @Override
            public void onFailure(int errorNo, String strMsg) {
                if (callBack != null){
                    callBack.onFailure(errorNo,strMsg);
                }
                MyUtil.showToast(activity, R.string.http_request_error);
                KJLoger.f(getTag(), " 预支付请求失败：errorNo=" + errorNo +"  strMsg = "+ strMsg);
                if(baseHttp!=null)
                    baseHttp.f();
            }

            @Override
            public void onPreStart() {
                super.onPreStart();
                if (callBack != null) {
                    callBack.onPreStart();
                }
            }

            @Override
            public void onSuccess(String json) {
                KJLoger.f(getTag()," vip第三方支付：json = "+json);
                BaseOperate baseOperate = new Gson().fromJson(json,BaseOperate.class);
                // A body that parses to null returns early, without calling the callback or
                // reaching the call at the end of this method.
                if (baseOperate==null){
                    return;
                }
                // The callback receives the parsed result before the error UI runs, whether or not
                // the operation succeeded.
                if (callBack != null) {
                    callBack.onSuccess(baseOperate);
                }
                if (!baseOperate.isSuccess()) {
                    // State 403 shows the account-lost dialog instead of the generic toast.
                    if (baseOperate.getState() == 403) {
                        MyUtil.showAccountLostDialog(activity);
                    } else {
                        MyUtil.showToast(activity, R.string.http_request_error);
                    }
                }
                if(baseHttp!=null)
                    baseHttp.f();
            }
        });
    }

    /**
     * 上报浏览记录
     * @param activity 用来展示吐司
     * @param resourceId 资源id，为空时不上传
     * @param resourceType 资源类型
     *
     */
    public static void addScanHistory(final Activity activity,final String resourceId, final int resourceType,final HttpCallback callback){
        // Browse history is reported only when AppConstants.isFirstRun is true. Otherwise the
        // method returns and the callback is never invoked.
        if (!AppConstants.isFirstRun) {
            return;
        }
        final BaseHttp baseHttp =  new BaseHttp();
        baseHttp.addParam("userId", AppConstants.currentUserId);
        // An empty or null resourceId leaves the id out, so the server gets only the type and the
        // user or anonymous ids.
        if(!TextUtils.isEmpty(resourceId)){
            baseHttp.addParam("id", resourceId);
        }
        baseHttp.addParam("type", resourceType);
        // The analytics anonymous id is sent as well, so the record can be tied to a device
        // without a login.
        baseHttp.addParam("anonymousId", SensorsDataAPI.sharedInstance().getAnonymousId());
        baseHttp.requestWithDefaultParams(ApiUrls.ADD_SCAN_HISTORY, new ActivityHttpCallBack(activity) {
            @Override
            public void onSuccess(String json) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    int state = jsonObject.getInt("state");
                    // Only state 100 reports to the callback. Other states, and JSON errors, fall
                    // through with no callback at all.
                    if(state == 100) {
                        boolean data = jsonObject.getBoolean("data");
                        if(null!=callback)callback.onSuccess(data);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if(baseHttp!=null)
                    baseHttp.f();
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                if(baseHttp!=null)
                    baseHttp.f();
                if(null!=callback)
                    callback.onSuccess(false);
                KJLoger.f(getTag(), "addScanHistory：errorNo=" + errorNo + " strMsg=" + strMsg);
            }
        });
    }

    /**
     * 加载并保存历史纪录到本地
     * @param context Context
     * @param isLogin 是否已登录（已登录的历史纪录接口不同）
     * @param callBack 加载完成的回调
     */
    public static void loadHistory(final Context context, final boolean isLogin, final HttpCallback callBack) {
        final BaseHttp baseHttp =  new BaseHttp();
        baseHttp.addParam("userId",AppConstants.currentUserId);
        String url =ApiUrls.GET_HISTORY;
        // Logged-in users add the token and use the token endpoint. Only the anonymous branch
        // caches results locally below.
        if (isLogin) {
            baseHttp.addParam("token",AppConstants.currentToken);
            url =ApiUrls.GET_HISTORY_WITH_TOKEN;
        }
        baseHttp.requestWithDefaultParams(url, new HttpCallBack() {

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                KJLoger.f(getTag(), "历史纪录获取失败：errorNo = " + errorNo + " strMsg = " + strMsg);
                if (callBack != null) {
                    callBack.onSuccess(false);
                }
                if(baseHttp!=null)
                    baseHttp.f();
            }

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                KJLoger.f(getTag(), "历史纪录：json = " + t);

                try {
                    final JSONObject object = new JSONObject(t);
                    if (object.getInt("state") == 100) {
                        // When isLogin is true and the state is 100, nothing is cached and the
                        // callback is not called.
                        if (!isLogin) {//未登录的状态，缓存搜索记录到本地
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        KJLoger.f(getTag(), "检索历史开始添加");
                                        JSONArray array = object.getJSONArray("data");
                                        for (int i = 0; i < array.length(); i++) {
                                            // Each entry is cast straight to String, so a
                                            // non-string entry throws ClassCastException, which is
                                            // not caught here.
                                            String keyword = (String) array.get(i);
                                            if (keyword != null) {
                                                LocalDbHelper.insertSearchHistory(DbManager.getInstance().getWritableDatabase(), AppConstants.currentUserId, keyword);
                                            }
                                        }
                                        KJLoger.f(getTag(), "检索历史添加完成");
                                        // The flag is written only after every keyword has been
                                        // inserted; a JSON error part way through skips it and the
                                        // callback.
                                        PreferenceHelper.k(context, "UserInfo", "hasGetHistory", true);
                                        // If the context is an Activity, the callback is posted to
                                        // the UI thread; otherwise it runs on this worker thread.
                                        if (context instanceof Activity) {
                                            Activity activity = (Activity) context;
                                            activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (callBack != null) {
                                                        callBack.onSuccess(true);
                                                    }
                                                }
                                            });
                                        } else {
                                            if (callBack != null) {
                                                callBack.onSuccess(true);
                                            }
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }).start();
                        }
                    } else {
                        if (callBack != null) {
                            callBack.onSuccess(false);
                        }
                    }
                } catch (JSONException e) {
                    if (callBack != null) {
                        callBack.onSuccess(false);
                    }
                    e.printStackTrace();
                }
            	if(baseHttp!=null)
                    baseHttp.f();
            }
        });
    }



    /**
     * 绑定第三方账号
     */
    public static void bindThirdAccount(Activity activity,LoginParams loginParams, LoginType bindType, final HttpCallback callback) {
        final BaseHttp baseHttp =  new BaseHttp();
        baseHttp.addParam("userId",AppConstants.currentUserId);
        // loginParams and bindType are dereferenced without checks, so neither may be null.
        baseHttp.addParam("account",loginParams.getAccount());
        baseHttp.addParam("nickName",loginParams.getNickName());
        baseHttp.addParam("type",bindType.getLoginWay());
        baseHttp.requestWithDefaultParams(ApiUrls.BIND_THIRD_ACCOUNT, new HttpCallBack() {
            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                KJLoger.f(HttpUtil.getTag(), "bindThird：errNo = " + errorNo + "strMsg = " + strMsg);
               if (callback != null) {
                   callback.onFailure(errorNo, strMsg);
               }
                if(baseHttp!=null)
                    baseHttp.f();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (callback != null) {
                    callback.onFinish();
                }
            }

            @Override
            public void onPreStart() {
                super.onPreStart();
                if (callback != null) {
                    callback.onPreStart();
                }
            }

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                KJLoger.f(HttpUtil.getTag(), "bindThird 成功 t = " + t);
                if (callback != null) {
                    // The raw response body is passed on unparsed. The caller has to check the
                    // server state itself.
                    callback.onSuccess(t);
                }
                if(baseHttp!=null)
                    baseHttp.f();
            }
        });
    }

    /**
     * 获取已购数据并同步到本地数据库
     * @param callback onSuccess1 返回本地的已购列表
     * */
    public static void loadPurchasedBooks(final Activity activity, final int bookType,final HttpCallback callback,boolean... isRefresh){
        // This call is skipped when AppConstants.isLoggedIn is true or AppConstants.isFirstRun is
        // false; no callback fires then. The isRefresh varargs are accepted but not read here.
        if(AppConstants.isLoggedIn||!AppConstants.isFirstRun){
            return;
        }
        final BaseHttp baseHttp =  new BaseHttp();
        baseHttp.addParam("token", AppConstants.currentToken);
        baseHttp.addParam("userId", AppConstants.currentUserId);
        baseHttp.addParam("id",AppConstants.currentUserId);
        baseHttp.addParam("type",bookType);
        HttpConfig config = new HttpConfig();
        config.j = 20000;
        baseHttp.setConfig(config);
        baseHttp.requestWithDefaultParams(ApiUrls.PURCHASED_BOOKS, new HttpCallBack() {
            @Override
            public void onFailure(int errorNo, String strMsg) {
                KJLoger.f(getTag()," 购买接口初始化失敗：erroNo = "+ errorNo+"  strMsg = "+ strMsg);
                if (callback != null){
                    callback.onFailure(errorNo,strMsg);
                }
                if(baseHttp!=null)
                    baseHttp.f();
            }

            @Override
            public void onSuccess(String json) {
                KJLoger.f(getTag(), String.format(" ---初始化----已购数据：　type=%d json　＝　%s",bookType,json));
                // If the response cannot be parsed into a BookResponse, the state read below
                // throws before any callback runs.
                final BookResponse bookResponse =  new Gson().fromJson(json,BookResponse.class);
                int erroNo = bookResponse.getState();
                if(bookResponse.isSuccess()){
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // This runs on a background thread so the per-book database writes
                            // stay off the UI thread; the callback is posted back through the
                            // activity when one is present.
                            List bookList = bookResponse.getData();
                            if (MyUtil.isNotEmpty(bookList)){
                                // Books are walked from last to first. Entries with a null book or
                                // a null id are skipped and never reach the local tables.
                                for (int i = bookList.size()-1; i >=0 ; i--) {
                                    Book book = (Book) bookList.get(i);
                                    if (null!=book && null!=book.getId()) {
                                        CartModel cartModel = new CartModel();
                                        cartModel.setUserId(AppConstants.currentUserId);
                                        cartModel.setType(bookType);
                                        cartModel.setDescription("");
                                        cartModel.setId(book.getId()+"");
                                        if (book.getImgUrl() != null) {
                                            cartModel.setImage(book.getImgUrl());
                                        }
                                        cartModel.setPrice("");
                                        cartModel.setTitle(book.getTitleCn());
                                        cartModel.setStatus(2);
                                        // Only books whose origin is 1 are written to the cart
                                        // table; every valid book still goes through
                                        // bindHasBuyModel below.
                                        if (book.getOrigin() == 1) {
                                            LocalDbHelper.addCartItem(activity, DbManager.getInstance().getWritableDatabase(), AppConstants.currentUserId, cartModel, false, false);
                                        }
                                        // For type 7 the "new" flag comes from the local cart
                                        // table, keyed by the book's id and its own type.
                                        if (bookType == 7) {
                                            book.setIsNew(LocalDbHelper.getCartIsNew(DbManager.getInstance().getWritableDatabase(), book.getId(), book.getType()));
                                        }
                                        bindHasBuyModel(activity,book);
                                    }
                                }
                            }
                            // Stale purchase rows are pruned from the secondary database while the
                            // list below is read from the main one, so the callback receives only
                            // what remains after this pass.
                            LocalDbHelper.deleteNonExistingHasBuy(DbManager.getInstance().getWritableDatabase(),bookType);
                            List hasBuyDate = LocalDbHelper.listHasBuyModels(DbManager.getInstance().getWritableDatabase(),bookType);
                            // With no activity the callback runs directly on this worker thread,
                            // so it must not touch views in that case.
                            if (null == activity) {
                                if (null != callback) {
                                    callback.onSuccess1(hasBuyDate);
                                }
                                return;
                            }
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (null != callback) {
                                        callback.onSuccess1(hasBuyDate);
                                    }
                                }
                            });
                        }
                    }).start();
                }else {
                    // A server-side failure is reported through onFailure with the server state
                    // and message. State 403 shows the account-lost dialog; any other state shows
                    // the generic error toast.
                    if (callback != null){
                        callback.onFailure(erroNo,bookResponse.getMessage());
                    }
                    if (erroNo == 403) {
                        MyUtil.showAccountLostDialog(activity);
                    } else {
                        MyUtil.showToast(activity,R.string.http_request_error);
                    }
                }
                if(baseHttp!=null)
                    baseHttp.f();
            }
        });
    }

    /**
     *  取消收藏接口
     * @param activity  用来展示吐司
     * @param resId 收藏的资源id
     * @param type 收藏类型
     */
    public static void cancelFavorite(final Activity activity,final String resId, final int type,final HttpCallback callback){
        // With no network, a toast is shown and no callback fires.
        if(!MyUtil.isNetworkConnected(activity)){
            MyUtil.showToast(activity,R.string.no_intnet_tips);
            return;
        }
        final BaseHttp baseHttp =  new BaseHttp();
        baseHttp.addParam("userId", AppConstants.currentUserId);
        baseHttp.addParam("token", AppConstants.currentToken);
        baseHttp.addParam("resId", resId);
        baseHttp.addParam("type", type);
        String url = ApiUrls.CANCEL_FAVORITE;
        baseHttp.requestWithDefaultParams(url, new ActivityHttpCallBack(activity) {
            @Override
            public void onSuccess(String json) {
                KJLoger.f(getTag(), "取消收藏：json=" + json);
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    int state = jsonObject.getInt("state");
                    if (state == 100) {
                        boolean data = jsonObject.getBoolean("data");
                        // A data value of false shows nothing and triggers no callback.
                        if (data) {
                            MyUtil.showToastOnMain(activity, "取消成功");
                            // Type 2 does not delete a local favorite row. It only adjusts a local
                            // count through LocalDbHelper.adjustCount.
                            if (type != 2) {
                                // For other types the callback fires only when the local delete
                                // reports true.
                                if (LocalDbHelper.deleteFavorite(activity, DbManager.getInstance().getWritableDatabase(), AppConstants.currentUserId, "" + resId, type,true)) {
                                    if (null != callback) {
                                        callback.onSuccess(true);
                                    }
                                }
                                // Type 4 also broadcasts a list-status update, whether or not the
                                // local delete succeeded.
                                if (type == 4) {
                                    MyUtil.sendAppBroadcast(activity,new Intent().setAction("broadcast_action_update_info_list_status"));
                                }
                            } else {
                                LocalDbHelper.adjustCount(activity, false, 3);
                                if (null != callback) {
                                    callback.onSuccess(true);
                                }
                            }
                        }
                    } else {
                        // The server message is shown only when state is not 100. A missing
                        // "message" key throws and is caught below.
                        if (jsonObject.getString("message") != null) {
                            MyUtil.showToastOnMain(activity,jsonObject.getString("message"));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if(baseHttp!=null)
                    baseHttp.f();
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                if(baseHttp!=null)
                    baseHttp.f();
                // Like addScanHistory, a transport failure is reported as onSuccess(false).
                if(null!=callback)
                    callback.onSuccess(false);
                KJLoger.f(getTag(), "取消收藏失败：errorNo=" + errorNo + " strMsg=" + strMsg);
            }
        });
    }
    /**
     * 按关键字或过滤条件检索已购资源，并同步到本地数据库
     * @param type  资源的类型
     * @param typeItems 过滤器筛选的条件
     * @param keyWord 检索关键字
     * @param percent 为 -1 时不上传
     * @param callback onSuccess1 返回 List<HasBuyModel>
     * */
    public static void searchBooks(final Activity activity, final int type, List<TypeItem> typeItems, final String keyWord, final int pageNo,int percent,final  HttpCallback callback){
        // Same guard as loadPurchasedBooks: when the flags rule the call out, nothing is sent and
        // no callback fires.
        if(AppConstants.isLoggedIn||!AppConstants.isFirstRun){
            return;
        }
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("token", AppConstants.currentToken);
        paramsMap.put("userId", AppConstants.currentUserId);
        paramsMap.put("id",AppConstants.currentUserId);
        paramsMap.put("type",type);
        // Mode rules: a non-empty keyword gives KEYWORD. With no keyword, no filters and percent
        // == -1 it is LIST. Any filter or any percent gives COMBINE.
        SearchFilter.MODE mode;
        if (MyUtil.isNotEmpty(keyWord)){
            mode = SearchFilter.MODE.KEYWORD;
        }else {
            if (!MyUtil.isNotEmpty(typeItems) && percent == -1) {
                mode = SearchFilter.MODE.LIST;
            }else {
                mode =  SearchFilter.MODE.COMBINE;
            }
        }
        if (mode!=null) {
            paramsMap.put("mode", mode.getVaue());
        }
        if (MyUtil.isNotEmpty(typeItems)){
            // Filters are sent as a JSON array string of the ids from typeItemsToIds.
            paramsMap.put("filterId",new JSONArray(HttpUtil.typeItemsToIds(typeItems)).toString());
        }
        if (MyUtil.isNotEmpty(keyWord)){
            paramsMap.put("keyword",keyWord);
        }
        paramsMap.put("pageNo", pageNo);
        // Type 7 pages hold 12 items and every other type holds 5. For example, page 3 of type 7
        // covers items 25 to 36.
        paramsMap.put("pageSize", type == 7?12:5);
        // -1 means "no percent filter" and leaves the key out of the request.
        if (percent != -1){
            paramsMap.put("percent", percent);
        }
        HttpConfig config = new HttpConfig();
        config.j = 20000;
        final BaseHttp baseHttp = new BaseHttp();
        baseHttp.setConfig(config);
        BaseParams baseParams = new BaseParams();
        try {
            // The request body is built by parsing the map's toString() output as JSON, so keys
            // and values must survive that round trip. A parse failure is only logged and the
            // request is still sent.
            baseParams.putJsonParams(new JSONObject(paramsMap.toString()).toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        baseHttp.requestWithParams(ApiUrls.SEARCH_BOOKS, baseParams,false, new HttpCallBack() {
            @Override
            public void onFailure(int errorNo, String strMsg) {
                KJLoger.f(getTag()," 购买接口初始化失敗：erroNo = "+ errorNo+"  strMsg = "+ strMsg);
                if (callback != null){
                    callback.onFailure(errorNo,strMsg);
                }

                if(baseHttp!=null)
                    baseHttp.f();

            }

            @Override
            public void onSuccess(String json) {
                KJLoger.f(getTag(), String.format(" ---初始化----已购数据：　type=%d json　＝　%s",type,json));
                final BookResponse bookResponse =  new Gson().fromJson(json,BookResponse.class);
                int erroNo = bookResponse.getState();
                if(bookResponse.isSuccess()){
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            List bookList = bookResponse.getData();
                            // This list keeps server order. It is empty, not null, when the server
                            // returns no books.
                            final List hasBuyDate = new ArrayList();
                            if (MyUtil.isNotEmpty(bookList)){
                                for (Book book : (List<Book>) bookList){
                                    if (null!=book && null!=book.getId()) {
                                        CartModel cartModel = new CartModel();
                                        cartModel.setUserId(AppConstants.currentUserId);
                                        cartModel.setType(type);
                                        cartModel.setDescription("");
                                        cartModel.setId(book.getId()+"");
                                        if (book.getImgUrl() != null) {
                                            cartModel.setImage(book.getImgUrl());
                                        }
                                        cartModel.setPrice("");
                                        cartModel.setTitle(book.getTitleCn());
                                        cartModel.setStatus(2);
                                        if (book.getOrigin() == 1) {
                                            LocalDbHelper.addCartItem(activity, DbManager.getInstance().getWritableDatabase(), AppConstants.currentUserId, cartModel, false, false);
                                        }
                                        if (type == 7) {
                                            book.setIsNew(LocalDbHelper.getCartIsNew(DbManager.getInstance().getWritableDatabase(), book.getId(), book.getType()));
                                        }
                                        bindHasBuyModel(activity,book);
                                        // The returned list is built from the database rows after
                                        // they are synced, not from the raw server books. A
                                        // missing row would make the null check below throw.
                                        HasBuyModel  dbHasBuyModel = LocalDbHelper.findHasBuy(DbManager.getInstance().getWritableDatabase(),type,book.getId());
                                        // Only type-3 books get their access state filled from the
                                        // server, and only when the local value is empty, so a
                                        // value already stored locally is kept.
                                        if (book.getType() == 3  && MyUtil.isEmptyValue(dbHasBuyModel.getIsAccess())){
                                            dbHasBuyModel.setIsAccess(book.getIsAccess());
                                            // 本地未记录访问权限时，用服务端的值补上并写回数据库
                                            LocalDbHelper.updateHasBuyAccessState(DbManager.getInstance().getWritableDatabase(),book.getId(),book.getType(),book.getIsAccess());
                                        }
                                        hasBuyDate.add(dbHasBuyModel);
                                    }
                                }
                            }
                            // Pruning is done after the loop so that rows this response just wrote
                            // are counted as existing.
                            LocalDbHelper.deleteNonExistingHasBuy(DbManager.getInstance().getWritableDatabase(),type);
                            if (null == activity) {
                                if (null != callback) {
                                    callback.onSuccess1(hasBuyDate);
                                }
                                return;
                            }
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (null != callback) {
                                        callback.onSuccess1(hasBuyDate);
                                    }
                                }
                            });
                        }
                    }).start();
                }else {
                    if (callback != null){
                        callback.onFailure(erroNo,bookResponse.getMessage());
                    }
                    if (erroNo == 403) {
                        MyUtil.showAccountLostDialog(activity);
                    } else {
                            MyUtil.showToast(activity,R.string.http_request_error);
                    }
                }
                if(baseHttp!=null)
                    baseHttp.f();
            }
        });
    }

    /**
     *  移出购物车
     *  flag 接口的 flag 参数
     *  callback 成功时回调 onSuccess(true)
     */
    public static void removeFromCart(boolean flag, final HttpCallback callback){
        // Same guard as the purchase methods: when the flags rule the call out, the callback never
        // fires.
        if(AppConstants.isLoggedIn||!AppConstants.isFirstRun){
            return;
        }
        final BaseHttp baseHttp =  new BaseHttp();
        baseHttp.addParam("userId", AppConstants.currentUserId);
        baseHttp.addParam("token", AppConstants.currentToken);
        baseHttp.addParam("flag",flag);
        String url = ApiUrls.REMOVE_CART;
        baseHttp.requestWithDefaultParams(url, new HttpCallBack() {
            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                KJLoger.f(getTag()," onFailure：errorNo:"+errorNo+"  strMsg="+strMsg);
                if(null!=baseHttp)baseHttp.f();
                if(null!=callback)callback.onFailure(errorNo,strMsg);
            }

            @Override
            public void onSuccess(String json) {
                super.onSuccess(json);
                if(null!=baseHttp)baseHttp.f();
                KJLoger.f(getTag()," cartRemove：json:"+json);
               BaseBean  baseBean  = new Gson().fromJson(json,BaseBean.class);
               // Only success is reported. An unsuccessful body triggers no callback at all, while
               // a transport failure goes to onFailure.
               if (baseBean.isSuccess()){
                   if(null!=callback)callback.onSuccess(true);
               }
            }
        });
    }
    /**
     * Builds the gender label. A positive code, or a phone login, maps 0 to "请选择", 1 to "男", 2 to
     * "女", 3 to "保密" and anything else to "". Otherwise genderVaue decides: "男" or "1" gives "男"
     * and anything else gives "女". genderVaue must not be null on that path.
     */
    public static String getGenderLabel(int gender, LoginType loginType,String genderVaue) {
        String female = "女";
        if ((gender > 0) || (loginType.getLoginWay() == LoginType.PHONE.getLoginWay())) {
            if (gender == 0) {
                return "请选择";
            }
            if (gender != 1) {
                if (gender == 2) {
                    return female;
                }
                return gender == 3 ? "保密" : "";
            }
        } else {
            // For example, a login that is not by phone, with gender 0 and genderVaue "2", returns
            // "女".
            if(!genderVaue.equals("男") && !genderVaue.equals("1")){
            	return female;
            }
        }
        return "男";
    }

}
