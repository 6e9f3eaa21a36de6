/*
 * A custom View that draws the tab strip and maps touches to tabs. Each tab is a DragItemBase
 * whose type and mode fields serve as its left and right x bounds when drawing and hit testing,
 * and selectTab matches a tab id against the same two fields. The first tab shows the candidates
 * container's indicator drawable instead of text and is drawn only while the IME is in a language
 * group; otherwise a selection of index 0 is moved to index 1. Every selection notifies the
 * listener with the chosen tab's code and redraws. setInput must be called before any drawing or
 * touch, since both read the input.
 */
package com.quararex.input.drag;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.quararex.input.R;
import com.quararex.input.ScreenLayout;
import com.quararex.input.SndaInput;

import java.util.ArrayList;

//显示Tab标签
public class DragTabView extends View {
	private Drawable unselectedBg;
	private Drawable selectedBg;
	private Paint selectedPaint;
	private Paint selectedTextPaint;
	private Paint unselectedTextPaint;
	private Paint.FontMetricsInt fontMetrics;
	/**
	 * Index into tabs; it starts at 0 and keeps its previous value when no tab matches.
	 */
	private int selectedIndex;
	private OnTabSelectedListener listener;// 选中事件
	private Drawable skinDrawable;
	/**
	 * The drawable is cached by resource id, so getDrawable runs again only when the container's
	 * indicator id changes or nothing is cached.
	 */
	private int skinResId;
	private ArrayList tabs;
	private SndaInput input;

	public DragTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
		listener = null;
		tabs = new ArrayList();
		unselectedBg = getResources().getDrawable(R.drawable.toolbar_unselectedtab_bg);
		selectedBg = getResources().getDrawable(R.drawable.toolbar_selectedtab_bg);
		selectedPaint = new Paint();
		selectedPaint.setStyle(Paint.Style.FILL);
		selectedPaint.setColor(Color.YELLOW);
		selectedPaint.setAntiAlias(true);
		selectedTextPaint = new Paint();
		selectedTextPaint.setTextAlign(Paint.Align.CENTER);
		selectedTextPaint.setTextSize(
			getResources().getDimension(R.dimen.drag_tabs_textsize));
		selectedTextPaint.setColor(Color.WHITE);
		selectedTextPaint.setAntiAlias(true);
		unselectedTextPaint = new Paint();
		unselectedTextPaint.setTextAlign(Paint.Align.CENTER);
		unselectedTextPaint.setTextSize(
			getResources().getDimension(R.dimen.drag_tabs_textsize));
		unselectedTextPaint.setColor(-6710887);
		unselectedTextPaint.setAntiAlias(true);
		// Metrics come from the unselected paint and are used for both paints, which share the
		// same text size.
		fontMetrics = unselectedTextPaint.getFontMetricsInt();
		selectedIndex = 0;
	}
	
	final void clearTabs() {
		if (this.tabs != null) {
			this.tabs.clear();
		}
	}
	
	//选中Tab
	public final void selectTab(int tabId) {
		for (int i = 0; i < tabs.size(); i++) {
			// The first tab whose type-to-mode range contains tabId wins, and ranges sharing an
			// edge go to the earlier tab, e.g. with 0-60 and 60-180, id 60 picks index 0.
			if ((tabId >= ((DragItemBase)tabs.get(i)).type) && (tabId <= ((DragItemBase)tabs.get(i)).mode)) {
				selectedIndex = i;
				break;
			}
		}
		if ((selectedIndex == 0) && (!this.input.getImeState().isInLanguageGroup())) {
			selectedIndex = 1;
		}
		if (listener != null) {
			// With no tabs registered this get throws, since selectedIndex is 0.
			listener.onTabSelected(((DragItemBase)tabs.get(selectedIndex)).getCode());
		}
		invalidate();
	}
	
	public final void setInput(SndaInput input) {
		this.input = input;
	}
	
	final void setListener(OnTabSelectedListener listener) {
		this.listener = listener;
	}
	
	final void addTab(DragItemBase tab) {
		if (this.tabs != null) {
			tabs.add(tab);
		}
	}

	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Rect rect = new Rect();
		this.getDrawingRect(rect);
		for (int i = 0; i < this.tabs.size(); i++) {
			DragItemBase tab = (DragItemBase)this.tabs.get(i);
			// The first tab is neither drawn nor hit-tested away: outside a language group it is
			// skipped here, and touches on it are redirected to index 1.
			if (i != 0 || (i == 0 && this.input.getImeState().isInLanguageGroup())) {
				if (this.selectedIndex == i) { //被选中呈选中状态
					if (i == 0) {
						//绘制首个Tab的背景
						selectedBg.setBounds(
							((DragItemBase)tabs.get(i)).type, 0,
							((DragItemBase)tabs.get(i)).mode, getHeight());
						selectedBg.draw(canvas);
						// 绘制皮肤图形
						if (skinResId != input.getCandidatesContainer().getIndicatorResId() || skinDrawable == null) {
							skinResId = input.getCandidatesContainer().getIndicatorResId();
							skinDrawable = getResources().getDrawable(skinResId);
						}
						if (skinDrawable != null) {
							Rect skinRect = new Rect();
							int tabStartX = ((DragItemBase)tabs.get(i)).type;// 当前Tab起始坐标
							// Centres the icon in the tab, e.g. a tab from 0 to 60 with a 40-pixel
							// icon gives left 10 and right 50; top and bottom are centred the same
							// way against the view height.
							skinRect.left = tabStartX + (((DragItemBase)tabs.get(i)).mode - ((DragItemBase)tabs.get(i)).type - skinDrawable.getIntrinsicWidth()) / 2;
							skinRect.right = skinRect.left + skinDrawable.getIntrinsicWidth();
							skinRect.top = (this.getHeight() - skinDrawable.getIntrinsicHeight()) / 2;
							skinRect.bottom = skinRect.top + skinDrawable.getIntrinsicHeight();
							skinDrawable.setBounds(skinRect);
							skinDrawable.draw(canvas);
						}
					} else { //绘制其它Tab按钮
						selectedBg.setBounds(
							((DragItemBase)tabs.get(i)).type, 0,
							((DragItemBase)tabs.get(i)).mode, getHeight());
						selectedBg.draw(canvas);
						// The baseline centres the font's full height inside the padded area and
						// then subtracts the negative top, e.g. height 60, no padding, top -20 and
						// bottom 5 give 37.5, drawn at 36.5.
						int Margin = fontMetrics.bottom - fontMetrics.top;// 文本的高度
						//计算文本X方向和Y方向的坐标
						float textBaseY = (getHeight() - Margin - getPaddingTop() - getPaddingBottom()) / 2.0f
							+ getPaddingTop() - fontMetrics.top;
						String text = tab.getLabel();
						int tabStartX = ((DragItemBase)tabs.get(i)).type;// 当前Tab起始坐标
						// With CENTER alignment, the x value is the tab's midpoint.
						int textBaseX = tabStartX + (((DragItemBase)tabs.get(i)).mode - ((DragItemBase)tabs.get(i)).type) / 2;
						canvas.drawText(text, textBaseX, textBaseY - 1, selectedTextPaint);
					}
				} else { //未被选中
					if (i == 0) { //绘制首个Tab
						unselectedBg.setBounds(
							((DragItemBase)tabs.get(i)).type, 0,
							((DragItemBase)tabs.get(i)).mode, getHeight());
						unselectedBg.draw(canvas);
						// Same cache refresh as the selected branch, so switching selection does
						// not reload an unchanged drawable.
						if ((this.input != null)
							&& (this.input.getCandidatesContainer() != null)
							&& this.skinResId != this.input.getCandidatesContainer().getIndicatorResId()
							|| this.skinDrawable == null) {
							this.skinResId = this.input.getCandidatesContainer().getIndicatorResId();
							this.skinDrawable = this.getResources().getDrawable(this.skinResId);
						}
						if (this.skinDrawable != null) {
							Rect curRect = new Rect();
							int startX = ((DragItemBase)tabs.get(i)).type;// 当前Tab起始坐标
							curRect.left = (startX
								+ (((DragItemBase)tabs.get(i)).mode - ((DragItemBase)tabs.get(i)).type - this.skinDrawable.getIntrinsicWidth()) / 2);
							curRect.right = (curRect.left + this.skinDrawable.getIntrinsicWidth());
							curRect.top = (this.getHeight() - this.skinDrawable.getIntrinsicHeight()) / 2;
							curRect.bottom = (curRect.top + this.skinDrawable.getIntrinsicHeight());
							this.skinDrawable.setBounds(curRect);
							this.skinDrawable.draw(canvas);
						}
					} else { //绘制其它未被选中的标签
						unselectedBg.setBounds(
							((DragItemBase)tabs.get(i)).type, 0,
							((DragItemBase)tabs.get(i)).mode, getHeight());
						unselectedBg.draw(canvas);
						int Margin = fontMetrics.bottom - fontMetrics.top;
						float textBaseY = (getHeight() - Margin - getPaddingTop() - getPaddingBottom()) / 2.0f + getPaddingTop()
							- fontMetrics.top;
						String text = tab.getLabel();
						int tabStartX = ((DragItemBase)tabs.get(i)).type;// 当前Tab起始坐标
						int textBaseX = tabStartX + (((DragItemBase)tabs.get(i)).mode - ((DragItemBase)tabs.get(i)).type) / 2;
						canvas.drawText(text, textBaseX, textBaseY - 1,
										this.unselectedTextPaint);
					}
				}
			}
		}
	}
	
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)  {
		// Always reports the portrait width minus one cell by the candidate bar height, ignoring
		// the parent's specs.
		setMeasuredDimension(ScreenLayout.getInstance().getPortraitWidth() - ScreenLayout.getInstance().getCellWidth(),
				ScreenLayout.getInstance().getCandidateHeight());
	}	

	public boolean onTouchEvent(MotionEvent e) {
		Rect rect = new Rect();
		this.getDrawingRect(rect);
		for (int i = 0; i < this.tabs.size(); i++) {
			// Hit test with inclusive bounds; it runs on every action, moves included, so each
			// event reselects a tab and notifies the listener again.
			if (e.getX() >= ((DragItemBase)tabs.get(i)).type && e.getX() <= ((DragItemBase)tabs.get(i)).mode) {
				selectedIndex = i;
				break;
			}
		}
		if ((this.selectedIndex == 0) && (!this.input.getImeState().isInLanguageGroup())) {
			this.selectedIndex = 1;
		}
		if (listener != null) {
			listener.onTabSelected(((DragItemBase)tabs.get(selectedIndex)).getCode());
		}
		invalidate();
		// The return value is whatever View's default handling gives for this event.
		return super.onTouchEvent(e);
	}
	
}
