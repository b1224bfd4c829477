/*
 * Email and password sign-in screen. The fields are prefilled from intent extras, or from the last
 * login email when no email extra is given; helper icons show and hide themselves as the text and
 * focus change. The login button or the keyboard's done action calls done, which validates the
 * input through checkAll and then sends a LoginRequest. A successful response stores the user,
 * broadcasts a login action and opens the init page; other result codes show a toast or a dialog
 * that offers sign-up. The same broadcast action, caught by a receiver registered in onCreate,
 * closes this screen, and onDestroy unregisters that receiver.
 */
package bravevex.lonicerabook.activity.login;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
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
import bravevex.lonicerabook.activity.BaseActivity;
import bravevex.lonicerabook.bean.User;
import bravevex.lonicerabook.receiver.LoginReceiver;
import bravevex.lonicerabook.request.user.LoginRequest;
import bravevex.lonicerabook.stat.StatManager;
import bravevex.lonicerabook.utils.DeviceUtils;
import bravevex.lonicerabook.utils.PatternUtils;
import bravevex.lonicerabook.utils.ViewUtils;
import bravevex.lonicerabook.widget.ConfirmDialog;

/**
 * 登录界面
 *
 */
public class LoginActivity extends BaseActivity {
    //邮箱
    private EditText emailET;
    //密码
    private EditText passwordET;
    //清除图标
    private ImageView clearIV;
    //显示/隐藏密码
    private TextView showTV;
    //登录按钮
    private Button loginBtn;
    //忘记密码
    private TextView forgotTV;
    //注册按钮
    private TextView signupTV;

    //邮箱密码
    private String email;
    private String password;

    //登录失败提示对话框
    private ConfirmDialog loginFailedDialog;

    //是否显示密码
    private boolean isShowPassword = false;

    //登录广播接收器
    private LoginReceiver loginReceiver;

    /**
     * 创建活动事件
     * @param savedInstanceState 状态保持
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The receiver is registered before anything else, so a login broadcast finishes this
        // screen. That includes the broadcast this screen sends itself after a successful login.
        registerLoginReceiver();

        setContentView(R.layout.login);

        // initData must run before initView, because initView writes the email and password fields
        // into the edit texts.
        initData();
        initView();
    }

    /**
     * 初始化数据，包括邮箱和密码
     */
    private void initData() {
        Intent intent = getIntent();
        email = intent.getStringExtra("email");
        password = intent.getStringExtra("password");
        // Only the email falls back to the saved last login email. The password comes solely from
        // the intent and may stay null.
        if (TextUtils.isEmpty(email)) {
            email = getAppPrefsManager().getLastLoginEmail();
        }
    }

    /**
     * 初始化新的意图事件
     *
     * @param intent 意图
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // initData reads getIntent, so the new intent has to be stored first; otherwise the old
        // extras would be reloaded.
        setIntent(intent);
        initData();
        // The views already exist by this point, so the newly loaded values are written straight
        // into them.
        ViewUtils.safeSetEditText(emailET, email);
        ViewUtils.safeSetEditText(passwordET, password);
    }

    /**
     * 初始化界面
     */
    private void initView() {
        setSupportSwipeBack(false);

        emailET = (EditText) findViewById(R.id.email_et);
        passwordET = (EditText) findViewById(R.id.password_et);
        clearIV = (ImageView) findViewById(R.id.clear_iv);
        showTV = (TextView) findViewById(R.id.show_tv);
        loginBtn = (Button) findViewById(R.id.login_btn);
        forgotTV = (TextView) findViewById(R.id.forgot_tv);
        signupTV = (TextView) findViewById(R.id.signup_tv);

        //清除图标设置颜色
        clearIV.setColorFilter(Color.BLACK);
        //设置点击清除时，清空邮箱地址文本框
        clearIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emailET.setText(null);
            }
        });
        //文本变化事件，如果长度为0，清除图标设置为不可见，否则为可见
        emailET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear icon is hidden whenever the email is empty and shown as soon as it
                // holds any character, spaces included.
                if (s.length() <= 0) {
                    clearIV.setVisibility(View.GONE);
                } else {
                    clearIV.setVisibility(View.VISIBLE);
                }
            }
        });
        //焦点变化事件，如果获取焦点，且邮箱地址不为空，那么清除图标可见，否则不可见
        emailET.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On focus the text is trimmed, so an email of only spaces keeps the clear icon
                // hidden.
                String text = emailET.getText().toString().trim();
                if (hasFocus && !TextUtils.isEmpty(text)) {
                    clearIV.setVisibility(View.VISIBLE);
                } else {
                    clearIV.setVisibility(View.GONE);
                }
            }
        });
        //显示密码图标点击事件，如果是显示密码，则修改隐藏选项，否则显示
        showTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips isShowPassword. The label names the action the next tap will
                // perform: "hide" while the password is visible, "show" while it is masked.
                if (isShowPassword) {
                    isShowPassword = false;
                    showTV.setText(getString(R.string.com_show));
                    passwordET.setTransformationMethod(PasswordTransformationMethod.getInstance());
                } else {
                    isShowPassword = true;
                    showTV.setText(getString(R.string.com_hide));
                    passwordET.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }

                // Changing the transformation method can reset the cursor, so it is moved to the
                // position equal to the trimmed text's length. Any exception from setSelection is
                // ignored.
                String text = passwordET.getText().toString().trim();
                if (!TextUtils.isEmpty(text)) {
                    try {
                        passwordET.setSelection(text.length());
                    } catch (Exception e) {

                    }
                }
            }
        });
        //文本变化事件，如果长度为0，那么显示隐藏选项值设置为gone，否则显示为可见
        passwordET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The show/hide label appears only while the password field holds text, in the
                // same way as the email's clear icon.
                if (s.length() <= 0) {
                    showTV.setVisibility(View.GONE);
                } else {
                    showTV.setVisibility(View.VISIBLE);
                }
            }
        });
        //焦点变化事件，如果获取焦点，且密码不为空，那么显示隐藏选项值为可见，否则为gone
        passwordET.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                String text = passwordET.getText().toString().trim();
                if (hasFocus && !TextUtils.isEmpty(text)) {
                    showTV.setVisibility(View.VISIBLE);
                } else {
                    showTV.setVisibility(View.GONE);
                }
            }
        });
        //点击密码框的完成按钮，执行done方法，执行登录
        passwordET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only IME_ACTION_DONE is consumed by returning true. Any other action returns
                // false and keeps its default handling.
                boolean result = false;

                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    done();
                    result = true;
                }

                return result;
            }
        });
        //登录按钮点击事件
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                done();
            }
        });
        //忘记密码点击事件，跳转到重置密码
        forgotTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftInput();

                // The typed email, trimmed and possibly empty, is passed on so the reset page can
                // start with it.
                String email = emailET.getText().toString().trim();
                PageRouter.jumpToResetPasswordGetCheckCode(LoginActivity.this, email);
            }
        });
        //注册按钮点击事件，跳转注册
        signupTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftInput();

                // Sign-up from this link starts with no email or password, unlike the failed-login
                // dialog, which passes both.
                PageRouter.jumpToSignupGreet(LoginActivity.this, null, null);
            }
        });

        //设置邮箱和密码输入框的值
        ViewUtils.safeSetEditText(emailET, email);
        ViewUtils.safeSetEditText(passwordET, password);
    }

    /**
     * 完成事件，如果检查所有合法，隐藏软键盘，同时登录
     */
    private void done() {
        // Nothing is sent unless both checks pass. The values are trimmed again here so the
        // request matches exactly what checkAll validated.
        if (checkAll()) {
            hideSoftInput();
            login(emailET.getText().toString().trim(), passwordET.getText().toString().trim());
        }
    }

    /**
     * 隐藏软键盘
     */
    private void hideSoftInput() {
        // The keyboard is hidden through whichever field currently has focus; when neither has
        // focus, nothing is done.
        if (emailET.hasFocus()) {
            DeviceUtils.hideSoftInput(emailET);
        }
        if (passwordET.hasFocus()) {
            DeviceUtils.hideSoftInput(passwordET);
        }
    }

    /**
     * 检查所有合法
     *
     * @return 是否合法
     */
    private boolean checkAll() {
        boolean result = false;

        // The email is checked first, and each failed check returns at once. So a bad email and a
        // bad password together only focus the email field and show its hint.
        String email = emailET.getText().toString().trim();
        if (!PatternUtils.isEmail(email)) {
            emailET.requestFocus();
            toast(R.string.login_input_email_hint);
            return result;
        }

        String password = passwordET.getText().toString().trim();
        if (!PatternUtils.isPassword(password)) {
            passwordET.requestFocus();
            toast(R.string.login_input_password_hint);
            return result;
        }

        // Reached only when both PatternUtils checks accept the trimmed values.
        return true;
    }

    /**
     * 登录操作
     *
     * @param email 邮箱
     * @param password 密码
     */
    private void login(String email, String password) {
        LoginRequest login = new LoginRequest();
        login.setEmail(email);
        login.setPassword(password);
        // The app's version code is sent along with the credentials.
        int versionCode = DeviceUtils.getVersionCode(getApplicationContext());
        login.setVersionCode(versionCode);
        login.setResponseListener(login.new UIBravevexResponseListener(this) {
            @Override
            protected void finallyResponse() {
                // This dismisses the progress dialog shown before the request was sent.
                hideProgressDialog();
            }

            @Override
            protected void onResponse(int resultCode, User result) {
                // Success requires both code 200 and a non-null user. A 200 response without a
                // user falls through to the generic failure toast.
                if (resultCode == 200 && result != null) {
                    // The user and their email are saved before anything else, so the next visit
                    // to this screen can prefill the email via initData.
                    getAppPrefsManager().setUser(result);
                    getAppPrefsManager().setLastLoginEmail(result.email);
                    StatManager.onEvent(getApplicationContext(), "1001", getString(R.string.stat_event_login));
                    // This action string is the same one every LoginActivity receiver listens for,
                    // so any other open login screen also closes.
                    sendBroadcast(new Intent("bravevex.lonicerabook.login"));
                    // On success the user is taken to the init page, where the data tasks are
                    // chained.
                    PageRouter.jumpToInit(LoginActivity.this, true);
                    finish();
                } else if (resultCode == 1000) {
                    showLoginFailedDialog();
                } else if (resultCode == 1001) {
                    toast(R.string.login_erro_user);
                } else if (resultCode == 1002) {
                    toast(R.string.login_erro_locked);
                } else if (resultCode == 1003) {
                    toast(R.string.login_erro_deleted);
                } else {
                    toast(R.string.login_erro_failed);
                }
            }
        });

        // The progress dialog is shown before the request is sent and is dismissed in
        // finallyResponse.
        showProgressDialog(R.string.login_logining_in);
        Transport.send(login);
    }

    /**
     * 显示登录失败对话框，提示注册
     */
    private void showLoginFailedDialog() {
        // The dialog is built only on the first failure and then reused, so its button and texts
        // are set up once.
        if (loginFailedDialog == null) {
            loginFailedDialog = new ConfirmDialog(this);
            loginFailedDialog.setTitle(R.string.login_failed);
            loginFailedDialog.setDoneButton(R.string.login_signup, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loginFailedDialog.dismiss();
                    // The fields are read when the button is tapped, not when the dialog is built,
                    // so sign-up receives the current email and password even when the dialog is
                    // reused.
                    String email = emailET.getText().toString().trim();
                    String password = passwordET.getText().toString().trim();
                    PageRouter.jumpToSignupGreet(LoginActivity.this, email, password);
                }
            });
            loginFailedDialog.setMessage(R.string.login_need_account);
        }

        loginFailedDialog.show();
    }

    /**
     * 登录的广播接收器注册
     */
    private void registerLoginReceiver() {
        loginReceiver = new LoginReceiver();
        loginReceiver.setUserLoginListener(new LoginReceiver.LoginListener() {
            @Override
            public void onUserLogin() {
                // Finishing here closes this screen when any login broadcast arrives.
                finish();
            }
        });
        // The filter uses the same action string that login sends on success.
        registerReceiver(loginReceiver, new IntentFilter("bravevex.lonicerabook.login"));
    }

    /**
     * 销毁活动事件，关闭广播器，关闭对话框
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The null checks cover the receiver and the dialog. The dialog exists only after a
        // code-1000 failure.
        if (loginReceiver != null) {
            unregisterReceiver(loginReceiver);
        }
        if (loginFailedDialog != null) {
            loginFailedDialog.dismiss();
        }
    }

    /**
     * 页面开始事件
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Each onResume page start is paired with the page end reported in onPause, under the same
        // label.
        StatManager.onPageStart(this, getString(R.string.stat_login));
    }

    /**
     * 页面结束事件
     */
    @Override
    protected void onPause() {
        super.onPause();
        StatManager.onPageEnd(this, getString(R.string.stat_login));
    }

}
