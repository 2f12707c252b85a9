/*
 * Handles the reply to a download-address request. A PurchasedInfo reply puts its URL on the
 * FileInfo, saves the FileInfo for the current user, and passes it with the same model to
 * FgtCacheDownloading.fetchUrlAndDownload. Any other reply is ignored.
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

class CacheFileUrlCallback(private val info: FileInfo, private val downloading: FgtCacheDownloading, private val model: HasBuyModel) : HttpCallback() {
    override fun onSuccess(content: BaseBean) {
        super.onSuccess(content)
        if (content is PurchasedInfo) {
            val epubUrl = content.url
            info.url = epubUrl
            // A known length is kept. Only 0 is replaced, by the reported size converted with
            // MyUtil.mbToBytes.
            if (info.length == 0) {
                info.length = MyUtil.mbToBytes(content.size)
            }
            LocalDbHelper.saveFileInfo(info, DbManager.getInstance().getReadableDatabase(), AppConstants.currentUserId)
            downloading.fetchUrlAndDownload(info, model)
        }
    }
}
