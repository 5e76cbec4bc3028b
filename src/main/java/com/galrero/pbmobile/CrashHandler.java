/*
 * Records uncaught exceptions to text files before handing them to the previously installed
 * handler. init stores a context and installs this singleton as the default handler; the context
 * is later used for the toast and for package lookup. On a crash, saveCrashLog creates the log
 * directory and shows a toast from a separate thread. It then appends build details to deviceInfo
 * and writes a file holding the timestamp, device info and full cause chain. uncaughtException
 * then waits four seconds and delegates.
 */
package com.galrero.pbmobile;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Build;
import android.os.Looper;
import android.widget.Toast;

import com.galrero.commutils.fileutils.PbFileService;
import com.galrero.commutils.fileutils.PbLog;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.Thread.UncaughtExceptionHandler;
import java.lang.reflect.Field;
import java.util.Calendar;

import org.apache.http.impl.cookie.DateUtils;

public class CrashHandler implements UncaughtExceptionHandler {

    public static final String TAG = CrashHandler.class.toString();
    private static CrashHandler INSTANCE = new CrashHandler();

    private Context context;

    private String deviceInfo = "";

    /**
     * Computed once when the class loads.
     */
    public static final String CRASH_LOG_DIR = PbFileService.getSDCardDirectory() + "/PbMobile/CrashLog/";

    private UncaughtExceptionHandler defaultHandler;

    private CrashHandler() {}

    public static CrashHandler getInstance() {
        if(INSTANCE == null){
            INSTANCE = new CrashHandler();
        }
        return INSTANCE;
    }
    public void init(Context context) {
        this.context = context;
        // The previous handler is kept so that crashes still reach it after logging.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }
    @Override
    public void uncaughtException(Thread thread, Throwable e) {
        saveCrashLog(e);

        try {
            // Gives the toast thread time to display before the previous handler runs.
            Thread.sleep(4000);
        } catch (InterruptedException ex) {
            PbLog.e(TAG, "Error :" + "InterruptedException");
        }

        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, e);
        }
    }

    //保存exception的信息
    private boolean saveCrashLog(Throwable ex) {
        boolean res = true;
        if (ex == null) {
            // Only a null throwable yields false; write failures are only logged, and the result
            // is still true.
            res = false;
        } else {
            PbFileService.makeDir(CRASH_LOG_DIR);

            Calendar curDate = Calendar.getInstance();
            // One file per second, e.g. "yyyy-MM-dd-HH-mm-ss.txt", so two crashes within the same
            // second share a name.
            String dateStr = DateUtils.formatDate(curDate.getTime(), "yyyy-MM-dd-HH-mm-ss");
            String fileName = dateStr + ".txt";

            final String fileNameFinal = fileName;
            new Thread(){
                @Override
                public void run() {
                    // Toast needs a Looper on the calling thread, so this throwaway thread
                    // prepares one and loops.
                    Looper.prepare();
                    Toast.makeText(context, "Crash log saved to: " + CRASH_LOG_DIR + fileNameFinal, Toast.LENGTH_LONG).show();
                    Looper.loop();
                }
            }.start();

            collectDeviceInfo(context);

            String content = writeCrashFile(ex, fileName, dateStr);

        }

        return res;
    }

    public void collectDeviceInfo(Context context) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
            if (pi != null) {
                // deviceInfo is appended to and never cleared, so each call adds another copy to
                // later reports.
                deviceInfo += "Version: " + "\n";
            }
        } catch (NameNotFoundException e) {
            PbLog.e(TAG, "Error while collect package info" + "NameNotFoundException");
        }
        //使用反射来收集设备信息.在Build类中包含各种设备信息,
        //例如: 系统版本号,设备生产商 等帮助调试程序的有用信息
        //返回 Field 对象的一个数组，这些对象反映此 Class 对象所表示的类或接口所声明的所有字段

        for (Field field : Build.class.getDeclaredFields()) {
            try {
                field.setAccessible(true);
                // Build fields are static, hence get(null); a field that cannot be read is logged
                // and skipped.
                deviceInfo += field.getName() + ": " + field.get(null) + "\n";
            } catch (Exception e) {
                PbLog.e(TAG, "Error while collect crash info" + "Exception");
            }
        }
    }

    private String writeCrashFile(Throwable ex, String name, String dateStr) {
        String fileName = null;
        StringWriter sw = null;
        PrintWriter pw = null;
        try {
            sw = new StringWriter();
            pw = new PrintWriter(sw);
            ex.printStackTrace(pw);

            Throwable cause = ex.getCause();
            // Each nested cause is printed in turn after the top-level trace.
            while (cause != null) {
                cause.printStackTrace(pw);
                cause = cause.getCause();
            }
            String result = sw.toString();

            StringBuffer content = new StringBuffer();
            content.append(dateStr + "\n");
            content.append(deviceInfo);
            content.append(result);
            PbFileService.saveDataToFile(new File(CRASH_LOG_DIR + name), content.toString());
            fileName = name;
        } catch (Exception e) {
            PbLog.e(TAG, "an error occured while writing report file..." + "Exception");
        }
        finally {
            // The writer is closed even when saving fails, and the method returns null in that
            // case.
            PbFileService.close(pw);
        }
        return fileName;
    }
}
