/*
 * Dialog that reads a balance amount and reports it, together with a mode flag, to a registered
 * listener. Two check images act as a pair of exclusive options: tapping either one flips
 * isMakeDifference and redraws both, so exactly one shows the checked drawable. Done parses the
 * trimmed text and, when it is a number and a listener is set, calls onSetValue(value,
 * isMakeDifference); empty or unparsable text is dropped without notice, and the dialog closes
 * either way. Every constructor builds the views through initView, so callers can preset the
 * amount, mode and symbol right after construction.
 */
package bravevex.lonicerabook.activity.account;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import bravevex.lonicerabook.R;
import bravevex.lonicerabook.activity.BaseActivity;
import bravevex.lonicerabook.widget.TitleDialog;

/**
 * Corrected account balance dialog box
 *
 */
public class BalanceCorrectionDialog extends TitleDialog {
    private TextView currencyTV;
    private EditText valueET;
    private TextView cancelTV;
    private TextView doneTV;
    private ImageView diffCheckIV;
    private ImageView initCheckIV;

    /**
     * True selects the option drawn on diffCheckIV, false the one on initCheckIV; it defaults to
     * true.
     */
    private boolean isMakeDifference = true;

    public OnSetValueLisenter onSetValueLisenter;

    /**
     * Kept so initView can read getBaseCurrencySymbol for the initial symbol label.
     */
    private BaseActivity activity;

    public BalanceCorrectionDialog(BaseActivity context) {
        super(context);
        this.activity = context;
        initView();
    }

    public BalanceCorrectionDialog(BaseActivity context, int theme) {
        super(context, theme);
        this.activity = context;
        initView();
    }

    public BalanceCorrectionDialog(BaseActivity context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        this.activity = context;
        initView();
    }

    private void initView() {
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        setTitle(R.string.account_balance_correction);
        setContentView(R.layout.account_blaance_correction_dialog);
        // The soft keyboard is shown whenever the window takes focus, so the amount can be typed
        // at once.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        currencyTV = (TextView) findViewById(R.id.currency_tv);
        valueET = (EditText) findViewById(R.id.value_et);
        cancelTV = (TextView) findViewById(R.id.cancel_tv);
        doneTV = (TextView) findViewById(R.id.done_tv);
        currencyTV.setText(activity.getBaseCurrencySymbol());
        diffCheckIV = (ImageView) findViewById(R.id.diff_check_iv);
        initCheckIV = (ImageView) findViewById(R.id.init_check_iv);

        // Either image toggles the shared flag, so tapping the option that is already checked also
        // switches to the other one.
        diffCheckIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isMakeDifference = !isMakeDifference;
                if (isMakeDifference) {
                    diffCheckIV.setImageResource(R.drawable.abc_btn_check_to_on_mtrl_015);
                    initCheckIV.setImageResource(R.drawable.abc_btn_check_to_on_mtrl_000);
                } else {
                    diffCheckIV.setImageResource(R.drawable.abc_btn_check_to_on_mtrl_000);
                    initCheckIV.setImageResource(R.drawable.abc_btn_check_to_on_mtrl_015);
                }
            }
        });
        initCheckIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isMakeDifference = !isMakeDifference;
                if (isMakeDifference) {
                    diffCheckIV.setImageResource(R.drawable.abc_btn_check_to_on_mtrl_015);
                    initCheckIV.setImageResource(R.drawable.abc_btn_check_to_on_mtrl_000);
                } else {
                    diffCheckIV.setImageResource(R.drawable.abc_btn_check_to_on_mtrl_000);
                    initCheckIV.setImageResource(R.drawable.abc_btn_check_to_on_mtrl_015);
                }
            }
        });
        // Draws the images to match the flag's starting value, since no click has run yet.
        if (isMakeDifference) {
            diffCheckIV.setImageResource(R.drawable.abc_btn_check_to_on_mtrl_015);
            initCheckIV.setImageResource(R.drawable.abc_btn_check_to_on_mtrl_000);
        } else {
            diffCheckIV.setImageResource(R.drawable.abc_btn_check_to_on_mtrl_000);
            initCheckIV.setImageResource(R.drawable.abc_btn_check_to_on_mtrl_015);
        }

        cancelTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        doneTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = valueET.getText().toString().trim();
                if (!TextUtils.isEmpty(text)) {
                    try {
                        // Example: "12.5" gives 12.5 and is passed on; "abc" throws
                        // NumberFormatException, which is caught, so the listener is skipped while
                        // the dialog still dismisses.
                        double value = Double.valueOf(text);
                        if (onSetValueLisenter != null) {
                            onSetValueLisenter.onSetValue(value, isMakeDifference);
                        }
                    } catch (NumberFormatException e) {
                        //ignore this exception
                    }
                }

                dismiss();
            }
        });
    }

    public void setCurrencySymbol(String symbol) {
        currencyTV.setText(symbol);
    }

    public boolean isMakeDifference() {
        return isMakeDifference;
    }

    /**
     * Sets the flag and both images together so the drawn state always matches what onSetValue
     * reports.
     */
    public void setMakeDifference(boolean isMakeDifference) {
        this.isMakeDifference = isMakeDifference;
        if (isMakeDifference) {
            diffCheckIV.setImageResource(R.drawable.abc_btn_check_to_on_mtrl_015);
            initCheckIV.setImageResource(R.drawable.abc_btn_check_to_on_mtrl_000);
        } else {
            diffCheckIV.setImageResource(R.drawable.abc_btn_check_to_on_mtrl_000);
            initCheckIV.setImageResource(R.drawable.abc_btn_check_to_on_mtrl_015);
        }
    }

    public void setCurrencyValue(double value) {
        // String.valueOf on a double always shows a fraction, so 100 appears as "100.0".
        this.valueET.setText(String.valueOf(value));
    }

    public void setOnSetValueLisenter(OnSetValueLisenter lisenter) {
        this.onSetValueLisenter = lisenter;
    }

    /**
     * Receives the parsed amount and whether the difference option was selected when done was
     * tapped.
     */
    public static interface OnSetValueLisenter {
        public void onSetValue(double value, boolean makeDifference);
    }
}
