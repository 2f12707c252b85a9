/*
 * Adds or removes an underline for the reader's text selection and mirrors the change in the local
 * note table and on the server. Called with no parameters, run turns the selection into a
 * bookmark, saves it locally as a MyNote and posts message 1. The handler then fetches the stored
 * bookmark from the book collection service (message 1) and uploads it (message 2). Called with a
 * Bookmark, run deletes it through the service and the local table and posts message 3, which asks
 * the server to delete it by its note id.
 */
package org.geometerplus.android.fbreader.dingcoustom;

import android.os.Handler;
import android.os.Message;

import zenmemex.phonelawyer.AiFaApplication;
import zenmemex.phonelawyer.allbean.MyBook;
import zenmemex.phonelawyer.utils.HttpUtil;
import zenmemex.phonelawyer.utils.MyUtil;

import app.config.AppConstants;
import app.data.DbManager;
import app.data.LocalDbHelper;

import org.geometerplus.android.fbreader.FBAndroidAction;
import org.geometerplus.android.fbreader.FBReader;
import org.geometerplus.android.fbreader.dingcoustom.entity.MyNote;
import org.geometerplus.android.fbreader.libraryService.BookCollectionShadow;
import org.geometerplus.fbreader.book.Book;
import org.geometerplus.fbreader.book.Bookmark;
import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.kymjs.kjframe.utils.KJLoger;

/**
 * Description  添加划线功能
 */
public class AddUnderlineAction extends FBAndroidAction {
    MyBook currentBook;
    /**
     * Connection to the book collection service, bound on demand in run and in the handler.
     */
    private final BookCollectionShadow myCollection = new BookCollectionShadow();
    private String TAG="--AddUnderlineAction--";
    /**
     * The same FBReaderApp passed to the superclass, used for the view widget and the current
     * book.
     */
    FBReaderApp fbReader;

    public AddUnderlineAction(FBReader baseActivity, MyBook book, FBReaderApp fbreader) {
        super(baseActivity, fbreader);
        this.fbReader=fbreader;
        currentBook=book;
    }

    @Override
    public void run(Object... params) {
        if(fbReader!=null) {
            fbReader.getTextView();
        }
        if(params.length==0) {
            // A null result means nothing was added, and then nothing is stored.
            Bookmark bookmark = Reader.addSelectionBookmark(true, 2);
            if (bookmark != null) {
                KJLoger.log(TAG, "划线的bookMark = " + bookmark.toString());
                MyNote note = new MyNote();
                note.setId(bookmark.getId() + "");
                // Page number of the page on screen, e.g. 5 when page 5 is shown.
                note.setPageNum(Reader.getTextView().pagePosition().Current);
                // This assumes a current book; a null book throws here. Without a current TOC
                // element the chapter name is left empty.
                note.setChapterName(Reader.getCurrentTOCElement() != null ? Reader.getCurrentTOCElement().getText() : "");
                note.setBookId(Reader.getCurrentBook().getId() + "");
                note.setBookTitle(Reader.getCurrentBook().getTitle());

                note.setUserId(AppConstants.currentUserId);
                note.setUid(bookmark.getUid());
                note.setContent(bookmark.getText());
                // Type 1 matches the 1 passed to HttpUtil.uploadBookNote when message 2 uploads
                // this underline.
                note.setType(1);
                note.setClient(1);


                LocalDbHelper.insertBookNote(DbManager.getInstance().getWritableDatabase(), note);
                // The upload is deferred to the handler so the service lookup happens after the
                // local insert.
                handler.obtainMessage(1, note).sendToTarget();

            }
            myCollection.unbind();
        }else{

            KJLoger.log(TAG,"params.length=="+params[0].toString().length());
            // The first parameter must be a Bookmark; any other type fails this cast.
            final Bookmark bookmark = (Bookmark)params[0];
            // All deletion steps run in this callback, once the service is bound.
            myCollection.bindToService(AiFaApplication.getInstance(),new Runnable(){
                public void run() {
                    KJLoger.log(TAG, "删除划线");

                    myCollection.deleteBookmark(bookmark);

                    Book currentBook = Reader.getCurrentBook();
                    // The local note id, found by book id, title and bookmark uid, is converted to
                    // a long and stored on the bookmark as myId for the server delete in message
                    // 3.
                    String noteId = LocalDbHelper.getNoteId(DbManager.getInstance().getReadableDatabase(), currentBook.getId() + "", currentBook.getTitle(), bookmark.getUid());
                    long l = MyUtil.objectToLong(noteId);
                    bookmark.setMyId(l);
                    KJLoger.log(TAG,"myId="+bookmark.getMyId());
                    // The server delete is requested only if a local row was removed.
                    boolean b = LocalDbHelper.deleteBookNote(DbManager.getInstance().getWritableDatabase(), currentBook.getId() + "", currentBook.getTitle(), AppConstants.currentUserId, bookmark.getUid(), bookmark.getId() + "");
                    if(b){
                        handler.obtainMessage(3,bookmark).sendToTarget();
                        KJLoger.log(TAG, "删除划线--刷新成功");

                    }

                    fbReader.getViewWidget().reset();
                    fbReader.getViewWidget().repaint();
                }
            });
        }
    }

    /**
     * Created on the thread that constructs the action, so every message, and the service binding
     * started from message 1, is handled on that thread's looper.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what==1){//从书库服务取出对应的书签，再交给后台同步
                final MyNote myNote= (MyNote) msg.obj;
                if(myNote==null){
                    return;
                }
                myCollection.bindToService(AiFaApplication.getInstance(),new Runnable() {
                    @Override
                    public void run() {
                        // Finds the bookmark the service saved by the uid, book title, chapter
                        // name, page number and user id recorded in the note.
                        Bookmark bookMark = myCollection.getBookmark(myNote.getUid(), myNote.getBookTitle(), myNote.getChapterName(), myNote.getPageNum(), myNote.getUserId());
                        KJLoger.log(TAG," bookMark = " + bookMark.toString());
                        handler.obtainMessage(2,bookMark).sendToTarget();
                    }
                });
            }
            if(msg.what==2){//将笔记同步到服务器
                KJLoger.log(TAG,"执行网络上传划线");
                Bookmark bookmark= (Bookmark) msg.obj;
                if(bookmark!=null){
                    // The book id comes from the MyBook passed to the constructor and the title
                    // from the reader's current book.
                    bookmark.setBookId(currentBook.getId());
                    bookmark.setBookTitle(fbReader.getCurrentBook().getTitle());
                    HttpUtil.uploadBookNote(bookmark,1,fbReader.getCurrentBook().getId()+"",currentBook,null);
                }
            }

            if(msg.what==3){
                Bookmark bookmark= (Bookmark) msg.obj;
                if(bookmark!=null){
                    bookmark.setBookId(currentBook.getId());
                    // Uses the myId set during deletion in run.
                    HttpUtil.deleteUnderline(bookmark.getMyId()+"");
                }
            }
        }
    };

}
