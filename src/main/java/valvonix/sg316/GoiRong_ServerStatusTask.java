package valvonix.sg316;

import com.tgame.model.Caption;

/**
 * Marks every server of the selected group online or offline by trying to connect to it.
 */
final class GoiRong_ServerStatusTask implements Runnable {
	final GoiRong_ServerList owner;

	// Background task to check server connectivity status
	GoiRong_ServerStatusTask(GoiRong_ServerList serverSelector) {
		this.owner = serverSelector;
	}

	@Override
	public final void run() {
		// Check connectivity for all servers in selected group
		ArrayServer group = GoiRong_ServerList.getServerGroups(this.owner)[GoiRong_ServerList.getServerMenu(this.owner).data.style];

		for (int j = 0; j < group.server.length; j++) {
			Server server;

			// Test connection and set status
			if (Utils.isConnectedServer((server = group.server[j]).ipServer, server.portServer)) {
				server.status = Caption.serverOnline;
			} else {
				server.status = Caption.serverOffline;
			}
		}
	}
}
