/*
 * Wraps a libGDX FileHandle as a simple byte store. The static open methods resolve a name through
 * Utils.external or Utils.internal and return null if that throws. Reads return null, or a size of
 * 0, when the handle is null or the file does not exist.
 */
package valvonix.sg316;

import com.badlogic.gdx.files.FileHandle;

public final class GoiRong_FileStore {
	public FileHandle file;

	public final byte[] readAll(int limit) {
		return (this.file == null) || (!this.file.exists()) ? null : this.file.readBytes();
	}

	public final int size() {
		// The long length is cast to int, which keeps only its low 32 bits for files of 2 GiB or
		// more.
		return (this.file == null) || (!this.file.exists()) ? 0 : (int) this.file.length();
	}

	public final void writeBytes(int recordId, byte[] src, int offset, int length) {
		// The whole src array is written with append false, so every write replaces the file's
		// previous contents.
		this.file.writeBytes(src, false);
	}

	public final void writeAll(byte[] src, int offset, int length) {
		this.file.writeBytes(src, false);
	}

	public static GoiRong_FileStore openExternal(String fileName, boolean writeAccess) {
		try {
			GoiRong_FileStore store = new GoiRong_FileStore();
			store.file = Utils.external(fileName);
			return store;
		} catch (Exception e) {
			return null;
		}
	}

	public static GoiRong_FileStore openInternal(String fileName, boolean writeAccess) {
		try {
			GoiRong_FileStore store = new GoiRong_FileStore();
			store.file = Utils.internal(fileName);
			return store;
		} catch (Exception e) {
			return null;
		}

	}
}
