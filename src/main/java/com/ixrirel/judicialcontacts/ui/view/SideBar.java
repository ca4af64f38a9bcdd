/*
 * Vertical index strip of the 27 entries in LETTERS that reports which entry the finger is over.
 * dispatchTouchEvent maps the touch y to an index and tints the background while touching. On each
 * change of entry it notifies the listener and shows the letter in an optional overlay TextView.
 * Lifting the finger clears the tint, hides the overlay and resets the index.
 */
package com.ixrirel.judicialcontacts.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

public class SideBar extends View {

	public static String LETTERS[] = { "#", "A", "B", "C", "D", "E", "F", "G",
			"H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T",
			"U", "V", "W", "X", "Y", "Z" };

	private Paint paint = new Paint();

	private TextView overlayView;// 触摸时显示字母的Text
	private OnTouchingLetterChangedListener touchListener;
	/**
	 * -1 means no entry is selected; it is reset on ACTION_UP so touching the same letter again
	 * notifies once more.
	 */
	private int lastIndex = -1;

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SideBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		int action = event.getAction();
		float y = event.getY();
		int index = lastIndex;
		OnTouchingLetterChangedListener listener = touchListener;
		// The height is split into 27 equal bands: height 540 and y 100 give (100/540)*27 = 5,
		// which is "E". A small negative y such as -5 truncates to 0 and still selects "#", while
		// larger out-of-range values are dropped by the check below.
		int newIndex = (int) ((y / getHeight()) * LETTERS.length);
		switch (action) {
		case MotionEvent.ACTION_UP:// 手指抬起
			setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			lastIndex = -1;
			invalidate();
			if (overlayView != null) {
				overlayView.setVisibility(View.INVISIBLE);
			}
			break;

		default:
			setBackgroundDrawable(new ColorDrawable(0x13161316));
			if (index != newIndex && newIndex >= 0 && newIndex < LETTERS.length) {
				if (listener != null) {
					listener.onTouchingLetterChanged(LETTERS[newIndex]);
				}
				if (overlayView != null) {
					overlayView.setText(LETTERS[newIndex]);
					overlayView.setVisibility(View.VISIBLE);
				}
				lastIndex = newIndex;
				invalidate();
			}
			break;
		}
		// Always consumed, so the whole gesture stays with this view.
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int height = getHeight();
		int width = getWidth();
		// Each row's height is the full height minus half a band, divided by 27: height 540 gives
		// (540 - 10) / 27, about 19.6. Row i's baseline sits at singleHeight * (i + 1).
		float singleHeight = (height * 1.0f
				- height * 1.0f / LETTERS.length / 2.0f) / LETTERS.length;

		for (int i = 0; i < LETTERS.length; i++) {
			paint.setColor(Color.rgb(86, 86, 86));
			paint.setTypeface(Typeface.DEFAULT);
			paint.setAntiAlias(true);
			paint.setTextSize(23);
			float xPos = width / 2 - paint.measureText(LETTERS[i]) / 2;
			float yPos = singleHeight * i + singleHeight;
			canvas.drawText(LETTERS[i], xPos, yPos, paint);
			// The paint is reset after each letter, which is why every setting is reapplied at the
			// top of the loop.
			paint.reset();
		}

	}

	public void setOnTouchingLetterChangedListener(
			OnTouchingLetterChangedListener listener) {
		this.touchListener = listener;
	}

	public void setTextView(TextView view) {
		this.overlayView = view;
	}

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String letter);
	}
}
