/*
 * Lock screen that checks a typed passcode against the stored one. The stored value is passed
 * through Bravevex.bravevex and compared with the entry, so a match needs that call to give back
 * the value PasscodeConfirmActivity passed to it. A wrong entry clears the field and shows an
 * error; a right one sets RESULT_OK, notifies ActivityMonitor and finishes. Back press sends the
 * close broadcast instead of leaving the screen.
 */
package bravevex.lonicerabook.activity.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import bravevex.lonicerabook.R;
import bravevex.lonicerabook.bean.Bravevex;
import bravevex.lonicerabook.utils.ActivityMonitor;

public class PasscodeEnterActivity extends PasscodeBaseActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
    }

    @Override
    public boolean isNeedGuard() {
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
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
            // Clearing the field runs the base watcher with length 0, which does not resubmit.
            passcodeET.setText(null);
            messageTV.setText(getString(R.string.setting_passcode_no_correct));
        } else {
            setResult(RESULT_OK);
            ActivityMonitor.notifyActivityPause();
            finish();
        }
    }


    private final void exit(Context context) {
        context.sendBroadcast(new Intent("bravevex.lonicerabook.close"));
    }

    /**
     * super.onBackPressed is not called, so the screen is not finished here; only the close
     * broadcast is sent.
     */
    @Override
    public void onBackPressed() {
        exit(getApplicationContext());
    }

}
