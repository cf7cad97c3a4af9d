/*
 * Lets the player rebind one key by typing into a text box. The letter typed is checked and must
 * not already be used by another slot. It is then stored in the owner panel's key-code slot at
 * index target.type, and the new bindings are saved and reloaded into the input handler.
 */
package valvonix.sg316;

import com.badlogic.gdx.Input;
import com.tgame.model.Caption;

final class GoiRong_KeyInputListener implements GoiRong_TextBoxListener {
    final GoiRong_TouchRegion target;

    final GoiRong_KeyConfigPanel owner;

    GoiRong_KeyInputListener(GoiRong_KeyConfigPanel owner, GoiRong_TouchRegion target) {
        this.owner = owner;
        this.target = target;
    }

    @Override
    public final void onTextAccepted(TextBox textBox) {
    }

    @Override
    public final void onTextCancelled(TextBox textBox) {
        // Editing ends at once, even when a check below rejects the input.
        GoiRong_KeyConfigPanel.setEditingIndex(owner, -1);

        if (!textBox.getString().trim().isEmpty()) {
            char first;

            // Only the first character is tested against A to Z, while the whole uppercased text
            // is what gets looked up as a libGDX key name.
            if ((first = textBox.getString().toUpperCase().charAt(0)) < 'A' || first > 'Z') {
                GoiRong_MessageOverlay.getInstance().addMessage(Caption.invalidKeyMessage, mFont.textFont, 0xfffff600);
                return;
            }

            short keyCode = (short) Input.Keys.valueOf(textBox.getString().toUpperCase());
            String upperString = textBox.getString().toUpperCase();

            // Every slot except the one being edited is compared, so typing the key a slot already
            // holds passes and is stored again.
            for (int i = 0; i < GoiRong_KeyConfigPanel.getKeyCodes(owner).length; i++) {
                if (i != target.type) {
                    if (GoiRong_KeyConfigPanel.getKeyCodes(owner)[i] == keyCode) {
                        GoiRong_MessageOverlay.getInstance().addMessage(Utils.replaceAll(Caption.keyInUseMessage, upperString), mFont.textFont, 0xffff0000);
                        return;
                    }
                }
            }

            GoiRong_KeyConfigPanel.getKeyCodes(owner)[target.type] = keyCode;
            GoiRong_KeyConfigPanel.getKeyButtons(owner)[target.type].text = upperString;

            // The code is persisted first, then the buttons are redrawn, and finally the global
            // input handler reloads its keys.
            GoiRong_KeyConfigPanel.saveKeyCodes(owner);
            GoiRong_KeyConfigPanel.refreshKeyButtons(owner);

            InputHander.reloadKeys();

            GoiRong_KeyConfigPanel.setEditingIndex(owner, -1);
        }
    }
}
