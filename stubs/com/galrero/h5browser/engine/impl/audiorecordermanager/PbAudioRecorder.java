package com.galrero.h5browser.engine.impl.audiorecordermanager;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/**
 * Stand-in for the device microphone recorder behind the H5 record calls (pbESYS.startRecord etc.).
 * There is no microphone here: a recording is a mono 16-bit WAV file of silence as long as the time
 * between start() and close(), written to the temp folder.
 */
public class PbAudioRecorder {
    private static PbAudioRecorder instance = null;
    private int sampleRate = 0;
    private long startTime = -1;
    private String lastRecordPath = "";

    public static synchronized PbAudioRecorder getInstance() {
        if (instance == null) {
            instance = new PbAudioRecorder();
        }
        return instance;
    }

    public void Create(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    public synchronized int start() {
        if (sampleRate <= 0 || startTime >= 0) {
            return -1;
        }
        startTime = System.currentTimeMillis();
        return 0;
    }

    public synchronized int close() {
        if (startTime < 0) {
            return -1;
        }
        int dataLen = (int) ((System.currentTimeMillis() - startTime) * sampleRate / 1000) * 2;
        startTime = -1;
        File file = new File(System.getProperty("java.io.tmpdir"), "pbrecord_" + System.currentTimeMillis() + ".wav");
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
            out.writeBytes("RIFF");
            out.writeInt(Integer.reverseBytes(36 + dataLen));
            out.writeBytes("WAVEfmt ");
            out.writeInt(Integer.reverseBytes(16));
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeInt(Integer.reverseBytes(sampleRate));
            out.writeInt(Integer.reverseBytes(sampleRate * 2));
            out.writeShort(Short.reverseBytes((short) 2));
            out.writeShort(Short.reverseBytes((short) 16));
            out.writeBytes("data");
            out.writeInt(Integer.reverseBytes(dataLen));
            out.write(new byte[dataLen]);
        } catch (Exception e) {
            e.printStackTrace();
            return -1;
        }
        lastRecordPath = file.getAbsolutePath();
        return 0;
    }

    public synchronized int cancelRecord() {
        if (startTime < 0) {
            return -1;
        }
        startTime = -1;
        return 0;
    }

    public String getLastRecordPath() {
        return lastRecordPath;
    }

    public void removeRecord(String filePath) {
        new File(filePath).delete();
        if (filePath.equals(lastRecordPath)) {
            lastRecordPath = "";
        }
    }
}
