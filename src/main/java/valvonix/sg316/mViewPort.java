/*
 * Fits the world to the screen with the given Scaling, then places the result centred in the
 * window, or at a fixed x offset when one is set, and applies the camera.
 */
package valvonix.sg316;

import com.badlogic.gdx.utils.viewport.Viewport;

public final class mViewPort extends Viewport {
	private com.badlogic.gdx.utils.Scaling scaling;
	/**
	 * Horizontal screen offset used in place of centring when it is above zero.
	 */
	private int fixedX;

	public mViewPort(com.badlogic.gdx.utils.Scaling scale, float worldWidth, float worldHeight, com.badlogic.gdx.graphics.Camera camera) {
		this.scaling = scale;
		setWorldSize(worldWidth, worldHeight);
		setCamera(camera);
	}

	@Override
	public final void update(int screenWidth, int screenHeight, boolean centerCamera) {
		com.badlogic.gdx.math.Vector2 scaled = this.scaling.apply(getWorldWidth(), getWorldHeight(), screenWidth, screenHeight);
		// Rounded to whole pixels, because screen bounds are ints.
		int viewportWidth = Math.round(scaled.x);
		int viewportHeight = Math.round(scaled.y);
	

		// Centers the scaled world: 800x480 on a 1000x600 screen gives x 100
		// and y 60.
		int viewportX = (screenWidth - viewportWidth) / 2;
		int viewportY = (screenHeight - viewportHeight) / 2;
		
		// Only x is overridden; vertical centring is kept either way.
		if(fixedX>0)viewportX=fixedX;

		super.setScreenBounds(viewportX, viewportY, viewportWidth, viewportHeight);
		apply(centerCamera);
	}
	@Override
	public final void setScreenBounds(int screenX, int screenY, int screenWidth, int screenHeight) {
		super.setScreenBounds(screenX, screenY, screenWidth, screenHeight);
	}
}
