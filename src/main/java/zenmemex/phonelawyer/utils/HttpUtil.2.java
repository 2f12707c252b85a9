package zenmemex.phonelawyer.utils;

import app.data.DbManager;
import app.data.LocalDbHelper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import app.callback.HttpCallback;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.util2.ActivityHttpCallBack;
import app.util2.JsonHttpRequest;
import app.util2.TypedHttpCallback;

import zenmemex.phonelawyer.AiFaApplication;
import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.allbean.ActivityInfoBean;
import zenmemex.phonelawyer.allbean.AddCouponBean;
import zenmemex.phonelawyer.allbean.BalanceModel;
import zenmemex.phonelawyer.allbean.BaseBean;
import zenmemex.phonelawyer.allbean.Book;
import zenmemex.phonelawyer.allbean.CheckBalance;
import zenmemex.phonelawyer.allbean.CountSum;
import zenmemex.phonelawyer.allbean.StateBean;
import zenmemex.phonelawyer.allbean.VersionUpdate;
import zenmemex.phonelawyer.sa.SaEventTracker;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpConfig;
import org.kymjs.kjframe.utils.KJLoger;
import org.kymjs.kjframe.utils.PreferenceHelper;

import app.common.ApiUrls;
import app.config.AppConstants;

/**
 * Static helpers that wrap one server call each. Each helper makes its own BaseHttp and calls f()
 * on it from the response callbacks.
 */
public class HttpUtil {
    public static final List<String> RESOURCE_TYPES = Arrays.asList("book", "article", "journal", "series", "author", "material", "paper", "case",
            "law","columns","order", "masterplate/detail", "masterplate/source", "masterplateSource", "masterplate");
    public static String TAG = "--HttpUtil--";

    /**
     * 获取已在订单中的商品数据
     *
     * @param goodsList 商品列表
     */
    public static void getOrderedGoods(final Context context, String goodsList, final HttpCallback callback) {
        final BaseHttp httpClient = new BaseHttp();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userId", AppConstants.currentUserId);
        params.put("goodsList", goodsList);

        BaseParams paramsJson = new BaseParams();
        try {
            // If the map cannot be parsed as JSON, the error is only printed and the request goes
            // out with paramsJson empty.
            paramsJson.putJsonParams(new JSONObject(params.toString()).toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        KJLoger.f(TAG, "参数：" + paramsJson.toString());
        httpClient.requestWithParams(ApiUrls.ORDERED_GOODS, paramsJson, false, new HttpCallBack() {

            @Override
            public void onSuccess(String json) {
                super.onSuccess(json);
                if (null != httpClient) {
                    httpClient.f();
                }
                KJLoger.f(getTag(), "已在订单的商品数据：" + json);

                // The raw response string is passed on without checking its state.
                if (null != callback)
                    callback.onSuccess(json);
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                if (null != callback) {
                    callback.onFailure(errorNo, strMsg);
                }
            }
        });
    }

    // Does nothing.
    public static void emptyRequest(HttpCallback callback) {
    }

    /**
     * 购买商品
     *
     * @param context 上下文
     */
    public static void payOrderMixCode(final Activity context, String activityId, String coupon, String id, final HttpCallback callback) {
        Map<String, Object> params = new HashMap<>();
        params.put("userId", AppConstants.currentUserId);
        params.put("token", AppConstants.currentToken);
        params.put("client", 1);
        params.put("activityId", activityId);
        params.put("id", id);
        // The "mq" coupon entry is left out entirely when the coupon is null or empty, rather than
        // being sent blank.
        if (!TextUtils.isEmpty(coupon)) params.put("mq", coupon);

        // Merged tracking properties are attached under "prpo" only when they are available.
        JSONObject sensorsPresetProperties = SaEventTracker.getMergedProperties();
        if (sensorsPresetProperties != null) params.put("prpo", sensorsPresetProperties);

        BaseParams paramsJson = new BaseParams();
        JSONObject object = null;
        try {
            // A JSON conversion error is swallowed here. The request is still sent with whatever
            // paramsJson holds at that point.
            object = new JSONObject(params.toString());
            paramsJson.putJsonParams(object.toString());
        } catch (Exception e) {
        }
        KJLoger.f(TAG, "orderMixCodePay params.toString = " + params.toString());
        final BaseHttp httpClient = new BaseHttp();

        httpClient.requestWithParams(ApiUrls.ORDER_MIX_CODE_PAY, paramsJson, false, new HttpCallBack() {

            @Override
            public void onSuccess(String json) {
                KJLoger.f(getTag(), "orderCreateAndBuy = " + json);
                if (null != httpClient) {
                    httpClient.f();
                }
                // Gson returns null for an empty body, which would make the getState() call throw.
                CheckBalance balance = new Gson().fromJson(json, CheckBalance.class);
                // The parsed result is still passed to the callback after a 403 triggers token
                // handling. The caller must check the state itself.
                if (balance.getState() == 403) {
                    MyUtil.handleTokenInvalid(context);
                }
                if (null != callback)
                    callback.onSuccess(balance);
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                if (null != httpClient) {
                    httpClient.f();
                }
                if (null != callback)
                    callback.onFailure(errorNo, strMsg);
                KJLoger.f(getTag(), "orderCreateAndBuy请求失败:" + strMsg);
            }

            @Override
            public void onPreStart() {
                super.onPreStart();
                if (null != callback)
                    callback.onPreStart();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (null != callback)
                    callback.onFinish();
            }
        });
    }


    /**
     * 根据coupon_id兑换优惠券
     *
     * @param id
     * @param callback 成功时返回StateBean
     */
    public static void exchangeCouponById(String id, final HttpCallback callback) {
        final BaseHttp httpClient = new BaseHttp();
        httpClient.addParam("userId", AppConstants.currentUserId);
        httpClient.addParam("token", AppConstants.currentToken);
        httpClient.addParam("id", id);
        httpClient.requestWithDefaultParams(ApiUrls.EXCHANGE_COUPON_BY_ID, new HttpCallBack() {

            @Override
            public void onSuccess(String json) {
                super.onSuccess(json);
                if (null != httpClient) {
                    httpClient.f();
                }
                KJLoger.f(getTag(), " exchangeCoupon：json:" + json);
                StateBean stateBean = new Gson().fromJson(json, StateBean.class);
                if (null != callback)
                    callback.onSuccess(stateBean);
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                KJLoger.f(getTag(), " exchangeCoupon onFailure：errorNo:" + errorNo + "  strMsg=" + strMsg);
                if (null != httpClient) {
                    httpClient.f();
                }
                if (null != callback)
                    callback.onFailure(errorNo, strMsg);
            }

            @Override
            public void onPreStart() {
                super.onPreStart();
                if (null != callback)
                    callback.onPreStart();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (null != callback)
                    callback.onFinish();
            }
        });
    }

    /**
     * 根据code兑换优惠券
     *
     * @param callback 成功时返回AddCouponBean
     */
    public static void exchangeCouponByCode(String couponCode, final HttpCallback callback) {
        // All whitespace is removed first, then hyphens. For example, "AB-12 34\n" becomes
        // "AB1234". A null couponCode throws here before any request is made.
        couponCode = couponCode.replaceAll("\\s*", "");  //去除回车和空格
        KJLoger.f("debug---", "code1=" + couponCode);
        couponCode = couponCode.replaceAll("-", "");
        KJLoger.f("debug---", "code2=" + couponCode);
        final BaseHttp httpClient = new BaseHttp();
        httpClient.addParam("userId", AppConstants.currentUserId);
        httpClient.addParam("token", AppConstants.currentToken);
        httpClient.addParam("code", couponCode);
        httpClient.requestWithDefaultParams(ApiUrls.EXCHANGE_COUPON_BY_CODE, new HttpCallBack() {

            @Override
            public void onSuccess(String json) {
                super.onSuccess(json);
                if (null != httpClient) {
                    httpClient.f();
                }
                KJLoger.f(getTag(), " exchangeCoupon：json:" + json);
                AddCouponBean coupon = new Gson().fromJson(json, AddCouponBean.class);
                if (null != callback)
                    callback.onSuccess(coupon);
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                KJLoger.f(getTag(), " exchangeCoupon onFailure：errorNo:" + errorNo + "  strMsg=" + strMsg);
                if (null != httpClient) {
                    httpClient.f();
                }
                if (null != callback)
                    callback.onFailure(errorNo, strMsg);
            }

            @Override
            public void onPreStart() {
                super.onPreStart();
                if (null != callback)
                    callback.onPreStart();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (null != callback)
                    callback.onFinish();
            }
        });
    }

    /**
     * 获取收藏类型名称
     *
     * @param id       收藏数据id
     */
    public static void getCollectionTypeName(final Activity context, Long id, final HttpCallback callback) {
        // With no network, only a toast is shown and the callback is never called.
        if (MyUtil.isNetworkAvailable(context)) {
            BaseHttp httpClient = new BaseHttp();
            httpClient.addParam("userId", AppConstants.currentUserId);
            httpClient.addParam("id", id);
            final BaseHttp finalHttpClient = httpClient;
            httpClient.requestWithDefaultParams(ApiUrls.COLLECTION_TYPE_NAME, new ActivityHttpCallBack(context) {
                @Override
                public void onSuccess(String json) {
                    KJLoger.f(getTag(), "getCollectionTypeName：json=" + json);
                    if (callback != null)
                        callback.onSuccess(json);
                    if (null != finalHttpClient) {
                        finalHttpClient.f();
                    }
                }

                @Override
                public void onFailure(int errorNo, String strMsg) {
                    if (null != finalHttpClient) {
                        finalHttpClient.f();
                    }
                    // On failure the callback receives onSuccess(false), not onFailure. Callers
                    // must treat a Boolean false as the error case, where success delivers the raw
                    // JSON string.
                    if (callback != null) callback.onSuccess(false);
                    KJLoger.f(getTag(), "getCollectionTypeName：errorNo=" + errorNo + " strMsg=" + strMsg);
                }
            });
        } else {
            MyUtil.showToast(context,  R.string.no_intnet_tips);
        }
    }

    /**
     * @param resId    资源id
     * @param type     资源类型
     * @param isAttent 关注/取消关注  true:关注     false :取消关注
     */
    public static void followResource(final Activity context, final String resId, final int type, final boolean isAttent, final HttpCallback callback) {
        // isAttent selects the URL: FOLLOW when true, UNFOLLOW when false. The same parameters are
        // sent either way.
        if (MyUtil.isNetworkAvailable(context)) {
            BaseHttp httpClient = new BaseHttp();
            httpClient.addParam("userId", AppConstants.currentUserId);
            httpClient.addParam("token", AppConstants.currentToken);
            httpClient.addParam("resId", resId);
            httpClient.addParam("type", type);
            String url;
            if (isAttent)
                url = ApiUrls.FOLLOW;
            else
                url = ApiUrls.UNFOLLOW;
            final BaseHttp finalHttpClient = httpClient;
            httpClient.requestWithDefaultParams(url, new ActivityHttpCallBack(context) {

                @Override
                public void onSuccess(String json) {
                    KJLoger.f(getTag(), " 关注请求数据：json= " + json);
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        int state = jsonObject.getInt("state");

                        // The callback and the local follow table are updated only when state is
                        // 100 and data is true. State 100 with false data does nothing visible.
                        if (state == 100) {
                            // getBoolean throws JSONException when "data" is missing or not a
                            // boolean. That exception is caught below, so the user gets no
                            // message.
                            String ifResult = jsonObject.getBoolean("data") + "";
                            if (Boolean.parseBoolean(ifResult)) {
                                if (isAttent) {
                                    if (callback != null)
                                        callback.onSuccess(true);
                                    MyUtil.showToastOnMain(context, "已关注");
                                    // The local record is written after the callback. A caller
                                    // that reads the local follow state inside onSuccess sees the
                                    // old value.
                                    LocalDbHelper.addFollow(context, DbManager.getInstance().getWritableDatabase(), resId, type, true);
                                } else {
                                    if (callback != null)
                                        callback.onSuccess(false);
                                    MyUtil.showToastOnMain(context, "已取消关注");
                                    LocalDbHelper.unfollow(context, DbManager.getInstance().getWritableDatabase(), resId, type);
                                }
                            }
                        } else {
                            // getString throws when "message" is absent, so the null check never
                            // sees a missing key.
                            String value = jsonObject.getString("message");
                            if (value != null) {
                                MyUtil.showToastOnMain(context, value);
                            }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (null != finalHttpClient) {
                        finalHttpClient.f();
                    }
                }

                // A request failure reaches neither the callback nor the user.
                @Override
                public void onFailure(int errorNo, String strMsg) {
                    KJLoger.f(getTag(), " 关注请求失败：errorNo= " + errorNo + " strMsg=" + strMsg);
                    if (null != finalHttpClient) {
                        finalHttpClient.f();
                    }
                }
            });
        } else {
            MyUtil.showToast(context, R.string.no_intnet_tips);
        }
    }

    /**
     * 作用：获取余额
     *
     * @param callback
     */
    public static void getBalance(final Context context, final HttpCallback callback) {
        BaseHttp httpClient = new BaseHttp();
        httpClient.addParam("userId", AppConstants.currentUserId);
        httpClient.requestWithDefaultParams(ApiUrls.GET_BALANCE, new HttpCallBack() {
            @Override
            public void onSuccess(String json) {
                KJLoger.f(getTag(), "获取余额：json=" + json);
                BalanceModel model = new Gson().fromJson(json, BalanceModel.class);
                // The balance is saved and reported only on success with non-null data.
                if (model.isSuccess()) {
                    BalanceModel modelData = model.getData();
                    // This early return skips the f() call below, as does any failure before it.
                    if (modelData == null) return;
                    double balance = modelData.getBalance();
                    double miQuan = modelData.getMiQuan();
                    saveBalance(context, balance, miQuan);
                    // The callback receives the balance as a string, for example "12.5". miQuan is
                    // saved but not passed back.
                    if (callback != null)
                        callback.onSuccess(balance + "");
                }
                if (null != httpClient) {
                    httpClient.f();
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                if (null != httpClient) {
                    httpClient.f();
                }
            }
        });
    }

    /**
     * 作用：获取活动信息
     *
     * @param callback
     */
    public static void getActivityInfo(int activityId, final HttpCallback callback) {
        BaseHttp httpClient = new BaseHttp();
        String url = ApiUrls.ACTIVITY_INFO + activityId;
        httpClient.requestGet(url, new BaseParams(), false, new HttpCallBack() {

            @Override
            public void onSuccess(String json) {
                super.onSuccess(json);
                if (null != httpClient) {
                    httpClient.f();
                }
                KJLoger.f(getTag(), " ACTIVITY_INFO：json:" + json);
                ActivityInfoBean bean = new Gson().fromJson(json, ActivityInfoBean.class);
                // A response the server marks as unsuccessful becomes onFailure(0, ""), so callers
                // see the same shape as a transport failure.
                if (bean.isSuccess() && null != callback)
                    callback.onSuccess(bean);
                else if (!bean.isSuccess() && null != callback) {
                    callback.onFailure(0, "");
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                if (null != httpClient) {
                    httpClient.f();
                }
                if (null != callback)
                    callback.onFailure(errorNo, strMsg);
            }
        });
    }

    /**
     * @param key  关键字
     * @param type 搜索类型
     * @param start 页码
     * @param size 每页条数
     * @param callback
     */
    public static void searchBooks(String key, int type, int start, int size, final HttpCallback callback) {
        KJLoger.f(TAG, " keywordList=" + key);
        // Double quotes are stripped before the key is split on single spaces. Consecutive spaces
        // therefore produce empty entries in keywordList.
        if (key.contains("\"")) {
            key = key.replace("\"", "");
        }
        Map<String, Object> params = new HashMap<>();
        try {
            // userId is sent only while AppConstants.isFirstRun is true.
            if (AppConstants.isFirstRun)
                params.put("userId", AppConstants.currentUserId);
            if (!TextUtils.isEmpty(key)) {
                String[] keywordsArray = key.split(" ");
                Gson g = new Gson();
                params.put("keywordList", new JSONArray(g.toJson(keywordsArray)).toString());
            } else {
                // An empty or null-free key still sends the keywordList entry, but with a null
                // value.
                params.put("keywordList", null);
            }
            params.put("pageNo", start);
            params.put("pageSize", size);
            params.put("type", type);
            // Type 7 is the only search type that also sends orderType 0.
            if (type == 7)
                params.put("orderType", 0);

            KJLoger.f(TAG, " 参数：json = " + params.toString());
            BaseParams paramsJson = new BaseParams();
            paramsJson.putJsonParams(new JSONObject(params.toString()).toString());
            final BaseHttp httpClient = new BaseHttp();
            HttpConfig config = new HttpConfig();
            // This assigns a static field of HttpConfig, so the 10000 value stays in effect for
            // every later request, not only this search. The new config instance is only passed to
            // setConfig.
            HttpConfig.j = 10000;
            httpClient.setConfig(config);
            // The start time is taken before the request is queued. The logged duration therefore
            // includes queueing as well as the network round trip.
            final long startTime = System.currentTimeMillis();
            httpClient.requestWithParams(ApiUrls.SEARCH, paramsJson, false, new HttpCallBack() {

                @Override
                public void onSuccess(String json) {
                    super.onSuccess(json);
                    if (null != callback) {
                        callback.onSuccess(json);
                    }
                    if (null != httpClient) {
                        httpClient.f();
                    }
                }

                @Override
                public void onFailure(int errorNo, String strMsg) {
                    super.onFailure(errorNo, strMsg);
                    KJLoger.f(getTag(), "errNo = " + errorNo + "--strMsg = " + strMsg);
                    if (null != callback)
                        callback.onFailure(errorNo, strMsg);
                    if (null != httpClient)
                        httpClient.f();
                }

                // onFinish is the only callback here that forwards timing. onPreStart is not
                // passed on to the caller.
                @Override
                public void onFinish() {
                    super.onFinish();
                    KJLoger.f(getTag(), "耗时：" + (System.currentTimeMillis() - startTime));

                    if (null != callback)
                        callback.onFinish();
                }

            });
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    public static void getDiscountCountSum(List<Book> goodsList, String goods, HttpCallback callback) {
        // A null goodsList stops the request. Otherwise only the goods string is sent, under the
        // key "goodList".
        if (goodsList == null) return;
        final BaseHttp httpClient = new BaseHttp();
        try {
            Map<String, Object> params = new HashMap<>();
            params.put("goodList", goods);

            BaseParams paramsJson = new BaseParams();
            paramsJson.putJsonParams(new JSONObject(params.toString()).toString());
            KJLoger.f(TAG, "discountCountSum：参数=" + params.toString());
            httpClient.requestWithParams(ApiUrls.DISCOUNT_COUNT_SUM, paramsJson, false, new HttpCallBack() {

                @Override
                public void onSuccess(String json) {
                    KJLoger.f(getTag(), "discountCountSum：json=" + json);
                    if (null != httpClient) {
                        httpClient.f();
                    }
                    if (json == null) return;
                    CountSum countSum = new Gson().fromJson(json, CountSum.class);
                    if (countSum == null) return;
                    // An unsuccessful or empty response, and a transport failure, give the
                    // callback nothing.
                    if (!countSum.isSuccess()) return;
                    if (callback != null) callback.onSuccess(countSum);
                }

                @Override
                public void onFailure(int errorNo, String strMsg) {
                    if (null != httpClient) {
                        httpClient.f();
                    }
                    KJLoger.f(getTag(), "discountCountSum：errorNo=" + errorNo + " strMsg=" + strMsg);
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * 获取版本更新信息
     */
    public static void getApkInfo(Context context, final HttpCallback callback) {
        BaseHttp httpClient = new BaseHttp();
        httpClient.addParam("type", 1);

        httpClient.requestWithDefaultParams(ApiUrls.APK_INFO, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                // An empty body calls onFailure without a null check on callback and returns
                // before f(). A null callback throws here.
                if (MyUtil.isEmpty(t)) {
                    callback.onFailure(0, "strMsg");
                    return;
                }
                if (null != httpClient) {
                    httpClient.f();
                }
                KJLoger.f(getTag(), " getApkInfo：json:" + t);
                try {
                    BaseBean bean = new Gson().fromJson(t, VersionUpdate.class);
                    // A successful parse with isSuccess false produces no callback at all.
                    if (bean.isSuccess() && null != callback)
                        callback.onSuccess(bean);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    if (callback != null) callback.onFailure(0, "strMsg");
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                if (null != httpClient) {
                    httpClient.f();
                }
                if (null != callback)
                    callback.onFailure(errorNo, strMsg);
            }
        });
    }

    public static void getAlipayOrder(final Activity context, final String payNode, String custom, final boolean isProduct, final HttpCallback callback) {

        BaseHttp httpClient = new BaseHttp();
        httpClient.addParam("token", AppConstants.currentToken);
        httpClient.addParam("userId", AppConstants.currentUserId);
        httpClient.addParam("platform", "2");
        // A product order sends productId and uses the product order URL. Otherwise the item or
        // custom fields go to the recharge order URL.
        if (isProduct) {//商品
            httpClient.addParam("productId", payNode);
        } else {
            // For this payNode value, itemId is sent explicitly as null and the custom amount is
            // added instead. Every other non-product payNode is sent as itemId with no custom
            // value.
            if (payNode.equals("100000001")) {  //自定义充值
                httpClient.addParam("itemId", null);
                httpClient.addParam("custom", custom);
            } else {
                httpClient.addParam("itemId", payNode);
            }
        }
        httpClient.requestWithDefaultParams(isProduct ? ApiUrls.ALIPAY_PRODUCT_ORDER : ApiUrls.ALIPAY_RECHARGE_ORDER, new ActivityHttpCallBack(context) {
            @Override
            public void onPreStart() {
                super.onPreStart();
                if (null != callback)
                    callback.onPreStart();
            }

            // Network failure only shows a toast. The caller receives onPreStart but no failure or
            // finish notification.
            @Override
            public void onFailure(int errorNo, String strMsg) {
                MyUtil.showToast(context, R.string.http_request_error);
                if (null != httpClient) {
                    httpClient.f();
                }
            }

            @Override
            public void onSuccess(String t) {
                KJLoger.f(getTag(), " 請求alipay訂單的數據：json:" + t);
                try {
                    JSONObject jsonObject = new JSONObject(t);
                    int state = jsonObject.getInt("state");
                    // State 100 passes the "data" string to the callback. State 403 hands off to
                    // the token-invalid handler, and any other state shows the generic error
                    // toast. The callback's onFailure is never called from this method.
                    if (state == 100) {
                        String order = jsonObject.getString("data");
                        KJLoger.f(getTag(), "--getAlipayOrder--order = " + order);
                        if (order == null)
                            return;
                        if (null != callback)
                            callback.onSuccess(order);

                    } else if (state == 403) {
                        MyUtil.handleTokenInvalid(context);
                    } else {
                        MyUtil.showToast(context, R.string.http_request_error);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (null != httpClient) {
                    httpClient.f();
                }
            }
        });
    }

    /**
     * Caches the two amounts in AppConstants.lastLatitude and lastLongitude and writes them to the
     * "UserInfo" preferences. The money-update broadcast goes out only when at least one amount
     * differs from the cached value.
     */
    public static void saveBalance(Context context, double balance, double miQuan) {
        boolean balanceChanged = false;
        boolean miQuanChanged = false;
        // This is an exact double comparison, so even a tiny difference counts as a change and is
        // stored and broadcast.
        if (AppConstants.lastLatitude != balance) {
            balanceChanged = true;
            PreferenceHelper.j(context, "UserInfo", "User_balance", "" + balance);
            AppConstants.lastLatitude = balance;
        }
        if (AppConstants.lastLongitude != miQuan) {
            miQuanChanged = true;
            PreferenceHelper.j(context, "UserInfo", "User_miQuan", "" + miQuan);
            AppConstants.lastLongitude = miQuan;
        }
        // If both amounts match the cache, nothing is written and no broadcast is sent. Repeated
        // refreshes with the same numbers stay quiet.
        if (!balanceChanged && !miQuanChanged) {
            return;
        }
        Intent intent = new Intent();
        intent.setAction("broadcast_action_update_money");
        MyUtil.sendAppBroadcast(context, intent);
    }

    /**
     * Shares the lastLongitude cache and the "User_miQuan" key with saveBalance. A value stored
     * here is skipped by a later saveBalance with the same miQuan, and the reverse is also true.
     * The float is widened to double before the comparison.
     */
    public static void saveMiQuan(Context context, float balance) {
        if (AppConstants.lastLongitude == balance) {
            return;
        }
        PreferenceHelper.j(context, "UserInfo", "User_miQuan", "" + balance);
        AppConstants.lastLongitude = balance;
        Intent intent = new Intent();
        intent.setAction("broadcast_action_update_money");
        MyUtil.sendAppBroadcast(context, intent);
    }

    public static void sendRecentlyRead(String resId, int type, final HttpCallback callback) {
        // Nothing is sent when there is no token, an empty resId or type 0. In those cases the
        // callback is not called and no broadcast goes out.
        if (MyUtil.isEmpty(AppConstants.currentToken))
            return;
        KJLoger.f(TAG, "resId=" + resId + "  type=" + type);
        if (MyUtil.isEmpty(resId) || type == 0) return;
        BaseParams params = new BaseParams();
        params.put("resId", resId);
        params.put("type", type);
        new JsonHttpRequest<String>()
                .setRequestParams(params)
                .init(ApiUrls.SEND_RECENTLY_READ, false)
                .build()
                .request(new TypedHttpCallback<String>() {
                    // Only onFinish is overridden, so the callback gets true and the recently-read
                    // broadcast fires whether the request succeeded or failed.
                    @Override
                    public void onFinish() {
                        super.onFinish();
                        if (callback != null) callback.onSuccess(true);
                        KJLoger.f(getTag(), "发送最近学习广播");
                        MyUtil.sendAppBroadcast(AiFaApplication.getInstance(), new Intent("broadcast_action_get_recently_read"));
                    }
                });
    }

}
