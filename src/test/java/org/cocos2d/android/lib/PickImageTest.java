package org.cocos2d.android.lib;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = PickImageTest.MediaHost.class)
public class PickImageTest extends GameTest {
	/**
	 * The host's getBitmap, which decodes the item, where Robolectric's gives a blank 100 x 100.
	 */
	@Implements(MediaStore.Images.Media.class)
	public static class MediaHost {
		@Implementation
		protected static Bitmap getBitmap(ContentResolver cr, Uri url) throws IOException {
			try (InputStream in = cr.openInputStream(url)) {
				return BitmapFactory.decodeStream(in);
			}
		}
	}

	/**
	 * The host's media store as an app that targets 25 finds it: an item is the file at the path
	 * it was inserted with, which Robolectric's own store refuses.
	 */
	public static class MediaStoreHost extends ContentProvider {
		final List<File> mFiles = new ArrayList<File>();

		public boolean onCreate() {
			return true;
		}

		public Uri insert(Uri uri, ContentValues values) {
			mFiles.add(new File(values.getAsString(MediaStore.MediaColumns.DATA)));
			return ContentUris.withAppendedId(uri, mFiles.size());
		}

		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			return ParcelFileDescriptor.open(mFiles.get((int) ContentUris.parseId(uri) - 1), ParcelFileDescriptor.MODE_READ_ONLY);
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			return null;
		}

		public String getType(Uri uri) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}

	private MediaStoreHost mStore;
	private String mSavePath;

	@Before
	public void grant() {
		mStore = Robolectric.setupContentProvider(MediaStoreHost.class, MediaStore.AUTHORITY);
		shadowOf(mActivity).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		mSavePath = new File(mActivity.getFilesDir(), "avatar/photo.jpg").getAbsolutePath();
		Natives.clear();
	}

	/**
	 * Writes a w x h JPEG where the media store keeps the item uri, as a camera or crop app does.
	 */
	private Uri writeJpeg(Uri uri, int w, int h) throws IOException {
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.BLUE);
		try (FileOutputStream out = new FileOutputStream(mStore.mFiles.get((int) ContentUris.parseId(uri) - 1))) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return uri;
	}

	/**
	 * Answers the activity that the picker started last, and returns its request.
	 */
	private Intent answer(int resultCode, Intent data) {
		ShadowActivity.IntentForResult started = shadowOf(mActivity).getNextStartedActivityForResult();
		shadowOf(mActivity).receiveResult(started.intent, resultCode, data);
		return started.intent;
	}

	private Intent nextStarted() {
		return shadowOf(mActivity).peekNextStartedActivityForResult().intent;
	}

	private void assertSaved(int w, int h) {
		Bitmap saved = BitmapFactory.decodeFile(mSavePath);
		assertEquals(w, saved.getWidth());
		assertEquals(h, saved.getHeight());
	}

	@Test
	public void aLibraryImageIsFittedOrCroppedAndSaved() throws IOException {
		ContentValues values = new ContentValues();
		values.put(MediaStore.MediaColumns.DATA, new File(mActivity.getCacheDir(), "beach.jpg").getAbsolutePath());
		Uri picked = writeJpeg(mActivity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values), 300, 150);

		mJni.pickImage(mSavePath, 0, 100, 100, 0);
		assertEquals(Intent.ACTION_PICK, answer(Activity.RESULT_OK, new Intent().setData(picked)).getAction());
		assertSaved(100, 50);

		mJni.pickImage(mSavePath, 0, 64, 64, 1);
		answer(Activity.RESULT_OK, new Intent().setData(picked));
		assertEquals("com.android.camera.action.CROP", nextStarted().getAction());
		assertEquals(picked, nextStarted().getData());
		writeJpeg(nextStarted().getParcelableExtra("output"), 64, 64);
		answer(Activity.RESULT_OK, null);
		assertSaved(64, 64);
		settle();
		assertEquals(List.of("onPickImage true", "onPickImage true"), Natives.calls());
	}

	@Test
	public void aCameraPhotoIsSavedToo() throws IOException {
		mJni.pickImage(mSavePath, 1, 100, 100, 0);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, nextStarted().getAction());
		writeJpeg(nextStarted().getParcelableExtra(MediaStore.EXTRA_OUTPUT), 120, 240);
		answer(Activity.RESULT_OK, null);
		assertSaved(50, 100);
	}

	@Test
	public void aCancelledPickOrChooserReportsFalse() {
		mJni.pickImage(mSavePath, 0, 100, 100, 0);
		answer(Activity.RESULT_CANCELED, null);
		mJni.pickImage(mSavePath, 2, 100, 100, 0);
		ViewGroup chooser = (ViewGroup) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		chooser.getChildAt(2).performClick();
		settle();
		assertEquals(List.of("onPickImage false", "onPickImage false"), Natives.calls());
	}
}
