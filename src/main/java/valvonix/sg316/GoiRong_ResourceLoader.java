/*
 * Runs loading in a fixed order: fonts first, then data with the given force flag, then images and
 * sprites.
 */
package valvonix.sg316;

final class GoiRong_ResourceLoader implements Runnable {
	GoiRong_ResourceLoader(DataCenter d, boolean b) {
		this.data = d;
		this.force = b;
	}

	@Override
	public final void run() {
		mFont.createFont();
		this.data.loadData(this.force);
		ImageCenter.initImages();
		ImageCenter.initSprites();
	}

	final DataCenter data;
	final boolean force;
}
