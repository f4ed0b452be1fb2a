/*
 * Drives a 16-relay board over TCP from an Android screen. The Connect button opens a socket to
 * the host typed in the uuid field on port 8080, on a thread of its own, then starts a background
 * reader and enables the sixteen relay buttons. Each click sets the shared static strJDQ to a
 * relay or command number, then starts a short-lived thread, made with that number, that builds an
 * 8-byte frame from it and writes that frame to the socket. The reader parses 8-byte echo frames
 * and 19-byte state frames and passes them to two Handlers, which open or close the matching
 * ImageTextButton1 on the UI thread. Button labels live in the lanconfigname preferences and the
 * last host in lanconfig, while the remaining runnables and P2PConnect use a separate socket to
 * serverAddr and port.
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
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;

public class LanControl extends Activity implements View.OnClickListener, View.OnLongClickListener, PrintInterface {
	Button btnConnect;
	Button btnIP, btnReadState;
	Button btnAllON, btnAllOFF;
	public EditText _txtReceive;
	EditText _txtUUID;
	EditText _txtPwd;
	Button btnClearReceive;// 清除键
	Button btnCancel;
	private String rxTextString = "";
	public TextView textview1;
	private Message message;
	public Handler mainHandler;
	/**
	 * Id and bt are parallel arrays: bt[x] is the view found under Id[x], and onClick and
	 * onLongClick map a view back to its index by scanning Id.
	 */
	int[] Id = { R.id.bt0, R.id.bt1, R.id.bt2, R.id.bt3, R.id.bt4, R.id.bt5, R.id.bt6, R.id.bt7, R.id.bt8, R.id.bt9,
			R.id.bt10, R.id.bt11, R.id.bt12, R.id.bt13, R.id.bt14, R.id.bt15 };
	ImageTextButton1[] bt = new ImageTextButton1[16];
	
	 CheckBox _checkbox;
	/**
	 * Keeps ReadDataThread looping. It is set true on connect and false on close or in onDestroy,
	 * and it is checked only between reads, so a read that is already blocked ends only when the
	 * socket is closed and the read throws an IOException, or when the board closes its end.
	 */
	public static volatile boolean flag = true;
	
 
	String strUUID;
	String strPwd;
	/**
	 * Command number that TurnOnThread and TurnOffThread are made with: "0".."15" for relays, "17"
	 * after connect, "18" for all on, "19" for all off, and id+80 after a rename.
	 */
	public static String strJDQ="";
	 
	public static boolean blOK=false;// sockect是否已连接
	
	/**
	 * Assigned only by P2PConnect from the port it is given; together with serverAddr it addresses
	 * the separate sockets opened by ReadStateThread, TurnAllOnThread and TurnAllOffThread.
	 */
	static int port;
	/**
	 * Shared by the Connect/Close branch, the two send runnables and the reader; a new one is
	 * created on every Connect.
	 */
	private Socket socket = null;
	static InetAddress serverAddr;
	
	T2u t2u=new T2u();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);
	
      setTitle("Switch Off");
	  setContentView(R.layout.lancontrol);
		

		btnConnect = findViewById(R.id.submit);
		btnCancel = findViewById(R.id.cancel);

		// 16个按键
		for (int x = 0; x < 16; x++) {
			bt[x] = findViewById(Id[x]);
			bt[x].setOnClickListener(this);
			bt[x].setOnLongClickListener(this);
			// Labels come from lanconfigname under the keys "0".."15", the same keys
			// ChangeButtonName writes; when nothing is stored, the label is the DEVICE string
			// followed by the index.
			SharedPreferences sharedPre1 = getSharedPreferences("lanconfigname", MODE_PRIVATE);// 第一个参数是配置文件的名字，第二个是访问权限
			String str = sharedPre1.getString(Integer.toString(x), "");
			if (str == "") {
				bt[x].setText(getResources().getString(R.string.DEVICE) + Integer.toString(x));
			} else
				bt[x].setText(str);
		}
		btnAllON = findViewById(R.id.AllON);
		btnAllOFF = findViewById(R.id.AllOFF);
		
		btnAllON.setOnClickListener(this);
		btnAllOFF.setOnClickListener(this);

		btnConnect.setOnClickListener(this);
		btnCancel.setOnClickListener(this);

		textview1 = findViewById(R.id.textView1);

		_txtUUID= findViewById(R.id.uuid);	
		

		// Prefills the host field with the value saved by the last Connect attempt.
		SharedPreferences sharedPre = getSharedPreferences("lanconfig", MODE_PRIVATE);
			
		String username = sharedPre.getString("username", "");		
		_txtUUID.setText(username);
		System.out.println("这是OnCreat");
        initMainHandler();
		// Relay buttons start disabled until a connection succeeds.
		enableButton(false);
	}

	
	@Override
	public void onClick(View v) {
		
		// Relay buttons are matched first; the switch below still runs for them but falls to
		// default. A true status flag sends the off frame, otherwise the on frame is sent.
		for (int i = 0; i < 16; i++) {
			if (Id[i] == v.getId()) {
				Log.i("onClick", "这个是按钮" + i);
				strJDQ=Integer.toString(i);
				if (bt[i].getStatusFlag()) 
				{
					new Thread(TurnOffThread(strJDQ)).start();
				} 
				else
				{					
					new Thread(TurnOnThread(strJDQ)).start();
				}
				break;
			}
		}
		
		switch (v.getId()) {	
		case R.id.AllON:
			// All on and all off both go through TurnOnThread, so byte 3 stays 0x30 and only the
			// relay byte differs (0x1f for "18", 0x1e for "19").
			strJDQ="18";
			new Thread(TurnOnThread(strJDQ)).start();
			break;
		case R.id.AllOFF:	
			strJDQ="19";
			new Thread(TurnOnThread(strJDQ)).start();
			break;
		case R.id.cancel:
			_txtUUID.setText("");
		break;
		//连接服务器
		case R.id.submit:
       		// The button label doubles as the connection state: "Connect" means there is no open
       		// socket, and any other label is handled as Close.
       		if (btnConnect.getText().equals("Connect")) {
				EditText edit_text = findViewById(R.id.uuid);
				CharSequence edit_text_value = edit_text.getText();
				if (edit_text_value.length() == 0) {
					setTitle("uuid Is Null");
					break;
				}

				strUUID = edit_text_value.toString();
				
				  
				if(strUUID.length()!=0)
				{					
					//保存用户名
					//实例化SharedPreferece对象（参数1：存储文件的名称，参数2：文件的打开方式，当文件不存在时，会自动穿件）
					SharedPreferences sharedPre = getSharedPreferences("lanconfig", MODE_PRIVATE);
					//实例化Editor对象
					SharedPreferences.Editor editor = sharedPre.edit();
					//存入数据
					editor.putString("username", strUUID);
					//提交修改
					editor.commit();
					
					// The connect runs on a thread of its own, as Android allows no network on the UI
					// thread; Connect stays disabled until the UI thread shows the result.
					btnConnect.setEnabled(false);
					new Thread(new Runnable() {
						public void run() {
							try {
								socket = new Socket();
								// The uuid text is used as the host name or IP. connect blocks for up
								// to 5000 ms and throws on failure, which is printed and then shown
								// as disconnected, with the buttons left disabled.
								socket.connect(new InetSocketAddress(strUUID, 8080), 5000);// 连接服务器端口和IP,超时时间5s
							} catch (UnknownHostException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
							runOnUiThread(new Runnable() {
								public void run() {
									btnConnect.setEnabled(true);
									if (socket.isConnected()) {
										System.out.println("网络已连接");
										printf(getResources().getString(R.string.connected));
										btnConnect.setText("Close");
										flag = true;
										// The reader starts before blOK is set and the buttons are enabled;
										// strJDQ "17" then sends a frame with relay byte 0x4f right after
										// connecting.
										new Thread(ReadDataThread).start();
										blOK=true;
										enableButton(true);
										strJDQ="17";
										new Thread(TurnOnThread(strJDQ)).start();
									} else {
										System.out.println("网络已断开");
										printf(getResources().getString(R.string.disconnected));
										enableButton(false);
									}
								}
							});
						}
					}).start();
				}								
		 
			} else {						 	
				// Clearing flag stops the reader loop, and closing the socket makes a read still
				// blocked in it throw, which also ends that thread.
				blOK=false;
				flag = false;
				Log.d("Close", "close");
				btnConnect.setText("Connect");
				enableButton(false);
				setTitle("Close Connect");	
				printf(getResources().getString(R.string.disconnected));
				//关闭连接
				try {
					socket.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}			
			break;

 
		default:
			break;
		}
	}

	/**************************************************
	 * TurnOnThread:打开继电器x的线程
	 * TurnOffThread:关闭继电器x的线程
	 * ReadDataThread:读数据线程
	 * ReadStateThread：读状态线程
	 * TurnAllOnThread:打开所有继电器的线程
	 * TurnAllOffThread:关闭所有继电器的线程
	 **************************************************/	
	Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			String c = (String) msg.obj;
			// Built with the no-argument constructor while the activity is being created, so these
			// callbacks run on the UI thread. The reader sets msg.what to '0'+i, so the high
			// nibble is 0x30 for i 0..15 and the low nibble is the index; for i 10, what is 0x3A,
			// which selects button 10.
			if ((msg.what & 0xf0) == 0x30)// 第(msg.what & 0xf)个继电器
			{
				if (c.equals("ON"))
					bt[msg.what & 0xf].Open();
				if (c.equals("OFF"))
					bt[msg.what & 0xf].Close(); // 关闭第(msg.what & 0xf)个继电器
			}
		}
	};
	
	Handler handler1 = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			 byte[] b=(byte[]) msg.obj;
			
			// b is the reader's 19-byte frame. b[1]..b[15] map to buttons 1..15 and b[16] to
			// button 0; a value of 2 opens, 1 closes, and any other value leaves the button
			// unchanged.
			for(int i=1; i<17; i++)
			{
				if(b[i]==2){
					if(i==16)
					bt[0].Open();
					else
					bt[i].Open();
				}
				if(b[i]==1){
					if(i==16)
					bt[0].Close();
					else
					bt[i].Close();	
				}
			}
		}
	};
	
	/** A thread body that sends the on frame for strJDQ, the command number it is made with. */
	Runnable TurnOnThread(final String strJDQ) {
	return new Runnable() {// 发送开启指令线程
		@Override
		public void run() {
			// 打开第i路继电器；strJDQ为17、18、19时发送特殊指令
			try {
				OutputStream output = socket.getOutputStream();
				InputStream input;
				int tmp;
				byte[] buffer = new byte[] { '#', '*',1,0x30, 1, 1, '*', '#' };// 第3个字节是继电器编号，第4个字节0x30=打开、0x20=关闭，第6个字节是校验和
				// The relay byte is the number plus 0x30, so "3" gives 0x33; the three special
				// numbers then overwrite it.
				buffer[2]=(byte)(Integer.parseInt(strJDQ)+0x30);
				if(strJDQ.equals("17"))
					buffer[2]=0x4f;
				else if(strJDQ.equals("18"))
					buffer[2]=0x1f;
				else if(strJDQ.equals("19"))
					buffer[2]=0x1e;
				buffer[3]=0x30;
	            // The checksum is the sum of bytes 2..4, truncated to a byte: relay 3 on gives
	            // 0x33+0x30+0x01 = 0x64, and "17" gives 0x4f+0x30+0x01 = 0x80, stored as -128.
	            buffer[5]=(byte) (buffer[2]+buffer[3]+buffer[4]);
				// 建立一块缓存，用来装载这句话，方便发送
				input = new ByteArrayInputStream(buffer);
				// The stream wraps buffer itself, so the first read copies the 8 bytes onto
				// themselves and they are written once; the second read returns -1 and ends the
				// loop.
				while ((tmp = input.read(buffer)) != -1) {
					output.write(buffer, 0, tmp);// 发送
				}
				output.flush();// 清空缓冲区，确保发送
			} catch (UnknownHostException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	};
	}
	//关闭单间继电器
	Runnable TurnOffThread(final String strJDQ) {
	return new Runnable() {// 发送关闭指令线程
		@Override
		public void run() {
			// 关闭第i路继电器
			try {
				OutputStream output = socket.getOutputStream();
				InputStream input;
				int tmp;
				byte[] buffer = new byte[] { '#', '*', 1, '0', 1, 1, '*', '#' };// 第3个字节是继电器编号，第4个字节0x30=打开、0x20=关闭，第6个字节是校验和
				// This is the same frame as TurnOnThread, but byte 3 is 0x20 and there are no
				// special numbers; relay 3 off gives a checksum of 0x33+0x20+0x01 = 0x54.
				buffer[2]=(byte)(Integer.parseInt(strJDQ)+0x30);
			    buffer[3]=0x20;
			    buffer[5]=(byte) (buffer[2]+buffer[3]+buffer[4]);
			 					
				// 建立一块缓存，用来装载这句话，方便发送
				input = new ByteArrayInputStream(buffer);
				while ((tmp = input.read(buffer)) != -1) {
					output.write(buffer, 0, tmp);// 发送
				}
				output.flush();// 清空缓冲区，确保发送
			} catch (UnknownHostException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	};
	}
	// 接收数据线程
	Runnable ReadDataThread = new Runnable() {
		
		// These fields live in the runnable object, so the same 1024-byte array is reused on every
		// read; handler1 gets a copy of it.
		byte[] readBuffer = new byte[1024];
		int readCount = 0;
		@Override
		public void run() {		
		
				try {
					while (flag) {
						System.out.println("ReadDataThread");
						InputStream in = socket.getInputStream();
					
						// read returns the number of bytes that arrived, up to 1024, or -1 at end
						// of stream, which ends the loop. Only counts of exactly 8 or 19 are parsed;
						// anything else is dropped.
						readCount = in.read(readBuffer);
						System.out.println("线程中收到" + readCount + "字符");
						if (readCount == -1) {
							// The board closed the connection: this side closes as Close does.
							runOnUiThread(new Runnable() {
								public void run() {
									if (!btnConnect.getText().equals("Connect"))
										onClick(btnConnect);
								}
							});
							break;
						}
						android.os.Message mes = new android.os.Message();
						
						// 继电器模块返回数据格式'a'、'a'、继电器编号、开关状态、...、'b'、'b'
						                                  //      0   1   2   3   4   5   6   7

						if (readCount == 8) {
							// An echo frame is "aa", then the relay char '0'+i, then a state char,
							// with "bb" at bytes 6 and 7. State '0' (0x30, the on code) reports ON
							// and ' ' (0x20, the off code) reports OFF; any other state sends no
							// message.
							if(readBuffer[1] == 'a' && readBuffer[6] == 'b' && readBuffer[0] == readBuffer[1] && readBuffer[7] == readBuffer[6])
							{
								for (int i = 0; i < 16; i++) {
									if (readBuffer[2] == '0' + i)// 第x路的打开标志位
									{	
										
										if (readBuffer[3] == '0') {
											mes.what = '0' + i;	
											mes.obj=("ON");				
											handler.sendMessage(mes);// 通知handler，打开某个继电器
											break;
										} else if (readBuffer[3] == ' ') {
											mes.what = '0' + i;
											mes.obj=("OFF");	
											handler.sendMessage(mes);// 通知handler，关闭某个继电器
											break;
										}
									}
								}
							}
						}					
    			// ====================================
			    // 查询回复格式: '#'、16个继电器状态(2=开,1=关)、校验和、'*'
			    // ====================================
						if (readCount==19) {
							// Signed bytes are summed as an int and compared with byte 17. With
							// each state 1 or 2, the sum lies between 16 and 32, so it fits in a
							// byte.
							if(readBuffer[0]=='#' && readBuffer[18]=='*' && (readBuffer[1]+readBuffer[2]+readBuffer[3]+readBuffer[4]+readBuffer[5]+readBuffer[6]+readBuffer[7]+readBuffer[8]+readBuffer[9]+readBuffer[10]+readBuffer[11]+readBuffer[12]+readBuffer[13]+readBuffer[14]+readBuffer[15]+readBuffer[16])==readBuffer[17])
						
							{
								mes.obj=readBuffer.clone();
								handler1.sendMessage(mes);// 通知handler，发送继电器继电器状态	
							}
						}
						try {
							// The 500 ms pause means bytes arriving during it are returned
							// together by the next read, so they may not form a count of 8 or 19.
							Thread.sleep(500);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}					
					}
				} catch (IOException e1) {
					e1.printStackTrace();
				}			
			}	
	};
	
	
	Runnable ReadStateThread = new Runnable() {// 读取全部继电器状态线程	
		@Override
		public void run() {
			Socket socket = null;
			try {
				// Opens its own socket to serverAddr:port instead of the Connect socket, and
				// closes it in finally.
				socket = new Socket(serverAddr, port);
				try {
					OutputStream output = socket.getOutputStream();
					InputStream input;
					int tmp;
					byte[] buffer = new byte[] { 'O' };// 'O'查询所有继电器状态
					// 建立一块缓存，用来装载这句话，方便发送
					input = new ByteArrayInputStream(buffer);
					while ((tmp = input.read(buffer)) != -1) {
						output.write(buffer, 0, tmp);// 发送
						String strSend="";
						for(int i=0;i<buffer.length;i++)
						strSend= strSend +" "+Integer.toHexString(buffer[i]);
						printf("正在读取所有继电器状态...");	
						printf(">>"+strSend);	
						
					}
					output.flush();// 清空缓冲区，确保发送
						
					long startTime = System.currentTimeMillis();
					long endTime = System.currentTimeMillis();
					System.out.println("Message has been sent");
					// Each pass reads once. A -1 result refreshes endTime and retries until 5000
					// ms have passed since sending; any data is decoded once and then ends the
					// loop.
					while (endTime - startTime < 5000)// 等待5s
					{
						InputStream in = socket.getInputStream();
						byte[] readBuffer = new byte[1024];
						int readCount;
						readCount = in.read(readBuffer);
						if (readCount != -1) {
							String content = new String(readBuffer, 0, readCount);// 接收数据并转换为字符串
							String strReceive="";
							if(readBuffer.length>=16){
								int[] buf= new int[16];
								for (int i = 0; i < 16; i++)
								{
									// Bytes are made unsigned, so -112 becomes 144 and prints as
									// 90 rather than ffffff90.
									if( readBuffer[i]<0)
										buf[i]=readBuffer[i]+256;
									else
                                        buf[i]=readBuffer[i];
									strReceive= strReceive +" "+Integer.toHexString(buf[i]);
								}
								printf("<<"+strReceive);		
							    // 79 is the same value as the 'O' query byte; a reply that starts
							    // with it is printed but not decoded by StateInfro.
							    if(buf[0]!=79)
							    {
							    	printf("状态读取成功！");
							    	String strState=StateInfro(buf);
								    printf("状态:"+strState);
							    }
							}								
							System.out.println("receive: " + content);
							in.close();
								
							break;
						}
						endTime = System.currentTimeMillis();
					}
				} catch (UnknownHostException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} catch (UnknownHostException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					socket.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	};
	Runnable TurnAllOnThread = new Runnable() {// 全部继电器打开线程
		@Override
		public void run() {
			Socket socket = null;
			try {
				socket = new Socket(serverAddr, port);
				for (int j = 0; j < 16; j++) {
					OutputStream output = socket.getOutputStream();
					InputStream input;
					int tmp;
					// Relay j gets 112+j, that is 0x70+j, the same code StateInfro reads as open;
					// j 4 sends 0x74. All 16 bytes go over one socket, one byte per write.
					byte[] buffer = new byte[] { (byte) (j + 112) };

					// 建立一块缓存，用来装载这句话，方便发送
					input = new ByteArrayInputStream(buffer);
					while ((tmp = input.read(buffer)) != -1) {
						output.write(buffer, 0, tmp);// 发送
						String strSend="";
						for(int i=0;i<buffer.length;i++)
						strSend= strSend +" "+Integer.toHexString(buffer[i]);
						printf("正打开继电器: "+(j+1));	
						printf(">>"+strSend);	
					}
					output.flush();// 清空缓冲区，确保发送
					System.out.println("Message has been sent");
				}
			} catch (UnknownHostException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					socket.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	};
	Runnable TurnAllOffThread = new Runnable() {// 全部继电器关闭线程
		@Override
		public void run() {
			Socket socket = null;
			try {
				socket = new Socket(serverAddr, port);
				for (int j = 0; j < 16; j++) {
					OutputStream output = socket.getOutputStream();
					InputStream input;
					int tmp;
					// Sends 0x60+j per relay, the code StateInfro reads as closed; j 4 sends 0x64.
					byte[] buffer = new byte[] { (byte) (j + 96) };
					// 建立一块缓存，用来装载这句话，方便发送
					input = new ByteArrayInputStream(buffer);
					while ((tmp = input.read(buffer)) != -1) {
						output.write(buffer, 0, tmp);// 发送
						String strSend="";
						for(int i=0;i<buffer.length;i++)
						strSend= strSend +" "+Integer.toHexString(buffer[i]);
						printf("正关闭继电器: "+(j+1));	
						printf(">>"+strSend);	
					}
					output.flush();// 清空缓冲区，确保发送
				}
			} catch (UnknownHostException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					socket.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	};

	/***********************************************************************
	 * 创建handler，并且重写handleMessage（）方法
	 **********************************************************************/
	void initMainHandler() {
		// This handler passes every message straight to the base class; each onCreate replaces it.
		mainHandler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);			
			};
		};
	}
	
	//用于消息回显函数
	@Override
	public void printf(String str) {
		// rxTextString accumulates every line, but the TextView shows only the latest one.
		// textview1 is set in onCreate, so this call needs onCreate to have run.
		rxTextString += str + "\n";
		textview1.setText(str);
	}
	
	//关闭服务器
	@Override
	protected void onDestroy() {
		Log.d("Close", "close");		 
		btnConnect.setText("Connect");
		// Clearing flag and closing the socket end the reader, whose blocked read then throws.
		flag=false;
		try {
			if (socket != null)
				socket.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		enableButton(false);
		setTitle("Close Connect");
		printf("服务器断开");
		super.onDestroy();		
	}

	/**
	 * Returns true only when PortStatus reaches 1. The uuid and strPwd are saved in the "config"
	 * store, which is separate from the "lanconfig" store used by Connect.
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
		
		if(strUUID.length()==0){
			return false;
		}
		
		SharedPreferences sharedPre = getSharedPreferences("config", MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPre.edit();		 
		// 存入数据
		editor.putString("username", strUUID);
		editor.putString("password", strPwd);
		// 提交修改
		editor.commit();

		try {
			// If Init throws, the method returns false before any search is made.
			T2u.Init("nat.vveye.net", (char) (8000), "");
		} catch (Exception e) {
			setTitle(" initial fail:" + e.toString());
			return false;
		}
		
		byte[] result = new byte[1500];
		int num = T2u.Search(result);
		setTitle("T2u.Search:" + num);
		if (num > 0) {
			String tmp = new String(result);
			setTitle("Device:" + tmp);
		} else {
			setTitle("Local Device Search Fail");
		}

		// 等待服务器连通

		while (T2u.Status() == 0) {
			SystemClock.sleep(1000);
			intWaitTime++;
			setTitle("T2u.Status=" + T2u.Status());
			if (intWaitTime > 10)
				break;
		}

		setTitle("T2u.status -> " + T2u.Status());
		if (T2u.Status() == 1) {
			int ret = T2u.Query(strUUID);
			setTitle("T2u.Query:" + strUUID + " -> " + ret);
			if (ret > 0) {
				// The port returned here is stored in the static port field used by the runnables
				// that connect to serverAddr.
				port = T2u.AddPortV3(strUUID, strPwd, "127.0.0.1", (char) (8080), (char) (0));
				setTitle("T2u.add_port -> port:" + port);
				System.out.println("port=" + port);
				// Polls PortStatus every second: 1 returns true, 0 keeps waiting, and -1 or -5
				// call Exit and return false. Any other value ends the loop and falls through to
				// the same ending below.
				while (portstatus == 0) {
					SystemClock.sleep(1000);
					portstatus = T2u.PortStatus((char) port);
					System.out.println("portstatus=" + portstatus);
					if (portstatus == 1) {
						printf("已与远端设备连通");
						return true;
					} else if (portstatus == 0) {
						printf("正在建立连接......");
					} else if (portstatus == -1) {
						printf("未找到设备");
						T2u.Exit();
						return false;
					} else if (portstatus == -5) {
						printf("密码错误");
						T2u.Exit();
						return false;
					}
					
				}
			} else {
				setTitle("Device is not on line");
				return false;
			}
		} else {
			setTitle("Server is not on line");
			return false;
		}
		// Reached only after an unlisted PortStatus value, which is a failed mapping too.
		T2u.Exit();
		return false;
	}

	/**
	 * Scans from the end and fails on the first non-digit. An empty string has nothing to fail on
	 * and returns true, and Character.isDigit also accepts non-ASCII digits.
	 */
	public static boolean isNumeric(String str) {
		for (int i = str.length(); --i >= 0;) {
			if (!Character.isDigit(str.charAt(i))) {
				return false;
			}
		}
		return true;
	}
	
	//解析继电器状态
		private String StateInfro(int[] buf) 
		{
		String strState = "";
		try {	          
		   for(int i = 0;i < buf.length; i++)  
		   {
			   // A value of 0x70+i means relay i+1 is open and 0x60+i means closed, matching the
			   // bytes the all-on and all-off runnables send. The label is i+1 in binary, so index
			   // 4 is shown as relay 101.
			   if(buf[i]==0x70+i){
			   strState = strState + "继电器:"+Integer.toBinaryString(i+1).trim()+"打开"+"\n";				   
			   }
			   else if(buf[i]==0x60+i){
			   strState = strState + "继电器:"+Integer.toBinaryString(i+1).trim()+"关闭"+"\n";				
			   }
			   else {
				   strState = strState + "继电器:"+Integer.toBinaryString(i+1).trim()+"状态非法"+"\n";						   
			   }	
		   }	          	         
		} catch (Exception e) {
		    e.printStackTrace();
		}
		return strState;
		}
		
	/**
	 * Enabling only re-enables the relay buttons, while disabling also calls Disable and DotHide
	 * on each one. All on and all off change only their clickability, not their enabled state.
	 */
	public void enableButton(boolean blEnable) {
		
		if (blEnable) {
			for (int x = 0; x < 16; x++) {
			  bt[x].setEnabled(true);
		        }
		}
		else
		{
			for (int x = 0; x < 16; x++) {
		       bt[x].Disable();
		       bt[x].setEnabled(false);
		       bt[x].DotHide();
		    }
		}
		
		btnAllON.setClickable(blEnable);
		btnAllOFF.setClickable(blEnable);
	}
	
	/**
	 * Sets all 16 buttons open or closed at once without sending anything.
	 */
	public void ShowButtonText(boolean bl)
	{
	    if(bl){
		for (int i = 0; i < 16; i++) {
			 bt[i].Open();
		}
	    }
		else
		{
		for (int i = 0; i < 16; i++) {
			 bt[i].Close();
		}
		}
	}

	

	@Override
	public boolean onLongClick(View v) {
		// Toggling the status flag flips which frame the next click on this button sends.
		// Returning true consumes the long press, so no click follows it.
		for (int i = 0; i < 16; i++) {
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
	 * Shows a rename dialog prefilled with the stored label for id. OK saves the trimmed text
	 * under the key id in lanconfigname, replaces empty text with the default DEVICE label,
	 * updates the button and then sends a frame.
	 */
	private void ChangeButtonName(final int id) {
		SharedPreferences sharedPre1 = getSharedPreferences("lanconfigname", MODE_PRIVATE);// 第一个参数是配置文件的名字，第二个是访问权限
		String username = sharedPre1.getString(String.valueOf(id), "");

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		LayoutInflater factory = LayoutInflater.from(this);
		final View textEntryView = factory.inflate(R.layout.changebuttonname, null);

		builder.setTitle(getResources().getString(R.string.changename));
		builder.setView(textEntryView);

		EditText userName = textEntryView.findViewById(R.id.etUserName);
		userName.setText(username);

		builder.setPositiveButton(getResources().getString(R.string.OK), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int whichButton) {
				EditText userName = textEntryView.findViewById(R.id.etUserName);
				SharedPreferences sharedPre1 = getSharedPreferences("lanconfigname", MODE_PRIVATE);// 第一个参数是配置文件的名字，第二个是访问权限
				SharedPreferences.Editor editor = sharedPre1.edit();
				String str = String.valueOf(id);
				String username = userName.getText().toString().trim();
				if (username.equals(""))
					username = getResources().getString(R.string.DEVICE) + str;
				System.out.println("长按" + username);
				editor.putString(str, username);
				// 提交修改
				editor.commit();
				bt[id].setText(username);
				// id+80 goes out through the on frame: id 2 gives "82", a relay byte of 82+0x30 =
				// 0x82, and a checksum of 0x82+0x30+0x01 = 0xB3.
				strJDQ=Integer.toString(id+80);
				new Thread(TurnOnThread(strJDQ)).start();
			}
		});
		// Cancel does nothing, so the label stays and no frame is sent; the status flag has
		// already been toggled by onLongClick.
		builder.setNegativeButton(getResources().getString(R.string.CANCEL), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
			}
		});
		builder.create().show();

	}

 
}
