/*
 * Shows a timed list of matches received from the server and lets the player act on a player named
 * in a row. The constructor reads the whole list from a Message. paint draws one numbered row per
 * entry with both names and a result column, plus a countdown under the list. A tap on a row
 * stores the touch x in clickX and, when it falls on a name column, opens a popup of four
 * commands. handleCommandFrom later takes the option's type as the row index and reads clickX
 * again to pick which of the row's two names the command uses.
 */
package valvonix.sg316;

import com.tgame.model.Caption;

import java.util.Vector;

public final class GoiRong_MatchListDialog extends UIScreen {
   /**
    * One GoiRong_MatchEntry per row, in the order read from the message; row i of rowList draws
    * entries.get(i).
    */
   public Vector entries = new Vector();
   private GoiRong_TabBar listPanel;
   private GoiRong_ScrollView rowList;
   /**
    * Seconds given by the server; paint subtracts the whole seconds elapsed since startTime, the
    * moment the message was read.
    */
   private int timeLimit;
   private long startTime;
   private String opponentName;
   /**
    * Touch x within the row list from the last row tap. The command handler receives only the row
    * index, so it needs this value to tell the two name columns apart.
    */
   private int clickX;

   /**
    * Reads, in order, an int limit, the opponent name, a byte count, and then count entries of two
    * UTF names and a result byte. Any exception is swallowed, so a short message keeps the entries
    * read before it and leaves the later fields unset.
    */
   public GoiRong_MatchListDialog(MainScreen me, Message message) {
      try {
         this.screen = me;
         this.show(316, 213);
         this.hasHeader = false;
         this.startTime = Utils.currentTimeMillis();
         this.timeLimit = message.readInt();
         this.opponentName = message.readUTF();
         // The count is a signed byte, so a negative value reads no entries.
         byte count = message.readByte();

         for(int i = 0; i < count; ++i) {
            GoiRong_MatchEntry entry;
            (entry = new GoiRong_MatchEntry()).firstPlayer = message.readUTF();
            entry.secondPlayer = message.readUTF();
            entry.result = message.readByte();
            this.entries.add(entry);
         }

         this.listPanel = new GoiRong_TabBar(new GoiRong_MenuData(1001, new String[]{this.opponentName}), this);
         // The list sits 28 below the tab bar. Its item count is fixed here from entries, so every
         // entry must be read before this line.
         this.rowList = new GoiRong_ScrollView((byte)1, 4, this.listPanel.getBottom() + 28, this.width - 8, 108, 18, this.entries.size());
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
   public final void handleCommandFrom(int id, Object data, mScreen sender) {
      switch(id) {
      case 1002:
         return;
      // View info. option.type is the row index set in handleEvent. A clickX of 70–150 picks the
      // first player and 180–260 the second; any other x leaves the name empty, although the popup
      // only opens inside these ranges.
      case 2002: {
         GoiRong_MenuData option = (GoiRong_MenuData)data;
         GoiRong_MatchListDialog self = this;

         try {
            GoiRong_MatchEntry entry = (GoiRong_MatchEntry)self.entries.get(option.type);
            String name = "";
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
      // Picks the name the same way as 2002, then passes it to GameScreen.sendRemoveFriend.
      case 2003: {
         GoiRong_MenuData option = (GoiRong_MenuData)data;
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
      // Sets the shared chat target before the chat panel is built, then opens that panel under
      // the chosen name.
      case 2004: {
         GoiRong_MenuData option = (GoiRong_MenuData)data;
         GoiRong_MatchListDialog self = this;

         try {
            GoiRong_MatchEntry entry = (GoiRong_MatchEntry)self.entries.get(option.type);
            String name = "";
            if (self.clickX >= 70 && self.clickX <= 150) {
               name = entry.firstPlayer;
            } else if (self.clickX >= 180 && self.clickX <= 260) {
               name = entry.secondPlayer;
            }

            GoiRong_ChatState.targetName = name;
            GoiRong_SingleChatPanel chatScreen = new GoiRong_SingleChatPanel(GameScreen.getInstance(), 5);
            GameScreen.getInstance().showChatScreen(name, chatScreen);
            return;
         } catch (Exception ex) {
            return;
         }
      }
      // Reuses id for the option's type, which is the row index. Nothing is sent when it equals
      // GameScreen's cellHeight. Otherwise loading is set and a type -7 message carrying the value
      // as one byte goes out, and control ends at the return under default.
      case 2005:
         id = ((GoiRong_MenuData)data).type;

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
   public final void handleResult(int id, Object data) {
   }

   @Override
   public final Vector createEvents() {
      // The tab bar's region comes first, then the row list as region 1003, which handleEvent
      // answers.
      Vector widgets;
      (widgets = super.createEvents()).addElement(this.listPanel.createRegion());
      widgets.addElement(this.rowList.createRegion(1003, this));
      return widgets;
   }

   @Override
   public final void paint(Graphics g) {
      this.paintFrame(g, this.posX, this.posY, this.width, this.height, Caption.matchListTitle, (byte)2, this.hasHeader);
      this.applyOffset(g, this.posX, this.posY);
      this.listPanel.paintWithOffset(g);
      this.paintListBackground(g, this.rowList);
      this.paintHeaderBar(g, 8, -24, this.rowList.width - 16, 21, -11, 55, 56);
      mFont.drawStringz(mFont.bold, g, Caption.numberHeader, 40, -15, 2, -10831436, -16777216);
      mFont.drawStringz(mFont.bold, g, Caption.playerHeader, 110, -15, 2, -10831436, -16777216);
      mFont.drawStringz(mFont.bold, g, Caption.playerHeader, 210, -15, 2, -10831436, -16777216);
      this.paintObject(g, this.rowList);

      int i;
      GoiRong_MatchEntry entry;
      // Only rows the scroll view reports as visible are drawn. The text y is 8 plus the row index
      // times itemSize, so with an item size of 18, row 3 draws at 8 + 54 = 62.
      for(i = 0; i < this.rowList.itemCount; ++i) {
         if (this.rowList.isIndexVisible(i)) {
            entry = (GoiRong_MatchEntry)this.entries.get(i);
            if (i == this.rowList.pressedIndex) {
               ImageCenter.drawSelection(g, 3, i * this.rowList.itemSize, this.rowList.width - 6, this.rowList.itemSize);
            }

            mFont.drawStringz(mFont.regular, g, "" + (i + 1), 40, 8 + i * this.rowList.itemSize, 2, -3604601, -16777216);
            mFont.drawStringz(mFont.regular, g, entry.firstPlayer, 110, 8 + i * this.rowList.itemSize, 2, -3604601, -16777216);
            mFont.drawStringz(mFont.regular, g, entry.secondPlayer, 210, 8 + i * this.rowList.itemSize, 2, -3604601, -16777216);
            // A result of 1 or 2 picks one of the two win labels at x 160, between the name
            // columns at 110 and 210; any other value draws "VS".
            if (entry.result == 1) {
               mFont.drawStringz(mFont.regular, g, Caption.firstWinLabel, 160, 8 + i * this.rowList.itemSize, 2, -3604601, -16777216);
            } else if (entry.result == 2) {
               mFont.drawStringz(mFont.regular, g, Caption.secondWinLabel, 160, 8 + i * this.rowList.itemSize, 2, -3604601, -16777216);
            } else {
               mFont.drawStringz(mFont.regular, g, "VS", 160, 8 + i * this.rowList.itemSize, 2, -3604601, -16777216);
            }
         }
      }

      this.resetClip(g);
      // seconds left since the list was received
      i = this.timeLimit - (int)((Utils.currentTimeMillis() - this.startTime) / 1000L);
      // Elapsed milliseconds are cut to whole seconds before the subtraction: a limit of 60 read
      // 12.5 s ago shows 60 - 12 = 48.
      mFont.drawStringz(mFont.regular, g, Caption.timerPrefix + this.opponentName + Caption.timerSeparator + Utils.formatTime(i), this.width / 2, this.height - 18, 2, -1, -16777216);
   }

   @Override
   public final void handleEvent(GoiRong_TouchRegion btn, int x, int y) {
      super.handleEvent(btn, x, y);
      switch(btn.type) {
      case 1001:
         return;
      case 1003:
         // Acts only when the tap left a row pressed. The parameters are reused: y now holds the
         // touch x, and x holds the row index, which becomes the popup's MenuData type.
         if (btn.owner.pressedIndex >= 0) {
            int oldY = y;
            y = x;
            x = btn.owner.pressedIndex;
            this.clickX = y;
            // only the two player-name columns open the menu
            if (y >= 70 && y <= 150 || y >= 180 && y <= 260) {
               Vector options;
               (options = new Vector()).addElement(new GoiRong_MenuOption(2002, Caption.viewInfoLabel));
               options.addElement(new GoiRong_MenuOption(2003, Caption.addFriend));
               options.addElement(new GoiRong_MenuOption(2004, Caption.chatLabel));
               options.addElement(new GoiRong_MenuOption(2005, Caption.watchLabel));
               if (options.size() > 0) {
                  String[] labels = new String[options.size()];
                  short[] ids = new short[options.size()];

                  for(int i = 0; i < options.size(); ++i) {
                     GoiRong_MenuOption option = (GoiRong_MenuOption)options.elementAt(i);
                     labels[i] = option.caption;
                     ids[i] = (short)option.id;
                  }

                  // The popup opens 25 to the right of the touch, at the touch's original y.
                  this.popupMenu = this.createPopupMenu(this, y + 25, oldY, new GoiRong_MenuData(x, ids, labels));
               }
            }
         }
      }

   }
}
