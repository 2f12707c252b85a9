/*
 * Turns user actions and app models into Sensors Analytics events. Most track methods fill a fresh
 * JSONObject with named properties and hand it to track2, which sends it under one event name.
 * Numeric type codes go through MyUtil.getTypeName, and enums go through the get...Text lookups.
 * The helpers at the bottom turn prices into numbers and author, tag and title lists into
 * JSONArrays, giving 0, null or an empty array on missing input. registerPlatformProperties stores
 * super properties in the SDK, and getMergedProperties reads them back merged with the SDK's
 * preset properties. Besides the models passed in, the only state read is AppConstants login
 * flags, the current user id and the local search-history database.
 */
package zenmemex.phonelawyer.sa;

import app.config.AppConstants;
import app.data.DbManager;
import app.data.LocalDbHelper;
import event.ClickEvent;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.umeng.socialize.ShareAction;

import java.util.Iterator;
import java.util.List;

import zenmemex.phonelawyer.allbean.ActivityInfoBean;
import zenmemex.phonelawyer.allbean.Author;
import zenmemex.phonelawyer.allbean.Book;
import zenmemex.phonelawyer.allbean.FavoriateModel;
import zenmemex.phonelawyer.allbean.MutilDetail;
import zenmemex.phonelawyer.allbean.SAMaterial;
import zenmemex.phonelawyer.allbean.ShareModel;
import zenmemex.phonelawyer.allbean.ShowModel;
import zenmemex.phonelawyer.allbean.TagEntity;
import zenmemex.phonelawyer.allbean.serch.CaseLawInfo;
import zenmemex.phonelawyer.utils.MyUtil;

import org.jetbrains.annotations.Nullable;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.utils.KJLoger;

/**
 * Every member is static, so the class is used without instances and keeps no per-call state.
 */
public class SaEventTracker {

    public static final boolean ENABLED = true;

    /**
     * Event names handed to the SDK. Some are shared: trackViewProductDetail and
     * trackViewMutilProductDetail both send viewProductDetail, and trackNoticeClick and
     * trackBannerClick both send mktClick.
     */
    public static final String APP_CLICK_EVENT = "$AppClick";
    public static final String LOGIN_PAGE_EVENT = "loginPage";
    public static final String CLICK_SIGNUP_EVENT = "clickSignup";
    public static final String LOGIN_EVENT = "login";
    public static final String CLICK_GET_VCODE_EVENT = "clickGetVCode";
    public static final String SIGNUP_EVENT = "Signup";
    public static final String VIEW_PRODUCT_DETAIL_EVENT = "viewProductDetail";
    public static final String VIEW_READING_EVENT = "viewReading";
    public static final String READING_DEMO_EVENT = "readingDemo";
    public static final String CLICK_SHARE_EVENT = "clickShare";
    public static final String START_SHARE_EVENT = "startShare";
    public static final String SHARE_SUCCEED_EVENT = "shareSucceed";
    public static final String CLICK_APP_SHARE_EVENT = "clickAPPShare";
    public static final String START_APP_SHARE_EVENT = "startAPPShare";
    public static final String SHARE_APP_SUCCEED_EVENT = "shareAPPSucceed";
    public static final String CLICK_SEARCH_TEXTBOX_EVENT = "clickSearchTextbox";
    public static final String SEARCH_EVENT = "search";
    public static final String SEARCH_RESULT_EVENT = "searchResult";
    public static final String RECHARGE_PAGE_EVENT = "rechargePage";
    public static final String CLICK_RECHARGE_BUTTON_EVENT = "clickRechargeButton";
    public static final String RECHARGE_EVENT = "recharge";
    public static final String BUTTON_CLICK_EVENT = "buttonClick";
    public static final String MKT_CLICK_EVENT = "mktClick";
    public static final String CASE_READING_EVENT = "caseReading";
    public static final String RULE_READING_EVENT = "ruleReading";

    /**
     * Property key for the product title, used by most events below.
     */
    public static String PRODUCT_NAME = "productName";

    /**
     * Sends the install event with the channel read from the manifest metadata. It catches every
     * Exception, so a failure while reading package info or calling the SDK never reaches the
     * caller. A null context yields a null channel name.
     */
    public static void trackAppInstall(Context mContext) {
        try {
            JSONObject properties = new JSONObject();
            String channelName = getChannelName(mContext);
            properties.put("DownloadChannel", channelName);
            SensorsDataAPI.sharedInstance().trackInstallation("AppInstall", properties);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Records the login page view with the entrance page, button and product that led to it. A
     * null saModel sends nothing. getPageType and getButtonName must be non-null, because the
     * lookups switch on them without a guard.
     */
    public static void trackLoginPage(SAModel saModel) {
        if (saModel == null) {
            return;
        }
        JSONObject properties;
        try {
            properties = new JSONObject();
            properties.put("loginEntrancePageType", getEntrancePageTypeText(saModel.getPageType()));
            // 登录入口页面名称
            properties.put("loginEntrancePageName", saModel.getPageName());
            // 登录入口按钮名称
            properties.put("loginEntranceButtonName", getButtonNameText(saModel.getButtonName()));
            // Converts the numeric resource type to its display name; every productFirstLevel
            // property in this class uses the same conversion.
            properties.put("productFirstLevel", MyUtil.getTypeName(saModel.getResType()));
            properties.put(PRODUCT_NAME, saModel.getProductName());
            track2(properties, LOGIN_PAGE_EVENT);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the same entrance fields as trackLoginPage, plus loginChannel. loginChannel is taken
     * from the enum's value field, not from getLoginTypeText.
     */
    public static void trackLogin(LoginType loginType, String mobileNumber, SAModel saModel) {
        if (saModel == null) {
            return;
        }

        // Binds the SDK to the mobile number as login id before the event is sent, so the event is
        // recorded under that id. This comes after the null check, so a null saModel also skips
        // the binding.
        SensorsDataAPI.sharedInstance().login(mobileNumber);

        JSONObject properties;
        try {
            properties = new JSONObject();
            properties.put("loginChannel", loginType.value);
            properties.put("loginEntrancePageType", getEntrancePageTypeText(saModel.getPageType()));
            properties.put("loginEntrancePageName", saModel.getPageName());
            properties.put("loginEntranceButtonName", getButtonNameText(saModel.getButtonName()));
            properties.put("productFirstLevel", MyUtil.getTypeName(saModel.getResType()));
            properties.put(PRODUCT_NAME, saModel.getProductName());
            track2(properties, LOGIN_EVENT);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 点击获取验证码
     */
    public static void trackGetVCode() {
        // No custom properties are added, so only the SDK's own and registered super properties go
        // with this event.
        track2(new JSONObject(), CLICK_GET_VCODE_EVENT);
    }

    /**
     * 点击注册按钮
     */

    public static void trackSignupClick(SAModel saModel) {
        // Sends the same entrance fields as the login events but under signup-prefixed keys; a
        // null model sends nothing.
        if (saModel == null) {
            return;
        }
        JSONObject properties;
        try {
            properties = new JSONObject();
            properties.put("signupEntrancePageType", getEntrancePageTypeText(saModel.getPageType()));
            properties.put("signupEntrancePageName", saModel.getPageName());
            properties.put("signupEntranceButtonName", getButtonNameText(saModel.getButtonName()));
            properties.put("productFirstLevel", MyUtil.getTypeName(saModel.getResType()));
            properties.put(PRODUCT_NAME, saModel.getProductName());
            track2(properties, CLICK_SIGNUP_EVENT);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 注册事件
     */

    public static void trackSignup(String mobileNumber, SAModel saModel) {
        // Differs from trackSignupClick only by the added mobile number and the event name.
        if (saModel == null) {
            return;
        }

        JSONObject properties;
        try {
            properties = new JSONObject();
            properties.put("mobileNumber", mobileNumber);
            properties.put("signupEntrancePageType", getEntrancePageTypeText(saModel.getPageType()));
            properties.put("signupEntrancePageName", saModel.getPageName());
            properties.put("signupEntranceButtonName", getButtonNameText(saModel.getButtonName()));
            properties.put("productFirstLevel", MyUtil.getTypeName(saModel.getResType()));
            properties.put(PRODUCT_NAME, saModel.getProductName());
            track2(properties, SIGNUP_EVENT);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the four ClickEvent fields unchanged. clickEvent must be non-null, since it is
     * dereferenced without a guard.
     */
    public static void trackButtonClick(ClickEvent clickEvent) {
        JSONObject properties;
        try {
            properties = new JSONObject();
            properties.put("tabTitle", clickEvent.getTabTitle());
            properties.put("moduleTitle", clickEvent.getModuleTitle());
            properties.put("buttonType", clickEvent.getButtonType());
            properties.put("buttonName", clickEvent.getButtonName());
            track2(properties, BUTTON_CLICK_EVENT);
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    /**
     * The product type code is reported by name, and bookList is reduced to an array of Chinese
     * titles, or null when it is empty.
     */
    public static void trackRechargePage(int preOrderProductType, String preOrderPaymentAmount, List<Book> bookList) {
        JSONObject properties;
        try {
            properties = new JSONObject();
            properties.put("preOrderProductType", MyUtil.getTypeName(preOrderProductType));
            properties.put("preOrderPaymentAmount", preOrderPaymentAmount);
            properties.put("preOrderProductName", getBookTitles(bookList));
            track2(properties, RECHARGE_PAGE_EVENT);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void trackRechargeClick(String rechargeOrderID, String buttonName, List<Book> bookList) {
        JSONObject properties;
        try {
            properties = new JSONObject();
            properties.put("rechargeOrderID", null);
            // The button id is attached only when the id is non-empty and differs from 100000001.
            if (!TextUtils.isEmpty(rechargeOrderID) && !rechargeOrderID.equals("100000001")) {
                properties.put("rechargeButtonID", rechargeOrderID);
            }
            // The yuan suffix is appended to the button name, so "30" is sent as "30元".
            properties.put("rechargeButtonName", buttonName + "元");
            properties.put("preOrderProductName", getBookTitles(bookList));
            track2(properties, CLICK_RECHARGE_BUTTON_EVENT);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports the payment outcome. failureReason and the order id are passed as given.
     * rechargeAmount becomes a number through parsePrice, so an empty or non-numeric amount is
     * sent as 0.
     */
    public static void trackRecharge(boolean isSuccessed, String failureReason, String rechargeOrderID, String preOrderPaymentAmount, int payWay, String rechargeAmount) {
        JSONObject properties;
        try {
            properties = new JSONObject();
            properties.put("isSuccessed", isSuccessed);
            properties.put("failureReason", failureReason);
            properties.put("rechargeOrderID", rechargeOrderID);
            properties.put("preOrderPaymentAmount", preOrderPaymentAmount);
            // Code 408 selects the first label; every other code, including unknown ones, gets the
            // second.
            properties.put("payWay", payWay == 408 ? "支付宝" : "微信");
            properties.put("rechargeAmount", parsePrice(rechargeAmount));
            track2(properties, RECHARGE_EVENT);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void trackSearchTextboxClick(int productFirstLevel) {
        JSONObject properties;
        try {
            properties = new JSONObject();
            // Codes 1 and 2 are reported under the same location as 239. For example, 2 is
            // rewritten to 239 and then looked up by name. Code 0 skips the lookup and gets the
            // home-page-top label.
            if (productFirstLevel == 2 || productFirstLevel == 1)
                productFirstLevel = 239;
            properties.put("searchTextboxLocation", productFirstLevel == 0 ? "主页顶部" : MyUtil.getTypeName(productFirstLevel));
            track2(properties, CLICK_SEARCH_TEXTBOX_EVENT);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the type name, keyword and product name exactly as the caller supplies them.
     */
    public static void trackSearchResult(int productFirstLevel, String searchKeyword, String productName) {
        JSONObject properties;
        try {
            properties = new JSONObject();
            properties.put("productFirstLevel", MyUtil.getTypeName(productFirstLevel));
            properties.put("searchKeyword", searchKeyword);
            properties.put(PRODUCT_NAME, productName);
            track2(properties, SEARCH_RESULT_EVENT);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only JSONException is caught, so a failure in the database or hot-word lookup propagates to
     * the caller.
     */
    public static void trackSearch(Context mContext, int productFirstLevel, String searchKeyword, boolean hasResult) {
        try {
            JSONObject properties = new JSONObject();
            properties.put("searchCategary", MyUtil.getTypeName(productFirstLevel));

            // Checks whether the keyword is already stored in the current user's search history.
            // The result therefore depends on whether the caller saves the keyword before or after
            // this call.
            boolean isHistoryWordUsed = LocalDbHelper.isSearchHistoryExists(DbManager.getInstance().getWritableDatabase(), AppConstants.currentUserId, searchKeyword);
            // Also reports whether the keyword counts as a recommended hot word according to
            // MyUtil.
            boolean isRecommendWordUsed = MyUtil.isHotWord(mContext, searchKeyword);

            properties.put("isHistoryWordUsed", isHistoryWordUsed);
            properties.put("isRecommendWordUsed", isRecommendWordUsed);
            properties.put("searchKeyword", searchKeyword);
            properties.put("hasResult", hasResult);
            track2(properties, SEARCH_EVENT);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports opening a book's detail page, together with the page the user came from (pre*
     * fields) and where the product was shown (banner, home page). A null book sends nothing.
     */
    public static void trackViewProductDetail(
            String preUrl,
            int preProductFirstLevel,
            String preProductName,
            String CP,
            String Series,
            boolean isBannerProduct,
            boolean isHPProduct,
            boolean isHPTrans,
            Book book,
            int productFirstLevel) {
        if (book == null) {
            return;
        }
        JSONObject properties;
        try {
            KJLoger.log("SA.", "viewProductDetail");
            properties = new JSONObject();
            properties.put("preUrl", preUrl);
            properties.put("preProductFirstLevel", MyUtil.getTypeName(preProductFirstLevel));
            properties.put("preProductName", preProductName);
            //book信息
            properties.put("productID", book.getId());
            properties.put(PRODUCT_NAME, book.getTitleCn());
            properties.put("productFirstLevel", MyUtil.getTypeName(productFirstLevel));
            // productPrice comes from the paper price and paymentPrice from the sale price. Both
            // go through parsePrice, so missing or malformed prices are reported as 0.
            properties.put("productPrice", parsePrice(book.getPaperPrice()));
            properties.put("paymentPrice", parsePrice(book.getPrice()));
            properties.put("isbn", book.getIsbn());
            // getTagNames returns null for a missing or empty tag list, while authors come back as
            // an array built by getAuthorNames.
            properties.put("labelName", getTagNames(book.getTagList()));
            properties.put("authorName", getAuthorNames(book));
            // Derived from the book's show icon flag through getProductActType.
            properties.put("productActType", getProductActType(book.getShow()));
            properties.put("CP", CP);
            properties.put("Series", Series);

            properties.put("isBannerProduct", isBannerProduct);
            properties.put("isHPProduct", isHPProduct);
            properties.put("isHPTrans", isHPTrans);
            KJLoger.log("SA.", "viewProductDetail---end");
            track2(properties, VIEW_PRODUCT_DETAIL_EVENT);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Multi-item variant that shares the viewProductDetail event name. It sends only id, title,
     * type, series and placement flags: no prices, authors, tags or pre-product fields.
     */
    public static void trackViewMutilProductDetail(
            String preUrl,
            String series,
            boolean isBannerProduct,
            boolean isHPProduct,
            boolean isHPTrans,
            MutilDetail detail,
            int productFirstLevel) {
        if (detail == null) {
            return;
        }
        JSONObject properties;
        try {
            properties = new JSONObject();
            properties.put("preUrl", preUrl);
            //多品种信息
            properties.put("productID", detail.getId());
            properties.put(PRODUCT_NAME, detail.getTitleCn());
            properties.put("productFirstLevel", MyUtil.getTypeName(productFirstLevel));
            properties.put("Series", series);
            properties.put("isBannerProduct", isBannerProduct);
            properties.put("isHPProduct", isHPProduct);
            properties.put("isHPTrans", isHPTrans);
            track2(properties, VIEW_PRODUCT_DETAIL_EVENT);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * List fields from the material go through toJsonArray, so missing lists arrive as empty
     * arrays. The date is formatted by MyUtil.formatDate.
     */
    public static void trackViewReading(
            String preUrl,
            String preUrlType,
            int preProductFirstLevel,
            String preProductName,
            boolean isHPProduct,
            boolean isHPTrans,
            SAMaterial material) {
        if (material == null) {
            return;
        }
        JSONObject properties;
        try {
            properties = new JSONObject();
            properties.put("preUrl", preUrl);
            properties.put("preUrlType", preUrlType);
            properties.put("preProductFirstLevel", MyUtil.getTypeName(preProductFirstLevel));
            properties.put("preProductName", preProductName);
            properties.put("viewCategry", material.getViewCategry());
            properties.put("viewFrom", material.getViewFrom());
            properties.put("viewAuthor", toJsonArray(material.getViewAuthor()));
            properties.put("viewDate", MyUtil.formatDate(material.getViewDate()));
            properties.put("viewKeywords", toJsonArray(material.getViewKeywords()));
            properties.put("viewName", material.getViewName());
            properties.put("isHPProduct", isHPProduct);
            properties.put("isHPTrans", isHPTrans);
            track2(properties, VIEW_READING_EVENT);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * preProductName and preProductFirstLevel are always sent as empty strings here; the remaining
     * fields are case attributes copied from the info object. A null info sends nothing.
     */
    public static void trackCaseReading(@Nullable CaseLawInfo.Info caseLawInfo, String preUrl, String preUrlType, boolean isHPProduct, boolean isHPTrans) {
        if (caseLawInfo == null) {
            return;
        }
        JSONObject properties;
        try {
            properties = new JSONObject();
            properties.put("preUrl", preUrl);
            properties.put("preUrlType", preUrlType);
            properties.put("preProductName", "");
            properties.put("preProductFirstLevel", "");
            properties.put("caseRefLevel", caseLawInfo.getCaseRefLevel());
            properties.put("caseReason", caseLawInfo.getCaseReason());
            properties.put("courtLevel", caseLawInfo.getCourtLevel());
            properties.put("caseRegion", caseLawInfo.getCaseRegion());
            properties.put("caseTime", caseLawInfo.getCaseTime());
            properties.put("caseProcedure", caseLawInfo.getCaseProcedure());
            properties.put("caseDocProperty", caseLawInfo.getCaseDocProperty());
            properties.put("caseName", caseLawInfo.getCaseName());

            properties.put("isHPProduct", isHPProduct);
            properties.put("isHPTrans", isHPTrans);
            track2(properties, CASE_READING_EVENT);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same Info type as trackCaseReading but reads its rule fields. Only ruleSubjectClass
     * is a list, and it is converted with toJsonArray.
     */
    public static void trackRuleReading(@Nullable CaseLawInfo.Info caseLawInfo, String preUrl, String preUrlType, boolean isHPProduct, boolean isHPTrans) {
        if (caseLawInfo == null) {
            return;
        }
        JSONObject properties;
        try {
            properties = new JSONObject();
            properties.put("preUrl", preUrl);
            properties.put("preUrlType", preUrlType);
            properties.put("preProductName", "");
            properties.put("preProductFirstLevel", "");
            properties.put("ruleSubjectClass", toJsonArray(caseLawInfo.getRuleSubjectClass()));
            properties.put("ruleEffectLevel", caseLawInfo.getRuleEffectLevel());
            properties.put("ruleRegion", caseLawInfo.getRuleRegion());
            properties.put("rulePostDate", caseLawInfo.getRulePostDate());
            properties.put("rulePostOrg", caseLawInfo.getRulePostOrg());
            properties.put("timeliness", caseLawInfo.getTimeliness());
            properties.put("ruleName", caseLawInfo.getRuleName());

            properties.put("isHPProduct", isHPProduct);
            properties.put("isHPTrans", isHPTrans);
            track2(properties, RULE_READING_EVENT);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * One method serves all three stages of sharing a piece of content. The ShareStatus picks the
     * event name, and the platform of shareAction picks the shareTo label.
     */
    public static void trackShare(ShareModel shareModel, ShareAction shareAction, ShareStatus shareStatus) {
        if (shareModel == null) {
            return;
        }
        try {
            JSONObject properties = new JSONObject();
            // The user counts as signed up only when logged in and the account is not flagged as
            // lost.
            properties.put("hasSignup", AppConstants.loggedIn && !AppConstants.accountLost);
            properties.put("shareEntrancePageType", shareModel.getFavEntrancePageType());
            properties.put("productFirstLevel", MyUtil.getTypeName(shareModel.getType()));
            properties.put("productID", shareModel.getId());
            properties.put(PRODUCT_NAME, shareModel.getTitle());
            properties.put("productPrice", parsePrice(shareModel.getPagerPrice()));
            properties.put("paymentPrice", parsePrice(shareModel.getPrice()));
            // Authors come from the model's list or, when that is empty, from splitting its single
            // author string; see getFavAuthorNames.
            properties.put("authorName", getFavAuthorNames(shareModel));
            properties.put("ruleSubjectClass", toJsonArray(shareModel.getRuleSubjectClass()));
            properties.put("caseRefLevel", shareModel.getCaseRefLevel());
            properties.put("productActType", getProductActType(shareModel.getShowModel()));

            properties.put("isBannerProduct", shareModel.isBannerProduct());
            properties.put("isHPProduct", shareModel.isHPProduct());

            String shareTo = null;
            String eventName = null;
            // A null shareAction, or a platform outside these four cases, leaves shareTo null.
            if (shareAction != null) {
                switch (shareAction.getPlatform()) {
                    case WEIXIN:
                        shareTo = "微信好友";
                        break;
                    case WEIXIN_CIRCLE:
                        shareTo = "朋友圈";
                        break;
                    case QQ:
                        shareTo = "qq好友";
                        break;
                    case SINA:
                        shareTo = "新浪微博";
                        break;
                }
            }
            if (shareStatus != null) {
                switch (shareStatus) {
                    case CLICK_SHARE:
                        eventName = CLICK_SHARE_EVENT;
                        break;
                    case START_SHARE:
                        eventName = START_SHARE_EVENT;
                        break;
                    case SHARE_SUCCEED:
                        eventName = SHARE_SUCCEED_EVENT;
                        break;
                }
            }
            // shareTo is left out only for the click stage. It is attached for the start and
            // success stages, and also when the status is null.
            if (shareStatus != ShareStatus.CLICK_SHARE) {
                properties.put("shareTo", shareTo);
            }
            track2(properties, eventName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same stage and platform mapping as trackShare, but for sharing the app itself. It
     * has a fixed entrance page label, no product fields, and the APP event names.
     */
    public static void trackAppShare(ShareAction shareAction, ShareStatus shareStatus) {
        try {
            JSONObject properties = new JSONObject();
            properties.put("shareEntrancePageType", "设置页（app）");

            String shareTo = null;
            String eventName = null;
            if (shareAction != null) {
                switch (shareAction.getPlatform()) {
                    case WEIXIN:
                        shareTo = "微信好友";
                        break;
                    case WEIXIN_CIRCLE:
                        shareTo = "朋友圈";
                        break;
                    case QQ:
                        shareTo = "qq好友";
                        break;
                    case SINA:
                        shareTo = "新浪微博";
                        break;
                }
            }
            if (shareStatus != null) {
                switch (shareStatus) {
                    case CLICK_SHARE:
                        eventName = CLICK_APP_SHARE_EVENT;
                        break;
                    case START_SHARE:
                        eventName = START_APP_SHARE_EVENT;
                        break;
                    case SHARE_SUCCEED:
                        eventName = SHARE_APP_SUCCEED_EVENT;
                        break;
                }
            }
            if (shareStatus != ShareStatus.CLICK_SHARE) {
                properties.put("shareTo", shareTo);
            }
            track2(properties, eventName);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void trackNoticeClick(ActivityInfoBean.Notice notice) {
        if (notice == null) {
            return;
        }

        try {

            //通知类型，1 为图片
            int noticeType = notice.getType();
            //数据类型，1 为闪屏
            int dataType = notice.getDataType();
            String mktPage;
            String bannerLocation;
            String mktType;
            // Any dataType other than 1 is treated as a home-page popup, and its location label is
            // chosen by noticeType.
            if (dataType == 1) {
                mktPage = "加载页";
                mktType = "闪屏";
                bannerLocation = "闪屏";
            } else {
                mktPage = "首页";
                mktType = "弹窗";
                bannerLocation = noticeType == 1 ? "图片" : "通知";
            }

            JSONObject properties = new JSONObject();
            properties.put("mktPage", mktPage);
            properties.put("mktType", mktType);
            properties.put("bannerLocation", bannerLocation);
            properties.put("bannerID", notice.getId());
            properties.put("bannerTitle", notice.getName());
            // Rank is fixed at 0 for notices, whereas trackBannerClick sends the banner's sort
            // value.
            properties.put("bannerRank", 0);
            properties.put("productID", notice.getResId());
            // The notice name fills both the banner title and the product name.
            properties.put(PRODUCT_NAME, notice.getName());
            track2(properties, MKT_CLICK_EVENT);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports a home-page banner tap under the mktClick event. The banner id, title, rank and
     * target resource id all come from the Book passed in.
     */
    public static void trackBannerClick(Book book, String bannerLocation) {
        if (book == null) {
            return;
        }

        try {
            JSONObject properties = new JSONObject();
            // 营销活动所处页面
            properties.put("mktPage", "首页");
            properties.put("mktType", "Banner");
            properties.put("bannerLocation", bannerLocation);
            properties.put("bannerID", book.getbId());
            properties.put("bannerTitle", book.getName());
            properties.put("bannerRank", book.getSort());
            properties.put("productID", book.getResId());
            properties.put(PRODUCT_NAME, book.getName());
            track2(properties, MKT_CLICK_EVENT);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports opening the sample reader, with the entrance always labelled as the detail page. The
     * book fields match trackViewProductDetail's, minus id and prices.
     */
    public static void trackReadingDemo(boolean isBannerProduct, boolean isHPProduct, Book book, int productFirstLevel) {
        if (book == null) {
            return;
        }
        JSONObject properties;
        try {
            properties = new JSONObject();
            properties.put("readingDemoEntrancePageType", "详情页");
            properties.put("productFirstLevel", MyUtil.getTypeName(productFirstLevel));
            properties.put(PRODUCT_NAME, book.getTitleCn());
            properties.put("isbn", book.getIsbn());
            properties.put("labelName", getTagNames(book.getTagList()));
            properties.put("authorName", getAuthorNames(book));
            properties.put("productActType", getProductActType(book.getShow()));
            properties.put("isBannerProduct", isBannerProduct);
            properties.put("isHPProduct", isHPProduct);
            track2(properties, READING_DEMO_EVENT);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 所有事件埋点都通过此方法上报
    public static void track2(JSONObject properties, String event_name) {
        // Passes both arguments straight to the SDK without checking them; the SDK adds its preset
        // and registered super properties to the event.
        SensorsDataAPI.sharedInstance().track(event_name, properties);
    }

    public static void trackViewClick(View v, Integer... param) {
    }

    /**
     * Registers platform type and product edition as super properties, which the SDK attaches to
     * events tracked after this call. Events sent earlier lack them. If a put fails, the partly
     * filled object is still registered.
     */
    public static void registerPlatformProperties(Context context) {
        final JSONObject mergedProperties = new JSONObject();
        try {
            mergedProperties.put("platformType", "Android");
            mergedProperties.put("productVersion", "个人版");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SensorsDataAPI.sharedInstance().registerSuperProperties(mergedProperties);
    }

    //获取渠道名称
    public static String getChannelName(Context ctx) {
        // Reads PRODUCT_CHANNEL from the application's manifest metadata. Returns null when the
        // context, package manager, app info or metadata is missing, or when the lookup throws.
        if (ctx == null) {
            return null;
        }
        String channelName = null;
        try {
            PackageManager packageManager = ctx.getPackageManager();
            if (packageManager != null) {
                ApplicationInfo applicationInfo = packageManager.getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
                if (applicationInfo != null) {
                    Bundle metaData = applicationInfo.metaData;
                    if (metaData != null) {
                        channelName = String.valueOf(metaData.get("PRODUCT_CHANNEL"));
                        // An empty metadata value falls back to a fixed default channel name.
                        if (TextUtils.isEmpty(channelName)) {
                            channelName = "yinyongbao";
                        }
                        KJLoger.log("debug", "  channelName=" + channelName);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return channelName;
    }

    /**
     * Examples: "12.50" gives 12.5, while null, "" or "abc" give 0 ("abc" after printing the stack
     * trace). Callers cannot tell a zero price from an unparsable one.
     */
    public static double parsePrice(String price) {
        if (TextUtils.isEmpty(price)) {
            return 0;
        }
        try {
            return Double.parseDouble(price);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * An iconFlag of 1 maps to the new-book label and any value above 1 to VIP. Zero, negative
     * values and a null model give an empty string.
     */
    public static String getProductActType(ShowModel showModel) {
        if (showModel == null) {
            return "";
        }
        if (showModel.getIconFlag() == 1) {
            return "新书";
        } else if (showModel.getIconFlag() > 1) {
            return "VIP";
        }
        return "";
    }

    /**
     * Prefers the book's author list and falls back to the principal author list only when the
     * first is null or empty. Returns null if the fallback is also null, and an empty array if it
     * is empty. Each entry is the author's Chinese name, in list order.
     */
    public static JSONArray getAuthorNames(Book book) {
        if (book == null) {
            return null;
        }
        List<Author> authorList = book.getAuthorList();
        if (authorList == null || authorList.isEmpty()) {
            //作者列表为空时使用主要作者
            authorList = book.getPrincipalAuthorList();
        }
        if (authorList == null) {
            return null;
        }

        JSONArray authorNames = new JSONArray();
        for (Author author : authorList) {
            authorNames.put(author.getNameCn());
        }

        return authorNames;
    }

    /**
     * Returns null, not an empty array, for a null or empty list, unlike toJsonArray.
     */
    public static JSONArray getTagNames(List<TagEntity> tags) {
        if (tags == null || tags.isEmpty()) {
            return null;
        }

        JSONArray tagNames = new JSONArray();
        for (TagEntity tagEntity : tags) {
            tagNames.put(tagEntity.getName());
        }

        return tagNames;
    }

    /**
     * Gives one Chinese title per book, in list order, and null for a null or empty list.
     */
    public static JSONArray getBookTitles(List<Book> bookList) {
        if (bookList == null || bookList.isEmpty()) {
            return null;
        }

        JSONArray bookTitles = new JSONArray();
        for (Book book :
                bookList) {
            bookTitles.put(book.getTitleCn());
        }
        return bookTitles;
    }

    /**
     * Maps each constant to its label by index into the local array; a constant without a case
     * gives an empty string. A null argument throws NullPointerException from the switch, since
     * this method has no null guard.
     */
    public static String getEntrancePageTypeText(EntrancePageType pageType) {
        String[] pageTypes = {
                "原生登录",
                "资源详情页",
                "试读阅读器",
                "资源列表页"
        };

        switch (pageType) {
            case ORIGIN_LOGIN:
                return pageTypes[0];
            case SOURCE_DETAIL:
                return pageTypes[1];
            case TRIAL_READER:
                return pageTypes[2];
            case SOURCE_LIST:
                return pageTypes[3];
            default:
                return "";
        }
    }

    /**
     * Same index pattern for the button that led to login or signup. The array order must stay
     * aligned with the case indices; for example, COLLECT reads index 3.
     */
    public static String getButtonNameText(ButtonName buttonName) {
        String[] buttonNames = {
                "登录",
                "立即购买",
                "已购",
                "收藏",
                "引用",
                "关注",
                "纠错"};

        switch (buttonName) {
            case LOGIN:
                return buttonNames[0];
            case BUY:
                return buttonNames[1];
            case CHARGED:
                return buttonNames[2];
            case COLLECT:
                return buttonNames[3];
            case LINKED:
                return buttonNames[4];
            case ATTENTION:
                return buttonNames[5];
            case CORRECTION:
                return buttonNames[6];
            default:
                return "";
        }
    }

    /**
     * Unlike the other lookups, this one checks for null and returns an empty string for it.
     */
    public static String getLoginTypeText(LoginType loginType) {
        if (loginType == null) {
            return "";
        }

        String[] loginTypes = {
                "weibo",
                "wechat",
                "qq",
                "手机号"};

        switch (loginType) {
            case WEIBO:
                return loginTypes[0];
            case WEIXIN:
                return loginTypes[1];
            case QQ:
                return loginTypes[2];
            case PHONE:
                return loginTypes[3];
            default:
                return "";
        }
    }

    /**
     * Maps the membership grade to its label, with the same index pattern and lack of a null guard
     * as getEntrancePageTypeText.
     */
    public static String getMemberGradeText(MemberGrade memberGrade) {
        String[] memberGrades = {
                "注册用户",
                "VIP会员",
                "SVIP会员"};

        switch (memberGrade) {
            case NORMAL:
                return memberGrades[0];
            case VIP:
                return memberGrades[1];
            case SVIP:
                return memberGrades[2];
            default:
                return "";
        }
    }

    /**
     * Uses the structured author list when it has entries and otherwise splits the single author
     * string. A null author string gives null.
     */
    public static JSONArray getFavAuthorNames(FavoriateModel favorite) {
        if (favorite == null) {
            return null;
        }

        List<Author> authorList = favorite.getAuthorList();
        if (authorList != null && !authorList.isEmpty()) {
            JSONArray authorNames = new JSONArray();
            for (Author author : authorList) {
                authorNames.put(author.getNameCn());
            }

            return authorNames;
        }

        return splitAuthorNames(favorite.getAuthorName());
    }

    /**
     * 拆分作者姓名
     *
     * @param authorNames 可能以”,“或者”，"分隔的作者姓名
     * @return 拆分后的作者姓名数组
     */
    public static JSONArray splitAuthorNames(String authorNames) {
        // Splits on the ASCII comma when that gives more than one part, and otherwise on the
        // full-width comma. So "A,B" and "A，B" both give [A, B], and "A,B，C" gives [A, B，C]. A
        // string with no comma, including an empty string, yields one element. Parts are not
        // trimmed, so "A, B" keeps the space before B.
        if (authorNames == null) {
            return null;
        }
        JSONArray authorNameArray = new JSONArray();
        String splitFlag1 = ",";
        String splitFlag2 = "，";
        if (authorNames.split(splitFlag1).length <= 1) {
            splitFlag1 = splitFlag2;
        }
        String[] names = authorNames.split(splitFlag1);
        if (names.length > 0) {
            for (int i = 0; i < names.length; i++) {
                authorNameArray.put(names[i]);
            }
        }
        return authorNameArray;
    }

    /**
     * Always returns an array, empty for null or empty input, so reading events keep these keys
     * even without data.
     */
    public static JSONArray toJsonArray(List<String> list) {
        if (list == null || list.isEmpty()) {
            return new JSONArray();
        }

        JSONArray ret = new JSONArray();
        for (String element : list) {
            ret.put(element);
        }
        return ret;
    }

    /**
     * Starts from the SDK's preset properties and adds or overwrites each super property. Returns
     * null when there are no super properties. A JSONException stops the copy part way, and the
     * keys copied so far are kept.
     */
    public static JSONObject getMergedProperties() {
        // 获取SA 预置属性
        JSONObject sensorsAnalyticsProperties = SensorsDataAPI.sharedInstance().getPresetProperties();

        // 获取公共属性
        JSONObject commonProperties;
        try {
            commonProperties = SensorsDataAPI.sharedInstance().getSuperProperties();
            if (commonProperties == null) {
                return null;
            }
            Iterator<String> keys = commonProperties.keys();
            if (keys == null) {
                return null;
            }
            String key;
            while (keys.hasNext()) {
                key = keys.next();
                KJLoger.log("debug", "key=" + key);
                if (key != null) {
                    // getString coerces non-string values, so numbers and booleans are copied as
                    // their text form.
                    sensorsAnalyticsProperties.put(key, commonProperties.getString(key));
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // 返回 SDK 自动采集和注册的事件属性
        return sensorsAnalyticsProperties;
    }
}
