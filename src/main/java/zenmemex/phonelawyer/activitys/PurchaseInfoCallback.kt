/*
 * Handles the server reply for a book's purchase info. If the reply is a PurchasedInfo, it fills
 * in the FileInfo's url and length and starts the download, and nothing else happens. For any
 * other reply on a book that cannot be read, it records a local purchase state if none exists yet.
 * It then posts openReaderWhat with the FileInfo to the detail's handler, which opens the reader.
 */
package zenmemex.phonelawyer.activitys

import app.data.DbManager
import app.data.LocalDbHelper
import callback.HttpCallback
import zenmemex.phonelawyer.allbean.BaseBean
import zenmemex.phonelawyer.allbean.PurchasedInfo
import zenmemex.phonelawyer.download.FileInfo
import zenmemex.phonelawyer.utils.MyUtil
import org.kymjs.kjframe.utils.KJLoger

class PurchaseInfoCallback(create: FileInfo, detail: ActOriginDetail) : HttpCallback() {

    private val detail:ActOriginDetail = detail
    private val info:FileInfo = create

    override fun onSuccess(epubUrl: BaseBean) {
        super.onSuccess(epubUrl)
        // A PurchasedInfo carries the download url: fetch the file first
        if (epubUrl is PurchasedInfo) {
            val purchasedInfo = epubUrl
            info.setUrl(purchasedInfo.url)
            // A length of 0 is treated as unset and filled from the reply's size through
            // mbToBytes; a nonzero length is kept as it is.
            if (info.getLength() == 0) {
                info.setLength(MyUtil.mbToBytes(purchasedInfo.size))
            }
            detail.startDownload(info)
            // Returns so that this path starts only the download and does not post the open-reader
            // message.
            return
        }
        // Readable books skip the local bookkeeping and go straight to opening.
        if (!detail.canRead) {
            val database = DbManager.getInstance().getWritableDatabase()
            val book = detail.book
            val boolean = LocalDbHelper.isHasBuyExists(
                database,
                book?.id,
                detail.bookType
            )
            // When no buy record exists locally, the book's type is switched to realType(), and
            // both the local state and the update status for that type are set to false.
            if (!boolean) {
                val book2 = detail.book
                if(book2 != null){
                    book2.type = detail.realType()
                }
                KJLoger.log(detail.TAG, "不存在本地")
                LocalDbHelper.setLocalState(
                    detail.hostActivity,
                    detail.book!!.type,
                    false
                )
                MyUtil.setUpdateStatus(false, detail.book!!.type)
            }
        }
        // Reached for every reply that is not a PurchasedInfo.
        detail.handler.obtainMessage(detail.openReaderWhat, info).sendToTarget()
    }

}
