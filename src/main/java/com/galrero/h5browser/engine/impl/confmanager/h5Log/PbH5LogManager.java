/*
 * Keeps one H5 log file at PbLog/Pbh5NativeLog in the app's files directory and runs every read,
 * append and delete on one single-thread executor, so the tasks run one at a time in the order
 * they were queued. readLog blocks the caller until its read, and any work queued before it,
 * finishes; writeLog and deleteLog return at once. After each append, a trim keeps only the last 2
 * MB of the file.
 */
package com.galrero.h5browser.engine.impl.confmanager.h5Log;

import com.galrero.h5browser.engine.impl.PbH5Utils;
import com.galrero.uimanager.data.PbGlobalData;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * 日志管理:建议在子线程中操作
 */
public class PbH5LogManager {

    private static volatile PbH5LogManager instance;

    private final ExecutorService executor;

    private PbH5LogManager() {
        // One worker thread orders the tasks: a write queued before readLog is already in the file
        // when the read runs, and no two tasks touch the file at the same time.
        executor = Executors.newSingleThreadExecutor();
    }

    public static PbH5LogManager getInstance() {
        if (instance == null) {
            synchronized (PbH5LogManager.class) {
                if (instance == null) {
                    instance = new PbH5LogManager();
                }
            }
        }
        return instance;
    }

    /**
     * 阻塞|同步 读取
     *
     * @return 日志
     */
    public String readLog() {
        // ReadLogTask's constructor runs here, on the caller's thread, and creates the log folder
        // if it is missing.
        Future<String> future = executor.submit(new ReadLogTask());
        String logInfo = null;
        try {
            // Waits for all earlier tasks and then the read. An interruption or a task failure is
            // printed and null is returned; null is also returned when no log file exists.
            logInfo = future.get();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return logInfo;
    }

    /**
     * 写日志|追加|单次不超过2M
     *
     * @param logInfo 日志内容
     */
    public void writeLog(String logInfo) {
        // The limit counts chars, not bytes: 2 * 1024 * 1024 = 2,097,152 chars, which can exceed 2
        // MB once multibyte chars are UTF-8 encoded, and the trim after the write then keeps only
        // the tail. A null logInfo throws NullPointerException on the caller's thread.
        if (logInfo.length() <= 1024 * 1024 * 2) { // 单次日志过大则不写
            executor.execute(new WriteLogTask(logInfo));
        }
    }

    /**
     * 移除日志
     */
    public void deleteLog() {
        // Runs after any writes already queued, so those entries are removed too; later writes
        // start a new file.
        executor.execute(new DeleteLogTask());
    }

    /**
     * task：读取日志
     */
    private static class ReadLogTask implements Callable<String> {
        private final String logDir;

        public ReadLogTask() {
            logDir = PbGlobalData
                    .getInstance().getContext().getFilesDir()
                    .getAbsolutePath()
                    .concat("/")
                    .concat("PbLog");
            File dir = new File(logDir);
            if (!dir.exists()) {
                dir.mkdirs();
            }
        }

        @Override
        public String call() throws Exception {
            return readLogContent();
        }

        public String readLogContent() {
            String logInfo = null;

            String logFilePath = logDir
                    .concat("/")
                    .concat("Pbh5NativeLog");
            File logFile = new File(logFilePath);
            if (logFile.exists()) {
                BufferedInputStream bis = null;
                ByteArrayOutputStream byteArrayOutputStream = null;
                try {
                    bis =
                            new BufferedInputStream(new FileInputStream(logFile));
                    byteArrayOutputStream = new ByteArrayOutputStream();
                    // The raw bytes are collected and then decoded as UTF-8.
                    int byteRead = bis.read();
                    // Reads one byte per call; the BufferedInputStream keeps this from reaching
                    // the file for every byte.
                    while (byteRead != -1) {
                        byteArrayOutputStream.write(byteRead);
                        byteRead = bis.read();
                    }

                    logInfo = new String(byteArrayOutputStream.toByteArray(), "utf-8");
                } catch (Exception ex) {
                    ex.printStackTrace();
                } finally {
                    PbH5Utils.closeStream(bis, byteArrayOutputStream);
                }
            }

            return logInfo;
        }
    }

    /**
     * task：写日志
     */
    private static class WriteLogTask implements Runnable {

        private String content;

        private final String logDir;

        public WriteLogTask(String logInfo) {
            logDir = PbGlobalData
                    .getInstance().getContext().getFilesDir()
                    .getAbsolutePath()
                    .concat("/")
                    .concat("PbLog");

            File dir = new File(logDir);
            if (!dir.exists()) {
                dir.mkdirs();
            }

            try {
                // Encodes to UTF-8 and decodes with the platform default charset, which on Android
                // is UTF-8, so the text comes back unchanged.
                content = new String(logInfo.getBytes("utf-8"));
            } catch (UnsupportedEncodingException ex) {
                ex.printStackTrace();
            }
        }

        @Override
        public void run() {
            String logPath = logDir.concat("/").concat("Pbh5NativeLog");
            File log = new File(logPath);

            BufferedOutputStream bos = null;
            try {
                // Passing true opens the file in append mode, which keeps earlier entries and
                // creates the file if it does not exist.
                bos = new BufferedOutputStream(new FileOutputStream(log, true));
                bos.write(content.getBytes("utf-8"));
                // Flushes the new entry before trimming so it is part of the trimmed file.
                bos.flush();
                trimToLimit(log);
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                PbH5Utils.closeStream(bos);
            }
        }

        /**
         * 裁剪日志，控制在2M内
         *
         * @param logFile logFile
         */
        private void trimToLimit(File logFile) {
            if (null != logFile) {
                int size = 1024 * 1024 * 2;// 2M
                // Example: a 2,097,252-byte file skips its first 100 bytes and keeps the last
                // 2,097,152. The cut is by byte count, so the kept part can begin in the middle of
                // an entry or a character.
                if (logFile.length() > size) {
                    // 跳过开头，只保留最后2M内容
                    BufferedInputStream bis = null;
                    ByteArrayOutputStream byteArrayOutputStream = null;
                    BufferedOutputStream bos = null;
                    try {
                        byteArrayOutputStream = new ByteArrayOutputStream();
                        bis = new BufferedInputStream(new FileInputStream(logFile));
                        bis.skip(logFile.length() - size);

                        int bytes = bis.read();
                        while (bytes != -1) {
                            byteArrayOutputStream.write(bytes);
                            bytes = bis.read();
                        }
                        // The kept tail is already held in memory, so the file is deleted and then
                        // rewritten from it.
                        logFile.delete();// 删除
                        bos = new BufferedOutputStream(new FileOutputStream(logFile));
                        byteArrayOutputStream.writeTo(bos);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    } finally {
                        PbH5Utils.closeStream(bis, byteArrayOutputStream, bos);
                    }
                }
            }
        }
    }

    /**
     * task：移除日志
     */
    private static class DeleteLogTask implements Runnable {

        @Override
        public void run() {
            String logPath = PbGlobalData
                    .getInstance().getContext().getFilesDir()
                    .getAbsolutePath()
                    .concat("/")
                    .concat("PbLog")
                    .concat("/")
                    .concat("Pbh5NativeLog");
            File logFile = new File(logPath);
            // Uses the same path as the read and write tasks; a missing file is left alone.
            if (logFile.exists()) {
                logFile.delete();
            }
        }
    }
}
