/*
 * Turns face codes in a text into inline pictures. Every "[fNN]" match gets an ImageSpan over
 * exactly its characters, so the text itself is unchanged and still holds the code.
 */
package com.mirilia.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;

import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shows face codes such as "[f01]" in a text as their pictures, read from assets/face/f01.png.
 * A code with no picture stays as text.
 */
public class FaceHandler {

	/**
	 * Exactly two digits: "[f1]" and "[f100]" do not match. Group 1 is the asset name without the
	 * brackets.
	 */
	private static final Pattern FACE = Pattern.compile("\\[(f\\d\\d)\\]");

	public static SpannableStringBuilder handler(Context context, String content) {
		// A null content gives an empty builder, so the method never returns null.
		SpannableStringBuilder sb = new SpannableStringBuilder(content == null ? "" : content);
		// 20 dp in pixels, rounded: at density 3 this is (int) 60.5 = 60 px square.
		int size = (int) (20 * context.getResources().getDisplayMetrics().density + 0.5f);
		Matcher m = FACE.matcher(sb);
		while (m.find()) {
			Bitmap bitmap = null;
			try {
				InputStream in = context.getAssets().open("face/" + m.group(1) + ".png");
				bitmap = BitmapFactory.decodeStream(in);
				in.close();
			} catch (IOException e) {
				// No such face: the code stays as text.
			}
			if (bitmap != null) {
				BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
				drawable.setBounds(0, 0, size, size);
				// EXCLUSIVE_EXCLUSIVE keeps text typed right before or after the code outside the
				// picture span.
				sb.setSpan(new ImageSpan(drawable), m.start(), m.end(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		return sb;
	}
}
