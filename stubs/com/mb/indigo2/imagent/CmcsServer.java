/*
 * Stand-in for the management agent's server (CMCS): a plain TCP listener on the agent port that
 * accepts connections and reads them until they close or stay silent past the time-out.
 */
package com.mb.indigo2.imagent;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CmcsServer {

	private static final Logger log = LoggerFactory.getLogger(CmcsServer.class);

	int port;
	int timeOut;
	boolean reuseAddress;
	String heartbeatMsgType;
	volatile ServerSocket serverSocket;

	public void setPort(int port) {
		this.port = port;
	}

	public void setTimeOut(int timeOut) {
		this.timeOut = timeOut;
	}

	public void setReuseAddress(boolean reuseAddress) {
		this.reuseAddress = reuseAddress;
	}

	public void setHeartbeatMsgType(String heartbeatMsgType) {
		this.heartbeatMsgType = heartbeatMsgType;
	}

	public void start() throws IOException {
		ServerSocket socket = new ServerSocket();
		socket.setReuseAddress(reuseAddress);
		socket.bind(new InetSocketAddress(port));
		serverSocket = socket;
		log.info("CMCS agent listening on " + port + " (heartbeat type " + heartbeatMsgType + ")");
		Thread acceptor = new Thread(() -> {
			while (!socket.isClosed()) {
				try {
					Socket client = socket.accept();
					client.setSoTimeout(timeOut);
					new Thread(() -> drain(client), "cmcs-client").start();
				} catch (IOException e) {
					log.debug("CMCS accept ended : " + e.getMessage());
				}
			}
		}, "cmcs-acceptor");
		acceptor.setDaemon(true);
		acceptor.start();
	}

	void drain(Socket client) {
		try (Socket s = client; InputStream in = s.getInputStream()) {
			byte[] buf = new byte[1024];
			while (in.read(buf) >= 0) {
				// the agent's commands are not served by this stand-in
			}
		} catch (IOException e) {
			log.debug("CMCS client closed : " + e.getMessage());
		}
	}

	public void stopServer() {
		ServerSocket socket = serverSocket;
		if (socket != null) {
			try {
				socket.close();
			} catch (IOException e) {
				log.warn("CMCS stop : " + e.getMessage());
			}
		}
	}
}
