/*
 * Fetches voice data by name, converts it to 16-bit samples and starts a separate thread to play
 * them, so run returns without waiting for playback. Missing data does nothing, and errors are
 * only logged.
 */
package valvonix.sg316;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

final class GoiRong_VoicePlayback implements Runnable {
	GoiRong_VoicePlayback(GameScreen screen, String voiceName) {
		this.screen = screen;
		this.voiceName = voiceName;
	}

	@Override
	public final void run() {
		try {
			byte[] data;
			if ((data = Utils.getVoice(this.voiceName)) != null) {
				// 16-bit little-endian PCM samples
				short[] samples = new short[data.length / 2];
				// Integer division drops an odd trailing byte, so 7 bytes yield 3 samples.
				ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(samples);
				AudioVoice voice = new AudioVoice(samples);
				(new Thread(new TPlayVoice(voice))).start();
			}
		} catch (Exception e) {
			Utils.printlnException(e);
		}

	}

	final GameScreen screen;
	final String voiceName;
}
