/*
 * Builds a bottom-anchored list of seven timer choices in code, one row per entry of VALUES, with
 * LABELS giving each row's text. Picking a row writes its value to the user preferences, sets the
 * static endTime for a timed choice, tells the listener and closes the dialog. refresh redraws the
 * check mark and, for a running timer, the time left. endTime is static, so every instance and a
 * reopened dialog see the same deadline. onPlayerPaused returns an expired timed choice to 0.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.kymjs.kjframe.utils.PreferenceHelper;

import app.common.UserInfoPrefs;
import app.common.UserPrefKeys;

/**
 * The audio player's sleep timer: off, stop after the current track (stored as 120), or stop
 * after 10 to 90 minutes. The choice is stored as the user's timer state, and the listener starts
 * or stops the player's timer from it.
 */
public class SleepTimerDialog extends Dialog {
    /**
     * Matched to LABELS by index: 0 is off, 120 marks stopping after the current track, and the
     * rest are minutes. Both arrays must keep the same length and order.
     */
    private static final int[] VALUES = {0, 120, 10, 20, 30, 60, 90};
    private static final String[] LABELS = {"不开启", "播放完当前声音", "10分钟", "20分钟", "30分钟", "60分钟", "90分钟"};
    /**
     * Entries stay null until onCreate builds the rows; refresh tests rows[0] for that.
     */
    private final TextView[] rows = new TextView[VALUES.length];
    private OnTimerSetListener listener;
    /** When a timed choice runs out, in milliseconds; 0 when none runs. */
    private static long endTime;

    public SleepTimerDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public void setOnTimerSetListener(OnTimerSetListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context context = getContext();
        float density = context.getResources().getDisplayMetrics().density;
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(Color.WHITE);
        TextView title = new TextView(context);
        title.setText("定时关闭");
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        title.setTextColor(0xff333333);
        title.setGravity(Gravity.CENTER);
        // Padding in dp is scaled by density: at density 2, 14 dp becomes 28 px.
        title.setPadding(0, (int) (14 * density), 0, (int) (14 * density));
        layout.addView(title);
        for (int i = 0; i < VALUES.length; i++) {
            // Copied to a final local so each row's click handler keeps its own value.
            final int value = VALUES[i];
            TextView row = new TextView(context);
            row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            row.setPadding((int) (20 * density), (int) (13 * density), (int) (20 * density), (int) (13 * density));
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(value);
                }
            });
            rows[i] = row;
            layout.addView(row);
        }
        TextView cancel = new TextView(context);
        cancel.setText("取消");
        cancel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        cancel.setTextColor(0xff666666);
        cancel.setGravity(Gravity.CENTER);
        cancel.setBackgroundColor(0xfff5f5f5);
        cancel.setPadding(0, (int) (14 * density), 0, (int) (14 * density));
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        layout.addView(cancel);
        setContentView(layout);
        Window window = getWindow();
        if (window != null) {
            // A transparent window background with bottom gravity and full width leaves only the
            // white layout visible, like a bottom sheet.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // Marks the stored choice as soon as the dialog is built.
        refresh();
    }

    private void select(int value) {
        PreferenceHelper.write(getContext(), UserPrefKeys.PREFS_NAME, UserPrefKeys.KEY_TIMER_STATE, value);
        // Only timed choices get a deadline. Picking 30 at time t sets t + 1,800,000 ms; off and
        // 120 reset it to 0.
        endTime = value != 0 && value != 120 ? System.currentTimeMillis() + value * 60000L : 0;
        refresh();
        // The preference is written first, so the listener reads the new state.
        if (listener != null) {
            listener.onTimerSet();
        }
        dismiss();
    }

    /** Marks the stored choice, with the minutes left for a timed one. */
    public void refresh() {
        // Before onCreate there are no rows to update.
        if (rows[0] == null) {
            return;
        }
        int state = UserInfoPrefs.getTimerState(getContext());
        for (int i = 0; i < VALUES.length; i++) {
            boolean selected = VALUES[i] == state;
            String label = LABELS[i];
            if (selected && endTime > 0) {
                // Clamped at 0 so an overdue timer shows 00:00. With 125,000 ms left, minutes are
                // 125000/60000 = 2 and seconds 125 % 60 = 5, giving 02:05; a full 90-minute timer
                // shows 90:00.
                long left = Math.max(0, endTime - System.currentTimeMillis());
                label += String.format("（剩余%02d:%02d）", left / 60000, left / 1000 % 60);
            }
            // The selected row gets a trailing check mark and the accent colour; every other row
            // is reset to plain dark text.
            rows[i].setText(selected ? label + "  ✓" : label);
            rows[i].setTextColor(selected ? 0xffff6012 : 0xff333333);
        }
    }

    /** The player paused: a timed choice whose time is up goes back to off. */
    public void onPlayerPaused() {
        int state = UserInfoPrefs.getTimerState(getContext());
        // Time is up only for a timed state with a deadline that has passed. A stored timed state
        // with endTime still 0, as after a process restart, never counts as expired here.
        boolean timeUp = state != 0 && state != 120 && endTime > 0 && System.currentTimeMillis() >= endTime;
        if (timeUp) {
            PreferenceHelper.write(getContext(), UserPrefKeys.PREFS_NAME, UserPrefKeys.KEY_TIMER_STATE, 0);
            endTime = 0;
        }
        // Refreshes even when nothing changed, so the remaining time shown is current.
        refresh();
    }

    public interface OnTimerSetListener {
        void onTimerSet();
    }
}
