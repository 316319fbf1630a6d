package com.mirilia.utils;

import android.content.Context;
import android.widget.Toast;

import com.mirilia.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class TextUtils {
	/**
	 * Returns 0 if valid, 1 otherwise. phone must be exactly 11 digits. checkType 1 needs a
	 * password of 6 or more characters; a null password gives 1 with no toast. checkType 2 accepts
	 * a null or empty ID but rejects 1 to 17 characters. Other checkType values check only the
	 * phone.
	 */
	public static Integer match(Context context,String phone,String pass,int checkType) {
		Integer result = 0;
		Pattern p = Pattern.compile("[0-9]*");
		Matcher m = p.matcher(phone);
		if (!m.matches()) {
			result = 1;
			Toast.makeText(context,
					context.getString(R.string.mobile_phone_number_input_errors),
					Toast.LENGTH_SHORT).show();
		} else if (phone.length() != 11) {
			result = 1;
			Toast.makeText(context,
					context.getString(R.string.mobile_phone_number_input_errors),
					Toast.LENGTH_SHORT).show();
		} else if (checkType==1&&pass == null) {
			result = 1;
		} else if (checkType==1&&pass.length() < 6) {
			result = 1;
			Toast.makeText(context,
					context.getString(R.string.password_input_error),
					Toast.LENGTH_SHORT).show();
			
		}else if (checkType==2&&pass == null) {
			
		}else if (checkType==2&&pass.length() >0&&pass.length()<18) {
			result = 1;
			Toast.makeText(context,
					"输入的身份证号有误，请仔细核对重试！",
					Toast.LENGTH_SHORT).show();
			
		}
		return result;
	}

}
