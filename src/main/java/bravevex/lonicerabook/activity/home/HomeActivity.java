/*
 * Main screen with two swipeable pages, updates and overview, shown through a ViewPager and
 * mirrored by two tab labels with underline markers. The start page comes from the user
 * preference, and a "pageType" intent extra overrides it, both at creation and on later intents.
 * The field currentFragment is changed by tab clicks, swipes and intents, and it decides which
 * page gets overlay-scroll events. After creation a Handler runs a quiet version check and an
 * exchange-rate refresh after short delays, and onDestroy drops any that have not run yet.
 * onRefresh resets the title and passes the refresh on to whichever page fragments exist.
 */
package bravevex.lonicerabook.activity.home;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import bravevex.lonicerabook.PageRouter;
import bravevex.lonicerabook.R;
import bravevex.lonicerabook.activity.NavigationActivity;
import bravevex.lonicerabook.bean.ExchangeRate;
import bravevex.lonicerabook.bean.MainDefaultShowType;
import bravevex.lonicerabook.service.AutoSyncService;
import bravevex.lonicerabook.stat.StatManager;
import bravevex.lonicerabook.versionupdate.VersionUpdate;
import bravevex.lonicerabook.widget.OverlayScrollView;

/**
 * 主页面
 */
public class HomeActivity extends NavigationActivity implements OverlayScrollView.OnOverlayScrollListener {
    /**
     * These values are both pager positions and tab ids, so they must match the order in
     * HomePagerAdapter.getItem.
     */
    public static final int FRAGMENT_UPDATES = 0;
    public static final int FRAGMENT_OVERVIEW = 1;

    /**
     * Delays are in milliseconds, as postDelayed takes them, so the rate update runs before the
     * version check.
     */
    private static final int VERSION_CHECK_DELAY = 6000;
    private static final int UPDATE_RATE_DELAY = 3000;

    /**
     * Holds the delayed check and rate runnables until onDestroy removes them.
     */
    private Handler handler = new Handler();

    private TextView welcomeTV;
    private FloatingActionButton fab;

    private UpdatesFragment updatesFragment;
    private OverviewFragment overviewFragment;

    private TextView updatesTV;
    private View updatesMarker;
    private TextView overviewTV;
    private View overviewMarker;
    private HomePagerAdapter adapter;
    private ViewPager pager;
    /**
     * Overview is the start page when neither the preference nor the intent picks one.
     */
    private int currentFragment = FRAGMENT_OVERVIEW;

    private VersionUpdate versionUpdate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        versionUpdate = new VersionUpdate(this, true);
        setContentView(R.layout.home);
        initData();
        initView();
        // Both background tasks are posted with a delay rather than run during onCreate.
        checkUpdate();
        updateRate();
    }

    /**
     * 安静的检查更新
     */
    private void checkUpdate() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                versionUpdate.checkUpdate();
            }
        }, VERSION_CHECK_DELAY);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every permission result is also passed to versionUpdate.
        versionUpdate.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * 更新汇率表
     */
    private void updateRate() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The application context is passed, while the currency code is read from this
                // activity when the runnable fires.
                ExchangeRate.updateRate(getApplicationContext(), getBaseCurrencyCode());
            }
        }, UPDATE_RATE_DELAY);
    }

    private void initData() {
        MainDefaultShowType defaultPageType = getUserPrefsManager().getMainDefaultShowType();
        // Any other preference value leaves the current choice, overview by default.
        switch (defaultPageType) {
            case OVERVIEW:
                currentFragment = FRAGMENT_OVERVIEW;
                break;
            case UPDATE:
                currentFragment = FRAGMENT_UPDATES;
                break;
            default:
                break;
        }

        // -1 means the extra is absent. Any other value is taken as the page index as-is, and
        // setCurrentTab ignores values other than 0 and 1.
        int pageType = getIntent().getIntExtra("pageType", -1);
        if (pageType != -1) {
            currentFragment = pageType;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The same override applies to a running instance. Here pager already exists, so the tab
        // and page switch at once.
        int pageType = intent.getIntExtra("pageType", -1);
        if (pageType != -1) {
            currentFragment = pageType;
            setCurrentTab(currentFragment);
            pager.setCurrentItem(currentFragment, false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause, so the stat page is timed only while the screen is in
        // the foreground.
        StatManager.onPageStart(this, getString(R.string.stat_home));
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatManager.onPageEnd(this, getString(R.string.stat_home));
    }

    @Override
    public void onRefresh() {
        super.onRefresh();
        // Replaces the app name set in initView with the current account book's name.
        setTitle(getCurrentAccountBook().name);

        // Each page field is null until the pager has created that page, so a refresh only reaches
        // the pages that exist.
        if (overviewFragment != null) {
            overviewFragment.onRefresh();
        }

        if (updatesFragment != null) {
            updatesFragment.onRefresh();
        }
    }

    private void initView() {
        setAddEnabled(false);
        setSlideMenu(true);
        setTitle(R.string.app_name);
        setTitleOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PageRouter.jumpToAccountBookDetail(HomeActivity.this);
            }
        });
        setNavSelection(2);
        // The add-transaction menu entry is removed and an account-book entry is put at position
        // 0, so the menu and the title both open the account book detail.
        removeMenu(getString(R.string.app_add_transaction));
        addMenu(0, getString(R.string.app_account_book), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PageRouter.jumpToAccountBookDetail(HomeActivity.this);
            }
        });

        welcomeTV = (TextView) findViewById(R.id.welcome_tv);
        welcomeTV.setTypeface(getLanTing());

        fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PageRouter.jumpToCalculator(HomeActivity.this, null, 0, true);
            }
        });

        updatesTV = (TextView) findViewById(R.id.update_tv);
        updatesMarker = findViewById(R.id.update_marker);
        overviewTV = (TextView) findViewById(R.id.overview_tv);
        overviewMarker = findViewById(R.id.overview_marker);

        // Tab clicks switch pages without the scroll animation and record the new page for overlay
        // routing.
        updatesTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setCurrentTab(FRAGMENT_UPDATES);
                pager.setCurrentItem(FRAGMENT_UPDATES, false);
                currentFragment = FRAGMENT_UPDATES;
            }
        });

        overviewTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setCurrentTab(FRAGMENT_OVERVIEW);
                pager.setCurrentItem(FRAGMENT_OVERVIEW, false);
                currentFragment = FRAGMENT_OVERVIEW;
            }
        });

        pager = (ViewPager) findViewById(R.id.pager);
        adapter = new HomePagerAdapter(getSupportFragmentManager());
        pager.setAdapter(adapter);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Swipes keep currentFragment and the tab styling in step with the page shown.
                currentFragment = position;
                setCurrentTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Applies the start page worked out in initData once the pager has its adapter.
        setCurrentTab(currentFragment);
        pager.setCurrentItem(currentFragment, false);
    }

    /**
     * Highlights one tab and underlines it, and greys out the other. Positions other than the two
     * page constants change nothing.
     */
    private void setCurrentTab(int position) {
        switch (position) {
            case FRAGMENT_UPDATES:
                updatesTV.setTextColor(getResources().getColor(R.color.home_tab_font_color_light));
                updatesMarker.setVisibility(View.VISIBLE);
                overviewTV.setTextColor(getResources().getColor(R.color.home_tab_font_color_dark));
                overviewMarker.setVisibility(View.INVISIBLE);
                break;
            case FRAGMENT_OVERVIEW:
                updatesTV.setTextColor(getResources().getColor(R.color.home_tab_font_color_dark));
                updatesMarker.setVisibility(View.INVISIBLE);
                overviewTV.setTextColor(getResources().getColor(R.color.home_tab_font_color_light));
                overviewMarker.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }


    @Override
    public void onOverlayReached() {
        // The overlay event goes only to the page now shown, and it is dropped if that page's
        // fragment has not been created yet.
        switch (currentFragment) {
            case FRAGMENT_UPDATES:
                if (updatesFragment != null) {
                    updatesFragment.onOverlayReached();
                }
                break;
            case FRAGMENT_OVERVIEW:
                if (overviewFragment != null) {
                    overviewFragment.onOverlayReached();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passing null removes every pending runnable, so neither delayed task runs after the
        // activity is gone.
        handler.removeCallbacksAndMessages(null);
        if (versionUpdate != null) {
            versionUpdate.destroy();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the default back handling, AutoSyncService is started with the application
        // context.
        Intent autoSync = new Intent(getApplicationContext(), AutoSyncService.class);
        startService(autoSync);
    }

    private class HomePagerAdapter extends FragmentPagerAdapter {

        public HomePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case FRAGMENT_UPDATES:
                    return Fragment.instantiate(getApplicationContext(), UpdatesFragment.class.getName());
                case FRAGMENT_OVERVIEW:
                    return Fragment.instantiate(getApplicationContext(), OverviewFragment.class.getName());
                default:
                    throw new RuntimeException("undefine position:" + position);
            }
        }

        /**
         * Keeps the page fields, which stay null until the pager shows that page, on both new and
         * restored pages. Callers must null-check them.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object fragment = super.instantiateItem(container, position);
            if (fragment instanceof UpdatesFragment) {
                updatesFragment = (UpdatesFragment) fragment;
            } else if (fragment instanceof OverviewFragment) {
                overviewFragment = (OverviewFragment) fragment;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // Matches the two page constants. getItem throws for any larger position.
            return 2;
        }
    }
}
