/*
 * A single-line text input widget that keeps the typed string in text, turns key and character
 * input into edits at a character cursor, and paints the text, a placeholder hint and a blinking
 * caret. Most edit paths end in the same refresh chain: updateMasked rebuilds the asterisk copy,
 * clampScroll clamps the cursor and picks displayText, and updateCaret recentres the caret scroll
 * view on the cursor. Input arrives through reset, which reads the shared inputState once per
 * call. Each frame, update compares text against its last copy and fires onTextChanged when it
 * differs. Taps pick a cursor position from glyph widths and then open the platform input dialog.
 */
package valvonix.sg316;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.util.Vector;

public class TextBox extends GoiRong_Widget {

   /**
    * Upper bound on characters: validate and insert cut longer strings down to it, and typed
    * characters are refused once text reaches it.
    */
   public int maxLength = 999;
   /**
    * 1 makes a password box with a 22-pixel mask-toggle icon on the right. 2 accepts digits only
    * and clamps parsed values to minValue..maxValue. Other values get plain text behaviour.
    */
   public int mode;
   /**
    * Asterisks, one per character of text, rebuilt by updateMasked only while the box is masked.
    */
   private String maskedText = "";
   /**
    * What paint draws: maskedText when masked, otherwise text. Both clampScroll and paint reassign
    * it before use.
    */
   protected String displayText = "";
   /**
    * Horizontal text offset in pixels, kept at or below zero by clampScroll.
    */
   protected int scrollX = 0;
   /**
    * Character index into text, from 0 to text.length(). Edits may push it out of range, and
    * clampCursor pulls it back.
    */
   public int cursor;
   public int selectionAnchor;
   /**
    * Last unhandled key code from reset, or Integer.MIN_VALUE when there is none.
    */
   protected int lastKey = Integer.MIN_VALUE;
   private int textInset = 11;
   protected String hint = "";
   protected String text = "";
   public GoiRong_ScrollView caret;
   protected int commandId;
   protected boolean showBorder = true;
   protected boolean masked = false;
   /**
    * Icon drawn at the right edge of mode 1 boxes.
    */
   private int iconImage = 50;
   /**
    * Bounds that validate applies to numbers in mode 2; the defaults allow any int.
    */
   public int minValue = Integer.MIN_VALUE;
   public int maxValue = Integer.MAX_VALUE;
   private int iconWidth;
   public boolean centered;
   public boolean readOnly;
   /**
    * When set, each typed character replaces the whole text.
    */
   public boolean replaceOnType;

   /**
    * Height is fixed at 22. The caret scroll view is the box minus 10 pixels of padding and the
    * icon width, so a 122-wide mode 0 box gets a 112-pixel view.
    */
   public TextBox(int x, int y, int width, String hint, mScreen2 parent, int commandId, int mode) {
      this.hint = hint;
      this.parent = parent;
      this.commandId = commandId;
      this.mode = mode;
      this.setPosition(x, y);
      this.setSize(width, 22);
      if(mode == 1) {
         this.iconWidth = 22;
         this.masked = true;
      }

      this.caret = new GoiRong_ScrollView((byte)0, 5, 2, this.width - 10 - this.iconWidth, this.height - 4, this.width, 0);
   }

   public final void setHint(String hint) {
      this.hint = hint;
   }

   // A text box reads its flags its own way: enabled stops the painting and visible the taps.
   @Override
   public void setHidden(boolean hidden) {
      this.visible = this.enabled = hidden;
   }

   public int getType() {
      return 0;
   }

   /**
    * Sets the scroll view's content width to the display text width, never less than the view,
    * then scrolls it so the cursor sits mid-view. With a 112-pixel view and the cursor 80 pixels
    * into text, index becomes 80 - 56 = 24.
    */
   protected void updateCaret() {
      int pixels;
      if((pixels = mFont.getWidth(mFont.regular, this.displayText)) < this.caret.width) {
         pixels = this.caret.width;
      }

      this.caret.configure(5, pixels, 0);
      pixels = 0;
      if(this.text.length() > 0) {
         pixels = mFont.getWidth(mFont.regular, this.text.substring(0, this.cursor));
      }

      GoiRong_ScrollView scroller;
      (scroller = this.caret).index = pixels - scroller.width / 2;
   }

   private boolean isMasked() {
      return this.mode == 1 && this.masked;
   }

   /**
    * Keeps the cursor on screen. It first clamps the cursor and refreshes displayText, then moves
    * scrollX; the last step keeps scrollX from going positive.
    */
   private void clampScroll() {
      this.clampCursor();
      if(this.isMasked()) {
         this.displayText = this.maskedText;
      } else {
         this.displayText = this.text;
      }

      // Scrolled left past the end: pull the text back so its right end sits 10 pixels inside the
      // edge before the icon.
      if(this.scrollX < 0 && mFont.getWidth(mFont.regular, this.displayText) + this.scrollX < this.width - this.iconWidth - 4 - 13) {
         this.scrollX = this.width - this.iconWidth - 10 - mFont.getWidth(mFont.regular, this.displayText);
      }

      // Cursor at or left of the visible start: scroll so it lands 40 pixels in.
      if(this.scrollX + mFont.getWidth(mFont.regular, this.displayText.substring(0, this.cursor)) <= 0) {
         this.scrollX = -mFont.getWidth(mFont.regular, this.displayText.substring(0, this.cursor));
         this.scrollX += 40;
      } else if(this.scrollX + mFont.getWidth(mFont.regular, this.displayText.substring(0, this.cursor)) >= this.width - this.iconWidth - 12) {
         this.scrollX = this.width - this.iconWidth - 10 - mFont.getWidth(mFont.regular, this.displayText.substring(0, this.cursor)) - 8;
      }

      if(this.scrollX > 0) {
         this.scrollX = 0;
      }

   }

   /**
    * Clamps cursor into 0..text.length(), so an empty text gives 0.
    */
   private void clampCursor() {
      if(this.cursor >= this.text.length()) {
         this.cursor = this.text.length();
      }

      if(this.cursor <= 0) {
         this.cursor = 0;
      }

   }

   /**
    * Removes the character before the cursor (backward, moving the cursor back one) or the one at
    * it (forward, cursor stays); at either end it does nothing. It changes only text, so callers
    * must run the refresh chain.
    */
   protected void deleteChar(boolean backward) {
      if(backward) {
         if(this.cursor <= 0 || this.text.length() <= 0) {
            return;
         }

         this.setText(this.text.substring(0, this.cursor - 1) + this.text.substring(this.cursor, this.text.length()));
         --this.cursor;
      } else if(this.cursor < this.text.length() && this.text.length() > 0) {
         this.setText(this.text.substring(0, this.cursor) + this.text.substring(this.cursor + 1, this.text.length()));
      }

   }

   /**
    * Leaves maskedText untouched when not masked, since displayText then reads text.
    */
   private void updateMasked() {
      if(this.isMasked()) {
         this.maskedText = "";

         for(int i = 0; i < this.text.length(); ++i) {
            this.maskedText = this.maskedText + "*";
         }
      }

   }

   public final void setInt(int value) {
      this.setString("" + value);
   }

   /**
    * Parses text; an empty or non-numeric string gives 0.
    */
   public final int getInt() {
      int value;
      try {
         value = Integer.parseInt(this.text);
      } catch (Exception e) {
         value = 0;
      }

      return value;
   }

   public final String getString() {
      return this.text;
   }

   public final void append(String suffix) {
      this.setString(this.text + suffix);
   }

   /**
    * Replaces the characters from start up to the current cursor with insertion, cuts the result
    * to maxLength and puts the cursor at newCursor. It skips validate, so mode 2 bounds are not
    * applied. Example: text "hello", cursor 5, insert("p", 3, 4) gives "help" with cursor 4.
    */
   public void insert(String insertion, int start, int newCursor) {
      if((insertion = this.text.substring(0, start) + insertion + this.text.substring(this.cursor, this.text.length())).length() > this.maxLength) {
         insertion = insertion.substring(0, this.maxLength);
      }

      this.displayText = insertion;
      this.text = insertion;
      this.cursor = newCursor;
      this.lastKey = Integer.MIN_VALUE;
      this.updateMasked();
      this.clampScroll();
      this.updateCaret();
   }

   /**
    * A null value is ignored. Otherwise the validated value replaces the text and the cursor moves
    * to its end before the refresh chain runs.
    */
   public void setString(String value) {
      if(value != null) {
         value = this.validate(value);
         this.cursor = value.length();
         this.displayText = value;
         this.text = value;
         this.lastKey = Integer.MIN_VALUE;
         this.updateMasked();
         this.clampScroll();
         this.updateCaret();
      }

   }

   /**
    * Validates and stores text only; cursor, mask and scroll are left for the caller's refresh.
    */
   private void setText(String value) {
      value = this.validate(value);
      this.text = value;
   }

   /**
    * Truncates to maxLength, then in mode 2 parses and clamps. With bounds 1..99, "150" becomes
    * "99" and "007" becomes "7"; an empty or non-numeric string becomes "".
    */
   private String validate(String value) {
      if(value != null && value.length() > this.maxLength) {
         value = value.substring(0, this.maxLength);
      }

      if(this.mode == 2) {
         try {
            int number;
            if((number = Integer.parseInt(value)) < this.minValue) {
               number = this.minValue;
            }

            if(number > this.maxValue) {
               number = this.maxValue;
            }

            value = "" + number;
         } catch (Exception e) {
            value = "";
         }
      }

      return value;
   }

   @Override
   public void paint(Graphics g) {
      if(!this.enabled) {
         if(this.showBorder) {
            drawFrame(g, 0, 1, this.width, 20, 46, 22, 23, 1, 1);
         } else {
            GoiRong_GdxUtils.drawImageRect(g, 46, 0, 0, 1, this.width, this.height - 1);
         }

         if(this.isFocus) {
            ImageCenter.drawFocusFrame(g, 1, 2, this.width - 2, 18);
         }

         if(this.isMasked()) {
            this.displayText = this.maskedText;
         } else {
            this.displayText = this.text;
         }

         if(this.mode == 1) {
            // The icon is tinted while its touch event is ready.
            if(this.isEventReady(0)) {
               g.setTint(30);
            }

            ImageCenter.drawIcon(g, this.iconImage, 0, this.width - this.iconWidth + this.iconWidth / 2, this.height / 2, 3);
            g.clearTint();
         }

         this.paintObject(g, this.caret);
         // The placeholder hint shows only when nothing is typed and the box lacks focus.
         if(this.displayText.equals("") && !this.isFocus) {
            if(this.centered) {
               mFont.drawStringCentered(mFont.regular, g, this.hint, 1, this.height / 2 - 3, 0, -6255769, 0);
            } else {
               mFont.drawString(mFont.regular, g, this.hint, 1, this.height / 2 - 3, 0, -6255769, 0);
            }
         } else {
            // Masked asterisks are drawn 3 pixels lower than plain text.
            if(this.mode == 1 && this.masked) {
               if(this.centered) {
                  mFont.drawStringCentered(mFont.regular, g, this.displayText, 1, this.height / 2, 0, -1, -16777216);
               } else {
                  mFont.drawString(mFont.regular, g, this.displayText, 1, this.height / 2, 0, -1, -16777216);
               }
            } else if(this.centered) {
               mFont.drawStringCentered(mFont.regular, g, this.displayText, 1, this.height / 2 - 3, 0, -1, -16777216);
            } else {
               mFont.drawString(mFont.regular, g, this.displayText, 1, this.height / 2 - 3, 0, -1, -16777216);
            }

            // The caret shows on 4 frames out of every 20 of tick1 (remainders 16 to 19). It also
            // shows on frames where input slots 2, 4, 6 or 8 were just pressed; 4 and 6 are the
            // slots reset uses to move the cursor.
            if(this.isFocus && (DataCenter.gI().tick1 % 20 > 15 || this.inputState.justPressed[4] || this.inputState.justPressed[6] || this.inputState.justPressed[2] || this.inputState.justPressed[8])) {
               g.setImage(11382189);
               int caretX = 0;

               // A cursor past displayText's end makes substring throw, and the catch leaves
               // caretX at 0.
               try {
                  if(this.displayText.length() > 0) {
                     if(this.centered) {
                        caretX = mFont.getCenteredCaretX(mFont.regular, this.displayText.substring(0, this.cursor));
                     } else {
                        caretX = mFont.getCaretX(mFont.regular, this.displayText.substring(0, this.cursor));
                     }
                  }

                  if(caretX < 0) {
                     caretX = 0;
                  }
               } catch (Exception ignored) {
                  ;
               }

               g.drawImage(caretX + 1, (this.height - 16) / 2 - 2, 1, 16);
            }
         }

         this.resetClip(g);
      }
   }

   private String lastText = "";

   @Override
   public void update() {
      try {
         this.clampCursor();
         this.caret.animateScroll();
         if(!this.lastText.equals(this.text)) {
            this.lastText = this.text;
            this.onTextChanged();
         }
      } catch (Exception e) {
         Utils.printlnException(e);
      }
   }

   /**
    * Hook for subclasses; empty here.
    */
   public void onTextChanged() {
   }

   @Override
   public void reset() {
      // 0: nothing changed, 1: refresh the layout, 2: refresh the layout and clear the pressed keys
      byte refresh = 0;

      try {
         int typed;
         if((typed = this.inputState.pollChar()) != Integer.MIN_VALUE) {
            refresh = 2;
            char ch = (char)typed;
            // Ctrl+V pastes the clipboard text at the cursor
            if(typed == 22) {
               try {
                  Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
                  DataFlavor flavor = DataFlavor.stringFlavor;
                  if(clipboard.isDataFlavorAvailable(flavor)) {
                     String pasted = (String)clipboard.getData(flavor);
                     String newText = this.text.substring(0, this.cursor) + pasted;
                     if(this.cursor < this.text.length()) {
                        newText = newText + this.text.substring(this.cursor, this.text.length());
                     }

                     this.setText(newText);
                     // setText may cut the paste at maxLength while the cursor still advances by
                     // the full paste length; clampScroll in the finally block pulls the cursor
                     // back to the text end.
                     this.cursor += pasted.length();
                  }
               } catch (Exception ignored) {
               }

               return;
            }

            if(this.replaceOnType) {
               // The cursor is not moved here; clampScroll in finally clamps it to at most 1.
               this.setText(String.valueOf(ch));
               return;
            }

            // Character 127 deletes forward and backspace deletes backward.
            if(ch == '\u007f') {
               this.deleteChar(false);
               return;
            }

            if(ch == '\b') {
               this.deleteChar(true);
               return;
            }

            if(this.text.length() >= 0) {
               // A character is inserted only below maxLength, and mode 2 rejects anything outside
               // '0' to '9'.
               if(this.text.length() < this.maxLength) {
                  if(this.mode == 2) {
                     if(ch < '0') {
                        return;
                     }

                     if(ch > '9') {
                        return;
                     }
                  }

                  String newText = this.text.substring(0, this.cursor) + ch;
                  if(this.cursor < this.text.length()) {
                     newText = newText + this.text.substring(this.cursor, this.text.length());
                  }

                  this.setText(newText);
                  ++this.cursor;
                  return;
               }

               return;
            }

            return;
         }

         int key;
         if((key = this.inputState.lastKey) != Integer.MIN_VALUE) {
            refresh = 1;
            // Enter reports commandId to the parent and clears the input state.
            if(key == 10) {
               this.parent.handleEvent(this.commandId, null, this);
               this.inputState.reset();
            } else if(key == 127) {
               this.deleteChar(false);
               refresh = 2;
            } else {
               // Keys 3 and 132 jump to the start and end; their early return still gets refresh
               // 1.
               if(key == 3) {
                  this.cursor = 0;
                  return;
               }

               if(key == 132) {
                  this.cursor = this.text.length();
                  return;
               }
            }

            // Key codes 8, -8 and 204 all delete backward.
            if(key == 8 || key == -8 || key == 204) {
               this.deleteChar(true);
               refresh = 2;
            }

            // Printable key codes are inserted at the cursor only while text is non-empty and
            // below maxLength.
            if(key >= 32) {
               if(this.text.length() > 0 && this.text.length() < this.maxLength) {
                  String newText = this.text.substring(0, this.cursor) + (char)key;
                  if(this.cursor < this.text.length()) {
                     newText = newText + this.text.substring(this.cursor, this.text.length());
                  }

                  this.setText(newText);
                  ++this.cursor;
               }

               refresh = 2;
            }

            this.lastKey = Integer.MIN_VALUE;
            // Slots 4 and 6 move the cursor one step, and out-of-range values are clamped in
            // finally. Key 19 deletes backward; any other key is kept in lastKey.
            if(this.inputState.justPressed[4]) {
               --this.cursor;
            } else if(this.inputState.justPressed[6]) {
               ++this.cursor;
            } else if(key == 19) {
               this.deleteChar(true);
               refresh = 2;
            } else {
               this.lastKey = key;
            }
         }
      } catch (Exception e) {
      } finally {
         if(refresh == 2) {
            this.updateMasked();
            this.clampScroll();
            this.updateCaret();
            this.inputState.reset();
         } else if(refresh == 1) {
            this.updateMasked();
            this.clampScroll();
            this.updateCaret();
         }
      }
   }

   @Override
   public final Vector createEvents() {
      if(this.visible) {
         return null;
      } else {
         Vector events = new Vector();
         if(this.mode == 1) {
            events.addElement(new GoiRong_TouchRegion(-1000, this.width - this.iconWidth, 0, this.width, this.height, (GoiRong_ScrollView)null, this));
         }

         events.addElement(new GoiRong_TouchRegion(-1001, 0, 0, this.width, this.height, this.caret, this));
         return events;
      }
   }

   @Override
   public void handleEvent(GoiRong_TouchRegion area, int pointerX, int offsetX) {
      if(!this.visible && !this.enabled) {
         offsetX = this.caret.index + (pointerX - this.caret.posY);

         try {
            int i;
            switch(area.type) {
            case -1001:
               // In a tab panel on tab 5 with a chat target set, the text is first reset to the
               // "/target: " prefix unless it already starts with it.
               if(this.parent instanceof GoiRong_TabPanel && ((GoiRong_TabPanel)this.parent).tabs.getSelectedIndex() == 5 && GoiRong_ChatState.targetName.length() > 0 && !this.text.startsWith("/" + GoiRong_ChatState.targetName + ": ")) {
                  this.setString("/" + GoiRong_ChatState.targetName + ": ");
               }

               if(offsetX > 1) {
                  pointerX = 0;

                  // Picks the character whose midpoint span holds the tap. With "ab" and 6-pixel
                  // glyphs the midpoints are 3 and 9, so a tap at 7 falls in 3..9 and sets cursor
                  // 1, while a tap at 12 matches nothing and the last pass puts the cursor at 2.
                  for(i = 0; i < this.text.length(); ++i) {
                     int previous = pointerX;
                     pointerX = mFont.getWidth(mFont.regular, this.text.substring(0, i)) + mFont.getWidth(mFont.regular, "" + this.text.charAt(i)) / 2;
                     if(previous <= offsetX && offsetX <= pointerX) {
                        this.cursor = i;
                        break;
                     }

                     if(i == this.text.length() - 1) {
                        this.cursor = this.text.length();
                     }
                  }
               } else {
                  // Taps at or left of 1 pixel put the cursor at the start.
                  this.cursor = 0;
               }

               this.updateCaret();
               // Then the platform input dialog opens with the current text, hint, length limit
               // and mode.
               GoiRong_GdxUtils.openInputDialog(this, this.text, this.hint, this.maxLength, this.mode, false);
               return;
            case -1000:
               // The icon toggles masking only when text is non-empty; an empty box falls through
               // to default and does nothing.
               if(!this.text.equals("")) {
                  this.masked = !this.masked;
                  this.updateMasked();
                  this.clampScroll();
                  this.updateCaret();
                  mSound.gI().playClip16();
                  return;
               }
            default:
            }
         } catch (Exception e) {
            Utils.printlnException(e);
         }
      }
   }

   // Enter sends the box's text (the chat input)
   public boolean sendOnEnter;

   /**
    * These three getters alias getInt, so non-numeric text reads as 0.
    */
   public final int getValue() {
      return this.getInt();
   }

   public final int getNumber() {
      return this.getInt();
   }

   public final int getIntValue() {
      return this.getInt();
   }

   // keyboard the platform text input opens for the box (1 numeric)
   public int inputMode;

   /**
    * setValue and setNumber both go through setString, so mode 2 clamping applies.
    */
   public final void setValue(int value) {
      this.setInt(value);
   }

   /** The form the number dialogs build (their last argument is always 0). */
   public TextBox(int x, int y, int width, String hint, mScreen2 parent, int commandId, int mode, int unused) {
      // Delegates to the seven-argument constructor; the last argument is dropped.
      this(x, y, width, hint, parent, commandId, mode);
   }

   public final void setNumber(int value) {
      this.setInt(value);
   }

   /** A locked box takes no typing (readOnly): the dialog's buttons change its value. */
   public final void setLocked(boolean locked) {
      this.readOnly = locked;
   }
}
