package valvonix.sg316;

import com.tgame.model.Caption;

/**
 * The map window (nav button 5656, bottom bar 1036): the map's name, where the player stands and
 * who else is on the map.
 */
public final class GoiRong_MapScreen extends GoiRong_TitledWindow {
    private final GameScreen game;

    public GoiRong_MapScreen(GameScreen screen) {
        super(screen, Caption.mapScreenTitle, 240, 140);
        this.game = screen;
    }

    public void update() {
        GoiRong_Player me = GoiRong_Player.getInstance();
        StringBuffer npcs = new StringBuffer();
        for (int i = 0; i < game.vNpc.size(); i++) {
            npcs.append(i == 0 ? "" : ", ").append(((Npc) game.vNpc.elementAt(i)).name());
        }
        lines = new String[] {game.currentMapName, Caption.positionLabel + " " + me.posX + ", " + me.posY,
                Caption.mapNpcsLabel + " " + npcs, Caption.mapMobsLabel + " " + game.vMob.size(),
                Caption.mapPlayersLabel + " " + game.vCharInMap.size()};
    }
}
