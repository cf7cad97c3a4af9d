/*
 * Holds the game's sound effects and music in one lazily created shared object. Each asset is
 * loaded the same way: its internal file is read, its bytes are passed through Utils.b, Binary
 * writes them out as an mp3, libGDX opens that written copy, and the written files are then
 * deleted. The clip methods each pick a slot and play it through playSound or playSoundVolume,
 * which lower the volume while AudioVoice is playing. Music is chosen by an id that flows through
 * update, selectMusic and setMusicEnabled, and the play methods return early while muted is set.
 */
package valvonix.sg316;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;

public final class mSound {
	/**
	 * Created on the first gI or getInstance call and reused after that.
	 */
	private static mSound instance;
	public boolean muted;
	/**
	 * Clip slots indexed by asset number. A slot stays null when its file failed to load or when
	 * sound is off, and every play and stop path checks for null first.
	 */
	public Sound[] sounds;
	private Music bgMusic;
	private Music fieldMusic;
	public Music loopMusic;
	/**
	 * Id of the selected music. It starts at -2, so the first update(-1) sees a different id and
	 * loads track 0.
	 */
	private int soundId;
	public int musicId;
	/**
	 * Shared by loop and field music: while it is true, neither playLoopMusic nor playFieldMusic
	 * starts playback.
	 */
	boolean musicPlaying;
	/**
	 * Set when field music is paused, so a second pauseFieldMusic does nothing until a play call
	 * clears it.
	 */
	private boolean paused;
	public boolean enabled;

	public static mSound gI() {
		if (instance == null) {
			instance = new mSound();
		}
		return instance;
	}

	public final void setEnabled(boolean i) {
		this.enabled = i;
	}

	public final void pauseAll() {
		try {
			// Cleared first because pauseFieldMusic skips its work when paused is already true;
			// without this the field track could keep playing.
			this.paused = false;
			for (int i = 0; i < this.sounds.length; i++) {
				if (this.sounds[i] != null) {
					this.sounds[i].pause();
				}
			}
			pauseBgMusic();
			pauseFieldMusic();
			pauseLoopMusic();
		} catch (Exception ex) {
			Utils.printlnException(ex);
		}
	}

	public final void pauseBgMusic() {
		if (this.bgMusic != null)
			this.bgMusic.pause();
	}

	public final void pauseFieldMusic() {
		if ((this.fieldMusic == null) || (this.paused))
			return;
		this.fieldMusic.pause();
		this.musicPlaying = false;
		this.paused = true;
	}

	public final void pauseLoopMusic() {
		if (this.loopMusic != null)
			this.loopMusic.pause();
	}

	public void playSound(com.badlogic.gdx.audio.Sound si) {
		try {
			if (si != null) {
				// play returns the id of the new instance, so only that playback gets the volume:
				// 1.0, or 0.4 while AudioVoice is playing.
				si.setVolume(si.play(), sfxVolume());
			}
		} catch (Exception ex) {
			Utils.printlnException(ex);
		}
	}

	public void playSoundVolume(com.badlogic.gdx.audio.Sound si, float f) {
		try {
			if (si != null) {
				// The given level is scaled by duckVolume; for example 0.7 becomes 0.28 while
				// AudioVoice is playing.
				si.setVolume(si.play(), duckVolume(f));
			}
		} catch (Exception ex) {
			Utils.printlnException(ex);
		}
	}

	private static float sfxVolume() {
		if ((AudioVoice.gI() != null)
				&& ((AudioVoice.isPlaying())))
			return 0.4F;
		return 1.0F;
	}

	/**
	 * Uses the same condition as sfxVolume, but scales the given level instead of replacing it.
	 */
	private static float duckVolume(float paramFloat) {
		if ((AudioVoice.gI() != null)
				&& ((AudioVoice.isPlaying())))
			return paramFloat * 0.4F;
		return paramFloat;
	}

	public mSound() {
		this.muted = false;
		this.sounds = new com.badlogic.gdx.audio.Sound[70];
		this.soundId = -2;
		this.musicId = -1;
		// Config slot 0 holds the sound flag and slot 1 the music flag. Both reads load their
		// assets at once.
		setSoundEnabled(mConfig.gI().readBoolean(0));
		setMusicEnabled(mConfig.gI().readBoolean(1));
	}

	/**
	 * Disposes and clears every loaded clip, so that a reload or a disable leaves no old handles
	 * behind.
	 */
	void disposeSounds() {
		try {
			for (int i = 0; i < this.sounds.length; i++) {
				if (this.sounds[i] != null) {
					this.sounds[i].dispose();
					this.sounds[i] = null;
				}
			}
		} catch (Exception ex) {
			Utils.printlnException(ex);
		}
	}

	/**
	 * Releases the background, field and loop tracks. Each one is nulled so that later play calls
	 * find no track.
	 */
	void disposeMusic() {
		try {
			if (this.bgMusic != null) {
				this.bgMusic.dispose();
				this.bgMusic = null;
			}
			if (this.fieldMusic != null) {
				this.fieldMusic.dispose();
				this.fieldMusic = null;
			}
			disposeLoopMusic();
		} catch (Exception ex) {
			Utils.printlnException(ex);
		}
	}

	public void disposeLoopMusic() {
		try {
			if (this.loopMusic != null) {
				this.loopMusic.dispose();
				this.loopMusic = null;
			}
		} catch (Exception ex) {
			Utils.printlnException(ex);
		}
	}

	/**
	 * With the same id as before, the current background track restarts and the pause and playing
	 * flags are reset. With a new id, setMusicEnabled reloads the track using the stored music
	 * flag.
	 */
	public final void selectMusic(int i) {
		try {
			if (!this.muted) {
				boolean flag = this.soundId != i;
				// Stored before setMusicEnabled runs, because that method reads soundId to pick
				// the track.
				this.soundId = i;
				if (!flag) {
					playBgMusic();
					this.paused = false;
					this.musicPlaying = false;
				} else {
					setMusicEnabled(mConfig.gI().readBoolean(1));
				}
			}
		} catch (Exception ex) {
			Utils.printlnException(ex);
		}
	}

	/**
	 * Saves the flag and drops all clips. When the flag is on, it then tries each slot from
	 * sound/0 to sound/69; when it is off, every slot stays null.
	 */
	public final void setSoundEnabled(boolean flag) {
		try {
			int i = 0;
			mConfig.gI().writeBoolean(0, flag);

			disposeSounds();

			if (flag) {
				for (i = 0; i < this.sounds.length; i++) {
					String n = "" + i;
					try {
						// A missing or unreadable asset throws here, and the empty catch leaves
						// that slot null, so one bad file does not stop the remaining slots from
						// loading.
						byte[] buf = Utils.b(Utils.internal("sound/" + n).readBytes());
						Binary.write("sound" + i, buf, "mp3");
						this.sounds[i] = Gdx.audio.newSound(Utils.external(Binary.path + "sound" + i + ".mp3"));
					} catch (Exception e) {
					}
				}
				// Removes the written sound files once every slot has been opened.
				Binary.deleteWithNameStart("sound");
			}
		} catch (Exception ex) {
			Utils.printlnException(ex);
		}
	}

	/**
	 * Saves the flag and tears down the current music before deciding whether to load a new track.
	 */
	public final void setMusicEnabled(boolean flag) {
		try {
			mConfig.gI().writeBoolean(1, flag);
			this.musicId = -1;
			disposeMusic();

			if (flag) {
				byte i = -1;

				// Maps the selected music id to a track number; for example, id 74 gives track 4
				// and id -1 gives track 0. Ids that are not listed return at once, which leaves no
				// background music and skips the cleanup and the play call below.
				switch (this.soundId) {
				case -1:
					i = 0;
					break;
				case 86:
					i = 34;
					break;
				case 64:
				case 74:
				case 77:
					i = 4;
					break;
				case 62:
				case 63:
					i = 5;
					break;
				case 69:
					i = 6;
					break;
				case 65:
				case 76:
					i = 7;
					break;
				case 68:
					i = 8;
					break;
				case 57:
				case 75:
				case 82:
				case 83:
					i = 9;
					break;
				case 60:
				case 66:
					i = 10;
					break;
				case 59:
					i = 12;
					break;
				case 80:
				case 81:
					i = 13;
					break;
				case 55:
					i = 14;
					break;
				case 73:
				case 88:
					i = 15;
					break;
				case 78:
					i = 16;
					break;
				case 61:
				case 79:
				case 87:
					i = 17;
					break;
				case 71:
				case 84:
					i = 18;
					break;
				case 70:
				case 72:
					i = 19;
					break;
				case 85:
					i = 1;
					break;
				case 56:
					i = 30;
					break;
				case 16:
				case 17:
				case 18:
				case 19:
					i = 29;
					break;
				case 53:
				case 67:
					i = 32;
					break;
				case 54:
					i = 33;
					break;
				case 47:
				case 48:
				case 49:
				case 50:
					i = 31;
					break;
				default:
					return;
				}

				// A missing track file leaves bgMusic null, so the playBgMusic call below then
				// does nothing.
				if (i >= 0 && Utils.internal("music/" + i).exists()) {
					byte[] buf = Utils.b(Utils.internal("music/" + i).readBytes());
					Binary.write("music" + i, buf, "mp3");
					this.bgMusic = Gdx.audio.newMusic(Utils.external(Binary.path + "music" + i + ".mp3"));
				}
				Binary.deleteWithNameStart("music");

				playBgMusic();
			}
		} catch (Exception ex) {
			Utils.printlnException(ex);
		}
	}

	/**
	 * Loops the background track at 0.7, or at 0.28 while AudioVoice is playing. The volume is set
	 * only when playback starts.
	 */
	public final void playBgMusic() {
		if (this.muted)
			return;
		try {
			if (this.bgMusic != null) {
				float f = duckVolume(0.7F);
				this.bgMusic.setVolume(f);
				this.bgMusic.setLooping(true);
				this.bgMusic.play();
			}
		} catch (Exception ex) {
			Utils.printlnException(ex);
		}
	}

	/**
	 * Starts the loop track at clip volume. The musicPlaying check keeps a second call from
	 * restarting it.
	 */
	public final void playLoopMusic() {
		if (this.muted)
			return;
		try {
			if ((this.loopMusic != null) && (!this.musicPlaying)) {
				float f = sfxVolume();
				this.loopMusic.setVolume(f);
				this.loopMusic.setLooping(true);
				this.loopMusic.play();
				this.musicPlaying = true;
				this.paused = false;
			}
		} catch (Exception ex) {
			Utils.printlnException(ex);
		}
	}

	public final void playFieldMusic() {
		if (this.muted)
			return;
		try {
			if ((this.fieldMusic != null) && (!this.musicPlaying)) {
				// Id 69 plays the field track at full clip volume. Other ids use 0.6, which is
				// ducked to 0.24 while AudioVoice is playing.
				if (this.soundId == 69) {
					float f = sfxVolume();
					this.fieldMusic.setVolume(f);
				} else {
					float f = duckVolume(0.6F);
					this.fieldMusic.setVolume(f);
				}
				this.fieldMusic.setLooping(true);
				this.fieldMusic.play();
				this.musicPlaying = true;
				this.paused = false;
			}
		} catch (Exception ex) {
			Utils.printlnException(ex);
		}
	}

	public final void playClip16() {
		if (this.muted)
			return;
		playSound(this.sounds[16]);
	}

	/**
	 * Plays slot 20 at a fixed 0.5 before ducking.
	 */
	public final void playClip20(float f) {
		if (this.muted) {
			return;
		}
		playSoundVolume(this.sounds[20], 0.5F);
	}

	public final void playClip37() {
		// Also skipped whenever DataCenter.l() returns true.
		if ((this.muted) || (DataCenter.l()))
			return;
		playSound(this.sounds[37]);
	}

	/**
	 * Always stops slot 36 first. A true flag only stops it; a false flag starts it again from the
	 * beginning.
	 */
	public final void playClip36(boolean flag) {
		if ((this.muted) || (DataCenter.l()))
			return;
		stopClip36();
		if (!flag)
			playSound(this.sounds[36]);
	}

	public final void stopClip36() {
		if (this.muted)
			return;
		try {
			if (this.sounds[36] != null)
				this.sounds[36].stop();
		} catch (Exception ex) {
			Utils.printlnException(ex);
		}
	}

	public final void playClip17(float f) {
		if (this.muted) {
			return;
		}
		gI().stopClip13();
		// While the player is transformed, slot 64 plays instead of the usual clip. Clip 13 is
		// stopped first in both cases.
		if (GoiRong_Player.getInstance().transformForm != null)
			playSoundVolume(this.sounds[64], 0.7F);
		else
			playSoundVolume(this.sounds[17], 0.7F);
	}

	/**
	 * Uses the same slot 64 substitution as playClip17, with slot 3 as the usual clip.
	 */
	public final void playClip3(float f) {
		if (this.muted) {
			return;
		}
		gI().stopClip13();
		if (GoiRong_Player.getInstance().transformForm != null)
			playSoundVolume(this.sounds[64], 0.7F);
		else
			playSoundVolume(this.sounds[3], 0.7F);
	}

	public final void playClip67() {
		if (this.muted) {
			return;
		}
		playSoundVolume(this.sounds[67], 0.2F);
	}

	/**
	 * Stops slot 38 before playing slot 40 at the given level, so the two never overlap.
	 */
	public final void playClip40(float f) {
		if (this.muted) {
			return;
		}
		if (this.sounds[38] != null)
			this.sounds[38].stop();
		playSoundVolume(this.sounds[40], f);
	}

	public final void playClip38(float f) {
		if (this.muted)
			return;
		playSoundVolume(this.sounds[38], f);
	}

	public final void playClip39(float f) {
		if (this.muted)
			return;
		playSoundVolume(this.sounds[39], f);
	}

	/**
	 * Plays slot 13 at a fixed 0.2 before ducking.
	 */
	public final void playClip13(float f) {
		if (this.muted) {
			return;
		}
		playSoundVolume(this.sounds[13], 0.2F);
	}

	public final void stopClip13() {
		if (this.muted)
			return;
		try {
			if (this.sounds[13] != null)
				this.sounds[13].stop();
		} catch (Exception ex) {
			Utils.printlnException(ex);
		}
	}

	/**
	 * A true flag plays slot 71 and a false flag plays slot 13, both at 0.2 before ducking.
	 */
	public final void playClip71Or13(float f, boolean flag) {
		if (this.muted) {
			return;
		}
		if (flag)
			playSoundVolume(this.sounds[71], 0.2F);
		else {
			playSoundVolume(this.sounds[13], 0.2F);
		}
	}

	/**
	 * Picks a clip slot from d, and several values share slot 50. For example, d 39 or 8 gives
	 * slot 41, while any unlisted value falls back to slot 8.
	 */
	public final void playEvent(int c, int d, boolean flag) {
		if (this.muted)
			return;
		com.badlogic.gdx.audio.Sound si = null;
		switch (d) {
		case 59:
			si = this.sounds[56];
			break;
		case 47:
		case 48:
			si = this.sounds[50];
			break;
		case 21:
			si = this.sounds[50];
			break;
		case 9:
			si = this.sounds[4];
			break;
		case 15:
			si = this.sounds[50];
			break;
		case 46:
			si = this.sounds[50];
			break;
		case 10:
			si = this.sounds[50];
			break;
		case 17:
			si = this.sounds[45];
			break;
		case 12:
			si = this.sounds[44];
			break;
		case 33:
			si = this.sounds[33];
			break;
		case 14:
			si = this.sounds[46];
			break;
		case 2:
			si = this.sounds[34];
			break;
		case 39:
		case 8:
			si = this.sounds[41];
			break;
		case 4:
			si = this.sounds[43];
			break;
		case 11:
			si = this.sounds[42];
			break;
		case 6:
			si = this.sounds[23];
			break;
		case 0:
			si = this.sounds[26];
			break;
		case 3:
			si = this.sounds[35];
			break;
		case 22:
			si = this.sounds[49];
			break;
		case 31:
		case 34:
			si = this.sounds[32];
			break;
		case 35:
		case 36:
		case 32:
			si = this.sounds[31];
			break;
		case 5:
			si = this.sounds[29];
			break;
		case 45:
			si = this.sounds[28];
			break;
		case 18:
			si = this.sounds[47];
			break;
		case 42:
			si = this.sounds[24];
			break;
		case 71:
			si = this.sounds[27];
			break;
		case 38:
			si = this.sounds[58];
			break;
		case 40:
		case 41:
			si = this.sounds[50];
			break;
		case 37:
			si = this.sounds[57];
			break;
		case 43:
			si = this.sounds[60];
			break;
		case 58:
		case 87:
			si = this.sounds[61];
			break;
		case 44:
			si = this.sounds[59];
			break;
		case 49:
			si = this.sounds[51];
			break;
		case 23:
			si = this.sounds[52];
			break;
		case 20:
			si = this.sounds[48];
			break;
		case 55:
			si = this.sounds[54];
			break;
		case 57:
			si = this.sounds[55];
			break;
		default:
			si = this.sounds[8];
		}

		try {
			// A slot that failed to load plays nothing.
			if (si == null) {
				return;
			}
			// A false flag plays at 0.3, or 0.12 while AudioVoice is playing. A true flag plays at
			// full clip volume.
			if (!flag) {
				float f = 0.3F;
				playSoundVolume(si, f);
			} else {
				playSound(si);
			}
		} catch (Exception ex) {
			Utils.printlnException(ex);
		}
	}

	public final void playClip0() {
		if (this.muted)
			return;
		playSound(this.sounds[0]);
	}

	public final void playClip12() {
		if (this.muted)
			return;
		playSound(this.sounds[12]);
	}

	public final void playClip2() {
		if (this.muted)
			return;
		playSound(this.sounds[2]);
	}

	public final void playClip1() {
		if (this.muted)
			return;
		// Stops both slot 1 and slot 5, so only the newly started clip of the pair is heard.
		try {
			if (this.sounds[1] != null)
				this.sounds[1].stop();
			if (this.sounds[5] != null)
				this.sounds[5].stop();
			playSound(this.sounds[1]);
		} catch (Exception ex) {
			Utils.printlnException(ex);
		}
	}

	/**
	 * Works like playClip1 but starts slot 5 instead.
	 */
	public final void playClip5() {
		if (this.muted)
			return;
		try {
			if (this.sounds[1] != null)
				this.sounds[1].stop();
			if (this.sounds[5] != null)
				this.sounds[5].stop();
			playSound(this.sounds[5]);
		} catch (Exception ex) {
			Utils.printlnException(ex);
		}
	}

	public final void playClip18() {
		if (this.muted)
			return;
		playSound(this.sounds[18]);
	}

	public final void playClip19() {
		if (this.muted)
			return;
		playSound(this.sounds[19]);
	}

	public final void playClip7() {
		if (this.muted)
			return;
		playSound(this.sounds[7]);
	}

	public static mSound getInstance() {
		return gI();
	}

	/** Click of a button or a list entry. */
	public final void playClick() {
		playClip16();
	}

	/** Chime when a choice is confirmed. */
	public final void playConfirm() {
		playClip2();
	}

	/** Switching between the character list and character creation. */
	public final void playSwitch() {
		playClip7();
	}

	/**
	 * Character select music: the menu track, and over it the looping creation sound while a
	 * character is being created.
	 */
	public final void playMusic(boolean creating) {
		// update reloads only when the id changes, so repeated calls keep the menu track running.
		update(-1);
		if (creating) {
			playLoopMusic();
		} else {
			stopLoop();
		}
	}

	public final void stopLoop() {
		try {
			if (this.loopMusic != null) {
				this.loopMusic.stop();
			}
			// Cleared even when there is no loop track, so that field or loop music can start
			// again.
			this.musicPlaying = false;
		} catch (Exception ex) {
			Utils.printlnException(ex);
		}
	}

	/** Keeps the track of music id playing; a different id switches to it. */
	public final void update(int id) {
		// An equal id does nothing here, so the restart branch in selectMusic is never reached
		// through update.
		if (this.soundId != id) {
			selectMusic(id);
		}
	}
}
