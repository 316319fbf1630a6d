/*
 * Decodes images from the app's assets and returns null whenever opening or decoding fails,
 * including on out-of-memory errors.
 */
package com.mirilia.drawmap;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

public class BitmapDecoderAssets implements BitmapDecoder {

  /**
   * Shared by every decode call: RGB_565 stores two bytes per pixel instead of four, and full
   * pixel data is decoded rather than bounds only.
   */
  private static final BitmapFactory.Options OPTIONS = new BitmapFactory.Options();
  static {
    OPTIONS.inPreferredConfig = Bitmap.Config.RGB_565;
    OPTIONS.inJustDecodeBounds = false;

    OPTIONS.inPurgeable = true;
    OPTIONS.inInputShareable = true;
  }

  public BitmapDecoderAssets() {}

  public Bitmap decode(final String assetPath, final Context context) {
    Bitmap bitmap = null;
    AssetManager assets = context.getAssets();
    InputStream inputStream = null;
    try {
      try {
        inputStream = assets.open(assetPath);
        if (inputStream != null) {
          try {
            bitmap = BitmapFactory.decodeStream(inputStream, null, OPTIONS);
          } catch (final OutOfMemoryError e) {
            // Fail quietly for now
          } catch (Exception e) {
            
          }
          // Reached whether decoding returned normally or its error was caught, so the stream is
          // closed on both outcomes.
          inputStream.close();
        }
      } catch (final IOException e) {}
    } catch (Exception e) {
      
    }
    

    return bitmap;
  }

}
