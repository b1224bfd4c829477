package bravevex.lonicerabook.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import bravevex.lonicerabook.R;

/**
 * A dialog with a title bar above its body. setContentView fills the body, and the title may be
 * set before or after it; the bar stays hidden until a title is set.
 */
public class TitleDialog extends BaseDialog {
    private TextView titleTV;
    private FrameLayout bodyFL;

    public TitleDialog(Context context) {
        super(context);
        initFrame();
    }

    public TitleDialog(Context context, int theme) {
        super(context, theme);
        initFrame();
    }

    public TitleDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        initFrame();
    }

    private void initFrame() {
        super.setContentView(R.layout.app_title_dialog);
        titleTV = (TextView) findViewById(R.id.dialog_title_tv);
        bodyFL = (FrameLayout) findViewById(R.id.dialog_body_fl);
    }

    @Override
    public void setContentView(int layoutResID) {
        bodyFL.removeAllViews();
        getLayoutInflater().inflate(layoutResID, bodyFL, true);
    }

    /**
     * Dialog.setTitle(int) comes here too.
     */
    @Override
    public void setTitle(CharSequence title) {
        titleTV.setText(title);
        titleTV.setVisibility(View.VISIBLE);
    }
}
