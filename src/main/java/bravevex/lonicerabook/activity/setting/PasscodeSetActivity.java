/*
 * First step of setting a passcode: shows the set prompt plus any non-empty "message" extra. The
 * four-character entry is handed to the confirm screen and this screen finishes, so a mismatch
 * comes back through a new instance rather than this one.
 */
package bravevex.lonicerabook.activity.setting;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import bravevex.lonicerabook.PageRouter;
import bravevex.lonicerabook.R;

/**
 * 密码设置
 */
public class PasscodeSetActivity extends PasscodeBaseActivity {

    private String message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initData();
        initView();
    }


    private void initData() {
        message = getIntent().getStringExtra("message");
    }

    private void initView() {
        promptTV.setText(getString(R.string.setting_passcode_set_prompt));
        // A null or empty message keeps the message view invisible, though it still takes up its
        // space.
        if (!TextUtils.isEmpty(message)) {
            messageTV.setVisibility(View.VISIBLE);
            messageTV.setText(message);
        } else {
            messageTV.setVisibility(View.INVISIBLE);
        }
    }


    @Override
    public void onPasscodeEntered(String passcode) {
        PageRouter.jumpToSettingPasscodeConfirm(PasscodeSetActivity.this, passcode);
        finish();
    }
}
