/*
 * Re-wraps a TextView's text so each line fits the content width, measuring character by character
 * with the view's Paint and inserting explicit line breaks. setAdaptiveText first sets the raw
 * text, then replaces it with the version wrapTextToWidth builds from it.
 */
package zenmemex.phonelawyer.customviews;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.Nullable;

/*
* 自适应文本视图
* */
public class SDAdaptiveTextView extends TextView{

    public SDAdaptiveTextView(Context context) {
        super(context);
    }

    public SDAdaptiveTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public SDAdaptiveTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Uses the current width minus padding; before layout this is zero or negative, so every
     * non-empty line of the text is broken after each character.
     */
    public final String wrapTextToWidth(TextView textView){
        String text=textView.getText().toString(); // 取得textview中的文本
        Paint textViewPaint=textView.getPaint();  // 取得textView中的Paint
        float sX = textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight(); // 计算textView的宽度
        String tempStr[] = text.replaceAll("\r", "").split("\n"); // 首先通过分隔符\n将文本分割成字符串数组tempStr
        float w = 0.0f;                 //宽度总和
        StringBuilder sb = new StringBuilder();  // 新建一个StringBuilder对象，用来存放结果文本
        for (String str : tempStr) {
            // 如果字符串的宽度大于给定的宽度，字符串需要换行显示
            if (textViewPaint.measureText(str) > sX) {
                // 逐个字符累加宽度，超出给定宽度时插入换行
                for (int i = 0; i != str.length(); i++) {
                    float ff = textViewPaint.measureText(str.charAt(i) + "");
                    w += ff;
                    // 行首的字符即使超宽也直接添加，避免无限换行
                    if (w <= sX || w == ff) {
                        sb.append(str.charAt(i));
                    } else {
                        // Break the line where the width is exceeded.
                        sb.append("\n");
                        // Stepping back re-reads the character that did not fit, so it starts the
                        // new line with its width counted afresh.
                        i--;
                        w = 0;
                    }
                }
            } else {
                sb.append(str);
            }
            sb.append("\n");
            w = 0;
        }
        // Drops the newline added after the last line; empty text splits into one empty string and
        // yields "".
        return sb.length() > 0 ? sb.substring(0, sb.length() - 1) : "";
    }

    /**
     * 根据TextView宽度自适应添加断行
     */
    public void setAdaptiveText(String content){
        setText(content);
        setText(wrapTextToWidth(SDAdaptiveTextView.this));
    }

}
