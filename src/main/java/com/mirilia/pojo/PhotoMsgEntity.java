/*
 * Carries the request code, result code and data Intent of an activity result, so a fragment can
 * receive all three as one Bundle value.
 */
package com.mirilia.pojo;

import android.content.Intent;

import java.io.Serializable;

/**
 * The arguments of an onActivityResult, handed from the activity to a fragment in a Bundle.
 * The Bundle stays in this process, so the Intent is not serialized.
 */
public class PhotoMsgEntity implements Serializable {

	private static final long serialVersionUID = 1L;
	/**
	 * arg0 and arg1 follow the order of the onActivityResult parameters: request code, then result
	 * code.
	 */
	private int arg0;
	private int arg1;
	/**
	 * Intent is not Serializable, so without transient, writing this object out would throw. After
	 * a real serialization round trip, such as a saved instance state, this field comes back null.
	 */
	private transient Intent arg2;

	public int getArg0() {
		return arg0;
	}

	public void setArg0(int arg0) {
		this.arg0 = arg0;
	}

	public int getArg1() {
		return arg1;
	}

	public void setArg1(int arg1) {
		this.arg1 = arg1;
	}

	public Intent getArg2() {
		return arg2;
	}

	public void setArg2(Intent arg2) {
		this.arg2 = arg2;
	}
}
