/*
 * Builds the "mine" tab, which shows the signed-in user's avatar, nickname, counts, gift-card
 * summary and balance, and opens one screen per entry row. The values come from static fields in
 * AppConstants and from UserInfoPrefs, and refreshUserInfo redraws all of them. refreshUserInfo
 * runs from several places: login changes, activity results, the login-state check and
 * MineReceiver broadcasts. initWidget must run first, because it sets up the header, registers the
 * receiver, starts the state check and attaches the scroll listener. onDestroyView then releases
 * the request object and the receiver. Most clicks are gated by canProceed, and every click that
 * completes is sent to SaEventTracker with the current pageTitle.
 */
package app.home;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.jiguang.verifysdk.api.JVerificationInterface;
import cn.jiguang.verifysdk.api.PreLoginListener;

import app.common.ApiUrls;
import app.common.UserInfoPrefs;
import app.config.AppConstants;

import event.ClickEvent;

import app.util2.ImageLoader;

import callback.HttpCallback;
import listener.ScrollListener;

import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.activitys.ActAccountManage;
import zenmemex.phonelawyer.activitys.ActAttentionList;
import zenmemex.phonelawyer.activitys.ActAuthentication;
import zenmemex.phonelawyer.activitys.ActBalance;
import zenmemex.phonelawyer.activitys.ActCalculator;
import zenmemex.phonelawyer.activitys.ActCollectionList;
import zenmemex.phonelawyer.activitys.ActCollectionNameList;
import zenmemex.phonelawyer.activitys.ActGiftCardList;
import zenmemex.phonelawyer.activitys.ActHistoryOrderList;
import zenmemex.phonelawyer.activitys.ActJPushMessageList;
import zenmemex.phonelawyer.activitys.ActMessageList;
import zenmemex.phonelawyer.activitys.ActScanHistory;
import zenmemex.phonelawyer.activitys.ActSetting;
import zenmemex.phonelawyer.allbean.BaseBean;
import zenmemex.phonelawyer.allbean.GiftBean;
import zenmemex.phonelawyer.customviews.MyScrollView;
import zenmemex.phonelawyer.sa.SaEventTracker;
import zenmemex.phonelawyer.utils.BaseHttp;
import zenmemex.phonelawyer.utils.HttpUtil;
import zenmemex.phonelawyer.utils.MyUtil;
import zenmemex.phonelawyer.vip.ActVip;

import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.DensityUtils;
import org.kymjs.kjframe.utils.KJLoger;
import org.kymjs.kjframe.widget.RoundImageView;

/**
 * 主Fragment-我的页面
 */
public class MineFragment extends BaseFragment2 implements ScrollListener {

	@BindView(id = R.id.mine_bgLayId)
	public View backgroundLayout;

	@BindView(id = R.id.act_mine_seeting_layId, click = true)
	public View settingLayout;

	@BindView(id = R.id.fgt_mine_linlay_vip, click = true)
	public View vipLayout;

	@BindView(id = R.id.mine_usr_imageId, click = true)
	public RoundImageView avatarImage;

	@BindView(id = R.id.fgt_mine_accoun_banlanceId, click = true)
	public View balanceLayout;

	@BindView(id = R.id.fgt_mine_linlay_like_findId, click = true)
	public View favoriteLayout;

	@BindView(id = R.id.fgt_mine_has_deleteLayId, click = true)
	public View collectionLayout;

	@BindView(id = R.id.fgt_mine_collection_countId, click = true)
	public TextView collectionCountText;

	@BindView(id = R.id.fgt_mine_parentlay_attentionId, click = true)
	public View attentionLayout;

	@BindView(id = R.id.fgt_mine_parentlay_authenticationId, click = true)
	public View authLayout;

	@BindView(id = R.id.fgt_mine_parentlay_messageId, click = true)
	public View messageEntryLayout;

	@BindView(id = R.id.fgt_mine_parentlay_calculatorId, click = true)
	public View calculatorLayout;

	@BindView(id = R.id.fgt_mine_order_historyLayId, click = true)
	public View orderHistoryLayout;
	@BindView(id = R.id.fgt_mine_accoun_certificateId, click = true)
	public View certificateLayout;

	@BindView(id = R.id.message_lineId, click = true)
	public View messageLayout;

	@BindView(id = R.id.message_countId, click = true)
	public TextView messageCountText;
	@BindView(id = R.id.head_title_view_audioId, click = true)
	public ImageView playIcon;//播放
	@BindView(id = R.id.xszk, click = true)
	public View xszk;//刑审专业库
	@BindView(id = R.id.head_title_view_shop_cartId, click = true)
	public ImageView infoImage;//信息
	@BindView(id = R.id.title_view_iconId)
	public ImageView leftIcon;
	@BindView(id = R.id.fgt_mine_attention_countId)
	public TextView attentionCountText;

	@BindView(id = R.id.fgt_mine_message_countId)
	public TextView messageTotalText;

	@BindView(id = R.id.identity_img)
	public ImageView identityImage;
	@BindView(id = R.id.mine_gift_count)
	public TextView giftCountText;

	@BindView(id = R.id.main_head)
	public View headView;

	@BindView(id = R.id.shadowId)
	public View shadowView;
	@BindView(click = true, id = R.id.fgt_mine_scan_historyLayId)
	public View scanHistoryView;

	@BindView(id = R.id.myScrollViewId)
	public MyScrollView scrollView;


	@BindView(id = R.id.mine_usr_nameId, click = true)
	public TextView nicknameText;

	@BindView(id = R.id.fgt_mine_user_banlanceId)
	public TextView balanceText;

	@BindView(id = 2131297926)
	public TextView titleView;
	@BindView(id = R.id.fmLayId)
	public View fmLayout;
	/**
	 * 标题
	 */
	public String pageTitle;
	//处理网络请求

	public BaseHttp http;

	/**
	 * Created and registered in initWidget, then unregistered in onDestroyView when non-null.
	 */
	public MineReceiver receiver;
	public String logTag = "--FgtMine--";

	/**
	 * Caches the criminal-library URL after the first successful fetch, so later clicks open it
	 * without a request. An empty response leaves it empty, so the next click fetches again.
	 */
	public String legalUrl = "";
	/**
	 * Goes true once the widgets are set up, then follows visibility through onHiddenChanged.
	 */
	public boolean pageShow = false;


	@Override
	public String getPageName() {
		return "我的页面";
	}

	@Override
	public View inflaterView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fgt_mine, container, false);
	}


	@Override
	public void initWidget(View parentView) {
		super.initWidget(parentView);

		// Pre-login with a 5000 ms timeout. Its result is only logged and does not affect this
		// page.
		JVerificationInterface.preLogin(getActivity(), 5000, new PreLoginListener() {

			@Override
			public void onResult(int code, String content) {
				KJLoger.log(logTag, "  preLogin [" + code + "]" + "message=" + content);
			}
		});
		// The header background starts fully transparent, and onScroll raises its alpha as the
		// content scrolls.
		adapterStateBarHeight(parentView);
		if (headView != null) {
			MyUtil.setViewBackgroundColor(getActivity(), headView, R.color.head_gredent);
			headView.getBackground().setAlpha(0);
			View parent = headView.findViewById(R.id.head_title_parentLayId);
			MyUtil.setViewBackgroundColor(getActivity(), parent, com.google.zxing.R.color.transparent);
		}
		infoImage.setImageResource(R.mipmap.per_ico_news);
		MyUtil.setVisibilityIfChanged(parentView.findViewById(R.id.search_view_icon), View.VISIBLE);
		MyUtil.setVisibilityIfChanged(infoImage, View.VISIBLE);
		leftIcon.setVisibility(View.INVISIBLE);
		fmLayout.setVisibility(View.GONE);
		playIcon.setImageResource(R.mipmap.ic_home_play_white);
		MyUtil.setVisibilityIfChanged(parentView.findViewById(R.id.title_right_editImageId), View.GONE);

		MyUtil.setVisibilityIfChanged(identityImage, View.GONE);


		changeText("");
		// Sets the background height and also performs the first refreshUserInfo, so widgets show
		// cached values before any network reply.
		initBackgroundLayout();
		// The seven actions below map to cases in MineReceiver.onReceive, and actions without
		// their own case do nothing there.
		receiver = new MineReceiver();
		IntentFilter commenFilter = new IntentFilter();
		commenFilter.addAction("broadcast_action_update_money");
		commenFilter.addAction("broadcast_action_update_cart_count");
		commenFilter.addAction("broadcast_action_update_buy_history");
		commenFilter.addAction("broadcast_action_update_favirate");
		commenFilter.addAction("broadcast_action_update_follow");
		commenFilter.addAction("broadcast_action_update_nickName");
		commenFilter.addAction("ACTION_FINISH");
		registerBroadCast(receiver, commenFilter);

		// Runs after initBackgroundLayout, so this sizing is applied last.
		setBackgroundHeight();
		requestUserState();
		pageShow = true;
		// Attached last, so onScroll only fires once headView and its background have been
		// configured.
		scrollView.setScrolListener(this);

	}


	/**
	 * 更新设置背景的高度
	 */
	public final void setBackgroundHeight() {
		// Example: a status bar of 72 px gives a height of 452 px, in raw pixels and not dp.
		int height = MyUtil.getStatusBarHeight(getActivity(), "px") + 380;
		MyUtil.setViewSize(getActivity(), backgroundLayout, 0, height);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
		// One Intent is shared by every branch, and each branch sets its own target class.
		Intent intent = new Intent();
		switch (v.getId()) {
			// Each branch assigns pageTitle before its gate, so the tracking call at the end
			// reports the row that was clicked even when canProceed refuses.
			case R.id.fgt_mine_order_historyLayId://历史订单
				pageTitle = "历史订单";
				if (canProceed()) {
					intent.setClass(getActivity(), ActHistoryOrderList.class);
					startActivity(intent);
				}
				break;
			case R.id.fgt_mine_linlay_like_findId://收藏夹
				pageTitle = "收藏夹";
				if (canProceed()) {
					intent.setClass(getActivity(), ActCollectionNameList.class);
					startActivity(intent);
				}

				break;
			case R.id.fgt_mine_has_deleteLayId://已删
				pageTitle = "已删";


				if (canProceed()) {
					intent.setClass(getActivity(), ActCollectionList.class);
					getActivity().startActivity(intent);
				}

				break;
			case R.id.fgt_mine_accoun_banlanceId://账户余额
				pageTitle = "账户余额";
				if (canProceed()) {
					intent.setClass(getActivity(), ActBalance.class);
					startActivity(intent);
				}

				break;
			case R.id.fgt_mine_linlay_vip:
				pageTitle = "VIP";
				// position selects the VIP screen's starting page. It is 0 only when vipType is 1
				// and the state is 1. Example: vipType 2 with state 1 gives position 1.
				int vipType = UserInfoPrefs.getVipType(getActivity());
				int mVipState = UserInfoPrefs.getVipState(getActivity());
				int position = 0;
				if (!(vipType > 0 && mVipState == 1 && vipType == 1)) {
					position = 1;
				}
				intent.setClass(getActivity(), ActVip.class);
				intent.putExtra("position", position);
				intent.putExtra("isMine", true);
				// Request code 400 pairs with result 401 in onActivityResult, which re-requests
				// the user state.
				startActivityForResult(intent, 400);
				break;


			case R.id.mine_usr_imageId://点击头像
			case R.id.mine_usr_nameId://名字
				pageTitle = "头像";

				if (canProceed()) {
					intent.setClass(getActivity(), ActAccountManage.class);
					// Request code 100 pairs with result 422 in onActivityResult, which reloads
					// the avatar.
					startActivityForResult(intent, 100);

				} else {

					// An extra "please log in" event is recorded only when the gate fails. The
					// general event after the switch is still sent.
					SaEventTracker.trackButtonClick(new ClickEvent("我的",
						"请登录",
						"普通按钮",
						pageTitle));
				}
				break;
			case R.id.fgt_mine_accoun_certificateId://礼品卡
				// This return leaves widgetClick before the tracking call at the end, so an
				// offline tap on the gift-card row records no event. pageTitle is not set here and
				// keeps its previous value.
				if (!MyUtil.isNetworkAvailable(getActivity())) {
					MyUtil.showToast(getActivity(), R.string.no_intnet_tips);
					return;
				}
				if (canProceed()) {
					// The screen opens only after the coupon-account reply arrives, because the
					// starting tab depends on it.
					HttpUtil.checkCouponAccount(getActivity(), new HttpCallback() {

						@Override
						public void onSuccess(BaseBean t) {
							super.onSuccess(t);
							GiftBean giftBean = (GiftBean) t;
							if(giftBean == null){
								return;
							}
							KJLoger.log(logTag, " onResult：count=:" + giftBean.toString());
							int position = 0;
							// Opens on tab 1 only when there is no coupon count (empty or "0") but
							// a non-zero discount. Example: coupon "0" with discount "3" gives
							// position 1, and coupon "2" gives 0.
							if ((TextUtils.isEmpty(giftBean.getCoupon()) || giftBean.getCoupon().equals("0"))
								&& !(TextUtils.isEmpty(giftBean.getDiscount())) && !giftBean.getDiscount().equals("0")) {
								position = 1;
							}
							Intent intent = new Intent(getActivity(), ActGiftCardList.class);
							intent.putExtra("position", position);
							startActivity(intent);
						}
					});
				}
				break;
			case R.id.head_title_view_shop_cartId://消息
			case R.id.message_countId:
				pageTitle = "消息";
				if (canProceed()) {
					intent.setClass(getActivity(), ActJPushMessageList.class);
					startActivity(intent);
					getActivity().overridePendingTransition(R.anim.timepicker_anim_enter_bottom, 0);
				}
				break;
			case R.id.fgt_mine_parentlay_messageId: //消息
				pageTitle = "消息";
				if (canProceed()) {
					startActivity(new Intent(getActivity(), ActMessageList.class));
				}

				break;
			// pageTitle is not assigned here or in the calculator case, so tracking reuses
			// whatever title was last set.
			case R.id.fgt_mine_parentlay_authenticationId:
				if (canProceed()) {
					intent.setClass(getActivity(), ActAuthentication.class);
					startActivity(intent);
				}
				break;
			case R.id.fgt_mine_parentlay_attentionId:
				pageTitle = "关注";
				if (canProceed()) {
					intent.setClass(getActivity(), ActAttentionList.class);
					startActivity(intent);
				}

				break;
			case R.id.fgt_mine_parentlay_calculatorId:
				intent.setClass(getActivity(), ActCalculator.class);
				startActivity(intent);

				break;

			case R.id.fgt_mine_scan_historyLayId:
				pageTitle = "最近浏览";
				if (canProceed()) {
					intent.setClass(getActivity(), ActScanHistory.class);
					intent.putExtra("isScan", true);
					intent.putExtra("title", "最近浏览");
					startActivity(intent);
				}
				break;
			case R.id.xszk:
				pageTitle = "刑审专业库";
				if (MyUtil.isNotEmpty(legalUrl)) {
					MyUtil.openUrl(getActivity(), legalUrl);
				} else {
					// The progress dialog is shown in onPreStart and dismissed in onFinish.
					HttpUtil.getCriminalLibraryUrl(new HttpCallback() {
						@Override
						public void onPreStart() {
							super.onPreStart();
							showDialog();
						}

						@Override
						public void onFinish() {
							super.onFinish();
							dismissDialog();
						}

						@Override
						public void onSuccess(String t) {
							super.onSuccess(t);
							legalUrl = t;
							if (MyUtil.isNotEmpty(legalUrl)) {
								MyUtil.openUrl(getActivity(), legalUrl);
							}
						}
					});
				}
				break;
			case R.id.act_mine_seeting_layId://设置
				pageTitle = "设置";
				intent.setClass(getActivity(), ActSetting.class);
				// Request 101 is not matched in onActivityResult, which reacts only to a result
				// code of 101.
				startActivityForResult(intent, 101);
				break;
			default:
				break;
		}


		// Reached by every path through the switch except the offline gift-card return.
		SaEventTracker.trackButtonClick(new ClickEvent("我的",
			"",
			"普通按钮",
			pageTitle));
	}

	@Override
	public void updateLoginInfo() {
		super.updateLoginInfo();

		// Refreshes at once from cached values, while requestUserState refreshes again if its
		// check reports true.
		requestUserState();
		refreshUserInfo();

	}

	@Override
	public void onLoginOut() {
		super.onLoginOut();
		refreshUserInfo();
	}

	@Override
	public void onAccountLose() {
		super.onAccountLose();
		refreshUserInfo();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public final void initBackgroundLayout() {
		// Example: at density 3, 210 dp is 630 px, and a 72 px status bar leaves 558 px.
		int deaHeight = DensityUtils.dip2px(getActivity(), 210);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		int tempHeight = MyUtil.getStatusBarHeight(getActivity(), "px");
		params.height = (deaHeight - tempHeight);
		KJLoger.log(logTag, "背景高度：" + params.height);

		backgroundLayout.setLayoutParams(params);

		// The refresh is triggered from here, so every caller of this method also redraws the user
		// info.
		refreshUserInfo();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		KJLoger.log(logTag, "--resultCode--" + resultCode + "  requestCode--" + requestCode);
		// Request 100 with result 422 reloads the avatar from userAvatarUrl. Result 101 refreshes
		// the user info whatever the request code. Request 400 with result 401 re-requests the
		// user state.
		if (requestCode == 100 && resultCode == 422) {
			KJLoger.log(logTag, "--resultCode--" + resultCode);
			KJLoger.log(logTag, "更新头像:地址为：" + AppConstants.userAvatarUrl);
			ImageLoader.with(getActivity()).
				load(AppConstants.userAvatarUrl).
				apply(MyUtil.getCachedImageOptions(getActivity(), 18, true)).
				into(avatarImage);
		} else if (resultCode == 101) {
			refreshUserInfo();
		} else if (requestCode == 400 && resultCode == 401) {
			requestUserState();
		}

	}

	/*用户整体的状态*/
	public final void requestUserState() {
		// refreshUserInfo runs only when the callback reports true. A false result leaves the
		// widgets as they are.
		HttpUtil.checkLoginState(getActivity(), new HttpCallback() {
			@Override
			public void onSuccess(boolean canNotRequest) {
				super.onSuccess(canNotRequest);
				if (canNotRequest) {
					refreshUserInfo();
				}
			}
		});
	}

	/*登录过后的回调更新UI*/
	public final void refreshUserInfo() {
		String counUser = UserInfoPrefs.getString(getActivity(), "User_coupon_count");
		// When logged out, the shared counts and avatar URL are cleared and the message badge is
		// zeroed. These are global, so other screens reading them see the cleared values too.
		if (!isLogin()) {
			AppConstants.userFavoriteCount = 0;
			AppConstants.userFollowCount = 0;
			AppConstants.userAvatarUrl = "";


			MyUtil.setBadgeCount(messageCountText, 0);
			counUser = "";
		}
		// The collection and attention counts are read from userFavoriteCount and userFollowCount.
		MyUtil.setTextSafe(collectionCountText, "" + AppConstants.userFavoriteCount);
		MyUtil.setTextSafe(attentionCountText, "" + AppConstants.userFollowCount);
		// Example: an empty or "0" coupon count shows the grey add prompt, and "3" shows "3张可用" in
		// orange.
		if (TextUtils.isEmpty(counUser) || counUser.equals("0")) {
			MyUtil.setTextSafe(giftCountText, "点击添加");
			MyUtil.setTextColorRes(getActivity(), giftCountText, R.color.color_9999);
		} else {
			MyUtil.setTextSafe(giftCountText, counUser + "张可用");
			MyUtil.setTextColorRes(getActivity(), giftCountText, R.color.ff6012);
		}
		updateBalanceText();
		if (avatarImage != null) {
			// The default head image is used when logged out or when there is no URL. getActivity
			// is checked because this can run from asynchronous callbacks.
			if (!TextUtils.isEmpty(AppConstants.userAvatarUrl) && isLogin()) {
				KJLoger.log(logTag, "--Constant.Usr_iconUrl--" + AppConstants.userAvatarUrl);
				if (getActivity() != null) {
					ImageLoader.with(getActivity()).load(AppConstants.userAvatarUrl)
						.apply(MyUtil.getCachedImageOptions(getActivity(), 18, true))
						.into(avatarImage);
				}
			} else {
				avatarImage.setImageResource(R.mipmap.mine_default_head);
			}
		}
		updateNicknameText();

		afterUserInfoUpdate();
	}

	/*更新昵称显示*/
	public final void updateNicknameText() {
		TextView textView = nicknameText;
		if (textView == null) {
			return;
		}
		// When loggedIn is false, the login prompt is shown instead of a nickname.
		if (!AppConstants.loggedIn) {
			String tips = "请登录";
			textView.setText(tips);
			return;
		}
		// When logged in, an empty stored nickname shows a prompt to enter one instead of blank
		// text.
		String cachedName = AppConstants.userNickname;
		boolean isEmpty = MyUtil.isEmptyValue(cachedName);
		if (isEmpty) {
			String tips = "请输入昵称";
			textView.setText(tips);

		} else {
			textView.setText(cachedName);
		}
	}

	/*更新余额的UI*/
	public final void updateBalanceText() {

		// When logged out, both stored values are zeroed before formatting, so the text reads as
		// two zero amounts.
		if (!isLogin()) {
			AppConstants.lastLatitude = 0;
			AppConstants.lastLongitude = 0;
		}
		// The text is built as "<first>有米 | <second>米券" from lastLatitude and lastLongitude.
		String txt = MyUtil.formatDouble(AppConstants.lastLatitude) + "有米";
		txt = txt + " | " + MyUtil.formatDouble(AppConstants.lastLongitude) + "米券";
		MyUtil.setTextSafe(balanceText, txt);
	}

	/* 个人信息更新广播的接收器 */
	public class MineReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			KJLoger.log(logTag, " 收到广播：action=" + intent.getAction());

			final String action = intent.getAction();
			switch (action) {
				case "broadcast_action_update_nickName"://更改昵称广播
					updateNicknameText();
					break;
				case "broadcast_action_update_money":
					updateBalanceText();
					break;
				// The cart-count and buy-history actions are registered but deliberately do
				// nothing.
				case "broadcast_action_update_cart_count":
					break;
				case "broadcast_action_update_buy_history":
					break;
				case "broadcast_action_update_favirate":
					// Clearing the flag here stops onResume from redrawing the same count again.
					if (AppConstants.favoriteCountChanged) {
						AppConstants.favoriteCountChanged = false;
					}
					collectionCountText.setText("" + AppConstants.userFavoriteCount);
					break;
				case "broadcast_action_update_follow": //更新用户关注
					KJLoger.log(logTag, "收到广播：User_follow=" + AppConstants.userFollowCount);
					attentionCountText.setText("" + AppConstants.userFollowCount);

					break;
				default:
					break;
			}
		}
	}

	public final void afterUserInfoUpdate() {

	}

	/* 请求消息总数并显示 */
	public final void requestMessageCount() {
		// Without the loggedIn flag the total is shown as "0" and no request is made.
		if (!AppConstants.loggedIn) {
			messageTotalText.setText("0");
			return;
		}
		// Built on demand and released after every reply, so each call works with a fresh
		// instance.
		if (http == null) {
			http = new BaseHttp();
		}
		String userId = AppConstants.currentUserId;
		// Falls back to defaultUserId when currentUserId is null or empty.
		http.addParam("userId", userId != null && !userId.isEmpty() ? AppConstants.currentUserId : AppConstants.defaultUserId);
		http.requestWithDefaultParams(ApiUrls.messageCountUrl, new HttpCallBack() {
			@Override
			public void onFailure(int errorNo, String strMsg) {
				super.onFailure(errorNo, strMsg);
				KJLoger.log(logTag, "请求消息总数失败：errorNo=" + errorNo + " strMsg= " + strMsg);
				// Both the failure path and the success path release and null the request object.
				if (http != null) {
					http.f();
					http = null;
				}
			}

			@Override
			public void onSuccess(String t) {
				super.onSuccess(t);
				KJLoger.log(logTag, "请求消息总数：t=" + t);
				try {
					JSONObject object = new JSONObject(t);
					// The total is shown only when state is 100. Other states and unparseable
					// bodies leave the previous text.
					if (object.getInt("state") == 100) {
						String data = object.getString("data");
						if (data != null) {
							messageTotalText.setText("" + data);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (http != null) {
					http.f();
					http = null;
				}
			}
		});
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		KJLoger.log(logTag, "hidden=" + hidden);
		// Updated before the super call, so pageShow already holds the new visibility when the
		// base class handles the change.
		pageShow = !hidden;
		KJLoger.log(logTag, "pageShow=" + pageShow);
		super.onHiddenChanged(hidden);
		// Each time the tab is shown again, the login state is re-checked and a message-count
		// request is broadcast.
		if (!hidden) {
			requestUserState();
			sendJPushGetCountBC();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (http != null) {
			http.f();
			http = null;
		}
		if (receiver != null) {
			// Uses getActivity, so it depends on the fragment still being attached when the view
			// is destroyed.
			getActivity().unregisterReceiver(receiver);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onPause() {
		super.onPause();
		KJLoger.log(logTag, "onPause");

	}

	@Override
	public void onResume() {
		super.onResume();

		KJLoger.log(logTag, "onResume isResumed()=" + isResumed());
		// favoriteCountChanged is consumed once: it is cleared and the collection count is redrawn. The
		// favorite broadcast also clears it.
		if (AppConstants.favoriteCountChanged) {
			AppConstants.favoriteCountChanged = false;
			if (collectionCountText != null) {
				collectionCountText.setText("" + AppConstants.userFavoriteCount);
			}

		}
		sendJPushGetCountBC();

	}


	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}

	/**
	 * 检查网络与登录状态
	 */
	public final boolean canProceed() {
		// The network check comes first and shows its own toast, so checkLogin is only reached
		// while online.
		if (hasNoNetwork()) {
			return false;
		}
		if (!checkLogin()) {
			return false;
		}
		return true;
	}

	@Override
	public void onChangeJPushMessage(int mJpushCount) {
		super.onChangeJPushMessage(mJpushCount);

		KJLoger.log(logTag, "收到message:" + mJpushCount);


		// When logged out the badge is hidden whatever the count. When logged in, the count is
		// passed to setBadgeCount.
		if (!AppConstants.loggedIn) {
			MyUtil.setVisibilityIfChanged(messageCountText, View.GONE);
		} else {
			MyUtil.setBadgeCount(messageCountText, mJpushCount);
		}
	}

	/**
	 * 判断是否有网络，没有时提示
	 */
	public final boolean hasNoNetwork() {
		// Returns true when there is no network, so callers read it as a reason to stop.
		boolean hasNetwork = MyUtil.isNetworkAvailable(getActivity());
		if (!hasNetwork) {
			MyUtil.showToast(getActivity(), R.string.no_intnet_tips);
			return true;
		}
		return false;
	}

	@Override
	public void onUpdateVip() {
		super.onUpdateVip();
		requestUserState();
	}

	/**
	 * 进行统计动画
	 */
	public final void playViewAnimation(View vew) {
		MyUtil.applyScaledLayout(getActivity(), vew, 0, 100, 1);
	}

	@Override
	public void onScroll(int y, boolean isTop) {
		// Alpha grows one-for-one with the scroll offset. Example: y = 50 gives alpha 50, and
		// offsets of 139 or more give 255, which is fully opaque.
		if (y < 10) {
			headView.getBackground().setAlpha(0);
		} else if (y > 11 && y < 139) {
			headView.getBackground().setAlpha(1 * y);
		} else {
			headView.getBackground().setAlpha(255);
		}
	}

}
