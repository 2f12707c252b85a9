/*
 * Acts as a thread's uncaught-exception handler. It needs a Context to find the app-specific
 * external files directory and the device id. On a crash it first writes the full stack trace,
 * including the cause chain, to a text file named after the device id and the formatted time. It
 * then logs the exception and pauses briefly. Finally it finishes every activity through the
 * application object and calls System.exit(0).
 */
package app.config;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

import app.util2.DeviceIdentity;

import zenmemex.phonelawyer.AiFaApplication;
import zenmemex.phonelawyer.customviews.MusicNotification;
import zenmemex.phonelawyer.utils.MyUtil;

import org.kymjs.kjframe.utils.KJLoger;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    public Context context;

    public String TAG = "--acmepub--";

    public CrashHandler(Context context) {
        this.context = context;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        saveCrashLog(e);
        KJLoger.debug(TAG + e.getMessage(), e);
        try {
            // Waits half a second between logging and shutdown. An interrupt cuts the wait short,
            // and shutdown carries on regardless.
            Thread.sleep(500);
        } catch (InterruptedException e1) {
        }
        exitApp();
        MusicNotification.getInstance(AiFaApplication.getInstance()).cancelNotification();
    }

    public final void exitApp() {
        KJLoger.log(TAG, "===异常捕获触发========");
        AiFaApplication.getInstance().finishAllActivity();
        System.exit(0);
    }

    public final void saveCrashLog(Throwable e) {
        File crash = context.getExternalFilesDir("Crash_Youzhang");
        // 创建文件夹
        if (!crash.exists()) crash.mkdirs();
        long timestamp = System.currentTimeMillis();
        String time = MyUtil.formatDateTime(Long.valueOf(timestamp));
        // The name takes the form device id, underscore, formatted time, then ".txt". If two
        // crashes give the same formatted time, createNewFile returns false and the later write
        // overwrites the earlier file.
        String filename = DeviceIdentity.getDeviceId(context) + "_" + time + ".txt";
        File file = new File(crash, filename);
        try {
            file.createNewFile();
            writeStackTrace(file, e);
        } catch (IOException ie) {
            ie.printStackTrace();
        }
    }

    /**
     * 打印堆栈信息到日志文件中
     */
    public final void writeStackTrace(File file, Throwable e) throws IOException {
        KJLoger.log(TAG, "异常捕获文件存储路径===" + file.getPath());
        StringBuffer sb = new StringBuffer();
        StringWriter sw = new StringWriter();
        PrintWriter w = new PrintWriter(sw);
        e.printStackTrace(w);
        Throwable cause = e.getCause();
        // Walks the cause chain and prints each cause's full trace after the top-level one.
        while (cause != null) {
            cause.printStackTrace(w);
            cause = cause.getCause();
        }
        w.close();
        sb.append(sw.toString());
        FileOutputStream os = new FileOutputStream(file);
        // getBytes without a charset uses the platform default, which is UTF-8 on Android.
        os.write(sb.toString().getBytes());
        os.close();
    }
}
