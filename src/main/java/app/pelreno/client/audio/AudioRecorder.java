/*
 * Captures microphone PCM on its own thread and streams it to the server while a shared running
 * flag holds, publishing a meter level for each buffer through MainActivity's static fields. The
 * caller starts the thread and then sets running. stopRecording ends both the start-up wait and
 * the read loop, and release frees the recorder afterwards. Failures are reported by setting
 * MainActivity.pendingStopFlag rather than by throwing.
 */
package app.pelreno.client.audio;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.util.Arrays;

import io.socket.client.Socket;
import nava.apps.talkrooms.Main.MainActivity;

/**
 * Records the microphone as 16-bit mono PCM at MainActivity.sampleRate while running, and sends
 * each buffer to the room through the server as ptt-audio.
 */
public class AudioRecorder implements Runnable {
    public final MainActivity activity;
    public final Socket socket;
    public Thread thread;
    /**
     * Both flags are volatile because another thread writes them while run polls them.
     */
    public volatile boolean running = false;
    public volatile boolean stopped = false;
    public AudioRecord audioRecord;

    public AudioRecorder(MainActivity activity, Socket socket) {
        this.activity = activity;
        this.socket = socket;
    }

    @Override
    public void run() {
        int bufferSize = AudioRecord.getMinBufferSize(MainActivity.sampleRate, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        try {
            audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, MainActivity.sampleRate,
                    AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            audioRecord.startRecording();
        } catch (Exception e) {
            // If the recorder cannot be built or started, the thread ends without recording and
            // MainActivity is asked to stop.
            MainActivity.pendingStopFlag = true;
            return;
        }
        // MainActivity sets running just after starting this thread
        while (!running && !stopped) {
            // A stop that comes before start leaves running false, so the read loop below never
            // runs.
            Thread.yield();
        }
        byte[] buffer = new byte[bufferSize];
        while (running) {
            int read = audioRecord.read(buffer, 0, buffer.length);
            if (read < 0) {
                // A negative read is an error; the stop flag is raised only if recording was still
                // wanted, so an error caused by stopRecording does not ask for a second stop.
                MainActivity.pendingStopFlag = running;
                break;
            }
            if (read == 0 || !running) {
                continue;
            }
            // The meter updates even when offline; only the sending below depends on the
            // connection.
            MainActivity.pttCounter = level(buffer, read);
            if (socket == null || !socket.connected()) {
                MainActivity.pendingCounterReset = true;
                continue;
            }
            // Only the bytes actually read are sent, as a copy, because the same buffer is
            // refilled on the next pass.
            socket.emit("ptt-audio", MainActivity.deviceId, Arrays.copyOf(buffer, read));
        }
    }

    /** The buffer's peak as 0..10: the level meter's step, for recorded and incoming audio alike. */
    public static int level(byte[] pcm, int length) {
        // Samples are little-endian byte pairs, and a trailing odd byte is skipped. The level is
        // the highest sample divided by 2700, capped at 10: a peak of 5400 gives 2, and 27000 or
        // more gives 10. A buffer with no sample above zero gives 0.
        int peak = 0;
        int level = 0;
        for (int j = 0; j + 1 < length; j = j + 2) {
            int n = (pcm[j + 1] << 8) + pcm[j];
            if (n > peak) {
                peak = n;
                level = Math.min(peak / 2700, 10);
            }
        }
        return level;
    }

    public void stopRecording() {
        // stopped is set first so that a thread still in its start-up wait leaves it.
        stopped = true;
        running = false;
        try {
            if (audioRecord != null && audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                audioRecord.stop();
            }
        } catch (IllegalStateException e) {
        }
    }

    public void release() {
        if (audioRecord != null) {
            audioRecord.release();
        }
    }
}
