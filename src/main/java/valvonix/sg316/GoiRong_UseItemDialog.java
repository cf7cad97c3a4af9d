/*
 * Asks how many of an item to use, then sends one use request per unit. A numeric text box starts
 * at 1, with its maximum set to the item's quantity. Three label buttons step the count down, step
 * it up or set it to that maximum. The OK event checks the count against the item's current
 * quantity before closing the dialog and calling sendUseItem in a loop.
 */
package valvonix.sg316;

import com.tgame.model.Caption;

import java.util.Vector;

public final class GoiRong_UseItemDialog extends UIScreen {
   private TextBox countBox;
   private Item item;

   public GoiRong_UseItemDialog(MainScreen me, Item item) {
      this.direction = 2;
      this.screen = me;
      this.item = item;
      this.hasHeader = false;
      this.show(190, 120);
      this.countBox = this.addTextBox(54, 43, 60, "", this, 2);
      boolean flag = true;
      // The quantity is read once here as the box's maximum; OK reads it again when the player
      // confirms.
      this.countBox.inputMode = 1;
      this.countBox.setString("1");
      TextBox field = this.countBox;
      int max = item.getQuantity();
      field.maxValue = max;
      this.addWidget(this.countBox);
      // Event types 1001–1003 are the minus, plus and max buttons handled in handleEvent.
      this.addLabelWidget(119, 46, "", this, 1001, 58);
      this.addLabelWidget(140, 46, "", this, 1002, 57);
      this.addLabelWidget(161, 46, "", this, 1003, 59);
      GoiRong_Button button;
      (button = this.addButton(Caption.okLabel, 1004)).setKeyCode(-8);
      button.setPosition(button.posX - 27, button.posY);
      (button = this.addButton(Caption.closeLabel, -7)).setKeyCode(-8);
      button.setPosition(button.posX + 40, button.posY);
   }

   @Override
   public final void handleCommand(int id, Object data) {
   }

   @Override
   public final void handleResult(int id, Object data) {
   }

   @Override
   public final void handleCommandFrom(int id, Object data, mScreen me) {
   }

   @Override
   public final int getPanelOffset() {
      return 5;
   }

   @Override
   public final void paint(Graphics g) {
      this.paintBackground(g);
      mFont.drawStringz(mFont.bold, g, Caption.useItemTitle, 9, 20, 0, -1, -16777216);
      mFont.drawStringz(mFont.regular, g, Caption.quantityLabel, 9, 55, 0, -10831436, -16777216);
   }

   @Override
   public final void update() {
      // When GameScreen's mouseX is 0 and mouseY is 2, the task helper is placed 80 right of the
      // dialog's left edge and 18 above its bottom, then shown.
      if (GameScreen.getInstance().mouseX == 0 && GameScreen.getInstance().mouseY == 2) {
         int x = this.posX + 80;
         int y = this.posY + this.height - 18;
         DataCenter.gI().taskHelper.setXY(x, y);
         DataCenter.gI().taskHelper.show = true;
      }

   }

   @Override
   public final Vector createEvents() {
      Vector widgets;
      (widgets = super.createEvents()).addElement(new GoiRong_TouchRegion(0, 0, 0, this.width, this.height, this.background, this));
      return widgets;
   }

   @Override
   public final void handleEvent(GoiRong_TouchRegion btn, int x, int y) {
      super.handleEvent(btn, x, y);
      switch(btn.type) {
      case 1001:
         int value;
         // Stepping down never goes below 1: from 1 it computes 0 and resets to 1.
         if ((value = this.countBox.getValue() - 1) <= 0) {
            value = 1;
         }

         this.countBox.setValue(value);
         break;
      case 1002:
         // No upper check is made here; OK compares the count against the quantity.
         this.countBox.setValue(this.countBox.getValue() + 1);
         break;
      case 1003:
         this.countBox.setValue(this.countBox.maxValue);
         break;
      case 1004:
         GoiRong_UseItemDialog self = this;
         try {
            // A count of 0 is refused like one above the quantity. The dialog closes before the use requests go
            // out.
            if (self.countBox.getValue() > 0 && self.countBox.getValue() <= self.item.getQuantity()) {
               self.close();

               // The count is read again on each pass, so a count of 3 sends the same item three
               // times.
               for(x = 0; x < self.countBox.getValue(); ++x) {
                  GameScreen.getInstance().sendUseItem(self.item);
               }
            } else {
               GameScreen.getInstance().showMessage(Caption.invalidQuantityMessage, -65536);
            }
         } catch (Exception ex) {
            Utils.printlnException(ex);
         }
      }

   }
}
