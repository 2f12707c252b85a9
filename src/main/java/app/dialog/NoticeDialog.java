/*
 * Dialog for an ActivityInfoBean.Notice that shows its content text and, when a link is present, a
 * clickable link title. setNotice fills the views, and onClick reads the stored notice at click
 * time. A link click passes a chain of checks, then either hands positions to the PositionListener
 * or calls MyUtil.createIntent. The known button and link clicks that pass the checks dismiss the
 * dialog, while link clicks that fail a check return early and leave it open.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StyleRes;

import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.allbean.ActivityInfoBean;
import zenmemex.phonelawyer.sa.SaEventTracker;
import zenmemex.phonelawyer.utils.MyUtil;

public class NoticeDialog extends Dialog implements View.OnClickListener {
    public TextView linkView;
    public TextView contentView;
    /**
     * Read again at click time, so a later setNotice changes what the link does.
     */
    public ActivityInfoBean.Notice notice;
    /**
     * Context saved in initView and passed to the MyUtil intent builders.
     */
    public Context context;
    /**
     * Optional; when null, list notices that resolve to no component get only tracking and
     * dismissal.
     */
    public PositionListener listener;

    public NoticeDialog(@NonNull Context context) {
        this(context, R.style.my_dialog);
    }

    public NoticeDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
        initView(context);
    }

    public final void initView(Context ctx) {
        context = ctx;
        // The layout is set by resource id so the findViewById calls below find its views.
        setContentView(R.layout.notice_dialog);
        setCanceledOnTouchOutside(true);
        linkView = findViewById(R.id.link_title);
        View knowView = findViewById(R.id.known);
        contentView = findViewById(R.id.content);
        knowView.setOnClickListener(this::onClick);
        linkView.setOnClickListener(this::onClick);
    }

    /**
     * A null notice is stored and returns early, leaving the previous text on screen; an empty
     * link hides the link view.
     */
    public void setNotice(ActivityInfoBean.Notice notice) {
        this.notice = notice;
        if (this.notice == null) {
            return;
        }
        MyUtil.setTextSafe(contentView, this.notice.getContent());
        MyUtil.setTextSafe(linkView, this.notice.getLink());
        int visibility = MyUtil.isEmptyValue(this.notice.getLink()) ? View.GONE : View.VISIBLE;
        MyUtil.setVisibilityIfChanged(linkView, visibility);
    }

    public void setListener(PositionListener listener) {
        this.listener = listener;
    }


    @SensorsDataInstrumented
    @Override
    public void onClick(View view) {
        // The link_title case returns without dismissing when notice is null, its link is empty or
        // isJump is false; those clicks are only tracked.
        switch (view.getId()) {
            case R.id.link_title: {
                if (notice == null) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    return;
                }
                if (MyUtil.isEmptyValue(notice.getLink())) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    return;
                }
                if (!notice.isJump()) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(view);
                    return;
                }

                // The analytics event is sent only after all three checks pass.
                SaEventTracker.trackNoticeClick(notice);

                if (notice.gotoList()) {
                    Intent intent = MyUtil.createBookListIntent(context, notice.getResType(), false);
                    if (intent.getComponent() == null) {//单个界面，通过回调外面界面切换
                        // Both extras default to -1 when absent and reach the listener as
                        // positionNum and position.
                        int positionNum = intent.getIntExtra("changeTo", -1);
                        int position = intent.getIntExtra("childPosition", -1);
                        if (listener != null) {
                            listener.onPositionSelected(positionNum, position);
                        }
                    }
                } else {
                    // Non-list notices go to MyUtil.createIntent with resType, resId and three
                    // empty strings.
                    MyUtil.createIntent(context, notice.getResType(), notice.getResId(), "", "", "", false);
                }

            }
        }
        // Reached by the known button and by link clicks that passed every check.
        dismiss();
        SensorsDataAutoTrackHelper.trackViewOnClick(view);
    }

    public interface PositionListener {
        void onPositionSelected(int positionNum, int position);
    }
}
