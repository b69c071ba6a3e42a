/*
 * Checks CCPermissionHelper: an unheld permission is asked of Android with the next request code
 * and answered when the result arrives, and a held one is answered at once without a request.
 */
package org.cocos2d.android.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class CCPermissionHelperTest extends GameTest {
	@Test
	public void heldPermissionsAnswerAtOnceOthersAskAndAnswerFromWhatIsThenHeld() {
		final List<Boolean> answers = new ArrayList<Boolean>();
		String[] camera = {Manifest.permission.CAMERA};
		// Request codes start at 10000 or above and rise by one for each request that asks.
		int code = CCPermissionHelper.mRequestCodeCount;
		assertTrue(code >= 10000);

		CCPermissionHelper.requestPermissions(camera, answers::add);
		assertEquals(code, shadowOf(mActivity).getLastRequestedPermission().requestCode);
		assertEquals(List.of(), answers);
		// The result grants the camera, yet the answer is false, because the shadow activity still
		// does not hold it; the answer comes from what is held after the result.
		mActivity.onRequestPermissionsResult(code, camera, new int[] {PackageManager.PERMISSION_GRANTED});
		assertEquals(List.of(false), answers);

		shadowOf(mActivity).grantPermissions(Manifest.permission.CAMERA);
		CCPermissionHelper.requestPermissions(camera, answers::add);
		// A held permission answers true at once; the last requested code is unchanged and the
		// counter rose only once, so no code was used.
		assertEquals(List.of(false, true), answers);
		assertEquals(code, shadowOf(mActivity).getLastRequestedPermission().requestCode);
		assertEquals(code + 1, CCPermissionHelper.mRequestCodeCount);
	}
}
