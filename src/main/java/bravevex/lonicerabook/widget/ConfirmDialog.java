/*
 * Builds a two-button confirmation dialog on TitleDialog: it inflates its own layout, binds the
 * message, cancel and done text views, and exposes setters for their text and click listeners.
 * Cancel dismisses the dialog by default, and the done button does nothing until setDoneButton
 * gives it a listener.
 */
package bravevex.lonicerabook.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import bravevex.lonicerabook.R;

public class ConfirmDialog extends TitleDialog {

    private TextView messageTV;
    private TextView cancelTV;
    private TextView doneTV;

    public ConfirmDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        initView();
    }

    public ConfirmDialog(Context context, int theme) {
        super(context, theme);
        initView();
    }

    public ConfirmDialog(Context context) {
        super(context);
        initView();
    }

    /**
     * Every constructor calls this after super, so the views are bound before any setter runs; the
     * layout must provide message_tv, cancel_tv and done_tv.
     */
    private void initView() {
        setContentView(R.layout.app_confirm_dialog);
        messageTV = (TextView) findViewById(R.id.message_tv);
        cancelTV = (TextView) findViewById(R.id.cancel_tv);
        doneTV = (TextView) findViewById(R.id.done_tv);
        cancelTV.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });
        // The back key cancels the dialog, but a touch outside it does not.
        setCancelable(true);
        setCanceledOnTouchOutside(false);
    }

    public void setMessage(CharSequence message) {
        messageTV.setText(message);
    }

    public void setMessage(int messageId) {
        messageTV.setText(messageId);
    }

    public void setCancelButton(CharSequence text) {
        cancelTV.setText(text);
    }

    public void setCancelButton(int textId) {
        cancelTV.setText(textId);
    }

    /**
     * Replaces the default dismissing listener, so the dialog stays open unless the new listener
     * dismisses it.
     */
    public void setCancelButton(CharSequence text, View.OnClickListener listener) {
        cancelTV.setText(text);
        cancelTV.setOnClickListener(listener);
    }

    public void setCancelButton(int textId, View.OnClickListener listener) {
        cancelTV.setText(textId);
        cancelTV.setOnClickListener(listener);
    }

    /**
     * Same replacement as above, but leaves the button text as it is.
     */
    public void setCancelButton(View.OnClickListener listener) {
        cancelTV.setOnClickListener(listener);
    }

    /**
     * The dialog is not dismissed automatically after the click; the listener has to do that if
     * the dialog should close.
     */
    public void setDoneButton(CharSequence text, View.OnClickListener listener) {
        doneTV.setText(text);
        doneTV.setOnClickListener(listener);
    }

    public void setDoneButton(int textId, View.OnClickListener listener) {
        doneTV.setText(textId);
        doneTV.setOnClickListener(listener);
    }
}
