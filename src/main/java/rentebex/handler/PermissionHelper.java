/*
 * Requests the runtime permissions in PERMISSIONS that are not yet granted. When the system
 * reports back for REQUEST_CODE, it logs each result and notifies the listener. The host Activity
 * must forward onRequestPermissionsResult here, and the listener fires whether the permissions
 * were granted or denied.
 */
package rentebex.handler;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;

import java.util.ArrayList;

import rentebex.utils.ZLog;

/**
 * 启动时申请游戏需要的危险权限；申请结束（无论是否同意）后回调onAfterApplyAllPermission
 */
public class PermissionHelper {

	/**
	 * Results with any other request code are ignored, so the host must not reuse this value for
	 * its own requests.
	 */
	private static final int REQUEST_CODE = 1001;

	private static final String[] PERMISSIONS = {
			Manifest.permission.READ_PHONE_STATE,
			Manifest.permission.WRITE_EXTERNAL_STORAGE
	};

	private Activity mActivity;
	private OnApplyPermissionListener mListener;

	public interface OnApplyPermissionListener {
		void onAfterApplyAllPermission();
	}

	public PermissionHelper(Activity activity) {
		mActivity = activity;
	}

	public void setOnApplyPermissionListener(OnApplyPermissionListener listener) {
		mListener = listener;
	}

	public boolean isAllRequestedPermissionGranted() {
		return getDeniedPermissions().length == 0;
	}

	public void applyPermissions() {
		// Only missing permissions are requested; if all are already granted an empty array is
		// passed.
		ActivityCompat.requestPermissions(mActivity, getDeniedPermissions(), REQUEST_CODE);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 本助手不打开其它页面，无需处理
	}

	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (requestCode != REQUEST_CODE) {
			return;
		}
		// permissions and grantResults are read at the same index, so the two arrays are expected
		// to have equal length.
		for (int i = 0; i < permissions.length; i++) {
			ZLog.log("权限[" + permissions[i] + "]" + (grantResults[i] == PackageManager.PERMISSION_GRANTED ? "已允许" : "被拒绝"));
		}
		if (mListener != null) {
			mListener.onAfterApplyAllPermission();
		}
	}

	private String[] getDeniedPermissions() {
		ArrayList<String> denied = new ArrayList<String>();
		for (String permission : PERMISSIONS) {
			if (ActivityCompat.checkSelfPermission(mActivity, permission) != PackageManager.PERMISSION_GRANTED) {
				denied.add(permission);
			}
		}
		return denied.toArray(new String[0]);
	}
}
