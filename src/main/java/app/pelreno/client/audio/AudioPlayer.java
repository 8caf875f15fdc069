package app.pelreno.client.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

/**
 * Plays the room's incoming push-to-talk audio: a streaming track of 16-bit mono PCM.
 */
public class AudioPlayer {
    /**
     * Public and never replaced after construction. Callers reach the track through this field.
     */
    public AudioTrack audioTrack;

    public AudioPlayer(int sampleRate) {
        int bufferSize = AudioTrack.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
        // The buffer is at least one second of audio, since 16-bit mono is two bytes per sample.
        // At 11025 Hz that is 22050 bytes, or the platform minimum if that is larger.
        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT, Math.max(bufferSize, sampleRate * 2), AudioTrack.MODE_STREAM);
    }
}
