/*
 * A Handler that updates ActBookDetail from integer message codes, reading and writing the
 * detail's fields directly. Its messages change collect state, bind a loaded book, report request
 * errors, set a checkbox and refresh the total price. Code 311 polls until the book file is
 * downloaded, then posts detail.messageWhat with a FileInfo. That message opens the book in
 * FBReader, guarded by isFavoriteReady, which openBookCallback clears afterwards.
 */
package zenmemex.phonelawyer.activitys

import android.annotation.SuppressLint
import android.os.Handler
import android.os.Message
import android.view.View
import app.data.DbManager
import app.data.LocalDbHelper
import zenmemex.phonelawyer.R
import zenmemex.phonelawyer.allbean.Book
import zenmemex.phonelawyer.download.FileInfo
import zenmemex.phonelawyer.utils.MyUtil
import org.geometerplus.android.fbreader.FBReader
import org.kymjs.kjframe.utils.KJLoger
import widget.CollectViewHelper

@SuppressLint("HandlerLeak")
internal class MessageHandler(private val detail: ActBookDetail) : Handler() {
    override fun handleMessage(msg: Message) {
        super.handleMessage(msg)
        when (msg.what) {
            312 -> {
                // Both like views get the same state, 1 for code 312 and 2 for code 313.
                CollectViewHelper.setCollectState(detail.activity, detail.likeView, 1)
                CollectViewHelper.setCollectState(detail.activity, detail.journalLikeView, 1)
            }
            313 -> {
                CollectViewHelper.setCollectState(detail.activity, detail.likeView, 2)
                CollectViewHelper.setCollectState(detail.activity, detail.journalLikeView, 2)
            }
            // This branch compares against a runtime value. `when` tests branches in order, so if
            // messageWhat equalled 312 or 313, the earlier branch would take the message.
            detail.messageWhat -> {
                // 正在打开中
                if (detail.isFavoriteReady) {
                    KJLoger.log(detail.logTag, "正在打开中...,请稍后")
                    return
                }
                detail.onRefreshButton()
                val fileInfo = msg.obj as FileInfo
                // 释放内存
                System.gc()
                System.runFinalization()
                // 打开书籍
                detail.isFavoriteReady = true
                FBReader.oprationToBookReader(detail.activity, detail.currentBook, detail.bookType, detail.canRead, detail.isVip) { flag ->
                    openBookCallback(detail, msg, flag)
                }
            }
            311 -> {
                if (detail.currentBook == null) return
                // While the file is not recorded as downloaded, progress is shown and 311 is
                // re-posted every 1000 ms. A file that finishes at 2.5 s is seen at the 3 s check
                // and then opened. Polling stops only when the download is found, when currentBook
                // is null or when buildFileInfo returns null.
                val fileInfo = detail.buildFileInfo() ?: return
                if (!LocalDbHelper.isFileDownloaded(DbManager.getInstance().writableDatabase, fileInfo)) {
                    detail.progressLayout?.visibility = View.VISIBLE
                    sendEmptyMessageDelayed(311, 1000)
                } else {
                    detail.progressLayout?.visibility = View.GONE
                    KJLoger.log(detail.logTag, "文件已下载，直接进行阅读")
                    obtainMessage(detail.messageWhat, fileInfo).sendToTarget()
                }
            }
            9 -> {
                val book: Book
                book = msg.obj as Book
                try {
                    // For bookType 17 the book's masterplateSource is bound instead of the book.
                    // Any exception from bindBook is caught, so isTrialReading is cleared either
                    // way.
                    if (detail.bookType == 17) {
                        detail.bindBook(book.masterplateSource)
                    } else {
                        detail.bindBook(book)
                    }
                } catch (e: Exception) {
                }
                detail.isTrialReading = false
            }
            310 -> {
                detail.progressDialog?.showRequestError()
                MyUtil.showToastOnMain(detail.activity, "请求错误")
            }
            314 -> {
                // Codes 314 and 315 change the checkbox only when its state differs. checkBox must
                // be non-null here.
                if (!detail.checkBox!!.isChecked) {
                    detail.checkBox!!.isChecked = true
                }
            }
            315 -> {
                if (detail.checkBox!!.isChecked) {
                    detail.checkBox!!.isChecked = false
                }
            }
            316 -> detail.updateTotalPrice()
        }
    }

    companion object {
        /**
         * Runs after the reader call completes. It clears the open guard and relabels the buy
         * button "开始阅读" when the book was purchased. Then it finishes the activity if
         * isCartLoaded, and otherwise just hides the progress layout.
         */
        private fun openBookCallback(detail: ActBookDetail, msg: Message, flag: Boolean) {
           KJLoger.log(detail.logTag, "打开成功")
            detail.isFavoriteReady = false
            KJLoger.log(detail.logTag, "msg?.arg2=" + msg.arg2)
            if (detail.hasPurchased) {
                MyUtil.setViewBackgroundColor(detail.activity, detail.buyTextView, R.color.ff6012)
                MyUtil.setTextSafe(detail.buyTextView, "开始阅读")
            }
            if (detail.isCartLoaded) {
                detail.downloadStatusText?.text = "正在打开..."
                detail.finish()
            } else {
                detail.progressLayout?.visibility = View.GONE
            }
        }
    }

}
