/*
 * Submits feedback from the settings page to StandInServer. The success check is the toast and the
 * emptied text field. A second test builds the page with no login, so the login check fails first;
 * after logIn, a malformed address fails the e-mail check.
 */
package zenmemex.phonelawyer.activitys;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.ServerTest;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** 设置 → 意见反馈: the text and the e-mail address reach the server, and the page empties. */
public class ActFeedbackTest extends ServerTest {

    @Test
    public void feedbackReachesTheServer() throws Exception {
        MainActivity main = BaseLoginActivityTest.start();
        logIn(main);
        ActSetting settings = ActSettingTest.openSettings(main);
        // The feedback row of the settings page starts the feedback activity, which is built from
        // that intent.
        settings.findViewById(R.id.feedbackLayout).performClick();
        Intent next = shadowOf(settings).getNextStartedActivity();
        ActFeedback page = Robolectric.buildActivity(ActFeedback.class, next).setup().get();
        EditText text = page.findViewById(R.id.feedbackEt);
        text.setText("目录页无法跳转");
        ((EditText) page.findViewById(R.id.addressEt)).setText("reader@example.com");
        tap(find(page.getWindow().getDecorView(), "提交"));
        settle();
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        // The text field is emptied after a successful submit.
        assertEquals("", text.getText().toString());
    }

    @Test
    public void feedbackNeedsALoginAndAnEmailAddress() throws Exception {
        // No intent and no login, so the first submit stops at the login check.
        ActFeedback page = Robolectric.buildActivity(ActFeedback.class).setup().get();
        ((EditText) page.findViewById(R.id.feedbackEt)).setText("目录页无法跳转");
        tap(find(page.getWindow().getDecorView(), "提交"));
        settle();
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        logIn(page);
        ((EditText) page.findViewById(R.id.addressEt)).setText("reader.example.com");
        // After login, the address lacks an @ and so fails the e-mail check.
        tap(find(page.getWindow().getDecorView(), "提交"));
        settle();
        assertEquals("请输入正确的邮箱", ShadowToast.getTextOfLatestToast());
    }
}
