package zenmemex.phonelawyer.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;

import app.common.ApiUrls;
import app.config.AppConstants;
import callback.HttpCallback;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import zenmemex.phonelawyer.activitys.ActAuthorDetail;
import zenmemex.phonelawyer.activitys.ActBookDetail;
import zenmemex.phonelawyer.activitys.ActBookDetailList;
import zenmemex.phonelawyer.activitys.ActColumDetail;
import zenmemex.phonelawyer.activitys.ActOriginDetail;
import zenmemex.phonelawyer.activitys.MainActivity;
import zenmemex.phonelawyer.allbean.BaseBean;
import zenmemex.phonelawyer.allbean.InvoiceModel;
import zenmemex.phonelawyer.allbean.JpushExtra;
import zenmemex.phonelawyer.allbean.LoginParams;
import zenmemex.phonelawyer.allbean.StateBean;
import zenmemex.phonelawyer.jpush.JPushParams;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.utils.KJLoger;

public class HttpUtil {
    /**
     * Order matters: findLinkPathType returns the first entry that occurs as a substring of the
     * path, so longer, more specific entries such as "masterplate/detail" must stay ahead of their
     * prefixes like "masterplate".
     */
    public static final List<String> RESOURCE_TYPES = Arrays.asList("book", "article", "journal", "series", "author", "material", "paper", "case", "law", "columns", "order", "masterplate/detail", "masterplate/source"
            , "masterplateSource", "masterplate");

    public static String TAG = "--HttpUtil--";


    public static void startUriActivity(final Activity activity, Uri uri) {
        try {
            // Request code 417 identifies the crop result in the caller's onActivityResult; any
            // failure to start is only logged.
            activity.startActivityForResult(createCropIntent(activity, uri),
                    417);

        } catch (Exception e) {
            Log.d(TAG, "e = " + e.toString());
        }
    }


    public static void startUriFragment(Fragment fragment, Uri uri) {
        try {
            fragment.startActivityForResult(createCropIntent(fragment.getActivity(), uri),
                    417);

        } catch (Exception e) {
            Log.d(TAG, "e = " + e.toString());
        }
    }


    public static void getUnreadMessages(final Activity activity, final HttpCallback callback) {
        // Returns without a request, and without calling the callback, unless isFirstRun is true
        // and isLoggedIn is false; callers must not wait for a callback in the other cases.
        if (!AppConstants.isFirstRun || AppConstants.isLoggedIn) {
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

                KJLoger.f(getTag(), " unread msg：json:" + t);
                // Gson returns null for an empty body, which would throw here before isSuccess is
                // checked.
                BaseBean baseBean = new Gson().fromJson(t, BaseBean.class);
                if (baseBean.isSuccess()) {
                    try {
                        // The "data" field is passed on as a raw string; a parse failure only
                        // logs, and the callback gets neither success nor failure.
                        JSONObject obj = new JSONObject(t);
                        String data = obj.getString("data");
                        if (callback != null) callback.onSuccess(data);

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    return;
                }
                // On failure the callback is not told; only an account-lost response shows the
                // dialog.
                if (baseBean.isAccountLose()) {
                    MyUtil.showAccountLostDialog(activity);
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                KJLoger.f(getTag(), " onFailure：errorNo:" + errorNo + "  strMsg=" + strMsg);
                if (request != null) request.f();
                if (callback != null) callback.onFailure(errorNo, strMsg);
            }
        });
    }

    public static void handleMessage(Context activity, String msgId, boolean isRead, final HttpCallback callback) {
        if (!AppConstants.isFirstRun || AppConstants.isLoggedIn) {
            return;
        }

        final BaseHttp request = new BaseHttp();
        request.addParam("userId", AppConstants.currentUserId);
        request.addParam("token", AppConstants.currentToken);
        request.addParam("msgId", msgId);
        // type 2 marks the message read, 1 otherwise.
        request.addParam("type", isRead ? 2 : 1);

        request.requestWithDefaultParams(ApiUrls.HANDLE_MESSAGE, new HttpCallBack() {

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                if (request != null) request.f();

                KJLoger.f(getTag(), "handle msg：json:" + t);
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
                KJLoger.f(getTag(), " onFailure：errorNo:" + errorNo + "  strMsg=" + strMsg);
                if (request != null) request.f();
                if (callback != null) callback.onFailure(errorNo, strMsg);
            }
        });
    }

    public static void getCommonInfo(final String docId, final int type, final HttpCallback callback) {
        final BaseHttp request = new BaseHttp();
        request.addParam("docId", docId);
        request.addParam("type", type);

        request.requestWithDefaultParams(ApiUrls.COMMON_INFO, new HttpCallBack() {

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                if (request != null) request.f();

                KJLoger.f(getTag(), " commonInfo：json:" + t);
                // The raw body is passed through unparsed; a null body gets no callback at all.
                if (t != null && callback != null) callback.onSuccess(t);
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                KJLoger.f(getTag(), " onFailure：errorNo:" + errorNo + "  strMsg=" + strMsg);
                if (request != null) request.f();
                if (callback != null) callback.onFailure(errorNo, strMsg);
            }
        });
    }

    public static void handleAllMessages(final HttpCallback callback) {
        if (!AppConstants.isFirstRun || AppConstants.isLoggedIn) {
            return;
        }

        final BaseHttp request = new BaseHttp();
        request.addParam("userId", AppConstants.currentUserId);
        request.addParam("token", AppConstants.currentToken);

        request.requestWithDefaultParams(ApiUrls.HANDLE_ALL_MESSAGES, new HttpCallBack() {

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                if (request != null) request.f();

                KJLoger.f(getTag(), "handle msg：json:" + t);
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
                KJLoger.f(getTag(), " onFailure：errorNo:" + errorNo + "  strMsg=" + strMsg);
                if (request != null) request.f();
                if (callback != null) callback.onFailure(errorNo, strMsg);
            }
        });
    }

    /**
     * synchronized only serialises building and sending the request; the response arrives later on
     * the callback, so overlapping checks can still run.
     */
    public static synchronized void checkLoginState(final Activity activity, final HttpCallback callback) {
        if (!AppConstants.isFirstRun || AppConstants.isLoggedIn) {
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
                KJLoger.f(getTag(), "检查登录状态：t=" + t);

                JSONTokener jsonParser = new JSONTokener(t);
                try {
                    JSONObject person = (JSONObject) jsonParser.nextValue();
                    String state = person.getString("state");
                    // Only state 100 is acted on; any other state reaches neither onSuccess nor a
                    // dialog, and a non-numeric state throws NumberFormatException, which this
                    // catch does not handle.
                    if (Integer.parseInt(state) == 100) {
                        boolean login = person.getBoolean("data");
                        if (login) {
                            if (callback != null) callback.onSuccess(true);
                        } else {
                            // The callback learns false before the account-lost dialog is shown.
                            if (callback != null) callback.onSuccess(false);
                            MyUtil.showAccountLostDialog(activity);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // request.f() runs after parsing here, unlike the other handlers, which call it
                // first.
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

    public static synchronized void checkLoginStateWithFlag(final Activity activity, final boolean noLoginFlag, final HttpCallback callback) {
        if (!AppConstants.isFirstRun || AppConstants.isLoggedIn) {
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
                KJLoger.f(getTag(), "检查登录状态：t" + t);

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
                            // Same as checkLoginState, except noLoginFlag is passed on to the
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

    public static boolean routeUri(Activity activity, Uri uri, String path, String type, String id) {
        if(activity instanceof MainActivity){
            MyUtil.resetTimestamp();
        }
        // Any exception while parsing the path (for example a null path) is swallowed, and the id
        // keeps whatever value it had reached.
        try {
            // Only the part before the first ASCII comma is kept, e.g. "/book/12,abc" becomes
            // "/book/12"; the full-width comma is cut the same way just below.
            if (path.contains(",")) {
                path = path.substring(0, path.indexOf(","));
                KJLoger.f(TAG, "path.contains逗号" + path);

            }
            if (path.contains("，")) {
                path = path.substring(0, path.indexOf("，"));
                KJLoger.f(TAG, "path.contains中文逗号" + path);
            }


            // An id passed in wins; otherwise the uri's "id" query parameter is tried before the
            // id is taken from the path.
            if (MyUtil.isEmptyValue(id) && MyUtil.isNotEmpty(uri)) {
                id = uri.getQueryParameter("id");
            }

            // With a trailing slash, "/book/12/" is trimmed to "/book/12" so the last segment "12"
            // becomes the id instead of an empty string.
            if (MyUtil.isEmptyValue(id) && path.endsWith("/")) {
                path = path.substring(0, path.length() - 1);
                KJLoger.f(TAG, "path.endsWith斜杠" + path);
                id = path.substring(path.lastIndexOf("/") + 1);
            }
            // Falls back to the last path segment, e.g. "/author/35" gives "35"; a path with no
            // slash yields the whole path.
            if (TextUtils.isEmpty(id)) {
                id = path.substring(path.lastIndexOf("/") + 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        KJLoger.f(TAG, "id = " + id);
        // With no id but a uri, the link is opened as a plain URL and counts as handled.
        if (TextUtils.isEmpty(id) && MyUtil.isNotEmpty(uri)) {
            // 链接
            MyUtil.openUrl(activity, uri.toString());
            return true;
        }

        // case and law accept any id, other types need a non-zero numeric id
        boolean idIsNotEmpty = type.equals("case") || type.equals("law") || MyUtil.toLong(id) != 0L;
        // For types other than case and law an id that reads as 0 (non-numeric or "0") sends the
        // uri to the browser and returns false; without a uri it falls through to the switch with
        // that id.
        if (!idIsNotEmpty && MyUtil.isNotEmpty(uri)) {
            // 链接
            MyUtil.openUrl(activity, uri.toString());
            return false;
        }
        Intent intent = new Intent();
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
            case "material":
                openResourceDetail(activity, "material", id);
                return true;
            case "paper":
                openResourceDetail(activity, "paper", id);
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
            default:
                break;

        }
        // Unknown types leave the intent without a component, so nothing starts, yet true is still
        // returned.
        if (intent.getComponent() != null)
            activity.startActivityForResult(intent, 400);
        return true;
    }


    public static String findLinkPathType(String path) {
        for (String type : RESOURCE_TYPES) {
            // Matching is by substring in list order, so the first listed type that occurs
            // anywhere in the path wins: a path containing "masterplate/detail" yields
            // "masterplate/detail" only because that entry precedes "masterplate"; moving
            // "masterplate" earlier would swallow both masterplate variants. Returns "" when
            // nothing matches, which routeUri's switch treats as no destination.
            if (path.contains(type)) return type;
        }
        return "";
    }


    /**
     * Sends the same fields as openInvoice but as a JSON body that also carries the token; any
     * exception while building or sending is swallowed.
     */
    public static void openInvoiceWithJson(final Context context, InvoiceModel model, String idList, boolean isAll, final HttpCallback callback) {
        if (model == null) return;
        final BaseHttp request = new BaseHttp();
        Map<String, Object> map = new HashMap<>();
        try {
            map.put("userId", AppConstants.currentUserId);
            map.put("token", AppConstants.currentToken);
            map.put("flag", isAll);
            // idList is sent only when not all orders are included, since flag=true already covers
            // them.
            if (!isAll) {
                map.put("idList", idList);
            }
            // Only invoice type 2 is sent as 2; every other value becomes 1. Likewise goods type 3
            // maps to category 2 and all others to 1.
            map.put("type", model.getInvoiceType() == 2 ? 2 : 1);
            map.put("category", model.getInvoiceGoodsType() == 3 ? 2 : 1);
            // For type 2 the buyer name and tax number come from the model when present; every
            // other type uses the fixed personal buyer name.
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
            KJLoger.f(TAG, "参数：params " + map.toString());
            request.requestWithJsonParams(ApiUrls.INVOICE_OPEN, params, false, new HttpCallBack() {

                @Override
                public void onFailure(int errorNo, String strMsg) {
                    if (callback != null) callback.onFailure(errorNo, strMsg);
                    if (request != null) request.f();
                    KJLoger.f(getTag(), "updatePercent：errorNo=" + errorNo + " strMsg=" + strMsg);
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
                    KJLoger.f(getTag(), "invoiceOpen：json=" + t);
                    if (request != null) request.f();
                    StateBean bean = new Gson().fromJson(t, StateBean.class);
                    // A null bean, e.g. from an empty body, ends the call with no callback.
                    if (bean == null) return;
                    // The callback hears success only when both the state and the boolean data are
                    // true; otherwise the server message is shown and the callback is not told.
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
     * Form-parameter variant of openInvoiceWithJson; unlike it, no token is sent and there are no
     * onPreStart or onFinish callbacks.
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
                KJLoger.f(getTag(), "invoiceOpen：json=" + t);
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
                KJLoger.f(getTag(), "updatePercent：errorNo=" + errorNo + " strMsg=" + strMsg);
            }
        });
    }


    /**
     * 通知栏消息跳转
     */
    public static void handleJpushParams(final Context context, LoginParams params) {
        if (params == null) return;
        JpushExtra jpushExtra = params.getJPushParams();
        if (jpushExtra == null) return;
        JPushParams jPushParams = JPushParams.getParams(context, jpushExtra, null);
        if (jPushParams == null) return;
        // When the push needs an id but the value is empty, nothing is opened and the message is
        // not marked.
        if(jPushParams.isJudgeId() && MyUtil.isEmptyValue(jPushParams.getValue()))return;
        Intent intent = jPushParams.getIntent();
        if (intent == null) return;
        int changeTo = jPushParams.getChangeTo();
        int childPosition = jPushParams.getChildPosition();

        // MainActivity is started first so that backing out of the target screen returns to the
        // app's main screen instead of exiting.
        final Intent newIntent1 = new Intent(context, MainActivity.class);
        newIntent1.putExtra("changeTo", changeTo);
        newIntent1.putExtra("childPosition", childPosition);

        KJLoger.f(TAG, "changeTo=" + changeTo + " childPosition=" + childPosition);
        // NEW_TASK is required because the context may not be an Activity, e.g. when started from
        // a notification receiver.
        newIntent1.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        if (intent.getComponent() != null) {
            // 设置FLAG
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // changeTo > 0 stacks MainActivity under the target; 0 opens only MainActivity at that
            // tab; a negative value opens only the target.
            if (changeTo > 0) {
                KJLoger.f(TAG, "附加MainActivity跳转");
                context.startActivities(new Intent[]{newIntent1, intent});
            } else if (changeTo == 0) {
                context.startActivity(newIntent1);
            } else {
                context.startActivity(intent);
            }
        } else {
            context.startActivity(newIntent1);
        }
        // The pushed message is reported as handled with type 1 (not read), whichever screen
        // opened.
        handleMessage(context, jPushParams.getMsgId(), false, null);
    }

}
