/*
 * Base for the signup screens, so that each screen can be closed from elsewhere and can share what
 * the user typed. On creation it registers two broadcast receivers, and either one finishes the
 * activity when its signup cancel or signup done action arrives. They are unregistered in
 * onDestroy. The email and password entered on separate screens are kept in one private
 * SharedPreferences file, so later screens and the submit step can read them back. A helper fills
 * an EditText and moves the cursor to the end.
 */
package bravevex.lonicerabook.activity.signup;

import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import bravevex.lonicerabook.activity.BaseActivity;
import bravevex.lonicerabook.receiver.SignupCancelReceiver;
import bravevex.lonicerabook.receiver.SignupDoneReceiver;
import bravevex.lonicerabook.utils.Callable;

public class SignupBaseActivity extends BaseActivity {

    /**
     * Name of the preferences file that every signup subclass reads and writes, so values set on
     * one screen are visible on the next.
     */
    static final String SIGNUP_PREFS_NAME = "lonicera.signup";
    private SignupCancelReceiver cancelReceiver;
    private SignupDoneReceiver doneReceiver;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each open signup screen registers its own pair of receivers, so a single broadcast
        // finishes every signup screen still in the stack at once.
        registerCancelReceiver();
        registerDoneReceiver();
    }

    private void registerCancelReceiver() {
        cancelReceiver = new SignupCancelReceiver();
        cancelReceiver.setCallable(new Callable<Void>() {

            @Override
            public void call(Void data) {
                finish();
            }
        });
        // The action string must match exactly what senders use; a mismatch means the screen is
        // never closed by the broadcast.
        registerReceiver(cancelReceiver, new IntentFilter("bravevex.lonicerabook.signup.cancel"));
    }

    private void registerDoneReceiver() {
        doneReceiver = new SignupDoneReceiver();
        doneReceiver.setCallable(new Callable<Void>() {

            @Override
            public void call(Void data) {
                finish();
            }
        });
        // SignupSubmitActivity sends this action after a successful registration.
        registerReceiver(doneReceiver, new IntentFilter("bravevex.lonicerabook.signup.done"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both receivers are assigned in onCreate; the null checks keep unregisterReceiver from
        // ever being handed a null receiver.
        if (cancelReceiver != null) {
            unregisterReceiver(cancelReceiver);
        }
        if (doneReceiver != null) {
            unregisterReceiver(doneReceiver);
        }
    }

    private SharedPreferences getSignupCache() {
        return getSharedPreferences(SIGNUP_PREFS_NAME, Context.MODE_PRIVATE);
    }

    public void setSignupEmail(String email) {
        SharedPreferences.Editor editor = getSignupCache().edit();
        editor.putString("email", email);
        // commit writes synchronously, so the stored value is in place before the next screen
        // starts and reads it.
        editor.commit();
    }

    public void setSignupPassword(String password) {
        SharedPreferences.Editor editor = getSignupCache().edit();
        editor.putString("password", password);
        editor.commit();
    }

    public String getSignupEmail() {
        // Returns null when nothing was stored yet, for example on a first visit; safeSetEditText
        // accepts that null.
        return getSignupCache().getString("email", null);
    }

    public String getSignupPassword() {
        return getSignupCache().getString("password", null);
    }

    public void clearSignupCache() {
        // Removes both the email and password keys in one edit; called after a successful
        // registration.
        getSignupCache().edit().clear().commit();
    }

    public void safeSetEditText(EditText et, String text) {
        et.setText(text);
        if (!TextUtils.isEmpty(text)) {
            try {
                et.setSelection(text.length());
            } catch (Exception e) {
                // do nothing
            }
        }
    }

}
