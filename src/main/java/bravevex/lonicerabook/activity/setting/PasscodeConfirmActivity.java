/*
 * Second step of setting a passcode: the first entry arrives in the "passcode" intent extra, and
 * the new entry must equal it. On a match, the result of Bravevex.bravevex on the entry is stored
 * and the passcode is enabled. On a mismatch the set screen opens again with a no-match message;
 * either way this screen finishes.
 */
package bravevex.lonicerabook.activity.setting;

import android.os.Bundle;
import android.view.View;

import bravevex.lonicerabook.PageRouter;
import bravevex.lonicerabook.R;
import bravevex.lonicerabook.bean.Bravevex;

/**
 * 确认密码
 */
public class PasscodeConfirmActivity extends PasscodeBaseActivity {
    private String passcode;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initData();
        initView();
    }

    private void initData() {
        passcode = getIntent().getStringExtra("passcode");
    }

    private void initView() {
        promptTV.setText(getString(R.string.setting_passcode_confirm_prompt));

        messageTV.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onPasscodeEntered(String passcode) {
        // The parameter shadows the field, so this.passcode is the first entry; a null extra makes
        // every entry fail, since equals(null) is false.
        if (!passcode.equals(this.passcode)) {
            PageRouter.jumpToSettingPasscodeSet(PasscodeConfirmActivity.this, getString(R.string.setting_passcode_no_match));
            finish();
        } else {
            String encryptPasscode = new Bravevex().bravevex(passcode);
            getAppPrefsManager().setPasscode(encryptPasscode);
            getAppPrefsManager().setPasscodeEnabled(true);
            finish();
        }
    }
}
