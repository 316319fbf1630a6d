package com.mirilia.utils;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

public class IsVoiceResouces {
	
	private static Bundle bundle;
	
	/**
	 * Shows ll only when isVoice is 1. Any other value hides it.
	 */
	public static void isVoiceResouce(RelativeLayout ll,int isVoice){
		if (isVoice == 1) {
			ll.setVisibility(View.VISIBLE);
		} else {
			ll.setVisibility(View.GONE);
		}
	}
}
