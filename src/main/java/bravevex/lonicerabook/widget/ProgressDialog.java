/*
 * A dialog that shows a message beside a spinner and does not close on a touch outside it.
 */
package bravevex.lonicerabook.widget;

import android.content.Context;
import android.widget.TextView;

import bravevex.lonicerabook.R;

/**
 * A spinner with a message.
 */
public class ProgressDialog extends BaseDialog {
    private TextView messageTV;

    public ProgressDialog(Context context) {
        super(context);
        setContentView(R.layout.app_progress_dialog);
        // The lookup comes after setContentView, which must run first for the view to exist.
        messageTV = (TextView) findViewById(R.id.progress_message_tv);
        setCanceledOnTouchOutside(false);
    }

    public void setMessage(String message) {
        messageTV.setText(message);
    }

    public void setMessage(int messageId) {
        messageTV.setText(messageId);
    }
}
