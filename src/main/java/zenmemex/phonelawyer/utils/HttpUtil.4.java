package zenmemex.phonelawyer.utils;

import app.common.ApiUrls;
import callback.HttpCallback;
import app.config.AppConstants;
import app.data.DbManager;
import app.data.LocalDbHelper;
import app.member.MemberInfo;
import app.util2.ActivityHttpCallBack;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Base64;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import zenmemex.phonelawyer.AiFaApplication;
import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.allbean.AddCouponBean;
import zenmemex.phonelawyer.allbean.InvoiceDetailModel;
import zenmemex.phonelawyer.allbean.LoginParams;
import zenmemex.phonelawyer.allbean.MyBook;
import zenmemex.phonelawyer.allbean.Order;
import zenmemex.phonelawyer.allbean.RecodeModel;
import zenmemex.phonelawyer.sa.LoginType;
import zenmemex.phonelawyer.sa.MemberGrade;

import org.geometerplus.android.fbreader.dingcoustom.entity.BookNoteResponse;
import org.geometerplus.android.fbreader.dingcoustom.entity.MyNote;
import org.geometerplus.fbreader.book.Bookmark;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.utils.FileUtils;
import org.kymjs.kjframe.utils.KJLoger;
import org.kymjs.kjframe.utils.PreferenceHelper;

/**
 * Http请求相关工具类
 */
public class HttpUtil {
	public static String TAG = "--HttpUtil--";
	public static final List<String> RESOURCE_TYPES = Arrays.asList(new String[]{"book", "article", "journal", "series", "author",
			"material", "paper", "case", "law", "columns", "order", "masterplate/detail", "masterplate/source",
			"masterplateSource", "masterplate"});

	public static void getInvoiceDetail(Context context, String id, HttpCallback callback) {
		BaseHttp request = new BaseHttp();
		request.addParam("userId", AppConstants.currentUserId);
		request.addParam("token", AppConstants.currentToken);
		request.addParam("id", id);
		// On failure only a log line is written and the callback is not invoked. Callers waiting
		// on it get no signal.
		request.requestWithDefaultParams(ApiUrls.INVOICE_DETAIL, new HttpCallBack() {
			@Override
			public void onFailure(int errorNo, String strMsg) {
				if (request != null) {
					request.f();
				}
				KJLoger.f(TAG, "getInvoiceDetail：errorNo=" + errorNo + " strMsg=" + strMsg);
			}

			@Override
			public void onSuccess(String json) {
				KJLoger.f(TAG, "getInvoiceDetail：json=" + json);
				// Gson returns null for an empty body, so the callback can receive null.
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
	 * Reports reading progress for goodsId, but only while AppConstants.isFirstRun is true;
	 * otherwise nothing is sent.
	 */
	public static void updatePercent(String goodsId, String paperId, int ccType, String percentage, boolean isUpdate) {
		if (!AppConstants.isFirstRun) return;
		BaseHttp request = new BaseHttp();
		request.addParam("token", AppConstants.currentToken);
		request.addParam("userId", AppConstants.currentUserId);
		request.addParam("goodsId", goodsId);
		if (MyUtil.isNotEmpty(paperId)) {
			request.addParam("paperId", paperId);
			// With a paperId, the same percentage value is sent both as "time" and, if non-empty,
			// as "percent".
			request.addParam("time", percentage);// 阅读进度
		}
		if (MyUtil.isNotEmpty(percentage)) {
			request.addParam("percent", percentage);
		}
		request.addParam("type", ccType);
		KJLoger.f(TAG, "updatePercent：percent=" + percentage);
		request.requestWithDefaultParams(ApiUrls.UPDATE_PERCENT, new HttpCallBack() {
			@Override
			public void onFailure(int errorNo, String strMsg) {
				if (request != null) {
					request.f();
				}
				KJLoger.f(TAG, "updatePercent：errorNo=" + errorNo + " strMsg=" + strMsg);
			}

			@Override
			public void onSuccess(String json) {
				if (request != null) {
					request.f();
				}
				KJLoger.f(TAG, "updatePercent：json=" + json);

				try {
					JSONTokener jsonTokener = new JSONTokener(json);
					JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
					// Integer.parseInt throws NumberFormatException if state is not numeric. Only
					// JSONException is caught, so that error escapes the callback.
					int state = Integer.parseInt(jsonObject.getString("state"));
					if (state == 403) {  // 用户账号冲突---被挤下线
						MyUtil.showAccountLostDialog(AiFaApplication.getInstance().currentActivity());
						// On 403 the return skips the history-status reset and the broadcast
						// below. Every other state, and any JSON error, still runs them when
						// isUpdate is set.
						return;
					}
				} catch (JSONException jsonE) {
					jsonE.printStackTrace();
				}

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
	 * Asks for the last-read paper of goodsId. A non-zero time is written to the local read
	 * database before the callback gets the paperId. The callback fires only for state 100 and a
	 * non-empty paperId, and never on failure.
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
				KJLoger.f(TAG, "getLastReadPaperId：errorNo=" + errorNo + " strMsg=" + strMsg);
			}

			@Override
			public void onSuccess(String json) {
				KJLoger.f(TAG, "getLastReadPaperId：json=" + json);

				try {
					JSONObject jsonObj = new JSONObject(json);
					if (jsonObj.getInt("state") == 100) {
						String data = jsonObj.getString("data");
						if (MyUtil.isNotEmpty(data)) {
							JSONObject dataJson = new JSONObject(data);
							String paperId = dataJson.getString("paperId");
							int time = dataJson.getInt("time");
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
	 * Refreshes only when not logged in and isFirstRun is set.
	 */
	public static void refreshAccountIfNeeded(Activity activity, HttpCallback callback) {
		if (!AppConstants.isLoggedIn && AppConstants.isFirstRun) {
			refreshAccount(activity, callback);
		}
	}

	public static String getTag() {
		return TAG;
	}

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

				KJLoger.f(TAG, " PAGE_GET_SETINFO：json:" + json);

				// An empty response body ends processing silently; the callback's onSuccess is not
				// called, though onFinish still is.
				if (MyUtil.isEmptyValue(json)) return;

				try {
					JSONObject jsonObject_1 = new JSONObject(json);
					String data = jsonObject_1.getString("data");
					if (data == null) return;
					JSONObject jsonObject_2 = new JSONObject(data);
					JSONArray cellList = jsonObject_2.getJSONArray("cellList");
					if (null == cellList || cellList.length() <= 0)
						return;
					// Only the first row of cellList is searched. The first entry with order 6
					// supplies the push text, and later ones are ignored.
					JSONArray jsonArray = cellList.getJSONArray(0);
					if (null == jsonArray || jsonArray.length() <= 0)
						return;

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
	 * The caller supplies the request and params; this method only posts the form and releases the
	 * request. With no network it shows a toast and returns without calling the callback.
	 */
	public static void uploadAvatarRequest(BaseHttp request, BaseParams params, final Activity activity, final HttpCallback callback) {
		if (!MyUtil.isNetworkConnected(activity)) {
			MyUtil.showToast(activity, R.string.no_intnet_tips);
			return;
		}
		request.postForm(ApiUrls.UPLOAD_AVATAR, params, false, new ActivityHttpCallBack(activity) {
			@Override
			public void onFailure(int errorNo, String strMsg) {
				KJLoger.f(TAG, "==头像上传失败==errorNo = " + errorNo
						+ " strMsg = " + strMsg);
				if (request != null) {
					request.f();
				}
			}

			@Override
			public void onSuccess(String json) {
				KJLoger.f(TAG, "===头像上传信息====" + json);

				JSONTokener jsonTokener = new JSONTokener(json);
				JSONObject jsonObject;
				try {
					jsonObject = (JSONObject) jsonTokener.nextValue();
					int state = Integer.parseInt(jsonObject.getString("state"));
					if (state == 100) { // 修改成功
						String data = jsonObject.getString("data");
						// getString never returns null (it throws instead), so this check does not
						// fire. On success the new icon URL is cached in memory and in preferences
						// before the callback runs.
						if (data == null) return;
						AppConstants.cachedArtist = data;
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

	public static String getLoginKey(int type, LoginType loginType, String secretKey) {
		return buildLoginKey(type, loginType, secretKey);
	}

	public static void getLimitGoods(Context context, String goodsList, HttpCallback callback) {
		BaseHttp request = new BaseHttp();
		BaseParams params = null;
		try {
			Map<String, Object> map = new HashMap<>();
			map.put("userId", AppConstants.currentUserId);
			map.put("goodsList", goodsList);
			// map.toString() gives "{userId=..., goodsList=...}", which is not JSON; the JSON
			// parse depends on JSONObject's lenient tokenizer. Values holding commas, braces or
			// "=" change how it parses.
			JSONObject object = new JSONObject(map.toString());
			params = new BaseParams();
			params.putJsonParams(object.toString());
			KJLoger.f(TAG, " getLimit请求参数：" + object.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// If the JSON step threw, params is still null here and the request is sent with it.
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
				KJLoger.f(TAG, " getLimitGoods：json:" + json);
				if (request != null) {
					request.f();
				}
				if (callback != null) {
					callback.onSuccess(json);
				}
			}
		});
	}

	public static void uploadAvatarBitmap(final Activity activity, Bitmap bitmap, final HttpCallback callback) {
		if (!MyUtil.isNetworkConnected(activity)) {
			MyUtil.showToast(activity, R.string.no_intnet_tips);
			return;
		}

		KJLoger.f(TAG, "==头像上传==");

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Compresses to JPEG at quality 90, then Base64 encodes with DEFAULT flags, which inserts
		// line breaks every 76 characters. The result is sent as a string field inside JSON.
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
			KJLoger.f(TAG, " 上传图片的参数  ： id " + AppConstants.currentUserId);
			params.putJsonParams(jsonObj.toString());
			request.requestWithParams(ApiUrls.UPLOAD_AVATAR, params, false, new ActivityHttpCallBack(activity) {
				@Override
				public void onFailure(int errorNo, String strMsg) {
					KJLoger.f(TAG, "==头像上传失败==errorNo = " + errorNo
							+ " strMsg = " + strMsg);
					if (request != null) {
						request.f();
					}
				}

				@Override
				public void onSuccess(String json) {
					KJLoger.f(TAG, "===头像上传信息====" + json);
					JSONTokener jsonTokener = new JSONTokener(json);
					JSONObject jsonObject;
					try {
						jsonObject = (JSONObject) jsonTokener.nextValue();
						int state = Integer.parseInt(jsonObject
								.getString("state"));
						if (state == 100) { // 修改成功
							String data = jsonObject.getString("data");
							// As above, getString never yields null here.
							if (data == null) return;
							AppConstants.cachedArtist = data;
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
		// Closing a ByteArrayOutputStream has no effect, but it is closed regardless of upload
		// outcome. The upload already holds its own copy of the bytes.
		try {
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void login(Context context, LoginParams loginParams) {
		doLogin(context, loginParams);
	}

	/**
	 * Codes 1–3 all map to PHONE. Unknown codes return null, so callers must handle null.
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

	public static void uploadAvatarUri(final Activity activity, Uri uri, final HttpCallback callback) {
		KJLoger.f(TAG, "==头像上传==");
		BaseHttp request = new BaseHttp();
		BaseParams params = new BaseParams();
		params.putGet("id", AppConstants.currentUserId);
		try {
			// The whole file is read into memory before upload. The descriptor is closed only on a
			// successful response, so failure paths leave it open. The FileInputStream is never
			// closed separately.
			final ParcelFileDescriptor descriptor = activity.getContentResolver()
					.openFileDescriptor(uri, "r");
			FileInputStream input = new FileInputStream(descriptor.getFileDescriptor());
			byte[] bs = FileUtils.input2byte(input);
			params.put("file", bs);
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
						KJLoger.f(TAG, "上传异常2：" + (e == null ? "" : e.toString()));
					}
				}
			});
		} catch (Exception e) {
			// Any open or read error is only logged; the caller's callback is not told.
			KJLoger.f(TAG, "上传异常1：" + (e == null ? "" : e.toString()));
		}
	}

	public static void recordReadHistory(final Context context, RecodeModel record, int readType, boolean isLogin, boolean needQueryAttach) {
		saveReadHistory(context, record, readType, isLogin, needQueryAttach);
	}

	/**
	 * A null member or any level other than 1 or 2 counts as NORMAL.
	 */
	public static MemberGrade getMemberGrade(MemberInfo memberInfo) {
		MemberGrade userGrade = MemberGrade.NORMAL;
		if (memberInfo == null) {
			return userGrade;
		}

		switch (memberInfo.getLevel()) {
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
	 * The file is attached as-is, with the user id sent as a query parameter.
	 */
	public static void uploadAvatarFile(final Activity activity, File file, HttpCallback callback) {
		KJLoger.f(TAG, "==头像上传==");
		BaseHttp request = new BaseHttp();
		BaseParams params = new BaseParams();
		params.putGet("id", AppConstants.currentUserId);
		params.put("file", file);
		uploadAvatarRequest(request, params, activity, callback);
	}

	/**
	 * isReplace is sent as the boolean flag. The full response is parsed into AddCouponBean
	 * without checking its state; interpreting it is left to the caller.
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
				KJLoger.f(TAG, " addCoupon：json:" + json);
				AddCouponBean couponBean = new Gson().fromJson(json, AddCouponBean.class);
				if (callback != null) {
					callback.onSuccess(couponBean);
				}
			}

			@Override
			public void onFailure(int errorNo, String strMsg) {
				super.onFailure(errorNo, strMsg);
				KJLoger.f(TAG, " onFailure：errorNo:" + errorNo + "  strMsg=" + strMsg);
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
	 * Returns null for a null list. A non-numeric id stops the loop at that entry, so the result
	 * holds only the ids before it. The logged size is the input size, not the result size.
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
		KJLoger.f(TAG, "getIdList.size = " + list.size());
		return orderIdList;
	}

	/**
	 * 上传划线或笔记
	 */
	public static void uploadBookNote(final Bookmark bookmark, final int type, final String dbMainId, MyBook curBook, final HttpCallback callback) {
		BaseHttp request = new BaseHttp();
		request.addParam("addTime", MyUtil.formatDate(bookmark.getCreationTimestamp(), "yyyy-MM-dd HH:mm:ss"));
		Integer notSet = -1;
		request.addParam("chapterCount", notSet);
		request.addParam("chapterLocation", notSet);
		request.addParam("chapterName", bookmark.getChapterName());
		request.addParam("client", 1);
		request.addParam("content", type == 1 ? bookmark.getText() : bookmark.getOriginalText()); // 划线内容或者原文
		if (type == 1) {// 划线
			request.addParam("note", "-1");
		} else {
			String bookmarkText = bookmark.getText();
			String noteText = "";
			// The note text is whatever follows the first "@@@" in the bookmark text, e.g.
			// "quote@@@my note" gives "my note". Text without the marker, or with nothing after
			// it, sends an empty note.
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

		// stringLength is left out entirely when the chosen text is null, although content is
		// still sent.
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
		request.addParam("uid", bookmark.getUid());
		request.addParam("userId", AppConstants.currentUserId);
		request.requestWithDefaultParams(ApiUrls.UPLOAD_BOOK_NOTE, new HttpCallBack() {
			@Override
			public void onSuccess(String json) {
				super.onSuccess(json);
				KJLoger.f(TAG, "划线笔记请求数据 t = " + json);
				BookNoteResponse head = new Gson().fromJson(json, BookNoteResponse.class);
				// A null parse result returns before request.f() is called, so that request is not
				// released on this path.
				if (head == null)
					return;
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
				KJLoger.f(TAG, "划线笔记失败：errNo = " + errorNo + "strMsg = " + strMsg);
				if (callback != null) {
					callback.onFailure(errorNo, strMsg);
				}
				if (request != null) {
					request.f();
				}
			}
		});
	}
}
