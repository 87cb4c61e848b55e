// Stand-in for EasyRTMP's audio part (not served): records the microphone as 16-bit mono PCM at
// 44.1 kHz and pushes each block it reads through the EasyRTMP pusher (type 2, audio).
package org.easydarwin.easyrtmp.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import org.easydarwin.easyrtmp.push.EasyRTMP;

public class AudioStream {
    private static final int RATE = 44100;
    private final EasyRTMP mPusher;
    private volatile Thread mThread;

    public AudioStream(EasyRTMP pusher) {
        mPusher = pusher;
    }

    public void startRecord() {
        mThread = new Thread(this::record, "AudioStream");
        mThread.start();
    }

    private void record() {
        int size = AudioRecord.getMinBufferSize(RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        AudioRecord recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, RATE,
                AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size);
        try {
            recorder.startRecording();
            byte[] block = new byte[size];
            while (mThread == Thread.currentThread()) {
                int read = recorder.read(block, 0, size);
                if (read > 0) {
                    mPusher.push(block, 0, read, System.currentTimeMillis(), 2);
                } else {
                    Thread.sleep(10);
                }
            }
            recorder.stop();
        } catch (IllegalStateException | InterruptedException e) {
            // no microphone, or the recorder could not start
        } finally {
            recorder.release();
        }
    }

    public void stop() {
        Thread thread = mThread;
        mThread = null;
        if (thread != null) {
            try {
                thread.join();
            } catch (InterruptedException ignored) {
            }
        }
    }
}
