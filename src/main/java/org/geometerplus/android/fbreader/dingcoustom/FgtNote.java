/*
 * Lists the current book's bookmarks that have a matching note saved in the local database,
 * grouped by chapter, and lets the user open, edit or delete them or export them by email or to
 * Evernote. initData resolves the book through init and reads the local notes. initWidget binds
 * the book collection service, and once it is connected a background thread pages through the
 * bookmarks. It keeps only those whose uid matches a local note, copying that note's chapter name
 * and page number, and hands them to BookmarksAdapter, which inserts them on the UI thread.
 * Loading needs myBook and bookNoteList to be set first, and bookmark loaders take myBookmarksLock
 * so only one runs at a time. Deletions go to the collection service, the local database and,
 * through the handler, a network call.
 */
package org.geometerplus.android.fbreader.dingcoustom;

import app.data.LocalDbHelper;
import app.data.DbManager;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evernote.client.android.EvernoteSession;
import com.evernote.client.android.login.EvernoteLoginFragment;
import com.evernote.edam.type.Note;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import app.util2.LoadingDialog;

import app.home.BaseFragment2;
import app.common.ReaderAppStack;
import app.ui.dialog.SelectItemDialog;
import app.config.AppConstants;

import com.evernote.client.android.asyncclient.EvernoteCallback;
import com.evernote.client.android.asyncclient.EvernoteNoteStoreClient;

import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.allbean.MyBook;
import zenmemex.phonelawyer.customviews.MyListView;
import zenmemex.phonelawyer.utils.HttpUtil;
import zenmemex.phonelawyer.utils.MyUtil;

import org.geometerplus.android.fbreader.api.FBReaderIntents;
import org.geometerplus.android.fbreader.dingcoustom.entity.MyNote;
import org.geometerplus.android.fbreader.libraryService.BookCollectionShadow;
import org.geometerplus.android.util.OrientationUtil;
import org.geometerplus.android.util.PackageUtil;
import org.geometerplus.android.util.UIMessageUtil;
import org.geometerplus.fbreader.book.Book;
import org.geometerplus.fbreader.book.BookEvent;
import org.geometerplus.fbreader.book.Bookmark;
import org.geometerplus.fbreader.book.BookmarkQuery;
import org.geometerplus.fbreader.book.HighlightingStyle;
import org.geometerplus.fbreader.book.IBookCollection;
import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.kymjs.kjframe.utils.KJLoger;

/**
 * 笔记 ，即书签
 */
public class FgtNote extends BaseFragment2 implements IBookCollection.Listener<Book>, EvernoteLoginFragment.ResultCallback {
    /**
     * Highlighting styles keyed by their Id, rebuilt by updateStyles once the collection service
     * is bound.
     */
    private final Map<Integer, HighlightingStyle> myStyles =
            Collections.synchronizedMap(new HashMap<Integer, HighlightingStyle>());
    /**
     * Client of the book collection service; bookmark queries, saves and deletes go through it. It
     * is bound in initView and unbound in onDestroy.
     */
    private final BookCollectionShadow myCollection = new BookCollectionShadow();
    /**
     * Taken once when the fragment is constructed; every current-book lookup below (ids, titles,
     * local note queries) goes through this instance.
     */
    private final FBReaderApp fbReaderApp = ReaderAppStack.current();
    /**
     * Set by init from the extras of a helper intent and read by background loader threads, hence
     * volatile. loadBookmarks dereferences it, so init must run before the service callback fires.
     */
    private volatile Book myBook;
    /**
     * Created in initView; volatile because loader threads call addAll, replace and removeAll on
     * it.
     */
    private volatile BookmarksAdapter myThisBookAdapter;
    /**
     * Addresses for addAll and replace come from Collections.binarySearch with this comparator.
     */
    private final Comparator<Bookmark> myComparator = new Bookmark.ByTimeComparator1();
    /**
     * Menu item ids matched in onContextItemSelected.
     */
    private static final int OPEN_ITEM_ID = 0;
    private static final int EDIT_ITEM_ID = 1;
    private static final int DELETE_ITEM_ID = 2;
    /**
     * Mirror of the adapter's list, cleared and refilled at the end of every addAll.
     */
    private final List<Bookmark> mBookMarkList = new ArrayList<Bookmark>();  // 用来存入所有的书签数据
    private String TAG = "--FgtNote--";
    /**
     * Held by loadBookmarks and updateBookmarks threads so two page-by-page loads never interleave
     * their adapter updates.
     */
    private final Object myBookmarksLock = new Object();
    /**
     * Created by show_share_pop; the email and Evernote export paths dismiss it when they finish.
     */
    private PopupWindow sharePopupWindow;     //蒙层dialog
    private MyListView listView;
    private TextView tipTextView;
    private RelativeLayout emptyView;
    /**
     * Edit/delete choice dialog used by the long-press handler in getView.
     */
    private SelectItemDialog myAlertDialog;
    /**
     * Host activity captured in initData; the adapter posts its list changes to the UI thread
     * through it.
     */
    private Activity mContext;

    /**
     * Notes read from the local database for the reader's current book. They decide which
     * bookmarks are shown, supply chapter and page, and gate the export button.
     */
    private List<MyNote> bookNoteList;   //从本地获取的书籍笔记列表
    /**
     * Read from the "myBook" argument. It stays null when no arguments are set; it is passed to
     * the edit screen and supplies the author for exported notes.
     */
    private MyBook bookInfo;

    @Override
    public View inflaterView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        View view = layoutInflater.inflate(R.layout.fragment_fgt_note, viewGroup, false);
        return view;
    }

    @Override
    public void initData() {
        super.initData();
        // The activity must be captured before init and before any adapter call, since both rely
        // on it.
        mContext = getActivity();
        // Registers for book and build events; the handlers below only log or do nothing.
        myCollection.addListener(this);
        myAlertDialog = new SelectItemDialog(getActivity(), R.style.my_dialog);
        // Resolves myBook, which loadBookmarks needs once the service connects.
        init(mContext);

        // The result may be null, which is why the size log below is guarded.
        bookNoteList = LocalDbHelper.listBookNotes(DbManager.getInstance().getWritableDatabase(), fbReaderApp.getCurrentBook());

        if (bookNoteList != null) {
            KJLoger.log(TAG, " --bookNoteList.size() = " + bookNoteList.size());
        }

        // Without arguments bookInfo remains null.
        if (getArguments() != null) {
            bookInfo = (MyBook) this.getArguments().getSerializable("myBook");
        }
    }

    @Override
    public void initWidget(View view) {
        super.initWidget(view);
        initView(view);
    }

    private void initView(View view) {
        // MyListView is used through the ListView API, for example by the adapter constructor.
        listView = view.findViewById(R.id.fragment_note_listViewId);
        tipTextView = view.findViewById(R.id.tipTextView);
        tipTextView.setText("上传中..");
        emptyView = view.findViewById(R.id.emptyLayId);
        // The empty layout replaces the list whenever the adapter count is zero.
        listView.setEmptyView(emptyView);
        // The constructor installs the adapter and its click and context-menu listeners on the
        // list.
        myThisBookAdapter = new BookmarksAdapter(listView);

        view.findViewById(R.id.event_note_chenkcoutId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Export is offered only when the local note list is non-empty; otherwise a toast
                // is posted on the main thread.
                if (bookNoteList != null && bookNoteList.size() > 0) {
                    show_share_pop();
                } else {
                    MyUtil.showToastOnMain(getActivity(), "没有可以导出的笔记");
                }
            }
        });
        // The callback runs only after the service connection is up. Styles and bookmarks are
        // loaded there because both query the collection.
        myCollection.bindToService(getActivity(), new Runnable() {
            public void run() {
                updateStyles();
                loadBookmarks();
            }
        });
    }

    private void loadBookmarks() {
        // Runs off the UI thread because each page query is a call into the collection service.
        new Thread(new Runnable() {
            public void run() {
                synchronized (myBookmarksLock) {
                    KJLoger.log(TAG, "-loadBookmarks--执行了");
                    KJLoger.log(TAG, "-myBook--myBook.getId=" + myBook.getId());
                    final List<Bookmark> thisBookBookmarks = new ArrayList<>();
                    // Pages of 50 bookmarks are requested until a page comes back empty;
                    // query.next() moves to the following page. For each page, a bookmark is kept
                    // when its uid equals a local note's uid, and it takes that note's chapter
                    // name and page number. Example: notes with uids {a, b} and a page [b, c] keep
                    // only b.
                    for (BookmarkQuery query = new BookmarkQuery(myBook, 50); ; query = query.next()) {
                        final List<Bookmark> bookmarkPage = myCollection.bookmarks(query);
                        KJLoger.log(TAG, "thisBookBookmarks.size = " + bookmarkPage.size());
                        if (bookmarkPage.isEmpty()) {
                            KJLoger.log(TAG, "书签为空");
                            break;
                        } else {
                            for (int i = 0; i < bookNoteList.size(); i++) {
                                MyNote note = bookNoteList.get(i);
                                for (int j = 0; j < bookmarkPage.size(); j++) {
                                    Bookmark bookmark = bookmarkPage.get(j);
                                    if (bookmark.getUid().equals(note.getUid())) {
                                        bookmark.setChapterName(note.getChapterName());
                                        bookmark.setPageNum(note.getPageNum());
                                        thisBookBookmarks.add(bookmark);
                                    }
                                }
                            }
                        }
                    }
                    // Results are collected first and handed over in one call, and addAll then
                    // does the list change on the UI thread.
                    myThisBookAdapter.addAll(thisBookBookmarks);
                }
            }
        }).start();
    }

    @Override
    public void onBookEvent(BookEvent bookEvent, Book book) {
        KJLoger.log(TAG, "--onBookEvent---event = " + bookEvent);
    }

    @Override
    public void onBuildEvent(IBookCollection.Status status) {

    }

    /**
     * Adapter over a synchronized linked list of bookmarks. Background threads call its add,
     * replace and remove methods, which post the actual list changes to the UI thread before
     * notifying the list view.
     */
    public final class BookmarksAdapter extends BaseAdapter
            implements AdapterView.OnItemClickListener, View.OnCreateContextMenuListener {
        private final List<Bookmark> myBookmarksList =
                Collections.synchronizedList(new LinkedList<Bookmark>());

        /**
         * Registers itself as the list's adapter, item click listener and context-menu listener,
         * so constructing it is enough to wire the list.
         */
        public BookmarksAdapter(ListView listView) {
            listView.setAdapter(this);
            listView.setOnItemClickListener(this);
            listView.setOnCreateContextMenuListener(this);
        }

        public void addAll(final List<Bookmark> bookmarks) {
            // Mutation and notifyDataSetChanged run together on the UI thread so the ListView
            // never sees a changed count without a notification.
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    synchronized (myBookmarksList) {
                        for (Bookmark b : bookmarks) {
                            // binarySearch returns -(insertion point) - 1 when the item is absent.
                            // For example, -3 inserts at index 2. A non-negative result means an
                            // equal bookmark is already present, and it is skipped.
                            final int position = Collections.binarySearch(myBookmarksList, b, myComparator);
                            if (position < 0) {
                                myBookmarksList.add(-position - 1, b);
                            }
                        }
                    }
                    // The list is then regrouped in place by chapter, so rows of the same chapter
                    // sit next to each other for the header logic in getView.
                    changeTitle(myBookmarksList);
                    notifyDataSetChanged();
                    if (mBookMarkList.size() > 0) {
                        mBookMarkList.clear();
                    }
                    // Copies the adapter's list after grouping, so the mirror has the same order.
                    mBookMarkList.addAll(myBookmarksList);
                }
            });
        }

        public List<Bookmark> bookmarks() {
            // Read-only view backed by the live list, so later adapter changes show through it.
            return Collections.unmodifiableList(myBookmarksList);
        }

        public void clear() {
            mContext.runOnUiThread(new Runnable() {

                public void run() {
                    myBookmarksList.clear();
                    notifyDataSetChanged();
                }
            });
        }

        public void remove(Bookmark bookmark) {
            // Unlike the other mutators this is not posted to the UI thread; callers call
            // notifyDataSetChanged themselves.
            myBookmarksList.remove(bookmark);
        }

        public void removeAll(final Collection<Bookmark> bookmarks) {
            // An empty collection returns before posting anything to the UI thread.
            if (bookmarks.isEmpty()) {
                return;
            }
            mContext.runOnUiThread(new Runnable() {
                public void run() {
                    myBookmarksList.removeAll(bookmarks);
                    notifyDataSetChanged();
                }
            });
        }

        public void replace(final Bookmark old, final Bookmark b) {
            // When the old bookmark looks the same on screen (same style, text and latest
            // timestamp), nothing is posted and the row stays as is.
            if (old != null && areEqualsForView(old, b)) {
                KJLoger.log(TAG, "areEqualsForView");
                return;
            }
            mContext.runOnUiThread(new Runnable() {
                public void run() {
                    synchronized (myBookmarksList) {
                        // A null old bookmark means the stored bookmark is new to this list, so
                        // only the insertion below applies.
                        if (old != null) {
                            myBookmarksList.remove(old);
                        }
                        final int position = Collections.binarySearch(myBookmarksList, b, myComparator);
                        if (position < 0) {
                            KJLoger.log(TAG, "position < 0");
                            // The local note is looked up by current book id as a string, book
                            // title and bookmark uid. The new bookmark enters the list only when
                            // such a note exists, taking its chapter and page. Otherwise the old
                            // one has already been removed and nothing replaces it.
                            MyNote bookNote = LocalDbHelper.findBookNote(DbManager.getInstance().getWritableDatabase(), "" + fbReaderApp.getCurrentBook().getId(), fbReaderApp.getCurrentBook().getTitle(), b.getUid());
                            if (bookNote != null) {
                                b.setChapterName(bookNote.getChapterName());
                                b.setPageNum(bookNote.getPageNum());
                                myBookmarksList.add(-position - 1, b);
                                KJLoger.log(TAG, "添加新bookMark");
                            } else {
                                KJLoger.log(TAG, "bookNote = null");
                            }
                        }
                    }
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public final boolean areAllItemsEnabled() {
            return true;
        }

        @Override
        public final boolean isEnabled(int index) {
            return true;
        }

        @Override
        public final int getCount() {
            return myBookmarksList.size();
        }

        @Override
        public final Bookmark getItem(int position) {
            return myBookmarksList.get(position);
        }

        @Override
        public final long getItemId(int position) {
            final Bookmark b = getItem(position);
            // Returns -1 for a null item.
            return b != null ? b.getId() : -1;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // Rows are recycled: a new row inflates boo_noto_item and stores its views in a
            // ViewHolder tag, and a recycled row reuses that tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.boo_noto_item, null);
                holder.contentTv = convertView.findViewById(R.id.fragment_label_listView_item_label_contentId);
                holder.chapterNameTv = convertView.findViewById(R.id.fragment_label_listView_item_page_titleId);    //章节名
                holder.pageNumTv = convertView.findViewById(R.id.fragment_label_listView_item_pageNumId);  //页码
                holder.edit_contentTv = convertView.findViewById(R.id.reader_note_edit_contentId);
                holder.timeTv = convertView.findViewById(R.id.fragment_label_listView_item_lableTimeId);
                holder.line = convertView.findViewById(R.id.fragment_label_listView_item_lineId);
                holder.noteLay = convertView.findViewById(R.id.reader_noto_edit_relayId);
                holder.noteImg = convertView.findViewById(R.id.fgt_note_note_imgId);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final Bookmark bookmark = getItem(position);
            if (bookmark == null) {
                return convertView;
            }

            Long date = bookmark.getTimestamp(Bookmark.DateType.Creation); //创建笔记日期
            String text = bookmark.getText();
            // Stored text holds the quoted passage and the user's note separated by "@@@".
            // "quote@@@idea" shows "quote" with the note block visible. "quote@@@" splits to just
            // ["quote"] because String.split drops trailing empty parts, so the note block is
            // hidden.
            if (text.contains("@@@")) {
                String a[] = text.split("@@@");
                if (a.length > 1) {
                    // An empty second part only occurs when more text follows, for example
                    // "q@@@@@@x" splits to ["q", "", "x"].
                    if (a[1].length() == 0) {   //如果笔记为空，说明只保存了文本，没有保存笔记
                        holder.noteLay.setVisibility(View.GONE);
                    } else {
                        holder.noteLay.setVisibility(View.VISIBLE);
                    }
                    holder.contentTv.setText(a[0]);
                    holder.edit_contentTv.setText(a[1]);
                } else {    //如果笔记为空，说明只保存了文本，没有保存笔记
                    holder.contentTv.setText(a[0]);
                    holder.noteLay.setVisibility(View.GONE);
                }
            }

            // Shows e.g. "第12页" followed by two spaces.
            holder.pageNumTv.setText("第" + bookmark.getPageNum() + "页" + "  ");
            holder.timeTv.setText(MyUtil.formatTime(date, "yyyy-MM-dd HH:mm:ss"));


            // Rows arrive grouped by chapter. A chapter header is shown only on the first row of
            // each run and the divider line only on the last. Chapters [A, A, B] give headers on
            // rows 0 and 2 and a line on row 1 only.
            String chapterName = bookmark.getChapterName();
            String previousChapterName = "";    //上一项标题
            String nextChapterName = "";    //下一项标题
            // Neighbours default to "" at the list ends, so a non-empty chapter name never matches
            // a missing neighbour.
            if (position > 0) {
                previousChapterName = getItem(position - 1).getChapterName();
            }
            if (position < getCount() - 1) {
                nextChapterName = getItem(position + 1).getChapterName();
            }

            if (previousChapterName.equals(chapterName)) {
                MyUtil.setVisibilityIfChanged(holder.chapterNameTv, View.GONE);

            } else {
                MyUtil.setVisibilityIfChanged(holder.chapterNameTv, View.VISIBLE);
            }

            if (nextChapterName.equals(chapterName)) {
                MyUtil.setVisibilityIfChanged(holder.line, View.GONE);
            } else {
                MyUtil.setVisibilityIfChanged(holder.line, View.VISIBLE);
            }

            // The first row always shows its chapter header.
            if (position == 0) {
                MyUtil.setVisibilityIfChanged(holder.chapterNameTv, View.VISIBLE);
            }

            // The last row never shows the divider line.
            if (position == getCount() - 1) {
                MyUtil.setVisibilityIfChanged(holder.line, View.GONE);
            }

            holder.chapterNameTv.setText(chapterName);
            // The listener captures position at bind time; the choice callback reads the bookmark
            // at that position again when an option is picked.
            convertView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    myAlertDialog.setItemTexts("编辑笔记", "删除笔记");
                    myAlertDialog.setListener(new SelectItemDialog.ItemClickCallback() {
                        @Override
                        public void onClick(int userChoice) {
                            final Bookmark bookmark = myThisBookAdapter.getItem(position);
                            switch (userChoice) {
                                // Opens the edit screen in state 1 with the book info and the
                                // bookmark, using request code 330; onActivityResult applies the
                                // edited text.
                                case 0:  //编辑
                                    Intent actIntent = new Intent(getActivity(), EditBookNotekActivity.class);
                                    actIntent.putExtra("state", 1);
                                    actIntent.putExtra("myBook", bookInfo);
                                    FBReaderIntents.putBookmarkExtra(actIntent, bookmark);
                                    OrientationUtil.startActivityForResult(FgtNote.this, actIntent, 330);
                                    break;

                                case 1:     // 删除笔记
                                    // The local note id has to be read before the local row is
                                    // deleted, because that id is what the network delete uses.
                                    // The adapter row is removed only if the local delete reports
                                    // success, and then message 1 carries the bookmark, with that
                                    // id set as myId, to the handler.
                                    myCollection.deleteBookmark(bookmark);  //删除笔记

                                    //获取网络笔记id，再删除网络笔记id
                                    String myId = LocalDbHelper.getNoteId(DbManager.getInstance().getWritableDatabase(), "" + fbReaderApp.getCurrentBook().getId(), fbReaderApp.getCurrentBook().getTitle(), bookmark.getUid());
                                    bookmark.setMyId(Long.parseLong(myId));
                                    boolean isDel = LocalDbHelper.deleteBookNote(DbManager.getInstance().getWritableDatabase(), "" + fbReaderApp.getCurrentBook().getId(), fbReaderApp.getCurrentBook().getTitle(), AppConstants.currentUserId, bookmark.getUid(), "" + bookmark.getId());
                                    if (isDel) {
                                        myThisBookAdapter.remove(bookmark);
                                        myThisBookAdapter.notifyDataSetChanged();
                                        handler.obtainMessage(1, bookmark).sendToTarget();   //删除网络笔记
                                    }
                                    break;
                            }
                        }
                    });
                    return true;
                }
            });
            // A plain tap on the row view jumps to the bookmark, the same as onItemClick.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Bookmark bookmark = getItem(position);
                    if (bookmark != null) {
                        gotoBookmark(bookmark);
                    }
                }
            });
            return convertView;
        }

        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
            final Bookmark bookmark = getItem(((AdapterView.AdapterContextMenuInfo) menuInfo).position);
        }

        @Override
        public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            KJLoger.log(TAG, "itemClick执行了");
            final Bookmark bookmark = getItem(position);
            if (bookmark != null) {
                gotoBookmark(bookmark);
            }
        }

        public class ViewHolder {
            /**
             * Quoted passage (first part of the text).
             */
            private TextView contentTv;   //文字内容
            /**
             * Chapter header, shown only on the first row of a chapter run.
             */
            private TextView chapterNameTv;   //标题名
            private TextView pageNumTv;   //页码
            /**
             * User's note (second part of the text).
             */
            private TextView edit_contentTv; //笔记内容
            private TextView timeTv;  //笔记时间
            /**
             * Divider shown only under the last row of a chapter run.
             */
            private LinearLayout line;  //章节下的分割线
            /**
             * Container hidden when a bookmark has no note text.
             */
            private RelativeLayout noteLay;   //笔记布局
            private ImageView noteImg;   //笔记图标

            private ViewHolder() {
            }
        }

        // 按章节名分组，同一章节的书签排在一起
        private void changeTitle(List<Bookmark> list) {
            // LinkedHashMap keeps chapters in the order of their first appearance, and each
            // chapter keeps its bookmarks' original order. [A1, B1, A2] becomes [A1, A2, B1].
            Map<String, ArrayList<Bookmark>> byChapter = new LinkedHashMap<String, ArrayList<Bookmark>>();
            for (Bookmark book : list) {
                if (byChapter.containsKey(book.getChapterName())) {
                    byChapter.get(book.getChapterName()).add(book);
                } else {
                    ArrayList<Bookmark> chapterBookmarks = new ArrayList<>();
                    chapterBookmarks.add(book);
                    byChapter.put(book.getChapterName(), chapterBookmarks);
                }
            }
            // The passed list itself is cleared and refilled, so the caller's list ends up in
            // grouped order.
            list.clear();
            for (Map.Entry<String, ArrayList<Bookmark>> chapter : byChapter.entrySet()) {
                for (Bookmark bookmark : chapter.getValue()) {
                    KJLoger.log(TAG, "label = " + bookmark);
                    list.add(bookmark);
                }
            }
        }

        private boolean areEqualsForView(Bookmark b0, Bookmark b1) {
            // Two bookmarks count as equal on screen when style id, text and latest timestamp all
            // match; the timestamps are Long objects, so equals compares values.
            return
                    b0.getStyleId() == b1.getStyleId() &&
                            b0.getText().equals(b1.getText()) &&
                            b0.getTimestamp(Bookmark.DateType.Latest).equals(
                                    b1.getTimestamp(Bookmark.DateType.Latest)
                            );
        }

        public void uploadEmail() {
            if (myBookmarksList != null && myBookmarksList.size() > 0) {
                StringBuilder builder = new StringBuilder();
                // ACTION_SENDTO with a bare "mailto:" URI is offered only to apps that handle
                // mailto links.
                Uri uri = Uri.parse("mailto:");
                Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
                // Builds a numbered body such as "1、first passage" and "2、second passage", each
                // entry followed by a blank line. It uses each bookmark's original text, not the
                // split quote/note text.
                for (int i = 0; i < myBookmarksList.size(); i++) {
                    String content = myBookmarksList.get(i).getOriginalText();
                    builder.append((i + 1) + "、" + content + "\n\n");
                }
                // The subject is the first bookmark's book title.
                intent.putExtra(Intent.EXTRA_SUBJECT, myBookmarksList.get(0).BookTitle);
                intent.putExtra(Intent.EXTRA_TEXT, builder.toString());
                startActivity(android.content.Intent.createChooser(intent, "请选择邮件发送软件"));
                // The share popup is closed only after the chooser has been started.
                if (sharePopupWindow != null && sharePopupWindow.isShowing()) {
                    sharePopupWindow.dismiss();
                }
            }
        }

        // 有道云
        public void uploadYoudaoYun() {
            if (sharePopupWindow != null && sharePopupWindow.isShowing()) {
                sharePopupWindow.dismiss();
            }
        }

        /**
         * 上传到印象笔记
         */
        public void uploadEveNote() {
            if (myBookmarksList != null && myBookmarksList.size() > 0) {
                // Login is checked inside createNote; a completed login calls this method again
                // through onLoginFinished or onActivityResult.
                createNote(myBookmarksList);
            }
        }
    }

    //-------------------分享-----------------------//
    private void show_share_pop() {
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.note_check_lay, null);
        // The popup is as wide as the screen and as tall as the default display.
        sharePopupWindow = new PopupWindow(root, ViewGroup.LayoutParams.MATCH_PARENT, getActivity().getWindowManager().getDefaultDisplay().getHeight());
        // Both the cancel button and the dismiss area just close the popup.
        root.findViewById(R.id.reader_share_cancelId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sharePopupWindow.dismiss();
            }
        });
        root.findViewById(R.id.dismissId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sharePopupWindow.dismiss();
            }
        });

        // All four share buttons share one listener, which dispatches on the view id.
        root.findViewById(R.id.reader_share_pengyouquanId).setOnClickListener(shareListener);
        root.findViewById(R.id.reader_share_weixin_friendId).setOnClickListener(shareListener);
        root.findViewById(R.id.reader_share_weiboId).setOnClickListener(shareListener);
        root.findViewById(R.id.reader_share_qqId).setOnClickListener(shareListener);
        sharePopupWindow.setOutsideTouchable(true);
        // A background drawable is set along with outside touchability so that touches outside the
        // popup dismiss it.
        sharePopupWindow.setBackgroundDrawable(new BitmapDrawable());
        sharePopupWindow.showAtLocation(root, Gravity.BOTTOM, 0, 0);
    }

    private View.OnClickListener shareListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The pengyouquan id starts the email export, the weixin_friend id the Evernote export
            // and the qq id calls uploadYoudaoYun. The weibo id has no case, so its clicks do
            // nothing.
            switch (v.getId()) {

                case R.id.reader_share_pengyouquanId:
                    KJLoger.log(TAG, "邮箱点击了");
                    myThisBookAdapter.uploadEmail();
                    break;

                // 有道云
                case R.id.reader_share_qqId:
                    KJLoger.log(TAG, "有道云点击了");
                    myThisBookAdapter.uploadYoudaoYun();
                    break;

                case R.id.reader_share_weixin_friendId:
                    KJLoger.log(TAG, "印象笔记点击了");
                    myThisBookAdapter.uploadEveNote();
                    break;
            }
        }
    };

    private void startBookmarksActivity(Intent intent) {
        // Starts no activity; it only puts the current book and a new bookmark from
        // createBookmark(80, true) into the intent's extras.
        FBReaderIntents.putBookExtra(intent, fbReaderApp.getCurrentBook());
        FBReaderIntents.putBookmarkExtra(intent, fbReaderApp.createBookmark(80, true));
    }

    private void init(Activity activity) {
            // The external bookmarks action is preferred when PackageUtil reports something can
            // start it; otherwise the intent targets EditBookNotekActivity.
            final Intent intent0 = new Intent("android.fbreader.action.EXTERNAL_BOOKMARKS");
            final Intent intent = new Intent(activity.getApplicationContext(), EditBookNotekActivity.class);
            Intent actIntent;
            if (PackageUtil.canBeStarted(activity, intent0, true)) {
                try {
                    startBookmarksActivity(intent0);
                    actIntent = intent0;
                } catch (ActivityNotFoundException e) {

                    startBookmarksActivity(intent);
                    actIntent = intent;
                }
            } else {
                startBookmarksActivity(intent);
                actIntent = intent;
            }

            // Whichever intent was filled, it serves only as a carrier: the book is read back from
            // its extras through the collection.
            myBook = FBReaderIntents.getBookExtra(actIntent, myCollection);
    }

    private void updateStyles() {
        // Clearing and refilling happen under the map's own lock, so other code synchronizing on
        // myStyles never sees a half-built map.
        synchronized (myStyles) {
            myStyles.clear();
            for (HighlightingStyle style : myCollection.highlightingStyles()) {
                myStyles.put(style.Id, style);
            }
        }
    }

    private void gotoBookmark(Bookmark bookmark) {
        // Marking the bookmark as accessed and saving it updates its stored access time before the
        // jump.
        bookmark.markAsAccessed();
        myCollection.saveBookmark(bookmark);
        KJLoger.log(TAG, "bookmark.BookId = " + bookmark.BookId + " getElementIndex=" + bookmark.getElementIndex() + " getStart_elementIndex=" + bookmark.getStart_elementIndex() +
                "  getCharIndex=" + bookmark.getCharIndex());
        // The jump happens only if the collection still has the bookmark's book. It moves the
        // reader view to the paragraph, start element and character of the bookmark, shows the
        // text view and finishes the host activity. Otherwise an error keyed "cannotOpenBook" is
        // shown.
        if (myCollection.getBookById(bookmark.BookId) != null) {

            fbReaderApp.BookTextView.gotoPosition(bookmark.getParagraphIndex(), bookmark.getStart_elementIndex() , bookmark.getCharIndex());
            fbReaderApp.showBookTextView();
            getActivity().finish();
            KJLoger.log(TAG,"要打开的bookmark="+bookmark.toString());
        } else {
            UIMessageUtil.showErrorMessage(getActivity(), "cannotOpenBook");
        }
    }

    private void updateBookmarks(final Book book) {
        // Brings the adapter in line with the collection's stored bookmarks for a book, using the
        // same lock and 50-item paging as loadBookmarks.
        new Thread(new Runnable() {
            public void run() {
                synchronized (myBookmarksLock) {

                    // Only when the book is the one this fragment shows are rows replaced or
                    // removed; for any other book the uid map stays empty and the adapter is left
                    // as it is until the final regroup.
                    final boolean tabIsCurrent = book.getId() == myBook.getId();

                    // Maps each uid to the bookmark currently shown. Entries are removed as stored
                    // bookmarks are found, so whatever is left no longer exists in the store.
                    // Example: shown {a, b} and stored {b, c} call replace(b old, b),
                    // replace(null, c), then removeAll({a}).
                    final Map<String, Bookmark> thisBookUidMap = new HashMap<String, Bookmark>();
                    if (tabIsCurrent) {
                        for (Bookmark bookmark : myThisBookAdapter.bookmarks()) {
                            thisBookUidMap.put(bookmark.Uid, bookmark);
                        }
                    }

                    for (BookmarkQuery query = new BookmarkQuery(book, 50); ; query = query.next()) {
                        final List<Bookmark> thisBookBookmarks = myCollection.bookmarks(query);
                        if (thisBookBookmarks.isEmpty()) {
                            break;
                        }
                        for (Bookmark b : thisBookBookmarks) {
                            final Bookmark previous = thisBookUidMap.remove(b.Uid);
                            if (tabIsCurrent) {
                                // replace receives null for a bookmark not yet shown, and it then
                                // adds it only if a local note matches.
                                myThisBookAdapter.replace(previous, b);
                            }
                        }
                    }

                    if (tabIsCurrent) {
                        myThisBookAdapter.removeAll(thisBookUidMap.values());
                    }
                    myThisBookAdapter.changeTitle(myThisBookAdapter.bookmarks());
                    myThisBookAdapter.notifyDataSetChanged();
                }
            }
        }).start();
    }


    /**
     * 创建印象笔记
     *
     * @param myBookmarkList
     */
    private void createNote(final List<Bookmark> myBookmarkList) {
        // A loading dialog is shown first. If the session is not logged in, the dialog is closed
        // and authentication starts, and the export runs again after login through onLoginFinished
        // or onActivityResult. Each bookmark becomes its own note, created asynchronously.
        showDialog(); // 展示加载提示框
        // 未授权：去调印象笔记app
        if (!EvernoteSession.getInstance().isLoggedIn()) {
            LoadingDialog.dismissLoading();
            // 这里调起印象笔记app进行授权
            EvernoteSession.getInstance().authenticate(getActivity());
            return;
        }

        EvernoteNoteStoreClient noteStore = EvernoteSession.getInstance().getEvernoteClientFactory().getNoteStoreClient();

        for (int i = 0; i < myBookmarkList.size(); i++) {
            final int finalI = i;
            Bookmark mBookmark = myBookmarkList.get(i);
            String content = "";
            String noteText = "";// 笔记
            String quoteText = ""; //内容
            // "quote@@@idea" in chapter "Ch1" on page 5 gives the content "Ch1(第5页):quote" and the
            // note text "————笔记：idea". Text without "@@@" leaves both parts empty.
            String Start = mBookmark.getText();
            String myNote[] = Start.split("@@@");
            if (myNote.length > 1) {
                quoteText = myNote[0];    //内容
                noteText = myNote[1];   //笔记
            }

            if (!noteText.equals("")) {
                noteText = "————笔记：" + noteText;
            }
            content = mBookmark.getChapterName() + "(第" + mBookmark.getPageNum() + "页):" + quoteText;

            Note note = new Note();
            // The title uses the first bookmark's book title and the author of bookInfo, so bookInfo
            // must have been passed in the arguments.
            note.setTitle("《" + myBookmarkList.get(0).BookTitle + "》的笔记——作者：" + bookInfo.getAuthorName());
            // The note body is ENML: an XML header, the ENML DTD and an en-note root. htmlEncode
            // escapes characters such as < and & so the bookmark text cannot break the markup.
            note.setContent("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +
                    "<!DOCTYPE en-note SYSTEM \"http://xml.evernote.com/pub/enml2.dtd\">" +
                    "<en-note>" + TextUtils.htmlEncode(content) + "\n" + TextUtils.htmlEncode(noteText) + "\n" + "</en-note>");
            noteStore.createNoteAsync(note, new EvernoteCallback<Note>() {
                @Override
                public void onException(Exception e) {
                    // On any failure the user is told, both dialogs are closed and the share popup
                    // is dismissed.
                    KJLoger.log(TAG, "Error creating note" + e);
                    Toast.makeText(getContext(), "笔记导出出现异常，请稍后重试", Toast.LENGTH_LONG).show();
                    LoadingDialog.dismissLoading();
                    dismissDialog();    //取消 dialog
                    if (sharePopupWindow != null) {
                        if (sharePopupWindow.isShowing()) {
                            sharePopupWindow.dismiss();
                        }
                    }
                }

                @Override
                public void onSuccess(Note data) {
                    // Completion is taken from the callback whose bookmark index is the last one.
                    // It closes the dialog, reports success and dismisses the popup together with
                    // the loading dialog.
                    if ((finalI + 1) == myBookmarkList.size()) {
                        dismissDialog();    //取消 dialog
                        Toast.makeText(getContext(), "导出完成", Toast.LENGTH_LONG).show();
                        if (sharePopupWindow != null) {
                            if (sharePopupWindow.isShowing()) {
                                sharePopupWindow.dismiss();
                                LoadingDialog.dismissLoading();
                            }
                        }
                    }
                }
            });
        }
    }


    @Override
    public void onLoginFinished(boolean successful) {
        // A successful login runs the Evernote export again; a failed one does nothing.
        if (successful) {
            KJLoger.log(TAG, "授权成功");
            myThisBookAdapter.uploadEveNote();  //印象笔记
        }
    }

    @Override
    public void onDestroy() {
        // Unbinds the collection service before the base class tears the fragment down.
        myCollection.unbind();
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 14390 is handled here as the authorization result, and RESULT_OK re-runs
        // the Evernote export. Every other request code goes to the base class.
        if (requestCode != 14390) {
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            if (resultCode == Activity.RESULT_OK) {
                KJLoger.log(TAG, " onActivityResult  授权成功");
                myThisBookAdapter.uploadEveNote();  //印象笔记
            } else {
                KJLoger.log(TAG, " onActivityResult  授权失败");
            }
        }

        // A result code of 330 carries the edited bookmark. Its text is copied onto the first
        // shown bookmark with the same uid, and the list is redrawn.
        if (resultCode == 330) {
            Bookmark Editbook = FBReaderIntents.getBookmarkExtra(data);
            for (Bookmark bookmark : myThisBookAdapter.bookmarks()) {
                if (Editbook.getUid().equals(bookmark.getUid())) {
                    bookmark.setText(Editbook.getText());
                    myThisBookAdapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }
    @Override
    @SensorsDataInstrumented
    public boolean onContextItemSelected(MenuItem item) {
        // The clicked row comes from the AdapterContextMenuInfo position.
        final int position = ((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position;
        final Bookmark bookmark = myThisBookAdapter.getItem(position);
        switch (item.getItemId()) {
            // Every handled branch records the menu click with the tracking helper after acting.
            case OPEN_ITEM_ID:
                gotoBookmark(bookmark);
                SensorsDataAutoTrackHelper.trackMenuItem(this, item);
                return true;
            case EDIT_ITEM_ID:
                SensorsDataAutoTrackHelper.trackMenuItem(this, item);
                return true;
            case DELETE_ITEM_ID:
                // Deletes from the collection service and the local database, then removes the row
                // on the UI thread. Unlike the long-press delete, the row is removed whatever the
                // local delete returns, and no network delete is sent.
                myCollection.deleteBookmark(bookmark);
                LocalDbHelper.deleteBookNote(DbManager.getInstance().getWritableDatabase(), "" + fbReaderApp.getCurrentBook().getId(), fbReaderApp.getCurrentBook().getTitle(), AppConstants.currentUserId, bookmark.getUid(), "" + bookmark.getId());

                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        myThisBookAdapter.remove(bookmark);
                        myThisBookAdapter.notifyDataSetChanged();
                    }
                });

                SensorsDataAutoTrackHelper.trackMenuItem(this, item);
                return true;
            default:
                boolean onContextItemSelected = super.onContextItemSelected(item);
                SensorsDataAutoTrackHelper.trackMenuItem(this, item);
                return onContextItemSelected;
        }
    }

    /**
     * Created with the no-argument constructor, so messages are handled on the looper of the
     * thread that constructs the fragment.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Message 1 carries a deleted bookmark whose myId was set from the local note id. That
            // id, as a string, is passed to HttpUtil.deleteUnderline.
            if (msg.what == 1) {
                Bookmark bookMark = (Bookmark) msg.obj;
                if (bookMark != null) {
                    HttpUtil.deleteUnderline(bookMark.getMyId() + "");  //删除网络笔记
                }
            }
        }
    };
}
