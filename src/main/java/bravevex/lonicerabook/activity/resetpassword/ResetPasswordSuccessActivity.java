/*
 * Final reset-password screen. Its login button opens the login page with the email cached during
 * this reset, then closes this page. Page statistics start in onResume and end in onPause.
 */
package bravevex.lonicerabook.activity.resetpassword;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import bravevex.lonicerabook.PageRouter;
import bravevex.lonicerabook.R;
import bravevex.lonicerabook.stat.StatManager;

/***
 * 重置密码成功的界面
 */
public class ResetPasswordSuccessActivity extends ResetPasswordBaseActivity {

    private Button loginBtn;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.reset_password_success);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatManager.onPageStart(ResetPasswordSuccessActivity.this, getString(R.string.stat_reset_password_success));
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatManager.onPageEnd(ResetPasswordSuccessActivity.this, getString(R.string.stat_reset_password_success));
    }

    /**
     * 初始化控件
     */
    private void initView() {
        loginBtn = (Button) findViewById(R.id.login_btn);
        loginBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Passes the address cached in the shared reset preferences on to the login page,
                // reading it before finish() closes this screen.
                PageRouter.jumpToLogin(ResetPasswordSuccessActivity.this, getResetPasswordEmail());
                finish();
            }
        });

    }
}
