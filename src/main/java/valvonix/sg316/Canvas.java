/*
 * Base libGDX screen that sizes a y-down orthographic camera and a scaled viewport from the window
 * size and from zoom levels it stores in DataCenter, then drives a per-frame loop. Each render
 * runs update(true). That pass rebuilds the sprite batch on request, advances ticks and calls the
 * subclass's update. It also calls paint between batch begin and end, draws the task helper
 * pointer on top, disposes queued textures and stale images, and sleeps to pace frames; stage
 * actions and drawing follow. Input passes through a multiplexer to InputHander before the Stage.
 */
package valvonix.sg316;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.utils.ScissorStack;
import com.badlogic.gdx.utils.Scaling;
import com.badlogic.gdx.utils.viewport.FillViewport;
import com.badlogic.gdx.utils.viewport.Viewport;

import java.util.Vector;

public abstract class Canvas implements Screen {
	public Graphics graphics;
	public OrthographicCamera camera;
	public int width;
	public int height;
	public Viewport viewport;
	private InputMultiplexer input;
	public Stage stage;
	/**
	 * Textures added here are disposed at the end of the next update pass, on the render thread.
	 */
	public static Vector vecTexture = new Vector();
	/**
	 * Images added here are disposed once more than 10000 ms have passed since their lastUsedTime;
	 * the check runs on every update pass.
	 */
	public static Vector vecImage = new Vector();
	private boolean isPauseGame = false;
	/**
	 * Set to make the next update pass dispose the sprite batch and its shader; it is cleared as
	 * soon as it is seen.
	 */
	public static boolean resetGraphics = false;

	/**
	 * Any exception from create is printed and swallowed, so the screen can be left with a null
	 * viewport, stage or input.
	 */
	public Canvas() {
		try {
			create();
		} catch (Exception ex) {
			Utils.printlnException(ex);
		}
	}

	public final void create() {
		try {
			this.width = Gdx.graphics.getWidth();
			this.height = Gdx.graphics.getHeight();
			if (this.camera == null) {
				this.camera = new OrthographicCamera(width, height);
			}
			// yDown true puts the origin at the top left with y growing downward.
			this.camera.setToOrtho(true, this.width, this.height);
			if (graphics == null) {
				this.graphics = new Graphics(this);
			}
			// The zoom levels must be set before the viewport size below is computed from them.
			setZoomLevel();
			if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
				// Viewport size is width times game zoom over canvas zoom, less width modulo
				// canvas zoom. For example, 1920x1080 with game 3 and canvas 4 gives 1440 - 0 =
				// 1440 by 810 - 0 = 810.
				this.viewport = new mViewPort(Scaling.fill,
						this.width * DataCenter.gI().zoomLevelGame / DataCenter.gI().zoomLevelCanvas
								- this.width % DataCenter.gI().zoomLevelCanvas,
						this.height * DataCenter.gI().zoomLevelGame / DataCenter.gI().zoomLevelCanvas
								- this.height % DataCenter.gI().zoomLevelCanvas,
						this.camera);
			} else {
				this.viewport = new FillViewport(
						this.width * DataCenter.gI().zoomLevelGame / DataCenter.gI().zoomLevelCanvas
								- this.width % DataCenter.gI().zoomLevelCanvas,
						this.height * DataCenter.gI().zoomLevelGame / DataCenter.gI().zoomLevelCanvas
								- this.height % DataCenter.gI().zoomLevelCanvas,
						this.camera);
			}
			this.stage = new Stage(this.viewport, graphics.getSpriteBatch());
			this.input = new InputMultiplexer();
			// InputMultiplexer offers each event to processors in the order added, so the Stage
			// only sees events InputHander does not consume.
			this.input.addProcessor(new InputHander(this, 0, 0));
			this.input.addProcessor(stage);
			Gdx.input.setInputProcessor(input);
		} catch (Exception ex) {
			Utils.printlnException(ex);
		}
	}

	public final void setZoomLevel() {
		if (Gdx.app.getType() == Application.ApplicationType.Android
				|| Gdx.app.getType() == Application.ApplicationType.iOS) {// android va ios
			// Thresholds need both dimensions; 1920x1080 fails 1200 in height and gets 4 from the
			// 1280x960 branch.
			if (this.width >= 2560 && this.height >= 1440) {
				DataCenter.gI().zoomLevelGame = 6;
			} else if (this.width >= 1920 && this.height >= 1200) {
				DataCenter.gI().zoomLevelGame = 5;
			} else if (this.width >= 1280 && this.height >= 960) {
				DataCenter.gI().zoomLevelGame = 4;
			} else if (this.width >= 960 && this.height >= 720) {
				DataCenter.gI().zoomLevelGame = 3;
			} else if (this.width >= 640 && this.height >= 480) {
				DataCenter.gI().zoomLevelGame = 2;
			} else
				DataCenter.gI().zoomLevelGame = 1;
		} else {// desktop va html
			if (this.width >= 640 && this.height >= 480)
				DataCenter.gI().zoomLevelGame = 2;
			else
				DataCenter.gI().zoomLevelGame = 1;
		}
		{
			// When config flag 15 is set, the level drops by one but never below 1.
			if (mConfig.gI().readBoolean(15) && DataCenter.gI().zoomLevelGame > 1) {
				DataCenter.gI().zoomLevelGame -= 1;
			}
			// The canvas level keeps the screen-based value, while the game level may be lowered
			// below it by config byte 2.
			DataCenter.gI().zoomLevelCanvas = DataCenter.gI().zoomLevelGame;
			if (DataCenter.gI().zoomLevelCanvas == 3
					&& (mConfig.gI().readByte(2) == 0
							|| mConfig.gI().readByte(2) == 3)) {
				DataCenter.gI().zoomLevelGame = 2;
			} else {
				if (DataCenter.gI().zoomLevelCanvas == 4 || DataCenter.gI().zoomLevelCanvas == 5
						|| DataCenter.gI().zoomLevelCanvas == 6) {
					if (mConfig.gI().readByte(2) == 0) {
						DataCenter.gI().zoomLevelGame = 3;
					}
				}
			}
			// The game level is capped at 4 even when the canvas level is 5 or 6.
			if (DataCenter.gI().zoomLevelGame > 4) {
				DataCenter.gI().zoomLevelGame = 4;
			}
		}
	}

	/**
	 * Frames are counted and copied into fps once at least 1000 ms have passed, then the count
	 * restarts.
	 */
	private long startTime = System.currentTimeMillis();
	private int frameCount = 0;
	private static int fps = 0;

	private void update(boolean paint) {
		long last = System.currentTimeMillis();
		long now = System.currentTimeMillis();
		if (now - startTime >= 1000) {
			fps = frameCount;
			frameCount = 0;
			startTime = now;
		}
		frameCount++;
		try {
			Graphics g = this.graphics;
			if (resetGraphics) {
				resetGraphics = false;
				try {
					if (g.spriteBatch != null) {
						g.spriteBatch.getShader().dispose();
						g.spriteBatch.dispose();
						g.spriteBatch = null;
					}
					// The field is set to null before this call, and the projection is reapplied
					// to the batch it returns.
					g.getSpriteBatch().setProjectionMatrix(g.canvas.camera.combined);
				} catch (Exception ex) {
					Utils.printlnException(ex);
				}
			}
			DataCenter.gI().tick1++;
			DataCenter.gI().tick2++;
			this.camera.update();
			update();
			if (paint) {
				if (!Graphics.isCanvasSleep()) {
					Gdx.gl.glClearColor(0f, 0f, 0f, 1f);
					Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
					Gdx.gl.glEnable(GL20.GL_BLEND);

					// Line width follows the game zoom so lines scale with sprites.
					Gdx.gl20.glLineWidth(DataCenter.gI().zoomLevelGame);
					try {
						g.getSpriteBatch().setProjectionMatrix(g.canvas.camera.combined);
					} catch (Exception ex) {
						Utils.printlnException(ex);
					}
					try {
						g.getSpriteBatch().begin();
						g.getSpriteBatch().enableBlending();
					} catch (Exception ex) {
						Utils.printlnException(ex);
					}
					this.graphics.reset();
					// The clip starts as the full DataCenter area before the subclass paints.
					this.graphics.setClip(0, 0, DataCenter.gI().width, DataCenter.gI().height);
					paint(graphics);
					// The helper pointer is painted after paint so it sits above the game frame,
					// inside the same batch.
					paintTaskHelper(graphics);
					try {
						g.flushLayer = false;
						g.getSpriteBatch().end();
						if (g.isStopPaint()) {
						} else {
							g.getSpriteBatch().flush();
							ScissorStack.popScissors();
						}
					} catch (Exception ex) {
					}
				} else {
					Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
				}
			}
			// Textures are removed from the front and disposed until the queue is empty; a failure
			// is logged and the loop moves on.
			while (vecTexture.size() > 0) {
				try {
					Texture texture = (Texture) vecTexture.remove(0);
					texture.dispose();
				} catch (Exception e) {
					Utils.printlnError("khong xoa dc textures");
				}
			}
			// giai phong anh khong dung qua 10 giay
			for (int i = vecImage.size() - 1; i >= 0; i--) {
				try {
					Image image = ((Image) vecImage.get(i));
					// The loop walks backward, so removing an entry does not shift entries still
					// to be visited.
					if (last - image.lastUsedTime > 10000) {
						vecImage.remove(image);
						image.dispose();
					}
				} catch (Exception e) {
					Utils.printlnError("khong xoa dc textures");
				}
			}
		} catch (Exception e) {
			Utils.printlnException(e);
		}
		if (Session.tickSpeed > 0) {
			Session.tickSpeed--;
		}
		long fram = System.currentTimeMillis();
		tick++;
		// tick counts passes and restarts from 0 every 5000 ms.
		if (fram - Canvas.time > 5000) {
			Canvas.time = fram;
			Canvas.tick = 0;
		}
		// The frame is paced to 28 ms, then halved. A 8 ms pass sleeps (28-8)/2 = 10 ms; a 30 ms
		// pass clamps to 1, and integer halving gives 0.
		int sleepTime = 28 - (int) (fram - last);
		if (sleepTime <= 0) {
			sleepTime = 1;
		}
		sleepTime /= 2;
		Utils.sleep(sleepTime);
	}

	private static long time;
	private static int tick;

	@Override
	public void render(float delta) {
		try {
			update(true);
			// The delta is capped at 1/30 s so a long frame does not advance stage actions too
			// far.
			stage.act(Math.min(Gdx.graphics.getDeltaTime(), 1 / 30f));
			stage.draw();
		} catch (Exception ex) {
			Utils.printlnException(ex);
		}
	}

	public final int getWidth() {
		// When the two levels differ, the canvas level is the divisor. For example, 1920 with
		// canvas 4 and game 3 gives 480.
		return DataCenter.gI().zoomLevelGame != DataCenter.gI().zoomLevelCanvas
				? this.width / DataCenter.gI().zoomLevelCanvas : this.width / DataCenter.gI().zoomLevelGame;
	}

	public final int getHeight() {
		return DataCenter.gI().zoomLevelGame != DataCenter.gI().zoomLevelCanvas
				? this.height / DataCenter.gI().zoomLevelCanvas : this.height / DataCenter.gI().zoomLevelGame;
	}

	public abstract void update();

	public abstract void paint(Graphics g);

	public abstract void keyPressed(int i);

	public abstract void keyTyped(char i);

	public abstract void keyReleased(int i);

	public abstract void mouseDragged(int px, int py);

	public abstract void mousePressed(int px, int py);

	public abstract void mouseReleased(int px, int py);

	@Override
	public void show() {

	}

	@Override
	public void resize(int width, int height) {
		this.stage.getViewport().update(this.width, this.height, true);
	}

	@Override
	public void pause() {
		mSound sound = mSound.gI();
		sound.muted = true;
		sound.pauseAll();
		isPauseGame = true;
		if (Gdx.app.getType() == Application.ApplicationType.Desktop
				|| Gdx.app.getType() == Application.ApplicationType.iOS) {
			return;
		}
		// On platforms other than Desktop and iOS, a separate thread is started with this screen
		// while paused.
		Thread thread = new Thread(new GoiRong_PauseUpdater(this));
		thread.start();
	}

	/**
	 * These static helpers let package code read the private pause flag and run update(false),
	 * which skips painting.
	 */
	static boolean isPauseGame(Canvas canvas) {
		return canvas.isPauseGame;
	}

	static void updateWithoutPaint(Canvas canvas, boolean flag) {
		canvas.update(false);
	}

	@Override
	public void resume() {
		isPauseGame = false;
		mSound sound = mSound.gI();
		sound.muted = false;
		// musicPlaying is reset so playBgMusic starts the track again when config flag 1 is on.
		sound.musicPlaying = false;
		try {
			if (mConfig.gI().readBoolean(1)) {
				sound.playBgMusic();
			}
		} catch (Exception ex) {
			Utils.printlnException(ex);
		}
	}

	@Override
	public void hide() {
	}

	@Override
	public void dispose() {// xoa sound
		mSound sound = mSound.gI();
		sound.disposeSounds();
		sound.disposeMusic();
	}

	private void paintTaskHelper(Graphics g) {// task helper
		TaskHelperPoint com = DataCenter.gI().taskHelper;
		if (com.animating) {
			if (com.state == 2) {
				// While animating, the state steps upward. In state 2 the size shrinks by a sixth
				// per frame down to 65, then moves to 3; states 3 and 4 step to 5.
				com.size = com.size - com.size / 6;
				if (com.size < 65) {
					com.size = 65;
					com.state = 3;
				}
			} else if (com.state == 5) {
				com.size = com.size - com.size / 15;
				// In state 5 the size shrinks by a fifteenth per frame, and fade grows as it
				// falls. For example, size 61 gives fade 4/30, about 0.13, and alpha about 86.
				// Below 35 the animation stops and the state returns to 1.
				com.fade = ((float) (65 - com.size) / 30);
				if (com.size < 35) {
					com.size = 35;
					com.animating = false;
					com.state = 1;
				}
			} else {
				com.state++;
			}
		}
		com = DataCenter.gI().taskHelper;
		if (com.isShow()) {
			if (GameScreen.getInstance().isReady()) {
				GameScreen gameScreen = GameScreen.getInstance();
				// The pointer is hidden while a GoiRong_PopupMenu is open or a map is loading.
				if ((gameScreen.popupMenu == null || !(gameScreen.popupMenu instanceof GoiRong_PopupMenu))
						&& !gameScreen.isLoadingMap) {
					if (com.animating) {
						g.setAlpha((int) ((1 - com.fade) * 100));
						ImageCenter.drawImageScaled(g, 857, 0, com.x - com.size / 2, com.y - com.size / 2,
								com.size * DataCenter.gI().zoomLevelGame, com.size * DataCenter.gI().zoomLevelGame, 0, 0,
								50, 50, 0);
						// Alpha is restored to full so later drawing is not faded.
						g.colorA = 1f;
					}
					// The pointer shifts by one pixel for 3 of every 6 ticks.
					if (DataCenter.gI().tick1 % 6 >= 3) {
						ImageCenter.drawImage(g, 419, 0, com.x + 1, com.y + 1, 20);
					} else {
						ImageCenter.drawImage(g, 419, 0, com.x, com.y, 20);
					}
					if (ImageCenter.getImage(419) == ImageCenter.imgClean) {
						// no picture for the pointer: a plain square that the ring's box closes on
						int r = com.animating ? Math.max(6, com.size / 4) : 6;
						g.setImage(0xFFFFE040);
						// This covers 2r by 2r around the point, for example 32 by 32 at size 65
						// while animating or 12 by 12 otherwise; the next call covers 6 by 6.
						g.drawImagez(com.x - r, com.y - r, 2 * r, 2 * r);
						g.drawImage(com.x - 3, com.y - 3, 6, 6);
					}
				}
			}
		}
	}
}
