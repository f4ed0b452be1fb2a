/*
 * A compound button that inflates its own layout and exposes setters for an icon, a label, a dot
 * marker and a progress bar. Open and Close swap the icon background and keep statusFlag in step
 * with it. The other appearance methods change views without touching the flag, so callers read
 * the on or off state through getStatusFlag rather than from the image.
 */
package com.example.hlk_sw16;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ImageTextButton1 extends RelativeLayout
{
    private ImageView imgView;
    private ImageView dot;
    private TextView textView;
    private ProgressBar ProgressBar1;
    /**
     * Boxed, so setStatusFlag(null) stores null and getStatusFlag then returns null; it starts
     * false, before any Open call.
     */
    private Boolean statusFlag = false;

	/**
	 * For a button made in code: it inflates and finds its children as the XML constructor does.
	 */
	public ImageTextButton1(Context context)
	{
		this(context, null);
	}

	public ImageTextButton1(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		// Attaching to this layout makes the inflated children its own, so the findViewById calls
		// below succeed only after this line.
		LayoutInflater.from(context).inflate(R.layout.img_text_bt, this, true);
		
		imgView = findViewById(R.id.imgview);
		dot = findViewById(R.id.dot);
        textView = findViewById(R.id.textview);
        ProgressBar1 = findViewById(R.id.progressBar1);
        
        // Needed so the RelativeLayout itself receives taps and focus as a single button.
        setClickable(true);
		setFocusable(true);
		Log.i("ImageTextButton1","按钮初始化");
	}

	public void setImgResource(int resourceID)
	{
		imgView.setImageResource(resourceID);
	}

	public void setText(String text)
	{
		textView.setText(text);
	}
	public void setTextColor(int color)
	{
		textView.setTextColor(color);
	}
	public void setTextSize(float size)
	{
		textView.setTextSize(size);
	}
	public void mydefine()
	{
	    System.out.println("我的自定义按钮");
		imgView.setVisibility(View.VISIBLE);
	}
	
	public void hide()
	{
		imgView.setVisibility(View.INVISIBLE);
	}
	
	public void setMyText(String str)
	{
	    textView.setText(str);
	}
	
	/**
	 * Changes only the flag; the icon keeps whatever Open, Close, Disable or BlueButton last set.
	 */
	public void setStatusFlag(Boolean statusflag)
	{
	    this.statusFlag = statusflag;
	}
	
	public Boolean getStatusFlag()
	{
	    return this.statusFlag;
	}
	public void Open()
	{
	    imgView.setBackgroundResource(R.drawable.on);
	    statusFlag = true;
	}
	public void Close()
	{
	    imgView.setBackgroundResource(R.drawable.off);
	    statusFlag = false;
	}
	public void DotShow()
    {
	    dot.setVisibility(View.VISIBLE);
    }
    public void DotHide()
    {
        dot.setVisibility(View.INVISIBLE);
    }
    public void Disable()
    {
        imgView.setBackgroundResource(R.drawable.disable);
    }
    public void BlueButton()
    {
        imgView.setBackgroundResource(R.drawable.bluebutton);
    }
    public void ProgressBarShow()
    {
        ProgressBar1.setVisibility(View.VISIBLE);
    }
    public void ProgressBarHide()
    {
        ProgressBar1.setVisibility(View.INVISIBLE);
    }
}
