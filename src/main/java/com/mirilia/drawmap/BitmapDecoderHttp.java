/*
 * Downloads an image over HTTP and decodes it with a shared options object that keeps memory use
 * low. Every failure ends as a null return.
 */
package com.mirilia.drawmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class BitmapDecoderHttp implements BitmapDecoder {

  /**
   * Same options as BitmapDecoderAssets: RGB_565, two bytes per pixel.
   */
  private static final BitmapFactory.Options OPTIONS = new BitmapFactory.Options();
  static {
    // At two bytes per pixel, a 1000×1000 image takes about 2 MB instead of the 4 MB that
    // ARGB_8888 would need.
    OPTIONS.inPreferredConfig = Bitmap.Config.RGB_565;
    OPTIONS.inJustDecodeBounds = false;

    // These flags let the system reclaim pixel memory and share the input on older Android
    // versions.
    OPTIONS.inPurgeable = true;
    OPTIONS.inInputShareable = true;
  }

  public BitmapDecoderHttp() {}

  /**
   * Fetches the URL and decodes it. Returns null when it cannot be opened or decoded, even on out
   * of memory. It blocks, so callers run it off the UI thread.
   */
  public Bitmap decode(final String path, final Context context) {
    Bitmap bitmap = null;
    InputStream inputStream = null;
    try {
      // Opens the connection and reads the whole body on the calling thread.
      inputStream = new URL(path).openStream();
      bitmap = BitmapFactory.decodeStream(inputStream, null, OPTIONS);
    } catch (final OutOfMemoryError e) {
      // Fail quietly for now
    } catch (Exception e) {

    } finally {
      // The stream is closed on every path, including after a decode error.
      if (inputStream != null) {
        try {
          inputStream.close();
        } catch (IOException e) {}
      }
    }
    return bitmap;
  }

}
