/*
 * First reset-password screen. It takes an email, validates it, caches it and asks the server to
 * send a verification code, then opens the confirm-code page. On creation it clears the reset
 * cache and stores the intent's "email" extra, which initView uses to prefill the field. While
 * resumed, a soft-keyboard listener on the root layout hides the info text when the keyboard shows
 * and restores it when it hides. The Next keyboard action and the OK button both submit through
 * done().
 */
package bravevex.lonicerabook.activity.resetpassword;

import android.content.Intent;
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

import bravevex.android.sdk.http.Transport;
import bravevex.lonicerabook.PageRouter;
import bravevex.lonicerabook.R;
import bravevex.lonicerabook.request.user.SendVerifyCodeRequest;
import bravevex.lonicerabook.stat.StatManager;
import bravevex.lonicerabook.utils.DeviceUtils;
import bravevex.lonicerabook.utils.PatternUtils;
import bravevex.lonicerabook.utils.ViewUtils;
import bravevex.lonicerabook.widget.ime.KeyboardRecognizableLinearLayout;

/**
 * 获取验证码的界面
 */
public class ResetPasswordGetCheckCodeActivity extends ResetPasswordBaseActivity {

    private KeyboardRecognizableLinearLayout rootLL;
    private TextView infoTV;
    private ImageView clearIV;
    private EditText emailET;
    private Button okBtn;


    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.reset_password_get_check_code);
        // Clearing first drops an email left from an earlier attempt, so the field is prefilled
        // only from this intent.
        clearResetPasswordCache();
        // initData must run before initView, because initView reads the cached email to fill the
        // field.
        initData();
        initView();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        String email = getIntent().getStringExtra("email");
        // A missing extra gives null, and putting null into SharedPreferences removes the key, so
        // the cache then holds no email.
        setResetPasswordEmail(email);
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the new intent, so initData reads its extra. Only the
        // cache is updated here; the field already on screen is not refilled.
        setIntent(intent);
        initData();
    }

    /**
     * 初始化View
     */
    private void initView() {
        rootLL = (KeyboardRecognizableLinearLayout) findViewById(R.id.root_ll);
        infoTV = (TextView) findViewById(R.id.info_tv);
        clearIV = (ImageView) findViewById(R.id.clear_iv);
        emailET = (EditText) findViewById(R.id.email_et);
        okBtn = (Button) findViewById(R.id.ok_btn);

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
                // Any character, even a space, shows the clear icon. An empty field hides it.
                if (s.length() <= 0) {
                    clearIV.setVisibility(View.GONE);
                } else {
                    clearIV.setVisibility(View.VISIBLE);
                }
            }
        });


        emailET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Only IME_ACTION_NEXT submits. Other actions return false and get the default
                // handling.
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    done();
                    return true;
                }
                return false;
            }
        });

        ViewUtils.safeSetEditText(emailET, getResetPasswordEmail());//回填email

        okBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                done();
            }
        });

    }


    /**
     * 验证输入的邮箱是否有效
     */
    private boolean checkEmail() {
        String email = emailET.getText().toString().trim();
        // Validation runs on trimmed text, so surrounding spaces do not fail it.
        if (PatternUtils.isEmail(email)) {
            return true;
        }
        return false;
    }


    /**
     * 提交，获取验证码...
     */
    private void done() {
        if (!checkEmail()) {
            toast(R.string.reset_password_input_email_hint);
            return;
        }

        String email = emailET.getText().toString().trim();
        // The validated email is cached before the request, so later screens read this same
        // address from the shared preferences file.
        setResetPasswordEmail(email);
        sendVerifyCode(email);
    }

    /**
     * 请求服务器获取验证码
     */
    private void sendVerifyCode(String email) {

        SendVerifyCodeRequest req = new SendVerifyCodeRequest();
        req.setEmail(email);

        req.setResponseListener(req.new UIBravevexResponseListener(ResetPasswordGetCheckCodeActivity.this) {

            @Override
            protected void onResponse(int resultCode, Void result) {
                // On 200 the keyboard listener is removed before the keyboard is hidden, so hiding
                // it no longer toggles the info text while the next page opens. onResume sets the
                // listener again if the user returns.
                if (resultCode == 200) {
                    rootLL.setOnSoftKeyboardListener(null);
                    DeviceUtils.hideSoftInput(emailET);
                    PageRouter.jumpToResetPasswordConfirmCheckCode(ResetPasswordGetCheckCodeActivity.this);
                    return;
                }
                // 1000 and 1003 get their own toasts. Any other code besides 200 shows the generic
                // send-failure toast.
                if (resultCode == 1000) {
                    toast(R.string.reset_password_error_unregistered);
                    return;
                }
                if (resultCode == 1003) {
                    toast(R.string.reset_password_erro_deleted);
                    return;
                }
                toast(R.string.reset_password_error_send_failed);
            }

            @Override
            protected void finallyResponse() {
                // Closes the progress dialog opened just before Transport.send.
                hideProgressDialog();
            }
        });
        showProgressDialog(R.string.reset_password_sending);
        Transport.send(req);

    }

    @Override
    protected void onResume() {
        super.onResume();
        StatManager.onPageStart(ResetPasswordGetCheckCodeActivity.this, getString(R.string.stat_reset_password_get_check_code));
        // Set on every resume, which restores the listener after a successful send removed it.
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
        // Makes the info text visible on each resume, since it may have been left hidden when the
        // listener was removed.
        infoTV.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatManager.onPageEnd(ResetPasswordGetCheckCodeActivity.this, getString(R.string.stat_reset_password_get_check_code));
    }

}
