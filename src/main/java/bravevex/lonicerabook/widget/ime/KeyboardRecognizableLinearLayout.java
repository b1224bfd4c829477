package bravevex.lonicerabook.widget.ime;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Infers the soft keyboard from its own height under adjustResize: shrinking by more than a
 * quarter of the screen means the keyboard came up, growing back as much means it went.
 */
public class KeyboardRecognizableLinearLayout extends LinearLayout {
    private OnSoftKeyboardListener listener;

    public KeyboardRecognizableLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSoftKeyboardListener(OnSoftKeyboardListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (oldh == 0 || listener == null) {
            return;
        }
        int threshold = getResources().getDisplayMetrics().heightPixels / 4;
        if (oldh - h > threshold) {
            listener.onShown();
        } else if (h - oldh > threshold) {
            listener.onHidden();
        }
    }

    public interface OnSoftKeyboardListener {
        void onShown();

        void onHidden();
    }
}
