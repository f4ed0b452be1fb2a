/*
 * A launcher screen with two buttons, one opening LanControl and one opening Login, plus an
 * options menu. The menu adds three items: one opens a web page in a browser, one only logs, and
 * one shows a version dialog built from a string resource.
 */
package com.example.hlk_sw16;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

public class Main extends Activity {
    /**
     * Item ids for the options menu; onOptionsItemSelected switches on these same values.
     */
    protected static final int MENU_PAGE = 0x01;
    protected static final int MENU_UPDATE = 0x02;
    protected static final int MENU_VERSION = 0x03;
    ImageTextButton1 button0;
    ImageTextButton1 button1;
    android.view.View.OnClickListener listener0 = null;
    android.view.View.OnClickListener listener1 = null;
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // Listeners are built before the layout is set; they are attached only once findViewById
        // returns the buttons below.
        listener0 = new View.OnClickListener()
        {
            public void onClick(View v)    
            { 
                Intent intent0 = new Intent(Main.this,LanControl.class);
                Main.this.startActivity(intent0);		
            }
        };
        listener1 = new View.OnClickListener()
        {
            public void onClick(View v)    
            { 
               Intent intent1 = new Intent(Main.this,Login.class);
               Main.this.startActivity(intent1);           
            }
        };
        setContentView(R.layout.main);
        // The layout must declare these ids as ImageTextButton1, or the assignment fails.
        button0 = findViewById(R.id.btnTest);
        button0.setOnClickListener(listener0);
        button0.setText(getResources().getString(R.string.LANCONTROL));
        
        button1 = findViewById(R.id.btnJDQ);
        button1.setOnClickListener(listener1);
        button1.setText(getResources().getString(R.string.REMOTECONTROL));
    }	
  
    public void showInfo() {
        new AlertDialog.Builder(this)
        .setTitle("HLK-SW16")
        .setMessage("版本:" + getResources().getString(R.string.app_name_ver))
        .setPositiveButton("确定", new DialogInterface.OnClickListener()
        {
            // Empty body: the positive button still dismisses the dialog, as AlertDialog does by
            // default.
            public void onClick(DialogInterface dialog, int which) 
            {
            }
        })
       .show();
    }
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);
		menu.add(0, MENU_PAGE, 0, "主页");
		menu.add(0, MENU_UPDATE, 0, "版本更新");
		menu.add(0, MENU_VERSION, 0, "ver");
		
		// Returning true makes the menu show.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		super.onOptionsItemSelected(item);
		
		// Ids outside the three listed fall through untouched, yet the method still returns true,
		// reporting the selection as handled.
		switch (item.getItemId())
		{
		case MENU_PAGE:
			System.out.println("MENU_PAGE");
			Uri uri = Uri.parse("http://www.vendor.example/");
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			// ACTION_VIEW on the parsed URI hands the page to whatever app handles it; if none
			// does, startActivity throws.
			startActivity(it);
			break;
		case MENU_UPDATE:
			System.out.println("MENU_UPDATE");
			break;
		case MENU_VERSION:
			System.out.println("MENU_UPDATE");
			showInfo();
			break;
		}
		return true;
	}
}
