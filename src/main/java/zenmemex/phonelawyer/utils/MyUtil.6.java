package zenmemex.phonelawyer.utils;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.IdRes;
import com.google.gson.JsonArray;
import com.google.gson.internal.LinkedTreeMap;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.allbean.Author;
import zenmemex.phonelawyer.allbean.ShareModel;

import org.kymjs.kjframe.utils.DensityUtils;
import org.kymjs.kjframe.utils.KJLoger;

import app.common.ApiUrls;
import lookup.ChildrenLookup;

@SuppressWarnings("unchecked")
public class MyUtil {
    //上一次点击的时间
    public static long lastClickTime = 0L;

    public static String logTag = "--MyUtil--";

    public static Handler getHandler() {
        return mainHandler;
    }

    /**
     * Created when the class loads; bound to the main looper only if the class is first used on
     * the main thread.
     */
    public static Handler mainHandler = new Handler();

    public static void init(Context ctx) {
        MyUtil.openAppSettings(ctx);
    }

    public static String getLogTag() {
        return logTag;
    }

    /**
     * 判断值是否是空
     */
    public static <T> boolean isEmptyValue(T value) {
        // Treats the literal strings "null" and "undefined" as empty, as well as empty
        // collections, maps, JSON arrays and ChildrenLookup. Any other non-null object is
        // non-empty.
        if (value == null) {
            return true;
        }
        if (value instanceof String) {
            if (TextUtils.isEmpty(value.toString())) {
                return true;
            }
            if (value.equals("null")) {
                return true;
            }
            if (value.equals("undefined")) {
                return true;
            }
        }
        if (value instanceof Collection) {
            return ((Collection) value).isEmpty();
        }
        if (value instanceof Map) {
            return ((Map) value).isEmpty();
        }
        if (value instanceof ChildrenLookup) {
            return ((ChildrenLookup) value).isEmpty();
        }
        if (value instanceof JsonArray) {
            return ((JsonArray) value).size() == 0;
        }
        return false;
    }

    public static String trimTrailingZero(String price) {

        if (TextUtils.isEmpty(price)) {
            return "";
        }
        // Only a fraction of exactly "0" or "00" is dropped: "12.00" becomes "12", but "12.50" and
        // "12.000" are kept as they are.
        String[] split = price.split("\\.");
        if (split.length == 2) {
            String string = split[1];
            if (!TextUtils.isEmpty(string)) {
                if (string.equals("0") || string.equals("00")) {
                    price = split[0];
                }

            }

        }

        return price;

    }

    /**
     * 判断字符串中是否含有汉字
     */
    public static boolean containsChinese(String str) {
        // Matches the basic CJK Unified Ideographs block only, one char at a time. A null string
        // throws.
        Pattern pattern = Pattern.compile("[\u4e00-\u9fa5]");
        boolean found = false;
        for (int i = 0; i < str.length(); i++) {
            if (pattern.matcher("" + str.charAt(i)).matches()) {
                found = true;
                break;
            }
        }
        return found;
    }

    public static void showAlertDialog(Context context, String title, String message, String buttonText) {
        try {
            new AlertDialog.Builder(context).setTitle(title).setMessage(message).setPositiveButton(buttonText, null)
                    .setIcon(R.mipmap.ic_note).show();
        } catch (Exception e) {
        }
    }

    public static String joinNamesByType(int i, List<Author> authors) {
        if (isEmptyValue(authors)) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        Author tmp;
        for (int j = 0; j < authors.size(); j++) {
            tmp = authors.get(j);
            if (i == tmp.getType()) {
                if (sb.length() > 0) {
                    sb.append("，");
                }
                sb.append(tmp.getNameCn());
            }
        }
        return sb.toString();
    }

    public static List<Author> filterAuthorsByType(int i, List<Author> author) {
        if (isEmptyValue(author)) {
            return null;
        }
        List<Author> authorList = new ArrayList<>();
        for (Author au : author) {
            if (i == au.getType()) {
                authorList.add(au);
            }
        }

        return authorList;
    }

    public static String formatAuthors(List<Author> authors, boolean isDirectoryData, boolean chineseOnly) {
        String key = "AUTH_EMPTY_KEY";
        // LinkedTreeMap keeps insertion order, so groups appear in the order their first author
        // appears.
        Map<String, List<Author>> styleAuthorsMap = new LinkedTreeMap<>();

        // A null list throws here; an empty list returns an empty string.
        for (Author auth : authors) {

            if (isEmptyValue(auth.getStyle())) {
                key = "AUTH_EMPTY_KEY";
            } else {
                // Authors whose style is hidden outside directory data share the empty-style group
                // with authors that have no style.
                if (isDirectoryData || auth.showStyle()) {
                    key = auth.getStyle();
                } else {
                    key = "AUTH_EMPTY_KEY";
                }
            }

            List<Author> authorList = (List<Author>) styleAuthorsMap.get(key);
            if (authorList == null) {
                authorList = new ArrayList<>();
                styleAuthorsMap.put(key, authorList);
            }
            authorList.add(auth);

        }

        List<List<Author>> authorsList = new ArrayList<>();
        StringBuilder sb = new StringBuilder();
        authorsList.addAll(styleAuthorsMap.values());
        for (int i = 0; i < authorsList.size(); i++) {
            List<Author> autList = authorsList.get(i);
            if (isEmptyValue(autList)) {
                continue;
            }
            sb.append(formatAuthorGroup(autList, isDirectoryData));
            // The separator is skipped only after the last group; a group that is skipped as empty
            // earlier still leaves its neighbour's separator in place.
            if (i != authorsList.size() - 1) {
                sb.append("  |  ");
            }
        }

        return sb.toString();
    }

    public static String formatAuthorGroup(List<Author> authors, boolean isDirectoryData) {
        if (isEmptyValue(authors)) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < authors.size(); i++) {
            Author a = authors.get(i);
            if (a == null) {
                continue;
            }
            sb.append(removeWhitespace(a.getNameCn()));
            if (i != authors.size() - 1) {
                sb.append(" ");
            }

            // The style label is appended once, after the last name of the group, so "A B Editor"
            // rather than a label per name. A null last entry means no label.
            if (i == authors.size() - 1 && isNotEmpty(a.getStyle())) {
                if (isDirectoryData || a.showStyle()) {
                    sb.append(" " + a.getStyle());
                }

            }
        }

        return sb.toString();
    }

    /**
     * 按宽度拼接作者名，超出宽度时截断
     */
    public static String buildAuthorText(TextView textView, String prefix, String suffix, int maxWidth, List<Author> authors, boolean trimSuffix, boolean showCountry) {
        if (authors == null || authors.size() == 0) {
            return "";
        }
        // The view is made visible before measuring so the caller sees the text even if it was
        // hidden.
        if (textView.getVisibility() != View.VISIBLE) {
            textView.setVisibility(View.VISIBLE);
        }
        // A maxWidth of 0 means use the view's current width, which is 0 before the first layout
        // pass.
        if (maxWidth == 0) {
            maxWidth = textView.getWidth();
        }
        Paint paint = textView.getPaint();
        float prefixWidth = paint.measureText(prefix);
        float suffixWidth = paint.measureText(suffix);
        String names = "";
        boolean truncated = false;
        for (int i = 0; i < authors.size(); i++) {
            Author author = authors.get(i);
            // Any null author or null name aborts the whole text and returns an empty string
            // rather than skipping that entry.
            if (author == null || author.getNameCn() == null) {
                return "";
            }
            if (i == 0) {
                float available = maxWidth - prefixWidth - suffixWidth;
                // A first name that alone overflows is ellipsized and returned at once, so the
                // country tag and later authors are never shown.
                if (isTextOverWidth(textView, author.getNameCn(), available)) {
                    return prefix + ellipsizeTextView(textView, author.getNameCn(), available) + suffix;
                }
            }
            String candidate = appendSpace(names) + getAuthorDisplayName(author, showCountry);
            float candidateWidth = paint.measureText(candidate) + prefixWidth + suffixWidth;
            float widthLimit = maxWidth;
            if (!(candidateWidth > widthLimit)) {
                names = candidate;
                continue;
            }
            String base = appendSpace(names);
            int baseWidth = (int) paint.measureText(base);
            // The overflowing author is shrunk to fit the width left after prefix, suffix and the
            // names already placed. Only the plain Chinese name is used here, so any country tag
            // of that author is dropped.
            names = base + ellipsizeTextFit(textView, author.getNameCn(), widthLimit - prefixWidth - suffixWidth - baseWidth);
            truncated = true;
            break;
        }
        // The suffix is trimmed only when a name was cut and trimSuffix is set, so the ellipsis is
        // not followed by padding spaces.
        return prefix + names + (truncated && trimSuffix ? suffix.trim() : suffix);
    }

    public static void removeLayoutListener(ViewTreeObserver observer, ViewTreeObserver.OnGlobalLayoutListener listener) {
        removeGlobalLayoutListener(observer, listener);
    }

    public static void showAccountLostDialog(Context context, Object... params) {
        MyUtil.showDialog(context, "提示", R.string.http_request_account_lose, "确定", params);
    }


    public static int genderToCode(String gender) {
        int genderCode;
        // A null gender throws NullPointerException from the string switch; unknown values map to
        // 0.
        switch (gender) {
            case "男":
                genderCode = 1;
                break;
            case "女":
                genderCode = 2;
                break;
            case "保密":
                genderCode = 3;
                break;
            case "未设置":
            default:
                genderCode = 0;
                break;
        }
        return genderCode;
    }


    /**
     * 判断是否是华为手机
     */
    public static boolean isHuawei() {
        if ("HUAWEI".equalsIgnoreCase(Build.MANUFACTURER)) {
            return true;
        }

        return false;
    }

    /**
     * 判断字符是否为XML中不允许的字符
     */
    public static boolean isIllegalXmlChar(char c) {
        // Returns true for characters outside the XML 1.0 allowed set: anything below space except
        // tab, newline and carriage return, the surrogate range between D800 and DFFF, and
        // FFFE/FFFF. NUL is excluded from the test and so reported as allowed. The last clause can
        // never be false for a char, since a char never reaches 65536.
        return c != '\0' && c != '\t' && c != '\n' && c != '\r' && (c < ' ' || c > '\ud7ff')
                && (c < '\ue000' || c > '\ufffd') && (c < 65536 || c > 1114111);
    }

    /**
     * 防止重复点击，800毫秒内的再次点击返回true
     */
    public static boolean isFastClick() {
        long currentTime = System.currentTimeMillis();
        long subTime = currentTime - lastClickTime;
        KJLoger.f("subTime  ", "subTime = " + subTime);
        // Only a positive gap under 800 ms counts as a repeat, and then lastClickTime is left
        // unchanged, so the window is measured from the last accepted click. A zero or negative
        // gap, such as a clock moved back, is accepted and resets the timestamp.
        if (0L < subTime && subTime < 800L) {
            return true;
        }
        lastClickTime = currentTime;
        return false;
    }

    /**
     * 长度至少为2且以"1"结尾
     */
    public static boolean endsWithOne(String str) {
        if (isEmptyValue(str)) {
            return false;
        }
        if (str.length() < 2) {
            return false;
        }
        return str.endsWith("1");
    }

    /**
     * A country tag is shown only for a nonzero nationality whose country name is non-empty, as
     * "[country]name". A null country name with nonzero nationality throws.
     */
    public static String getAuthorDisplayName(Author author, boolean showCountry) {
        String country = "";
        if (author == null) {
            return "";
        }
        // Nationality 0 means no country is looked up.
        if (author.getNationality() != 0) {
            country = author.getCountryName();
        }
        String name;
        if (!country.isEmpty() && showCountry) {
            String countryTag = "[" + country + "]";
            name = countryTag + author.getNameCn();
        } else {
            name = author.getNameCn();
        }
        return name;
    }

    //分享接口的自定义分享数据结构
    public static ShareModel buildShareModelWithUrl(String shareTitle, String shareText, String targetUrl, String imgUrl) {
        ShareModel shareModel = null;
        shareModel = new ShareModel();
        shareModel.setTitle(shareTitle);
        shareModel.setText(shareText);
        shareModel.setTargetUrl(targetUrl);
        shareModel.setImgUrl(imgUrl);
        KJLoger.f(logTag, "shareModel=" + shareModel.toString());
        return shareModel;
    }

    //分享接口的自定义分享数据结构
    public static ShareModel fillShareModelWithImage(ShareModel model, String shareTitle, String shareText, String targetUrl, String imgUrl) {

        if (model == null)
            return null;

        ShareModel shareModel = model;
        shareModel.setTitle(shareTitle);
        shareModel.setText(shareText);
        shareModel.setTargetUrl(targetUrl);
        shareModel.setImgUrl(imgUrl);
        KJLoger.f(logTag, "shareModel=" + shareModel.toString());
        return shareModel;
    }


    //分享接口的自定义分享数据结构
    public static ShareModel buildShareModel(String shareTitle, String shareText, String targetUrl, int imgRes) {
        ShareModel shareModel = null;
        shareModel = new ShareModel();
        shareModel.setTitle(shareTitle);
        shareModel.setText(shareText);
        shareModel.setTargetUrl(targetUrl);
        shareModel.setImgRes(imgRes);
        KJLoger.f(logTag, "shareModel=" + shareModel.toString());
        return shareModel;
    }


    //分享接口的自定义分享数据结构
    public static ShareModel fillShareModel(ShareModel model, String shareTitle, String shareText, String targetUrl, int imgRes) {

        if (model == null)
            return null;

        ShareModel shareModel = model;
        shareModel.setTitle(shareTitle);
        shareModel.setText(shareText);
        shareModel.setTargetUrl(targetUrl);
        shareModel.setImgRes(imgRes);
        KJLoger.f(logTag, "shareModel=" + shareModel.toString());
        return shareModel;
    }

    //设置 全屏沉浸
    public static void setStatusBarStyle(Activity activity, boolean isDarkText) {


        if (activity == null) {
            return;
        }

        // Transparent status bar and layout-behind flags need API 21. The light-status-bar flag
        // only takes effect from API 23.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {

            Window window = activity.getWindow();

            //设置状态栏字体图标颜色
            View decorView = window.getDecorView();
            int vis = isDarkText ? View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : 0;
            decorView.setSystemUiVisibility(vis | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

            window.setStatusBarColor(Color.TRANSPARENT);
        }


    }

    /**
     * 判断数组第一个值是否为true
     */
    public static boolean isFirstTrue2(boolean[] viewVisibles) {
        if (viewVisibles != null && viewVisibles.length > 0) {
            if (viewVisibles[0] == true) {
                return true;
            }
        }
        return false;
    }


    public static float toFloat(Object o) {
        if (o == null) {
            return 0.0f;
        }
        if (!(o instanceof String)) {
            return 0.0f;
        }
        if (TextUtils.isEmpty((String) o)) {
            return 0.0f;
        }
        try {
            return Float.parseFloat((String) o);
        } catch (Exception e) {
            return 0.0f;
        }
    }

    public static double toDouble(Object o) {
        // Non-String inputs, including numbers, give 0 rather than being converted.
        if (o == null) {
            return 0.0f;
        }
        if (!(o instanceof String)) {
            return 0.0f;
        }
        if (TextUtils.isEmpty((String) o)) {
            return 0.0f;
        }
        try {
            return Double.parseDouble((String) o);
        } catch (Exception e) {
            return 0.0f;
        }
    }

    public static boolean toBoolean(Object o) {
        if (o == null) {
            return false;
        }
        if (!(o instanceof String)) {
            return false;
        }
        if (TextUtils.isEmpty((String) o)) {
            return false;
        }
        try {
            return Boolean.parseBoolean((String) o);
        } catch (Exception e) {
            return false;
        }
    }

    //可见性有变化时才设置
    public static void setVisibilityIfChanged(View view, int visibility) {
        if (view == null) {
            return;
        }
        if (view.getVisibility() == visibility) {
            return;
        }
        view.setVisibility(visibility);
    }

    /**
     * 统一操作按钮状态
     */
    public static void setDownloadIcon(ImageView downloadIcon, boolean isDownload, int retryTimes) {
        if (downloadIcon == null) {
            return;
        }

        // A retryTimes of -1 selects the normal icon; any other value selects the active one.
        if (isDownload) {
            //已下载
            if (retryTimes != -1) {
                downloadIcon.setImageResource(R.mipmap.audio_has_download_active);
            } else {
                downloadIcon.setImageResource(R.mipmap.audio_has_download_nomal);
            }
        } else {
            if (retryTimes != -1) {
                downloadIcon.setImageResource(R.mipmap.audio_download_active);
            } else {
                downloadIcon.setImageResource(R.mipmap.audio_download_nomal);
            }
        }

    }

    /**
     * @param layout
     * @param ctx
     * @param authors
     * @param maxWidth
     * @param suffixs        显示在作者后面的文字
     * @param canClick       绑定点击事件
     * @param colorResOrText [0] 需要显示的颜色
     */
    public static void fillAuthorTags(LinearLayout layout, Activity ctx, List<Author> authors, int maxWidth, String suffixs, boolean canClick, Object... colorResOrText) {
        if (layout == null || authors == null || authors.size() == 0) {
            return;
        }

        // The Author built here is never added to the layout or list.
        if (!(suffixs == null || suffixs.isEmpty())) {
            Author author = new Author();
            author.setNameCn(suffixs);
            author.setCanClick(false);
        }
        if (layout.getVisibility() == View.GONE) {
            layout.setVisibility(View.VISIBLE);
        }
        // A measure pass with UNSPECIFIED specs is done, but the result is not used; the width
        // comes from maxWidth or getWidth().
        layout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        layout.getMeasuredWidth();
        int width2 = maxWidth == 0 ? layout.getWidth() : maxWidth;
        int color = 0;
        if (colorResOrText != null && colorResOrText.length > 0) {
            // The first extra argument must be an Integer color; any other type throws
            // ClassCastException. A color of 0 selects the default style.
            color = (Integer) colorResOrText[0];
        }
        if (layout.getChildCount() > 0)
            layout.removeAllViews();
        int paddingTotal = (int) DensityUtils.a(ctx, 3);
        int padding = (int) DensityUtils.a(ctx, 4);
        int padding1 = (int) DensityUtils.a(ctx, 0);
        int padding2 = (int) DensityUtils.a(ctx, 1);

        //描述 TextView
        int moreTvWidth = (int) createTextView(ctx, 0, 0, 0, 0).getPaint().measureText("等" + suffixs + paddingTotal);
        int width = width2 - moreTvWidth;

        int totalWidth = 0;
        for (int i = 0; i < authors.size(); i++) {
            Author author = authors.get(i);
            if (author == null) {
                continue;
            }
            String authorName = MyUtil.getAuthorDisplayName(author, true);
            TextView textView;
            if (color != 0) {
                textView = createColoredTextView(ctx, padding, padding1, padding2, i, color);
            } else {
                textView = createTextView(ctx, padding, padding1, padding2, i);
            }

            textView.setText(authorName + "");
            int textWidth = (int) textView.getPaint().measureText(authorName);

            // Each tag adds its text width, paddingTotal and both horizontal paddings; the running
            // total is compared with the width left after the reserved "等" text.
            totalWidth += (textWidth + paddingTotal);

            totalWidth += padding * 2;
            // A first tag that overflows is ellipsized and keeps the suffix. A later one is
            // replaced by "等" plus the suffix and is not clickable. Either way, no more tags are
            // added.
            if (totalWidth > width) {
                if (i == 0)// 当第一个标签超出宽度时，标签作单标签处理
                {
                    String newStr = ellipsizeTextView(textView, authorName, width);
                    textView.setText(newStr + suffixs);

                    MyUtil.bindAuthorClick(canClick, author, ctx, textView);

                } else {
                    textView.setText("等" + suffixs);
                }
                layout.addView(textView);
                break;
            }

            MyUtil.bindAuthorClick(canClick, author, ctx, textView);

            layout.addView(textView);


            //显示更多文本
            if (i == authors.size() - 1) {

                TextView textView2;
                if (color == 0) {
                    textView2 = createTextView(ctx, padding, padding1, padding2, i);
                } else {
                    textView2 = createColoredTextView(ctx, padding, padding1, padding2, i, color);
                }
                textView2.setText(suffixs);
                layout.addView(textView2);
            }
        }

    }

    /**
     * @param layout
     * @param ctx
     * @param authors
     * @param maxWidth
     * @param suffixs        显示在作者后面的文字
     * @param canClick       绑定点击事件
     * @param colorResOrText [0] 需要显示的颜色
     */
    public static void fillFilteredAuthorTags(LinearLayout layout, Activity ctx, List<Author> authors, int maxWidth, String suffixs, boolean canClick, Object... colorResOrText) {


        //layout 必须清空内容
        if (layout != null)
            layout.removeAllViews();

        if (layout == null || authors == null || authors.size() == 0) {
            return;
        }

        if (!(suffixs == null || suffixs.isEmpty())) {
            Author author = new Author();
            author.setNameCn(suffixs);
            author.setCanClick(false);
        }
        if (layout.getVisibility() == View.GONE) {
            layout.setVisibility(View.VISIBLE);
        }
        layout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        layout.getMeasuredWidth();
        int width2 = maxWidth == 0 ? layout.getWidth() : maxWidth;
        int color = 0;
        if (colorResOrText != null && colorResOrText.length > 0) {
            color = (Integer) colorResOrText[0];
        }
        if (layout.getChildCount() > 0)
            layout.removeAllViews();
        int paddingTotal = (int) DensityUtils.a(ctx, 3);
        int padding = (int) DensityUtils.a(ctx, 4);
        int padding1 = (int) DensityUtils.a(ctx, 0);
        int padding2 = (int) DensityUtils.a(ctx, 1);

        //描述 TextView
        int moreTvWidth = (int) createTextView(ctx, 0, 0, 0, 0).getPaint().measureText("等" + suffixs);
        int width = width2 - moreTvWidth;

        int totalWidth = 0;
        int lastWidth = 0;


        for (int i = 0; i < authors.size(); i++) {
            Author author = authors.get(i);
            // Authors without a Chinese name are skipped, not counted toward the width.
            if (author == null || isEmptyValue(author.getNameCn())) {
                continue;
            }
            String authorName = MyUtil.getAuthorDisplayName(author, true);
            TextView textView;
            if (color != 0) {
                textView = createColoredTextView(ctx, padding, padding1, padding2, i, color);
            } else {
                textView = createTextView(ctx, padding, padding1, padding2, i);
            }

            textView.setText(authorName + "");
            int textWidth = (int) textView.getPaint().measureText(authorName);

            totalWidth += (textWidth + paddingTotal);

            totalWidth += padding * 2;
            if (totalWidth > width) {
                if (i == 0)// 当第一个标签超出宽度时，标签作单标签处理
                {
                    String newStr = ellipsizeTextView(textView, authorName, width);
                    // If the first tag cannot show any text, nothing is added.
                    if (isEmptyValue(newStr)) {
                        break;
                    }
                    textView.setText(newStr + suffixs);

                    MyUtil.bindAuthorClick(canClick, author, ctx, textView);

                } else {
                    // A later overflowing author is fitted into the space left after the tags
                    // already placed; lastWidth is the total before this tag. It stays clickable
                    // only if some name text survives.
                    String newStr = ellipsizeTextFit(textView, authorName, width - lastWidth);
                    if (isNotEmpty(newStr)) {
                        MyUtil.bindAuthorClick(canClick, author, ctx, textView);
                    }
                    textView.setText(newStr + "等" + suffixs);
                }
                layout.addView(textView);
                break;
            }

            MyUtil.bindAuthorClick(canClick, author, ctx, textView);

            layout.addView(textView);

            // Recorded only after a tag is fully placed, so it never includes the current
            // overflowing tag.
            lastWidth = totalWidth;//保存上一个宽度

            //显示更多文本
            if (i == authors.size() - 1) {

                TextView textView2;
                if (color == 0) {
                    textView2 = createTextView(ctx, padding, padding1, padding2, i);
                } else {
                    textView2 = createColoredTextView(ctx, padding, padding1, padding2, i, color);
                }
                textView2.setText(suffixs);
                layout.addView(textView2);
            }
        }

    }

    //给ListView添加空布局
    public static void addEmptyView(Context context, ListView listView) {
        View emptyView = LayoutInflater.from(context).inflate(R.layout.empty_lay, null);
        emptyView.findViewById(R.id.empty_contentId).setVisibility(View.GONE);
        ((ViewGroup) listView.getParent()).addView(emptyView, new ViewGroup.LayoutParams(-1, -1));
        listView.setEmptyView(emptyView);
    }


    public static void setClickListenerById(View rootView, @IdRes int resId, View.OnClickListener clickListener) {
        View childView = rootView.findViewById(resId);
        if (childView == null) {
            return;
        }
        childView.setOnClickListener(clickListener);
    }

    /**
     * 网页链接跳转到淘宝
     *
     * @param activity
     * @param URL       原链接 1.有店铺链接2.商品详情链接
     * @param isProduct 是否为商品详情链接
     */
    public static void openTaobaoLink(Activity activity, String URL, boolean isProduct) {
        try {
            KJLoger.f(logTag, "url=" + URL);
            Intent intent = new Intent();
            if (isProduct) {
                //链接到商品详情
                intent.setClassName("com.taobao.taobao", "com.taobao.tao.detail.activity.DetailActivity");
            } else {
                //链接到店铺
                intent.setClassName("com.taobao.taobao", "com.taobao.android.shop.activity.ShopHomePageActivity");
            }
            intent.setAction("android.intent.action.VIEW");
            Uri content_url = Uri.parse(URL);
            intent.setData(content_url);
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 用系统浏览器打开http链接
     *
     * @param activity
     * @param url
     */
    public static void openUrl(Activity activity, String url) {
        try {
            KJLoger.f(logTag, "url=" + url);

            if (isEmptyValue(url)) {
                return;
            }
            // Only URLs with an http prefix are opened; "https" passes too.
            if (!url.startsWith("http")) {
                return;
            }
            Intent intent = new Intent();
            intent.setAction("android.intent.action.VIEW");
            Uri content_url = Uri.parse(url);
            intent.setData(content_url);
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //字体中间横线
    public static void setStrikeThrough(TextView mTextView) {
        if (mTextView == null) {
            return;
        }
        // setFlags replaces all paint flags, clearing any existing ones such as underline;
        // anti-aliasing is then set again.
        mTextView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //中间线
        mTextView.getPaint().setAntiAlias(true);
    }


    public static String buildUrl(String apiPrefix, long Id) {
        return ApiUrls.BASE_URL + apiPrefix + "/" + Id;
    }

    public static int designPxToPx(Context context, float designPx) {
        // Scales from a 750-unit design width to the device dimension given by DensityUtils.d.
        // With a value of 1080, 75 design px becomes 108.
        return (int) (DensityUtils.d(context) * (designPx / 750));
    }


    //设置字体大小
    public static void scaleTextSize(TextView textView, boolean isBigModel) {
        float textSize;
        if (textView == null) {
            return;
        }
        textSize = textView.getTextSize();
        if (isBigModel) {
            // getTextSize returns pixels, but setTextSize(float) takes sp, so the size also grows
            // by the density on each call. The big mode factor is 3600/1350 ≈ 2.67, the normal one
            // 3150/1350 ≈ 2.33.
            textSize = textSize * (3600f / 1350f);
            textView.setTextSize(textSize);
        } else {
            textSize = textSize * (3150f / 1350f);
            textView.setTextSize(textSize);
        }
    }


}
