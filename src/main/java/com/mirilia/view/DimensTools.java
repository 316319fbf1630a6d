/*
 * Generates four density variants of an Android dimens.xml from one source file, for use as a
 * desktop tool. Each source line is read once. A line ending in "px</dimen>" has the integer
 * between `">` and `px<` scaled for xxhdpi, hdpi, mdpi and ldpi and rounded half up. Every other
 * line is copied unchanged to all four outputs. Example with factor 1.5 and a value of 10: xxhdpi
 * 15, hdpi 6.67→7, mdpi 4.44→4, ldpi 2.96→3.
 */
package com.mirilia.view;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;

public class DimensTools {

	static String srcFilePath = "E:\\workspace\\PlayerV3_UI\\res\\values-xhdpi\\dimens.xml";
	static String xxhdpiFilePath = "C:\\Users\\Administrator\\Desktop\\new_dimens\\values_xxhdpi_dimens.xml";
	static String hdpiFilePath = "C:\\Users\\Administrator\\Desktop\\new_dimens\\values_hdpi_dimens.xml";
	static String mdpiFilePath = "C:\\Users\\Administrator\\Desktop\\new_dimens\\values_mdpi_dimens.xml";
	static String ldpiFilePath = "C:\\Users\\Administrator\\Desktop\\new_dimens\\values_ldpi_dimens.xml";

	/**
	 * Ratio between neighbouring densities: xxhdpi multiplies by it once, while hdpi, mdpi and
	 * ldpi divide by it once, twice and three times.
	 */
	static float factor = 1.5f;

	/*
	 * 从一份xml文件生成四份新的对应的xml文件
	 */
	public static void createDimenFiles() {
		File file = new File(srcFilePath);

		File xxhFile = new File(xxhdpiFilePath);
		File hFile = new File(hdpiFilePath);
		File mFile = new File(mdpiFilePath);
		File lFile = new File(ldpiFilePath);

		String brLine = null;

		try {
			InputStream inStream = new FileInputStream(file);
			BufferedReader br = new BufferedReader(new InputStreamReader(
					inStream));
			brLine = br.readLine();

			FileWriter xxhWriter = new FileWriter(xxhFile);
			BufferedWriter xxhBw = new BufferedWriter(xxhWriter);

			FileWriter hWriter = new FileWriter(hFile);
			BufferedWriter hBw = new BufferedWriter(hWriter);

			FileWriter mWriter = new FileWriter(mFile);
			BufferedWriter mBw = new BufferedWriter(mWriter);

			FileWriter lWriter = new FileWriter(lFile);
			BufferedWriter lBw = new BufferedWriter(lWriter);

			while (brLine != null) {

				if (brLine.endsWith("px</dimen>")) {
					// indexOf finds the first occurrence, so the number is taken from the first
					// `">` on the line; +2 skips those two characters.
					int start = brLine.indexOf("\">") + 2;
					int end = brLine.indexOf("px<");

					// A value that is not a plain integer, such as "10.5", makes parseInt throw,
					// which jumps to the catch below and stops processing.
					int px = Integer.parseInt(brLine.substring(start, end));

					// Rebuilds the line as prefix + scaled number + the original "px</dimen>"
					// suffix, always ending with "\n".
					xxhBw.append(brLine.subSequence(0, start)
							+ getNewPxString("xxhdpi", px)
							+ brLine.substring(end) + "\n");
					hBw.append(brLine.subSequence(0, start)
							+ getNewPxString("hdpi", px)
							+ brLine.substring(end) + "\n");
					mBw.append(brLine.subSequence(0, start)
							+ getNewPxString("mdpi", px)
							+ brLine.substring(end) + "\n");
					lBw.append(brLine.subSequence(0, start)
							+ getNewPxString("ldpi", px)
							+ brLine.substring(end) + "\n");
				} else {
					xxhBw.append(brLine + "\n");
					hBw.append(brLine + "\n");
					mBw.append(brLine + "\n");
					lBw.append(brLine + "\n");
				}

				brLine = br.readLine();
			}

			br.close();
			xxhBw.close();
			hBw.close();
			mBw.close();
			lBw.close();

		} catch (Exception e) {
			// Any I/O or parse failure is printed and the method carries on to the final message.
			e.printStackTrace();
		}

		System.out.println("run over");

	}

	/*
	 * 对px值四舍五入取值的算法
	 */
	private static String getNewPxString(String density, int px) {
		// Fractional part of the scaled value, e.g. 6.667 - 6 = 0.667 for hdpi and 10px.
		float fraction = (getNewPx(density, px) - (int) getNewPx(density,
				px));
		int newPx;
		String newPxString;
		// Rounds half up: a fraction of 0.5 or more adds one, so 6.667 becomes 7 and 4.444 becomes
		// 4.
		if (fraction >= 0.5)
			newPx = (int) getNewPx(density, px) + 1;
		else
			newPx = (int) getNewPx(density, px);
		newPxString = newPx + "";
		return newPxString;
	}

	/*
	 * 通过factor,原始px值获得新的px值
	 */
	private static float getNewPx(String density, int px) {
		// An unrecognised density name yields 0, which getNewPxString turns into "0".
		if (density.equals("xxhdpi"))
			return px * factor;
		else if (density.equals("hdpi"))
			return px / factor;
		else if (density.equals("mdpi"))
			return px / (factor * factor);
		else if (density.equals("ldpi"))
			return px / (factor * factor * factor);
		else
			return 0;
	}

}
