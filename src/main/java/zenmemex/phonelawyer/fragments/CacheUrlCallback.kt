/*
 * Handles the reply to a download-address request made from a cache row. The fragment's dialog
 * shows from onPreStart until onFinish. A PurchasedInfo reply marks the file as running, writes
 * that status and refreshes the row, then stores the URL and size and calls fetchUrlAndDownload.
 * Any other reply makes the fragment bind its book collection service instead.
 */
package zenmemex.phonelawyer.fragments

import callback.HttpCallback
import app.config.AppConstants
import app.data.DbManager
import app.data.LocalDbHelper
import zenmemex.phonelawyer.allbean.BaseBean
import zenmemex.phonelawyer.allbean.HasBuyModel
import zenmemex.phonelawyer.allbean.PurchasedInfo
import zenmemex.phonelawyer.download.FileInfo
import zenmemex.phonelawyer.utils.MyUtil

class CacheUrlCallback(private val info: FileInfo, private val downloading: FgtCacheDownloading, private val model: HasBuyModel) : HttpCallback() {
    override fun onFinish() {
        super.onFinish()
        downloading.dismissDialog()
    }

    override fun onPreStart() {
        super.onPreStart()
        downloading.showDialog()
    }

    override fun onSuccess(content: BaseBean) {
        super.onSuccess(content)
        if (content is PurchasedInfo) {
            // The status is written to the database before the URL is saved. updateFileStatus
            // receives model.id as both id and pid, so it matches the row by fileId and type, or
            // by bookId when type is 14.
            info.status = 1//  请求成功时就显示正在下载
            LocalDbHelper.setFileStatus(DbManager.getInstance().getWritableDatabase(), info)
            (downloading.recyclerAdapter as FgtCacheDownloading.MyAdapter).updateFileStatus(model.id, model.id,
                    model.type, 1)
            val epubUrl = content
            info.url = epubUrl.url
            // A length that is already set is kept. Only 0 is replaced by the converted reported
            // size.
            if (info.length == 0)
                info.length = MyUtil.mbToBytes(epubUrl.size)
            LocalDbHelper.saveFileInfo(info, DbManager.getInstance().getReadableDatabase(), AppConstants.currentUserId)
            downloading.fetchUrlAndDownload(info, model)
        } else {
            downloading.bindServiceForModel(model, info)
        }
    }
}
