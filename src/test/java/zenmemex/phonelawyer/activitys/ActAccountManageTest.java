/*
 * Drives the account page, reached through the mine tab by openAccount, and checks each change
 * against what comes back after logging out and in again, not only against the screen. The picture
 * tests stand in for the external gallery, camera and crop apps themselves: they read each started
 * intent, do that app's part by hand and return its result with receiveResult. The nested Pictures
 * provider is registered under MediaStore.AUTHORITY, and the crop output Uri's id indexes the
 * files it records, so the test can write the cropped bytes where the page reads them.
 */
package zenmemex.phonelawyer.activitys;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.kymjs.kjframe.utils.PreferenceHelper;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.config.AppConstants;
import app.ui.dialog.EditTextDialog;
import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.ServerTest;
import zenmemex.phonelawyer.utils.MyUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Account management from the mine tab: a new nickname, an address and a picked, cropped avatar
 * are saved to the server, so that they come back with the next log-in.
 */
public class ActAccountManageTest extends ServerTest {

    /** Logs in, then 我的 → the user's name: the account page. */
    static ActAccountManage openAccount() throws Exception {
        MainActivity main = BaseLoginActivityTest.start();
        logIn(main);
        main.findViewById(R.id.rb_mineId).performClick();
        settle();
        TextView name = main.findViewById(R.id.mine_usr_nameId);
        // The tap target below is this very view, so the seed account's nickname must be on it
        // before it is tapped.
        assertEquals("the mine tab shows the user", "示例读者", name.getText().toString());
        tap(name);
        Intent next = shadowOf(main).getNextStartedActivity();
        // The started activity is checked by class name before it is built, so a wrong target
        // fails here with the two names compared.
        assertEquals(ActAccountManage.class.getName(), next.getComponent().getClassName());
        ActAccountManage page = Robolectric.buildActivity(ActAccountManage.class, next).setup().get();
        settle();
        return page;
    }

    @Test
    public void aNewNicknameAndAddressAreKeptByTheServer() throws Exception {
        ActAccountManage page = openAccount();
        ActSettingTest.assertHittable(page.findViewById(R.id.address_parent), page.findViewById(R.id.act_account_manage_change_login_passwordId),
                page.findViewById(R.id.bind_and_setting), page.findViewById(R.id.act_account_manage_evenNoteLayId));
        tap(find(page.getWindow().getDecorView(), "示例读者"));
        // The cast expects the nickname row to open an EditTextDialog as the latest dialog.
        EditTextDialog dialog = (EditTextDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.content)).setText("新读者");
        dialog.findViewById(R.id.sOK).performClick();
        settle();
        assertNotNull("the page shows the new name", find(page.getWindow().getDecorView(), "新读者"));

        assertEquals("点击添加", ((TextView) page.findViewById(R.id.address)).getText().toString());
        page.findViewById(R.id.address_parent).performClick();
        Intent next = shadowOf(page).getNextStartedActivity();
        ActAddress address = Robolectric.buildActivity(ActAddress.class, next).setup().get();
        address.addressEdit.setText("北京市海淀区");
        address.submitButton.performClick();
        settle();
        // The address page and the account page are built separately, and Robolectric does not
        // pass a result between them. The code 100 the address page set is therefore handed to the
        // account page through receiveResult with the same intent.
        assertEquals(100, shadowOf(address).getResultCode());
        shadowOf(page).receiveResult(next, 100, null);
        // The label changing from 点击添加 to 点击修改 shows that the page treats the address as set once
        // that result arrives.
        assertEquals("点击修改", ((TextView) page.findViewById(R.id.address)).getText().toString());

        // After logging out and in again, the preference reads can only show the new nickname and
        // address if the server kept them.
        MyUtil.logout(page, false);
        logIn(page);
        assertEquals("新读者", PreferenceHelper.readString(page, "UserInfo", "Usr_nikeName"));
        assertEquals("北京市海淀区", PreferenceHelper.readString(page, "UserInfo", "ADDRESS"));
    }

    @Test
    public void aLoginTheServerForgotIsToldAndCleared() throws Exception {
        ActAccountManage page = openAccount();
        // The app still holds the token from the old server, so the nickname save below is the
        // first request the new server refuses.
        startServer(); // a fresh server: it knows no session
        tap(find(page.getWindow().getDecorView(), "示例读者"));
        EditTextDialog dialog = (EditTextDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.content)).setText("新读者");
        dialog.findViewById(R.id.sOK).performClick();
        settle();
        assertNotNull(BaseLoginActivityTest.inDialog("登录已失效，请重新登录"));
        // Besides the dialog, the isLogin preference must turn false, so the login is cleared and
        // not only reported.
        assertFalse("the app logs out", PreferenceHelper.readBoolean(page, "UserInfo", "isLogin"));
    }

    /** The device's picture store, where the crop app puts its picture: each row a file (a stand-in). */
    public static class Pictures extends ContentProvider {
        /**
         * files and names grow together, one pair per insert, so index i in one list matches index
         * i in the other; a row's id is its index plus 1.
         */
        private final List<File> files = new ArrayList<>();
        private final List<String> names = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The File is only named here, picture0, picture1 and so on by insert count; nothing
            // exists on disk until someone writes to it.
            files.add(new File(getContext().getCacheDir(), "picture" + files.size()));
            names.add(values.getAsString(MediaStore.Images.Media.DISPLAY_NAME));
            // The id is the new list size, so the first insert returns id 1 and the second id 2;
            // openFile and the test subtract 1 to get back the list index.
            return ContentUris.withAppendedId(uri, files.size());
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor rows = new MatrixCursor(new String[]{MediaStore.Images.Media._ID});
            // Only the first selection argument is used, and it is matched against the display
            // names recorded by insert. The projection, selection text and sort order are ignored.
            // With duplicate names indexOf picks the first, so two inserts of the same name both
            // answer id 1.
            if (args != null && names.contains(args[0])) rows.addRow(new Object[]{names.indexOf(args[0]) + 1});
            return rows;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // The mode string is converted by ParcelFileDescriptor.parseMode. An id of 0, or one
            // above the insert count, makes files.get throw IndexOutOfBoundsException.
            return ParcelFileDescriptor.open(files.get((int) ContentUris.parseId(uri) - 1), ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public String getType(Uri uri) {
            // Every Uri answers image/jpeg, whatever it names.
            return "image/jpeg";
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Rows are never removed, so an id handed out by insert stays valid for openFile.
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void aPickedPictureBecomesTheAvatar() throws Exception {
        // The provider is set up before the page opens, so the page's resolver finds it under the
        // media authority. The returned instance is the one whose files the test writes into
        // later.
        Pictures pictures = Robolectric.setupContentProvider(Pictures.class, MediaStore.AUTHORITY);
        ActAccountManage page = openAccount();
        page.findViewById(R.id.act_account_manage_photoId).performClick();
        // The photo menu is a popup window, so it is searched through the application's latest
        // popup window and not through the dialogs.
        tap(find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "从相册选择"));
        Intent pick = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File picked = new File(page.getCacheDir(), "me.jpg");
        // A few bytes are written so the picked file exists and is not empty when the page reads
        // it.
        Files.write(picked.toPath(), new byte[]{(byte) 0xff, (byte) 0xd8, 1, 2, 3});
        settle();
        // The gallery's answer is returned by hand as a file: Uri to that file; the page answers
        // it by starting the crop intent read next.
        shadowOf(page).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        Intent crop = shadowOf(page).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        Uri cropped = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The crop output Uri's id minus 1 indexes the provider's files list, so these bytes land
        // in the file the page reads back as the cropped picture.
        Files.write(pictures.files.get((int) ContentUris.parseId(cropped) - 1).toPath(), new byte[]{(byte) 0xff, (byte) 0xd8, 4, 5, 6});
        shadowOf(page).receiveResult(crop, Activity.RESULT_OK, null);
        settle();
        String avatar = PreferenceHelper.readString(page, "UserInfo", "Usr_iconUrl");
        // The assertion message is the URL itself, so a failure prints what the server returned in
        // place of an avatar path.
        assertTrue(avatar, avatar.contains("/files/avatar-"));
        assertEquals("the name stays", "示例读者", AppConstants.userNickname);
        page.onBackPressed();
        // The result code is read only after onBackPressed, since leaving the page is where it is
        // set.
        assertEquals("the mine tab is told to redraw the avatar", 422, shadowOf(page).getResultCode());

        MyUtil.logout(page, false);
        logIn(page);
        assertEquals("the server keeps it", avatar, PreferenceHelper.readString(page, "UserInfo", "Usr_iconUrl"));
    }

    @Test
    public void aTakenPhotoIsCroppedForTheAvatar() throws Exception {
        // The provider is registered here too, before the page opens, though this test checks only
        // the Uris passed along and not any file.
        Robolectric.setupContentProvider(Pictures.class, MediaStore.AUTHORITY);
        ActAccountManage page = openAccount();
        page.findViewById(R.id.act_account_manage_photoId).performClick();
        tap(find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "拍照"));
        Intent camera = shadowOf(page).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertNotNull("the camera is told where to put the photo", photo);
        settle();
        shadowOf(page).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = shadowOf(page).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // The camera result carries no data, so the crop can only get the photo from the Uri the
        // camera was told to write to.
        assertEquals("the photo taken is cropped", photo, crop.getData());
    }
}
