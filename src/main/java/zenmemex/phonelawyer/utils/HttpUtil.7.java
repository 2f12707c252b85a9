package zenmemex.phonelawyer.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;

import app.common.ApiUrls;
import app.common.PayState;
import callbacks.HttpCallback;
import app.config.AppConstants;
import java.util.HashMap;
import java.util.Map;
import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.activitys.ActCaseDetail;
import zenmemex.phonelawyer.allbean.BaseBean;
import zenmemex.phonelawyer.allbean.CheckBalance;
import zenmemex.phonelawyer.allbean.GiftBean;
import zenmemex.phonelawyer.allbean.IntegerStateBean;
import zenmemex.phonelawyer.allbean.LoginEntity;
import zenmemex.phonelawyer.allbean.Result;
import zenmemex.phonelawyer.allbean.ShareAModel;
import zenmemex.phonelawyer.allbean.WechatPayInfo;
import zenmemex.phonelawyer.allbean.serch.CaseBean;
import zenmemex.phonelawyer.sa.SaEventTracker;
import zenmemex.phonelawyer.vip.entity.VipInfo;
import app.util2.ActivityHttpCallBack;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.utils.KJLoger;
import org.kymjs.kjframe.utils.PreferenceHelper;

public class HttpUtil {
	public static String TAG = "--HttpUtil--";

	/**
	 * 保存用户地址信息
	 */
	public static void saveUserAddress(final String address,
			final Activity activity, final HttpCallback callback) {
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
						KJLoger.f(HttpUtil.getTag(), "--用户信息保存---" + t);
						JSONTokener tx = new JSONTokener(t);
						try {
							JSONObject json = (JSONObject) tx.nextValue();
							// state arrives as a string and is parsed; a non-numeric value throws
							// NumberFormatException, which the JSONException catch does not
							// handle.
							int state = Integer.parseInt(json.getString("state"));
							if (state == 100) {
								boolean result = json.getBoolean("data");
								if (result) {
									if (callback != null) {
										callback.onSuccess(true);
									}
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
						// Runs after both the success and the JSON-error paths, so f() is called
						// once per response whatever the parse outcome.
						if (httpRequest != null) {
							httpRequest.f();
						}
					}

					@Override
					public void onFailure(int errorNo, String strMsg) {
						KJLoger.f(HttpUtil.getTag(), "--用户信息保存失败---" + strMsg);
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
				// The early return fires when the message is non-empty, so a toast is only
				// attempted with an empty or null message; a server message is never shown here.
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
		final BaseHttp httpRequest = new BaseHttp();
		httpRequest.addParam("id", AppConstants.currentUserId);
		httpRequest.addParam("token", AppConstants.currentToken);
		// A sex of 0 means "unchanged" here: the field is left out of the request, and the empty
		// text it maps to is not written locally either.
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
						KJLoger.f(HttpUtil.getTag(), "--用户信息保存---" + t);
						JSONTokener tx = new JSONTokener(t);
						try {
							JSONObject json = (JSONObject) tx.nextValue();
							int state = Integer.parseInt(json.getString("state"));
							if (state == 100) {
								boolean result = json.getBoolean("data");
								if (result) {
									// The callback gets nickName and the sex text before the local
									// copies are updated, so a listener reading preferences during
									// the callback still sees the old values.
									String strSex = PayState.getSexText(sex);
									if (callback != null) {
										callback.onSuccess(nickName, strSex);
									}
									// getSexText's result is used without a null check; when it is
									// non-empty it is stored both in preferences and in
									// AppConstants.cachedNote, so the two stay in step.
									if (!strSex.isEmpty()) {
										PreferenceHelper.j(activity,
												"UserInfo", "User_sex",
												strSex);
										AppConstants.cachedNote = strSex;
									}
									if (nickName != null) {
										PreferenceHelper.j(activity,
												"UserInfo",
												"Usr_nikeName", nickName);
										AppConstants.cachedArtist = nickName;
									}
									// The broadcast and toast are sent even when only sex changed;
									// receivers cannot tell which field was saved.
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
						KJLoger.f(HttpUtil.getTag(), "--用户信息保存失败---" + strMsg);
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
		final BaseHttp httpRequest = new BaseHttp();
		try {
			// The URL is built as base + type + "/" + docid with no encoding, so both values must
			// already be path-safe; a null becomes the text "null".
			httpRequest.request(ApiUrls.SHARE_A_DETAIL_URL + type + "/" + docid, null, false,new HttpCallBack() {

				@Override
				public void onFailure(int errorNo, String strMsg) {
					if (null != httpRequest) {
						httpRequest.f();
					}
					if (callback != null) {
						callback.onFailure(errorNo, strMsg);
					}
					KJLoger.f(HttpUtil.getTag(), "getDiscribe：errorNo=" + errorNo + " strMsg=" + strMsg);
				}

				@Override
				public void onSuccess(String strMsg) {
					KJLoger.f(HttpUtil.getTag(), "getShareA：json=" + strMsg);
					if (null != httpRequest) {
						httpRequest.f();
					}
					// A null body or a null Gson result returns silently, so the caller gets
					// neither onSuccess nor onFailure in that case.
					if (strMsg == null) return;
					Gson gson = new Gson();
					ShareAModel Result = gson.fromJson(strMsg, ShareAModel.class);
					if (Result == null) return;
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
			// The JSON is built from map.toString(), which gives {key=value, ...}, not JSON; if
			// parsing throws, the empty catch leaves params without a body and the request is
			// still sent.
			JSONObject jsonObject = new JSONObject(map.toString());
			params.putJsonParams(jsonObject.toString());
		} catch (Exception e) {
		}
		// The log prints the map, not the params actually sent.
		KJLoger.f(TAG, "checkBalance params.toString = " + map.toString());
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
				KJLoger.f(HttpUtil.getTag(), "checkBalance请求失败:" + strMsg);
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
				KJLoger.f(HttpUtil.getTag(), "checkBalance = " + strMsg);
				if (null != httpRequest) {
					httpRequest.f();
				}
				Gson gson = new Gson();
				CheckBalance response = gson.fromJson(strMsg, CheckBalance.class);
				if (response == null) return;
				if (callback != null) {
					// Nothing is reported when callback is null, including the 403 account-lost
					// dialog, which is shown only when a callback exists.
					if (response.isSuccess()) {
						callback.onSuccess(response);
					} else {
						int statae = response.getState();
						// On 403 the callback gets no onFailure; the account-lost dialog is the
						// only outcome.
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
		final BaseHttp httpDetail = new BaseHttp();
		BaseParams params = new BaseParams();
		httpDetail.request(ApiUrls.SHARE_CONFIG_URL, params, false,
				new ActivityHttpCallBack(activity) {

					@Override
					public void onSuccess(String t) {
						KJLoger.f(HttpUtil.getTag(), "getShreDetail：json=" + t);
						try {
							JSONObject json = new JSONObject(t);
							int state = json.getInt("state");
							if (state == 100) {
								String data = json.getString("data");
								// getString throws rather than returning null for a missing key,
								// so this check does not guard a missing "data"; that case ends in
								// the catch.
								if (data == null)
									return;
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
							// Failure is reported through onSuccess(Boolean.FALSE), so callers
							// must treat that call as the error path.
							callback.onSuccess(Boolean.FALSE);
						}
						KJLoger.f(HttpUtil.getTag(), "addScanHistory：errorNo=" + errorNo + " strMsg=" + strMsg);
					}
				});
	}

	/**
	 * 检测是否存在coupon卡包
	 */
	public static void checkCouponAccount(final Context context, final HttpCallback callback) {
		if (!MyUtil.isNetworkConnected(context)) {
			return;
		}
		// The context is cast to Activity; passing any other Context throws ClassCastException.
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
				// A failed login check ends with onFinish only, so callers see start then finish
				// with no result.
				if (callback != null) {
					callback.onFinish();
				}
			}

			@Override
			public void onSuccess(boolean result) {
				super.onSuccess(result);
				// When login is not confirmed, the coupon request is skipped and the caller gets
				// no further call.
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
					KJLoger.f(HttpUtil.getTag(), "checkConponAccount 参数：" + object.toString());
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
							KJLoger.f(HttpUtil.getTag(), " checkConponAccount onFailure：errorNo:" + errorNo + "  strMsg=" + strMsg);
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
							KJLoger.f(HttpUtil.getTag(), " checkConponAccount：json:" + strMsg);
							// Result.fromJson is used without a null check; a null result or a
							// data object that is not a BaseBean fails here.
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
				KJLoger.f(HttpUtil.getTag(), " getVipData：json:" + strMsg);
				Gson gson = new Gson();
				VipInfo result = gson.fromJson(strMsg, VipInfo.class);
				// A null parse sends no callback at all; a null data field is passed on as null.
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
				KJLoger.f(HttpUtil.getTag(), " exchangeCoupon onFailure：errorNo:" + errorNo + "  strMsg=" + strMsg);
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
				KJLoger.f(HttpUtil.getTag(), " checkCoupon：json:" + strMsg);
				Gson gson = new Gson();
				IntegerStateBean result = gson.fromJson(strMsg, IntegerStateBean.class);
				// result may be null when the body is empty, and it is passed through as is.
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
		final BaseHttp http = new BaseHttp();
		http.addParam("userId", AppConstants.currentUserId);
		http.requestWithDefaultParams(ApiUrls.UPDATE_PERCENT_URL, new HttpCallBack(){

			@Override
			public void onFailure(int errorNo, String strMsg) {
				if (null != http) {
					http.f();
				}
				KJLoger.f(HttpUtil.getTag(),"updatePercent：errorNo=" + errorNo + " strMsg=" + strMsg);
			}

			@Override
			public void onSuccess(String strMsg) {
				KJLoger.f(HttpUtil.getTag(),"getWebData：json=" +strMsg);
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
		if (!MyUtil.isNetworkConnected(context)) {
			if (callback != null) {
				// Offline is reported as onSuccess with an empty string, so callers must tell that
				// apart from a real result.
				callback.onSuccess("");
			}
			return;
		}
		// The callback, intent and request code are handed to PurchaseStatusCallback, which acts
		// on the login check's result.
		HttpUtil.checkLoginState((Activity) context, new PurchaseStatusCallback(callback, intent, requestCode, context));
	}

	/**
	 * 微信预支付订单信息
	 */
	public static void requestWechatPrepay(final String id, final String custom, final Activity activity, final boolean isProduct, final HttpCallback callback) {
		final BaseHttp http = new BaseHttp();
		http.addParam("token", AppConstants.currentToken);
		http.addParam("userId", AppConstants.currentUserId);
		// Platform is always sent as "2" on every prepay request.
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

			@Override
			public void onFailure(int errorNo, String strMsg) {
				MyUtil.showToast(activity, R.string.http_request_error);
				KJLoger.f(HttpUtil.getTag(), " 预支付请求失败：errorNo=" + errorNo + "  strMsg = " + strMsg);
				if (null != http) {
					http.f();
				}
			}

			@Override
			public void onSuccess(String json) {
				KJLoger.f(HttpUtil.getTag(), " 微信预支付订单信息：json = " + json);
				Gson gson = new Gson();
				WechatPayInfo result = gson.fromJson(json,
						WechatPayInfo.class);
				// result is not null-checked, so an empty body throws here and f() at the end is
				// skipped.
				if (result.isSuccess()) {
					WechatPayInfo payInfo = result.getData();
					if (callback != null) {
						callback.onSuccess(payInfo);
					}
				} else {
					// 403 means the session is no longer valid; the account-lost dialog replaces
					// the usual error toast.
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
		final BaseHttp http = new BaseHttp();
		http.addParam("id", id);
		http.requestWithDefaultParams(ApiUrls.CHECK_JOURNAL_URL, new ActivityHttpCallBack(activity) {
			@Override
			public void onSuccess(String t) {
				KJLoger.f(HttpUtil.getTag(), "checkJournal：json=" + t);
				try {
					JSONObject json = new JSONObject(t);
					int state = json.getInt("state");
					if (state == 100) {
						// A non-100 state reaches neither callback path, while a network failure
						// reports false.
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
					// A request failure is treated as "no permission needed" by reporting false
					// through onSuccess.
					callback.onSuccess(Boolean.FALSE);
				}
				KJLoger.f(HttpUtil.getTag(), "addScanHistory：errorNo=" + errorNo + " strMsg=" + strMsg);
			}
		});
	}
}
