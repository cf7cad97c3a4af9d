/*
 * Receives the result of a libGDX text input dialog for one TextBox and clears the dialog-open
 * flag whether the user cancels or confirms. On Android, when the returned text differs from the
 * box's current text, character pairs are rewritten through the GoiRong_GdxUtils lookup tables
 * before the text is stored. If the box has sendOnEnter set, the stored text is then taken out of
 * the box and sent as a chat message when it is not empty.
 */
package valvonix.sg316;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;

final class GoiRong_TextInputHandler implements Input.TextInputListener {
   final TextBox textBox;

   GoiRong_TextInputHandler(TextBox textBox) {
      this.textBox = textBox;
   }

   @Override
   public final void canceled() {
      GoiRong_GdxUtils.setInputDialogOpen(false);
   }

   @Override
   public final void input(String text) {
      GoiRong_GdxUtils.setInputDialogOpen(false);

      com.badlogic.gdx.utils.StringBuilder builder;
      if (Gdx.app.getType() == Application.ApplicationType.Android && !text.equals(this.textBox.getString())) {
         builder = new com.badlogic.gdx.utils.StringBuilder();

         // A character pair found in the two lookup tables is replaced by its combined character
         for(int i = 0; i < text.length(); ++i) {
            int secondIndex = -1;
            int firstIndex = -1;

            // firstIndex becomes the first table position equal to the current character.
            for(int j = 0; j < GoiRong_GdxUtils.getFirstChars().length; ++j) {
               if (text.charAt(i) == GoiRong_GdxUtils.getFirstChars()[j]) {
                  firstIndex = j;
                  break;
               }
            }

            try {
               if (firstIndex >= 0) {
                  // This loop does not stop at a match, so the last matching entry of the second
                  // table wins.
                  for(int k = 0; k < GoiRong_GdxUtils.getSecondChars().length; ++k) {
                     // Past the end of the text this read throws, and the catch appends the last
                     // character of the text instead.
                     if (text.charAt(i + 1) == GoiRong_GdxUtils.getSecondChars()[k]) {
                        secondIndex = k;
                     }
                  }
               }

               if (firstIndex != -1 && secondIndex != -1) {
                  // For example, a character at position 2 of the first table followed by one at
                  // position 5 of the second becomes combined[2][5], and the skipped second
                  // character is not appended again.
                  builder.append(GoiRong_GdxUtils.getCombinedChars()[firstIndex][secondIndex]);
                  ++i;
               } else {
                  builder.append(text.charAt(i));
               }
            } catch (Exception e) {
               builder.append(text.charAt(text.length() - 1));
            }
         }

         text = builder.toString();
      }

      this.textBox.setString(text);

      if (this.textBox.sendOnEnter) {
         GameScreen.getInstance();
         TextBox box = this.textBox;

         try {
            text = box.getString();
            if (text.length() > 0) {
               // The box is emptied before sending, and an empty box sends nothing.
               box.setString("");
               GameScreen.sendChatMessage(text);
            }
         } catch (Exception e) {
            Utils.printlnException(e);
         }
      }
   }
}
