package valvonix.sg316;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.AudioRecorder;
import com.tgame.model.Caption;

import java.io.ByteArrayOutputStream;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.TargetDataLine;

/**
 * Records a voice message from the microphone: 16-bit mono PCM at 8 kHz, at most MAX_SECONDS.
 * The chat window's record button starts it and, pressed again, stops it; the clip then goes to
 * the server (CMD_VOICE) on the channel the window sends to (GameScreen.actionId). Where there is
 * no microphone (no audio device, or the platform refuses to record) nothing is recorded and the
 * player is told so; the setting sg316.microphone puts a WAV file in its place (GoiRong_WavMicrophone).
 */
public final class RecorderVoice implements Runnable {
    public static final byte CMD_VOICE = 17;
    public static final int SAMPLE_RATE = 8000;
    public static final int MAX_SECONDS = 10;

    private static RecorderVoice instance;

    private volatile boolean recording;
    private volatile Thread thread;

    public static RecorderVoice gI() {
        if (instance == null) {
            instance = new RecorderVoice();
        }
        return instance;
    }

    public boolean isRecording() {
        return this.recording;
    }

    /** Starts recording, or stops it and sends the clip. */
    public void toggleRecording() {
        if (this.recording) {
            this.recording = false;
            return;
        }
        AudioRecorder recorder;
        try {
            String wav = System.getProperty("sg316.microphone");
            recorder = wav != null ? new GoiRong_WavMicrophone(wav)
                    : Gdx.audio == null || !hasMicrophone() ? null : Gdx.audio.newAudioRecorder(SAMPLE_RATE, true);
        } catch (Throwable e) {
            recorder = null;
        }
        if (recorder == null) {
            showMessage(Caption.noMicrophoneMessage);
            return;
        }
        this.recording = true;
        this.pending = recorder;
        this.thread = new Thread(this);
        this.thread.start();
        showMessage(Caption.recordingMessage);
    }

    private AudioRecorder pending;

    @Override
    public void run() {
        AudioRecorder recorder = this.pending;
        ByteArrayOutputStream pcm = new ByteArrayOutputStream();
        short[] chunk = new short[SAMPLE_RATE / 10];
        try {
            int total = 0;
            while (this.recording && this.thread == Thread.currentThread() && total < SAMPLE_RATE * MAX_SECONDS) {
                recorder.read(chunk, 0, chunk.length);
                for (int i = 0; i < chunk.length; i++) {
                    // little-endian, as GoiRong_VoicePlayback reads it
                    pcm.write(chunk[i] & 0xFF);
                    pcm.write((chunk[i] >> 8) & 0xFF);
                }
                total += chunk.length;
            }
        } catch (Throwable e) {
            Utils.printlnException(e);
        } finally {
            if (this.thread == Thread.currentThread()) {
                this.recording = false;
            }
            try {
                recorder.dispose();
            } catch (Throwable e) {
            }
        }
        final byte[] clip = pcm.toByteArray();
        if (clip.length > 0) {
            Gdx.app.postRunnable(new Runnable() {
                public void run() {
                    sendVoice(clip);
                }
            });
        }
    }

    /** [B rank][I n][n bytes PCM] */
    public static void sendVoice(byte[] clip) {
        Message m = null;
        try {
            m = new Message(CMD_VOICE);
            m.writeByte(GameScreen.getInstance().actionId);
            m.writeInt(clip.length);
            for (int i = 0; i < clip.length; i++) {
                m.writeByte(clip[i]);
            }
            m.sendMessage();
            showMessage(Caption.voiceSentMessage);
        } catch (Exception e) {
            Utils.printlnException(e);
        } finally {
            if (m != null) {
                m.close();
            }
        }
    }

    private static void showMessage(String text) {
        MainScreen screen = DataCenter.gI().currentScreen;
        if (screen != null) {
            screen.showMessage(text, -1);
        }
    }

    /**
     * Whether there is something to record from. A desktop without a capture line for 16-bit mono
     * PCM at 8 kHz has none (libGDX then hands out a recorder that reads silence); other platforms
     * answer through newAudioRecorder.
     */
    static boolean hasMicrophone() {
        if (Gdx.app == null || Gdx.app.getType() != Application.ApplicationType.Desktop) {
            return true;
        }
        try {
            AudioFormat format = new AudioFormat(SAMPLE_RATE, 16, 1, true, false);
            return AudioSystem.isLineSupported(new DataLine.Info(TargetDataLine.class, format));
        } catch (Throwable e) {
            return false;
        }
    }
}
