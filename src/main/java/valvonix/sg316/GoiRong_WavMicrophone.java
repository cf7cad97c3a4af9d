package valvonix.sg316;

import com.badlogic.gdx.audio.AudioRecorder;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

/**
 * A stand-in for the microphone, for a machine that has none: the setting sg316.microphone (a
 * system property) names a WAV file, and RecorderVoice "records" its samples, as 16-bit mono PCM
 * at 8 kHz, at the pace a microphone gives them; past the file's end it hears silence.
 */
final class GoiRong_WavMicrophone implements AudioRecorder {
    private final short[] samples;
    private int next;

    GoiRong_WavMicrophone(String path) throws Exception {
        AudioFormat pcm = new AudioFormat(RecorderVoice.SAMPLE_RATE, 16, 1, true, false);
        try (AudioInputStream in = AudioSystem.getAudioInputStream(pcm, AudioSystem.getAudioInputStream(new File(path)))) {
            byte[] data = in.readAllBytes();
            this.samples = new short[data.length / 2];
            ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(this.samples);
        }
    }

    /** The next numSamples samples, once the time they last has passed. */
    @Override
    public void read(short[] into, int offset, int numSamples) {
        try {
            Thread.sleep(numSamples * 1000L / RecorderVoice.SAMPLE_RATE);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        for (int i = 0; i < numSamples; i++) {
            into[offset + i] = this.next < this.samples.length ? this.samples[this.next++] : 0;
        }
    }

    @Override
    public void dispose() {
    }
}
