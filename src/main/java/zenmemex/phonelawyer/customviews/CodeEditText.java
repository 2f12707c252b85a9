/*
 * Edit field that regroups typed or pasted characters into blocks of four separated by a space.
 * The text watcher records the span of each edit in `onTextChanged`, and `afterTextChanged`
 * decides from it whether the text needs rebuilding. `formatText` rewrites the whole text with the
 * watcher detached and then places the cursor. The `pasting` flag, set from the context menu,
 * forces a rebuild for the next change.
 */
package zenmemex.phonelawyer.customviews;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import org.kymjs.kjframe.utils.KJLoger;

public class CodeEditText extends AppCompatEditText {

    public int cursorStart;
    public int changedCount;
    public int beforeLength;
    public String separator = " ";
    public OnLengthChangeListener lengthListener;
    public boolean pasting;
    /**
     * 19 characters is four groups of four plus three separators.
     */
    public int maxLength = 19;
    public TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            KJLoger.log("--debug--","beforeTextChanged  s:"+s+",start:"+start+",before:"+beforeLength+",count:"+count);
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            KJLoger.log("--debug--","onTextChanged  s:"+s+",start:"+start+",before:"+before+",count:"+count);
            // Captures the edit position, the number of inserted and removed characters for
            // `afterTextChanged`, which receives no span of its own.
            cursorStart = start;
            changedCount = count;
            beforeLength = before;
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Inserting at or beyond index 18 only clamps the cursor; no regrouping happens and
            // the listener is not called.
            if (cursorStart >= maxLength - 1 && changedCount > 0) {
                setSelection(Math.min(getText().length(), maxLength));

            } else {
                boolean isMiddle = cursorStart + changedCount < s.length();
                boolean isNeedSpace = false;
                // Appending (not a middle edit) that brings the length to a multiple of 5 needs a
                // separator. For example, typing the fifth character of "1234" gives "12345",
                // which becomes "1234 5". A pending paste also forces regrouping.
                if (!isMiddle && s.length() > 0 && (s.length() % 5 == 0) || pasting) {
                    isNeedSpace = true;
                    pasting = false;
                }
                KJLoger.log("--debug--","isMiddle:"+isMiddle+",isNeedSpace:"+isNeedSpace);
                formatText(s, isMiddle, isNeedSpace, cursorStart, beforeLength, changedCount);
                if (lengthListener != null)
                    lengthListener.onLengthChanged(s.length());
            }
        }
    };

    public CodeEditText(Context context) {
        this(context, null);
    }

    public CodeEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(textWatcher);

    }

    public CodeEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        addTextChangedListener(textWatcher);

    }

    public String getTextWithoutSpace() {
        return super.getText().toString().replace(" ", "");
    }

    public void setOnChange(OnLengthChangeListener listener) {
        this.lengthListener = listener;
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        // The flag is set before `super` performs the paste, so the watcher triggered by the paste
        // sees it.
        if (id == android.R.id.paste || id == android.R.id.pasteAsPlainText) {
            KJLoger.log("debug", "粘贴");
            pasting = true;
        }
        return super.onTextContextMenuItem(id);
    }

    public final boolean isSeparatorPosition(int position) {
        // A separator follows each fourth character, so this checks positions 5, 10, 15 and so on
        // in 1-based counting.
        return position % 5 == 0;
    }

    public final void formatText(Editable s, boolean isMiddle, boolean isNeedSpace, int start, int beforeLength, int changedCount) {
        if (isMiddle || isNeedSpace || changedCount > 1) {
            // Strips all whitespace first, so regrouping starts from the bare characters wherever
            // the old spaces were.
            String phoneString = s.toString().replaceAll("\\s*", "").replace(separator, "");
            StringBuilder builder = new StringBuilder();
            int num = 0;
            // groups of four characters separated by the separator
            for (int i = 0; i < phoneString.length(); i++) {
                builder.append(phoneString.substring(i, i + 1));
                // `i + 2 + num` is the builder length after this append plus one. "12345678" gives
                // "1234 5678 ": a space after index 3 (3+2+0=5) and after index 7 (7+2+1=10).
                if (isSeparatorPosition(i + 2 + num)) {
                    builder.append(separator);
                    num++;
                }
            }
            // Detaching the watcher keeps `setText` from re-entering `afterTextChanged` and
            // formatting again.
            removeTextChangedListener(textWatcher);
            setText(builder);
            int selectionEnd = getText().length();
            // For an append or a multi-character insert, the cursor goes to the end, capped at
            // `maxLength`.
            if (!isMiddle || changedCount > 1) {
                setSelection(Math.min(selectionEnd, maxLength));
            } else {
                if (isMiddle) {
                    if (changedCount == 0) {
                        //手动删除
                        if (!isSeparatorPosition(start)) {
                            setSelection(Math.min(start, selectionEnd));
                        } else {
                            // When a deletion lands on a separator slot, the cursor steps back one
                            // so it does not sit after the separator.
                            setSelection(Math.max(start - 1, 0));
                        }
                    } else {
                        //手动添加
                        if (isSeparatorPosition(start + changedCount)) {
                            // When an insert ends on a separator slot, the cursor moves one past
                            // the new separator, capped at the text length.
                            setSelection(Math.min(start + changedCount + 1, selectionEnd));
                        } else {
                            setSelection(Math.min(start + changedCount, selectionEnd));
                        }
                    }
                }
            }
            addTextChangedListener(textWatcher);

        }
    }

    public interface OnLengthChangeListener {
        void onLengthChanged(int length);
    }
}
