package zenmemex.phonelawyer.activitys;

import org.junit.Test;
import org.robolectric.annotation.Config;

import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.ServerTest;

import static app.home.MineFragment2Test.openMine;
import static org.junit.Assert.assertNotNull;

/**
 * The message centre: the bell of the mine tab lists the site's notices; a notice opens its detail.
 */
@Config(qualifiers = "w360dp-h2400dp")
public class ActJPushMessageListTest extends ServerTest {

    @Test
    public void aNoticeIsListedAndOpened() throws Exception {
        MainActivity main = openMine();
        // The list opens from the head of the mine tab.
        ActJPushMessageList list = open(main, R.id.head_title_view_shareImgId, ActJPushMessageList.class);
        assertNotNull(waitFor(list, "欢迎使用法律阅读。"));
        // The notice row is found by its title and then opened.
        ActJpushMessageDetail detail = open(list, waitFor(list, "新书上架"), ActJpushMessageDetail.class);
        assertNotNull("the detail shows the notice", waitFor(detail, "《民法典合同编解读》已上架。"));
    }
}
