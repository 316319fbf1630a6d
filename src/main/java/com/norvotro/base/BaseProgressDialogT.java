/*
 * Progress-dialog form of the same helpers as BaseDialogT: it casts the activity's Application to
 * T and reads the status-bar height once by reflection. It offers gravity and alpha setters and
 * can anchor the window under a view. After onCreate it blocks the back key and outside taps, and
 * it hides the soft keyboard before showing. Here app and activity are private, and only the
 * default progress theme is used.
 */
package com.norvotro.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import java.lang.reflect.Field;

public class BaseProgressDialogT<T> extends ProgressDialog {

    private T app = null;
    private Activity activity = null;
    private int statusHeight = 0;

    public BaseProgressDialogT(Activity activity) {
        super(activity);
        this.app = (T) activity.getApplication();
        this.activity = activity;
        // The constructor is the only place this is set; if reflection fails it stays 0.
        statusHeight = getStatusBarHeight();
    }

    public void setAlpha(float alpha) {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = alpha;
        // The change is applied only when the attributes go back through
        // onWindowAttributesChanged.
        this.onWindowAttributesChanged(params);
    }

    public void setViewBottom() {
        getWindow().setGravity(Gravity.BOTTOM);
    }

    public void setViewTop() {
        getWindow().setGravity(Gravity.TOP);
    }

    public void setViewCenter() {
        getWindow().setGravity(Gravity.CENTER);
    }

    public void setViewXY(View view) {
        setViewXY(view, 0, 0);
    }

    public void setViewXY(View view, int x, int y) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // Targets the view's bottom-centre plus the offsets: a 200-px view at x 100 gives x 200
        // when the offset is 0.
        setViewXY(location[0] + (view.getWidth() / 2) + x, location[1] + view.getHeight() + y);
    }

    public void setViewXY(int x, int y) {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        getWindow().setGravity(Gravity.TOP);
        // Removes the status-bar height because getLocationOnScreen counts from the top of the
        // physical screen.
        params.y = y - statusHeight;
        // With no horizontal gravity the window is centred, so x is kept as an offset from the
        // screen's centre: the dialog's centre lands on x.
        params.x = x - activity.getResources().getDisplayMetrics().widthPixels / 2;
        this.onWindowAttributesChanged(params);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCanceledOnTouchOutside(false);
        setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {//KEYCODE_BACK==4
                    // Back presses are consumed, so the progress dialog cannot be cancelled by the
                    // back key.
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    @Override
    public void show() {
        try {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // A null current focus throws here, and the catch swallows it so the dialog still
            // shows.
            imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
        }
        super.show();
    }

    private int getStatusBarHeight() {
        int statusBarHeight = 0;
        try {
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object o = c.newInstance();
            Field field = c.getField("status_bar_height");
            int resourceId = Integer.parseInt(field.get(o).toString());
            // getDimensionPixelSize turns the reflected resource id into pixels; on any exception
            // the height stays 0.
            statusBarHeight = getContext().getResources().getDimensionPixelSize(resourceId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusBarHeight;
    }
}
