/*
 * A chat panel with no chatTabs, switched to tab 0 at once.
 */
package valvonix.sg316;

public final class GoiRong_SingleChatPanel extends GoiRong_ChatPanel {
	public GoiRong_SingleChatPanel(MainScreen mainScreen, int rank) {
		super(mainScreen, rank, new String[0]);
		setTabIndex(0);
	}
}
