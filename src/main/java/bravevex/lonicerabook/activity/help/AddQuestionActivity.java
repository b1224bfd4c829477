/*
 * Edits or creates a help question through a form of three text fields. onCreate reads an optional
 * serialized Question from the "question" intent extra and then builds the view. If a question is
 * present, the fields are prefilled and the save action sends an UpdateQuestionRequest with its
 * id. If it is absent, the save action sends an AddQuestionRequest instead. Both paths show a wait
 * dialog before sending, hide it when the response finishes, and close the screen only on result
 * code 200.
 */
package bravevex.lonicerabook.activity.help;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import bravevex.android.sdk.http.Transport;
import bravevex.lonicerabook.R;
import bravevex.lonicerabook.activity.TitleActivity;
import bravevex.lonicerabook.bean.Question;
import bravevex.lonicerabook.request.question.AddQuestionRequest;
import bravevex.lonicerabook.request.question.UpdateQuestionRequest;
import bravevex.lonicerabook.utils.DensityUtil;
import bravevex.lonicerabook.utils.ViewUtils;

public class AddQuestionActivity extends TitleActivity {

    /**
     * Null when the screen is opened without a "question" extra; this one value is the switch
     * between create mode and update mode.
     */
    private Question question;
    private EditText nameET;
    private EditText tagsET;
    private EditText contentET;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.help_add_question);

        // initData must run first because initView reads question to decide whether to prefill the
        // fields.
        initData();
        initView();

    }

    private void initData() {
        question = (Question) getIntent().getSerializableExtra("question");
    }

    private void initView() {
        setTitle("添加问题");
        setMoreEnabled(false);

        ImageView doneIV = addAction(R.drawable.ic_done_white_24dp, 0, null, getString(R.string.com_save));
        // Horizontal padding of 16 dp is converted to pixels for the current screen density.
        doneIV.setPadding(DensityUtil.dip2px(this, 16), 0, DensityUtil.dip2px(this, 16), 0);
        doneIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An existing question is edited, otherwise a new one is created
                if (question != null) {
                    update();
                    return;
                }

                add();
            }
        });

        nameET = (EditText) findViewById(R.id.name_et);
        tagsET = (EditText) findViewById(R.id.tags_et);
        contentET = (EditText) findViewById(R.id.content_et);

        // Prefill happens only in edit mode; in create mode the fields keep their layout defaults.
        if (question != null) {
            ViewUtils.safeSetEditText(nameET, question.title);
            ViewUtils.safeSetEditText(tagsET, question.tags);
            ViewUtils.safeSetEditText(contentET, question.content);
        }
    }

    private void add() {
        AddQuestionRequest req = new AddQuestionRequest();
        // Each field is trimmed before sending, so "  abc " is sent as "abc", and a field left
        // blank is sent as an empty string.
        req.setTitle(nameET.getText().toString().trim());
        req.setTags(tagsET.getText().toString().trim());
        req.setContent(contentET.getText().toString().trim());
        req.setResponseListener(req.new UIBravevexResponseListener(this) {
            @Override
            protected void finallyResponse() {
                hideWaitDialog();
            }

            @Override
            protected void onResponse(int resultCode, Void result) {
                // Only 200 counts as success: the screen finishes and a success toast is shown.
                // Any other code keeps the form open with the user's input so they can try again.
                if (resultCode == 200) {
                    finish();
                    toast("添加成功");
                    return;
                }

                toast("添加出错");
            }
        });

        showWaitDialog();
        Transport.send(req);
    }

    private void update() {
        UpdateQuestionRequest req = new UpdateQuestionRequest();
        // The id ties the update to the question passed in, while title, tags and content are all
        // replaced by the current field text.
        req.setId(question.id);
        req.setTitle(nameET.getText().toString().trim());
        req.setTags(tagsET.getText().toString().trim());
        req.setContent(contentET.getText().toString().trim());
        req.setResponseListener(req.new UIBravevexResponseListener(this) {
            @Override
            protected void finallyResponse() {
                hideWaitDialog();
            }

            @Override
            protected void onResponse(int resultCode, Void result) {
                if (resultCode == 200) {
                    finish();
                    toast("更新成功");
                    return;
                }

                toast("更新出错");
            }
        });

        showWaitDialog();
        Transport.send(req);
    }
}
