/*
 * First signup step, where the user types an email address and moves on to the password screen.
 * The address is trimmed and checked by PatternUtils.isEmail. If it passes, it is stored in the
 * shared signup cache and the password screen opens; otherwise a hint toast is shown. A clear icon
 * appears only while the field has text. The info text is hidden while the soft keyboard is shown,
 * through a listener attached in onResume and detached in next() before leaving.
 */
package bravevex.lonicerabook.activity.signup;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import bravevex.lonicerabook.PageRouter;
import bravevex.lonicerabook.R;
import bravevex.lonicerabook.stat.StatManager;
import bravevex.lonicerabook.utils.DeviceUtils;
import bravevex.lonicerabook.utils.PatternUtils;
import bravevex.lonicerabook.widget.ime.KeyboardRecognizableLinearLayout;

public class SignupInputEmailActivity extends SignupBaseActivity {
    private KeyboardRecognizableLinearLayout rootLL;
    private TextView infoTV;
    private ImageView clearIV;
    private EditText emailET;
    private Button nextBtn;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.signup_input_email);
        initView();
    }

    private void initView() {
        rootLL = findViewById(R.id.root_ll);
        infoTV = findViewById(R.id.info_tv);
        clearIV = findViewById(R.id.clear_iv);
        emailET = findViewById(R.id.email_et);
        nextBtn = findViewById(R.id.next_btn);


        // Tints the clear icon black regardless of the drawable's own colour.
        clearIV.setColorFilter(Color.BLACK);
        clearIV.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                emailET.setText(null);
            }
        });
        emailET.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs for typing, for the setText(null) from the clear icon and for the prefill
                // below, so the icon always matches the field's content.
                if (s.length() <= 0) {
                    clearIV.setVisibility(View.GONE);
                } else {
                    clearIV.setVisibility(View.VISIBLE);
                }
            }
        });
        emailET.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the keyboard's "next" action advances; other actions return false so the
                // default editor handling still applies.
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    next();
                    handled = true;
                }
                return handled;
            }
        });
        // Prefills from the cache so that coming back shows the earlier input; it runs after the
        // watcher is added so the clear icon reflects the prefilled text.
        safeSetEditText(emailET, getSignupEmail());

        nextBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                next();
            }
        });

    }

    private void next() {
        if (!checkEmail()) {
            toast(R.string.signup_input_email_hint);
            return;
        }

        String email = emailET.getText().toString().trim();
        setSignupEmail(email);

        // The keyboard listener is removed before hiding the keyboard, so hiding it here does not
        // fire onHidden and re-show the info text on the way out.
        rootLL.setOnSoftKeyboardListener(null);
        DeviceUtils.hideSoftInput(emailET);
        PageRouter.jumpToSignupInputPassword(this);
    }

    private boolean checkEmail() {
        String email = emailET.getText().toString().trim();
        return PatternUtils.isEmail(email);
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatManager.onPageStart(this, getString(R.string.stat_signup_input_email));

        // Re-attached on every resume, because next() clears it before navigating away.
        rootLL.setOnSoftKeyboardListener(new KeyboardRecognizableLinearLayout.OnSoftKeyboardListener() {

            @Override
            public void onShown() {
                infoTV.setVisibility(View.GONE);
            }

            @Override
            public void onHidden() {
                infoTV.setVisibility(View.VISIBLE);
            }
        });
        // Reset to visible on each resume, whatever state the listener last left it in.
        infoTV.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Ends the page timing with the same label passed to onPageStart in onResume.
        StatManager.onPageEnd(this, getString(R.string.stat_signup_input_email));
    }

}
