/*
 * Gives audio screens a shared base for loading a blurred cover image and for queuing audio
 * downloads. A download goes from downloadAudio or checkAndDownload, which check the local
 * database, the network and permissions, to enqueueDownload, which restarts DownloadService,
 * re-queues a known file or adds a new one. addToDownloadQueue then starts the service with an
 * ACTION_START intent and registers the ACTION_FINISH receiver that shows a completion toast.
 * onDestroy uses the shared pendingThread and finishReceiver fields to interrupt the blur thread
 * and unregister the receiver, while static flags in DownloadConstants and AppConstants carry
 * state between calls.
 */
package zenmemex.phonelawyer.audio;

import com.bumptech.glide.request.transition.Transition;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.common.ApiUrls;
import app.common.DownloadConstants;
import app.common.MediaStorage;
import app.config.AppConstants;
import app.data.DbManager;
import app.data.LocalDbHelper;

import app.util2.ImageLoader;

import zenmemex.phonelawyer.R;
import zenmemex.phonelawyer.activitys.BaseSwipBackActivity;
import zenmemex.phonelawyer.allbean.Audio;
import zenmemex.phonelawyer.allbean.Book;
import zenmemex.phonelawyer.constant.FileCategory;
import zenmemex.phonelawyer.customviews.SharePop;
import zenmemex.phonelawyer.download.DownloadService;
import zenmemex.phonelawyer.download.FileInfo;
import zenmemex.phonelawyer.utils.MyUtil;

import org.kymjs.kjframe.utils.KJLoger;

import com.bumptech.glide.request.target.DrawableImageViewTarget;

public class BaseAudioActivity extends BaseSwipBackActivity {
    /**
     * Blur thread started from the network image callback, kept so onDestroy can interrupt it.
     */
    public Thread pendingThread;
    public FinishReceiver finishReceiver;
    public String logTag = "--BaseAudioActivity--";

    /**
     * With a null imageview nothing happens; an empty or null url blurs the bundled cover resource
     * onto blurTarget instead of loading from the network.
     */
    public void loadCover(ImageView imageview, String url, final View blurTarget) {
        if (imageview == null) return;
        //地址为空时使用本地图片
        if (TextUtils.isEmpty(url)) {
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.img_cover_tushu);
            //模糊处理
            Thread thread = MyUtil.blurBackground(bitmap, blurTarget);
            if (thread != null && !thread.isInterrupted()) {
                thread.interrupt();
            }
            return;
        }
        //加载网络图片
        ImageLoader.with(this).load(url)
                .apply(MyUtil.getImageOptions(7))
                .into(new DrawableImageViewTarget(imageview) {
                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        // Calling super first puts the drawable into imageview; the blur thread
                        // returned next is stored in pendingThread, replacing any earlier one, so
                        // onDestroy interrupts only the latest.
                        super.onResourceReady(resource, transition);
                        //设置图片并模糊处理
                        pendingThread = MyUtil.setBlurBackground(resource, blurTarget);
                    }
                });
    }

    public void downloadAudio(Audio audio, Activity context) {
        checkAndDownload(toFileInfo(audio), context);
    }

    public final FileInfo toFileInfo(Audio audio) {
        // The numeric id becomes the string file id by concatenation, so id 42 gives "42";
        // checkAndDownload uses that string for its local file check.
        FileInfo fileInfo = new FileInfo(audio.getName(), audio.getId() + "", audio.getFileUrl(), audio.getLength(), 0, false);
        fileInfo.setType(audio.getType());
        fileInfo.setImage(audio.getFaceUrl());
        fileInfo.setTime(audio.getLength());
        // Status is preset to 1, the same value checkAndDownload writes back when a recorded
        // download has lost its file.
        fileInfo.setStatus(1);
        fileInfo.setTextFileUrl(audio.getTextUrl());
        fileInfo.setAuthor(audio.getAuthor());
        fileInfo.setReader(audio.getReader());
        fileInfo.setSource(audio.getSource());
        fileInfo.setWengao("");
        return fileInfo;
    }

    public final void registerFinishReceiver() {
        // The null guard means registration happens once per activity, even though every
        // addToDownloadQueue call comes through here.
        if (finishReceiver == null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("ACTION_FINISH");
            finishReceiver = new FinishReceiver();
            registerBroadCast(finishReceiver, intentFilter);
        }
    }

    public class FinishReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "ACTION_FINISH":
                    //提示下载完成
                    onDownloadComplete(context);
                    break;
            }
        }
    }

    public void onDownloadComplete(Context context) {
        MyUtil.showToastOnMain(context, "下载完成");
    }

    public void share(Book data, View shares, View parentView) {
        if (data == null) return;
        // The pop is built from the first Book shared and then reused, so later calls show it
        // without rebuilding its share model.
        if (sharePop == null) {
            sharePop = new SharePop(this, MyUtil.buildShareModelWithUrl(data.getTitleCn(), data.getBrief(),
                            ApiUrls.shareBookUrl + data.getId(), data.getImgUrl())
                    , popListener);
        }
        showShareDialog();
    }

    public final void checkAndDownload(FileInfo fileInfo, Activity context) {
        // The lookup runs before the null check, so a null fileInfo reaches isFileDownloaded first.
        boolean result = LocalDbHelper.isFileDownloaded(DbManager.getInstance().getWritableDatabase(), fileInfo);
        if (fileInfo == null) return;
        // A file counts as done only when the database marks it downloaded and the local file also
        // exists; if either check fails, the code goes on to download it again.
        if (result && LocalDbHelper.isLocalFileExists(220, fileInfo.getFileId())) {
            KJLoger.log(logTag, "图书地址 = " + MediaStorage.categoryDir(FileCategory.AUDIO) + fileInfo.getFileId() + ".mp3");
            MyUtil.showToastOnMain(context, "文件已下载");
            return;
        } else {
            // The database says downloaded but the file is gone, so the record is reset to status
            // 1 before downloading again.
            if (result) {
                fileInfo.setStatus(1);
                LocalDbHelper.setFileStatus(DbManager.getInstance().getWritableDatabase(), fileInfo);
            }
            if (!MyUtil.isNetworkConnected(context)) {
                MyUtil.showToastCenter(context, "网络无连接,请开启网络");
                return;
            } else {
                // On API 23 and above, a true return from requestPermissions ends the call before
                // anything is queued.
                if (Build.VERSION.SDK_INT >= 23) {
                    if (MyUtil.requestPermissions(context, 423)) return;
                }
                // On mobile data the prompt is skipped when skipMobilePrompt is set or isEnabled
                // is false; confirming the dialog clears the static isEnabled, so later mobile
                // downloads in this process are queued without asking.
                if (MyUtil.isMobileNetworkActive(context)) {
                    //移动网络下是否提示
                    if (AppConstants.skipMobilePrompt) {
                        enqueueDownload(fileInfo, context);
                    } else {
                        if (DownloadConstants.isEnabled) {
                            new AlertDialog.Builder(context)
                                    .setTitle("提示")
                                    .setMessage("非WiFi下是否继续下载？")
                                    .setPositiveButton("是", (dialog, which) -> {
                                        DownloadConstants.isEnabled = false;
                                        enqueueDownload(fileInfo, context);
                                    }).setNegativeButton("否", null).show();
                        } else {
                            enqueueDownload(fileInfo, context);
                        }
                    }
                } else {
                    enqueueDownload(fileInfo, context);
                }
            }
        }
    }

    /**
     * 加入下载队列
     */
    public final void enqueueDownload(FileInfo fileInfo, Activity context) {
        if (TextUtils.isEmpty(fileInfo.getUrl())) {
            return;
        }
        // True sends the file down the known-download path, where addToDownloadQueue gets
        // newDownload false and no row is inserted; false treats it as a fresh download.
        boolean needRestart = LocalDbHelper.isDownloadingWithUrl(DbManager.getInstance().getWritableDatabase(), AppConstants.currentUserId, fileInfo);
        if (needRestart) {
            //下载服务是否在运行
            boolean running = MyUtil.isServiceRunning(context, DownloadService.class.getName());
            // With the service stopped, a set sessionFlag restarts it with a bare intent carrying
            // no fileInfo; otherwise the file itself is sent.
            if (!running) {
                //下载程序不在运行状态
                if (DownloadConstants.sessionFlag) {
                    //需要恢复下载
                    KJLoger.log(logTag, "needRestart");
                    context.startService(new Intent(context, DownloadService.class));
                } else {
                    addToDownloadQueue(fileInfo, context, false);
                }
            } else {
                //下载程序在运行状态
                //下载列表中没有该文件时加入下载
                if (!DownloadConstants.fileInfoMap.containsKey(fileInfo.toString())) {
                    // Reached only when fileInfo.toString() is absent from the shared fileInfoMap,
                    // so an entry already held there is not sent again.
                    addToDownloadQueue(fileInfo, context, false);
                }
            }
        } else {
            //新下载文件
            if (Build.VERSION.SDK_INT >= 23) {
                if (MyUtil.requestPermissions(context, 423)) return;
            }
            addToDownloadQueue(fileInfo, context, true);
        }
    }

    /**
     * 下载服务是否开启并处理下载
     */
    public final void addToDownloadQueue(FileInfo fileInfo, Activity context, boolean newDownload) {
        // Registering before the service starts means the ACTION_FINISH broadcast for this file
        // can be caught.
        registerFinishReceiver();
        if (newDownload) {
            LocalDbHelper.insertDownloading(DbManager.getInstance().getWritableDatabase(), AppConstants.currentUserId, fileInfo);
        }
        Toast.makeText(context, "已加入下载" + "   ", Toast.LENGTH_SHORT).show();
        Intent intent = new Intent(context, DownloadService.class);
        intent.putExtra("fileInfo", fileInfo);
        // DownloadService gets the FileInfo as the "fileInfo" extra with action ACTION_START; it
        // is started through this activity rather than the context argument.
        intent.setAction("ACTION_START");
        startService(intent);
    }


    /****
     * 监听activity onDestory事件，关闭模糊线程
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (pendingThread != null && !pendingThread.isInterrupted()) {
            pendingThread.interrupt();
            pendingThread = null;
        }
        // finishReceiver is non-null only after registerFinishReceiver has run, so activities that
        // never queued a download skip unregistering.
        if (finishReceiver != null) {
            unregisterReceiver(finishReceiver);
        }
    }
}
