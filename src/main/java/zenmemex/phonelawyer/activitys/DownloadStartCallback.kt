/*
 * Callback that runs after a download request for fileInfo is accepted on ActColumDetail. On
 * success it sets the file's status, stores it locally, then on a worker thread syncs the page's
 * file list, makes sure DownloadService is running, queues the files and broadcasts the start.
 * Back on the UI thread it updates the page's download state and closes the progress dialog.
 */
package zenmemex.phonelawyer.activitys

import android.content.Intent
import callback.HttpCallback
import app.common.DownloadConstants
import app.config.AppConstants
import app.data.DbManager
import app.data.LocalDbHelper
import zenmemex.phonelawyer.download.DownloadService
import zenmemex.phonelawyer.download.FileInfo
import zenmemex.phonelawyer.utils.MyUtil

class DownloadStartCallback(val fileInfo: FileInfo, val detail: ActColumDetail) : HttpCallback() {
    override fun onSuccess(isLogined: Boolean) {
        super.onSuccess(isLogined)
        if (!isLogined) {
            return
        }

        // Status 3 when another file of the same book is already downloading, otherwise 1
        // (waiting).
        fileInfo.status = if (DownloadConstants.hasOtherBook(fileInfo.bookId)) {
            3  // 书中的其他文件在下载，未设置进度
        } else {
            1 // 等待，真正下载未开始
        }

        // If the insert reports false, the stored row's status is updated instead.
        val isInsert = LocalDbHelper.insertDownloading(DbManager.getInstance().getWritableDatabase(), AppConstants.currentUserId, fileInfo)
        if (!isInsert) {
            LocalDbHelper.setFileStatus(DbManager.getInstance().getWritableDatabase(), fileInfo)
        }

        detail.showDialog("加入缓存中...")
        detail.threadRun {
            LocalDbHelper.syncFileInfos(DbManager.getInstance().getWritableDatabase(), detail.fileInfoList)
            if (MyUtil.isEmptyValue(fileInfo.child)) {
                fileInfo.child = detail.fileInfoList
            }
            // If the service is not running, the receiver is registered and a listener is added
            // before startService, so queueing and the broadcast wait until the service reports
            // success; otherwise they happen at once.
            if (!MyUtil.isServiceRunning(detail.activity, DownloadService::class.java.name)) {
                detail.registerDownloadReceiver()
                DownloadService.addListener(object : HttpCallback() {
                    override fun onSuccess(isLogined: Boolean) {
                        super.onSuccess(isLogined)
                        DownloadService.enqueueAllFiles(fileInfo)// 下载任务
                        detail.sendBroadCast(Intent("ACTION_START_WITH_LIST").putExtra("fileInfo", fileInfo))
                    }
                })
                val intent = Intent(detail.activity, DownloadService::class.java)
                detail.activity.startService(intent)
            } else {
                DownloadService.enqueueAllFiles(fileInfo)// 下载任务
                detail.sendBroadCast(Intent("ACTION_START_WITH_LIST").putExtra("fileInfo", fileInfo))
            }

            detail.uiRun {
                detail.setDownloadStateOf(1)
                detail.dismissDialog()
            }
        }

    }
}
