/*
 * Follows author a1 for the seed account through HttpUtil, then opens the follows list from the
 * mine tab. Each entry must start its own detail page with the right extra: authorId a1 for the
 * author and id lw1 for the lawyer. The class qualifier gives every test a 360dp-wide, 2400dp-tall
 * screen.
 */
package zenmemex.phonelawyer.activitys;

import org.junit.Test;
import org.robolectric.annotation.Config;

import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.ServerTest;
import zenmemex.phonelawyer.utils.HttpUtil;

import static app.home.MineFragment2Test.openMine;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/**
 * Follows (关注): the followed author and the lawyer the seed account follows are listed, and each opens its own page.
 */
@Config(qualifiers = "w360dp-h2400dp")
public class ActAttentionListTest extends ServerTest {

    @Test
    public void followedPeopleOpenTheirPages() throws Exception {
        MainActivity main = openMine();
        // The follow is sent directly through HttpUtil with a null callback, and settle() runs
        // before the list opens, so the server already holds it.
        HttpUtil.followResource(main, "a1", 13, true, null);
        settle();
        ActAttentionList list = open(main, R.id.fgt_mine_parentlay_attentionId, ActAttentionList.class);
        assertNotNull(waitFor(list, "赵律师"));

        ActAuthorDetail author = open(list, waitFor(list, "张明"), ActAuthorDetail.class);
        assertEquals("a1", author.getIntent().getStringExtra("authorId"));
        assertNotNull("the author page shows the author", waitFor(author, "张明"));

        ActLawyerDetail lawyer = open(list, waitFor(list, "赵律师"), ActLawyerDetail.class);
        assertEquals("lw1", lawyer.getIntent().getStringExtra("id"));
        assertNotNull("the lawyer page shows the lawyer, named once as a lawyer", waitFor(lawyer, "赵伟律师"));
    }
}
