/*
 * Shows all help questions grouped by tag, with one swipeable page per tag and a tab strip above
 * the pages. onCreate builds the tab strip and the pager, then load sends a GetQuestionsRequest. A
 * successful, non-empty reply goes to processQuestions, which rebuilds the shared tags list and
 * questionMap. refreshView then gives the pager a fresh adapter and redraws the tabs. Both
 * adapters read those two collections by position, so the order of tags sets both the tab order
 * and the page order, and the pager and tabs steer each other through page changes and tab clicks.
 */
package bravevex.lonicerabook.activity.help;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import bravevex.android.sdk.http.CacheStrategy;
import bravevex.android.sdk.http.Transport;
import bravevex.lonicerabook.R;
import bravevex.lonicerabook.activity.TitleActivity;
import bravevex.lonicerabook.bean.Question;
import bravevex.lonicerabook.request.question.GetQuestionsRequest;
import bravevex.lonicerabook.stat.StatManager;
import bravevex.lonicerabook.widget.TabIndicator;

/**
 * 帮助页：加载所有问题，按问题的标签分组，每个标签成为一个选项卡
 * 选项卡的内容通过列表来显示
 */
public class HelpActivity extends TitleActivity {

    private TabIndicator tab;
    private ViewPager pager;
    private TabAdapter tabAdapter;
    private PagerAdapter adapter;

    /**
     * Tag names in the order they are first seen; index i is both tab i and page i.
     */
    private List<String> tags = new ArrayList<>();
    /**
     * Maps each tag to the questions that carry it, so a question with several tags appears in
     * each of their lists.
     */
    private Map<String, ArrayList<Question>> questionMap = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.help);

        initView();
        load();
    }

    private void load() {
        GetQuestionsRequest req = new GetQuestionsRequest();
        req.setCacheManager(getCacheManager());
        req.setCacheStrategy(CacheStrategy.NETWORK_PRIOR);
        req.setResponseListener(req.new UIBravevexResponseListener(this) {
            @Override
            protected void finallyResponse() {
                hideWaitDialog();
            }

            @Override
            protected void onResponse(int resultCode, List<Question> result) {
                // A failed, null or empty reply leaves the current tabs untouched, so if the first
                // load fails the screen stays without tabs.
                if (resultCode == 200 && result != null && !result.isEmpty()) {
                    processQuestions(result);
                    refreshView();

                }

            }
        });

        showWaitDialog();
        Transport.send(req);
    }

    private void processQuestions(List<Question> questions) {
        if (questions == null || questions.isEmpty()) {
            return;
        }

        // Clearing first makes a repeated call rebuild the grouping instead of appending
        // duplicates to it.
        this.tags.clear();
        this.questionMap.clear();

        for (int i = 0; i < questions.size(); i++) {
            Question question = questions.get(i);
            // Tags are split on commas without trimming, so "a, b" yields the tags "a" and " b".
            // Example: question A with "x,y" and question B with "y" give tags [x, y], with x ->
            // [A] and y -> [A, B].
            String[] questionTags = question.tags.split(",");
            if (questionTags == null || questionTags.length <= 0) {
                continue;
            }

            for (int j = 0; j < questionTags.length; j++) {
                String questionTag = questionTags[j];
                // The contains check keeps each tag only once while preserving the order of first
                // appearance.
                if (!this.tags.contains(questionTag)) {
                    this.tags.add(questionTag);
                }

                ArrayList<Question> tagQuestions = questionMap.get(questionTag);
                if (tagQuestions == null) {
                    tagQuestions = new ArrayList<>();
                    questionMap.put(questionTag, tagQuestions);
                }

                tagQuestions.add(question);
            }
        }
    }

    private void refreshView() {
        // A new adapter is set rather than notifying the old one, so the pager asks again for the
        // count and the items built from the rebuilt collections.
        adapter = new HelpPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);
        tabAdapter.notifyDataSetChanged();
    }

    private void initView() {
        setTitle(R.string.com_help);
        setMoreEnabled(false);

        tab = (TabIndicator) findViewById(R.id.tab);
        tab.setUnderlineColor(Color.WHITE);
        tab.setUnderlineHeight(6);
        tabAdapter = new TabAdapter();
        tab.setAdapter(tabAdapter);

        pager = (ViewPager) findViewById(R.id.pager);
        // onPageSelected redraws the tabs so the highlight moves to the new page, and
        // onPageScrolled passes the page index and scroll fraction to the indicator while the user
        // swipes.
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                tabAdapter.notifyDataSetChanged();
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                tab.setCurrentTab(position, positionOffset);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

    }

    private class HelpPagerAdapter extends FragmentPagerAdapter {

        public HelpPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager treat every existing page as gone when the data
            // changes and create it again, so no page keeps a stale tag.
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            return tags.size();
        }

        @Override
        public Fragment getItem(int position) {
            // Called only when the fragment manager has no fragment for this position yet; a tag
            // with no list is turned into an empty list inside newInstance.
            return QuestionListFragment.newInstance(questionMap.get(tags.get(position)));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Reused fragments get the current questions of their tag
            QuestionListFragment f = (QuestionListFragment) super.instantiateItem(container, position);
            // FragmentPagerAdapter finds existing fragments by position, so after a reload the
            // fragment at position 0 may have been built for a different tag. updateArguments
            // swaps in the list of the tag now at that position.
            f.updateArguments(questionMap.get(tags.get(position)));
            return f;
        }
    }

    private class TabAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return tags.size();
        }

        @Override
        public Object getItem(int position) {
            return tags.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // A new view is inflated on every call instead of reusing convertView, so each redraw
            // recomputes the text, color and click handler.
            View v = LayoutInflater.from(getApplicationContext()).inflate(R.layout.help_tab_item, null);
            TextView tabTV = (TextView) v.findViewById(R.id.tab_tv);
            String tab = tags.get(position);
            tabTV.setText(tab);
            // The tab matching the pager's current page gets the light color and all others get
            // the dark one; onPageSelected triggers this recolor.
            if (position == pager.getCurrentItem()) {
                tabTV.setTextColor(getResources().getColor(R.color.home_tab_font_color_light));
            } else {
                tabTV.setTextColor(getResources().getColor(R.color.home_tab_font_color_dark));
            }

            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(position);
                }
            });

            return v;

        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The page start here and the page end in onPause use the same name, so each visible
        // stretch is recorded as one page view.
        StatManager.onPageStart(this, getString(R.string.stat_help));
    }

    @Override
    protected void onPause() {
        super.onPause();

        StatManager.onPageEnd(this, getString(R.string.stat_help));
    }
}
