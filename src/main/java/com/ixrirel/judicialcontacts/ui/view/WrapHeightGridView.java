/*
 * GridView that measures itself at the full height of all its rows instead of scrolling inside a
 * bounded height.
 */
package com.ixrirel.judicialcontacts.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class WrapHeightGridView extends GridView{

	 public WrapHeightGridView(Context context, AttributeSet attrs) {
		 this(context, attrs, 0);
	 }

	 public WrapHeightGridView(Context context, AttributeSet attrs, int defStyle) {
		 super(context, attrs, defStyle);
	 }
	 
	 @Override
	 protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		 // let the grid take the full height of its content
		 int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		 super.onMeasure(widthMeasureSpec, expandSpec);
	 }
}
