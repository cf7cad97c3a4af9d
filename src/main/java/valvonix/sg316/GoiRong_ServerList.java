package valvonix.sg316;

import com.tgame.model.Caption;

import java.util.Vector;

/**
 * Popup listing server groups. Entry 0 is a "Recent" group built here; the rest copy DataCenter's
 * groups in reverse order. The index selected in serverMenu (data.style) picks both the group and
 * its row list.
 */
public final class GoiRong_ServerList extends UIScreen {
	private int selectedServer;
	private GoiRong_ScrollView serverRows[]; // One list per server group
	private ArrayServer serverGroups[]; // All server groups including "Recent" group
	private GoiRong_TabList serverMenu; // Server group selector menu
	private int connectDelay;

	public GoiRong_ServerList(Server myServer, MainScreen screen, int funcType) {
		// Never used as an index before it is overwritten: the countdown that reads it starts only
		// when a row is pressed, which also sets this field.
		this.selectedServer = 1005;
		this.screen = screen;
		show(300, 215);
		// The incoming argument is discarded; this holds the current server so it can be written
		// back to DataCenter once the recent group is built.
		myServer = DataCenter.gI().currentServer;

		// Build server groups array with "Recent" group as first entry
		this.serverGroups = new ArrayServer[DataCenter.gI().arrayServer.length + 1];
		// Index 0 is reserved for the recent group, so 3 source groups give 4 entries.
		this.serverGroups[0] = new ArrayServer();
		this.serverGroups[0].name = Caption.recentServers;

		Vector recentServers = new Vector();

		// Any exception ends the scan early: a missing record, a value without ":" or a bad port
		// number. Servers collected so far are kept, and the current server is still added after
		// the block.
		try {
			// Load last connected server
			String lLoadRMS = Binary.readUTF("arr_server");
			// Expected form is "host:port"; part 0 is matched ignoring case, part 1 is parsed as
			// the port.
			String[] lastServerConfig = lLoadRMS.split(":");
			Vector remainingServers = new Vector();

			// Categorize servers into: last connected and remaining ones
			int groupIdx = 0;
			while (groupIdx < DataCenter.gI().arrayServer.length) {
				int serverIdx = 0;
				while (serverIdx < DataCenter.gI().arrayServer[groupIdx].server.length) {
					Server currentServer;
					if ((currentServer = DataCenter.gI().arrayServer[groupIdx].server[serverIdx]).ipServer.toLowerCase()
							.equals(lastServerConfig[0].toLowerCase())
							&& currentServer.portServer == Integer.parseInt(lastServerConfig[1])) {
						// Found last connected server - add to recent list
						Server recentServerClone;
						(recentServerClone = currentServer.clonez()).message = currentServer.message = Caption.serverMessages[0];
						// Matches are collected before any other server, so the last-connected
						// server comes first in the recent group.
						addServerUnique(recentServers, recentServerClone);
					} else {
						// Keep servers whose message is one of the known server messages
						for (int m = 0; m < Caption.serverMessages.length; m++) {
							// The message is upper-cased before comparing, so serverMessages
							// entries must be upper case to match.
							if (currentServer.message.toUpperCase().equals(Caption.serverMessages[m])) {
								currentServer = currentServer.clonez();
								remainingServers.add(currentServer);
								break;
							}
						}
					}
					serverIdx++;
				}
				groupIdx++;
			}

			// Add the extra server kept by DataCenter
			if (DataCenter.gI().uiButton3 != null) {
				// Added after the scan, so it ranks behind every server found in the groups.
				remainingServers.add(DataCenter.gI().uiButton3);
			}

			// Append the remaining servers to the recent group
			for (int i = 0; i < remainingServers.size(); i++) {
				// Duplicates by host and port are dropped, so a server listed in several groups
				// appears once.
				addServerUnique(recentServers, (Server) remainingServers.get(i));
			}
		} catch (Exception e) {
		}

		// Ensure current server is included in recent group
		if (DataCenter.gI().currentServer != null) {
			Server currentClone = DataCenter.gI().currentServer.clonez();
			addServerUnique(recentServers, currentClone);
		}

		DataCenter.gI().currentServer = myServer;

		// Fill recent group
		this.serverGroups[0].server = new Server[recentServers.size()];
		for (int i = 0; i < recentServers.size(); i++) {
			this.serverGroups[0].server[i] = (Server) recentServers.get(i);
		}

		// Copy remaining server groups in reverse order
		for (int groupIdx = 0; groupIdx < DataCenter.gI().arrayServer.length; groupIdx++) {
			// Group i+1 takes source group n-1-i, and servers are reversed too: groups A,B,C
			// become Recent,C,B,A. The copied entries are the same Server objects DataCenter
			// holds, so status written to them shows there too.
			ArrayServer sourceGroup = DataCenter.gI().arrayServer[DataCenter.gI().arrayServer.length - 1 - groupIdx];
			this.serverGroups[groupIdx + 1] = new ArrayServer();
			this.serverGroups[groupIdx + 1].name = sourceGroup.name;
			this.serverGroups[groupIdx + 1].server = new Server[sourceGroup.server.length];

			for (int i = 0; i < sourceGroup.server.length; i++) {
				this.serverGroups[groupIdx + 1].server[i] = sourceGroup.server[sourceGroup.server.length - 1 - i];
			}
		}

		// Create server group selector menu
		String[] groupNames = new String[this.serverGroups.length];
		for (int i = 0; i < this.serverGroups.length; i++) {
			groupNames[i] = this.serverGroups[i].name;
		}

		GoiRong_MenuData menuData;
		(menuData = new GoiRong_MenuData(1001)).lines = groupNames;
		this.serverMenu = new GoiRong_TabList(menuData, this.width, 1, getContentY() - 3, 87,
				this.getContentHeight() + 6, 33, this);

		// Initialize server lists for each group
		this.serverRows = new GoiRong_ScrollView[this.serverMenu.data.lines.length];
		int groupIdx = 0;
		while (groupIdx < this.serverGroups.length) {
			GoiRong_TabList sm;
			// Each row list sits 8 px right of the side menu and has one row per server of its
			// group.
			this.serverRows[groupIdx] = new GoiRong_ScrollView((byte) 1, (sm = this.serverMenu).posX + sm.width + 8,
					this.getContentY() + 10, this.width - 110, 162, 27, this.serverGroups[groupIdx].server.length);
			groupIdx++;
		}

		// Load server status for current group
		loadServerStatus();
	}

	// Add server to vector if not already present
	private static void addServerUnique(Vector servers, Server server) {
		for (int i = 0; i < servers.size(); i++) {
			if (((Server) servers.get(i)).ipServer.equals(server.ipServer)
					&& ((Server) servers.get(i)).portServer == server.portServer) {
				return;
			}
		}
		servers.add(server);
	}

	@Override
	public final void paint(Graphics g) {
		// Paint window frame
		paintFrame(g, this.posX, this.posY, this.width, this.height, Caption.serverListTitle, (byte) 2,
				this.hasHeader);

		boolean isActive = true;

		// Paint server group selector menu
		Graphics g2 = g;
		GoiRong_TabList menu = this.serverMenu;
		// Saved so the translation can be restored once the side menu is painted.
		int savedX = g.translateX;
		int savedY = g.translateY;
		menu.applyOffset(g, menu.screen.posX + menu.posX, menu.screen.posY + menu.posY);

		// The static path is used only when the header is off and all lines fit in height - 20.
		// The reset below uses the opposite test, so it runs only after the scrolling path.
		if (!menu.header.enabled && menu.data.lines.length * menu.grid.itemSize <= menu.height - 20) {
			// Static list (no scrolling needed)
			menu.grid.paintClippedAt(g, menu.screen.posX + menu.posX, menu.screen.posY + menu.posY, menu.grid.width + 6,
					menu.grid.height);
		} else {
			// Scrollable list
			menu.grid.paintClipped(g, menu.screen.posX + menu.posX, menu.screen.posY + menu.posY, menu.grid.width + 6,
					menu.grid.height);
		}

		// Paint each group button (skip flagged ones)
		for (int gi = 0; gi < menu.data.lines.length; gi++) {
			// Entries flagged in selected are neither painted nor selectable.
			if (menu.grid.isIndexVisible(gi) && !menu.selected[gi]) {
				int centerY = gi * menu.grid.itemSize + menu.grid.itemSize / 2;

				// Paint button background (highlight if current group)
				if (gi == menu.data.style) {
					g2.setColor(-7812062);
					menu.drawFrame(g2, 2, gi * menu.grid.itemSize + 2, menu.grid.width - 4, menu.grid.itemSize - 4, 7, 3, 4, 1, 1);
					g2.cleanColor();
					menu.drawFrame(g2, 2, gi * menu.grid.itemSize + 2, menu.grid.width - 4, menu.grid.itemSize - 4, 0, 3, 4, 1, 1);
				} else {
					menu.drawFrame(g2, 2, gi * menu.grid.itemSize + 2, menu.grid.width - 4, menu.grid.itemSize - 4, 7, 3, 4, 1, 1);
				}

				// Adjust text position for multi-line text
				int textOffset = menu.wrappedLines[gi].length >= 2 ? -5 : 0;
				for (int lineIdx = 0; lineIdx < menu.wrappedLines[gi].length; lineIdx++) {
					if (gi == menu.data.style) {
						// Current group - yellow text
						mFont.drawString(mFont.titleFont, g2, menu.wrappedLines[gi][lineIdx], menu.grid.width / 2,
								centerY + textOffset + lineIdx * 10 - 1, 2, -2560, 0);
					} else if (menu.grid.hoverIndex == gi) {
						// Hovered button - yellow text shifted by one pixel
						mFont.drawString(mFont.titleFont, g2, menu.wrappedLines[gi][lineIdx], menu.grid.width / 2 + 1,
								centerY + textOffset + lineIdx * 10 - 1 + 1, 2, -2560, 0);
					} else {
						// Normal button - white text
						mFont.drawString(mFont.titleFont, g2, menu.wrappedLines[gi][lineIdx], menu.grid.width / 2,
								centerY + textOffset + lineIdx * 10 - 1, 2, -1, 0);
					}
				}

				// Paint expansion indicator if expanded
				if (menu.expanded[gi]) {
					ImageCenter.drawImage(g2, 713, 0, menu.header.getIndicatorX(gi) - 8, centerY - 4, 0);
				}
			}
		}

		// Reset clipping and restore position
		if (menu.header.enabled || menu.data.lines.length * menu.grid.itemSize > menu.height - 20) {
			menu.applyOffset(g2, 0, 0);
			g2.setClip(0, 0, DataCenter.gI().width, DataCenter.gI().height);
		}
		menu.applyOffset(g2, savedX, savedY);

		// Paint server list for current group
		this.serverMenu.applyOffset(g, this.posX, this.posY);
		paintObject(g, this.serverRows[this.serverMenu.data.style]);

		for (int serverIdx = 0; serverIdx < this.serverRows[this.serverMenu.data.style].itemCount; serverIdx++) {
			// Highlight pressed server
			if (serverIdx == this.serverRows[this.serverMenu.data.style].pressedIndex) {
				// Only the pressed row is tinted; the tint is cleared right after its frame so
				// later rows keep normal colors.
				g.setColor(-48128);
			}

			// Paint server row background
			drawFrame(g, 0, serverIdx * this.serverRows[this.serverMenu.data.style].itemSize,
					this.serverRows[this.serverMenu.data.style].width,
					this.serverRows[this.serverMenu.data.style].itemSize - 1, 46, 22, 23, 1, 1);

			if (serverIdx == this.serverRows[this.serverMenu.data.style].pressedIndex) {
				g.cleanColor();
			}

			// Paint server name
			String serverName = this.serverGroups[this.serverMenu.data.style].server[serverIdx].getName();
			if (serverIdx == this.serverRows[this.serverMenu.data.style].hoverIndex) {
				mFont.drawString(mFont.normalFont, g, serverName, 16,
						1 + serverIdx * this.serverRows[this.serverMenu.data.style].itemSize
								+ this.serverRows[this.serverMenu.data.style].itemSize / 2,
						0, -1);
			} else {
				mFont.drawString(mFont.normalFont, g, serverName, 15,
						serverIdx * this.serverRows[this.serverMenu.data.style].itemSize
								+ this.serverRows[this.serverMenu.data.style].itemSize / 2,
						0, -1);
			}

			// Paint server status message with color coding
			int statusType = 0;
			// The color is picked by the index of the message in serverMessages. A message with no
			// match draws nothing, and indexes past 2 keep the default color.
			while (statusType < Caption.serverMessages.length) {
				if (!this.serverGroups[this.serverMenu.data.style].server[serverIdx].message.toUpperCase()
						.equals(Caption.serverMessages[statusType])) {
					statusType++;
				} else {
					int statusColor = -1;
					switch (statusType) {
					case 0:
						// Cyan
						statusColor = -16711681;
						break;
					case 1:
						// Yellow
						statusColor = -2560;
						break;
					case 2:
						// Magenta
						statusColor = -3407617;
						break;
					}
					mFont.drawStringOutline(mFont.normalFont, g,
							this.serverGroups[this.serverMenu.data.style].server[serverIdx].message,
							this.serverRows[this.serverMenu.data.style].width - 10,
							serverIdx * this.serverRows[this.serverMenu.data.style].itemSize
									+ this.serverRows[this.serverMenu.data.style].itemSize / 2,
							1, statusColor, -10275328);
					break;
				}
			}
		}

		resetClip(g);
	}

	@Override
	public final void update() {
		GoiRong_TabList menu;
		(menu = this.serverMenu).grid.animateScroll();
		menu.header.animate();

		// Only the list of the selected group scrolls.
		this.serverRows[this.serverMenu.data.style].animateScroll();

		// Count down the delay before connecting to the chosen server
		if (this.connectDelay > 0) {
			// A delay of 4 means the connection starts on the 4th update after a row is pressed.
			if (--this.connectDelay == 0) {
				// Close the popup and clear server messages
				this.close();
				for (int i = 0; i < DataCenter.gI().arrayServer.length; i++) {
					for (int j = 0; j < DataCenter.gI().arrayServer[i].server.length; j++) {
						// Clears messages only in DataCenter's groups; clones held by the recent
						// group keep theirs.
						DataCenter.gI().arrayServer[i].server[j].message = "";
					}
				}

				Server selected = this.serverGroups[this.serverMenu.data.style].server[this.selectedServer];
				this.screen.handleEvent(1005, selected, this);

				if (AppListener.gI().listener != null) {
					AppListener.gI();
					new StringBuilder().append(selected.id);
					new StringBuilder().append(selected.name);
				}
			}
		}
	}

	@Override
	public final Vector createEvents() {
		Vector menuItems;
		(menuItems = super.createEvents()).addElement(
				(this.serverMenu).grid.createRegionAt(this.serverMenu.data.type,
						this.serverMenu.posX, this.serverMenu.posY, this.serverMenu.screen));
		menuItems.addElement(this.serverRows[this.serverMenu.data.style].createRegion(1002, this));
		return menuItems;
	}

	@Override
	public final void handleEvent(GoiRong_TouchRegion event, int param1, int param2) {
		// Ignores input during the countdown so the group or row cannot change before the
		// connection starts.
		if (this.connectDelay > 0) {
			return; // Ignore events during connection delay
		}

		super.handleEvent(event, param1, param2);

		switch (event.type) {
		case 1001:
			// Server group selector menu clicked
			if (event.owner.pressedIndex >= 0) {
				GoiRong_TabList menu;
				int groupIdx = event.owner.pressedIndex;
				// Flagged groups keep the previous selection.
				if (!(menu = this.serverMenu).selected[groupIdx]) {
					// Update selected group
					menu.data.style = groupIdx;

					// Replace the widgets shown for the group
					int rowIdx;
					for (rowIdx = 0; rowIdx < menu.rows.length; rowIdx++) {
						// groupIdx is reused as a loop counter here; the pressed index is already
						// stored in data.style.
						for (groupIdx = 0; groupIdx < menu.rows[rowIdx].size(); groupIdx++) {
							menu.screen.widgets.removeElement(menu.rows[rowIdx].elementAt(groupIdx));
						}
					}

					for (rowIdx = 0; rowIdx < menu.rows[menu.data.style].size(); rowIdx++) {
						menu.screen.widgets.addElement(menu.rows[menu.data.style].elementAt(rowIdx));
					}

					// Remove the first overlay widget
					for (groupIdx = 0; groupIdx < menu.screen.widgets.size(); groupIdx++) {
						if (menu.screen.widgets.get(groupIdx) instanceof GoiRong_Overlay) {
							menu.screen.widgets.remove(groupIdx);
							break;
						}
					}
				}
				// Runs even when the pressed group is flagged.
				this.loadServerStatus();
			}
			break;

		case 1002:
			// Server selected - initiate connection
			if (event.owner.pressedIndex >= 0) {
				// Starts the countdown handled in update().
				this.connectDelay = 4;
				this.selectedServer = event.owner.pressedIndex;
			}
			break;
		}
	}

	@Override
	public final void handleCommandFrom(int s1, Object o1, mScreen s2) {
	}

	@Override
	public final void handleResult(int response, Object data) {
	}

	// Load server status for current group in background thread
	private void loadServerStatus() {
		// Each call starts its own thread.
		new Thread(new GoiRong_ServerStatusTask(this)).start();
	}

	// Accessor for background thread
	static ArrayServer[] getServerGroups(GoiRong_ServerList instance) {
		return instance.serverGroups;
	}

	// Accessor for background thread
	static GoiRong_TabList getServerMenu(GoiRong_ServerList instance) {
		return instance.serverMenu;
	}
}
