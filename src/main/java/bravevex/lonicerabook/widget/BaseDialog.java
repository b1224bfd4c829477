/*
 * A Dialog that uses the app's base dialog style by default and can size its window as a share of
 * the display or in pixels, centring it each time.
 */
package bravevex.lonicerabook.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Display;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import bravevex.lonicerabook.R;

/**
 * dialog基类
 *
 */
public class BaseDialog extends Dialog {

    public BaseDialog(Context context) {
        this(context, R.style.app_dialog_base);
    }

    public BaseDialog(Context context, int theme) {
        super(context, theme);
    }

    public BaseDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * 设置窗口高度
     *
     * @param heightRatio 占整个屏幕的高度比例（0~1），否则设置为绝对高度
     */
    public void setWindowHeight(float heightRatio) {
        Window window = getWindow();
        WindowManager wm = window.getWindowManager();
        Display d = wm.getDefaultDisplay();
        WindowManager.LayoutParams p = window.getAttributes();
        // Values from 0 to 1 are a share of the display height: 0.5 on a 1920 px display gives 960
        // px. Anything else is taken as pixels, so 600 gives 600, and 1.5 truncates to 1.
        if (heightRatio >= 0 && heightRatio <= 1) {
            p.height = (int) (d.getHeight() * heightRatio);
        } else {
            p.height = (int) heightRatio;
        }
        // Each call resets the gravity to centre, replacing any gravity set earlier on the window
        // attributes.
        p.gravity = Gravity.CENTER;
        window.setAttributes(p);
    }

    /**
     * 设置窗口宽度
     *
     * @param widthRatio 占整个屏幕的宽度比例（0~1），否则设置为绝对宽度
     */
    public void setWindowWidth(float widthRatio) {
        Window window = getWindow();
        WindowManager wm = window.getWindowManager();
        Display d = wm.getDefaultDisplay();
        WindowManager.LayoutParams p = window.getAttributes();
        // Same rule as setWindowHeight, applied to the display width.
        if (widthRatio >= 0 && widthRatio <= 1) {
            p.width = (int) (d.getWidth() * widthRatio);
        } else {
            p.width = (int) widthRatio;
        }
        p.gravity = Gravity.CENTER;
        window.setAttributes(p);
    }
}
