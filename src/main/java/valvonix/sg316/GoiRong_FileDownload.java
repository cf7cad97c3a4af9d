/*
 * Downloads one data file named by a DataVersion from the server URL and stores it under the
 * version's detail unless the arr_savemap flag is set. It then records the byte count under
 * arr_check_ plus the index, reloads data and tells the screen it finished.
 */
package valvonix.sg316;

final class GoiRong_FileDownload implements Runnable {
	GoiRong_FileDownload(CheckVersionScreen b, DataVersion d) {
		this.screen = b;
		this.version = d;
	}

	@Override
	public final void run() {
		try {
			byte[] data;
			if ((data = Binary.readUrlNotDie(DataCenter.gI().serverUrl + this.version.name)) == null) {
				CheckVersionScreen.onDownloadFailed(this.screen);
				return;
			}
			if (!Binary.readBoolean("arr_savemap")) {
				Binary.write(this.version.detail, data);
			}
			Binary.writeInt("arr_check_" + this.version.index, data.length);
			DataCenter.gI().loadData(true);
			this.version.isSkipUpdate = true;
			CheckVersionScreen.onDownloadComplete(this.screen);
		} catch (Exception e) {
			// Any exception replaces the current screen with a fresh CheckVersionScreen instead of
			// calling the failure callback.
			DataCenter.gI().currentScreen = new CheckVersionScreen();
		}
	}

	final CheckVersionScreen screen;
	final DataVersion version;
}
