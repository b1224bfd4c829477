/*
 * Same passcode check as PasscodeEnterActivity, for a caller waiting on a result: a match sets
 * RESULT_OK and finishes, and a miss clears the field and shows an error. Back press keeps the
 * default behaviour, so the caller then gets Android's default RESULT_CANCELED and no close
 * broadcast is sent.
 */
package bravevex.lonicerabook.activity.setting;

import android.os.Bundle;
import android.view.View;

import bravevex.lonicerabook.R;
import bravevex.lonicerabook.bean.Bravevex;

/**
 * 密码确认界面，通过setResult方式回调
 */
public class PasscodeEnterForResultActivity extends PasscodeBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initData();
        initView();
    }

    private void initData() {
    }

    private void initView() {
        promptTV.setText(getString(R.string.setting_passcode_enter_prompt));

        messageTV.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onPasscodeEntered(String passcode) {
        String localPasscode = getAppPrefsManager().getPasscode();
        String decryptPasscode = new Bravevex().bravevex(localPasscode);
        if (!passcode.equals(decryptPasscode)) {
            messageTV.setVisibility(View.VISIBLE);
            passcodeET.setText(null);
            messageTV.setText(getString(R.string.setting_passcode_no_correct));
        } else {
            setResult(RESULT_OK);
            finish();
        }
    }


}
