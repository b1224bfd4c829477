/*
 * Builds the logout confirmation dialog. Cancel just closes it. Confirm logs the user out through
 * the host activity's prefs manager, asks the host to refresh, shows a toast and dismisses the
 * dialog.
 */
package bravevex.lonicerabook.activity.setting;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Toast;

import bravevex.lonicerabook.R;
import bravevex.lonicerabook.activity.BaseActivity;
import bravevex.lonicerabook.widget.NoTitleConfirmDialog;
import bravevex.lonicerabook.widget.OnIntervalClickListener;

public class LogoutDialogFragment extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        NoTitleConfirmDialog dialog = new NoTitleConfirmDialog(getActivity());
        dialog.setMessage(getString(R.string.setting_logout_dialog_message));
        dialog.setCancelButton(getString(R.string.app_cancel));
        dialog.setDoneButton(getString(R.string.app_logout), new OnIntervalClickListener() {
            @Override
            public void onIntervalClick(View v) {
                // The host must be a BaseActivity; the null and finishing check skips the work
                // when the fragment is detached or the host is closing.
                BaseActivity activity = (BaseActivity) getActivity();
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                activity.getAppPrefsManager().logout();
                ((BaseActivity) getActivity()).onRefresh();
                Toast.makeText(getContext(), R.string.app_logouted, Toast.LENGTH_SHORT).show();
                // Allowing state loss lets the dismiss go through even after the host's state has
                // been saved.
                dismissAllowingStateLoss();
            }
        });
        return dialog;
    }
}
