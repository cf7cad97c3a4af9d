package com.system;

/**
 * The platform's native text dialog. Phones open one over the game and let it take the back and
 * enter keys; a desktop types straight into the text boxes and never opens one.
 */
public final class DialogText {

    /**
     * Offers back (enter == false) or enter to the open dialog; true when the dialog took the key.
     * With no dialog on a desktop, the key always goes on to the game.
     */
    public static boolean handleKey(boolean enter) {
        return false;
    }
}
