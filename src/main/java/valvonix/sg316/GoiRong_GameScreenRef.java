/*
 * Holds a final reference to one GameScreen, set once at construction.
 */
package valvonix.sg316;

final class GoiRong_GameScreenRef {
	GoiRong_GameScreenRef(GameScreen b) {
		this.screen = b;
	}

	final GameScreen screen;
}
