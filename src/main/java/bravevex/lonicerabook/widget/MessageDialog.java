/*
 * Dialog that shows a text message and a single OK button. initView inflates the layout, finds the
 * message and button views, and makes OK dismiss the dialog by default. setMessage fills in the
 * text, and setOkButton changes the button's label and action.
 */
package bravevex.lonicerabook.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import bravevex.lonicerabook.R;

/**
 * 消息对话框
 *
 */

public class MessageDialog extends BaseDialog {

    private TextView messageTV;
    private TextView okTV;

    public MessageDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);

        initView();
    }

    public MessageDialog(Context context, int theme) {
        super(context, theme);

        initView();
    }

    public MessageDialog(Context context) {
        super(context);
        initView();
    }

    private void initView() {
        this.setContentView(R.layout.app_message_dialog);

        messageTV = (TextView) findViewById(R.id.message_tv);
        okTV = (TextView) findViewById(R.id.ok_tv);
        // Default action, which setOkButton replaces.
        okTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setMessage(CharSequence message) {
        messageTV.setText(message);
    }

    public void setMessage(int messageId) {
        messageTV.setText(messageId);
    }

    /**
     * Replaces the default dismiss listener, so the given listener must dismiss the dialog itself
     * if the dialog should close; passing null leaves OK without an action.
     */
    public void setOkButton(CharSequence text, View.OnClickListener listener) {
        okTV.setText(text);
        okTV.setOnClickListener(listener);
    }

    public void setOkButton(int textId, View.OnClickListener listener) {
        okTV.setText(textId);
        okTV.setOnClickListener(listener);
    }


}
