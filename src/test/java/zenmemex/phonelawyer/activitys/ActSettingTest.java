/*
 * Drives ActSetting from the mine tab after a real login, with data seeded so each setting has
 * something to act on. A 300 KB cache file gives the cache size a known range, and Cart and
 * Favorite rows give log-out tables to empty. The download switch is reopened to prove it
 * persisted. openSettings, assertHittable and confirm are package-visible, and
 * BaseLoginActivityTest reuses assertHittable.
 */
package zenmemex.phonelawyer.activitys;

import android.content.ContentValues;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.kymjs.kjframe.utils.PreferenceHelper;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import app.data.DbManager;
import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.ServerTest;
import zenmemex.phonelawyer.customviews.MyAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Settings from the mine tab: the cache size is shown and cleared, the mobile-data download
 * switch is kept, and log-out clears the login and the user's local tables.
 */
public class ActSettingTest extends ServerTest {

    /**
     * Opens settings the way a user does, through the mine tab and then the settings row. The
     * started Intent is built into the page and settled so its first work has run.
     */
    static ActSetting openSettings(MainActivity main) throws Exception {
        main.findViewById(R.id.rb_mineId).performClick();
        settle();
        main.findViewById(R.id.act_mine_seeting_layId).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ActSetting.class.getName(), next.getComponent().getClassName());
        ActSetting page = Robolectric.buildActivity(ActSetting.class, next).setup().get();
        settle();
        return page;
    }

    /** Asserts that each view shows, 40 dp high or more, so a finger can hit it (text widths are not measured here). */
    static void assertHittable(View... views) {
        for (View v : views) {
            // density turns 40 dp into pixels, e.g. 40 × 3.0 = 120 px at density 3.
            float dp = v.getResources().getDisplayMetrics().density;
            // The failure message names the view by its resource entry name, so it points straight
            // at the layout id.
            assertTrue(v.getResources().getResourceEntryName(v.getId()) + " shows at a size a finger can hit",
                    v.isShown() && v.getWidth() > 0 && v.getHeight() >= 40 * dp);
        }
    }

    /**
     * Presses the confirm button of the latest dialog, which must be a MyAlertDialog for the cast
     * to succeed.
     */
    static void confirm() {
        ((MyAlertDialog) ShadowDialog.getLatestDialog()).confirmButton.performClick();
    }

    @Test
    public void cacheSwitchAndLogOut() throws Exception {
        // BaseLoginActivityTest.start stores the consent and starts the SDKs before building the
        // main page.
        MainActivity main = BaseLoginActivityTest.start();
        logIn(main);
        // 300 × 1024 = 307,200 zero bytes in the cache dir, putting the shown size in the 3xx KB
        // range checked below.
        try (FileOutputStream out = new FileOutputStream(new File(main.getCacheDir(), "pages.tmp"))) {
            out.write(new byte[300 * 1024]);
        }
        SQLiteDatabase db = DbManager.getInstance().getWritableDatabase();
        ContentValues row = new ContentValues();
        // The same row, with userId 1 and id b1, goes into both tables, so log-out has to empty
        // each of them.
        row.put("userId", "1");
        row.put("id", "b1");
        db.insert("Cart", null, row);
        db.insert("Favorite", null, row);

        ActSetting page = openSettings(main);
        assertHittable(page.findViewById(R.id.clearCacheLayout), page.findViewById(R.id.notice_relayId), page.findViewById(R.id.feedbackLayout),
                page.findViewById(R.id.judge_gradeLay), page.findViewById(R.id.shareLayout), page.findViewById(R.id.aboutLayout), page.findViewById(R.id.exit_buttonId));
        TextView size = page.findViewById(R.id.cacheSizeTextView);
        // Matches three digits starting with 3, an optional decimal part, then KB (e.g. 300KB or
        // 300.5KB); the text doubles as the failure message.
        assertTrue(size.getText().toString(), size.getText().toString().matches("3\\d\\d(\\.\\d+)?KB"));
        page.findViewById(R.id.clearCacheLayout).performClick();
        confirm();
        settle();
        // After clearing, the label reads 0K, a different form from the size pattern above.
        assertEquals("0K", size.getText().toString());

        CheckBox mobile = page.findViewById(R.id.mobile_chekId);
        assertFalse(mobile.isChecked());
        mobile.performClick();
        // The click writes Allow_Mobile_Download to the UserInfo preferences before the page is
        // closed.
        assertTrue(PreferenceHelper.readBoolean(page, "UserInfo", "Allow_Mobile_Download"));
        // Closing and reopening the page proves the box is restored from the preferences and not
        // held by the old view.
        page.finish();
        settle();
        page = openSettings(main);
        assertTrue("the switch is kept", ((CheckBox) page.findViewById(R.id.mobile_chekId)).isChecked());

        page.findViewById(R.id.exit_buttonId).performClick();
        // Log-out asks for confirmation through the same kind of dialog as the cache.
        confirm();
        settle();
        assertFalse("logged out", PreferenceHelper.readBoolean(page, "UserInfo", "isLogin"));
        // The token is reset to an empty string, not removed to a null.
        assertEquals("", PreferenceHelper.readString(page, "UserInfo", "TOKEN"));
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "Cart"));
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "Favorite"));
        // The page finishes with result code 101 for the activity that opened it.
        assertEquals(101, shadowOf(page).getResultCode());
    }
}
