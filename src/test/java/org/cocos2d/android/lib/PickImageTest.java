/*
 * Tests picking an image from the library through Robolectric. Storage permissions are granted and
 * a fake content URI serves a JPEG. The picker's result is then answered, and the test checks the
 * saved file and the native callbacks. A first pick succeeds and a second is cancelled, so the
 * callbacks must report true, then false.
 */
package org.cocos2d.android.lib;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PickImageTest extends GameTest {
	@Test
	public void aLibraryImageIsFittedAndSavedAndACancelReportsFalse() {
		shadowOf(mActivity).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		// A 300 by 150 source has a 2:1 aspect, so fitting it into the 100 by 100 bound keeps the
		// width at 100 and halves the height to 50.
		Bitmap.createBitmap(300, 150, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		Uri picked = Uri.parse("content://media/external/images/media/1");
		shadowOf(mActivity.getContentResolver()).registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(jpeg.toByteArray()));
		String savePath = new File(mActivity.getFilesDir(), "avatar/photo.jpg").getAbsolutePath();
		// Clears earlier native calls so the final check sees only this test's two callbacks, in
		// order.
		Natives.clear();

		mJni.pickImage(savePath, 0, 100, 100, 0);
		Intent request = shadowOf(mActivity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, request.getAction());
		shadowOf(mActivity).receiveResult(request, Activity.RESULT_OK, new Intent().setData(picked));
		Bitmap saved = BitmapFactory.decodeFile(savePath);
		assertEquals(100, saved.getWidth());
		assertEquals(50, saved.getHeight());

		mJni.pickImage(savePath, 0, 100, 100, 0);
		shadowOf(mActivity).receiveResult(request, Activity.RESULT_CANCELED, null);
		settle();
		assertEquals(List.of("onPickImage true", "onPickImage false"), Natives.calls());
	}
}
