/*
 * Runs the add-to-cart and delete-from-cart flows against the server and keeps a local cart table
 * in step with the results. One shared instance holds the state of the latest showCart call:
 * activity, models, position, type, bought flag, list flag and listener. The handler and the HTTP
 * callbacks read that state later. showCart reads the local status of the first model, and
 * handleAddResult picks an action: post message 300, open the cart list, open login or show a
 * toast. Message 300 sends the add request, a successful reply posts 301 to save the returned
 * models and notify the listener, and a socket timeout posts 310 to re-check the cart list. Static
 * builders turn Book, Material and Goods objects into CartModel lists for these calls.
 */
package app.util2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.common.ApiUrls;
import app.config.AppConstants;
import app.data.DbManager;
import app.data.LocalDbHelper;
import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.activitys.ActCartList;
import zenmemex.phonelawyer.activitys.ActHistoryOrderList;
import zenmemex.phonelawyer.activitys.ActLogin;
import zenmemex.phonelawyer.allbean.Book;
import zenmemex.phonelawyer.allbean.CartListBeanResponse;
import zenmemex.phonelawyer.allbean.CartModel;
import zenmemex.phonelawyer.allbean.CartModelResponse;
import zenmemex.phonelawyer.allbean.Goods;
import zenmemex.phonelawyer.allbean.Material;
import zenmemex.phonelawyer.utils.BaseHttp;
import zenmemex.phonelawyer.utils.BaseParams;
import zenmemex.phonelawyer.utils.HttpUtil;
import zenmemex.phonelawyer.utils.MyUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpConfig;
import org.kymjs.kjframe.utils.KJLoger;

/**
 * Description :购物车
 */
public class CartUtil {
    /**
     * Created on the first getInstance call and then reused, so every caller shares the fields
     * below and the handler.
     */
    public static CartUtil instance;
    public static String TAG = "--" + CartUtil.class.getSimpleName() + "--";
    /**
     * Overwritten with the current time on each showCart call that gets past the null check on the
     * list.
     */
    public long lastTime = System.currentTimeMillis();
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 300:
                    // 添加购物车
                    addToCart();
                    break;
                case 301:
                    // 保存购物车数据并回调
                    List<CartModel> cartModels = (List<CartModel>) msg.obj;
                    saveToDatabase(cartModels);
                    if (listener != null) {
                        if (cartModels != null && cartModels.size() > 0) {
                            listener.onResult(true, msg.arg1);
                        }
                    }
                    break;
                case 310:
                    // 请求超时后刷新购物车列表
                    refreshCartList();
                    break;
            }
        }
    };
    /**
     * Set to true after a successful add that returns models. Set to false only in the fallback
     * error branch. addToCart returns it.
     */
    public boolean added = false;    // 是否已经添加购物车
    public CartListener listener;
    /**
     * These fields are overwritten on each showCart call. addToCart, its callbacks, saveToDatabase
     * and refreshCartList read them later, so showCart (or at least setActivity) must run before a
     * message 300 is handled.
     */
    public List<CartModel> cartModels;
    public int position;
    public int type;
    public Activity activity;
    public boolean bought;    // 是否已购买
    public boolean fromList;

    public CartUtil() {
    }

    /**
     * Lazily creates the shared instance; no lock is taken.
     */
    public static CartUtil getInstance() {
        if (instance == null) {
            instance = new CartUtil();
        }
        return instance;
    }

    /**
     * 空实现
     */
    public static void showImage(int type, ImageView view, boolean enable) {
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * 点击条目
     *
     * @param cartModels 加购物车的实体列表
     * @param _type      购物车商品类型
     * @param position   点击的条目标识
     * @param isBought   是否已购买
     * @param fromList   是否来自列表（区别于是来自详情）
     * @param listener   回调
     */
    public void showCart(final Activity activity, List<CartModel> cartModels, int _type,
                         int position,
                         boolean isBought, boolean fromList,
                         CartListener listener) {

        // All state is stored before the null check, so even a call with a null list replaces the
        // previous listener, position and type.
        setActivity(activity);
        KJLoger.log(TAG, "--showCart--");
        // Type codes are mapped before they are stored. For example, _type 6 is stored as 7, and 5
        // or 117 is stored as 8. Any other value is kept as is.
        if (_type == 6) {
            _type = 7;
        } else if (_type == 5 || _type == 117) {
            _type = 8;
        }
        this.listener = listener;
        this.bought = isBought;
        this.cartModels = cartModels;
        this.position = position;
        this.type = _type;
        this.fromList = fromList;

        if (cartModels == null) {
            return;
        }

        long interval = Math.abs(System.currentTimeMillis() - lastTime);
        lastTime = System.currentTimeMillis();

        // Only the first model's local status decides what happens. An empty list stores the state
        // and does nothing else.
        if (cartModels.size() > 0) {
            CartModel model = cartModels.get(0);
            if (model == null) {
                return;
            }
            // The lookup passes an empty title and matches on the model's id and its own type, not
            // on the mapped type field.
            int status = LocalDbHelper.getCartStatus(DbManager.getInstance().getWritableDatabase(), AppConstants.currentUserId,
                    "", model.getId() + "", model.getType());

            // 根据购物车状态处理
            KJLoger.log(TAG, " type.geType = " + model.getType());
            handleAddResult(status, position);
        }
    }

    /**
     * 根据购物车状态处理
     *
     * @param status   0-没记录 1-已加购物车 2-已购买
     * @param position 用来判断当前点击的哪个
     */
    public final void handleAddResult(int status, int position) {
        if (status == -1 || status == 0) {
            // When loggedIn is true the request is sent as a logged-in user. Otherwise message
            // 301 is posted with no obj, which saves nothing and skips the listener, and the login
            // screen opens.
            if (AppConstants.loggedIn) {
                Message message = Message.obtain();
                message.arg1 = position;
                message.what = 300;
                handler.sendMessage(message);
            } else {
                Message message = Message.obtain();
                message.arg1 = position;
                message.what = 301;
                handler.sendMessage(message);
                ActLogin.loginWithModel(activity, null);
            }
        } else if (status == 1) {
            // 1-已加购物车
            if (bought) {
                // When bought is set, only a click from a list by a logged-in user does anything.
                // That click opens the cart list for the first model with request code 400. Any
                // other combination does nothing.
                if (fromList && AppConstants.loggedIn) {
                    // 来自列表并且已经登录
                    if (cartModels != null && cartModels.size() > 0) {
                        CartModel model = cartModels.get(0);
                        // 如果点击的是来自已加入购物车的按钮,应该跳转到购物车列表
                        Intent intent = new Intent(activity, ActCartList.class);
                        intent.putExtra("id", model.getId());
                        intent.putExtra("type", model.getType());
                        activity.startActivityForResult(intent, 400);
                        activity.overridePendingTransition(R.anim.timepicker_anim_enter_bottom, 0);
                    }
                }
            } else {
                // 添加至购物车
                handler.sendEmptyMessage(300);
            }
        } else if (status == 2) {
            // 2-已购买
            if (bought) {
                // 该书籍已购买
                MyUtil.showToastOnMain(activity, "该商品已购买");
            } else {
                // 添加至购物车
                handler.sendEmptyMessage(300);
            }
        } else if (status == 3) {
            // Status 3 from a list while logged out sends the user to login. In every other case
            // it only shows the already-in-cart toast.
            if (fromList && !AppConstants.loggedIn) {
                ActLogin.loginWithModel(activity, null);
            } else {
                MyUtil.showToastOnMain(activity, "该商品已在购物车");
            }
        } else if (status == 4) {
            // Status values other than -1 to 4 match no branch and are ignored.
            MyUtil.showToastOnMain(activity, "该商品已在订单中");
        }
    }

    /**
     * 将接口返回的购物车列表信息保存至数据库
     *
     * @param cartModels 购物车数据列表
     */
    public final synchronized void saveToDatabase(List<CartModel> cartModels) {
        // Null or empty input writes nothing.
        if (cartModels == null || cartModels.size() == 0) {
            return;
        }
        KJLoger.log(TAG, " 插入数据库");
        for (int i = 0; i < cartModels.size(); i++) {
            CartModel model = cartModels.get(i);
            // The id is replaced by the goods id from the server reply, so later status lookups by
            // id use that value.
            model.setId(model.getGoodsId());
            // A model that arrives with type 0 takes the type stored by the last showCart call.
            // For example, type 0 with a stored type of 7 is saved as 7.
            if (model.getType() == 0) {
                model.setType(type);
            }
            // Rows saved while logged out get status 3. refreshCartList later looks for that
            // status to decide whether to resend the add request.
            if (AppConstants.loggedIn) {
                model.setStatus(1);
            } else {
                model.setStatus(3);
            }
            // One addCartItem call is made per model, under this object's lock, because the method
            // is synchronized.
            LocalDbHelper.addCartItem(activity, DbManager.getInstance().getWritableDatabase(), AppConstants.currentUserId, model, true, false);
        }
    }

    /**
     * 加入购物车接口
     *
     * @return 是否添加成功
     */
    public final synchronized boolean addToCart() {
        KJLoger.log(TAG, "--addShopCart--");
        // When offline, a toast is shown, no request is sent, the listener is not called and false
        // is returned.
        if (!MyUtil.isNetworkConnected(activity)) {
            MyUtil.showToast(activity, R.string.no_intnet_tips);
            return false;
        }
        final BaseHttp baseHttp = new BaseHttp();
        BaseParams params = new BaseParams();
        Map<String, Object> map = new HashMap<String, Object>();
        try {
            // 构建参数
            map.put("userId", AppConstants.currentUserId);
            map.put("token", AppConstants.currentToken);
            // The ids from getGoodsIds are serialized with Gson and reparsed as a JSONArray. For
            // example, ids "12" and "34" become the text ["12","34"].
            map.put("goodsIdArray", new JSONArray((new Gson()).toJson(getGoodsIds())).toString());
            map.put("type", type);
            // If building the JSON throws, the stack trace is printed and the request below is
            // still sent with whatever params already hold.
            params.putJsonParams(new JSONObject(map.toString()).toString());
            // The logged copy drops the token, so the token never reaches the log line.
            Map<String, Object> logMap = new HashMap<String, Object>(map);
            logMap.remove("token");
            KJLoger.log(TAG, "添加购物车参数：" + logMap.toString());
        } catch (JSONException e2) {
            e2.printStackTrace();
        }
        HttpConfig config = new HttpConfig();
        // Timeout of 10000 ms. A socket timeout arrives in onFailure below.
        config.TIMEOUT = 10000;
        baseHttp.setConfig(config);

        baseHttp.requestWithParams(ApiUrls.ADD_CART_URL, params, false, new
                HttpCallBack() {
                    @Override
                    public void onSuccess(String data) {
                        KJLoger.log(TAG, "添加购物车求到的数据=" + data);
                        KJLoger.log(TAG, " type = " + type);
                        // The reply is mapped with Gson. A null result returns before any state or
                        // UI change.
                        CartModelResponse response = (new Gson()).fromJson(data, CartModelResponse.class);
                        if (response == null) {
                            return;
                        }
                        int state = response.getState();
                        String msg = response.getMessage();
                        switch (state) {
                            case 100:// 成功 100
                                List<CartModel> _models = response.getData();
                                // State 100 with no models is treated as already in the cart: no
                                // 301 is posted and added is left unchanged.
                                if (_models == null || _models.size() == 0) {
                                    MyUtil.showToastOnMain(activity, "该商品已在购物车");
                                    return;
                                }
                                MyUtil.showToastOnMain(activity, "已加入购物车");
                                // 同步数据库
                                added = true;
                                Message message = Message.obtain();
                                message.obj = _models;
                                message.what = 301;
                                handler.sendMessage(message);
                                // Only the first returned model's type decides whether the
                                // column-update broadcast is sent.
                                notifyColumnUpdate(activity, _models.get(0).getType());
                                break;
                            default:
                                // Every non-100 state reaches onError first, with the server state
                                // and message, before the state-specific handling below.
                                if (listener != null) {
                                    listener.onError(state, msg);
                                }
                                if (state == 202) {
                                    if (msg != null) {
                                        MyUtil.showToastOnMain(activity, msg);
                                    }
                                    // For state 202, the server message is shown when present, and
                                    // the requested models are passed to processCartItems with
                                    // false.
                                    MyUtil.processCartItems(activity, cartModels, false);
                                } else if (state == 201) {// 已在订单中 201
                                    new AlertDialog.Builder(activity).setTitle("提示").setMessage("该商品已在订单，请前往订单付款")
                                            .setNegativeButton("取消", null)
                                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                                        @Override
                                                        @SensorsDataInstrumented
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            // Confirming opens the order history with the
                                                            // requested models as JSON, using request code 303.
                                                            activity.startActivityForResult(new Intent(activity, ActHistoryOrderList.class)
                                                                    .putExtra("goodsListId", HttpUtil.cartListToJson(cartModels)), 303);
                                                            // Records the dialog click for the analytics SDK.
                                                            SensorsDataAutoTrackHelper.trackDialog(dialog, which);
                                                        }
                                                    }
                                            ).create().show();
                                } else if (state == 203) {// 部分商品已在订单/已购 203
                                    MyUtil.showToastOnMain(activity, "部分商品已在订单/已购");
                                } else if (state == 403) {
                                    MyUtil.showAccountLostDialog(activity);
                                } else if (state == 906) {// 906 已在购物车
                                    MyUtil.showToastOnMain(activity, "该商品已在购物车");
                                    // For 906, the local status of each requested model is checked
                                    // only when bought is set. Models already at status 1 are
                                    // skipped.
                                    if (bought) {
                                        if (cartModels != null && cartModels.size() > 0) {
                                            for (int i = 0; i < cartModels.size(); i++) {
                                                CartModel model = cartModels.get(i);
                                                int status = LocalDbHelper.getCartStatus(DbManager.getInstance().getWritableDatabase(),
                                                        AppConstants.currentUserId, model.getTitle(),
                                                        model.getId() + "", type);
                                                if (status == 1) {
                                                    continue;
                                                }
                                                // Posts a 301 with no models, which saves nothing
                                                // and skips the listener.
                                                Message message2 = Message.obtain();
                                                message2.what = 301;
                                                handler.sendMessage(message2);
                                            }
                                        }
                                    }
                                } else {
                                    // Any state not listed above shows the generic error and
                                    // clears added.
                                    MyUtil.showToast(activity, R.string.http_request_error);
                                    added = false;
                                }
                                break;
                        }
                        if (baseHttp != null) {
                            baseHttp.f();
                        }
                    }

                    @Override
                    public void onFailure(int errorNo, String msg) {
                        // A timeout is recognized only by this exact message text. For any other
                        // failure, only the baseHttp call below runs.
                        if (msg.equals("java.net.SocketTimeoutException: socket timeout")) {
                            if (!LoadingDialog.isLoadingShowing()) {
                                LoadingDialog.showLoading(activity, "加载中");
                            }
                            // The handler ignores arg1 for 310. refreshCartList resends with the
                            // position field instead.
                            Message message = Message.obtain();
                            message.arg1 = position;
                            message.what = 310;
                            handler.sendMessage(message);
                        }
                        if (baseHttp != null) {
                            baseHttp.f();
                        }
                    }
                }

        );
        // Returns added as it stands at this point, which may still hold the value from an earlier
        // request.
        return added;
    }

    /**
     * 删除购物车数据
     *
     * @param cartIdArray 购物车id列表
     * @param position    数据集合中的索引
     * @param typed       类型
     * @param listener    回调
     */
    public void deleteCartItems(final Activity activity, List<String> cartIdArray, final int position, final int typed,
                                final CartListener listener) {

        // When offline, the method returns before setActivity, so the stored activity stays as it
        // was.
        if (!MyUtil.isNetworkConnected(activity)) {
            MyUtil.showToast(activity, R.string.no_intnet_tips);
            return;
        } else {
            setActivity(activity);
        }
        BaseParams params = new BaseParams();
        Map<String, Object> map = new HashMap<String, Object>();
        try {
            // 构建参数
            map.put("userId", AppConstants.currentUserId);
            map.put("token", AppConstants.currentToken);
            // The cart ids are serialized the same way as goodsIdArray in addToCart.
            map.put("cartIdArray", new JSONArray((new Gson()).toJson(cartIdArray)).toString());
            params.putJsonParams(new JSONObject(map.toString()).toString());
            Map<String, Object> logMap = new HashMap<String, Object>(map);
            logMap.remove("token");
            KJLoger.log(TAG, "删除购物车需要的参数：" + logMap.toString());

            // The request is created and sent inside the try block, so a JSONException while
            // building params means nothing is sent.
            final BaseHttp baseHttp = new BaseHttp();
            baseHttp.requestWithParams(ApiUrls.DELETE_CART_URL, params, false,
                    new ActivityHttpCallBack(activity) {
                        @Override
                        public void onSuccess(String data) {
                            KJLoger.log(TAG, "删除购物车求到的数据=" + data);
                            try {
                                JSONObject json = new JSONObject(data);
                                int resultState = json.getInt("state");
                                KJLoger.log(TAG, "--resultState--" + resultState);
                                switch (resultState) {
                                    case 100:// 成功 100
                                        // State 100 counts as success only when data is the
                                        // boolean true. A false value shows the error dialog.
                                        boolean isSuccess = json.getBoolean("data");
                                        if (isSuccess) {
                                            MyUtil.showToastOnMain(activity, "删除成功");
                                            // 刷新页面
                                            if (listener != null) {
                                                // The listener receives the position passed to this
                                                // call, not the stored position field.
                                                listener.onResult(true, position);
                                            }
                                            // The typed argument, not the stored type, decides the
                                            // column broadcast.
                                            notifyColumnUpdate(activity, typed);
                                        } else {
                                            MyUtil.showTipDialogByRes(activity, R.string.http_request_error);
                                        }
                                        break;
                                    case 403:
                                        MyUtil.showAccountLostDialog(activity);
                                        break;
                                    default:
                                        MyUtil.showTipDialogByRes(activity, R.string.http_request_error);
                                        break;
                                }
                            } catch (JSONException e1) {
                                // An unparsable reply shows nothing to the user. The baseHttp call
                                // below still runs.
                                e1.printStackTrace();
                            }
                            if (baseHttp != null) {
                                baseHttp.f();
                            }
                        }

                        @Override
                        public void onFailure(int errorNo, String msg) {
                            KJLoger.log(TAG, "添加购物车请求失败:" + msg);
                            if (baseHttp != null) {
                                baseHttp.f();
                            }
                        }
                    });
        } catch (JSONException e2) {
            e2.printStackTrace();
        }
    }

    /**
     * 类型为3时发送专栏列表状态更新广播
     */
    public final void notifyColumnUpdate(Activity activity, int type) {
        // Only type 3 triggers the broadcast; other types do nothing.
        if (type == 3) {
            MyUtil.sendAppBroadcast(activity, new Intent("broadcast_action_update_column_list_status"));
        }
    }

    /**
     * Used after a timeout: if any valid cart item has local status 3, the add request is sent
     * again with the stored position. Any other reply closes the loading dialog and shows a
     * timeout toast.
     */
    public final void refreshCartList() {
        // Fetches the server cart for the current user with token and user id as parameters.
        final BaseHttp baseHttp = new BaseHttp();
        baseHttp.addParam("token", AppConstants.currentToken);
        baseHttp.addParam("userId", AppConstants.currentUserId);
        baseHttp.requestWithDefaultParams(ApiUrls.CART_LIST_URL, new HttpCallBack() {
                    @Override
                    public void onSuccess(String data) {
                        KJLoger.log(TAG, "购物车列表列表求到的数据=" + data);
                        CartListBeanResponse res;
                        res = (new Gson()).fromJson(data.toString(), CartListBeanResponse.class);
                        // A null mapping returns without dismissing the loading dialog.
                        if (res == null) return;
                        int state = res.getState();
                        if (state == 100) {
                            // Only the valid list is scanned. An empty or null list counts as a
                            // timeout.
                            List<Book> list = res.getData().getValidList();
                            if (list != null && list.size() > 0) {
                                boolean hasFound = false;
                                for (int i = 0; i < list.size(); i++) {
                                    Book _model = list.get(i);
                                    if (_model == null) continue;

                                    // Each item is matched locally by its Chinese title, id and
                                    // type. Null items are skipped.
                                    int status = LocalDbHelper.getCartStatus(DbManager.getInstance().getWritableDatabase(),
                                            AppConstants.currentUserId, _model.getTitleCn(),
                                            _model.getId() + "", _model.getType());

                                    // Finding any item at status 3 ends the scan.
                                    if (status == 3) {
                                        hasFound = true;
                                        break;
                                    }
                                }

                                // A match resends the add request through message 300. addToCart
                                // then uses the stored models and type again.
                                if (hasFound) {
                                    Message msg = Message.obtain();
                                    msg.what = 300;
                                    msg.arg1 = position;
                                    handler.sendMessage(msg);
                                    Toast.makeText(activity, "添加购物车成功", Toast.LENGTH_SHORT).show();
                                } else {
                                    MyUtil.showToastOnMain(activity, "请求超时");
                                }
                                // The loading dialog is dismissed on every branch after a non-null
                                // reply, as well as in onFailure.
                                LoadingDialog.dismissLoading();
                            } else {
                                LoadingDialog.dismissLoading();
                                MyUtil.showToastOnMain(activity, "请求超时");
                            }
                        } else {
                            LoadingDialog.dismissLoading();
                            MyUtil.showToastOnMain(activity, "请求超时");
                        }
                        if (baseHttp != null) {
                            baseHttp.f();
                        }
                    }

                    @Override
                    public void onFailure(int error, String msg) {
                        KJLoger.log(TAG, "购物车列表请求失败:" + msg);
                        LoadingDialog.dismissLoading();
                        MyUtil.showToastOnMain(activity, "请求超时");
                        if (baseHttp != null) {
                            baseHttp.f();
                        }
                    }
                }

        );
    }

    /**
     * Collects the id of each stored model in list order. A null or empty list gives an empty
     * list, which is sent as [].
     */
    public final List<String> getGoodsIds() {
        List<String> list = new ArrayList<String>();
        if (cartModels != null && cartModels.size() > 0) {
            for (int i = 0; i < cartModels.size(); i++) {
                CartModel model = cartModels.get(i);
                list.add(model.getId());
            }
        }
        return list;
    }

    /**
     * Collects the cart id of each Book in order, with no dependence on the shared state. Null or
     * empty input gives an empty list.
     */
    public static List<String> getCartIds(List<Book> models) {
        List<String> cartIds = new ArrayList<String>();
        if (models != null && models.size() > 0) {
            for (int i = 0; i < models.size(); i++) {
                cartIds.add(models.get(i).getCartId());
            }
        }
        return cartIds;
    }

    /**
     * 根据id和类型构建CartModel
     */
    public static List<CartModel> buildSingleModel(String id, int _type) {
        // Maps 6 to 7 and 5 to 8, as showCart does. Unlike showCart, 117 is kept as is here.
        if (_type == 6) {
            _type = 7;
        } else if (_type == 5) {
            _type = 8;
        }
        List<CartModel> cartModels = new ArrayList<>();
        CartModel model;
        model = new CartModel();
        // Returns a one-element list whose model carries only id, type and current user id.
        model.setId(id + "");
        model.setType(_type);
        model.setUserId(AppConstants.currentUserId);
        cartModels.add(model);
        return cartModels;
    }

    /**
     * The books list must not be null.
     */
    public static List<CartModel> buildBookModels(List<Book> books) {
        // Builds one model per Book in order. Each one takes the Book's own type and status 1.
        List<CartModel> cartModels = new ArrayList<>();

        CartModel model;
        for (int i = 0; i < books.size(); i++) {
            Book detail = books.get(i);
            model = new CartModel();
            // Concatenating with "" turns a null value into the text "null" rather than leaving
            // the field null.
            model.setId(detail.getId() + "");
            model.setTitle(detail.getTitleCn() + "");
            model.setUserId(AppConstants.currentUserId);
            model.setType(detail.getType());
            model.setImage(detail.getImgUrl() + "");
            // Only the first author's Chinese name is used. With no authors, the author name is
            // left unset.
            if (detail.getAuthorList() != null && detail.getAuthorList().size() > 0) {
                model.setAuthorName(detail.getAuthorList().get(0).getNameCn() + "");
            }
            model.setDescription(detail.getBrief() + "");
            model.setLength("");
            model.setStatus(1);

            cartModels.add(model);
        }

        return cartModels;
    }

    /**
     * 根据Book对象构建CartModel
     */
    public static List<CartModel> buildBookModel(Book detail, int _type) {
        // The type comes from the argument, not from the Book, and the result is a one-element
        // list with status 1.
        List<CartModel> cartModels = new ArrayList<>();
        CartModel model = new CartModel();
        model.setId(detail.getId() + "");
        model.setTitle(detail.getTitleCn() + "");
        model.setUserId(AppConstants.currentUserId);
        model.setType(_type);
        model.setImage(detail.getImgUrl() + "");
        if (detail.getAuthorList() != null && detail.getAuthorList().size() > 0) {
            model.setAuthorName(detail.getAuthorList().get(0).getNameCn() + "");
        }
        model.setDescription(detail.getBrief() + "");
        model.setLength("");
        model.setStatus(1);
        cartModels.add(model);
        return cartModels;
    }

    /**
     * 根据Material对象构建CartModel
     */
    public static List<CartModel> buildMaterialModel(Material detail, int _type) {
        // Same as buildBookModel, but reads the fields from a Material.
        List<CartModel> cartModels = new ArrayList<>();
        CartModel model = new CartModel();
        model.setId(detail.getId() + "");
        model.setTitle(detail.getTitleCn() + "");
        model.setUserId(AppConstants.currentUserId);
        model.setType(_type);
        model.setImage(detail.getImgUrl() + "");
        if (detail.getAuthorList() != null && detail.getAuthorList().size() > 0) {
            model.setAuthorName(detail.getAuthorList().get(0).getNameCn() + "");
        }
        model.setDescription(detail.getBrief() + "");
        model.setLength("");
        model.setStatus(1);
        cartModels.add(model);
        return cartModels;
    }

    /**
     * Unlike the Book builders, id, title and image are copied without concatenating "", so null
     * values stay null.
     */
    public static List<CartModel> buildGoodsModels(List<Goods> goodsList) {
        List<CartModel> cartModels = new ArrayList<>();
        CartModel model;
        for (int i = 0; i < goodsList.size(); i++) {
            Goods detail = goodsList.get(i);
            model = new CartModel();
            model.setId(detail.getId());
            model.setTitle(detail.getTitleCn());
            model.setUserId(AppConstants.currentUserId);
            model.setType(detail.getType());
            model.setImage(detail.getImgUrl());
            if (detail.getAuthorList() != null && detail.getAuthorList().size() > 0) {
                model.setAuthorName(detail.getAuthorList().get(0).getNameCn() + "");
            }
            model.setDescription(detail.getBrief() + "");
            model.setLength("");
            model.setStatus(1);

            cartModels.add(model);
        }

        return cartModels;
    }

    /**
     * Returns a single model, not a list, with status 2 and the Book's own type.
     */
    public static CartModel buildOrderedModel(Book detail) {
        CartModel model = new CartModel();
        model.setId(detail.getId() + "");
        model.setTitle(detail.getTitleCn() + "");
        model.setUserId(AppConstants.currentUserId);
        model.setType(detail.getType());
        model.setImage(detail.getImgUrl() + "");
        if (detail.getAuthorList() != null && detail.getAuthorList().size() > 0) {
            model.setAuthorName(detail.getAuthorList().get(0).getNameCn() + "");
        }
        model.setDescription(detail.getBrief() + "");
        model.setLength("");
        model.setStatus(2);
        return model;
    }

    /**
     * onResult is called after returned models are saved and after a successful delete. onError
     * receives the server state and message for every add reply other than 100.
     */
    public interface CartListener {
        void onResult(boolean success, int position);

        void onError(int state, String message);
    }
}
