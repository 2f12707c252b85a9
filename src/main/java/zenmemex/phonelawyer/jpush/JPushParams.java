/*
 * Turns a push notification's extra data into navigation instructions. getParams reads the page
 * code and value from a JpushExtra, then picks a target activity class and fills in its intent
 * extras. It also records whether MainActivity should switch tab (changeTo, childPosition),
 * whether login is required, and whether an empty value should cancel the jump. The returned
 * object is a plain holder, and PushMessageReceiver reads it through the getters to decide which
 * activities to start.
 */
package zenmemex.phonelawyer.jpush;

import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.NotificationMessage;

import zenmemex.phonelawyer.activitys.ActBalance;
import zenmemex.phonelawyer.activitys.ActBookDetail;
import zenmemex.phonelawyer.activitys.ActBookDetailList;
import zenmemex.phonelawyer.activitys.ActBookList;
import zenmemex.phonelawyer.activitys.ActCaseDetail;
import zenmemex.phonelawyer.activitys.ActColumDetail;
import zenmemex.phonelawyer.activitys.ActGiftCardList;
import zenmemex.phonelawyer.activitys.ActInfoDetail;
import zenmemex.phonelawyer.activitys.ActJpushMessageDetail;
import zenmemex.phonelawyer.activitys.ActMaterialList;
import zenmemex.phonelawyer.activitys.ActSeriesList;
import zenmemex.phonelawyer.activitys.ActWebview;
import zenmemex.phonelawyer.allbean.BaseBean;
import zenmemex.phonelawyer.allbean.JpushExtra;
import zenmemex.phonelawyer.utils.MyUtil;

import org.kymjs.kjframe.utils.KJLoger;

public class JPushParams extends BaseBean{
    /**
     * Same string as PushMessageReceiver's LOG_TAG, so logs from both classes appear under one
     * tag.
     */
    private static final String TAG = "PushMessageReceiver--";
    /**
     * Prepared launch intent. It always carries a msgId extra, and it has a component only when
     * intentClass is non-null.
     */
    private Intent intent;
    private String msgId;
    /**
     * MainActivity tab index to switch to. It stays -1 unless the page code is one of the tab
     * cases, which set it to a value from 0 to 4.
     */
    private int changeTo;
    /**
     * Sub-position within that tab: 0 to 2 for tab cases and -1 otherwise. Page "19" sets changeTo
     * to 4 but leaves this at -1.
     */
    private int childPosition;
    private boolean needLogin;
    private String value;
    private String title;
    private String content;
    private String page;
    private boolean stayMine;//是否停留在个人中心
    private boolean judgeId;//是否判断id
    /**
     * Activity the intent targets, or null when the push only routes into MainActivity or the page
     * code is unknown.
     */
    private Class intentClass;

    //获取jpush中需要跳转的界面集合
    public static JPushParams getParams(Context mContext, JpushExtra je, NotificationMessage nm) {
        // A missing page code becomes "0", which matches no case below and falls to the default
        // branch. That gives no target class and changeTo -1, so the receiver just opens
        // MainActivity.
        String page = je.getPage();
        if (MyUtil.isEmptyValue(page)) {
            page = "0";
        }
        String value = je.getValue();
        String title = "";
        String content = "";
        // With a NotificationMessage, title and content come from the notification and are copied
        // into je. With nm null they are read back from je, so a JpushExtra that has passed
        // through here once can rebuild the same params without the notification.
        if (nm != null) {
            title = nm.notificationTitle;
            content = nm.notificationContent;
            je.setN_title(title);
            je.setN_content(content);
        } else {
            title = je.getN_title();
            content = je.getN_content();
        }
        KJLoger.log(TAG, "jpush接收数据：page=" + page + "  value=" + value + "  title=" + title + "  content = " + content);
        Intent intent = new Intent();
        int changeTo = -1;
        int childPosition = -1;
        boolean needLogin = false;
        boolean stayMine = false;
        boolean judgeId = false;
        // Default target when a case sets no class. Pages "11" and "13" rely on it, opening
        // ActCaseDetail with type 1 or 2 and the value as "id".
        Class intentClass = ActCaseDetail.class;
        // Page codes are matched as exact strings, so "03" or " 3" match nothing and take the
        // default branch. Tab cases (1, 10, 12, 14, 16-19) clear the class and set only changeTo
        // and childPosition. The other cases fill intent extras and set judgeId where the value is
        // an id that must be present.
        switch (page) {
            case "1":
                intentClass = null;
                changeTo = 0;
                childPosition = 0;
                break;
            case "2":
                // Pages "2" and "4" both open ActBookList with isBook true; they differ only in
                // type, 7 versus 117.
                intent.putExtra("type", 7);
                intent.putExtra("isBook", true);
                intentClass = ActBookList.class;
                break;
            case "3":
                intent.putExtra("type", 7);
                intent.putExtra("bookId", value);
                intentClass = ActBookDetail.class;
                judgeId = true;
                break;
            case "4":
                intent.putExtra("type", 117);
                intent.putExtra("isBook", true);
                intentClass = ActBookList.class;
                break;
            case "5":
                intent.putExtra("type", 8);
                intent.putExtra("bookId", value);
                intentClass = ActBookDetail.class;
                judgeId = true;
                break;
            case "6":
                intent.putExtra("type", 3);
                intentClass = ActMaterialList.class;
                break;
            case "7":
                intent.putExtra("id", value);
                intentClass = ActColumDetail.class;
                judgeId = true;
                break;
            case "8":
                intentClass = ActSeriesList.class;
                break;
            case "9":
                intent.putExtra("type", 6);
                intent.putExtra("bookId", value);
                intentClass = ActBookDetailList.class;
                judgeId = true;
                break;
            case "10":
                intentClass = null;
                changeTo = 1;
                childPosition = 0;
                break;
            case "11":
                intent.putExtra("type", 1);
                intent.putExtra("id", value);
                judgeId = true;
                break;
            case "12":
                intentClass = null;
                changeTo = 1;
                childPosition = 1;
                break;
            case "13":
                intent.putExtra("type", 2);
                intent.putExtra("id", value);
                judgeId = true;
                break;
            case "14":
                intentClass = null;
                changeTo = 2;
                childPosition = 0;
                break;
            case "15":
                intent.putExtra("id", value);
                intent.putExtra("isColumn", false);
                intentClass = ActInfoDetail.class;
                judgeId = true;
                break;
            case "16":
                intentClass = null;
                changeTo = 3;
                childPosition = 0;
                break;
            case "17":
                intentClass = null;
                changeTo = 3;
                childPosition = 1;
                break;
            case "18":
                intentClass = null;
                changeTo = 3;
                childPosition = 2;
                break;
            case "19":
                intentClass = null;
                changeTo = 4;
                break;
            case "20":
                // Pages "20" and "21" need a logged-in user, and stayMine is handed to the login
                // step together with the extra.
                needLogin = true;
                stayMine = true;
                intentClass = ActBalance.class;
                break;
            case "21":
                needLogin = true;
                stayMine = true;
                intentClass = ActGiftCardList.class;
                break;
            case "22":
                // For page "22" the push value is used as the URL and the notification title as
                // the page title.
                intent.putExtra("url", value);
                intent.putExtra("title", title);
                intentClass = ActWebview.class;
                break;
            case "23":
                // 跳转详情页为推送消息标题+推送消息内容
                intent.putExtra("title", title);
                intent.putExtra("content", content);
                intentClass = ActJpushMessageDetail.class;
                break;
            default:
                intentClass = null;
                break;
        }
        // A null class leaves getComponent() null, and the receiver takes that as the signal to
        // start only MainActivity.
        if (intentClass != null) {
            intent.setClass(mContext, intentClass);
        }
        // msgId is attached whatever the page, so every target activity receives it.
        intent.putExtra("msgId", je.getMsg_id());
        JPushParams params = new JPushParams();
        params.setMsgId(je.getMsg_id());
        params.setIntent(intent);
        params.setIntentClass(intentClass);
        params.setValue(value);
        params.setTitle(title);
        params.setContent(content);
        params.setPage(page);
        params.setChangeTo(changeTo);
        params.setChildPosition(childPosition);
        params.setNeedLogin(needLogin);
        params.setStayMine(stayMine);
        params.setJudgeId(judgeId);
        KJLoger.log(TAG, "params = " + params.toString());
        return params;
    }

    public int getChangeTo() {
        return changeTo;
    }

    public void setChangeTo(int changeTo) {
        this.changeTo = changeTo;
    }

    public int getChildPosition() {
        return childPosition;
    }

    public void setChildPosition(int childPosition) {
        this.childPosition = childPosition;
    }

    public boolean isNeedLogin() {
        return needLogin;
    }

    public void setNeedLogin(boolean needLogin) {
        this.needLogin = needLogin;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Intent getIntent() {
        return intent;
    }

    public void setIntent(Intent intent) {
        this.intent = intent;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getPage() {
        return page;
    }

    public void setPage(String page) {
        this.page = page;
    }

    public boolean isStayMine() {
        return stayMine;
    }

    public void setStayMine(boolean stayMine) {
        this.stayMine = stayMine;
    }

    public boolean isJudgeId() {
        return judgeId;
    }

    public void setJudgeId(boolean judgeId) {
        this.judgeId = judgeId;
    }

    public Class getIntentClass() {
        return intentClass;
    }

    public void setIntentClass(Class intentClass) {
        this.intentClass = intentClass;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    @Override
    public String toString() {
        return "JPushParams{"
                + "intent=" + intent
                + ", msgId=" + msgId
                + ", changeTo=" + changeTo
                + ", childPosition=" + childPosition
                + ", needLogin=" + needLogin
                + ", value='" + value + '\''
                + ", title='" + title + '\''
                + ", content='" + content + '\''
                + ", page='" + page + '\''
                + ", stayMine='" + stayMine + '\''
                + '}';
    }
}
