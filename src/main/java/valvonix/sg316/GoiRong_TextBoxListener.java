/*
 * Receives a text box when its entry is cancelled or accepted.
 */
package valvonix.sg316;

public interface GoiRong_TextBoxListener {
   void onTextCancelled(TextBox textBox);

   void onTextAccepted(TextBox textBox);
}
