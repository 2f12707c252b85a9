/*
 * Routes messages posted for an ActOriginDetail screen into changes on that screen: collect icons,
 * book loading, request errors, the check-all box, price totals and opening the reader. The
 * download path is a loop. Message 311 checks once a second whether the book file is on disk, and
 * once it is, it posts openReaderWhat with the FileInfo. That message sets the detail's isOpening
 * flag and starts the reader. The reader's callback, onBookOpened, clears the flag again, so any
 * open request that arrives in between is logged and dropped.
 */
package zenmemex.phonelawyer.activitys

import android.annotation.SuppressLint
import android.os.Handler
import android.os.Message
import android.view.View
import android.widget.CompoundButton
import widget.CollectViewHelper
import app.data.DbManager
import app.data.LocalDbHelper
import zenmemex.phonelawyer.allbean.Book
import zenmemex.phonelawyer.download.FileInfo
import zenmemex.phonelawyer.utils.MyUtil
import org.geometerplus.android.fbreader.FBReader
import org.kymjs.kjframe.utils.KJLoger

@SuppressLint("HandlerLeak")
class DetailMessageHandler(create: ActOriginDetail) : Handler() {
    private val detail = create

    companion object {
        fun onBookOpened(detail: ActOriginDetail, success: Boolean) {
            KJLoger.log(detail.TAG, "打开成功")
            // Cleared on both outcomes so that a later open request is accepted. A downloaded book
            // shows the "opening" text and then finishes the screen; otherwise only the progress
            // layout is hidden.
            detail.isOpening = false
            if (detail.isDownload) {
                val bookMenuView = detail.tipTv
                if(bookMenuView != null){
                    bookMenuView.text = "正在打开..."
                }
                detail.finish()
                return
            } else {
                val progressLayout = detail.progressLayout
                if(progressLayout != null){
                    progressLayout.visibility = View.GONE
                }
            }
        }
    }

    override fun handleMessage(msg: Message) {
        super.handleMessage(msg)
        when (msg.what) {
            // 312 and 313 differ only in the state passed to both the collect and journal-like
            // buttons: 1 or 2.
            312 -> {
                val activity = detail.hostActivity
                val collectButton = detail.collectImg
                CollectViewHelper.setCollectState(activity, collectButton, 1)
                val activity2 = detail.hostActivity
                val journalLikeButtonView = detail.journalLikeImg
                CollectViewHelper.setCollectState(activity2, journalLikeButtonView, 1)
                return
            }
            313 -> {
                val activity3 = detail.hostActivity
                val collectButton2 = detail.collectImg
                CollectViewHelper.setCollectState(activity3, collectButton2, 2)
                val activity4 = detail.hostActivity
                val journalLikeButtonView2 = detail.journalLikeImg
                CollectViewHelper.setCollectState(activity4, journalLikeButtonView2, 2)
                return
            }
            // when checks branches in order, so openReaderWhat is matched only after 312 and 313
            // have been tried.
            detail.openReaderWhat -> {
                if (detail.isOpening) {
                    KJLoger.log(detail.TAG, "正在打开中...,请稍后")
                    return
                }
                // Throws ClassCastException if the message does not carry a FileInfo, as the 311
                // and PurchaseInfoCallback senders do.
                val readingFileInfo = msg.obj as FileInfo
                System.gc()
                System.runFinalization()
                // Set before the reader is started, so duplicate open messages are dropped until
                // onBookOpened runs.
                detail.isOpening = true
                FBReader.oprationToBookReader(
                    detail.hostActivity,
                    detail.book,
                    detail.bookType,
                    detail.tryRead,
                    detail.canRead,
                ) { success ->
                    onBookOpened(detail, success)
                }
                return
            }
            311 -> {
                val book = detail.book
                // With no book or no FileInfo, the polling loop stops silently without showing
                // progress.
                if (book == null) {
                    return
                }
                val readingFileInfo = detail.createFileInfo()
                if (readingFileInfo == null) {
                    return
                }
                // Poll every second until the file is on disk, then open it
                if (!LocalDbHelper.isFileDownloaded(DbManager.getInstance().getWritableDatabase(), readingFileInfo)) {
                    val progressLayout = detail.progressLayout
                    if(progressLayout != null){
                        progressLayout.visibility = View.VISIBLE
                    }
                    // Re-posts itself with a 1000 ms delay. For example, a file that lands 2.5 s
                    // in is found on the check at about 3 s, and the reader opens then.
                    sendEmptyMessageDelayed(311, 1000L)
                } else {
                    val progressLayout2 = detail.progressLayout
                    if(progressLayout2 != null){
                        progressLayout2.visibility = View.GONE
                    }
                    KJLoger.log(detail.TAG, "文件已下载，直接进行阅读")
                    // Carries the FileInfo as obj, which matches the cast in the openReaderWhat
                    // branch.
                    obtainMessage(detail.openReaderWhat, readingFileInfo)
                        .sendToTarget()
                }
                return
            }
            9 -> {
                // obj must be a Book. For bookType 17, the order info is copied and
                // masterplateSource is loaded instead of the book itself.
                val book2 = msg.obj as Book
                try {
                    if (detail.bookType == 17) {
                        detail.orderInfo = book2.orderInfo
                        detail.onBookLoaded(book2.masterplateSource)
                        detail.showBoughtAll()
                    } else {
                        detail.onBookLoaded(book2)
                    }
                } catch (e2: Exception) {
                }
                // Runs even when loading threw, because the exception is caught above.
                detail.skipLoad = false
                return
            }
            310 -> {
                val progressDialog = detail.progressDialog
                // The dialog's error state is optional, but the toast is shown in every case.
                if(progressDialog != null){
                    progressDialog.showRequestError()
                }
                MyUtil.showToastOnMain(detail.hostActivity, "请求错误")
                return
            }
            314 -> {
                // The !! throws if checkAll is null. 314 makes the box checked and 315 makes it
                // unchecked, each changing it only when it differs.
                val selectCheckBox: CompoundButton = detail.checkAll!!
                if (!selectCheckBox.isChecked()) {
                    val selectCheckBox2 = detail.checkAll
                    if(selectCheckBox2 != null){
                        selectCheckBox2.isChecked = true
                    }
                    return
                }
                return
            }
            315 -> {
                val selectCheckBox3: CompoundButton = detail.checkAll!!
                if (selectCheckBox3.isChecked()) {
                    val selectCheckBox4 = detail.checkAll
                    if(selectCheckBox4 != null){
                        selectCheckBox4.isChecked = false
                    }
                    return
                }
                return
            }
            316 -> {
                // Recomputes the total from the screen's current state.
                detail.calculateTotalPrice()
                return
            }
            else -> return
        }
    }
}
