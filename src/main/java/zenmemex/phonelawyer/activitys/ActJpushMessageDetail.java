/*
 * Shows one pushed message's title, content and time, taken from the launching Intent. If the
 * message was unread, it passes the message id to HttpUtil.handleMessage. start4 is the entry
 * point: it opens this screen with request code 400. initWidget reads the same extra keys, fills
 * the three bound views and hides the time view when the time is empty. It also sets markedRead,
 * so that onBackPressed can return result code 400 to the caller.
 */
package zenmemex.phonelawyer.activitys;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.utils.HttpUtil;
import zenmemex.phonelawyer.utils.MyUtil;

import org.kymjs.kjframe.ui.BindView;

public class ActJpushMessageDetail extends SecondBaseSwipBackActivity {
    @BindView(id = R.id.title)
    public TextView titleView;
    @BindView(id = R.id.content)
    public TextView contentView;
    @BindView(id = R.id.time)
    public TextView timeView;

    public String msgId;
    public boolean markedRead;

    /**
     * The extra keys written here must match the ones initWidget reads. Request code 400 lets the
     * calling activity tell this screen's result apart in onActivityResult.
     */
    public static void start4(@NonNull Activity context, String msgId, String title, String content, String time, boolean hasRead) {
        Intent intent = new Intent();
        intent.setClass(context, ActJpushMessageDetail.class);
        intent.putExtra("msgId",msgId);
        intent.putExtra("title",title);
        intent.putExtra("content",content);
        intent.putExtra("time",time);
        intent.putExtra("read",hasRead);
        context.startActivityForResult(intent, 400);
    }

    @Override
    public void setRootView() {
        super.setRootView();
        setContentView(R.layout.act_jpush_message_detail);
    }

    @Override
    public void initWidget() {
        super.initWidget();
        changeText("详情");
        Intent intent = getIntent();
        if (intent != null) {
            msgId = intent.getStringExtra("msgId");
            String title = intent.getStringExtra("title");
            String content = intent.getStringExtra("content");
            String time = intent.getStringExtra("time");
            boolean hasRead = intent.getBooleanExtra("read", false);
            MyUtil.setTextAndUpdate(titleView, title);
            MyUtil.setTextSafe(contentView, content);
            // The formatted time is set only when MyUtil judges the raw value non-empty.
            // Visibility is decided separately below: TextUtils hides the view for a null or ""
            // time.
            if (!MyUtil.isEmptyValue(time)) {
                MyUtil.setTextSafe(timeView, MyUtil.formatDateToMinute(time));
            }
            int timeVis = TextUtils.isEmpty(time) ? View.GONE : View.VISIBLE;
            MyUtil.setVisibilityIfChanged(timeView, timeVis);
            // Only an unread message triggers the handleMessage call, so reopening an already-read
            // one does not repeat it. markedRead records that the call was made.
            if (!hasRead) {
                HttpUtil.handleMessage(getActivity(), msgId, false, null);
                markedRead = true;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Result 400 is set only when this screen sent the read call. Otherwise back navigation
        // sets no result code here.
        if (markedRead) {
            setResult(400);
            finish();
        }
        super.onBackPressed();
    }
}
