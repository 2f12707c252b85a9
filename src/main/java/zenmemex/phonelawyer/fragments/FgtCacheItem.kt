/*
 * Shows a list of cached items of one type, or of every type when the type is -1, and lets the
 * user open them or delete them. Data is read from the local database on a background thread
 * through threadRun, deduplicated and applied on the UI thread through uiRun. Afterwards a second
 * background pass removes entries whose local files are gone. Deletion works two ways: a long
 * press opens a confirm dialog for one item, and select mode uses a delete button that shows the
 * total size of the selected items. A broadcast receiver reloads the list when a download
 * finishes, and every delete sends ACTION_REMOVE_DOWNLOADED so that a page with type -1 reloads.
 * The companion helpers take the fragment as `self` and are the bodies that run inside these uiRun
 * and threadRun blocks.
 */
package zenmemex.phonelawyer.fragments

import android.annotation.SuppressLint
import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented

import app.config.AppConstants
import app.data.DbManager
import app.data.LocalDbHelper
import app.home.BaseFragment
import app.home.CachedBooksFragment
import app.util2.CollectionUtils
import app.util2.FormatUtils

import callback.HttpCallback

import java.io.Serializable

import zenmemex.phonelawyer.R
import zenmemex.phonelawyer.activitys.ActColumDetail
import zenmemex.phonelawyer.allbean.HasBuyModel
import zenmemex.phonelawyer.customviews.MyAlertDialog
import zenmemex.phonelawyer.download.DownloadService
import zenmemex.phonelawyer.download.FileInfo
import zenmemex.phonelawyer.utils.HttpUtil
import zenmemex.phonelawyer.utils.MyUtil

import org.geometerplus.android.fbreader.FBReader
import org.geometerplus.android.fbreader.libraryService.BookCollectionShadow
import org.kymjs.kjframe.utils.DensityUtils
import org.kymjs.kjframe.utils.KJLoger

/**
 * One list page. The `type` argument chooses which records it loads and which broadcasts it reacts
 * to.
 */
class FgtCacheItem : BaseFragment() {

    companion object {
        /**
         * Puts the type into the arguments bundle. initWidget reads it back before the first load
         * and before the receiver is registered, so the fragment must be built here and not with a
         * bare constructor.
         */
        fun create(type: Int): FgtCacheItem {
            val item = FgtCacheItem()
            val args = Bundle()
            args.putInt("type", type)
            item.arguments = args
            return item
        }

        /**
         * Receives the result of FBReader.openPdf from openPdfFile and ignores it.
         */
        fun onPdfCallback(result: Boolean) {}

        /**
         * Runs on the UI thread from removeModelFromList. It also dismisses the progress dialog,
         * which ends the spinner that widgetClick shows before a batch delete.
         */
        private fun removeModelAndRefresh(self: FgtCacheItem, model: HasBuyModel) {
            self.adapter?.data?.remove(model)
            self.adapter?.notifyDataSetChanged()
            self.dismissDialog()
        }

        /**
         * Takes the entries found missing by collectDownloadedItems, removes them from the adapter
         * data and refreshes the count text from what remains.
         */
        private fun removeDeletedItems(self: FgtCacheItem, delList: List<HasBuyModel>) {
            self.recyclerAdapter?.notifyDataSetChanged()
            self.recyclerAdapter?.data!!.removeAll(delList)
            self.recyclerAdapter?.notifyDataSetChanged()
            self.updateCountText(self.recyclerAdapter?.data)
        }

        /**
         * Posted by postDeleteCount when it is called off the main thread, so that the button
         * change still happens on the UI thread.
         */
        private fun showDeleteCountOnUi(self: FgtCacheItem, size: Int) {
            self.updateDeleteButton(size)
        }

        /**
         * Background half of reloadData. It reads this page's records from a readable database and
         * collapses duplicates before handing the list to the UI thread. `type` is
         * force-unwrapped, so it must be non-null by this point.
         */
        private fun loadFromDatabase(self: FgtCacheItem) {
            val db = DbManager.getInstance().getReadableDatabase()
            val list = self.deduplicate(LocalDbHelper.listHasBuy(db, self.type!!, false))
            self.uiRun {
                applyLoadedData(self, list)
            }
        }

        /**
         * Replaces the adapter contents in place. Here, and nowhere earlier, the empty view is
         * enabled, so the placeholder first appears only after a load has finished. A null or
         * empty list just leaves the data cleared. The file-existence scan then runs on another
         * background pass, so the list is drawn before any disk checks.
         */
        private fun applyLoadedData(self: FgtCacheItem, list: List<HasBuyModel>?) {
            self.updateCountText(list)
            self.recyclerAdapter?.let { adapter ->
                adapter.data.clear()
                if (CollectionUtils.isNotEmpty(list)) {
                    adapter.data.addAll(list!!)
                }
                adapter.notifyDataSetChanged()
                self.dismissDialog()
                adapter.isUseEmpty(true)
                self.threadRun {
                    filterInBackground(self)
                }
            }
        }

        /**
         * Runs on threadRun after each load. It drops records whose local files no longer exist.
         */
        private fun filterInBackground(self: FgtCacheItem) {
            self.collectDownloadedItems()
        }


        /**
         * Button index from MyAlertDialog: 0 only closes the dialog, and 1 runs the delete on a
         * background thread. Any other index does nothing.
         */
        private fun onDeleteDialogResult(self: FgtCacheItem, model: HasBuyModel, i: Int) {
            when (i) {
                0 -> self.deleteDialog?.dismiss()
                1 -> self.threadRun {
                    deleteModel(self, model)
                }
            }
        }

        /**
         * Background half of a batch delete. Each selected record is removed from the database and
         * disk in turn. deleteFromDb posts its own list removal, so the UI reset is posted
         * separately. The broadcast goes out once for the whole batch.
         */
        private fun deleteSelectedItems(selectedList: List<HasBuyModel>?, self: FgtCacheItem) {
            selectedList?.forEach { model ->
                self.deleteFromDb(model)
            }
            self.uiRun {
                resetAfterDelete(self)
            }
            self.notifyRemovedDownloaded()
        }

        /**
         * Background half of a single delete started from the confirm dialog. The selected size is
         * recomputed because the removed item may have been selected.
         */
        private fun deleteModel(self: FgtCacheItem, model: HasBuyModel) {
            self.deleteFromDb(model)
            self.updateSelectedSize()
            self.uiRun {
                refreshSummary(self)
            }
            self.notifyRemovedDownloaded()
        }

        /**
         * UI reset after a batch delete. Setting selectAllBox programmatically does not start a
         * select-all pass, because onSelectAllChanged ignores changes whose button is not pressed.
         * The bottom bar stays visible only if some data remains.
         */
        private fun resetAfterDelete(self: FgtCacheItem) {
            self.updateSelectedSize()
            self.selectAllBox?.isChecked = false
            val data = self.adapter?.data
            self.updateBottomBarVisibility(CollectionUtils.isNotEmpty(data))
            self.updateCountText(data)
        }

        private fun refreshSummary(self: FgtCacheItem) {
            val list = self.adapter?.data
            self.updateCountText(list)
        }

        /**
         * Handles the select-all checkbox. Every path still reports the click to the analytics
         * helper.
         */
        @SensorsDataInstrumented
        private fun onSelectAllChanged(self: FgtCacheItem, button: CompoundButton, checked: Boolean) {
            // A checkbox changed from code, as syncSelectAllState and resetAfterDelete do, reports
            // isPressed false and stops here. Without this guard, syncing the box would select or
            // clear the whole list.
            if (!button.isPressed) {
                SensorsDataAutoTrackHelper.trackViewOnClick(button)
                return
            }
            self.setAllSelected(checked)
            if (checked) {
                self.updateSelectedSize()
            } else {
                // Clearing everything means nothing is selected, so the button is set to zero
                // without summing the list.
                self.postDeleteCount(0)
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(button)
        }

        /**
         * In select mode it returns false, so the long press is not consumed and no dialog opens.
         * Otherwise it asks to delete the pressed item and consumes the event.
         */
        private fun onItemLongClick(self: FgtCacheItem, adapter: BaseQuickAdapter<*, *>?, view: View?, i: Int): Boolean {
            return if (self.selectMode) {
                false
            } else {
                self.confirmDelete(adapter?.getItem(i) as HasBuyModel)
                true
            }
        }

        /**
         * Called on threadRun from onResume. It rechecks files that may have been removed while
         * the page was hidden.
         */
        private fun reloadOnResume(self: FgtCacheItem) {
            self.collectDownloadedItems()
        }

        /**
         * Runs from the bind callback in bindServiceAndOpen, so openBook is only reached once
         * binding has been requested and called back.
         */
        private fun openBookAfterBind(self: FgtCacheItem, model: HasBuyModel) {
            self.openBook(model)
        }
    }

    /**
     * Shows the "共 N 条数据" count. It is hidden together with countLayout when the list is empty.
     */
    var totalCountText: TextView? = null
    var bottomLayout: View? = null
    var countLayout: View? = null
    var selectAllBox: CheckBox? = null
    var totalDeleteView: TextView? = null
    /**
     * True while rows show checkboxes. It is changed only through applySelectMode, and
     * onItemLongClick reads it to block single deletes.
     */
    var selectMode = false
    /**
     * Set in createAdapter. The selection and delete code reads this field, while loading and
     * pruning go through recyclerAdapter.
     */
    private var adapter: MyAdapter? = null
    private var deleteDialog: MyAlertDialog? = null
    /**
     * Record type this page loads. -1 means every type, and it also turns on the extra
     * ACTION_REMOVE_DOWNLOADED handling and parent count updates.
     */
    var type: Int? = 0
    var logTag: String = "--FgtCacheItem--"

    // ---------------- Service ----------------
    private val bookShadow = BookCollectionShadow()

    // ---------------- 广播 ----------------
    private val downloadReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Both actions reload without the progress dialog, because they arrive while the user
            // may be working in the list.
            when (intent.action) {
                "ACTION_FINISH" -> {
                    KJLoger.log(logTag, "收到广播：下载完成")
                    val fileInfo = intent.getSerializableExtra("fileInfo") as FileInfo

                    // A finished download of type 14 never triggers a reload on any page. Any
                    // other type reloads the -1 page, or the page whose type matches.
                    if (fileInfo.type == 14) return
                    if (type != -1) {
                        if (fileInfo.type != type) return
                    }

                    // 从数据库重新加载
                    reloadData(false)
                }

                "ACTION_REMOVE_DOWNLOADED" -> {
                    // Once this page has sent ACTION_REMOVE_DOWNLOADED itself, it ignores the
                    // action. The flag is never cleared in this class, so every later removal
                    // broadcast is ignored by this instance too.
                    if (downloadRemoved) return
                    if (type != null && type == -1) {
                        reloadData(false)
                    }
                }
            }
        }
    }

    /**
     * The first onResume follows initWidget, which has already loaded the list, so only later
     * resumes rescan.
     */
    var firstResume = true


    /**
     * Binds a HasBuyModel to a row. Clicks and checkbox changes write back into the model's
     * isSelect and then refresh the delete button and the select-all box.
     */
    inner class MyAdapter : BaseQuickAdapter<HasBuyModel, BaseViewHolder>(R.layout.cache_adapter_item) {

        /**
         * Changed through setSelectableAndRefresh so that every visible row is rebound when it
         * flips.
         */
        var selectable = false

        override fun convert(helper: BaseViewHolder, model: HasBuyModel?) {
            if (model == null) {
                return
            }

            val type = model.type
            val title = helper.getView<View>(R.id.title) as TextView
            MyUtil.setTextSafe(title, model.name)
            // Type 8 rows give a line to the journal name, so the title is cut to one line instead
            // of two.
            val hasAbstract = type == 8
            title.setMaxLines(if (hasAbstract) 1 else 2)

            val typeNameRes = MyUtil.getTypeNameResId(model.type)

            val sizeTv: TextView = helper.getView(R.id.source_type)
            MyUtil.setTextRes(sizeTv, typeNameRes)

            // A zero length in the record falls back to the linked fileInfo length. If both are
            // zero, the row shows the formatted size of 0.
            var fileSize: Int = model.length
            if (fileSize == 0) {
                val fileInfo = model.fileInfo
                if (fileInfo != null) {
                    fileSize = fileInfo.length
                }
            }

            val checkBox: CheckBox = helper.getView(R.id.checkBoxId)
            // The checkbox listener is attached only in select mode. Outside select mode the box
            // is hidden, so its stale listener cannot be tapped.
            MyUtil.setVisibilityIfChanged(checkBox, if (selectable) View.VISIBLE else View.GONE)
            if (selectable) {
                checkBox.isChecked = model.isSelect
                // Only a real touch changes selection. Setting isChecked from the row click or
                // from a rebind reports isPressed false and is ignored here.
                checkBox.setOnCheckedChangeListener listener@ { button, checked ->
                    if (!button.isPressed) {
                        SensorsDataAutoTrackHelper.trackViewOnClick(button)
                        return@listener
                    }
                    model.isSelect = checked
                    updateSelectedSize()
                    syncSelectAllState()
                    SensorsDataAutoTrackHelper.trackViewOnClick(button)
                }
            }

            val imageShapeLay: View? = helper.getView(R.id.img_shapeLayId)
            val lp = imageShapeLay?.layoutParams as RelativeLayout.LayoutParams
            // In select mode the checkbox takes the space on the left, so the image margin goes
            // from 15 dp to 0.
            lp.leftMargin = when (selectable) {
                true -> 0
                false -> DensityUtils.dip2px(mContext, 15F)
            }
            val fileSizeTv: TextView = helper.getView(R.id.file_size)
            MyUtil.setTextSafe(fileSizeTv, FormatUtils.formatSize(fileSize))
            val contentTv = helper.getView<TextView>(R.id.content)
            val fromJournal: TextView = helper.getView(R.id.from_journal_tv_id)
            // Type 3 rows show a count built from resCount, and every other type shows the author
            // name.
            when (type) {
                3 -> {
                    val content = java.lang.String.format("共%s篇课件", model.resCount)
                    MyUtil.setTextSafe(contentTv, content)
                }

                else -> {
                    MyUtil.setTextSafe(contentTv, model.authorName)
                }
            }

            val journalName = model.fromJournal
            KJLoger.log(logTag, "FromJournal=" + journalName)
            // The journal line is visible only for type 8 rows with a non-empty journal name.
            MyUtil.setVisibilityIfChanged(
                fromJournal,
                if (!hasAbstract || !MyUtil.isNotEmpty(journalName)) View.GONE else View.VISIBLE
            )

            if (model.type == 8) {
                MyUtil.setTextSafe(fromJournal, journalName)
            }

            convertItem(mContext as Activity, helper, model)

            // In select mode a row tap toggles the item and updates the checkbox to match. Outside
            // it, the tap tries to open the item.
            helper.itemView.setOnClickListener listener2@{ view ->
                if (selectable) {
                    model.isSelect = !model.isSelect
                    checkBox.isChecked = model.isSelect
                    updateSelectedSize()
                    syncSelectAllState()
                } else {
                    handleItemClick(model)
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(view)
            }
        }

        /**
         * Rebinds every row so that checkboxes and margins switch together. Selection flags in the
         * models are kept.
         */
        fun setSelectableAndRefresh(selectable: Boolean) {
            this.selectable = selectable
            notifyDataSetChanged()
        }
    }

    /**
     * Opens the detail screen in its purchased-page form. The type extra is fixed at 3, and the id
     * and title come from the record.
     */
    fun openDetailPage(model: HasBuyModel?) {
        if (model == null) {
            return
        }

        val intent = Intent(activity, ActColumDetail::class.java).apply {
            putExtra("type", 3)
            putExtra("id", model.id)
            putExtra("title", model.name)
            putExtra("isFromPurchasedPage", true)
        }
        activity?.startActivity(intent)
    }

    /**
     * Only items whose fileInfo status is 2 open, which the startDownload comment treats as
     * downloaded. Any other status, or a missing fileInfo, does nothing.
     */
    private fun handleItemClick(b: HasBuyModel) {
        if (AppConstants.accountLost) {
            MyUtil.showAccountLostDialog(activity)
            return
        }

        val fileInfo = b.fileInfo ?: return
        if (fileInfo.status == 2) {
            // When online, the item opens only if the login check reports true. When offline, it
            // opens without the check.
            if (MyUtil.isNetworkConnected(activity)) {
                HttpUtil.checkLoginState(activity, object : HttpCallback() {
                    override fun onSuccess(loginState: Boolean) {
                        super.onSuccess(loginState)
                        if (loginState) {
                            openByType(b)
                        }
                    }
                })
            } else {
                openByType(b)
            }
        }
    }

    /**
     * Routes by record type: 3 opens the detail page, 7 and 8 open in the book reader, and 9 opens
     * as a PDF. Any other type is ignored.
     */
    private fun openByType(model: HasBuyModel) {
        val fileInfo = model.fileInfo
        when (model.type) {
            3 -> {
                openDetailPage(model)
            }

            7, 8 -> {
                // If the file for a type 7 or 8 item has gone, the record is queued again and
                // dropped from the list instead of being opened.
                if (LocalDbHelper.isLocalFileExists(model.type, fileInfo.fileId)) {
                    // 文件存在，直接打开
                    bindServiceAndOpen(model)
                } else {
                    // 本地文件已不存在：重新加入下载，并从列表中移除
                    MyUtil.showToastOnMain(activity, "文件不存在,已加入下载列表")
                    // The status is lowered from 2 to 1 first, because startDownload returns
                    // without doing anything for status 2.
                    fileInfo.status = 1
                    startDownload(fileInfo)

                    recyclerAdapter?.data?.remove(model)
                    recyclerAdapter?.notifyDataSetChanged()
                }
            }

            9 -> {
                openPdfFile(model)
            }
        }
    }

    /**
     * The PDF path comes from the record type and id, not from fileInfo, unlike openBook.
     */
    fun openPdfFile(model: HasBuyModel) {
        val pdfPath = MyUtil.buildFilePath(model.type, model.id)
        KJLoger.log(logTag, "pdfPath = $pdfPath")
        FBReader.openPdf(activity, model.id, pdfPath, model.name) { result ->
            onPdfCallback(result)
        }
    }

    /**
     * Can be called from a background thread, as deleteFromDb does, because the list change is
     * posted through uiRun.
     */
    fun removeModelFromList(model: HasBuyModel) {
        if (CollectionUtils.isNull(model)) {
            return
        }
        uiRun{
            removeModelAndRefresh(this,model)
        }
    }

    /**
     * Removes repeats in place while keeping first-seen order. LinkedHashSet keeps the first of
     * several entries that are equal under HasBuyModel's equals and hashCode. For example, [A, B,
     * A] becomes [A, B]. An empty or null list returns null, not an empty list. The caller's list
     * is the same object that is returned.
     */
    fun deduplicate(arrayList: MutableList<HasBuyModel>?): MutableList<HasBuyModel>? {
        if (MyUtil.isEmptyValue(arrayList)) {
            return (null)
        }

        val size = arrayList!!.size
        val set: MutableSet<HasBuyModel> = LinkedHashSet<HasBuyModel>(size)

        arrayList.mapTo(set, { model ->
            model
        })

        arrayList.also { listCopyOfSides ->
            listCopyOfSides.clear()
            listCopyOfSides.addAll(set)
        }

        return arrayList
    }

    // 本地文件已不存在的条目：重置下载进度并从列表中移除
    @Synchronized
    fun collectDownloadedItems() {
        // Scans the adapter data and resets the stored download progress to 0 for each record
        // whose local file is gone, then drops those records from the list. It is synchronized
        // with reloadData and startDownload on this fragment.
        val data = recyclerAdapter?.data
        if (CollectionUtils.isEmpty(data)) {
            return
        }

        val realList = ArrayList<HasBuyModel>()
        val size = data!!.size
        for (i in 0 until size) {
            // The data list can shrink on the UI thread while this loop runs, so indices past the
            // current end are skipped.
            if (i > data.size - 1) {
                continue
            }

            val hasBuyModel = data[i]
            val fileInfo = hasBuyModel.fileInfo

            // A type 3 entry checks each of its child files. If any child is missing, those
            // children and the parent record are all reset, and the parent is removed. For
            // example, with children a and b where only b is missing, b and the parent are reset
            // and the entry leaves the list. A parent with no children is always kept.
            if (fileInfo.type == 3) {
                val list = fileInfo.child
                val isExist = CollectionUtils.isNotEmpty(list)
                if (isExist) {
                    var flag = false
                    for (info in list!!) {
                        if (!LocalDbHelper.isLocalFileExists(info.type, info.fileId)) {
                            LocalDbHelper.updateDownloadProgress(DbManager.getInstance().getWritableDatabase(), info.fileId, info.type!!, 0, 0)
                            flag = true
                        }
                    }
                    if (flag) {
                        val directoryRecord = DbManager.getInstance().getWritableDatabase()
                        LocalDbHelper.updateDownloadProgress(directoryRecord, fileInfo.fileId, fileInfo.type, 0, 0)
                        realList.add(hasBuyModel)
                    }
                }

                continue
            }

            if (!LocalDbHelper.isLocalFileExists(fileInfo.type, fileInfo.fileId)) {
                LocalDbHelper.updateDownloadProgress(DbManager.getInstance().getWritableDatabase(), fileInfo.fileId, fileInfo.type, 0, 0)
                realList.add(hasBuyModel)
            }
        }

        // Removal is posted to the UI thread only when something was found, so a clean scan causes
        // no redraw.
        if (MyUtil.isNotEmpty(realList)) {
            uiRun {
                removeDeletedItems(this,realList)
            }
        }
    }

    // 置位后本页忽略 ACTION_REMOVE_DOWNLOADED 广播
    private var downloadRemoved = false

    /**
     * Tells other pages that cached files were deleted. On the -1 page it first sets the flag that
     * makes its own receiver skip the action.
     */
    fun notifyRemovedDownloaded() {
        if (type != null && type == -1) {
            downloadRemoved = true
        }
        val intent = Intent("ACTION_REMOVE_DOWNLOADED")
        sendBroadCast(intent)
    }

    fun setAllSelected(isSelected: Boolean) {
        adapter?.data?.forEach {
            it.isSelect = isSelected
        }
        adapter?.notifyDataSetChanged()
    }

    @SuppressLint("DefaultLocale")
    fun updateCountText(list: List<HasBuyModel>?) {
        // Formats the total shown above the list. With 12 records it reads "共 12 条数据".
        val count = java.lang.String.format("共 %d 条数据", list?.size)
        MyUtil.setTextSafe(totalCountText, count)

        // The count bar is hidden when the list is null or empty.
        val visibility = when (MyUtil.isEmptyValue(list)) {
            true -> View.GONE
            false -> View.VISIBLE
        }

        MyUtil.setVisibilityIfChanged(countLayout, visibility)

        notifyParentCount(list)
    }

    /**
     * The size is a byte total from updateSelectedSize. A positive value is appended to the label
     * and switches the colour resources. Zero shows the plain label with the other colour pair.
     */
    fun updateDeleteButton(size: Int) {
        MyUtil.setTextSafe(totalDeleteView, "删除${if (size > 0) FormatUtils.formatCount(size) else ""}")
        MyUtil.setTextColorRes(activity, totalDeleteView, if (size > 0) R.color.white else R.color.colo_6666)
        MyUtil.setViewBackgroundColor(activity, totalDeleteView, if (size > 0) R.color.color_4f82ce else R.color.f2f2)
    }

    /**
     * Does nothing if the mode is unchanged. recyclerAdapter is cast to MyAdapter here, so it has
     * to be the adapter built in createAdapter.
     */
    fun applySelectMode(k: Boolean) {
        if (selectMode == k) {
            return
        }

        selectMode = k

        val adapter = recyclerAdapter as MyAdapter
        adapter.setSelectableAndRefresh(k)

        // The bottom delete bar follows the mode, but updateBottomBarVisibility still hides it
        // when the list is empty.
        updateBottomBarVisibility(k)
    }

    /**
     * May be called from any thread. On the main looper it updates the button at once, and from
     * any other thread it posts the update through uiRun.
     */
    fun postDeleteCount(size: Int) {
        if (Looper.getMainLooper() != Looper.myLooper()) {
            uiRun {
                showDeleteCountOnUi(this,size)
            }
        } else {
            updateDeleteButton(size)
        }
    }

    /**
     * Shows the spinner only when asked. The initial load passes true, and broadcast reloads pass
     * false. The spinner is dismissed in applyLoadedData.
     */
    @Synchronized
    fun reloadData(showDialog: Boolean) {
        if (showDialog) {
            showDialog()
        }
        threadRun {
            loadFromDatabase(this)
        }
    }

    /**
     * Adds up the lengths of the selected items for the delete button. For example, two selected
     * items of 1000 and 2500 give 3500. Each selected item needs a fileInfo, because its length is
     * force-unwrapped.
     */
    private fun updateSelectedSize() {
        var totalSize: Int = 0
        adapter?.data?.forEach {
            if (it.isSelect) {
                totalSize += it.fileInfo?.length!!
            }
        }
        postDeleteCount(totalSize)
    }

    /**
     * False when there is no adapter or its data is empty.
     */
    fun hasData(): Boolean {
        return if (CollectionUtils.isNull(recyclerAdapter)) {
            false
        } else {
            !CollectionUtils.isEmpty(recyclerAdapter?.data)
        }
    }

    /**
     * Passes the edit state up only when the parent is a CachedBooksFragment. Otherwise the call
     * is ignored.
     */
    fun notifyParentFragment(isEdit: Boolean) {
        val parentFragment = parentFragment ?: return
        if (parentFragment !is CachedBooksFragment) {
            return
        }
        val cachedBooksFragment = parentFragment
        cachedBooksFragment.setEditMode(isEdit)
    }

    /**
     * The bar is visible only when both the request is true and the list has data. Either one
     * missing gives GONE.
     */
    fun updateBottomBarVisibility(visible: Boolean) {
        val visibility = when (visible) {
            true -> when (CollectionUtils.isNotEmpty(recyclerAdapter?.data)) {
                true -> View.VISIBLE
                false -> View.GONE
            }

            false -> View.GONE
        }
        MyUtil.setVisibilityIfChanged(bottomLayout, visibility)
    }

    /**
     * Builds the dialog once and reuses it for later deletes. The click listener is reset each
     * time so that it holds the current model.
     */
    fun confirmDelete(model: HasBuyModel) {
        if (CollectionUtils.isNull(model)) {
            return
        }

        if (CollectionUtils.isNull(deleteDialog)) {
            deleteDialog = MyAlertDialog(activity, R.style.my_dialog)
        }

        deleteDialog?.showTextDialog("提示", "确定删除吗？", false, true)
        deleteDialog?.setClickListener { i -> onDeleteDialogResult(this,model, i) }
    }

    /**
     * Queues a file with DownloadService. It saves the file info and URL, then inserts a
     * downloading row, and updates the file status instead when the insert reports failure.
     */
    @Synchronized
    fun startDownload(fileInfo: FileInfo) {
        // 获取当前文件的状态
        val status = fileInfo.status
        if (status == 2) { // 如果已经下载完成,则不重新下载
            return
        }

        KJLoger.log(logTag, "文件未下载，进行下载")

        LocalDbHelper.saveFileInfo(fileInfo, DbManager.getInstance().getWritableDatabase(), AppConstants.currentUserId)
        LocalDbHelper.saveFileUrl(DbManager.getInstance().getWritableDatabase(), fileInfo.fileId, fileInfo.type, fileInfo.url)

        val readableDb = DbManager.getInstance().getReadableDatabase()
        val success = LocalDbHelper.insertDownloading(readableDb, AppConstants.currentUserId, fileInfo)

        if (!success) {
            LocalDbHelper.setFileStatus(DbManager.getInstance().getWritableDatabase(), fileInfo)
        }

        // 创建跳转至该Service的Intent
        val service = Intent(activity, DownloadService::class.java)
        // 存放序列化的文件数据
        service.putExtra("fileInfo", fileInfo as Serializable)
        // DownloadService is started with ACTION_START and the serialized FileInfo. The finish
        // comes back as the ACTION_FINISH broadcast handled above.
        service.action = "ACTION_START"
        // 启动Service
        activity?.startService(service)
    }

    /**
     * Removes one record's download data and local files, then schedules its removal from the list
     * on the UI thread. A null model does nothing.
     */
    fun deleteFromDb(model: HasBuyModel?) {
        if (model == null) {
            return
        }

        LocalDbHelper.removeDownloadingRecord(DbManager.getInstance().getWritableDatabase(), model.id, model.type)

        // For a type 3 parent, its child downloading rows are deleted by parent id, along with
        // each child file named in fileInfoList. Other types delete a single file by type and id.
        if (model.type == 3) {
            LocalDbHelper.deleteDownloadingByPid(DbManager.getInstance().getWritableDatabase(), model.id)
            val fileInfoList = model.fileInfoList
            fileInfoList?.forEach {
                LocalDbHelper.deleteFileByName(it?.fileId, it.url)
            }
        } else {
            LocalDbHelper.deleteFileByType(model.type, model.id)
        }

        removeModelFromList(model)
    }

    override fun inflaterView(layoutInflater: LayoutInflater, viewGroup: ViewGroup?, bundle: Bundle?): View {
        return layoutInflater.inflate(R.layout.fgt_cache_item, viewGroup, false)
    }

    /**
     * The order matters here. The type must be read from the arguments before reloadData and
     * registerActionReceiver, because both branch on it.
     */
    override fun initWidget(view: View?) {
        super.initWidget(view)

        countLayout = view?.findViewById(R.id.count_lay)
        MyUtil.setVisibilityIfChanged(countLayout, View.VISIBLE)
        totalCountText = view?.findViewById<TextView>(R.id.total_count)
        bottomLayout = view?.findViewById(R.id.bottom_lay)
        selectAllBox = view?.findViewById<CheckBox>(R.id.checkBoxId)
        totalDeleteView = view?.findViewById<TextView>(R.id.total_delete)
        setOnclick(totalDeleteView)

        // The empty view is attached but switched off until applyLoadedData turns it on after the
        // first load.
        val emptyView = LayoutInflater.from(context).inflate(R.layout.cache_empty, recyclerView, false)
        MyUtil.setVisibilityIfChanged(emptyView, View.VISIBLE)
        recyclerAdapter?.setEmptyView(emptyView)
        recyclerAdapter?.isUseEmpty(false)

        // Long press is wired to the MyAdapter field, while the empty view goes through
        // recyclerAdapter.
        adapter?.setOnItemLongClickListener { quickAdapter, itemView, i -> onItemLongClick(this@FgtCacheItem, quickAdapter, itemView, i) }
        arguments?.let {
            type = it.getInt("type")
        }
        reloadData(true)

        registerActionReceiver()

        bindSelectAllListener()
    }

    /**
     * Every page listens for ACTION_FINISH, but only the -1 page also subscribes to
     * ACTION_REMOVE_DOWNLOADED.
     */
    fun registerActionReceiver() {
        val filter = IntentFilter()
        filter.addAction("ACTION_FINISH")
        if (type != null && type == -1) {
            filter.addAction("ACTION_REMOVE_DOWNLOADED")
        }
        registerBroadCast(downloadReceiver, filter)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Any exception from unregistering or unbinding is caught and dropped, so onDestroy still
        // returns normally.
        try {
            if (CollectionUtils.isNotNull(downloadReceiver)) {
                activity?.unregisterReceiver(downloadReceiver)
            }
            bookShadow.unbind()
        } catch (ignore: Exception) {
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

// ---------------- resume ----------------

    override fun onResume() {
        // The first resume is skipped. Later resumes rescan for missing files on a background
        // thread.
        super.onResume()
        if (firstResume) {
            firstResume = false
            return
        }

        threadRun {reloadOnResume(this)}

    }

// ---------------- Adapter ----------------

    override fun createAdapter(): BaseQuickAdapter<HasBuyModel, BaseViewHolder> {
        // Keeps the MyAdapter in the `adapter` field before returning it, so the selection code
        // can use it without a cast.
        adapter = MyAdapter()
        return adapter!!
    }

    fun bindSelectAllListener() {
        selectAllBox?.setOnCheckedChangeListener { button, checked ->
            onSelectAllChanged(this,button, checked)
        }
    }

    /**
     * The select-all box is checked only when no item is unselected. An empty list therefore
     * counts as all selected. Because this is a programmatic set, onSelectAllChanged ignores it.
     */
    private fun syncSelectAllState() {
        val firstUnchecked = adapter?.data?.firstOrNull { !it.isSelect }
        selectAllBox?.let {
            it.isChecked = !CollectionUtils.isNotNull(firstUnchecked)
        }
    }

    /**
     * Only the -1 page that sits inside a CachedBooksFragment reports its size. A null or empty
     * list reports 0.
     */
    fun notifyParentCount(list: List<HasBuyModel>?) {
        if (type == null || type != -1) {
            return
        }
        val parentFragment = parentFragment ?: return
        if (parentFragment !is CachedBooksFragment) {
            return
        }

        val cachedBooksFragment = parentFragment
        var size: Int = when (CollectionUtils.isEmpty(list)) {
            true -> 0
            false -> list!!.size
        }

        cachedBooksFragment.updateVisibility(size)
    }

    /**
     * Batch delete: with no selection it shows a toast. Otherwise it shows the spinner and deletes
     * the current selection on a background thread. The spinner is dismissed when each removed
     * item leaves the list.
     */
    override fun widgetClick(view: View?) {
        super.widgetClick(view)
        if (view?.id == R.id.total_delete) {
            val selectedList = adapter?.data?.filter { it.isSelect }
            if (CollectionUtils.isEmpty(selectedList)) {
                MyUtil.showToastOnMain(activity, "请先选择")
                return
            }
            showDialog()
            threadRun {
                deleteSelectedItems(selectedList, this)
            }
        }
    }

    /**
     * Opens a downloaded book in FBReader from the path built from the file id and URL. A missing
     * file shows a toast, and a null book shows a failure toast.
     */
    fun openBook(model: HasBuyModel) {
        val path: String? = MyUtil.buildDownloadPath(model.fileInfo?.fileId, model.fileInfo?.url)
        KJLoger.log(logTag, "path1 = $path")
        if (!LocalDbHelper.fileExists(path)) {
            MyUtil.showToastOnMain(activity, "文件不存在,请重新下载")
            return
        }

        val book = bookShadow.getBookByFile(path)
        if (book != null) {
            // Opening clears the new mark if it was set and stamps the access time with now. Then
            // the recently-read broadcast is sent.
            if (model.isNew == 1) {
                LocalDbHelper.updateHasBuyIsNew(DbManager.getInstance().getReadableDatabase(), 0, model.id, model.type, model.name)
            }
            LocalDbHelper.updateHasBuyAccessTime(
                DbManager.getInstance().getReadableDatabase(), System.currentTimeMillis(), model.id, model.type, model.name
            )
            KJLoger.log(logTag, "abstractInfo = " + model.abstractInfo)

            FBReader.openBookActivity(activity, book, FBReader.getMyBook(model, path, model.type), null)
            sendBroadCast(Intent("broadcast_action_get_recently_read_book"))
        } else {
            Toast.makeText(activity, "打开失败,请重试", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Requests garbage collection twice, then binds the book collection service. The book is
     * opened only from the bind callback.
     */
    fun bindServiceAndOpen(model: HasBuyModel) {
        System.gc()
        System.gc()
        bookShadow.bindToService(activity) {
            openBookAfterBind(this@FgtCacheItem,model)
        }
    }
}
