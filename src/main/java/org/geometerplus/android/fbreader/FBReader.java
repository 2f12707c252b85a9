/*
 * Shows an opened book one page at a time in a single TextView. It uses the reader engine
 * (FBReaderApp and its text view) for page positions and text, and the book collection service for
 * stored bookmarks. The static helpers find a downloaded file, resolve it through the collection
 * service and start this activity with the book and a serialised MyBook in the intent. onCreate
 * opens the book, builds the page and its gestures, registers the popups and named actions, then
 * paints; each page move and each resume repaints from the engine. onPause stores the position and
 * reading percentage locally and on the server, and onDestroy unregisters the engine and unbinds
 * the service.
 */
package org.geometerplus.android.fbreader;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.DisplayCutout;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import app.common.ReaderAppStack;
import app.data.DbManager;
import app.data.LocalDbHelper;
import app.reader.OpenCallback;
import zenmemex.phonelawyer.allbean.HasBuyModel;
import zenmemex.phonelawyer.allbean.MyBook;
import zenmemex.phonelawyer.customviews.SearchPopupDialog;
import zenmemex.phonelawyer.customviews.TryReadDialog;
import zenmemex.phonelawyer.download.FileInfo;
import zenmemex.phonelawyer.utils.HttpUtil;
import zenmemex.phonelawyer.utils.MyUtil;

import org.geometerplus.android.fbreader.api.FBReaderIntents;
import org.geometerplus.android.fbreader.dingcoustom.AddBookLableAction;
import org.geometerplus.android.fbreader.dingcoustom.AddUnderlineAction;
import org.geometerplus.android.fbreader.dingcoustom.CatalogHidePanelAction;
import org.geometerplus.android.fbreader.dingcoustom.CatalogShowPanelAction;
import org.geometerplus.android.fbreader.dingcoustom.OpenPhotoAction;
import org.geometerplus.android.fbreader.dingcoustom.SelectionBookNoteAction;
import org.geometerplus.android.fbreader.libraryService.BookCollectionShadow;
import org.geometerplus.fbreader.book.Book;
import org.geometerplus.fbreader.book.Bookmark;
import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.geometerplus.fbreader.fbreader.action.FrontSizeAction;
import org.geometerplus.fbreader.fbreader.options.ColorProfile;
import org.geometerplus.fbreader.util.TextSnippet;
import org.geometerplus.zlibrary.core.application.ZLApplication;
import org.geometerplus.zlibrary.core.view.ZLViewWidget;
import org.geometerplus.zlibrary.text.view.ZLTextView;
import org.geometerplus.zlibrary.text.view.ZLTextWordCursor;

/**
 * The reader screen: shows one page of an opened book as text, turns pages on a tap at the left or
 * right edge, opens the main menu on a tap in the middle and selects text on a long press.
 */
public class FBReader extends FragmentActivity implements ZLViewWidget {
    /**
     * The intent extra under which the serialised MyBook travels from openBookActivity to
     * onCreate.
     */
    private static final String MY_BOOK = "myBook";
    /**
     * The message code the handler reacts to by showing the try-read purchase dialog.
     */
    private static final int MSG_BUY = 442;

    /** Paragraph the catalog was opened from. */
    public int gotoPosition;

    /**
     * Bound in onCreate and unbound in onDestroy. The engine is built on it, and repaint and
     * selectText ask it for the bookmarks on the current page.
     */
    private final BookCollectionShadow collection = new BookCollectionShadow();
    private FBReaderApp app;
    private MyBook myBook;
    private RelativeLayout root;
    private TextView pageView;
    private View shadow;
    /**
     * The underline picked by the last long press, or null when plain text was selected instead.
     * The copy action prefers it over the engine's selection.
     */
    private Bookmark selectBookMark;
    /**
     * The path whose decoded wallpaper is held in wallpaper, so repaint only decodes an asset when
     * the chosen path changes.
     */
    private String wallpaperPath;
    private BitmapDrawable wallpaper;
    /**
     * A main-looper handler. onTap only posts the purchase message, so the dialog is shown on a
     * later turn of the message queue after the tap has been handled, and only while a book
     * description is present.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_BUY && myBook != null) {
                new TryReadDialog(FBReader.this, myBook).postShow();
            }
        }
    };

    /**
     * Opens the downloaded file of a catalogue book in the reader. It reads as a try-read (the end of
     * its part offers the purchase) when tryRead is given, or when the book offers a try-read and the
     * account has not bought it.
     */
    public static void oprationToBookReader(final Activity activity, final zenmemex.phonelawyer.allbean.Book book,
                                            final int type, final boolean tryRead, boolean vipFlag,
                                            final OpenCallback callback) {
        // The stored record of the downloaded file for this id and type. A null book or a missing
        // record fails at once, with a toast and a false callback.
        FileInfo info = book == null ? null
                : LocalDbHelper.getDownloadedFileInfo(DbManager.getInstance().getReadableDatabase(), book.getId(), type);
        if (info == null) {
            failed(activity, callback);
            return;
        }
        final String path = MyUtil.buildDownloadPath(info.getFileId(), info.getUrl());
        // A separate service connection used only for this lookup. The path is resolved to a Book
        // only once the service is bound, inside the Runnable.
        final BookCollectionShadow shadow = new BookCollectionShadow();
        shadow.bindToService(activity, new Runnable() {
            @Override
            public void run() {
                Book opened = shadow.getBookByFile(path);
                if (opened == null) {
                    failed(activity, callback);
                    return;
                }
                MyBook myBook = new MyBook();
                myBook.setId(book.getId());
                myBook.setType(type);
                myBook.setName(book.getTitleCn());
                myBook.setFaceImageUrl(book.getImgUrl());
                myBook.setAuthorName(book.getAuthorName());
                myBook.setPrice(book.getPrice());
                myBook.setAbstractInfo(book.getBrief());
                myBook.setAuthorList(book.getAuthorList() != null ? book.getAuthorList() : new ArrayList<>());
                // Example: with tryRead false, a book that offers a try-read and has not been
                // bought opens as a try-read, while the same book once bought opens in full.
                myBook.setTryRead(tryRead || (book.canTryRead() && !book.hasBuy()));
                openBookActivity(activity, opened, myBook, callback);
            }
        });
    }

    /**
     * Every failed open shows the same toast and reports false once.
     */
    private static void failed(Activity activity, OpenCallback callback) {
        Toast.makeText(activity, "打开失败,请重试", Toast.LENGTH_SHORT).show();
        if (callback != null) {
            callback.onResult(false);
        }
    }

    public static void openBookActivity(Activity activity, Book book, MyBook myBook, OpenCallback callback) {
        Intent intent = new Intent(activity, FBReader.class);
        FBReaderIntents.putBookExtra(intent, book);
        intent.putExtra(MY_BOOK, myBook);
        // The callback hears true once the intent is started, not once the book is open. onCreate
        // can still fail and finish.
        activity.startActivity(intent);
        if (callback != null) {
            callback.onResult(true);
        }
    }

    /** A bought book as the reader describes it. */
    public static MyBook getMyBook(HasBuyModel model, String path, int type) {
        MyBook myBook = new MyBook();
        myBook.setId(model.getId());
        myBook.setType(type);
        myBook.setName(model.getName());
        myBook.setFaceImageUrl(model.getFaceImageUrl());
        myBook.setAuthorName(model.getAuthorName());
        myBook.setPrice(model.getPrice());
        myBook.setAbstractInfo(model.getAbstractInfo());
        // A bought book never opens as a try-read.
        myBook.setTryRead(false);
        return myBook;
    }

    /** The catalogue book of a book in the reader. */
    public static zenmemex.phonelawyer.allbean.Book getBook(MyBook myBook) {
        // Only the fields a MyBook carries are copied back. Author list and purchase state are not
        // set here.
        zenmemex.phonelawyer.allbean.Book book = new zenmemex.phonelawyer.allbean.Book();
        book.setId(myBook.getId());
        book.setType(myBook.getType());
        book.setTitleCn(myBook.getName());
        book.setImgUrl(myBook.getFaceImageUrl());
        book.setAuthorName(myBook.getAuthorName());
        book.setPrice(myBook.getPrice());
        book.setBrief(myBook.getAbstractInfo());
        return book;
    }

    /** Opens a PDF file in an installed viewer; there is no PDF engine in the app. */
    public static void openPdf(Activity activity, String id, String path, String name, OpenCallback callback) {
        // A null path, a missing file or a directory fails without starting anything.
        File file = path == null ? null : new File(path);
        if (file == null || !file.isFile()) {
            failed(activity, callback);
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/pdf");
        // Only ActivityNotFoundException, meaning no installed app handles PDFs, becomes a
        // failure.
        try {
            activity.startActivity(intent);
            if (callback != null) {
                callback.onResult(true);
            }
        } catch (ActivityNotFoundException e) {
            failed(activity, callback);
        }
    }

    /** Hides the navigation bar, and the status bar too when fullScreen is set. */
    public static void hideBottomUIMenu(Activity activity, boolean fullScreen) {
        if (activity == null) {
            return;
        }
        // Sticky immersive mode: a swipe shows the bars briefly and they hide again by themselves.
        int flags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        if (fullScreen) {
            flags |= View.SYSTEM_UI_FLAG_FULLSCREEN;
        }
        activity.getWindow().getDecorView().setSystemUiVisibility(flags);
    }

    private static DisplayCutout cutout(Activity activity) {
        // Display cutouts exist from API 28. Older versions, a null activity, or a window that has
        // no insets yet all read as having no notch.
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return null;
        }
        WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
        return insets == null ? null : insets.getDisplayCutout();
    }

    public static boolean isNotchWindow(Activity activity) {
        return cutout(activity) != null;
    }

    public static int getNotchHeight(Activity activity) {
        DisplayCutout cutout = cutout(activity);
        // The height in pixels of the safe inset at the top, or 0 when there is no cutout.
        return cutout == null ? 0 : cutout.getSafeInsetTop();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The MyBook extra is optional. Without it the book still opens, but the try-read purchase
        // prompt, recently-read reporting and progress saving are skipped.
        myBook = (MyBook) getIntent().getSerializableExtra(MY_BOOK);
        Book book = FBReaderIntents.getBookExtra(getIntent(), null);
        // Bound with no completion callback, and the engine is given the collection straight away.
        collection.bindToService(this, null);
        app = new FBReaderApp(collection);
        try {
            // A missing book extra is handled like an open failure: a toast, then finish before
            // any view exists.
            if (book == null) {
                throw new IOException("no book");
            }
            app.openBook(book);
        } catch (IOException e) {
            Toast.makeText(this, "打开失败,请重试", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // The page view has to exist before the window and widget are handed to the engine, and
        // before repaint, which returns early while pageView is null.
        buildPage();
        app.setWindow(this);
        app.setViewWidget(this);
        // Registered here and again in each onResume, and unregistered only in onDestroy.
        ReaderAppStack.register(app);
        addActions();
        repaint();
        if (myBook != null) {
            HttpUtil.sendRecentlyRead(myBook.getId(), myBook.getType(), null);
        }
    }

    private void buildPage() {
        root = new RelativeLayout(this);
        pageView = new TextView(this);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, getResources().getDisplayMetrics());
        pageView.setPadding(padding, padding, padding, padding);
        pageView.setLineSpacing(0, 1.3f);
        root.addView(pageView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // A dim layer over the page, hidden until showShadow shows it. It is added after pageView
        // so it draws on top.
        shadow = new View(this);
        shadow.setBackgroundColor(0x80000000);
        shadow.setVisibility(View.GONE);
        root.addView(shadow, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(root);
        final GestureDetector gestures = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming every down event lets the detector receive the rest of the gesture, so
                // taps and long presses are recognised.
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                onTap(e.getX());
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                selectText((int) e.getX(), (int) e.getY());
            }
        });
        pageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestures.onTouchEvent(event);
            }
        });
    }

    private void addActions() {
        // These popup instances are not kept here. The reader reaches them later through
        // app.showPopup and app.getPopupById by their IDs.
        new MainmenuPopup(this, handler, app, myBook).setPanelInfo(this, root);
        new CatalogPopup(this, app);
        new SelectionContentPopup(app, this, myBook);
        // The rest of the reader runs each action by the name it is added under here.
        app.addAction("showMenu", new MainmenuShowPanelAction(this, app));
        app.addAction("hideMenu", new MainmenuHidePanelAction(this, app));
        app.addAction("show_main_catalog", new CatalogShowPanelAction(this, app));
        app.addAction("hide_main_catalog", new CatalogHidePanelAction(this, app));
        app.addAction("addBookLable", new AddBookLableAction(this, myBook, app));
        app.addAction("selectionUnderline", new AddUnderlineAction(this, myBook, app));
        app.addAction("selectionNote", new SelectionBookNoteAction(this, myBook, app));
        app.addAction("openPhoto", new OpenPhotoAction(this, app, root));
        app.addAction("smallFont", new FrontSizeAction(app, 15));
        app.addAction("middleFont", new FrontSizeAction(app, 18));
        app.addAction("largeFont", new FrontSizeAction(app, 22));
        app.addAction("selectionCopyToClipboard", new ZLApplication.ZLAction() {
            @Override
            public void run(Object... params) {
                TextSnippet snippet = app.getTextView().getSelectedSnippet();
                // A picked underline wins over the engine's selected snippet. With neither,
                // nothing is copied, but the selection and the popup are still cleared.
                String text = selectBookMark != null ? selectBookMark.getText()
                        : snippet != null ? snippet.getText() : null;
                if (text != null) {
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    // Only the text before the first "@@@" is put on the clipboard.
                    clipboard.setPrimaryClip(ClipData.newPlainText("text", text.split("@@@")[0]));
                    Toast.makeText(FBReader.this, "已复制", Toast.LENGTH_SHORT).show();
                }
                app.getTextView().clearSelection();
                app.hideActivePopup();
            }
        });
    }

    private void onTap(float x) {
        // While a popup is open, any tap only closes it and the page does not move.
        if (app.getActivePopup() != null) {
            app.hideActivePopup();
            return;
        }
        int width = pageView.getWidth();
        ZLTextView view = app.getTextView();
        // The width is split into thirds. On a 1080 px page, a tap with x below 360 goes back, one
        // above 720 goes forward, and one in between opens the menu.
        if (x < width / 3f) {
            view.previousPage();
        } else if (x > width * 2 / 3f) {
            // nextPage returning false means no page follows. For a try-read this is the end of
            // the sample, so the purchase dialog is queued.
            if (!view.nextPage() && myBook != null && myBook.isTryRead()) {
                handler.sendEmptyMessage(MSG_BUY);
            }
        } else {
            showMainMenuPanel();
            return;
        }
        // After either edge tap the position is stored and the page repainted, including a tap
        // that could not turn the page.
        app.storePosition();
        repaint();
    }

    /** A long press selects the underline under it, or else the first paragraph shown on the page. */
    private void selectText(int x, int y) {
        ZLTextView view = app.getTextView();
        ZLTextWordCursor start = view.getStartCursor();
        ZLTextWordCursor end = view.getEndCursor();
        selectBookMark = null;
        // The character offset in the displayed text under the finger, on the same scale as the
        // offsets offsetOnPage returns.
        int offset = pageView.getOffsetForPosition(x, y);
        for (Bookmark bookmark : collection.bookmarksBetween(app.getCurrentBook(), start.getParagraphIndex(),
                end.getParagraphIndex())) {
            // Style 1 bookmarks are skipped here just as repaint leaves them without an underline.
            // The first underline whose range holds the offset is taken.
            if (bookmark.getStyleId() != 1
                    && offset >= offsetOnPage(view, start, bookmark.getParagraphIndex(), bookmark.getElementIndex())
                    && offset < offsetOnPage(view, start, bookmark.getEndParagraphIndex(), bookmark.getEndElementIndex())) {
                selectBookMark = bookmark;
                break;
            }
        }
        // With no underline under the finger, the selection runs from the page start to the end of
        // its first paragraph, or to the page end when the page holds only part of that paragraph.
        if (selectBookMark == null) {
            int paragraph = start.getParagraphIndex();
            int paragraphEnd = paragraph == end.getParagraphIndex() ? end.getElementIndex()
                    : app.Model.getTextModel().getParagraphText(paragraph).length();
            view.setSelection(start, new ZLTextWordCursor(paragraph, paragraphEnd, 0));
        }
        // The popup is shown first, then moved to the point that was pressed.
        app.showPopup(SelectionContentPopup.ID);
        ((SelectionContentPopup) app.getPopupById(SelectionContentPopup.ID)).move(x, y);
    }

    public RelativeLayout getRoot() {
        return root;
    }

    public Bookmark getSelectBookMark() {
        return selectBookMark;
    }

    public void setSelectBookMark(Bookmark bookmark) {
        selectBookMark = bookmark;
    }

    public void showMainMenuPanel() {
        app.showPopup(MainmenuPopup.ID);
    }

    public void hideMainmenuPanel() {
        app.hideActivePopup();
    }

    public void showCatalogPanel() {
        app.showPopup(CatalogPopup.ID);
    }

    public void hideCatalogPanel() {
        app.hideActivePopup();
    }

    /** Told when a reader panel opens or closes; the reader page shows no mini player to move aside. */
    public void judgeMiniPop(boolean panelShown) {
    }

    public void showSearchPop() {
        new SearchPopupDialog(this).show();
    }

    /** Shows or hides the shadow over the page; false when it already was so. */
    public boolean showShadow(int visibility) {
        // Returns false and changes nothing when the shadow is not built yet or already has that
        // visibility.
        if (shadow == null || shadow.getVisibility() == visibility) {
            return false;
        }
        shadow.setVisibility(visibility);
        return true;
    }

    @Override
    public void reset() {
        // Asks the engine's text view to rebuild its paint information.
        app.getTextView().rebuildPaintInfo();
    }

    /** Draws the page: its text, the underlines and notes on it, on the wallpaper, in the colours and size chosen. */
    @Override
    public void repaint() {
        if (pageView == null) {
            return;
        }
        ZLTextView view = app.getTextView();
        ZLTextWordCursor start = view.getStartCursor();
        ZLTextWordCursor end = view.getEndCursor();
        // The page text is taken fresh from the engine between its start and end cursors, so each
        // repaint matches the engine's current page.
        String text = view.getText(start, end);
        SpannableString page = new SpannableString(text);
        for (Bookmark bookmark : collection.bookmarksBetween(app.getCurrentBook(), start.getParagraphIndex(),
                end.getParagraphIndex())) {
            if (bookmark.getStyleId() == 1) {
                continue;
            }
            int from = offsetOnPage(view, start, bookmark.getParagraphIndex(), bookmark.getElementIndex());
            int to = offsetOnPage(view, start, bookmark.getEndParagraphIndex(), bookmark.getEndElementIndex());
            // Offsets are clamped to the page. An underline that starts on an earlier page begins
            // at 0, and one that ends on a later page stops at the text end. Example: on a
            // 500-character page, a range of 480 to 620 becomes 480 to 500.
            from = Math.max(0, Math.min(from, text.length()));
            to = Math.max(from, Math.min(to, text.length()));
            if (from < to) {
                page.setSpan(new UnderlineSpan(), from, to, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        ColorProfile profile = app.ViewOptions.getColorProfile();
        // A wallpaper that loads wins over the plain background colour. The call also refreshes
        // the cached field that setBackground then uses.
        if (wallpaper(profile.WallpaperOption.getValue()) != null) {
            pageView.setBackground(wallpaper);
        } else {
            pageView.setBackgroundColor(Color.rgb(profile.BackgroundOption.getValue().Red,
                    profile.BackgroundOption.getValue().Green, profile.BackgroundOption.getValue().Blue));
        }
        pageView.setTextColor(Color.rgb(profile.RegularTextOption.getValue().Red,
                profile.RegularTextOption.getValue().Green, profile.RegularTextOption.getValue().Blue));
        pageView.setTextSize(TypedValue.COMPLEX_UNIT_SP,
                app.ViewOptions.getTextStyleCollection().getBaseStyle().FontSizeOption.getValue());
        pageView.setText(page);
        // Any open popup is refreshed after the page changes.
        ZLApplication.PopupPanel popup = app.getActivePopup();
        if (popup != null) {
            popup.update();
        }
    }

    /** The wallpaper of the given path in the app's assets, tiled; null when the path names none. */
    private BitmapDrawable wallpaper(String path) {
        // Only a changed path reloads. An empty path, or an asset that cannot be opened, leaves
        // wallpaper null, and that result is kept until the path changes.
        if (!path.equals(wallpaperPath)) {
            wallpaperPath = path;
            wallpaper = null;
            if (!path.isEmpty()) {
                try (InputStream in = getAssets().open(path)) {
                    wallpaper = new BitmapDrawable(getResources(), BitmapFactory.decodeStream(in));
                    wallpaper.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                } catch (IOException missing) {
                }
            }
        }
        return wallpaper;
    }

    private static int offsetOnPage(ZLTextView view, ZLTextWordCursor pageStart, int paragraph, int element) {
        // Positions before the page start map to 0. Otherwise the offset is the length of the
        // engine's text from the page start up to that position, which keeps it consistent with
        // the page text built in repaint.
        if (paragraph < pageStart.getParagraphIndex()
                || (paragraph == pageStart.getParagraphIndex() && element < pageStart.getElementIndex())) {
            return 0;
        }
        return view.getText(pageStart, new ZLTextWordCursor(paragraph, element, 0)).length();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (app != null) {
            // Registers the engine again on each resume and repaints from its current state.
            ReaderAppStack.register(app);
            repaint();
        }
    }

    /** Keeps the reading position, and the share of the book read before it, here and on the server. */
    @Override
    protected void onPause() {
        if (app != null) {
            app.storePosition();
            if (myBook != null) {
                // The percentage is the index of the first paragraph on the page times 100,
                // divided by the paragraph count in integer maths. The floor of 1 avoids dividing
                // by zero. Example: paragraph 45 of 200 gives 22.
                int paragraphs = Math.max(1, app.Model.getTextModel().getParagraphsNumber());
                String percent = String.valueOf(app.getTextView().getStartCursor().getParagraphIndex() * 100 / paragraphs);
                // The same percentage text is saved in the local database and then sent to the
                // server.
                LocalDbHelper.updateHasBuyHasRead(DbManager.getInstance().getWritableDatabase(), percent, myBook.getId(),
                        myBook.getType());
                HttpUtil.updatePercent(myBook.getId(), null, myBook.getType(), percent, true);
            }
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (app != null) {
            // Unregistering is skipped only if the engine was never created. The collection is
            // unbound in every case, including after a failed open.
            ReaderAppStack.unregister(app);
        }
        collection.unbind();
        super.onDestroy();
    }
}
