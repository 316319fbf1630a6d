/*
 * Static, process-wide state for the picture picker, so every screen that adds or removes items
 * changes the same single list.
 */
package com.mirilia.utils;

import java.util.ArrayList;

/**
 * Pictures picked for the current upload, shared between the picker screens. max counts how many
 * of them have been prepared for display.
 */
public class Bimp {

	public static int max = 0;

	public static ArrayList<ImageItem> tempSelectBitmap = new ArrayList<ImageItem>();
}
