/*
 * Fixes BaseAppAdapterT's application and context types to BaseApplication and Context; the
 * constructor passes context and data straight through.
 */
package com.mirilia.base;

import android.content.Context;

import com.norvotro.base.BaseAppAdapterT;

import java.util.ArrayList;

public abstract class BaseAppAdapter<T> extends BaseAppAdapterT<T,BaseApplication,Context>{

	public BaseAppAdapter(Context context, ArrayList<T> data) {
		super(context, data);
	}

	
	
	
}
