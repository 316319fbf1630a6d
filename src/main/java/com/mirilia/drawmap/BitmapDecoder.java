/*
 * Contract for turning a path into a Bitmap using a Context.
 */
package com.mirilia.drawmap;

import android.content.Context;
import android.graphics.Bitmap;

public interface BitmapDecoder {

  public Bitmap decode(String path, Context context);

}
