/*
 * Draws a row of page indicator dots, one per page, centred across the display width at 95% of the
 * display height. setIndicatorState sets the page count and the selected index, then invalidates.
 * onDraw paints the focused icon at the selected position and the unfocused icon everywhere else.
 * The view measures itself to the full display size, and the dots are positioned against that same
 * size.
 */
package com.quararex.input.setting;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.quararex.input.R;

/**
 * 
 * 输入法使用引导栏指示器控件
 * */
public class ImeGuideIndexView extends View {
	/**
	 * Gap between neighbouring dot centres, as a fraction of the display width.
	 */
	private static final float OFFSET_FACTOR = 0.0935f;
	private int          count;
	private int          selectedIndex;
	private int          displayWidth;
	private int          displayHeight;
	private Drawable     unfocusedIcon = getResources().getDrawable(R.drawable.guide_unfocused_icon);//未选中图标
	private Drawable     focusedIcon   = getResources().getDrawable(R.drawable.guide_focused_icon);//选中图标
	

	public ImeGuideIndexView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The display size is read once here and is not refreshed later.
		Display currDisp = ((WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
		displayWidth = currDisp.getWidth();
		displayHeight = currDisp.getHeight();
	}
	
	public final void releaseIcons(){
		this.unfocusedIcon = null;
		this.focusedIcon = null;
	}

	/**
	 * 设置指示器状态
	 */
	public final void setIndicatorState(int viewCount, int index) {
		this.count = viewCount;
		this.selectedIndex = index;
		this.invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Centres the row. For count 3: offset = (1 - 0.0935*2)/2 = 0.4065, so the centres fall at
		// 0.4065, 0.5 and 0.5935 of the width, and the middle dot sits exactly at the centre. With
		// count 0 the loop draws nothing.
		double offset = (1.0f - OFFSET_FACTOR * (count - 1)) / 2;
		for (int i = 0; i < count; i++) {
			int leftX = (int) ((offset + i * OFFSET_FACTOR) * displayWidth);
			// leftX/topY mark the dot's centre point. The bounds below extend half the icon's
			// intrinsic size in each direction from it.
			int rightX = leftX;
			int topY = (int) (0.95f * displayHeight);
			int bottomY = topY;
			// If selectedIndex is outside 0..count-1, every dot is drawn unfocused.
			if(i == selectedIndex){
				focusedIcon.setBounds(leftX - focusedIcon.getIntrinsicWidth() / 2, topY
						- focusedIcon.getIntrinsicHeight() / 2, rightX
						+ focusedIcon.getIntrinsicWidth() / 2, bottomY
						+ focusedIcon.getIntrinsicHeight() / 2);
				focusedIcon.draw(canvas);
			}else{
				unfocusedIcon.setBounds(leftX - unfocusedIcon.getIntrinsicWidth() / 2, topY
						- unfocusedIcon.getIntrinsicHeight() / 2, rightX
						+ unfocusedIcon.getIntrinsicWidth() / 2, bottomY
						+ unfocusedIcon.getIntrinsicHeight() / 2);
				unfocusedIcon.draw(canvas);
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Ignores both measure specs so that the view covers the display, which matches the
		// coordinates onDraw computes.
		int measuredWidth = displayWidth;
		int measuredHeight = displayHeight;
		setMeasuredDimension(measuredWidth, measuredHeight);//测量控件的大小
	}

}
