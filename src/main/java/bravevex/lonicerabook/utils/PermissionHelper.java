/*
 * Wraps Android runtime permission requests for one Activity. A caller sets the permissions and a
 * PermissionListener, or passes both to checkPermissions, which either reports granted at once or
 * asks the system. The Activity must forward its onRequestPermissionsResult here, where the answer
 * is matched by request code before the listener is told granted or denied.
 */
package bravevex.lonicerabook.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

public class PermissionHelper {
	public interface PermissionListener {
		void onPermissionGranted();

		void onPermissionDenied();
	}

	private Activity activity;
	private String[] requestPermissions;
	private PermissionListener listener;
	/**
	 * Shared by all instances, so the first helper gets 101, the next 102, and so on. Helpers in
	 * one Activity therefore never accept each other's results.
	 */
	private static final AtomicInteger REQUEST_CODE_GEN = new AtomicInteger(100);
	private int requestCode;

	public PermissionHelper(Activity activity) {
		this.activity = activity;
		this.requestCode = REQUEST_CODE_GEN.incrementAndGet();
	}

	public void setRequestPermissions(String[] requestPermissions) {
		this.requestPermissions = requestPermissions;
	}

	public void setPermissionListener(PermissionListener listener) {
		this.listener = listener;
	}

	@SuppressLint("NewApi")
	public boolean hasPermissions(String[] requestPermissions) {
		// Below Android M, or with no permissions given, nothing is checked and the method falls
		// through to true.
		if (requestPermissions != null && requestPermissions.length > 0 && android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			for (int i = 0; i < requestPermissions.length; i ++) {
				if (activity.checkSelfPermission(requestPermissions[i]) != PackageManager.PERMISSION_GRANTED) {
					return false;
				}
			}
		}

		return true;
	}

	public void checkPermissions(String[] requestPermissions, PermissionListener listener) {
		setRequestPermissions(requestPermissions);
		setPermissionListener(listener);
		checkPermissions();
	}

	@SuppressLint("NewApi")
	public void checkPermissions() {
		if (requestPermissions != null && requestPermissions.length > 0) {
			if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				for (int i = 0; i < requestPermissions.length; i ++) {
					if (activity.checkSelfPermission(requestPermissions[i]) != PackageManager.PERMISSION_GRANTED) {
						// One missing permission is enough to request the whole array again. The
						// answer arrives later through onRequestPermissionsResult, not here.
						activity.requestPermissions(requestPermissions, requestCode);
						return;
					}
				}
				if (listener != null) {
					listener.onPermissionGranted();
				}
			} else {
				if (listener != null) {
					listener.onPermissionGranted();
				}
			}
		} else {
			if (listener != null) {
				listener.onPermissionGranted();
			}
		}
	}

	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// A result with another request code, no listener or no stored permissions is ignored, and
		// no callback fires.
		if (requestCode == this.requestCode && listener != null && requestPermissions != null && requestPermissions.length > 0) {
			// Granted only when the result has as many entries as were requested, all of them
			// among the requested permissions, and every grant result is PERMISSION_GRANTED. An
			// empty or mismatched result reports denied.
			if (permissions == null || permissions.length <= 0) {
				listener.onPermissionDenied();
				return;
			}
			if (grantResults == null || grantResults.length <= 0) {
				listener.onPermissionDenied();
				return;
			}
			if (permissions.length != requestPermissions.length) {
				listener.onPermissionDenied();
				return;
			}
			if (grantResults.length != requestPermissions.length) {
				listener.onPermissionDenied();
				return;
			}
			List<String> requestList = Arrays.asList(requestPermissions);
			List<String> permissionList = Arrays.asList(permissions);

			if (requestList.containsAll(permissionList)) {
				for (int i = 0; i < grantResults.length; i ++) {
					if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
						listener.onPermissionDenied();
						return;
					}
				}
				listener.onPermissionGranted();
			} else {
				listener.onPermissionDenied();
			}
		}
	}

}
