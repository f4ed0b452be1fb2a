/*
 * Stand-in for com.vveye.T2u, the closed P2P tunnelling library, and its rendezvous server, which
 * can't be had here. It tunnels for real on this machine: the devices it knows come from the
 * system property t2u.devices ("uuid=password" pairs, comma-separated), and AddPortV3 listens on a
 * local port and pipes each connection it accepts to ip:port on the device side.
 */
package com.vveye;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class T2u {
	private static int status = 0;
	private static final Map<Integer, Mapping> mappings = new HashMap<Integer, Mapping>();

	/** Links to the server: Status is 1 from here until Exit. */
	public static synchronized void Init(String server, char port, String key) {
		status = 1;
	}

	public static synchronized int Status() {
		return status;
	}

	/** Writes the known uuids, comma-separated, into result and returns their count. */
	public static synchronized int Search(byte[] result) {
		Map<String, String> devices = devices();
		byte[] names = String.join(",", devices.keySet()).getBytes();
		System.arraycopy(names, 0, result, 0, Math.min(names.length, result.length));
		return devices.size();
	}

	/** 1 when the device is known (online), else 0. */
	public static synchronized int Query(String uuid) {
		return status == 1 && devices().containsKey(uuid) ? 1 : 0;
	}

	/**
	 * Maps ip:remotePort on the device side to a local port (localPort, or a free one when 0) and
	 * returns that port, or -1 when no port can be had. PortStatus tells how the mapping went.
	 */
	public static synchronized int AddPortV3(String uuid, String password, String ip, char remotePort, char localPort) {
		Mapping mapping;
		try {
			mapping = new Mapping(new ServerSocket(localPort), ip, remotePort);
		} catch (IOException e) {
			return -1;
		}
		String known = status == 1 ? devices().get(uuid) : null;
		if (known == null) {
			mapping.status = -1;
		} else if (!known.equals(password)) {
			mapping.status = -5;
		} else {
			try {
				new Socket(ip, remotePort).close();
				mapping.status = 1;
			} catch (IOException e) {
				mapping.status = -1;
			}
		}
		int port = mapping.server.getLocalPort();
		mappings.put(port, mapping);
		if (mapping.status == 1) {
			Thread thread = new Thread(mapping);
			thread.setDaemon(true);
			thread.start();
		} else
			mapping.close();
		return port;
	}

	/** 1 when the mapping is up, -1 when the device is unknown or refuses (or no such mapping), -5 on a wrong password. */
	public static synchronized int PortStatus(char port) {
		Mapping mapping = mappings.get((int) port);
		return mapping == null ? -1 : mapping.status;
	}

	/** Closes one mapping with its open connections. */
	public static synchronized void DelPort(char port) {
		Mapping mapping = mappings.remove((int) port);
		if (mapping != null)
			mapping.close();
	}

	/** Closes every mapping and the link to the server. */
	public static synchronized void Exit() {
		for (Mapping mapping : mappings.values())
			mapping.close();
		mappings.clear();
		status = 0;
	}

	private static Map<String, String> devices() {
		Map<String, String> devices = new LinkedHashMap<String, String>();
		for (String pair : System.getProperty("t2u.devices", "").split(",")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				devices.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
		}
		return devices;
	}

	private static class Mapping implements Runnable {
		final ServerSocket server;
		final String ip;
		final int remotePort;
		final List<Socket> sockets = new ArrayList<Socket>();
		int status;

		Mapping(ServerSocket server, String ip, int remotePort) {
			this.server = server;
			this.ip = ip;
			this.remotePort = remotePort;
		}

		/** Accepts local connections; each gets its own connection to the device side. */
		public void run() {
			try {
				while (true) {
					Socket local = server.accept();
					Socket device;
					try {
						device = new Socket(ip, remotePort);
					} catch (IOException e) {
						local.close();
						continue;
					}
					synchronized (sockets) {
						sockets.add(local);
						sockets.add(device);
					}
					pipe(local, device);
					pipe(device, local);
				}
			} catch (IOException e) {
				// the listening socket was closed by DelPort or Exit
			}
		}

		/** Copies from one socket to the other; the end of either stream closes both. */
		private void pipe(final Socket from, final Socket to) {
			Thread thread = new Thread(new Runnable() {
				public void run() {
					byte[] buffer = new byte[4096];
					try {
						InputStream in = from.getInputStream();
						OutputStream out = to.getOutputStream();
						int count;
						while ((count = in.read(buffer)) != -1) {
							out.write(buffer, 0, count);
							out.flush();
						}
					} catch (IOException e) {
						// a side went away
					}
					closeQuietly(from);
					closeQuietly(to);
					synchronized (sockets) {
						sockets.remove(from);
						sockets.remove(to);
					}
				}
			});
			thread.setDaemon(true);
			thread.start();
		}

		void close() {
			closeQuietly(server);
			synchronized (sockets) {
				for (Socket socket : sockets)
					closeQuietly(socket);
				sockets.clear();
			}
		}
	}

	private static void closeQuietly(Closeable closeable) {
		try {
			closeable.close();
		} catch (IOException e) {
			// already closed
		}
	}
}
