/*
 * Samples the microphone on its own thread as 16-bit mono PCM at 8000 Hz, averages the absolute
 * values of each read, and posts that mean to the handler given at construction. run() and pause()
 * share the recorder and the run flag under this object's monitor, so a pause() from another
 * thread cannot release the recorder while run() is creating it or reading from it.
 */
package com.quarino.blowskirt;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;

/**
 * Listens on the microphone and posts its loudness to the handler about ten times a second:
 * what 1, obj the mean absolute 16-bit sample as a String (a blow is some thousands). Runs until
 * pause(), which stops and releases the microphone.
 */
public class RecordThread extends Thread {
    private static final int SAMPLE_RATE = 8000;
    private final Handler mHandler;
    private AudioRecord mAudioRecord;
    /**
     * Volatile so the loop sees a pause() made on another thread; a pause() before start() makes
     * run() return without opening the microphone.
     */
    private volatile boolean isRun = true;

    public RecordThread(Handler handler) {
        mHandler = handler;
    }

    @Override
    public void run() {
        int size = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        short[] buffer = new short[size];
        synchronized (this) {
            if (!isRun) {
                return;
            }
            mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, size);
            // A recorder that failed to initialize is released through pause(), which also clears
            // the run flag.
            if (mAudioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
                pause();
                return;
            }
            mAudioRecord.startRecording();
        }
        while (isRun) {
            int read;
            synchronized (this) {
                // Checked again under the lock because pause() may have released and nulled the
                // recorder since the loop test.
                read = isRun ? mAudioRecord.read(buffer, 0, size) : 0;
            }
            if (read > 0) {
                long sum = 0;
                for (int i = 0; i < read; i++) {
                    sum += Math.abs(buffer[i]);
                }
                // Example: reading the samples 1000 and -3000 sums to 4000, so the message object
                // is "2000.0".
                Message.obtain(mHandler, 1, String.valueOf((float) sum / read)).sendToTarget();
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    public boolean isPaused() {
        return !isRun;
    }

    public synchronized void pause() {
        isRun = false;
        if (mAudioRecord != null) {
            if (mAudioRecord.getState() == AudioRecord.STATE_INITIALIZED) {
                mAudioRecord.stop();
            }
            mAudioRecord.release();
            mAudioRecord = null;
        }
    }
}
