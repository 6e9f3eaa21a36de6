/*
 * Holds the tab strip, three keyboard pages, the edit page, a candidate list and a candidate copy
 * view, all found by id among children that must already be inflated when setInput runs. setInput
 * wires each child to the input, builds the three page keyboards, registers four tabs with the
 * strip and installs a DragTabSelectionListener that receives this layout. showContent switches
 * between tab mode and candidate-list mode. The init methods rebuild a ChoiceState from the
 * current settings and apply it to a page keyboard, so they can be called again after a setting
 * changes.
 */
package com.quararex.input.drag;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.quararex.input.ChoiceState;
import com.quararex.input.R;
import com.quararex.input.ScreenLayout;
import com.quararex.input.SndaInput;
import com.quararex.input.keyboard.DragKeyboardView;
import com.quararex.input.keyboard.KeyboardFactory;
import com.quararex.input.keyboard.KeyboardLayout;
import com.quararex.input.setting.SettingStore;

//移动键盘分类布局
public class DragTabLayout extends RelativeLayout {
	private DragTabView tabView;
	DragKeyboardView content1; 
	DragKeyboardView content2; 
	DragKeyboardView content3; 	
	DragEditView editContent;
	private DragCandListView candList;
	private ImageButton shutButton;
	private KeyboardLayout appIconKeyboard;
	private KeyboardLayout inputSettingKeyboard;
	private KeyboardLayout uiSettingKeyboard;
	private DragCandidateCopyView candidateCopyView;
	private SndaInput input;
	
	public DragTabLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public final void invalidateTabView() {
		this.tabView.invalidate();
	}
	
	public final void selectTab(int tabId) {
		this.tabView.selectTab(tabId);
	}
	
	public final void setInput(SndaInput input) {
		this.input = input;
		// On a repeat call the same strip is found again, and clearing it first keeps the four
		// addTab calls below from stacking duplicate tabs.
		if (this.tabView != null) {
			this.tabView.clearTabs();
		}
		this.tabView = (DragTabView)this.findViewById(R.id.tabs_index);
		this.tabView.setInput(this.input);
		this.content1 = (DragKeyboardView)this.findViewById(R.id.drag_content1);
		this.content1.setInputService(this.input);
		this.content2 = (DragKeyboardView)this.findViewById(R.id.drag_content2);
		this.content2.setInputService(input);
		this.content3 = (DragKeyboardView) this.findViewById(R.id.drag_content3);
		this.content3.setInputService(this.input);
		this.editContent = (DragEditView)this.findViewById(R.id.drag_content4);
		this.editContent.setInput(input);
		this.candList = (DragCandListView)this.findViewById(R.id.drag_cand_listview);
		this.candList.setInput(input);
		this.shutButton = (ImageButton)this.findViewById(R.id.tabs_shut_btn);
		// The shut button's height is pinned to the candidate bar height.
		this.shutButton.setMaxHeight(ScreenLayout.getInstance().getCandidateHeight());
		this.shutButton.setMinimumHeight(ScreenLayout.getInstance().getCandidateHeight());
		this.shutButton.setClickable(false);
		this.candidateCopyView = (DragCandidateCopyView)this.findViewById(R.id.drag_candidate_view);
		this.candidateCopyView.setInput(input);
		// All three page keyboards are screen width by 80% of the body height, e.g. 320 pixels for
		// a 400-pixel body; initAppIconKeys needs input, content1 and tabView, which are all set
		// above it.
		this.appIconKeyboard = KeyboardFactory.getInstance().getKeyboard(
				R.xml.dragkb_appicon_port, R.xml.dragkb_appicon_port,
				ScreenLayout.getInstance().getScreenWidth(),
				(int) (ScreenLayout.getInstance().getKeyboardBodyHeight() * 0.80f),
				getContext());
		this.initAppIconKeys();
		this.inputSettingKeyboard = KeyboardFactory.getInstance().getKeyboard(
				R.xml.toolkb_input_setting, R.xml.toolkb_input_setting,
				ScreenLayout.getInstance().getScreenWidth(),
				(int) (ScreenLayout.getInstance().getKeyboardBodyHeight() * 0.80f),
				getContext());
		this.initInputSettingKeys();
		this.uiSettingKeyboard = KeyboardFactory.getInstance().getKeyboard(
				R.xml.toolkb_ui_setting, R.xml.toolkb_ui_setting,
				ScreenLayout.getInstance().getScreenWidth(),
				(int) (ScreenLayout.getInstance().getKeyboardBodyHeight() * 0.80f),
				getContext());
		this.initUiSettingKeys();
		// Tab x bounds: tab 1 spans 0 to one cell, and the portrait width minus two cells is split
		// into thirds for tabs 2 to 4; with a portrait width of 480 and a cell of 60 the tabs are
		// 0-60, 60-180, 180-300 and 300-420, and 420 is also the strip's measured width.
		DragItemBase dragTab1 = new DragItemBase(1, this.getResources().getString(R.string.drag_tab1_title),
				0, ScreenLayout.getInstance().getCellWidth());
		this.tabView.addTab(dragTab1);
		DragItemBase dragTab2 = new DragItemBase(2, this.getResources().getString(R.string.drag_tab2_title),
				ScreenLayout.getInstance().getCellWidth(),
				ScreenLayout.getInstance().getCellWidth() +
				(ScreenLayout.getInstance().getPortraitWidth() - ScreenLayout.getInstance().getCellWidth() * 2) / 3);
		this.tabView.addTab(dragTab2);
		DragItemBase dragTab3 = new DragItemBase(3, this.getResources().getString(R.string.drag_tab3_title),
				ScreenLayout.getInstance().getCellWidth() +
				(ScreenLayout.getInstance().getPortraitWidth() - ScreenLayout.getInstance().getCellWidth() * 2) / 3,
				ScreenLayout.getInstance().getCellWidth() +
				(ScreenLayout.getInstance().getPortraitWidth() - ScreenLayout.getInstance().getCellWidth() * 2) * 2 / 3);
		this.tabView.addTab(dragTab3);
		DragItemBase dragTab4 = new DragItemBase(4, this.getResources().getString(R.string.drag_tab4_title),
				ScreenLayout.getInstance().getCellWidth() +
				(ScreenLayout.getInstance().getPortraitWidth() - ScreenLayout.getInstance().getCellWidth() * 2) * 2 / 3,
				ScreenLayout.getInstance().getPortraitWidth() - ScreenLayout.getInstance().getCellWidth());
		this.tabView.addTab(dragTab4);

		// The starting state shows the first page and the copy view, while the tab strip stays
		// hidden until showContent(true).
		this.content1.setVisibility(View.VISIBLE);
		this.content2.setVisibility(View.GONE);
		this.content3.setVisibility(View.GONE);
		this.editContent.setVisibility(View.GONE);
		this.candList.setVisibility(View.GONE);
		this.tabView.setVisibility(View.GONE);
		this.candidateCopyView.setVisibility(View.VISIBLE);
	    this.tabView.setListener(new DragTabSelectionListener(this));//设置当点击Tab切换时的事件处理器
	}
	
	public final void showContent(boolean force) {
		// When force is true, the first page and the tab strip are shown, and the copy view goes
		// INVISIBLE so it still keeps its space.
		if (force) {
			this.content1.setVisibility(View.VISIBLE);
			this.content2.setVisibility(View.GONE);
			this.content3.setVisibility(View.GONE);
			this.editContent.setVisibility(View.GONE);
			this.candList.setVisibility(View.GONE);
			this.tabView.setVisibility(View.VISIBLE);
			this.candidateCopyView.setVisibility(View.INVISIBLE);
		} else {
			this.content1.setVisibility(View.GONE);
			this.content2.setVisibility(View.GONE);
			this.content3.setVisibility(View.GONE);
			this.editContent.setVisibility(View.GONE);
			// Candidates are reloaded from the input each time the list is shown, before it
			// becomes visible.
			this.candList.loadCandidates(this.input);
			this.candList.setVisibility(View.VISIBLE);
			this.tabView.setVisibility(View.INVISIBLE);
			this.candidateCopyView.setVisibility(View.VISIBLE);
		}
	}
	
	public final void initAppIconKeys() {
		// start is -1 and the only value is the current mode code from the IME state.
		ChoiceState icks = new ChoiceState();
		icks.start = -1;
		icks.values[icks.count] = this.input.getImeState().getModeCode();
		icks.count++;
		this.appIconKeyboard.applyToggleStates(icks, null);
		this.appIconKeyboard.resize(ScreenLayout.getInstance().getScreenWidth(),
				(int) (ScreenLayout.getInstance().getKeyboardBodyHeight() * 0.80f), 0, 0);
		this.content1.setKeyboard(this.appIconKeyboard, false);
		// Also redraws the tab strip, so the strip must already be assigned when this runs.
		this.tabView.invalidate();
	}
	
	//初始化输入方案键盘 @see KeyboardLayout
	public final void initInputSettingKeys() {
		// Collects one code for each setting that is off, and count says how many, e.g. only
		// English swype and correction off gives values 22 and 26 with count 2.
		ChoiceState skn = new ChoiceState();
		skn.start = -1;
		if (!SettingStore.isChnSwypeEnabled()) {
			skn.values[skn.count] = 21;
			skn.count++;
		}
		if (!SettingStore.isEngSwypeEnabled()) {
			skn.values[skn.count] = 22;
			skn.count++;
		}
		if (!SettingStore.isMixInputEnabled()) {
			skn.values[skn.count] = 23;
			skn.count++;
		}
		if (!SettingStore.isSkbCorrect()) {
			skn.values[skn.count] = 26;
			skn.count++;
		}
		// The fifth entry comes from the IME state rather than SettingStore.
		if (!this.input.getImeState().isSettingEnabled()) {
			skn.values[skn.count] = 15;
			skn.count++;
		}
		// After the states are applied, the keyboard is resized to 80% of the body height and
		// installed on the second page.
		this.inputSettingKeyboard.applyToggleStates(skn, null);
		this.inputSettingKeyboard.resize(ScreenLayout.getInstance().getScreenWidth(),
				(int) (ScreenLayout.getInstance().getKeyboardBodyHeight() * 0.80f), 0, 0);
		this.content2.setKeyboard(this.inputSettingKeyboard, false);
	}
	
	//初始化UI方案键盘 @see KeyboardLayout
	public final void initUiSettingKeys() {
		// Same pattern for vibration, sound and night mode, e.g. all three off gives values 24, 25
		// and 27 with count 3.
		ChoiceState ukn = new ChoiceState();
		ukn.start = -1;
		if (!SettingStore.isVibrateEnabled()) {
			ukn.values[ukn.count] = 24;
			ukn.count++;
		}
		if (!SettingStore.isSoundEnabled()) {
			ukn.values[ukn.count] = 25;
			ukn.count++;
		}
		if (!SettingStore.isNightMode()) {
			ukn.values[ukn.count] = 27;
			ukn.count++;
		}		
		uiSettingKeyboard.applyToggleStates(ukn, null);
		uiSettingKeyboard.resize(ScreenLayout.getInstance().getScreenWidth(),
				(int) (ScreenLayout.getInstance().getKeyboardBodyHeight() * 0.80f), 0, 0);
		content3.setKeyboard(uiSettingKeyboard, false);
	}
	
	public final void refreshEditView() {
		// Does nothing before setInput; relayout already requests layout and invalidates, and the
		// two calls after it repeat that for the edit page.
		if (this.editContent != null) {
			this.editContent.relayout();
			this.editContent.requestLayout();
			this.editContent.invalidate();
		}
	}
	
}
