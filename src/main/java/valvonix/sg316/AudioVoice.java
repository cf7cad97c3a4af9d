package valvonix.sg316;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.AudioDevice;
import com.badlogic.gdx.utils.Disposable;

public final class AudioVoice implements Disposable
{
	private static AudioVoice instance;
	
	private final int sampleRate = 8000;
	
	private final AudioDevice audioDevice;
	private final short[] samples;
	
	public AudioVoice(short[] samples)
	{
		// Each new instance replaces the one gI() returns; gI() is null before the first.
		instance = this;
		// 8000 Hz, mono.
		this.audioDevice = Gdx.audio.newAudioDevice(sampleRate, true);
		this.samples = samples;
	}
	
	public static AudioVoice gI() { return instance; }
	
	private static boolean playing;
	
	public static boolean isPlaying()
	{
		// The device cannot be asked in this libGDX, so every platform uses the flag.
		return playing;
	}
	
	public final void dispose()
	{
		try
		{
			// On iOS the device is not disposed here.
			if (Gdx.app.getType() != Application.ApplicationType.iOS)
			{
				playing = false;
				if (audioDevice != null)
					audioDevice.dispose();
			}
		}
		catch (Exception e) { }
	}

	/** Plays the whole clip (blocking: run it on its own thread), then frees the device. */
	public final void play()
	{
		try
		{
			playing = true;
			if (audioDevice != null)
				audioDevice.writeSamples(samples, 0, samples.length);
		}
		catch (Exception e)
		{
			Utils.printlnException(e);
		}
		finally
		{
			dispose();
		}
	}
}
