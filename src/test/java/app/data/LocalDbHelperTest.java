/*
 * Exercises each local table family through LocalDbHelper against DbManager's writable database,
 * after the base test's logIn has made the seed account current. Each test writes a row and reads
 * it back by its key. Where the helper offers a delete, the test also removes the row and checks
 * that it is gone. Purchases, notes and labels, search words, invoice heads, cart, favourites and
 * follows, audios and courses, and login records are covered in turn. Per-account calls pass
 * AppConstants.currentUserId, while some lookups, such as findHasBuy, listReaderSearch and
 * isFavoriteExists, take no user id.
 */
package app.data;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import java.util.Collections;

import org.geometerplus.android.fbreader.dingcoustom.entity.MyLable;
import org.geometerplus.android.fbreader.dingcoustom.entity.MyNote;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import app.config.AppConstants;
import zenmemex.phonelawyer.ServerTest;
import zenmemex.phonelawyer.allbean.Audio;
import zenmemex.phonelawyer.allbean.CartModel;
import zenmemex.phonelawyer.allbean.FavoriateModel;
import zenmemex.phonelawyer.allbean.HasBuyModel;
import zenmemex.phonelawyer.allbean.History;
import zenmemex.phonelawyer.allbean.InvoiceHead;
import zenmemex.phonelawyer.allbean.Material;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The local tables, one family a test: each is written and read back through LocalDbHelper, for the
 * logged-in account.
 */
public class LocalDbHelperTest extends ServerTest {
    /**
     * Passed to the helpers that also need a Context: the cart, favourite and follow calls.
     */
    private Application app;
    /**
     * Shared by every step of a test and obtained in the setup, after login.
     */
    private SQLiteDatabase db;

    /**
     * Runs before each test, so every test starts logged in and holds a database handle.
     */
    @Before
    public void logInTheSeedAccount() throws Exception {
        app = RuntimeEnvironment.getApplication();
        logIn(app);
        db = DbManager.getInstance().getWritableDatabase();
    }

    @Test
    public void purchasesAreKeptPerAccount() {
        HasBuyModel bought = new HasBuyModel();
        bought.setId("b1");
        bought.setType(7);
        bought.setName("民法典合同编解读");
        LocalDbHelper.addHasBuy(db, AppConstants.currentUserId, bought);
        // The lookups take their keys in different orders: findHasBuy takes (type, id), while
        // isHasBuyExists and deleteHasBuy take (id, type).
        HasBuyModel kept = LocalDbHelper.findHasBuy(db, 7, "b1");
        assertNotNull(kept);
        assertEquals("民法典合同编解读", kept.getName());
        assertTrue(LocalDbHelper.isHasBuyExists(db, "b1", 7));
        // True means a row was removed, which the null lookup below then confirms.
        assertTrue(LocalDbHelper.deleteHasBuy("b1", 7, db));
        assertNull(LocalDbHelper.findHasBuy(db, 7, "b1"));
    }

    @Test
    public void notesAndLabelsAreKept() {
        MyNote note = new MyNote();
        note.setUserId(AppConstants.currentUserId);
        note.setBookId("b1");
        note.setBookTitle("民法典合同编解读");
        note.setUid("u1");
        note.setId("n1");
        note.setType(2);
        note.setContent("合同自成立时生效");
        assertTrue(LocalDbHelper.insertBookNote(db, note));
        // Inserting the same note a second time must return false, so a note is stored once.
        assertFalse("a note is kept once", LocalDbHelper.insertBookNote(db, note));
        // The note is found again by book id, book title and the note's uid.
        assertEquals("合同自成立时生效", LocalDbHelper.findBookNote(db, "b1", "民法典合同编解读", "u1").getContent());

        MyLable label = new MyLable();
        label.setUserId(AppConstants.currentUserId);
        label.setBookId("b1");
        label.setChapterName("第一章");
        label.setParagraghIndex(3);
        label.setContent("要约");
        label.setId("l1");
        assertTrue(LocalDbHelper.insertBookLabel(db, label));
        // The label is looked up by the label object itself, both here and after deleteBookLabel.
        assertEquals("l1", LocalDbHelper.findBookLabel(db, label).getId());
        LocalDbHelper.deleteBookLabel(db, label);
        assertNull(LocalDbHelper.findBookLabel(db, label));
    }

    @Test
    public void searchWordsAreKeptOnceAndDeleted() {
        LocalDbHelper.insertSearchHistory(db, AppConstants.currentUserId, "合同");
        LocalDbHelper.insertSearchHistory(db, AppConstants.currentUserId, "租赁");
        // The third insert repeats the first word, so the list is expected to be 合同 then 租赁: two
        // entries, not three.
        LocalDbHelper.insertSearchHistory(db, AppConstants.currentUserId, "合同");
        assertEquals("the latest word first, each once", "合同", LocalDbHelper.listSearchHistory(db, AppConstants.currentUserId).get(0).getTitle());
        assertEquals(2, LocalDbHelper.listSearchHistory(db, AppConstants.currentUserId).size());
        History word = new History();
        word.setTitle("合同");
        // Deletion goes by title alone, so a History with only its title set is enough; 租赁 is
        // left, hence size 1.
        LocalDbHelper.deleteSearchHistory(word, db, AppConstants.currentUserId);
        assertEquals(1, LocalDbHelper.listSearchHistory(db, AppConstants.currentUserId).size());

        // Reader searches are listed and cleared without a user id, unlike the search history
        // above.
        LocalDbHelper.insertReaderSearch(db, AppConstants.currentUserId, "违约金");
        assertEquals("违约金", LocalDbHelper.listReaderSearch(db).get(0).getTitle());
        LocalDbHelper.clearReaderSearch(db);
        assertTrue(LocalDbHelper.listReaderSearch(db).isEmpty());
    }

    @Test
    public void invoiceHeadsAreKeptAndDeleted() {
        LocalDbHelper.insertInvoiceHead(db, AppConstants.currentUserId, "示例科技有限公司", "91110000000000000X");
        // The head just inserted is expected first among the recent heads.
        InvoiceHead head = LocalDbHelper.listRecentInvoiceHeads(db, AppConstants.currentUserId).get(0);
        assertEquals("示例科技有限公司", head.getName());
        assertEquals("91110000000000000X", head.getTaxId());
        assertTrue(LocalDbHelper.deleteInvoiceHead(head, db, AppConstants.currentUserId));
        // Other heads of the account may remain, so the check is that none of them carries the
        // deleted tax id, not that the list is empty.
        for (InvoiceHead left : LocalDbHelper.listRecentInvoiceHeads(db, AppConstants.currentUserId)) {
            assertFalse("the deleted head is gone", "91110000000000000X".equals(left.getTaxId()));
        }
    }

    @Test
    public void cartFavouritesAndFollowsAreKept() {
        CartModel cart = new CartModel();
        cart.setId("b2");
        cart.setType(7);
        cart.setStatus(2);
        cart.setTitle("刑法总论十讲");
        LocalDbHelper.addCartItem(app, db, AppConstants.currentUserId, cart, false, true);
        // The status read back is the one set on the model, 2; after removal the helper answers -1
        // for an item that is not in the cart.
        assertEquals(2, LocalDbHelper.getCartStatus(db, AppConstants.currentUserId, "刑法总论十讲", "b2", 7));
        LocalDbHelper.removeCartItem(app, cart, db, AppConstants.currentUserId);
        assertEquals(-1, LocalDbHelper.getCartStatus(db, AppConstants.currentUserId, "刑法总论十讲", "b2", 7));

        FavoriateModel favourite = new FavoriateModel();
        favourite.setId("i1");
        favourite.setType(4);
        favourite.setTitle("如何读懂一份判决书");
        LocalDbHelper.addFavorite(app, db, AppConstants.currentUserId, favourite, false);
        // isFavoriteExists takes no database or user id, only the id and the type.
        assertTrue(LocalDbHelper.isFavoriteExists("i1", 4));
        assertTrue(LocalDbHelper.deleteFavorite(app, db, AppConstants.currentUserId, "i1", 4, false));
        assertFalse(LocalDbHelper.isFavoriteExists("i1", 4));

        LocalDbHelper.addFollow(app, db, "a1", 13, false);
        assertTrue(LocalDbHelper.isFollowing(db, "a1", 13));
        // unfollow returns true for a follow that existed, and isFollowing then turns false.
        assertTrue(LocalDbHelper.unfollow(app, db, "a1", 13));
        assertFalse(LocalDbHelper.isFollowing(db, "a1", 13));
    }

    @Test
    public void audiosAndColumnsAreKept() {
        Audio audio = new Audio();
        audio.setId(7);
        audio.setName("第一讲");
        audio.setType(3);
        audio.setStatus(1);
        audio.setFileUrl("http://127.0.0.1/a.wav");
        LocalDbHelper.saveOrUpdateAudios(db, Collections.singletonList(audio));
        // An audio matches on id, name, type and status together; listAudiosByStatus(1) then
        // returns it with its file URL.
        assertTrue(LocalDbHelper.audioExists(db, 7, "第一讲", 3, 1));
        assertEquals("http://127.0.0.1/a.wav", LocalDbHelper.listAudiosByStatus(db, 1).get(0).getFileUrl());

        Material course = new Material();
        course.setTitleCn("合同审查十二课");
        // The course is stored under column id m1 with its JSON, which getColumnJson hands back
        // unchanged.
        assertTrue(LocalDbHelper.insertColumn(db, course, "m1", "{\"id\":\"m1\"}"));
        assertEquals("{\"id\":\"m1\"}", LocalDbHelper.getColumnJson(db, "m1"));
        // Progress 40 is kept for read id m1-3 in column m1, and that read id becomes the one
        // getColumnReadId reports for the column.
        LocalDbHelper.updateColumnReadProgress(db, "m1", "m1-3", 40);
        assertEquals(40, LocalDbHelper.getColumnReadProgress(db, "m1", "m1-3"));
        assertEquals("m1-3", LocalDbHelper.getColumnReadId(db, "m1"));
    }

    @Test
    public void logInsAreRecorded() {
        LocalDbHelper.insertLoginHistory(db, PHONE, 1);
        // A record matches on both the phone and the number, so the same phone with 2 finds none.
        assertTrue(LocalDbHelper.hasLoginRecord(db, PHONE, 1));
        assertFalse(LocalDbHelper.hasLoginRecord(db, PHONE, 2));
    }
}
