/*
 * Runs the launch screen: on first launch it shows a privacy dialog and saves consent, then waits
 * before opening either the advertisement page or the main page. A user who has already agreed
 * gets a 2000 ms wait plus a background fetch of activity data that only stores the response and
 * preloads its image. Fresh consent gets a 1000 ms wait with no prefetch. When the wait ends, a
 * stored response is reused if present; otherwise a new fetch runs and navigates on its result,
 * and no network goes straight to the main page. Link data parsed from the launching intent is
 * kept in fields and forwarded as extras to the next page.
 */
package zenmemex.phonelawyer.activitys;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import app.dialog.PrivacyDialog;

import app.util2.ImageLoader;

import callback.HttpCallback;

import app.util2.BitmapCache;

import app.common.UserInfoPrefs;

import app.config.AppConstants;

import zenmemex.phonelawyer.AiFaApplication;
import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.allbean.ActivityInfoBean;
import zenmemex.phonelawyer.allbean.BaseBean;
import zenmemex.phonelawyer.utils.HttpUtil;
import zenmemex.phonelawyer.utils.MyUtil;

import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.KJLoger;
import org.kymjs.kjframe.utils.PreferenceHelper;
import org.kymjs.kjframe.utils.SystemTool;

/**
 * 启动页 <br />
 * 同意隐私协议后延时进入广告页或主页面
 */
public class ActLdSplash extends BaseSecondActivity{
    /**
     * Bound by annotation; enterAfterDelay looks it up again if it is null, because the delayed
     * task is posted on this view.
     */
    @BindView(id= R.id.imageId) public ImageView splashImage;
    public LinearLayout rootLayout;
    /**
     * Latest activity-info response, written by fetchSplashData on success so the delayed task can
     * reuse a prefetched result instead of requesting again.
     */
    public BaseBean splashData;
    /**
     * Id and type taken by parseIntentData from the link's query parameters or its path, then
     * passed on as extras.
     */
    public String activityId;
    public String activityType;
    /**
     * Result of parseIntentData, set in enterAfterDelay; when true, navigation skips the
     * MainActivity check and adds the link extras.
     */
    public boolean fromUri;
    public PrivacyDialog protocolDialog;
    public int startMode = 1;
    /**
     * Set true only when the intent carried a URI with both a scheme and a host.
     */
    public boolean hasUriData;
    public String tag = "-----ActLdSplash--------";
    @Override
    public void setRootView() {
        super.setRootView();
        setContentView(R.layout.act_ldsplansh);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Pauses pending image loads while the screen is hidden; onResume resumes them.
        ImageLoader.with(getContext()).pauseRequests();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        ImageLoader.with(getContext()).resumeRequests();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //屏蔽返回键
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Consuming the back key keeps the user on the splash screen until navigation finishes
            // it.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    public void onCreate(Bundle bundle){
        super.onCreate(bundle);
        init();
    }
    public void init() {
        rootLayout = (LinearLayout) findViewById(R.id.view_root);
        // A missing network only shows a warning here; startup continues, and the delayed task
        // later routes straight to the main page.
        if(!SystemTool.checkNet(getApplicationContext())){
            Toast.makeText(getApplicationContext(), "无网络，请检查网络", Toast.LENGTH_LONG).show();
        }
    	// This flag is written true only when the user accepts the privacy dialog, so it alone
    	// picks between the two startup paths.
    	boolean hasAgreeAgreement = UserInfoPrefs.getBoolean(getActivity(), "HAS_AGREE_PROTOCOL",false);
        if (hasAgreeAgreement) {
            try {
                // A returning user gets the 2000 ms wait, and the fetch below runs alongside it
                // without navigating, so the delayed task may find splashData already filled.
                enterAfterDelay(true);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            fetchSplashData(false);
    	}else{
            showPrivacyDialog();
        }
    }
    // 显示隐私权限验证小窗
    public final void showPrivacyDialog() {
        // The dialog and its listener are built once and reused; later calls only show it again.
        if(protocolDialog==null){
            protocolDialog = new PrivacyDialog(getActivity());
            protocolDialog.setPrivacyListener(new PrivacyDialog.PrivacyDialogListener() {
                @Override
                public void onAgreeResult(boolean isAgree) {
                    if(isAgree){
                        // Consent is saved before third-party SDK init, so the next launch takes
                        // the agreed path in init.
                        UserInfoPrefs.putBoolean(getActivity(), "HAS_AGREE_PROTOCOL",true);
                        try {
                            MyUtil.initThirdPartySdk(AiFaApplication.getInstance());
                            // No prefetch was started on this path, so splashData is still null
                            // when the 1000 ms wait ends, and a connected device fetches with
                            // enterOnResult true.
                            enterAfterDelay(false);
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                    }else{
                        // Declining closes the dialog and finishes the activity, so startup goes
                        // no further.
                        if (protocolDialog != null && protocolDialog.isShowing()) {
                            protocolDialog.dismiss();
                        }
                        finish();
                    }
                }
                @Override
                public void onProtocolClick(int type) {
                    ActUserControlNew.Companion.start(getActivity(),type);
                }
            });
        }
        protocolDialog.show();
    }

    /**
     * enterOnResult picks the mode: true navigates from the response (success through
     * handleSplashBean, failure to the main page), while false only stores the response and
     * preloads its image.
     */
    public final void fetchSplashData(final boolean enterOnResult) {
        KJLoger.log("debug", "--getSplansh---");
        HttpUtil.getActivityInfo(1, new HttpCallback() {
            @Override
            public void onSuccess(BaseBean baseBean) {
                super.onSuccess(baseBean);
                // Stored in both modes, so a response that arrives before the wait ends is reused
                // by the delayed task.
                splashData = baseBean;
                if(enterOnResult){
                    handleSplashBean(baseBean);
                }else {
                    if (!MyUtil.isValidActivityBean(baseBean)) {
                        return;
                    }
                    ActivityInfoBean activityInfoBean = (ActivityInfoBean) baseBean;
                    if (activityInfoBean == null) {
                        return;
                    }
                    // The second argument is true only when the screen height is strictly above
                    // 1920; for example, 2340 gives true and 1920 gives false.
                    String url = MyUtil.getImageUrl(activityInfoBean.getData(), MyUtil.getScreenHeight(getActivity()) > 1920);
                    BitmapCache.preload(url);
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                // In prefetch mode a failure leaves splashData unchanged, so the delayed task
                // requests again with enterOnResult true.
                if(enterOnResult){
                    startMainActivity();
                }
            }
        });
    }
    /**
     * 延时后根据网络状态和广告数据进入下一页面
     */
    public void enterAfterDelay(boolean longDelay) throws PackageManager.NameNotFoundException {
        MyUtil.resetLastClickTime();
        //解析外部跳转数据
        fromUri = parseIntentData();
        // Without link data, the nested checks finish the splash exactly when MainActivity already
        // exists: exists true finishes; exists false with background true fails the inner test;
        // both false fails the outer test. In the last two cases the flow goes on to the delay.
        if (!fromUri) {
            AiFaApplication app = AiFaApplication.getInstance();
            if (app.existActivity(MainActivity.class) || AppConstants.isInBackground) {
                KJLoger.log(tag, "如果MainActivity已存在:" + AppConstants.isInBackground);
                if (!AppConstants.isInBackground || app.existActivity(MainActivity.class)) {
                    finish();
                    return;
                }
            }
        }
        // Saves the installed versionName under UserInfo; getPackageInfo on the app's own package
        // is where the declared NameNotFoundException comes from.
        PreferenceHelper.write(ActLdSplash.this,"UserInfo","versionName",getApplication().getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        // With no image view there is nothing to post the delayed task on, so this path returns
        // without scheduling any navigation.
        if (splashImage == null) {
            splashImage = (ImageView) findViewById(R.id.imageId);
            if (splashImage == null) {
                return;
            }
        }
        splashImage.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The wait can outlast the activity; when isNotRunning() is true, nothing further
                // happens for this launch.
                if (isNotRunning()) return;
                // The network is checked again when the task fires, not only at init; offline goes
                // to the main page without asking for ad data.
                if (MyUtil.isNetworkConnected(getActivity())) {
                	if (splashData != null) {
                        handleSplashBean(splashData);
                    }else{
                        fetchSplashData(true);
                    }
                }else{
                    startMainActivity();
                }
            }
        }, longDelay?2000:1000);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses a dialog that is still visible so it does not outlive the activity window.
        if(protocolDialog!=null&&protocolDialog.isShowing()){
            protocolDialog.dismiss();
        }
        System.gc();
        System.runFinalization();
    }

    /**
     * 广告 id 与上次不同时打开广告页，否则进入主页面
     */
    public final void handleSplashBean(BaseBean splashBean){
        // A bean that is missing, fails validation, or lacks data or a notice goes to the main
        // page. The null check on the cast result returns without navigating.
        if (!MyUtil.isValidActivityBean(splashBean)) {
            startMainActivity();
            return;
        }
        final ActivityInfoBean activityInfoBean = (ActivityInfoBean) splashBean;
        if (activityInfoBean == null) {
            return;
        }
        final ActivityInfoBean dataBean = activityInfoBean.getData();
        if (dataBean == null) {
            startMainActivity();
            return;
        }
        final ActivityInfoBean.Notice notice = dataBean.getNotice();
        if (notice == null) {
            startMainActivity();
            return;
        }
        // The notice id is compared with the SPLASH_ID saved when an ad was last shown;
        // TextUtils.equals also treats two nulls as equal.
        String splashId = notice.getId();
        String savedSplashId = UserInfoPrefs.getString(getActivity(), "SPLASH_ID");
        boolean equal = TextUtils.equals(splashId,savedSplashId);
        KJLoger.log(tag,"splash是否相等："+equal);
        // A new id is saved before the ad page opens, so each notice is shown once: a later launch
        // with the same id goes to the main page.
        if (!equal) {
            UserInfoPrefs.putString(getActivity(), "SPLASH_ID", splashId);
            Intent intent = new Intent(getActivity(), ActAdvertisement.class);
            // Link data is forwarded as extras only when the app was opened from a link.
            if (fromUri) {
                intent.putExtra("id",activityId);
                intent.putExtra("type",activityType);
                intent.putExtra("jump",true);
            }
            intent.putExtra("bean", dataBean);
            // The ad page receives the inner data bean and request code 401, and the splash
            // finishes right after starting it.
            startActivityForResult(intent, 401);
            finish();
        } else {
            startMainActivity();
        }
    }

    /**
     * Opens the main page, adding link extras when fromUri is set; without link data it applies
     * the same check as enterAfterDelay and only finishes, starting nothing, whenever MainActivity
     * already exists.
     */
    public final void startMainActivity() {
        Intent intent = new Intent(getActivity(), MainActivity.class);
        if (fromUri) {
            // The intent data is only logged; the extras come from the fields that parseIntentData
            // filled.
            Uri data = getIntent().getData();
            KJLoger.log(tag, "data=" + data);
            intent.putExtra("id", activityId);
            intent.putExtra("type", activityType);
            intent.putExtra("jump",true);
        } else {
            AiFaApplication app = AiFaApplication.getInstance();
            if (app.existActivity(MainActivity.class) || AppConstants.isInBackground) {
                KJLoger.log(tag, "如果MainActivity已存在:" + AppConstants.isInBackground);
                if (!AppConstants.isInBackground || app.existActivity(MainActivity.class)) {
                    finish();
                    return;
                }
            }
        }
        startActivity(intent);
        finish();
    }


    /**
     * 解析从另外一个 App 传递过来的 Intent Data，分析有没有传递 id 等数据进来
     * @return 是否带有 scheme 和 host
     */
    public final boolean parseIntentData() {
        KJLoger.log(tag, "getPreData");
        Intent intent = getIntent();
        String scheme = intent.getScheme();
        Uri uri = intent.getData();
        // With no data in the intent, the id and type fields keep their previous values and false
        // is returned.
        if (uri != null) {
            KJLoger.log(tag, "uri != null");
            String host = uri.getHost();
            String dataString = intent.getDataString();
            activityId = uri.getQueryParameter("id");
            activityType = uri.getQueryParameter("type");
            String path = uri.getPath();
            String path1 = uri.getEncodedPath();
            String queryString = uri.getQuery();
            String content = "";
            content += "scheme:" + scheme + "\n";
            content += "host:" + host + "\n";
            content += "dataString:" + dataString + "\n";
            content += "id:" + activityId + "\n";
            content += "type:" + activityType + "\n";
            content += "path:" + path + "\n";
            content += "path1:" + path1 + "\n";
            content += "queryString:" + queryString + "\n";
            KJLoger.log(tag, "content = " + content);
            // If either query parameter is missing, both fields are rebuilt from the path: the id
            // becomes the last segment and the type the whole path. For example, the path /news/42
            // gives id 42 and type /news/42.
            if (TextUtils.isEmpty(activityId) || TextUtils.isEmpty(activityType)) {
                if (!TextUtils.isEmpty(path)) {
                    try {
                        activityId = path.substring(path.lastIndexOf("/") + 1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    activityType = path;
                }
            }
            // A link without a scheme or a host returns false even though id and type may already
            // be filled.
            if (TextUtils.isEmpty(scheme) || TextUtils.isEmpty(host)){
                return false;
            }
            hasUriData = true;
            return true;
        } else {
            KJLoger.log(tag, "uri == null");
            return false;
        }
    }
}
