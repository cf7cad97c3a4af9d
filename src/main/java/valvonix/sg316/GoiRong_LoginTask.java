/*
 * Builds two login messages: one is stored in WaitLoadingScreen.sharedMessage, and the other is
 * sent and then closed in finally, even if sending fails. Exceptions are only logged.
 */
package valvonix.sg316;

final class GoiRong_LoginTask implements Runnable {
	GoiRong_LoginTask(LoginPhoneScreen b) {
		this.screen = b;
	}

	@Override
	public final void run() {
		Message mess0 = null;
		try {
			WaitLoadingScreen.sharedMessage = LoginPhoneScreen.buildLoginMessage();
			mess0 = LoginPhoneScreen.buildLoginMessage();
			mess0.sendLogin();
		} catch (Exception e) {
			Utils.printlnException(e);
		} finally {
			if (mess0 != null) {
				mess0.close();
			}

		}

	}

	final LoginPhoneScreen screen;
}
