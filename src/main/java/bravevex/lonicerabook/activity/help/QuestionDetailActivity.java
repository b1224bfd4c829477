/*
 * Shows the title and content of one Question passed in the "question" intent extra, and records
 * the screen under that question's title for statistics. The extra is read in onCreate before the
 * views are filled, and onResume and onPause reuse it.
 */
package bravevex.lonicerabook.activity.help;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import bravevex.lonicerabook.R;
import bravevex.lonicerabook.activity.TitleActivity;
import bravevex.lonicerabook.bean.Question;
import bravevex.lonicerabook.stat.StatManager;

public class QuestionDetailActivity extends TitleActivity {

    private Question question;

    private TextView titleTV;
    private TextView contentTV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.question_detail);

        initData();
        initView();
    }

    private void initData() {
        question = (Question) getIntent().getSerializableExtra("question");
    }

    private void initView() {
        setTitle(R.string.com_help);
        setMoreEnabled(false);

        titleTV = (TextView) findViewById(R.id.question_title_tv);
        contentTV = (TextView) findViewById(R.id.question_content_tv);

        // An empty or null title or content is skipped, leaving the text defined in the layout.
        if (!TextUtils.isEmpty(question.title)) {
            titleTV.setText(question.title);
        }
        if (!TextUtils.isEmpty(question.content)) {
            contentTV.setText(question.content);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The question title is used as the page name, so each question is counted as its own
        // page; onPause closes it with the same name.
        StatManager.onPageStart(this, question.title);
    }

    @Override
    protected void onPause() {
        super.onPause();

        StatManager.onPageEnd(this, question.title);
    }
}
