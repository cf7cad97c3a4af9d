/*
 * Reports the outcome of a screenshot save as an on-screen message, choosing the success caption
 * by platform.
 */
package valvonix.sg316;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.listener.AppEventListener;
import com.tgame.model.Caption;

public final class GoiRong_ScreenshotListener implements AppEventListener.SaveScreenShotListener
{
    final AppListener owner;

    public GoiRong_ScreenshotListener(AppListener appListener) {
        owner = appListener;
    }

    @Override
    public final void onSaveSuccess() {
        String msg;
        // Android and iOS each get their own caption; every other platform type uses the generic
        // one.
        if (Gdx.app.getType() == Application.ApplicationType.Android) {
            msg = Caption.screenshotSavedAndroid;
        } else if (Gdx.app.getType() == Application.ApplicationType.iOS) {
            msg = Caption.screenshotSavedIos;
        } else {
            msg = Caption.screenshotSaved;
        }
        GoiRong_MessageOverlay.getInstance().addMessage(msg, mFont.defaultFont, -2560);
    }

    @Override
    public final void onSaveFailure() {
        // Failure uses a single caption on every platform, with a different color argument.
        GoiRong_MessageOverlay.getInstance().addMessage(Caption.screenshotFailed, mFont.defaultFont, -65536);
    }
}
