/*
 * Dialog base that keeps its owning Activity and that activity's Application cast to T. Callers
 * can place the window by gravity, fade it with an alpha, or anchor it under a view. The
 * status-bar height is read once at construction through reflection and subtracted in setViewXY,
 * because screen coordinates include the bar. Once created, the dialog ignores the back key and
 * outside taps, and show hides the activity's soft keyboard first.
 */
package com.norvotro.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.example.jslib.R;

import java.lang.reflect.Field;

public class BaseDialogT<T> extends Dialog {

    public T app = null;
    public Activity activity = null;
    private int statusHeight = 0;

    public BaseDialogT(Activity activity) {
        super(activity, R.style.dialog);
        init(activity);
    }


    public BaseDialogT(Activity activity, int theme) {
        super(activity, theme);
        init(activity);
    }

    private void init(Activity activity) {
        this.app = (T) activity.getApplication();
        this.activity = activity;
        // If the lookup fails, statusHeight stays 0 and setViewXY subtracts nothing.
        statusHeight = getStatusBarHeight();
    }

    public void setAlpha(float alpha) {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.alpha = alpha;
        // Edits to the attributes object take effect only after they are passed back through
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
        // The anchor is the view's horizontal centre and bottom edge, shifted by x and y. A view
        // 200 px wide and 50 px tall at (100, 400) gives (200, 450).
        setViewXY(location[0] + (view.getWidth() / 2) + x, location[1] + view.getHeight() + y);
    }

    public void setViewXY(int x, int y) {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        getWindow().setGravity(Gravity.TOP);
        // Screen y includes the status bar, so its height is taken off: 450 with a 50-px bar sets
        // params.y to 400.
        params.y = y - statusHeight;
        // With no horizontal gravity the window is centred, so x is kept as an offset from the
        // screen's centre: the dialog's centre lands on x.
        params.x = x - activity.getResources().getDisplayMetrics().widthPixels / 2;
        this.onWindowAttributesChanged(params);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A touch outside the dialog does not dismiss it.
        setCanceledOnTouchOutside(false);
        setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                // Consuming the back key stops it from cancelling the dialog; all other keys get
                // default handling.
                if (keyCode == KeyEvent.KEYCODE_BACK) {//KEYCODE_BACK==4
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
            // getCurrentFocus can be null and then this line throws, so the empty catch lets show
            // go ahead either way.
            imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch (Exception e) {
        }
        super.show();
    }

    private int getStatusBarHeight() {
        int statusBarHeight = 0;
        try {
            // Reads the framework's internal dimension id by reflection. Any failure, such as the
            // class or field being absent, is printed and gives 0.
            Class<?> c = Class.forName("com.android.internal.R$dimen");
            Object o = c.newInstance();
            Field field = c.getField("status_bar_height");
            int resourceId = Integer.parseInt(field.get(o).toString());
            statusBarHeight = getContext().getResources().getDimensionPixelSize(resourceId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusBarHeight;
    }
}
