/*
 * Builds a verification code input where each box in the inflated layout holds one character. The
 * text watcher appends typed characters to the codes list, and the delete key removes its last
 * entry. After either change, refreshAll rewrites every box from that list, moves focus and the
 * cursor to the first empty box, recolours the indicators and asks for the soft keyboard. The
 * codes list is the single source of truth, and the box texts only mirror it. When the list
 * reaches codeLength entries, the registered listener receives the joined code.
 */
package zenmemex.phonelawyer.customviews;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.utils.MyUtil;

import org.kymjs.kjframe.utils.KJLoger;

public class FocusPhoneCode extends RelativeLayout {
    private OnCompleteListener onInputListener;
    /**
     * Entered characters in box order, one single-character string each; it never grows past
     * codeLength.
     */
    private List<String> codes = new ArrayList<>();
    private List<EditText> editTexts = new ArrayList<>();
    private List<View> indicators = new ArrayList<>();
    private Context context;
    private InputMethodManager inputMethodManager;

    /**
     * 限制TextChangeWatcher监听变化
     */
    private boolean suppressChanges = true;
    /**
     * 未获取焦点显示的颜色
     */
    private final int unfocusedColor = Color.parseColor("#EEEEEE");
    /**
     * 获取焦点显示的颜色
     */
    private final int focusedColor = Color.parseColor("#3C82D3");
    /**
     * Number of direct children of ll_code, set in initViews; it caps the codes list and decides
     * when input is complete.
     */
    private int codeLength;// 验证码长度

    public void setOnInputListener(OnCompleteListener onInputListener) {
        this.onInputListener = onInputListener;
    }

    public interface OnCompleteListener {
        void onComplete(String code);
    }

    /**
     * Returns the first box, or null when no boxes were found.
     */
    public EditText getFocusEdit(){
        if (!MyUtil.isEmptyValue(editTexts)){
            return  editTexts.get(0);
        }
        return null;
    }
    /** 获取验证码*/
    public String getPhoneCode() {
        // Joins the entries in order, so a partial entry yields a shorter string, e.g. "12" with
        // two of four boxes filled.
        StringBuilder result = new StringBuilder();
        for (String code : codes) {
            result.append(code);
        }
        return result.toString();
    }

    public FocusPhoneCode(final Context context) {
        super(context);
        this.context = context;
        init();
    }

    public FocusPhoneCode(final Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    private void init() {
        inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        View convertView = LayoutInflater.from(context).inflate(R.layout.focus_phone_code, this);
        initViews(convertView);
    }

    // 监听验证码值变化
    // 获取验证码的监听事件
    class TextChangeWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {


        }

        /**
         * Runs for user typing and also for the setText calls made by syncTexts; the flag is
         * cleared around refreshAll so those nested calls skip the append block. Example: with
         * codes empty, typing 5 adds "5", syncTexts clears the other boxes (the nested calls add
         * nothing), and focus moves to box 1. Only the first character of the box text is kept, so
         * pasting 1234 into an empty first box records 1, and syncTexts then rewrites that box to
         * 1.
         */
        @Override
        public void afterTextChanged(Editable s) {
            if (suppressChanges) {
                suppressChanges = false;
                if (codes.size() < codeLength && s.length() > 0) {
                    codes.add(s.toString().substring(0, 1));
                }
                refreshAll();// 重置状态
                suppressChanges = true;
            }

            // Checked outside the flag, so it can also run in nested calls; the s.length() test
            // keeps the empty texts written by syncTexts from firing it.
            if (onInputListener != null && s != null && s.length() > 0 && codes.size() == codeLength) {
                KJLoger.log("debug", "输入完成");
                onInputListener.onComplete(getPhoneCode());
            }
        }
    }

    /**
     * 删除监听
     */
    class DeleteKeyListener implements View.OnKeyListener {
        /**
         * Removes the last entry whichever box has focus and consumes the key; with nothing
         * entered it returns false so the key gets its default handling.
         */
        @Override
        public boolean onKey(View view, int keyCode, KeyEvent event) {
            if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {// 监听返回删除
                if (codes.size() > 0) {
                    codes.remove(codes.size() - 1);
                    refreshAll();
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * 获取焦点改变监听
     */
    class FocusChangeListener implements View.OnFocusChangeListener {
        /**
         * A box gaining focus is redirected to the next empty box, so tapping box 0 when two
         * characters are entered moves focus to box 2.
         */
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (hasFocus) {
                focusNextEdit();
            }
        }
    }

    /**
     * 更新状态
     */
    private void refreshAll() {
        // Texts are synced first because updateIndicators colours each indicator by its box's
        // current text.
        syncTexts();// 同步验证码值
        focusNextEdit();// 获取焦点
        updateCursors();// 光标位置
        updateIndicators();// 状态更新
    }

    private void initViews(View convertView) {
        LinearLayout ll_code = (LinearLayout) convertView.findViewById(R.id.ll_code);
        // Counts every child of ll_code, including any that are not LinearLayouts and so are
        // skipped below.
        codeLength = ll_code.getChildCount();// 获取控件个数

        for (int i = 0; i < codeLength; i++) {
            View parentView = ll_code.getChildAt(i);
            if (parentView instanceof LinearLayout) {
                LinearLayout ll_child = (LinearLayout) parentView;
                for (int j = 0; j < ll_child.getChildCount(); j++) {
                    View childView = ll_child.getChildAt(j);
                    if (childView instanceof EditText) {
                        EditText editText = (EditText) childView;
                        TextChangeWatcher changeWatcher = new TextChangeWatcher();
                        editText.addTextChangedListener(changeWatcher);// 监听值的变化
                        editText.setOnKeyListener(new DeleteKeyListener());// 监听删除
                        editText.setOnFocusChangeListener(new FocusChangeListener());// 监听焦点
                        editTexts.add(editText);// 获取控件editText
                    } else if (childView instanceof View) {
                        indicators.add(childView);
                    }
                }
            }
        }
        // Sets the starting indicator colours from the boxes' current text.
        updateIndicators();
    }


    /**
     * 根据输入显示不同的状态
     */
    private void updateIndicators() {
        // Pairs indicator i with box i, so the layout must provide a box at each indicator's
        // index; a box holding text gets focusedColor, an empty one unfocusedColor.
        for (int i = 0; i < indicators.size(); i++) {
            View view = indicators.get(i);
            EditText editText = editTexts.get(i);
            if (editText.getText().length() > 0) {
                view.setBackgroundColor(focusedColor);// 设置指定颜色
            } else {
                view.setBackgroundColor(unfocusedColor);// 设置指定颜色
            }
        }
    }

    /**
     * 获取焦点
     */
    private void focusNextEdit() {
        // Targets the box at index codes.size(), or the last box once every box is filled; with
        // four boxes and four entries, i equal to 3 matches through the second test.
        for (int i = 0; i < editTexts.size(); i++) {
            EditText editText = editTexts.get(i);
            if (codes.size() == i || (i == editTexts.size() - 1 && codes.size() == editTexts.size())) {
                editText.setFocusable(true);
                editText.setFocusableInTouchMode(true);
                editText.requestFocus();
                // Puts the caret after any existing character.
                editText.setSelection(editText.getText().length());
                showSoftInput2(editText);
            }
        }
    }

    /**
     * 显示键盘
     */

    private void showSoftInput2(final EditText mEditText) {
        // Posting on the view delays the keyboard request by 200 ms, so it runs after the current
        // focus handling has finished.
        if (inputMethodManager != null && mEditText != null) {
            mEditText.postDelayed(new Runnable() {
                @Override
                public void run() {
                    inputMethodManager.showSoftInput(mEditText, 0);
                }
            }, 200);
        }
    }

    /**
     * 同步验证码值
     */
    private void syncTexts() {
        // Writes entry i into box i only when it differs, avoiding a needless nested watcher call;
        // boxes past the last entry are cleared.
        for (int i = 0; i < editTexts.size(); i++) {
            EditText textView = editTexts.get(i);
            if (codes.size() >= (i + 1)) {
                String code = codes.get(i);
                if (!code.equals(textView.getText().toString())) {
                    textView.setText(code);
                }
            } else {
                textView.setText("");
            }
        }
    }

    /**
     * 光标位置
     */
    private void updateCursors() {
        // Only the box at index codes.size() shows a cursor; once the entries reach the box count,
        // no index matches and all cursors are hidden.
        for (int i = 0; i < editTexts.size(); i++) {
            EditText textView = editTexts.get(i);
            if (codes.size() == i) {
                textView.setCursorVisible(true);
            } else {
                textView.setCursorVisible(false);
            }
        }
    }
}
