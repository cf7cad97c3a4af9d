/*
 * Shows the saved accounts as a scrolling list sorted by name. Each entry is a String[]: element 0
 * is shown as the name, and elements 0 and 1 are saved. Tapping a row starts a short countdown;
 * when it ends, the dialog closes and sends the chosen entry to the parent screen with event 1014.
 * Tapping a row's button removes that entry and rewrites the saved list to "arr_acc". On desktop,
 * a search box and a button move the list selection to the next name that contains the typed text.
 * update runs the scroll animation, the close countdown and the search, and createEvents rebuilds
 * touch regions only for rows that are fully visible.
 */
package valvonix.sg316;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.tgame.model.Caption;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

public final class GoiRong_AccountDialog extends UIScreen {
  /**
   * Shared comparator set in the static initializer; it orders entries by their first element.
   */
  public static final Comparator nameComparator;

  /**
   * The same vector the caller passed in. The constructor sorts it in place, and removing a row
   * shrinks it.
   */
  private Vector entries;
  /**
   * Index into entries that is sent to the parent screen. -1 means the list was emptied and null
   * is sent instead.
   */
  private int selectedIndex;
  private GoiRong_ScrollView listView;
  private GoiRong_Button deleteButton;
  public GoiRong_Button[] rowButtons;
  private GoiRong_ScrollView[] rowWidgets;
  /**
   * Updates left before update closes the dialog. While it is positive, handleEvent ignores all
   * input.
   */
  private int closeDelay;
  private TextBox searchBox;
  /**
   * Length of the search text at the previous update, used to spot edits without comparing the
   * strings.
   */
  private int lastSearchLength;
  /**
   * When true, onClose sends the entry at selectedIndex to the parent screen.
   */
  private boolean confirmPending;

  public GoiRong_AccountDialog(Vector items, MainScreen parent, int extra, String text) {
    super();
    this.lastSearchLength = 0;
    
    this.screen = parent;
    this.selectedIndex = 1014;
    this.hasHeader = false;
    this.show(220, 200);
    this.entries = items;
    // The sort has to happen before the row buttons are built, so that button id 3000 + i matches
    // sorted entry i.
    Collections.sort(this.entries, nameComparator);

    // Off desktop there is no search row, so the list starts 26 pixels higher and is taller (156
    // instead of 130). searchBox and deleteButton stay null there, and update treats a null box as
    // empty text.
    if (Gdx.app.getType() != Application.ApplicationType.Desktop) {
      this.listView = new GoiRong_ScrollView((byte) 1, 10, this.getContentTop() + 5, this.width - 18, 156, 26,
          items.size());
    } else {
      this.listView = new GoiRong_ScrollView((byte) 1, 10, this.getContentTop() + 31, this.width - 18, 130, 26,
          items.size());

      this.searchBox = this.addTextBox(10, this.getContentTop() + 5, this.width - 58, Caption.searchHint, this,
          0);
      // Search text is capped at 32 characters and starts from the text passed to the constructor.
      this.searchBox.maxLength = 32;
      this.searchBox.setString(text);
      // This button fires event 1003, which runs applySearch. Its width is then forced to 35.
      this.deleteButton = this.addButton(this.width - 8 + 4 - 39, this.getContentTop() + 6, Caption.searchText, this,
          1003, -8);
      this.deleteButton.setSize(35, this.deleteButton.height);
    }

    this.rowButtons = new GoiRong_Button[this.entries.size()];
    this.rowWidgets = new GoiRong_ScrollView[this.entries.size()];

    // Row buttons use the ids 3000 + row index
    for (int i = 0; i < this.rowButtons.length; ++i) {
      this.rowButtons[i] = new GoiRong_Button(this.width - 40, i * this.listView.itemSize + 4, 0, 0, "", this,
          3000 + i, -27);
      this.rowWidgets[i] = new GoiRong_LinkedPanel((byte) 1, this.rowButtons[i].posX, this.rowButtons[i].posY,
          this.rowButtons[i].width, this.rowButtons[i].height, this.rowButtons[i].height, 1, this.listView);
    }
  }

  @Override
  public final void onClose() {
    super.onClose();
    // Set by handleEvent when the removed row matched the login screen's user name, so the
    // neighbouring entry is sent on close.
    if (this.confirmPending) {
      this.screen.handleEvent(1014, this.entries.get(this.selectedIndex), this);
    }
  }

  @Override
  public final Vector createEvents() {
    // A button's screen position is the list origin plus the button offset, minus the scroll
    // offset. For example, with list posY 40, row 1 button posY 30 and offset 20, ty is 50.
    Vector result = super.createEvents();

    for (int i = 0; i < this.listView.itemCount; i++) {
      int tx = this.listView.posX + this.rowButtons[i].posX;
      int ty = this.listView.posY + this.rowButtons[i].posY - this.listView.offset;
      int w = this.rowButtons[i].width;
      int h = this.rowButtons[i].height;
      // A region is added only when both the top-left and bottom-right corners lie inside the list
      // viewport, so buttons that are partly scrolled out cannot be tapped.
      if (Utils.inRect(this.listView.posX, this.listView.posY, this.listView.posX + this.listView.width,
          this.listView.posY + this.listView.height, tx, ty)
          && Utils.inRect(this.listView.posX, this.listView.posY, this.listView.posX + this.listView.width,
              this.listView.posY + this.listView.height, tx + w, ty + h)) {
        // Moves the linked panel to the computed screen position so that its region and hover test
        // match what is drawn.
        this.rowWidgets[i].posX = (short) tx;
        this.rowWidgets[i].posY = (short) ty;
        result.addElement(new GoiRong_TouchRegion(3000 + i, this.rowWidgets[i].posX, this.rowWidgets[i].posY,
            this.rowWidgets[i].posX + this.rowWidgets[i].width,
            this.rowWidgets[i].posY + this.rowWidgets[i].height, this.rowWidgets[i], this));
      }
    }

    // A region covering the whole list, added last. handleEvent treats id 1002 as a row pick that
    // uses pressedIndex.
    result.addElement(this.listView.createRegion(1002, this));

    return result;
  }

  @Override
  public final void paint(Graphics g) {
    this.paintFrame(g, this.posX, this.posY, this.width, this.height, Caption.accountListTitle, (byte) 2, this.hasHeader);

    this.paintObject(g, this.listView);
    // The current translation is saved so that each row button can be painted at its own offset
    // and then restored.
    int tx = g.translateX;
    int ty = g.translateY;

    for (int i = 0; i < this.listView.itemCount; i++) {
      if (!this.listView.isIndexVisible(i)) continue;
      try {
        String[] entry = (String[]) ((String[]) this.entries.elementAt(i));
        this.drawFrame(g, 0, i * this.listView.itemSize + 1, this.listView.width, 24, 46, 22, 23, 1, 1);

        // Draw selection highlight
        if (this.listView.pressedIndex == i) {
          // The pressed row gets a grey fill at alpha 30, then a second overlay at alpha 50.
          // colorA is reset to 1.0 after each draw so later drawing stays opaque.
          g.setAlpha(30);
          g.setImage(0xFF555555);
          g.drawImage(0, i * this.listView.itemSize + 1, this.listView.width - 1, 23);
          g.colorA = 1.0F;
          g.setAlpha(50);
          g.setImage(-1);
          g.drawImagez(0, i * this.listView.itemSize + 1, this.listView.width - 1, 23);
          g.colorA = 1.0F;
        }

        int textX = 8;
        int textY = i * this.listView.itemSize + 12;
        // The hovered row's text shifts by one pixel as press feedback.
        if (i == this.listView.hoverIndex) {
          textX += 1;
          textY += 1;
        }

        // The name wraps to width - 60. If the first line differs from the full name, the name was
        // cut, so "..." is added.
        String[] parts = mFont.splitLines(mFont.defaultFont, (String) entry[0], this.listView.width - 60);
        if (!parts[0].equals(entry[0])) {
          mFont.drawString(mFont.defaultFont, g, parts[0] + "...", textX, textY, 0, -1);
        } else {
          mFont.drawString(mFont.defaultFont, g, parts[0], textX, textY, 0, -1);
        }

        applyOffset(g, tx + this.rowButtons[i].posX, ty + this.rowButtons[i].posY);
        this.rowButtons[i].paint(g);
        applyOffset(g, tx, ty);
      } catch (Exception ex) {
        continue;
      }
    }
    // The clip is reset before the scrollbar is drawn, so the scrollbar is not clipped by the row
    // area.
    this.resetClip(g);
    this.listView.paintScrollbarWith(g, this);
  }

  @Override
  public final void update() {
    this.listView.animateScroll();

    // Counts down once per update. Set to 4, the dialog closes on the fourth update and sends
    // either the entry or null (when selectedIndex is -1).
    if (this.closeDelay > 0) {
      this.closeDelay -= 1;
      if (this.closeDelay == 0) {
        this.close();
        if (this.selectedIndex == -1) {
          this.screen.handleEvent(1014, null, this);
        } else {
          this.screen.handleEvent(1014, this.entries.get(this.selectedIndex),
              this);
        }
      }
    }

    // The search runs again whenever the text length changes. A missing search box counts as
    // length 0, so it never triggers.
    int length = this.searchBox == null ? 0 : this.searchBox.getString().length();
    if (length != this.lastSearchLength) {
      this.applySearch();
    }
    this.lastSearchLength = length;

    for (int i = 0; i < this.rowButtons.length; ++i) {
      this.rowButtons[i].update();
      this.rowButtons[i].update();
      // The button highlight follows whether its linked panel is hovered.
      if (this.rowWidgets[i].hoverIndex != -1) {
        this.rowButtons[i].highlighted = true;
      } else {
        this.rowButtons[i].highlighted = false;
      }
    }
  }

  @Override
  public final void handleEvent(GoiRong_TouchRegion event, int x, int y) {
    // Once a close is pending, every touch is dropped.
    if (this.closeDelay > 0) {
      return;
    }
    
    super.handleEvent(event, x, y);
    // Ids from 3000 to 3999 are row-button events, and id - 3000 is the row index.
    boolean inRange2 = false
        | event.type >= 3000 & event.type < 4000;
    if (inRange2) {
      this.selectedIndex = event.type - 3000;
      String[] entry = (String[]) ((String[]) this.entries.get(this.selectedIndex));
      this.entries.remove(event.type - 3000);
      // After removing the entry, the list is resized to the new entry count.
      this.listView.configure(1, this.listView.itemSize, this.entries.size());
      GoiRong_AccountDialog self = this;
      Writer writer = null;
      boolean exception = false;
      try {
        exception = true;
        writer = new Writer();
        // Save format: entry count as a short, then the encoded elements 0 and 1 of each entry,
        // written to "arr_acc".
        writer.writeShort(self.entries.size());
        for (int i = 0; i < self.entries.size(); ++i) {
          String[] e =
              (String[]) (String[]) (String[]) self.entries.elementAt(i);
          writer.writeUTF(Utils.encode(e[0]));
          writer.writeUTF(Utils.encode(e[1]));
        }
        writer.saveToFile("arr_acc");
        exception = false;
      } catch (Exception e) {
        // A failed save is only logged; the entry stays removed in memory.
        Utils.printlnException(e);
        exception = false;
      } finally {
        if (exception && writer != null) {
          writer.close();
        }
      }
      if (writer != null) {
        writer.close();
      }
      this.confirmPending = false;
      // Removing the last entry closes the dialog after 4 updates and sends null.
      if (this.entries.size() == 0) {
        this.closeDelay = 4;
        this.selectedIndex = -1;
      } else {
        // Assumes the parent is a LoginPCScreen. If the removed name equals its user field, the
        // previous entry is chosen, clamped at 0. For example, removing index 0 gives -1, then 0,
        // which is the entry that moved into slot 0.
        if (((LoginPCScreen) this.screen).tbUser.getString().equals((String) entry[0])) {
          this.confirmPending = true;
          this.selectedIndex -= 1;
          if (this.selectedIndex < 0) {
            this.selectedIndex = 0;
          }
        }
      }
    } else {
      switch (event.type) {
        case 1002: {
          // Only a real pressed row (index 0 or more) starts the close countdown. confirmPending
          // is cleared because update does the reporting for this path.
          if (event.owner.pressedIndex >= 0) {
            this.closeDelay = 4;
            this.selectedIndex = event.owner.pressedIndex;
            this.confirmPending = false;
          }
          break;
        }
        case 1003: {
          this.applySearch();
          break;
        }
      }
    }
  }

  private void applySearch() {
    // The match is a case-insensitive substring test on the trimmed query. The search starts after
    // the current pressed row and wraps to the start if nothing is found. For example, with names
    // [ann, bob, anna], pressed 0 and query "an", it picks 2; the next search wraps back to 0. An
    // empty query matches every name, so it steps to the next row.
    String lower = this.searchBox.getString().trim().toLowerCase();
    boolean found = false;

    for (int i = this.listView.pressedIndex + 1; i < this.entries.size(); i++) {
      String name = ((String[]) (String[]) (String[]) this.entries.get(i))[0].toLowerCase();
      if (name.contains(lower)) {
        this.listView.pressedIndex = i;
        this.listView.setIndex(i);
        found = true;
        break;
      }
    }
    if (!found) {
      for (int i = 0; i < this.entries.size(); i++) {
        String string = ((String[]) (String[]) (String[]) this.entries.get(i))[0].toLowerCase();
        if (string.contains(lower)) {
          this.listView.pressedIndex = i;
          this.listView.setIndex(i);
          break;
        }
      }
    }
  }

  @Override
  public final void handleCommandFrom(int id, Object data, mScreen caller) {
  }

  @Override
  public final void handleResult(int id, Object data) {
  }

  static {
    nameComparator = new GoiRong_EntryComparator();
  }
}
