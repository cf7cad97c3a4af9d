package valvonix.sg316;

import com.tgame.model.Caption;

/**
 * The map window (nav button 5656, bottom bar 1036): the map's name and where the player stands.
 */
public final class GoiRong_MapScreen extends GoiRong_TitledWindow {
    private final GameScreen game;

    public GoiRong_MapScreen(GameScreen screen) {
        super(screen, Caption.mapScreenTitle, 220, 120);
        this.game = screen;
    }

    public void update() {
        GoiRong_Player me = GoiRong_Player.getInstance();
        lines = new String[] {game.currentMapName, Caption.positionLabel + " " + me.posX + ", " + me.posY};
    }
}
