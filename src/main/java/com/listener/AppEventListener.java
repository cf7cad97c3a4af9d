package com.listener;

/**
 * Callbacks of the application to the game (AppListener).
 */
public interface AppEventListener {

    /** Told how a screenshot (AppListener.saveScreenShot) ended. */
    interface SaveScreenShotListener {
        void onSaveSuccess();

        void onSaveFailure();
    }
}
