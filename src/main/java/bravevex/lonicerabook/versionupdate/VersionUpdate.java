/*
 * Runs the in-app update flow for one BaseActivity. checkUpdate sends AppCheckoutRequest with the
 * installed version code; a 200 reply with an AppVersion triggers GetDownloadUrlRequest, and once
 * a url arrives a confirm dialog offers the update. Confirming asks for storage permissions and,
 * when they are granted, starts DownloadNotifyService with the version. The silence flag hides the
 * progress dialog and the check's toasts. The owning Activity must forward
 * onRequestPermissionsResult and call destroy.
 */
package bravevex.lonicerabook.versionupdate;

import android.Manifest;
import android.content.Intent;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;

import bravevex.android.sdk.http.BravevexRequest;
import bravevex.android.sdk.http.ResponseListener;
import bravevex.android.sdk.http.Transport;
import bravevex.lonicerabook.R;
import bravevex.lonicerabook.activity.BaseActivity;
import bravevex.lonicerabook.request.version.AppCheckoutRequest;
import bravevex.lonicerabook.request.version.GetDownloadUrlRequest;
import bravevex.lonicerabook.utils.DeviceUtils;
import bravevex.lonicerabook.utils.PermissionHelper;
import bravevex.lonicerabook.widget.ConfirmDialog;

public class VersionUpdate {
	private BaseActivity activity;
	private boolean silence;
	/**
	 * Set while a check is in flight so that repeated checkUpdate calls are ignored;
	 * finallyResponse clears it.
	 */
	private boolean isChecking;
    private ConfirmDialog confirmDialog;
	private PermissionHelper permissionHelper;
	/**
	 * Both storage permissions are requested together, and the download service starts only once
	 * both are granted.
	 */
	private static final String[] STORAGE = new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    public VersionUpdate(BaseActivity activity, boolean silence) {
        this.activity = activity;
        this.silence = silence;
		this.permissionHelper = new PermissionHelper(activity);
    }

	/**
	 * PermissionHelper can't receive the system result itself. The Activity's callback must reach
	 * this method, or the download never starts.
	 */
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	public void checkUpdate() {
        if (!this.isChecking) {
            this.isChecking = true;

            AppCheckoutRequest req = new AppCheckoutRequest();
            req.setAppId(762195780801921024L);
            req.setVersionCode(DeviceUtils.getVersionCode(activity));

            BravevexRequest<AppVersion>.UIBravevexResponseListener listener = req.new UIBravevexResponseListener(activity) {
                @Override
                protected void onResponse(int responseCode, AppVersion version) {
                    // A 200 reply with a body means an update exists and 402 means there is none;
                    // anything else is an error. With silence set, the last two cases end without
                    // a toast.
                    if (responseCode == 200 && version != null) {
                        getDownloadUrl(version);
                    } else if (responseCode == 402) {
                        // 没有可用的更新
                        if (!VersionUpdate.this.silence) {
                            VersionUpdate.this.activity.toast(R.string.version_no_update);
                        }
                    } else {
                        if (!VersionUpdate.this.silence) {
                            VersionUpdate.this.activity.toast(R.string.app_unkonwn_error);
                        }
                    }
                }

                @Override
                protected void finallyResponse() {
                    VersionUpdate.this.isChecking = false;
                    if (!VersionUpdate.this.silence) {
                        VersionUpdate.this.activity.hideProgressDialog();
                    }
                }
            };
            listener.setSilent(silence);
            req.setResponseListener(listener);

            // The progress dialog appears only for non-silent checks, matching hideProgressDialog
            // in finallyResponse.
            if (!silence) {
                activity.showProgressDialog(R.string.version_checking);
            }
            Transport.send(req);
        }
    }

    private void showUpdateConfirmDialog(AppVersion version, View.OnClickListener listener) {
        // Skips the dialog when the Activity is gone or finishing, so a reply that arrives late
        // shows nothing.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Only one dialog is kept; any older one is dismissed before the new one replaces it.
        if (confirmDialog != null) {
            confirmDialog.dismiss();
        }
        confirmDialog = new ConfirmDialog(activity);
        confirmDialog.setCancelButton(R.string.app_cancel);
        confirmDialog.setDoneButton(R.string.app_update, listener);
        confirmDialog.setTitle(activity.getString(R.string.version_update_title) + " " + version.versionName);
        if (version != null && !TextUtils.isEmpty(version.changeLog)) {
            // changeLog is rendered as HTML. An empty one falls back to the standard message
            // string.
            confirmDialog.setMessage(Html.fromHtml(version.changeLog));
        } else {
            confirmDialog.setMessage(R.string.version_update_message);
        }
        confirmDialog.show();
    }

    private void getDownloadUrl(final AppVersion version) {
        GetDownloadUrlRequest req = new GetDownloadUrlRequest();
        ResponseListener<String> listener = new ResponseListener<String>() {

            @Override
			public void onResponse(int responseCode, String url, Exception exception) {
                if (responseCode == 200 && !TextUtils.isEmpty(url)) {
                    // Stores the url on the same AppVersion that later goes into the Intent extra,
                    // where DownloadNotifyService reads it.
                    version.url = url;
                    showUpdateConfirmDialog(version, new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            if (confirmDialog != null) {
                                confirmDialog.dismiss();
                            }
							// PermissionHelper reports granted at once when the permissions are
							// already held or the device is below Android M. Otherwise the answer
							// arrives through onRequestPermissionsResult.
							permissionHelper.checkPermissions(STORAGE, new PermissionHelper.PermissionListener() {
								@Override
								public void onPermissionGranted() {
									download(version);
								}

								@Override
								public void onPermissionDenied() {
									// Shown even when silence is set, since this step follows the
									// user's tap on the update button.
									activity.toast(R.string.com_lack_storage_permission);
								}
							});
                        }
                    });
                } else {
                    // A failed reply or empty url ends the flow without a dialog, and only a
                    // non-silent check shows a toast.
                    if (!VersionUpdate.this.silence) {
                        VersionUpdate.this.activity.toast(R.string.version_check_fail);
                    }
                }
            }

        };
        req.setResponseListener(listener);
        Transport.send(req);
    }

    private void download(AppVersion version) {
        Intent intent = new Intent(activity, DownloadNotifyService.class);
        intent.putExtra("version", version);
        activity.startService(intent);
    }

    /**
     * Only the confirm dialog is dismissed and cleared.
     */
    public void destroy() {
        if (confirmDialog != null) {
            confirmDialog.dismiss();
            confirmDialog = null;
        }
    }


}
