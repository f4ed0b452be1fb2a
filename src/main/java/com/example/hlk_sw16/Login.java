/*
 * Collects a device id and password, saves them to preferences, and on a worker thread opens a
 * peer-to-peer tunnel through the T2u library. The worker reports progress only by posting
 * numbered messages to the handler. The handler updates the status text on the UI thread and, on
 * success, starts MainActivity with the local IP and the mapped port. The mapped port is kept in a
 * field so onStart can close the tunnel when this screen comes back to the front.
 */
package com.example.hlk_sw16;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.vveye.T2u;

public class Login extends Activity {
	TextView tv=null;	
	TextView tv3 = null;
	/**
	 * Local port returned by T2u.AddPortV3; it stays 0 until a tunnel is added, and onStart checks
	 * it.
	 */
	private int port=0;
	EditText _txtPwd;
	
	CheckBox _checkbox;
	/**
	 * Switches the password field between shown and masked text as the checkbox toggles.
	 */
	private CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
		@SuppressLint("NewApi")
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			switch (buttonView.getId()) {
			case R.id.checkbox:
				if (isChecked)
					_txtPwd.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD | InputType.TYPE_CLASS_TEXT);
				else
					_txtPwd.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT); 
				break;
		default:
			break;
		    }
		}

	};
	
    /**
     * Codes: 1 connected, 2 connecting, 3 device not found, 4 wrong password, 5 device offline, 6
     * no server link. Codes 3, 4 and 6 also call T2u.Exit; code 5 does not.
     */
    Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			Intent intent1;
			String showtext;
		   if(msg.what == 1)
		   {
			   showtext = (String) msg.obj;
			   tv.setText(getResources().getString(R.string.hadconnected));
			   String strIP = Utils.getIPAddress(true);
			   // Only code 1 carries the port as a decimal string; parseInt would throw on the
			   // placeholder text that the other codes send.
			   Log.i("IP","IP:"+strIP+",Port:"+Integer.parseInt(showtext));
			   intent1 = new Intent(Login.this, MainActivity.class);  
			   intent1.putExtra("strIP", strIP);
			   intent1.putExtra("port", showtext);
			   Login.this.startActivity(intent1);	
		   }
		   if(msg.what == 2)
		   {
			   tv.setText(getResources().getString(R.string.connecting));
		   }
		   if(msg.what == 3)
		   {
			   tv.setText(getResources().getString(R.string.NotFound));
			   T2u.Exit();
		   }
		   if(msg.what == 4)
		   {
			   tv.setText(getResources().getString(R.string.pwderror));
			   T2u.Exit();
		  }
		   if(msg.what == 5)
		   {
			   tv.setText(getResources().getString(R.string.Notonline));
		  }
		   if(msg.what == 6)
		   {
			   tv.setText(getResources().getString(R.string.Notlinkservice));
			   T2u.Exit();
		  }
	}
  };
	
	
	
	Thread mP2PConnect = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		
		tv= findViewById(R.id.textView2);
		
		EditText _txtUUID = findViewById(R.id.login_edit_account);
		_txtPwd = findViewById(R.id.login_edit_pwd);

		SharedPreferences sharedPre1 = Login.this.getSharedPreferences("config", MODE_PRIVATE);
		
		// Empty defaults leave both fields blank on first launch.
		String username1 = sharedPre1.getString("username", "");
		String password1 = sharedPre1.getString("password", "");
		
		_txtUUID.setText(username1);
		_txtPwd.setText(password1);
		
	
		_checkbox = findViewById(R.id.checkbox);
		_checkbox.setOnCheckedChangeListener(listener);
		Button btn_login = findViewById(R.id.login_btn_login);
		btn_login.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Log.i("btn_login","你点击了登陆按钮");
				P2PConnect();
			}	    	
	    });
	}
	
	@Override
    protected void onStart() {
        super.onStart();
        
        Log.i("onStart","这个是onStart");
        // A port still reporting status 1 is torn down whenever this screen starts again, so each
        // login begins a new session.
        if(T2u.PortStatus((char)port) == 1)
        {
           Log.i("btn_login","已断开已远端设备的连接");
           T2u.Exit();
        }
        tv.setText(getResources().getString(R.string.disconnected));
    }
	
  private void P2PConnect(){
	// A tap while an earlier attempt still runs starts no second one.
	if (mP2PConnect != null && mP2PConnect.isAlive())
		return;
		mP2PConnect = new Thread(new Runnable() {
			
			@Override
			public void run() {				
				Message mes;
				int ret						=	0;
				int portstatus				=	0;
				int intWaitTime				= 0;
				final String[] g_svr= {"nat.vveye.net"}; //服务器域名

				EditText edit_text = findViewById(R.id.login_edit_account);
				CharSequence edit_text_value = edit_text.getText();
				// An empty id or password ends the attempt silently, without any status message.
				if (edit_text_value.length() == 0) {
					return;
				}
				String strUUID = edit_text_value.toString();
				if (strUUID.length() == 0) {
					return;
				}
				
				EditText edit_text1 = findViewById(R.id.login_edit_pwd);
				CharSequence edit_text_value1 = edit_text1.getText();
				if (edit_text_value1.length() == 0) {
					return;
				}
				String strPwd= edit_text_value1.toString();
				if (strPwd.length() == 0) {
					return;
				}
				
				SharedPreferences sharedPre = Login.this.getSharedPreferences("config", MODE_PRIVATE);
	    		SharedPreferences.Editor editor = sharedPre.edit();
	    		editor.putString("username", strUUID);//存入数据
	    		editor.putString("password", strPwd);			           			
	    		// commit writes synchronously, which is acceptable here because this runs off the
	    		// UI thread.
	    		editor.commit();//提交数据 
				
				mes=new Message();
				mes.what=2;
				mes.obj="abc";
				System.out.println("正在建立连接......");
	            handler.sendMessage(mes);
	            
	            try {
					// Any exception from Init is reported as code 6 and ends the thread.
					T2u.Init(g_svr[0], (char) 8000, "");							
	            } 
	            catch (Exception e) {
					Log.i("P2PConnect", "T2u.Init fail");
					mes = new Message();
					mes.what = 6;
					mes.obj = "abc";
					handler.sendMessage(mes);
					return;
				}
	            Log.i("P2PConnect", "T2u.Init");
	            
	            byte[] result = new byte[1500];
				int num = T2u.Search(result);
				Log.i("P2PConnect", "T2u.Search=" + num);
				if (num > 0) {
					String tmp = new String(result);
					Log.i("P2PConnect", "Device:" + tmp);
				}

				// Waits up to about eleven seconds: intWaitTime reaches 11 after the eleventh
				// one-second sleep, passes the limit of 10 and breaks the loop.
				while (T2u.Status() == 0) {
					SystemClock.sleep(1000);
					intWaitTime++;
					Log.i("P2PConnect", "T2u.Status=" + T2u.Status());

					if (intWaitTime > 10) {
						break;
					}
				}
				Log.i("P2PConnect", "T2u.Status");
				// Any status other than 1 after the wait, including a status that is still zero,
				// is treated as no server link.
				if (T2u.Status() == 1) {
					ret = T2u.Query(strUUID);
					Log.i("P2PConnect", "T2u.Query:" + strUUID + " -> " + ret);
					
					// A positive Query result means the device is online; zero or less is reported
					// as offline.
					if (ret > 0) {
						// The returned port number is stored in the field and is what the handler
						// later passes on to MainActivity.
						port = T2u.AddPortV3(strUUID, strPwd, "127.0.0.1", (char)8080, (char) 0);
						Log.i("P2PConnect", "T2u.add_port -> port:" + port);
						// Polls once a second until the status leaves 0. The values 1, -1 and -5
						// post their message and end the loop; any other nonzero value ends it
						// with no message.
						while (portstatus == 0) {
							SystemClock.sleep(1000);
							portstatus = T2u.PortStatus((char) port);
							System.out.println("portstatus=" + portstatus);
							if (portstatus == 1) {
								mes = new Message();
								mes.what = 1;
								mes.obj = Integer.toString(port);
								handler.sendMessage(mes);
								System.out.println("已与远端设备连通");
							} else if (portstatus == 0) {
								mes = new Message();
								mes.what = 2;
								mes.obj = "abc";
								System.out.println("正在建立连接......");
								handler.sendMessage(mes);
							} else if (portstatus == -1) {
								mes = new Message();
								mes.what = 3;
								mes.obj = "abc";
								System.out.println("未找到设备");
								handler.sendMessage(mes);
							}else if (portstatus == -5) {
								mes = new Message();
								mes.what = 4;
								mes.obj = "abc";
								System.out.println("密码错误");
								handler.sendMessage(mes);
							}							
						}						
					} 
					else {
					Log.i("P2PConnect", "设备不在线");
				    mes = new Message();
					mes.what = 5;
					mes.obj = "abc";
					handler.sendMessage(mes);
					return;
					}
				} 
				else {
				Log.i("P2PConnect", "未连接服务器");
			    mes = new Message();
				mes.what = 6;
				mes.obj = "abc";
				handler.sendMessage(mes);
				return;					
				}
			}
		});
		mP2PConnect.start();
  }	
}
