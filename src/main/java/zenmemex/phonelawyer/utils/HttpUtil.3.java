package zenmemex.phonelawyer.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;

import callback.HttpCallback;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import app.util2.ImageCaptureUtil;
import app.util2.ActivityHttpCallBack;
import app.config.AppConstants;
import app.common.ApiUrls;
import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.allbean.BaseBean;
import zenmemex.phonelawyer.allbean.Book;
import zenmemex.phonelawyer.allbean.CartModel;
import zenmemex.phonelawyer.allbean.Goods;
import zenmemex.phonelawyer.allbean.HasBuyModel;
import zenmemex.phonelawyer.allbean.Material;
import zenmemex.phonelawyer.allbean.RecodeModel;
import zenmemex.phonelawyer.allbean.TypeItem;
import zenmemex.phonelawyer.download.FileInfo;
import zenmemex.phonelawyer.sa.LoginType;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpConfig;
import org.kymjs.kjframe.utils.KJLoger;

public class HttpUtil {

    public static String TAG = "--HttpUtil--";

    /**
     * 跳转到系统裁剪程序
     *
     * @param uri
     */
    public static Intent createCropIntent(Context context, Uri uri) {
        // uri must be non-null, because toString() is called on it before anything else.
        Log.d(TAG, "Uri = " + uri.toString());
        Uri ImageUri = null;
        // On Android Q and above the crop output goes to a URI from
        // ImageCaptureUtil.insertCropImageUri. Older versions write to a fixed crop.jpg under
        // ImageCaptureUtil.getFilesPath().
        if (MyUtil.isAndroidQOrAbove()) {
            ImageUri = ImageCaptureUtil.insertCropImageUri(context);
        } else {
            File fileCropUri = new File(ImageCaptureUtil.getFilesPath(),
                    "crop.jpg");
            try {
                // Any existing crop.jpg is deleted first so a result left over from an earlier
                // crop is not read back. A failed delete is only logged, and the intent is still
                // built.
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
        // From Android N the source image is usually a content URI, so the cropping app needs read
        // permission on it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1); // 宽高比
        intent.putExtra("aspectY", 1);
        // Together with the 1:1 aspect ratio, this asks for a 150 x 150 square result.
        intent.putExtra("outputX", 150);
        intent.putExtra("outputY", 150);
        intent.putExtra("scale", true);
        Log.e(TAG, "cropUri = " + ImageUri.toString());
        // The result is requested both as inline data and at EXTRA_OUTPUT, so the caller may read
        // either one.
        intent.putExtra("return-data", true);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, ImageUri); // 输出的位置
        intent.putExtra("outputFormat",
                Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
        List<ResolveInfo> resInfoList = context
                .getPackageManager()
                .queryIntentActivities(intent,
                        PackageManager.MATCH_DEFAULT_ONLY);
        // The cropping app writes into ImageUri, which belongs to this app. Every activity that
        // can handle the intent gets read and write grants, because the user may pick any of them.
        for (ResolveInfo resolveInfo : resInfoList) {
            String packageName = resolveInfo.activityInfo.packageName;
            context.grantUriPermission(packageName, ImageUri,
                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                            | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        return intent;
    }

    public static final List<String> RESOURCE_TYPES = Arrays.asList("book",
            "article", "journal", "series", "author", "material", "paper",
            "case", "law", "columns", "order", "masterplate/detail",
            "masterplate/source", "masterplateSource", "masterplate");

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
        // Incoming type 117 becomes 8 and 217 becomes 9. Every later check, the "type" parameter
        // and the URL choice all see the mapped value.
        if (type == 117) {
            type = 8;
        }

        if (type == 217) {
            type = 9;
        }
        // Double quotes are removed before the keywords are split on spaces, so quoted phrases are
        // sent as separate plain words.
        if (!TextUtils.isEmpty(keywordList) && keywordList.contains("\"")) {
            keywordList = keywordList.replace("\"", "");
        }

        KJLoger.f(TAG, " keywordList=" + keywordList);

        Map<String, Object> map = new HashMap<>();
        try {
            // userId is sent only while AppConstants.isFirstRun is true.
            if (AppConstants.isFirstRun) {
                map.put("userId", AppConstants.currentUserId);
            }

            if (!TextUtils.isEmpty(keywordList)) {
                // The split is on a single space. "a  b", with two spaces, gives ["a", "", "b"],
                // and the empty string is sent as a keyword.
                String[] strings = keywordList.split(" ");
                Gson gson = new Gson();
                map.put("keywordList", new JSONArray(gson.toJson(strings)).toString());
            } else {
                // With no keywords, the key is still put, holding null, rather than being left
                // out.
                map.put("keywordList", null);
            }

            map.put("pageNo", pageNo);
            map.put("pageSize", pageSize);
            map.put("type", type);

            // orderType and categoryList are sent only for types 4, 7, 8 and 9. Because of the
            // mapping above, this also covers callers passing 117 or 217.
            if (type == 7 || type == 8 || type == 9 || type == 4) {
                // Passing -1 leaves orderType out of the request entirely.
                if (orderType != -1) {//-1表示 无排序类型在参数里
                    map.put("orderType", orderType);
                }
                // typeItemsToIds drops items whose id is 0. If every item has id 0, the list sent
                // is "[]".
                if (typeItems != null && typeItems.size() > 0) {
                    map.put("categoryList", new JSONArray(typeItemsToIds(typeItems)).toString());
                }
            }

            KJLoger.f(TAG, " 参数：json = " + map.toString());
            BaseParams searchParams = new BaseParams();
            searchParams.putJsonParams(new JSONObject(map.toString()).toString());
            KJLoger.f(TAG, " 参数：params = " + searchParams.getJsonParams());
            final BaseHttp baseHttp = new BaseHttp();
            final HttpConfig config = new HttpConfig();
            config.j = 10000;
            baseHttp.setConfig(config);
            String url = ApiUrls.SEARCH_BOOKS_URL;
            // The V2 URL is chosen for mapped type 9. That includes callers who passed 217, since
            // it was remapped earlier.
            if (type == 9 || type == 217) {
                url = ApiUrls.SEARCH_BOOKS_V2_URL;
            }
            // This final copy lets the anonymous callback log the mapped type.
            final int typetemp = type;
            // The duration logged in onFinish runs from just before the request is issued until
            // the request finishes.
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
                    KJLoger.f(HttpUtil.getTag(), "耗时：" + l);
                    if (callback != null) {
                        callback.onFinish();
                    }
                }

                @Override
                public void onFailure(int errorNo, String strMsg) {
                    super.onFailure(errorNo, strMsg);
                    KJLoger.f(HttpUtil.getTag(), "type = " + typetemp + "--strMsg = " + strMsg);
                    if (callback != null) {
                        callback.onFailure(errorNo, strMsg);
                    }
                    if (baseHttp != null) {
                        baseHttp.f();
                    }
                }

                @Override
                public void onSuccess(String json) {
                    super.onSuccess(json);
                    KJLoger.f(HttpUtil.getTag(), "json = " + json + "--json = " + json);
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
        final BaseHttp client = new BaseHttp();
        try {
            client.addGetParam("id", id);
            client.requestWithoutParams(ApiUrls.DESCRIBE_URL, new HttpCallBack() {

                @Override
                public void onFailure(int errorNo, String strMsg) {
                    if (client != null) {
                        client.f();
                    }
                    if (callback != null) {
                        callback.onFailure(errorNo, strMsg);
                    }
                    KJLoger.f(HttpUtil.getTag(), "getDiscribe：errorNo=" + errorNo + " strMsg=" + strMsg);
                }

                @Override
                public void onSuccess(String json) {
                    KJLoger.f(HttpUtil.getTag(), "getDiscribe：json=" + json);
                    if (client != null) {
                        client.f();
                    }
                    // A null body, or a body that parses to null, ends here without any callback.
                    if (json == null) return;
                    Gson gson = new Gson();
                    // The body is parsed as Material. The callback therefore receives a Material
                    // object on success, and the bean's state and message on failure.
                    BaseBean materialBase = gson.fromJson(json, Material.class);
                    if (materialBase == null) return;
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
        final BaseHttp client = new BaseHttp();
        client.addParam("userId", AppConstants.currentUserId);
        client.addParam("token", AppConstants.currentToken);
        client.addParam("buyerEmail", buyerEmail);
        client.addParam("serialNo", serialNo);
        // Only a successful response reaches the callback, and only as onSuccess(true). Network
        // failures and responses that are not successful are logged but not passed on.
        client.requestWithDefaultParams(ApiUrls.SEND_EMAIL_URL, new HttpCallBack() {

            @Override
            public void onFailure(int errorNo, String strMsg) {
                if (client != null) {
                    client.f();
                }
                KJLoger.f(HttpUtil.getTag(), "updatePercent：errorNo=" + errorNo + " strMsg=" + strMsg);
            }

            @Override
            public void onSuccess(String json) {
                KJLoger.f(HttpUtil.getTag(), "sendEmail：json=" + json);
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
     * A null list returns "" rather than "[]". An empty list returns "[]". Each entry is {"id":
     * resId, "type": type}.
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
                json.put(i, jo);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        KJLoger.f(TAG, "--toJson--" + json.toString());
        return json.toString();
    }

    /**
     * 会员数据
     */
    public static void getVipData(Context context, int type, String docId, final HttpCallback callback) {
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
                KJLoger.f(HttpUtil.getTag(), " getVipData：json:" + t);
                Gson gson = new Gson();
                BaseBean baseBean = gson.fromJson(t, BaseBean.class);
                // The callback hears only success, as true. Responses that are not successful
                // produce no callback.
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
        KJLoger.f(TAG, "--toJson--" + json.toString());
        return json.toString();
    }


    /**
     * 意见反馈
     */
    public static void sendFeedback(final Activity context, String content, String contactWay, boolean isPhone, boolean IOS, final HttpCallback callback) {
        final BaseHttp client = new BaseHttp();
        client.addParam("userId", AppConstants.currentUserId);
        client.addParam("content", content);
        if (isPhone) {
            client.addParam("phone", contactWay);
        } else {
            client.addParam("email", contactWay);
        }
        // The URL is chosen by the IOS flag. The isPhone flag only decides whether contactWay is
        // sent as phone or email.
        String url = ApiUrls.SEND_FEEDBACK_PHONE_URL;
        if (!IOS) {
            url = ApiUrls.SEND_FEEDBACK_EMAIL_URL;
        }
        client.requestWithDefaultParams(url, new ActivityHttpCallBack(context) {

            @Override
            public void onSuccess(String t) {
                KJLoger.f(HttpUtil.getTag(), "反馈结果：json=" + t);
                try {
                    JSONObject js = new JSONObject(t);
                    int state = js.getInt("state");
                    boolean data = js.getBoolean("data");
                    // The callback gets true only for state 100 with data true, and false
                    // otherwise. A body that cannot be parsed gives no callback.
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

                // client.f() runs after parsing on every path, including a JSON error.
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
        KJLoger.f(TAG, "--toJson--" + json.toString());
        return json.toString();
    }


    //注册默认用户
    public static void registerDefaultUser() {
        final BaseHttp client = new BaseHttp();

        // Sends a fixed set of parameters and passes nothing back. Its outcome can only be seen in
        // the log.
        String url = "https://api.service.example/api/register";
        client.addParam("env", 1);
        client.addParam("loginName", "123");
        client.addParam("loginType", 1);
        client.addParam("provingNum", "1234");
        client.requestWithDefaultParams(url, new HttpCallBack() {

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);

                KJLoger.f(HttpUtil.getTag(), " onFailure：errorNo:" + errorNo + "  strMsg=" + strMsg);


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
                KJLoger.f(HttpUtil.getTag(), " cartRemove：json:" + t);

            }

        });
    }


    //商品列表转成json
    public static String goodsListToJson(List<Goods> goodsList) {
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
        KJLoger.f(TAG, "--toJson--" + idArray.toString());
        return idArray.toString();
    }

    /**
     * 分类列表转为id 集合，跳过 id 为 0 的项
     */
    public static List<Long> typeItemsToIds(List<TypeItem> typeItems) {
        if (typeItems == null) {
            return null;
        }
        List<Long> list = new ArrayList<Long>();

        for (int i = 0; i < typeItems.size(); i++) {
            if (typeItems.get(i).getId() != 0) {
                list.add(typeItems.get(i).getId());
            }

        }

        KJLoger.f(TAG, "getIdList.size = " + typeItems.size());
        return list;
    }

    /**
     * 合并账号
     */
    public static void mergeAccount(final Activity activity, LoginType loginType, final HttpCallback callback) {
        final BaseHttp client = new BaseHttp();
        client.addParam("userId", AppConstants.currentUserId);
        client.addParam("type", loginType.getLoginWay());
        client.requestWithDefaultParams(ApiUrls.MERGE_ACCOUNT_URL, new HttpCallBack() {
            @Override
            public void onFailure(int errNo, String strMsg) {
                super.onFailure(errNo, strMsg);

                KJLoger.f(HttpUtil.getTag(), "merge：errNo = " + errNo + "strMsg = " + strMsg);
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
                KJLoger.f(HttpUtil.getTag(), "merge 成功 t = " + t);
                try {
                    JSONObject jsonObject = new JSONObject(t);
                    int state = jsonObject.getInt("state");
                    // For state 100, the boolean "data" goes to the callback. For any other state,
                    // the server message is shown as a toast and the callback gets false.
                    if (state == 100) {

                        boolean data = jsonObject.getBoolean("data");

                        if (callback != null) {
                            callback.onSuccess(data);
                        }
                    } else {
                        // getString throws when "message" is absent. That ends up in the catch,
                        // with no callback.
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
                // The client is released after parsing, whatever the outcome.
                if (client != null) {
                    client.f();
                }
            }
        });
    }

    public static HasBuyModel convertCartToHasBuy(CartModel model) {
        HasBuyModel hasBuyModel = new HasBuyModel();
        // The FileInfo is built with the id as a string, an empty third field, zeros and false.
        // The lines that follow fill in the type, name, id and image.
        FileInfo fileInfo = new FileInfo(model.getTitle(), model.getId() + "", "", 0, 0, false);
        // Type 6 becomes 7 and 5 becomes 8. This changes the CartModel the caller passed in, not
        // just the returned model.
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


        hasBuyModel.setFileInfo(decodeFileUrl(fileInfo));
        hasBuyModel.setId(model.getId());
        hasBuyModel.setType(model.getType());
        hasBuyModel.setLength(0);
        hasBuyModel.setName(model.getTitle());
        hasBuyModel.setResCount(0);
        // The author name is set to "" only when the cart item has one. Otherwise it is left at
        // HasBuyModel's default.
        if (model.getAuthorName() != null) {
            hasBuyModel.setAuthorName("");
        }
        hasBuyModel.setFaceImageUrl(model.getImage());
        hasBuyModel.setAbstractInfo(model.getDescription());

        hasBuyModel.setIsNew(1);
        // The cast keeps only the low 32 bits of the millisecond clock.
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
        // With no network, a toast is shown and the method returns without calling callback.
        if (!MyUtil.isNetworkConnected(context)) {
            MyUtil.showToast(context, R.string.no_intnet_tips);
            return;
        }
        final BaseHttp client = new BaseHttp();
        client.addParam("userId", AppConstants.currentUserId);
        client.addParam("token", AppConstants.currentToken);

        client.addParam("goodsId", hasBuyModel.getId());
        client.addParam("type", hasBuyModel.getType());
        // deleteFlag is 1 only when isDelete is exactly 430. Any other value sends 0.
        client.addParam("deleteFlag", isDelete == 430 ? 1 : 0);

        client.requestWithDefaultParams(ApiUrls.OPERATE_GOODS_URL, new ActivityHttpCallBack(context) {

            @Override
            public void onSuccess(String json) {
                KJLoger.f(HttpUtil.getTag(), "已购商品操作成功：json = " + json);
                try {
                    JSONObject js = new JSONObject(json);
                    int state = js.getInt("state");
                    String message = js.getString("message");
                    // For state 100, the boolean "data" goes to the callback. Any other state
                    // shows the message in a dialog, with no callback.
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
                KJLoger.f(HttpUtil.getTag(), "已购商品操作失败：errorNo = " + errorNo + " strMsg = " + strMsg);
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
        final BaseHttp client = new BaseHttp();
        client.addParam("userId", AppConstants.currentUserId);
        client.addParam("token", AppConstants.currentToken);
        client.requestWithDefaultParams(ApiUrls.GET_DELETED_RECORDS_URL, new HttpCallBack() {

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                KJLoger.f(HttpUtil.getTag(), "已删获取失败：errorNo = " + errorNo + " strMsg = " + strMsg);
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
                KJLoger.f(HttpUtil.getTag(), "已删纪录：json = " + t);
                // The raw response string is passed on unparsed, whatever its state.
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

        final BaseHttp client = new BaseHttp();
        client.addParam("note", text);
        client.addParam("id", noteId);
        // The type is always sent as the string "2".
        client.addParam("type", "2");
        client.addParam("userId", AppConstants.currentUserId);
        client.requestWithDefaultParams(ApiUrls.UPDATE_NOTE_URL, new HttpCallBack() {

            @Override
            public void onFailure(int errNo, String strMsg) {
                super.onFailure(errNo, strMsg);
                KJLoger.f(HttpUtil.getTag(), "笔记更新失败：errNo = " + errNo + "strMsg = " + strMsg);
                if (callback != null) {
                    callback.onFailure(errNo, strMsg);
                }
                if (client != null) {
                    client.f();
                }
            }

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                KJLoger.f(HttpUtil.getTag(), "划线笔记请求数据 t = " + t);
                // Any response that reaches onSuccess is reported as true. The body is not
                // checked.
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
     * Wraps one id in a new mutable list. A null id returns null, not an empty list.
     */
    public static List<String> singleIdList(String id) {
        if (id == null) {
            return null;
        }
        List<String> list = new ArrayList<String>();
        list.add(id);
        KJLoger.f(TAG, "getIdList.size = " + list.size());
        return list;
    }

    public static void sendTypedRequest(String docId, String message, int type) {
        // Always uses percent 3 and passes the type as its decimal string.
        updatePercent(docId, message, 3, String.valueOf(type), true);

    }

    public static void sendTaggedRequest(String docId, String message, int percent, String qqTag) {
        // qqTag is passed through String.valueOf. A null tag becomes the string "null".
        updatePercent(docId, message, percent, String.valueOf(qqTag), true);

    }
}
