/*
 * Base fragment whose onCreateView inflates the layout named by the subclass and then calls
 * initData, initView and onRefresh in that order. Its helpers forward to the hosting activity,
 * which must be a BaseActivity. The wait dialog and refresh helpers do nothing while the activity
 * is null or finishing, and the others cast it directly.
 */
package bravevex.lonicerabook.activity;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import bravevex.lonicerabook.prefs.AppPrefsManager;
import bravevex.lonicerabook.prefs.UserPrefsManager;

public abstract class BaseFragment extends Fragment {
    /**
     * Set in onCreateView; findViewById and clearContainer throw NullPointerException if called
     * before that.
     */
    private View contentView;


    public String getBaseCurrencySymbol() {
        // Returns null when the fragment is detached or the activity is finishing.
        return getActivity() != null && !getActivity().isFinishing() ? ((BaseActivity) getActivity()).getBaseCurrencySymbol() : null;
    }


    public abstract int getLayoutId();

    public abstract void initData();

    public abstract void initView();


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        contentView = LayoutInflater.from(getActivity()).inflate(getLayoutId(), container, false);
        // Data is set up before the view so initView can use it; onRefresh runs last, once both
        // are ready.
        initData();
        initView();
        onRefresh();
        return contentView;
    }


    public View getContentView() {
        return contentView;
    }

    public void onRefresh() {

    }


    protected View findViewById(int id) {
        return contentView.findViewById(id);
    }


    public void toast(int messageId) {
        Toast.makeText(getActivity(), messageId, Toast.LENGTH_SHORT).show();
    }

    public void toast(String text) {
        Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
    }

    public SQLiteDatabase getDatabase() {
        // Casts the host to BaseActivity and returns its default work database.
        return ((BaseActivity) getActivity()).getWorkDatabase();
    }


    public AppPrefsManager getAppPrefsManager() {
        return ((BaseActivity) getActivity()).getAppPrefsManager();
    }


    public UserPrefsManager getUserPrefsManager() {
        return ((BaseActivity) getActivity()).getUserPrefsManager();
    }


    public long getServerTime() {
        return ((BaseActivity) getActivity()).getServerTime();
    }


    public void hideWaitDialog() {
        BaseActivity baseActivity = (BaseActivity) getActivity();
        if (baseActivity == null || baseActivity.isFinishing()) {
            return;
        }
        baseActivity.hideWaitDialog();
    }

    public void showWaitDialog() {
        BaseActivity baseActivity = (BaseActivity) getActivity();
        if (baseActivity == null || baseActivity.isFinishing()) {
            return;
        }
        baseActivity.showWaitDialog();
    }

    protected void clearContainer(int id) {
        // Ids that are missing or not a ViewGroup are ignored instead of throwing.
        View v = findViewById(id);
        if (v == null || !(v instanceof ViewGroup)) {
            return;
        }
        ((ViewGroup) v).removeAllViews();
    }

    public void requestRefresh() {
        BaseActivity baseActivity = (BaseActivity) getActivity();
        if (baseActivity == null || baseActivity.isFinishing()) {
            return;
        }
        // Always asks for a forced refresh.
        baseActivity.requestRefresh(true);
    }


}
