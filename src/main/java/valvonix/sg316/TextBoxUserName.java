/*
 * A login-screen user name box: whenever its text changes, it looks the name up in the screen's
 * saved accounts and fills the password box from the first match.
 */
package valvonix.sg316;

public final class TextBoxUserName extends TextBox {

   final LoginPCScreen loginScreen;

   public TextBoxUserName(LoginPCScreen loginScreen, int x, int y, int width, String hint, mScreen2 parent, int commandId, int mode) {
      // The width, command and mode arguments are ignored: the box is always 122 wide, with
      // command -11 and mode 0.
      super(x, y, 122, hint, parent, -11, 0);
      this.loginScreen = loginScreen;
   }

   @Override
   public final void onTextChanged() {
      LoginPCScreen screen = this.loginScreen;
      String userName = LoginPCScreen.getUserBox(this.loginScreen).getString();

      // fill in the password saved for the typed user name
      for(int i = 0; i < screen.savedAccounts.size(); ++i) {
         String[] account;
         if((account = (String[])screen.savedAccounts.elementAt(i))[0].equals(userName)) {
            screen.tbPass.setString(account[1]);
            return;
         }
      }

   }
}
