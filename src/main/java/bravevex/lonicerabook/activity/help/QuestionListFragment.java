/*
 * Lists the questions of one tag and opens a detail screen when one is tapped. newInstance stores
 * the list in the fragment arguments, onCreate copies it into data, and QuestionAdapter reads data
 * by position. updateArguments lets a pager reuse an existing fragment for a different list by
 * replacing both data and the stored argument. onRefresh then redraws the list from data.
 */
package bravevex.lonicerabook.activity.help;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import bravevex.lonicerabook.PageRouter;
import bravevex.lonicerabook.R;
import bravevex.lonicerabook.activity.BaseFragment;
import bravevex.lonicerabook.bean.Question;

public class QuestionListFragment extends BaseFragment {

    private ListView lv;
    private BaseAdapter adapter;
    /**
     * The only list the adapter reads; it is cleared and refilled in place, never replaced, so the
     * adapter always sees the current content.
     */
    private List<Question> data = new ArrayList<>();

    public static QuestionListFragment newInstance(ArrayList<Question> questions) {
        // Null becomes an empty list, so the bundle always holds a list and the page shows its
        // empty view.
        if (questions == null) {
            questions = new ArrayList<>();
        }

        QuestionListFragment fragment = new QuestionListFragment();

        Bundle b = new Bundle();
        b.putSerializable("questions", questions);

        fragment.setArguments(b);

        return fragment;
    }

    /**
     * Writing into the arguments bundle as well means a fragment recreated from its saved
     * arguments restores the new list, not the one it was first built with. data changes at once,
     * but the list only shows the change after the adapter is notified.
     */
    public void updateArguments(ArrayList<Question> questions) {
        if (questions == null) {
            questions = new ArrayList<>();
        }

        data.clear();
        data.addAll(questions);

        Bundle b = getArguments();
        if (b != null) {
            b.putSerializable("questions", questions);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle b = getArguments();
        if (b != null) {
            ArrayList<Question> questions = (ArrayList<Question>) b.getSerializable("questions");
            // An empty stored list leaves data untouched rather than clearing it.
            if (questions != null && !questions.isEmpty()) {
                data.clear();
                data.addAll(questions);
            }
        }
    }

    @Override
    public void initData() {
    }

    @Override
    public void onRefresh() {
        super.onRefresh();

        adapter.notifyDataSetChanged();
    }

    @Override
    public void initView() {
        lv = (ListView) findViewById(R.id.question_lv);
        // The empty view is shown in place of the list whenever data has no items.
        lv.setEmptyView(findViewById(R.id.empty_tv));

        adapter = new QuestionAdapter();
        lv.setAdapter(adapter);
    }

    @Override
    public int getLayoutId() {
        return R.layout.help_question_list_fragment;
    }

    private class QuestionAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v;
            // Recycled rows are reused, so the title and click handler are set again on every call
            // to keep a row from showing the previous question.
            if (convertView != null) {
                v = convertView;
            } else {
                v = LayoutInflater.from(getContext()).inflate(R.layout.question_list_item, null);
            }

            final Question question = data.get(position);
            TextView nameTV = (TextView) v.findViewById(R.id.name_tv);
            nameTV.setText(question.title);

            // The listener captures the question at this position, which PageRouter passes on to
            // the detail screen.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PageRouter.jumpToQuestionDetail(getActivity(), question);
                }
            });

            return v;
        }
    }

}
