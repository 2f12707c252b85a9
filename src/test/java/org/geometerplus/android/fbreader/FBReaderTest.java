/*
 * Drives the reader end to end against the server that ServerTest starts for each test. buy
 * creates an order for a book and marks it paid on the server, using AppConstants.currentToken, so
 * callers log in before they buy. readFromDetailPage opens a book's detail page and taps a read
 * button. When the book must be downloaded, it runs the download service by hand from the queued
 * intent. It then builds FBReader from the intent the detail page started. touchPage imitates a
 * finger on the page: the tests tap the centre for the menu, tap near the right edge to turn the
 * page, and hold for one second to select text.
 */
package org.geometerplus.android.fbreader;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import org.geometerplus.android.fbreader.dingcoustom.ActReaderCatalog;
import org.geometerplus.android.fbreader.dingcoustom.EditBookNotekActivity;
import org.geometerplus.android.fbreader.dingcoustom.entity.MyLable;
import org.junit.Test;
import org.kymjs.kjframe.utils.PreferenceHelper;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.common.ApiUrls;
import app.common.ReaderAppStack;
import app.common.UserInfoPrefs;
import app.common.UserPrefKeys;
import app.config.AppConstants;
import app.data.DbManager;
import app.data.LocalDbHelper;
import server.StandInServer;
import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.ServerTest;
import zenmemex.phonelawyer.activitys.ActBookDetail;
import zenmemex.phonelawyer.activitys.ActPayInfo;
import zenmemex.phonelawyer.activitys.MainActivity;
import zenmemex.phonelawyer.customviews.TryReadDialog;
import zenmemex.phonelawyer.download.DownloadService;
import zenmemex.phonelawyer.fragments.FgtHomePager;
import zenmemex.phonelawyer.utils.MyUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Reading a book: a bought book opens from its detail page in the reader, which shows the text of
 * the file the server serves; its catalog, labels, underlines, notes, font size and reading position.
 * A book not bought opens only as a try-read, whose locked part offers the purchase.
 */
public class FBReaderTest extends ServerTest {
    /**
     * Texts from chapter one and chapter two of the served book; findPart matches any shown
     * TextView whose trimmed text contains them.
     */
    public static final String CHAPTER_ONE = "当事人订立合同，可以采用书面形式", CHAPTER_TWO = "依法成立的合同，自成立时生效";

    /** The seed account buys the book: an order made on the server and paid by the test's own call. */
    static void buy(String id) throws Exception {
        // The order endpoint takes the logged-in token and the book id in the query string, so the
        // account must already be logged in.
        URL url = new URL(ApiUrls.ORDER_CREATE_AND_BUY + "?token=" + AppConstants.currentToken + "&id=" + id);
        // The reply is read as UTF-8 JSON, and the order id is taken from its data object; a reply
        // without data.orderId fails here with an exception.
        String orderId = JsonParser.parseReader(new InputStreamReader(url.openStream(), "UTF-8")).getAsJsonObject()
                .getAsJsonObject("data").get("orderId").getAsString();
        // The test pays the order directly on the server instead of going through the app's pay
        // screen; the call must report that the order was found and marked.
        assertTrue(StandInServer.markPaid(orderId));
    }

    /** Opens the book's detail page, which offers the button, and taps the view of the given id; the reader that opens. */
    public static ActivityController<FBReader> readFromDetailPage(String id, String button, int read, boolean download) throws Exception {
        // The detail page reads the book from the bookId extra; the extra type 7 is passed as the
        // detail page is opened in these tests.
        ActBookDetail detail = Robolectric.buildActivity(ActBookDetail.class,
                new Intent().putExtra("bookId", id).putExtra("type", 7)).setup().get();
        // Waits for the detail page's server answers, because the button's label appears only
        // after the book's state has loaded.
        settle();
        // The expected label names the book's state, for example the start label for a bought book
        // and the continue label for one already opened.
        assertNotNull(find(detail.getWindow().getDecorView(), button));
        tap(detail.findViewById(read));
        // Robolectric records started services without running them, so the download has to be run
        // by hand here.
        if (download) {
            settle();
            Intent service = shadowOf(detail).getNextStartedService();
            // Drains the queue of started services, discarding every intent until the one whose
            // action is ACTION_DOWNLOAD_BOOK.
            while (service != null && !"ACTION_DOWNLOAD_BOOK".equals(service.getAction())) {
                service = shadowOf(detail).getNextStartedService();
            }
            assertNotNull("reading a book not yet on the phone downloads it", service);
            // Creates the download service and delivers the recorded intent with flags 0 and start
            // id 1, which makes the service fetch the book file from the server.
            Robolectric.buildService(DownloadService.class, service).create().startCommand(0, 1);
        }
        Intent next = null;
        // Polls for up to 10 settles, each sleeping about 1.2 s, because the reader starts only
        // after the download or the server's answer.
        for (int i = 0; i < 10 && next == null; i++) {
            settle();
            next = shadowOf(detail).getNextStartedActivity();
        }
        assertNotNull("the book opens in the reader", next);
        assertEquals(FBReader.class.getName(), next.getComponent().getClassName());
        // Returns the controller rather than the activity, so callers can later pause, stop and
        // destroy the reader.
        return Robolectric.buildActivity(FBReader.class, next).setup();
    }

    /** Logs in, buys b1 and reads it from its detail page. */
    static ActivityController<FBReader> openBoughtBook() throws Exception {
        // Writes the agreement flag before MainActivity is set up, so its setup finds the protocol
        // already agreed.
        UserInfoPrefs.putBoolean(RuntimeEnvironment.getApplication(), UserPrefKeys.KEY_HAS_AGREE_PROTOCOL, true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        logIn(main);
        buy("b1");
        // Passes true for the download because a freshly bought book is not yet on the phone.
        return readFromDetailPage("b1", "开始阅读", R.id.book_detail_start_read_btnId, true);
    }

    /** A finger on the reader's page at a share of its width, held for the given time. */
    static void touchPage(FBReader reader, float x, long holdMillis) {
        // An empty text matches the first shown TextView in depth-first order, because every
        // string contains the empty one; the tests treat that view as the page.
        View page = findPart(reader.getRoot(), "");
        long down = SystemClock.uptimeMillis();
        // x is a share of the page width; on a page 480 wide, 0.9 gives 432. The touch is always
        // at half the page height.
        float px = page.getWidth() * x, py = page.getHeight() / 2f;
        page.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, px, py, 0));
        // Advancing the main looper's clock by the hold time between the down and up events lets
        // long-press timers fire; a hold of 1000 ms selects text, and a hold of 0 is a plain tap.
        ShadowLooper.idleMainLooper(holdMillis, TimeUnit.MILLISECONDS);
        // The up event shares the down event's start time, so the view sees one gesture that
        // lasted as long as the hold.
        page.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, px, py, 0));
        // Runs whatever the up event posted, such as click handlers or a page turn.
        ShadowLooper.idleMainLooper();
    }

    /** Opens the reader's menu, then its catalog screen on the given tab. */
    static View openCatalog(FBReader reader, int tab) throws Exception {
        // A tap in the middle of the page opens the reader's menu, which holds the catalog button.
        touchPage(reader, 0.5f, 0);
        tap(reader.findViewById(R.id.main_pop_panel_catalogId));
        // The catalog is built from the intent the reader recorded, because Robolectric does not
        // launch started activities itself.
        ActReaderCatalog catalog = Robolectric.buildActivity(ActReaderCatalog.class,
                shadowOf(reader).getNextStartedActivity()).setup().get();
        ((TabLayout) catalog.findViewById(R.id.catalog_popup_tablayoutId)).getTabAt(tab).select();
        settle();
        // Returns the decor view so that find can search the whole catalog screen.
        return catalog.getWindow().getDecorView();
    }

    @Test
    public void aBoughtBookOpensInTheReader() throws Exception {
        FBReader reader = openBoughtBook().get();
        assertNotNull("the reader shows the book's text", findPart(reader.getRoot(), CHAPTER_ONE));
    }

    @Test
    public void aBookNotBoughtDoesNotOpen() throws Exception {
        // Logs in but buys nothing, so b1 stays unbought for this account.
        logIn(Robolectric.buildActivity(MainActivity.class).setup().get());
        ActBookDetail detail = Robolectric.buildActivity(ActBookDetail.class,
                new Intent().putExtra("bookId", "b1").putExtra("type", 7)).setup().get();
        settle();
        // The start label must be absent, yet the test still taps the view with that id to check
        // that nothing opens.
        assertNull(find(detail.getWindow().getDecorView(), "开始阅读"));
        tap(detail.findViewById(R.id.book_detail_start_read_btnId));
        settle();
        // Every queued service intent is checked, and none may be the download action.
        for (Intent i = shadowOf(detail).getNextStartedService(); i != null; i = shadowOf(detail).getNextStartedService()) {
            assertNotEquals("nothing is downloaded", "ACTION_DOWNLOAD_BOOK", i.getAction());
        }
        // Every queued activity intent is checked, and none may be the reader.
        for (Intent i = shadowOf(detail).getNextStartedActivity(); i != null; i = shadowOf(detail).getNextStartedActivity()) {
            assertNotEquals("the reader does not open", FBReader.class.getName(), i.getComponent().getClassName());
        }
    }

    @Test
    public void theCatalogListsTheChaptersAndATapJumps() throws Exception {
        FBReader reader = openBoughtBook().get();
        View catalog = openCatalog(reader, 0);
        assertNotNull(find(catalog, "第一章 合同的订立"));
        tap(find(catalog, "第二章 合同的效力"));
        assertNotNull("the reader turned to the chapter", findPart(reader.getRoot(), CHAPTER_TWO));
        // Chapter one must be gone as well, which shows the page was replaced rather than
        // extended.
        assertNull(findPart(reader.getRoot(), CHAPTER_ONE));
    }

    @Test
    public void theMenusChapterButtonsTurnToTheNextAndThePreviousChapter() throws Exception {
        FBReader reader = openBoughtBook().get();
        touchPage(reader, 0.5f, 0);
        // The chapter buttons appear in the menu that the centre tap opened; each one turns a
        // whole chapter.
        tap(find(reader.getRoot(), "下一章"));
        assertNotNull(findPart(reader.getRoot(), CHAPTER_TWO));
        tap(find(reader.getRoot(), "上一章"));
        assertNotNull(findPart(reader.getRoot(), CHAPTER_ONE));
    }

    @Test
    public void theMenusSearchListsAWordsPlaceAndATapTurnsThere() throws Exception {
        FBReader reader = openBoughtBook().get();
        touchPage(reader, 0.5f, 0);
        tap(find(reader.getRoot(), "搜索"));
        // The search screen is the dialog shown last after the menu's search button is tapped.
        Dialog search = ShadowDialog.getLatestDialog();
        EditText box = search.findViewById(R.id.setch_et_id);
        box.setText("公序良俗");
        // Pressing Enter in the box starts the search, and idling the looper lets the result list
        // fill.
        box.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        ShadowLooper.idleMainLooper();
        View found = findPart(search.findViewById(R.id.act_book_list_listViewId), "违背公序良俗");
        assertNotNull("the search lists the word's place", found);
        // The word is not on the current page, so the later check proves that the tap on the
        // result turned the page.
        assertNull(findPart(reader.getRoot(), "公序良俗"));
        tap(found);
        // Tapping a result closes the search dialog before the page turns.
        assertFalse(search.isShowing());
        assertNotNull("the reader turned to the page of the word", findPart(reader.getRoot(), "违背公序良俗"));
    }

    @Test
    public void aLabelAnUnderlineAndANoteAreListedAndKept() throws Exception {
        FBReader reader = openBoughtBook().get();
        touchPage(reader, 0.5f, 0);
        // The menu's label button labels the current page; the catalog later lists this label on
        // its labels tab.
        tap(reader.findViewById(R.id.main_pop_panel_lableId));
        touchPage(reader, 0.5f, 0);

        // A one-second hold on the page selects text and shows the selection's actions, among them
        // underline and note.
        touchPage(reader, 0.5f, 1000);
        tap(find(reader.getRoot(), "划线"));
        settle();
        // The page's text must be a Spanned, because the underline is drawn as exactly one
        // UnderlineSpan over the text.
        Spanned page = (Spanned) ((TextView) findPart(reader.getRoot(), CHAPTER_ONE)).getText();
        assertEquals("the page shows the underline", 1, page.getSpans(0, page.length(), UnderlineSpan.class).length);

        // Turns the page so the note is made on other text than the underline.
        touchPage(reader, 0.9f, 0);
        touchPage(reader, 0.5f, 1000);
        tap(find(reader.getRoot(), "笔记"));
        // The note editor is built from the intent the reader recorded after the note action.
        EditBookNotekActivity editor = Robolectric.buildActivity(EditBookNotekActivity.class,
                shadowOf(reader).getNextStartedActivity()).setup().get();
        ((EditText) editor.findViewById(R.id.reader_noto_edit_textId)).setText("要约与承诺");
        tap(find(editor.getWindow().getDecorView(), "保存"));
        settle();
        // Saving finishes the editor, which brings the test back to the reader.
        assertTrue(editor.isFinishing());

        // Takes the first label the local database holds for the book currently open in the
        // reader.
        MyLable label = LocalDbHelper.listBookLabels(DbManager.getInstance().getReadableDatabase(),
                ReaderAppStack.current().getCurrentBook()).get(0);
        // The label's id must differ from its uid, which the test takes as the server having
        // assigned its id.
        assertNotEquals("the server gave the label its id", label.getUid(), label.getId());
        assertEquals("the underline and the note are kept", 2,
                DatabaseUtils.queryNumEntries(DbManager.getInstance().getReadableDatabase(), "BookNote"));
        assertNotNull("the labels tab lists the label", find(openCatalog(reader, 1), "第1页"));
        assertNotNull("the notes tab lists the note", find(openCatalog(reader, 2), "要约与承诺"));
    }

    @Test
    public void theFontSizeActionChangesTheSize() throws Exception {
        FBReader reader = openBoughtBook().get();
        TextView page = (TextView) findPart(reader.getRoot(), CHAPTER_ONE);
        // The size is captured before the change, so that the larger button can be checked against
        // it.
        float size = page.getTextSize();
        touchPage(reader, 0.5f, 0);
        tap(reader.findViewById(R.id.main_pop_panel_jump_front_brightnessId));
        // The font panel opens as a popup window, so its button is found through the latest popup
        // window and clicked directly.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.reader_front_largeId).performClick();
        assertTrue("the page's text is bigger", page.getTextSize() > size);
        // The test expects the preference front under UserInfo to hold 66 after one click on
        // larger; 0 is the default if nothing was stored.
        assertEquals(66, PreferenceHelper.readInt(reader, "UserInfo", "front", 0));
    }

    /** The colour of the page's top left corner, on which no text is drawn. */
    static int pageColour(View page) {
        // Draws the page into a full-size ARGB bitmap and reads the pixel at 2, 2 near the top
        // left corner, where the wallpaper shows without any text.
        Bitmap shot = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
        page.draw(new Canvas(shot));
        return shot.getPixel(2, 2);
    }

    /**
     * Native graphics mode makes Robolectric really draw, so the pixel holds the painted colour.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aBackgroundColourAndTheNightModePaintThePage() throws Exception {
        FBReader reader = openBoughtBook().get();
        View page = findPart(reader.getRoot(), CHAPTER_ONE);
        touchPage(reader, 0.5f, 0);
        tap(reader.findViewById(R.id.main_pop_panel_jump_front_brightnessId));
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.reader_color_greenId).performClick();
        // The expected pixel is the fixed colour 0xFFCDE6CF that the green wallpaper paints.
        assertEquals("the page shows the green wallpaper", 0xFFCDE6CF, pageColour(page));
        // The day-or-night button toggles the mode, so a second tap restores the day mode.
        tap(reader.findViewById(R.id.reader_front_day_or_nightId));
        assertEquals("the night mode paints the page black", Color.BLACK, pageColour(page));
        tap(reader.findViewById(R.id.reader_front_day_or_nightId));
        assertEquals("the day mode shows the wallpaper again", 0xFFCDE6CF, pageColour(page));
    }

    @Test
    public void aBookReadIsListedAsRecentlyReadOnTheHomeTabWhenTheReaderCloses() throws Exception {
        UserInfoPrefs.putBoolean(RuntimeEnvironment.getApplication(), UserPrefKeys.KEY_HAS_AGREE_PROTOCOL, true);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        logIn(main.get());
        buy("b1");
        main.pause().resume(); // the home tab reloads after the log-in
        settle();
        FgtHomePager home = main.get().homeFragment;
        // The book is not yet listed before it has been read.
        assertNull(findPart(home.recentContainer, "民法典合同编解读"));
        // Stopping MainActivity lets the later restart run its resume again.
        main.pause().stop();
        ActivityController<FBReader> reading = readFromDetailPage("b1", "开始阅读", R.id.book_detail_start_read_btnId, true);
        for (int i = 0; i < 15 && !home.recentlyReadChanged; i++) settle(); // the server's answer to the reader's report
        // The reader is closed before MainActivity comes back, because the listing is expected
        // once the reader closes.
        reading.pause().stop().destroy();
        main.restart().resume();
        // waitFor polls up to 15 settles for the book's title to appear in the recent container.
        assertNotNull("the home tab lists the book read", waitFor(home.recentContainer, "民法典合同编解读"));
    }

    @Test
    public void theReadingPositionIsKeptAndRestored() throws Exception {
        ActivityController<FBReader> reading = openBoughtBook();
        // Two taps near the right edge turn two pages, so the restored page differs from the first
        // page.
        touchPage(reading.get(), 0.9f, 0);
        touchPage(reading.get(), 0.9f, 0);
        // Records the text of the page shown, using the same first-TextView lookup that touchPage
        // uses.
        String shown = ((TextView) findPart(reading.get().getRoot(), "")).getText().toString();
        reading.pause().stop().destroy();
        // The second visit offers the continue label and needs no download, because the book is
        // already on the phone.
        FBReader again = readFromDetailPage("b1", "继续阅读", R.id.book_detail_start_read_btnId, false).get();
        assertEquals(shown, ((TextView) findPart(again.getRoot(), "")).getText().toString());
    }

    /** Logs in and reads b2, which the account has not bought, from its detail page's try-read button. */
    static FBReader tryRead() throws Exception {
        UserInfoPrefs.putBoolean(RuntimeEnvironment.getApplication(), UserPrefKeys.KEY_HAS_AGREE_PROTOCOL, true);
        logIn(Robolectric.buildActivity(MainActivity.class).setup().get());
        // Opens b2 from its try-read button; the try-read part still has to be downloaded first.
        return readFromDetailPage("b2", "免费试读", R.id.act_book_detail_try_readId, true).get();
    }

    @Test
    public void aBookNotBoughtOpensOnlyItsTryReadPartWhoseEndOffersThePurchase() throws Exception {
        FBReader reader = tryRead();
        assertNotNull("the try-read part shows", findPart(reader.getRoot(), "犯罪是危害社会"));
        touchPage(reader, 0.5f, 0);
        // The menu's buy label shows the purchase offer as a TryReadDialog; the cast fails if
        // another dialog was shown last.
        tap(find(reader.getRoot(), "购买"));
        settle();
        TryReadDialog offer = (TryReadDialog) ShadowDialog.getLatestDialog();
        assertTrue("the menu's buy label offers the purchase", offer.isShowing());
        // Grants the permissions that MyUtil.toPermissionArray returns for 423 before the share is
        // tried.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(MyUtil.toPermissionArray(423));
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // Installs a package named com.tencent.mm, so the share offers that app's friends option
        // and can target it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
        tap(offer.findViewById(R.id.head_title_view_shareImgId));
        tap(find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "微信好友"));
        settle();
        Intent shared = shadowOf(reader).getNextStartedActivity();
        assertEquals("com.tencent.mm", shared.getPackage());
        // The shared text must end with the share URL followed by the book id.
        assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).endsWith(ApiUrls.SHARE_BOOK_URL + "b2"));
        tap(offer.findViewById(R.id.head_title_view_backImgId));
        assertFalse("its back button returns to the page", offer.isShowing());
        // Turning the page at the end of the try-read part must not show the unbought chapter.
        touchPage(reader, 0.9f, 0);
        assertNull("the part not bought is not on the phone", findPart(reader.getRoot(), "刑罚分为主刑和附加刑"));
        // Reaching the end instead shows the offer again; it must be a TryReadDialog and be
        // showing.
        assertTrue("its end offers the purchase", ShadowDialog.getLatestDialog() instanceof TryReadDialog
                && ShadowDialog.getLatestDialog().isShowing());
        // Confirming the offer's buy layout opens ActPayInfo, which must show the book's title
        // once the server answers.
        confirm(R.id.try_read_to_buy_lay);
        assertNotNull(waitFor(next(reader, ActPayInfo.class), "刑法总论十讲"));
    }

    @Test
    public void theCatalogOfATryReadLocksThePartNotBought() throws Exception {
        FBReader reader = tryRead();
        // In the catalog of a try-read, a tap on the unbought second chapter shows the offer
        // instead of turning to the chapter.
        tap(find(openCatalog(reader, 0), "第二讲 刑罚的种类"));
        assertTrue("the locked chapter offers the purchase", ShadowDialog.getLatestDialog() instanceof TryReadDialog);
    }

    @Test
    public void aBookBoughtAfterItsTryReadOpensWhole() throws Exception {
        // The try-read downloads only the free part, so after the purchase the reader must
        // download the book again.
        tryRead();
        buy("b2");
        FBReader reader = readFromDetailPage("b2", "开始阅读", R.id.book_detail_start_read_btnId, true).get();
        touchPage(reader, 0.9f, 0);
        // The next page now shows chapter two's text, which the try-read did not contain.
        assertNotNull("the bought chapter shows", findPart(reader.getRoot(), "刑罚分为主刑和附加刑"));
    }
}
