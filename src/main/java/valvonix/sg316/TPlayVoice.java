package valvonix.sg316;

/**
 * Plays one voice clip on its own thread (the device blocks while it plays).
 */
public final class TPlayVoice implements Runnable {
    private final AudioVoice voice;

    public TPlayVoice(AudioVoice voice) {
        this.voice = voice;
    }

    @Override
    public void run() {
        this.voice.play();
    }
}
