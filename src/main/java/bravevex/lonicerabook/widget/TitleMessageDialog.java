/*
 * Puts a message layout into TitleDialog's body and closes the dialog when its OK view is clicked.
 */
package bravevex.lonicerabook.widget;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import bravevex.lonicerabook.R;

/**
 * A message under a title, closed by its OK button.
 */
public class TitleMessageDialog extends TitleDialog {
    private TextView messageTV;

    public TitleMessageDialog(Context context) {
        super(context);
        // This goes to TitleDialog's override, which inflates the layout into the body under the
        // title bar.
        setContentView(R.layout.app_message_dialog);
        messageTV = (TextView) findViewById(R.id.message_tv);
        findViewById(R.id.ok_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    /**
     * Only a string resource is taken. No title is set here, so the title bar stays hidden until
     * setTitle is called.
     */
    public void setMessage(int messageId) {
        messageTV.setText(messageId);
    }
}
