package org.cocos2d.android.lib;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.Hashtable;

/**
 * [Android] Safe permission request
 */
public class CCPermissionHelper {
	static Activity mActivity = null;
	/**
	 * Codes start at 10000 and grow by one per request that needs a dialog. Each one maps to its
	 * pending request until the result arrives.
	 */
	static int mRequestCodeCount = 10000;
	static Hashtable<Integer, PermissionsRequest> mCallbacks = new Hashtable<Integer,PermissionsRequest>();
	
	/**
	 * Permission callback interface
	 */
	public interface PermissionCallback {
		/**
		 * Permission request result callback
		 * @param granted, true - all permissions grant successful, otherwise don't
		 */
		public void onPermissionResult(boolean granted);
	}
	
	/**
	 * Setup, must be in Activity::onCreate
	 */
	public static void setup(Activity activity) {
		mActivity = activity;
	}
	
	/**
	 * Permission request result callback method,, must be call in Activity::onRequestPermissionsResult
	 * @param requestCode, request code
	 * @param permissions, permission list
	 * @param grantResults, grant result list
	 */
	public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Unknown codes are ignored. The entry is removed before the callback, so a callback that
        // asks again gets a fresh code.
        PermissionsRequest request = mCallbacks.get(requestCode);
        if (request != null) {
        	mCallbacks.remove(requestCode);
        	request.executeCallback();
        }
	}
	
	/**
	 * Request android permissions
	 */
	public static void requestPermissions(String[] permissions, PermissionCallback callback) {
		// With null arguments the callback is never called.
		if (callback == null || permissions == null) {
			return;
		}
		
		// If everything is already held, the callback runs at once and no dialog is shown.
		if(checkPermissions(permissions)) {
			callback.onPermissionResult(true);
		} else {
			int requestCode = mRequestCodeCount++;
			PermissionsRequest request = new PermissionsRequest(permissions, callback, requestCode);
			mCallbacks.put(requestCode, request);
			// setup() must have been called first, since mActivity is used here.
			ActivityCompat.requestPermissions(mActivity, permissions, requestCode);
		}
	}
	
	/**
	 * Check permissions is granted
	 */
	public static boolean checkPermissions(String[] permissions) {
		// Android 6.0 or higher use runtime permission request
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			for (String permission : permissions) {
				if (ContextCompat.checkSelfPermission(mActivity, permission) != PackageManager.PERMISSION_GRANTED) {
					return false;
				}
			}
		}
		return true;
	}
	
	private static class PermissionsRequest {
		String[] mPermissions;
		PermissionCallback mCallback;
		int mRequestCode;
		
		public PermissionsRequest(String[] permissions, PermissionCallback callback, int requestCode) {
			mPermissions = permissions;
			mCallback = callback;
			mRequestCode = requestCode;
		}
		
		public void executeCallback() {
			if (mCallback != null) {
				// The outcome is rechecked from the current state, not from grantResults. It is
				// true only when every permission is held now.
				mCallback.onPermissionResult(checkPermissions(mPermissions));
			}
		}
	};
}
