/*
 * Final signup step, which sends the cached email and password as a RegisterRequest and shows a
 * progress dialog while it runs. A 200 code with a user saves that user and last login email
 * through the app preferences, clears the signup cache and opens the init screen. It then finishes
 * and broadcasts login and signup-done actions. The signup-done action closes any earlier signup
 * screens through the receivers in SignupBaseActivity. Codes 1004, 1005 and anything else each map
 * to their own error toast. The terms text is built with two black clickable spans that open the
 * terms and privacy pages.
 */
package bravevex.lonicerabook.activity.signup;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import bravevex.android.sdk.http.Transport;
import bravevex.lonicerabook.PageRouter;
import bravevex.lonicerabook.R;
import bravevex.lonicerabook.bean.User;
import bravevex.lonicerabook.request.user.RegisterRequest;
import bravevex.lonicerabook.stat.StatManager;
import bravevex.lonicerabook.utils.DeviceUtils;
import bravevex.lonicerabook.utils.TextSpannableUtils;
import bravevex.lonicerabook.widget.NoColorClickSpan;

public class SignupSubmitActivity extends SignupBaseActivity {
    private Button signupBtn;
    private TextView infoTV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.signup_submit);
        initView();
    }

    private void initView() {
        signupBtn = findViewById(R.id.signup_btn);
        infoTV = findViewById(R.id.info_tv);


        signupBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The values come from the cache at tap time and are passed as they are, null
                // included if the cache is empty.
                register(getSignupEmail(), getSignupPassword());
            }
        });
        // LinkMovementMethod is what makes the click spans in the terms text receive taps.
        infoTV.setMovementMethod(LinkMovementMethod.getInstance());
        infoTV.setText(getUseTerm());
    }

    private void register(final String email, final String password) {
        RegisterRequest req = new RegisterRequest();
        req.setEmail(email);
        req.setPassword(password);
        req.setVersionCode(DeviceUtils.getVersionCode(getApplicationContext()));
        req.setResponseListener(req.new UIBravevexResponseListener(SignupSubmitActivity.this) {

            @Override
            protected void finallyResponse() {
                // Hides the progress dialog shown just before the request is sent.
                hideProgressDialog();
            }

            @Override
            protected void onResponse(int resultCode, User result) {
                // Success needs both code 200 and a non-null user; a 200 with a null result falls
                // through to the generic failure toast.
                if (resultCode == 200 && result != null) {
                    StatManager.onEvent(getApplicationContext(), "1002", getString(R.string.stat_event_reg));
                    getAppPrefsManager().setUser(result);
                    getAppPrefsManager().setLastLoginEmail(result.email);
                    // The cache is cleared so that a later signup starts with empty fields.
                    clearSignupCache();
                    PageRouter.jumpToInit(SignupSubmitActivity.this, false);
                    finish();
                    sendBroadcast(new Intent("bravevex.lonicerabook.login"));
                    // Every still-open SignupBaseActivity receives this and finishes, closing the
                    // email and password screens behind this one.
                    sendBroadcast(new Intent("bravevex.lonicerabook.signup.done"));
                } else if (resultCode == 1004) {
                    toast(R.string.signup_error_registered);
                } else if (resultCode == 1005) {
                    toast(R.string.signup_error_register_limit);
                } else {
                    toast(R.string.signup_error_failed);
                }
            }
        });

        // The dialog is shown before sending, and the listener's finallyResponse hides it again.
        showProgressDialog(R.string.signup_doing);
        Transport.send(req);
    }

    private SpannableStringBuilder getUseTerm() {
        String s1 = getString(R.string.signup_submit_content_1);
        String s2 = getString(R.string.signup_submit_content_2);
        String s3 = getString(R.string.signup_submit_content_3);
        String s4 = getString(R.string.signup_submit_content_4);
        String s5 = getString(R.string.signup_submit_content_5);
        // The span positions come from the part lengths. For example, if s1 has 5 characters, s2 4
        // and s3 3, then s2 covers positions 5 to 9 and s4 starts at 12.
        SpannableStringBuilder ssb = new SpannableStringBuilder(s1 + s2 + s3 + s4 + s5);
        TextSpannableUtils.setTextColor(ssb, s1.length(), s2.length(), Color.BLACK);
        TextSpannableUtils.setTextColor(ssb, s1.length() + s2.length() + s3.length(), s4.length(), Color.BLACK);

        TextSpannableUtils.setClickable(ssb, s1.length(), s2.length(),
                new NoColorClickSpan() {
                    @Override
                    public void onClick(View view) {
                        PageRouter.jumpToSettingUseTerms(SignupSubmitActivity.this);
                    }
                });
        TextSpannableUtils.setClickable(ssb, s1.length() + s2.length() + s3.length(), s4.length(),
                new NoColorClickSpan() {
                    @Override
                    public void onClick(View view) {
                        PageRouter.jumpToSettingPrivacy(SignupSubmitActivity.this);
                    }
                });
        return ssb;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts page timing under the submit label; onPause ends it with the same label.
        StatManager.onPageStart(this, getString(R.string.stat_signup_submit));
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatManager.onPageEnd(this, getString(R.string.stat_signup_submit));
    }
}
