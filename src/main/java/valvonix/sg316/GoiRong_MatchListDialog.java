package valvonix.sg316;

import com.tgame.model.Caption;

import java.util.Vector;

/**
 * List of matches received from the server, with a countdown and a per-player popup menu.
 */
public final class GoiRong_MatchListDialog extends GoiRong_Dialog {
   public Vector entries = new Vector();
   private GoiRong_TabHeader listPanel;
   private GoiRong_ScrollList rowList;
   private int timeLimit;
   private long startTime;
   private String opponentName;
   private int clickX;

   public GoiRong_MatchListDialog(MainScreen me, Message message) {
      try {
         this.screen = me;
         this.setSize(316, 213);
         this.closable = false;
         // The start time is taken on receipt. paint counts the time limit down from it in whole
         // seconds.
         this.startTime = Utils.currentTimeMillis();
         // Read order must match the server: an int time limit, a UTF name, a byte count, then
         // count entries of two UTF names and a result byte. Any read failure is swallowed.
         this.timeLimit = message.readInt();
         this.opponentName = message.readUTF();
         byte count = message.readByte();

         for(int i = 0; i < count; ++i) {
            GoiRong_MatchEntry entry;
            (entry = new GoiRong_MatchEntry()).firstPlayer = message.readUTF();
            entry.secondPlayer = message.readUTF();
            entry.result = message.readByte();
            this.entries.add(entry);
         }

         this.listPanel = new GoiRong_TabHeader(new GoiRong_OptionList(1001, new String[]{this.opponentName}), this);
         this.rowList = new GoiRong_ScrollList((byte)1, 4, this.listPanel.getHeight() + 28, this.width - 8, 108, 18, this.entries.size());
         boolean flag = false;
         this.listPanel.selectTab(0);
      } catch (Exception ex) {
      }

   }

   @Override
   public final void update() {
      this.listPanel.update();
      this.rowList.animateScroll();
   }

   @Override
   public final void onEvent(int id, Object data, mScreen sender) {
      switch(id) {
      case 1002:
         return;
      case 2002: {
         GoiRong_OptionList option = (GoiRong_OptionList)data;
         GoiRong_MatchListDialog self = this;

         try {
            GoiRong_MatchEntry entry = (GoiRong_MatchEntry)self.entries.get(option.type);
            String name = "";
            // The click x decides the player. 70 to 150 is the first name column and 180 to 260
            // the second. option.type carries the row index. Errors such as a row index outside
            // the list are swallowed.
            if (self.clickX >= 70 && self.clickX <= 150) {
               name = entry.firstPlayer;
            } else if (self.clickX >= 180 && self.clickX <= 260) {
               name = entry.secondPlayer;
            }

            GameScreen.getInstance().requestPlayerInfo(name);
            return;
         } catch (Exception ex) {
            return;
         }
      }
      case 2003: {
         GoiRong_OptionList option = (GoiRong_OptionList)data;
         GoiRong_MatchListDialog self = this;

         try {
            GoiRong_MatchEntry entry = (GoiRong_MatchEntry)self.entries.get(option.type);
            String name = "";
            if (self.clickX >= 70 && self.clickX <= 150) {
               name = entry.firstPlayer;
            } else if (self.clickX >= 180 && self.clickX <= 260) {
               name = entry.secondPlayer;
            }

            GameScreen.getInstance();
            GameScreen.sendRemoveFriend(name);
            return;
         } catch (Exception ex) {
            return;
         }
      }
      case 2004: {
         GoiRong_OptionList option = (GoiRong_OptionList)data;
         GoiRong_MatchListDialog self = this;

         try {
            GoiRong_MatchEntry entry = (GoiRong_MatchEntry)self.entries.get(option.type);
            String name = "";
            if (self.clickX >= 70 && self.clickX <= 150) {
               name = entry.firstPlayer;
            } else if (self.clickX >= 180 && self.clickX <= 260) {
               name = entry.secondPlayer;
            }

            GoiRong_ChatState.chatTarget = name;
            GoiRong_ChatScreen chatScreen = new GoiRong_ChatScreen(GameScreen.getInstance(), 5);
            GameScreen.getInstance().showChatScreen(name, chatScreen);
            return;
         } catch (Exception ex) {
            return;
         }
      }
      case 2005:
         // The row index replaces id. Nothing is sent when it equals GameScreen's cellHeight.
         id = ((GoiRong_OptionList)data).type;

         try {
            if (id == GameScreen.getInstance().cellHeight) {
               return;
            }

            GameScreen.loading = true;
            Message request;
            (request = new Message((byte)-7)).writeByte(id);
            request.sendMessage();
         } catch (Exception ex) {
            Utils.printlnException(ex);
         }
      default:
         return;
      }
   }

   @Override
   public final void onReleased(int id, Object data) {
   }

   @Override
   public final Vector buildWidgets() {
      Vector widgets;
      (widgets = super.buildWidgets()).addElement(this.listPanel.createWidget());
      widgets.addElement(this.rowList.createRegion(1003, this));
      return widgets;
   }

   @Override
   public final void paint(Graphics g) {
      this.drawFrame(g, this.x, this.y, this.width, this.height, Caption.matchListTitle, (byte)2, this.closable);
      this.listPanel.paint(g);
      this.drawListBackground(g, this.rowList);
      this.drawTableHeader(g, 8, -24, this.rowList.width - 16, 21, -11, 55, 56);
      mFont.drawStringz(mFont.bold, g, Caption.numberHeader, 40, -15, 2, -10831436, -16777216);
      mFont.drawStringz(mFont.bold, g, Caption.playerHeader, 110, -15, 2, -10831436, -16777216);
      mFont.drawStringz(mFont.bold, g, Caption.playerHeader, 210, -15, 2, -10831436, -16777216);
      this.beginList(g, this.rowList);

      int i;
      GoiRong_MatchEntry entry;
      for(i = 0; i < this.rowList.itemCount; ++i) {
         if (this.rowList.isIndexVisible(i)) {
            entry = (GoiRong_MatchEntry)this.entries.get(i);
            if (i == this.rowList.pressedIndex) {
               ImageCenter.fillHighlight(g, 3, i * this.rowList.itemSize, this.rowList.width - 6, this.rowList.itemSize);
            }

            mFont.drawStringz(mFont.regular, g, "" + (i + 1), 40, 8 + i * this.rowList.itemSize, 2, -3604601, -16777216);
            mFont.drawStringz(mFont.regular, g, entry.firstPlayer, 110, 8 + i * this.rowList.itemSize, 2, -3604601, -16777216);
            mFont.drawStringz(mFont.regular, g, entry.secondPlayer, 210, 8 + i * this.rowList.itemSize, 2, -3604601, -16777216);
            // Result 1 means the first player won and 2 the second. Any other value shows VS.
            if (entry.result == 1) {
               mFont.drawStringz(mFont.regular, g, Caption.firstWinLabel, 160, 8 + i * this.rowList.itemSize, 2, -3604601, -16777216);
            } else if (entry.result == 2) {
               mFont.drawStringz(mFont.regular, g, Caption.secondWinLabel, 160, 8 + i * this.rowList.itemSize, 2, -3604601, -16777216);
            } else {
               mFont.drawStringz(mFont.regular, g, "VS", 160, 8 + i * this.rowList.itemSize, 2, -3604601, -16777216);
            }
         }
      }

      this.endList(g);
      // seconds left since the list was received
      i = this.timeLimit - (int)((Utils.currentTimeMillis() - this.startTime) / 1000L);
      mFont.drawStringz(mFont.regular, g, Caption.timerPrefix + this.opponentName + Caption.timerSeparator + Utils.formatTime(i), this.width / 2, this.height - 18, 2, -1, -16777216);
   }

   @Override
   public final void onClick(GoiRong_TouchRegion btn, int x, int y) {
      super.onClick(btn, x, y);
      switch(btn.type) {
      case 1001:
         return;
      case 1003:
         if (btn.owner.pressedIndex >= 0) {
            // From here y holds the click x and x holds the row index. The original y is kept in
            // oldY for the menu position.
            int oldY = y;
            y = x;
            x = btn.owner.pressedIndex;
            this.clickX = y;
            // only the two player-name columns open the menu
            if (y >= 70 && y <= 150 || y >= 180 && y <= 260) {
               Vector options;
               (options = new Vector()).addElement(new GoiRong_MenuOption(2002, Caption.viewInfoLabel));
               options.addElement(new GoiRong_MenuOption(2003, Caption.removeFriendLabel));
               options.addElement(new GoiRong_MenuOption(2004, Caption.chatLabel));
               options.addElement(new GoiRong_MenuOption(2005, Caption.watchLabel));
               if (options.size() > 0) {
                  String[] labels = new String[options.size()];
                  short[] ids = new short[options.size()];

                  for(int i = 0; i < options.size(); ++i) {
                     GoiRong_MenuOption option = (GoiRong_MenuOption)options.elementAt(i);
                     labels[i] = option.label;
                     ids[i] = (short)option.id;
                  }

                  // The menu's list type is the row index, which onEvent uses to find the entry.
                  this.popupMenu = this.createPopupMenu(this, y + 25, oldY, new GoiRong_OptionList(x, ids, labels));
               }
            }
         }
      }

   }
}
