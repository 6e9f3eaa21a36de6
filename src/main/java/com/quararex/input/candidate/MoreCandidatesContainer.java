/*
 * Fills the more-candidates popup that CandidatesContainer opens. It holds a scroll view of
 * candidates or symbols, a strip of spellings, categories or case choices, and close and delete
 * buttons. init must run first with the owning container and its two lists; it builds private
 * lists and two SymbolCandidates models and binds the child views. refreshContent puts the popup
 * in the collapsed state showing the bar's candidates. showCandidateAt expands it to one symbol
 * category. The expanded flag drives what isExpanded and isSpellingShowing tell the owner.
 */
package com.quararex.input.candidate;

import android.content.Context;
import android.os.RemoteException;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.quararex.input.IMEService;
import com.quararex.input.R;
import com.quararex.input.ScreenLayout;
import com.quararex.input.log.Logger;
import com.quararex.input.setting.SettingStore;

import java.util.ArrayList;

/**
 * 更多拼音字条窗口
 * SpellingView 是拼音字条
 * CandidateScrollView 是候选字条
 */
public class MoreCandidatesContainer extends RelativeLayout implements
		View.OnTouchListener {
	private ImageButton closeButton;
	private ImageButton deleteButton;
	private SpellingView spellingView;
	CandidateScrollView scrollView;
	CandidatesContainer candidatesContainer;
	private int lastWidth;
	private int lastHeight;
	private CandidateCallback scrollListener;
	private CandidateCallback spellingListener;
	private CandidateList candidateSource;
	private CandidateList spellingSource;
	private CandidateList spellingList;
	private CandidateList candidateList;
	SymbolCandidates spellingModel;
	SymbolCandidates symbolModel;
	boolean expanded;
	/**
	 * Four fixed case choices: a localized default, then abc, Abc and ABC. refreshContent maps the
	 * engine's Latin case option onto these positions.
	 */
	private ArrayList spellingItems = new ArrayList();
	/**
	 * 记录当前的拼音
	 */
	String currentSpelling;

	/**
	 * {@inheritdoc}
	 */
	public MoreCandidatesContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Symbol data is loaded here, before init creates the SymbolCandidates models.
		SymbolCandidates.loadSymbolsInfo(context);
		spellingItems.add(getResources().getString(R.string.more_spelling_engdefault));
		spellingItems.add("abc");
		spellingItems.add("Abc");
		spellingItems.add("ABC");
	}

	private View nightModeView;

	/**
	 * Shows the overlay in night mode and removes it with GONE otherwise; nightModeView stays null
	 * until init finds it.
	 */
	private void updateNightModeView() {
		if (SettingStore.isNightMode()) {
			if (nightModeView != null
					&& nightModeView.getVisibility() != VISIBLE)
				nightModeView.setVisibility(VISIBLE);
		} else {
			if (nightModeView != null
					&& nightModeView.getVisibility() != GONE)
				nightModeView.setVisibility(GONE);
		}
	}

	/**
	 * In mode 1, a collapsed popup while composing is only logged: the count lives in the
	 * candidate list alone, and the composing word and its candidates stay with the engine.
	 */
	public final void resetState() {
		if (candidatesContainer.getIme().getCurrentMode() == 1) {
			if (!expanded
					&& candidatesContainer.getIme().getImeCore().getImeState() == 1) {
				Logger.debug("resetState --");
			}
		}
	}

	/**
	 * Expanded state: page selects the strip's category and the scroll view's symbol group, and -1
	 * clears the scroll selection. Needs init first, since the models are created there.
	 */
	public final void showCandidateAt(int page) {
		updateNightModeView();
		expanded = true;
		spellingModel.setSelection(page, true);
		scrollView.setCandidates(symbolModel);
		spellingView.setCandidates(spellingModel);
		symbolModel.selectCategory(page);
		scrollView.setSelection(-1);
		spellingView.setSelection(page);

		this.requestLayout();
		this.invalidate();
	}

	/**
	 * Child views are looked up only while their field is still null. A repeated init therefore
	 * rebinds the sources and models but keeps the earlier views and listeners, and spellingView
	 * keeps its first spellingSource until refreshContent replaces it.
	 */
	public final void init(CandidatesContainer candidatesContainer,
			CandidateList candidateSource, CandidateList spellingSource) {
		this.candidatesContainer = candidatesContainer;
		this.candidateSource = candidateSource;
		this.spellingSource = spellingSource;
		this.candidateList = new CandidateList();
		this.spellingList = new CandidateList();
		this.spellingModel = new SymbolCandidates(this.candidatesContainer
				.getIme().getImeCore().service);
		this.symbolModel = new SymbolCandidates(this.candidatesContainer
				.getIme().getImeCore().service);
		this.spellingModel.showCategories();
		this.symbolModel.showSymbolGroups();
		this.scrollListener = new MoreCandidatesHandler(this);
		this.spellingListener = new MoreSpellingHandler(this);
		nightModeView = findViewById(R.id.nightmode_view);

		if (closeButton == null) {
			closeButton = (ImageButton) findViewById(R.id.more_close_button);
			closeButton.setScaleType(ImageView.ScaleType.CENTER);
			closeButton.setMinimumHeight(ScreenLayout.getInstance()
					.getCandidateItemWidth());
			closeButton.setMaxHeight(ScreenLayout.getInstance()
					.getCandidateItemWidth());
			closeButton.setPadding(0, 0, 0, 0);
			closeButton.setOnTouchListener(this);
		}

		if (deleteButton == null) {
			deleteButton = (ImageButton) findViewById(R.id.more_delete_button);
			deleteButton.setScaleType(ImageView.ScaleType.CENTER);
			deleteButton.setMinimumHeight(ScreenLayout.getInstance()
					.getCandidateHeightAlt());
			deleteButton.setMaxHeight(ScreenLayout.getInstance()
					.getCandidateHeightAlt());
			deleteButton.setPadding(0, 0, 0, 0);
			deleteButton.setOnTouchListener(this);
		}

		if (scrollView == null) {
			scrollView = (CandidateScrollView) findViewById(R.id.more_scroll_view);
			scrollView.setPadding(0, 0, 0, 0);
			scrollView.setDisplayMode(4);
			scrollView.setCallback(this.scrollListener);
		}

		if (this.spellingView == null) {
			this.spellingView = (SpellingView) findViewById(R.id.more_spelling_view);
			this.spellingView.setExpanded();
			this.spellingView
					.setDisplayMode(1);
			this.spellingView.setCandidates(spellingSource);
			this.spellingView.setCallback(this.spellingListener);
		}

		this.requestLayout();
		this.invalidate();
	}

	/**
	 * Collapsed state; the strip content depends on the ime. Full-screen handwriting with a
	 * non-empty recognition list shows that list at its current position. Mode 1 shows the four
	 * case choices. Anything else shows the engine's spelling list with no selection.
	 */
	public final void refreshContent() {
		updateNightModeView();
		expanded = false;
		scrollView.setCandidates(candidateSource);
		scrollView.setSelection(-1);
		if (candidatesContainer.getIme().getImeState().isHandwritingFullShown()
				&& candidatesContainer.getIme().getRecognitionContainer()
						.getCandidateList() != null
				&& candidatesContainer.getIme().getRecognitionContainer().getCandidateList().candidates
						.size() > 0) {
			// candidateList now refers to the recognition container's list object; the items are
			// not copied.
			candidateList.candidates = candidatesContainer
					.getIme().getRecognitionContainer().getCandidateList().candidates;
			candidateList.totalCount = candidateList.candidates.size();
			this.spellingView.setCandidates(candidateList);
			this.spellingView
					.setSelection(candidatesContainer.getIme()
							.getRecognitionContainer().getCurrentPosition());
			currentSpelling = candidatesContainer.getIme()
					.getRecognitionContainer().getCurrentText();
		} else if (candidatesContainer.getIme().getCurrentMode() == 1) {
			this.spellingList.candidates = spellingItems;
			this.spellingList.totalCount = spellingItems.size();
			this.spellingView.setCandidates(this.spellingList);
			
			int targetIndex = 0;
			// If the query fails, targetIndex stays 0 and the switch below selects the default
			// entry.
			try {
				targetIndex = candidatesContainer.getIme().getImeCore().service.getOption(IMEService.PARAMETER_CONVERTER_LATIN_CASE);
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			
			// Maps the option onto spellingItems positions. For example, LATINCASE_UPPER gives 3,
			// which is "ABC", and any unknown value gives 0.
			switch(targetIndex) {
				case IMEService.LATINCASE_LOWER: 
					targetIndex = 1;
					break;
				case IMEService.LATINCASE_UPPER:
					targetIndex = 3;
					break;
				case IMEService.LATINCASE_CAPITALIZE:
					targetIndex = 2;
					break;
				default:
					targetIndex = 0;
					break;
			}
			
			this.spellingView.setSelection(targetIndex);
		} else {
			this.spellingView.setCandidates(this.spellingSource);
			this.spellingView.setSelection(-1);
		}

		this.requestLayout();
		this.invalidate();
	}

	public final boolean isExpanded() {
		return this.expanded;
	}

	/**
	 * True only in the expanded state with a category selected in spellingModel.
	 */
	public final boolean isSpellingShowing() {
		return expanded && this.spellingModel.getSelection() >= 0;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Same landscape width by base keyboard height as the popup window in CandidatesContainer.
		int width = ScreenLayout.getInstance()
				.getLandscapeWidth();
		int height = ScreenLayout.getInstance()
				.getBaseKeyboardHeight();
		super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));

		lastWidth = width;
		lastHeight = height;
	}

	/**
	 * Acts only on a release inside a button's own bounds. Close passes the release to the button
	 * and asks the owner to dismiss the popup; delete commits a '\b' character through the ime.
	 * Returns false, so the buttons still get their own handling.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			if (v == closeButton && event.getX() >= 0
					&& event.getX() <= closeButton.getWidth()
					&& event.getY() >= 0
					&& event.getY() <= closeButton.getHeight()) {
				if (this.candidatesContainer != null) {
					closeButton.onTouchEvent(event);
					this.candidatesContainer.dismissMoreWindow();
				}
			} else if (v == deleteButton && event.getX() >= 0
					&& event.getX() <= deleteButton.getWidth()
					&& event.getY() >= 0
					&& event.getY() <= deleteButton.getHeight()) {
				candidatesContainer.getIme().commitChar('\b');
			}
		}
		return false;
	}
}
