package valvonix.sg316;

import com.tgame.model.Caption;

import java.util.Vector;

/**
 * Tab that previews a renewed expiry for a held item and sends the renewal request.
 */
public final class GoiRong_RenewTab extends GoiRong_TabPanel {
    public GoiRong_Effect effect;     // Animation drawn over the result slot
    public int cooldown = 0;       // Blink timer for the locked notice
    
    private GoiRong_SlotGrid[] slots7; // [0] = input slot, [1] = result slot
    private GoiRong_Button closeButton2;
    public Item selectedItem; // Copy of the held item with the new expiry
	public boolean locked; // Keeps the result and blocks the request

	// Constructor
    public GoiRong_RenewTab(MainScreen screen) {
        super(screen, new String[]{Caption.renewTab, Caption.listTab});
		this.skillArray = new Item[1];
		this.slots7 = new GoiRong_SlotGrid[2];
        slots7[0] = new GoiRong_SlotGrid((byte) 1, 14, getPanelOffset() + 20, 30, 30, 30, 1, 1);
        slots7[1] = new GoiRong_SlotGrid((byte) 1, 104, getPanelOffset() + 20, 30, 30, 30, 1, 1);
		this.closeButton2 = createButton(width - 70, height - 33, Caption.renewButton, this, 300, -8);
		this.addToTab(closeButton2, 0);
	}

	/**
	 * Adds items of type 12 that have an expiry to the list.
	 */
	@Override
	public final void setItems(Item[] inventory) {
		for (int i = 0; i < inventory.length; i++) {
			// Item of type 12 with an expiry date
			if (inventory[i] != null && inventory[i].getItemTemplate().type == 12 && inventory[i].expiry != -1L) {
				// Only non-null type-12 items with an expiry other than -1 are listed.
				this.itemList.add(inventory[i]);
			}
		}
    }
    
	// Main update method
    @Override
    public final void update() {
		super.update();
        // First tab
		if (this.tabs.index == 0) {
            // Check if an item is placed in the slot
			if (this.skillArray[0] != null) {
                // Generate result item if not yet created
				if (selectedItem == null) {
					// Copy the item and give it a new expiry time
					selectedItem = this.skillArray[0].copy();
					// The new expiry counts from now, not from the old expiry. It is set once and
					// kept until selectedItem is cleared.
					selectedItem.expiry = Utils.currentTime() + 1864000000L;
				}
			} else if (!locked) {
                // Reset result if slot is empty
				selectedItem = null;
            }
            // Update slots7 (for selection logic)
			for (int i = 0; i < this.slots7.length; i++) {
				this.slots7[i].update();
			}
        } else {
            // If in list section, reload items from inventory
			this.loadItems();
        }
        // Advance animation effect if exists
		if (effect != null) {
			effect.advanceOnce();
			// Remove effect when finished
			if (effect.isFinished()) {
					effect = null;
            }
        }
        // Decrease blink timer
        if (cooldown > 0) {
			cooldown--;
        }
    }

	// Drawing method
    @Override
    public final void paint(Graphics g) {
        // Plain panel when there is no list tab
		if (getTabCount() <= 0) {
			paintFrame(g, this.posX, this.posY, this.width, this.height, Caption.panelTitle, (byte) 2, hasHeader);
        } else {
            // Draw tab content
            super.paint(g);
        }
        // Draw slots7 in the first tab
		if (this.tabs.index == 0) {
            // Draw section title
			mFont.drawStringz(mFont.primary, g, Caption.pickItemText, 14, getPanelOffset() + 11, 0, -10831436, -16777216);
				if (!this.locked) {
					if (selectedItem != null) {
						// The cap is 550 by default, 650 for id 125 and 750 for id 126.
						short maxValue = 550;
						if (selectedItem.id == 125) {
							maxValue = 650;
						} else if (selectedItem.id == 126) {
							maxValue = 750;
						}
						long currentTime = this.skillArray[0].expiry;

						// An already expired item counts from now.
						if (currentTime < Utils.currentTime()) {
							currentTime = Utils.currentTime();
						}
						// With cap 550 the step is 864000000/550 = 1570909. An expired item gives
						// 864000000/1570909 = 550, and expiry now+432000000 gives 275. Expiry
						// 864000000 or more ahead gives 0 or less.
						int progress = (int) ((Utils.currentTime() + 864000000L - currentTime) / (864000000 / maxValue));
						if (progress <= 0) {
							progress = 1;
						}
						if (progress > maxValue) {
							progress = maxValue;
						}
						// The cost shown is always 200000; the owned count is of item 160.
						mFont.drawStringz(mFont.primary, g, Utils.replaceAll(Caption.costText, Utils.formatNumber(200000)),
								this.slots7[0].posX, this.slots7[0].posY + 60, 0, -1, -16777216);
						mFont.drawStringz(mFont.primary, g,
								Utils.replaceAll(Caption.valueText, Utils.formatNumber(progress)), this.slots7[0].posX,
								this.slots7[0].posY + 75, 0, -1, -16777216);
						mFont.drawStringz(mFont.primary, g,
								Utils.replaceAll(Caption.ownedText,
										Utils.formatNumber(GoiRong_Player.getInstance().getItemCount(160))),
								this.slots7[0].posX, this.slots7[0].posY + 90, 0, -1, -16777216);
					}
				} else {
					// Blinking notice while locked
					if ((cooldown > 0 && DataCenter.gI().tick1 % 12 > 6) || cooldown == 0) {
						mFont.drawStringz(mFont.primary, g, Caption.lockedText, this.slots7[0].posX, this.slots7[0].posY + 50,
								0, -2560, -16777216);
					}
				}
				// x cycles 65, 64, 63, changing every 3 ticks.
				ImageCenter.drawImage(g, 95, 0, 65 - DataCenter.gI().tick1 / 3 % 3, getPanelOffset() + 25,
						20);
				// Draw items in slots7
				this.drawItemSlot(g, slots7[0].posX, slots7[0].posY, this.skillArray[0], this.slots7[0].pressedIndex >= 0,
						Caption.inputSlotText);
				this.drawItemSlot(g, slots7[1].posX, slots7[1].posY, selectedItem, this.slots7[1].pressedIndex >= 0, Caption.resultSlotText);
				if (effect != null) {
					this.effect.paintAt(g, slots7[1].posX + slots7[1].itemSize / 2, slots7[1].posY + slots7[1].itemSize / 2);
                }
        }
    }

    @Override
    public final Vector createEvents() {
		Vector events = super.createEvents();
		if (this.tabs.index == 0) {
			for (int i = 0; i < this.slots7.length; i++) {
				// Slot 0 gets type 1001 and slot 1 gets 1002, matching handleEvent.
				events.addElement(this.slots7[i].createRegion(1001 + i, this));
			}
		}
		return events;
	}

	/**
	 * Releases the held items when the list tab receives event 0,
	 * then handles the slot and request events of the first tab.
	 */
    @Override
    public final void handleEvent(GoiRong_TouchRegion botton, int param1, int param2) {
		// Held items are released before the parent handles the tab switch.
		if (this.tabs.index == this.getTabCount() && botton.type == 0) {
            releaseHeldItems();
        }
		super.handleEvent(botton, param1, param2);
        // Check for item selection in the first tab
		if (this.tabs.index == 0) {
            switch (botton.type) {
                case 1001:
                    super.cooldown = 1;
				selectSlot(botton.owner, botton.owner.pressedIndex);
				this.popupMenu = createItemPopup(botton, this, this.skillArray[0]);
				// If the dialog left the input slot empty, the selection is reset and the prompt
				// shown.
				if (this.skillArray[0] == null) {
					selectPanelTab(getTabCount());
					DataCenter.gI().currentScreen.showMessage(Caption.pickItemText, -1);
				}
					break;
				case 1002:
					super.cooldown = 10;
				selectSlot(botton.owner, botton.owner.pressedIndex);
				this.popupMenu = createItemPopup(botton, this, selectedItem);
				break;
                case 2001:
				this.sendSummonRequest(false);
				break;
                // 300 is the id given to the renew button in the constructor.
                case 300:
				this.sendSummonRequest(false);
				break;
            }
        }
    }

    /**
	 * Command 200 clears the result item.
	 */
    @Override
    public final void handleCommandFrom(int commandId, Object data, mScreen screen) {
        try {
            super.handleCommandFrom(commandId, data, screen);
            // The next update rebuilds the result from the held item if it is still there.
            if (commandId == 200) {
				selectedItem = null;
            }
        } catch (Exception e) {
            Utils.printlnException(e);
        }
    }

	/**
	 * Select only one slot at a time
	 */
	private void selectSlot(GoiRong_ScrollView selectSlot, int pressedSlot) {
		for (int i = 0; i < this.slots7.length; i++) {
			this.slots7[i].pressedIndex = -1;
		}
		selectSlot.pressedIndex = pressedSlot;
	}

	private void sendSummonRequest(boolean isOneClick) {
        try {
			// A locked tab sends nothing; instead the locked notice blinks for 50 updates.
			if (this.locked) {
                cooldown = 50;
				return;
            }
			if (selectedItem == null) {
				DataCenter.gI().currentScreen.showMessage(Caption.pickItemText, -65536);
				return;
			}
            Message message;
			// Sends the held item's indexTemp as a byte and its index as a short. A missing held
			// item ends as a caught, logged exception.
			message = Message.create((byte) -41);
			message.writeByte(this.skillArray[0].indexTemp);
			message.writeShort(this.skillArray[0].index);
            message.sendMessage();
        } catch (Exception e) {
            Utils.printlnException(e);
        }
    }

	// Also unlocks and drops the result item
	@Override
	public final void onTabChanged(int index) {
		// A reset also clears the lock and drops the kept result.
		super.onTabChanged(index);
		if (this.locked) {
			this.locked = false;
			selectedItem = null;
		}
	}

}
