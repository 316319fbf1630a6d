/*
 * Modal loading dialog built from the my_progress_dialog layout, with a frame animation that plays
 * only while the dialog is visible and a text line that is hidden when there is no message. show
 * starts the animation after the window is up, and dismiss stops it before the window goes.
 */
package com.norvotro.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.jslib.R;

/**
 * Loading dialog: the lading_live frame animation above an optional message.
 */
public class MyProgressDialog extends Dialog {

    private AnimationDrawable animation;

    public MyProgressDialog(Context context, String message) {
        super(context, R.style.dialog);
        setContentView(R.layout.my_progress_dialog);
        // Only touches outside are ignored; Back can still cancel the dialog, because only
        // setCanceledOnTouchOutside is changed.
        setCanceledOnTouchOutside(false);
        TextView text = (TextView) findViewById(R.id.lading_text);
        if (message == null || message.length() == 0) {
            text.setVisibility(View.GONE);
        } else {
            text.setText(message);
        }
        Drawable drawable = ((ImageView) findViewById(R.id.lading)).getDrawable();
        // If the image holds any other kind of drawable, animation stays null and show and dismiss
        // skip it.
        if (drawable instanceof AnimationDrawable) {
            animation = (AnimationDrawable) drawable;
        }
    }

    @Override
    public void show() {
        super.show();
        if (animation != null) {
            animation.start();
        }
    }

    @Override
    public void dismiss() {
        if (animation != null) {
            animation.stop();
        }
        super.dismiss();
    }
}
