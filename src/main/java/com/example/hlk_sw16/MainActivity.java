/*
 * Drives a sixteen-relay board over TCP from a grid of ImageTextButton1 views, where each button
 * index is a relay number. A click stores the relay index as a decimal string in the shared static
 * strJDQ. It then starts a short-lived thread, made with that index, that opens a socket to
 * strIP:port1 from the launching intent and writes one eight-byte frame. ReadDataThread keeps its
 * own socket open while flag is true and checks each read for an 8-byte or 19-byte frame. It posts
 * valid frames to handler or handler1, which open or close the buttons on the main thread. The
 * Connect button first maps a remote device to a local port through T2u, on a thread of its own,
 * and then starts the same reader and send threads.
 */
package com.example.hlk_sw16;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.vveye.T2u;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

public class MainActivity extends Activity implements View.OnClickListener,
		View.OnLongClickListener, PrintInterface {
	/**
	 * Log text that printf appends to, one line per call, from the UI thread and worker threads
	 * alike.
	 */
	private String rxTextString = "";

	public TextView textview1;

	public EditText _txtReceive;
	/**
	 * Loop condition for ReadDataThread; clearing it lets the reader stop after its current
	 * blocking read returns.
	 */
	public static volatile boolean flag = true;

	Button btnIP;
	Button btnCancel;
	Button btnReadState;
	Button btnClearReceive;
	Button btnAllON;
	Button btnAllOFF;

	Button btnConnect;

	CheckBox _checkbox;

	static InetAddress serverAddr;

	/**
	 * The running reader's connection: a reader that starts closes the one before it, and
	 * onDestroy closes the last one.
	 */
	volatile Socket readSocket;

	String strIP;
	String strUUID;

	String strPwd;

	String port1;

	/**
	 * Relay index that each send thread is made with. Values are "0" to "15" for single relays,
	 * "17", "18" and "19" for the start-up, All ON and All OFF frames, and id plus 0x50 from the
	 * rename dialog.
	 */
	public static String strJDQ = "";
	public static boolean blOK = false;
	public Handler mainHandler;
	private Message message;

	/**
	 * Id[i] must stay in the same order as bt[i], because onClick and onLongClick find the relay
	 * index by searching this array for the clicked view's id.
	 */
	int[] Id = new int[]{R.id.bt0, R.id.bt1, R.id.bt2, R.id.bt3, R.id.bt4,
			R.id.bt5, R.id.bt6, R.id.bt7, R.id.bt8, R.id.bt9, R.id.bt10,
			R.id.bt11, R.id.bt12, R.id.bt13, R.id.bt14, R.id.bt15,};

	ImageTextButton1[] bt = new ImageTextButton1[16];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("Switch Off");
		setContentView(R.layout.activity_main);
		flag = true;

		// Both values come from the launching intent; port1 must be a decimal string, since every
		// send thread and the reader parse it with Integer.parseInt.
		strIP = getIntent().getStringExtra("strIP");
		port1 = getIntent().getStringExtra("port");
		Log.i("onCreate", strIP);

		btnConnect = findViewById(R.id.submit);
		btnConnect.setOnClickListener(this);
		btnCancel = findViewById(R.id.cancel);

		for (int x = 0; x < 16; x++) {
			bt[x] = findViewById(Id[x]);
			bt[x].setOnClickListener(this);
			bt[x].setOnLongClickListener(this);

			// Custom button names are stored under the keys "0" to "15", the same keys that
			// ChangeButtonName writes.
			SharedPreferences sharedPre1 = getSharedPreferences(
					"lanconfigname", MODE_PRIVATE);
			String str = sharedPre1.getString(Integer.toString(x), "");

			if (str == "") {
				bt[x].setText(getResources().getString(R.string.DEVICE)
						+ Integer.toString(x));
			} else {
				bt[x].setText(str);
			}
		}
		btnAllON = findViewById(R.id.AllON);
		btnAllOFF = findViewById(R.id.AllOFF);
		btnAllON.setOnClickListener(this);
		btnAllOFF.setOnClickListener(this);

		SharedPreferences sharedPre1 = getSharedPreferences("config", MODE_PRIVATE);
		sharedPre1.getString("username", "");
		strPwd = sharedPre1.getString("password", "");

		System.out.println("这是OnCreat");
		initMainHandler();

		// All relay buttons start disabled; onStart, which runs right after, enables them again.
		enableButton(false);
	}

	@Override
	protected void onStart() {
		super.onStart();
		flag = true;
		// Runs on every start, so each return to the activity opens a new reader connection, which
		// closes the one before, and sends the "17" frame again.
		new Thread(ReadDataThread).start();
		enableButton(true);
		strJDQ = "17";
		new Thread(TurnOnThread(strJDQ)).start();
	}

	@Override
	protected void onDestroy() {
		Log.d("Close", "close");
		// Stops the reader loop and closes its socket, so that its blocked read throws; the send
		// threads each close their own socket when they finish.
		flag = false;
		try {
			if (readSocket != null)
				readSocket.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		enableButton(false);
		printf("服务器断开");
		super.onDestroy();
	}

	/*
	 * 点击事件回调
	 */
	@Override
	public void onClick(View v) {
		for (int i = 0; i < 16; i++) {
			if (Id[i] == v.getId()) {
				Log.i("onClick", "这个是按钮" + i);
				strJDQ = Integer.toString(i);
				// The command depends on the button's current status flag: set sends the off
				// frame, clear sends the on frame. The button's look changes later, when
				// ReadDataThread reports the new state.
				if (bt[i].getStatusFlag()) {
					new Thread(TurnOffThread(strJDQ)).start();
				} else {
					new Thread(TurnOnThread(strJDQ)).start();
				}
			}
		}
		switch (v.getId()) {
			case R.id.submit: {
				// The button text is the connection state; it becomes "Close" only after
				// P2PConnect succeeds.
				if (btnConnect.getText().equals("Connect")) {
					// P2PConnect sleeps in loops: it waits about eleven seconds for the server
					// status, then one second per port-status poll, so it runs on a thread of its
					// own, and Connect stays disabled until the UI thread shows the result.
					btnConnect.setEnabled(false);
					new Thread(new Runnable() {
						public void run() {
							final boolean blConnected = P2PConnect();
							runOnUiThread(new Runnable() {
								public void run() {
									btnConnect.setEnabled(true);
									if (blConnected) {
										// The send threads and the reader re-resolve serverAddr from strIP
										// before connecting, so only ReadStateThread uses the address set
										// here.
										String strIP = Utils.getIPAddress(true);
										Log.i("IP", "IP:" + strIP + ",Port:" + port);
										try {
											serverAddr = InetAddress.getByName(strIP);
										} catch (UnknownHostException e) {
											e.printStackTrace();
										}
										btnConnect.setText("Close");
										flag = true;
										new Thread(ReadDataThread).start();
										blOK = true;
										enableButton(true);
										strJDQ = "17";
										new Thread(TurnOnThread(strJDQ)).start();
									} else {
										enableButton(false);
									}
								}
							});
						}
					}).start();
				} else {
					blOK = false;
					flag = false;
					Log.d("Close", "close");
					btnConnect.setText("Connect");
					enableButton(false);
					setTitle("Close Connect");
					// A port mapping is removed only when AddPortV3 gave a positive port number.
					if (port > 0)
						T2u.DelPort((char) port);
					T2u.Exit();
					printf("服务器断开");
				}
				break;
			}
			case R.id.AllON: {
				// All ON and All OFF reuse TurnOnThread; indices 18 and 19 become the third frame
				// bytes 0x1F and 0x1E.
				strJDQ = "18";
				new Thread(TurnOnThread(strJDQ)).start();
				break;
			}
			case R.id.AllOFF: {
				strJDQ = "19";
				new Thread(TurnOnThread(strJDQ)).start();
				break;
			}
		}
	}

	/**
	 * 初始化mainHandler
	 */
	void initMainHandler() {
		// Handler created on the UI thread; its handleMessage ignores every message.
		mainHandler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
			}
		};
	}

	@Override
	public void printf(String str) {
		rxTextString = rxTextString + str + "\n";
	}

	T2u t2u = new T2u();
	/**
	 * Local port returned by AddPortV3; shared by the Close path and ReadStateThread.
	 */
	static int port;

	/**
	 * P2PConnect runs on a thread of its own and reports each step in the title, which only the UI
	 * thread may change, so the title is set there.
	 */
	@Override
	public void setTitle(final CharSequence title) {
		runOnUiThread(new Runnable() {
			public void run() {
				MainActivity.super.setTitle(title);
			}
		});
	}

	/**
	 * Runs T2u calls in a fixed order: Init, LAN Search, a wait for Status, Query, AddPortV3, then
	 * PortStatus polling, reporting each step in the title. Any Init exception, a Status other
	 * than 1, or a Query result of 0 or less returns false. Otherwise AddPortV3 maps the device's
	 * port 8080 to a local port on 127.0.0.1.
	 */
	private boolean P2PConnect() {
		int portstatus = 0;
		int intWaitTime = 0;

		EditText edit_text = findViewById(R.id.uuid);
		CharSequence edit_text_value = edit_text.getText();
		if (edit_text_value.length() == 0) {
			setTitle("uuid Is Null");
			return false;
		}
		strUUID = edit_text_value.toString();
		if (strUUID.length() == 0)
			return false;

		// 储存用户名及密码
		SharedPreferences sharedPre = getSharedPreferences("config", MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPre.edit();
		editor.putString("username", strUUID);
		editor.putString("password", strPwd);
		editor.commit();

		// 初始化
		try {
			t2u.Init("nat.vveye.net", (char) 8000, "");
		} catch (Exception e) {
			setTitle(" initial fail:" + e.toString());
			return false;
		}

		// 局域网搜索设备
		byte[] buf = new byte[1500];
		int num = t2u.Search(buf);
		setTitle("T2u.Search:" + Integer.toString(num));
		// The search result is only shown in the title; a failed LAN search does not stop the
		// connection attempt.
		if (num > 0) // 搜到设备，表示设备与本机在同一局域网
		{
			String message = new String(buf);
			setTitle("Device:" + message);
		} else
			setTitle("Local Device Search Fail");

		/* 等待服务器返回服务器连接状态结果 */
		while (t2u.Status() == 0) {
			SystemClock.sleep(1000L);
			++intWaitTime;
			setTitle("T2u.Status=" + Integer.toString(t2u.Status()));
			// The counter rises once per one-second sleep, so the loop gives up after the eleventh
			// sleep if Status is still 0.
			if (intWaitTime > 10)
				break;
		}
		setTitle("T2u.status -> " + Integer.toString(t2u.Status()));
		if (t2u.Status() != 1) {
			setTitle("Server is not on line");
			return false;
		}

		// 查询uuid设备是否在线
		int ret = t2u.Query(strUUID);
		setTitle("T2u.Query:" + strUUID + " -> " + Integer.toString(ret));
		if (ret <= 0) {
			setTitle("Device is not on line");
			return false;
		}

		// 映射端口
		port = t2u.AddPortV3(strUUID, strPwd, "127.0.0.1", (char) 8080,
				(char) 0);
		setTitle("T2u.add_port -> port:"
				+ Integer.toString(port));

		System.out.println("port=" + port);
		// 等待映射建立的结果
		while (portstatus == 0) {
			SystemClock.sleep(1000L);
			portstatus = t2u.PortStatus((char) port);
			System.out.println("portstatus=" + portstatus);
			if (portstatus == 1) {
				printf("已与远端设备连通");
				return true;
			} else {
				if (portstatus == 0) {
					printf("正在建立连接......");
				} else {
					if (portstatus == -1) {
						printf("未找到设备");
						t2u.Exit();
						return false;
					} else {
						if (portstatus == -5) {
							printf("密码错误");
							t2u.Exit();
							return false;
						}
					}
				}
			}
		}

		// Any other status is a failed mapping too.
		t2u.Exit();
		return false;
	}

	/**
	 * Returns true only when every character is a digit. For example, port 12345 gives "12345" and
	 * true, while -3 gives "-3" and false because '-' is not a digit.
	 */
	public static boolean isNumeric(String str) {
		int i = str.length();
		while (--i >= 0) {
			if (!Character.isDigit(str.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Opens a new socket for each command and sends one frame: '#', '*', index byte, command byte
	 * 0x30, 0x01, checksum, '*', '#'.
	 */
	Runnable TurnOnThread(final String strJDQ) {
		return new Runnable() {
		public void run() {
			{
				Socket socket = null;
				try {
					try {
						serverAddr = InetAddress.getByName(strIP);
						Log.i("TurnOnThread", "strIP=" + strIP);
						Log.i("TurnOnThread", "serverAddr=" + serverAddr.toString());
						socket = new Socket(serverAddr,
								Integer.parseInt(port1));
						if (socket.isConnected()) {
							Log.i("TurnOnThread", "socket is Connected()");
						}
						// 读取发送数据 写数据
						OutputStream os = socket.getOutputStream();

						byte[] buffer = {'#', '*', 0x01, 0x30, 0x01, 0x01, '*',
								'#',};

						// The index is offset by 0x30. For example, "5" gives 0x35 and a checksum
						// of 0x35 + 0x30 + 0x01 = 0x66. A rename index such as 82 gives 130, which
						// wraps to the byte 0x82.
						buffer[2] = (byte) (Integer.parseInt(strJDQ) + 0x30);
						if (strJDQ.equals("17")) {
							buffer[2] = 0x4F;
						} else if (strJDQ.equals("18")) {
							buffer[2] = 0x1F;
						} else if (strJDQ.equals("19")) {
							buffer[2] = 0x1E;
						}
						buffer[3] = 0x30;
						// The checksum is the byte sum of positions 2 to 4 and wraps on overflow.
						// The "17" frame gives 0x4F + 0x30 + 0x01 = 0x80, which is stored as -128.
						buffer[5] = (byte) (buffer[2] + buffer[3] + buffer[4]);
						InputStream sbs = new ByteArrayInputStream(buffer);
						int len;

						// The stream reads the eight frame bytes back into buffer on the first
						// pass and returns -1 on the second, so the frame is written exactly once.
						while ((len = sbs.read(buffer)) != -1) {

							os.write(buffer, 0, len);
						}
						os.flush();

					} catch (UnknownHostException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				} finally {
					// The socket is closed whether the send succeeded or threw.
					try {
						if (socket != null)
							socket.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

			}
		}
		};
	}
	/**
	 * Same frame as TurnOnThread but with command byte 0x20 and no special indices. For example,
	 * "5" gives the checksum 0x35 + 0x20 + 0x01 = 0x56.
	 */
	Runnable TurnOffThread(final String strJDQ) {
		return new Runnable() {
		public void run() {
			{
				Socket socket = null;
				try {
					try {
						serverAddr = InetAddress.getByName(strIP);
						socket = new Socket(serverAddr,
								Integer.parseInt(port1));
						OutputStream os = socket.getOutputStream();

						byte[] buffer = {'#', '*', 0x01, 0x30, 0x01, 0x01, '*',
								'#',};

						buffer[2] = (byte) (Integer.parseInt(strJDQ) + 0x30);
						buffer[3] = 0x20;
						buffer[5] = (byte) (buffer[2] + buffer[3] + buffer[4]);
						InputStream sbs = new ByteArrayInputStream(buffer);
						int len;

						while ((len = sbs.read(buffer)) != -1) {

							os.write(buffer, 0, len);
						}
						os.flush();
					} catch (UnknownHostException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				} finally {
					try {
						if (socket != null)
							socket.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		};
	}

	/**
	 * Each value is compared with 0x70 + i for open and 0x60 + i for closed; anything else is
	 * reported as invalid. The relay label is i + 1 written in binary, so i = 2 prints "11".
	 */
	private String StateInfro(int[] buf) {
		String strState = "";
		try {
			for (int i = 0; i < buf.length; i++) {
				if (buf[i] == 0x70 + i)
					strState = strState
							+ ("继电器:" + Integer.toBinaryString(i + 1).trim() + "打开")
							+ "\n";
				else if (buf[i] == 0x60 + i)
					strState = strState
							+ ("继电器:" + Integer.toBinaryString(i + 1).trim() + "关闭")
							+ "\n";
				else
					strState = strState + ("继电器:"
							+ Integer.toBinaryString(i + 1).trim() + "状态非法")
							+ "\n";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return strState;
	}

	/**
	 * The socket and buffer are local to each run, so every thread started from ReadDataThread has
	 * its own.
	 */
	Runnable ReadDataThread = new Runnable() {
		public void run() {
			Socket socket = null;
			byte[] readBuffer = new byte[1024];
			int readCount = 0;
			try {
				serverAddr = InetAddress.getByName(strIP);
				socket = new Socket(serverAddr,
						Integer.parseInt(port1));
				if (readSocket != null)
					readSocket.close();
				readSocket = socket;

				while (flag) {
					System.out.println("ReadDataThread");
					InputStream in = socket.getInputStream();
					readCount = in.read(readBuffer);
					System.out.println("线程中收到" + readCount + "字符");
					if (readCount == -1)
						break;
					Message mes = new Message();
					// A frame is recognised only when a single read returns exactly 8 or 19 bytes;
					// other counts fall through to the 500 ms sleep.
					if (readCount == 8) {
						// An 8-byte frame needs bytes 0 and 1 equal to 97 and bytes 6 and 7 equal
						// to 98. Byte 2 is '0' plus the relay index; byte 3 is 48 for ON or 32 for
						// OFF.
						if ((readBuffer[1] == 97) && (readBuffer[6] == 98)
								&& (readBuffer[0] == 97)
								&& (readBuffer[7] == 98)) {
							for (int i = 0; i < 16; i++) {
								if (readBuffer[2] == ('0' + i)) {
									if (readBuffer[3] == 48) {
										// For relays 10 to 15 the code is above '9'. For example,
										// relay 12 gives 0x3C, which handler splits into high
										// nibble 0x30 and index 0x0C.
										mes.what = '0' + i;
										mes.obj = "ON";
									} else if (readBuffer[3] == 32) {
										mes.what = '0' + i;
										mes.obj = "OFF";
									}
									handler.sendMessage(mes);
								}
							}
						}
					}
					if (readCount == 19) {
						if ((readBuffer[0] == 0x23) && (readBuffer[18] == 0x2A)) {
							// The sum of bytes 1 to 16 is taken as an int of signed bytes and
							// compared with signed byte 17, so it must fall between -128 and 127
							// to match.
							if ((readBuffer[1] + readBuffer[2] + readBuffer[3]
									+ readBuffer[4] + readBuffer[5]
									+ readBuffer[6] + readBuffer[7]
									+ readBuffer[8] + readBuffer[9]
									+ readBuffer[10] + readBuffer[11]
									+ readBuffer[12] + readBuffer[13]
									+ readBuffer[14] + readBuffer[15]
									+ readBuffer[16]) == readBuffer[17]) {
								mes.obj = readBuffer.clone();
								handler1.sendMessage(mes);
							}
						}
					}
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				socket.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * Built while the activity is constructed on the main thread, so its messages run where the
	 * views may be changed.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String str = (String) msg.obj;
			if ((msg.what & 0xf0) == 0x30) {
				if (str.equals("ON"))
					bt[msg.what & 0x0f].Open();
				if (str.equals("OFF"))
					bt[msg.what & 0x0f].Close();
			}
		}
	};
	Handler handler1 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			byte[] b = (byte[]) msg.obj;
			// Status bytes 1 to 16 map to bt[1] to bt[15], and byte 16 maps to bt[0]. A value of 2
			// opens the button, 1 closes it, and any other value leaves it unchanged.
			for (int i = 1; i < 17; i++) {
				if (b[i] == 2) {
					if (i == 16) {
						bt[0].Open();
					} else {
						bt[i].Open();
					}
				} else if (b[i] == 1) {
					if (i == 16) {
						bt[0].Close();
					} else {
						bt[i].Close();
					}
				}
			}
		}
	};

	/**
	 * Unlike the send threads, this uses serverAddr and the T2u port. It sends a single byte and
	 * decodes the first reply, which ends the thread.
	 */
	Runnable ReadStateThread = new Runnable() {
		@Override
		public void run() {
			Socket socket = null;
			try {
				try {
					socket = new Socket(serverAddr, port);
					OutputStream os = socket.getOutputStream();
					byte[] buffer = new byte[]{'O'};
					InputStream sbs = new ByteArrayInputStream(buffer);
					int len;
					while ((len = sbs.read(buffer)) != -1) {
						os.write(buffer, 0, len);

						String strSend = "";
						for (int i = 0; i < buffer.length; i++)
							strSend = strSend + " "
									+ Integer.toHexString(buffer[i]);
						printf("正在读取所有继电器状态...");
						printf(">>" + strSend);
					}
					os.flush();

					long startTime = System.currentTimeMillis();
					long endTime = System.currentTimeMillis();
					System.out.println("Message has been sent");
					// Elapsed time is checked only between reads, and the first read that returns
					// data ends the thread through its return.
					while ((endTime - startTime) < 5000) {
						InputStream in = socket.getInputStream();
						byte[] readBuffer = new byte[1024];
						int readCount = in.read(readBuffer);
						if (readCount != -1) {
							String receive = new String(readBuffer, 0,
									readCount);
							String strReceive = "";
							if (readBuffer.length >= 16) {
								int[] buf = new int[16]; // 将接收到的数据转换成数字放于此数组中，以便处理
								for (int i = 0; i < 16; i++) {
									// Signed bytes become 0 to 255; for example, -112 plus 256
									// gives 144 (0x90).
									if (readBuffer[i] < 0)
										buf[i] = readBuffer[i] + 256;
									else
										buf[i] = readBuffer[i];
									strReceive = strReceive + " "
											+ Integer.toHexString(buf[i]);
								}
								printf("<<" + strReceive);
								// A reply whose first byte is 0x4F is logged but not decoded into
								// relay states.
								if (buf[0] != 0x4F) {
									printf("状态读取成功！");
									String strState = StateInfro(buf);
									printf("状态:" + strState);
								}
							}
							System.out.println("receive: " + receive);
							in.close();
							return;
						}
						endTime = System.currentTimeMillis();
					}
				} catch (UnknownHostException e2) {
					e2.printStackTrace();
				} catch (IOException e2) {
					e2.printStackTrace();
				}
			} finally {
				try {
					if (socket != null)
						socket.close();
				} catch (IOException e3) {
					e3.printStackTrace();
				}
			}
		}
	};

	/**
	 * Disabling also calls Disable and DotHide on each relay button, while enabling only
	 * re-enables them. All ON and All OFF are toggled with setClickable instead.
	 */
	public void enableButton(boolean blEnable) {
		if (blEnable) {
			for (int x = 0; x < 16; x++) {
				bt[x].setEnabled(true);
			}
		} else {
			for (int x = 0; x < 16; x++) {
				bt[x].Disable();
				bt[x].setEnabled(false);
				bt[x].DotHide();
			}
		}
		btnAllON.setClickable(blEnable);
		btnAllOFF.setClickable(blEnable);
	}

	public void ShowButtonText(boolean bl) {
		if (bl) {
			for (int i = 0; i < 16; i++) {
				bt[i].Open();
			}
		} else {
			for (int i = 0; i < 16; i++) {
				bt[i].Close();
			}
		}
	}

	@Override
	public boolean onLongClick(View v) {
		for (int i = 0; i < 16; i++)

		{
			if (Id[i] == v.getId()) {
				Log.i("onLongClick", "这个是长按" + i);
				ChangeButtonName(i);
				if (bt[i].getStatusFlag()) {
					bt[i].setStatusFlag(false);
					Log.i("onLongClick", "这个状态是false");
				} else {
					bt[i].setStatusFlag(true);
					Log.i("onLongClick", "这个状态是true");
				}
			}
		}

		return true;
	}

	/**
	 * Uses one socket for all sixteen single-byte frames j + 0x70 (0x70 to 0x7F), the same open
	 * codes that StateInfro accepts.
	 */
	final Runnable TurnAllOnThread = new Runnable() {
		public void run() {
			{
				Socket socket = null;
				try {
					try {
						serverAddr = InetAddress.getByName(strIP);
						Log.i("TurnAllOnThread", "strIP=" + strIP);
						Log.i("TurnAllOnThread", "serverAddr=" + serverAddr.toString());

						socket = new Socket(serverAddr,
								Integer.parseInt(port1));
						for (int j = 0; j < 16; j++) {
							// 读取发送数据 写数据
							OutputStream os = socket.getOutputStream();
							byte[] buffer = new byte[]{(byte) (j + 0x70)};
							InputStream sbs = new ByteArrayInputStream(buffer);
							int len;
							while ((len = sbs.read(buffer)) != -1) {
								os.write(buffer, 0, len);
								String strSend = "";
								for (int i = 0; i < buffer.length; i++)
									strSend = strSend + " "
											+ Integer.toHexString(buffer[i]);
								printf("正打开继电器: " + (j + 1));
								printf(">>" + strSend);
							}
							os.flush();
							System.out.println("Message has been sent");
						}
					} catch (UnknownHostException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				} finally {
					try {
						if (socket != null)
							socket.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

			}
		}
	};

	/**
	 * Same as TurnAllOnThread but with the closed codes j + 0x60 (0x60 to 0x6F).
	 */
	final Runnable TurnAllOffThread = new Runnable() {
		public void run() {
			{
				Socket socket = null;
				try {
					try {
						serverAddr = InetAddress.getByName(strIP);
						socket = new Socket(serverAddr,
								Integer.parseInt(port1));
						for (int j = 0; j < 16; j++) {
							// 读取发送数据 写数据
							OutputStream os = socket.getOutputStream();
							byte[] buffer = new byte[]{(byte) (j + 0x60)};
							InputStream sbs = new ByteArrayInputStream(buffer);
							int len;
							while ((len = sbs.read(buffer)) != -1) {
								os.write(buffer, 0, len);

								String strSend = "";
								for (int i = 0; i < buffer.length; i++)
									strSend = strSend + " "
											+ Integer.toHexString(buffer[i]);
								printf("正关闭继电器: " + (j + 1));
								printf(">>" + strSend);
							}
							os.flush();
						}
					} catch (UnknownHostException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				} finally {
					try {
						if (socket != null)
							socket.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

			}
		}
	};

	/**
	 * The dialog is prefilled with the stored name. On OK the text is trimmed, falls back to
	 * DEVICE plus the index when blank, and is saved under the button index.
	 */
	private void ChangeButtonName(final int id) {
		SharedPreferences sharedPre1 = getSharedPreferences("lanconfigname", MODE_PRIVATE);

		String str = String.valueOf(id);
		String username = sharedPre1.getString(str, "");

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final View textEntryView = LayoutInflater.from(this).inflate(
				R.layout.changebuttonname, null);
		builder.setTitle(getResources().getString(R.string.changename));
		builder.setView(textEntryView);
		EditText userName = textEntryView.findViewById(R.id.etUserName);
		userName.setText(username);
		builder.setPositiveButton(
				getResources().getString(R.string.OK),
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						EditText userName = textEntryView
								.findViewById(R.id.etUserName);
						SharedPreferences sharedPre1 = getSharedPreferences(
								"lanconfigname", MODE_PRIVATE);
						SharedPreferences.Editor editor = sharedPre1.edit();
						String str = String.valueOf(id);
						String username = userName.getText().toString()
								.trim();
						if (username.equals(""))
							username = getResources().getString(R.string.DEVICE)
									+ str;
						System.out.println("长按" + username);
						editor.putString(str, username);
						editor.commit();
						bt[id].setText(username);
						// After renaming, the index is sent as id + 0x50; for example, button 2
						// stores "82", which TurnOnThread turns into the byte 0x82.
						strJDQ = Integer.toString(id + 0x50);
						new Thread(TurnOnThread(strJDQ)).start();
					}
				});
		builder.setNegativeButton(
				getResources().getString(R.string.CANCEL),
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				});
		builder.create().show();

	}
}
