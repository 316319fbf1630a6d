/*
 * Abstract base for the app's fragment activities. Each instance registers with ActivityList in
 * onCreate and unregisters in onDestroy, and one static Handler sends every Message posted through
 * sendMsg to processMessage of the activity ActivityList.getLastActivity returns. The other
 * methods are UI helpers for subclasses: phone and password checks that show a toast and return
 * false on bad input, dp-to-pixel conversion, soft-keyboard control, numbered placeholder
 * substitution, read-only text fields and toasts.
 */
package com.norvotro.base;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norvotro.util.TextUtil;
import com.norvotro.util.UserUtils;
import com.norvotro.view.CustomToast;
import com.example.jslib.R;

public abstract class BaseActivity extends FragmentActivity {

    private ImageView back;

    /**
     * @see Activity#onCreate(Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registration comes before the framework's onCreate, and onDestroy unregisters, so the
        // activity is in ActivityList only between these two calls.
        ActivityList.addActiviy(this);
        super.onCreate(savedInstanceState);
    }

    /**
     * All instances share this Handler. It is created with no Looper argument, so it binds to the
     * Looper of the thread that loads this class, and handleMessage runs on that thread rather
     * than the sender's.
     */
    private static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The target is picked when the message is handled, not when it is sent, so the
            // message goes to whichever activity ActivityList reports last at that moment.
            ActivityList.getLastActivity().processMessage(msg);
        }
    };

    public static void sendMsg(Message msg) {
        handler.sendMessage(msg);
    }

    public abstract void processMessage(Message msg);


    /**
     * The transition flag is ignored, and this behaves like a plain finish().
     */
    public void finish(boolean transition) {
        super.finish();
    }

    private void overridePendingTransition() {
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }

    public boolean checkPhoneNumber(String tel) {
        boolean flag;
        // Returns true only when UserUtils.isMobileNO accepts tel; otherwise it shows a short
        // toast and returns false.
        if (!UserUtils.isMobileNO(tel)) {
            CustomToast.showShortToast(this,
                    "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u0237\ufffd\ufffd\ufffd\u05bb\ufffd\ufffd\ufffd\ufffd!");
            flag = false;
        } else {
            flag = true;
        }
        return flag;
    }

    /**
     * 检查密码的安全性
     *
     * @param password : 密码
     * @return 检查结果
     */
    public boolean checkPassword(String password) {
        // 获取密码的原始长度
        int oldLength = password.length();
        // 获取清理后长度
        int clearLength = TextUtil.cleanPassword(password).length();

        // A password passes only if TextUtil.cleanPassword leaves its length unchanged; a
        // 10-character input that cleans to 9 characters fails and shows a toast.
        if (oldLength != clearLength) {
            CustomToast.showShortToast(this,
                    "\ufffd\ufffd\ufffd\u0437\u01f7\ufffd\ufffd\u05b7\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd!");
            return false;
        } else {
            return true;
        }
    }

    /**
     * 两种px转换
     *
     * @param dp
     * @return (pix)
     */
    public int getDp(int dp) {
        float density = getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel: 3 dp at density 1.5 gives
        // 4.5 + 0.5 = 5.0, which becomes 5.
        return (int) (dp * density + 0.5F);
    }

    /**
     * 隐藏键盘
     */
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        View focus = getCurrentFocus();
        // With no focused view there is no window token to pass, so the keyboard is left alone.
        if (focus != null) {
            imm.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 显示键盘
     */
    public void showKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, 0);
    }

    /**
     * 替换
     */
    public String replaceAll(String srclabel,String... arg) {
        for(int i=0;i<arg.length;i++){
            // Each {i} is replaced by arg[i], so "{0} of {1}" with "3" and "5" gives "3 of 5". The
            // argument is a regex replacement string, so a $ or backslash in it is read as a group
            // reference or escape, not copied.
            srclabel=srclabel.replaceAll("\\{"+i+"\\}",arg[i]);
        }
        return srclabel;
    }
    /**
     * 设置ET只读
     */
    public void setEditTextReadOnly(TextView et) {
        // Views that are not EditText are left unchanged. Turning off both focus modes stops an
        // EditText from taking input or raising the keyboard.
        if (et instanceof EditText) {
            ((EditText) et).setCursorVisible(false);
            ((EditText) et).setFocusable(false);
            ((EditText) et).setFocusableInTouchMode(false);
        }
    }
    
    public void makeText(String info) {
		makeText(info,Toast.LENGTH_SHORT);
	}
    
    /**
	 * 显示Toast
	 */
	public void makeText(String info,int time) {
		Toast.makeText(this, info,time).show();
	}

    /**
     * @see Activity#onDestroy()
     */
    @Override
    protected void onDestroy() {
        ActivityList.removeActivity(this);
        super.onDestroy();
    }
}
