package zenmemex.phonelawyer.utils;

import app.config.AppConstants;
import app.common.ApiUrls;
import app.data.LocalDbHelper;
import app.util2.ActivityHttpCallBack;
import app.util2.JsonHttpRequest;
import app.util2.TypedHttpCallback;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.Gson;

import callback.HttpCallback;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import zenmemex.phonelawyer.AiFaApplication;
import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.allbean.BalanceModel;
import zenmemex.phonelawyer.allbean.Book;
import zenmemex.phonelawyer.allbean.CheckBalance;
import zenmemex.phonelawyer.allbean.GoodId;
import zenmemex.phonelawyer.allbean.IOrderResponse;
import zenmemex.phonelawyer.customviews.MyAlertDialog;
import zenmemex.phonelawyer.download.FileInfo;
import zenmemex.phonelawyer.sa.SaEventTracker;
import zenmemex.phonelawyer.wxapi.ChargeActivity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.utils.KJLoger;

public class HttpUtil {

    public static String TAG = "--HttpUtil--";

    public static final List<String> RESOURCE_TYPES = Arrays.asList("book", "article", "journal", "series",
            "author", "material", "paper", "case", "law", "columns", "order", "masterplate/detail", "masterplate/source", "masterplateSource",
            "masterplate");

    /**
     * 删除极光推送中的别名
     */
    public static void deleteAlias(String alias, final HttpCallback callback) {
        // An empty alias needs no server call, so the caller is told it succeeded at once.
        if (MyUtil.isEmptyValue(alias)) {
            if (callback != null)
                callback.onSuccess(true);
            return;
        }
        BaseParams params = new BaseParams();
        try {
            // The Basic credential is "key:secret" encoded in Base64; line breaks added by
            // Base64.DEFAULT must be stripped or the header is invalid.
            String auth = "JPUSH_APP_KEY" + ":" + "JPUSH_MASTER_SECRET";
            String header = Base64.encodeToString(auth.getBytes("UTF-8"), Base64.DEFAULT)
                    .replaceAll("[\\s*\t\n\r]", "");
            params.putHeaders("Authorization", "Basic " + header);
            params.putHeaders("Accept", "application/json");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Method code 3 is passed straight to the request builder; the alias is appended to the
        // path unescaped.
        new JsonHttpRequest<>().setRequestMethod(3)
                .setRequestParams(params)
                .init("https://device.jpush.cn/v3/aliases/" + alias, false)
                .build()
                .request(new TypedHttpCallback<String>() {
                    @Override
                    public void onFinish() {
                        super.onFinish();
                        // The callback reports success on finish whatever the response, so a
                        // failed alias removal is never surfaced.
                        if (callback != null) {
                            callback.onSuccess(true);
                        }
                    }
                });
    }

    /**
     * 合并用户：userId 与 mergeUserId
     */
    public static void mergeUser(String anonymousId, String userId, boolean isRegister, final HttpCallback callback) {
        final BaseHttp baseHttp = new BaseHttp();
        // The anonymous id is sent as userId and the real user id as mergeUserId.
        baseHttp.addParam("userId", anonymousId);
        baseHttp.addParam("mergeUserId", userId);

        // Registered and anonymous merges use different endpoints; the parameters are the same.
        baseHttp.requestWithDefaultParams(isRegister ? ApiUrls.MERGE_REGISTERED_USER : ApiUrls.MERGE_USER, new HttpCallBack() {
            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                KJLoger.f(getTag(), "merge：errNo = " + errorNo + "strMsg = " + strMsg);
                if (callback != null)
                    callback.onFailure(errorNo, strMsg);
                if (baseHttp != null)
                    baseHttp.f();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (callback != null)
                    callback.onFinish();
            }

            @Override
            public void onPreStart() {
                super.onPreStart();
                if (callback != null)
                    callback.onPreStart();
            }

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                KJLoger.f(getTag(), "merge 成功 t = " + t);
                try {
                    JSONObject json = new JSONObject(t);
                    int state = json.getInt("state");
                    // State 100 is the success code used by every call in this class; data carries
                    // the merge result.
                    if (state == 100) {
                        boolean data = json.getBoolean("data");
                        if (callback != null) {
                            callback.onSuccess(data);
                        }
                    } else {
                        // getString throws when "message" is absent, so the callback gets false
                        // only when the server sent a message; otherwise the JSONException is
                        // caught and nothing is reported.
                        if (json.getString("message") != null) {
                            if (callback != null) {
                                callback.onSuccess(false);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (baseHttp != null)
                    baseHttp.f();
            }
        });

    }

    /**
     * Despite the name, the url is passed through MyUtil.encodeUrl and the same instance is
     * returned; null in gives null out.
     */
    public static FileInfo decodeFileUrl(FileInfo fileInfo) {
        if (fileInfo == null)
            return null;
        fileInfo.setUrl(MyUtil.encodeUrl(fileInfo.getUrl()));
        return fileInfo;
    }
    /**
     * 删除失效的商品
     */
    public static void deleteLimitGoods(final Activity activty, String id, final HttpCallback callback) {
        // Without a network the user gets a toast and the callback is never called.
        if (!MyUtil.isNetworkConnected(activty)) {
            MyUtil.showToast(activty, R.string.no_intnet_tips);
            return;
        }
        BaseParams params = new BaseParams();
        Map<String, Object> map = new HashMap<>();
        try {
            map.put("userId", AppConstants.currentUserId);
            map.put("goodsList", id);
            // map.toString() yields "{userId=..., goodsList=...}", not JSON; the JSONObject parser
            // accepts this lenient form only while values hold no commas, braces or equals signs,
            // otherwise JSONException skips the request entirely.
            params.putJsonParams(new JSONObject(map.toString()).toString());
            KJLoger.f(TAG, "deleteLimitGoods参数：" + map.toString());
            final BaseHttp baseHttp = new BaseHttp();
            baseHttp.requestWithParams(ApiUrls.DELETE_LIMIT_GOODS, params, false, new HttpCallBack() {
                @Override
                public void onSuccess(String t) {
                    KJLoger.f(getTag(), "deleteLimitGoods数据=" + t);
                    try {
                        JSONObject jsonObject = new JSONObject(t);
                        int resultState = jsonObject.getInt("state");
                        KJLoger.f(getTag(), "--resultState--" + resultState);
                        // Only data true counts as deleted; state 403 means the account session is
                        // no longer valid.
                        if (resultState == 100) {
                            if (jsonObject.getBoolean("data")) {
                                MyUtil.showToastOnMain(activty, "删除成功");
                                if (callback != null) {
                                    callback.onSuccess(true);
                                }
                            } else {
                                MyUtil.showTipDialogByRes(activty, R.string.http_request_error);
                            }
                        } else if (resultState == 403) {
                            MyUtil.showAccountLostDialog(activty);
                        } else {
                            MyUtil.showTipDialogByRes(activty, R.string.http_request_error);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (baseHttp != null) {
                        baseHttp.f();
                    }
                }

                @Override
                public void onFailure(int errorNo, String strMsg) {
                    KJLoger.f(getTag(), "deleteLimitGoods请求失败:" + strMsg);
                    if (baseHttp != null) {
                        baseHttp.f();
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     *删除订单中失效的商品
     */
    public static void deleteOrderLoseGoods(final Activity activty, String id, final HttpCallback callback) {
        // Like deleteLimitGoods, but this call also sends the token and shows the server message
        // when data is false.
        if (!MyUtil.isNetworkConnected(activty)) {
            MyUtil.showToast(activty, R.string.no_intnet_tips);
            return;
        }
        BaseParams params = new BaseParams();
        Map<String, Object> map = new HashMap<>();
        try {
            map.put("userId", AppConstants.currentUserId);
            map.put("token", AppConstants.currentToken);
            map.put("id", id);
            // Same lenient parse of map.toString(); a token or id containing ',' '=' or '}' makes
            // it throw and the request is never sent.
            params.putJsonParams(new JSONObject(map.toString()).toString());
            KJLoger.f(TAG, "deleteOrderLoseGoods参数：" + map.toString());
            final BaseHttp baseHttp = new BaseHttp();
            baseHttp.requestWithParams(ApiUrls.DELETE_ORDER_LOSE_GOODS, params, false, new HttpCallBack() {
                @Override
                public void onSuccess(String t) {
                    KJLoger.f(getTag(), "deleteOrderLoseGoods数据=" + t);
                    try {
                        JSONObject jsonObject = new JSONObject(t);
                        int resultState = jsonObject.getInt("state");
                        KJLoger.f(getTag(), "--resultState--" + resultState);
                        if (resultState == 100) {
                            if (jsonObject.getBoolean("data")) {
                                MyUtil.showToastOnMain(activty, "删除成功");
                                if (callback != null) {
                                    callback.onSuccess(true);
                                }
                            } else {
                                // getString never returns null here; a missing message throws,
                                // goes to the catch, and no dialog is shown.
                                if (jsonObject.getString("message") != null) {
                                    MyUtil.showToastOnMain(activty, jsonObject.getString("message"));
                                } else {
                                    MyUtil.showTipDialogByRes(activty, R.string.http_request_error);
                                }
                            }
                        } else if (resultState == 403) {
                            MyUtil.showAccountLostDialog(activty);
                        } else {
                            MyUtil.showTipDialogByRes(activty, R.string.http_request_error);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (baseHttp != null) {
                        baseHttp.f();
                    }
                }

                @Override
                public void onFailure(int errorNo, String strMsg) {
                    KJLoger.f(getTag(), "deleteLimitGoods请求失败:" + strMsg);
                    if (baseHttp != null) {
                        baseHttp.f();
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * 订单操作：1取消，2删除，3支付
     */
    public static void operateOrder(final Activity actContext, String id, final int op,
                                    final HttpCallback callback) {
        final BaseHttp baseHttp = new BaseHttp();
        baseHttp.addParam("userId", AppConstants.currentUserId);
        baseHttp.addParam("token", AppConstants.currentToken);
        baseHttp.addParam("id", id);
        String url = "";
        final String successMsg;
        if (op == 1) {
            url = ApiUrls.CANCEL_ORDER;
            successMsg = "取消成功";
        } else if (op == 2) {
            url = ApiUrls.DELETE_ORDER;
            successMsg = "删除成功";
        } else if (op == 3) {
            url = ApiUrls.PAY_ORDER;
            successMsg = "支付成功";
        } else
            successMsg = "";
        baseHttp.requestWithDefaultParams(url, new ActivityHttpCallBack(actContext) {


            @Override
            public void onSuccess(String t) {
                // op outside 1..3 leaves successMsg empty, and substring(0, 2) on it throws
                // StringIndexOutOfBoundsException; every caller must pass 1, 2 or 3.
                KJLoger.f(getTag(), successMsg.substring(0, 2) + "订单操作成功：json = " + t);
                try {
                    JSONObject jsonObject = new JSONObject(t);
                    int state = jsonObject.getInt("state");
                    String message = jsonObject.getString("message");
                    if (state == 100) {
                        if (op == 3) {
                            // For payment, success is judged from the balance payload; a missing
                            // data object returns early and skips the final release of baseHttp.
                            BalanceModel balanceModel = new Gson().fromJson(t, BalanceModel.class);
                            if (balanceModel == null)
                                return;
                            BalanceModel data = balanceModel.getData();
                            if (data == null)
                                return;
                            double balance = data.getBalance();
                            KJLoger.f(getTag(), "支付后的余额为：" + balance);
                            // The new balance is stored before the callback fires so listeners
                            // read the updated value.
                            saveBalance(actContext, balance, data.getMiQuan());
                            MyUtil.showToastOnMain(actContext, successMsg);
                            MyUtil.setUpdateStatus(true, 0);
                            LocalDbHelper.setLocalFlags(actContext, false);
                            if (callback != null) {
                                callback.onSuccess(true);
                            }
                            // The refresh runs after the caller is notified, so the caller sees
                            // success even if the refresh later fails.
                            refreshSync(actContext, 2, false, true, null);
                        } else {
                            boolean data = jsonObject.getBoolean("data");
                            if (data) {
                                MyUtil.showToastOnMain(actContext, successMsg);
                                if (op == 1) {
                                    // Cancelling an order may return funds, so the balance is
                                    // fetched again.
                                    HttpUtil.getBalance(actContext, null);
                                }
                                if (callback != null) {
                                    callback.onSuccess(true);
                                }
                            }
                        }
                    } else if (op == 3) {
                        // Only payment failures get a dialog; non-100 states for cancel and delete
                        // are silently ignored.
                        switch (state) {
                            case 907:
                                // An already paid order is silently ignored; returning here also
                                // skips releasing baseHttp.
                                if (message != null && message.equals("该订单已支付")) {
                                    return;
                                }
                                MyAlertDialog myAlertDialog = new MyAlertDialog(actContext,
                                        R.style.my_dialog);
                                myAlertDialog.showTextDialog("提示",
                                        message == null ? "您的账户余额不足，请先充值" : message, false, true);
                                myAlertDialog.setClickListener(new MyAlertDialog.ButtonClickListener() {

                                    @Override
                                    public void onClick(int which) {
                                        switch (which) {
                                            case 0:
                                                myAlertDialog.dismiss();
                                                break;
                                            case 1:
                                                Intent intent = new Intent(actContext,
                                                        ChargeActivity.class);
                                                // Request code 307 lets the calling activity
                                                // recognise the return from the recharge screen.
                                                actContext.startActivityForResult(intent, 307);
                                                break;
                                        }
                                    }

                                });
                                break;

                            default:
                                break;
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (baseHttp != null) {
                    baseHttp.f();
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                KJLoger.f(getTag(), "订单操作失败：errorNo = " + errorNo + " " + "strMsg = " + strMsg);
                if (baseHttp != null) {
                    baseHttp.f();
                }
            }

        });
    }


    /**
     * 删除阅读历史
     */
    public static void deleteScanHistory(final Activity activity, String id,
                                         final boolean shouldDeleteAllHistory,
                                         final HttpCallback callback) {
        // shouldDeleteAllHistory is sent as flag; an empty id omits ids, so the server relies on
        // flag alone.
        if (!MyUtil.isNetworkConnected(activity)) {
            MyUtil.showToast(activity, R.string.no_intnet_tips);
            return;
        }
        Map<String, Object> map = new HashMap<>();
        try {
            map.put("userId", AppConstants.currentUserId);
            map.put("token", AppConstants.currentToken);
            map.put("flag", shouldDeleteAllHistory);
            if (!TextUtils.isEmpty(id)) {
                JSONArray jsonArray = new JSONArray(singleIdList(id));
                map.put("ids", jsonArray.toString());
            }
            BaseParams params = new BaseParams();
            // The ids value is already a JSON array string, so the lenient parse of map.toString()
            // depends on it splitting cleanly; a single id keeps it to one element.
            params.putJsonParams(new JSONObject(map.toString()).toString());
            KJLoger.f(TAG, "参数：" + map.toString());
            final BaseHttp baseHttp = new BaseHttp();
            baseHttp.requestWithParams(ApiUrls.DELETE_SCAN_HISTORY, params, false, new ActivityHttpCallBack(activity) {
                @Override
                public void onSuccess(String t) {
                    KJLoger.f(getTag(), "deleteScanHistory：json=" + t);
                    try {
                        JSONObject jsonObject = new JSONObject(t);
                        int resultState = jsonObject.getInt("state");
                        if (resultState == 100) {
                            boolean data = jsonObject.getBoolean("data");
                            if (callback != null)
                                callback.onSuccess(data);
                        } else {
                            // Same rule: without a message the JSONException is logged and the
                            // callback is never called for this failure.
                            if (jsonObject.getString("message") != null) {
                                MyUtil.showToastOnMain(activity,
                                        jsonObject.getString("message"));
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (baseHttp != null) {
                        baseHttp.f();
                    }
                }

                @Override
                public void onFailure(int errorNo, String strMsg) {
                    if (baseHttp != null) {
                        baseHttp.f();
                    }
                    if (callback != null) {
                        // onResult is the ActivityHttpCallBack method, not the caller's callback;
                        // the callback is only checked for null.
                        onResult(false);
                    }

                    KJLoger.f(getTag(), "deleteScanHistory：errorNo=" + errorNo +
                            " strMsg=" + strMsg);
                }

            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * 检验购物车商品
     */
    public static void checkOrder(Activity actContext, String goodList, final HttpCallback callback) {
        final BaseHttp baseHttp = new BaseHttp();
        Map<String, Object> map = new HashMap<>();
        map.put("userId", AppConstants.currentUserId);
        map.put("token", AppConstants.currentToken);
        map.put("goodsList", goodList);
        BaseParams params = new BaseParams();
        try {
            // A parse failure here is swallowed, so the request still goes out with empty JSON
            // params.
            params.putJsonParams(new JSONObject(map.toString()).toString());

        } catch (Exception e) {
        }
        KJLoger.f(TAG, "check订单 params.toString = " + map.toString());

        baseHttp.requestWithParams(ApiUrls.CHECK_ORDER, params, false, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                KJLoger.f(getTag(), "checkResponse = " + t);
                // The request object is released before parsing, so a parse exception below does
                // not leak it.
                if (baseHttp != null) {
                    baseHttp.f();
                }
                // A null or unparsable body makes bean null or throws JsonSyntaxException, and
                // getState() then fails; 403 still falls through to callback.onSuccess.
                IOrderResponse bean = new Gson().fromJson(t, IOrderResponse.class);
                if (bean.getState() == 403) {
                    MyUtil.showAccountLostDialog(actContext);
                }
                if (callback != null)
                    callback.onSuccess(bean);
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                if (baseHttp != null) {
                    baseHttp.f();
                }
                if (callback != null)
                    callback.onFailure(errorNo, strMsg);
                KJLoger.f(getTag(), "购物车列表请求失败:" + strMsg);
            }
        });
    }

    public static void deleteBookmark(String id, final HttpCallback callback) {
        final BaseHttp baseHttp = new BaseHttp();
        baseHttp.addParam("userId", AppConstants.currentUserId);
        // Only userId and id are sent; no token is attached for this delete.
        baseHttp.addParam("id", id);
        baseHttp.requestWithDefaultParams(ApiUrls.DELETE_BOOKMARK, new HttpCallBack() {
            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                KJLoger.f(getTag(), "删除书签失败：errNo = " + errorNo);
                if (baseHttp != null) {
                    baseHttp.f();
                }
            }

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                KJLoger.f(getTag(), "删除书签请求数据 t = " + t);
                try {
                    JSONObject jsonObject = new JSONObject(t);
                    int state = jsonObject.getInt("state");
                    if (state == 100) {
                        boolean data = jsonObject.getBoolean("data");
                        // data false or a state other than 100 leaves the callback uncalled, so
                        // callers must not wait on it.
                        if (data) {
                            KJLoger.f(getTag(), " 删除书签成功");
                            if (callback != null) {
                                callback.onSuccess(true);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (baseHttp != null) {
                    baseHttp.f();
                }
            }
        });
    }


    /**
     * 建立订单并购买
     */
    public static void createAndBuyOrder(final Activity actContext, final List<Book> goods, String miQuan,
                                         String seriesId, final HttpCallback callback) {
        // goodsList is built from the full book list; the same list drives the broadcasts after
        // success.
        String goodsList = buildGoodsList(goods);
        Map<String, Object> params = new HashMap<>();
        params.put("userId", AppConstants.currentUserId);
        params.put("token", AppConstants.currentToken);
        // client 1 is sent with both order creation and goods filtering.
        params.put("client", 1);
        if (!TextUtils.isEmpty(miQuan)) {
            params.put("miQuan", miQuan);
        }
        if (!TextUtils.isEmpty(seriesId)) {
            params.put("seriesId", seriesId);
        }
        params.put("goodsList", goodsList);

        // Tracking properties are attached as prpo only when the tracker returns some.
        JSONObject jsonObject = SaEventTracker.getMergedProperties();
        if (jsonObject != null) {
            params.put("prpo", jsonObject);
        }

        BaseParams basePrams = new BaseParams();
        try {
            // The prpo entry is a JSONObject whose toString() is embedded in map.toString(); a
            // parse failure is swallowed and the order request is sent without body params.
            basePrams.putJsonParams(new JSONObject(params.toString()).toString());
        } catch (Exception e) {
        }
        KJLoger.f(TAG, "orderCreateAndBuy params.toString = " + params.toString());
        final BaseHttp baseHttp = new BaseHttp();
        baseHttp.requestWithParams(ApiUrls.ORDER_CREATE_AND_BUY, basePrams, false, new HttpCallBack() {
            @Override
            public void onFinish() {
                super.onFinish();
                if (callback != null)
                    callback.onFinish();
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                if (baseHttp != null) {
                    baseHttp.f();
                }
                if (callback != null)
                    callback.onFailure(errorNo, strMsg);
                KJLoger.f(getTag(), "orderCreateAndBuy请求失败:" + strMsg);
            }

            @Override
            public void onPreStart() {
                super.onPreStart();
                if (callback != null)
                    callback.onPreStart();
            }

            @Override
            public void onSuccess(String t) {
                KJLoger.f(getTag(), "orderCreateAndBuy = " + t);
                if (baseHttp != null) {
                    baseHttp.f();
                }
                // As with checkOrder, a null bean throws here; the callback still receives the
                // bean on 403 so the caller can react.
                CheckBalance bean = new Gson().fromJson(t, CheckBalance.class);
                if (bean.getState() == 403) {
                    MyUtil.showAccountLostDialog(actContext);
                }
                if (callback != null)
                    callback.onSuccess(bean);
                // The purchase broadcast goes out once per book, after the callback, and only when
                // the server reports success.
                if (bean.isSuccess() && goods.size() > 0)
                    for (Book book : goods) {
                        MyUtil.sendAppBroadcast(actContext, new Intent("BC_BUY_SUCCESS")
                                .putExtra("id", book.getId()).putExtra("type", book.getType()));
                    }
            }
        });
    }

    /**
     * Fire and forget: there is no callback, and only a toast signals success.
     */
    public static void deleteUnderline(final String id) {
        final BaseHttp baseHttp = new BaseHttp();
        baseHttp.addParam("userId", AppConstants.currentUserId);
        baseHttp.addParam("id", id);
        baseHttp.requestWithDefaultParams(ApiUrls.DELETE_UNDERLINE,
                new HttpCallBack() {
                    @Override
                    public void onFailure(int errorNo, String strMsg) {
                        KJLoger.f(getTag(), "删除划线失败：errno = " + errorNo + " strMsg = " + strMsg);
                        if (baseHttp != null) {
                            baseHttp.f();
                        }
                    }

                    @Override
                    public void onSuccess(String t) {
                        KJLoger.f(getTag(), "删除笔记请求到的数据：json =" + t);
                        try {
                            JSONObject jsonObject = new JSONObject(t);
                            int state = jsonObject.getInt("state");
                            if (state == 100) {
                                boolean data = jsonObject.getBoolean("data");
                                if (data) {
                                    KJLoger.f(getTag(), "删除网络划线成功");
                                    // The application context is used because no activity is
                                    // available to this call.
                                    MyUtil.showToastOnMain(AiFaApplication.getInstance(), "删除成功");
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        if (baseHttp != null) {
                            baseHttp.f();
                        }
                    }
                });
    }

    /**
     * Sends the cart list for server-side filtering; a null parse result skips the callback.
     */
    public static void filterGoods(Context context,
                                   List<Book> shoppingCartBooks,
                                   final HttpCallback callback) {
        final BaseHttp baseHttp = new BaseHttp();
        Map<String, Object> params = new HashMap<>();
        params.put("userId", AppConstants.currentUserId);
        params.put("client", 1);
        params.put("goodsList", buildGoodsList(shoppingCartBooks));

        BaseParams basePrams = new BaseParams();
        try {
            basePrams.putJsonParams(new JSONObject(params.toString()).toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        KJLoger.f(TAG, "参数：" + basePrams.toString());
        baseHttp.requestWithParams(ApiUrls.FILTER_GOODS, basePrams, false, new HttpCallBack(){
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                if (baseHttp != null)
                    baseHttp.f();
                KJLoger.f(getTag(),"过滤后的数据：" + t);
                GoodId goodId = new Gson().fromJson(t, GoodId.class);
                if (goodId == null)
                    return;
                if (callback != null)
                    callback.onSuccess(goodId);
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                // On failure baseHttp is never released here, unlike the other calls.
                super.onFailure(errorNo, strMsg);
                if (callback != null)
                    callback.onFailure(errorNo,strMsg);
            }
        });
    }
}
