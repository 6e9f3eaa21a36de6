/*
 * Runs the candidate bar: a ViewFlipper of CandidateView pages, an indicator button that shows the
 * input mode, and a more button. The more button opens a popup of more candidates when the list
 * has items, and hides the input method when it is empty. init must run before the other methods,
 * since it binds the ime, the inflater, both candidate lists and the child views they all use.
 * Paging loads the neighbouring page into the hidden flipper child and then animates it in. The
 * popup's MoreCandidatesContainer is built on first use and shares the same two lists.
 */
package com.quararex.input.candidate;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import com.quararex.input.R;
import com.quararex.input.ScreenLayout;
import com.quararex.input.SndaInput;
import com.quararex.input.SlideAnimations;
import com.quararex.input.drag.DragContainer;
import com.quararex.input.log.Logger;

/**
 * Container which holds the candidate flipper, the indicator button and the
 * more button.
 */
public class CandidatesContainer extends RelativeLayout implements
		View.OnTouchListener, Animation.AnimationListener {
	/**
	 * Paging treats this as holding two CandidateView children and picks the hidden one with
	 * (current + 1) % 2; every child is cast to CandidateView.
	 */
	ViewFlipper flipper;
	/**
	 * Both lists come from the ime core in init and are shared with every flipper page and with
	 * the popup.
	 */
	private CandidateList candidates;
	private CandidateList moreCandidates;
	/**
	 * Callback handed to each flipper page in init.
	 */
	private CandidateCallback pageListener;
	private CandidateCallback spellingHandler;
	private SlideAnimations animations;
	private CandFuncBtn indicatorButton;
	private CandFuncBtn moreButton;
	private int lastWidth;
	private int lastHeight;
	/**
	 * When set, onMeasure reports 0 x 0 instead of the ScreenLayout size.
	 */
	private boolean hidden;
	private LayoutInflater inflater;
	boolean startedInFirstCell;
	/**
	 * Null until the first showMoreWindow, then reused; dismissMoreWindow and toggleCandidates
	 * check for null before touching it.
	 */
	private PopupWindow moreWindow;
	private MoreCandidatesContainer moreContainer;
	DragContainer dragContainer;
	SndaInput ime;
	boolean dragging;
	/**
	 * Set while a drag that began in the first cell stays there; releasing then opens the drag
	 * panel fully.
	 */
	boolean touchActive;
	boolean pendingRefresh;
	/**
	 * 存储指示方式的ID，如汉字、英文等；比较时用在切换模式时重新设置
	 */
	private int indicatorResId;
	/**
	 * Scheduled when the more button is pressed while the list is empty, and cancelled on release,
	 * when the finger moves off the button, and on any other action.
	 */
	VibrationHandler touchGuard = new VibrationHandler(this);

	/**
	 * {@inheritdoc}
	 */
	public CandidatesContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		animations = new SlideAnimations(context);
		setPadding(0, 0, 0, 0);
	}

	/**
	 * 设置移动到more字条弹出的窗口的按钮图标
	 */
	private void setMoreButtonIcon(CandFuncBtn candFuncBtn, boolean state) {
		if (state) {
			candFuncBtn.setIcon(getResources().getDrawable(
					R.drawable.cand_more_icon), false);
			indicatorButton.setVisibility(View.INVISIBLE);
		} else {
			candFuncBtn.setIcon(getResources().getDrawable(
					R.drawable.cand_shut_kb), false);
			if (!ime.getImeState().isInLanguageGroup()) {
				indicatorButton.setVisibility(View.INVISIBLE);
			} else {
				indicatorButton.setVisibility(View.VISIBLE);
			}
		}
		candFuncBtn.invalidate();
	}

	/**
	 * Resets both pages, then shows page index on whichever child is displayed now; force goes
	 * straight to setSelectionState. When the keyboard view is shown, its active key is set to -1.
	 */
	private void showCandidatePage(int index, boolean force) {
		
		if (candidates.isEmpty()) {
			setMoreButtonIcon(moreButton, false);
		} else {
			setMoreButtonIcon(moreButton, true);
		}
		
		// Both children are reset, not just the visible one, because either one can be shown by
		// the next flip.
		for(int i = 0; i < flipper.getChildCount(); ++i) {
			((CandidateView)flipper.getChildAt(i)).reset();
		}
		
		flipper.stopFlipping();
		((CandidateView) flipper.getCurrentView()).setSelectionState(index, 0, force);
		
		if (ime.isInputViewShown()) {
			if ((ime.getSkbContainer() != null) && (ime.getSkbContainer().getKeyboardView() != null)) {
				ime.getSkbContainer().getKeyboardView().setActiveKey(-1);
			}
		}
	}

	/**
	 * On first use, builds a PopupWindow of landscape width by base keyboard height. Its content
	 * is inflated from more_candidates_container and initialised with this container and both
	 * lists. Each call sets the size again before showing it at the bottom-left of this view. A
	 * failure to show is logged instead of thrown, and the popup stays hidden.
	 */
	private void showMoreWindow() {
		if (moreWindow == null) {
			if (moreWindow == null) {
				moreWindow = new PopupWindow(ime);
				moreWindow.setWindowLayoutMode(MeasureSpec.makeMeasureSpec(ScreenLayout
						.getInstance().getLandscapeWidth(),
						MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(
						ScreenLayout.getInstance()
								.getBaseKeyboardHeight(),
						MeasureSpec.EXACTLY));
			}

			moreContainer = (MoreCandidatesContainer) inflater.inflate(
					R.layout.more_candidates_container, null);

			moreContainer.setPadding(0, 0, 0, 0);
			moreContainer.init(this, candidates, moreCandidates);
			moreWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
			// With clipping off, the popup may extend past the screen edges rather than being
			// pushed inside them.
			moreWindow.setClippingEnabled(false);
			moreWindow.setTouchable(true);
			moreWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.skb_container_bg));
			moreWindow.setContentView(moreContainer);
			
			moreContainer.requestLayout();
			moreContainer.invalidate();
		}

		if (!moreWindow.isShowing()) {
			moreWindow.setWidth(ScreenLayout.getInstance()
					.getLandscapeWidth());
			moreWindow.setHeight(ScreenLayout.getInstance()
					.getBaseKeyboardHeight());
			try {
				moreWindow.showAtLocation(this,	Gravity.BOTTOM | Gravity.LEFT, 0, 0);
			}catch (Exception e) {
				Logger.error("mMoreCandidatesWindow showAtLocation -- " + e.toString());
			}
		}
	}

	/**
	 * Callers set the direction on animations first. This then fetches the enter and exit
	 * animations and lets showNext swap to the other child.
	 */
	private void flipToNextPage() {
		flipper.setInAnimation(animations.getEnterAnimation());
		flipper.setOutAnimation(animations.getExitAnimation());
		flipper.showNext();
	}

	public final CandidateCallback getSpellingHandler() {
		return spellingHandler;
	}

	/**
	 *显示更多候选，弹出更多窗口
	 */
	public final void showMoreAt(int page) {
		// Showing the window first ensures moreContainer exists before showCandidateAt is called
		// on it.
		showMoreWindow();
		moreContainer.showCandidateAt(page);
	}
	
	/**
	 * Does nothing when no list is bound. Otherwise it first calls ime.restoreCandidates for an
	 * empty list, or ime.hideCandidates(false) for a non-empty one. With the popup showing, an
	 * empty list dismisses it and a non-empty one refreshes it. That refresh is skipped when
	 * showOrHide is true and the popup's spelling strip has a selection. Without the popup, page
	 * is shown on the bar.
	 */
	public final void toggleCandidates(int page, boolean showOrHide) {
		if(candidates != null) {
			if(candidates.isEmpty()) {
				ime.restoreCandidates();
			} else {
				ime.hideCandidates(false);
			}
		} else {
			return;
		}
		
		if (moreWindow != null && moreWindow.isShowing()) {
			if (!showOrHide || !moreContainer.isSpellingShowing()) {
				if(candidates.isEmpty()) {
					dismissMoreWindow();
				} else {
					moreContainer.refreshContent();
				}
			}
		} else {
			// While composing (state 1) the selection is shown, so space picks it.
			showCandidatePage(page, getImeState() == 1);
		}
	}

	/**
	 * Must run after inflation, because it finds the child views by id. touchGuard is cancelled
	 * first so that nothing scheduled earlier stays pending. Every flipper page gets the same
	 * shared candidate list and page callback.
	 */
	public final void init(final SndaInput ims, final LayoutInflater inflater) {
		this.ime = ims;
		this.inflater = inflater;
		touchGuard.cancelVibration();
		pageListener = new CandidatesContainerHandler(this);
		spellingHandler = new SpellingHandler(this);
		candidates = this.ime.getImeCore().getCandidates();
		moreCandidates = this.ime.getImeCore().getSpellingCandidates();

		indicatorButton = (CandFuncBtn) findViewById(R.id.cand_director_btn);

		indicatorButton.setup(getResources().getDrawable(
				R.drawable.toolbar_selectedtab_bg), null, null,
				ScreenLayout.getInstance().getCellWidth(),
				ScreenLayout.getInstance().getBarHeight());
		// The indicator is display-only; only the more button gets this class as touch listener.
		indicatorButton.setClickable(false);

		moreButton = (CandFuncBtn) findViewById(R.id.cand_more_btn);
		moreButton.setOnTouchListener(this);
		moreButton.setup(null, getResources().getDrawable(
				R.drawable.cand_item_hlbg), getResources().getDrawable(
				R.drawable.cand_shut_kb),
				ScreenLayout.getInstance().getCellWidth(),
				ScreenLayout.getInstance().getBarHeight());

		flipper = (ViewFlipper) findViewById(R.id.candidate_flipper);
		flipper.setMeasureAllChildren(true);

		for (int i = 0; i < flipper.getChildCount(); i++) {
			((CandidateView) flipper.getChildAt(i)).setCandidates(
					candidates, pageListener);
		}
		
		if (candidates.isEmpty()) {
			setMoreButtonIcon(moreButton, false);
		} else {
			setMoreButtonIcon(moreButton, true);
		}
		
		updateIndicator();

		this.invalidate();
		this.requestLayout();
	}

	public final void setDragContainer(DragContainer dragContainer) {
		this.dragContainer = dragContainer;
	}

	/**
	 * Change the visibility of the Candidates Container.
	 * 
	 * @param hidden
	 *            set <code>true</code> to make the container hidden.
	 */
	public final void setHidden(boolean hidden) {
		this.hidden = hidden;
	}

	/**
	 * Loads the previous page into the hidden child and flips to it. Returns false when no list is
	 * bound, during an animation, or on page 0. With needWrap the selection lands on the last
	 * item, pageLength - 1 (8 for a 9-item page); otherwise it keeps the current offset. Each case
	 * passes its own direction value to animations.
	 */
	public final boolean flipBackward(boolean needWrap, boolean force) {
		if (candidates == null) {
			return false;
		}
		
		int currentPage = ((CandidateView) flipper.getCurrentView())
				.getPageIndex();
		if (flipper.isFlipping() || currentPage == 0)
			return false;

		int current = flipper.getDisplayedChild();
		int next = (current + 1) % 2;
		CandidateView currentView = (CandidateView) flipper.getChildAt(current);
		CandidateView nextView = (CandidateView) flipper.getChildAt(next);

		currentPage--;

		int offset = currentView.getSelectedIndex();
		nextView.setSelectionState(currentPage,
				needWrap ? this.candidates.getPageLength(currentPage) - 1
						: offset, force);

		if (needWrap) {
			animations.setDirection(1);
		} else {
			animations.setDirection(3);
		}
		flipToNextPage();

		return true;
	}

	public final ImageView getHintView() {
		return (ImageView) findViewById(R.id.cand_toolbar_hint);
	}

	public final void setFunctionMode(int mode) {
		ime.getImeCore().setSpellingMode(mode);
	}

	/**
	 * Mirror of flipBackward. It fails while flipping or when candidates.canLoadPage refuses the
	 * next page, and marks the current view shown with force before flipping. With needWrap the
	 * next page opens at 0, otherwise at the same offset: from page 2 at offset 3, the result is
	 * page 3 at offset 3.
	 */
	public final boolean flipForward(boolean needWrap, boolean force) {
		if (candidates == null)
			return false;

		int currentPage = ((CandidateView) flipper.getCurrentView())
				.getPageIndex();
		if (flipper.isFlipping() || !candidates.canLoadPage(currentPage + 1))
			return false;

		int current = flipper.getDisplayedChild();
		int next = (current + 1) % 2;
		CandidateView currentView = (CandidateView) flipper.getChildAt(current);
		int offset = currentView.getSelectedIndex();
		currentView.setCandidatesShown(force);

		CandidateView nextView = (CandidateView) flipper.getChildAt(next);

		currentPage++;

		nextView.setSelectionState(currentPage, needWrap ? 0 : offset, force);
		if (needWrap) {
			animations.setDirection(0);
		} else {
			animations.setDirection(2);
		}
		flipToNextPage();

		return true;
	}

	/**
	 * Returns null before init has bound the flipper.
	 */
	public final CandidateView getCurrentCandidateView() {
		if (flipper != null) {
			return (CandidateView) flipper.getChildAt(flipper.getDisplayedChild());
		} else {
			return null;
		}
	}

	public final void commitCandidate(int globalIndex) {
		ime.selectCandidate(globalIndex);
	}

	public final boolean isMoreWindowFocused() {
		return (moreContainer != null && moreContainer.isShown() && moreContainer
				.isExpanded());
	}

	/**
	 * Before dismissing, the bar goes back to page 0 and force follows the same ime-state rule as
	 * toggleCandidates, so the bar starts from the first page when the popup closes.
	 */
	public final void dismissMoreWindow() {
		if (moreWindow != null) {
			if (moreWindow.isShowing()) {
				showCandidatePage(0, getImeState() == 1);
				moreContainer.resetState();
				moreWindow.dismiss();
			}
		}
	}

	public final int getImeState() {
		return ime.getImeCore().getImeState();
	}

	/**
	 * Moves the selection within the page first; only when movePrevious returns false does it flip
	 * back, wrapping to the last item of the previous page.
	 */
	public final boolean previousCandidatePage() {
		if (flipper.isFlipping() || candidates == null)
			return false;
		return ((CandidateView) flipper.getCurrentView()).movePrevious() || flipBackward(true, true);
	}

	@Override
	public void onAnimationEnd(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	/**
	 * Ignores the parent's specs: a hidden container measures 0 x 0, otherwise exactly portrait
	 * width by candidate height from ScreenLayout.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (hidden) {
			setMeasuredDimension(0, 0);
		} else {
			int width = ScreenLayout.getInstance().getPortraitWidth();
			int height = ScreenLayout.getInstance().getCandidateHeight();

			super.onMeasure(
					MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));

			lastWidth = width;
			lastHeight = height;
		}
	}

	public final SndaInput getIme() {
		return this.ime;
	}

	/**
	 * Tries moveNext within the page first; when that returns false it flips forward, wrapping to
	 * index 0 of the next page.
	 */
	public final boolean nextCandidatePage() {
		if (flipper.isFlipping() || candidates == null)
			return false;

		return ((CandidateView) flipper.getCurrentView()).moveNext() || flipForward(true, true);
	}

	/**
	 * This getter and the next three read the displayed page, returning -1 (or null for the text)
	 * when no list is bound.
	 */
	public final int getCurrentCandidateIndex() {
		if (candidates != null) {
			return ((CandidateView) flipper.getCurrentView())
					.getSelectedGlobalIndex();
		} else {
			return -1;
		}
	}

	public final int getCurrentCandidateOffset() {
		if (candidates != null) {
			return ((CandidateView) flipper.getCurrentView()).getSelectedIndex();
		} else {
			return -1;
		}
	}

	public final int getCurrentCandidatePosition() {
		if (candidates != null) {
			return ((CandidateView) flipper.getCurrentView()).getPageIndex();
		} else {
			return -1;
		}
	}

	public final String getCurrentCandidateText() {
		if (candidates != null) {
			return ((CandidateView) flipper.getCurrentView()).getSelectedText();
		} else {
			return null;
		}
	}

	/**
	 * The more button's role follows the list: empty means shut keyboard, non-empty means open
	 * more. A release inside the button acts. A release below it with x >= 0 hides the ime. Any
	 * other release only restores the icon. During a move, setIcon gets true while the finger is
	 * inside or below the button. Returns false, so the event is not consumed here.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (candidates != null && candidates.isEmpty())
				touchGuard.scheduleVibration();
			this.moreButton.press();
			break;
		case MotionEvent.ACTION_UP:
			touchGuard.cancelVibration();
			// Bounds are in the button's own coordinates, 0..width by 0..height, with edges
			// included.
			if (v == moreButton && event.getX() >= 0
					&& event.getX() <= moreButton.getWidth()
					&& event.getY() >= 0
					&& event.getY() <= moreButton.getHeight()) {

				if (candidates.isEmpty()) {
					this.ime.requestHideSelf(0);
					moreButton.setIcon(getResources().getDrawable(
							R.drawable.cand_shut_kb), false);
				} else {
					showMoreWindow();
					toggleCandidates(0, false);
					moreButton.setIcon(getResources().getDrawable(
							R.drawable.cand_more_icon), false);
				}
			} else if (v == moreButton && event.getX() >= 0
					&& event.getY() >= moreButton.getHeight()) {
				this.ime.requestHideSelf(0);
				moreButton.setIcon(getResources().getDrawable(
						R.drawable.cand_shut_kb), false);
			} else if (v == moreButton) {
				if (candidates.isEmpty()) {
					moreButton.setIcon(getResources().getDrawable(
							R.drawable.cand_shut_kb), false);
				} else {
					moreButton.setIcon(getResources().getDrawable(
							R.drawable.cand_more_icon), false);
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (v == moreButton && event.getX() >= 0
					&& event.getX() <= moreButton.getWidth()
					&& event.getY() >= 0
					&& event.getY() <= moreButton.getHeight()) {

				if (candidates.isEmpty()) {
					moreButton.setIcon(getResources().getDrawable(
							R.drawable.cand_shut_kb), true);
				} else {
					moreButton.setIcon(getResources().getDrawable(
							R.drawable.cand_more_icon), true);
				}
			} else if (v == moreButton && event.getX() >= 0
					&& event.getY() >= moreButton.getHeight()) {
				touchGuard.cancelVibration();
				moreButton.setIcon(
						getResources().getDrawable(R.drawable.cand_shut_kb),
						true);
			} else {
				touchGuard.cancelVibration();
				if (v == moreButton) {
					if (candidates.isEmpty()) {
						moreButton.setIcon(getResources().getDrawable(
								R.drawable.cand_shut_kb), false);
					} else {
						moreButton.setIcon(getResources().getDrawable(
								R.drawable.cand_more_icon), false);
					}
				}
			}
			break;
		default:
			touchGuard.cancelVibration();
			if (v == moreButton) {
				if (!candidates.isEmpty()) {
					moreButton.setIcon(getResources().getDrawable(
							R.drawable.cand_more_icon), false);
				} else {
					moreButton.setIcon(getResources().getDrawable(
							R.drawable.cand_shut_kb), false);
				}
			}
			break;
		}

		if (event.getAction() == MotionEvent.ACTION_UP) {
			if (v == moreButton && event.getX() >= 0
					&& event.getX() <= moreButton.getWidth()
					&& event.getY() >= 0
					&& event.getY() <= moreButton.getHeight()) {

				if (candidates.isEmpty()) {
					this.ime.requestHideSelf(0);
				} else {
					showMoreWindow();
					toggleCandidates(0, false);
				}
			}
		}

		return false;
	}

	/**
	 * Does anything only once a drag container is set. It resets the slider, offsets it by minus
	 * the screen width and minus the keyboard height, hides it with GONE, and clears touch state
	 * on the displayed page.
	 */
	public final void resetDragContainer() {
		if (dragContainer != null) {
			dragContainer.resetSlider();
			dragContainer.setOffset(-ScreenLayout.getInstance()
					.getScreenWidth(), -ScreenLayout.getInstance()
					.getSkbHeight());
			dragContainer.setVisibility(GONE);
			
			if(flipper != null) {
				if(flipper.getChildAt(flipper.getDisplayedChild()) != null) {
					((CandidateView) flipper.getChildAt(flipper.getDisplayedChild()))
					.clearTouchState();
				}
			}
		}
	}

	public final DragContainer getDragContainer() {
		return this.dragContainer;
	}
	
	/**
	 * Picks the indicator drawable from the ime state and stores it in indicatorResId. For Chinese
	 * it picks handwriting, then aeviou mode, else pinyin. For English it picks eng when the
	 * English item is shown with the setting enabled, else abc. A hidden indicator is made visible
	 * only when the core list has no candidates, matching setMoreButtonIcon, which hides it while
	 * candidates exist. States outside a language group hide it.
	 */
	public final void updateIndicator() {
		if (ime.getImeState().isChineseItem() || ime.getImeState().isChineseWithoutView()) {
			if (ime.getImeState().isHandwritingShown()) {
				indicatorResId = R.drawable.cand_indicator_handwriting;
				indicatorButton.setIcon(getResources().getDrawable(indicatorResId), false);
			} else if (ime.getImeState().isAeviouMode()) {
				indicatorResId = R.drawable.cand_indicator_pyaeviou;
				indicatorButton.setIcon(getResources().getDrawable(indicatorResId), false);
			} else {
				indicatorResId = R.drawable.cand_indicator_pinyin;
				indicatorButton.setIcon(getResources().getDrawable(indicatorResId), false);
			}

			if(indicatorButton.getVisibility() != View.VISIBLE) {
				if (ime.getImeCore().getCandidates().getCount() <= 0) {
					indicatorButton.setVisibility(View.VISIBLE);
				}
			}

			indicatorButton.invalidate();
		} else if (ime.getImeState().isEnglishItem() || ime.getImeState().isEnglishWithoutView()) {
			if (!ime.getImeState().isEnglishWithoutView() && ime.getImeState().isSettingEnabled()) {
				indicatorResId = R.drawable.cand_indicator_eng;
				indicatorButton.setIcon(getResources().getDrawable(indicatorResId), false);
			} else {
				indicatorResId = R.drawable.cand_indicator_abc;
				indicatorButton.setIcon(getResources().getDrawable(indicatorResId), false);
			}

			if(indicatorButton.getVisibility() != View.VISIBLE) {
				if (ime.getImeCore().getCandidates().getCount() <= 0) {
					indicatorButton.setVisibility(View.VISIBLE);
				}
			}

			indicatorButton.invalidate();
		} else if (!ime.getImeState().isInLanguageGroup()) {
			if (indicatorButton.getVisibility() != INVISIBLE) {
				indicatorButton.setVisibility(INVISIBLE);
				indicatorButton.invalidate();
			}
		}
	}
	
	/**
	 * Zero until updateIndicator first assigns it.
	 */
	public final int getIndicatorResId() {
		return this.indicatorResId;
	}
}
