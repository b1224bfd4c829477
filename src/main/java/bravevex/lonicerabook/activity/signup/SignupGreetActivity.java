package bravevex.lonicerabook.activity.signup;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import bravevex.lonicerabook.PageRouter;
import bravevex.lonicerabook.R;
import bravevex.lonicerabook.stat.StatManager;

/**
 * Greeting page that starts the signup wizard. The email and password handed over by the login
 * screen ("email", "password", either may be null) replace whatever an abandoned signup left in the
 * cache, so the next steps prefill them.
 */
public class SignupGreetActivity extends SignupBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.signup_greet);

        // Only on the first creation: a recreated page must not wipe what later steps stored.
        if (savedInstanceState == null) {
            clearSignupCache();
            String email = getIntent().getStringExtra("email");
            String password = getIntent().getStringExtra("password");
            if (!TextUtils.isEmpty(email)) {
                setSignupEmail(email);
            }
            if (!TextUtils.isEmpty(password)) {
                setSignupPassword(password);
            }
        }

        findViewById(R.id.next_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PageRouter.jumpToSignupInputEmail(SignupGreetActivity.this);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatManager.onPageStart(this, getString(R.string.stat_signup_greet));
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatManager.onPageEnd(this, getString(R.string.stat_signup_greet));
    }
}
