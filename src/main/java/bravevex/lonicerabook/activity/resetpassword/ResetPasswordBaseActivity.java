/*
 * Base for every reset-password screen. It keeps the email being reset in a private
 * SharedPreferences file that all subclasses share. It also registers a receiver that finishes the
 * screen when the "bravevex.lonicerabook.resetpassword.done" broadcast arrives. Subclasses call
 * super.onCreate first, so the receiver is registered before their own setup runs, and it stays
 * registered until onDestroy.
 */
package bravevex.lonicerabook.activity.resetpassword;

import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;

import bravevex.lonicerabook.activity.BaseActivity;
import bravevex.lonicerabook.receiver.ResetPassowrdDoneReceiver;
import bravevex.lonicerabook.utils.Callable;

/**
 * 重置密码基类
 */
public class ResetPasswordBaseActivity extends BaseActivity {
    /**
     * Name of the preferences file. Every subclass reads and writes this same file, so an email
     * cached on one screen is visible on the next.
     */
    static final String RESETPASSWORD_PREFS_NAME = "lonicera.resetpassword";

    private ResetPassowrdDoneReceiver doneReceiver;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        registerDoneReceiver();
    }

    /**
     * 注册重置密码事件接收器
     */
    private void registerDoneReceiver() {
        doneReceiver = new ResetPassowrdDoneReceiver();
        doneReceiver.setCallable(new Callable<Void>() {
            @Override
            public void call(Void param) {
                // Finishing on the done broadcast closes the reset-password screens still open
                // once a reset succeeds.
                ResetPasswordBaseActivity.this.finish();
            }
        });
        IntentFilter intentFilter = new IntentFilter("bravevex.lonicerabook.resetpassword.done");
        registerReceiver(doneReceiver, intentFilter);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Skips unregistering when the receiver was never created.
        if (doneReceiver != null) {
            unregisterReceiver(doneReceiver);
        }
    }


    /**
     * 获取重置密码缓存的sp
     */
    private SharedPreferences getResetPasswordCache() {
        return getSharedPreferences(RESETPASSWORD_PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 设置重置密码的邮箱地址
     */
    public void setResetPasswordEmail(String email) {
        SharedPreferences.Editor editor = getResetPasswordCache().edit();
        editor.putString("email", email);
        editor.commit();
    }

    /**
     * 获取重置密码的邮箱地址
     */
    public String getResetPasswordEmail() {
        // Returns null when no email has been cached.
        return getResetPasswordCache().getString("email", null);
    }

    /**
     * 清除重置密码缓存
     */
    public void clearResetPasswordCache() {
        getResetPasswordCache().edit().clear().commit();
    }

}
