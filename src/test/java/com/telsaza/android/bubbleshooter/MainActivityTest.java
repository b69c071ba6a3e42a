/*
 * Checks what starting MainActivity builds: the window's view tree and the engine setup that
 * reaches the GL thread. The content view must hold three children, with the main layout second,
 * the AdMob layout third and the GL view first inside the main layout.
 */
package com.telsaza.android.bubbleshooter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.util.DisplayMetrics;
import android.view.ViewGroup;

import org.cocos2d.android.lib.GameTest;
import org.cocos2d.android.lib.Natives;
import org.junit.Test;

public class MainActivityTest extends GameTest {
	@Test
	public void startBuildsTheWindowAndSetsUpTheEngineOnTheGLThread() {
		ViewGroup content = mActivity.findViewById(android.R.id.content);
		assertEquals(3, content.getChildCount());
		assertSame(mActivity.mMainLayout, content.getChildAt(1));
		assertSame(mActivity.mAdmobLayout, content.getChildAt(2));
		assertSame(mActivity.mGLView, mActivity.mMainLayout.getChildAt(0));
		DisplayMetrics dm = mActivity.getResources().getDisplayMetrics();
		// The AdMob layout's top margin is height minus width and its translation half of width
		// minus height; on a 480 by 800 screen that is a margin of 320 and a shift of -160.
		assertEquals(dm.heightPixels - dm.widthPixels, ((ViewGroup.MarginLayoutParams) mActivity.mAdmobLayout.getLayoutParams()).topMargin);
		assertEquals((dm.widthPixels - dm.heightPixels) / 2, mActivity.mAdmobLayout.getTranslationY(), 0);
		assertEquals("YOUR_ADMOB_BANNER_ID", mActivity.getProperty("AdMobBannerId"));

		// settle idles the UI thread and waits for the GL queue, so the setup native has been
		// recorded by then, without the "UI:" prefix and with its AssetManager written as
		// "assets".
		settle();
		assertEquals("setup assets " + mActivity.getFilesDir().getAbsolutePath() + " en", Natives.calls().get(0));
	}
}
