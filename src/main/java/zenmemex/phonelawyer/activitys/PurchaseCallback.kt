/*
 * Handles the server's purchase check for one FileInfo. A PurchasedInfo reply fills in the
 * download url and, when unknown, the length, then starts the download. Any other reply posts
 * detail.messageWhat to the detail's handler, which opens the book.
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

/**
 * 获取服务端是否购买
 */
internal class PurchaseCallback(val info: FileInfo, val detail: ActBookDetail) : HttpCallback() {
    override fun onSuccess(epubUrl: BaseBean) {
        super.onSuccess(epubUrl)
       if(epubUrl is PurchasedInfo) {
           val bean: PurchasedInfo = epubUrl // 当前书籍已经购买
           info.url = bean.url
           // A length of 0 means not yet known. It is then filled from bean.size through
           // MyUtil.mbToBytes, and a length already set is kept.
           if (info.length == 0)// 更新文件长度
               info.length = MyUtil.mbToBytes(bean.size)
           detail.downloadBook(info)
       } else {
           // For non-VIP users with no local purchase record for this book id and bookType, the
           // book's type is set to detailType. The local and update states for that type are then
           // cleared.
           if (!detail.isVip) {
               val db = DbManager.getInstance().writableDatabase
               if (!LocalDbHelper.isHasBuyExists(db, detail.currentBook?.id,detail.bookType)) {
                   detail.currentBook?.type = detail.detailType
                   KJLoger.log(detail.logTag, "不存在本地")
                   LocalDbHelper.setLocalState(detail.activity, detail.currentBook!!.type, false)
                   MyUtil.setUpdateStatus(false,detail.currentBook!!.type)
               }
           }
           // This is posted whether or not the VIP or purchase-record branch ran.
           detail.handler.obtainMessage(detail.messageWhat, info).sendToTarget()
       }
    }
}
