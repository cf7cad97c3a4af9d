/*
 * Downloads the data pack for one DataVersion and extracts it. The pack is fetched from a path
 * built from the server URL, the data path, the next version number and the name. The matching
 * images or fonts are then reloaded, the byte count is recorded under arr_check_ plus the index,
 * and the screen is told the download finished.
 */
package valvonix.sg316;

final class GoiRong_PackDownload implements Runnable {
	GoiRong_PackDownload(CheckVersionScreen b, DataVersion d) {
		this.screen = b;
		this.version = d;
	}

	@Override
	public final void run() {
		try {
			byte[] data;
			// If DataCenter.getVersion returns 4 for name X, the URL ends in dataPath followed by
			// "5/X".
			if ((data = Binary.readUrlNotDie(DataCenter.gI().serverUrl + DataCenter.gI().dataPath
					+ (DataCenter.getVersion(this.version.name) + 1) + "/" + this.version.name)) == null) {
				CheckVersionScreen.onDownloadFailed(this.screen);
				return;
			}
			Binary.extractData(data, false);
			// reload whatever the downloaded pack replaced
			if (this.version.name.contains("Client")) {
				ImageCenter.reloadClient();
			} else if (this.version.name.contains("Char")) {
				ImageCenter.reloadChar();
			} else if (this.version.name.contains("font")) {
				mFont.createFont();
			}
			Binary.writeInt("arr_check_" + this.version.index, data.length);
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
