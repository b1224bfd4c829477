/*
 * Builds a text-entry dialog on TitleDialog, inflating one of two layouts chosen by isSingle and
 * opening with the soft keyboard shown. Callers fill or read the text field and attach the done
 * button's listener; getText returns the input with surrounding whitespace removed.
 */
package bravevex.lonicerabook.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.text.InputFilter;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import bravevex.lonicerabook.R;
import bravevex.lonicerabook.utils.DeviceUtils;

public class EditDialog extends TitleDialog {

    private EditText contentET;
    private TextView doneTV;
    /**
     * Only the isSingle constructor sets this; the other constructors leave it false and get
     * app_edit_dialog.
     */
    private boolean isSingle;

    public EditDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        initView();
    }

    public EditDialog(Context context, int theme) {
        super(context, theme);
        initView();
    }

    public EditDialog(Context context) {
        super(context);
        initView();
    }

    public EditDialog(Context context, boolean isSingle) {
        super(context);
        // Must be assigned before initView, because initView reads it to pick the layout.
        this.isSingle = isSingle;
        initView();
    }

    private void initView() {
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        // Both layouts have to provide content_et and done_tv, since the lookups below do not
        // depend on the choice.
        if (!isSingle) {
            setContentView(R.layout.app_edit_dialog);
        } else {
            setContentView(R.layout.app_single_edit_dialog);
        }
        // Asks the window to show the keyboard as soon as the dialog appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        contentET = (EditText) findViewById(R.id.content_et);
        doneTV = (TextView) findViewById(R.id.done_tv);
    }

    public void hideSoftInput() {
        DeviceUtils.hideSoftInput(contentET);
    }

    public void setSelection(int index) {
        try {
            // An index past the current text length throws; the exception is caught and printed,
            // so a bad index leaves the cursor unchanged.
            contentET.setSelection(index);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setSelectAllOnFocus(boolean selectAllOnFocus) {
        contentET.setSelectAllOnFocus(selectAllOnFocus);
    }

    public void setFilters(InputFilter[] filters) {
        contentET.setFilters(filters);
    }

    public void setText(CharSequence content) {
        contentET.setText(content);
    }

    public void setText(int contentId) {
        contentET.setText(contentId);
    }

    public String getText() {
        // Whitespace-only input comes back as an empty string.
        return contentET.getText().toString().trim();
    }

    /**
     * The dialog is not dismissed automatically after the click; the listener must dismiss it if
     * needed.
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
