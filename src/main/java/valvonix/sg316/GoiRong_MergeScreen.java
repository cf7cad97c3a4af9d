/*
 * Collects up to 20 bag items for a merge request and previews the result. Items move from the
 * player's bagItems into mergeItems, either through buildGrid, which filters by lock state and
 * template level, or through the inherited popup handling. Each update in tab 0 sums the items'
 * exp, and paint derives the target level, progress and cost from that sum. sendMerge checks the
 * item count, the level cap and the lock mix before sending message 108 with each item's bag
 * index. onClose writes every held item back into the bag at its own index.
 */
package valvonix.sg316;

import com.tgame.model.Caption;

import java.util.Vector;

public final class GoiRong_MergeScreen extends GoiRong_TabPanel {
   public Item selectedItem;
   /**
    * Grid cells, where null means empty. Each held item's index is the bag slot it came from and
    * returns to.
    */
   public Item[] mergeItems = new Item[20];
   /**
    * Entry 0 is the one-cell result slot and entry 1 is the grid drawn over mergeItems;
    * createEvents gives them regions 1001 and 1002.
    */
   private GoiRong_SlotGrid[] slots8 = new GoiRong_SlotGrid[2];
   private GoiRong_Button backButton5;
   private GoiRong_Button mergeButton;
   /**
    * These three are recomputed from the grid on every update in tab 0: the summed exp, the level
    * index that sum reaches, and the number of items.
    */
   private long totalExp = 0L;
   private int targetIndex = 0;
   private int selectedCount = 0;
   private GoiRong_RadioButton[] lockButtons = new GoiRong_RadioButton[2];
   /**
    * An extra of 0 means unlocked-items mode and any other value means locked mode. The mode
    * decides which bag items buildGrid takes, which cost is shown and the flag sendMerge sends.
    */
   private GoiRong_EntryList lockMode;
   /**
    * Frame counters for the blinking messages: [0] for the level cap and [1] for too few items.
    * sendMerge sets them to 50, and update counts them down to 0.
    */
   public int[] cooldowns = new int[2];
   public GoiRong_Effect effect;
   public GoiRong_ComboBox levelSelector;

   public GoiRong_MergeScreen(MainScreen me) {
      super(me, new String[]{Caption.mergeTabTitles[0]});
      this.slots8[0] = new GoiRong_SlotGrid((byte)1, 193, this.getLayer() + 19, 30, 30, 30, 1, 1);
      this.slots8[1] = new GoiRong_SlotGrid((byte)1, 14, this.getLayer() + 19, 128, 160, 32, 5, 4);
      this.backButton5 = this.addLabelWidget(this.width - 70, this.height - 33, Caption.mergeLabel, this, 0, -8);
      this.addToTab(this.backButton5, 0);
      this.mergeButton = this.addLabelWidget(109, this.height - 33, Caption.autoFillLabel, this, 2002, -8);
      this.addToTab(this.mergeButton, 0);
      GoiRong_MenuData levelList;
      int count = (levelList = new GoiRong_MenuData(2000, Caption.mergeLevelOptions)).lines.length;
      this.levelSelector = this.addSpriteWidget(14, this.height - 32, 90, count, levelList, this, 1);
      // The level choice is kept in config byte 7; it is read here and written back on command
      // 2000.
      this.levelSelector.setSelectedIndex(mConfig.gI().readByte(7));
      this.addToTab(this.levelSelector, 0);
      this.lockMode = new GoiRong_EntryList(0, 1);
      this.lockButtons[0] = this.createRadioButton(149, this.getLayer() + 58, Caption.unlockedItemsLabel, this, this.lockMode);
      this.lockButtons[1] = this.createRadioButton(149, this.getLayer() + 78, Caption.lockedItemsLabel, this, this.lockMode);
      this.addToTab(this.lockButtons[0], 0);
      this.addToTab(this.lockButtons[1], 0);
      // A pending-fill flag is consumed once, so the grid fills as soon as the screen is built.
      if (GoiRong_ScreenState.pendingMergeFill) {
         GoiRong_ScreenState.pendingMergeFill = false;
         this.buildGrid();
      }

   }

   @Override
   public final void setItems(Item[] items) {
      // Only non-null items that can merge reach the bag list.
      for(int i = 0; i < items.length; ++i) {
         if (items[i] != null && items[i].canMerge()) {
            this.itemList.add(items[i]);
         }
      }

   }

   /**
    * First hands any shown result selection back to the bag list. The selector index is compared
    * with each template's level. added counts items offered, not cells filled: with 15 cells full
    * and 20 matching items, the first 5 move in and the other 15 stay in the bag, because
    * storeItem finds no empty cell for them.
    */
   private void buildGrid() {
      if (this.selectedItem != null) {
         this.selectIndex(this.selectedItem.index);
      }

      this.selectedItem = null;
      int level = this.levelSelector.getSelectedIndex();
      int added = 0;
      boolean locked = this.lockMode.extra != 0;

      // moves matching bag items into the grid, up to its size
      for(int i = 0; i < GoiRong_Player.getInstance().bagItems.length && added < this.mergeItems.length; ++i) {
         if (GoiRong_Player.getInstance().bagItems[i] != null && GoiRong_Player.getInstance().bagItems[i].lock == locked && GoiRong_Player.getInstance().bagItems[i].canMerge() && GoiRong_Player.getInstance().bagItems[i].getItemTemplate().level <= level) {
            this.storeItem(GoiRong_Player.getInstance().bagItems[i]);
            ++added;
         }
      }

      // Recomputes the totals at once so paint shows the new preview.
      this.update();
   }

   /**
    * The item goes into the first empty cell, and then its bag slot is cleared. An exception, such
    * as an out-of-range item.index, is logged and leaves the bag as it was.
    * With no empty cell the item stays in the bag.
    */
   private void storeItem(Item item) {
      try {
         for(int i = 0; i < this.mergeItems.length; ++i) {
            if (this.mergeItems[i] == null) {
               this.mergeItems[i] = item;
               GoiRong_Player.getInstance().bagItems[item.index] = null;
               break;
            }
         }
      } catch (Exception e) {
         Utils.printlnException(e);
      }

   }

   /**
    * Clears the pick in both grids before setting the given one, so at most one cell is picked
    * across the result slot and the merge grid.
    */
   private void selectSlot(GoiRong_ScrollView slot, int index) {
      for(int i = 0; i < this.slots8.length; ++i) {
         this.slots8[i].pressedIndex = -1;
      }

      slot.pressedIndex = index;
   }

   @Override
   public final void onTabChanged(int action) {
      super.onTabChanged(action);
      // Action 1 hands the selected result item back to the bag list's selection and clears it.
      if (action == 1 && this.selectedItem != null) {
         this.selectIndex(this.selectedItem.index);
         this.selectedItem = null;
      }

   }

   @Override
   public final void update() {
      try {
         super.update();
         if (this.tabs.index == 0) {
            this.selectedCount = 0;
            this.targetIndex = 0;
            this.totalExp = 0L;

            int i;
            Item mergeItem;
            for(i = 0; i < this.mergeItems.length; ++i) {
               if (this.mergeItems[i] != null) {
                  ++this.selectedCount;
                  mergeItem = this.mergeItems[i];
                  // Each item's exp is looked up in expTable by the item's id.
                  this.totalExp += DataCenter.gI().expTable[mergeItem.id];
               }
            }

            // highest level whose threshold lies below the combined exp
            if (this.totalExp > 0L) {
               // With thresholds {0, 100, 300, 600} and 350 exp, the scan stops at index 2. With 0
               // exp the scan is skipped and targetIndex stays 0; a positive sum at or below
               // expTable[0] ends it at -1.
               for(this.targetIndex = DataCenter.gI().expTable.length - 1; this.targetIndex >= 0 && this.totalExp <= DataCenter.gI().expTable[this.targetIndex]; --this.targetIndex) {
               }
            }

            for(i = 0; i < this.slots8.length; ++i) {
               this.slots8[i].animateScroll();
            }
         } else {
            // Other tabs reload the inherited item list instead.
            this.loadItems();
         }

         if (this.effect != null) {
            this.effect.advanceOnce();
            if (this.effect.isFinished()) {
               this.effect = null;
            }
         }

         // Each update lowers every cooldown by one, stopping at 0.
         for(int i = 0; i < this.cooldowns.length; ++i) {
            if (this.cooldowns[i] > 0) {
               --this.cooldowns[i];
            }
         }
      } catch (Exception e) {
         Utils.printlnException(e);
      }

   }

   @Override
   public final void paint(Graphics g) {
      try {
         if (this.getTabCount() <= 0) {
            this.paintFrame(g, this.posX, this.posY, this.width, this.height, Caption.mergeTitle, (byte)2, this.hasHeader);
         } else {
            super.paint(g);
         }

         if (this.tabs.index == 0) {
            // The hint shows steadily at 0. While the counter runs, it shows only when the count
            // mod 12 is 6–11, so it blinks after a merge refused for too few items.
            if (this.cooldowns[1] == 0 || this.cooldowns[1] % 12 > 5) {
               mFont.drawStringz(mFont.regular, g, Caption.mergeHint, 14, this.getLayer() + 11, 0, -10831436, -16777216);
            }

            this.drawItemSlot(g, this.slots8[0].posX, this.slots8[0].posY, this.selectedItem, this.slots8[0].pressedIndex >= 0, Caption.resultSlotLabel);
            // The frame cycles through 158, 157 and 156, changing every three ticks of tick1.
            ImageCenter.drawImage(g, 95, 0, 158 - DataCenter.gI().tick1 / 3 % 3, this.getLayer() + 25, 20);
            // The preview needs at least two items and some exp.
            if (this.totalExp > 0L && this.selectedCount > 1) {
               if (this.targetIndex + 1 >= DataCenter.gI().expTable.length) {
                  // Blinks like the hint, but on count mod 10 being 6–9.
                  if (this.cooldowns[0] == 0 || this.cooldowns[0] % 10 > 5) {
                     mFont.drawStringz(mFont.regular, g, Caption.maxLevelMessage, 149, this.getLayer() + 108, 0, -6488, -16777216);
                  }
               } else {
                  // The shown level is targetIndex + 2, and progress is exp over the next
                  // threshold: with target 2, 350 exp and expTable[3] = 600, it shows level 4 and
                  // 350 * 100 / 600 = 58%.
                  mFont.drawStringz(mFont.regular, g, Caption.levelLabel + " " + (this.targetIndex + 2), 149, this.getLayer() + 108, 0, -1, -16777216);
                  mFont.drawStringz(mFont.regular, g, Caption.progressLabel + " " + this.totalExp * 100L / DataCenter.gI().expTable[this.targetIndex + 1] + "%", 149, this.getLayer() + 124, 0, -1, -16777216);
                  if (this.lockMode.extra == 0) {
                     // Unlocked mode shows a third of the table cost, using integer division: 900
                     // shows 300 and 100 shows 33.
                     mFont.drawStringz(mFont.regular, g, Utils.replaceAll(Caption.unlockedCostFormat, Utils.formatNumber(DataCenter.gI().costTable[this.targetIndex + 1] / 3)), 149, this.getLayer() + 140, 0, -1, -16777216);
                  } else {
                     mFont.drawStringz(mFont.regular, g, Utils.replaceAll(Caption.lockedCostFormat, Utils.formatNumber(DataCenter.gI().costTable[this.targetIndex + 1])), 149, this.getLayer() + 140, 0, -1, -16777216);
                  }
               }
            }

            this.paintObject(g, this.slots8[1]);
            int index = 0;

            // Cell (row, col) reads mergeItems[row * cellHeight + col], and index counts cells in
            // the same order. The grid's pressedIndex is therefore also a mergeItems index, which
            // handleEvent case 1002 relies on.
            for(int row = 0; row < this.slots8[1].itemCount; ++row) {
               for(int col = 0; col < this.slots8[1].cellHeight; ++col) {
                  this.drawItemSlot(g, col * this.slots8[1].itemSize, row * this.slots8[1].itemSize, this.mergeItems[row * this.slots8[1].cellHeight + col], index == this.slots8[1].pressedIndex, "");
                  ++index;
               }
            }

            this.resetClip(g);
            if (this.effect != null) {
               // The effect plays centred on the result slot.
               this.effect.paintAt(g, this.slots8[0].posX + this.slots8[0].itemSize / 2, this.slots8[0].posY + this.slots8[0].itemSize / 2);
            }
         }

      } catch (Exception e) {
         Utils.printlnException(e);
      }
   }

   @Override
   public final Vector createEvents() {
      Vector buttons = super.createEvents();
      // Slot regions exist only in tab 0 and are typed by their order in slots8.
      if (this.tabs.index == 0) {
         for(int i = 0; i < this.slots8.length; ++i) {
            buttons.addElement(this.slots8[i].createRegion(1001 + i, this));
         }
      }

      return buttons;
   }

   @Override
   public final void handleCommandFrom(int id, Object data, mScreen me) {
      super.handleCommandFrom(id, data, me);
      if (id == 2000) {
         mConfig.gI().writeByte(7, this.levelSelector.getSelectedIndex());
      }

   }

   @Override
   public final void handleEvent(GoiRong_TouchRegion btn, int x, int y) {
      // A type 0 event while the tab index equals the tab count releases the held items before the
      // parent handles the event.
      if (this.tabs.index == this.getTabCount() && btn.type == 0) {
         this.releaseHeldItems();
      }

      super.handleEvent(btn, x, y);
      if (this.tabs.index == 0) {
         switch(btn.type) {
         case 0:
            // Type 0 is the merge button. With confirm true, sendMerge may stop to ask first, and
            // the answer comes back as 2001, which sends with confirm false.
            this.sendMerge(true);
            break;
         case 1001:
            this.selectSlot(btn.owner, btn.owner.pressedIndex);
            this.popupMenu = this.createItemPopup(btn, this, this.selectedItem);
            // With no result item, the pick goes back to the bag list and a message explains why.
            if (this.selectedItem == null) {
               this.onTabChanged(1);
               DataCenter.gI().currentScreen.showMessage(Caption.noResultItemMessage, -1);
               return;
            }
            break;
         case 1002:
            try {
               this.selectSlot(btn.owner, btn.owner.pressedIndex);
               // A pressedIndex outside the array, such as -1, throws inside the try, so no popup
               // opens.
               this.popupMenu = this.createItemPopup(btn, this, this.mergeItems[btn.owner.pressedIndex]);
            } catch (Exception e) {
            }
            break;
         case 2001:
            this.sendMerge(false);
            break;
         case 2002:
            // 2002 is the auto-fill button.
            this.buildGrid();
         }
      }

   }

   /** Items of the grid are held: their popup takes them out. */
   @Override
   public final boolean isHeld(Item item) {
      return holds(this.mergeItems, item);
   }

   @Override
   public final void takeItem(Item item) {
      this.release(this.mergeItems, item);
   }

   @Override
   public final void onClose() {
      super.onClose();

      for(int i = 0; i < this.mergeItems.length; ++i) {
         if (this.mergeItems[i] != null) {
            int index = this.mergeItems[i].index;
            GoiRong_Player.getInstance().bagItems[index] = this.mergeItems[i];
            this.mergeItems[i] = null;
         }
      }

   }

   /**
    * A refusal only arms a blink: cooldowns[1] when there are fewer than two items, cooldowns[0]
    * at the last level. Otherwise message 108 carries a boolean for locked mode, a byte count, and
    * then each item's bag index as a short in grid order. The count is taken in a separate pass
    * because it must be written before the indices.
    */
   private void sendMerge(boolean confirm) {
      try {
         if (this.selectedCount < 2) {
            this.cooldowns[1] = 50;
         } else if (this.targetIndex + 1 >= DataCenter.gI().expTable.length) {
            this.cooldowns[0] = 50;
         } else {
            // items whose lock state differs from the chosen mode need confirmation
            boolean found = false;
            int i;
            if (this.lockMode.extra == 0) {
               for(i = 0; i < this.mergeItems.length; ++i) {
                  if (this.mergeItems[i] != null && this.mergeItems[i].lock) {
                     found = true;
                     break;
                  }
               }
            } else {
               for(i = 0; i < this.mergeItems.length; ++i) {
                  if (this.mergeItems[i] != null && !this.mergeItems[i].lock) {
                     found = true;
                     break;
                  }
               }
            }

            // With confirm false, as from command 2001, a mixed lock set is sent without asking.
            if (confirm && found) {
               DataCenter.gI().currentScreen.showConfirm(Caption.mixedLockConfirm, 2001, this);
            } else {
               Message message = new Message((byte)108);
               message.writeBoolean(this.lockMode.extra != 0);
               int count = 0;

               for(int j = 0; j < this.mergeItems.length; ++j) {
                  if (this.mergeItems[j] != null) {
                     ++count;
                  }
               }

               message.writeByte(count);

               for(int j = 0; j < this.mergeItems.length; ++j) {
                  if (this.mergeItems[j] != null) {
                     message.writeShort(this.mergeItems[j].index);
                  }
               }

               message.sendMessage();
            }
         }
      } catch (Exception e) {
         Utils.printlnException(e);
      }

   }

   /**
    * Marks the bag item at bag slot index as the picked cell of the bag list (the merged item, so
    * it shows picked when the bag is listed); -1 when the list does not hold it.
    */
   private void selectIndex(int index) {
      this.bagGrid.pressedIndex = -1;
      for(int i = 0; i < this.itemList.size(); ++i) {
         Item item = (Item)this.itemList.elementAt(i);
         if (item.indexTemp == 0 && item.index == index) {
            this.bagGrid.pressedIndex = i;
            break;
         }
      }
   }
}
