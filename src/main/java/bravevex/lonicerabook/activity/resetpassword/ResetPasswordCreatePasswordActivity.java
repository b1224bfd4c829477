/*
 * Collects the verification code and a new password, validates both locally, then sends them with
 * the cached email in an UpdatePasswordRequest. Each field has a clear icon whose visibility
 * follows the field's text and focus. The OK button and the keyboard's Done action on the password
 * field both go through done(), so validation runs before any request is built. On success it
 * opens the success page and broadcasts the done action, which finishes the other reset-password
 * screens, then finishes itself. Known error codes map to their own toasts.
 */
package bravevex.lonicerabook.activity.resetpassword;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import bravevex.android.sdk.http.Transport;
import bravevex.lonicerabook.PageRouter;
import bravevex.lonicerabook.R;
import bravevex.lonicerabook.request.user.UpdatePasswordRequest;
import bravevex.lonicerabook.stat.StatManager;
import bravevex.lonicerabook.utils.DeviceUtils;
import bravevex.lonicerabook.utils.PatternUtils;

/**
 * 创建密码的界面
 */
public class ResetPasswordCreatePasswordActivity extends ResetPasswordBaseActivity {
    private EditText codeET;
    private EditText passwordET;
    private ImageView clearPasswordIV;
    private ImageView clearCodeIV;
    private Button okBtn;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.reset_password_create_password);
        initView();
    }

    /**
     * 初始化View
     */
    private void initView() {
        codeET = (EditText) findViewById(R.id.code_et);
        passwordET = (EditText) findViewById(R.id.password_et);
        clearPasswordIV = (ImageView) findViewById(R.id.clear_password_iv);
        clearCodeIV = (ImageView) findViewById(R.id.clear_code_iv);
        okBtn = (Button) findViewById(R.id.ok_btn);

        // Tints the clear icon black. Tapping it empties the field, and the text watcher then
        // hides the icon.
        clearPasswordIV.setColorFilter(Color.BLACK);
        clearPasswordIV.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                passwordET.setText(null);
            }
        });

        passwordET.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Uses the raw length, so a field holding only spaces still shows the icon. An
                // empty field hides it.
                if (s.length() <= 0) {
                    clearPasswordIV.setVisibility(View.GONE);
                } else {
                    clearPasswordIV.setVisibility(View.VISIBLE);
                }
            }
        });

        passwordET.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On gaining focus the icon appears only for non-blank trimmed text. On losing
                // focus it is hidden even if text remains.
                String password = passwordET.getText().toString().trim();
                if (hasFocus && !TextUtils.isEmpty(password)) {
                    clearPasswordIV.setVisibility(View.VISIBLE);
                } else {
                    clearPasswordIV.setVisibility(View.GONE);
                }
            }
        });

        clearCodeIV.setColorFilter(Color.BLACK);
        clearCodeIV.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                codeET.setText(null);
            }
        });

        codeET.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same rule as the password field: any character, even a space, shows the clear
                // icon.
                if (s.length() <= 0) {
                    clearCodeIV.setVisibility(View.GONE);
                } else {
                    clearCodeIV.setVisibility(View.VISIBLE);
                }
            }
        });

        codeET.setOnFocusChangeListener(new View.OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                String code = codeET.getText().toString().trim();
                if (hasFocus && !TextUtils.isEmpty(code)) {
                    clearCodeIV.setVisibility(View.VISIBLE);
                } else {
                    clearCodeIV.setVisibility(View.GONE);
                }
            }
        });

        passwordET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Only IME_ACTION_DONE submits. Returning false for other actions leaves them to
                // the default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    done();
                    return true;
                }
                return false;
            }
        });

        okBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                done();
            }
        });
    }

    /**
     * 提交创建的密码和确认创建密码的效验验证码
     */
    private void done() {
        // When a field fails validation nothing is sent and the keyboard stays up. checkAll has
        // already focused that field and shown a toast.
        if (checkAll()) {
            hideSoftInput();//隐藏软键盘
            String password = passwordET.getText().toString().trim();//密码
            String code = codeET.getText().toString().trim();//验证码
            // The email comes from the shared cache written by the get-code screen. It is null if
            // none was cached.
            updatePassword(getResetPasswordEmail(), password, code);
        }
    }

    /**
     * 更新密码
     *
     * @param email        邮箱名
     * @param newPassword  新密码
     * @param verifyCode   验证码
     */
    private void updatePassword(String email, String newPassword, String verifyCode) {
        UpdatePasswordRequest updatePassword = new UpdatePasswordRequest();
        updatePassword.setEmail(email);
        updatePassword.setNewPassword(newPassword);
        updatePassword.setVerifyCode(verifyCode);

        updatePassword.setResponseListener(updatePassword.new UIBravevexResponseListener(ResetPasswordCreatePasswordActivity.this) {

            @Override
            protected void finallyResponse() {
                // Closes the wait dialog opened just before Transport.send.
                hideWaitDialog();
            }

            @Override
            protected void onResponse(int resultCode, Void result) {
                // Example: resultCode 1007 passes the 200 and 1000 checks and shows the wrong-code
                // toast. Any code other than 200, 1000, 1007 or 1008 falls through to the generic
                // failure toast.
                if (resultCode == 200) {
                    PageRouter.jumpToResetPasswordSuccess(ResetPasswordCreatePasswordActivity.this);
                    // The done broadcast closes the earlier reset-password screens still open.
                    // finish() then closes this one directly.
                    sendBroadcast(new Intent("bravevex.lonicerabook.resetpassword.done"));//发送重置密码完成广播
                    finish();
                    return;
                }
                if (resultCode == 1000) {
                    toast(R.string.reset_password_error_unregistered);
                    return;
                }
                if (resultCode == 1007) {
                    toast(R.string.reset_password_verify_code_error);
                    return;
                }
                if (resultCode == 1008) {
                    toast(R.string.reset_password_verify_code_expired);
                    return;
                }
                toast(R.string.reset_password_create_failed);
            }

        });

        // The dialog is shown after the listener is attached and before sending, so
        // finallyResponse has a dialog to hide.
        showWaitDialog();
        Transport.send(updatePassword);

    }

    /**
     * 隐藏软键盘
     */
    private void hideSoftInput() {
        // Only a focused field has its keyboard hidden. If neither field has focus, nothing is
        // called.
        if (codeET.hasFocus()) {
            DeviceUtils.hideSoftInput(codeET);
        }
        if (passwordET.hasFocus()) {
            DeviceUtils.hideSoftInput(passwordET);
        }
    }

    /**
     * 效验密码和验证码是否合法
     */
    private boolean checkAll() {
        //验证码
        String code = codeET.getText().toString().trim();
        // The code is checked before the password. With both invalid, the user is sent to the code
        // field first.
        if (!PatternUtils.isVerifyCode(code)) {
            codeET.requestFocus();
            toast(R.string.reset_password_input_code_hint);
            return false;
        }

        //密码
        String password = passwordET.getText().toString().trim();
        // Both checks use trimmed text, the same values done() sends.
        if (!PatternUtils.isPassword(password)) {
            passwordET.requestFocus();
            toast(R.string.reset_password_input_password_hint);
            return false;
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause under the same page name.
        StatManager.onPageStart(ResetPasswordCreatePasswordActivity.this, getString(R.string.stat_reset_password_create_password));
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatManager.onPageEnd(ResetPasswordCreatePasswordActivity.this, getString(R.string.stat_reset_password_create_password));
    }

}
