/*
 * Forwards a Runnable to View.postOnAnimation, which runs it on the next animation frame and needs
 * API 16.
 */
package com.mirilia.photo;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

/**
 * 
 * 该类将调用SDK16中的方法(版本适应)
 */

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class SDK16 {
    public static void postOnAnimation(View view, Runnable r) {
        view.postOnAnimation(r);
    }
}
