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
		return (Bitmap) mJni.renderTextBitmap(text, 20, Color.RED, 1, width, 0, alignment, 0, 0, 0, 0);
	}

	/**
	 * The first and last columns with ink.
	 */
	private int[] inkColumns(Bitmap bitmap) {
		int first = -1, last = -1;
		for (int x = 0; x < bitmap.getWidth(); ++x) {
			for (int y = 0; y < bitmap.getHeight(); ++y) {
				if (Color.alpha(bitmap.getPixel(x, y)) != 0) {
					if (first < 0) {
						first = x;
					}
					last = x;
				}
			}
		}
		return new int[] {first, last};
	}

	@Test
	public void twoLinesFitTheirBitmapInTheTextColour() {
		Bitmap one = render("Score", 0, 0);
		Bitmap two = render("Score\nLevel 12", 0, 0);
		assertEquals(Bitmap.Config.ARGB_8888, two.getConfig());
		assertEquals(2 * one.getHeight(), two.getHeight());
		assertTrue(two.getWidth() > one.getWidth());
		assertEquals(Color.TRANSPARENT, two.getPixel(two.getWidth() - 1, 0));
		boolean red = false;
		for (int x = 0; x < one.getWidth(); ++x) {
			for (int y = 0; y < one.getHeight(); ++y) {
				red |= one.getPixel(x, y) == Color.RED;
			}
		}
		assertTrue(red);
	}

	@Test
	public void aSetWidthWrapsAndRightAlignmentMovesTheInkRight() {
		Bitmap oneLine = render("Bubbles", 0, 0);
		Bitmap wrapped = render("Bubbles Bubbles Bubbles", 120, 0);
		assertEquals(120, wrapped.getWidth());
		assertTrue(wrapped.getHeight() >= 2 * oneLine.getHeight());

		Bitmap left = render("Hi", 200, 0);
		Bitmap right = render("Hi", 200, 2);
		assertTrue(inkColumns(left)[1] < 100);
		assertTrue(inkColumns(right)[0] > 100);
	}
}
