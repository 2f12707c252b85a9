/*
 * Supplies the template-specific parts of the article master page: a prompt label, a history type
 * code, how a bought file is opened, and what a special click launches. A bought item is opened as
 * a PDF from a path built from its type and id. A special click starts the detail screen for a
 * result.
 */
package app.home;

import android.content.Intent;

import app.reader.OpenCallback;

import zenmemex.phonelawyer.activitys.ActOriginDetail;
import zenmemex.phonelawyer.allbean.HasBuyModel;
import zenmemex.phonelawyer.download.FileInfo;
import zenmemex.phonelawyer.fragments.BaseArticleMasterplate;
import zenmemex.phonelawyer.utils.MyUtil;

import org.geometerplus.android.fbreader.FBReader;
import org.kymjs.kjframe.utils.KJLoger;

public class ArticleTemplateFragment extends BaseArticleMasterplate {

    @Override
    public String getTypeName() {
        return "快去挑选你喜欢的范本吧";
    }

    @Override
    public int getHistoryType() {
        return 9;
    }

    @Override
    public void openBookFile(HasBuyModel hasBuyModel, FileInfo book) {
        // The path depends only on the item's type and id, so the FileInfo argument plays no part
        // in locating the file.
        String path1 = MyUtil.buildFilePath(hasBuyModel.getType(), hasBuyModel.getId());
        KJLoger.log(articleLogTag, "path1 = " + path1);
        // The open result is ignored, so a failed open has no follow-up here.
        FBReader.openPdf(getActivity(), hasBuyModel.getId(), path1, hasBuyModel.getName(), new OpenCallback() {
            @Override
            public void onResult(boolean isSuccess) {

            }
        });
    }

    @Override
    public void onSpecialClick(HasBuyModel book) {
        Intent intent = new Intent(getActivity(), ActOriginDetail.class);
        intent.putExtra("bookId", book.getJournalId());
        intent.putExtra("type", 17);
        intent.putExtra("bookName", book.getName());
        intent.putExtra("preUrl", getPageName());
        // The request goes through the host activity, so result code 400 arrives in the activity's
        // onActivityResult and not in this fragment's.
        getActivity().startActivityForResult(intent, 400);
    }
}
