/*
 * A RelativeLayout that measures its children normally but always reports a fixed size: the screen
 * width by the candidate bar height, whatever space the parent offers.
 */
package com.quararex.input.drag;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.quararex.input.ScreenLayout;

//移动键盘分类布局
public class DragTabCategoryLayout extends RelativeLayout {

	public DragTabCategoryLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)  {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(ScreenLayout.getInstance().getScreenWidth(), ScreenLayout.getInstance().getCandidateHeight());
	}
}
