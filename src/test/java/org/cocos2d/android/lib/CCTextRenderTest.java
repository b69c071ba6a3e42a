/*
 * Checks bitmaps from renderTextBitmap with native graphics: two lines give twice the height, the
 * longer line widens the bitmap, empty parts stay transparent, and some pixels are in the text
 * colour.
 */
package org.cocos2d.android.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CCTextRenderTest extends GameTest {
	private Bitmap render(String text, int width, int alignment) {
		// Red bold text at size 20, with height 0 so the bitmap fits the text, and no shadow.
		return (Bitmap) mJni.renderTextBitmap(text, 20, Color.RED, 1, width, 0, alignment, 0, 0, 0, 0);
	}

	@Test
	public void twoLinesFitTheirBitmapInTheTextColour() {
		Bitmap one = render("Score", 0, 0);
		Bitmap two = render("Score\nLevel 12", 0, 0);
		assertEquals(2 * one.getHeight(), two.getHeight());
		assertTrue(two.getWidth() > one.getWidth());
		// "Score" is shorter than "Level 12", so the top right corner of the first line holds no
		// text.
		assertEquals(Color.TRANSPARENT, two.getPixel(two.getWidth() - 1, 0));
		boolean red = false;
		for (int x = 0; x < one.getWidth(); ++x) {
			for (int y = 0; y < one.getHeight(); ++y) {
				red |= one.getPixel(x, y) == Color.RED;
			}
		}
		assertTrue(red);
	}
}
