/*
 * Runs the shop panel, whose top tabs split into three modes: tabs 0 and 1 share tabMenu, a
 * two-page market (browse listings with filters and paging, or the player's own listings beside a
 * sell form), tab 2 shows four category grids of fixed goods, and update hands any other tab to
 * loadItems. Requests go out as Message objects: 101 and 100 ask for lists, 99 sells, 98 buys a
 * listing, -19 withdraws one and 121 buys a bundle. The market rows are read from
 * GameScreen.effectSprites and bossSprites, and category goods come in through setCategory. Each
 * frame update animates and highlights the tab's rows, and paint draws them. createEvents rebuilds
 * the touch regions whose numeric types handleEvent dispatches on, and GameScreen.maxPending
 * remembers the shown tab across openings.
 */
package valvonix.sg316;

import com.tgame.model.Caption;

import java.util.Vector;

public final class GoiRong_ShopScreen extends GoiRong_TabPanel {
   /**
    * The bag item placed in the sell slot; while it is held its bag slot is emptied, and onClose
    * or takeItem write it back at selectedItem.index.
    */
   public Item selectedItem;
   /**
    * Zero-based page of the browse list; buildGrid sends it, paint shows it as page + 1, and only
    * the first-page button and a filter command reset it here.
    */
   public int page;
   /**
    * Set by handleEvent to 1 for a buy tap (7000+), 2 for an item tap (8000+) and 3 for a
    * sell-slot tap (1002).
    */
   public int pendingMode;
   /**
    * Goods per category tab, filled by setCategory; a null row means the category was never
    * loaded, and onCategoryChanged then requests it.
    */
   public Item[][] items;
   /**
    * Bundles of category 2, indexed like items[2]; each one holds a title and the items drawn side
    * by side in its cell.
    */
   public GoiRong_ItemList[] skills;
   public GoiRong_Button selectedEntryButton;
   /**
    * Sale window bounds in milliseconds, compared with Utils.currentTimeMillis; while toTime is -1
    * the window test in paintPriceList fails, so the sale shows as closed.
    */
   public long fromTime = -1L;
   public long toTime = -1L;
   /**
    * Rows of the market sub-tab now shown: GameScreen.effectSprites for sub-tab 0 and bossSprites
    * for sub-tab 1, set by switchTab; paintTabItems indexes it by list row.
    */
   public GoiRong_MailItem[] entries;
   /**
    * Each sub-tab keeps its own list, row buttons and per-row touch panels; the current* fields
    * alias whichever set switchTab picked, so update, paint and createEvents never branch on the
    * sub-tab.
    */
   private GoiRong_ScrollView firstTabList;
   private GoiRong_ScrollView secondTabList;
   private GoiRong_ScrollView currentList;
   private GoiRong_ScrollView[] firstTabSlots;
   private GoiRong_ScrollView[] secondTabSlots;
   private GoiRong_ScrollView[] currentSlots;
   private GoiRong_Button[] firstTabButtons;
   private GoiRong_Button[] secondTabButtons;
   private GoiRong_Button[] currentButtons;
   /**
    * Touch target over the sell slot in sub-tab 1 (region 1002), placed at the filter combo's
    * corner and 28 pixels square.
    */
   private GoiRong_ScrollView buyPanel;
   /**
    * Index of the tapped row or grid cell, drawn highlighted; -1 when there is none. The market
    * confirm answer 2000 buys entries[selectedIndex] before handleEvent clears it.
    */
   public int selectedIndex = -1;
   /**
    * Sub-tab strip of the market; its page 0 widgets are the filter form and its page 1 widgets
    * the sell form, and its selected index mirrors tabs.index while that is below 2.
    */
   private GoiRong_TabBar tabMenu;
   public GoiRong_TabBar categoryTabs;
   /**
    * Listing fees, indexed by the fee combo's style (itemSlots[1]); the sell check, the deposit
    * label and the fee popup all read the same entry, e.g. style 3 gives 60.
    */
   private int[] priceSteps = new int[]{10, 20, 30, 60, 100};
   /**
    * [0] is the search filter combo, whose style goes out in every list request; [1] is the fee
    * combo.
    */
   private GoiRong_ComboBox[] itemSlots = new GoiRong_ComboBox[2];
   public TextBox quantityBox;
   /**
    * Filter radio group whose extra value is the list type; it starts from GameScreen.cursorY and
    * is copied back there when a filter command arrives.
    */
   private GoiRong_EntryList typeOption;
   /**
    * Listing that waits for the withdraw confirm (2010).
    */
   private GoiRong_MailItem pendingEntry;
   private GoiRong_Button resetButton;
   private GoiRong_Button backButton4;
   private GoiRong_Button refreshButton;
   private GoiRong_Button diamondsButton;
   /**
    * Per-category grid, buy buttons and their touch panels, all built together by setCategory with
    * one button and one panel per item.
    */
   public GoiRong_SlotGrid[] itemGrids;
   public GoiRong_ScrollView[][] gridTouchAreas;
   public GoiRong_Button[][] gridButtons;
   /**
    * Cell size in pixels of the category grid; cellHeight is the row height of categories 0 and 1,
    * and rowHeight that of 2 and 3, which their painters write as 75.
    */
   public int cellWidth = 102;
   public int cellHeight = 50;
   private int titleOffset;
   public int rowHeight = 75;
   private int selectedSlot = -1;
   private int selectedSubSlot = -1;
   /**
    * True for a category whose goods were requested but not yet delivered; update, paint and
    * createEvents skip such a category except for its tab strip.
    */
   public boolean[] emptyCategory;
   /**
    * Shared screen opened by the hint region 1005; while it is non-null the grid hint alternates
    * with the event hint.
    */
   public static GoiRong_DetailScreen detailScreen;
   /**
    * Cell whose bundle purchase waits for the confirm answer 2000; unlike selectedIndex and
    * selectedSlot, the next tap does not clear it.
    */
   private int selectedBuyIndex = -1;
   /**
    * Set once a list request has gone out, so the constructor does not send a second one after
    * setTabIndex already did.
    */
   private boolean requestSent;
   /**
    * Centre x of the hint line, half the width minus 22, set at the end of the constructor.
    */
   private int titleX = 0;
   /**
    * Tells which half of an eight-second cycle it is; it chooses between the event and shop hints
    * and whether region 1005 exists.
    */
   private boolean blinking = false;

   /**
    * Builds both market forms, the category strip and the tab-2 buttons, then returns to the tab
    * saved in maxPending and makes sure that tab's list is asked for.
    */
   public GoiRong_ShopScreen(MainScreen var1) {
      super(var1, Caption.shopTitle);
      this.showAt(323);
      // Both market lists start empty, so buildFirstTab and buildSecondTab below create zero rows.
      GameScreen.getInstance().effectSprites = new GoiRong_MailItem[0];
      GameScreen.getInstance().bossSprites = new GoiRong_MailItem[0];
      // The two labels are empty; the sub-tabs differ only by the widgets on each page (page 0
      // filter, page 1 sell form).
      this.tabMenu = new GoiRong_TabBar(new GoiRong_MenuData(1001, new String[]{"", ""}), this);
      this.tabMenu.compactMode = true;
      // The filter combo reads the option list chosen by DataCenter.optionListIndex; its style
      // becomes the first byte of each list request.
      this.itemSlots[0] = new GoiRong_ComboBox(18, 60, 85, 7, new GoiRong_MenuData(1000, DataCenter.gI().optionLists[DataCenter.gI().optionListIndex]), this, 0, true);
      this.tabMenu.addWidget(this.itemSlots[0], 0);
      // The six radio buttons below share typeOption and stand 19 pixels apart, from 38 to 133
      // below the combo.
      this.typeOption = new GoiRong_EntryList(1000, GameScreen.getInstance().cursorY);
      this.tabMenu.addWidget(new GoiRong_RadioButton(this.itemSlots[0].posX, this.itemSlots[0].posY + 38, Caption.filterLabel1, this, this.typeOption), 0);
      this.tabMenu.addWidget(new GoiRong_RadioButton(this.itemSlots[0].posX, this.itemSlots[0].posY + 57, Caption.filterLabel2, this, this.typeOption), 0);
      this.tabMenu.addWidget(new GoiRong_RadioButton(this.itemSlots[0].posX, this.itemSlots[0].posY + 76, Caption.filterLabel3, this, this.typeOption), 0);
      this.tabMenu.addWidget(new GoiRong_RadioButton(this.itemSlots[0].posX, this.itemSlots[0].posY + 95, Caption.filterLabel4, this, this.typeOption), 0);
      this.tabMenu.addWidget(new GoiRong_RadioButton(this.itemSlots[0].posX, this.itemSlots[0].posY + 114, Caption.filterLabel5, this, this.typeOption), 0);
      this.tabMenu.addWidget(new GoiRong_RadioButton(this.itemSlots[0].posX, this.itemSlots[0].posY + 133, Caption.filterLabel6, this, this.typeOption), 0);
      // Paging buttons of page 0, ordered by x: first page at 161 (1011), previous at 186 (1012),
      // next at 233 (1013), last at 258 (1014); paint writes the page number at 161 + 56 = 217,
      // between previous and next.
      GoiRong_Button var2 = new GoiRong_Button(186, this.getContentHeight() + 10, 0, 0, "", this, 1012, '\u011e');
      var2.transform = -360;
      this.tabMenu.addWidget(var2, 0);
      this.resetButton = new GoiRong_Button(161, this.getContentHeight() + 10, 0, 0, "", this, 1011, 287);
      this.resetButton.transform = -360;
      this.tabMenu.addWidget(this.resetButton, 0);
      this.tabMenu.addWidget(new GoiRong_Button(233, this.getContentHeight() + 10, 0, 0, "", this, 1013, '\u011e'), 0);
      this.tabMenu.addWidget(new GoiRong_Button(258, this.getContentHeight() + 10, 0, 0, "", this, 1014, 287), 0);
      // Built after tabMenu exists, because buildFirstTab ends in switchTab, which reads it.
      this.buildFirstTab();
      this.buyPanel = new GoiRong_ScrollView((byte)0, this.itemSlots[0].posX, this.itemSlots[0].posY, 28, 28, 28, 1);
      (var2 = new GoiRong_Button(this.itemSlots[0].posX + 35, this.itemSlots[0].posY + 5, 0, 0, Caption.sellButtonLabel, this, 1010, 15)).setSize(45, var2.height);
      this.tabMenu.addWidget(var2, 1);
      // Quantity field of the sell form; event 1010 reads it with getIntValue and refuses zero or
      // less.
      this.quantityBox = new TextBox(this.itemSlots[0].posX, this.itemSlots[0].posY + 45, 80, "", this, 0, 2, 0);
      this.tabMenu.addWidget(this.quantityBox, 1);
      GoiRong_MenuData var5;
      (var5 = new GoiRong_MenuData(200)).lines = Caption.feeOptions;
      var5.style = 0;
      // Fee combo; its style indexes priceSteps.
      this.itemSlots[1] = new GoiRong_ComboBox(this.itemSlots[0].posX, this.itemSlots[0].posY + 105, 80, 5, var5, this, 1, true);
      this.tabMenu.addWidget(this.itemSlots[1], 1);
      this.buildSecondTab();
      boolean var6 = false;
      this.tabMenu.attachHeader(this.tabs);
      this.titleOffset = 106;
      this.categoryTabs = new GoiRong_TabBar(new GoiRong_MenuData(1001, Caption.shopCategoryNames), this);
      this.categoryTabs.setPosition(4, this.getPanelOffset());
      // All per-category arrays are sized from the strip, one slot per category name; the rows
      // stay null until setCategory fills them.
      this.items = new Item[this.categoryTabs.getTabCount()][];
      this.gridButtons = new GoiRong_Button[this.categoryTabs.getTabCount()][];
      this.gridTouchAreas = new GoiRong_ScrollView[this.categoryTabs.getTabCount()][];
      this.itemGrids = new GoiRong_SlotGrid[this.categoryTabs.getTabCount()];
      this.emptyCategory = new boolean[this.categoryTabs.getTabCount()];
      // The three tab-2 buttons share one spot; update shows either refresh or diamonds, and
      // paintPriceList shows the back button only on an empty sale.
      this.backButton4 = this.addLabelWidget(super.width - 54, super.height - 25, "", this, 999, 671);
      this.addToTab(this.backButton4, 2);
      // the sale's refresh (998); the other categories show the diamond packs (1000) there
      this.refreshButton = this.addLabelWidget(super.width - 54, super.height - 25, Caption.shopRefreshLabel, this, 998, -8);
      this.refreshButton.setSize(50, 20);
      this.addToTab(this.refreshButton, 2);
      this.diamondsButton = this.addLabelWidget(super.width - 54, super.height - 25, Caption.shopDiamondsLabel, this, 1000, -8);
      this.diamondsButton.setSize(50, 20);
      this.addToTab(this.diamondsButton, 2);
      // If maxPending already equals tabs.index, setTabIndex sends nothing, so requestSent stays
      // false and the block below asks for the list itself.
      this.setTabIndex(GameScreen.getInstance().maxPending);
      if (!this.requestSent) {
         if (tabs.index == 0) {
            this.buildGrid();
         } else if (tabs.index == 1) {
            this.requestRefreshList();
         }
      }

      // Marks the second category on the strip, then lets the strip redraw its badges.
      this.categoryTabs.highlighted[1] = true;
      this.categoryTabs.refreshBadges();
      this.titleX = super.width / 2 - 22;
   }

   @Override
   public final void setItems(Item[] var1) {
      for(int var2 = 0; var2 < var1.length; ++var2) {
         if (var1[var2] != null && var1[var2].isListable()) {
            super.itemList.add(var1[var2]);
         }
      }

   }

   /**
    * Asks for a page of the browse list (message 101): filter style, list type from
    * GameScreen.cursorY, then the page as a short. A failure to build or send is printed and
    * dropped.
    */
   public final void buildGrid() {
      try {
         this.requestSent = true;
         Message var1;
         (var1 = new Message((byte)101)).writeByte(this.itemSlots[0].data.style);
         var1.writeByte(GameScreen.getInstance().cursorY);
         var1.writeShort(this.page);
         var1.sendMessage();
      } catch (Exception var2) {
         Utils.printlnException(var2);
      }

   }

   /**
    * Sends the same request as buildGrid, but takes the type from typeOption.extra and the page
    * from the caller; it neither changes this.page nor sets requestSent.
    */
   private void requestPage(int var1) {
      try {
         Message var2;
         (var2 = new Message((byte)101)).writeByte(this.itemSlots[0].data.style);
         var2.writeByte(this.typeOption.extra);
         var2.writeShort(var1);
         var2.sendMessage();
      } catch (Exception var3) {
         Utils.printlnException(var3);
      }

   }

   /**
    * Asks for the player's own listings with message 100, which has no payload.
    */
   public final void requestRefreshList() {
      try {
         this.requestSent = true;
         (new Message((byte)100)).sendMessage();
      } catch (Exception var2) {
         Utils.printlnException(var2);
      }

   }

   /**
    * Index of the shown market sub-tab: 0 for the browse list, 1 for the own listings and sell
    * form.
    */
   public final int getActiveTab() {
      return this.tabMenu.getSelectedIndex();
   }

   /**
    * Rebuilds the browse list with one 30-pixel row per entry now in GameScreen.effectSprites.
    * Each row gets a 26x20 button at x 158, y 4 + row * 30, and a touch panel of the same size
    * linked to the list. Calling it again after the array changes resizes the rows, and switchTab
    * then points the current* fields at them when sub-tab 0 is shown.
    */
   public final void buildFirstTab() {
      this.firstTabList = new GoiRong_ScrollView((byte)1, 120, 60, super.width - 132, 150, 30, GameScreen.getInstance().effectSprites.length);
      this.firstTabButtons = new GoiRong_Button[GameScreen.getInstance().effectSprites.length];
      this.firstTabSlots = new GoiRong_LinkedPanel[GameScreen.getInstance().effectSprites.length];

      for(int var1 = 0; var1 < GameScreen.getInstance().effectSprites.length; ++var1) {
         this.firstTabButtons[var1] = new GoiRong_Button(158, 4 + var1 * this.firstTabList.itemSize, 0, 0, "", this, 1000, -5);
         this.firstTabButtons[var1].setSize(26, 20);
         this.firstTabSlots[var1] = new GoiRong_LinkedPanel((byte)1, 0, 0, this.firstTabButtons[var1].width, this.firstTabButtons[var1].height, this.firstTabButtons[var1].height, 1, this.firstTabList);
      }

      this.switchTab();
   }

   /**
    * Does the same as buildFirstTab for the player's listings in GameScreen.bossSprites.
    */
   public final void buildSecondTab() {
      this.secondTabList = new GoiRong_ScrollView((byte)1, 120, 60, super.width - 132, 150, 30, GameScreen.getInstance().bossSprites.length);
      this.secondTabButtons = new GoiRong_Button[GameScreen.getInstance().bossSprites.length];
      this.secondTabSlots = new GoiRong_LinkedPanel[GameScreen.getInstance().bossSprites.length];

      for(int var1 = 0; var1 < GameScreen.getInstance().bossSprites.length; ++var1) {
         this.secondTabButtons[var1] = new GoiRong_Button(158, 4 + var1 * this.secondTabList.itemSize, 0, 0, "", this, 1000, -5);
         this.secondTabButtons[var1].setSize(26, 20);
         this.secondTabSlots[var1] = new GoiRong_LinkedPanel((byte)1, 0, 0, this.secondTabButtons[var1].width, this.secondTabButtons[var1].height, this.secondTabButtons[var1].height, 1, this.secondTabList);
      }

      this.switchTab();
   }

   @Override
   public final void update() {
      try {
         super.update();
         int var1;
         if (tabs.index < 2) {
            this.tabMenu.updateTabs();
            this.currentList.animateScroll();

            for(var1 = 0; var1 < this.currentButtons.length; ++var1) {
               this.currentButtons[var1].update();
               this.currentSlots[var1].animateScroll();
               if (this.currentSlots[var1].pressedIndex != -1) {
                  this.currentButtons[var1].highlighted = true;
               } else {
                  this.currentButtons[var1].highlighted = false;
               }
            }
         } else if (tabs.index == 2) {
            this.categoryTabs.updateTabs();
            // An empty category has no grid or buttons yet, so nothing of it is animated.
            if (this.emptyCategory[this.categoryTabs.getSelectedIndex()]) {
               return;
            }

            if (this.itemGrids[this.categoryTabs.getSelectedIndex()] != null) {
               this.itemGrids[this.categoryTabs.getSelectedIndex()].animateScroll();
            }

            if (this.gridButtons[this.categoryTabs.getSelectedIndex()] != null) {
               for(var1 = 0; var1 < this.gridButtons[this.categoryTabs.getSelectedIndex()].length; ++var1) {
                  if (this.gridButtons[this.categoryTabs.getSelectedIndex()][var1] != null) {
                     this.gridButtons[this.categoryTabs.getSelectedIndex()][var1].update();
                     this.gridTouchAreas[this.categoryTabs.getSelectedIndex()][var1].animateScroll();
                     if (this.gridTouchAreas[this.categoryTabs.getSelectedIndex()][var1].pressedIndex != -1) {
                        this.gridButtons[this.categoryTabs.getSelectedIndex()][var1].highlighted = true;
                     } else {
                        this.gridButtons[this.categoryTabs.getSelectedIndex()][var1].highlighted = false;
                     }
                  }
               }
            }
         } else {
            this.loadItems();
         }

         if (GameScreen.getInstance().mouseX == 5 && GameScreen.getInstance().mouseY == 0) {
            this.close();
         }
      } catch (Exception var2) {
         Utils.printlnException(var2);
      }

      // Refresh is hidden on tab 2 unless the sale (category 3) is shown, and diamonds takes its
      // place whenever refresh is hidden. For blinking the clock is taken modulo 8000: 13500 ms
      // gives 5500, over 4000, so it is true. It changes only while refresh is hidden.
      if (this.refreshButton != null) {
         this.refreshButton.setVisible(true);
         if (this.categoryTabs.getSelectedIndex() != 3 && tabs.index == 2) {
            this.refreshButton.setVisible(false);
            // alternates every 4 seconds
            this.blinking = Utils.currentTimeMillis() % 8000L > 4000L;
         }
         this.diamondsButton.setVisible(!this.refreshButton.visible);
      }

   }

   @Override
   public final void paint(Graphics var1) {
      try {
         super.paint(var1);
         if (tabs.index < 2) {
            this.tabMenu.paintTabs(var1);
            if (this.tabMenu.getSelectedIndex() == 0) {
               // The page number is shown one-based, so page 0 reads 1.
               mFont.drawStringz(mFont.fontLarge, var1, "" + (this.page + 1), this.resetButton.posX + 56, this.resetButton.posY + 5, 2, -1, -16777216);
            }

            drawFrame(var1, this.itemSlots[0].posX - 6, this.itemSlots[0].posY - 24, 94, this.getContentHeight() - 14, -11, 22, 23, 1, 1);
            this.paintTabItems(var1);
            applyOffset(var1, super.posX, super.posY);
            int var4;
            int var5;
            switch(this.tabMenu.getSelectedIndex()) {
            case 0:
               applyOffset(var1, super.posX + 4, super.posY + this.getHeaderHeight());
               mFont.drawStringz(mFont.fontNormal, var1, Caption.searchHeader, this.itemSlots[0].posX, this.itemSlots[0].posY - 40, 0, -6488, -10275328);
               mFont.drawStringz(mFont.fontNormal, var1, Caption.filterHeader, this.itemSlots[0].posX, this.itemSlots[0].posY, 0, -6488, -10275328);
               return;
            case 1:
               // Labels stack below the sell slot, measured from its top + 5; the deposit line
               // shows priceSteps at the fee style, and the line under it shows a fixed 1%.
               drawItemSlot(var1, this.buyPanel.posX, this.buyPanel.posY, this.selectedItem, false);
               applyOffset(var1, super.posX + 4, super.posY + this.getHeaderHeight());
               var4 = this.buyPanel.posY + 5;
               var5 = this.buyPanel.posX - 2;
               mFont.drawStringz(mFont.fontNormal, var1, Caption.itemSlotLabel, var5, var4 - 45, 0, -6488, -10275328);
               mFont.drawStringz(mFont.fontNormal, var1, Caption.quantityLabel, var5, var4 + 5, 0, -6488, -10275328);
               mFont.drawStringz(mFont.fontNormal, var1, Caption.feeLabel, var5, var4 + 60, 0, -6488, -10275328);
               mFont.drawStringz(mFont.fontNormal, var1, Caption.depositLabel, var5, var4 + 100, 0, -6488, -10275328);
               mFont.drawStringz(mFont.fontNormal, var1, Utils.formatNumber(this.priceSteps[this.itemSlots[1].data.style]), var5 + 20, var4 + 100, 0, -3089954, -16777216);
               paintMoney(var1, var5 + 20, 166, Utils.formatNumber(this.priceSteps[this.itemSlots[1].data.style]), (byte)0);
               mFont.drawStringz(mFont.fontNormal, var1, "1%", var5 + 20, var4 + 117, 0, -3089954, -16777216);
               paintMoney(var1, var5 + 20, var4 + 117, "1%", (byte)0);
               this.buyPanel.paintScrollbarWith(var1, this);
            default:
               return;
            }
         }

         if (tabs.index != 2) {
            return;
         }

         this.categoryTabs.paintTabs(var1);
         // Hidden every frame; paintPriceList turns it back on only when the sale category is
         // empty.
         this.backButton4.setVisible(false);
         if (this.emptyCategory[this.categoryTabs.getSelectedIndex()]) {
            return;
         }

         try {
            if (this.categoryTabs.getSelectedIndex() == 3) {
               this.paintPriceList(var1);
               return;
            }

            if (this.categoryTabs.getSelectedIndex() == 2) {
               this.paintSkillList(var1);
               return;
            }

            this.paintItemGrid(var1);
         } catch (Exception var3) {
            return;
         }
      } catch (Exception var2) {
         Utils.printlnException(var2);
      }

   }

   /**
    * Draws the market list: a header row above it, then for each visible row its frame, item icon
    * (highlighted when it is selectedIndex), name, price and time left, and the row's button.
    * Expects entries and currentButtons to have at least currentList.itemCount elements, which
    * holds while the shown array is the one the list was built from.
    */
   private void paintTabItems(Graphics var1) {
      try {
         this.paintItem(var1, this.currentList);
         var1.setImage(7049372);
         drawFrame(var1, 0, -24, this.currentList.width, 21, -11, 22, 23, 1, 1);
         if (this.tabMenu.getSelectedIndex() == 0) {
            mFont.drawStringz(mFont.fontBold, var1, Caption.buyListHeader, 5, -14, 0, -6488, -10275328);
         } else {
            mFont.drawStringz(mFont.fontBold, var1, Caption.sellListHeader, 5, -14, 0, -6488, -10275328);
         }

         mFont.drawStringz(mFont.fontBold, var1, Caption.timeHeader, 107, -14, 0, -6488, -10275328);
         mFont.drawStringz(mFont.fontBold, var1, Caption.actionHeader, 161, -14, 0, -6488, -10275328);
         this.paintObject(var1, this.currentList);

         for(int var2 = 0; var2 < this.currentList.itemCount; ++var2) {
            if (this.currentList.isIndexVisible(var2)) {
               drawFrame(var1, 36, var2 * this.currentList.itemSize, this.currentList.width - 38, this.currentList.itemSize - 1, 46, 22, 23, 1, 1);
               super.drawItem(var1, 5, var2 * this.currentList.itemSize, this.entries[var2].item, this.selectedIndex == var2);
               mFont.drawStringz(mFont.fontNormal, var1, this.entries[var2].name, 38, 8 + var2 * this.currentList.itemSize, 0, -1, -16777216);
               mFont.drawStringz(mFont.fontNormal, var1, Caption.pricePrefix + " " + Utils.formatNumber(this.entries[var2].count), 38, 20 + var2 * this.currentList.itemSize, 0, -3089954, -16777216);
               int var3;
               // seconds left until the entry expires
               if ((var3 = (int)(this.entries[var2].quality - Utils.currentTimeMillis() / 1000L)) >= 60) {
                  // e.g. a quality 1000 seconds ahead of now gives 1000 and a formatted duration;
                  // 59 or less, or a time already past, shows the two expired lines instead.
                  mFont.drawStringz(mFont.fontNormal, var1, Caption.timeLeftLabel, 126, 8 + var2 * this.currentList.itemSize, 2, -6488, -10275328);
                  mFont.drawStringz(mFont.fontNormal, var1, Utils.formatDuration(var3), 126, 20 + var2 * this.currentList.itemSize, 2, -6488, -10275328);
               } else {
                  mFont.drawStringz(mFont.fontNormal, var1, Caption.expiredLabels[0], 126, 8 + var2 * this.currentList.itemSize, 2, -6488, -10275328);
                  mFont.drawStringz(mFont.fontNormal, var1, Caption.expiredLabels[1], 126, 20 + var2 * this.currentList.itemSize, 2, -6488, -10275328);
               }

               // Saves the translation so the button draws at its own origin and the next row
               // starts again from the list's origin.
               int var4 = var1.translateX;
               int var5 = var1.translateY;
               applyOffset(var1, var4 + this.currentButtons[var2].posX, var5 + this.currentButtons[var2].posY);
               this.currentButtons[var2].paint(var1);
               applyOffset(var1, var4, var5);
            }
         }

         resetClip(var1);
         this.currentList.paintScrollbarWith(var1, this);
      } catch (Exception var6) {
         Utils.printlnException(var6);
         return;
      }
   }

   /**
    * Draws categories 0 and 1: the hint line, then the cells row by row, each with frame, icon,
    * name cut to 30, price just above its buy button, and the button. var8 counts items across
    * rows, and both loops stop once it reaches the button count, so a short last row ends early; 7
    * items in rows of 3 draw 3, 3 and 1. Does nothing before the category's grid exists.
    */
   private void paintItemGrid(Graphics var1) {
      if (this.itemGrids[this.categoryTabs.getSelectedIndex()] != null) {
         // With detailScreen set, blinking alternates the event and shop hints; otherwise the shop
         // hint shows whenever the refresh button exists.
         if (detailScreen != null) {
            if (!this.blinking) {
               mFont.drawStringBorder(mFont.fontNormal, var1, Caption.eventHint, this.titleX, super.height - 16, 2, -2560, -1);
            } else {
               mFont.drawStringBorder(mFont.fontNormal, var1, Caption.shopHint, this.titleX, super.height - 16, 2, -2560, -1);
            }
         } else if (this.refreshButton != null) {
            mFont.drawStringBorder(mFont.fontNormal, var1, Caption.shopHint, this.titleX, super.height - 16, 2, -2560, -1);
         }

         this.paintObject(var1, this.itemGrids[this.categoryTabs.getSelectedIndex()]);
         int var8 = 0;

         for(int var2 = 0; var2 < this.itemGrids[this.categoryTabs.getSelectedIndex()].itemCount; ++var2) {
            int var3 = var2 * this.cellHeight;

            for(int var4 = 0; var4 < this.itemGrids[this.categoryTabs.getSelectedIndex()].cellHeight; ++var4) {
               int var5 = var4 * this.cellWidth;
               // Visibility is tested per row, so rows off screen still advance var8.
               if (this.itemGrids[this.categoryTabs.getSelectedIndex()].isIndexVisible(var2)) {
                  drawFrame(var1, var5, var3, this.cellWidth - 3, 47, -11, 22, 23, 1, 1);
                  super.drawItem(var1, var5 + 5, var3 + 5, this.items[this.categoryTabs.getSelectedIndex()][var8], this.selectedIndex == var8);
                  int var6 = var1.translateX;
                  int var7 = var1.translateY;
                  mFont.drawString(mFont.fontSmall, var1, Utils.truncate(this.items[this.categoryTabs.getSelectedIndex()][var8].getItemTemplate().name, 30), var5 + 5, var3 + 39, 0, -6488, -10275328);
                  applyOffset(var1, var6 + this.gridButtons[this.categoryTabs.getSelectedIndex()][var8].posX, var7 + this.gridButtons[this.categoryTabs.getSelectedIndex()][var8].posY);
                  mFont.drawString(mFont.fontSmall, var1, Caption.pricePrefix + " " + Utils.formatNumber(this.items[this.categoryTabs.getSelectedIndex()][var8].getPrice()), 0, -6, 0, -1, -11184811);
                  this.gridButtons[this.categoryTabs.getSelectedIndex()][var8].paint(var1);
                  applyOffset(var1, var6, var7);
               }

               ++var8;
               if (var8 >= this.gridButtons[this.categoryTabs.getSelectedIndex()].length) {
                  break;
               }
            }

            if (var8 >= this.gridButtons[this.categoryTabs.getSelectedIndex()].length) {
               break;
            }
         }

         resetClip(var1);
         this.itemGrids[this.categoryTabs.getSelectedIndex()].paintScrollbarWith(var1, this);
      }
   }

   /**
    * Draws the sale (category 3): the sale window or a closed notice, then 75-pixel cells with
    * name, original and current price, stock line, icon, discount and buy button. An empty goods
    * array shows the back button and the empty notice instead.
    */
   private void paintPriceList(Graphics var1) {
      if (this.items[this.categoryTabs.getSelectedIndex()].length != 0) {
         // The sale is open only while fromTime <= now < toTime; inside the window toTime is never
         // negative, so the joined from - to line shows unless fromTime is below 0.
         if (Utils.currentTimeMillis() >= this.fromTime && Utils.currentTimeMillis() < this.toTime) {
            String var5 = "";
            String var6 = "";
            if (this.fromTime >= 0L) {
               var5 = Caption.fromPrefix + Utils.formatDateTime(this.fromTime);
            }

            if (this.toTime >= 0L) {
               var6 = Caption.toPrefix + Utils.formatDateTime(this.toTime);
            }

            String var7;
            if (this.fromTime >= 0L && this.toTime >= 0L) {
               var7 = var5 + " - " + var6;
            } else {
               var7 = var5 + var6;
            }

            mFont.drawString(var1, var7, super.width / 2 - 22, super.height - 16, 2, -2560);
         } else {
            mFont.drawString(var1, Caption.saleClosedText, super.width / 2 - 22, super.height - 16, 2, -2560);
         }

         this.paintObject(var1, this.itemGrids[this.categoryTabs.getSelectedIndex()]);
         int var10 = 0;

         for(int var2 = 0; var2 < this.itemGrids[this.categoryTabs.getSelectedIndex()].itemCount; ++var2) {
            int var3 = var2 * 75;

            for(int var4 = 0; var4 < this.itemGrids[this.categoryTabs.getSelectedIndex()].cellHeight; ++var4) {
               int var11 = var4 * this.cellWidth;
               if (this.itemGrids[this.categoryTabs.getSelectedIndex()].isIndexVisible(var2)) {
                  drawFrame(var1, var11, var3, this.cellWidth - 3, 72, -11, 22, 23, 1, 1);
                  mFont.drawString(mFont.fontSmall, var1, Utils.truncate(this.items[this.categoryTabs.getSelectedIndex()][var10].getItemTemplate().name, 30), var11 + 5, var3 + 8, 0, -6488, -10275328);
                  // buyGoc is the original price and getPrice the current one; the discount below
                  // is 100 - price * 100 / buyGoc in integer math, so 200 and 150 give -25%, and a
                  // zero buyGoc throws, which paint's inner catch turns into skipping the rest of
                  // the grid for that frame.
                  mFont.drawString(mFont.fontSmall, var1, Caption.saleLabels[0] + Utils.formatNumber(this.items[this.categoryTabs.getSelectedIndex()][var10].buyGoc), var11 + 38, var3 + 19, 0, -1, -10275328);
                  mFont.drawString(mFont.fontSmall, var1, Caption.saleLabels[1] + Utils.formatNumber(this.items[this.categoryTabs.getSelectedIndex()][var10].getPrice()), var11 + 38, var3 + 28, 0, -1, -10275328);
                  // A quantityBuy of 0 shows the sold-out label, and the button is disabled
                  // instead of painted, which also keeps its 3000 region out of createEvents; a
                  // positive count is put into the stock label, and a negative one shows no stock
                  // line.
                  if (this.items[this.categoryTabs.getSelectedIndex()][var10].quantityBuy == 0) {
                     mFont.drawString(mFont.fontNormal, var1, Caption.saleLabels[3], var11 + 38, var3 + 39, 0, -65536, -11184811);
                  } else if (this.items[this.categoryTabs.getSelectedIndex()][var10].quantityBuy > 0) {
                     mFont.drawString(mFont.fontSmall, var1, Utils.replaceAll(Caption.saleLabels[2], "" + this.items[this.categoryTabs.getSelectedIndex()][var10].quantityBuy), var11 + 38, var3 + 37, 0, -16711681, -10275328);
                  }

                  super.drawItem(var1, var11 + 5, var3 + 15, this.items[this.categoryTabs.getSelectedIndex()][var10], this.selectedIndex == var10);
                  ImageCenter.drawImage(var1, 757, 0, var11 + 7, var3 + 45, 20);
                  // discount percentage against the original price
                  mFont.drawString(mFont.fontSmall, var1, "-" + (100 - this.items[this.categoryTabs.getSelectedIndex()][var10].getPrice() * 100 / this.items[this.categoryTabs.getSelectedIndex()][var10].buyGoc) + "%", var11 + 18, var3 + 57, 2, -1, -10275328);
                  int var8 = var1.translateX;
                  int var9 = var1.translateY;
                  applyOffset(var1, var8 + this.gridButtons[this.categoryTabs.getSelectedIndex()][var10].posX, var9 + this.gridButtons[this.categoryTabs.getSelectedIndex()][var10].posY);
                  if (this.items[this.categoryTabs.getSelectedIndex()][var10].quantityBuy == 0) {
                     this.gridButtons[this.categoryTabs.getSelectedIndex()][var10].disabled = true;
                  } else {
                     this.gridButtons[this.categoryTabs.getSelectedIndex()][var10].paint(var1);
                  }

                  applyOffset(var1, var8, var9);
               }

               ++var10;
               if (var10 >= this.gridButtons[this.categoryTabs.getSelectedIndex()].length) {
                  break;
               }
            }

            if (var10 >= this.gridButtons[this.categoryTabs.getSelectedIndex()].length) {
               break;
            }
         }

         resetClip(var1);
         this.itemGrids[this.categoryTabs.getSelectedIndex()].paintScrollbarWith(var1, this);
      } else {
         this.backButton4.setVisible(true);
         mFont.drawStringz(mFont.fontBold, var1, Caption.emptyText, super.width / 2, super.height / 2 + 10, 2, -2560, 2, 1);
      }
   }

   /**
    * Draws the bundles (category 2): each 75-pixel cell shows the bundle title, its items 31
    * pixels apart, the price from items[2] with the currency suffix, and the buy button. An item
    * is drawn selected only when both the cell (selectedIndex) and the item (selectedSubSlot)
    * match the last tap. Expects skills to hold one entry for every item of the category.
    */
   private void paintSkillList(Graphics var1) {
      mFont.drawString(var1, Caption.bundleHint, this.titleX, super.height - 16, 2, -2560);
      this.paintObject(var1, this.itemGrids[this.categoryTabs.getSelectedIndex()]);
      int var7 = 0;

      for(int var2 = 0; var2 < this.itemGrids[this.categoryTabs.getSelectedIndex()].itemCount; ++var2) {
         int var8 = var2 * 75;

         for(int var3 = 0; var3 < this.itemGrids[this.categoryTabs.getSelectedIndex()].cellHeight; ++var3) {
            int var4 = var3 * this.cellWidth;
            if (this.itemGrids[this.categoryTabs.getSelectedIndex()].isIndexVisible(var2)) {
               drawFrame(var1, var4, var8, this.cellWidth - 3, 72, -11, 22, 23, 1, 1);
               mFont.drawString(mFont.fontSmall, var1, this.skills[var7].title, var4 + 5, var8 + 9, 0, -6488, -10275328);

               int var10;
               for(var10 = 0; var10 < this.skills[var7].items.length; ++var10) {
                  super.drawItem(var1, var4 + 4 + var10 * 31, var8 + 16, this.skills[var7].items[var10], this.selectedIndex == var7 && this.selectedSubSlot == var10);
               }

               mFont.drawString(mFont.fontSmall, var1, Caption.bundlePriceLabel, var4 + 5, var8 + 53, 0, -1, -11184811);
               mFont.drawString(mFont.fontSmall, var1, Utils.formatNumber(this.items[this.categoryTabs.getSelectedIndex()][var7].getPrice()) + Caption.currencySuffix, var4 + 7, var8 + 63, 0, -1, -11184811);
               var10 = var1.translateX;
               int var9 = var1.translateY;
               applyOffset(var1, var10 + this.gridButtons[this.categoryTabs.getSelectedIndex()][var7].posX, var9 + this.gridButtons[this.categoryTabs.getSelectedIndex()][var7].posY);
               this.gridButtons[this.categoryTabs.getSelectedIndex()][var7].paint(var1);
               applyOffset(var1, var10, var9);
            }

            ++var7;
            if (var7 >= this.gridButtons[this.categoryTabs.getSelectedIndex()].length) {
               break;
            }
         }

         if (var7 >= this.gridButtons[this.categoryTabs.getSelectedIndex()].length) {
            break;
         }
      }

      resetClip(var1);
      this.itemGrids[this.categoryTabs.getSelectedIndex()].paintScrollbarWith(var1, this);
   }

   @Override
   public final Vector createEvents() {
      Vector var1 = super.createEvents();
      int var2;
      if (tabs.index < 2) {
         var2 = 0;

         while(true) {
            if (var2 >= this.currentButtons.length) {
               var1.addElement(this.tabMenu.getTouchRegion());
               var1.addElement(this.currentList.createRegion(1003, this));
               // Sub-tab 1 adds the sell slot and the fee-info area 128 pixels under the filter
               // combo; both cases end by returning the vector.
               switch(this.tabMenu.getSelectedIndex()) {
               case 1:
                  var1.addElement(this.buyPanel.createRegion(1002, this));
                  var1.addElement(new GoiRong_TouchRegion(1004, this.itemSlots[0].posX, this.itemSlots[0].posY + 128, this.itemSlots[0].posX + 60, this.itemSlots[0].posY + 128 + 27, (GoiRong_ScrollView)null, this));
               default:
                  return var1;
               }
            }

            // Screen position of the row's button: list origin plus button offset, minus the
            // scroll offset.
            int var6 = this.currentList.posX + this.currentButtons[var2].posX;
            int var8 = this.currentList.posY + this.currentButtons[var2].posY - this.currentList.offset;
            // only buttons lying fully inside the visible list get touch regions
            if (Utils.isPointInRect(this.currentList.posX, this.currentList.posY, this.currentList.posX + this.currentList.width, this.currentList.posY + this.currentList.height, var6, var8) && Utils.isPointInRect(this.currentList.posX, this.currentList.posY, this.currentList.posX + this.currentList.width, this.currentList.posY + this.currentList.height, var6 + this.currentButtons[var2].width, var8 + this.currentButtons[var2].height)) {
               // The row's touch panel is moved onto the button. The 8000 region is the item icon:
               // 158 - 153 = 5 and 4 - 4 = 0 place it where paintTabItems draws the icon, at x 5
               // on the row's top.
               this.currentSlots[var2].posX = (short)var6;
               this.currentSlots[var2].posY = (short)var8;
               var1.addElement(new GoiRong_TouchRegion(7000 + var2, this.currentSlots[var2].posX, this.currentSlots[var2].posY, this.currentSlots[var2].posX + this.currentSlots[var2].width, this.currentSlots[var2].posY + this.currentSlots[var2].height, this.currentSlots[var2], this));
               var1.addElement(new GoiRong_TouchRegion(8000 + var2, var6 - 153, var8 - 4, var6 - 153 + 28, var8 - 4 + 28, this.currentList, this));
            }

            ++var2;
         }
      } else {
         if (tabs.index == 2) {
            if (this.emptyCategory[this.categoryTabs.getSelectedIndex()]) {
               var1.addElement(this.categoryTabs.getTouchRegion());
               return var1;
            }

            try {
               var2 = 0;
               if (this.gridButtons[this.categoryTabs.getSelectedIndex()] != null) {
                  for(int var3 = 0; var3 < this.gridButtons[this.categoryTabs.getSelectedIndex()].length; ++var3) {
                     // Same visibility test as the market rows, measured against the category's
                     // grid and its scroll offset.
                     int var4 = this.itemGrids[this.categoryTabs.getSelectedIndex()].posX + this.gridButtons[this.categoryTabs.getSelectedIndex()][var3].posX;
                     int var5 = this.itemGrids[this.categoryTabs.getSelectedIndex()].posY + this.gridButtons[this.categoryTabs.getSelectedIndex()][var3].posY - this.itemGrids[this.categoryTabs.getSelectedIndex()].offset;
                     if (Utils.isPointInRect(this.itemGrids[this.categoryTabs.getSelectedIndex()].posX, this.itemGrids[this.categoryTabs.getSelectedIndex()].posY, this.itemGrids[this.categoryTabs.getSelectedIndex()].posX + this.itemGrids[this.categoryTabs.getSelectedIndex()].width, this.itemGrids[this.categoryTabs.getSelectedIndex()].posY + this.itemGrids[this.categoryTabs.getSelectedIndex()].height, var4, var5) && Utils.isPointInRect(this.itemGrids[this.categoryTabs.getSelectedIndex()].posX, this.itemGrids[this.categoryTabs.getSelectedIndex()].posY, this.itemGrids[this.categoryTabs.getSelectedIndex()].posX + this.itemGrids[this.categoryTabs.getSelectedIndex()].width, this.itemGrids[this.categoryTabs.getSelectedIndex()].posY + this.itemGrids[this.categoryTabs.getSelectedIndex()].height, var4 + this.gridButtons[this.categoryTabs.getSelectedIndex()][var3].width, var5 + this.gridButtons[this.categoryTabs.getSelectedIndex()][var3].height)) {
                        this.gridTouchAreas[this.categoryTabs.getSelectedIndex()][var3].posX = (short)var4;
                        this.gridTouchAreas[this.categoryTabs.getSelectedIndex()][var3].posY = (short)var5;
                        // Hidden or disabled buttons, such as sold-out sale items, get no buy
                        // region.
                        if (!this.gridButtons[this.categoryTabs.getSelectedIndex()][var3].hidden && !this.gridButtons[this.categoryTabs.getSelectedIndex()][var3].disabled) {
                           var1.addElement(new GoiRong_TouchRegion(3000 + var3, this.gridTouchAreas[this.categoryTabs.getSelectedIndex()][var3].posX, this.gridTouchAreas[this.categoryTabs.getSelectedIndex()][var3].posY, this.gridTouchAreas[this.categoryTabs.getSelectedIndex()][var3].posX + this.gridTouchAreas[this.categoryTabs.getSelectedIndex()][var3].width, this.gridTouchAreas[this.categoryTabs.getSelectedIndex()][var3].posY + this.gridTouchAreas[this.categoryTabs.getSelectedIndex()][var3].height, this.gridTouchAreas[this.categoryTabs.getSelectedIndex()][var3], this));
                        }

                        // Each bundle item gets a 5000 + cell region tagged with its position. The
                        // button offset 52,46 minus 48,30 gives 4,16, where paintSkillList draws
                        // the first item, and each next one is 31 further right. skills is indexed
                        // by var2, which steps with var3.
                        if (this.categoryTabs.getSelectedIndex() == 2) {
                           if (this.skills[var2] != null) {
                              for(int var9 = 0; var9 < this.skills[var2].items.length; ++var9) {
                                 var1.addElement(new GoiRong_TouchRegion(5000 + var3, var4 - 48 + var9 * 31, var5 - 30, var4 - 48 + var9 * 31 + 28, var5 - 30 + 28, this.itemGrids[this.categoryTabs.getSelectedIndex()], this, Integer.valueOf(var9)));
                              }
                           }
                        } else {
                           // In a plain cell the icon sits at 5,5 and the button at 40,14, hence
                           // -35,-9; the sale button at 38,47 with its icon at 5,15 needs the
                           // extra +2,-23.
                           if (this.categoryTabs.getSelectedIndex() == 3) {
                              var4 += 2;
                              var5 -= 23;
                           }

                           var1.addElement(new GoiRong_TouchRegion(5000 + var3, var4 - 35, var5 - 9, var4 - 35 + 28, var5 - 9 + 28, this.itemGrids[this.categoryTabs.getSelectedIndex()], this));
                        }
                     }

                     ++var2;
                  }
               }

               var1.addElement(this.categoryTabs.getTouchRegion());
               if (this.itemGrids[this.categoryTabs.getSelectedIndex()] != null) {
                  var1.addElement(new GoiRong_TouchRegion(1002, this.itemGrids[this.categoryTabs.getSelectedIndex()].posX, this.itemGrids[this.categoryTabs.getSelectedIndex()].posY, this.itemGrids[this.categoryTabs.getSelectedIndex()].posX + this.itemGrids[this.categoryTabs.getSelectedIndex()].width, this.itemGrids[this.categoryTabs.getSelectedIndex()].posY + this.itemGrids[this.categoryTabs.getSelectedIndex()].height, this.itemGrids[this.categoryTabs.getSelectedIndex()], this));
               }

               // The hint can be tapped only while it shows the event hint; the region is centred
               // on titleX with half the text width on each side.
               if (detailScreen != null && !this.blinking) {
                  int var7 = mFont.getWidth(mFont.fontNormal, Caption.eventHint) / 2;
                  var1.addElement(new GoiRong_TouchRegion(1005, this.titleX - var7, super.height - 22, this.titleX + var7 + 2, super.height - 8, (GoiRong_ScrollView)null, this));
               }
            } catch (Exception var10) {
            }
         }

         return var1;
      }
   }

   @Override
   public final void handleEvent(GoiRong_TouchRegion var1, int var2, int var3) {
      if (tabs.index == this.getDefaultTabIndex() && var1.type == 0) {
         this.onClose();
      }

      super.handleEvent(var1, var2, var3);
      if (this.screen.currentScreen.equals(this)) {
         if (tabs.index < 2) {
            // Must come before selectedIndex is cleared below, since the confirm answer buys the
            // row chosen by the earlier 7000 tap.
            if (var1.type == 2000) {
               this.buyEntry(false, this.entries[this.selectedIndex]);
            }

            // Every market tap clears the previous row selection; the branches below set it again.
            this.selectedIndex = -1;
            // 7000+: buy the listed entry, 8000+: show the entry's item
            if (var1.type >= 7000 && var1.type < 8000) {
               this.pendingMode = 1;
               this.selectedIndex = var1.type - 7000;
               this.buyEntry(true, this.entries[this.selectedIndex]);
            } else if (var1.type >= 8000 && var1.type < 9000) {
               this.pendingMode = 2;
               this.selectedIndex = var1.type - 8000;
               var2 = this.currentList.posX + this.currentButtons[this.selectedIndex].posX - 161 + 30;
               var3 = this.currentList.posY + this.currentButtons[this.selectedIndex].posY - this.currentList.offset - 4;
               super.popupMenu = createItemPopup(this, var1, this.entries[this.selectedIndex].item);
            }

            switch(var1.type) {
            case 1001:
               // Ignored when the strip reports no pressed tab (a negative index).
               if (var1.owner.pressedIndex < 0) {
                  return;
               }

               this.tabMenu.selectTab(var1.owner.pressedIndex);
               this.switchTab();
               return;
            case 1002:
               this.pendingMode = 3;
               // Without an item the panel moves to the bag tab and asks for one first.
               if (this.selectedItem == null) {
                  this.setTabIndex(this.getDefaultTabIndex());
                  DataCenter.gI().currentScreen.showMessage(Caption.selectItemFirst, -1);
                  return;
               }

               super.popupMenu = createItemPopup(this, var1, this.selectedItem);
               return;
            case 1004:
               super.popupMenu = createTextPopup(Utils.replaceAll(Caption.feeInfo, Utils.formatNumber(this.priceSteps[this.itemSlots[1].data.style])), this, var2 + 10, var3, 10);
               return;
            case 1010:
               // Selling needs an item, a positive quantity and enough gold for the fee, and then
               // message 99 carries the bag index, fee style and quantity. With fee style 2 the
               // fee is 30, so 25 gold gets the not-enough-fee message with 30 in it.
               GoiRong_ShopScreen var4 = this;

               try {
                  if (var4.selectedItem == null) {
                     var4.setTabIndex(1);
                     DataCenter.gI().currentScreen.showMessage(Caption.selectItemFirst, -1);
                     return;
                  }

                  if (var4.quantityBox.getIntValue() <= 0) {
                     DataCenter.gI().currentScreen.showMessage(Caption.invalidAmount, -65536);
                     return;
                  }

                  int var10;
                  if (GoiRong_Player.getInstance().gold < (var10 = var4.priceSteps[var4.itemSlots[1].data.style])) {
                     DataCenter.gI().currentScreen.showMessage(Utils.replaceAll(Caption.notEnoughFee, Utils.formatNumber(var10)), -65536);
                     return;
                  }

                  Message var5;
                  (var5 = new Message((byte)99)).writeShort(var4.selectedItem.index);
                  var5.writeByte(var4.itemSlots[1].data.style);
                  var5.writeInt(var4.quantityBox.getIntValue());
                  var5.sendMessage();
                  return;
               } catch (Exception var6) {
                  Utils.printlnException(var6);
                  return;
               }
            case 1011:
               this.page = 0;
               this.requestPage(this.page);
               return;
            // Previous page, clamped at 0: page 3 asks for 2, and page 0 asks for 0 again.
            case 1012:
               this.requestPage(this.page < 1 ? 0 : this.page - 1);
               return;
            case 1013:
               this.requestPage(this.page + 1);
               return;
            // Requests page 32767, the largest positive value writeShort can carry.
            case 1014:
               this.requestPage(32767);
               return;
            // Answer to the withdraw confirm shown by removeEntry(true, ...).
            case 2010:
               this.removeEntry(false, this.pendingEntry);
               return;
            default:
               return;
            }
         }

         if (tabs.index == 2 && var1.type < 10000) {
            this.selectedEntryButton = null;
            this.selectedSubSlot = -1;
            this.selectedSlot = -1;
            this.selectedIndex = -1;
            if (!this.emptyCategory[this.categoryTabs.getSelectedIndex()]) {
               // 5000+: show an item, 3000+: buy button of a grid cell
               if (var1.type >= 5000) {
                  this.selectedIndex = var1.type - 5000;
                  if (this.categoryTabs.getSelectedIndex() == 2) {
                     try {
                        // The tag is the item's position inside the bundle, set in createEvents; a
                        // missing tag or a bad index throws, and the exception is dropped, leaving
                        // no popup.
                        this.selectedSubSlot = (Integer)var1.tag;
                        if (this.selectedSubSlot >= 0) {
                           super.popupMenu = createItemPopup(this, var1, this.skills[this.selectedIndex].items[this.selectedSubSlot]);
                        }
                     } catch (Exception var8) {
                     }
                  } else {
                     try {
                        if (this.selectedIndex >= 0) {
                           super.popupMenu = createItemPopup(this, var1, this.items[this.categoryTabs.getSelectedIndex()][this.selectedIndex]);
                        }
                     } catch (Exception var7) {
                     }
                  }
               } else if (var1.type >= 3000) {
                  // Both fields keep the cell: selectedSlot feeds the dialog or confirm text, and
                  // selectedBuyIndex survives for the 2000 answer.
                  this.selectedBuyIndex = this.selectedSlot = var1.type - 3000;
                  mSound.gI().playClip16();
                  if (this.categoryTabs.getSelectedIndex() == 2) {
                     // Only bundles get a confirm on this screen, answered with 2000; the sale and
                     // plain categories open a GoiRong_BuyDialog, which differs only in the byte
                     // passed.
                     DataCenter.gI().currentScreen.showConfirm(Utils.replaceAll(Caption.confirmBundleBuy.replace("@", this.items[this.categoryTabs.getSelectedIndex()][this.selectedSlot].getItemTemplate().name), Utils.formatNumber(this.items[this.categoryTabs.getSelectedIndex()][this.selectedSlot].getPrice()) + Caption.currencySuffix), 2000, this);
                  } else if (this.categoryTabs.getSelectedIndex() == 3) {
                     this.screen.setScreen(new GoiRong_BuyDialog(this.screen, this.items[this.categoryTabs.getSelectedIndex()][this.selectedSlot], (byte)40));
                  } else {
                     this.screen.setScreen(new GoiRong_BuyDialog(this.screen, this.items[this.categoryTabs.getSelectedIndex()][this.selectedSlot], (byte)6));
                  }
               }
            }

            switch(var1.type) {
            case 998:
               GameScreen.getInstance();
               GameScreen.sendSlotClear(86);
               return;
            case 999:
               GameScreen.getInstance();
               GameScreen.openPurchasePage();
               return;
            case 1000:
               AppListener.gI();
               new StringBuilder().append(Utils.nextUTF(20)).append(",").append(DataCenter.gI().clientInfo).append(",").append(DataCenter.gI().deviceInfo);
               new GoiRong_ShopPopup(this);
               return;
            case 1001:
               if (var1.owner.pressedIndex >= 0) {
                  this.categoryTabs.selectTab(var1.owner.pressedIndex);
                  this.onCategoryChanged();
                  return;
               }
               break;
            case 1005:
               if (var1.type == 1005 && detailScreen != null) {
                  mSound.gI().playClip16();
                  GoiRong_DetailScreen var10;
                  (var10 = detailScreen).resize(var10.width, var10.height);
                  this.screen.setScreen(detailScreen);
                  return;
               }
               break;
            case 2000:
               // Buys one bundle with message 121, holding the item's idBuy and a count of 1, and
               // remembers its button in selectedEntryButton.
               try {
                  Message var6;
                  (var6 = new Message((byte)121)).writeShort(this.items[this.categoryTabs.getSelectedIndex()][this.selectedBuyIndex].idBuy);
                  var6.writeShort(1);
                  var6.sendMessage();
                  this.selectedEntryButton = this.gridButtons[this.categoryTabs.getSelectedIndex()][this.selectedBuyIndex];
                  return;
               } catch (Exception var5) {
                  return;
               }
            }
         }
      }

   }

   @Override
   public final void handleCommandFrom(int var1, Object var2, mScreen var3) {
      super.handleCommandFrom(var1, var2, var3);
      switch(var1) {
      case 1000:
         this.page = 0;
         GameScreen.getInstance().cursorY = this.typeOption.extra;
         this.buildGrid();
      default:
      }
   }

   @Override
   public final void setTabIndex(int var1) {
      if (this.tabMenu != null && tabs.index != var1) {
         if (var1 == 0) {
            this.buildGrid();
         } else if (var1 == 1) {
            this.requestRefreshList();
         }
      }

      super.setTabIndex(var1);
      GameScreen.getInstance().maxPending = var1;
      if (this.tabMenu != null && tabs.index < 2) {
         // switchTab calls back here only while the two indices differ, so this recursion ends
         // after one round.
         this.tabMenu.selectTab(var1);
         this.switchTab();
      }

      if (tabs.index == 2) {
         this.onCategoryChanged();
      }

   }

   /**
    * Clears every selection and applies the strip's pending tab. A category with no goods yet is
    * marked empty and its load is requested with a category-specific sendSlotClear code;
    * setCategory clears the mark once goods arrive.
    */
   public void onCategoryChanged() {
      this.selectedSubSlot = -1;
      this.selectedSlot = -1;
      this.selectedIndex = -1;
      this.selectedBuyIndex = -1;
      this.categoryTabs.selectTab(this.categoryTabs.getPendingIndex());
      if (this.items[this.categoryTabs.getSelectedIndex()] == null) {
         this.emptyCategory[this.categoryTabs.getSelectedIndex()] = true;
         switch(this.categoryTabs.getSelectedIndex()) {
         case 0:
            GameScreen.getInstance();
            GameScreen.sendSlotClear(6);
            return;
         case 1:
            GameScreen.getInstance();
            GameScreen.sendSlotClear(7);
            return;
         case 2:
            GameScreen.getInstance();
            GameScreen.sendSlotClear(39);
            return;
         case 3:
            GameScreen.getInstance();
            GameScreen.sendSlotClear(40);
         default:
            return;
         }
      }
   }

   /**
    * Points entries and the current list, slots and buttons at the chosen sub-tab's set, then
    * brings tabs.index in line if a market tab is shown but differs.
    */
   private void switchTab() {
      if (this.tabMenu != null) {
         switch(this.tabMenu.getSelectedIndex()) {
         case 0:
            this.entries = GameScreen.getInstance().effectSprites;
            this.currentList = this.firstTabList;
            this.currentSlots = this.firstTabSlots;
            this.currentButtons = this.firstTabButtons;
            break;
         case 1:
            this.entries = GameScreen.getInstance().bossSprites;
            this.currentList = this.secondTabList;
            this.currentSlots = this.secondTabSlots;
            this.currentButtons = this.secondTabButtons;
         }

         if (tabs.index < 2 && this.tabMenu.getSelectedIndex() != tabs.index) {
            this.setTabIndex(this.tabMenu.getSelectedIndex());
         }
      }

   }

   /**
    * Withdraws one of the player's listings in two steps: with var1 true it only stores the entry
    * and asks for a confirm (2010); handleEvent answers with var1 false, which sends message -19
    * holding the entry's expireTime.
    */
   public final void removeEntry(boolean var1, GoiRong_MailItem var2) {
      try {
         this.pendingEntry = var2;
         Message var3;
         if (var1) {
            DataCenter.gI().currentScreen.showConfirm(Caption.confirmRemove, 2010, this);
         } else {
            (var3 = new Message((byte)-19)).writeLong(var2.expireTime);
            var3.sendMessage();
         }
      } catch (Exception var4) {
         Utils.printlnException(var4);
      }

   }

   /**
    * Buys a listing in the same two steps: the gold check runs on both, the confirm shows name and
    * price and answers 2000, and the send step writes message 98 with the entry's expireTime. A
    * price of 500 with 499 gold only shows the not-enough-gold message.
    */
   public final void buyEntry(boolean var1, GoiRong_MailItem var2) {
      try {
         Message var3;
         if (GoiRong_Player.getInstance().gold < var2.count) {
            DataCenter.gI().currentScreen.showMessage(Caption.notEnoughGold, -65536);
         } else if (var1) {
            DataCenter.gI().currentScreen.showConfirm(Caption.confirmBuyPrefix + var2.item.getItemTemplate().name + Caption.confirmBuyMiddle + Utils.formatNumber(var2.count) + Caption.confirmBuySuffix, 2000, this);
         } else {
            (var3 = new Message((byte)98)).writeLong(var2.expireTime);
            var3.sendMessage();
         }
      } catch (Exception var4) {
         Utils.printlnException(var4);
      }

   }

   @Override
   public final void onClose() {
      super.onClose();
      if (this.selectedItem != null) {
         GoiRong_Player.getInstance().bagItems[this.selectedItem.index] = this.selectedItem;
         this.selectedItem = null;
      }

      if (GameScreen.getInstance().maxPending == 3) {
         GameScreen.getInstance().maxPending = 2;
      }

   }

   /**
    * True while the bundle category (index 2) is shown.
    */
   public final boolean isSecondCategory() {
      return this.categoryTabs.getSelectedIndex() == 2;
   }

   /** The tab the shop falls back to when something must be picked first: the bag. */
   public final int getDefaultTabIndex() {
      return this.getTabCount();
   }

   /**
    * A tap on the tab strip: the strip has moved already, so it is put back on the tab shown
    * (remembered in maxPending) and setTabIndex switches, asking for the tab's list.
    */
   @Override
   public final void onTabChanged(int var1) {
      this.tabs.selectTab(GameScreen.getInstance().maxPending);
      this.setTabIndex(var1);
   }

   /** A bag item put in (item popup "Put in") goes into the sell slot; the sell tab shows. */
   @Override
   public final boolean putItem(Item var1) {
      if (var1 == null || !var1.isListable()) {
         return false;
      }
      Item[] var2 = GoiRong_Player.getInstance().bagItems;
      // The previous sell item goes back only to its own slot, and only when that slot is still
      // empty, so nothing in the bag is overwritten.
      if (this.selectedItem != null && this.selectedItem.index < var2.length && var2[this.selectedItem.index] == null) {
         var2[this.selectedItem.index] = this.selectedItem;
      }
      this.selectedItem = var1;
      // The new item's slot is emptied only when it still holds this very item.
      if (var1.index >= 0 && var1.index < var2.length && var2[var1.index] == var1) {
         var2[var1.index] = null;
      }
      this.loadItems();
      // Sub-tab 1 holds the sell form.
      this.setTabIndex(1);
      return true;
   }

   /**
    * Taking out the sell slot's item puts it back into the bag; taking out the item of one of the
    * player's own listings withdraws that listing (after a confirm, -19).
    */
   @Override
   public final void takeItem(Item var1) {
      if (var1 != null && var1 == this.selectedItem) {
         GoiRong_Player.getInstance().bagItems[var1.index] = var1;
         this.selectedItem = null;
         this.loadItems();
         return;
      }
      GoiRong_MailItem var2 = this.findOwnListing(var1);
      if (var2 != null) {
         this.removeEntry(true, var2);
         return;
      }
      super.takeItem(var1);
   }

   @Override
   public final boolean isHeld(Item var1) {
      return var1 != null && (var1 == this.selectedItem || this.findOwnListing(var1) != null || super.isHeld(var1));
   }

   /** The player's own listing (GameScreen.bossSprites) holding item, or null. */
   private GoiRong_MailItem findOwnListing(Item var1) {
      GoiRong_MailItem[] var2 = GameScreen.getInstance().bossSprites;
      for (int var3 = 0; var1 != null && var3 < var2.length; ++var3) {
         if (var2[var3] != null && var2[var3].item == var1) {
            return var2[var3];
         }
      }
      return null;
   }

   /**
    * A category's goods arrived (answer to its request, 60 [S 6/7/39/40]): its grid of three
    * cells a row, a buy button under each price (regions 3000 + cell) and the buttons' touch
    * areas. Rows are cellHeight tall, those of the bundles (2) and of the sale (3) rowHeight; the
    * buttons stand where the category's painter leaves them room.
    */
   public final void setCategory(int var1, Item[] var2) {
      int var3 = 3;
      // Categories 0 and 1 use 50-pixel rows; the bundles and the sale use rowHeight, 75.
      int var4 = var1 >= 2 ? this.rowHeight : this.cellHeight;
      int var5 = this.categoryTabs.posY + this.categoryTabs.height + 4;
      this.items[var1] = var2;
      // The grid is centred: its width is 3 * 102 = 306, so on a 400-wide panel it starts at 47.
      // Rows round up, so 7 items make (7 + 2) / 3 = 3 rows.
      this.itemGrids[var1] = new GoiRong_SlotGrid((byte)1, (super.width - var3 * this.cellWidth) / 2, var5, var3 * this.cellWidth, super.height - var5 - 30, var4, (var2.length + var3 - 1) / var3, var3);
      this.gridButtons[var1] = new GoiRong_Button[var2.length];
      this.gridTouchAreas[var1] = new GoiRong_ScrollView[var2.length];
      for (int var6 = 0; var6 < var2.length; ++var6) {
         // Cell origin of item i is column i % 3 and row i / 3; item 4 of the sale lands at 102,
         // 75.
         int var7 = var6 % var3 * this.cellWidth;
         int var8 = var6 / var3 * var4;
         GoiRong_Button var9;
         // Button offsets match each painter: under the bundle items, under the sale lines, or
         // beside the plain icon; createEvents derives the item regions from these offsets.
         if (var1 == 2) {
            var9 = new GoiRong_Button(var7 + 52, var8 + 46, 46, 18, Caption.buy, this, 3000 + var6, 15);
         } else if (var1 == 3) {
            var9 = new GoiRong_Button(var7 + 38, var8 + 47, 58, 18, Caption.buy, this, 3000 + var6, 15);
         } else {
            var9 = new GoiRong_Button(var7 + 40, var8 + 14, 56, 18, Caption.buy, this, 3000 + var6, 15);
         }
         this.gridButtons[var1][var6] = var9;
         // Touch panel sized like the button and linked to the category's grid; createEvents moves
         // it onto the button.
         this.gridTouchAreas[var1][var6] = new GoiRong_LinkedPanel((byte)1, 0, 0, var9.width, var9.height, var9.height, 1, this.itemGrids[var1]);
      }
      // Cleared last, after every array of the category is in place.
      this.emptyCategory[var1] = false;
   }
}
