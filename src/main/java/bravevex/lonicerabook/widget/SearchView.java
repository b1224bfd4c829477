/*
 * Search bar inflated from R.layout.app_search, with a back icon, a keyword field and a clear icon
 * bound in the constructor. Every text change shows or hides the clear icon and reports the
 * trimmed keyword to OnKeywordChangedListener. The keyboard's search action with a non-empty
 * keyword hides the soft keyboard and reports the keyword to OnSearchListener. Both listeners are
 * optional and are read when an event happens, so they can be set at any time.
 */
package bravevex.lonicerabook.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import bravevex.lonicerabook.R;
import bravevex.lonicerabook.utils.DeviceUtils;

public class SearchView extends LinearLayout {
    private EditText keywordET;
    private ImageView backIV;
    private ImageView clearIV;

    private OnSearchListener onSearchListener;
    private OnKeywordChangedListener onKeywordChangedListener;

    public void setOnBackClickListener(OnClickListener l) {
        // Replaces the default do-nothing handler; backIV exists once the constructor has run.
        backIV.setOnClickListener(l);
    }

    public void setOnSearchListener(OnSearchListener onSearchListener) {
        this.onSearchListener = onSearchListener;
    }

    public void setOnKeywordChangedListener(OnKeywordChangedListener onKeywordChangedListener) {
        this.onKeywordChangedListener = onKeywordChangedListener;
    }

    public SearchView(Context context) {
        this(context, null);
    }

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The inflated layout is attached to this view, so initView can find its three children by
        // id.
        inflater.inflate(R.layout.app_search, this, true);
        initView();
    }

    private void initView() {
        keywordET = (EditText) findViewById(R.id.keyword_et);
        backIV = (ImageView) findViewById(R.id.back_iv);
        clearIV = (ImageView) findViewById(R.id.clear_iv);

        // 默认的返回点击不做任何处理，可由setOnBackClickListener替换
        backIV.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        keywordET.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Trimming makes text of only spaces count as empty: the clear icon hides and the
                // listener receives an empty keyword.
                String keyword = s.toString().trim();
                if (TextUtils.isEmpty(keyword)) {
                    clearIV.setVisibility(INVISIBLE);
                } else {
                    clearIV.setVisibility(VISIBLE);
                }

                if (onKeywordChangedListener != null) {
                    onKeywordChangedListener.onKeywordChanged(keyword);
                }
            }
        });

        keywordET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                String keyword = keywordET.getText().toString().trim();
                // 搜索事件
                if (actionId == EditorInfo.IME_ACTION_SEARCH && !TextUtils.isEmpty(keyword)) {
                    DeviceUtils.hideSoftInput(keywordET);

                    if (onSearchListener != null) {
                        onSearchListener.onSearch(keyword.trim());
                    }
                    return true;
                }
                return false;
            }
        });

        keywordET.setOnClickListener(new OnIntervalClickListener() {
            @Override
            public void onIntervalClick(View v) {
                // Tapping the field while it is empty reports the empty keyword again; with text
                // present nothing is reported.
                String keyword = keywordET.getText().toString().trim();
                if (TextUtils.isEmpty(keyword)) {
                    if (onKeywordChangedListener != null) {
                        onKeywordChangedListener.onKeywordChanged(keyword);
                    }
                }
            }
        });

        clearIV.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting the text fires afterTextChanged, which also reports an empty keyword to
                // the keyword listener.
                keywordET.setText(null);
                clearIV.setVisibility(INVISIBLE);
            }
        });
    }

    public void hideSoftInput() {
        DeviceUtils.hideSoftInput(keywordET);
    }

    public interface OnSearchListener {
        void onSearch(String keyword);
    }

    public interface OnKeywordChangedListener {
        void onKeywordChanged(String keyword);
    }
}
