/*
 * Starts one-key phone-number login through the JVerification SDK, with the regular login page as
 * fallback. startOneKeyLogin blocks overlapping requests with the static loginInProgress flag and
 * a 500 ms debounce. It then either configures the SDK authorization page and requests login, or
 * opens BaseLoginActivity. buildAuthUiConfig lays out the page, and its switch-number and
 * other-login texts open the regular page. buildLoginSettings keeps the page open after a result
 * and reacts to one page event, while LoginVerifyListener receives the result and clears
 * loginInProgress.
 */
package zenmemex.phonelawyer.activitys;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jiguang.verifysdk.api.AuthPageEventListener;
import cn.jiguang.verifysdk.api.JVerificationInterface;
import cn.jiguang.verifysdk.api.JVerifyUIClickCallback;
import cn.jiguang.verifysdk.api.JVerifyUIConfig;
import cn.jiguang.verifysdk.api.LoginSettings;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import app.util2.ImageLoader;

import app.common.ApiUrls;

import app.config.AppConstants;

import zenmemex.phonelawyer.AiFaApplication;
import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.allbean.LoginParams;
import zenmemex.phonelawyer.sa.SAModel;
import zenmemex.phonelawyer.sa.SaEventTracker;
import zenmemex.phonelawyer.utils.MyUtil;

import org.kymjs.kjframe.utils.DensityUtils;
import org.kymjs.kjframe.utils.KJLoger;
import org.kymjs.kjframe.utils.PreferenceHelper;

/**
 * 一键登录入口<br />
 * 检查是否支持一键登录并配置授权页，不支持时打开 BaseLoginActivity<br />
 */
public class ActLogin extends SecondBaseSwipBackActivity {

	/**
	 * Static state shared by every caller in the process: lastLoginTime starts at class load and
	 * is updated on each accepted request, and firstLogin lets the very first request skip the 500
	 * ms check.
	 */
	public static long lastLoginTime = System.currentTimeMillis();
	public static boolean firstLogin = true;
	/**
	 * True from an accepted request until the SDK result arrives or the fallback opens; while it
	 * is true, new requests are dropped.
	 */
	public static boolean loginInProgress;
	public ActLogin() {
		super();
	}

	/**
	 * Returns the value just stored, so callers can use it inline.
	 */
	public static boolean setLoginInProgress(boolean val) {
		loginInProgress = val;
		return loginInProgress;
	}

	/**
	 * isFirst is passed through as the login page's firstShow flag.
	 */
	public static void jumpToLogin(final Context context, LoginParams params, boolean isFirst) {
		openLoginPage(context, params, isFirst);
	}

	public static void loginWithModel(final Context context, SAModel model) {
		// Writes the stored login state as false before starting the flow.
		PreferenceHelper.write(context, "UserInfo", "isLogin", false);
		startOneKeyLogin(context, new LoginParams.Builder().setSaModel(model).build());
	}

	public static void startOneKeyLogin(final Context context, final LoginParams params) {
		// params may be null; the analytics model is then null too.
		SAModel model = params == null?null:params.getSaModel();
		try {
			// Closes a BaseLoginActivity if one is open; any exception is only printed, so login
			// still proceeds.
			AiFaApplication.getInstance().finishFirstActivity(BaseLoginActivity.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A request already in flight is dropped before the timing check, so lastLoginTime is left
		// unchanged.
		if(loginInProgress) return;
		// 两次请求时间小于500ms，不予处理
		long delta = Math.abs(System.currentTimeMillis() - lastLoginTime);
		// Math.abs keeps the gap positive if the clock moves backward. For example, a second call
		// 300 ms after the first returns here, while one 600 ms later goes ahead.
		if ((!firstLogin) && delta < 500) {
			KJLoger.log(TAG, "两次请求时间小于500");
			return;
		}
		if (firstLogin) {
			firstLogin = false;
		}
		lastLoginTime = System.currentTimeMillis();
		// Set before the SDK call; LoginVerifyListener clears it when the result arrives, and the
		// unsupported branch clears it at once.
		loginInProgress = true;
		SaEventTracker.trackLoginPage(model);
		showDialogStatic(context);

		//检查是否支持一键登录
		boolean enable = JVerificationInterface.checkVerifyEnable(context);
		KJLoger.log(TAG, "checkVerifyEnable enable="+enable);
		if (enable) {
			//设置自定义UI
			JVerificationInterface.setCustomUIWithConfig(buildAuthUiConfig(context, params, null));
			//登陆授权
			JVerificationInterface.loginAuth(context,buildLoginSettings(context, params),new LoginVerifyListener(context, params, model));
		} else {
			// Cleared before the fallback page opens so a later one-key attempt is not blocked.
			loginInProgress = false;
			//不支持一键登录时打开登录页面
			openLoginPage(context, params, true);
		}
	}

	public static void openLoginPage(final Context context, LoginParams params, boolean firstShow) {
		//打开登录页面
		BaseLoginActivity.launch(context, params, 1, firstShow);
	}
	/**
	 * Builds the authorization page with the SDK logo and nav bar hidden and a custom top view.
	 * Beside the SDK number field it adds a local-number label, a switch-number text, the login
	 * button, an other-login text and two agreement links. Custom view margins are converted from
	 * dp with DensityUtils; the other offsets go to the builder as plain numbers.
	 */
	public static JVerifyUIConfig buildAuthUiConfig(final Context context, final LoginParams params, Handler handler) {
		// 自定义授权页面样式
		JVerifyUIConfig.Builder builder = new JVerifyUIConfig.Builder();
		builder.setLogoHidden(true);
		builder.setNavHidden(true);
		builder.setStatusBarTransparent(true);
		builder.setStatusBarDarkMode(true);
		builder.setCheckedImgPath(null);
		RelativeLayout.LayoutParams layoutParams;
		View titleView = null;
		layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflated without a parent, so layout params are set on it explicitly right after.
		titleView = inflater.inflate(R.layout.auto_login_top_new, null);  //设置自定义顶部
		ImageView imgView = (ImageView) titleView.findViewById(R.id.imgView);
		{
			ImageLoader.loadGif(context, R.mipmap.login_text, imgView);
		}
		titleView.setLayoutParams(layoutParams);
		// The close button dismisses the SDK page directly, and the click is then reported to
		// analytics.
		View closeBtn = titleView.findViewById(R.id.act_splansh_close_imageId); //关闭按钮
		closeBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			@SensorsDataInstrumented
			public void onClick(View view)
			{
				JVerificationInterface.dismissLoginAuthActivity();
				SensorsDataAutoTrackHelper.trackViewOnClick(view);
			}
		});
		builder.addCustomView(titleView, false, new JVerifyUIClickCallback() {
			@Override
			public void onClicked(Context context, View view) {
			}
		});
//设置本机号码标签：

		layoutParams = new RelativeLayout.LayoutParams(
				DensityUtils.dip2px(context, 90.f),
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		// The label sits 40 dp from the left and 210 dp from the top; the number field below is
		// given the same Y offset of 210, so both form one row.
		layoutParams.setMargins(DensityUtils.dip2px(context, 40.f), DensityUtils.dip2px(context, 210.f), 0, 0);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		TextView tv = new TextView(context);
		tv.setText("本机号码：");
		MyUtil.setTextColorRes(context, tv, R.color.color_33);
		tv.setTextSize(17);
		tv.setTypeface(Typeface.MONOSPACE, Typeface.BOLD);
		tv.setLayoutParams(layoutParams);
		builder.addCustomView(tv, false,
				new JVerifyUIClickCallback(){
						@Override
						public void onClicked(Context context, View view) {
							}});

		// The X offset of 130 equals the label's left margin plus its width (40 + 90).
		builder.setNumFieldOffsetX(130);
		builder.setNumFieldOffsetY(210);
		builder.setNumberColor(0xff333333);
		builder.setNumberTextBold(true);
		builder.setNumberSize(17);
//设置切换号码
		layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(0,DensityUtils.dip2px(context, 210.f),DensityUtils.dip2px(context, 40.f), 0);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		TextView tvSwitchNumber = new TextView(context);
		tvSwitchNumber.setText("切换号码");
		MyUtil.setTextColorRes(context, tvSwitchNumber, R.color.c28);
		tvSwitchNumber.setTextSize(15);
		tvSwitchNumber.setLayoutParams(layoutParams);
		builder.addCustomView(tvSwitchNumber, false,
				new JVerifyUIClickCallback(){
						@Override
						public void onClicked(Context clickContext, View view) {
							// Opens the regular login page with firstShow false; the SDK page is
							// not dismissed here.
							jumpToLogin(context, params, false);
						}});

		//登录按钮
		builder.setLogBtnImgPath("login_btn_shape_new");
		builder.setLogBtnTextColor(0xffffffff);
		builder.setLogBtnText("一键登录");
		builder.setLogBtnTextSize(16);
		builder.setLogBtnTextBold(true);
		// The button's offset of 275 falls between the number row at 210 and the other-login text
		// at 335.
		builder.setLogBtnOffsetY(275);
		builder.setLogBtnWidth(300);
		builder.setLogBtnHeight(45);
		builder.setSloganTextColor(0xffb3b3b3);
		builder.setSloganTextSize(12);
		builder.setSloganBottomOffsetY(20);
		//设置其他登陆方式
		layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(0, DensityUtils.dip2px(context, 335.f), 0, 0);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		TextView tvOtherLogin = new TextView(context);
		tvOtherLogin.setText("其他登录方式");
		MyUtil.setTextColorRes(context, tvOtherLogin, R.color.colo_6666);
		tvOtherLogin.setTextSize(15);
		tvOtherLogin.setPadding(DensityUtils.dip2px(context, 20.f),
				DensityUtils.dip2px(context, 10.f),
				DensityUtils.dip2px(context, 20.f),
				DensityUtils.dip2px(context, 20.f));
		tvOtherLogin.setLayoutParams(layoutParams);
		builder.addCustomView(tvOtherLogin, false,
				new JVerifyUIClickCallback(){
					@Override
					public void onClicked(Context clickContext, View view) {
						// Same action as the switch-number text: opens the regular login page with
						// firstShow false.
						jumpToLogin(context, params, false);
					}});

		builder.setAppPrivacyColor(0xffbbbcc5, 0xff92b9e7);
		builder.setPrivacyTopOffsetY(398);
		builder.setAppPrivacyOne("《有章阅读用户服务协议》", ApiUrls.USER_PROTOCOL_URL);
		builder.setAppPrivacyTwo("《有章阅读隐私政策》", ApiUrls.PRIVACY_POLICY_URL);
		builder.setPrivacyText("登录代表同意","和","","");
		// The agreement checkbox is shown and starts unchecked, as set by setPrivacyState(false)
		// below.
		builder.setPrivacyCheckboxHidden(false);
		builder.setCheckedImgPath("login_check_box");
		builder.setPrivacyCheckboxSize(11);
		// The toast has empty text; its content comes from the inflated agreement_tips layout,
		// centered on screen, and the builder uses it as the hint toast.
		View agreementTipsView = LayoutInflater.from(context).inflate(R.layout.agreement_tips, null);
		Toast agreementToast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
		agreementToast.setGravity(Gravity.CENTER, 0, 0);
		agreementToast.setView(agreementTipsView);
		builder.enableHintToast(true, agreementToast);

		builder.setPrivacyState(false);
		builder.setPrivacyTextCenterGravity(true);
		builder.setPrivacyTextSize(11);
		builder.setPrivacyWithBookTitleMark(true);
		builder.setPrivacyOffsetX(40);

//设置隐私条款跳转页Navigation样式
		builder.setPrivacyNavColor(0xfff9f9f9);
		builder.setPrivacyNavTitleTextColor(0xff000000);
		builder.setPrivacyNavTitleTextSize(18);
		builder.setPrivacyNavTitleTextBold(true);
		View returnBtn = LayoutInflater.from(context).inflate(R.layout.back_lay, null);
		// A custom inflated back button replaces the default one on the agreement pages.
		builder.setPrivacyNavReturnBtn(returnBtn);
		builder.setAppPrivacyNavTitle1("有章阅读用户服务协议");
		builder.setAppPrivacyNavTitle2("有章阅读隐私政策");
		builder.setPrivacyStatusBarColorWithNav(true);
		builder.setPrivacyStatusBarDarkMode(true);
		builder.setPrivacyVirtualButtonTransparent(true);
		return builder.build();
	}
	//设置登陆参数和授权页事件监听
	public static LoginSettings buildLoginSettings(final Context context, final LoginParams params) {
		LoginSettings loginSettings = new LoginSettings();
		// With auto-finish off, the SDK page stays open after a result; the failure paths close it
		// explicitly with dismissLoginAuthActivity.
		loginSettings.setAutoFinish(false);
		// Timeout of 30 * 1000 = 30000 ms.
		loginSettings.setTimeout(30*1000);
		loginSettings.setAuthPageEventListener(new AuthPageEventListener() {
			@Override
			public void onEvent(int cmd, String msg) {
				KJLoger.log(TAG, "[onEvent]. [" + cmd + "]message=" + msg);
				// Event code 1 is handled only when params carry push params and stayMine is set,
				// and only while not logged in. In that case MainActivity is opened on tab index 4
				// with child position 0.
				if(cmd==1){
					if(params==null)
						return;
					if(params.getJPushParams()==null)	return;
					if(params.isStayMine()&&(!AppConstants.loggedIn)){
						KJLoger.log(TAG, "关闭并切换到我的");
						Intent intent = new Intent(context, MainActivity.class);
						int index = 4;
						// The string is used only in the log; the extra itself is put as the int
						// 0.
						String childPosition = "0";
						intent.putExtra("changeTo", index);
						intent.putExtra("childPosition", 0);
						KJLoger.log(TAG, "changeTo=" + index + " childPosition=" + childPosition);
						// NEW_TASK is needed because the context passed in need not be an
						// Activity.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
						context.startActivity(intent);
					}
				}
			}
		});
		return loginSettings;
	}
}
