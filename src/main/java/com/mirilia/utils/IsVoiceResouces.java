package com.mirilia.utils;

import android.view.View;
import android.widget.RelativeLayout;

public class IsVoiceResouces {
	
	/**
	 * Shows layout only when isVoice is 1. Any other value hides it.
	 */
	public static void isVoiceResouce(RelativeLayout layout,int isVoice){
		if (isVoice == 1) {
			layout.setVisibility(View.VISIBLE);
		} else {
			layout.setVisibility(View.GONE);
		}
	}
}
