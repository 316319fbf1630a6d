/*
 * A custom header bar that inflates public_title_layout into itself, shows a title and forwards
 * taps on the back area to a registered ClossActivity callback. The initial title comes from the
 * first attribute of the myTitle styleable in XML, and setTextTitle can change it later.
 */
package com.mirilia.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirilia.R;

/**
 * 自定义头部控件
 * 
 */
public class MyTitle extends LinearLayout {

	private TextView title;

	private RelativeLayout backpress;

	private ClossActivity clossInterface;

	@SuppressLint("NewApi")
	public MyTitle(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context, attrs);
		
	}

	public MyTitle(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context, attrs);
	}

	private void initView(Context context, AttributeSet attrs) {
		TypedArray a = context.obtainStyledAttributes(attrs,R.styleable.myTitle);
		// Index 0 is the first attribute declared in the myTitle styleable; getString returns null
		// when the XML omits it.
		String text = a.getString(0);
		// The TypedArray is recycled right after the one value it needs has been read.
		a.recycle();
		View v = LayoutInflater.from(context).inflate(R.layout.public_title_layout, null);
		title = (TextView) v.findViewById(R.id.title);
		// Concatenating with "" turns a missing attribute into the text "null".
		title.setText(text+"");
		backpress=(RelativeLayout)v.findViewById(R.id.backpress);
		backpress.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// setOnClossActivityListener must be called before the back area is tapped, since
				// the callback is invoked without a null check.
				clossInterface.clossActivity();
				
			}
		});
		this.addView(v);
	}
	/**
	 * 设置标题值
	 * 
	 * @param text
	 */
	public void setTextTitle(String text) {
		title.setText(text);
	}
	/**
	 * 设置关闭监听器
	 * @param clossInterface
	 */
	public void setOnClossActivityListener(ClossActivity clossInterface){
		this.clossInterface = clossInterface;
	}
	/**
	 * Package-private, so only classes in com.mirilia.view can name or implement it.
	 */
	interface ClossActivity {
		public void clossActivity();
	}
}
