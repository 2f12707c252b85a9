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
     * @param strings
     *            高亮关键字
     * @param CaseIgnored
     *            是否忽略大小写：true为忽略 false 为不忽略
     * @param color
     * @return
     */
    public static SpannableStringBuilder highlightKeywords(Context context,
                                                           String srcText, String[] strings, boolean CaseIgnored, int... color) {
        // An empty keyword array still returns an uncoloured builder; a null or empty source
        // returns null.
        if (srcText == null || strings == null || srcText.isEmpty()) {
            return null;
        }
        // 定义好要变色的内容
        String[] str = new String[strings.length];
        System.arraycopy(strings, 0, str, 0, strings.length);
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(
                srcText);
        for (int i = 0; i < str.length; i++) {
            // Only * ( ) ? and the full-width ？ are escaped; other regex metacharacters in a
            // keyword are still read as pattern syntax. For example, "a(b" becomes "a\(b".
            if (str[i].contains("*") || str[i].contains("(")
                    || str[i].contains(")") || str[i].contains("？") || str[i].contains("?")) {
                char[] charStr = str[i].toCharArray();
                String textedValue = "";
                for (int j = 0; j < charStr.length; j++) {
                    if (charStr[j] == '*' || charStr[j] == '(' || charStr[j] == ')'
                            || charStr[j] == '?' || charStr[j] == '？') {
                        textedValue += "\\" + String.valueOf(charStr[j]);
                    } else {
                        textedValue += String.valueOf(charStr[j]);
                    }
                }
                str[i] = textedValue;
            }
            Pattern patten;
            if (CaseIgnored) {
                patten = Pattern.compile("(?i)" + str[i]);
            } else {
                patten = Pattern.compile(str[i]);
            }
            Matcher matcher = patten.matcher(srcText);
            while (matcher.find()) {
                ForegroundColorSpan span = new ForegroundColorSpan(
                        MyUtil.getColor(context, color[0]));
                spannableStringBuilder.setSpan(span, matcher.start(),
                        matcher.end(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            }
            // With a second colour, every "|" in the source is coloured; this runs once per
            // keyword, so the same spans are added repeatedly.
            if (color != null && color.length > 1) {
                Pattern pattern2 = Pattern.compile("\\|");
                Matcher matcher2 = pattern2.matcher(srcText);
                while (matcher2.find()) {
                    ForegroundColorSpan span = new ForegroundColorSpan(
                            MyUtil.getColor(context, color[1]));
                    spannableStringBuilder.setSpan(span, matcher2.start(),
                            matcher2.end(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                }
            }
        }
        return spannableStringBuilder;
    }
}
