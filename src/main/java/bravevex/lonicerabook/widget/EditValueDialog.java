/*
 * Prompts for a numeric amount, shown next to the host activity's base currency symbol. Done
 * parses the trimmed text as a double, passes it to the listener only when parsing succeeds, and
 * then always dismisses; cancel only dismisses. It needs a BaseActivity, because setup reads the
 * currency symbol from it.
 */
package bravevex.lonicerabook.widget;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import bravevex.lonicerabook.R;
import bravevex.lonicerabook.activity.BaseActivity;
import bravevex.lonicerabook.utils.FormatUtils;

public class EditValueDialog extends TitleDialog {
    /**
     * May stay null, in which case a valid entry is parsed and then dropped.
     */
    public OnSetValueLisenter onSetValueLisenter;
    private EditText valueET;
    private TextView labelTV;
    private TextView cancelTV;
    private TextView doneTV;

    /**
     * Each constructor assigns this before initView, which reads getBaseCurrencySymbol from it.
     */
    private BaseActivity activity;

    public EditValueDialog(BaseActivity context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.activity = context;
        initView();
    }

    public EditValueDialog(BaseActivity context, int theme) {
        super(context, theme);
        this.activity = context;
        initView();
    }

    public EditValueDialog(BaseActivity context) {
        super(context);
        this.activity = context;
        initView();
    }

    private void initView() {
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        this.setTitle(R.string.app_enter_value);

        setContentView(R.layout.app_edit_value_dialog);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        labelTV = (TextView) findViewById(R.id.label_tv);
        valueET = (EditText) findViewById(R.id.value_et);
        cancelTV = (TextView) findViewById(R.id.cancel_tv);
        doneTV = (TextView) findViewById(R.id.done_tv);

        // Default label; setLabel can replace it later.
        labelTV.setText(activity.getBaseCurrencySymbol());

        cancelTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        doneTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty input skips the callback, and unparsable text such as "abc" raises
                // NumberFormatException, which is swallowed without a callback; "12.50" reaches
                // the listener as 12.5. The dialog is dismissed in every case.
                String text = valueET.getText().toString().trim();
                if (!TextUtils.isEmpty(text)) {
                    try {
                        double value = Double.valueOf(text);
                        if (onSetValueLisenter != null) {
                            onSetValueLisenter.onSetValue(value);
                        }
                    } catch (NumberFormatException e) {
                    }
                }

                dismiss();
            }
        });
    }

    public void setValue(double value, int fractionDigits) {
        // Formats the value through FormatUtils with the requested number of fraction digits
        // before showing it.
        valueET.setText(FormatUtils.formatNumber(value, fractionDigits, 10));
    }

    public void setValue(String value) {
        valueET.setText(value);
    }

    public void setOnSetValueLisenter(OnSetValueLisenter onSetValueLisenter) {
        this.onSetValueLisenter = onSetValueLisenter;
    }

    /**
     * Replaces the currency symbol set during setup.
     */
    public void setLabel(String label) {
        labelTV.setText(label);
    }

    public interface OnSetValueLisenter {
        void onSetValue(double value);
    }

}
