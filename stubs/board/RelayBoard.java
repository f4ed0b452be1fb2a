/*
 * Stand-in for the sixteen-relay network board (a device): a TCP server on 127.0.0.1 that keeps
 * sixteen relay states. Each 8-byte frame '#','*',r,c,0x01,sum,'*','#' with sum = (byte)(r+c+1)
 * is applied, and the reply goes to every client connected at that moment: for r = 0x30+relay the
 * echo 'a','a',r,c,0x01,sum,'b','b' (c 0x30 on, 0x20 off); for the query 0x4F, all on 0x1F and
 * all off 0x1E the 19-byte state '#', relays 1..15 then relay 0 (2 on, 1 off), their sum, '*'.
 * Other frames get no reply. Run: java -cp target/classes board.RelayBoard [port], 8080 by default.
 */
package board;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class RelayBoard implements Runnable {
	private final ServerSocket server;
	private final List<Socket> clients = new CopyOnWriteArrayList<Socket>();
	private final boolean[] relays = new boolean[16];
	private final List<byte[]> frames = new ArrayList<byte[]>();
	private int accepted;

	public static void main(String[] args) throws IOException {
		RelayBoard board = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("relay board listening on 127.0.0.1:" + board.server.getLocalPort());
	}

	/** Listens on 127.0.0.1:port and serves in a thread of its own until close. */
	public static RelayBoard start(int port) throws IOException {
		RelayBoard board = new RelayBoard(new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1")));
		new Thread(board).start();
		return board;
	}

	private RelayBoard(ServerSocket server) {
		this.server = server;
	}

	public void run() {
		try {
			while (true) {
				final Socket client = server.accept();
				synchronized (this) {
					accepted++;
				}
				clients.add(client);
				new Thread(new Runnable() {
					public void run() {
						serve(client);
					}
				}).start();
			}
		} catch (IOException e) {
			// closed
		}
	}

	private void serve(Socket client) {
		try {
			DataInputStream in = new DataInputStream(client.getInputStream());
			byte[] frame = new byte[8];
			while (true) {
				in.readFully(frame);
				apply(frame.clone());
			}
		} catch (IOException e) {
			// the client went away
		} finally {
			clients.remove(client);
			try {
				client.close();
			} catch (IOException e) {
				// already closed
			}
		}
	}

	private synchronized void apply(byte[] f) {
		boolean framed = f[0] == '#' && f[1] == '*' && f[6] == '*' && f[7] == '#' && f[4] == 0x01;
		if (!framed || f[5] != (byte) (f[2] + f[3] + f[4])) {
			System.out.println("dropped " + hex(f));
			return;
		}
		frames.add(f);
		System.out.println("frame " + hex(f));
		byte[] reply = null;
		int r = f[2] & 0xff;
		if (r >= 0x30 && r < 0x40 && (f[3] == 0x30 || f[3] == 0x20)) {
			relays[r - 0x30] = f[3] == 0x30;
			reply = new byte[] { 'a', 'a', f[2], f[3], f[4], f[5], 'b', 'b' };
		} else if (r == 0x1F || r == 0x1E) {
			Arrays.fill(relays, r == 0x1F);
		}
		if (r == 0x4F || r == 0x1F || r == 0x1E) {
			reply = new byte[19];
			reply[0] = '#';
			for (int i = 1; i <= 16; i++) {
				reply[i] = (byte) (relays[i % 16] ? 2 : 1);
				reply[17] += reply[i];
			}
			reply[18] = '*';
		}
		if (reply == null)
			return;
		System.out.println("reply " + hex(reply) + " to " + clients.size() + " client(s)");
		for (Socket client : clients) {
			try {
				client.getOutputStream().write(reply);
			} catch (IOException e) {
				// that client is closing
			}
		}
	}

	/** The well-framed frames taken so far, oldest first. */
	public synchronized List<byte[]> frames() {
		return new ArrayList<byte[]>(frames);
	}

	/** How many connections the board has accepted so far. */
	public synchronized int accepted() {
		return accepted;
	}

	/** How many clients are connected now. */
	public int connected() {
		return clients.size();
	}

	/** Stops listening and drops every client. */
	public void close() throws IOException {
		server.close();
		for (Socket client : clients)
			client.close();
	}

	private static String hex(byte[] bytes) {
		StringBuilder s = new StringBuilder();
		for (byte b : bytes)
			s.append(String.format("%02x ", b));
		return s.toString().trim();
	}
}
