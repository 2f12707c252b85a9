/*
 * Covers private messages between the seed account and a followed lawyer. The test moves from the
 * mine tab to the follow list, the lawyer's page and the chat, then back through the message list
 * into the same conversation. Views are found by the text they show. To delete, the test climbs
 * from the found text to its list row, calls the list's long-click listener directly and confirms
 * the dialog with sOK. The second test clicks the position just past the conversations.
 */
package zenmemex.phonelawyer.activitys;

import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.annotation.Config;

import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.ServerTest;

import static app.home.MineFragment2Test.openMine;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Private messages: a message written to the followed lawyer (from 关注) is sent, the conversation is listed under
 * 消息, and a long press deletes the message.
 */
@Config(qualifiers = "w360dp-h2400dp")
public class ActMessageDetailTest extends ServerTest {

    @Test
    public void aMessageToALawyerIsSentListedAndDeleted() throws Exception {
        MainActivity main = openMine();
        ActAttentionList follows = open(main, R.id.fgt_mine_parentlay_attentionId, ActAttentionList.class);
        ActLawyerDetail lawyer = open(follows, waitFor(follows, "赵律师"), ActLawyerDetail.class);
        waitFor(lawyer, "赵伟律师");
        ActMessageDetail chat = open(lawyer, find(lawyer.getWindow().getDecorView(), "私信"), ActMessageDetail.class);
        ((EditText) chat.findViewById(R.id.message_etId)).setText("请问租房合同怎么解除？");
        tap(find(chat.getWindow().getDecorView(), "发送"));
        assertNotNull("the sent message shows", waitFor(chat.findViewById(R.id.listviewId), "请问租房合同怎么解除？"));

        ActMessageList messages = open(main, R.id.fgt_mine_parentlay_messageId, ActMessageList.class);
        android.view.View conversation = waitFor(messages, "赵伟律师");
        assertNull("the lawyer's name takes the suffix once", findPart(messages.getWindow().getDecorView(), "律师律师"));
        ActMessageDetail again = open(messages, conversation, ActMessageDetail.class);
        ListView rows = again.findViewById(R.id.listviewId);
        android.view.View row = waitFor(again, "请问租房合同怎么解除？");
        assertNotNull("the conversation keeps the message", row);
        while (row.getParent() != rows) row = (android.view.View) row.getParent();
        int position = rows.getPositionForView(row);
        // The long-click listener gets the row's position and id, as a long press would pass them.
        rows.getOnItemLongClickListener().onItemLongClick(rows, row, position, rows.getItemIdAtPosition(position));
        confirm(R.id.sOK);
        // waitFor returns null here because no view shows the message any more.
        assertNull("the deleted message is gone", waitFor(again, "请问租房合同怎么解除？"));
    }

    @Test
    public void aTapOnTheLineBelowTheConversationsOpensNothing() throws Exception {
        ActMessageList messages = open(openMine(), R.id.fgt_mine_parentlay_messageId, ActMessageList.class);
        ListView rows = messages.findViewById(R.id.listviewId);
        // getCount includes footers, so getCount minus the footer count is the position of the
        // first footer, the line below the conversations.
        int line = rows.getCount() - rows.getFooterViewsCount();
        // The view for that position is taken from the adapter and passed to performItemClick.
        rows.performItemClick(rows.getAdapter().getView(line, null, rows), line, rows.getItemIdAtPosition(line));
        assertNull("no screen opens", shadowOf(messages).getNextStartedActivity());
    }
}
