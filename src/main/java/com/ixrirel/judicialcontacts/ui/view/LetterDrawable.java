/*
 * Drawable that fills its bounds with a rounded shape and draws the first character of its string
 * centered on it in white.
 */
package com.ixrirel.judicialcontacts.ui.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import app.common.DensityUtils;

/**
 * 本类主要是文字图标
 * 
 */
public class LetterDrawable extends Drawable {
	private String text;
	private Paint paint;
	/**
	 * Set only by setBounds and read by draw, so setBounds must run before the first draw.
	 */
	private RectF bounds;

	public LetterDrawable(String text) {
		this.text = text;
		paint = new Paint();
		paint.setAntiAlias(true);
	}

	@Override
	public void draw(Canvas canvas) {
		float width = bounds.width();
		float height = bounds.height();

		paint.setColor(0xffacd5dc);
		// Corner radii of half the width and half the height turn square bounds into a circle.
		canvas.drawRoundRect(bounds, width / 2, height / 2, paint);

		paint.setTextSize(DensityUtils.spToPx(25.0f));
		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.FILL);
		paint.setTextAlign(Paint.Align.CENTER);
		Paint.FontMetrics fontMetrics = paint.getFontMetrics();
		// baseline that centers the text vertically
		float fontOffset = fontMetrics.bottom + fontMetrics.top;
		float y = (height - fontOffset) / 2;

		// Empty text draws a single space, so no glyph shows.
		String draw = (text.length() > 0) ? text.substring(0, 1) : " ";
		canvas.drawText(draw, width / 2, y, paint);
	}

	@Override
	public void setAlpha(int alpha) {
		paint.setAlpha(alpha);
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
		paint.setColorFilter(cf);
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}

	@Override
	public void setBounds(int left, int top, int right, int bottom) {
		super.setBounds(left, top, right, bottom);
		bounds = new RectF(left, top, right, bottom);
	}

}
