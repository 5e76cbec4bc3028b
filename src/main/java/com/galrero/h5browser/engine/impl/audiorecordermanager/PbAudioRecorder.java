/*
 * One shared recorder: Create sets the sample rate, start opens a mono 16-bit AudioRecord plus a
 * thread that appends raw samples to a new cache file behind a 44-byte gap, and close or
 * cancelRecord stops capture. close fills the gap with a WAV header sized from the file length;
 * cancelRecord deletes the file. A non-null record marks a recording in progress, and start, close
 * and cancelRecord are synchronized on the instance.
 */
package com.galrero.h5browser.engine.impl.audiorecordermanager;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.galrero.uimanager.data.PbGlobalData;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 录音(H5 的 startRecord/stopRecord/cancelRecord): 用 AudioRecord 从麦克风录单声道16位PCM,
 * 写成缓存目录下的 WAV 文件; close() 写好文件头后, 该文件即 getLastRecordPath().
 */
public class PbAudioRecorder {
    private static PbAudioRecorder instance = null;
    private int sampleRate = 0;
    private AudioRecord record = null;
    private Thread writer = null;
    private RandomAccessFile out = null;
    private File file = null;
    /**
     * Empty until a close succeeds; removeRecord can clear it again.
     */
    private String lastRecordPath = "";

    public static synchronized PbAudioRecorder getInstance() {
        if (instance == null) {
            instance = new PbAudioRecorder();
        }
        return instance;
    }

    /**
     * Must be called before start; a rate of 0 or less makes start return -1.
     */
    public void Create(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public synchronized int start() {
        // A second start while recording is refused.
        if (sampleRate <= 0 || record != null) {
            return -1;
        }
        final int size = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        // getMinBufferSize returns a negative error code for a rate or format the device rejects,
        // ending start before any file is made.
        if (size <= 0) {
            return -1;
        }
        final AudioRecord r = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size * 2);
        try {
            file = new File(PbGlobalData.getInstance().getContext().getCacheDir(), "pbrecord_" + System.currentTimeMillis() + ".wav");
            out = new RandomAccessFile(file, "rw");
            out.setLength(0);
            // Reserves the header; close overwrites these 44 zero bytes.
            out.write(new byte[44]);
            r.startRecording();
        } catch (Exception e) {
            e.printStackTrace();
            // On failure the recorder is released and the partial file deleted; record stays null,
            // so start can be tried again.
            r.release();
            discard();
            return -1;
        }
        record = r;
        writer = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buf = new byte[size];
                try {
                    // Ends once stop() has called record.stop() and the state is no longer
                    // RECORDING.
                    while (r.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                        int n = r.read(buf, 0, buf.length);
                        if (n > 0) {
                            out.write(buf, 0, n);
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
        writer.start();
        return 0;
    }

    /** 停止录音, 写 WAV 文件头 */
    public synchronized int close() {
        // Returns -1 when nothing is recording, such as on a second close.
        if (!stop()) {
            return -1;
        }
        try {
            // Data is everything after the header; one second at 16000 Hz is 32000 bytes, giving a
            // RIFF size of 32036.
            int dataLen = (int) out.length() - 44;
            ByteBuffer head = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
            // Format 1 (PCM), 1 channel, byte rate sampleRate * 2 and block align 2, since each
            // mono sample is 2 bytes.
            head.put("RIFF".getBytes()).putInt(36 + dataLen).put("WAVEfmt ".getBytes()).putInt(16)
                    .putShort((short) 1).putShort((short) 1).putInt(sampleRate).putInt(sampleRate * 2)
                    .putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(dataLen);
            out.seek(0);
            out.write(head.array());
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
            discard();
            return -1;
        }
        // Set only after the header is written and the file closed.
        lastRecordPath = file.getAbsolutePath();
        return 0;
    }

    public synchronized int cancelRecord() {
        if (!stop()) {
            return -1;
        }
        // Unlike close, the file is deleted and lastRecordPath keeps the previous recording.
        discard();
        return 0;
    }

    public String getLastRecordPath() {
        return lastRecordPath;
    }

    public void removeRecord(String filePath) {
        new File(filePath).delete();
        // Removing the most recent recording clears the path so getLastRecordPath no longer names
        // a deleted file.
        if (filePath.equals(lastRecordPath)) {
            lastRecordPath = "";
        }
    }

    private boolean stop() {
        if (record == null) {
            return false;
        }
        record.stop();
        try {
            // Joining ensures every write is done before close reads the length and seeks to 0.
            writer.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Released only after the writer thread has stopped reading from it.
        record.release();
        record = null;
        return true;
    }

    private void discard() {
        try {
            out.close();
        } catch (Exception e) {
        }
        file.delete();
    }
}
