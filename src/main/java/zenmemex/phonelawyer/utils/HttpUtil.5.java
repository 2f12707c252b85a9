package zenmemex.phonelawyer.utils;

import app.data.DbManager;
import app.data.LocalDbHelper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import callback.HttpCallback;
import java.util.Arrays;
import java.util.List;

import app.util2.CipherFactory;
import app.util2.JsonHttpRequest;
import app.util2.PrefsUtil;
import app.util2.TypedHttpCallback;

import app.config.AppConstants;

import zenmemex.phonelawyer.AiFaApplication;
import zenmemex.phonelawyer.activitys.ActBindPhoneNumber;
import zenmemex.phonelawyer.activitys.ActInfoDetail;
import zenmemex.phonelawyer.activitys.BaseLoginActivity;
import zenmemex.phonelawyer.allbean.Author;
import zenmemex.phonelawyer.allbean.BaseBean;
import zenmemex.phonelawyer.allbean.Book;
import zenmemex.phonelawyer.allbean.CartModel;
import zenmemex.phonelawyer.allbean.FavoriateModel;
import zenmemex.phonelawyer.allbean.HasBuyModel;
import zenmemex.phonelawyer.allbean.JournalEntity;
import zenmemex.phonelawyer.allbean.LikeResponse;
import zenmemex.phonelawyer.allbean.LoginEntity;
import zenmemex.phonelawyer.allbean.LoginParams;
import zenmemex.phonelawyer.allbean.Material;
import zenmemex.phonelawyer.allbean.PurchasedInfo;
import zenmemex.phonelawyer.allbean.RecodeModel;
import zenmemex.phonelawyer.allbean.Result;
import zenmemex.phonelawyer.allbean.StateBean;
import zenmemex.phonelawyer.allbean.VersionUpdate;
import zenmemex.phonelawyer.download.FileInfo;
import zenmemex.phonelawyer.sa.LoginType;
import zenmemex.phonelawyer.sa.SaEventTracker;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpConfig;
import org.kymjs.kjframe.utils.KJLoger;

import app.common.ApiUrls;

public class HttpUtil {

    public static String TAG = "--HttpUtil--";
    /**
     * Resource type names used as path segments. Longer entries such as "masterplate/detail" come
     * before the plain "masterplate".
     */
    public static final List<String> RESOURCE_TYPES = Arrays.asList("book", "article", "journal", "series", "author",
            "material", "paper", "case", "law", "columns", "order", "masterplate/detail", "masterplate/source", "masterplateSource", "masterplate");

    /**
     * 添加已购记录
     */
    public static HasBuyModel addHasBuy(Context context, Book book, Object... args) {
        KJLoger.f(TAG, "addHasBuy1");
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
        info.setType(book.getType());
        info.setBookName(book.getTitleCn());
        info.setBookId(book.getId());
        info.setImage(book.getImgUrl());
        model.setFileInfo(completeFileInfo(info));
        model.setId(book.getId());
        model.setType(book.getType());
        model.setLength(book.getLength());
        model.setName(book.getTitleCn());
        model.setResCount(book.getResCount());
        if (book.getAuthorList() != null && book.getAuthorList().size() > 0) {
            for (int i = 0; i < book.getAuthorList().size(); i++) {
                Author author = (Author) book.getAuthorList().get(i);
                if (author != null) {
                    authorNames = MyUtil.appendSeparator(authorNames) + author.getNameCn();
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
        // These two fill steps depend on book.getType() already being converted. fillJournalInfo
        // acts only on type 8 and fillMasterplateSource only on type 9, and both write the same
        // journalId and fromJournal fields.
        fillJournalInfo(model, book);
        fillMasterplateSource(model, book);
        if (book.canTryRead()) {
            model.setTryRead(true);
            model.setTrialStart(book.getTrialStart());
            model.setTrialEnd(book.getTrialEnd());
        }
        KJLoger.f(TAG, "addHasBuy2");
        // The returned flag tells whether the record was already stored for the current user. The
        // type is only marked as changed when a new record was added.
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
        // When dates are arranged for favorites, local favorites are synced first, with the
        // inverted flag passed as false.
        if (arrangedDate && type == 1) {
            LocalDbHelper.syncFavorites(context, DbManager.getInstance().getWritableDatabase(), !arrangedDate);
        }
        String url = "";
        // An unknown type leaves the url empty, and the request is still sent with it.
        switch (type) {
            case 1:
                url = ApiUrls.FAVORITE_RECORD;
                KJLoger.f(HttpUtil.TAG, "---初始化--收藏记录--");
                break;
            case 2:
                url = ApiUrls.BUY_RECORD;
                KJLoger.f(HttpUtil.TAG, "---初始化--购买记录--");
                break;
            case 3:
                url = ApiUrls.FOLLOW_RECORD;
                KJLoger.f(HttpUtil.TAG, "---初始化--关注记录--");
                break;
        }
        // Each request has its own BaseHttp, and b.f() is called on it when the request is done.
        final BaseHttp b = new BaseHttp();
        b.addParam("userId", AppConstants.currentUserId);
        b.addParam("token", AppConstants.currentToken);
        b.requestWithDefaultParams(url, new HttpCallBack() {

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                KJLoger.f(HttpUtil.getTag(), "---初始化----纪录请求成功 json  = type = " + type + t);
                final LikeResponse response = new Gson().fromJson(t, LikeResponse.class);
                // Records are written to the local database on a separate thread. The callback
                // below is called right away, so callers cannot assume the records are stored when
                // onSuccess fires.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (response != null && response.isSuccess()) {
                            List<RecodeModel> models = response.getData();
                            if (MyUtil.isNotEmpty(models)) {
                                for (RecodeModel recodeModel : models) {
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
        if (params == null || loginType == null) {
            return;
        }

        final BaseHttp b = new BaseHttp();
        b.addParam("account", params.getAccount());
        b.addParam("loginType", loginType.getLoginWay());
        b.addParam("type", loginType.getKey());
        b.addParam("client", 1);
        b.addParam("anonymousId", SensorsDataAPI.sharedInstance().getAnonymousId());

        // The password is only sent in encrypted form, and only when one is given.
        if (!TextUtils.isEmpty(params.getPasswd())) {
            b.addParam("passwd", CipherFactory.encrypt(params.getPasswd()));
        }

        if (!TextUtils.isEmpty(params.getCode())) {
            b.addParam("code", params.getCode());
        }

        // A country code goes with any code-based login and with one-key login, even when no code
        // is given.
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
        HttpConfig.j = 20000;
        b.setConfig(config);
        b.requestWithDefaultParams(ApiUrls.LOGIN, new HttpCallBack() {

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                KJLoger.f(HttpUtil.getTag(), "--登录请求成功" + t);
                LoginEntity response = new Gson().fromJson(t, LoginEntity.class);
                int state = response.getState();
                String message = response.getMessage();

                if (response.isSuccess()) {
                    LoginEntity entity = response.getData();
                    if (entity == null) {
                        return;
                    }
                    LoginEntity loginEntity = entity.getModel();

                    PrefsUtil.put(context, "third_nikeName", params.getNickName());
                    LocalDbHelper.setLocalFlags(context, false);

                    if (loginEntity != null) {
                        //神策数据记录
                        SaEventTracker.trackLogin(loginType, loginEntity.getId(), params.getSaModel());
                    }

                    int flag = MyUtil.parseIntOrZero(entity.getFlag());

                    // Flag 100 means a direct login. The app is then marked as first run before
                    // the callback, so the callback already sees this state.
                    if (flag == 100) {
                        AppConstants.isFirstRun = true;
                    }
                    if (callback != null) {
                        callback.onSuccess(flag, message);
                    }
                    // The callback has already been called with the flag before this switch. 100
                    // finishes the login, 103 reports failed authorization, and 105 or 106 open
                    // phone-number binding.
                    switch (flag) {
                        case 100:
                            // A direct login with no model stops here. This also skips setLoseFlag
                            // below.
                            final LoginEntity entityResult = loginEntity;
                            if (entityResult == null) {
                                return;
                            }
                            entityResult.setPasswd(params.getPasswd());
                            entityResult.setRequestType(loginType.getLoginWay());
                            entityResult.setSexStr(HttpUtil.getLoginKey(entityResult.getSex(), loginType, params.getSex()));
                            MyUtil.onLoginSuccess(context, entityResult, loginType, params.isShowTips());
                            MyUtil.sendPlayAction(context);
                            //直接登录成功需要关闭登录的内容
                            AiFaApplication.getInstance().finishActivity1(BaseLoginActivity.class);
                            //删除别名映射
                            HttpUtil.deleteAlias(loginEntity.getId(), new HttpCallback() {
                                @Override
                                public void onSuccess(boolean isSuccess) {
                                    super.onSuccess(isSuccess);
                                    //绑定设备和用户
                                    MyUtil.sendMessage(context, entityResult.getId(), 2);
                                }
                            });

                            HttpUtil.login(context, params);

                            break;
                        case 103:
                            MyUtil.showToastOnMain(context, "授权失败，请重新登录");
                            break;
                        case 105:
                        case 106:
                            // The server may send no model for the binding flags. In that case a
                            // minimal entity is built that carries only the id from the outer
                            // data.
                            if (loginEntity == null) {
                                loginEntity = new LoginEntity();
                                loginEntity.setId(entity.getId());
                            }

                            Intent intent = new Intent(context, ActBindPhoneNumber.class);
                            // Sex is stored as 1 for "男" or "1". Any other value, including null,
                            // is stored as 2.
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
                            // An Activity context starts binding with request code 0, so that
                            // Activity can get the result. Other contexts start it without a
                            // result.
                            if (context instanceof Activity) {
                                ((Activity) context).startActivityForResult(intent, 0);
                            } else {
                                context.startActivity(intent);}

                            break;
                    }
                    // This runs for every successful response that is not cut off by an early
                    // return above.
                    LocalDbHelper.setLoseFlag(context, false);

                }

                else if (state == 902) {
                    MyUtil.showToastOnMain(context, "密码错误,请重新输入");
                } else if (state == 905) {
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

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                KJLoger.f(HttpUtil.getTag(), "--登录失败" + strMsg);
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
        // Only journal articles are handled, which is converted type 8, and only when both the
        // collection and the journal are present.
        if (book != null && model != null && book.getType() == 8) {
            JournalEntity collectedEntity = book.getCollectedEntity();
            JournalEntity journalModel = book.getJournalModel();
            if (collectedEntity != null && journalModel != null) {
                model.setJournalId(journalModel.getId());
                String titleCn = collectedEntity.getTitleCn();
                String volumeNum = journalModel.getVolumeNum();
                String volumeTotal = journalModel.getVolumeTotal();
                if (titleCn != null && volumeNum != null && volumeTotal != null) {
                    // Builds a title like "A：3，12" from the journal title "A", volume number "3"
                    // and total "12". An empty volume number leaves out the colon, and an empty
                    // total leaves out the comma. If any part is null, only a non-empty title is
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
        // A null type stops here before any request is made, because the type is used once the
        // detail arrives.
        if (type == null) {
            return;
        }
        getMaterialDetail(id, new HttpCallback() {
            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                // Failures with an empty message show nothing to the user.
                if (MyUtil.isEmpty(strMsg)) {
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
                    // The detail screen is shown in column mode only for the type "paper".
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

        final BaseHttp b = new BaseHttp();
        b.addParam("userId", AppConstants.currentUserId);
        b.requestWithDefaultParams(ApiUrls.VERSION_TIPS, new HttpCallBack() {

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                KJLoger.f(HttpUtil.getTag(), " onFailure：errorNo:" + errorNo + "  strMsg=" + strMsg);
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
                KJLoger.f(HttpUtil.getTag(), " versionTips：json:" + t);
                StateBean s = new Gson().fromJson(t, StateBean.class);
                // The callback only gets the boolean data when the state is a success. Other
                // states give it no call at all.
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

        // Follows are stored without iteration, whatever value the recursion flag has.
        if (type == 3) {
            LocalDbHelper.addFollow(context, DbManager.getInstance().getWritableDatabase(),
                    recodeModel.getResId(),
                    recodeModel.getType(),
                    false);
        } else if (type == 1) {
            // Only the id, type and user are known from the server record. The other fields are
            // filled with empty text and a length of "0".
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
            LocalDbHelper.addFavorite(context, DbManager.getInstance().getWritableDatabase(),
                    AppConstants.currentUserId,
                    favoriateModel,
                    recursion);
        } else if (type == 2) {
            CartModel cartModel = new CartModel();
            cartModel.setUserId(AppConstants.currentUserId);
            cartModel.setType(recodeModel.getType());
            cartModel.setDescription("");
            cartModel.setImage("");
            cartModel.setPrice("");
            cartModel.setTitle("");
            cartModel.setStatus(2);
            // The cart id comes from the goods id, not from the resource id used by favorites and
            // follows.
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
                KJLoger.f(HttpUtil.getTag(), "资源请求失败：errorNo = " + errorNo + " strMsg = " + strMsg);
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
                KJLoger.f(HttpUtil.getTag(), "资源请求成功getResouceURL：json = " + t);
                if (callback != null) {
                    // Responses are only parsed when a callback is set. Without one, the request
                    // is just released.
                    Result result = (Result) Result.fromJson(t, PurchasedInfo.class);
                    // A response that cannot be parsed returns without calling b.f().
                    if (result == null) {
                        return;
                    }
                    if (result.isSuccess()) {
                        // A success with no data shows a toast and does not call the callback.
                        if (result.getData() == null) {
                            MyUtil.showToastOnMain(AiFaApplication.getInstance(), "请求失败");
                        } else {
                            callback.onSuccess((BaseBean) result.getData());
                        }
                    } else if (result.getState() == 403) {
                        MyUtil.showLoginExpired(AiFaApplication.getInstance());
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

        final BaseHttp b = new BaseHttp();
        b.addParam("type", 1);
        b.addParam("version", MyUtil.getVersionName(context));
        // The test flag switches to the test update address. The type is always 1.
        b.requestWithDefaultParams(isTest ? ApiUrls.VERSION_UPDATE_TEST : ApiUrls.VERSION_UPDATE, new HttpCallBack() {

            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                if (b != null)
                    b.f();
                KJLoger.f(HttpUtil.getTag(), " versionUpdate：json:" + t);
                BaseBean v = new Gson().fromJson(t, VersionUpdate.class);
                // Failed version states are dropped without telling the callback.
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
        // Only masterplates are handled, which is converted type 9. The source id and title are
        // stored in the journal fields.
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

        BaseParams params = new BaseParams();
        new JsonHttpRequest<String>()
                .setRequestMethod(0)
                .setRequestParams(params)
                .init(ApiUrls.SEARCH_RELATED + ("?word=" + MyUtil.encodeUrl(word)), true)
                .build()
                .request(new TypedHttpCallback<String>() {

                    @Override
                    public void onListData(List<String> t) {
                        // The list may be null. It is still passed to the callback.
                        super.onListData(t);
                        if (t != null) {
                            KJLoger.f(HttpUtil.getTag(), "getSearchRelated  onSuccess=" + t.size());
                        }

                        if (callback != null) {
                            callback.onSuccess((Object) t);
                        }
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        if (callback != null) {
                            // When the request finishes, the callback also gets onSuccess(true)
                            // after any list data, so callers get two success calls.
                            callback.onSuccess(true);
                        }
                        KJLoger.f(HttpUtil.getTag(), "getSearchRelated  onSuccess");
                    }
                });

    }
}
