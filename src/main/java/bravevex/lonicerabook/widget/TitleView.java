/*
 * Inflates a fixed title-bar layout into itself and offers setters that put listeners, text and
 * visibility onto its views. Screen-specific image buttons are appended to an inner row. The
 * background chosen with setActionBackgroundResource is kept so later actions can reuse it. The
 * bar colour goes through a setter that also stores it for the getter.
 */
package bravevex.lonicerabook.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import bravevex.lonicerabook.R;
import bravevex.lonicerabook.utils.DensityUtil;

/**
 * The title bar: back or drawer button, title, a loading spinner, the screen's own actions, then
 * add, refresh and more. Add and more show by default, refresh only when enabled.
 */
public class TitleView extends LinearLayout {
    private View backV;
    private ImageView slideIV;
    private TextView titleTV;
    private View loadingV;
    private LinearLayout actionsLL;
    private View addV;
    private View refreshV;
    private View moreV;
    /**
     * Holds the colour last applied, for getTitleBackgroundColor.
     */
    private int titleBackgroundColor;
    /**
     * Stays 0 until setActionBackgroundResource runs; addAction falls back to it when bgResId is
     * 0.
     */
    private int actionBackground;

    public TitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.app_title_view, this, true);
        backV = findViewById(R.id.back_iv);
        slideIV = (ImageView) findViewById(R.id.title_slide_iv);
        titleTV = (TextView) findViewById(R.id.title_text_tv);
        loadingV = findViewById(R.id.title_loading_pb);
        actionsLL = (LinearLayout) findViewById(R.id.title_actions_ll);
        addV = findViewById(R.id.title_add_tv);
        refreshV = findViewById(R.id.title_refresh_tv);
        moreV = findViewById(R.id.title_more_tv);
        // Goes through the setter so the stored colour and the real background start out equal.
        setTitleBackgroundColor(getResources().getColor(R.color.title_normal));
    }

    public void setOnBackClickListener(OnClickListener l) {
        backV.setOnClickListener(l);
    }

    public void setOnMoreClickListener(OnClickListener l) {
        moreV.setOnClickListener(l);
    }

    public void setOnAddClickListener(OnClickListener l) {
        addV.setOnClickListener(l);
    }

    public void setOnRefreshClickListener(OnClickListener l) {
        refreshV.setOnClickListener(l);
    }

    public void setOnSlideClickListener(OnClickListener l) {
        slideIV.setOnClickListener(l);
    }

    public void setTitleOnClickListener(OnClickListener l) {
        titleTV.setOnClickListener(l);
    }

    public void setTitle(String title) {
        titleTV.setText(title);
    }

    public void setTitle(int id) {
        titleTV.setText(id);
    }

    public String getTitleString() {
        return titleTV.getText().toString();
    }

    public void setAddEnabled(boolean enabled) {
        // GONE rather than INVISIBLE, so a hidden button leaves no gap in the bar.
        addV.setVisibility(enabled ? VISIBLE : GONE);
    }

    public void setRefreshEnabled(boolean enabled) {
        refreshV.setVisibility(enabled ? VISIBLE : GONE);
    }

    public void setMoreEnabled(boolean enabled) {
        moreV.setVisibility(enabled ? VISIBLE : GONE);
    }

    /**
     * A long press on add shows the hint.
     */
    public void setAddLongClickHint(final int stringId) {
        // Replaces any previous long-click listener on add.
        addV.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Toast.makeText(getContext(), stringId, Toast.LENGTH_SHORT).show();
                // Returning true consumes the press, so no click follows the long press.
                return true;
            }
        });
    }

    /**
     * true shows the drawer button in place of back.
     */
    public void setSlideMenu(boolean slide) {
        slideIV.setVisibility(slide ? VISIBLE : GONE);
        // Exactly one of the two buttons shows.
        backV.setVisibility(slide ? GONE : VISIBLE);
    }

    /**
     * Its layout params are LinearLayout.LayoutParams.
     */
    public ImageView getSlideView() {
        return slideIV;
    }

    public void showLoading() {
        loadingV.setVisibility(VISIBLE);
    }

    public void hideLoading() {
        loadingV.setVisibility(GONE);
    }

    /**
     * Adds an image button before add, refresh and more. bgResId 0 takes the current action
     * background; tag describes the button.
     */
    public ImageView addAction(int imgResId, int bgResId, OnClickListener l, String tag) {
        ImageView action = new ImageView(getContext());
        action.setImageResource(imgResId);
        // When both values are 0, the action gets setBackgroundResource(0), which leaves it with
        // no background.
        action.setBackgroundResource(bgResId != 0 ? bgResId : actionBackground);
        // 12 dp of padding on every side of the image.
        int padding = DensityUtil.dip2px(getContext(), 12);
        action.setPadding(padding, padding, padding, padding);
        action.setContentDescription(tag);
        action.setOnClickListener(l);
        // Each new action is appended after the earlier ones. LayoutParams here is LinearLayout's,
        // so the action takes the full bar height and the width of the image plus padding.
        actionsLL.addView(action, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return action;
    }

    public void setTitleBackgroundColor(int color) {
        titleBackgroundColor = color;
        setBackgroundColor(color);
    }

    public int getTitleBackgroundColor() {
        return titleBackgroundColor;
    }

    /**
     * Applies to every button of the bar, added actions included.
     */
    public void setActionBackgroundResource(int resId) {
        actionBackground = resId;
        // Hidden fixed buttons are included, so they match when they are shown later.
        View[] buttons = {backV, slideIV, addV, refreshV, moreV};
        for (View button : buttons) {
            button.setBackgroundResource(resId);
        }
        // Added actions are overwritten too, even those that were given their own bgResId.
        for (int i = 0; i < actionsLL.getChildCount(); i++) {
            actionsLL.getChildAt(i).setBackgroundResource(resId);
        }
    }
}
