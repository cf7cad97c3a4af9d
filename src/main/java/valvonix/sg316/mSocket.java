package valvonix.sg316;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.net.Socket;
import com.badlogic.gdx.net.SocketHints;

import java.io.InputStream;

/**
 * Thin wrapper over a libGDX TCP client socket.
 */
public final class mSocket {

	Socket socket;
	InputStream is;

	/**
	 * create the mSocket connect to server
	 * 
	 * @param h
	 *            host
	 * @param p
	 *            port
	 */
	public mSocket(String h, int p) {
		try {

			SocketHints hints = new SocketHints();
			// Optional values
			hints.connectTimeout = 20000;
			hints.keepAlive = true;

			socket = Gdx.net.newClientSocket(Net.Protocol.TCP, h, p, hints);
		} catch (Exception ex) {
			Utils.printlnException(ex);
		}
	}

	/**
	 * close connection from socket
	 */
	public final void close() {
		try {

			// Both are null-checked because construction may have failed.
			if (is != null)
				is.close();
			if (socket != null)
				socket.dispose();

		} catch (Exception ex) {
		}
	}

}
