/*
 * Shows the privacy terms by reading assets/privacy.txt as UTF-8, joining its lines and rendering
 * the result as HTML in privacy_tv. Page start and end go to StatManager in onResume and onPause,
 * so each visible stretch of the page is bracketed by a matching pair of calls.
 */
package bravevex.lonicerabook.activity.setting;

import android.os.Bundle;
import android.text.Html;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import bravevex.lonicerabook.R;
import bravevex.lonicerabook.activity.TitleActivity;
import bravevex.lonicerabook.stat.StatManager;

/**
 * 隐私条款
 */
public class PrivacyActivity extends TitleActivity {
    private TextView privacyTV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_privacy);

        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatManager.onPageStart(PrivacyActivity.this, getString(R.string.stat_setting_about_privacy));
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatManager.onPageEnd(PrivacyActivity.this, getString(R.string.stat_setting_about_privacy));
    }

    private void initView() {
        setTitle(R.string.setting_about_privacy);
        setMoreEnabled(false);

        privacyTV = (TextView) findViewById(R.id.privacy_tv);
        try {
            privacyTV.setText(Html.fromHtml(getPrivacyText()));
        } catch (IOException e) {
            // A read failure becomes an InternalError, an unchecked error that ends onCreate
            // rather than leaving an empty page.
            throw new InternalError("Read privacy text error:" + e.getMessage());
        }
    }

    private String getPrivacyText() throws IOException {
        InputStream in = getAssets().open("privacy.txt");
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, "utf-8"));
        StringBuilder buffer = new StringBuilder();
        // readLine drops line endings and nothing is added between lines, so breaks in the shown
        // text must come from HTML tags in the file; Html.fromHtml collapses plain newlines
        // anyway.
        while (true) {
            String line = reader.readLine();
            if (line == null)
                break;
            buffer.append(line);
        }
        reader.close();
        return buffer.toString();
    }
}
