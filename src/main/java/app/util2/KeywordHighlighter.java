/*
 * Builds a styled copy of a text where each match of each keyword gets a foreground color span
 * from color[0], optionally ignoring case; with a second color, every '|' is also colored with
 * color[1]. Matching runs on the original string, whose offsets equal the builder's because both
 * hold the same characters.
 */
package app.util2;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import zenmemex.phonelawyer.utils.MyUtil;

/**
 * Describe：
 * 给某段文字高亮指定关键字格式
 */

public class KeywordHighlighter {

    /**
     * 高亮 指定文字
     *
     * @param context
     * @param srcText
     * @param keywords
     *            高亮关键字
     * @param caseIgnored
     *            是否忽略大小写：true为忽略 false 为不忽略
     * @param color
     * @return
     */
    public static SpannableStringBuilder highlightKeywords(Context context,
                                                           String srcText, String[] keywords, boolean caseIgnored, int... color) {
        // Null text, a null keyword array or empty text return null instead of a builder, so
        // callers must check the result.
        if (srcText == null || keywords == null || srcText.isEmpty()) {
            return null;
        }
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(
                srcText);
        for (int i = 0; i < keywords.length; i++) {
            // Each keyword is quoted, so it matches literally: "a(b" finds the text "a(b".
            Pattern pattern;
            if (caseIgnored) {
                // The (?i) flag makes matching case-insensitive: for text "Apple apple" and
                // keyword "apple" this finds 0–5 and 6–11, without it only 6–11.
                pattern = Pattern.compile("(?i)" + Pattern.quote(keywords[i]));
            } else {
                pattern = Pattern.compile(Pattern.quote(keywords[i]));
            }
            Matcher matcher = pattern.matcher(srcText);
            while (matcher.find()) {
                // A new span object is created per match, because setting the same span instance
                // again only moves it rather than adding a second range.
                ForegroundColorSpan span = new ForegroundColorSpan(
                        MyUtil.getColor(context, color[0]));
                spannableStringBuilder.setSpan(span, matcher.start(),
                        matcher.end(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            // This pass sits inside the keyword loop, so the bars are colored again once per
            // keyword.
            if (color != null && color.length > 1) {
                Pattern barPattern = Pattern.compile("\\|");
                Matcher barMatcher = barPattern.matcher(srcText);
                while (barMatcher.find()) {
                    ForegroundColorSpan span = new ForegroundColorSpan(
                            MyUtil.getColor(context, color[1]));
                    spannableStringBuilder.setSpan(span, barMatcher.start(),
                            barMatcher.end(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                }
            }
        }
        return spannableStringBuilder;
    }
}
