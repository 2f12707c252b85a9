/*
 * Saves a bookmark at the reading position when a start element is available, first in the local
 * database and then on the app server. run builds a MyLable from a newly created bookmark, the
 * current chapter and page, and the paragraph and element index of the start element.
 * uploadAppServer is called only after a successful local insert. When the server answers with
 * state 100 and returns a label, the local row's id is replaced by the server id.
 */
package org.geometerplus.android.fbreader.dingcoustom;

import android.util.Log;

import com.google.gson.Gson;

import zenmemex.phonelawyer.allbean.MyBook;
import zenmemex.phonelawyer.utils.BaseParams;
import zenmemex.phonelawyer.utils.MyUtil;

import app.common.ApiUrls;
import app.config.AppConstants;
import app.data.DbManager;
import app.data.LocalDbHelper;

import org.geometerplus.android.fbreader.FBAndroidAction;
import org.geometerplus.android.fbreader.FBReader;
import org.geometerplus.android.fbreader.dingcoustom.entity.BookLabelResponse;
import org.geometerplus.android.fbreader.dingcoustom.entity.MyLable;
import org.geometerplus.android.fbreader.dingcoustom.entity.StartElement;
import org.geometerplus.fbreader.book.Bookmark;
import org.geometerplus.fbreader.bookmodel.TOCTree;
import org.geometerplus.fbreader.fbreader.FBReaderApp;
import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.utils.KJLoger;

/**
 * Description  书签上传阅读书签
 */
public class AddBookLableAction extends FBAndroidAction {
    /**
     * Supplies only the resource id and type for the upload; when it is null, 0 is sent for both.
     */
    MyBook currentBook;
    private String TAG="--AddBookLableAction--";
    public AddBookLableAction(FBReader baseActivity, MyBook book, FBReaderApp fbreader) {
        super(baseActivity, fbreader);
        currentBook=book;
    }

    @Override
    public void run(Object... params) {

        // The uid of this bookmark becomes both the id and the uid of the label, so the local id
        // equals the uid until the server replies.
        Bookmark bookmark = Reader.createBookmark(200, true);

        TOCTree element = Reader.getCurrentTOCElement();
        int currentPage = Reader.getTextView().pagePosition().Current;
        StartElement starSel = Reader.getTextView().getStarElement();
        // Without a start element nothing is stored or uploaded and the view is not repainted.
        if(starSel!=null){
            String content = starSel.getContent();
            MyLable lable=new MyLable();
            lable.setId(bookmark.getUid()+"");
            lable.setUid(bookmark.getUid()+"");

            lable.setUserId(AppConstants.currentUserId);
            lable.setBookId(Reader.getCurrentBook()!=null?Reader.getCurrentBook().getId()+"":"");
            lable.setBookTitle(Reader.getCurrentBook()!=null?Reader.getCurrentBook().getTitle():"");
            if(element!=null && element.getText()!=null){
                lable.setChapterName(element.getText() );
            }else{
                lable.setChapterName("");
            }
            lable.setContent(content);
            lable.setCreateTime( MyUtil.formatDateTime(System.currentTimeMillis()));
            // Page number of the page on screen, e.g. 12 when page 12 is displayed.
            lable.setPageNum(currentPage);
            lable.setParagraghIndex(starSel.getParagraphIndex());
            lable.setElementIndex(starSel.getElementIndex());



            Log.d("test"," paragraphIndex"+bookmark.getParagraphIndex());

            // Stored locally first so the bookmark is kept even if the upload fails; the upload
            // runs only when the insert reports success.
            boolean b=LocalDbHelper.insertBookLabel(DbManager.getInstance().getWritableDatabase() ,lable);
            if(b){
                //同步到服务器
                uploadAppServer(lable);
            }

            // reset followed by repaint redraws the page so the new bookmark shows.
            Reader.getViewWidget().reset();
            Reader.getViewWidget().repaint();
        }


    }

    /**
     * 上传书签
     */
    private void uploadAppServer(final MyLable lable){
        if(lable==null){
            return;
        }
        // markIndex and chapterPosition are always sent as -1; the position is carried by
        // paragraphIndex, elementIndex and pageNum.
        BaseParams params=new BaseParams();
        params.put("userId",AppConstants.currentUserId);
        params.put("resId",currentBook!=null?currentBook.getId():0);
        params.put("client",1);
        params.put("uid",lable.getUid());
        params.put("resType",currentBook!=null?currentBook.getType():0);
        params.put("chapterContent",lable.getContent());
        params.put("addTime",lable.getCreateTime());
        params.put("elementIndex",lable.getElementIndex());
        params.put("markIndex",-1);
        params.put("paragraphIndex",lable.getParagraghIndex());
        params.put("chapterPosition",-1);
        params.put("pageNum",lable.getPageNum());
        params.put("chapterName",lable.getChapterName());

        KJLoger.log(TAG," 书签上传参数：json = " + params.toString());

        final KJHttp kjHttp=new KJHttp();
        kjHttp.v(ApiUrls.addBookLabelUrl,params.build(),false,new HttpCallBack(){
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                KJLoger.log(TAG,"上传书签请求数据 t = "+t);
                // Gson returns null for an empty body, which ends the callback here.
                BookLabelResponse labelResponse=new Gson().fromJson(t,BookLabelResponse.class);
                if(labelResponse==null){
                    return;
                }
                // 100 is the success state; any other state leaves the local id unchanged.
                if(labelResponse.getState()==100){
                    KJLoger.log(TAG," 添加书签成功");
                    MyLable data = labelResponse.getData();
                    if(data!=null){
                        // The row is found by the current book id (0 if there is none) and the
                        // local id, which is the bookmark uid; e.g. local id "57" is replaced by
                        // the id the server returned.
                        LocalDbHelper.updateBookLabelId(DbManager.getInstance().getReadableDatabase(), data.getId(), Reader.getCurrentBook() != null ? Reader.getCurrentBook().getId() : 0, lable.getId());
                    }
                }
                kjHttp.f();
            }

            @Override
            public void onFailure(int errNo, String strMsg) {
                super.onFailure(errNo, strMsg);
                kjHttp.f();
                KJLoger.log(TAG,"上传书签失败：errNo = "+errNo +" strMsg = "+strMsg);

            }
        });
    }

}
