/*
 * Plays a list of dialogue pages with a typewriter effect inside a frame that slides up from the
 * bottom of the screen, with a small speaker-name tab above it. The constructor sizes the frame
 * from the longest page and prepares two slide effects and three buttons. update runs the slides,
 * reveals text, and picks which buttons and helper pointer to show. handleEvent answers taps by
 * finishing, advancing or skipping pages, or by closing and sending a Message. currentIndex is -1
 * while the frame slides in and reaches tasks.size() when it slides out, after which update closes
 * the screen.
 */
package valvonix.sg316;

import com.tgame.model.Caption;

import java.util.Iterator;
import java.util.Vector;

public final class TaskScreen extends UIScreen {
	/**
	 * Elements are cast to GoiRong_TaskPage, whose lines, side, speakerName and avatar or sprite
	 * drive paint and update.
	 */
	private Vector tasks;
	/**
	 * effects[i] animates panels[i]: index 0 is the dialogue frame, index 1 the speaker-name tab.
	 */
	private GoiRong_SlideEffect[] effects = new GoiRong_SlideEffect[2];
	private GoiRong_FramePanel[] panels = new GoiRong_FramePanel[2];
	/**
	 * Stays -1 until update sees at most one slide still running; holding tasks.size() means the
	 * page list is finished.
	 */
	private int currentIndex = -1;
	/**
	 * charIndex counts visible characters of line lineIndex, and every line before lineIndex is
	 * fully shown; lineIndex equal to the page's line count means the page is fully typed.
	 */
	private int charIndex;
	private int lineIndex;
	/**
	 * -1 shows the left and right buttons on the last page and -2 the center one; values of 0 or
	 * more are read in onClose as a quest step index.
	 */
	private int stage;
	private GoiRong_Button buttonCenter;
	private GoiRong_Button buttonLeft;
	private GoiRong_Button buttonRight;
	private boolean lineDone;
	int marginX;
	int panelY;
	int panelWidth;
	int panelHeight;
	private boolean animating;
	/**
	 * When claimable is set, confirm sends message 53 carrying claimType and both args instead of
	 * message 11, and a claimType of -1 turns the center button into a close button.
	 */
	public boolean claimable;
	public int claimType;
	public int claimArg1;
	public int claimArg2;

	public TaskScreen(MainScreen screen, Vector tasks, int stage) {
		this.screen = screen;
		this.tasks = tasks;
		this.hasHeader = false;
		this.stage = stage;
		this.setSize(DataCenter.gI().width, DataCenter.gI().height);
		int maxLines = 0;
		Iterator iterator = tasks.iterator();

		GoiRong_TaskPage task;
		while (iterator.hasNext()) {
			task = (GoiRong_TaskPage) iterator.next();
			if (task.lines.size() > maxLines) {
				maxLines = task.lines.size();
			}
		}

		// One 12px row per line plus one spare row and 6px padding, e.g. 3 lines gives 6+12*4=54;
		// 2 lines gives 42, raised to 50 below after panelY is already set.
		this.panelHeight = 6 + 12 * (maxLines + 1);
		this.marginX = 10;
		this.panelY = DataCenter.gI().height - this.panelHeight - 20;
		this.panelWidth = this.width - this.marginX * 2;
		// Wide screens cap the frame at 400px and center it, e.g. width 800 gives marginX
		// 400-200=200.
		if (this.panelWidth > 400) {
			this.panelWidth = 400;
			this.marginX = DataCenter.gI().width / 2 - this.panelWidth / 2;
		}

		if (this.panelHeight < 50) {
			this.panelHeight = 50;
		}

		this.panels[0] = new GoiRong_FramePanel();
		this.panels[0].setSize(this.panelWidth, this.panelHeight);
		// Both panels start just below the screen, and their effects slide them up so the frame
		// stops 20px above the bottom and the tab 20px above the frame.
		this.panels[0].setPosition(this.marginX, this.height);
		this.effects[0] = new GoiRong_SlideEffect(this.panels[0], (byte) 1, this.height - this.panelHeight - 20);
		this.effects[0].duration = 100;
		this.panels[1] = new GoiRong_FramePanel();
		this.panels[1].setSize(80, 16);
		this.panels[1].setPosition(this.marginX + 40, this.height - 20);
		this.effects[1] = new GoiRong_SlideEffect(this.panels[1], (byte) 1, this.height - this.panelHeight - 40);
		this.effects[1].duration = 100;
		// The ids 202, 201 and 200 are the event types handled in handleEvent as accept, confirm
		// and skip.
		this.buttonCenter = createButton(this.width / 2 - 33, this.height - 28 - AppListener.gI().getSoftKeyHeight() / 2, Caption.taskAccept, this, 202, 15);
		this.buttonLeft = createButton(this.width / 2 + -30 -25, this.height - 28 - AppListener.gI().getSoftKeyHeight() / 2, Caption.taskConfirm, this, 201, 15);
		this.buttonRight = createButton(this.width / 2 + 30 -25, this.height - 28 - AppListener.gI().getSoftKeyHeight() / 2, Caption.taskSkip, this, 200, 15);
		this.buttonCenter.setSize(66, this.buttonCenter.height);
		this.buttonLeft.setSize(50, this.buttonLeft.height);
		this.buttonRight.setSize(50, this.buttonLeft.height);
	}

	@Override
	public final void paint(Graphics g) {
		// Nothing is drawn when hosted by a TaskPanelScreen.
		if (!(this.screen instanceof TaskPanelScreen)) {
			this.panels[0].drawFrame(g);
			int startX = this.panels[0].posX 
					- 10;
			int frameWidth = this.panels[0].width;
			// The range check keeps the slide-in (index -1) and slide-out (index past the end)
			// phases from drawing a page.
			if (this.currentIndex >= 0 && this.tasks != null && this.tasks.size() > 0 && this.currentIndex < this.tasks.size()) {
				GoiRong_TaskPage task = (GoiRong_TaskPage) this.tasks.elementAt(this.currentIndex);
				// The name tab sits 40px in from the left edge for side 0, otherwise 40px in from
				// the right.
				if (task.side == 0) {
					this.panels[1].posX = (short) (this.panels[0].posX + 40);
				} else {
					this.panels[1].posX = (short) (this.panels[0].posX + this.panels[0].width - 40 - this.panels[1].width);
				}

				GoiRong_FramePanel namePanel = this.panels[1];
				int oldTranslateX = g.translateX;
				int oldTranslateY = g.translateY;
				// Draws the tab at its own origin as left cap 104, a middle strip stretched by the
				// zoom level, and right cap 105, then passes the saved translation to applyOffset.
				g.translate(namePanel.posX, namePanel.posY);
				ImageCenter.drawImageScaled(g, 104, 0, 16, 0, (namePanel.width - 32) * DataCenter.gI().zoomLevelGame,
						namePanel.height * DataCenter.gI().zoomLevelGame, 8, 0, 8, 16, 20);
				ImageCenter.drawImage(g, 104, 0, 0, 0, 20);
				ImageCenter.drawImage(g, 105, 0, namePanel.width, namePanel.height, 40);
				namePanel.applyOffset(g, oldTranslateX, oldTranslateY);
				mFont.drawStringz(mFont.normalFont, g, task.speakerName, this.panels[1].posX + this.panels[1].width / 2, this.panels[1].posY + 7, 2, -2560, -10275328);
				int contentY = this.panels[0].posY + 12;
				int iconY = this.height - 20 - AppListener.gI().bottomBarHeight / 2;
				int i;
				int y;
				// Side 2 is narration: text is centered in the frame and no portrait is drawn.
				if (task.side == 2) {
					startX = this.panels[0].posX + frameWidth / 2;
					for (i = 0; i < task.lines.size(); ++i) {
						y = contentY + 12 * i;
						String text = task.lines.elementAt(i).toString();
						// Only the current line is cut to charIndex; lines after lineIndex are not
						// drawn yet.
						if (i == this.lineIndex) {
							mFont.drawStringBorder(mFont.normalFont, g, text.substring(0, this.charIndex), startX, y, 2, -1, -10275328);
						} else if (i < this.lineIndex) {
							mFont.drawStringBorder(mFont.normalFont, g, text, startX, y, 2, -1, -10275328);
						}
					}

					return;
				}

				// Side 0 puts the portrait at the left, 20px inside the frame, and left-aligns
				// text 60px further right.
				if (task.side == 0) {
					if (task.avatar != null) {
						GoiRong_Player.getInstance().drawPose(g, startX + 30, iconY, task.avatar, 0, 0, false);
					} else if (task.sprite != null) {
						g.spriteMode = true;
						GoiRong_NodeGroup info = task.sprite;

						for (int j = 0; j < info.points.length; ++j) {
							int state = info.points[j].getValue(true);
							ImageCenter.drawImageFrame(g, info.points[j].left, state, startX + 30 - info.points[j].right, iconY + info.points[j].bottom, 33);
						}

						g.spriteMode = false;
					}

					startX += 60;
					for (i = 0; i < task.lines.size(); ++i) {
						y = contentY + 12 * i;
						String text = task.lines.elementAt(i).toString();
						if (i == this.lineIndex) {
							mFont.drawStringBorder(mFont.normalFont, g, text.substring(0, this.charIndex), startX, y, 0, -1, -10275328);
						} else if (i < this.lineIndex) {
							mFont.drawStringBorder(mFont.normalFont, g, text, startX, y, 0, -1, -10275328);
						}
					}

					return;
				}

				// Side 1 moves startX to the frame's right edge minus 10, draws the portrait
				// there, and right-aligns text 40px to its left.
				if (task.side == 1) {
					startX += frameWidth;
					if (task.avatar != null) {
						GoiRong_Player.getInstance().drawPose(g, startX - 10, iconY, task.avatar, 6, 0, true);
					} else if (task.sprite != null) {
						g.spriteMode = true;
						GoiRong_NodeGroup frame = task.sprite;

						for (int j = 0; j < frame.points.length; ++j) {
							if (frame.points[j].flipped) {
								ImageCenter.drawImageFrame(g, frame.points[j].left, frame.points[j].getValue(false), startX - 10 + frame.points[j].right, iconY + frame.points[j].bottom, 33);
							} else {
								ImageCenter.drawImageFrame(g, frame.points[j].left, frame.points[j].getValue(false), startX - 10 + frame.points[j].right, iconY + frame.points[j].bottom, 33);
							}
						}

						g.spriteMode = false;
					}

					for (i = 0; i < task.lines.size(); ++i) {
						y = contentY + 12 * i;
						String text = task.lines.elementAt(i).toString();
						if (i == this.lineIndex) {
							mFont.drawStringBorder(mFont.normalFont, g, text.substring(0, this.charIndex), startX - 40, y, 1, -1, -10275328);
						} else if (i < this.lineIndex) {
							mFont.drawStringBorder(mFont.normalFont, g, text, startX - 40, y, 1, -1, -10275328);
						}
					}
				}
			}
		}
	}

	@Override
	public final Vector createEvents() {
		Vector hotspots = super.createEvents();
		// A full-screen region of type 1000 lets a tap anywhere advance the dialogue.
		hotspots.addElement(new GoiRong_TouchRegion(1000, 0, 0, this.width, this.height, (GoiRong_ScrollView) null, this));
		return hotspots;
	}

	@Override
	public final void update() {
		int effectCount = 0;
		this.animating = false;

		for (int i = 0; i < this.panels.length; ++i) {
			this.effects[i].step();
			if (this.effects[i].isAnimating()) {
				++effectCount;
				this.animating = true;
			}
		}

		// Closes only after the last page is passed and both slides have stopped; otherwise the
		// first page starts once at most one slide is still moving.
		if (this.currentIndex >= this.tasks.size() && effectCount == 0) {
			this.close();
		} else if (effectCount <= 1 && this.currentIndex < 0) {
			this.currentIndex = 0;
		}

		// Text is typed only while neither panel is sliding.
		if (this.currentIndex >= 0 && this.currentIndex < this.tasks.size() && !this.animating) {
			GoiRong_TaskPage task = (GoiRong_TaskPage) this.tasks.elementAt(this.currentIndex);
			if (this.lineIndex < task.lines.size()) {
				// Three characters appear per frame; on passing the line's end the next line
				// starts at zero, e.g. a 7-character line shows 3, then 6, then moves on at 9.
				this.charIndex += 3;
				String line = task.lines.elementAt(this.lineIndex).toString();
				if (this.charIndex >= line.length()) {
					this.charIndex = 0;
					++this.lineIndex;
					this.lineDone = this.lineIndex == task.lines.size();
				} else {
					this.lineDone = false;
					// Looks up to 10 characters ahead so a tag that starts just beyond the visible
					// part is still found.
					String tmpline = line.substring(0, this.charIndex + 10 > line.length() ? line.length() : this.charIndex + 10);

					// Jump past the last markup tag so a tag is never shown half typed
					int[] lastTag;
					int[] tag;
					for (lastTag = null; (tag = DataFont.findTag(tmpline, lastTag == null ? 0 : lastTag[0] + lastTag[1])) != null; lastTag = tag) {
						;
					}

					// Example: charIndex 6 and a tag at offset 4 of length 5 push charIndex to 9,
					// past the tag's end.
					if (lastTag != null && lastTag[0] + lastTag[1] > this.charIndex) {
						this.charIndex = lastTag[0] + lastTag[1];
					}
				}
			}
		}

		boolean effectMode = effectCount > 0;
		// Buttons are hidden every frame and shown again only when the last page is fully typed
		// and no slide is running.
		this.buttonCenter.hidden = this.buttonLeft.hidden = this.buttonRight.hidden = true;
		if (!effectMode && this.currentIndex == this.tasks.size() - 1) {
			GoiRong_TaskPage task = (GoiRong_TaskPage) this.tasks.elementAt(this.currentIndex);
			if (this.lineIndex == task.lines.size()) {
				if (this.stage == -1) {
					this.buttonLeft.hidden = this.buttonRight.hidden = false;
				} else if (this.stage == -2) {
					this.buttonCenter.hidden = false;
				}
			}
		}

		// The helper pointer is cleared each frame and set again only by the branches below.
		DataCenter.gI().taskHelper.show = false;
		if (this.claimable) {
			if (!this.buttonLeft.hidden || !this.buttonRight.hidden || !this.buttonCenter.hidden) {
				// A claimType of -1 leaves only the center button usable, captioned as close; any
				// other value enables left and right and disables center.
				if (this.claimType == -1) {
					this.buttonLeft.setDisabled(true);
					this.buttonRight.setDisabled(true);
					this.buttonCenter.setDisabled(false);
					String caption = Caption.taskClose;
					this.buttonCenter.text = caption;
				} else {
					this.buttonLeft.setDisabled(false);
					this.buttonRight.setDisabled(false);
					this.buttonCenter.setDisabled(true);
				}

				return;
			}
		} else {
			// In the task panel's first tab, the helper points at the lower right once the page is
			// fully typed, but only for the first five pages.
			if (screen instanceof TaskPanelScreen) {
				if(((TaskPanelScreen) screen).selectedTab == 0) {
					if (currentIndex < 5 && lineDone) {
						DataCenter.gI().taskHelper.setXY(width - 100, height - 30 - AppListener.gI().bottomBarHeight / 2);
						DataCenter.gI().taskHelper.show = true;
					}
				}
				return;
			}
			
			if (this.screen instanceof GameScreen) {
				// The helper is shown only when this screen is on top of the host's stack and the
				// game is not busy, pointing at whichever button is visible.
				if (this.screen.vecScreen.lastElement().equals(this) && !DataCenter.gI().isBusy()) {
					if (!this.buttonCenter.hidden) {
						DataCenter.gI().taskHelper.setXY(this.width / 2, this.height - 15 - AppListener.gI().bottomBarHeight / 2);
						DataCenter.gI().taskHelper.show = true;
					}
					
					if (!this.buttonLeft.hidden) {
						DataCenter.gI().taskHelper.setXY(this.width / 2 - 30, this.height - 15 - AppListener.gI().bottomBarHeight / 2);
						DataCenter.gI().taskHelper.show = true;
					}
				}
			}
			
		}
	}

	@Override
	public final void handleEvent(GoiRong_TouchRegion evt, int idx, int option) {
		super.handleEvent(evt, idx, option);
		// A mouseX of 0 closes the screen whatever region fired.
		if (GameScreen.getInstance().mouseX == 0) {
			this.close();
		} else {
			switch (evt.type) {
			case 200:
				// Skip jumps past every page and starts the slide-out, so update closes the screen
				// once the panels are off screen.
				this.currentIndex = this.tasks.size();
				this.lineIndex = 0;
				this.charIndex = 0;
				if (this.currentIndex >= this.tasks.size()) {
					this.effects[0] = new GoiRong_SlideEffect(this.panels[0], (byte) 1, this.height + 20);
					this.effects[0].duration = 100;
					this.effects[1] = new GoiRong_SlideEffect(this.panels[1], (byte) 1, this.height);
					this.effects[1].duration = 100;
				}
				break;
			case 201:
				// Confirm closes first, then sends message 11, or message 53 with the claim
				// fields; any exception from building or sending is ignored.
				this.close();
				TaskScreen groupTask = this;

				try {
					Message e;
					if (!groupTask.claimable) {
						e = new Message((byte) 11);
						e.sendMessage();
					} else {
						e = new Message((byte) 53);
						e.writeShort(groupTask.claimType);
						e.writeByte(groupTask.claimArg1);
						e.writeByte(groupTask.claimArg2);
						e.sendMessage();
					}
				} catch (Exception ex) {
				}
				break;
			case 202:
				this.close();
				// Accept sends message 10 only for non-claimable dialogues.
				if (!this.claimable) {
					Message message = new Message((byte) 10);
					
					message.sendMessage();
				}
				break;
			case 1000:
				try {
					boolean complete = true;
					// While currentIndex is still -1 this lookup throws, and the catch below
					// ignores the tap.
					GoiRong_TaskPage task = (GoiRong_TaskPage) this.tasks.elementAt(this.currentIndex);
					// A tap during typing reveals the whole page, e.g. with 3 lines and lineIndex
					// 1, lineIndex becomes 3; a tap on a typed page moves to the next page.
					if (lineIndex < task.lines.size() - 1) {
						complete = false;
						this.lineDone = true;
					} else if (lineIndex == task.lines.size() - 1) {
						String line = task.lines.elementAt(this.lineIndex).toString();
						if (this.charIndex < line.length() - 1) {
							complete = false;
							this.lineDone = true;
						}
					}

					if (!complete) {
						this.charIndex = 0;
						this.lineIndex = task.lines.size();
						return;
					} else if (this.currentIndex >= this.tasks.size() - 1 && (this.stage == -1 || this.stage == -2)) {
						return;
					}

					++this.currentIndex;
					this.lineIndex = 0;
					this.charIndex = 0;
					if (this.currentIndex >= this.tasks.size()) {
						this.effects[0] = new GoiRong_SlideEffect(this.panels[0], (byte) 1, this.height + 20);
						this.effects[1] = new GoiRong_SlideEffect(this.panels[1], (byte) 1, this.height);
					}
				} catch (Exception ex) {
				}
			}

		}
	}

	@Override
	public final void handleCommandFrom(int command, Object object, mScreen screen) {
	}

	@Override
	public final void handleResult(int idResult, Object result) {
	}

	@Override
	public final void onClose() {
		super.onClose();
		DataTemplateTask task;
		// Closing sends message 12 when stage indexes a step of the current quest task and that
		// step's type is 5.
		if ((task = GameScreen.getInstance().getCurrentQuestTask()) != null && this.stage >= 0 && this.stage < task.vStep.size() && ((DataTemplateStep) task.vStep.elementAt(this.stage)).type == 5) {
			(new Message((byte) 12)).sendMessage();
		}

	}
}
