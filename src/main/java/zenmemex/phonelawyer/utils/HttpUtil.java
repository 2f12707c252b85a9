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
import app.data.DbManager;
import com.google.gson.JsonSyntaxException;
import zenmemex.phonelawyer.allbean.ActivityInfoBean;
import zenmemex.phonelawyer.allbean.AddCouponBean;
import zenmemex.phonelawyer.allbean.BaseBean;
import zenmemex.phonelawyer.allbean.CountSum;
import zenmemex.phonelawyer.allbean.StateBean;
import zenmemex.phonelawyer.allbean.VersionUpdate;
import org.kymjs.kjframe.http.HttpConfig;
import org.kymjs.kjframe.utils.PreferenceHelper;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.util.Log;
import java.io.File;
import java.util.ArrayList;
import app.util2.ImageCaptureUtil;
import zenmemex.phonelawyer.allbean.CartModel;
import zenmemex.phonelawyer.allbean.Goods;
import zenmemex.phonelawyer.allbean.HasBuyModel;
import zenmemex.phonelawyer.allbean.Material;
import zenmemex.phonelawyer.allbean.RecodeModel;
import zenmemex.phonelawyer.allbean.TypeItem;
import zenmemex.phonelawyer.sa.LoginType;
import app.member.MemberInfo;
import android.os.ParcelFileDescriptor;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import zenmemex.phonelawyer.allbean.InvoiceDetailModel;
import zenmemex.phonelawyer.allbean.LoginParams;
import zenmemex.phonelawyer.allbean.MyBook;
import zenmemex.phonelawyer.allbean.Order;
import zenmemex.phonelawyer.sa.MemberGrade;
import org.geometerplus.android.fbreader.dingcoustom.entity.BookNoteResponse;
import org.geometerplus.android.fbreader.dingcoustom.entity.MyNote;
import org.geometerplus.fbreader.book.Bookmark;
import org.json.JSONTokener;
import org.kymjs.kjframe.utils.FileUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import app.util2.CipherFactory;
import app.util2.PrefsUtil;
import zenmemex.phonelawyer.activitys.ActBindPhoneNumber;
import zenmemex.phonelawyer.activitys.ActInfoDetail;
import zenmemex.phonelawyer.activitys.BaseLoginActivity;
import zenmemex.phonelawyer.allbean.Author;
import zenmemex.phonelawyer.allbean.FavoriateModel;
import zenmemex.phonelawyer.allbean.JournalEntity;
import zenmemex.phonelawyer.allbean.LikeResponse;
import zenmemex.phonelawyer.allbean.LoginEntity;
import zenmemex.phonelawyer.allbean.PurchasedInfo;
import zenmemex.phonelawyer.allbean.Result;
import zenmemex.phonelawyer.allbean.BaseOperate;
import zenmemex.phonelawyer.allbean.BookResponse;
import zenmemex.phonelawyer.constant.SearchFilter;
import app.common.PayState;
import zenmemex.phonelawyer.activitys.ActCaseDetail;
import zenmemex.phonelawyer.allbean.GiftBean;
import zenmemex.phonelawyer.allbean.IntegerStateBean;
import zenmemex.phonelawyer.allbean.ShareAModel;
import zenmemex.phonelawyer.allbean.WechatPayInfo;
import zenmemex.phonelawyer.allbean.serch.CaseBean;
import zenmemex.phonelawyer.vip.entity.VipInfo;
import androidx.fragment.app.Fragment;
import zenmemex.phonelawyer.activitys.ActAuthorDetail;
import zenmemex.phonelawyer.activitys.ActBookDetail;
import zenmemex.phonelawyer.activitys.ActBookDetailList;
import zenmemex.phonelawyer.activitys.ActColumDetail;
import zenmemex.phonelawyer.activitys.ActOriginDetail;
import zenmemex.phonelawyer.activitys.MainActivity;
import zenmemex.phonelawyer.allbean.InvoiceModel;
import zenmemex.phonelawyer.allbean.JpushExtra;
import zenmemex.phonelawyer.jpush.JPushParams;

/**
 * Http请求相关工具类
 */
/**
 *  访问网络的帮助类
 *
 */
public class HttpUtil {

    /**
     * Log tag for most KJLoger and Log calls in this class and the value returned by getTag(). The
     * field is public and not final, so any reassignment changes the tag of every later log line
     * written from here.
     */
    public static String TAG = "--HttpUtil--";

    /**
     * Path keywords that findLinkPathType scans in list order, returning the first one contained
     * anywhere in a path. Because the test is a substring match, order settles overlaps:
     * "/masterplate/source/3" skips "masterplate/detail", matches "masterplate/source" and never
     * reaches the shorter "masterplate". Most of these strings are also the type names handled by
     * routeUri's switch. Arrays.asList returns a fixed-size list, so add and remove throw.
     */
    public static final List<String> RESOURCE_TYPES = Arrays.asList("book", "article", "journal", "series",
            "author", "material", "paper", "case", "law", "columns", "order", "masterplate/detail", "masterplate/source", "masterplateSource",
            "masterplate");

    /**
     * 删除极光推送中的别名
     */
    public static void deleteAlias(String alias, final HttpCallback callback) {
        // An empty alias skips the network call but still reports onSuccess(true). A caller that
        // chains work onto the callback therefore runs it in either case; requestLogin sends its
        // follow-up message from there.
        if (MyUtil.isEmptyValue(alias)) {
            if (callback != null)
                callback.onSuccess(true);
            return;
        }
        BaseParams params = new BaseParams();
        try {
            // The Basic credentials are the two key names joined by a colon and then
            // Base64-encoded, which is the form HTTP Basic authentication expects.
            String auth = "JPUSH_APP_KEY" + ":" + "JPUSH_MASTER_SECRET";
            // Base64.DEFAULT ends its output with a line break and wraps long output. The regex
            // strips all whitespace, plus any asterisk matched by the character class, so the
            // header value stays on a single line.
            String header = Base64.encodeToString(auth.getBytes("UTF-8"), Base64.DEFAULT)
                    .replaceAll("[\\s*\t\n\r]", "");
            params.putHeaders("Authorization", "Basic " + header);
            params.putHeaders("Accept", "application/json");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // The alias becomes the last path segment, so alias "42" targets .../v3/aliases/42. Method
        // code 3 and the false flag given to init are passed to JsonHttpRequest as they stand.
        new JsonHttpRequest<>().setRequestMethod(3)
                .setRequestParams(params)
                .init("https://device.jpush.cn/v3/aliases/" + alias, false)
                .build()
                .request(new TypedHttpCallback<String>() {
                    // Only onFinish is overridden and the reply body is never read. The caller's
                    // onSuccess(true) fires when the request ends, whatever the server answered.
                    @Override
                    public void onFinish() {
                        super.onFinish();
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
        // Merges two accounts: the first argument goes out as userId and the second as
        // mergeUserId. Swapping the arguments swaps which account the server treats as the one
        // merged in.
        final BaseHttp baseHttp = new BaseHttp();
        baseHttp.addParam("userId", anonymousId);
        baseHttp.addParam("mergeUserId", userId);

        // isRegister chooses MERGE_REGISTERED_USER over MERGE_USER. Pre-start, finish and failure
        // events are all relayed unchanged to the caller's callback.
        baseHttp.requestWithDefaultParams(isRegister ? ApiUrls.MERGE_REGISTERED_USER : ApiUrls.MERGE_USER, new HttpCallBack() {
            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                KJLoger.log(getTag(), "merge：errNo = " + errorNo + "strMsg = " + strMsg);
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
                KJLoger.log(getTag(), "merge 成功 t = " + t);
                try {
                    // State 100 passes the server's boolean data to onSuccess. Any other state
                    // calls onSuccess(false) only when the reply has a message field. getString
                    // throws for a missing key, and the catch below then ends handling with no
                    // callback at all.
                    JSONObject json = new JSONObject(t);
                    int state = json.getInt("state");
                    if (state == 100) {
                        boolean data = json.getBoolean("data");
                        if (callback != null) {
                            callback.onSuccess(data);
                        }
                    } else {
                        if (json.getString("message") != null) {
                            if (callback != null) {
                                callback.onSuccess(false);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // This runs after parsing whether or not the JSON was valid, because the catch
                // above does not return.
                if (baseHttp != null)
                    baseHttp.f();
            }
        });

    }

    /**
     * Rewrites the URL in place through MyUtil.encodeUrl and returns the same FileInfo object, not
     * a copy; null passes straight through. convertCartToHasBuy and addHasBuy call this before
     * attaching the file info to a purchase record.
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
        // When offline the user sees a toast and the method returns without calling the callback,
        // so callers must not wait for one.
        if (!MyUtil.isNetworkConnected(activty)) {
            MyUtil.showToast(activty, R.string.no_intnet_tips);
            return;
        }
        BaseParams params = new BaseParams();
        Map<String, Object> map = new HashMap<>();
        try {
            map.put("userId", AppConstants.currentUserId);
            map.put("goodsList", id);
            // HashMap.toString gives text such as {userId=12, goodsList=[{"id":5,"type":7}]}.
            // Android's org.json parser accepts '=' between key and value and also unquoted
            // literals, so re-reading that text yields
            // {"userId":12,"goodsList":[{"id":5,"type":7}]}. A value that is itself JSON text
            // therefore becomes a nested array or object, not a string. If this parse fails, the
            // outer catch takes over and no request is sent.
            params.putJsonParams(new JSONObject(map.toString()).toString());
            KJLoger.log(TAG, "deleteLimitGoods参数：" + map.toString());
            final BaseHttp baseHttp = new BaseHttp();
            baseHttp.requestWithParams(ApiUrls.DELETE_LIMIT_GOODS, params, false, new HttpCallBack() {
                @Override
                public void onSuccess(String t) {
                    KJLoger.log(getTag(), "deleteLimitGoods数据=" + t);
                    try {
                        JSONObject jsonObject = new JSONObject(t);
                        int resultState = jsonObject.getInt("state");
                        KJLoger.log(getTag(), "--resultState--" + resultState);
                        // Only state 100 with data true counts as deleted: it shows a toast and
                        // reaches the callback. Data false and unknown states show the generic
                        // request-error dialog, and 403 shows the account-lost dialog instead.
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

                // Network failures are only logged, and the callback hears nothing in that case.
                @Override
                public void onFailure(int errorNo, String strMsg) {
                    KJLoger.log(getTag(), "deleteLimitGoods请求失败:" + strMsg);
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
        if (!MyUtil.isNetworkConnected(activty)) {
            MyUtil.showToast(activty, R.string.no_intnet_tips);
            return;
        }
        // Same flow as deleteLimitGoods, except that the body carries the token and one
        // order-goods id instead of a goods list.
        BaseParams params = new BaseParams();
        Map<String, Object> map = new HashMap<>();
        try {
            map.put("userId", AppConstants.currentUserId);
            map.put("token", AppConstants.currentToken);
            map.put("id", id);
            params.putJsonParams(new JSONObject(map.toString()).toString());
            KJLoger.log(TAG, "deleteOrderLoseGoods参数：" + map.toString());
            final BaseHttp baseHttp = new BaseHttp();
            baseHttp.requestWithParams(ApiUrls.DELETE_ORDER_LOSE_GOODS, params, false, new HttpCallBack() {
                @Override
                public void onSuccess(String t) {
                    KJLoger.log(getTag(), "deleteOrderLoseGoods数据=" + t);
                    try {
                        JSONObject jsonObject = new JSONObject(t);
                        int resultState = jsonObject.getInt("state");
                        KJLoger.log(getTag(), "--resultState--" + resultState);
                        if (resultState == 100) {
                            // A false data flag shows the server's message as a toast. When
                            // message is missing, getString throws, and the catch only logs, so
                            // nothing is shown.
                            if (jsonObject.getBoolean("data")) {
                                MyUtil.showToastOnMain(activty, "删除成功");
                                if (callback != null) {
                                    callback.onSuccess(true);
                                }
                            } else {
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
                    KJLoger.log(getTag(), "deleteLimitGoods请求失败:" + strMsg);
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
        // Cancels, deletes or pays an existing order by id through one shared callback. The op
        // value picks the endpoint and the success toast text.
        final BaseHttp baseHttp = new BaseHttp();
        baseHttp.addParam("userId", AppConstants.currentUserId);
        baseHttp.addParam("token", AppConstants.currentToken);
        baseHttp.addParam("id", id);
        String url = "";
        final String successMsg;
        // op 1 maps to CANCEL_ORDER, 2 to DELETE_ORDER and 3 to PAY_ORDER. The first two
        // characters of the chosen toast text also prefix the success log line.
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
                KJLoger.log(getTag(), successMsg.substring(0, 2) + "订单操作成功：json = " + t);
                try {
                    // message is read before the state check. A reply without a message field
                    // throws into the catch, so it produces no toast, dialog or callback.
                    JSONObject jsonObject = new JSONObject(t);
                    int state = jsonObject.getInt("state");
                    String message = jsonObject.getString("message");
                    if (state == 100) {
                        // A payment reply carries a balance model instead of a boolean. The new
                        // balance and miQuan go to saveBalance, which updates the cache and may
                        // broadcast. initRecords with type 2 then reloads the purchase records, so
                        // the paid items are written to the local tables.
                        if (op == 3) {
                            BalanceModel balanceModel = new Gson().fromJson(t, BalanceModel.class);
                            if (balanceModel == null)
                                return;
                            BalanceModel data = balanceModel.getData();
                            if (data == null)
                                return;
                            double balance = data.getBalance();
                            KJLoger.log(getTag(), "支付后的余额为：" + balance);
                            saveBalance(actContext, balance, data.getMiQuan());
                            MyUtil.showToastOnMain(actContext, successMsg);
                            MyUtil.setUpdateStatus(true, 0);
                            LocalDbHelper.setLocalFlags(actContext, false);
                            if (callback != null) {
                                callback.onSuccess(true);
                            }
                            initRecords(actContext, 2, false, true, null);
                        } else {
                            // Cancel and delete replies carry a boolean data field. Only true
                            // shows the toast and calls the callback; false ends without any
                            // feedback.
                            boolean data = jsonObject.getBoolean("data");
                            if (data) {
                                MyUtil.showToastOnMain(actContext, successMsg);
                                // After a successful cancel the balance is fetched again through
                                // getBalance with no callback. Its saveBalance call refreshes the
                                // cached values and broadcasts any change.
                                if (op == 1) {
                                    HttpUtil.getBalance(actContext, null);
                                }
                                if (callback != null) {
                                    callback.onSuccess(true);
                                }
                            }
                        }
                    } else if (op == 3) {
                        switch (state) {
                            case 907:
                                // A 907 reply whose message is exactly the already-paid text ends
                                // without showing a dialog.
                                if (message != null && message.equals("该订单已支付")) {
                                    return;
                                }
                                MyAlertDialog myAlertDialog = new MyAlertDialog(actContext,
                                        R.style.my_dialog);
                                // The server message is shown when present, otherwise a fixed
                                // low-balance text. The two boolean flags are passed to
                                // showTextDialog as they stand.
                                myAlertDialog.showTextDialog("提示",
                                        message == null ? "您的账户余额不足，请先充值" : message, false, true);
                                myAlertDialog.setClickListener(new MyAlertDialog.ButtonClickListener() {

                                    @Override
                                    public void onClick(int which) {
                                        // Button index 0 dismisses the dialog and index 1 opens
                                        // ChargeActivity for a result. Other indices do nothing.
                                        switch (which) {
                                            case 0:
                                                myAlertDialog.dismiss();
                                                break;
                                            case 1:
                                                Intent intent = new Intent(actContext,
                                                        ChargeActivity.class);
                                                // Request code 307 comes back to the calling
                                                // activity's onActivityResult. Any handling after a
                                                // recharge has to live there.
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

            // Failures are only logged, and the callback is not told.
            @Override
            public void onFailure(int errorNo, String strMsg) {
                KJLoger.log(getTag(), "订单操作失败：errorNo = " + errorNo + " " + "strMsg = " + strMsg);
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
        // When offline, a toast is shown and the method returns without calling the callback.
        if (!MyUtil.isNetworkConnected(activity)) {
            MyUtil.showToast(activity, R.string.no_intnet_tips);
            return;
        }
        Map<String, Object> map = new HashMap<>();
        try {
            map.put("userId", AppConstants.currentUserId);
            map.put("token", AppConstants.currentToken);
            // flag carries shouldDeleteAllHistory directly. ids is added only for a non-empty id,
            // as the JSON array text of singleIdList's one-element list; the map re-parse turns
            // that text into a real array.
            map.put("flag", shouldDeleteAllHistory);
            if (!TextUtils.isEmpty(id)) {
                JSONArray jsonArray = new JSONArray(singleIdList(id));
                map.put("ids", jsonArray.toString());
            }
            BaseParams params = new BaseParams();
            params.putJsonParams(new JSONObject(map.toString()).toString());
            KJLoger.log(TAG, "参数：" + map.toString());
            final BaseHttp baseHttp = new BaseHttp();
            baseHttp.requestWithParams(ApiUrls.DELETE_SCAN_HISTORY, params, false, new ActivityHttpCallBack(activity) {
                @Override
                public void onSuccess(String t) {
                    KJLoger.log(getTag(), "deleteScanHistory：json=" + t);
                    try {
                        JSONObject jsonObject = new JSONObject(t);
                        int resultState = jsonObject.getInt("state");
                        // Only state 100 passes the server's data boolean to the callback. Other
                        // states show the server message as a toast and leave the callback
                        // uncalled.
                        if (resultState == 100) {
                            boolean data = jsonObject.getBoolean("data");
                            if (callback != null)
                                callback.onSuccess(data);
                        } else {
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

                // A network failure is reported as onSuccess(false) rather than onFailure, so
                // callers handle both outcomes through one boolean.
                @Override
                public void onFailure(int errorNo, String strMsg) {
                    if (baseHttp != null) {
                        baseHttp.f();
                    }
                    if (callback != null) {
                        callback.onSuccess(false);
                    }

                    KJLoger.log(getTag(), "deleteScanHistory：errorNo=" + errorNo +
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
        // Validates cart goods before an order is placed. goodList is a JSON array text, for
        // example from bookListToJson, which the map re-parse embeds as an array.
        final BaseHttp baseHttp = new BaseHttp();
        Map<String, Object> map = new HashMap<>();
        map.put("userId", AppConstants.currentUserId);
        map.put("token", AppConstants.currentToken);
        map.put("goodsList", goodList);
        BaseParams params = new BaseParams();
        // A parse error here is swallowed, and the request is still sent, with no JSON body set.
        try {
            params.putJsonParams(new JSONObject(map.toString()).toString());

        } catch (Exception e) {
        }
        KJLoger.log(TAG, "check订单 params.toString = " + map.toString());

        baseHttp.requestWithParams(ApiUrls.CHECK_ORDER, params, false, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                KJLoger.log(getTag(), "checkResponse = " + t);
                if (baseHttp != null) {
                    baseHttp.f();
                }
                // The reply is parsed into IOrderResponse whatever its state. A 403 shows the
                // account-lost dialog, but the callback still receives the bean, so callers must
                // check its state themselves.
                IOrderResponse bean = new Gson().fromJson(t, IOrderResponse.class);
                if (bean.getState() == 403) {
                    MyUtil.showAccountLostDialog(actContext);
                }
                if (callback != null)
                    callback.onSuccess(bean);
            }

            // Network failures are forwarded unchanged to the callback.
            @Override
            public void onFailure(int errorNo, String strMsg) {
                if (baseHttp != null) {
                    baseHttp.f();
                }
                if (callback != null)
                    callback.onFailure(errorNo, strMsg);
                KJLoger.log(getTag(), "购物车列表请求失败:" + strMsg);
            }
        });
    }

    /**
     * Deletes a bookmark on the server by id. Only state 100 with data true calls onSuccess(true);
     * every other outcome, network failure included, leaves the callback silent.
     */
    public static void deleteBookmark(String id, final HttpCallback callback) {
        final BaseHttp baseHttp = new BaseHttp();
        baseHttp.addParam("userId", AppConstants.currentUserId);
        baseHttp.addParam("id", id);
        baseHttp.requestWithDefaultParams(ApiUrls.DELETE_BOOKMARK, new HttpCallBack() {
            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                KJLoger.log(getTag(), "删除书签失败：errNo = " + errorNo);
                if (baseHttp != null) {
                    baseHttp.f();
                }
            }

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                KJLoger.log(getTag(), "删除书签请求数据 t = " + t);
                try {
                    JSONObject jsonObject = new JSONObject(t);
                    int state = jsonObject.getInt("state");
                    if (state == 100) {
                        boolean data = jsonObject.getBoolean("data");
                        if (data) {
                            KJLoger.log(getTag(), " 删除书签成功");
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
        // Creates an order for the given books and pays it in one request. Each book becomes an
        // {"id":…,"type":…} object through bookListToJson.
        String goodsList = bookListToJson(goods);
        Map<String, Object> params = new HashMap<>();
        params.put("userId", AppConstants.currentUserId);
        params.put("token", AppConstants.currentToken);
        // client is fixed at 1. miQuan and seriesId are added only when non-empty, so the server
        // sees them as absent rather than blank.
        params.put("client", 1);
        if (!TextUtils.isEmpty(miQuan)) {
            params.put("miQuan", miQuan);
        }
        if (!TextUtils.isEmpty(seriesId)) {
            params.put("seriesId", seriesId);
        }
        params.put("goodsList", goodsList);

        // prpo carries SaEventTracker's merged analytics properties when there are any. As a
        // JSONObject it prints as JSON inside the map text and survives the re-parse below.
        JSONObject jsonObject = SaEventTracker.getMergedProperties();
        if (jsonObject != null) {
            params.put("prpo", jsonObject);
        }

        BaseParams basePrams = new BaseParams();
        try {
            // The map text is re-parsed as described in deleteLimitGoods. Any failure is
            // swallowed, and the request then goes out without a JSON body.
            basePrams.putJsonParams(new JSONObject(params.toString()).toString());
        } catch (Exception e) {
        }
        KJLoger.log(TAG, "orderCreateAndBuy params.toString = " + params.toString());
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
                KJLoger.log(getTag(), "orderCreateAndBuy请求失败:" + strMsg);
            }

            @Override
            public void onPreStart() {
                super.onPreStart();
                if (callback != null)
                    callback.onPreStart();
            }

            // The reply becomes a CheckBalance whatever its state. A 403 shows the account-lost
            // dialog, yet the callback still receives the bean and must read its state.
            @Override
            public void onSuccess(String t) {
                KJLoger.log(getTag(), "orderCreateAndBuy = " + t);
                if (baseHttp != null) {
                    baseHttp.f();
                }
                CheckBalance bean = new Gson().fromJson(t, CheckBalance.class);
                if (bean.getState() == 403) {
                    MyUtil.showAccountLostDialog(actContext);
                }
                if (callback != null)
                    callback.onSuccess(bean);
                // After a successful purchase, one BC_BUY_SUCCESS app broadcast goes out per book,
                // carrying that book's id and type. These broadcasts are sent after the callback
                // has already run.
                if (bean.isSuccess() && goods.size() > 0)
                    for (Book book : goods) {
                        MyUtil.sendAppBroadcast(actContext, new Intent("BC_BUY_SUCCESS")
                                .putExtra("id", book.getId()).putExtra("type", book.getType()));
                    }
            }
        });
    }

    /**
     * Deletes an underline by id with no callback at all. The success toast goes through the
     * application instance, so no Activity is needed.
     */
    public static void deleteUnderline(final String id) {
        final BaseHttp baseHttp = new BaseHttp();
        baseHttp.addParam("userId", AppConstants.currentUserId);
        baseHttp.addParam("id", id);
        baseHttp.requestWithDefaultParams(ApiUrls.DELETE_UNDERLINE,
                new HttpCallBack() {
                    @Override
                    public void onFailure(int errorNo, String strMsg) {
                        KJLoger.log(getTag(), "删除划线失败：errno = " + errorNo + " strMsg = " + strMsg);
                        if (baseHttp != null) {
                            baseHttp.f();
                        }
                    }

                    @Override
                    public void onSuccess(String t) {
                        KJLoger.log(getTag(), "删除笔记请求到的数据：json =" + t);
                        try {
                            JSONObject jsonObject = new JSONObject(t);
                            int state = jsonObject.getInt("state");
                            if (state == 100) {
                                boolean data = jsonObject.getBoolean("data");
                                if (data) {
                                    KJLoger.log(getTag(), "删除网络划线成功");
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
     * Sends the cart books as a goods list and passes back a GoodId parsed from the reply,
     * whatever its state. A null parse result skips the callback.
     */
    public static void filterGoods(Context context,
                                   List<Book> shoppingCartBooks,
                                   final HttpCallback callback) {
        final BaseHttp baseHttp = new BaseHttp();
        Map<String, Object> params = new HashMap<>();
        params.put("userId", AppConstants.currentUserId);
        params.put("client", 1);
        // The goods list is the id/type array text from bookListToJson, embedded as an array by
        // the map re-parse.
        params.put("goodsList", bookListToJson(shoppingCartBooks));

        BaseParams basePrams = new BaseParams();
        try {
            basePrams.putJsonParams(new JSONObject(params.toString()).toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        KJLoger.log(TAG, "参数：" + basePrams.toString());
        baseHttp.requestWithParams(ApiUrls.FILTER_GOODS, basePrams, false, new HttpCallBack(){
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                if (baseHttp != null)
                    baseHttp.f();
                KJLoger.log(getTag(),"过滤后的数据：" + t);
                GoodId goodId = new Gson().fromJson(t, GoodId.class);
                if (goodId == null)
                    return;
                if (callback != null)
                    callback.onSuccess(goodId);
            }

            // Network failures are forwarded to the callback.
            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                if (callback != null)
                    callback.onFailure(errorNo,strMsg);
            }
        });
    }

    /**
     * 获取已在订单中的商品数据
     *
     * @param goodsList 商品列表
     */
    public static void getOrderedGoods(final Context context, String goodsList, final HttpCallback callback) {
        // Asks which of the given goods are already in an order. The raw reply text goes to
        // onSuccess(String) for the caller to parse; no state check is made here.
        final BaseHttp httpClient = new BaseHttp();
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("userId", AppConstants.currentUserId);
        params.put("goodsList", goodsList);

        BaseParams paramsJson = new BaseParams();
        try {
            paramsJson.putJsonParams(new JSONObject(params.toString()).toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        KJLoger.log(TAG, "参数：" + paramsJson.toString());
        httpClient.requestWithParams(ApiUrls.ORDERED_GOODS, paramsJson, false, new HttpCallBack() {

            @Override
            public void onSuccess(String json) {
                super.onSuccess(json);
                if (null != httpClient) {
                    httpClient.f();
                }
                KJLoger.log(getTag(), "已在订单的商品数据：" + json);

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
        // Pays an order by id in a mixed-payment request. activityId and id are always sent; the
        // coupon is sent only when non-empty, under the key mq, and the analytics properties under
        // prpo.
        Map<String, Object> params = new HashMap<>();
        params.put("userId", AppConstants.currentUserId);
        params.put("token", AppConstants.currentToken);
        params.put("client", 1);
        params.put("activityId", activityId);
        params.put("id", id);
        if (!TextUtils.isEmpty(coupon)) params.put("mq", coupon);

        JSONObject sensorsPresetProperties = SaEventTracker.getMergedProperties();
        if (sensorsPresetProperties != null) params.put("prpo", sensorsPresetProperties);

        BaseParams paramsJson = new BaseParams();
        JSONObject object = null;
        try {
            object = new JSONObject(params.toString());
            paramsJson.putJsonParams(object.toString());
        } catch (Exception e) {
        }
        KJLoger.log(TAG, "orderMixCodePay params.toString = " + params.toString());
        final BaseHttp httpClient = new BaseHttp();

        httpClient.requestWithParams(ApiUrls.ORDER_MIX_CODE_PAY, paramsJson, false, new HttpCallBack() {

            @Override
            public void onSuccess(String json) {
                KJLoger.log(getTag(), "orderCreateAndBuy = " + json);
                if (null != httpClient) {
                    httpClient.f();
                }
                // The reply is parsed as CheckBalance whatever its state. A 403 shows the
                // account-lost dialog, and the callback still receives the bean.
                CheckBalance balance = new Gson().fromJson(json, CheckBalance.class);
                if (balance.getState() == 403) {
                    MyUtil.showAccountLostDialog(context);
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
                KJLoger.log(getTag(), "orderCreateAndBuy请求失败:" + strMsg);
            }

            // Pre-start and finish events are relayed unchanged to the callback.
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
        // Redeems a coupon by its coupon id. The reply is parsed into a StateBean and handed over
        // without a state check, so the caller judges success.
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
                KJLoger.log(getTag(), " exchangeCoupon：json:" + json);
                StateBean stateBean = new Gson().fromJson(json, StateBean.class);
                if (null != callback)
                    callback.onSuccess(stateBean);
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                KJLoger.log(getTag(), " exchangeCoupon onFailure：errorNo:" + errorNo + "  strMsg=" + strMsg);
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
        // All whitespace, line breaks included, is removed first and then every hyphen, so a
        // pasted "AB12-CD34 \n" is sent as "AB12CD34". A null code throws here, before any request
        // is made.
        couponCode = couponCode.replaceAll("\\s*", "");  //去除回车和空格
        KJLoger.log("debug---", "code1=" + couponCode);
        couponCode = couponCode.replaceAll("-", "");
        KJLoger.log("debug---", "code2=" + couponCode);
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
                KJLoger.log(getTag(), " exchangeCoupon：json:" + json);
                // The AddCouponBean goes to the callback for any state, and the caller inspects
                // it.
                AddCouponBean coupon = new Gson().fromJson(json, AddCouponBean.class);
                if (null != callback)
                    callback.onSuccess(coupon);
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                KJLoger.log(getTag(), " exchangeCoupon onFailure：errorNo:" + errorNo + "  strMsg=" + strMsg);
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
        // This method checks isNetworkAvailable rather than isNetworkConnected. When it reports no
        // network, only a toast is shown and the callback is not called.
        if (MyUtil.isNetworkAvailable(context)) {
            BaseHttp httpClient = new BaseHttp();
            httpClient.addParam("userId", AppConstants.currentUserId);
            httpClient.addParam("id", id);
            final BaseHttp finalHttpClient = httpClient;
            httpClient.requestWithDefaultParams(ApiUrls.COLLECTION_TYPE_NAME, new ActivityHttpCallBack(context) {
                @Override
                public void onSuccess(String json) {
                    KJLoger.log(getTag(), "getCollectionTypeName：json=" + json);
                    // The raw reply text goes to the callback before f() is called. A network
                    // failure is reported as onSuccess(false).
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
                    if (callback != null) callback.onSuccess(false);
                    KJLoger.log(getTag(), "getCollectionTypeName：errorNo=" + errorNo + " strMsg=" + strMsg);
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
        // Follows or unfollows a resource. When the server confirms, the same change is written to
        // the local follow table.
        if (MyUtil.isNetworkAvailable(context)) {
            BaseHttp httpClient = new BaseHttp();
            httpClient.addParam("userId", AppConstants.currentUserId);
            httpClient.addParam("token", AppConstants.currentToken);
            httpClient.addParam("resId", resId);
            httpClient.addParam("type", type);
            String url;
            // isAttent selects FOLLOW or UNFOLLOW. Both send the same userId, token, resId and
            // type.
            if (isAttent)
                url = ApiUrls.FOLLOW;
            else
                url = ApiUrls.UNFOLLOW;
            final BaseHttp finalHttpClient = httpClient;
            httpClient.requestWithDefaultParams(url, new ActivityHttpCallBack(context) {

                @Override
                public void onSuccess(String json) {
                    KJLoger.log(getTag(), " 关注请求数据：json= " + json);
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        int state = jsonObject.getInt("state");

                        if (state == 100) {
                            // The boolean data is turned into text and parsed back, which gives
                            // the same value: true becomes "true" and then true again.
                            String ifResult = jsonObject.getBoolean("data") + "";
                            if (Boolean.parseBoolean(ifResult)) {
                                // The callback value reports the new follow state, not success: a
                                // confirmed follow gives onSuccess(true) and a confirmed unfollow
                                // gives onSuccess(false). Data false and network failures call
                                // nothing.
                                if (isAttent) {
                                    if (callback != null)
                                        callback.onSuccess(true);
                                    MyUtil.showToastOnMain(context, "已关注");
                                    // addFollow and unfollow receive DbManager's writable database
                                    // and the same resId and type that were sent to the server.
                                    LocalDbHelper.addFollow(context, DbManager.getInstance().getWritableDatabase(), resId, type, true);
                                } else {
                                    if (callback != null)
                                        callback.onSuccess(false);
                                    MyUtil.showToastOnMain(context, "已取消关注");
                                    LocalDbHelper.unfollow(context, DbManager.getInstance().getWritableDatabase(), resId, type);
                                }
                            }
                        } else {
                            // Non-100 states show the server message as a toast. A missing message
                            // throws, and the catch only logs it.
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

                @Override
                public void onFailure(int errorNo, String strMsg) {
                    KJLoger.log(getTag(), " 关注请求失败：errorNo= " + errorNo + " strMsg=" + strMsg);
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
        // Reads the account balance and miQuan, caches both through saveBalance and reports the
        // balance as text to the callback.
        BaseHttp httpClient = new BaseHttp();
        httpClient.addParam("userId", AppConstants.currentUserId);
        httpClient.requestWithDefaultParams(ApiUrls.GET_BALANCE, new HttpCallBack() {
            @Override
            public void onSuccess(String json) {
                KJLoger.log(getTag(), "获取余额：json=" + json);
                BalanceModel model = new Gson().fromJson(json, BalanceModel.class);
                // Unsuccessful replies skip both the cache and the callback. A missing data object
                // returns early.
                if (model.isSuccess()) {
                    BalanceModel modelData = model.getData();
                    if (modelData == null) return;
                    double balance = modelData.getBalance();
                    double miQuan = modelData.getMiQuan();
                    saveBalance(context, balance, miQuan);
                    // The double is concatenated into text, so 12.5 arrives as "12.5" and 10 as
                    // "10.0".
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
        // Fetches activity details. The id is appended to ACTIVITY_INFO as text, so id 42 gives
        // ACTIVITY_INFO followed by "42".
        BaseHttp httpClient = new BaseHttp();
        String url = ApiUrls.ACTIVITY_INFO + activityId;
        httpClient.l(url, new BaseParams(), false, new HttpCallBack() {

            @Override
            public void onSuccess(String json) {
                super.onSuccess(json);
                if (null != httpClient) {
                    httpClient.f();
                }
                KJLoger.log(getTag(), " ACTIVITY_INFO：json:" + json);
                ActivityInfoBean bean = new Gson().fromJson(json, ActivityInfoBean.class);
                // Success passes the ActivityInfoBean on. An unsuccessful reply becomes
                // onFailure(0, ""), so server errors and network errors both reach the same
                // failure path.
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
        // Keyword search against SEARCH: posts userId when logged in, the keywords, paging and
        // type, and hands the raw reply text to the callback. key must be non-null, because
        // contains is called on it first.
        KJLoger.log(TAG, " keywordList=" + key);
        // Double quotes are removed first, so "\"合同\" 纠纷" becomes "合同 纠纷".
        if (key.contains("\"")) {
            key = key.replace("\"", "");
        }
        Map<String, Object> params = new HashMap<>();
        try {
            // userId is sent only while AppConstants.loggedIn is true.
            if (AppConstants.loggedIn)
                params.put("userId", AppConstants.currentUserId);
            if (!TextUtils.isEmpty(key)) {
                // Keywords are split on single spaces and serialised by Gson, so "合同 纠纷" becomes
                // ["合同","纠纷"]. Two spaces in a row leave an empty string element in between.
                String[] keywordsArray = key.split(" ");
                Gson g = new Gson();
                params.put("keywordList", new JSONArray(g.toJson(keywordsArray)).toString());
            } else {
                // An empty key stores null. HashMap prints it as null, and the re-parse turns it
                // into a JSON null.
                params.put("keywordList", null);
            }
            params.put("pageNo", start);
            params.put("pageSize", size);
            params.put("type", type);
            // Only type 7 gets an explicit orderType, and its value is 0.
            if (type == 7)
                params.put("orderType", 0);

            KJLoger.log(TAG, " 参数：json = " + params.toString());
            BaseParams paramsJson = new BaseParams();
            // The map text is re-parsed into the JSON body as in deleteLimitGoods. A JSONException
            // ends the method in the catch below without sending anything.
            paramsJson.putJsonParams(new JSONObject(params.toString()).toString());
            final BaseHttp httpClient = new BaseHttp();
            HttpConfig config = new HttpConfig();
            HttpConfig.TIMEOUT = 10000;
            httpClient.setConfig(config);
            // startTime lets onFinish log how many milliseconds the search took.
            final long startTime = System.currentTimeMillis();
            httpClient.requestWithParams(ApiUrls.SEARCH, paramsJson, false, new HttpCallBack() {

                // The raw reply goes to the callback before f() is called; the caller parses it.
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
                    KJLoger.log(getTag(), "errNo = " + errorNo + "--strMsg = " + strMsg);
                    if (null != callback)
                        callback.onFailure(errorNo, strMsg);
                    if (null != httpClient)
                        httpClient.f();
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    KJLoger.log(getTag(), "耗时：" + (System.currentTimeMillis() - startTime));

                    if (null != callback)
                        callback.onFinish();
                }

            });
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Fetches discount totals for the given goods. goodsList is only checked for null; what is
     * sent is the goods text, under the key goodList.
     */
    public static void getDiscountCountSum(List<Book> goodsList, String goods, HttpCallback callback) {
        if (goodsList == null) return;
        final BaseHttp httpClient = new BaseHttp();
        try {
            Map<String, Object> params = new HashMap<>();
            params.put("goodList", goods);

            BaseParams paramsJson = new BaseParams();
            paramsJson.putJsonParams(new JSONObject(params.toString()).toString());
            KJLoger.log(TAG, "discountCountSum：参数=" + params.toString());
            httpClient.requestWithParams(ApiUrls.DISCOUNT_COUNT_SUM, paramsJson, false, new HttpCallBack() {

                @Override
                public void onSuccess(String json) {
                    KJLoger.log(getTag(), "discountCountSum：json=" + json);
                    if (null != httpClient) {
                        httpClient.f();
                    }
                    // A null reply, a null parse result and an unsuccessful CountSum all end
                    // without a callback. Only a successful CountSum reaches onSuccess.
                    if (json == null) return;
                    CountSum countSum = new Gson().fromJson(json, CountSum.class);
                    if (countSum == null) return;
                    if (!countSum.isSuccess()) return;
                    if (callback != null) callback.onSuccess(countSum);
                }

                // Network failures are only logged.
                @Override
                public void onFailure(int errorNo, String strMsg) {
                    if (null != httpClient) {
                        httpClient.f();
                    }
                    KJLoger.log(getTag(), "discountCountSum：errorNo=" + errorNo + " strMsg=" + strMsg);
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * 获取版本更新信息
     */
    public static void getApkInfo(Context context, final HttpCallback callback) {
        // Asks for APK update information with type 1. A successful VersionUpdate reaches
        // onSuccess(BaseBean).
        BaseHttp httpClient = new BaseHttp();
        httpClient.addParam("type", 1);

        httpClient.requestWithDefaultParams(ApiUrls.APK_INFO, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                // An empty reply is reported through onFailure with code 0 and a fixed message
                // text.
                if (MyUtil.isEmptyValue(t)) {
                    callback.onFailure(0, "strMsg");
                    return;
                }
                if (null != httpClient) {
                    httpClient.f();
                }
                KJLoger.log(getTag(), " getApkInfo：json:" + t);
                try {
                    BaseBean bean = new Gson().fromJson(t, VersionUpdate.class);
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

    /**
     * Requests a payment order string for either a product (sent as productId) or a recharge item
     * (sent as itemId), with platform "2". The order text taken from data goes to
     * onSuccess(String).
     */
    public static void getAlipayOrder(final Activity context, final String payNode, String custom, final boolean isProduct, final HttpCallback callback) {

        BaseHttp httpClient = new BaseHttp();
        httpClient.addParam("token", AppConstants.currentToken);
        httpClient.addParam("userId", AppConstants.currentUserId);
        httpClient.addParam("platform", "2");
        if (isProduct) {//商品
            httpClient.addParam("productId", payNode);
        } else {
            if (payNode.equals("100000001")) {  //自定义充值
                // For that item code, itemId is added with a null value and custom carries the
                // caller's custom value.
                httpClient.addParam("itemId", null);
                httpClient.addParam("custom", custom);
            } else {
                httpClient.addParam("itemId", payNode);
            }
        }
        // isProduct also picks the endpoint, so the kind of id sent always matches the URL it is
        // sent to.
        httpClient.requestWithDefaultParams(isProduct ? ApiUrls.ALIPAY_PRODUCT_ORDER : ApiUrls.ALIPAY_RECHARGE_ORDER, new ActivityHttpCallBack(context) {
            @Override
            public void onPreStart() {
                super.onPreStart();
                if (null != callback)
                    callback.onPreStart();
            }

            // A network failure only shows the error toast. The callback has heard only onPreStart
            // by then and gets no failure event.
            @Override
            public void onFailure(int errorNo, String strMsg) {
                MyUtil.showToast(context, R.string.http_request_error);
                if (null != httpClient) {
                    httpClient.f();
                }
            }

            @Override
            public void onSuccess(String t) {
                KJLoger.log(getTag(), " 請求alipay訂單的數據：json:" + t);
                try {
                    JSONObject jsonObject = new JSONObject(t);
                    int state = jsonObject.getInt("state");
                    // Only state 100 reaches the callback. 403 opens the account-lost dialog, and
                    // other states show the generic error toast.
                    if (state == 100) {
                        String order = jsonObject.getString("data");
                        KJLoger.log(getTag(), "--getAlipayOrder--order = " + order);
                        if (order == null)
                            return;
                        if (null != callback)
                            callback.onSuccess(order);

                    } else if (state == 403) {
                        MyUtil.showAccountLostDialog(context);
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
     * Caches balance and miQuan in AppConstants.lastLatitude and AppConstants.lastLongitude and in
     * the "UserInfo" preferences, writing only the values that changed.
     */
    public static void saveBalance(Context context, double balance, double miQuan) {
        boolean balanceChanged = false;
        boolean miQuanChanged = false;
        // The doubles are compared exactly. 12.50 and 12.5 are equal, so saving the same amount
        // again writes nothing.
        if (AppConstants.lastLatitude != balance) {
            balanceChanged = true;
            PreferenceHelper.write(context, "UserInfo", "User_balance", "" + balance);
            AppConstants.lastLatitude = balance;
        }
        if (AppConstants.lastLongitude != miQuan) {
            miQuanChanged = true;
            PreferenceHelper.write(context, "UserInfo", "User_miQuan", "" + miQuan);
            AppConstants.lastLongitude = miQuan;
        }
        // When nothing changed, no broadcast goes out. Otherwise exactly one
        // broadcast_action_update_money is sent, even if both values changed. Example: with a
        // cache of 10.0/5.0 and new values 10.0/6.0, only User_miQuan="6.0" is written and one
        // broadcast is sent.
        if (!balanceChanged && !miQuanChanged) {
            return;
        }
        Intent intent = new Intent();
        intent.setAction("broadcast_action_update_money");
        MyUtil.sendAppBroadcast(context, intent);
    }

    /**
     * Updates only the miQuan cache, using the same preference key and broadcast as saveBalance.
     */
    public static void saveMiQuan(Context context, float balance) {
        // The float is widened to double for this comparison and for the cache. The preference
        // text uses the float's own string, so 1.1f is written as "1.1" but cached as the double
        // nearest to 1.1f.
        if (AppConstants.lastLongitude == balance) {
            return;
        }
        PreferenceHelper.write(context, "UserInfo", "User_miQuan", "" + balance);
        AppConstants.lastLongitude = balance;
        Intent intent = new Intent();
        intent.setAction("broadcast_action_update_money");
        MyUtil.sendAppBroadcast(context, intent);
    }

    /**
     * Reports a resource as recently read. Nothing is sent, and no callback fires, when there is
     * no token, when resId is empty or when type is 0.
     */
    public static void sendRecentlyRead(String resId, int type, final HttpCallback callback) {
        if (MyUtil.isEmptyValue(AppConstants.currentToken))
            return;
        KJLoger.log(TAG, "resId=" + resId + "  type=" + type);
        if (MyUtil.isEmptyValue(resId) || type == 0) return;
        BaseParams params = new BaseParams();
        params.put("resId", resId);
        params.put("type", type);
        new JsonHttpRequest<String>()
                .setRequestParams(params)
                .init(ApiUrls.SEND_RECENTLY_READ, false)
                .build()
                .request(new TypedHttpCallback<String>() {
                    // onFinish always reports onSuccess(true) and broadcasts
                    // broadcast_action_get_recently_read, whatever the reply said.
                    @Override
                    public void onFinish() {
                        super.onFinish();
                        if (callback != null) callback.onSuccess(true);
                        KJLoger.log(getTag(), "发送最近学习广播");
                        MyUtil.sendAppBroadcast(AiFaApplication.getInstance(), new Intent("broadcast_action_get_recently_read"));
                    }
                });
    }

    /**
     * 跳转到系统裁剪程序
     *
     * @param uri
     */
    public static Intent createCropIntent(Context context, Uri uri) {
        // Builds and returns a crop intent for the picture at uri; the caller starts it, and
        // startUriActivity and startUriFragment use request code 417. uri must be non-null,
        // because its toString is logged first.
        Log.d(TAG, "Uri = " + uri.toString());
        Uri ImageUri = null;
        // From Android Q on, the output target is a MediaStore Uri from
        // ImageCaptureUtil.insertCropImageUri.
        if (MyUtil.isAndroidQOrAbove()) {
            ImageUri = ImageCaptureUtil.insertCropImageUri(context);
        } else {
            // Before Q the output is crop.jpg in ImageCaptureUtil's files path. Any old copy is
            // deleted first, and the target is a file Uri.
            File fileCropUri = new File(ImageCaptureUtil.getFilesPath(),
                    "crop.jpg");
            try {
                if (fileCropUri.exists()) {
                    fileCropUri.delete();
                    Log.e(TAG, "delete");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            ImageUri = Uri.fromFile(fileCropUri);
        }
        Intent intent = new Intent("com.android.camera.action.CROP");
        // From Android N on, read access to the source uri is granted to the crop app through this
        // intent flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.setDataAndType(uri, "image/*");
        // Requests a square crop: aspect 1:1, output 150 × 150 pixels, scaling on, JPEG format and
        // no face detection.
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1); // 宽高比
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 150);
        intent.putExtra("outputY", 150);
        intent.putExtra("scale", true);
        Log.e(TAG, "cropUri = " + ImageUri.toString());
        // return-data and EXTRA_OUTPUT are both set, so the crop result may arrive in the result
        // Intent as well as be written to ImageUri.
        intent.putExtra("return-data", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, ImageUri); // 输出的位置
        intent.putExtra("outputFormat",
                Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
        // Each activity that can handle the crop intent is granted read and write access to
        // ImageUri, so whichever one runs can write the output.
        List<ResolveInfo> resInfoList = context
                .getPackageManager()
                .queryIntentActivities(intent,
                        PackageManager.MATCH_DEFAULT_ONLY);
        for (ResolveInfo resolveInfo : resInfoList) {
            String packageName = resolveInfo.activityInfo.packageName;
            context.grantUriPermission(packageName, ImageUri,
                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                            | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        return intent;
    }

    /**
     * 查询资源列表
     *
     * @param keywordList 搜索关键词
     * @param type        检索类型
     * @param pageNo      当前页码
     * @param orderType   排序方式，-1 表示不传
     * @param typeItems   分类
     * @param pageSize    分页长度
     * @param callback    回调接口
     */
    public static void searchBooks(String keywordList, int type, int pageNo, int orderType,
                                   List<TypeItem> typeItems, int pageSize, final HttpCallback callback) {
        // Type codes 117 and 217 are folded into 8 and 9 before anything else, so every later
        // check sees the folded value.
        if (type == 117) {
            type = 8;
        }

        if (type == 217) {
            type = 9;
        }
        // Quotes are stripped as in the other keyword search; unlike there, a null or empty
        // keyword is allowed.
        if (!TextUtils.isEmpty(keywordList) && keywordList.contains("\"")) {
            keywordList = keywordList.replace("\"", "");
        }

        KJLoger.log(TAG, " keywordList=" + keywordList);

        Map<String, Object> map = new HashMap<>();
        try {
            // userId is sent only while AppConstants.loggedIn is true.
            if (AppConstants.loggedIn) {
                map.put("userId", AppConstants.currentUserId);
            }

            // Space-separated keywords become a JSON array text. An empty keyword list becomes a
            // JSON null after the map re-parse.
            if (!TextUtils.isEmpty(keywordList)) {
                String[] strings = keywordList.split(" ");
                Gson gson = new Gson();
                map.put("keywordList", new JSONArray(gson.toJson(strings)).toString());
            } else {
                map.put("keywordList", null);
            }

            map.put("pageNo", pageNo);
            map.put("pageSize", pageSize);
            map.put("type", type);

            // orderType and categoryList are sent only for types 4, 7, 8 and 9. categoryList
            // carries typeItemsToIds, which leaves out items with id 0, so category ids 0, 3 and 5
            // send [3,5].
            if (type == 7 || type == 8 || type == 9 || type == 4) {
                if (orderType != -1) {//-1表示 无排序类型在参数里
                    map.put("orderType", orderType);
                }
                if (typeItems != null && typeItems.size() > 0) {
                    map.put("categoryList", new JSONArray(typeItemsToIds(typeItems)).toString());
                }
            }

            KJLoger.log(TAG, " 参数：json = " + map.toString());
            BaseParams searchParams = new BaseParams();
            searchParams.putJsonParams(new JSONObject(map.toString()).toString());
            KJLoger.log(TAG, " 参数：params = " + searchParams.getJsonParams());
            final BaseHttp baseHttp = new BaseHttp();
            final HttpConfig config = new HttpConfig();
            config.TIMEOUT = 10000;
            baseHttp.setConfig(config);
            String url = ApiUrls.SEARCH_BOOKS_URL;
            // Type 9, which includes an input of 217, uses SEARCH_BOOKS_V2_URL; every other type
            // uses SEARCH_BOOKS_URL.
            if (type == 9 || type == 217) {
                url = ApiUrls.SEARCH_BOOKS_V2_URL;
            }
            // type was reassigned above, so a final copy is needed for the anonymous callback to
            // log it.
            final int typetemp = type;
            final long startTime = System.currentTimeMillis();
            baseHttp.requestWithParams(url, searchParams, false, new HttpCallBack() {
                @Override
                public void onPreStart() {
                    super.onPreStart();
                    if (callback != null) {
                        callback.onPreStart();
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    long endTime = System.currentTimeMillis();
                    long l = endTime - startTime;
                    KJLoger.log(HttpUtil.getTag(), "耗时：" + l);
                    if (callback != null) {
                        callback.onFinish();
                    }
                }

                @Override
                public void onFailure(int errorNo, String strMsg) {
                    super.onFailure(errorNo, strMsg);
                    KJLoger.log(HttpUtil.getTag(), "type = " + typetemp + "--strMsg = " + strMsg);
                    if (callback != null) {
                        callback.onFailure(errorNo, strMsg);
                    }
                    if (baseHttp != null) {
                        baseHttp.f();
                    }
                }

                // The raw reply goes to the callback and then f() is called. Pre-start, finish and
                // failure are relayed as well.
                @Override
                public void onSuccess(String json) {
                    super.onSuccess(json);
                    KJLoger.log(HttpUtil.getTag(), "json = " + json + "--json = " + json);
                    if (callback != null) {
                        callback.onSuccess(json);
                    }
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
     * 标签：简介
     */
    public static void getDescribe(String id, final HttpCallback callback) {
        // Fetches a material's description, with the id sent as a GET parameter. The reply is
        // parsed as Material and handed on as a BaseBean.
        final BaseHttp client = new BaseHttp();
        try {
            client.addGetParam("id", id);
            client.j(ApiUrls.DESCRIBE_URL, new HttpCallBack() {

                @Override
                public void onFailure(int errorNo, String strMsg) {
                    if (client != null) {
                        client.f();
                    }
                    if (callback != null) {
                        callback.onFailure(errorNo, strMsg);
                    }
                    KJLoger.log(HttpUtil.getTag(), "getDiscribe：errorNo=" + errorNo + " strMsg=" + strMsg);
                }

                @Override
                public void onSuccess(String json) {
                    KJLoger.log(HttpUtil.getTag(), "getDiscribe：json=" + json);
                    if (client != null) {
                        client.f();
                    }
                    if (json == null) return;
                    Gson gson = new Gson();
                    BaseBean materialBase = gson.fromJson(json, Material.class);
                    if (materialBase == null) return;
                    // Success goes to onSuccess(BaseBean). An unsuccessful reply becomes onFailure
                    // with the server's state and message, which showMaterialDetail shows as a
                    // toast.
                    if (materialBase.isSuccess()) {
                        if (callback != null) {
                            callback.onSuccess(materialBase);
                        }
                    } else {
                        if (callback != null) {
                            callback.onFailure(materialBase.getState(), materialBase.getMessage());
                        }
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * 发送邮件
     */
    public static void sendEmail(final Context context, final String buyerEmail, String serialNo, final HttpCallback callback) {
        // Asks the server to mail the item identified by serialNo to buyerEmail. Only a successful
        // BaseBean calls onSuccess(true); failures are only logged.
        final BaseHttp client = new BaseHttp();
        client.addParam("userId", AppConstants.currentUserId);
        client.addParam("token", AppConstants.currentToken);
        client.addParam("buyerEmail", buyerEmail);
        client.addParam("serialNo", serialNo);
        client.requestWithDefaultParams(ApiUrls.SEND_EMAIL_URL, new HttpCallBack() {

            @Override
            public void onFailure(int errorNo, String strMsg) {
                if (client != null) {
                    client.f();
                }
                KJLoger.log(HttpUtil.getTag(), "updatePercent：errorNo=" + errorNo + " strMsg=" + strMsg);
            }

            @Override
            public void onSuccess(String json) {
                KJLoger.log(HttpUtil.getTag(), "sendEmail：json=" + json);
                if (client != null) {
                    client.f();
                }
                Gson gson = new Gson();
                BaseBean baseBean = gson.fromJson(json, BaseBean.class);
                if (baseBean == null) return;
                if (baseBean.isSuccess()) {
                    if (callback != null) {
                        callback.onSuccess(true);
                    }

                }
            }
        });
    }

    /**
     * Serialises the records into a JSON array text of {"id": resId, "type": type} objects. A null
     * list gives "" and an empty list gives "[]".
     */
    public static String recodeListToJson(List<RecodeModel> list) {
        if (list == null) {
            return "";
        }
        JSONArray json = new JSONArray();

        for (int i = 0; i < list.size(); i++) {
            JSONObject jo = new JSONObject();
            try {
                jo.put("id", list.get(i).getResId());
                jo.put("type", list.get(i).getType());
                // The put uses the explicit index i. If building element i failed, the next put
                // pads index i with null, so array positions stay aligned with the input list.
                json.put(i, jo);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        KJLoger.log(TAG, "--toJson--" + json.toString());
        return json.toString();
    }

    /**
     * 会员数据
     */
    public static void getVipData(Context context, int type, String docId, final HttpCallback callback) {
        // Sends userId, docId and type to VIP_DATA_URL and reports onSuccess(true) only for a
        // successful BaseBean; the reply data itself is not passed on. The two-argument getVipData
        // overload posts to the same URL but returns VipInfo.
        final BaseHttp client = new BaseHttp();

        client.addParam("userId", AppConstants.currentUserId);
        client.addParam("docId", docId);
        client.addParam("type", type);
        client.requestWithDefaultParams(ApiUrls.VIP_DATA_URL, new HttpCallBack() {

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                if (client != null) {
                    client.f();
                }
                if (callback != null) {
                    callback.onFailure(errorNo, strMsg);
                }


            }

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                if (client != null) {
                    client.f();
                }
                KJLoger.log(HttpUtil.getTag(), " getVipData：json:" + t);
                Gson gson = new Gson();
                BaseBean baseBean = gson.fromJson(t, BaseBean.class);
                if (baseBean.isSuccess()) {
                    if (callback != null) {
                        callback.onSuccess(true);
                    }
                }
            }

        });
    }

    //转成json
    public static String bookListToJson(List<Book> list) {
        // Same array shape as recodeListToJson, built from Book.getId and Book.getType.
        // createAndBuyOrder and filterGoods send this text as goodsList.
        if (list == null) {
            return "";
        }
        JSONArray json = new JSONArray();

        for (int i = 0; i < list.size(); i++) {
            JSONObject jo = new JSONObject();
            try {
                jo.put("id", list.get(i).getId());
                jo.put("type", list.get(i).getType());
                json.put(i, jo);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        KJLoger.log(TAG, "--toJson--" + json.toString());
        return json.toString();
    }

    /**
     * 意见反馈
     */
    public static void sendFeedback(final Activity context, String content, String contactWay, boolean isPhone, boolean IOS, final HttpCallback callback) {
        // Sends feedback text with a single contact value: isPhone files it under phone, otherwise
        // under email.
        final BaseHttp client = new BaseHttp();
        client.addParam("userId", AppConstants.currentUserId);
        client.addParam("content", content);
        if (isPhone) {
            client.addParam("phone", contactWay);
        } else {
            client.addParam("email", contactWay);
        }
        // The IOS flag, not isPhone, chooses the endpoint: true keeps SEND_FEEDBACK_PHONE_URL and
        // false switches to SEND_FEEDBACK_EMAIL_URL.
        String url = ApiUrls.SEND_FEEDBACK_PHONE_URL;
        if (!IOS) {
            url = ApiUrls.SEND_FEEDBACK_EMAIL_URL;
        }
        client.requestWithDefaultParams(url, new ActivityHttpCallBack(context) {

            @Override
            public void onSuccess(String t) {
                KJLoger.log(HttpUtil.getTag(), "反馈结果：json=" + t);
                try {
                    JSONObject js = new JSONObject(t);
                    int state = js.getInt("state");
                    // data is read before state is checked, so a reply without data throws into
                    // the catch and no callback fires. Otherwise only state 100 with data true
                    // gives onSuccess(true); everything else gives onSuccess(false).
                    boolean data = js.getBoolean("data");
                    if (state == 100 && data) {
                        if (callback != null) {
                            callback.onSuccess(true);
                        }
                    } else if (callback != null) {
                        callback.onSuccess(false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (client != null) {
                    client.f();
                }
            }

            @Override
            public void onFailure(int errCode, String strMsg) {
                if (client != null) {
                    client.f();
                }
            }
        });
    }

    /**
     * 转json
     */
    public static String cartListToJson(List<CartModel> list) {
        // Same array shape, built from CartModel id and type.
        if (list == null) {
            return "";
        }
        JSONArray json = new JSONArray();

        for (int i = 0; i < list.size(); i++) {
            JSONObject jo = new JSONObject();
            try {
                jo.put("id", list.get(i).getId());
                jo.put("type", list.get(i).getType());
                json.put(i, jo);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        KJLoger.log(TAG, "--toJson--" + json.toString());
        return json.toString();
    }

    //注册默认用户
    public static void registerDefaultUser() {
        // Posts a fixed registration payload (env 1, loginType 1, a fixed login name and a fixed
        // code) and only logs the reply. There is no callback and nothing is stored.
        final BaseHttp client = new BaseHttp();

        String url = "https://api.service.example/api/register";
        client.addParam("env", 1);
        client.addParam("loginName", "123");
        client.addParam("loginType", 1);
        client.addParam("provingNum", "1234");
        client.requestWithDefaultParams(url, new HttpCallBack() {

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);

                KJLoger.log(HttpUtil.getTag(), " onFailure：errorNo:" + errorNo + "  strMsg=" + strMsg);


                if (client != null) {
                    client.f();
                }

            }

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                if (client != null) {
                    client.f();
                }
                KJLoger.log(HttpUtil.getTag(), " cartRemove：json:" + t);

            }

        });
    }

    //商品列表转成json
    public static String goodsListToJson(List<Goods> goodsList) {
        // Same array shape, built from Goods id and type.
        if (goodsList == null) {
            return "";
        }
        JSONArray idArray = new JSONArray();

        for (int i = 0; i < goodsList.size(); i++) {
            JSONObject json = new JSONObject();
            try {
                json.put("id", goodsList.get(i).getId());
                json.put("type", goodsList.get(i).getType());
                idArray.put(i, json);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        KJLoger.log(TAG, "--toJson--" + idArray.toString());
        return idArray.toString();
    }

    /**
     * 分类列表转为id 集合，跳过 id 为 0 的项
     */
    public static List<Long> typeItemsToIds(List<TypeItem> typeItems) {
        // Null in gives null out. Otherwise the result is a new list holding the non-zero ids in
        // input order.
        if (typeItems == null) {
            return null;
        }
        List<Long> list = new ArrayList<Long>();

        for (int i = 0; i < typeItems.size(); i++) {
            if (typeItems.get(i).getId() != 0) {
                list.add(typeItems.get(i).getId());
            }

        }

        // The log shows the input size: three items with one zero id log 3, while two ids are
        // returned.
        KJLoger.log(TAG, "getIdList.size = " + typeItems.size());
        return list;
    }

    /**
     * 合并账号
     */
    public static void mergeAccount(final Activity activity, LoginType loginType, final HttpCallback callback) {
        // Asks the server to merge the current user's account for the given login way. Lifecycle
        // events and failures are relayed to the callback.
        final BaseHttp client = new BaseHttp();
        client.addParam("userId", AppConstants.currentUserId);
        client.addParam("type", loginType.getLoginWay());
        client.requestWithDefaultParams(ApiUrls.MERGE_ACCOUNT_URL, new HttpCallBack() {
            @Override
            public void onFailure(int errNo, String strMsg) {
                super.onFailure(errNo, strMsg);

                KJLoger.log(HttpUtil.getTag(), "merge：errNo = " + errNo + "strMsg = " + strMsg);
                if (callback != null) {//失败
                    callback.onFailure(errNo, strMsg);
                }
                if (client != null) {
                    client.f();
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (callback != null) {//结束
                    callback.onFinish();
                }
            }

            @Override
            public void onPreStart() {
                super.onPreStart();
                if (callback != null) {//连接开始
                    callback.onPreStart();
                }
            }

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                KJLoger.log(HttpUtil.getTag(), "merge 成功 t = " + t);
                try {
                    JSONObject jsonObject = new JSONObject(t);
                    int state = jsonObject.getInt("state");
                    // State 100 passes the data boolean on. Other states show the message as a
                    // toast and then report onSuccess(false); when message is missing, getString
                    // throws and no callback fires.
                    if (state == 100) {

                        boolean data = jsonObject.getBoolean("data");

                        if (callback != null) {
                            callback.onSuccess(data);
                        }
                    } else {
                        String message = jsonObject.getString("message");
                        if (message != null) {
                            MyUtil.showToastOnMain(activity, jsonObject.getString("message"));

                            if (callback != null) {
                                callback.onSuccess(false);
                            }

                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                if (client != null) {
                    client.f();
                }
            }
        });
    }

    /**
     * Builds a HasBuyModel from a cart entry, using placeholder zeros for length and resource
     * count. The type remap (6 to 7, 5 to 8) is applied to the passed CartModel itself, so the
     * caller's object is changed too.
     */
    public static HasBuyModel convertCartToHasBuy(CartModel model) {
        HasBuyModel hasBuyModel = new HasBuyModel();
        // FileInfo starts with the title, the id as text, an empty third field, two zeros and
        // false. Type, name, book id and image are filled in after the remap.
        FileInfo fileInfo = new FileInfo(model.getTitle(), model.getId() + "", "", 0, 0, false);
        if (model.getType() == 6) {
            model.setType(7);
        } else if (model.getType() == 5) {
            model.setType(8);
        } else {
            model.setType(model.getType());
        }
        fileInfo.setType(model.getType());
        fileInfo.setBookName(model.getTitle());

        fileInfo.setBookId(model.getId());
        fileInfo.setImage(model.getImage());


        // decodeFileUrl rewrites the file URL through MyUtil.encodeUrl before the info is
        // attached.
        hasBuyModel.setFileInfo(decodeFileUrl(fileInfo));
        hasBuyModel.setId(model.getId());
        hasBuyModel.setType(model.getType());
        hasBuyModel.setLength(0);
        hasBuyModel.setName(model.getTitle());
        hasBuyModel.setResCount(0);
        if (model.getAuthorName() != null) {
            hasBuyModel.setAuthorName("");
        }
        hasBuyModel.setFaceImageUrl(model.getImage());
        hasBuyModel.setAbstractInfo(model.getDescription());

        // Entries built here are marked new with isNew 1.
        hasBuyModel.setIsNew(1);
        hasBuyModel.setAccessTime((int) System.currentTimeMillis());
        return hasBuyModel;
    }

    /**
     * 已购商品操作，添加删除
     *
     * @param context
     * @param hasBuyModel
     * @param isDelete
     */
    public static void operatePurchasedGoods(final Activity context, HasBuyModel hasBuyModel, int isDelete, final HttpCallback callback) {
        // Adds or removes a purchased item on the server. When offline, a toast is shown and the
        // method returns without a callback.
        if (!MyUtil.isNetworkConnected(context)) {
            MyUtil.showToast(context, R.string.no_intnet_tips);
            return;
        }
        final BaseHttp client = new BaseHttp();
        client.addParam("userId", AppConstants.currentUserId);
        client.addParam("token", AppConstants.currentToken);

        client.addParam("goodsId", hasBuyModel.getId());
        client.addParam("type", hasBuyModel.getType());
        // Only the value 430 means delete and sends deleteFlag 1; any other number sends 0.
        client.addParam("deleteFlag", isDelete == 430 ? 1 : 0);

        client.requestWithDefaultParams(ApiUrls.OPERATE_GOODS_URL, new ActivityHttpCallBack(context) {

            @Override
            public void onSuccess(String json) {
                KJLoger.log(HttpUtil.getTag(), "已购商品操作成功：json = " + json);
                try {
                    JSONObject js = new JSONObject(json);
                    int state = js.getInt("state");
                    String message = js.getString("message");
                    // message is read before the state check, so a reply without it throws and no
                    // callback fires. State 100 passes data to the callback; other states show the
                    // message in an alert dialog.
                    if (state == 100) {
                        boolean data = js.getBoolean("data");
                        if (callback != null) {
                            callback.onSuccess(data);
                        }

                    } else {
                        if (message != null) {
                            MyUtil.showAlertDialog(context, "提示", message, "确定");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (client != null) {
                    client.f();
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                KJLoger.log(HttpUtil.getTag(), "已购商品操作失败：errorNo = " + errorNo + " strMsg = " + strMsg);
                if (client != null) {
                    client.f();
                }
            }
        });
    }

    /***
     * 获取已删除已购的记录
     */
    public static void getDeletedRecords(Context context, final HttpCallback callback) {
        // Fetches the deleted-purchase records and hands the raw reply text to the callback.
        // Failures are forwarded.
        final BaseHttp client = new BaseHttp();
        client.addParam("userId", AppConstants.currentUserId);
        client.addParam("token", AppConstants.currentToken);
        client.requestWithDefaultParams(ApiUrls.GET_DELETED_RECORDS_URL, new HttpCallBack() {

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                KJLoger.log(HttpUtil.getTag(), "已删获取失败：errorNo = " + errorNo + " strMsg = " + strMsg);
                if (callback != null) {
                    callback.onFailure(errorNo, strMsg);
                }
                if (client != null) {
                    client.f();
                }
            }

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                KJLoger.log(HttpUtil.getTag(), "已删纪录：json = " + t);
                if (callback != null) {
                    callback.onSuccess(t);
                }
                if (client != null) {
                    client.f();
                }
            }
        });
    }

    /**
     * 更新笔记
     */
    public static void updateNote(String text, String noteId, final HttpCallback callback) {

        // Updates a note's text by id, with type fixed to "2".
        final BaseHttp client = new BaseHttp();
        client.addParam("note", text);
        client.addParam("id", noteId);
        client.addParam("type", "2");
        client.addParam("userId", AppConstants.currentUserId);
        client.requestWithDefaultParams(ApiUrls.UPDATE_NOTE_URL, new HttpCallBack() {

            @Override
            public void onFailure(int errNo, String strMsg) {
                super.onFailure(errNo, strMsg);
                KJLoger.log(HttpUtil.getTag(), "笔记更新失败：errNo = " + errNo + "strMsg = " + strMsg);
                if (callback != null) {
                    callback.onFailure(errNo, strMsg);
                }
                if (client != null) {
                    client.f();
                }
            }

            // Any reply body counts as success: onSuccess(true) fires without the body being
            // parsed.
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                KJLoger.log(HttpUtil.getTag(), "划线笔记请求数据 t = " + t);
                if (callback != null) {
                    callback.onSuccess(true);
                }
                if (client != null) {
                    client.f();
                }
            }
        });
    }

    /**
     * Wraps one id in a new mutable list, or returns null for a null id. deleteScanHistory turns
     * this list into a JSON array.
     */
    public static List<String> singleIdList(String id) {
        if (id == null) {
            return null;
        }
        List<String> list = new ArrayList<String>();
        list.add(id);
        KJLoger.log(TAG, "getIdList.size = " + list.size());
        return list;
    }

    /**
     * Shorthand for updatePercent with ccType 3 and isUpdate true. The arguments pass on by
     * position: message becomes paperId and the int type becomes the percentage text, so type 7 is
     * sent as "7".
     */
    public static void sendTypedRequest(String docId, String message, int type) {
        updatePercent(docId, message, 3, String.valueOf(type), true);

    }

    /**
     * Shorthand for updatePercent with isUpdate true. percent becomes ccType and qqTag becomes the
     * percentage text; a null qqTag becomes the text "null".
     */
    public static void sendTaggedRequest(String docId, String message, int percent, String qqTag) {
        updatePercent(docId, message, percent, String.valueOf(qqTag), true);

    }

	/**
	 * Fetches one invoice's details by id and passes the parsed InvoiceDetailModel to the callback
	 * whatever its state. Failures are only logged.
	 */
	public static void getInvoiceDetail(Context context, String id, HttpCallback callback) {
		BaseHttp request = new BaseHttp();
		request.addParam("userId", AppConstants.currentUserId);
		request.addParam("token", AppConstants.currentToken);
		request.addParam("id", id);
		request.requestWithDefaultParams(ApiUrls.INVOICE_DETAIL, new HttpCallBack() {
			@Override
			public void onFailure(int errorNo, String strMsg) {
				if (request != null) {
					request.f();
				}
				KJLoger.log(TAG, "getInvoiceDetail：errorNo=" + errorNo + " strMsg=" + strMsg);
			}

			@Override
			public void onSuccess(String json) {
				KJLoger.log(TAG, "getInvoiceDetail：json=" + json);
				InvoiceDetailModel model = new Gson().fromJson(json, InvoiceDetailModel.class);
				if (callback != null) {
					callback.onSuccess(model);
				}
				if (request != null) {
					request.f();
				}
			}
		});
	}

	/**
	 * Reports reading progress for goodsId, but only while AppConstants.loggedIn is true;
	 * otherwise nothing is sent.
	 */
	public static void updatePercent(String goodsId, String paperId, int ccType, String percentage, boolean isUpdate) {
		if (!AppConstants.loggedIn) return;
		BaseHttp request = new BaseHttp();
		request.addParam("token", AppConstants.currentToken);
		request.addParam("userId", AppConstants.currentUserId);
		request.addParam("goodsId", goodsId);
		// With a paperId, the percentage text is also sent as time, so one value travels under
		// both keys; "35" is sent as both time and percent.
		if (MyUtil.isNotEmpty(paperId)) {
			request.addParam("paperId", paperId);
			request.addParam("time", percentage);// 阅读进度
		}
		if (MyUtil.isNotEmpty(percentage)) {
			request.addParam("percent", percentage);
		}
		// ccType is sent as type and reused below for the update-status call and the broadcast.
		request.addParam("type", ccType);
		KJLoger.log(TAG, "updatePercent：percent=" + percentage);
		request.requestWithDefaultParams(ApiUrls.UPDATE_PERCENT, new HttpCallBack() {
			@Override
			public void onFailure(int errorNo, String strMsg) {
				if (request != null) {
					request.f();
				}
				KJLoger.log(TAG, "updatePercent：errorNo=" + errorNo + " strMsg=" + strMsg);
			}

			@Override
			public void onSuccess(String json) {
				if (request != null) {
					request.f();
				}
				KJLoger.log(TAG, "updatePercent：json=" + json);

				try {
					JSONTokener jsonTokener = new JSONTokener(json);
					JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
					// The state arrives as text and is parsed to an int. 403 opens the
					// account-lost dialog on the current activity and returns before the
					// broadcast.
					int state = Integer.parseInt(jsonObject.getString("state"));
					if (state == 403) {  // 用户账号冲突---被挤下线
						MyUtil.showAccountLostDialog(AiFaApplication.getInstance().currentActivity());
						return;
					}
				} catch (JSONException jsonE) {
					jsonE.printStackTrace();
				}

				// When the reply was not 403, or its JSON did not parse, and isUpdate is set, the
				// update status for ccType is cleared and UPDATE_UPDATE_READ_HISTORY is broadcast
				// carrying that type.
				if (isUpdate) {
					MyUtil.setUpdateStatus(false, ccType);
					Intent intent = new Intent("UPDATE_UPDATE_READ_HISTORY");
					intent.putExtra("type", ccType);
					MyUtil.sendAppBroadcast(AiFaApplication.getInstance(), intent);
				}
			}
		});
	}

	/**
	 * Reads the last read paper of goodsId. A non-zero reading time is stored in the local column
	 * progress, and a non-empty paperId is passed to the callback.
	 */
	public static void getLastReadPaperId(String goodsId, HttpCallback callback) {
		BaseHttp request = new BaseHttp();
		request.addParam("token", AppConstants.currentToken);
		request.addParam("userId", AppConstants.currentUserId);
		request.addParam("goodsId", goodsId);
		request.requestWithDefaultParams(ApiUrls.LAST_READ_PAPER_ID, new HttpCallBack() {
			@Override
			public void onFailure(int errorNo, String strMsg) {
				if (request != null) {
					request.f();
				}
				KJLoger.log(TAG, "getLastReadPaperId：errorNo=" + errorNo + " strMsg=" + strMsg);
			}

			@Override
			public void onSuccess(String json) {
				KJLoger.log(TAG, "getLastReadPaperId：json=" + json);

				try {
					JSONObject jsonObj = new JSONObject(json);
					if (jsonObj.getInt("state") == 100) {
						// data is read as text, so an object value is coerced to its JSON text,
						// and then parsed again for paperId and time. Missing keys throw into the
						// catch, and nothing else happens.
						String data = jsonObj.getString("data");
						if (MyUtil.isNotEmpty(data)) {
							JSONObject dataJson = new JSONObject(data);
							String paperId = dataJson.getString("paperId");
							int time = dataJson.getInt("time");
							// A time of 0 is not written to the local database, but the paperId is
							// still reported.
							if (time != 0) {
								//更新阅读进度
								LocalDbHelper.updateColumnReadProgress(DbManager.getInstance().getReadableDatabase(),
										goodsId, paperId, time);
							}
							if (callback != null && MyUtil.isNotEmpty(paperId)) {
								callback.onSuccess(paperId);
							}
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (request != null) {
					request.f();
				}
			}
		});
	}

	/**
	 * Refreshes only when the user is logged in and the account is not lost.
	 */
	public static void refreshAccountIfNeeded(Activity activity, HttpCallback callback) {
		if (!AppConstants.accountLost && AppConstants.loggedIn) {
			refreshLoginData(activity, callback);
		}
	}

	public static String getTag() {
		return TAG;
	}

	/**
	 * Fetches page settings of type "72" for the current version name and reports the push text of
	 * the first cell whose order is 6.
	 */
	public static void getPushMessage(HttpCallback callback) {
		BaseHttp request = new BaseHttp();
		request.addParam("type", "72");
		request.addParam("version", MyUtil.getVersionName(AiFaApplication.getInstance()));
		request.requestWithDefaultParams(ApiUrls.PAGE_GET_SETINFO, new HttpCallBack() {
			@Override
			public void onPreStart() {
				super.onPreStart();
				if (callback != null) {
					callback.onPreStart();
				}
			}

			@Override
			public void onSuccess(String json) {
				super.onSuccess(json);

				if (request != null) {
					request.f();
				}

				KJLoger.log(TAG, " PAGE_GET_SETINFO：json:" + json);

				// An empty reply ends without any callback.
				if (MyUtil.isEmptyValue(json)) return;

				try {
					JSONObject jsonObject_1 = new JSONObject(json);
					String data = jsonObject_1.getString("data");
					if (data == null) return;
					JSONObject jsonObject_2 = new JSONObject(data);
					// Read path: data (coerced to text and parsed again), then cellList, then the
					// first element of cellList, which must itself be an array of cell objects. A
					// missing key or a wrong shape throws into the catch, with no callback.
					JSONArray cellList = jsonObject_2.getJSONArray("cellList");
					if (null == cellList || cellList.length() <= 0)
						return;
					JSONArray jsonArray = cellList.getJSONArray(0);
					if (null == jsonArray || jsonArray.length() <= 0)
						return;

					// Cells are scanned in order and the loop stops at the first order 6, so with
					// orders [3, 6, 6] only the second cell's push is reported.
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject modelJson = jsonArray.getJSONObject(i);
						if (modelJson == null) continue;
						int order = modelJson.getInt("order"); // 如果order=6 ，取出push字段中的内容
						if (order == 6) {
							String push = modelJson.getString("push");
							if (callback != null) {
								callback.onSuccess(push);
							}
							break;
						}
					}
				} catch (JSONException jsonE) {
					jsonE.printStackTrace();
				}
			}

			@Override
			public void onFailure(int errorNo, String strMsg) {
				super.onFailure(errorNo, strMsg);
				if (request != null) {
					request.f();
				}
				if (callback != null) {
					callback.onFailure(errorNo, strMsg);
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				if (callback != null) {
					callback.onFinish();
				}
			}
		});
	}

	/**
	 * Shared upload step for uploadAvatarUri and uploadAvatarFile. The caller builds the request
	 * and the form params; this method posts them as a form and handles the reply. When offline it
	 * returns with a toast and no callback.
	 */
	public static void uploadAvatarRequest(BaseHttp request, BaseParams params, final Activity activity, final HttpCallback callback) {
		if (!MyUtil.isNetworkConnected(activity)) {
			MyUtil.showToast(activity, R.string.no_intnet_tips);
			return;
		}
		request.postForm(ApiUrls.UPLOAD_AVATAR, params, false, new ActivityHttpCallBack(activity) {
			@Override
			public void onFailure(int errorNo, String strMsg) {
				KJLoger.log(TAG, "==头像上传失败==errorNo = " + errorNo
						+ " strMsg = " + strMsg);
				if (request != null) {
					request.f();
				}
			}

			@Override
			public void onSuccess(String json) {
				KJLoger.log(TAG, "===头像上传信息====" + json);

				JSONTokener jsonTokener = new JSONTokener(json);
				JSONObject jsonObject;
				try {
					jsonObject = (JSONObject) jsonTokener.nextValue();
					int state = Integer.parseInt(jsonObject.getString("state"));
					// The state arrives as text and is parsed to an int. On 100 the new avatar URL
					// from data is stored in AppConstants.userAvatarUrl and in the Usr_iconUrl
					// preference before the callback receives it.
					if (state == 100) { // 修改成功
						String data = jsonObject.getString("data");
						if (data == null) return;
						AppConstants.userAvatarUrl = data;
						PreferenceHelper.write(activity, "UserInfo", "Usr_iconUrl", data);
						if (callback != null) {
							callback.onSuccess(data);
						}
					} else if (state == 403) {
						MyUtil.showAccountLostDialog(activity);
					} else if (state == 903) {
						String message = jsonObject.getString("message");
						if (MyUtil.isNotEmpty(message)) {
							MyUtil.showTipDialog(activity, message);
						} else {
							MyUtil.showTipDialogByRes(activity, R.string.http_request_error);
						}
					} else {
						MyUtil.showTipDialogByRes(activity, R.string.http_request_error);
					}
				} catch (JSONException jsonE) {
					jsonE.printStackTrace();
				}

				if (request != null) {
					request.f();
				}
			}
		});
	}

	/**
	 * Delegates to getGenderLabel with the same arguments. requestLogin uses the result as the
	 * user's sex text.
	 */
	public static String getLoginKey(int type, LoginType loginType, String secretKey) {
		return getGenderLabel(type, loginType, secretKey);
	}

	/**
	 * Sends a goods list to LIMIT_GOODS and passes the raw reply text to the callback. Failures
	 * are forwarded.
	 */
	public static void getLimitGoods(Context context, String goodsList, HttpCallback callback) {
		BaseHttp request = new BaseHttp();
		BaseParams params = null;
		try {
			Map<String, Object> map = new HashMap<>();
			map.put("userId", AppConstants.currentUserId);
			map.put("goodsList", goodsList);
			JSONObject object = new JSONObject(map.toString());
			params = new BaseParams();
			params.putJsonParams(object.toString());
			KJLoger.log(TAG, " getLimit请求参数：" + object.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		request.requestWithParams(ApiUrls.LIMIT_GOODS, params, false, new HttpCallBack() {
			@Override
			public void onFailure(int errorNo, String strMsg) {
				super.onFailure(errorNo, strMsg);
				if (request != null) {
					request.f();
				}
				if (callback != null) {
					callback.onFailure(errorNo, strMsg);
				}
			}

			@Override
			public void onSuccess(String json) {
				super.onSuccess(json);
				KJLoger.log(TAG, " getLimitGoods：json:" + json);
				if (request != null) {
					request.f();
				}
				if (callback != null) {
					callback.onSuccess(json);
				}
			}
		});
	}

	/**
	 * Uploads an avatar as Base64 text inside a JSON body rather than as a file part. When offline
	 * it returns with a toast and no callback.
	 */
	public static void uploadAvatarBitmap(final Activity activity, Bitmap bitmap, final HttpCallback callback) {
		if (!MyUtil.isNetworkConnected(activity)) {
			MyUtil.showToast(activity, R.string.no_intnet_tips);
			return;
		}

		KJLoger.log(TAG, "==头像上传==");

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The bitmap is compressed to JPEG at quality 90, then encoded with Base64.DEFAULT. That
		// output contains line breaks, and they stay inside iconString.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		byte[] b = out.toByteArray();
		b = Base64.encode(b, Base64.DEFAULT);
		final BaseHttp request = new BaseHttp();
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("iconString", new String(b));
			jsonObj.put("id", AppConstants.currentUserId);
			BaseParams params = new BaseParams();
			params.setContentType("multipart/form-data");
			KJLoger.log(TAG, " 上传图片的参数  ： id " + AppConstants.currentUserId);
			params.putJsonParams(jsonObj.toString());
			request.requestWithParams(ApiUrls.UPLOAD_AVATAR, params, false, new ActivityHttpCallBack(activity) {
				@Override
				public void onFailure(int errorNo, String strMsg) {
					KJLoger.log(TAG, "==头像上传失败==errorNo = " + errorNo
							+ " strMsg = " + strMsg);
					if (request != null) {
						request.f();
					}
				}

				@Override
				public void onSuccess(String json) {
					KJLoger.log(TAG, "===头像上传信息====" + json);
					JSONTokener jsonTokener = new JSONTokener(json);
					JSONObject jsonObject;
					try {
						jsonObject = (JSONObject) jsonTokener.nextValue();
						int state = Integer.parseInt(jsonObject
								.getString("state"));
						// Reply handling matches uploadAvatarRequest, except that 903 has no case
						// of its own and shows the generic error.
						if (state == 100) { // 修改成功
							String data = jsonObject.getString("data");
							if (data == null) return;
							AppConstants.userAvatarUrl = data;
							PreferenceHelper.write(activity, "UserInfo", "Usr_iconUrl", data);
							if (callback != null) {
								callback.onSuccess(data);
							}
						} else if (state == 403) {
							MyUtil.showAccountLostDialog(activity);
						} else {
							MyUtil.showTipDialogByRes(activity, R.string.http_request_error);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

					if (request != null) {
						request.f();
					}
				}
			});
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// The byte stream is closed after the request has been queued. Its bytes were already
		// copied out by toByteArray.
		try {
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * After a login, the only step here is the notification jump, through handleJpushParams with
	 * the login params.
	 */
	public static void login(Context context, LoginParams loginParams) {
		handleJpushParams(context, loginParams);
	}

	/**
	 * Maps a numeric login code to LoginType: 1, 2 and 3 all mean PHONE, 4 to 7 map one to one,
	 * and any other code, such as 0 or 8, returns null. Callers must check for null.
	 */
	public static LoginType getLoginTypeByCode(int code) {
		LoginType type = null;
		switch (code) {
			case 1:
			case 2:
			case 3:
				type = LoginType.PHONE;
				break;
			case 4:
				type = LoginType.WEIXIN;
				break;
			case 5:
				type = LoginType.WEIBO;
				break;
			case 6:
				type = LoginType.QQ;
				break;
			case 7:
				type = LoginType.IPHONE;
				break;
			default:
				break;
		}
		return type;
	}

	/**
	 * Reads the picked image fully into memory and uploads it as the file part, with the user id
	 * sent as a GET parameter.
	 */
	public static void uploadAvatarUri(final Activity activity, Uri uri, final HttpCallback callback) {
		KJLoger.log(TAG, "==头像上传==");
		BaseHttp request = new BaseHttp();
		BaseParams params = new BaseParams();
		params.putGet("id", AppConstants.currentUserId);
		try {
			final ParcelFileDescriptor descriptor = activity.getContentResolver()
					.openFileDescriptor(uri, "r");
			FileInputStream input = new FileInputStream(descriptor.getFileDescriptor());
			// The whole content is read into a byte array, so memory use grows with the size of
			// the image.
			byte[] bs = FileUtils.input2byte(input);
			params.put("file", bs);
			// The wrapper forwards the avatar URL and then closes the descriptor.
			// uploadAvatarRequest calls the callback only on success, so that is the only path
			// that reaches the wrapper.
			uploadAvatarRequest(request, params, activity, new HttpCallback() {
				@Override
				public void onSuccess(String json) {
					super.onSuccess(json);
					if (callback != null) {
						callback.onSuccess(json);
					}
					try {
						if (descriptor != null) descriptor.close();
					} catch (Exception e) {
						KJLoger.log(TAG, "上传异常2：" + (e == null ? "" : e.toString()));
					}
				}
			});
		} catch (Exception e) {
			// If opening or reading the Uri fails, the error is logged, nothing is uploaded and
			// the caller's callback is not called.
			KJLoger.log(TAG, "上传异常1：" + (e == null ? "" : e.toString()));
		}
	}

	/**
	 * The arguments pass on by position: readType becomes addLocalRecord's type, isLogin its
	 * recursion flag, and needQueryAttach its isLogin flag.
	 */
	public static void recordReadHistory(final Context context, RecodeModel record, int readType, boolean isLogin, boolean needQueryAttach) {
		addLocalRecord(context, record, readType, isLogin, needQueryAttach);
	}

	/**
	 * Null member info means NORMAL. Kind 1 gives VIP, kind 2 gives SVIP, and any other kind stays
	 * NORMAL.
	 */
	public static MemberGrade getMemberGrade(MemberInfo memberInfo) {
		MemberGrade userGrade = MemberGrade.NORMAL;
		if (memberInfo == null) {
			return userGrade;
		}

		switch (memberInfo.getKind()) {
			case 1:
				userGrade = MemberGrade.VIP;
				break;
			case 2:
				userGrade = MemberGrade.SVIP;
				break;
		}
		return userGrade;
	}

	/**
	 * Uploads a File as the file part through uploadAvatarRequest, with the user id sent as a GET
	 * parameter.
	 */
	public static void uploadAvatarFile(final Activity activity, File file, HttpCallback callback) {
		KJLoger.log(TAG, "==头像上传==");
		BaseHttp request = new BaseHttp();
		BaseParams params = new BaseParams();
		params.putGet("id", AppConstants.currentUserId);
		params.put("file", file);
		uploadAvatarRequest(request, params, activity, callback);
	}

	/**
	 * Adds a coupon by code, with isReplace carrying isAutoReplace. The parsed AddCouponBean goes
	 * to the callback for any state.
	 */
	public static void addCoupon(boolean isAutoReplace, String code, HttpCallback callback) {
		BaseHttp request = new BaseHttp();
		request.addParam("userId", AppConstants.currentUserId);
		request.addParam("token", AppConstants.currentToken);
		request.addParam("code", code);
		request.addParam("isReplace", isAutoReplace);
		request.requestWithDefaultParams(ApiUrls.ADD_COUPON, new HttpCallBack() {
			@Override
			public void onPreStart() {
				super.onPreStart();
				if (callback != null) {
					callback.onPreStart();
				}
			}

			@Override
			public void onSuccess(String json) {
				super.onSuccess(json);
				if (request != null) {
					request.f();
				}
				KJLoger.log(TAG, " addCoupon：json:" + json);
				AddCouponBean couponBean = new Gson().fromJson(json, AddCouponBean.class);
				if (callback != null) {
					callback.onSuccess(couponBean);
				}
			}

			@Override
			public void onFailure(int errorNo, String strMsg) {
				super.onFailure(errorNo, strMsg);
				KJLoger.log(TAG, " onFailure：errorNo:" + errorNo + "  strMsg=" + strMsg);
				if (request != null) {
					request.f();
				}
				if (callback != null) {
					callback.onFailure(errorNo, strMsg);
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				if (callback != null) {
					callback.onFinish();
				}
			}
		});
	}

	/**
	 * Parses each order id to Long. A non-numeric id ends the loop in the catch, so ["3","x","5"]
	 * returns [3]. A null list returns null.
	 */
	public static List<Long> getOrderIdList(List<Order> list) {
		if (list == null) return null;
		List<Long> orderIdList = new ArrayList<Long>();
		try {
			for (int i = 0; i < list.size(); i++) {
				orderIdList.add(Long.parseLong(list.get(i).getId()));
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		// Logs the input size, not the number of ids parsed.
		KJLoger.log(TAG, "getIdList.size = " + list.size());
		return orderIdList;
	}

	/**
	 * 上传划线或笔记
	 */
	public static void uploadBookNote(final Bookmark bookmark, final int type, final String dbMainId, MyBook curBook, final HttpCallback callback) {
		// Uploads an underline (type 1) or a note (any other type) for the current book, then
		// writes the server's note record into the local row identified by dbMainId.
		BaseHttp request = new BaseHttp();
		// addTime is the bookmark's creation time, formatted as yyyy-MM-dd HH:mm:ss.
		request.addParam("addTime", MyUtil.formatTime(bookmark.getCreationTimestamp().getTime(), "yyyy-MM-dd HH:mm:ss"));
		// Chapter count and chapter location are both sent as -1.
		Integer notSet = -1;
		request.addParam("chapterCount", notSet);
		request.addParam("chapterLocation", notSet);
		request.addParam("chapterName", bookmark.getChapterName());
		request.addParam("client", 1);
		request.addParam("content", type == 1 ? bookmark.getText() : bookmark.getOriginalText()); // 划线内容或者原文
		if (type == 1) {// 划线
			request.addParam("note", "-1");
		} else {
			// A note's own text is the part after "@@@" in the bookmark text, so "原文@@@我的想法" sends
			// "我的想法". Without the separator, or with nothing after it, the note is "".
			// bookmark.getText() must be non-null on this path.
			String bookmarkText = bookmark.getText();
			String noteText = "";
			if (bookmarkText.contains("@@@")) {
				String[] bArr = bookmarkText.split("@@@");
				if (bArr.length > 1) {
					if (bArr[1] != null && bArr[1].length() > 0) {
						noteText = bArr[1];
					}
				}
			}
			request.addParam("note", noteText);
		}
		request.addParam("pageNum", bookmark.getPageNum());
		request.addParam("resId", curBook.getId());
		request.addParam("resType", curBook.getType());
		request.addParam("startElementIndex", bookmark.getStart_elementIndex());
		request.addParam("startParagraphIndex", bookmark.getStart_paragraphIndex());

		// stringLength measures the same text that was sent as content: the bookmark text for
		// underlines and the original text for notes. It is left out when that text is null.
		if (type == 1) {
			if (bookmark.getText() != null) {
				request.addParam("stringLength", bookmark.getText().length());
			}
		} else {
			if (bookmark.getOriginalText() != null) {
				request.addParam("stringLength", bookmark.getOriginalText().length());
			}
		}
		request.addParam("type", type);
		// uid identifies the bookmark itself, next to resId and resType, which identify the book.
		request.addParam("uid", bookmark.getUid());
		request.addParam("userId", AppConstants.currentUserId);
		request.requestWithDefaultParams(ApiUrls.UPLOAD_BOOK_NOTE, new HttpCallBack() {
			@Override
			public void onSuccess(String json) {
				super.onSuccess(json);
				KJLoger.log(TAG, "划线笔记请求数据 t = " + json);
				BookNoteResponse head = new Gson().fromJson(json, BookNoteResponse.class);
				if (head == null)
					return;
				// Only state 100 with a data record updates the local row. The bookmark's book
				// title is set on the returned note before it is written under dbMainId, and then
				// the callback gets true.
				if (head.getState() == 100) {
					MyNote data = head.getData();
					if (data != null) {
						data.setBookTitle(bookmark.getBookTitle());
						LocalDbHelper.updateBookNoteId(DbManager.getInstance().getWritableDatabase(), data, dbMainId);
						if (callback != null) {
							callback.onSuccess(true);
						}
					}
				}
				if (request != null) {
					request.f();
				}
			}

			@Override
			public void onFailure(int errorNo, String strMsg) {
				super.onFailure(errorNo, strMsg);
				KJLoger.log(TAG, "划线笔记失败：errNo = " + errorNo + "strMsg = " + strMsg);
				if (callback != null) {
					callback.onFailure(errorNo, strMsg);
				}
				if (request != null) {
					request.f();
				}
			}
		});
	}

    /**
     * 添加已购记录
     */
    public static HasBuyModel addHasBuy(Context context, Book book, Object... args) {
        // Converts a Book into a local purchase record, stores it and returns the model with its
        // exist flag set. A null book returns an empty model without touching the database. The
        // type remap changes the passed Book.
        KJLoger.log(TAG, "addHasBuy1");
        if (book == null) {
            return new HasBuyModel();
        }
        HasBuyModel model = new HasBuyModel();
        String authorNames = "";
        FileInfo info = new FileInfo(book.getTitleCn(), "" + book.getId(), "", book.getLength(), 0, false);
        // 转换为本地已购记录使用的类型
        if (book.getType() == 6) {
            book.setType(7);
        } else if (book.getType() == 5) {
            book.setType(8);
        } else if (book.getType() == 17) {
            book.setType(9);
        } else if (book.getType() == 217) {
            book.setType(9);
        } else {
            book.setType(book.getType());
        }
        // From here on the remapped type is used, so a book of type 17 or 217 is stored and filled
        // in as type 9 and fillMasterplateSource applies to it.
        info.setType(book.getType());
        info.setBookName(book.getTitleCn());
        info.setBookId(book.getId());
        info.setImage(book.getImgUrl());
        model.setFileInfo(decodeFileUrl(info));
        model.setId(book.getId());
        model.setType(book.getType());
        model.setLength(book.getLength());
        model.setName(book.getTitleCn());
        model.setResCount(book.getResCount());
        // Author names are joined through MyUtil.appendEnumComma. Null authors are skipped, and
        // the field is set only when the list is non-empty.
        if (book.getAuthorList() != null && book.getAuthorList().size() > 0) {
            for (int i = 0; i < book.getAuthorList().size(); i++) {
                Author author = (Author) book.getAuthorList().get(i);
                if (author != null) {
                    authorNames = MyUtil.appendEnumComma(authorNames) + author.getNameCn();
                }
            }
            model.setAuthorName(authorNames);
        }
        model.setFaceImageUrl(book.getImgUrl());
        model.setAbstractInfo(book.getBrief());
        model.setIsNew(book.getIsNew());
        model.setHasRead(book.getPercent());
        model.setLength(book.getResCount());
        model.setAccessTime((int) System.currentTimeMillis());
        model.setPrice(book.getPrice());
        model.setStyle(book.getStyle());
        model.setIsAccess(book.getIsAccess());
        // Journal details apply to type 8 and template-source details to type 9. Both write into
        // the model's journal id and source-journal fields.
        fillJournalInfo(model, book);
        fillMasterplateSource(model, book);
        // The trial range is copied only for books that can be tried.
        if (book.canTryRead()) {
            model.setTryRead(true);
            model.setTrialStart(book.getTrialStart());
            model.setTrialEnd(book.getTrialEnd());
        }
        KJLoger.log(TAG, "addHasBuy2");
        // args go to LocalDbHelper.addHasBuy unchanged. A false result means a new record, and
        // then the local state flag for that type is set to true.
        boolean exist = LocalDbHelper.addHasBuy(DbManager.getInstance().getWritableDatabase(), AppConstants.currentUserId, model, args);
        if (!exist) {
            LocalDbHelper.setLocalState(context, book.getType(), true);
        }
        model.setExist(exist);
        return model;
    }

    /**
     * 初始化收藏，购买，关注记录（1，2，3）
     *
     * @param type     1收藏；2购买；3关注
     * @param callback
     */
    public static synchronized void initRecords(final Context context, final int type, final boolean arrangedDate, final boolean isLogin, final HttpCallback callback) {
        // The method is synchronized, but the lock covers only setting up the request; the reply
        // is handled later in the callback. For type 1 with arrangedDate, syncFavorites runs first
        // with false.
        if (arrangedDate && type == 1) {
            LocalDbHelper.syncFavorites(context, DbManager.getInstance().getWritableDatabase(), !arrangedDate);
        }
        String url = "";
        // Type 1 uses FAVORITE_RECORD, 2 uses BUY_RECORD and 3 uses FOLLOW_RECORD; any other type
        // leaves the URL empty.
        switch (type) {
            case 1:
                url = ApiUrls.FAVORITE_RECORD;
                KJLoger.log(HttpUtil.TAG, "---初始化--收藏记录--");
                break;
            case 2:
                url = ApiUrls.BUY_RECORD;
                KJLoger.log(HttpUtil.TAG, "---初始化--购买记录--");
                break;
            case 3:
                url = ApiUrls.FOLLOW_RECORD;
                KJLoger.log(HttpUtil.TAG, "---初始化--关注记录--");
                break;
        }
        final BaseHttp b = new BaseHttp();
        b.addParam("userId", AppConstants.currentUserId);
        b.addParam("token", AppConstants.currentToken);
        b.requestWithDefaultParams(url, new HttpCallBack() {

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                KJLoger.log(HttpUtil.getTag(), "---初始化----纪录请求成功 json  = type = " + type + t);
                final LikeResponse response = new Gson().fromJson(t, LikeResponse.class);
                // Records are stored on a new thread while the callback below fires at once, so
                // onSuccess(type, "") can arrive before the local tables are filled.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (response != null && response.isSuccess()) {
                            List<RecodeModel> models = response.getData();
                            if (MyUtil.isNotEmpty(models)) {
                                for (RecodeModel recodeModel : models) {
                                    // recordReadHistory receives !arrangedDate and isLogin, which
                                    // end up as addLocalRecord's recursion and isLogin flags.
                                    if (recodeModel != null)
                                        HttpUtil.recordReadHistory(context, recodeModel, type, !arrangedDate, isLogin);
                                }
                            }
                        }
                    }
                }).start();

                if (callback != null)
                    callback.onSuccess(type, "");
                if (b != null)
                    b.f();
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                if (callback != null)
                    callback.onFailure(errorNo, strMsg);

                if (b != null)
                    b.f();
            }
        });
    }

    /**
     * 登录请求
     */
    public static void requestLogin(final Context context, final LoginType loginType,
                                    final LoginParams params,
                                    final HttpCallback callback) {
        // Logs in with the given login way and params; nothing happens if either is null. The flag
        // in the reply chooses between a direct login (100), an authorisation failure (103) and
        // phone binding (105 or 106).
        if (params == null || loginType == null) {
            return;
        }

        final BaseHttp b = new BaseHttp();
        b.addParam("account", params.getAccount());
        b.addParam("loginType", loginType.getLoginWay());
        b.addParam("type", loginType.getKey());
        b.addParam("client", 1);
        // The SensorsDataAPI anonymous id is sent with every login request.
        b.addParam("anonymousId", SensorsDataAPI.sharedInstance().getAnonymousId());

        if (!TextUtils.isEmpty(params.getPasswd())) {
            // A password is encrypted through CipherFactory before it is sent. Empty password,
            // code, photo and nickname fields are left out.
            b.addParam("passwd", CipherFactory.encrypt(params.getPasswd()));
        }

        if (!TextUtils.isEmpty(params.getCode())) {
            b.addParam("code", params.getCode());
        }

        // countryCode is sent together with a verification code, or for ONE_KEY_LOGIN.
        if (!TextUtils.isEmpty(params.getCode()) || loginType == LoginType.ONE_KEY_LOGIN) {
            b.addParam("countryCode", params.getCountryCode());
        }

        if (!TextUtils.isEmpty(params.getPhotoUrl())) {
            b.addParam("imagePath", params.getPhotoUrl());
        }

        if (!TextUtils.isEmpty(params.getNickName())) {
            b.addParam("nickname", params.getNickName());
        }
        HttpConfig config = new HttpConfig();
        HttpConfig.TIMEOUT = 20000;
        b.setConfig(config);
        b.requestWithDefaultParams(ApiUrls.LOGIN, new HttpCallBack() {

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                KJLoger.log(HttpUtil.getTag(), "--登录请求成功" + t);
                // The reply is parsed into a LoginEntity. Its data holds the flag and, for a
                // direct login, a nested model with the user's details.
                LoginEntity response = new Gson().fromJson(t, LoginEntity.class);
                int state = response.getState();
                String message = response.getMessage();

                if (response.isSuccess()) {
                    LoginEntity entity = response.getData();
                    if (entity == null) {
                        return;
                    }
                    // loginEntity may be null here. Flag 100 returns early when it is missing;
                    // flags 105 and 106 build a new one from entity's id.
                    LoginEntity loginEntity = entity.getModel();

                    PrefsUtil.put(context, "third_nikeName", params.getNickName());
                    LocalDbHelper.setLocalFlags(context, false);

                    if (loginEntity != null) {
                        //神策数据记录
                        SaEventTracker.trackLogin(loginType, loginEntity.getId(), params.getSaModel());
                    }

                    // The flag arrives as text and goes through parseIntSafe before the callback
                    // and the switch.
                    int flag = MyUtil.parseIntSafe(entity.getFlag());

                    // Flag 100 means a direct login. The app is then marked as logged in before
                    // the callback, so the callback already sees this state.
                    if (flag == 100) {
                        AppConstants.loggedIn = true;
                    }
                    if (callback != null) {
                        callback.onSuccess(flag, message);
                    }
                    switch (flag) {
                        case 100:
                            final LoginEntity entityResult = loginEntity;
                            if (entityResult == null) {
                                return;
                            }
                            // The entity gets the plain password from params, the request way and
                            // the sex label from getLoginKey, and is then passed to
                            // MyUtil.onLoginSuccess.
                            entityResult.setPasswd(params.getPasswd());
                            entityResult.setRequestType(loginType.getLoginWay());
                            entityResult.setSexStr(HttpUtil.getLoginKey(entityResult.getSex(), loginType, params.getSex()));
                            MyUtil.onLoginSuccess(context, entityResult, loginType, params.isShowTips());
                            MyUtil.sendPlayAction(context);
                            //直接登录成功需要关闭登录的内容
                            AiFaApplication.getInstance().finishFirstActivity(BaseLoginActivity.class);
                            //删除别名映射
                            HttpUtil.deleteAlias(loginEntity.getId(), new HttpCallback() {
                                // deleteAlias reports onSuccess(true) both for an empty alias and
                                // when its request finishes, and then MyUtil.sendMessage is called
                                // with the user id and 2.
                                @Override
                                public void onSuccess(boolean isSuccess) {
                                    super.onSuccess(isSuccess);
                                    //绑定设备和用户
                                    MyUtil.sendMessage(context, entityResult.getId(), 2);
                                }
                            });

                            // login runs handleJpushParams, so a notification carried in params
                            // opens its target after the login completes.
                            HttpUtil.login(context, params);

                            break;
                        case 103:
                            MyUtil.showToastOnMain(context, "授权失败，请重新登录");
                            break;
                        // For binding, a missing model is built from entity's id. Sex is set to 1
                        // when params carries "男" or "1", otherwise to 2.
                        case 105:
                        case 106:
                            if (loginEntity == null) {
                                loginEntity = new LoginEntity();
                                loginEntity.setId(entity.getId());
                            }

                            Intent intent = new Intent(context, ActBindPhoneNumber.class);
                            if ((params.getSex() != null && params.getSex().equals("男")) ||
                                    (params.getSex() != null && params.getSex().equals("1"))) {
                                loginEntity.setSex(1);
                            } else {
                                loginEntity.setSex(2);
                            }
                            loginEntity.setRequestType(loginType.getLoginWay());
                            intent.putExtra("entity", loginEntity);
                            intent.putExtra("loginParams", params);
                            intent.putExtra("loginType", loginType);
                            intent.putExtra("flag", flag);
                            // From an Activity, the bind screen starts for a result with request
                            // code 0; from any other context startActivity is used.
                            if (context instanceof Activity) {
                                ((Activity) context).startActivityForResult(intent, 0);
                            } else {
                                context.startActivity(intent);}

                            break;
                    }
                    // Any successful reply that gets this far clears the lose flag, including
                    // flags 103, 105 and 106.
                    LocalDbHelper.setLoseFlag(context, false);

                }

                else if (state == 902) {
                    MyUtil.showToastOnMain(context, "密码错误,请重新输入");
                } else if (state == 905) {
                    // 905 shows the server message, or a not-registered text when the message is
                    // empty; any state not handled above shows a generic error text.
                    if (!message.isEmpty()) {
                        MyUtil.showToastOnMain(context, message);
                    } else {
                        MyUtil.showToastOnMain(context, "你还没有注册，请先注册");
                    }
                } else {
                    MyUtil.showToastOnMain(context, "请求错误");
                }

                if (b != null) {
                    b.f();
                }
            }

            // Network failures are forwarded to the callback and always show a retry toast.
            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                KJLoger.log(HttpUtil.getTag(), "--登录失败" + strMsg);
                if (b != null) {
                    b.f();
                }
                if (callback != null) {
                    callback.onFailure(errorNo, strMsg);
                }
                MyUtil.showToastOnMain(context, "登录失败,请重试");
            }
        });
    }

    /**
     * 期刊文章：记录所属期刊及卷期信息
     */
    public static void fillJournalInfo(HasBuyModel model, Book book) {
        // Type 8 only: when both journal objects are present, the journal id and a source text are
        // set on the model.
        if (book != null && model != null && book.getType() == 8) {
            JournalEntity collectedEntity = book.getCollectedEntity();
            JournalEntity journalModel = book.getJournalModel();
            if (collectedEntity != null && journalModel != null) {
                model.setJournalId(journalModel.getId());
                String titleCn = collectedEntity.getTitleCn();
                String volumeNum = journalModel.getVolumeNum();
                String volumeTotal = journalModel.getVolumeTotal();
                if (titleCn != null && volumeNum != null && volumeTotal != null) {
                    // Source text: the title, then "：" and volumeNum when volumeNum is non-empty,
                    // then "，" and volumeTotal when volumeTotal is non-empty, so "J", "3" and
                    // "120" give "J：3，120". If any of the three is null, only a non-empty title is
                    // used.
                    model.setFromJournal(new StringBuilder().append(titleCn).append(volumeNum.isEmpty() ? "" : "：")
                            .append(volumeNum).append(!volumeTotal.isEmpty() ? "，" : "").append(volumeTotal)
                            .toString());
                } else if (!TextUtils.isEmpty(titleCn)) {
                    model.setFromJournal(titleCn);
                }
            }
        }
    }

    /**
     * 打开资料详情
     */
    public static void showMaterialDetail(final Activity activity, final String type, String id) {
        // Looks up the material and opens ActInfoDetail. A null type does nothing.
        if (type == null) {
            return;
        }
        // Failures with a non-empty message are shown as a toast; empty messages are ignored.
        getDescribe(id, new HttpCallback() {
            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                if (MyUtil.isEmptyValue(strMsg)) {
                    return;
                }
                MyUtil.showToastOnMain(activity, strMsg);
            }

            @Override
            public void onSuccess(BaseBean bean) {
                super.onSuccess(bean);
                Material data = ((Material) bean).getData();
                if (data != null && data.getMaterial() != null) {
                    Intent intent = new Intent();
                    intent.setClass(activity, ActInfoDetail.class);
                    intent.putExtra("model", data.getMaterial());
                    intent.putExtra("id", data.getMaterial().getId());
                    // isColumn is true only when type is "paper". If data or its material is
                    // missing, nothing opens.
                    intent.putExtra("isColumn", type.equals("paper"));
                    activity.startActivity(intent);
                }
            }
        });
    }

    /**
     * 查看新版本信息
     *
     * @param callback
     */
    public static void getVersionTips(final HttpCallback callback) {

        // Asks whether version tips should be shown. The StateBean's data boolean is passed on
        // only for a successful reply; failures are forwarded.
        final BaseHttp b = new BaseHttp();
        b.addParam("userId", AppConstants.currentUserId);
        b.requestWithDefaultParams(ApiUrls.VERSION_TIPS, new HttpCallBack() {

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                KJLoger.log(HttpUtil.getTag(), " onFailure：errorNo:" + errorNo + "  strMsg=" + strMsg);
                if (b != null)
                    b.f();

                if (callback != null)
                    callback.onFailure(errorNo, strMsg);
            }

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                if (b != null)
                    b.f();
                KJLoger.log(HttpUtil.getTag(), " versionTips：json:" + t);
                StateBean s = new Gson().fromJson(t, StateBean.class);
                if (s.isSuccess() && callback != null)
                    callback.onSuccess(s.isData());
            }
        });
    }

    /**
     * 添加记录
     *
     * @param recodeModel
     * @param type        1收藏；2购买;3关注；
     * @param recursion   是否迭代
     */
    public static void addLocalRecord(Context context, RecodeModel recodeModel, int type, boolean recursion, boolean isLogin) {

        // Stores one server record locally by kind: 3 as a follow, 1 as a favourite, 2 as a
        // purchase stored as a cart item. Other kinds do nothing.
        if (type == 3) {
            LocalDbHelper.addFollow(context, DbManager.getInstance().getWritableDatabase(),
                    recodeModel.getResId(),
                    recodeModel.getType(),
                    false);
        } else if (type == 1) {
            // Favourites are stored with empty text fields and length "0". Only the user, the type
            // and the resource id carry real values.
            FavoriateModel favoriateModel = new FavoriateModel();
            favoriateModel.setUserId(AppConstants.currentUserId);
            favoriateModel.setDescription("");
            favoriateModel.setImage("");
            favoriateModel.setLength("0");
            favoriateModel.setType(recodeModel.getType());
            favoriateModel.setPrice("");
            favoriateModel.setTitle("");
            favoriateModel.setTag1("");
            favoriateModel.setTag2("");
            favoriateModel.setTag3("");
            favoriateModel.setId(recodeModel.getResId());
            // recursion is used only here, as addFavorite's last argument.
            LocalDbHelper.addFavorite(context, DbManager.getInstance().getWritableDatabase(),
                    AppConstants.currentUserId,
                    favoriateModel,
                    recursion);
        } else if (type == 2) {
            // Purchases are stored as cart items with status 2, keyed by the record's goodsId
            // rather than its resId. isLogin is passed through to addCartItem.
            CartModel cartModel = new CartModel();
            cartModel.setUserId(AppConstants.currentUserId);
            cartModel.setType(recodeModel.getType());
            cartModel.setDescription("");
            cartModel.setImage("");
            cartModel.setPrice("");
            cartModel.setTitle("");
            cartModel.setStatus(2);
            cartModel.setId(recodeModel.getGoodsId() + "");

            LocalDbHelper.addCartItem(context, DbManager.getInstance().getWritableDatabase(),
                    AppConstants.currentUserId,
                    cartModel,
                    false,
                    isLogin);
        }
    }

    /**
     * 获取资源地址
     */
    public static void getResourceUrl(String id, int type, final HttpCallback callback) {
        // Fetches a resource's access data and passes it to the callback as a BaseBean. Lifecycle
        // events and failures are relayed.
        final BaseHttp b = new BaseHttp();
        b.addParam("token", AppConstants.currentToken);
        b.addParam("userId", AppConstants.currentUserId);
        b.addParam("id", id);
        b.addParam("type", type);
        b.requestWithDefaultParams(ApiUrls.RESOURCE_URL, new HttpCallBack() {

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                if (callback != null)
                    callback.onFailure(errorNo, strMsg);
                KJLoger.log(HttpUtil.getTag(), "资源请求失败：errorNo = " + errorNo + " strMsg = " + strMsg);
                if (b != null)
                    b.f();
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
                KJLoger.log(HttpUtil.getTag(), "资源请求成功getResouceURL：json = " + t);
                // The reply is parsed only when a callback exists; without one, only f() is
                // called.
                if (callback != null) {
                    // Result.fromJson wraps a PurchasedInfo. Success with data calls onSuccess,
                    // success without data shows a toast, 403 opens the account-lost dialog and
                    // other states show the server message; all of these go through the
                    // application instance.
                    Result result = (Result) Result.fromJson(t, PurchasedInfo.class);
                    if (result == null) {
                        return;
                    }
                    if (result.isSuccess()) {
                        if (result.getData() == null) {
                            MyUtil.showToastOnMain(AiFaApplication.getInstance(), "请求失败");
                        } else {
                            callback.onSuccess((BaseBean) result.getData());
                        }
                    } else if (result.getState() == 403) {
                        MyUtil.showAccountLostDialog(AiFaApplication.getInstance());
                    } else {
                        MyUtil.showToastOnMain(AiFaApplication.getInstance(), result.getMessage());
                    }
                }
                if (b != null)
                    b.f();
            }
        });
    }

    /**
     * 查看更新
     *
     * @param context
     * @param callback
     */
    public static void checkVersionUpdate(final Context context, boolean isTest, final HttpCallback callback) {

        // Asks for an update relative to the current version name, and isTest switches to the test
        // endpoint. Only a successful VersionUpdate reaches the callback.
        final BaseHttp b = new BaseHttp();
        b.addParam("type", 1);
        b.addParam("version", MyUtil.getVersionName(context));
        b.requestWithDefaultParams(isTest ? ApiUrls.VERSION_UPDATE_TEST : ApiUrls.VERSION_UPDATE, new HttpCallBack() {

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                if (b != null)
                    b.f();
                KJLoger.log(HttpUtil.getTag(), " versionUpdate：json:" + t);
                BaseBean v = new Gson().fromJson(t, VersionUpdate.class);
                if (v.isSuccess() && callback != null)
                    callback.onSuccess(v);
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                if (b != null)
                    b.f();
                if (callback != null)
                    callback.onFailure(errorNo, strMsg);
            }
        });
    }

    /**
     * 模板：记录所属模板来源
     */
    public static void fillMasterplateSource(HasBuyModel model, Book book) {
        // Type 9 only: the template's source book supplies the journal id and, when non-empty, its
        // title as the source text.
        if (book != null && model != null && book.getType() == 9) {
            Book masterplateSource = book.getMasterplateSource();
            if (masterplateSource == null) {
                return;
            }
            model.setJournalId(masterplateSource.getId());
            String titleCn = masterplateSource.getTitleCn();
            if (!TextUtils.isEmpty(titleCn)) {
                model.setFromJournal(titleCn);
            }
        }
    }

    /**
     * 获取搜索联想词
     */
    public static void getSearchRelated(String word, final HttpCallback callback) {

        // Fetches search suggestions with a GET URL whose word parameter is encoded by
        // MyUtil.encodeUrl.
        BaseParams params = new BaseParams();
        // The callback can hear twice: once with the list through onSuccess(Object) from
        // onListData, and then with onSuccess(true) from onFinish.
        new JsonHttpRequest<String>()
                .setRequestMethod(0)
                .setRequestParams(params)
                .init(ApiUrls.SEARCH_RELATED + ("?word=" + MyUtil.encodeUrl(word)), true)
                .build()
                .request(new TypedHttpCallback<String>() {

                    @Override
                    public void onListData(List<String> t) {
                        super.onListData(t);
                        if (t != null) {
                            KJLoger.log(HttpUtil.getTag(), "getSearchRelated  onSuccess=" + t.size());
                        }

                        if (callback != null) {
                            callback.onSuccess((Object) t);
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        if (callback != null) {
                            callback.onSuccess(true);
                        }
                        KJLoger.log(HttpUtil.getTag(), "getSearchRelated  onSuccess");
                    }
                });

    }

    /**
     *  vip 第三方支付查询接口
     * @param id 资源id
     * @param tradeNo 交易号（payType 为 408 时使用）
     * @param nonceStr 随机串（其他支付类型时使用）
     * @param activity 用来展示吐司
     * @param payType  支付类型
     */
    public static void queryPayOrder(final String id, final String tradeNo, final String nonceStr, final Activity activity, int payType, final HttpCallback callBack){

        // Queries a third-party payment result. payType 408 sends tradeNo to QUERY_PAY_ORDER; any
        // other type sends nonceStr to QUERY_VIP_PAY_ORDER.
        final BaseHttp baseHttp = new BaseHttp();
        baseHttp.addParam("token",AppConstants.currentToken);
        baseHttp.addParam("userId",AppConstants.currentUserId);
        baseHttp.addParam("id",id);
        if (payType == 408){
            baseHttp.addParam("tradeNo",tradeNo);
        }else {
            baseHttp.addParam("nonceStr",nonceStr);
        }
        baseHttp.requestWithDefaultParams(payType == 408 ?ApiUrls.QUERY_PAY_ORDER :ApiUrls.QUERY_VIP_PAY_ORDER, new HttpCallBack() {
            // Failures reach the callback and also show the generic error toast.
            @Override
            public void onFailure(int errorNo, String strMsg) {
                if (callBack != null){
                    callBack.onFailure(errorNo,strMsg);
                }
                MyUtil.showToast(activity, R.string.http_request_error);
                KJLoger.log(getTag(), " 预支付请求失败：errorNo=" + errorNo +"  strMsg = "+ strMsg);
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
                KJLoger.log(getTag()," vip第三方支付：json = "+json);
                BaseOperate baseOperate = new Gson().fromJson(json,BaseOperate.class);
                if (baseOperate==null){
                    return;
                }
                // The callback receives the BaseOperate before its state is judged, so it is
                // called for unsuccessful replies too. Those then also show the account-lost
                // dialog for 403 or the error toast otherwise.
                if (callBack != null) {
                    callBack.onSuccess(baseOperate);
                }
                if (!baseOperate.isSuccess()) {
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
        // Browse history is reported only when AppConstants.loggedIn is true. Otherwise the
        // method returns and the callback is never invoked.
        if (!AppConstants.loggedIn) {
            return;
        }
        // id is added only when non-empty, while the SensorsDataAPI anonymous id is always sent.
        final BaseHttp baseHttp =  new BaseHttp();
        baseHttp.addParam("userId", AppConstants.currentUserId);
        if(!TextUtils.isEmpty(resourceId)){
            baseHttp.addParam("id", resourceId);
        }
        baseHttp.addParam("type", resourceType);
        baseHttp.addParam("anonymousId", SensorsDataAPI.sharedInstance().getAnonymousId());
        baseHttp.requestWithDefaultParams(ApiUrls.ADD_SCAN_HISTORY, new ActivityHttpCallBack(activity) {
            @Override
            public void onSuccess(String json) {
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    int state = jsonObject.getInt("state");
                    // Only state 100 reports data; other states call nothing. A network failure
                    // reports onSuccess(false).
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
                KJLoger.log(getTag(), "addScanHistory：errorNo=" + errorNo + " strMsg=" + strMsg);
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
        // Loads keyword history. isLogin adds the token and switches to GET_HISTORY_WITH_TOKEN.
        final BaseHttp baseHttp =  new BaseHttp();
        baseHttp.addParam("userId",AppConstants.currentUserId);
        String url =ApiUrls.GET_HISTORY;
        if (isLogin) {
            baseHttp.addParam("token",AppConstants.currentToken);
            url =ApiUrls.GET_HISTORY_WITH_TOKEN;
        }
        baseHttp.requestWithDefaultParams(url, new HttpCallBack() {

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                KJLoger.log(getTag(), "历史纪录获取失败：errorNo = " + errorNo + " strMsg = " + strMsg);
                if (callBack != null) {
                    callBack.onSuccess(false);
                }
                if(baseHttp!=null)
                    baseHttp.f();
            }

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                KJLoger.log(getTag(), "历史纪录：json = " + t);

                try {
                    final JSONObject object = new JSONObject(t);
                    if (object.getInt("state") == 100) {
                        if (!isLogin) {//未登录的状态，缓存搜索记录到本地
                            // On a new thread, each keyword in data is inserted into the local
                            // search history of the current user, and then hasGetHistory is
                            // written as true.
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        KJLoger.log(getTag(), "检索历史开始添加");
                                        JSONArray array = object.getJSONArray("data");
                                        for (int i = 0; i < array.length(); i++) {
                                            String keyword = (String) array.get(i);
                                            if (keyword != null) {
                                                LocalDbHelper.insertSearchHistory(DbManager.getInstance().getWritableDatabase(), AppConstants.currentUserId, keyword);
                                            }
                                        }
                                        KJLoger.log(getTag(), "检索历史添加完成");
                                        PreferenceHelper.write(context, "UserInfo", "hasGetHistory", true);
                                        // The callback runs on the UI thread when context is an
                                        // Activity; otherwise it runs on the background thread.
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
                        // Non-100 states and replies that do not parse report onSuccess(false).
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
        // Binds a third-party account to the current user and passes the raw reply text on.
        // Lifecycle events and failures are relayed.
        final BaseHttp baseHttp =  new BaseHttp();
        baseHttp.addParam("userId",AppConstants.currentUserId);
        baseHttp.addParam("account",loginParams.getAccount());
        baseHttp.addParam("nickName",loginParams.getNickName());
        baseHttp.addParam("type",bindType.getLoginWay());
        baseHttp.requestWithDefaultParams(ApiUrls.BIND_THIRD_ACCOUNT, new HttpCallBack() {
            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                KJLoger.log(HttpUtil.getTag(), "bindThird：errNo = " + errorNo + "strMsg = " + strMsg);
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
                KJLoger.log(HttpUtil.getTag(), "bindThird 成功 t = " + t);
                if (callback != null) {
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
        // This call is skipped when AppConstants.accountLost is true or AppConstants.loggedIn is
        // false; no callback fires then. The isRefresh varargs are accepted but not read here.
        if(AppConstants.accountLost||!AppConstants.loggedIn){
            return;
        }
        final BaseHttp baseHttp =  new BaseHttp();
        baseHttp.addParam("token", AppConstants.currentToken);
        baseHttp.addParam("userId", AppConstants.currentUserId);
        // id repeats the current user id next to userId.
        baseHttp.addParam("id",AppConstants.currentUserId);
        baseHttp.addParam("type",bookType);
        HttpConfig config = new HttpConfig();
        config.TIMEOUT = 20000;
        baseHttp.setConfig(config);
        baseHttp.requestWithDefaultParams(ApiUrls.PURCHASED_BOOKS, new HttpCallBack() {
            @Override
            public void onFailure(int errorNo, String strMsg) {
                KJLoger.log(getTag()," 购买接口初始化失敗：erroNo = "+ errorNo+"  strMsg = "+ strMsg);
                if (callback != null){
                    callback.onFailure(errorNo,strMsg);
                }
                if(baseHttp!=null)
                    baseHttp.f();
            }

            @Override
            public void onSuccess(String json) {
                KJLoger.log(getTag(), String.format(" ---初始化----已购数据：　type=%d json　＝　%s",bookType,json));
                // The reply is parsed and checked on the callback thread, and the database work is
                // moved to a new thread.
                final BookResponse bookResponse =  new Gson().fromJson(json,BookResponse.class);
                int erroNo = bookResponse.getState();
                if(bookResponse.isSuccess()){
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            List bookList = bookResponse.getData();
                            if (MyUtil.isNotEmpty(bookList)){
                                // Books are processed from last to first.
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
                                        // Books with origin 1 are also written to the cart table,
                                        // with status 2.
                                        if (book.getOrigin() == 1) {
                                            LocalDbHelper.addCartItem(activity, DbManager.getInstance().getWritableDatabase(), AppConstants.currentUserId, cartModel, false, false);
                                        }
                                        // For type 7, isNew is copied from the cart table before
                                        // the purchase record is written.
                                        if (bookType == 7) {
                                            book.setIsNew(LocalDbHelper.getCartIsNew(DbManager.getInstance().getWritableDatabase(), book.getId(), book.getType()));
                                        }
                                        addHasBuy(activity,book);
                                    }
                                }
                            }
                            // Once every book is stored, deleteNonExistingHasBuy runs for this
                            // type, and the stored list for the type is read back and sent to
                            // onSuccess1.
                            LocalDbHelper.deleteNonExistingHasBuy(DbManager.getInstance().getWritableDatabase(),bookType);
                            List hasBuyDate = LocalDbHelper.listHasBuyModels(DbManager.getInstance().getWritableDatabase(),bookType);
                            // With a null activity, the callback runs on the background thread.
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
                    // Unsuccessful replies go to onFailure with the state and message. Then 403
                    // shows the account-lost dialog, and other states show the error toast.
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
        // Cancels a favourite on the server and then locally. When offline, a toast is shown and
        // the method returns without a callback.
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
                KJLoger.log(getTag(), "取消收藏：json=" + json);
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    int state = jsonObject.getInt("state");
                    if (state == 100) {
                        boolean data = jsonObject.getBoolean("data");
                        if (data) {
                            MyUtil.showToastOnMain(activity, "取消成功");
                            // Type 2 adjusts a local count with (false, 3) instead of deleting a
                            // row, and always reports success. Other types report success only
                            // when the local delete returns true.
                            if (type != 2) {
                                if (LocalDbHelper.deleteFavorite(activity, DbManager.getInstance().getWritableDatabase(), AppConstants.currentUserId, "" + resId, type,true)) {
                                    if (null != callback) {
                                        callback.onSuccess(true);
                                    }
                                }
                                // Type 4 also broadcasts broadcast_action_update_info_list_status,
                                // even when the local delete returned false.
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
                // A network failure reports onSuccess(false).
                if(null!=callback)
                    callback.onSuccess(false);
                KJLoger.log(getTag(), "取消收藏失败：errorNo=" + errorNo + " strMsg=" + strMsg);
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
        // Searches purchased resources on the server, stores each hit locally and returns the
        // stored records in reply order through onSuccess1. The call is skipped, with no callback,
        // when the account is lost or the user is not logged in.
        if(AppConstants.accountLost||!AppConstants.loggedIn){
            return;
        }
        Map<String, Object> paramsMap = new HashMap<>();
        paramsMap.put("token", AppConstants.currentToken);
        paramsMap.put("userId", AppConstants.currentUserId);
        paramsMap.put("id",AppConstants.currentUserId);
        paramsMap.put("type",type);
        SearchFilter.MODE mode;
        // A keyword means KEYWORD mode. Without one, no filters and percent -1 mean LIST, while
        // filters or a percent mean COMBINE; no keyword, no filters and percent 50 therefore give
        // COMBINE.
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
            // Filters are sent as a JSON array of the ids from typeItemsToIds.
            paramsMap.put("filterId",new JSONArray(HttpUtil.typeItemsToIds(typeItems)));
        }
        if (MyUtil.isNotEmpty(keyWord)){
            paramsMap.put("keyword",keyWord);
        }
        paramsMap.put("pageNo", pageNo);
        // Page size is 12 for type 7 and 5 for all other types.
        paramsMap.put("pageSize", type == 7?12:5);
        if (percent != -1){
            paramsMap.put("percent", percent);
        }
        HttpConfig config = new HttpConfig();
        config.TIMEOUT = 20000;
        final BaseHttp baseHttp = new BaseHttp();
        baseHttp.setConfig(config);
        BaseParams baseParams = new BaseParams();
        try {
            // The request body is built directly from the map, so keys and values are encoded as
            // JSON as they are. A failure is only logged and the request is still sent.
            baseParams.putJsonParams(new JSONObject(paramsMap).toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        baseHttp.requestWithParams(ApiUrls.SEARCH_BOOKS, baseParams,false, new HttpCallBack() {
            @Override
            public void onFailure(int errorNo, String strMsg) {
                KJLoger.log(getTag()," 购买接口初始化失敗：erroNo = "+ errorNo+"  strMsg = "+ strMsg);
                if (callback != null){
                    callback.onFailure(errorNo,strMsg);
                }

                if(baseHttp!=null)
                    baseHttp.f();

            }

            @Override
            public void onSuccess(String json) {
                KJLoger.log(getTag(), String.format(" ---初始化----已购数据：　type=%d json　＝　%s",type,json));
                final BookResponse bookResponse =  new Gson().fromJson(json,BookResponse.class);
                int erroNo = bookResponse.getState();
                if(bookResponse.isSuccess()){
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            List bookList = bookResponse.getData();
                            final List hasBuyDate = new ArrayList();
                            if (MyUtil.isNotEmpty(bookList)){
                                // Each book is stored as in loadPurchasedBooks, and then its
                                // stored record is read back with findHasBuy and added to the
                                // result list.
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
                                        addHasBuy(activity,book);
                                        // findHasBuy's result is used without a null check, so it
                                        // must return the record that addHasBuy has just written.
                                        HasBuyModel  dbHasBuyModel = LocalDbHelper.findHasBuy(DbManager.getInstance().getWritableDatabase(),type,book.getId());
                                        if (book.getType() == 3  && MyUtil.isEmptyValue(dbHasBuyModel.getIsAccess())){
                                            dbHasBuyModel.setIsAccess(book.getIsAccess());
                                            // 本地未记录访问权限时，用服务端的值补上并写回数据库
                                            LocalDbHelper.updateHasBuyAccessState(DbManager.getInstance().getWritableDatabase(),book.getId(),book.getType(),book.getIsAccess());
                                        }
                                        hasBuyDate.add(dbHasBuyModel);
                                    }
                                }
                            }
                            // deleteNonExistingHasBuy runs after all hits are stored. The returned
                            // list is the one built from the hits, not a fresh read of the table.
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
        // Removes cart items on the server with the given flag. It is skipped, with no callback,
        // when the account is lost or the user is not logged in. Only a successful BaseBean gives
        // onSuccess(true).
        if(AppConstants.accountLost||!AppConstants.loggedIn){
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
                KJLoger.log(getTag()," onFailure：errorNo:"+errorNo+"  strMsg="+strMsg);
                if(null!=baseHttp)baseHttp.f();
                if(null!=callback)callback.onFailure(errorNo,strMsg);
            }

            @Override
            public void onSuccess(String json) {
                super.onSuccess(json);
                if(null!=baseHttp)baseHttp.f();
                KJLoger.log(getTag()," cartRemove：json:"+json);
               BaseBean  baseBean  = new Gson().fromJson(json,BaseBean.class);
               if (baseBean.isSuccess()){
                   if(null!=callback)callback.onSuccess(true);
               }
            }
        });
    }

    /**
     * Turns a sex code into its label. Codes above 0, or any phone login, use the code: 0 "请选择", 1
     * "男", 2 "女", 3 "保密", anything else "". Otherwise the text value decides: "男" or "1" gives "男"
     * and anything else "女". So (0, WEIXIN, "1") gives "男" and (5, QQ, any text) gives "".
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
            // genderVaue must be non-null whenever this branch runs.
            if(!genderVaue.equals("男") && !genderVaue.equals("1")){
            	return female;
            }
        }
        return "男";
    }

	/**
	 * 保存用户地址信息
	 */
	public static void saveUserAddress(final String address,
			final Activity activity, final HttpCallback callback) {
		// Saves the user's address; a null address sends only id and token. Success calls
		// onSuccess(true) only when data is true.
		final BaseHttp httpRequest = new BaseHttp();
		httpRequest.addParam("id", AppConstants.currentUserId);
		httpRequest.addParam("token", AppConstants.currentToken);
		if (address != null) {
			httpRequest.addParam("address", address);
		}
		httpRequest.requestWithDefaultParams(ApiUrls.USER_INFO_UPDATE,
				new ActivityHttpCallBack(activity) {
					@Override
					public void onSuccess(String t) {
						KJLoger.log(HttpUtil.getTag(), "--用户信息保存---" + t);
						JSONTokener tx = new JSONTokener(t);
						try {
							JSONObject json = (JSONObject) tx.nextValue();
							// The state arrives as text and is parsed to an int before the
							// branches.
							int state = Integer.parseInt(json.getString("state"));
							if (state == 100) {
								boolean result = json.getBoolean("data");
								if (result) {
									if (callback != null) {
										callback.onSuccess(true);
									}
								}
							} else {
								// 403 uses the two-argument account-lost dialog with true; other
								// failing states show the error toast.
								if (state == 403) {
									MyUtil.showAccountLostDialog(activity, true);
								} else {
									MyUtil.showToast(activity,
											R.string.http_request_error);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if (httpRequest != null) {
							httpRequest.f();
						}
					}

					@Override
					public void onFailure(int errorNo, String strMsg) {
						KJLoger.log(HttpUtil.getTag(), "--用户信息保存失败---" + strMsg);
						MyUtil.showToastOnMain(activity, "用户信息保存失败");
						if (httpRequest != null) {
							httpRequest.f();
						}
					}
				});
	}

	/**
	 * 打开分享A类文档
	 *
	 * @param activity 当前活动
	 * @param type 文档类型
	 * @param docId 文档id
	 */
	public static void openShareDetail(final Activity activity, final String type, final String docId) {
		// Fetches a shared case or law document and opens ActCaseDetail with a CaseBean built from
		// the reply.
		HttpUtil.fetchShareDetail(type, docId, new HttpCallback() {
			@Override
			public void onSuccess(BaseBean bean) {
				super.onSuccess(bean);
				ShareAModel model = (ShareAModel)bean;
				ShareAModel item = model.getData();
				if (item == null) return;

				CaseBean caseItem = new CaseBean();
				caseItem.setUrlParam(docId);
				caseItem.setDocId(docId);
				caseItem.setTitle(item.getTitle());
				Intent intent = new Intent();
				intent.setClass(activity, ActCaseDetail.class);
				// "case" documents get type 2, the case number, the judgement date and the case
				// detail URL. Every other type gets type 1, the issuing number and date and the
				// law URL. Both URLs end with docId.
				if (type.equals("case")) {
					caseItem.setType(2);
					caseItem.setCaseNumber(item.getCaseNumber());
					caseItem.setJudgementDate(item.getJudgementDate());
					intent.putExtra("url", ApiUrls.CASE_DETAIL_URL + caseItem.getUrlParam());
				} else {
					caseItem.setType(1);
					caseItem.setCaseNumber(item.getIssuingNumber());
					caseItem.setJudgementDate(item.getIssuingDate());
					intent.putExtra("url", ApiUrls.LAW_DETAIL_URL + caseItem.getUrlParam());
				}
				intent.putExtra("bean", caseItem);
				activity.startActivity(intent);
			}

			@Override
			public void onFailure(int errorNo, String strMsg) {
				super.onFailure(errorNo, strMsg);
				if (MyUtil.isNotEmpty(strMsg)) return;
				MyUtil.showToastOnMain(activity, strMsg);
			}
		});
	}

	/**
	 * 更新用户基本信息
	 */
	public static void updateUserInfo(final int sex, final String nickName,
			final Activity activity, final HttpCallback callback) {
		// Updates sex and nickname; sex 0 and a null nickname are not sent.
		final BaseHttp httpRequest = new BaseHttp();
		httpRequest.addParam("id", AppConstants.currentUserId);
		httpRequest.addParam("token", AppConstants.currentToken);
		if (sex != 0) {
			httpRequest.addParam("sex", sex);
		}
		if (nickName != null) {
			httpRequest.addParam("nickname", nickName);
		}
		httpRequest.requestWithDefaultParams(ApiUrls.USER_INFO_UPDATE,
				new ActivityHttpCallBack(activity) {
					@Override
					public void onSuccess(String t) {
						KJLoger.log(HttpUtil.getTag(), "--用户信息保存---" + t);
						JSONTokener tx = new JSONTokener(t);
						try {
							JSONObject json = (JSONObject) tx.nextValue();
							int state = Integer.parseInt(json.getString("state"));
							if (state == 100) {
								boolean result = json.getBoolean("data");
								if (result) {
									// On success the callback receives the nickname and
									// PayState.getSexText's text before the preferences are
									// written.
									String strSex = PayState.getSexText(sex);
									if (callback != null) {
										callback.onSuccess(nickName, strSex);
									}
									// getSexText's result is used without a null check; when it is
									// non-empty it is stored both in preferences and in
									// AppConstants.userSex, so the two stay in step.
									if (!strSex.isEmpty()) {
										PreferenceHelper.write(activity,
												"UserInfo", "User_sex",
												strSex);
										AppConstants.userSex = strSex;
									}
									if (nickName != null) {
										PreferenceHelper.write(activity,
												"UserInfo",
												"Usr_nikeName", nickName);
										AppConstants.userNickname = nickName;
									}
									// broadcast_action_update_nickName is sent after both stores,
									// and then a success toast is shown.
									MyUtil.sendAppBroadcast(activity, new Intent().setAction("broadcast_action_update_nickName"));
									MyUtil.showToastOnMain(activity, "保存成功");
								}
							} else {
								if (state == 403) {
									MyUtil.showAccountLostDialog(activity, true);
								} else {
									MyUtil.showToast(activity,
											R.string.http_request_error);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if (httpRequest != null) {
							httpRequest.f();
						}
					}

					@Override
					public void onFailure(int errorNo, String strMsg) {
						KJLoger.log(HttpUtil.getTag(), "--用户信息保存失败---" + strMsg);
						MyUtil.showToastOnMain(activity, "用户信息保存失败");
						if (httpRequest != null) {
							httpRequest.f();
						}
					}
				});
	}

	/**
	 * 获取分享详细内容
	 */
	public static void fetchShareDetail(final String type, final String docid, final HttpCallback callback) {
		// The URL is SHARE_A_DETAIL_URL + type + "/" + docid, so "law" and "abc" give
		// SHARE_A_DETAIL_URL followed by "law/abc". The params are null.
		final BaseHttp httpRequest = new BaseHttp();
		try {
			httpRequest.requestWithParams(ApiUrls.SHARE_A_DETAIL_URL + type + "/" + docid, null, false,new HttpCallBack() {

				@Override
				public void onFailure(int errorNo, String strMsg) {
					if (null != httpRequest) {
						httpRequest.f();
					}
					if (callback != null) {
						callback.onFailure(errorNo, strMsg);
					}
					KJLoger.log(HttpUtil.getTag(), "getDiscribe：errorNo=" + errorNo + " strMsg=" + strMsg);
				}

				@Override
				public void onSuccess(String strMsg) {
					KJLoger.log(HttpUtil.getTag(), "getShareA：json=" + strMsg);
					if (null != httpRequest) {
						httpRequest.f();
					}
					if (strMsg == null) return;
					Gson gson = new Gson();
					ShareAModel Result = gson.fromJson(strMsg, ShareAModel.class);
					if (Result == null) return;
					// Success passes the ShareAModel on; otherwise onFailure receives its state
					// and message.
					if (Result.isSuccess()) {
						if (callback != null) {
							callback.onSuccess(Result);
						}
					} else {
						if (callback != null) {
							callback.onFailure(Result.getState(), Result.getMessage());
						}
					}
				}
			});
		} catch (Exception e) {

		}
	}

	/**
	 * 检测用户余额
	 */
	public static void checkBalance(final Activity activity, final String goodsList, final String seriesId, final HttpCallback callback) {
		// Checks whether the balance covers the goods before buying. The body carries goodsList,
		// an optional seriesId and the analytics properties.
		Map<String, Object> map = new HashMap();
		map.put("userId", AppConstants.currentUserId);
		map.put("token", AppConstants.currentToken);
		if(!TextUtils.isEmpty(seriesId)){
			map.put("seriesId", seriesId);
		}
		map.put("goodsList", goodsList);
		JSONObject pr = SaEventTracker.getMergedProperties();
		if (pr != null){
			map.put("prpo", pr);
		}
		final BaseParams params = new BaseParams();
		try {
			// The map text is re-parsed into the JSON body as in deleteLimitGoods; a failure is
			// swallowed.
			JSONObject jsonObject = new JSONObject(map.toString());
			params.putJsonParams(jsonObject.toString());
		} catch (Exception e) {
		}
		KJLoger.log(TAG, "checkBalance params.toString = " + map.toString());
		final BaseHttp httpRequest = new BaseHttp();
		httpRequest.requestWithParams(ApiUrls.CHECK_BALANCE_URL, params, false, new HttpCallBack() {
			@Override
			public void onFinish() {
				super.onFinish();
				if (callback != null) {
					callback.onFinish();
				}
			}

			@Override
			public void onFailure(int errorNo, String strMsg) {
				if (httpRequest != null) {
					httpRequest.f();
				}
				if (callback != null) {
					callback.onFailure(errorNo, strMsg);
				}
				KJLoger.log(HttpUtil.getTag(), "checkBalance请求失败:" + strMsg);
			}

			@Override
			public void onPreStart() {
				super.onPreStart();
				if (callback != null) {
					callback.onPreStart();
				}
			}

			@Override
			public void onSuccess(String strMsg) {
				KJLoger.log(HttpUtil.getTag(), "checkBalance = " + strMsg);
				if (null != httpRequest) {
					httpRequest.f();
				}
				Gson gson = new Gson();
				CheckBalance response = gson.fromJson(strMsg, CheckBalance.class);
				if (response == null) return;
				if (callback != null) {
					// Without a callback nothing is reported. Success passes the CheckBalance; 403
					// shows the account-lost dialog without a callback; other states go to
					// onFailure with the state and message.
					if (response.isSuccess()) {
						callback.onSuccess(response);
					} else {
						int statae = response.getState();
						if (statae == 403) {
							MyUtil.showAccountLostDialog(activity);
						} else {
							callback.onFailure(response.getState(), response.getMessage());
						}
					}
				}
			}
		});
	}

	/**
	 * 获取注册与分享配置信息
	 */
	public static void fetchShareConfig(final Activity activity, final HttpCallback callback) {
		// Fetches the register and share titles from data and passes both to onSuccess(String,
		// String). A network failure reports onSuccess(Boolean.FALSE).
		final BaseHttp httpDetail = new BaseHttp();
		BaseParams params = new BaseParams();
		httpDetail.requestWithParams(ApiUrls.SHARE_CONFIG_URL, params, false,
				new ActivityHttpCallBack(activity) {

					@Override
					public void onSuccess(String t) {
						KJLoger.log(HttpUtil.getTag(), "getShreDetail：json=" + t);
						try {
							JSONObject json = new JSONObject(t);
							int state = json.getInt("state");
							if (state == 100) {
								String data = json.getString("data");
								if (data == null)
									return;
								// data is read as text, so an object value is coerced to its JSON
								// text and parsed again; missing keys end handling in the catch.
								JSONObject object = new JSONObject(data);
								String registerTitle = object
										.getString("register");// 注册
								String shareTitle = object
										.getString("shareApp");// 分享
								if (callback != null)
									callback.onSuccess(registerTitle, shareTitle);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						if (null != httpDetail) {
							httpDetail.f();
						}
					}

					@Override
					public void onFailure(int errorNo, String strMsg) {
						if (null != httpDetail) {
							httpDetail.f();
						}
						if (callback != null) {
							callback.onSuccess(Boolean.FALSE);
						}
						KJLoger.log(HttpUtil.getTag(), "addScanHistory：errorNo=" + errorNo + " strMsg=" + strMsg);
					}
				});
	}

	/**
	 * 检测是否存在coupon卡包
	 */
	public static void checkCouponAccount(final Context context, final HttpCallback callback) {
		// context is cast to Activity, so it must be one. When offline the method ends with no
		// callback; otherwise the coupon request runs only after checkLoginState confirms the
		// login.
		if (!MyUtil.isNetworkConnected(context)) {
			return;
		}
		HttpUtil.checkLoginState((Activity) context, new HttpCallback() {
			@Override
			public void onPreStart() {
				super.onPreStart();
				if (callback != null) {
					callback.onPreStart();
				}
			}

			@Override
			public void onFailure(int errorNo, String strMsg) {
				super.onFailure(errorNo, strMsg);
				if (callback != null) {
					callback.onFinish();
				}
			}

			@Override
			public void onSuccess(boolean result) {
				super.onSuccess(result);
				// A false result sends no request; checkLoginState has already shown the
				// account-lost dialog in that case.
				if (result) {
					final BaseHttp http = new BaseHttp();

					JSONObject object = new JSONObject();
					try {
						object.put("userId", AppConstants.currentUserId);
					} catch (JSONException e) {
						e.printStackTrace();
					}
					BaseParams ps = new BaseParams();
					ps.putJsonParams(object.toString());
					KJLoger.log(HttpUtil.getTag(), "checkConponAccount 参数：" + object.toString());
					http.requestWithParams(ApiUrls.COUPON_ACCOUNT_URL, ps, false, new HttpCallBack() {
						@Override
						public void onPreStart() {
							super.onPreStart();
							if (callback != null) {
								callback.onPreStart();
							}
						}

						@Override
						public void onFinish() {
							super.onFinish();
							if (callback != null) {
								callback.onFinish();
							}
						}

						@Override
						public void onFailure(int errorNo, String strMsg) {
							super.onFailure(errorNo, strMsg);
							KJLoger.log(HttpUtil.getTag(), " checkConponAccount onFailure：errorNo:" + errorNo + "  strMsg=" + strMsg);
							if (null != http) {
								http.f();
							}
							if (callback != null) {
								callback.onFailure(errorNo, strMsg);
							}
						}

						@Override
						public void onSuccess(String strMsg) {
							super.onSuccess(strMsg);
							if (null != http) {
								http.f();
							}
							KJLoger.log(HttpUtil.getTag(), " checkConponAccount：json:" + strMsg);
							// The reply is wrapped by Result.fromJson with GiftBean, and its data
							// goes to the callback as a BaseBean.
							Result result = (Result) Result.fromJson(strMsg, GiftBean.class);
							if (callback != null) {
								callback.onSuccess((BaseBean) result.getData());
							}
						}
					});
				}
			}
		});
	}

	/**
	 * 获取vip信息
	 */
	public static void getVipData(final Context context, final HttpCallback callback) {
		// Fetches VIP information for the current user and passes its data, which can be null, to
		// the callback. Failures are forwarded.
		final BaseHttp http = new BaseHttp();
		http.addParam("id", AppConstants.currentUserId);
		http.requestWithDefaultParams(ApiUrls.VIP_DATA_URL, new HttpCallBack(){
			@Override
			public void onFailure(int errorNo, String strMsg) {
				super.onFailure(errorNo, strMsg);
				if (null != http) {
					http.f();
				}
				if (callback != null) {
					callback.onFailure(errorNo, strMsg);
				}
			}

			@Override
			public void onSuccess(String strMsg) {
				super.onSuccess(strMsg);
				if (null != http) {
					http.f();
				}
				KJLoger.log(HttpUtil.getTag(), " getVipData：json:" + strMsg);
				Gson gson = new Gson();
				VipInfo result = gson.fromJson(strMsg, VipInfo.class);
				if (result != null) {
					VipInfo vipInfo = result.getData();
					if (callback != null) {
						callback.onSuccess(vipInfo);
					}
				}
			}
		});
	}

	/**
	 * 兑换coupon
	 */
	public static void exchangeCoupon(final String id, final HttpCallback callback) {
		// Redeems a coupon by id at EXCHANGE_COUPON_URL and passes the IntegerStateBean on for any
		// state.
		final BaseHttp http = new BaseHttp();
		http.addParam("userId", AppConstants.currentUserId);
		http.addParam("token", AppConstants.currentToken);
		http.addParam("id", id);
		http.requestWithDefaultParams(ApiUrls.EXCHANGE_COUPON_URL, new HttpCallBack() {
			@Override
			public void onPreStart() {
				super.onPreStart();
				if (callback != null) {
					callback.onPreStart();
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				if (callback != null) {
					callback.onFinish();
				}
			}

			@Override
			public void onFailure(int errorNo, String strMsg) {
				super.onFailure(errorNo, strMsg);
				KJLoger.log(HttpUtil.getTag(), " exchangeCoupon onFailure：errorNo:" + errorNo + "  strMsg=" + strMsg);
				if (null != http) {
					http.f();
				}
				if (callback != null) {
					callback.onFailure(errorNo, strMsg);
				}
			}

			@Override
			public void onSuccess(String strMsg) {
				super.onSuccess(strMsg);
				if (null != http) {
					http.f();
				}
				KJLoger.log(HttpUtil.getTag(), " checkCoupon：json:" + strMsg);
				Gson gson = new Gson();
				IntegerStateBean result = gson.fromJson(strMsg, IntegerStateBean.class);
				if (callback != null) {
					callback.onSuccess(result);
				}
			}
		});
	}

	/**
	 * 刷新并保存登录用户信息
	 */
	public static void refreshLoginData(final Context context, final HttpCallback callback) {
		// Re-reads the login data of the current user, saves it through MyUtil.saveLoginInfo with
		// true and then reports onSuccess(true). A missing body or missing data ends without a
		// callback.
		final BaseHttp http = new BaseHttp();
		http.addParam("userId", AppConstants.currentUserId);
		http.requestWithDefaultParams(ApiUrls.UPDATE_PERCENT_URL, new HttpCallBack(){

			@Override
			public void onFailure(int errorNo, String strMsg) {
				if (null != http) {
					http.f();
				}
				KJLoger.log(HttpUtil.getTag(),"updatePercent：errorNo=" + errorNo + " strMsg=" + strMsg);
			}

			@Override
			public void onSuccess(String strMsg) {
				KJLoger.log(HttpUtil.getTag(),"getWebData：json=" +strMsg);
				if(null != http) {
					http.f();
				}
				Gson gson = new Gson();
				LoginEntity result = gson.fromJson(strMsg, LoginEntity.class);
				if(result == null) return;
				LoginEntity loginResult=result.getData();
				if(loginResult == null) return;
				MyUtil.saveLoginInfo(context, loginResult, true);
				if(callback != null) callback.onSuccess(true);
			}
		});
	}

	/**
	 * 运行需要登录才能使用的功能
	 */
	public static synchronized void runAfterLogin(final Context context, final String intent, final int requestCode, final HttpCallback callback) {
		// When offline it reports onSuccess("") at once. Otherwise checkLoginState runs with a
		// PurchaseStatusCallback built from the callback, the intent name, the request code and
		// the context. context must be an Activity. When not logged in, or when the account is
		// lost, checkLoginState returns at once and no callback fires.
		if (!MyUtil.isNetworkConnected(context)) {
			if (callback != null) {
				callback.onSuccess("");
			}
			return;
		}
		HttpUtil.checkLoginState((Activity) context, new PurchaseStatusCallback(callback, intent, requestCode, context));
	}

	/**
	 * 微信预支付订单信息
	 */
	public static void requestWechatPrepay(final String id, final String custom, final Activity activity, final boolean isProduct, final HttpCallback callback) {
		// Requests prepay data for a product or a recharge item. The item id and custom handling
		// follow getAlipayOrder.
		final BaseHttp http = new BaseHttp();
		http.addParam("token", AppConstants.currentToken);
		http.addParam("userId", AppConstants.currentUserId);
		http.addParam("platform", "2");
		if (isProduct) {
			http.addParam("productId", id);
		} else {
			// id为100000001时itemId传null，另传custom参数
			if (id.equals("100000001")) {
				http.addParam("itemId", null);
				http.addParam("custom", custom);
			} else {
				http.addParam("itemId", id);
			}
		}
		http.requestWithDefaultParams(isProduct ? ApiUrls.WECHAT_PREPAY_PRODUCT_URL : ApiUrls.WECHAT_PREPAY_URL,
				new HttpCallBack() {
			@Override
			public void onPreStart() {
				super.onPreStart();
				if (callback != null) {
					callback.onPreStart();
				}
			}

			// A failure shows only the error toast; the callback is not told.
			@Override
			public void onFailure(int errorNo, String strMsg) {
				MyUtil.showToast(activity, R.string.http_request_error);
				KJLoger.log(HttpUtil.getTag(), " 预支付请求失败：errorNo=" + errorNo + "  strMsg = " + strMsg);
				if (null != http) {
					http.f();
				}
			}

			@Override
			public void onSuccess(String json) {
				KJLoger.log(HttpUtil.getTag(), " 微信预支付订单信息：json = " + json);
				Gson gson = new Gson();
				WechatPayInfo result = gson.fromJson(json,
						WechatPayInfo.class);
				// Success passes the WechatPayInfo data on. 403 shows the account-lost dialog, and
				// other states show the error toast.
				if (result.isSuccess()) {
					WechatPayInfo payInfo = result.getData();
					if (callback != null) {
						callback.onSuccess(payInfo);
					}
				} else {
					if (result.getState() == 403) {
						MyUtil.showAccountLostDialog(activity);
					} else {
						MyUtil.showToast(activity, R.string.http_request_error);
					}
				}
				if (null != http) {
					http.f();
				}
			}
		});
	}

	/**
	 * 检查是否需要权限才能看到期刊列表
	 */
	public static void checkJournal(final Activity activity, String id, final HttpCallback callback) {
		// Asks whether the journal with this id needs permission. State 100 passes the data
		// boolean, a network failure passes false, and other states pass nothing.
		final BaseHttp http = new BaseHttp();
		http.addParam("id", id);
		http.requestWithDefaultParams(ApiUrls.CHECK_JOURNAL_URL, new ActivityHttpCallBack(activity) {
			@Override
			public void onSuccess(String t) {
				KJLoger.log(HttpUtil.getTag(), "checkJournal：json=" + t);
				try {
					JSONObject json = new JSONObject(t);
					int state = json.getInt("state");
					if (state == 100) {
						Boolean data = json.getBoolean("data");
						if (callback != null)
							callback.onSuccess(data.booleanValue());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (null != http) {
					http.f();
				}
			}

			@Override
			public void onFailure(int errorNo, String strMsg) {
				if (null != http) {
					http.f();
				}
				if (callback != null) {
					callback.onSuccess(Boolean.FALSE);
				}
				KJLoger.log(HttpUtil.getTag(), "addScanHistory：errorNo=" + errorNo + " strMsg=" + strMsg);
			}
		});
	}

    /**
     * Starts the crop intent for a result with request code 417. Any exception, for example when
     * no activity handles the crop action, is logged and ignored.
     */
    public static void startUriActivity(final Activity activity, Uri uri) {
        try {
            activity.startActivityForResult(createCropIntent(activity, uri),
                    417);

        } catch (Exception e) {
            Log.d(TAG, "e = " + e.toString());
        }
    }

    /**
     * Same as startUriActivity but started from a Fragment, with the fragment's activity used to
     * build the intent.
     */
    public static void startUriFragment(Fragment fragment, Uri uri) {
        try {
            fragment.startActivityForResult(createCropIntent(fragment.getActivity(), uri),
                    417);

        } catch (Exception e) {
            Log.d(TAG, "e = " + e.toString());
        }
    }

    public static void getUnreadMessages(final Activity activity, final HttpCallback callback) {
        // Returns without a request, and without calling the callback, unless loggedIn is true
        // and accountLost is false; callers must not wait for a callback in the other cases.
        if (!AppConstants.loggedIn || AppConstants.accountLost) {
            return;
        }

        final BaseHttp request = new BaseHttp();
        request.addParam("userId", AppConstants.currentUserId);
        request.addParam("token", AppConstants.currentToken);

        request.requestWithDefaultParams(ApiUrls.UNREAD_MESSAGES, new HttpCallBack() {

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                if (request != null) request.f();

                KJLoger.log(getTag(), " unread msg：json:" + t);
                BaseBean baseBean = new Gson().fromJson(t, BaseBean.class);
                // Success passes the data field as text. An unsuccessful reply shows the
                // account-lost dialog only when BaseBean reports a lost account, and calls nothing
                // on the callback.
                if (baseBean.isSuccess()) {
                    try {
                        JSONObject obj = new JSONObject(t);
                        String data = obj.getString("data");
                        if (callback != null) callback.onSuccess(data);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return;
                }
                if (baseBean.isAccountLose()) {
                    MyUtil.showAccountLostDialog(activity);
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                KJLoger.log(getTag(), " onFailure：errorNo:" + errorNo + "  strMsg=" + strMsg);
                if (request != null) request.f();
                if (callback != null) callback.onFailure(errorNo, strMsg);
            }
        });
    }

    public static void handleMessage(Context activity, String msgId, boolean isRead, final HttpCallback callback) {
        if (!AppConstants.loggedIn || AppConstants.accountLost) {
            return;
        }

        final BaseHttp request = new BaseHttp();
        request.addParam("userId", AppConstants.currentUserId);
        request.addParam("token", AppConstants.currentToken);
        request.addParam("msgId", msgId);
        // isRead true sends type 2 and false sends type 1; handleJpushParams passes false.
        request.addParam("type", isRead ? 2 : 1);

        request.requestWithDefaultParams(ApiUrls.HANDLE_MESSAGE, new HttpCallBack() {

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                if (request != null) request.f();

                KJLoger.log(getTag(), "handle msg：json:" + t);
                BaseBean baseBean = new Gson().fromJson(t, BaseBean.class);
                // Only a successful reply calls onSuccess(true). Lifecycle events and failures are
                // relayed.
                if (baseBean.isSuccess()) {
                    if (callback != null) callback.onSuccess(true);
                }
            }

            @Override
            public void onPreStart() {
                super.onPreStart();
                if (callback != null) callback.onPreStart();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (callback != null) callback.onFinish();
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                KJLoger.log(getTag(), " onFailure：errorNo:" + errorNo + "  strMsg=" + strMsg);
                if (request != null) request.f();
                if (callback != null) callback.onFailure(errorNo, strMsg);
            }
        });
    }

    /**
     * Fetches shared information by docId and type and passes the raw reply text on. Failures are
     * forwarded.
     */
    public static void getCommonInfo(final String docId, final int type, final HttpCallback callback) {
        final BaseHttp request = new BaseHttp();
        request.addParam("docId", docId);
        request.addParam("type", type);

        request.requestWithDefaultParams(ApiUrls.COMMON_INFO, new HttpCallBack() {

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                if (request != null) request.f();

                KJLoger.log(getTag(), " commonInfo：json:" + t);
                if (t != null && callback != null) callback.onSuccess(t);
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                KJLoger.log(getTag(), " onFailure：errorNo:" + errorNo + "  strMsg=" + strMsg);
                if (request != null) request.f();
                if (callback != null) callback.onFailure(errorNo, strMsg);
            }
        });
    }

    /**
     * 刑审专业库地址：页面提示接口 type 71 的 data，成功时 onSuccess(url)
     */
    public static void getCriminalLibraryUrl(final HttpCallback callback) {
        final BaseHttp request = new BaseHttp();
        request.addParam("type", "71");
        request.requestWithDefaultParams(ApiUrls.PAGE_TIP_URL, new HttpCallBack() {

            @Override
            public void onPreStart() {
                super.onPreStart();
                if (callback != null) callback.onPreStart();
            }

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                if (request != null) request.f();
                KJLoger.log(getTag(), " criminalLibraryUrl：json:" + t);
                try {
                    JSONObject json = new JSONObject(t);
                    if (json.getInt("state") == 100) {
                        // optString returns "" when data is missing, so the caller can receive an
                        // empty URL.
                        if (callback != null) callback.onSuccess(json.optString("data"));
                    } else if (callback != null) {
                        callback.onFailure(json.getInt("state"), json.optString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                if (request != null) request.f();
                if (callback != null) callback.onFailure(errorNo, strMsg);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (callback != null) callback.onFinish();
            }
        });
    }

    /**
     * 分享获得的有米：加到余额并提示
     */
    public static void showShareReward(Activity activity, Float reward) {
        // Adds a positive reward to the cached balance and saves it, keeping the cached miQuan.
        // With a cached 10.0 and a reward of 2.5, 12.5 is saved, the preference is written and a
        // broadcast goes out. A null or non-positive reward does nothing.
        if (reward == null || reward <= 0) {
            return;
        }
        saveBalance(activity, AppConstants.lastLatitude + reward, AppConstants.lastLongitude);
        MyUtil.showToastOnMain(activity, "分享成功，获得" + MyUtil.formatFloat(reward) + "有米");
    }

    public static void handleAllMessages(final HttpCallback callback) {
        if (!AppConstants.loggedIn || AppConstants.accountLost) {
            return;
        }

        // Marks all messages for the current user, with the same login guard and the same
        // reporting as handleMessage.
        final BaseHttp request = new BaseHttp();
        request.addParam("userId", AppConstants.currentUserId);
        request.addParam("token", AppConstants.currentToken);

        request.requestWithDefaultParams(ApiUrls.HANDLE_ALL_MESSAGES, new HttpCallBack() {

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                if (request != null) request.f();

                KJLoger.log(getTag(), "handle msg：json:" + t);
                BaseBean baseBean = new Gson().fromJson(t, BaseBean.class);
                if (baseBean.isSuccess()) {
                    if (callback != null) callback.onSuccess(true);
                }

            }

            @Override
            public void onPreStart() {
                super.onPreStart();
                if (callback != null) callback.onPreStart();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (callback != null) callback.onFinish();
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                KJLoger.log(getTag(), " onFailure：errorNo:" + errorNo + "  strMsg=" + strMsg);
                if (request != null) request.f();
                if (callback != null) callback.onFailure(errorNo, strMsg);
            }
        });
    }

    /**
     * The method is synchronized only while the request is built and queued. It returns without a
     * request when the user is not logged in or the account is lost.
     */
    public static synchronized void checkLoginState(final Activity activity, final HttpCallback callback) {
        if (!AppConstants.loggedIn || AppConstants.accountLost) {
            return;
        }
        final BaseHttp request = new BaseHttp();
        request.addParam("userId", AppConstants.currentUserId);
        request.addParam("token", AppConstants.currentToken);
        //检查登录状态
        request.requestWithDefaultParams(ApiUrls.CHECK_LOGIN_STATE, new HttpCallBack() {

            @Override
            public void onPreStart() {
                super.onPreStart();
                if (callback != null) callback.onPreStart();
            }

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                KJLoger.log(getTag(), "检查登录状态：t=" + t);

                JSONTokener jsonParser = new JSONTokener(t);
                try {
                    JSONObject person = (JSONObject) jsonParser.nextValue();
                    String state = person.getString("state");
                    // The state arrives as text. For 100, data true gives onSuccess(true), while
                    // false gives onSuccess(false) followed by the account-lost dialog. Other
                    // states call nothing.
                    if (Integer.parseInt(state) == 100) {
                        boolean login = person.getBoolean("data");
                        if (login) {
                            if (callback != null) callback.onSuccess(true);
                        } else {
                            if (callback != null) callback.onSuccess(false);
                            MyUtil.showAccountLostDialog(activity);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (request != null) request.f();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (callback != null) callback.onFinish();
            }

            // A network failure calls nothing on the callback here.
            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                if (request != null) request.f();
            }
        });
    }

    public static synchronized void checkLoginStateWithFlag(final Activity activity, final boolean noLoginFlag, final HttpCallback callback) {
        if (!AppConstants.loggedIn || AppConstants.accountLost) {
            return;
        }
        final BaseHttp request = new BaseHttp();
        request.addParam("userId", AppConstants.currentUserId);
        request.addParam("token", AppConstants.currentToken);
        //检查登录状态
        request.requestWithDefaultParams(ApiUrls.CHECK_LOGIN_STATE, new HttpCallBack() {

            @Override
            public void onPreStart() {
                super.onPreStart();
                if (callback != null) callback.onPreStart();
            }

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                KJLoger.log(getTag(), "检查登录状态：t" + t);

                JSONTokener jsonParser = new JSONTokener(t);
                try {
                    JSONObject person = (JSONObject) jsonParser.nextValue();
                    String state = person.getString("state");
                    if (Integer.parseInt(state) == 100) {
                        boolean login = person.getBoolean("data");
                        if (login) {
                            if (callback != null) callback.onSuccess(true);
                        } else {
                            if (callback != null) callback.onSuccess(false);
                            // Same as checkLoginState, except that noLoginFlag is passed on to the
                            // account-lost dialog.
                            MyUtil.showAccountLostDialog(activity, noLoginFlag);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (request != null) request.f();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                if (callback != null) callback.onFinish();
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                if (request != null) request.f();
            }
        });
    }

    /**
     * Opens the screen for a link's resource type and id. It returns false only when a type other
     * than case or law has an id that objectToLong turns into 0 and the uri was opened as a link
     * instead; in every other case it returns true.
     */
    public static boolean routeUri(Activity activity, Uri uri, String path, String type, String id) {
        // From MainActivity the last click time is reset before routing.
        if(activity instanceof MainActivity){
            MyUtil.resetLastClickTime();
        }
        try {
            // The path is cut at the first ASCII or full-width comma, so "/book/123,share" becomes
            // "/book/123".
            if (path.contains(",")) {
                path = path.substring(0, path.indexOf(","));
                KJLoger.log(TAG, "path.contains逗号" + path);

            }
            if (path.contains("，")) {
                path = path.substring(0, path.indexOf("，"));
                KJLoger.log(TAG, "path.contains中文逗号" + path);
            }


            // Id sources in order: the argument, then the uri's id query parameter, then the last
            // path segment after one trailing slash is removed, so "/article/88/" gives "88".
            if (MyUtil.isEmptyValue(id) && MyUtil.isNotEmpty(uri)) {
                id = uri.getQueryParameter("id");
            }

            if (MyUtil.isEmptyValue(id) && path.endsWith("/")) {
                path = path.substring(0, path.length() - 1);
                KJLoger.log(TAG, "path.endsWith斜杠" + path);
                id = path.substring(path.lastIndexOf("/") + 1);
            }
            if (TextUtils.isEmpty(id)) {
                id = path.substring(path.lastIndexOf("/") + 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        KJLoger.log(TAG, "id = " + id);
        // With no id at all, the uri is opened as a plain link and true is returned.
        if (TextUtils.isEmpty(id) && MyUtil.isNotEmpty(uri)) {
            // 链接
            MyUtil.openUrl(activity, uri.toString());
            return true;
        }

        // case and law accept any id, other types need a non-zero numeric id
        boolean idIsNotEmpty = type.equals("case") || type.equals("law") || MyUtil.objectToLong(id) != 0L;
        // For types other than case and law, an id whose objectToLong value is 0 opens the uri as
        // a link and returns false. Without a uri the method goes on to the switch with that id.
        if (!idIsNotEmpty && MyUtil.isNotEmpty(uri)) {
            // 链接
            MyUtil.openUrl(activity, uri.toString());
            return false;
        }
        Intent intent = new Intent();
        // book, journal and article open ActBookDetail with types 7, 10 and 8. series opens
        // ActBookDetailList with 6. The template-source types open ActOriginDetail with 17, and
        // the template types open ActBookDetail with 9.
        switch (type) {

            case "book":
                intent.setClass(activity, ActBookDetail.class);
                intent.putExtra("bookId", id);
                intent.putExtra("type", 7);
                break;
            case "journal":
                intent.setClass(activity,
                        ActBookDetail.class);
                intent.putExtra("bookId", id);
                intent.putExtra("type", 10);
                break;
            case "series":
                intent.setClass(activity, ActBookDetailList.class);
                intent.putExtra("bookId", id);
                intent.putExtra("type", 6);
                break;
            case "article":
                intent.setClass(activity,
                        ActBookDetail.class);
                intent.putExtra("bookId", id);
                intent.putExtra("type", 8);
                break;
            // material, paper, law and case fetch their details first and open their screens later
            // from the reply, so true is returned before anything has opened.
            case "material":
                showMaterialDetail(activity, "material", id);
                return true;
            case "paper":
                showMaterialDetail(activity, "paper", id);
                return true;
            case "law":
                openShareDetail(activity, "law", id);
                return true;
            case "case":
                openShareDetail(activity, "case", id);
                return true;
            case "author":
                intent.setClass(activity, ActAuthorDetail.class);
                intent.putExtra("authorId", id);
                break;
            case "columns":
                intent.setClass(activity, ActColumDetail.class);
                intent.putExtra("id", id);
                break;
            case "masterplateSource":
            case "masterplate/source":
                intent.setClass(activity, ActOriginDetail.class);
                intent.putExtra("bookId", id);
                intent.putExtra("type", 17);
                break;
            case "masterplate/detail":
            case "masterplate":
                intent.setClass(activity, ActBookDetail.class);
                intent.putExtra("bookId", id);
                intent.putExtra("type", 9);
                break;
            // An unknown type sets no component, so nothing is started, and true is still
            // returned.
            default:
                break;

        }
        // Screens are started for a result with request code 400.
        if (intent.getComponent() != null)
            activity.startActivityForResult(intent, 400);
        return true;
    }

    /**
     * Returns "" when no keyword matches; path must be non-null.
     */
    public static String findLinkPathType(String path) {
        for (String type : RESOURCE_TYPES) {
            if (path.contains(type)) return type;
        }
        return "";
    }

    /**
     * Opens an invoice through a JSON body built directly from the map, so each value keeps its
     * JSON type; flag, for example, is a boolean. A null model does nothing.
     */
    public static void openInvoiceWithJson(final Context context, InvoiceModel model, String idList, boolean isAll, final HttpCallback callback) {
        if (model == null) return;
        final BaseHttp request = new BaseHttp();
        Map<String, Object> map = new HashMap<>();
        try {
            map.put("userId", AppConstants.currentUserId);
            map.put("token", AppConstants.currentToken);
            // flag carries isAll, and idList is sent only for a partial request.
            map.put("flag", isAll);
            if (!isAll) {
                map.put("idList", idList);
            }
            // Invoice type 2 stays 2 and any other type becomes 1. Goods type 3 becomes category 2
            // and any other goods type becomes 1.
            map.put("type", model.getInvoiceType() == 2 ? 2 : 1);
            map.put("category", model.getInvoiceGoodsType() == 3 ? 2 : 1);
            // Type 2 adds the buyer name and tax number when present; other types send the fixed
            // individual buyer name.
            if (model.getInvoiceType() == 2) {
                if (!TextUtils.isEmpty(model.getHeadName())) {
                    map.put("buyerName", model.getHeadName());
                }
                if (!TextUtils.isEmpty(model.getInvoiceCode())) {
                    map.put("taxNo", model.getInvoiceCode());
                }
            } else {
                map.put("buyerName", "个人");
            }
            if (!TextUtils.isEmpty(model.getEmail())) {
                map.put("mail", model.getEmail());
            }
            if (!TextUtils.isEmpty(model.getPhone())) {
                map.put("phone", model.getPhone());
            }
            BaseParams params = new BaseParams();
            params.putJsonParams(new JSONObject(map).toString());
            KJLoger.log(TAG, "参数：params " + map.toString());
            request.requestWithParams(ApiUrls.INVOICE_OPEN, params, false, new HttpCallBack() {

                @Override
                public void onFailure(int errorNo, String strMsg) {
                    if (callback != null) callback.onFailure(errorNo, strMsg);
                    if (request != null) request.f();
                    KJLoger.log(getTag(), "updatePercent：errorNo=" + errorNo + " strMsg=" + strMsg);
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    if (callback != null) callback.onFinish();
                }

                @Override
                public void onPreStart() {
                    super.onPreStart();
                    if (callback != null) callback.onPreStart();
                }

                @Override
                public void onSuccess(String t) {
                    KJLoger.log(getTag(), "invoiceOpen：json=" + t);
                    if (request != null) request.f();
                    StateBean bean = new Gson().fromJson(t, StateBean.class);
                    if (bean == null) return;
                    // Only success with data true calls onSuccess(true); otherwise
                    // bean.showMessage(context) runs.
                    if (bean.isSuccess() && bean.isData()) {
                        if (callback != null) callback.onSuccess(true);
                    } else {
                        bean.showMessage(context);
                    }
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Same invoice request sent as form parameters; unlike the JSON variant it sends no token.
     * Failures are forwarded.
     */
    public static void openInvoice(final Context context, InvoiceModel model, String idList, boolean isAll, final HttpCallback callback) {
        if (model == null) return;
        final BaseHttp request = new BaseHttp();
        request.addParam("userId", AppConstants.currentUserId);
        request.addParam("flag", isAll);
        if (!isAll) {
            request.addParam("idList", idList);
        }
        request.addParam("type", model.getInvoiceType() == 2 ? 2 : 1);
        request.addParam("category", model.getInvoiceGoodsType() == 3 ? 2 : 1);
        if (model.getInvoiceType() == 2) {
            if (!TextUtils.isEmpty(model.getHeadName())) {
                request.addParam("buyerName", model.getHeadName());
            }
            if (!TextUtils.isEmpty(model.getInvoiceCode())) {
                request.addParam("taxNo", model.getInvoiceCode());
            }
        } else {
            request.addParam("buyerName", "个人");
        }
        if (!TextUtils.isEmpty(model.getEmail())) {
            request.addParam("mail", model.getEmail());
        }
        if (!TextUtils.isEmpty(model.getPhone())) {
            request.addParam("phone", model.getPhone());
        }
        request.requestWithDefaultParams(ApiUrls.INVOICE_OPEN, new HttpCallBack() {

            @Override
            public void onSuccess(String t) {
                KJLoger.log(getTag(), "invoiceOpen：json=" + t);
                if (request != null) request.f();
                StateBean bean = new Gson().fromJson(t, StateBean.class);
                if (bean == null) return;
                if (bean.isSuccess() && bean.isData()) {
                    if (callback != null) callback.onSuccess(true);
                } else {
                    bean.showMessage(context);
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                if (callback != null) callback.onFailure(errorNo, strMsg);
                if (request != null) request.f();
                KJLoger.log(getTag(), "updatePercent：errorNo=" + errorNo + " strMsg=" + strMsg);
            }
        });
    }

    /**
     * 通知栏消息跳转
     */
    public static void handleJpushParams(final Context context, LoginParams params) {
        // Any missing piece ends the method with nothing opened: no params, no extra, no parsed
        // push params, an id that is required but empty, or no target intent.
        if (params == null) return;
        JpushExtra jpushExtra = params.getJPushParams();
        if (jpushExtra == null) return;
        JPushParams jPushParams = JPushParams.getParams(context, jpushExtra, null);
        if (jPushParams == null) return;
        if(jPushParams.isJudgeId() && MyUtil.isEmptyValue(jPushParams.getValue()))return;
        Intent intent = jPushParams.getIntent();
        if (intent == null) return;
        int changeTo = jPushParams.getChangeTo();
        int childPosition = jPushParams.getChildPosition();

        // mainIntent opens MainActivity with changeTo and childPosition as extras, as a new task
        // that may reset an existing one.
        final Intent mainIntent = new Intent(context, MainActivity.class);
        mainIntent.putExtra("changeTo", changeTo);
        mainIntent.putExtra("childPosition", childPosition);

        KJLoger.log(TAG, "changeTo=" + changeTo + " childPosition=" + childPosition);
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        // setFlags replaces any flags the target intent already carried with
        // FLAG_ACTIVITY_NEW_TASK.
        if (intent.getComponent() != null) {
            // 设置FLAG
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // changeTo above 0 starts MainActivity with the target on top of it; 0 starts only
            // MainActivity; below 0 starts only the target. A target without a component also
            // starts only MainActivity.
            if (changeTo > 0) {
                KJLoger.log(TAG, "附加MainActivity跳转");
                context.startActivities(new Intent[]{mainIntent, intent});
            } else if (changeTo == 0) {
                context.startActivity(mainIntent);
            } else {
                context.startActivity(intent);
            }
        } else {
            context.startActivity(mainIntent);
        }
        // Afterwards handleMessage is called with isRead false (type 1) and no callback; that call
        // does nothing unless the user is logged in and the account is not lost.
        handleMessage(context, jPushParams.getMsgId(), false, null);
    }
}
