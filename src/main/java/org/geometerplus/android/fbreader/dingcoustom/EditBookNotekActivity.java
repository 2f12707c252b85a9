/*
 * Lets the user write or edit the note attached to a reader bookmark, whose text holds the
 * selected passage and the note joined by "@@@". onCreate splits that text, showing the passage
 * read-only and the note in an editor. Saving posts message 1 to the handler, which records a
 * MyNote in the local database, writes the rejoined text back through the collection service,
 * looks the bookmark up again and posts message 2. Message 2 sends the note to the server, returns
 * the bookmark with result 330 and finishes. For a new note (state 2), cancelling or pressing back
 * deletes the bookmark instead.
 */
package org.geometerplus.android.fbreader.dingcoustom;

import app.common.ReaderAppStack;
import app.config.AppConstants;
import app.data.DbManager;
import app.data.LocalDbHelper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import statusbar.StatusBarHelper;

import callback.HttpCallback;

import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.allbean.MyBook;
import zenmemex.phonelawyer.utils.HttpUtil;
import zenmemex.phonelawyer.utils.MyUtil;

import org.geometerplus.android.fbreader.api.FBReaderIntents;
import org.geometerplus.android.fbreader.dingcoustom.entity.MyNote;
import org.geometerplus.android.fbreader.libraryService.BookCollectionShadow;
import org.geometerplus.fbreader.book.Book;
import org.geometerplus.fbreader.book.BookEvent;
import org.geometerplus.fbreader.book.Bookmark;
import org.geometerplus.fbreader.book.IBookCollection;
import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.kymjs.kjframe.utils.KJLoger;

public class EditBookNotekActivity extends Activity implements IBookCollection.Listener<Book>, View.OnClickListener{

    /**
     * Every use goes through bindToService, and onDestroy unbinds it.
     */
    private final BookCollectionShadow myCollection = new BookCollectionShadow();
    private Bookmark myBookmark;
    private EditText editor;
    private TextView saveTv;
    private TextView titleTv;
    /**
     * Taken once when the activity is constructed; the handler does nothing if it is null.
     */
    private final FBReaderApp fbReaderApp = ReaderAppStack.current();
    private MyBook myBook;
    /**
     * Comes from the "state" extra: 1 edits an existing note, 2 is a freshly created note whose
     * bookmark is removed on cancel, and any other value saves like a new note.
     */
    private int state = 0;
    /**
     * Editor text right after onCreate filled it; save only acts, and the save label only turns
     * active, when the current text differs from this.
     */
    private String originalEditContent;
    private String originalText;
    private String TAG = "--EditBookNotekActivity--";

    @Override
    public void onBookEvent(BookEvent event, Book book) {

    }

    @Override
    public void onBuildEvent(IBookCollection.Status status) {

    }
    /**
     * The 100 ms delay lets the window settle before the editor takes focus. toggleSoftInput
     * toggles the keyboard rather than forcing it open, so a second call can close it again.
     */
    private void onFocusChange(final boolean isFocus, final EditText editText){
        //使用Handler.postDelayed设置延时的原理 //安卓强制要求UI操作在主线程执行，但网络操作则不能操作在主线程，这样就出现了难以同步的状况。
        // 为此，安卓的添加了Handler,runable等类型，来实现线程之间的交流。
        // //handler也经常应用于定时思路，定时,延时,异步 通过handle+thread的方式，由runable来控制执行的周期。
        // handler与线程间通信postdelayed 在handler中，除了提供了传递信息的方法sendMessage(Message msg)，
// 还提供了传递线程的方法post（Runable r），使用post方法，结合postDelayed(),可以实现定时执行某一Runable的功能。
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) editText.getContext()
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                if (isFocus) {
                    editText.setFocusableInTouchMode(true);
                    editText.setFocusable(true);
                    editText.requestFocus();
                    inputManager.toggleSoftInput(0,
                            InputMethodManager.HIDE_NOT_ALWAYS);
                }
                else {
                    inputManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                }
            }
        }, 100);
    }

    @Override
    public void onClick(View v) {
        // Only the cancel and save views get this listener in onCreate.
        switch (v.getId()){
            case R.id.reader_noto_edit_cancelId:
                //创建读书笔记 当取消编辑的时候
                this.onBackPressed();
                if(state == 2) {//2代表创建读书笔记
                    //相当于此时myBookmark才是取消，需要在bookmarkmodel中进行执行deletebookmark的方法即可
                    myCollection.bindToService(this, new Runnable() {
                        @Override
                        public void run() {
                            myCollection.deleteBookmark(myBookmark);
                            EditBookNotekActivity.this.finish();                //finish当前的编辑笔记activity
                        }
                    });
                }
                break;
            case R.id.reader_noto_edit_saveId:
                //保存修改之后的笔记
                if (editor.getText().toString().trim().equals("") && editor.getText().toString().trim().length() <= 0) {
                    Toast.makeText(EditBookNotekActivity.this, "请输入笔记内容", Toast.LENGTH_SHORT).show();
                } else if (!originalEditContent.equals(editor.getText().toString())) {
                    handler.sendEmptyMessage(1);                //交给handler中what为1的分支处理保存
                }
                break;
            case R.id.reader_noto_edit_textId:
                // Tapping the editor asks for focus and the keyboard.
                onFocusChange(true,editor);
                editor.setFocusable(true);
                editor.requestFocus();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setTheme must come before super.onCreate to take effect for the window.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setTheme(R.style.NoTranslucent);
        }
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //状态栏与导航栏颜色
            getWindow().setNavigationBarColor(MyUtil.getColor(this,R.color.headcolor));
        }
        // Above API 23 the status bar uses headcolor, otherwise head_gredent.
        if(Build.VERSION.SDK_INT > 23) {
            StatusBarHelper.setStatusBarColor(this, MyUtil.getColor(this,R.color.headcolor), true);
        } else {
            StatusBarHelper.setStatusBarColor(this, MyUtil.getColor(this,R.color.head_gredent), true);
        }
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_edit_book_notek);
        Intent intent = getIntent();
        // Everything below reads myBookmark, so without one the activity closes at once.
        myBookmark = FBReaderIntents.getBookmarkExtra(intent);
        if(intent != null) {
            myBook = (MyBook) intent.getSerializableExtra("myBook");
            state = intent.getIntExtra("state",0);              //获取指定键的值
            KJLoger.log(TAG,"state = "+state);
        }
        if (myBookmark == null) {
            finish();
            return;
        }
        editor = findViewById(R.id.reader_noto_edit_textId);                     //编辑笔记的框去
        saveTv = findViewById(R.id.reader_noto_edit_saveId);  //顶部的“保存/存储”按钮
        titleTv = findViewById(R.id.titleId);             //文本标题 标签

        TextView origin_text = findViewById(R.id.reader_noto_edit_noteContentId);  //选中的文字
        // Only the title changes here for state 1; the save path also branches on state.
        if (state == 1) {
            titleTv.setText("修改笔记");
        }
        originalText = myBookmark.getText();
        // The bookmark text is stored as the selected passage, then "@@@", then the note.
        // Splitting it puts the passage in the read-only view and the note in the editor. From
        // here on, originalText holds only the passage, so a later save does not stack a second
        // "@@@" part.
        if(originalText.contains("@@@")) {
            // The separator has no regex metacharacters, so split matches it literally. Example:
            // "A passage@@@my note" gives ["A passage", "my note"]. With more than one "@@@",
            // parts after the second are ignored.
            String str [] = originalText.split("@@@");//按分隔符拆分出原文和笔记内容
            // A length of 1 happens for text like "A passage@@@", because split drops trailing
            // empty strings; the editor then starts empty.
            if(str.length > 1) {
                if(str[0] != null && str[0].length() > 0) {
                    origin_text.setText(str[0]);
                    originalText = str[0];
                }
                if(str[1] != null && str[1].length() > 0) {
                    editor.setText(str[1]);
                }
            } else {
                if(str[0] != null && str[0].length() > 0) {
                    origin_text.setText(str[0]);
                    originalText = str[0];
                }
            }
        } else {
            // Text without the separator is all passage, and the editor starts empty.
            if(originalText != null) {
                origin_text.setText(originalText);
            }
        }
        // Captured after the editor is filled, so loading the note does not count as an edit.
        originalEditContent = editor.getText().toString();
        int length = !originalEditContent.isEmpty() ? originalEditContent.length() : 0;
        // Puts the cursor after the existing note text.
        editor.setSelection(length);
        // The save label starts grey; the watcher below turns it to c28 only for changed,
        // non-blank text.
        saveTv.setTextColor(getResources().getColor(R.color.colo_6666));
        editor.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            @Override
            public void afterTextChanged(Editable edText) {
                //当编辑框内容改变，且输入的文字不为空的时候，保存按钮字体改变颜色
                if(!originalEditContent.equals(editor.getText().toString()) && edText != null && editor.getText().toString().trim().length() != 0){
                    saveTv.setTextColor(getResources().getColor(R.color.c28));
                } else {
                    saveTv.setTextColor(getResources().getColor(R.color.colo_6666));
                }
            }
        });
        saveTv.setOnClickListener(this);
        findViewById(R.id.reader_noto_edit_cancelId).setOnClickListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // If the service reports no highlighting styles, the activity closes.
        myCollection.bindToService(this, new Runnable() {
            public void run() {
                if (myCollection.highlightingStyles().isEmpty()) {
                    finish();
                }
            }
        });
    }
    @Override
    public void onDestroy() {
        // Releases the binding that onStart and the save and cancel paths made.
        myCollection.unbind();
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Raises the keyboard each time the activity comes back to the front.
        onFocusChange(true,editor);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 4 is KEYCODE_BACK; this repeats the cancel button's handling, including deleting a state
        // 2 bookmark, then still passes the key on to super.
        if(keyCode == 4) {
            this.onBackPressed();
            if(state == 2) {//2代表创建读书笔记
                //相当于此时myBookmark才是取消，需要在bookmarkmodel中进行执行deletebookmark的方法即可
                myCollection.bindToService(this, new Runnable() {
                    @Override
                    public void run() {
                        myCollection.deleteBookmark(myBookmark);
                        finish();                //finish当前的编辑笔记activity
                    }
                });
            }
        }
        return super.onKeyDown(keyCode,event);
    }
    //此刻处理保存读书笔记并和服务器交互的对象
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Runs on the main thread, so message 2 can touch views and finish the activity.
            if(fbReaderApp == null) {
                return;
            }
            // Message 1 gathers the reader's current position and the bookmark identity into a
            // MyNote.
            if(msg.what == 1) {
                if (fbReaderApp != null) {
                    fbReaderApp.getTextView();
                }
                final MyNote myNote = new MyNote();                 //首先这里创建一个新的对象
                myNote.setId("" + myBookmark.getId());
                // The page is the reader's current page when saving, not necessarily the
                // bookmark's page.
                myNote.setPageNum(fbReaderApp.getTextView().pagePosition().Current);
                if (fbReaderApp.getCurrentTOCElement() != null) {                   //获取到当前需要选择的目录
                    myNote.setChapterName(fbReaderApp.getCurrentTOCElement().getText());//获取目录标题
                }
                myNote.setBookId("" + fbReaderApp.getCurrentBook().getId());
                myNote.setBookTitle(fbReaderApp.getCurrentBook().getTitle());
                myNote.setUserId(AppConstants.currentUserId);
                myNote.setUid(myBookmark.getUid());
                // The stored content is the bookmark's original passage; the typed note only
                // reaches the bookmark text and the server.
                myNote.setContent(myBookmark.getOriginalText());//选中的文字。笔记对应的文本
                myNote.setType(2);
                //在数据库当中存这一个含有内容的笔记
                if(state == 1) {
                    //对笔记进行内容更新处理
                    boolean isInfoExists = LocalDbHelper.isBookNoteExists(DbManager.getInstance().getReadableDatabase(), "" + myNote.getBookId(), myNote.getBookTitle(), myNote.getUid(), myNote.getType());
                    // When editing, a local row is added only if none matches book id, title, uid
                    // and type 2; new notes always insert one with client 1.
                    if (!isInfoExists) {
                        myNote.setClient(1);
                        //往数据库当中自己插入开来
                        LocalDbHelper.insertBookNote(DbManager.getInstance().getWritableDatabase(), myNote);
                    }
                } else {
                    myNote.setClient(1);
                    //往数据库当中自己插入开来
                    LocalDbHelper.insertBookNote(DbManager.getInstance().getWritableDatabase(), myNote);
                }

                // The first binding saves the bookmark; the second looks it up by uid, title,
                // chapter, page and user, so it expects the save to be applied first. The result,
                // possibly null, goes to message 2 as obj.
                myCollection.bindToService(EditBookNotekActivity.this, new Runnable() {
                    @Override
                    public void run() {
                        // Rebuilds the same "passage@@@note" format that onCreate splits.
                        myBookmark.setText(originalText + "@@@" + editor.getText().toString());
                        myCollection.saveBookmark(myBookmark);
                        KJLoger.log(TAG,"myBookmark.toString = " + myBookmark.toString());
                    }
                });
                //根据myNote的属性按条件检索出bookmark给返回过去
                myCollection.bindToService(EditBookNotekActivity.this, new Runnable() {
                    @Override
                    public void run() {
                        Bookmark bookMark = myCollection.getBookmark(myNote.getUid(), myNote.getBookTitle(), myNote.getChapterName(), myNote.getPageNum(), myNote.getUserId());
                        KJLoger.log(TAG," bookMark = " + bookMark);
                        handler.obtainMessage(2,bookMark).sendToTarget();
                    }
                });
            }
            //上传笔记，提交保存到服务器
            if(msg.what == 2) {
                KJLoger.log(TAG,"执行上传笔记");
                final Bookmark bookmark = (Bookmark)msg.obj;
                // If the lookup found nothing, no upload happens and the activity stays open.
                if(bookmark != null) {
                    //************保存到服务器**************
                    bookmark.setBookId(myBook.getId());
                    if(state == 1) {
                        // In edit mode the server id comes from the local row as a string and is
                        // parsed to a long; a non-numeric value would throw here. On success the
                        // local row's type is marked.
                        long bnoteId = Long.parseLong(LocalDbHelper.getNoteId(DbManager.getInstance().getReadableDatabase(), "" + fbReaderApp.getCurrentBook().getId(), fbReaderApp.getCurrentBook().getTitle(), bookmark.getUid()));
                        bookmark.setMyId(bnoteId);
                        //更新服务器的数据
                        HttpUtil.updateNote(editor.getText().toString(), "" + bookmark.getMyId(), new HttpCallback() {
                            @Override
                            public void onSuccess(boolean isSuccess) {
                                super.onSuccess(isSuccess);
                                if (isSuccess) {
                                    //本地也需要更新类型
                                    LocalDbHelper.markBookNoteType(DbManager.getInstance().getReadableDatabase(), "" + fbReaderApp.getCurrentBook().getId(), fbReaderApp.getCurrentBook().getTitle(), bookmark.getUid());
                                }
                            }
                        });
                    } else {
                        // New notes are uploaded with type 2 and no callback.
                        HttpUtil.uploadBookNote(bookmark,2,""+fbReaderApp.getCurrentBook().getId(),myBook,null);
                    }
                    // The activity finishes right after the request is sent, without waiting for a
                    // reply. Disabling save keeps a second tap from running the flow again. Result
                    // 330 returns the edited bookmark to the caller.
                    saveTv.setEnabled(false);
                    Intent intent = new Intent();
                    FBReaderIntents.putBookmarkExtra(intent,myBookmark);
                    setResult(330,intent);
                    finish();                                //最后关闭当前的EditBookNotekActivity
                }
            }
        }
    };
}
