/*
 * Creates PopupWindows that take focus, wrap their content's height and close on a touch outside
 * them, then shows them either as a drop-down below an anchor view or pinned to the bottom of a
 * window. Both public methods go through create for the shared setup and return the popup already
 * showing, so callers keep it only to dismiss it later. Only the bottom variant reads the context,
 * and only to find a window when the parent view has none.
 */
package com.norvotro.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.example.jslib.R;

/**
 * Builds and shows focusable popups that close on an outside touch.
 */
public class MyPopupWindow {

    /**
     * The last constructor argument, true, makes the popup focusable, so key events such as Back
     * go to it rather than to the window underneath.
     */
    private static PopupWindow create(View contentView, int width) {
        PopupWindow popupWindow = new PopupWindow(contentView, width,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // A background is needed for outside touches and Back to close the popup.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        return popupWindow;
    }

    /** Shows contentView as a drop-down under anchor, width px wide. */
    public static PopupWindow myPopupWindow(Context context, View contentView, View anchor, int width) {
        PopupWindow popupWindow = create(contentView, width);
        // The animation style is set before showAsDropDown because PopupWindow reads it when the
        // popup is shown.
        popupWindow.setAnimationStyle(R.style.anim_popup_dir);
        popupWindow.showAsDropDown(anchor);
        return popupWindow;
    }

    /** Shows contentView full width at the bottom of the window that parent belongs to. */
    public static PopupWindow myPopupWindowBottom(Context context, View contentView, View parent) {
        PopupWindow popupWindow = create(contentView, ViewGroup.LayoutParams.MATCH_PARENT);
        View at = parent;
        // A view that is not attached has no window token; the activity's window is used then.
        if (at.getWindowToken() == null && context instanceof Activity) {
            at = ((Activity) context).getWindow().getDecorView();
        }
        // Gravity.BOTTOM with zero offsets puts the popup flush with the bottom edge, and with
        // MATCH_PARENT width it spans the whole window.
        popupWindow.showAtLocation(at, Gravity.BOTTOM, 0, 0);
        return popupWindow;
    }
}
