package org.cocos2d.android.lib;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

/**
 * Draws label text into bitmaps for the engine
 */
public class CCTextRender {
	public CCTextRender(CCActivity activity) {
	}
	
	/**
	 * Returns a transparent ARGB_8888 Bitmap with the text drawn at its top.
	 * fontstyle - Typeface style, 0 normal, 1 bold, 2 italic, 3 bold italic
	 * width, height - the box, 0 fits that side to the text; a wider line wraps at a set width
	 * alignment - of each line, 0 left, 1 centre, 2 right
	 * shadowRadius - above 0 draws a shadow at (shadowX, shadowY) in shadowColor
	 */
	public Object renderTextBitmap(String str, int fontsize, int fontcolor, int fontstyle, int width, int height, int alignment, float shadowRadius, float shadowX, float shadowY, int shadowColor) {
		TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(fontsize);
		paint.setColor(fontcolor);
		paint.setTypeface(Typeface.defaultFromStyle(fontstyle));
		if(shadowRadius > 0) {
			paint.setShadowLayer(shadowRadius, shadowX, shadowY, shadowColor);
		}
		
		int w = (width > 0) ? width : (int)Math.ceil(Layout.getDesiredWidth(str, paint));
		Layout.Alignment align = Layout.Alignment.ALIGN_NORMAL;
		if(1 == alignment) {
			align = Layout.Alignment.ALIGN_CENTER;
		} else if(2 == alignment) {
			align = Layout.Alignment.ALIGN_OPPOSITE;
		}
		StaticLayout layout = new StaticLayout(str, paint, w, align, 1.0f, 0.0f, false);
		int h = (height > 0) ? height : layout.getHeight();
		
		// An empty text still gets a bitmap of one pixel, since a bitmap cannot be 0 wide or high.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, w), Math.max(1, h), Bitmap.Config.ARGB_8888);
		layout.draw(new Canvas(bitmap));
		return bitmap;
	}
}
