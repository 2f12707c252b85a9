/*
 * Shows the items that are still being cached and drives a DownloadService through start intents
 * and broadcasts. The items are loaded from the local database on a worker thread. Taps on a row
 * or on the bulk buttons change each row's FileInfo status and write it to the database before the
 * service is asked to act. The status values are 1 running, 3 waiting, 4 paused and 2 done. The
 * service answers with broadcasts, which the receiver routes into MyAdapter's update methods. Rows
 * whose files the database reports as downloaded are purged on load, on later resumes and after
 * finish broadcasts. downloadingList and hasBuyList are snapshots refilled just before
 * startModelDownload runs, so it can choose between running and waiting.
 */
package zenmemex.phonelawyer.fragments

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import callback.HttpCallback
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import app.common.DownloadConstants
import app.config.AppConstants
import app.data.DbManager
import app.data.LocalDbHelper
import app.home.BaseFragment
import java.io.Serializable
import java.math.BigDecimal
import java.util.concurrent.CopyOnWriteArrayList
import zenmemex.phonelawyer.R
import zenmemex.phonelawyer.allbean.HasBuyModel
import zenmemex.phonelawyer.download.DownloadService
import zenmemex.phonelawyer.download.FileInfo
import zenmemex.phonelawyer.utils.HttpUtil
import zenmemex.phonelawyer.utils.MyUtil
import org.geometerplus.android.fbreader.libraryService.BookCollectionShadow
import org.kymjs.kjframe.utils.KJLoger
import app.util2.CollectionUtils
import app.util2.ImageLoader

class FgtCacheDownloading : BaseFragment() {
    override fun inflaterView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView = inflater.inflate(R.layout.fgt_cache_downloading_item, container, false)
        return rootView
    }

    /**
     * The bar holding the bulk pause/start and remove buttons. It is hidden whenever the list is
     * empty.
     */
    var operateLayout: View? = null
    private var pauseAllButton: TextView? = null
    /**
     * Makes registerDownloadReceiver idempotent and lets onDestroy unregister only what was
     * registered.
     */
    private var receiverRegistered: Boolean = false
    /**
     * Set while a row tap is being handled. Further row taps are ignored until the pause branch or
     * the worker thread clears it.
     */
    private var operating: Boolean = false

    override fun initWidget(view: View?) {
        super.initWidget(view)
        operateLayout = view?.findViewById<View>(R.id.operate_lay)
        pauseAllButton = view?.findViewById<TextView>(R.id.all_pause_or_start)
        MyUtil.setVisibilityIfChanged(operateLayout, View.GONE)
        setOnclick(pauseAllButton)
        setOnclick(view, R.id.all_remove)
        val emptyView = LayoutInflater.from(context).inflate(R.layout.cache_empty, recyclerView, false)
        MyUtil.setTextSafe(emptyView.findViewById<TextView>(R.id.empty_tips), "暂无缓存中内容")
        MyUtil.setVisibilityIfChanged(emptyView, View.VISIBLE)
        recyclerAdapter?.emptyView = emptyView
        // The bar starts hidden and the empty view starts disabled, so nothing about an empty list
        // shows while the database load runs. Both are set from the loaded result.
        recyclerAdapter?.isUseEmpty(false)
        showDialog()
        registerDownloadReceiver()
        threadRun {
            //  加载缓存
            val finalHasBuyList = removeDuplicates(LocalDbHelper.listHasBuy(DbManager.getInstance().getReadableDatabase(), -1, true))
            uiRun {
                MyUtil.setVisibilityIfChanged(operateLayout, if (MyUtil.isEmptyValue(finalHasBuyList)) View.GONE else View.VISIBLE)
                recyclerAdapter?.let {
                    // The adapter list is cleared and refilled in place, then redrawn once. After
                    // that the empty view is enabled.
                    it.data.clear()
                    if (MyUtil.isNotEmpty(finalHasBuyList)) {
                        it.data.addAll(finalHasBuyList!!)
                    }
                    recyclerAdapter?.isUseEmpty(true)
                    it.notifyDataSetChanged()
                    dismissDialog()
                    updatePauseAllButton()
                    // One second after the list is shown, rows that the database already marks as
                    // downloaded are dropped on a worker thread.
                    operateLayout?.postDelayed({
                        threadRun { removeFinishedItems() }
                    }, 1000)
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // skipNextResume starts true, so the first resume after creation does no purge. Every
        // later resume runs removeFinishedItems off the main thread.
        if (skipNextResume) {
            skipNextResume = false
            return
        }
        threadRun {
            //  刷新数据，清空已下载的
            removeFinishedItems()
        }
    }

    override fun createAdapter(): BaseQuickAdapter<HasBuyModel, BaseViewHolder> {
        return MyAdapter()
    }

    /**
     * Row adapter over HasBuyModel. Besides binding rows, it applies the progress, length and
     * status updates that the receiver forwards from the service.
     */
    inner class MyAdapter : BaseQuickAdapter<HasBuyModel, BaseViewHolder>(
            R.layout.cache_adapter_item) {
        /**
         * Time of the last accepted row tap, shared by all rows.
         */
        var lastClickTime: Long = System.currentTimeMillis()

        override fun convert(helper: BaseViewHolder, item: HasBuyModel?) {
            if (item == null) {
                return
            }
            val type = item.type
            val view = helper.getView<View>(R.id.title) as TextView
            // BaseViewHolder.setGone(id, visible) shows the view when visible is true. So the
            // pause icon and the progress area stay visible, while the size and source text are
            // hidden.
            helper.setGone(R.id.pause_or_start, true)
            helper.setGone(R.id.download_parentId, true)
            helper.setGone(R.id.act_downloading_LayId, true)
            helper.setGone(R.id.file_size, false)
            helper.setGone(R.id.from_journal_tv_id, false)
            MyUtil.setTextSafe(view, item.name)
            // Titles of type 8 get one line; all other types get two.
            view.maxLines = if (type == 8) 1 else 2
            val sourceTypeView = helper.getView<TextView>(R.id.source_type)
            MyUtil.setTextRes(sourceTypeView, MyUtil.getTypeNameResId(item.type))
            MyUtil.setVisibilityIfChanged(helper.getView<TextView>(R.id.content), View.GONE)
            super@FgtCacheDownloading.convertItem(mContext as Activity, helper, item)
            bindProgress(helper, item)
            //  目录项开始下载或者暂停
            helper.itemView.setOnClickListener { v1 ->
                if (operating) {
                    // A tap that arrives while another is being handled is only reported to the
                    // analytics helper.
                    SensorsDataAutoTrackHelper.trackViewOnClick(v1)
                    return@setOnClickListener
                }
                // Taps within 600 ms of the last accepted one are dropped. Math.abs also drops a
                // tap if the clock has moved back by less than that.
                if (Math.abs(this.lastClickTime - System.currentTimeMillis()) < 600) {
                    SensorsDataAutoTrackHelper.trackViewOnClick(v1)
                    return@setOnClickListener
                }
                this.lastClickTime = System.currentTimeMillis()
                val info = item.fileInfo
                // The downloaded flag is looked up only when the row has a FileInfo. A missing
                // FileInfo passes false and null, and handleDownloadClick returns on null.
                handleDownloadClick(if (info != null) LocalDbHelper.isFileDownloaded(DbManager.getInstance().getReadableDatabase(), info) else false,
                        item, info, helper.adapterPosition)
                SensorsDataAutoTrackHelper.trackViewOnClick(v1)
            }
            //  删除点击事件
            (helper.getView<View>(R.id.state_titleId) as TextView).setOnClickListener { v2 ->
                showDialog()
                // Deletion runs on a worker thread. A running (1) or waiting (3) file is first set
                // to 4, and the service's head task is stopped only if the file was running. For a
                // course (type 3), each unfinished child is also set to 4 and removed from the
                // service queue.
                threadRun {
                    val info = item.fileInfo
                    if (info.status == 1 || info.status == 3) {
                        if (info.status == 1) {
                            DownloadService.stopHeadTask()
                        }
                        info.status = 4
                        if (item.type == 3) {
                            val fileInfoList = item.fileInfoList
                            for (fileInfo in fileInfoList) {
                                if (fileInfo.status == 2) {
                                    continue
                                }
                                fileInfo.status = 4
                                DownloadService.removeFileInfo(fileInfo)
                            }
                        }
                    }
                    // Database rows are deleted in this order: first the downloading row. For a
                    // course, next come the children's downloading rows (type 14 under this
                    // fileId) and the stored files of children that were done or running. The file
                    // info itself is deleted last.
                    LocalDbHelper.deleteDownloadingById(DbManager.getInstance().getWritableDatabase(), info.fileId, info.type)
                    if (item.type == 3) {
                        //  移除设为课程文件的下载记录
                        LocalDbHelper.deleteDownloadingByPidAndType(DbManager.getInstance().getWritableDatabase(), info.fileId, 14)
                        //  移除告示录课程时未完成或者已完成的文件
                        val fileInfoList = item.fileInfoList
                        if (CollectionUtils.isNotEmpty(fileInfoList)) {
                            for (fileInfo in fileInfoList) {
                                // The file deletion runs only when isNotNull returns true for the
                                // child, so it depends on that helper's result.
                                if (CollectionUtils.isNotNull(fileInfo)) {
                                    if (fileInfo.status == 2 || fileInfo.status == 1) {
                                        LocalDbHelper.deleteFileByName(fileInfo.fileId, fileInfo.url)
                                    }
                                }
                            }
                        }
                    }
                    LocalDbHelper.deleteFileInfoByBook(DbManager.getInstance().getWritableDatabase(), info.fileId, info.type)
                    // Back on the main thread, the service gets a pause broadcast for this file
                    // and the row leaves the list. If the list is now empty, ACTION_STOP_ALL is
                    // also sent.
                    uiRun {
                        dismissDialog()
                        sendPauseBroadcast(info)
                        data.remove(item)
                        updatePauseAllButton()
                        notifyDataSetChanged()
                        updateEmptyView()
                        if (MyUtil.isEmptyValue(data)) {
                            sendBroadCast(Intent("ACTION_STOP_ALL"))
                        }
                    }
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v2)
            }
        }

        /**
         * Returns a truncated integer percent; for example, 512 of 2048 gives 25. Float division
         * means a length of 0 does not throw: toInt turns Infinity into Int.MAX_VALUE and NaN into
         * 0.
         */
        fun calcPercent(finished: Int, length: Int): Int {
            val progress = (finished.toFloat() / length * 100).toInt()
            return progress
        }

        /**
         * Looks up pid as a type 3 entry. If the database says it is downloaded, marks info as
         * done (status 2, complete), removes the row at position and returns true. Otherwise it
         * changes nothing and returns false.
         */
        fun checkAlreadyDownloaded(pid: String, info: FileInfo, position: Int, model: HasBuyModel): Boolean {
            val needContinue = LocalDbHelper.isDownloadedById(DbManager.getInstance().getReadableDatabase(), pid, 3)
            KJLoger.log(logTag, "第一次判断:$needContinue")
            if (needContinue) {
                info.status = 2
                info.isComplete = true
                recyclerAdapter?.remove(position)
                updateEmptyView()
                recyclerAdapter?.notifyDataSetChanged()
                return true
            }
            return false
        }

        /**
         * Running (1) and waiting (3) files show their percent on the primary bar. Every other
         * status shows the paused text, with the same percent on the secondary bar and the primary
         * bar at 0.
         */
        fun bindProgress(holder: BaseViewHolder, model: HasBuyModel) {
            val progressBar = holder.getView<ProgressBar>(R.id.act_downloading_progressBarId)
            val percent = holder.getView<TextView>(R.id.act_downloading_progressId)
            val status = holder.getView<TextView>(R.id.act_download_waitLoadId)
            val pauseBtn = holder.getView<View>(R.id.pause_or_start) as ImageView
            var finished: Int
            val info = model.fileInfo
            val fileStatus = info.status
            if (fileStatus != 1 && fileStatus != 3) {
                MyUtil.setTextSafe(status, "已暂停")
                //  下载进度【主进度】
                finished = info.finished //  已下载的
                progressBar.progress = 0
                progressBar.secondaryProgress = calcPercent(finished, info.length)
                // The label reads finished/length in formatSize units. For example, 1572864 of
                // 3145728 bytes gives 1.50M/3.00M.
                MyUtil.setTextSafe(percent, String.format("%s/%s", formatSize(finished), formatSize(info.length)))
                ImageLoader.load2(activity, R.mipmap.download_btn_pause, pauseBtn)
            } else {
                finished = info.finished
                progressBar.progress = calcPercent(finished, info.length)
                progressBar.secondaryProgress = 0
                MyUtil.setTextSafe(percent, String.format("%s/%s", formatSize(finished), formatSize(info.length)))
                if (fileStatus == 3) {
                    MyUtil.setTextSafe(status, "等待下载")
                } else {
                    MyUtil.setTextSafe(status, "正在下载")
                }
                ImageLoader.load2(activity, R.mipmap.download_btn_started, pauseBtn)
            }

        }

        /**
         * Converts bytes to megabytes by dividing by 1048576 and switches to gigabytes at 1024 MB.
         * The result is rounded half-up to two places: 1572864 gives 1.50M, and 1073741824 gives
         * 1.00G. Building the BigDecimal from the Double's string rounds the printed decimal, not
         * the exact binary value.
         */
        fun formatSize(length: Int): String {
            val G = 1024
            var result: Double = length / 1048576.0
            return if (result / G >= 1) {
                result /= G
                BigDecimal(result.toString()).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "G"
            } else BigDecimal(result.toString()).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + "M"
        }

        /**
         * Applies one progress report to the list. Single files (report type not 14 and row not a
         * course) match by type and fileId, and a completed one is removed from the list. Course
         * reports (report type 14, or a course row) match their row only when columnId is
         * non-empty and equals the course model's id.
         */
        @Synchronized fun updateDownloadProgress(
                downloadId: String, columnId: String?, finished: Int,
                length: Int, type: Int, complete: Boolean) {
            val data = data
            val size = data.size
            var allfinished = 0
            for (fileType in 0 until size) {
                // size is read before the loop, and a completed match removes a row. Later indexes
                // can then run past the shortened list, so they are skipped.
                if (fileType > data.size - 1)
                    continue
                val model = data[fileType]
                val fileInfo = model.fileInfo ?: continue
                if (type != 14 && fileInfo.type != 3) {
                    //  下载单个
                    if (type == fileInfo.type) {
                        if (TextUtils.equals(downloadId, fileInfo.fileId)) {
                            fileInfo.status = 1
                            fileInfo.finished = finished
                            KJLoger.log(logTag, "正在下载" + MyUtil.getTypeName(fileInfo.type) + ":" + fileInfo.fileName
                                    + ",已下载进度：" + finished)
                            fileInfo.length = length
                            if (complete) {
                                KJLoger.log(logTag, fileInfo.fileName + ",已下载完成！！！！！")
                                fileInfo.isComplete = complete
                                recyclerAdapter?.remove(fileType)
                                KJLoger.log(logTag, "移除::$fileType")
                                updateEmptyView()
                                notifyDataSetChanged()
                            } else {
                                notifyDataSetChanged()
                            }
                        } else {
                            KJLoger.log(logTag, "找不到下载id:$downloadId,对应的数据i=$fileType")
                        }
                    }
                } else if (CollectionUtils.isNotEmptyText(columnId) && model.type == 3
                        && model.id == columnId) {
                    //  下载课程的问答视频
                    val fileInfoList = model.fileInfoList
                    if (!CollectionUtils.isEmpty(fileInfoList)) {
                        // The course row is marked running unless this report is a completion.
                        if (!complete && fileInfo.status != 1) {
                            fileInfo.status = 1
                        }
                        val subs = fileInfoList
                        // The parent's finished value is rebuilt as the sum over all children,
                        // after the reported child is updated. For example, children at 100 and
                        // 200 with the first now at 150 give 350. A completed child counts as its
                        // full length.
                        for (sub in subs) {
                            if (TextUtils.equals(sub.fileId, downloadId)) {
                                if (complete) {
                                    sub.status = 2
                                    sub.finished = sub.length
                                } else {
                                    sub.status = 1
                                    sub.finished = finished
                                }
                                sub.length = length
                            }
                            allfinished += sub.finished
                        }
                        fileInfo.finished = allfinished//更新总文件的下载进度
                        KJLoger.log(logTag, " 正在下载课程,已下载进度：$allfinished")
                        notifyDataSetChanged()
                        // At most one course row is updated per report, so the scan ends here.
                        return
                    }
                }
            }
        }

        /**
         * Finds the first row whose file has this fileId and type. For a type 14 report it instead
         * matches a file whose bookId equals pid. The list is redrawn only when the status
         * actually changes.
         */
        fun updateFileStatus(id: String, pid: String, type: Int, status: Int) {
            val data = data
            var i = 0
            val count = data.size
            while (i < count) {
                val model = data[i]
                val fileInfo = model.fileInfo
                if (fileInfo != null && ((id == fileInfo.fileId && type == fileInfo.type)
                                || (type == 14 && pid == fileInfo.bookId))) {
                    if (fileInfo.status != status) {
                        fileInfo.status = status
                        notifyDataSetChanged()
                    }
                    break
                }
                i++
            }
        }

        fun updateFileLength(id: String, pid: String, type: Int, length: Int) {
            // Type 14 reports are ignored here. Other reports set the length on the first row with
            // the same fileId and type.
            if (type == 14) {
                return
            }
            val data = data
            var i = 0
            val count = data.size
            while (i < count) {
                val model = data[i]
                val fileInfo = model.fileInfo
                if (fileInfo != null && id == fileInfo.fileId && type == fileInfo.type) {
                    fileInfo.length = length
                    notifyDataSetChanged()
                    break
                }
                i++
            }
        }
    }

    /**
     * Bound in bindServiceForModel and unbound in onDestroy.
     */
    var collectionShadow = BookCollectionShadow()
    /**
     * Called from worker threads. Each row's file is checked in the database by fileId and type.
     * Rows reported as downloaded are collected first, then removed together on the main thread,
     * so the list is not changed while it is being scanned.
     */
    @Synchronized private fun removeFinishedItems() {
        val data = recyclerAdapter?.data!!
        if (CollectionUtils.isEmpty(data)) {
            return
        }
        val removedItems = ArrayList<HasBuyModel>()
        for (i in data.indices) {
            if (i > data.size - 1) continue

            val info = data[i].fileInfo
            val needContinue = LocalDbHelper.isDownloadedById(DbManager.getInstance().getReadableDatabase(), info.fileId, info.type)
            if (needContinue) {
                removedItems.add(data[i])
            }
        }
        if (MyUtil.isNotEmpty(removedItems)) {
            KJLoger.log(logTag, "清空已完成的数据" + removedItems.size + "个")
            uiRun {
                recyclerAdapter?.notifyDataSetChanged()
                recyclerAdapter?.data!!.removeAll(removedItems)
                recyclerAdapter?.notifyDataSetChanged()
            }
        }
    }

    /**
     * Deduplicates in place with a LinkedHashSet, so the first of several equal models (by equals
     * and hashCode) keeps its position. For example, A, B, A becomes A, B. Returns the same list
     * instance, or null for null or empty input.
     */
    fun removeDuplicates(list: MutableList<HasBuyModel>?): MutableList<HasBuyModel>? {
        if (MyUtil.isEmptyValue(list)) {
            return null
        }
        val listSize = list!!.size
        val newList = LinkedHashSet<HasBuyModel>(listSize)
        newList.addAll(list)
        list.clear()
        list.addAll(newList)
        return list
    }

    /**
     * Applies to parent files and course children alike, and done files (2) keep their status.
     * With an empty id, every unfinished file gets status. With an id, the matching file gets
     * status and every other unfinished file becomes 3. The stop-all paths call it with 4 and an
     * empty id.
     */
    private fun updateStatus(status: Int, id: String) {
        val adapter = recyclerAdapter
        if (adapter?.data != null) {
            for (model in adapter.data) {
                val info = model.fileInfo
                if (info.status == 2) {
                    continue
                }
                if (MyUtil.isEmptyValue(id)) {
                    info.status = status
                } else {
                    if (info.fileId == id) {
                        info.status = status
                    } else {
                        info.status = 3
                    }
                }
                if (model.type == 3) {
                    val fileInfoList = model.fileInfoList
                    if (fileInfoList != null) {
                        for (fileInfo in fileInfoList) {
                            if (fileInfo.status == 2) {
                                continue
                            }
                            if (MyUtil.isEmptyValue(id)) {
                                fileInfo.status = status
                            } else {
                                if (fileInfo.fileId == id) {
                                    fileInfo.status = status
                                } else {
                                    fileInfo.status = 3
                                }
                            }
                        }
                    }
                }
            }
        }
        recyclerAdapter?.notifyDataSetChanged()
    }

    /**
     * Unlike updateStatus, it touches only parent files, including done ones. With an id,
     * non-matching files are left unchanged.
     */
    fun updateStatusForId(status: Int, id: String) {
        val adapter = recyclerAdapter
        if (adapter?.data != null) {
            for (model in adapter.data) {
                val info = model.fileInfo
                //  设置当前页的状态
                if (MyUtil.isEmptyValue(id)) {
                    info.status = status
                } else {
                    if (info.fileId == id) {
                        info.status = status
                    }
                }
            }
        }
        recyclerAdapter?.notifyDataSetChanged()
    }

    /**
     * Refilled from the adapter list on a worker thread before startModelDownload runs. It is
     * copy-on-write, so iterating it does not throw if it is refilled at the same time.
     */
    val hasBuyList = CopyOnWriteArrayList<HasBuyModel>()
    /**
     * For a single file. Done files (2) are skipped. Otherwise the file info and its URL are saved
     * and a downloading row is inserted; if insertDownloading returns false, the existing row's
     * status is updated instead. Then the service is asked to start the file.
     */
    @Synchronized private fun startSingleDownload(info: FileInfo) {
        if (info.status == 2) {
            return
        }
        KJLoger.log(logTag, "文件未下载，进行下载")
        LocalDbHelper.saveFileInfo(info, DbManager.getInstance().getWritableDatabase(), AppConstants.currentUserId)
        LocalDbHelper.saveFileUrl(DbManager.getInstance().getWritableDatabase(), info.fileId, info.type, info.url)
        if (!LocalDbHelper.insertDownloading(DbManager.getInstance().getReadableDatabase(), AppConstants.currentUserId,
                        info)) {
            LocalDbHelper.setFileStatus(DbManager.getInstance().getWritableDatabase(), info)
        }
        launchDownloadService(info)
    }

    /**
     * Sends ACTION_START with the FileInfo as a Serializable extra, inserting the downloading row
     * first when asked. It requires an attached activity, because activity!! throws otherwise.
     * launchDownloadService below uses a safe call and then does nothing.
     */
    fun startDownloadService(info: FileInfo, needInsert: Boolean) {
        if (needInsert) {
            LocalDbHelper.insertDownloading(DbManager.getInstance().getReadableDatabase(), AppConstants.currentUserId, info)
        }
        val intent = Intent(activity, DownloadService::class.java)
        intent.putExtra("fileInfo", info as Serializable)
        intent.action = "ACTION_START"
        activity!!.startService(intent)
    }

    fun launchDownloadService(info: FileInfo) {
        val intent = Intent(activity, DownloadService::class.java)
        intent.putExtra("fileInfo", info as Serializable)
        intent.action = "ACTION_START"
        activity?.startService(intent)
    }

    val downloadingList = ArrayList<FileInfo>()
    var logTag = "--FgtCacheDownloading--"
    /**
     * Downloads from the URL stored in the database for the model's id and type, and stops if that
     * URL is empty. Model state 1 is reset to 0, and the text fields below are blanked before the
     * info is sent to the service.
     */
    internal fun fetchUrlAndDownload(info: FileInfo, model: HasBuyModel) {
        val readDb = DbManager.getInstance().getReadableDatabase()
        val url = LocalDbHelper.getFileUrl(readDb, model.id, model.type)
        if (url.isEmpty()) {
            return
        }
        if (model.state == 1) {
            model.state = 0
        }
        info.url = url
        info.textFileUrl = ""
        info.author = ""
        info.reader = ""
        info.source = ""
        info.wengao = ""

        // If a downloading row with this URL already exists and the service is not running, it is
        // started bare when DownloadConstants.sessionFlag is set, or else with ACTION_START for
        // this file. If the service is running, ACTION_START is sent only when fileInfoMap has no
        // key equal to info.toString().
        val needRestart = LocalDbHelper.isDownloadingWithUrl(DbManager.getInstance().getReadableDatabase(), AppConstants.currentUserId, info)
        if (needRestart) {//  数据库存在
            if (!MyUtil.isServiceRunning(activity, DownloadService::class.java.name)) {
                if (DownloadConstants.sessionFlag) {
                    KJLoger.log(logTag, "needRestart")
                    activity!!.startService(Intent(activity, DownloadService::class.java))
                } else {
                    startDownloadService(info, false)
                }
            } else {
                val fileInfoMap = DownloadConstants.fileInfoMap
                if (!fileInfoMap.containsKey(info.toString())) {
                    startDownloadService(info, false)
                }
            }
        } else {
            // A new download first goes through the runtime permission request on Android 6 and
            // above. If requestFragmentPermissions returns true, the method ends here; otherwise
            // the row is inserted and the service started.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val flag = MyUtil.requestFragmentPermissions(this@FgtCacheDownloading, 423)
                if (flag) {
                    return
                }
            }
            startDownloadService(info, true)
        }
    }

    /**
     * Toggles one row. Nothing happens when offline, when MyUtil.requestPermissions returns true,
     * without a FileInfo, or while another tap is in progress. Otherwise operating stays set until
     * the work below ends.
     */
    @Synchronized private fun handleDownloadClick(fileDownloaded: Boolean, model: HasBuyModel, info: FileInfo?, position: Int) {
        if (!MyUtil.isNetworkConnected(activity)) {
            MyUtil.showTipDialog(activity, "网络无连接,请开启网络")
            return
        }
        val hasPermission = MyUtil.requestPermissions(activity, 423)
        if (hasPermission) {
            return
        }
        if (info == null) {
            return
        }
        if (operating) {
            return
        }
        operating = true
        val status = info.status
        // A running (1) or waiting (3) file is paused. Its status becomes 4 at once, so the row
        // redraws as paused before any service work starts.
        if (status == 3 || status == 1) {
            info.status = 4
            recyclerAdapter?.notifyDataSetChanged()
            if (info.type == 3) {
                showDialog()
                KJLoger.log(logTag, "点击了暂停：$info")
                threadRun {
                    // The status read before it was set to 4 decides whether the head task is
                    // stopped.
                    if (status == 1) {
                        DownloadService.stopHeadTask()
                    }
                    // Each unfinished child of the course is set to 4 and removed from the service
                    // queue. Then all of their statuses are written in one call.
                    val fileInfoList = model.fileInfoList
                    for (fileInfo in fileInfoList) {
                        if (fileInfo.status == 2) {
                            continue
                        }
                        fileInfo.status = 4
                        DownloadService.removeFileInfo(fileInfo)
                    }
                    LocalDbHelper.updateDownloadAndFileStatus(DbManager.getInstance().getReadableDatabase(), fileInfoList)
                    sendPauseBroadcast(info)
                    uiRun {
                        dismissDialog()
                        updatePauseAllButton()
                    }
                    operating = false
                }
            } else {
                //  暂停
                sendPauseBroadcast(info)
                KJLoger.log(logTag, "点击了暂停：$info")
                updatePauseAllButton()
                // A single file is paused only by the broadcast, so operating is cleared right
                // away.
                operating = false
            }
        } else {
            // Any other status starts the file. downloadingList is refreshed from
            // DownloadConstants.downloadingFiles here because startModelDownload uses it to choose
            // between running and waiting.
            info.status = 1
            recyclerAdapter?.notifyDataSetChanged()
            downloadingList.clear()
            downloadingList.addAll(DownloadConstants.downloadingFiles)
            //  下载
            KJLoger.log(logTag, "点击了开始：$info")
            showDialog("加入缓存中...")
            threadRun {
                hasBuyList.clear()
                hasBuyList.addAll(recyclerAdapter?.data!!)
                startModelDownload(model)
                uiRun {
                    dismissDialog()
                    updatePauseAllButton()
                }
                operating = false//加入服务后再改变下载状态
            }
        }
    }

    private var permissionGranted = true
    var skipNextResume = true
    /**
     * Returns true when every row's file is already known to DownloadConstants.containsFile; for a
     * course, every child must be known. A missing or empty list also returns true. The bulk
     * button then only broadcasts ACTION_START_ALL instead of adding everything again.
     */
    private fun allDownloaded(): Boolean {
        val adapter = recyclerAdapter
        if (adapter?.data != null) {
            for (model in adapter.data) {
                val info = model.fileInfo
                if (model.type == 3) {  //  下载某个课程的所有单个
                    val fileInfoList = model.fileInfoList
                    if (fileInfoList != null) {
                        for (fileInfo in fileInfoList) {
                            if (!DownloadConstants.containsFile(fileInfo)) {
                                return false
                            }
                        }
                    }
                } else {
                    if (!DownloadConstants.containsFile(info)) {
                        return false
                    }
                }
            }
        }
        return true
    }

    /**
     * Looks only at course (3) and course-child (14) entries in the downloadingList snapshot.
     * Returns true if any of them belongs to a bookId other than id. Single files do not count,
     * and an empty snapshot returns false.
     */
    @Synchronized private fun hasOtherDownloads(id: String?): Boolean {
        if (MyUtil.isEmptyValue(downloadingList)) {
            KJLoger.log(logTag, "downloadingList为空")
            return false
        }
        for (fileInfo in downloadingList) {
            if (fileInfo.type == 14 || fileInfo.type == 3) {
                if (TextUtils.equals(id, fileInfo.bookId)) {
                    continue
                }
                return true
            }
        }
        return false
    }

    /**
     * Done files (2) are left alone. A course runs (1) unless another course is in the snapshot. A
     * single file runs only when the snapshot is empty. Each started file is appended to
     * downloadingList, so addAllToCache over three single files with nothing downloading gives
     * statuses 1, 3 and 3.
     */
    @Synchronized private fun startModelDownload(model: HasBuyModel) {
        val fileInfo = model.fileInfo ?: return
        if (fileInfo.status == 2) {
            return
        }
        if (fileInfo.type == 3) {
            fileInfo.status = if (hasOtherDownloads(fileInfo.bookId)) 3 else 1
            KJLoger.log(logTag, "设置为fileInfo.status =" + fileInfo.status + " name = " + model.name)
        } else {
            fileInfo.status = if (CollectionUtils.isEmpty(downloadingList)) 1 else 3
            KJLoger.log(logTag, "设置为下载中：" + model.name)
        }
        // If insertDownloading returns false, the existing row keeps its place and only its status
        // is written.
        if (!LocalDbHelper.insertDownloading(DbManager.getInstance().getReadableDatabase(), AppConstants.currentUserId,
                        fileInfo)) {
            LocalDbHelper.setFileStatus(DbManager.getInstance().getWritableDatabase(), fileInfo)
        }
        downloadingList.add(fileInfo)
        if (model.type == 3) {//课程单独处理
            val fileInfoList = model.fileInfoList
            if (CollectionUtils.isEmpty(fileInfoList)) {
                return
            }
            LocalDbHelper.syncFileInfos(DbManager.getInstance().getWritableDatabase(), fileInfoList)
            if (CollectionUtils.isEmpty(fileInfo.child)) {
                fileInfo.child = fileInfoList
            }
            // If the service is not running, the children are queued from a listener's onSuccess
            // after the service is started. If it is running, they are queued and
            // ACTION_START_WITH_LIST is sent right away.
            if (!MyUtil.isServiceRunning(activity, DownloadService::class.java.name)) {
                val intent = Intent(activity, DownloadService::class.java)
                DownloadService.addListener(object : HttpCallback() {
                    override fun onSuccess(cloud: Boolean) {
                        super.onSuccess(cloud)
                        KJLoger.log(logTag, "从服务器启动")
                        DownloadService.enqueueAllFiles(fileInfo)
                        sendBroadCast(Intent("ACTION_START_WITH_LIST").putExtra("fileInfo", fileInfo))
                    }
                })
                activity?.startService(intent)
            } else {
                KJLoger.log(logTag, "服务器已启动")
                DownloadService.enqueueAllFiles(fileInfo)
                sendBroadCast(Intent("ACTION_START_WITH_LIST").putExtra("fileInfo", fileInfo))
            }
            //  检测是否所有的已下载完成
            val allFinished = fileInfoList.all { it.status == 2 }
            // If every child is already done, the course is marked 2 in the database. Its model is
            // then found in hasBuyList by id and removed from the list on the main thread.
            if (allFinished) {
                for (i in hasBuyList.indices) {
                    val buyModel = hasBuyList[i]
                    if (TextUtils.equals(buyModel.id,
                                    model.id)) {
                        fileInfo.status = 2
                        LocalDbHelper.setFileStatus(DbManager.getInstance().getReadableDatabase(), fileInfo)
                        uiRun {
                            recyclerAdapter?.data?.remove(buyModel)
                            MyUtil.setVisibilityIfChanged(operateLayout,
                                    if (MyUtil.isEmptyValue(recyclerAdapter?.data)) View.GONE else View.VISIBLE)
                            recyclerAdapter?.notifyDataSetChanged()
                        }
                        return
                    }
                }
            }
        } else {
            startSingleDownload(fileInfo)
        }
    }
    /**
     * True when any row is running (1) or waiting (3), which makes the bulk button read "pause all".
     * The label follows this rule as written.
     */
    fun hasActiveDownload(): Boolean {
        val adapter = recyclerAdapter
        var model: HasBuyModel? = null
        if (adapter?.data != null) {
            for (m in adapter.data) {
                val info = m?.fileInfo
                if (info != null && (info.status == 1 || info.status == 3)) {
                    model = m
                    break
                }
            }
        }
        return CollectionUtils.isNotNull(model)
    }

    fun isServiceStopped(): Boolean {
        return !isServiceRunning()
    }

    fun isServiceRunning(): Boolean {
        val running = MyUtil.isServiceRunning(activity, DownloadService::class.java.name)
        return running
    }

    /**
     * Toggles only the bulk-action bar; the adapter's own empty view covers the list itself.
     */
    private fun updateEmptyView() {
        MyUtil.setVisibilityIfChanged(operateLayout,
                if (MyUtil.isEmptyValue(recyclerAdapter?.data)) View.GONE else View.VISIBLE)
    }

    /**
     * The label follows hasActiveDownload, so it is refreshed after each status change made from
     * this fragment.
     */
    private fun updatePauseAllButton() {
        MyUtil.setTextSafe(pauseAllButton, if (hasActiveDownload()) "全部暂停" else "全部开始")
    }

    /**
     * Starts every row. After the network and permission checks, the login state is verified. For
     * a logged-in user, the downloading snapshot is refreshed and each model goes to
     * startModelDownload in list order on a worker thread, then callback.onSuccess(true) runs on
     * the main thread. If the user is not logged in, nothing happens and the callback is not
     * called.
     */
    @Synchronized fun addAllToCache(callback: HttpCallback) {
        if (!MyUtil.isNetworkConnected(activity)) {
            MyUtil.showTipDialog(activity, "网络无连接,请开启网络")
            return
        }
        val hasPermission = MyUtil.requestPermissions(activity, 423)
        if (hasPermission) {
            return
        }
        HttpUtil.checkLoginState(activity, object : HttpCallback() {
            override fun onSuccess(logged: Boolean) {
                super.onSuccess(logged)
                if (!logged) {
                    return
                }
                downloadingList.clear()
                downloadingList.addAll(DownloadConstants.downloadingFiles)
                //  下载
                showDialog("加入缓存中...")
                threadRun {
                    hasBuyList.clear()
                    hasBuyList.addAll(recyclerAdapter?.data!!)
                    for (model in hasBuyList) {
                        startModelDownload(model)
                    }
                    uiRun {
                        dismissDialog()
                        callback.onSuccess(true)
                    }
                }
            }
        })
    }

    private val initialState: Int = 1

    /**
     * Routes the service's broadcasts. Progress, length and status go to the matching MyAdapter
     * update. A finish marks the file complete and purges rows. A stop-all sets every unfinished
     * file to 4.
     */
    private val receiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val adapter = recyclerAdapter as MyAdapter
            val action = intent.action
            if (action == "ACTION_UPDATE") {
                val finished = intent.getIntExtra("finished", 0)
                val id = "" + intent.getStringExtra("id")
                val columnId = "" + intent.getStringExtra("bookId")
                val length = intent.getIntExtra("fileLength", 0)
                val type = intent.getIntExtra("type", -1)
                if (id.isNotEmpty()) {
                    KJLoger.log(logTag, "更新")
                    adapter.updateDownloadProgress(id, columnId, finished, length, type, false)
                }
                KJLoger.log(logTag, "收到广播：finished = $finished")
            } else if ("ACTION_FINISH" == action) {
                //  下载完成，从列表中移除
                KJLoger.log(logTag, "收到广播：下载完成")
                val fileInfo = intent.getSerializableExtra("fileInfo") as FileInfo
                if (MyUtil.isNotEmpty(fileInfo.fileId)) {
                    // A finish is applied as progress equal to the length with complete set. For
                    // type 14 files the purge below is skipped.
                    adapter.updateDownloadProgress(fileInfo.fileId, fileInfo.bookId,
                            fileInfo.length, fileInfo.length, fileInfo.type, true)
                    if (fileInfo.type == 14) {
                        return
                    }
                    threadRun { removeFinishedItems() }
                }
            } else if ("ACTION_UPDATE_FILE_LENGTH" == action) {
                val id = "" + intent.getStringExtra("id")
                val pid = "" + intent.getStringExtra("pid")
                val length = intent.getIntExtra("fileLength", 0)
                val type = intent.getIntExtra("type", -1)
                if (id.isNotEmpty()) {
                    adapter.updateFileLength(id, pid, type, length)
                }
            } else if ("ACTION_UPDATE_STATUS" == action) {
                val id = "" + intent.getStringExtra("id")
                val pid = "" + intent.getStringExtra("pid")
                val status = intent.getIntExtra("status", -1)
                val type = intent.getIntExtra("type", -1)
                if (id.isNotEmpty()) {
                    adapter.updateFileStatus(id, pid, type, status)
                }
            } else if (action == "ACTION_INTENET_FROM_NO_TO_HAS") {
            } else if (action == "ACTION_RESTART_ALL_FINISH") {
                updatePauseAllButton()
                adapter.notifyDataSetChanged()
            } else if (action == "ACTION_ALL_STOPED") {
                updateStatus(4, "")
                updatePauseAllButton()
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters only after registerDownloadReceiver has registered, and only while an
        // activity is attached.
        if (receiverRegistered && activity != null) {
            activity?.unregisterReceiver(receiver)
            receiverRegistered = false
        }
        collectionShadow.unbind()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 111 && !MyUtil.allZero(grantResults)) {
            MyUtil.showPermissionDialog(activity, MyUtil.getPermissionHint(423))
            permissionGranted = false
        }
    }

    internal fun bindServiceForModel(model: HasBuyModel, info: FileInfo) {
        System.gc()
        System.gc()
        collectionShadow.bindToService(activity) { onServiceBound() }
    }

    private fun onServiceBound() {
    }

    /**
     * Debounce time for the two bulk buttons, kept separate from MyAdapter.lastClickTime.
     */
    private var lastClickTime: Long = System.currentTimeMillis()
    /**
     * ACTION_PAUSE carries the whole FileInfo as a Serializable extra.
     */
    private fun sendPauseBroadcast(info: FileInfo) {
        val intent = Intent("ACTION_PAUSE")
        intent.putExtra("fileInfo", info as Serializable)
        sendBroadCast(intent)
    }

    override fun widgetClick(view: View?) {
        super.widgetClick(view)
        // Bulk taps within 500 ms of the previous accepted one are ignored.
        if (Math.abs(lastClickTime - System.currentTimeMillis()) < 500) {
            return
        }
        this.lastClickTime = System.currentTimeMillis()
        when (view?.id) {
            R.id.all_pause_or_start -> {
                //  全部暂停或开始
                val empty = recyclerAdapter?.data?.let { CollectionUtils.isEmpty(it) }
                if (empty!!) return
                // Pauses all when anything is running or waiting. Otherwise, if the service
                // already knows every file, it restarts them with a broadcast; if not, it adds
                // everything to the cache again.
                if (hasActiveDownload()) {
                    sendBroadCast(Intent("ACTION_STOP_ALL"))
                    updateStatus(4, "")
                    updatePauseAllButton()
                } else {
                    if (allDownloaded()) {
                        sendBroadCast(Intent("ACTION_START_ALL"))
                        updatePauseAllButton()
                    } else {
                        addAllToCache(object : HttpCallback() {
                            override fun onSuccess(success: Boolean) {
                                super.onSuccess(success)
                                if (success) {
                                    updatePauseAllButton()
                                }
                            }
                        })
                    }
                }
            }
            R.id.all_remove -> {
                val empty = recyclerAdapter?.data?.let { CollectionUtils.isEmpty(it) }
                if (empty!!) {
                    return
                }
                showDialog()
                // Removes all. The service is stopped if it is running, and the database download
                // list is rewritten from the current rows. Only then is the list cleared on the
                // main thread.
                threadRun {
                    if (isServiceRunning()) {
                        sendBroadCast(Intent("ACTION_STOP_ALL"))
                    }
                    val writeDb = DbManager.getInstance().getWritableDatabase()
                    LocalDbHelper.replaceDownloadList(writeDb, recyclerAdapter?.data)
                    uiRun {
                        dismissDialog()
                        recyclerAdapter?.data?.clear()
                        recyclerAdapter?.notifyDataSetChanged()
                        updateEmptyView()
                    }
                }
            }
            else -> {

            }
        }
    }

    /**
     * Registers once for the seven actions the receiver handles; receiverRegistered guards against
     * repeat calls.
     */
    fun registerDownloadReceiver() {
        if (receiverRegistered) {
            return
        }
        val intentFilter = IntentFilter()
        intentFilter.addAction("ACTION_UPDATE")
        intentFilter.addAction("ACTION_UPDATE_FILE_LENGTH")
        intentFilter.addAction("ACTION_UPDATE_STATUS")
        intentFilter.addAction("ACTION_FINISH")
        intentFilter.addAction("ACTION_INTENET_FROM_NO_TO_HAS")
        intentFilter.addAction("ACTION_RESTART_ALL_FINISH")
        intentFilter.addAction("ACTION_ALL_STOPED")
        registerBroadCast(receiver, intentFilter)
        receiverRegistered = true
    }

    companion object {

        fun create(): FgtCacheDownloading {
            return FgtCacheDownloading()
        }
    }
}
