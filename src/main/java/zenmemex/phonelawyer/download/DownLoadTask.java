/*
 * Downloads one file over HTTP by splitting its byte length into ranges, each fetched by its own
 * DownloadThread into the same local file at that range's offset. startDownload loads the saved
 * ranges from ThreadDao, keyed by the encoded URL, or creates and stores new ones, then starts one
 * thread per range. The threads share finishedLength and lastUpdateTime, which throttle progress
 * broadcasts and database writes for the whole task. On pause, each thread saves its own progress.
 * A thread that finishes its range calls checkAllFinished, which clears the stored ranges and then
 * either restarts the download if the local file is missing or broadcasts completion.
 */
package zenmemex.phonelawyer.download;

import app.common.MediaStorage;
import app.data.DbManager;
import app.data.LocalDbHelper;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import dao.ThreadDao;
import dao.ThreadInfo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLException;

import zenmemex.phonelawyer.AiFaApplication;
import zenmemex.phonelawyer.constant.FileType;
import zenmemex.phonelawyer.utils.MyUtil;

import org.kymjs.kjframe.utils.KJLoger;

public class DownLoadTask {
	private final String logTag =  "--DownLoadTask--" ;
	private Context context;
	private FileInfo fileInfo;
	private ThreadDao threadDao = null;
	/**
	 * Total bytes written by all threads, plus the saved progress of each resumed range, so it can
	 * exceed the file length; readers clamp it with Math.min.
	 */
	private volatile int finishedLength = 0; // 文件下载进度统计
	private Handler handler;
	
	/**
	 * One value for the whole task, so the broadcast interval applies across all threads, not per
	 * thread.
	 */
	private long lastUpdateTime = System.currentTimeMillis(); // 上次更新时间
	// 文件下载状态
	private boolean paused = false;
	private boolean downloading = false; //是否为下载状态
	
	/**
	 * Used only when no saved ranges exist; it must be positive, or the block division in
	 * startDownload throws ArithmeticException.
	 */
	private int threadCount = 1;
	private List<DownloadThread> threads = null;

	public DownLoadTask(Context context, FileInfo fileInfo,int threadCount, Handler handler) {
		super();
		this.context = context;
		this.fileInfo = fileInfo;
		this.threadDao = new ThreadDao(context);
		this.threadCount = threadCount;
		this.handler = handler;
	}

	// 判断文件下载进度
	private synchronized void checkAllFinished() {
		// Runs on the download thread that just finished. A thread that paused, stopped, failed or
		// got a bad response never sets isFinished, so completion waits on it.
		boolean allFinished = true;
		// 遍历线程集合，判断线程是否都执行完毕
		for (DownloadThread thread : threads) {
			if (!thread.isFinished) {
				allFinished = false;
				break;
			}
		}
		
		if (allFinished) {
			downloading = false;
			System.out.println("\u6709\u53d1\u9001\u4e0b\u8f7d\u5b8c\u6210\u5e7f\u64ad");
			// Removing the stored ranges makes the next startDownload split the file again from
			// byte zero.
			threadDao.deleteThreads(MyUtil.encodeUrl(fileInfo.getUrl()));
			// 判断本地文件是否存在，不存在则重新下载
			if (!LocalDbHelper.isLocalFileExists(fileInfo.getType(),fileInfo.getFileId())) {
				// redownload resets stored progress and calls startDownload, which finds no ranges
				// and splits afresh.
				redownload();
				return;
			}
			Intent intent = new Intent("ACTION_FINISH");
			intent.putExtra("fileInfo", fileInfo);
			MyUtil.sendAppBroadcast(context, intent);
			handler.obtainMessage(1, fileInfo).sendToTarget();
			handler.obtainMessage(2,fileInfo).sendToTarget();
			KJLoger.log("test",  "\u53d1\u9001\u79fb\u9664\u4efb\u52a1\u6d88\u606f \u6210\u529f");
		}
	}
	
	/**
	 * 启动文件下载
	 */
	public void startDownload() {
		// stopThreads can set paused to true when old threads exist, so paused is reset after it.
		stopThreads();
		paused = false;

		List<ThreadInfo> threadInfos = threadDao.getThreads(MyUtil.encodeUrl(fileInfo.getUrl()));
		
		// A null result starts nothing and leaves downloading unchanged.
		if (threadInfos == null) {
			return;
		}
		System.out.println("\u83b7\u53d6\u5230\u7684\u5355\u4e2a\u4efb\u52a1\u4e0b\u8f7d\u7684\u7ebf\u7a0b\u6570"+threadInfos.size());
		// 如果数据库线程信息不存在，则手动分配下载
		if (threadInfos.size() == 0) {
			// 计算每个线程理论上下载的数量
			int block = fileInfo.getLength() / threadCount;
			// 为每个线程配置并分配任务
			for (int i = 0; i < threadCount; i++) {
				// Example: length 10 with threadCount 3 gives block 3 and ranges 0-2, 3-5 and 6-8;
				// the last is widened to 6-9 so the remainder byte is included.
				int start = i * block;
				int end = (i + 1) * block - 1;
				ThreadInfo threadInfo = new ThreadInfo(i, fileInfo.getUrl(), start, end, 0);
				boolean lastThread = i == threadCount - 1;// 是否为最后一条线程
				// The row is inserted before the in-memory end is widened; the lastThread flag is
				// what tells insertThread about the last range.
				threadDao.insertThread(threadInfo, lastThread);// 插入线程信息
				if (lastThread) {
					threadInfo.setEnd(fileInfo.getLength() - 1);
				}
				threadInfos.add(threadInfo);
			}
		}
		
		if (threads == null) {
			threads = new ArrayList<DownloadThread>();
		}

		// 启动多个线程进行下载
		for (ThreadInfo threadInfo : threadInfos) {
			DownloadThread downloadThread = new DownloadThread(threadInfo);
			downloadThread.start();
			System.out.println("\u6709\u542f\u52a8\u7ebf\u7a0b\u7ebf\u7a0b\u72b6\u6001"+paused);
			threads.add(downloadThread);
		}
		// True only if at least one range thread was started.
		downloading = MyUtil.isNotEmpty(threadInfos);
	}
	
	// 文件不存在时创建文件，返回文件是否存在
	private synchronized boolean createFileIfAbsent(File file) {
		// Synchronized because every thread of this task targets the same file. A failed
		// createNewFile is only logged; the caller checks exists() again.
		if (!file.exists()) {
			KJLoger.log(logTag, "\u8def\u5f84\u4e0d\u5b58\u5728\uff1a" + file.getAbsolutePath());
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return file.exists();
	}
	
	// 判断是否正在下载
	public boolean isDownloading() {
		return downloading;
	}

	// 判断下载是否暂停
	public boolean isPaused() {
		return paused;
	}
	
	/**
	 * Marks the file record with arg1 "1" and zero progress before restarting, so a restart begins
	 * from empty stored state.
	 */
	private void redownload() {
		KJLoger.log(logTag, "\u6587\u4ef6\u4e0d\u5b58\u5728\uff0c\u6b63\u5728\u91cd\u65b0\u4e0b\u8f7d:" + MyUtil.buildFilePath(fileInfo.getType(),fileInfo.getFileId()));
		LocalDbHelper.updateFileInfoArg1(DbManager.getInstance().getWritableDatabase(),fileInfo.getFileId(),fileInfo.getType(),"1");
		LocalDbHelper.updateDownloadProgress(DbManager.getInstance().getWritableDatabase(),fileInfo.getFileId(), fileInfo.getType(), 0, 0);
		startDownload();
	}

	/**
	 * 暂停当前下载任务，重置线程状态
	 * @param paused
	 */
	public void pause( boolean paused) {
		// paused is set before the threads are stopped, so running threads take the saving path
		// rather than the drop path. With running threads, pause(false) still ends with paused
		// true, because stopThreads sets it.
		this.paused = paused;
		downloading = false;
		stopThreads();
	}
	
	/**
	 * 暂停当前下载任务
	 */
	public void stopThreads(){
		// Threads are only flagged, not interrupted. Each checks the flags after its next read, so
		// a thread blocked in connect or read runs until data arrives or a timeout ends it.
		if (threads != null && threads.size() >0 ) {
			if (!paused) {
				paused = true;
			}
			for (DownloadThread downloadThread : threads) {
				downloadThread.setStop(true);
			}
			threads.clear();
		}
	}
	
	/**
	 * 下载线程类
	 */
	public class DownloadThread extends Thread {
		private ThreadInfo mThreadInfo;
		/**
		 * Read by checkAllFinished from other threads once this range ends.
		 */
		public boolean isFinished = false;
		public boolean stop = false;
		
		/**
		 * DownLoad 构造方法
		 * 
		 * @param mThreadInfo
		 */
		public DownloadThread(ThreadInfo mThreadInfo) {
			super();
			this.mThreadInfo = mThreadInfo;
		}
		
		@Override
		public void run() {
			HttpURLConnection conn = null;
			RandomAccessFile raf = null;
			InputStream inputStream = null;
			try {
				URL url = new URL(mThreadInfo.getUrl());// 实例化url
				conn = (HttpURLConnection) url.openConnection();// 获取连接
				conn.setRequestMethod("GET");
				conn.setConnectTimeout(10000);
				// Resumes after the bytes already saved: start 3000 with 1000 finished and end
				// 5999 requests bytes=4000-5999.
				int startIndex = mThreadInfo.getStart()+ mThreadInfo.getFinished();// 获取从哪里开始下载
				conn.setRequestProperty("Range", "bytes=" + startIndex+ "-" + mThreadInfo.getEnd());// 告诉服务器，现在要取第几个字节到第几个字节的数据
				final String mFileInfoUrl = fileInfo.getUrl();
				// The check is on the task's URL, not the range's URL, which already opened the
				// connection.
				if (MyUtil.isEmptyValue(mFileInfoUrl)) {
					KJLoger.log("--DownloadThread--"," \u4e0b\u8f7d\u5730\u5740\u6709\u8bef mFileInfoUrl=" + mFileInfoUrl);
					return;
				}
				FileType fileType = MyUtil.getFileTypeByName(mFileInfoUrl );
				String format = fileType.getType();
				KJLoger.log("--DownloadThread--","  mFileInfoUrl=" + mFileInfoUrl + " fromat = " + format);
				// Every range thread builds the same path from the file id and the type's
				// extension, so all write into one file.
				File file = new File(MediaStorage.typeDir(fileType),fileInfo.getFileId() + format);
				createFileIfAbsent(file);
				if (!file.exists()) {
					file.createNewFile();
				}
				if (!file.exists()) {
					MyUtil.showToastOnMain(AiFaApplication.getInstance(),"\u4e0b\u8f7d\u65f6\uff1a\u521b\u5efa\u6587\u4ef6\u5931\u8d25");
					return;
				}
				// "rwd" mode writes each change to content synchronously to storage.
				raf = new RandomAccessFile(file, "rwd");// 获取文件句柄，从固定位置开始写
				raf.seek(startIndex);
				Intent intent = new Intent("ACTION_UPDATE");
				// Adds this range's saved bytes so a resumed total starts from the earlier
				// progress.
				finishedLength += mThreadInfo.getFinished();
				//开始请求数据  如果有异常就回掉
				int responseCode = conn.getResponseCode();
				KJLoger.log(logTag," responseCode="+responseCode);
				// Any code other than 206 or 200 broadcasts an error with code 0 and sends message
				// 2; isFinished stays false.
				if (responseCode != HttpURLConnection.HTTP_PARTIAL &&responseCode != HttpURLConnection.HTTP_OK) {
					KJLoger.log(logTag,"\u8bf7\u6c42\u8d85\u65f6");
					MyUtil.showToastOnMain(context, "\u8bf7\u6c42\u8d85\u65f6");
					Intent intent_error = new Intent("ACTION_REQUST_ERROR");
					intent_error.putExtra("id", fileInfo.getFileId());
					intent_error.putExtra("type", fileInfo.getType());
					intent_error.putExtra("code", 0);
					MyUtil.sendAppBroadcast(context, intent_error);
					handler.obtainMessage(2, fileInfo).sendToTarget();
					return;
				} else {
					inputStream = conn.getInputStream();
					byte[] buffer = new byte[1024*4];
					int len = -1;
					KJLoger.log(logTag, "\u6709\u6267\u884cDownloadThread\u65b9\u6cd5\u4e0b\u8f7d");
					final long fileLength = conn.getContentLength();
					// A response longer than this range's end + 1 only gets logged. Reading goes on
					// until the stream ends, or, for a 200 body (the whole file, whatever the range asked),
					// from this range's first unsaved byte until the range is read.
					boolean hasBlocks = fileLength > mThreadInfo.getEnd() + 1 ? false: true;
					if (!hasBlocks) {
						KJLoger.log(logTag, "\u5185\u5bb9\u957f\u5ea6\u8d85\u51fa\u5206\u7247\u4e0b\u8f7d\u957f\u5ea6");
					}
					boolean clip = responseCode == HttpURLConnection.HTTP_OK;
					// Example: a 200 response for range 4000-5999 skips 4000 bytes, then reads
					// 2000. A 206 response has no byte limit and is read until the stream ends.
					long remaining = clip ? mThreadInfo.getEnd() - startIndex + 1L : Long.MAX_VALUE;
					long skipped = 0;
					while (clip && skipped < startIndex && (len = inputStream.read(buffer, 0, (int) Math.min(buffer.length, startIndex - skipped))) != -1) {
						skipped += len;
					}
					// True above 2 MiB: length 3145728 gives 3.0 > 2, so updates come at most
					// every 1200 ms; smaller files update every 500 ms.
					boolean needUpdateProgress = (fileInfo.getLength()/1024f) /1024f > 2f?true:false;
					while (remaining > 0 && (len = inputStream.read(buffer, 0, (int) Math.min(buffer.length, remaining))) != -1) {
						// A thread stopped without a pause drops the chunk it just read. A paused
						// one writes it, and the paused check below saves the resume point.
						if (stop && !paused) {
							return;
						}
						KJLoger.log("--DownloadTask--","\u6709\u6267\u884c456");
						raf.write(buffer, 0, len);// 写入文件
						remaining -= len;
						finishedLength += len;
						mThreadInfo.setFinished(mThreadInfo.getFinished()+ len);
						//两次转发时间间隔需超过 sleepTime 毫秒
						final int bigFileSleepTime = 1200;
						final int smallFileSleepTime = 500;
						long curTime = System.currentTimeMillis();
						int sleepTime = needUpdateProgress?bigFileSleepTime:smallFileSleepTime ;
						if (curTime - lastUpdateTime > sleepTime) {
							// 分段下载 此数数存在误差结果可以超出文件长度，但进度条不会超出
							lastUpdateTime = System.currentTimeMillis();
							// Shared and per-range counts can overshoot, so the stored and
							// broadcast value is capped at the file length.
							int temp = Math.min(finishedLength, fileInfo.getLength());
							
							LocalDbHelper.updateDownloadProgress(DbManager.getInstance().getWritableDatabase(),
									fileInfo.getFileId(), fileInfo.getType(), temp, fileInfo.getStatus());
							intent.putExtra("finished", temp);
							intent.putExtra("id", fileInfo.getFileId());
							intent.putExtra("bookId", fileInfo.getBookId());
							intent.putExtra("fileLength", fileInfo.getLength());
							intent.putExtra("type", fileInfo.getType());
							KJLoger.log( logTag, "\u6b63\u5728\u4e0b\u8f7d\uff1a\u5f53\u524d\u7ebf\u7a0b\u4e2a\u6570\uff1a" + threads.size() + " threadName = " + Thread.currentThread().getName()+" fileId = " + fileInfo.getFileId());
							MyUtil.sendAppBroadcast(context, intent);// 发送进度广播
						}
						if (paused) {
							// Saves this range's finished bytes for resuming, and stores the task
							// total with status 4; the thread then ends without setting
							// isFinished.
							threadDao.updateThread(mThreadInfo.getUrl(),mThreadInfo.getId(),mThreadInfo.getFinished());
							LocalDbHelper.updateDownloadProgress(DbManager.getInstance().getWritableDatabase(),
									fileInfo.getFileId(), fileInfo.getType(), finishedLength,4);
							System.out.println("\u6709\u6267\u884c\u4e2d\u9014\u4e0b\u8f7d\u6682\u505c");
							return;
						}
					}
				}
				// Reached when remaining hits zero or the stream ends. The code does not check
				// that the full range arrived.
				isFinished = true;// 设置完成标志
				KJLoger.log(logTag, "\u6709\u7ebf\u7a0b\u4e0b\u8f7d\u5b8c\u6210 mFinished:" + finishedLength);
				checkAllFinished();// 判断是否所有的线程都执行完毕
			} catch (SocketTimeoutException se) {
				KJLoger.log(logTag, "\u4e0b\u8f7d\u8d85\u65f6");
				if (MyUtil.isNetworkConnected(context)) {
					handler.obtainMessage(2, fileInfo).sendToTarget();
				}
				se.printStackTrace();
			} catch (UnknownHostException uh) {
				KJLoger.log(logTag, "\u4e0b\u8f7d\u9519\u8bef1\uff1aUnknownHostException="+uh);
			} catch (SSLException se) {
				KJLoger.log(logTag, "\u4e0b\u8f7d\u9519\u8bef2\uff1aSSLException="+se);
			} catch (Exception e) {
				KJLoger.log(logTag, "\u4e0b\u8f7d\u9519\u8bef3\uff1ae="+e);
				e.printStackTrace();
			} finally {
				// Runs on every exit, including the early returns, so the connection, stream and
				// file handle are released.
				if (conn != null) {
					conn.disconnect();
				}
				if (inputStream != null) {
					try {
						inputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (raf != null) {
					try {
						raf.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}

		/**
		 * 设置停止标志
		 */
		public void setStop(boolean stop) {
			this.stop = stop;
		}

	}
	
}
