/*
 * Shared base for the four-character passcode screens: it inflates the passcode layout, binds the
 * prompt, input and message views for subclasses, and turns off swipe-back. A watcher on the input
 * hides the keyboard and calls onPasscodeEntered with the text once it reaches four characters, so
 * subclasses only decide what to do with a complete entry.
 */
package bravevex.lonicerabook.activity.setting;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import bravevex.lonicerabook.R;
import bravevex.lonicerabook.activity.BaseActivity;
import bravevex.lonicerabook.utils.DeviceUtils;

public abstract class PasscodeBaseActivity extends BaseActivity {

    protected TextView promptTV;
    protected EditText passcodeET;
    protected TextView messageTV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The views are bound inside this onCreate, so subclasses can use promptTV and the others
        // right after calling super.onCreate.
        setContentView(R.layout.setting_security_passcode);

        initView();

        setSupportSwipeBack(false);
    }

    private void initView() {
        promptTV = (TextView) findViewById(R.id.prompt_tv);
        passcodeET = (EditText) findViewById(R.id.passcode_et);
        messageTV = (TextView) findViewById(R.id.message_tv);

        passcodeET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // This fires each time the length becomes exactly 4, including when deleting down
                // from five; clearing the field with setText(null) gives length 0 and does not
                // fire.
                if (s.length() == 4) {
                    DeviceUtils.hideSoftInput(passcodeET);
                    onPasscodeEntered(s.toString());
                }
            }
        });
    }

    public abstract void onPasscodeEntered(String passcode);
}
