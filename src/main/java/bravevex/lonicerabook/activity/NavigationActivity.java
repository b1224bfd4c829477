/*
 * Base activity that puts a left navigation drawer under the title bar and keeps the drawer header
 * and the account-book group in step with the login session and the cached user profile.
 * TitleActivity's setContentView calls initTitleView, which finds the DrawerLayout and
 * NavigationDrawer, makes the title-bar slide button toggle the drawer, and fills the drawer: the
 * account-book group at index 0, a divider, the page items, then settings, help and logout.
 * onRefresh calls refreshView to redraw the header and swap the group at index 0, and fetches the
 * profile when none is cached. Drawer clicks are wrapped so the drawer closes first, and the real
 * action runs from onDrawerClosed through the shared closeCall field.
 */
package bravevex.lonicerabook.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import bravevex.android.sdk.http.Transport;
import bravevex.lonicerabook.PageRouter;
import bravevex.lonicerabook.R;
import bravevex.lonicerabook.activity.account.AccountActivity;
import bravevex.lonicerabook.activity.budget.BudgetActivity;
import bravevex.lonicerabook.activity.cashflow.CashFlowActivity;
import bravevex.lonicerabook.activity.home.HomeActivity;
import bravevex.lonicerabook.activity.setting.LogoutDialogFragment;
import bravevex.lonicerabook.activity.summary.SummaryActivity;
import bravevex.lonicerabook.activity.trends.TrendsActivity;
import bravevex.lonicerabook.bean.UserProfile;
import bravevex.lonicerabook.db.accountbook.AccountBook;
import bravevex.lonicerabook.db.accountbook.AccountBookDao;
import bravevex.lonicerabook.request.userprofile.GetUserProfileRequest;
import bravevex.lonicerabook.utils.Callable;
import bravevex.lonicerabook.utils.DeviceUtils;
import bravevex.lonicerabook.widget.NavigationDrawer;
import bravevex.lonicerabook.widget.OnIntervalClickListener;

/**
 * 抽屉式支持基类：
 * 实现左则抽屉布局定义
 *
 */
public class NavigationActivity extends TitleActivity {


    /**
     * 退出确认对话框
     */
    private LogoutDialogFragment logoutDialogFragment = new LogoutDialogFragment();

    /**
     * Both views are set in initTitleView and stay null if needInitView returns false; refreshView
     * and setNavSelection use navigation without a null check, so they need initTitleView to have
     * run.
     */
    private DrawerLayout drawerLL;
    private NavigationDrawer navigation;
    /**
     * Set just before a profile request is sent and cleared when it answers, so onRefresh starts
     * at most one profile request at a time.
     */
    private boolean loadUserProfileing = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Swipe-back is turned off for every page built on this drawer base.
        setSupportSwipeBack(false);
    }

    /**
     * Forwards to the drawer widget, which exists only after initTitleView has run.
     */
    public void setNavSelection(int position) {
        navigation.setSelection(position);
    }

    /**
     * Subclasses return false to skip all drawer setup in initTitleView; such a page keeps
     * drawerLL and navigation null, so it must not reach the code that uses them.
     */
    protected boolean needInitView() {
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // dismissAllowingStateLoss does not throw if the fragment state has already been saved,
        // which a plain dismiss would.
        if (logoutDialogFragment != null && logoutDialogFragment.isAdded()) {
            logoutDialogFragment.dismissAllowingStateLoss();
        }
    }

    @Override
    public void onRefresh() {
        super.onRefresh();

        // The header is redrawn from whatever is cached before the profile check, so cached data
        // shows at once and a later response redraws it again.
        refreshView();

        UserProfile userProfile = getCacheManager().getUserProfile();
        // Fetches the profile only when the cache is empty, the network is up, a session exists
        // and no request is pending. For example, a signed-in user with an empty cache triggers
        // one request, and a second refresh before the reply triggers none.
        if (userProfile == null && DeviceUtils.isNetworkAvailable(getApplicationContext())) {
            if (getAppPrefsManager().hasSession() && !loadUserProfileing) {
                loadUserProfile();
            }
        }
    }

    public DrawerLayout getDrawerLayout() {
        return drawerLL;
    }

    /**
     * 刷新页面UI
     */
    private void refreshView() {
        // With a session, the header shows the cached nickname and avatar, falling back to the
        // default name string and the logo when the profile is missing or a field is empty, and
        // the name, email and photo all open the profile page.
        if (getAppPrefsManager().hasSession()) {
            UserProfile userProfile = getCacheManager().getUserProfile();
            if (userProfile != null && !TextUtils.isEmpty(userProfile.nickname)) {
                navigation.setName(userProfile.nickname);
            } else {
                navigation.setName(getString(R.string.user_profile_nickname_default));
            }

            if (userProfile != null && !TextUtils.isEmpty(userProfile.nAvatarUri)) {
                navigation.setPhotoImageUri(userProfile.nAvatarUri);
            } else {
                navigation.setPhotoImageResource(R.drawable.ic_logo);
            }

            navigation.setNameOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PageRouter.jumpToUserProfile(NavigationActivity.this);
                }
            });
            navigation.setEmail(getAppPrefsManager().getUserEmail());
            navigation.setEmailOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PageRouter.jumpToUserProfile(NavigationActivity.this);
                }
            });
            navigation.setPhotoOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PageRouter.jumpToUserProfile(NavigationActivity.this);
                }
            });

        } else {
            // Without a session, the name and its listener are cleared, the email slot shows the
            // login prompt, and photo and email open the login page with the last login email
            // passed in.
            navigation.setName(null);
            navigation.setNameOnClickListener(null);
            navigation.setPhotoImageResource(R.drawable.ic_logo);
            // These two handlers implement onIntervalClick from OnIntervalClickListener rather
            // than a plain onClick.
            navigation.setPhotoOnClickListener(new OnIntervalClickListener() {
                @Override
                public void onIntervalClick(View v) {
                    PageRouter.jumpToLogin(NavigationActivity.this,
                            getAppPrefsManager().getLastLoginEmail());
                }
            });
            navigation.setEmail(getString(R.string.com_login_or_sign));
            navigation.setEmailOnClickListener(new OnIntervalClickListener() {
                @Override
                public void onIntervalClick(View v) {
                    PageRouter.jumpToLogin(NavigationActivity.this,
                            getAppPrefsManager().getLastLoginEmail());
                }
            });
        }

        // Index 0 always holds the account-book group added first in initTitleView; removing and
        // re-adding it makes the current book and the book list match any change since the last
        // refresh.
        navigation.removeNavigation(0);
        navigation.addNavigation(createAccountBookGroup(), 0);
    }


    /**
     * Sends the stored user id and token. Only a 200 with a non-null body is cached and shown; any
     * other answer leaves the cache empty, so the next onRefresh can try again.
     */
    private void loadUserProfile() {
        loadUserProfileing = true;
        GetUserProfileRequest request = new GetUserProfileRequest(this);
        request.setUserId(getAppPrefsManager().getUserId());
        request.setToken(getAppPrefsManager().getUserToken());

        request.setResponseListener(request.new UIBravevexResponseListener(this) {
            @Override
            protected void onResponse(int rescode, UserProfile result) {
                loadUserProfileing = false;
                if (rescode == 200 && result != null) {
                    getCacheManager().setUserProfile(result);
                    refreshView();
                }
            }

            @Override
            protected void finallyResponse() {
                // The flag is also cleared here, not only in onResponse.
                loadUserProfileing = false;
            }
        });
        // Transport.send returns before the reply arrives; the listener above runs later.
        Transport.send(request);
    }

    /**
     * Builds the group headed by the current book. Its children are every stored book whose id is
     * not in the uncommon-ids preference, except the current book, then a fixed new-book entry and
     * a fixed all-books entry. Example: books A, B, C, current B, uncommon [C] gives children A,
     * new book, all books.
     */
    private NavigationDrawer.Navigation createAccountBookGroup() {
        // The returned book's name and id are read directly, so a current book must exist.
        final AccountBook currentBook = getCurrentAccountBook();
        NavigationDrawer.Navigation group = NavigationDrawer.Navigation.createGroup(false,
                R.drawable.ic_action_project_alpha, currentBook.name, null, null);

        List<AccountBook> list = new ArrayList<>();
        List<AccountBook> books = AccountBookDao.getAll(getAccountBookDatabase());
        List<String> unselecteds = getUserPrefsManager().getUnCommonAccountBookIds();
        // A null or empty book list gives no book children; the two fixed entries are still added.
        if (books != null && !books.isEmpty()) {
            for (int i = 0; i < books.size(); ++i) {
                AccountBook book = books.get(i);
                if (unselecteds != null && !unselecteds.isEmpty() && unselecteds.contains(book.id)) {
                    continue;
                }
                list.add(book);
            }
        }

        for (int i = 0; i < list.size(); ++i) {
            final AccountBook book = list.get(i);
            // Matched by id, so the current book, which already heads the group, is never offered
            // as a switch target.
            if (book.id.equals(currentBook.id)) {
                continue;
            }

            NavigationDrawer.Navigation.createChild(group, R.drawable.ic_action_project_alpha,
                    book.name, false, new OnClickWarper(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Storing the new id and calling requestRefresh(true) makes the next
                            // refresh, through refreshView, rebuild the group with the new current
                            // book; this runs only after the drawer has closed.
                            getUserPrefsManager().setCurrentAccountBookId(book.id);
                            requestRefresh(true);
                        }
                    }));
        }
        NavigationDrawer.Navigation.createChild(group, R.drawable.ic_action_plus,
                getString(R.string.accountbook_new), false, new OnClickWarper(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PageRouter.jumpToAccountBookTemplate(NavigationActivity.this);
                    }
                }));
        NavigationDrawer.Navigation.createChild(group, 0, getString(R.string.accountbook_all),
                false, new OnClickWarper(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PageRouter.jumpToAccountBookList(NavigationActivity.this);
                    }
                }));
        group.isChecked = true;
        return group;
    }

    /**
     * 初始化标题栏及抽屉导航
     */
    @Override
    protected void initTitleView() {
        // super must run first: it finds the title view, and setSlideMenu and
        // setOnSlideClickListener do nothing while the title view is null.
        super.initTitleView();
        if (!needInitView()) {
            return;
        }
        setSlideMenu(true);

        // The title-bar slide button opens the drawer when it is closed and closes it when it is
        // open.
        setOnSlideClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (drawerLL.isDrawerOpen(navigation)) {
                    drawerLL.closeDrawers();
                } else {
                    drawerLL.openDrawer(navigation);
                }
            }
        });

        // The layout passed to setContentView must contain the drawer_layout and navigation ids,
        // or these casts give null views.
        drawerLL = (DrawerLayout) findViewById(R.id.drawer_layout);
        navigation = (NavigationDrawer) findViewById(R.id.navigation);
        navigation.setHeaderBackgroundResource(R.drawable.navtop_17);
        navigation.setPhotoImageResource(R.drawable.ic_logo);

        navigation.setSelectedColor(getResources().getColor(R.color.sky_blue));

        // slideListener moves the slide button with the drawer and runs any click that is waiting
        // for the drawer to close.
        drawerLL.setDrawerListener(slideListener);

        // Order matters: index 0 is the account-book group that refreshView replaces, index 1 is a
        // divider, and the items below are appended after them.
        navigation.addNavigation(createAccountBookGroup(), 0);
        navigation.addNavigation(NavigationDrawer.Navigation.createDivider(), 1);
        // The overview item is the only one created with true as its third argument. Each page
        // item first checks whether this activity already is that page, so choosing the current
        // page only closes the drawer.
        navigation.addNavigation(NavigationDrawer.Navigation.createItem(R.drawable.ic_nav_overview_black,
                getString(R.string.app_overview), true, new OnClickWarper(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!(NavigationActivity.this instanceof HomeActivity)) {
                            PageRouter.jumpToHome(NavigationActivity.this);
                        }
                    }
                }
                )));
        navigation.addNavigation(NavigationDrawer.Navigation.createItem(R.drawable.ic_nav_accounts_black,
                getString(R.string.app_account), false, new OnClickWarper(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!(NavigationActivity.this instanceof AccountActivity)) {
                            Intent intent = new Intent(NavigationActivity.this, AccountActivity.class);
                            // FLAG_ACTIVITY_CLEAR_TOP reuses an instance of the target already in
                            // the task by finishing the activities above it, instead of stacking a
                            // second copy.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        }
                    }
                }
                )));
        navigation.addNavigation(NavigationDrawer.Navigation.createItem(R.drawable.ic_nav_investments_black,
                getString(R.string.app_cash_flow), false, new OnClickWarper(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!(NavigationActivity.this instanceof CashFlowActivity)) {
                            Intent intent = new Intent(NavigationActivity.this, CashFlowActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        }
                    }
                }
                )));
        navigation.addNavigation(NavigationDrawer.Navigation.createItem(R.drawable.ic_nav_budgets_black,
                getString(R.string.app_budgets), false, new OnClickWarper(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!(NavigationActivity.this instanceof BudgetActivity)) {
                            Intent intent = new Intent(NavigationActivity.this, BudgetActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        }
                    }
                }
                )));
        navigation.addNavigation(NavigationDrawer.Navigation.createItem(R.drawable.ic_nav_trends_black,
                getString(R.string.app_trend), false, new OnClickWarper(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!(NavigationActivity.this instanceof TrendsActivity)) {
                            Intent intent = new Intent(NavigationActivity.this, TrendsActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        }
                    }
                }
                )));
        navigation.addNavigation(NavigationDrawer.Navigation.createItem(R.drawable.ic_nav_weeklysummary_black,
                getString(R.string.app_weekly_summary), false, new OnClickWarper(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!(NavigationActivity.this instanceof SummaryActivity)) {
                            Intent intent = new Intent(NavigationActivity.this, SummaryActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        }
                    }
                }
                )));

        // Appended with no index, so this divider and the items after it go to the end of the
        // list.
        navigation.addNavigation(NavigationDrawer.Navigation.createDivider());

        navigation.addNavigation(NavigationDrawer.Navigation.createItem(R.drawable.ic_nav_settings_black,
                getString(R.string.app_setting), false, new OnClickWarper(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PageRouter.jumpToSetting(NavigationActivity.this);
                    }
                }
                )));

        navigation.addNavigation(NavigationDrawer.Navigation.createItem(R.drawable.ic_help_white_24dp,
                getString(R.string.com_help), false, new OnClickWarper(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        PageRouter.jumpToHelp(NavigationActivity.this);
                    }
                }
                )));

        navigation.addNavigation(NavigationDrawer.Navigation.createItem(R.drawable.ic_nav_logout_black,
                getString(R.string.app_logout), false, new OnClickWarper(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The isAdded check keeps a repeated tap from showing the dialog a second
                        // time while it is already attached.
                        if (!logoutDialogFragment.isAdded()) {
                            logoutDialogFragment.show(getSupportFragmentManager(), LogoutDialogFragment.class.getName());
                        }
                    }
                })));
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first; only when the drawer is closed, or was never set up,
        // does back reach the default handling.
        if (drawerLL != null && drawerLL.isDrawerOpen(navigation)) {
            drawerLL.closeDrawers();
            return;
        }

        super.onBackPressed();
    }

    /**
     * 监听抽屉动作，随抽屉滑动移动标题栏菜单按钮
     */
    private DrawerLayout.DrawerListener slideListener = new DrawerLayout.DrawerListener() {
        // offsetRate runs from 0 (closed) to 1 (open). The shift is computed with integer division
        // first: a 50 px button gives 50 / 3 = 16, so at rate 0.5 the left margin is -8 and when
        // fully open it is -16.
        private void setSlideMarginLeft(float offsetRate) {
            int menuWidth = getSlideView().getWidth();
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) getSlideView().getLayoutParams();
            params.leftMargin = -(int) (menuWidth / 3 * offsetRate);
            getSlideView().setLayoutParams(params);
        }

        @Override
        public void onDrawerStateChanged(int arg0) {
            //do nothing
        }

        @Override
        public void onDrawerSlide(View arg0, float arg1) {
            setSlideMarginLeft(arg1);
        }

        @Override
        public void onDrawerOpened(View arg0) {
            // Opened and closed set the exact end positions, 1 and 0, whatever the last slide
            // offset was.
            setSlideMarginLeft(1);
        }

        @Override
        public void onDrawerClosed(View arg0) {
            setSlideMarginLeft(0);
            // The waiting action runs once and is then cleared, so a later close, by swipe or
            // back, does not run it again.
            if (closeCall != null) {
                closeCall.call(null);
                closeCall = null;
            }
        }
    };

    /**
     * Holds at most one waiting click; a second drawer click before the drawer closes replaces the
     * first.
     */
    private Callable<Void> closeCall = null;

    /**
     * Wraps a drawer click so that it stores the real listener in closeCall and closes the drawer;
     * the listener then runs from onDrawerClosed, after the drawer has finished closing.
     */
    private class OnClickWarper implements View.OnClickListener {
        public final View.OnClickListener listener;

        public OnClickWarper(View.OnClickListener listener) {
            this.listener = listener;
        }

        @Override
        public void onClick(final View v) {
            closeCall = new Callable<Void>() {
                @Override
                public void call(Void param) {
                    if (listener != null) {
                        listener.onClick(v);
                    }
                }
            };

            drawerLL.closeDrawers();
        }
    }


}
