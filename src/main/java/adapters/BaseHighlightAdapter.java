/*
 * Gives list adapters shared helpers for putting search results into TextViews: keyword
 * highlighting through KeywordHighlighter, HTML rendering, and indent prefixes for title and
 * search rows. Subclasses first call setKeywords with the raw search text. The keywords array it
 * fills then decides, in setHighlightText, setHtmlText and setTextWithIndent, whether highlighted
 * or plain text is shown. A click callback field is kept for subclasses to invoke.
 */
package adapters;

import android.content.Context;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.widget.BaseAdapter;
import android.widget.TextView;

import app.util2.KeywordHighlighter;
import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.utils.MyUtil;

/**
 * 基础适配器 - 提供高亮和缩进功能
 */
public abstract class BaseHighlightAdapter extends BaseAdapter {

    /**
     * Search words split from the search text by setKeywords, which may also set it to null; the
     * text setters branch on whether it is non-empty.
     */
    public String[] keywords = new String[]{};
    public OnKeywordClickListener keywordListener;

    // 缩进常量
    public static final String INDENT_LARGE = "<a>　　　&nbsp;&nbsp;</a>";
    public static final String INDENT_SMALL = "<a>　&nbsp;&nbsp;&nbsp;</a>";

    /**
     * 设置带缩进的文本
     */
    public static void setIndentedText(TextView textView, String text, boolean isTitle, boolean isSearch) {
        String result;

        // 确定缩进类型
        if (isSearch && isTitle) {
            result = INDENT_LARGE + text;
        } else if (isSearch || isTitle) {
            result = INDENT_SMALL + text;
        } else {
            result = text;
        }

        MyUtil.setHtmlText(textView, result);
    }

    /**
     * 显示高亮关键字文本
     */
    public void setHighlightText(Context context, TextView textView, String text, boolean... params) {
        if (context == null || textView == null) {
            return;
        }

        // Without keywords the text is rendered as HTML and no highlighting is applied.
        if(MyUtil.isNotEmpty(keywords)){
            if(MyUtil.isEmptyValue(text)){
                textView.setText("");
                return;
            }

            SpannableStringBuilder highlightedText;

            // Any non-empty varargs, even a single false, selects the call with the extra
            // R.color.d9d9d9 argument; the flag values themselves are never read.
            if (params != null && params.length > 0) {
                highlightedText = KeywordHighlighter.highlightKeywords(
                        context, text, keywords, false, R.color.ff6012, R.color.d9d9d9);
            } else {
                highlightedText = KeywordHighlighter.highlightKeywords(
                        context, text, keywords, false, R.color.ff6012);
            }

            // A null result from the highlighter clears the view rather than leaving its earlier
            // text.
            if (highlightedText != null) {
                textView.setText(highlightedText);
            } else {
                textView.setText("");
            }
        }else{
            MyUtil.setHtmlText(textView,text);
        }
    }

    /**
     * 设置HTML文本，有关键字时优先使用highLightText
     */
    public void setHtmlText(TextView textView, String highLightText, String plainText) {
        // With keywords, highLightText is parsed as HTML and plainText is the fallback, set
        // verbatim. Without keywords, plainText itself is parsed as HTML.
        if(MyUtil.isNotEmpty(keywords)){
            if (!TextUtils.isEmpty(highLightText)) {
                setHtml(textView, highLightText);
            } else {
                textView.setText(plainText);
            }
        }else{
            setHtml(textView,plainText);
        }
    }

    /**
     * 设置带缩进的文本
     * 有关键字且高亮文本不为空时使用高亮文本，否则使用原文本
     */
    public void setTextWithIndent(TextView textView, String highLightText, String text,
                                  boolean isTitle, boolean isSearch) {
        // For example, with keywords set and a non-empty highLightText, the highlighted markup is
        // indented; empty keywords or an empty highLightText indent text instead.
        setIndentedText(textView, !MyUtil.isNotEmpty(keywords) || TextUtils.isEmpty(highLightText)
                ? text
                : highLightText, isTitle, isSearch);
    }

    /**
     * 列表项点击回调
     */
    public interface OnKeywordClickListener {
        void onKeywordClick(int position, String keyword);
    }

    /**
     * 设置关键字点击监听器
     */
    public void setKeywordListener(OnKeywordClickListener listener) {
        this.keywordListener = listener;
    }

    /**
     * 设置关键字
     */
    public void setKeywords(String searchText) {
        // Splits on single spaces: "a b" gives ["a","b"] and "a  b" gives ["a","","b"]. A string
        // of only spaces splits to an empty array, so the length check leaves keywords unchanged.
        // Null or empty input sets keywords to null.
        if (!TextUtils.isEmpty(searchText)) {
            String[] strings = searchText.split(" ");
            if (strings.length > 0) {
                keywords = new String[strings.length];
                for (int i = 0; i < strings.length; i++) {
                    keywords[i] = strings[i];
                }
            }
        }else{
            keywords=null;
        }
    }
    /**
     * Parses the string with Html.fromHtml and sets the result; it is final, so subclasses cannot
     * change how marked-up text is rendered.
     */
    public final void setHtml(TextView textView,String html){
        textView.setText(Html.fromHtml(html));
    }
}
