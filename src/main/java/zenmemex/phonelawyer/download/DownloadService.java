/*
 * Runs a download queue as an Android service, with the queue state kept in static collections on
 * DownloadConstants: downloadingFiles is the ordered queue, fileInfoMap is keyed by
 * FileInfo.toString(), taskMap is keyed by file id, and allFiles holds files waiting for the
 * network to return. A file is queued from a start intent or a broadcast, and only the head of the
 * queue is actively started. When a file needs starting, an InitThread probes its URL, pre-sizes
 * the local file and posts messages to the handler. The handler then creates the DownLoadTask,
 * writes status rows through LocalDbHelper and broadcasts updates. Removing a file schedules a
 * resume of the next head 1.1 s later, while pauseAll sets the stopped flag that makes the handler
 * and InitThread drop work until an enqueue or resume clears it.
 */
package zenmemex.phonelawyer.download;

import app.common.DownloadConstants;
import app.common.MediaStorage;
import app.config.AppConstants;
import app.data.DbManager;
import app.data.LocalDbHelper;

import callback.HttpCallback;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.SSLException;

import zenmemex.phonelawyer.AiFaApplication;
import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.activitys.MainActivity;
import zenmemex.phonelawyer.constant.FileType;
import zenmemex.phonelawyer.utils.MyUtil;

import org.kymjs.kjframe.utils.KJLoger;

/**
 * A started, unbound service; clients talk to it only through start intents and app broadcasts.
 */
public class DownloadService extends Service {

    public String logTag = "--DownloadService--";
    /**
     * Static, so it outlives one service instance; onStartCommand calls onSuccess(true) on each
     * entry, and onDestroy clears the list.
     */
    public static List<HttpCallback> listeners = new ArrayList<>();
    /**
     * A partial wake lock created on the first onStartCommand and released in onDestroy; null
     * means none has been created yet.
     */
    public PowerManager.WakeLock wakeLock;
    /**
     * Registered in onCreate and unregistered in onDestroy, so it only receives while the service
     * exists.
     */
    public ActionReceiver receiver;

    @Override
    public void onCreate() {
        super.onCreate();
        KJLoger.log(logTag, "服务已开启");
        // These are the broadcast actions ActionReceiver dispatches on; ACTION_START and
        // ACTION_DOWNLOAD_BOOK arrive through onStartCommand instead.
        IntentFilter filter = new IntentFilter();
        filter.addAction("ACTION_START_ALL");
        filter.addAction("ACTION_STOP");
        filter.addAction("ACTION_PAUSE");
        filter.addAction("ACTION_STOP_ALL");
        filter.addAction("ACTION_START_WITH_LIST");
        filter.addAction("ACTION_CLEAE_ALL");
        filter.addAction("ACTION_INTENET_FROM_HAS_TO_NO");
        filter.addAction("ACTION_INTENET_FROM_NO_TO_HAS");
        receiver = new ActionReceiver();
        MyUtil.registerReceiverCompat(this, receiver, filter);

        // When the session flag is set, the service sends itself ACTION_START_ALL on creation so
        // queued files resume; the receiver clears the flag while handling it, so this fires once
        // per set.
        if (DownloadConstants.sessionFlag) {
            Intent intent = new Intent();
            intent.setAction("ACTION_START_ALL");
            sendAppBroadcast(intent);
        }

    }


    /**
     * Duplicates are detected with contains, so a callback equal to one already registered is
     * ignored.
     */
    public static void addListener(HttpCallback  callback) {
        if (listeners.contains(callback)) {
            return;
        }
        listeners.add(callback);

    }

    /**
     * Pauses only the head of the queue, and only when its task is not in the paused-and-idle
     * state; a missing head id or missing task returns quietly.
     */
    public static synchronized void stopHeadTask() {
        CopyOnWriteArrayList<FileInfo> downloadingList = DownloadConstants.downloadingFiles;
        if (downloadingList.size() > 0) {
            FileInfo fileInfo = downloadingList.get(0);
            if (fileInfo == null || fileInfo.getFileId() == null) {
                return;
            }
            DownLoadTask task = DownloadConstants.taskMap.get(fileInfo.getFileId());
            if (task == null) {
                return;
            }
            if (!task.isPaused() || task.isDownloading()) {
                task.pause(true);
            }

        }

    }

    /**
     * Queues the children of a parent FileInfo without starting anything: completed children
     * (status 2) are skipped, all others are marked waiting (3), and a child is added only if its
     * toString key is not yet in fileInfoMap.
     */
    public static synchronized void enqueueAllFiles(FileInfo fileInfo) {
        List<FileInfo> files = fileInfo.getChild();
        if (MyUtil.isEmptyValue(files)) {
            return;
        }
        for (FileInfo file : files) {
            if (file == null) {
                continue;
            }
            // toString() is the key used for fileInfoMap throughout this class, so it must stay
            // stable for a queued file.
            String code = file.toString();
            if(code == null){
                continue;
            }
            // 状态：1 下载中，2 已完成，3 等待，4 暂停
            if (file.getStatus() != 2) {
                // The waiting status is set even when the child turns out to be already mapped
                // below.
                file.setStatus(3);
            } else {
                continue;
            }

            // Already-mapped children are left where they are in the queue, so calling this twice
            // does not duplicate entries.
            if (!DownloadConstants.fileInfoMap.containsKey(code)) {
                DownloadConstants.fileInfoMap.put(code, file);
                // 尝试添加到下载队列
                if (!DownloadConstants.downloadingFiles.contains(file)) {
                    DownloadConstants.downloadingFiles.add(file);

                }
            }


        }
        KJLoger.log("--DownloadService--", " addColumnAllFiles完成");
    }

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that creates
     * the service. InitThread in this class posts what codes 0, 2, 3 and 4, and DownLoadTask is
     * also given this handler.
     */
    @SuppressLint("HandlerLeak")
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            // After pauseAll sets stopped, queued messages are dropped until enqueueDownload,
            // scheduleDelayedResume or resumeNextDownload clears the flag.
            if (stopped)
                return;
            switch (msg.what) {
                case 0:// 握手成功之后才通知开始

                    System.out.println("有执行下载");
                    FileInfo startFile = (FileInfo) msg.obj;

                    // chooseThreadCount always returns 1. Putting the task in taskMap replaces any
                    // older task with the same id, so later pause and resume lookups reach this
                    // one.
                    DownLoadTask mTask = new DownLoadTask(DownloadService.this, startFile,
                            chooseThreadCount(startFile.getLength(), startFile.getType()), handler);
                    mTask.startDownload();
                    DownloadConstants.taskMap.put(startFile.getFileId(), mTask);
                    // 类型 14：课件
                    if (startFile.getType() == 14) {
                        LocalDbHelper.setDownloadingStatus(DbManager.getInstance().getWritableDatabase(), startFile.getBookId(),
                                3, startFile.getStatus());
                    }

                    // The parent id is included so listeners can update the book that owns this
                    // file.
                    broadcastStatusUpdate(startFile, true);

                    break;
                case 1:
                    KJLoger.log(logTag, " --handler--下载完成");
                    FileInfo finishFileInfo = (FileInfo) msg.obj;
                    // Persists the full length as the finished amount together with status 2.
                    finishFileInfo.setStatus(2);
                    LocalDbHelper.updateDownloadProgress(DbManager.getInstance().getWritableDatabase(), finishFileInfo.getFileId(),
                            finishFileInfo.getType(), finishFileInfo.getLength(), finishFileInfo.getStatus());
                    LocalDbHelper.setFileStatus(DbManager.getInstance().getWritableDatabase(), finishFileInfo);
                    // 判断是否是最后一个下载完成的-下载完成的广播
                    checkCourseCompletion(finishFileInfo);
                    // This case neither removes the file from the queue nor schedules the next
                    // file; only case 2 does that.
                    broadcastStatusUpdate(finishFileInfo, false);

                    break;
                case 4:
                    // 请求失败，arg1 为响应码
                    int code = msg.arg1;
                    if (code == 404) {
                        FileInfo errorFileInfo = (FileInfo) msg.obj;
                        if (errorFileInfo != null) {
                            MyUtil.showToastOnMain(DownloadService.this, "资源不存在");
                            Intent errorIntent = new Intent("ACTION_REQUST_ERROR");
                            errorIntent.putExtra("id", errorFileInfo.getFileId());
                            errorIntent.putExtra("type", errorFileInfo.getType());
                            errorIntent.putExtra("code", code);
                            sendAppBroadcast(errorIntent);
                        }
                    } else {
                        MyUtil.showToastOnMain(DownloadService.this, "请求失败");
                    }
                    break;
                case 3:
                    KJLoger.log(logTag, " --handler--设置文件长度");
                    FileInfo fileInfoForSetLength = (FileInfo) msg.obj;
                    // The length is stored under the current user id, so it must be set before
                    // messages arrive.
                    LocalDbHelper.setFileLength(DbManager.getInstance().getWritableDatabase(), AppConstants.currentUserId, fileInfoForSetLength);

                    // Lets the UI show the total size; pid identifies the owning book.
                    Intent lenthIntent = new Intent("ACTION_UPDATE_FILE_LENGTH");
                    lenthIntent.putExtra("fileLength", fileInfoForSetLength.getLength());
                    lenthIntent.putExtra("id", fileInfoForSetLength.getFileId());
                    lenthIntent.putExtra("type", fileInfoForSetLength.getType());
                    lenthIntent.putExtra("pid", fileInfoForSetLength.getBookId());
                    sendAppBroadcast(lenthIntent);
                    break;
                case 2:
                    KJLoger.log(logTag, " --handler--移除当前下载的任务");
                    FileInfo fileInfoForRemove = (FileInfo) msg.obj;

                    // Removes the file, then resumes the new head 1.1 s later through
                    // delayedResumeTask.
                    removeFileInfo(fileInfoForRemove);
                    scheduleDelayedResume();
                    // Checked after the removal, so removing the last queued file reports that
                    // everything has finished.
                    if (DownloadConstants.downloadingFiles.size() <= 0) {
                        Intent finishALLIntent = new Intent("ACTION_ALL_FILE_FINISH");
                        sendAppBroadcast(finishALLIntent);
                    }
                    break;
                default:
                    break;
            }
        }
    };




    /**
     * Takes the file out of the queue (by equals), out of fileInfoMap (by toString key) and out of
     * taskMap, pausing its task first. It is static so worker threads and the receiver can call it
     * directly.
     */
    public static synchronized void removeFileInfo(FileInfo fileInfo) {
        boolean removed = DownloadConstants.downloadingFiles.remove(fileInfo);
        // A miss is only logged, for example when the same file is removed twice.
        if (!removed) {
            KJLoger.log("--DownloadService--", "service removeFileInfo：" + "removed=" + removed + " info=" + fileInfo.toString());
        }
        DownloadConstants.fileInfoMap.remove(fileInfo.toString());

        String fileId = fileInfo.getFileId();
        DownLoadTask task = DownloadConstants.taskMap.get(fileId);
        if (task != null) {
            task.pause(true);
            DownloadConstants.taskMap.remove(fileId);
        }
        DownloadConstants.taskMap.remove(fileId);
    }

    /**
     * Requeues the snapshot that pauseAll(true) stored in allFiles. Each file is set to waiting
     * and persisted; for courseware, the parent book is also marked waiting and broadcast unless
     * its id is in restartBookIds. Each file then goes through enqueueDownload, so the first one
     * becomes the head and starts, while later ones wait.
     */
    public final synchronized void resumeNetworkWaiting() {
        LinkedList<FileInfo> files = DownloadConstants.allFiles;
        if (MyUtil.isEmptyValue(files)) {
            return;
        }
        List<FileInfo> tempList = new ArrayList<>();
        tempList.addAll(files);
        // Clearing before the loop consumes the snapshot once, so a repeated network-up broadcast
        // finds it empty and returns.
        files.clear();

        KJLoger.log(logTag, "无网到有网待下载个数：" + tempList.size());
        if (MyUtil.isNotEmpty(tempList)) {
            for (FileInfo fileInfo : tempList) {
                fileInfo.setStatus(3);
                if (fileInfo.getType() == 14) {
                    LocalDbHelper.setFileStatus(DbManager.getInstance().getWritableDatabase(), fileInfo);
                    if (MyUtil.isNotEmpty(fileInfo.getBookId()) && !restartBookIds.contains(fileInfo.getBookId())) {
                        LocalDbHelper.setDownloadingStatus(DbManager.getInstance().getWritableDatabase(), fileInfo.getBookId(),
                                3, 3);
                        broadcastStatusUpdate(fileInfo, true);

                    }
                } else {
                    LocalDbHelper.setFileStatus(DbManager.getInstance().getWritableDatabase(), fileInfo);
                }

                enqueueDownload(fileInfo);
            }
            Intent allRestartFinishIntent = new Intent("ACTION_RESTART_ALL_FINISH");
            sendAppBroadcast(allRestartFinishIntent);
        }
        tempList.clear();
        // The skip list only applies to a single pass.
        restartBookIds.clear();
    }

    /**
     * Only acts while the app is in the background and files are still queued. On Android O and
     * later it starts a foreground service with the foreground extra, so onStartCommand calls
     * startForeground as the platform requires.
     */
    public final void restartIfNeeded() {
        if (AppConstants.isInBackground) {
            if (MyUtil.isNotEmpty(DownloadConstants.downloadingFiles)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    startForegroundService(new Intent(this, DownloadService.class).putExtra("foreground", true));

                } else {
                    startService(new Intent(this, DownloadService.class));
                }
                KJLoger.log(logTag, "重启服务");
            }

        }

    }

    @Override
    public IBinder onBind(Intent paramIntent) {
        return null;
    }

    /**
     * Each start acquires the wake lock (at most once) and handles ACTION_START and
     * ACTION_DOWNLOAD_BOOK. START_STICKY lets the system recreate the service, and a recreated
     * service receives a null intent, which is handled below.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        KJLoger.log(logTag, "线程：单个开始");
        if (intent != null && intent.getBooleanExtra("foreground", false)) {
            startForegroundNotification();
        }
        acquireWakeLock();
        if (intent != null && intent.getAction() != null) {
            if ("ACTION_START".equals(intent.getAction())) {// 开始

                // Routes through enqueueDownload, which also clears the stopped flag.
                FileInfo fileInfo = (FileInfo) intent.getSerializableExtra("fileInfo");

                if (fileInfo != null) {
                    // 创建文件
                    enqueueDownload(fileInfo);
                }
            } else if ("ACTION_DOWNLOAD_BOOK".equals(intent.getAction())) {

                // Adds to fileInfoMap unconditionally, then appends to the queue unless an equal
                // file is already there.
                FileInfo fileInfo = (FileInfo) intent.getSerializableExtra("fileInfo");
                KJLoger.log(logTag, "书的信息：" + fileInfo.toString());
                DownloadConstants.fileInfoMap.put(fileInfo.toString(), fileInfo);
                CopyOnWriteArrayList<FileInfo> downloadingFiles = DownloadConstants.downloadingFiles;
                // An already-queued file only triggers the listener notification.
                if (downloadingFiles.contains(fileInfo)) {
                    notifyListeners();
                    return START_STICKY;

                }
                downloadingFiles.add(fileInfo);
                fileInfo.setUrl(MyUtil.encodeUrl(fileInfo.getUrl())); // 编码
                // An index of 0 means the queue was empty, so this file is the head and needs an
                // init; otherwise it waits its turn.
                if (downloadingFiles.indexOf(fileInfo) == 0) {
                    startInitThread(fileInfo);
                }

            }
        }
        notifyListeners();

        return START_STICKY;
    }

    /**
     * The lock keeps the CPU running with the screen off. It is acquired with no timeout, so it
     * stays held until releaseWakeLock; the class canonical name is its tag.
     */
    public final synchronized void acquireWakeLock() {
        if (wakeLock == null) {
            KJLoger.log(logTag,"Acquiring wake lock");
            PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getCanonicalName());
            wakeLock.acquire();
        }
    }

    /**
     * Calls onSuccess(true) on every registered callback in registration order.
     */
    public final void notifyListeners() {
        if (MyUtil.isEmptyValue(listeners)) {
            return;
        }
        for (HttpCallback callback : listeners) {
            callback.onSuccess(true);
        }
    }

    /**
     * New files (by toString key) are mapped and queued; if another file is ahead, the head's task
     * is restarted when paused and the new file is marked waiting and broadcast, otherwise the new
     * file is initialised at once. Already-mapped files only nudge the head. For example, with
     * queue [A], enqueuing B leaves B waiting at status 3, and enqueuing B again only resumes A if
     * A is paused.
     */
    public final synchronized void enqueueDownload(FileInfo fileInfo) {
        fileInfo.setUrl(MyUtil.encodeUrl(fileInfo.getUrl())); // 编码
        // Clearing stopped lets the handler and InitThread act again after a pauseAll.
        stopped = false;
        if (!DownloadConstants.fileInfoMap.containsKey(fileInfo.toString())) {
            KJLoger.log(logTag, "不包含：" + fileInfo.getFileName());
            DownloadConstants.fileInfoMap.put(fileInfo.toString(), fileInfo);
            CopyOnWriteArrayList<FileInfo> downloadingList = DownloadConstants.downloadingFiles;
            if (!downloadingList.contains(fileInfo)) {
                downloadingList.add(fileInfo);

            }
            // More than one entry means the new file is not the head.
            if (downloadingList.size() > 1) {
                KJLoger.log(logTag, "downloadingList.size() > 1");
                FileInfo frontFileInfo = downloadingList.get(0);
                DownLoadTask task = DownloadConstants.taskMap.get(frontFileInfo.getFileId());
                if (task != null) {
                    if (task.isPaused()) {
                        task.pause(false);
                        task.startDownload();
                    }

                }
                // This branch only logs; a courseware from another book is treated like any other
                // waiting file.
                if (frontFileInfo.getType() == 14
                        && frontFileInfo.getType() == fileInfo.getType()
                        && !TextUtils.equals(frontFileInfo.getBookId(), fileInfo.getBookId())) {

                    KJLoger.log(logTag, "设置课程到等待下载的队列");
                }
                // The database is written only when the status actually changes.
                if (fileInfo.getStatus() != 3) {
                    fileInfo.setStatus(3);
                    LocalDbHelper.setFileStatus(DbManager.getInstance().getWritableDatabase(), fileInfo);
                }
                broadcastStatus(fileInfo);


            } else {
                // The list has at most one entry here, so the new file is the head.
                startInitThread(fileInfo);
            }
        } else {
            KJLoger.log(logTag, "包含该fileInfo");
            CopyOnWriteArrayList<FileInfo> downloadingList = DownloadConstants.downloadingFiles;
            if (downloadingList.size() > 1) {
                KJLoger.log(logTag, "downloadingList.size() > 1");
                FileInfo frontFileInfo = downloadingList.get(0);
                DownLoadTask task = DownloadConstants.taskMap.get(frontFileInfo.getFileId());
                if (task != null) {
                    if (task.isPaused()) {
                        KJLoger.log(logTag, "任务暂停：开始下载：" + fileInfo.toString());
                        task.pause(false);
                        task.startDownload();
                    }

                }
            }

        }
    }

    /**
     * Ids with an InitThread in flight; entries are added in startInitThread and removed in the
     * thread's finally block.
     */
    public volatile CopyOnWriteArrayList<String> initializingIds = new CopyOnWriteArrayList<String>();

    /**
     * Allows at most one InitThread per file id at a time; repeated calls while one runs do
     * nothing.
     */
    public final synchronized void startInitThread(FileInfo fileInfo) {
        if (initializingIds != null && initializingIds.contains(fileInfo.getFileId())) {
            return;
        }
        initializingIds.add(fileInfo.getFileId());
        InitThread initThread = new InitThread(fileInfo);// 开始初始化
        initThread.start();
    }

    /**
     * Sends a GET for the file, reads the content length, creates and pre-sizes the local file at
     * the type directory under the name fileId plus the type extension, then posts what=0 (start
     * the task) and what=3 (length known). Non-200 replies post what=4 and then what=2.
     */
    public class InitThread extends Thread {
        private FileInfo mFileInfo = null;

        public InitThread(FileInfo mFileInfo) {
            super();
            this.mFileInfo = mFileInfo;
            KJLoger.log(logTag, "  --InitThread-执行了1--" + mFileInfo.toString());

        }

        @Override
        public synchronized void start() {
            super.start();

        }

        @Override
        public void run() {

            // Checked before connecting and again after the response, so a pauseAll during the
            // request suppresses all messages.
            if (stopped)
                return;

            HttpURLConnection conn = null;
            RandomAccessFile raf = null;

            try {
                URL url = new URL(MyUtil.encodeUrl(mFileInfo.getUrl()));
                conn = (HttpURLConnection) url.openConnection();
                // Only the read timeout is set; connecting uses the platform default.
                conn.setReadTimeout(10000);
                conn.setRequestMethod("GET");

                // Reading the code sends the request and waits for the status line.
                int code = conn.getResponseCode();
                KJLoger.log(logTag, "code=" + code);
                if (stopped)
                    return;
                if (code == 200) {
                    int length = conn.getContentLength();
                    // A length of 0 or less (getContentLength returns -1 when the length is
                    // unknown) posts nothing, so the file stays queued with no task.
                    if (length > 0) {
                        String mFileInfoUrl = MyUtil.encodeUrl(mFileInfo.getUrl());
                        FileType fileType = MyUtil.getFileTypeByName(mFileInfoUrl);
                        // The directory is chosen from the file type derived from the URL name.
                        String cachePath = MediaStorage.typeDir(fileType);
                        KJLoger.log(logTag, "cachePath：" + cachePath);
                        if (MyUtil.isEmptyValue(cachePath)) {
                            MyUtil.showToastOnMain(AiFaApplication.getInstance(), "cachePath为空");
                            return;
                        }
                        // 在本地创建文件
                        File dir = new File(cachePath);
                        // Makes the directory, with mkdirs as a second attempt if it is still
                        // missing.
                        ensureFileExists(dir, false);
                        if (!dir.exists()) {
                            dir.mkdirs();
                        }

                        String format = fileType.getType();
                        KJLoger.log("--DownloadThread--", "  mFileInfoUrl=" + mFileInfoUrl + " fromat = " + format);
                        File file = new File(cachePath, mFileInfo.getFileId() + format);


                        if (!file.getParentFile().exists()) {
                            boolean sucess = file.getParentFile().mkdirs();
                            KJLoger.log(logTag, " sucess = " + sucess);
                        }
                        ensureFileExists(file, true);
                        if (!file.exists()) {
                            file.createNewFile();
                        }
                        if (!file.exists()) {
                            MyUtil.showToastOnMain(AiFaApplication.getInstance(), "初始化：创建文件失败");
                            return;
                        }

                        // Mode "rwd" writes file content synchronously to the device. setLength
                        // makes the file the full reported size before any bytes arrive.
                        raf = new RandomAccessFile(file, "rwd");
                        raf.setLength(length);

                        // Length and status are stored on the shared FileInfo before posting.
                        // Messages 0 and 3 go to the same handler in order, so the task exists
                        // before the length is broadcast.
                        mFileInfo.setLength(length);// 设置了文件
                        mFileInfo.setStatus(1);
                        handler.obtainMessage(0, mFileInfo).sendToTarget();
                        handler.obtainMessage(3, mFileInfo).sendToTarget();
                    }
                } else {
                    // http失败
                    Message msg = Message.obtain();
                    msg.arg1 = code;
                    msg.obj = mFileInfo;
                    msg.what = 4;
                    handler.sendMessage(msg);
                    handler.obtainMessage(2, mFileInfo).sendToTarget();
                }

            } catch (UnknownHostException e) {
                KJLoger.log(logTag, "下载错误11：UnknownHostException=" + e);
            } catch (SSLException e) {
                KJLoger.log(logTag, "下载错误22：SSLException=" + e);
            } catch (SocketTimeoutException e) {
                KJLoger.log(logTag, "下载错误33：" + e);
                // With the network up, a timeout drops the file and advances the queue; with it
                // down, the file stays for the network-return path.
                if (MyUtil.isNetworkConnected(AiFaApplication.getInstance())) {
                    removeFileInfo(mFileInfo);
                    scheduleDelayedResume();
                }
                e.printStackTrace();
            } catch (Exception e) {
                // The toast is posted through the handler instead of being shown from this worker
                // thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        MyUtil.showToastOnMain(AiFaApplication.getInstance(), "文件请求失败");

                    }
                });

                KJLoger.log(logTag, "获取文件长度失败：" + (e == null ? "" : e.toString()));
                e.printStackTrace();
            } finally {
                // Runs on every exit, including the early returns, so startInitThread can start
                // this file again later.
                initializingIds.remove(mFileInfo.getFileId());
                if (conn != null) {
                    conn.disconnect();
                }
                try {
                    if (raf != null) {
                        raf.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Clearing the static listeners means callbacks must register again after the service is
     * recreated.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        KJLoger.log(logTag, "---onDestroy---");
        releaseWakeLock();
        unregisterReceiver(receiver);
        if (listeners != null) {
            listeners.clear();
        }

    }

    /**
     * Set by pauseAll and read by the handler and InitThread from different threads, hence
     * volatile.
     */
    public volatile boolean stopped = false;
    /**
     * Stops all work. With restart true, the queue is first copied into allFiles for
     * resumeNetworkWaiting. Every task is then paused, all database states are set to 4 and the
     * shared collections are cleared; the service stops itself when globalFlag is set, and
     * ACTION_ALL_STOPED is broadcast.
     */
    public final synchronized void pauseAll(boolean restart) {
        stopped = true;
        System.out.println("有执行暂停：全部暂停");
        KJLoger.log(logTag, "===》全部暂停");
        if (restart) {
            CopyOnWriteArrayList<FileInfo> downloadingList = DownloadConstants.downloadingFiles;
            if (MyUtil.isNotEmpty(downloadingList)) {
                LinkedList<FileInfo> allList = DownloadConstants.allFiles;
                allList.clear();
                // The copy is taken before DownloadConstants.clearAll runs further down.
                allList.addAll(downloadingList);
                KJLoger.log(logTag, "联网继续下载的个数:" + allList.size());
            }
        }
        Map<String, DownLoadTask> allTaskMap = DownloadConstants.taskMap;
        if (MyUtil.isNotEmpty(allTaskMap)) {
            stopHeadTask();
            for (DownLoadTask v : allTaskMap.values()) {
                if (v == null) {
                    continue;
                }
                v.pause(true);
            }
        }
        // Persists paused (4) for every row after the tasks have been paused.
        LocalDbHelper.updateAllStates(DbManager.getInstance().getWritableDatabase(), 4);
        DownloadConstants.clearAll(false);

        if (DownloadConstants.globalFlag) {
            stopSelf();
        }
        // This check only logs.
        if (!MyUtil.isServiceRunning(DownloadService.this, DownloadService.class.getName())) {
            KJLoger.log(logTag, "停止已服务");

        }
        Intent stopIntent = new Intent("ACTION_ALL_STOPED");
        sendAppBroadcast(stopIntent);

    }

    /**
     * Runs the runnable on a new unpooled thread.
     */
    public void runInNewThread(Runnable runnable) {
        new Thread(runnable).start();
    }


    /**
     * Dispatches the registered actions to the queue operations above.
     */
    public class ActionReceiver extends BroadcastReceiver {

        public ActionReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.getAction() != null) {

                // Only acts when a task exists: it pauses the task, persists waiting (3), stops
                // the whole service and broadcasts the new status.
                if ("ACTION_STOP".equals(intent.getAction())) {
                    System.out.println("有执行暂停：单个");

                    FileInfo fileInfo = (FileInfo) intent.getSerializableExtra("fileInfo");

                    DownLoadTask task = DownloadConstants.taskMap.get(fileInfo.getFileId());
                    if (task != null) {
                        task.pause(true);
                        //更新状态
                        fileInfo.setStatus(3);

                        LocalDbHelper.setFileStatus(DbManager.getInstance().getWritableDatabase(), fileInfo);
                        stopSelf();
                        Intent statusIntent = new Intent("ACTION_UPDATE_STATUS");
                        statusIntent.putExtra("status", fileInfo.getStatus());
                        statusIntent.putExtra("id", fileInfo.getFileId());
                        statusIntent.putExtra("type", fileInfo.getType());
                        sendAppBroadcast(statusIntent);
                    }
                }
                // Persists paused (4). A course (type 3) stays in the queue, while any other type
                // is removed. Both paths broadcast and schedule the next head after 1.1 s.
                if ("ACTION_PAUSE".equals(intent.getAction())) {
                    System.out.println("有执行暂停：单个");
                    FileInfo fileInfo = (FileInfo) intent.getSerializableExtra("fileInfo");
                    if (fileInfo == null) {
                        return;
                    }
                    fileInfo.setStatus(4);
                    LocalDbHelper.setFileStatus(DbManager.getInstance().getWritableDatabase(), fileInfo);
                    // 类型 3：课程
                    if (fileInfo.getType() == 3) {
                        broadcastStatus(fileInfo);
                        scheduleDelayedResume();
                    } else {
                        KJLoger.log(logTag, "非课程收到了移除操作");
                        removeFileInfo(fileInfo);
                        broadcastStatus(fileInfo);
                        scheduleDelayedResume();

                    }

                } else if ("ACTION_START_ALL".equals(intent.getAction())) {
                    DownloadConstants.sessionFlag = false;
                    KJLoger.log(logTag, "====》全部开始");
                    if (DownloadConstants.downloadingFiles.size() > 0) {
                        for (int i = 0; i < DownloadConstants.downloadingFiles.size(); i++) {
                            FileInfo frontFileInfo = DownloadConstants.downloadingFiles.get(i);

                            if (i == 0) {
                                startInitThread(frontFileInfo);
                                frontFileInfo.setStatus(1);
                                LocalDbHelper.setFileStatus(DbManager.getInstance().getWritableDatabase(), frontFileInfo);
                            } else {
                                frontFileInfo.setStatus(3);
                                LocalDbHelper.setFileStatus(DbManager.getInstance().getWritableDatabase(), frontFileInfo);
                                Intent statusIntent = new Intent("ACTION_UPDATE_STATUS");
                                statusIntent.putExtra("status", frontFileInfo.getStatus());
                                statusIntent.putExtra("id", frontFileInfo.getFileId());
                                statusIntent.putExtra("type", frontFileInfo.getType());
                                sendAppBroadcast(statusIntent);

                            }

                        }

                    }
                } else if ("ACTION_STOP_ALL".equals(intent.getAction())) {
                    // restart defaults to false, so plain stop-all broadcasts do not queue files
                    // for the network-return path.
                    boolean restart = intent.getBooleanExtra("restart", false);
                    pauseAll(restart);
                } else if ("ACTION_START_WITH_LIST".equals(intent.getAction())) {
                    FileInfo newFile = (FileInfo) intent.getSerializableExtra("fileInfo");
                    if (newFile == null) {
                        return;
                    }
                    // A non-course file is enqueued; a course instead resumes whatever is at the
                    // head.
                    if (newFile.getType() != 3) {
                        enqueueDownload(newFile);
                    } else {
                        resumeNextDownload();
                    }

                } else if ("ACTION_CLEAE_ALL".equals(intent.getAction())) {
                    // Pauses and drops the file's task if one exists, then removes the file from
                    // the map and the queue. No resume is scheduled, so the remaining files wait
                    // for another trigger. isFinish clears all shared state and stops the service.
                    FileInfo fileInfo = (FileInfo) intent.getSerializableExtra("fileInfo");
                    boolean isFinish = intent.getBooleanExtra("isFinish", false);

                    Map<String, DownLoadTask> taskMap = DownloadConstants.taskMap;
                    DownLoadTask task = taskMap.get(fileInfo.getFileId());
                    if (task != null) {
                        task.pause(true);
                        //更新状态
                        fileInfo.setStatus(3);
                        LocalDbHelper.setFileStatus(DbManager.getInstance().getWritableDatabase(), fileInfo);
                        taskMap.remove(fileInfo.getFileId());
                    }
                    DownloadConstants.fileInfoMap.remove(fileInfo.toString());
                    DownloadConstants.downloadingFiles.remove(fileInfo);
                    if (isFinish) {
                        DownloadConstants.clearAll(true);
                        stopSelf();
                    }

                } else if (intent.getAction().equals("ACTION_INTENET_FROM_NO_TO_HAS")) {

                    int type = intent.getIntExtra("type", 0);
                    String name = intent.getStringExtra("name");

                    KJLoger.log(logTag, "无网到有网待下载个数："+"type："+type+"  name="+name);

                    // type defaults to 0, so only broadcasts carrying type 1 requeue the waiting
                    // files.
                    if (type != 1) {
                        return;
                    }
                    resumeNetworkWaiting();
                }
            }
        }
    }



    /**
     * A single shared Runnable; posting it again before it runs queues another run, which
     * resumeNextDownload tolerates because it skips a head that is downloading or still
     * initialising.
     */
    public Runnable delayedResumeTask = new Runnable() {
        @Override
        public void run() {
            resumeNextDownload();
        }
    };

    /**
     * Book ids whose parent status update is skipped during resumeNetworkWaiting.
     */
    public List<String> restartBookIds = new ArrayList<>();

    /**
     * The 1100 ms delay gives a paused or removed task time to wind down before the next head
     * starts. Runnables posted this way bypass handleMessage, so the stopped check there does not
     * block them.
     */
    public final synchronized void scheduleDelayedResume() {
        stopped = false;
        handler.postDelayed(delayedResumeTask, 1100);
    }

    /**
     * Leaves a head whose task is downloading alone. Otherwise it marks the head 1 and starts a
     * new init, whose what=0 message replaces the old task in taskMap.
     */
    public final synchronized void resumeNextDownload() {
        stopped = false;
        CopyOnWriteArrayList<FileInfo> downloadingList = DownloadConstants.downloadingFiles;
        if (downloadingList.size() > 0) {
            FileInfo resumeFileInfo = downloadingList.get(0);

            DownLoadTask nextTask = DownloadConstants.taskMap.get(resumeFileInfo.getFileId());

            if (nextTask != null && nextTask.isDownloading()) {
                return;
            }
            resumeFileInfo.setStatus(1);
            LocalDbHelper.setFileStatus(DbManager.getInstance().getWritableDatabase(), resumeFileInfo);
            startInitThread(resumeFileInfo);

        }
    }


    /**
     * Creates a missing file or directory tree and reports whether it exists afterwards; a failed
     * createNewFile is only printed.
     */
    public final synchronized boolean ensureFileExists(File file, boolean isFile) {
        if (!file.exists()) {
            if (isFile) {
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                file.mkdirs();
            }
        }
        return file.exists();
    }

    /**
     * Ignores its arguments and always returns a single thread.
     */
    public final int chooseThreadCount(long fileSize, int type) {
        return 1;
    }


    /**
     * For courseware, all type-14 rows for the book are loaded; if every one is status 2, a type-3
     * course row is written with the finished file's status, ACTION_FINISH is broadcast and a
     * toast is shown. An empty list returns silently, and one unfinished row stops the check. Any
     * other type only shows the toast.
     */
    public final void checkCourseCompletion(FileInfo fileInfo) {

        if (fileInfo.getType() == 14) {
            //  获取所有课件并判断是否都已下载
            List<FileInfo> coursewares = LocalDbHelper.getCourseDownloads(DbManager.getInstance().getWritableDatabase(),
                    fileInfo.getBookId(), 14);
            if (!MyUtil.isNotEmpty(coursewares)) {
                return;
            }
            boolean allCoursewaresDownloaded = true;

            for (FileInfo courseware : coursewares) {
                if (courseware.getStatus() != 2) {
                    allCoursewaresDownloaded = false;
                    KJLoger.log(logTag, "为下载的课件：" + courseware.getFileName());
                    break;
                }
            }
            KJLoger.log(logTag, "课程是否全部下载downloaded=" + allCoursewaresDownloaded);
            if (allCoursewaresDownloaded) {
                FileInfo courseInfo = new FileInfo();
                courseInfo.setFileId(fileInfo.getBookId());
                courseInfo.setType(3);
                // The status copied here is 2, because handler case 1 set it before calling this
                // method.
                courseInfo.setStatus(fileInfo.getStatus());

                LocalDbHelper.setFileStatus(DbManager.getInstance().getWritableDatabase(), courseInfo);
                Intent finishIntent = new Intent("ACTION_FINISH");
                finishIntent.putExtra("fileInfo", courseInfo);
                sendAppBroadcast(finishIntent);
                MyUtil.showToastOnMain(AiFaApplication.getInstance(), "下载完成");

            }
        } else {
            MyUtil.showToastOnMain(AiFaApplication.getInstance(), "下载完成");
        }

    }


    /**
     * The same status broadcast, without the parent id.
     */
    public final synchronized void broadcastStatus(FileInfo fileInfo) {
        broadcastStatusUpdate(fileInfo, false);
    }

    public final synchronized void broadcastStatusUpdate(FileInfo fileInfo, boolean includeParentId) {
        Intent statusIntent = new Intent("ACTION_UPDATE_STATUS");
        statusIntent.putExtra("status", fileInfo.getStatus());
        statusIntent.putExtra("id", fileInfo.getFileId());
        if (includeParentId) {
            statusIntent.putExtra("pid", fileInfo.getBookId());
        }
        statusIntent.putExtra("type", fileInfo.getType());
        sendAppBroadcast(statusIntent);
    }

    /**
     * Every outgoing intent from this service goes through this one helper.
     */
    public final void sendAppBroadcast(Intent intent) {
        MyUtil.sendAppBroadcast(this, intent);

    }

    /**
     * Builds an ongoing notification that opens MainActivity and promotes the service to the
     * foreground with id 100.
     */
    public final void startForegroundNotification() {
        Notification.Builder builder = new Notification.Builder(this);
        NotificationManager notificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);

        Intent intentMain = new Intent(this, MainActivity.class);
        PendingIntent pintent = PendingIntent.getActivity(this, 0,
                intentMain, AppConstants.PENDING_INTENT_FLAGS);

        builder.setContentIntent(pintent).setOngoing(true)
                .setSmallIcon(R.mipmap.app_logo);

        // On O and later the notification needs a channel; its id is the package name and its
        // lights, vibration and sound are turned off.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel =
                    new NotificationChannel(getPackageName(), "有章阅读", NotificationManager.IMPORTANCE_HIGH);
            channel.enableLights(false);
            channel.enableVibration(false);
            channel.setVibrationPattern(new long[]{0});
            channel.setSound(null, null);
            notificationManager.createNotificationChannel(channel);
            builder.setChannelId(getPackageName());
        } else {
            // Before O, silence is set on the builder itself.
            builder.setVibrate(new long[]{0});
            builder.setSound(null);
        }

        startForeground(100, builder.build());
    }

    /**
     * Releases only a lock that is held and then drops the reference so acquireWakeLock can create
     * a new one; a lock that exists but is not held keeps its reference.
     */
    public final void releaseWakeLock() {
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
            wakeLock = null;
        }
        KJLoger.log(logTag,"releaseWakeLock wake lock");
    }


}
