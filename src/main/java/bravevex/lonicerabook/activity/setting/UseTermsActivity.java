/*
 * Shows the terms of service page by reading the use_terms.txt asset as UTF-8 and rendering it as
 * HTML in a text view. Page start and end are reported to StatManager on resume and pause.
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
 * 服务条款页面
 * 
 * 
 */
public class UseTermsActivity extends TitleActivity {
	private TextView useTermsTV; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting_use_terms);
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatManager.onPageStart(this, getString(R.string.stat_setting_about_service_trems));
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatManager.onPageEnd(this, getString(R.string.stat_setting_about_service_trems));
	}

	private void initView() {
		setTitle(R.string.setting_about_service_terms);
		setMoreEnabled(false);
		
		useTermsTV = (TextView) findViewById(R.id.use_terms_tv);
		try {
			useTermsTV.setText(Html.fromHtml(getUseTermsText()));
		} catch (IOException e) {
			// A read failure is rethrown as an unchecked InternalError, so the activity fails to
			// open rather than showing empty terms.
			throw new InternalError("Read use terms text error:" + e.getMessage());
		}
	}

	private String getUseTermsText() throws IOException {
		InputStream in = getAssets().open("use_terms.txt");
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, "utf-8"));
		StringBuilder buffer = new StringBuilder();
		String line = null;
		// readLine strips line terminators and the lines are appended without a separator, so the
		// file's line breaks are lost and layout must come from HTML tags.
		while (true) {
			line = reader.readLine();
			if (line == null) {
				break;
			}
			buffer.append(line);
		}
		reader.close();
		return buffer.toString();
	}
}
