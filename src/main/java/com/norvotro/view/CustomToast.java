/*
 * Builds a new Toast on each call from the custom_toast layout, which must hold a TextView with id
 * toast_message for the text. The message is set there and shown briefly.
 */
package com.norvotro.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.example.jslib.R;

/**
 * A short toast drawn with the custom_toast layout.
 */
public class CustomToast {

    public static void showShortToast(Context context, String message) {
        View view = LayoutInflater.from(context).inflate(R.layout.custom_toast, null);
        ((TextView) view.findViewById(R.id.toast_message)).setText(message);
        Toast toast = new Toast(context);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(view);
        toast.show();
    }
}
