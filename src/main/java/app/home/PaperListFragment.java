/*
 * Lists purchased papers on top of BaseArticleMasterplate, supplying the empty-list text and
 * history type 8. openBookFile finds the downloaded file for a model in the shared book
 * collection, updates its is-new and access-time records, and opens it in FBReader. onSpecialClick
 * asks the server about the model's journal, then either opens its detail page or removes its
 * local records and reloads the list.
 */
package app.home;

import android.content.Intent;
import android.widget.Toast;

import app.config.AppConstants;
import app.data.DbManager;
import app.data.LocalDbHelper;

import zenmemex.phonelawyer.activitys.ActBookDetail;
import zenmemex.phonelawyer.allbean.HasBuyModel;
import zenmemex.phonelawyer.download.FileInfo;
import zenmemex.phonelawyer.fragments.BaseArticleMasterplate;
import zenmemex.phonelawyer.utils.HttpUtil;
import zenmemex.phonelawyer.utils.MyUtil;

import callback.HttpCallback;

import org.geometerplus.android.fbreader.FBReader;
import org.geometerplus.fbreader.book.Book;
import org.kymjs.kjframe.utils.KJLoger;

/**
 * 论文列表
 */

public class PaperListFragment extends BaseArticleMasterplate {

    @Override
    public String getTypeName() {
        return "快去挑选你喜欢的论文吧";
    }

    @Override
    public int getHistoryType() {
        // The same value is the history key passed to FBReader.getMyBook and
        // clearHasBuyFromJournal, which keeps reader history and record cleanup aligned.
        return 8;
    }

    @Override
    public void openBookFile(HasBuyModel model, FileInfo fileInfo) {
        String path = MyUtil.buildDownloadPath(fileInfo.getFileId(),fileInfo.getUrl());
        KJLoger.log(articleLogTag, "path1 = " + path);
        Book book = bookCollection.getBookByFile(path);
        if (book != null) {
            // The new flag is cleared only when it is set, while the access time is always stamped
            // with the current time.
            if (model.getIsNew() == 1) {
                LocalDbHelper.
                        updateHasBuyIsNew(DbManager.getInstance().getWritableDatabase(), 0, model.getId(), model.getType(), model.getName());
            }
            LocalDbHelper.
                    updateHasBuyAccessTime(DbManager.getInstance().getWritableDatabase(), System.currentTimeMillis(), model.getId(), model
                            .getType(), model.getName());
            AppConstants.isBuffering = true;
            FBReader.openBookActivity(getActivity(), book, FBReader.getMyBook(model, path, getHistoryType()), null);
        } else {
            Toast.makeText(getActivity(), "打开失败,请重试", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onSpecialClick(final HasBuyModel model) {
        HttpUtil.checkJournal(getActivity(), model.getId(), new HttpCallback() {

            @Override
            public void onSuccess(boolean b) {
                super.onSuccess(b);
                // On true it opens the journal's ActBookDetail with type 10 and request code 400.
                // On false it removes the model's purchased-journal records for this history type
                // and reloads the list.
                if (b) {
                    Intent intent = new Intent(getActivity(), ActBookDetail.class);
                    intent.putExtra("bookId", model.getJournalId());
                    intent.putExtra("type", 10);
                    intent.putExtra("bookName", model.getName());
                    intent.putExtra("preUrl", getPageName());
                    // Started from the activity, so the result is delivered to the host activity's
                    // onActivityResult rather than to this fragment's.
                    getActivity().startActivityForResult(intent, 400);
                } else {
                    LocalDbHelper.
                            clearHasBuyFromJournal(DbManager.getInstance().getWritableDatabase(), model.getId(), getHistoryType());
                    loadData(true);
                }
            }
        });
    }
}
