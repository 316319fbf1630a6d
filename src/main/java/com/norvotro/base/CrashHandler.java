/*
 * Installs one process-wide handler for uncaught exceptions. init must run first, because saveLog
 * uses the context and app name it stores. On a crash the handler writes a log file, then passes
 * the exception to the handler that was the default before it. When there was none, it ends the
 * process itself.
 */
package com.norvotro.base;

import android.content.Context;
import android.os.Build;
import android.os.Process;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes each uncaught exception, with the device details, to
 * <app files dir>/<appName>/crash/crash-<time>.log, then hands it to the previous handler.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

    private static final CrashHandler INSTANCE = new CrashHandler();

    /**
     * The default handler found at init. It is null when none was set, and uncaughtException then
     * ends the process itself.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;
    private Context context;
    private String appName;

    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String appName) {
        this.context = context;
        this.appName = appName;
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        // A second init must not make this handler its own successor.
        if (current != this) {
            defaultHandler = current;
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // The log is written before the hand-off so it exists whatever the previous handler does
        // next.
        saveLog(thread, ex);
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        } else {
            // With no previous handler nothing else would stop the process, so it is killed here,
            // with System.exit as a second way out.
            Process.killProcess(Process.myPid());
            System.exit(1);
        }
    }

    private void saveLog(Thread thread, Throwable ex) {
        try {
            // getExternalFilesDir gives null when external storage is unavailable, so the internal
            // files directory is the fallback.
            File base = context.getExternalFilesDir(null);
            if (base == null) {
                base = context.getFilesDir();
            }
            File dir = new File(base, appName + File.separator + "crash");
            // The mkdirs result is not checked; if the directory can't be made, the FileWriter
            // below throws and the catch drops the log.
            dir.mkdirs();
            // Locale.US keeps the digits in the file name the same whatever the device language.
            String time = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.US).format(new Date());
            PrintWriter out = new PrintWriter(new FileWriter(new File(dir, "crash-" + time + ".log")));
            try {
                out.println("time=" + time);
                out.println("package=" + context.getPackageName());
                out.println("model=" + Build.MODEL + " android=" + Build.VERSION.RELEASE
                        + " sdk=" + Build.VERSION.SDK_INT);
                out.println("thread=" + thread.getName());
                ex.printStackTrace(out);
            } finally {
                out.close();
            }
        } catch (Exception e) {
            // The log is a help only; the crash itself still goes on below.
        }
    }
}
