/*
 * Drives a screen that reaches a remote device through the T2u library and then exchanges text
 * with it over TCP through a mapped local port. Connect runs P2PConnect on a worker thread. It
 * saves the entered UUID and password, waits for the T2u server, queries the device, adds a port
 * mapping and polls its status. On success the UI thread sets serverAddr and flag and starts
 * ReadDataThread, which holds one socket and appends what it receives through printf. SendThread
 * opens a new socket for each message. The static flag, serverAddr and port are shared by these
 * threads, and Close clears flag, deletes the mapping and exits T2u.
 */
package com.example.hlk_sw16;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.Editable;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.vveye.T2u;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

public class TestActivity extends Activity implements View.OnClickListener,PrintInterface
{
    Button btnConnect;
    Button btnCancel,btnClearReceive,btnSend;
    public EditText _txtReceive,_txtSend;
    EditText _txtUUID,_txtPwd;
    CheckBox _checkbox;
    
	/**
	 * ReadDataThread loops while this is true. It is set on the UI thread after a successful
	 * connect and cleared on Close. It is volatile so the reader thread sees the change.
	 */
	public static volatile boolean flag = false;
	public static boolean blOK = true;
	String StrReceive;
	String StrSend;
    /**
     * Both are shared with the worker threads. port is the value T2u.AddPortV3 returned, and
     * serverAddr is set on the UI thread after a connect succeeds. Being static, both keep their
     * values across instances of this activity.
     */
    static InetAddress		serverAddr;
    static int				port;
    /**
     * A checked box shows the password as plain text, and an unchecked one masks it again.
     */
    private CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
            switch (buttonView.getId()) {
            case R.id.checkbox:
                if (isChecked) {
                    _txtPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                	_txtPwd.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                break;
            }
        }
    };
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Switch Off");
        setContentView(R.layout.test);
        btnConnect = findViewById(R.id.test_submit);
        btnCancel = findViewById(R.id.test_cancel);
        btnClearReceive = findViewById(R.id.test_clear);
        btnSend = findViewById(R.id.test_send);
        btnConnect.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        btnClearReceive.setOnClickListener(this);
        btnSend.setOnClickListener(this);
        _txtReceive = findViewById(R.id.test_txtReceive);
        _txtSend = findViewById(R.id.test_txtSend);
        
        _txtUUID = findViewById(R.id.test_uuid);
        _txtPwd = findViewById(R.id.test_password);
        _checkbox = findViewById(R.id.checkbox);
        _checkbox.setOnCheckedChangeListener(listener);
        
        // These are the last values that P2PConnect saved, or empty strings if nothing has been
        // saved yet.
        SharedPreferences sharedPre1 = getSharedPreferences("config1", Context.MODE_PRIVATE); 
		String username1 = sharedPre1.getString("username", "");
		String password1 = sharedPre1.getString("password", ""); 
        _txtUUID.setText(username1);
        _txtPwd.setText(password1);
        
        initMainHandler();
        
        // Send stays unclickable until a connect succeeds.
        enableButton(false);
    }
    

    void initMainHandler(){
    	// handleMessage is empty, so any message posted to mainHandler is dropped.
    	mainHandler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
			}
    	};
    }
    
   
    
    private String rxTextString = "";
    @Override
    public void printf(final String str)
    {
    	// The text accumulates across calls until Clear resets it. It is added and shown on the UI
    	// thread, as callers include worker threads and Clear runs there.
    	this.runOnUiThread(new Runnable() {  
            
            public void run() {  
            	rxTextString += str + "\n";
            	_txtReceive.setText(rxTextString);  
            }  
        });  
    }
    
    @Override
    protected void onDestroy() {
    	// An open connection is closed as the Close button closes it, its reader and mapping with it.
    	if (btnConnect.getText().equals("Close"))
    		onClick(btnConnect);
    	super.onDestroy();
    }
    
    
    /**
     * Only the clickability of Send changes. Connect is enabled and disabled separately in
     * onClick.
     */
    public void enableButton(boolean blEnable)
    {
		btnSend.setClickable(blEnable);
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.test_cancel:   
        	// This clears only the fields. The UUID and password saved in preferences remain.
        	_txtUUID.setText("");
        	_txtPwd.setText("");
            break;
        case R.id.test_clear:
        	rxTextString = "";
        	_txtReceive.setText("");
        	break;
        case R.id.test_send:
        	// The text travels to SendThread through the StrSend field, and run() reads that field
        	// when it starts.
        	StrSend = _txtSend.getText().toString();
        	new Thread(SendThread).start(); 
        	break;
        case R.id.test_submit:
			if (btnConnect.getText().equals("Connect")) {
				// P2PConnect waits on T2u for seconds, so it runs on a thread of its own, and
				// Connect stays disabled until the UI thread shows the result.
				btnConnect.setEnabled(false);
				new Thread(new Runnable() {
					public void run() {
						final boolean connected = P2PConnect();
						runOnUiThread(new Runnable() {
							public void run() {
								btnConnect.setEnabled(true);
								if (connected) {
									String strIP = Utils.getIPAddress(true);
									Log.i("IP","IP:" + strIP + ",Port:" + port + "");
									
									try {
										// If the lookup fails, the exception is only printed and
										// serverAddr keeps its previous value, which is null on a
										// first connect.
										serverAddr = InetAddress.getByName(strIP);
									} catch (UnknownHostException e) {
										e.printStackTrace();
									}
									
									btnConnect.setText("Close");
									flag = true;
									new Thread(ReadDataThread).start();
									
									blOK = true;
									enableButton(true);
								}
								else {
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

				// port is 0 until a mapping has been added, because a static int defaults to 0,
				// and a non-positive result from AddPortV3 also skips DelPort here.
				if (port > 0)
					T2u.DelPort((char) port);

				T2u.Exit();
				 
				printf("服务器断开");
			}
			break;
        default:
            break;
        }
    }
    
    
  
    /**
     * P2PConnect runs on a thread of its own and may set the title, which only the UI thread may
     * change, so the title is set there.
     */
    @Override
    public void setTitle(final CharSequence title) {
        runOnUiThread(new Runnable() {
            public void run() {
                TestActivity.super.setTitle(title);
            }
        });
    }

    /**
     * Returns true only when PortStatus reports 1. Each early exit returns false, and some of them
     * set the title or print a message first. The port-status loop has no time limit while the
     * status stays 0, so this call can block indefinitely.
     */
    private boolean P2PConnect(){
 

    	int intWaitTime = 0;
    	
		EditText edit_text = findViewById(R.id.test_uuid);
		Editable edit_text_value = edit_text.getText();
		// An empty field sets the title and returns before anything is saved or T2u is
		// initialised.
		if( edit_text_value.length()==0 )
		{
			setTitle("uuid Is Null");
			return false;
		}
		else
		{
			strUUID = edit_text_value.toString();
			if (strUUID.length() == 0) {
				return false;
			}
		}
		edit_text = findViewById(R.id.test_password);
		edit_text_value = edit_text.getText();
		if( edit_text_value.length()==0 )
		{
			setTitle("password Is Null");
			return false;
		}
		else
		{
			strPwd = edit_text_value.toString();
			if (strPwd.length() == 0) {
				return false;
			}
		}

		// The values are saved before the connection is tried, so onCreate restores them on the
		// next launch even if connecting fails.
		SharedPreferences sharedPre = getSharedPreferences("config1",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPre.edit();
		editor.putString("username", strUUID);
		editor.putString("password", strPwd);
		editor.commit();

		try
		{	
			T2u.Init("nat.vveye.net", (char)8000, "");
		} catch (Exception e) { 
			System.out.println(" initial fail:" + e.toString());
			return false;
		}
		byte result[] = new byte[1500]; 
		// The search result is only logged and does not decide whether the connection goes ahead.
		int num = T2u.Search(result); 
		System.out.println("T2u.Search:" + num);
		
		if( num > 0 ){
			String tmp = new String(result);  
			System.out.println("Device:" + tmp);
		}
		else {
			System.out.println("Local Device Search Fail");	
		}
		
		// wait up to about 10 seconds for the relay server
		while (T2u.Status() == 0) {
			SystemClock.sleep(1000);
			// The loop breaks once intWaitTime reaches 11, so with one-second sleeps the wait
			// lasts about 11 seconds at most.
			intWaitTime += 1;
			System.out.println("T2u.Status=" + T2u.Status());
			if (intWaitTime > 10) {
				break;
			}
		}
		System.out.println("T2u.status -> " + T2u.Status());
		
		// Any status other than 1 after the wait returns false without calling T2u.Exit.
		if (T2u.Status() == 1) {
			int ret = T2u.Query(strUUID);
			System.out.println("T2u.Query:" + strUUID + " -> " + ret);

			if (ret > 0) {
				int portstatus = 0;
				
				// The returned value becomes the shared port that both socket threads connect to
				// and that Close deletes.
				port = T2u.AddPortV3(strUUID, strPwd, "127.0.0.1", (char)8080,(char)0);

				System.out.println("T2u.add_port -> port:" + port);
				System.out.println("port=" + port);	
				
			    // Polls once a second. 1 returns true, and -1 or -5 exit T2u and return false. 0 keeps
			    // waiting. Any other value ends the loop and falls through to the same ending below.
			    while (portstatus == 0) { 
			    	SystemClock.sleep(1000);
			    	portstatus =  T2u.PortStatus((char)port);			    	
			    	System.out.println("portstatus=" + portstatus);
			    	
					if( portstatus == 1 )
					{
						printf("已与远端设备连通");
						return true;	
					}
					else if( portstatus == 0 )
					{	
						printf("正在建立连接......");
						continue;	
					}	
					else if( portstatus == -1 )
					{
						printf("未找到设备");
						T2u.Exit();
						return false;
					}	
					else if( portstatus == -5 )
					{
						printf("密码错误");
						T2u.Exit();
						return false;
					}					
				}				
			}
			else
			{
				System.out.println("Device is not on line");
				return false;			
			}
		}	
		else
		{
			System.out.println("Server is not on line");
			return false;
		}
		
		// Reached only when PortStatus gave an unlisted value, which is a failed mapping too.
		T2u.Exit();
		return false;
    }    	

	/**
	 * Characters are checked from last to first, and the first non-digit returns false; for
	 * example, "12a" fails on 'a' straight away. An empty string returns true because the loop
	 * never runs. Character.isDigit also accepts Unicode digits beyond 0-9.
	 */
	public static boolean isNumeric(String str)
	{ 
	    int i = str.length();      
	    while (--i>=0)
	    { 
	        if (!Character.isDigit(str.charAt(i)))
	        {
	        	return false; 
	        } 
	    }
	    return true;   
	} 
	
	
	
    public Handler mainHandler; 
    
    /**
     * The socket, stream, buffer and count belong to this one Runnable object, so every start
     * reuses the same fields and reassigns socket. Received bytes are decoded with the platform
     * default charset, and up to 1024 are read at a time.
     */
    Runnable ReadDataThread = new Runnable()
	{
		Socket socket = null;		
		InputStream in = null;		
		byte[] readBuffer = new byte[1024]; 		
		int readCount = 0;
		@Override
		public void run() { 
	       
			try {    
	            socket = new Socket(serverAddr, port);
	            in = socket.getInputStream();     
	            while (flag) 
				{ 
					 
					 System.out.println("这是读取数据线程");
				    // read blocks until data or end of stream arrives. Clearing flag is only
				    // noticed after the next read returns; end of stream ends the loop.
				    if( (readCount = in.read(readBuffer)) != -1 )
					{
				    	 String content = new String(readBuffer, 0, readCount);  
					     System.out.println("receive: " + content);
					     printf("<<" + content);
					}  
				    else
				    	break;
				    
					  try {
						// There is a 500 ms pause after each chunk, so printf shows at most about
						// two chunks a second.
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					} 
				}
	      
				// The stream is closed here only when the loop ends normally. After an IOException
				// only the socket close below runs.
				in.close();
				
	        } catch (IOException e) {
	            e.printStackTrace();
	        }
			
			try {
				if (socket != null)
					socket.close();
	        } catch (IOException e) {
	            e.printStackTrace();
	        }
		}
	};
	
	String strUUID;
	String strPwd;
	
	/**
	 * Each send opens its own connection to serverAddr and port and closes it when finished.
	 */
	Runnable SendThread = new Runnable() {
		@Override
		public void run() {
			Socket socket = null;

			try {
				socket = new Socket(serverAddr, port);
				
				OutputStream out = socket.getOutputStream();
				// The message is copied in pieces of up to 4096 bytes, and each piece echoes the
				// whole StrSend. For example, a 5000-byte message is written in two pieces and
				// echoed twice.
				byte[] tmp = new byte[1024 * 4];					
				ByteArrayInputStream in = new ByteArrayInputStream(StrSend.getBytes());
				while (true) {
					int read = in.read(tmp);
					if (read == -1)
						break;
					out.write(tmp, 0, read);		
					printf(">>" + StrSend);
				}
				out.flush();
				// Closing a socket's output stream also closes the socket, and the finally block
				// then closes the socket again.
				out.close();
				
				
			} catch (UnknownHostException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					if (socket != null)
						socket.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	};
	
}
