/*
 * Page shown after a verification code was sent. It has an explanatory text with two tappable
 * phrases and a button that moves on to entering the code and a new password. getNote joins six
 * string resources, then colours and links the second and fourth segments. The first link finishes
 * this page. The second opens a mail chooser addressed to the support address from resources. Page
 * statistics start in onResume and end in onPause.
 */
package bravevex.lonicerabook.activity.resetpassword;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import bravevex.lonicerabook.PageRouter;
import bravevex.lonicerabook.R;
import bravevex.lonicerabook.stat.StatManager;
import bravevex.lonicerabook.utils.TextSpannableUtils;
import bravevex.lonicerabook.widget.NoColorClickSpan;

/**
 * 确认验证码的界面
 */
public class ResetPasswordConfirmCheckCodeActivity extends ResetPasswordBaseActivity {
    private TextView infoTV;
    private Button nextBtn;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.reset_password_confirm_check_code);
        initView();
    }

    /**
     * 初始化View
     */
    private void initView() {
        infoTV = (TextView) findViewById(R.id.info_tv);
        nextBtn = (Button) findViewById(R.id.next_btn);
        infoTV.setText(getNote());
        // Without LinkMovementMethod the click spans in the note would be drawn, but taps would
        // never reach them.
        infoTV.setMovementMethod(LinkMovementMethod.getInstance());

        nextBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                PageRouter.jumpToResetPasswordCreatePassword(ResetPasswordConfirmCheckCodeActivity.this);
            }
        });
    }


    /**
     * 重新获取验证码
     */
    private NoColorClickSpan sendEmailSpan = new NoColorClickSpan() {

        @Override
        public void onClick(View widget) {
            // Asking for a code again is done by closing this page, not by sending a request from
            // here.
            finish();
        }
    };
    /**
     * 联系客服
     */
    private NoColorClickSpan contactSpan = new NoColorClickSpan() {

        @Override
        public void onClick(View widget) {
            // The body is null, so sendEmail adds no EXTRA_TEXT.
            sendEmail(getString(R.string.setting_about_contact_email), getString(R.string.setting_about_contact_subject), null);
        }
    };

    /**
     * 注释说明
     */
    private SpannableString getNote() {

        String note1 = getString(R.string.reset_password_confirm_check_code_note1);
        String note2 = getString(R.string.reset_password_confirm_check_code_note2);
        String note3 = getString(R.string.reset_password_confirm_check_code_note3);
        String note4 = getString(R.string.reset_password_confirm_check_code_note4);
        String note5 = getString(R.string.reset_password_confirm_check_code_note5);
        String note6 = getString(R.string.reset_password_confirm_check_code_note6);

        // sendEmailSpan and contactSpan are field initializers, so they already exist when
        // onCreate calls initView and this method.
        SpannableString note = new SpannableString(new StringBuilder(note1).append(note2).append(note3).append(note4).append(note5).append(note6).toString());

        int clickColor = getResources().getColor(R.color.reset_password_click_text);

        TextSpannableUtils.setTextColor(note, note1.length(), note2.length(), clickColor);
        TextSpannableUtils.setClickable(note, note1.length(), note2.length(), sendEmailSpan);

        // Offsets come from segment lengths in the joined text. note2 starts at note1.length(),
        // and note4 starts at the sum of the first three lengths. Example: lengths 10, 4 and 6 put
        // note2 at offset 10 and note4 at offset 20.
        TextSpannableUtils.setTextColor(note, note1.length() + note2.length() + note3.length(), note4.length(), clickColor);
        TextSpannableUtils.setClickable(note, note1.length() + note2.length() + note3.length(), note4.length(), contactSpan);

        return note;
    }


    /**
     * 发送邮件
     *
     * @param email   收件人
     * @param subject 主题
     * @param body    正文
     */
    public void sendEmail(String email, String subject, String body) {
        Intent i = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + email));
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
        i.putExtra(Intent.EXTRA_SUBJECT, subject);
        // A null or empty body is left out, so the mail opens with only the recipient and subject.
        if (!TextUtils.isEmpty(body)) {
            i.putExtra(Intent.EXTRA_TEXT, body);
        }

        // A chooser lets the user pick the mail app. The recipient is given both in the mailto URI
        // and in EXTRA_EMAIL.
        startActivity(Intent.createChooser(i, getString(R.string.setting_about_contact)));
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause, so each visible period is recorded under the same page
        // name.
        StatManager.onPageStart(ResetPasswordConfirmCheckCodeActivity.this, getString(R.string.stat_reset_password_confirm_check_code));
    }


    @Override
    protected void onPause() {
        super.onPause();
        StatManager.onPageEnd(ResetPasswordConfirmCheckCodeActivity.this, getString(R.string.stat_reset_password_confirm_check_code));
    }

}
