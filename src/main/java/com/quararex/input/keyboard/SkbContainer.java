/*
 * Hosts the keyboard panel: two keyboard pages, each with a spelling view, inside a flipper, one
 * page being the major view. It also holds the handwriting panels, the key preview popup, a popup
 * keyboard and the resize popup. initViews must run first, since it binds the input service, picks
 * the major page and creates the popups' content. setPanelData then loads a layout into the major
 * view and shows or hides the handwriting panels. Touches pass through a GestureDetector and are
 * tracked on the active view: down picks the key, move follows it, and up becomes a message to the
 * key message handler or a direct reset.
 */
package com.quararex.input.keyboard;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ViewFlipper;

import com.quararex.input.R;
import com.quararex.input.ScreenLayout;
import com.quararex.input.SlideAnimations;
import com.quararex.input.SndaInput;
import com.quararex.input.candidate.CandidateScrollView;
import com.quararex.input.candidate.CandidatesContainer;
import com.quararex.input.candidate.RecognitionContainer;
import com.quararex.input.candidate.SpellingView;
import com.quararex.input.drag.DragContainer;
import com.quararex.input.log.Logger;
import com.quararex.input.setting.SettingStore;

import java.util.List;

/*
 * SkbContainer extends RelativeLayout, which performs the layout and hit test of MajorView in root panel. The major keyboard is a SoftKeyboardView. SkbContainer overrides onTouchEvent() and uses a GestureDetector to track touch events, both on keyboard area and outside keyboard area.
 */
public class SkbContainer extends RelativeLayout implements View.OnTouchListener, Animation.AnimationListener {
    /**
     * The major keyboard view, the one shown under the candidate bar.
     */
    public final SoftKeyboardView getKeyboardView() {
        return majorView;
    }

    /**
     * Static, so dismissResizePopup can reach it without an instance. Each new container replaces
     * it, as it does fullHwPopup.
     */
    private static PopupWindow resizePopup;
    private ResizeKbPanelView resizePanel;
    SndaInput input;
    SoftKeyboardView majorView;
    /**
     * View currently receiving touches. Down and switchToMajor set it to majorView; the move path
     * also handles it being the popup keyboard.
     */
    SoftKeyboardView activeView;
    // Context State
    private KeyboardLayout currentData;
    /**
     * Key under the finger at the latest down or move, or null when there is none. touchedKey
     * keeps the key found at down.
     */
    Key currentKey = null;
    protected Key touchedKey;
    // Flippers
    ViewFlipper flipper;
    SoftKeyboardView alphaView1;
    SoftKeyboardView alphaView2;
    SpellingView majorSpelling;
    SpellingView spellingView1;
    SpellingView spellingView2;
    // Handlers and Animations
    SlideAnimations animationHelper;
    Handler showHandler = new HandwritingHintHandler(this);
    Handler aeviouHandler = new AeviouHintHandler(this);
    private Handler touchHandler = new KeyMessageHandler(this);
    // State data.
    boolean swipeDone = false;
    int offsetX;
    int offsetY;
    int baseX;
    int baseY;
    /**
     * Scale for the popup keyboard. Horizontal distance from baseX is multiplied by this, and
     * vertical distance from baseY by slideFactor.
     */
    float slideRatio = 1.57f;
    private float slideFactor = 0.5f;
    /**
     * Last accepted coordinates. They are used to drop move events of five pixels or less on both
     * axes.
     */
    private int lastX;
    private int lastY;
    /**
     * Becomes true once the gesture detector consumes an event or switchToMajor runs. After that a
     * move returns to the major view and a release skips key dispatch; down clears it.
     */
    private volatile boolean touchHandled = false;
    // Auxiliary widgets
    private View nightModeView;
    private KeyboardListener gestureHelper;
    private final GestureDetector gestureDetector;
    private KeyPopupWindow keyPopup;
    PopupWindow candidatePopup;
    PopupKeyboardView popupKeyboard;
    private FullHwPanelView fullHwPanel;
    private HalfHwPanelView halfHwPanel;
    /**
     * Subtracted from every touch coordinate before it reaches the active view.
     */
    private int[] windowOffset = new int[2];
    static PopupWindow fullHwPopup;

    public SkbContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureHelper = new KeyboardListener(this, this);

        keyPopup = new KeyPopupWindow(context, this);
        animationHelper = new SlideAnimations(context);
        candidatePopup = new PopupWindow(context);
        candidatePopup.setAnimationStyle(0);
        candidatePopup.setBackgroundDrawable(null);
        fullHwPopup = new PopupWindow(context);
        fullHwPopup.setAnimationStyle(0);
        fullHwPopup.setBackgroundDrawable(null);
        fullHwPopup.setClippingEnabled(false);

        resizePopup = new PopupWindow(context);
        resizePopup.setAnimationStyle(0);
        resizePopup.setBackgroundDrawable(null);
        resizePopup.setClippingEnabled(false);

        gestureDetector = new GestureDetector(new SkbGestureListener(this));
    }

    // Passes the candidate list for the given code to the input service, if there is any.
    static void showCandidates(SkbContainer container, int code, List list) {
        // A null or empty list makes no call at all.
        if (list != null && list.size() > 0) {
            container.input.feedComposingChar((char) code, list);
        }
    }

    // Dispatches a released key to the input service according to its kind and the current state.
    static void processKey(SkbContainer container, Key key, int swipe) {
        // In Aeviou mode, lowercase a–z (97–122) are dropped except u, i and v (117, 105, 118).
        // All other codes, and every code outside Aeviou mode, continue. A null key does nothing.
        if (key != null && (!container.input.getImeState().isAeviouMode() || key.getCode() < 97 || key.getCode() > 122 || key.getCode() == 117 || key.getCode() == 105
                || key.getCode() == 118)) {
            if (key.isCharacter()) {
                // Letters a–z or A–Z commit their text directly when letter commit is on and the
                // core state is not 1. Digits 0–9 (48–57) do so outside a language group.
                // Everything else goes to commitKeyChar with the swipe flag.
                if (container.input.getImeState().isLetterCommit() && container.input.getImeCore().getImeState() != 1
                        && (key.getCode() >= 97 && key.getCode() <= 122 || key.getCode() >= 65 && key.getCode() <= 90)) {
                    container.input.commitText(key.getText(), true);
                } else if (!container.input.getImeState().isInLanguageGroup() && container.input.getImeCore().getImeState() != 1 && key.getCode() >= 48 && key.getCode() <= 57) {
                    container.input.commitText(key.getText(), true);
                } else {
                    container.input.commitKeyChar((char) key.getCode(), swipe);
                }
            } else if (key.isText()) {
                container.input.commitText(key.getText(), true);
            } else if (key.isFunction()) {
                // Codes −1 and −2 get special handling only inside a language group with core
                // state not 0. Any other function key, or these codes outside that case, goes
                // straight to applyInputMode.
                if (container.input.getImeState().isInLanguageGroup() && container.input.getImeCore().getImeState() != 0
                        && (key.getCode() == -2 | key.getCode() == -1)) {
                    // Nothing happens in input state 5, or in core state 1 while either the
                    // special or the English count is non-zero.
                    if (container.input.getImeCore().getInputState() != 5
                            && (container.input.getImeCore().getSpecialCount() == 0 && container.input.getImeCore().getEnglishCount() == 0 || container.input.getImeCore().getImeState() != 1)) {
                        // In core state 2 the mode is applied only when the selected code is 0;
                        // otherwise input is reset with 1. In other states −1 selects 0, reports
                        // it and applies the mode.
                        if (container.input.getImeCore().getImeState() == 2) {
                            if (container.majorView.getSelectedCode() == 0) {
                                container.input.applyInputMode(key.getCode());
                            } else {
                                container.input.resetInputState(1);
                            }
                        } else if (key.getCode() == -1) {
                            container.input.onModeChanged(container.majorView.selectCode(0));
                            container.input.applyInputMode(key.getCode());
                        } else if (container.majorView.getSelectedCode() == container.majorView.selectCode(102)) {
                            container.input.onModeChanged(container.majorView.selectCode(0));
                        } else {
                            container.input.onModeChanged(container.majorView.selectCode(102));
                        }
                    }
                } else {
                    container.input.applyInputMode(key.getCode());
                }
            } else {
                Logger.error("this case won't happen");
            }
        }
    }

    static void clearCandidates(SkbContainer container, List list) {
        // Unlike showCandidates, this passes the list on even when it is null or empty, with a
        // '\0' character.
        container.input.feedComposingChar('\0', list);
    }

    public static void dismissResizePopup() {
        // Returns without action when the popup was never created or is not showing.
        if (resizePopup == null || !resizePopup.isShowing()) {
            return;
        }
        resizePopup.dismiss();
    }

    /**
     * Marks the current gesture as a swipe, which suppresses the key message on release; it
     * returns true.
     */
    static boolean markSwipeDone(SkbContainer container) {
        container.swipeDone = true;
        return true;
    }

    // Shows the other keyboard page of the flipper with the slide animations.
    static void flipNext(SkbContainer container) {
        // The animations are set before every showNext, so each switch uses the slide pair from
        // animationHelper.
        container.flipper.setInAnimation(container.animationHelper.getEnterAnimation());
        container.flipper.setOutAnimation(container.animationHelper.getExitAnimation());
        container.flipper.showNext();
    }

    public final CandidateScrollView getCandidateView() {
        return majorSpelling;
    }

    public final void switchToMajor(long delay) {
        // Ends the current gesture. Later moves see touchHandled, and release skips dispatch until
        // the next down. The delay goes to the previously active view's popup dismissal: release
        // passes 80, while cancel and already-handled gestures pass 0.
        gestureHelper.reset();
        touchHandled = true;
        swipeDone = false;
        if (candidatePopup != null && candidatePopup.isShowing()) {
            candidatePopup.dismiss();
        }
        if (activeView != null) {
            activeView.dismissPopup(delay);
        }
        activeView = majorView;
    }

    public final void initViews(SndaInput service, LayoutInflater inflater) {
        input = service;
        // The page that was major before the views are looked up again is remembered, so a
        // repeated call keeps the same page. Without a prior major view, page 1 is used.
        int currentFlip = 1;
        if (majorView != null) {
            if (alphaView1 != null && majorView == alphaView1) {
                currentFlip = 1;
            }
            if (alphaView2 != null && majorView == alphaView2) {
                currentFlip = 2;
            }
        }
        CandidatesContainer candidateContainer = (CandidatesContainer) findViewById(R.id.candidates_container);
        DragContainer candidatesContainer = (DragContainer) findViewById(R.id.candidate_dropview);
        // The drag view gets the service and is attached to the candidate container before that
        // container is registered with the service.
        candidatesContainer.setInput(service);
        candidateContainer.setDragContainer(candidatesContainer);
        candidateContainer.resetDragContainer();
        service.setCandidatesContainer(candidateContainer);

        RecognitionContainer recognitionContainer = (RecognitionContainer) findViewById(R.id.recognition_container);
        recognitionContainer.setInput(service);
        service.setRecognitionContainer(recognitionContainer);
        flipper = (ViewFlipper) findViewById(R.id.alpha_floatable);
        // Each flipper child holds one keyboard page and its spelling view. Both pages share the
        // key preview popup, the keyboard listener and the service's spelling candidates.
        alphaView1 = (SoftKeyboardView) flipper.getChildAt(0).findViewById(R.id.alpha_view1);
        spellingView1 = (SpellingView) flipper.getChildAt(0).findViewById(R.id.spelling_view1);
        alphaView2 = (SoftKeyboardView) flipper.getChildAt(1).findViewById(R.id.alpha_view2);
        spellingView2 = (SpellingView) flipper.getChildAt(1).findViewById(R.id.spelling_view2);
        alphaView1.bind(keyPopup, gestureHelper, service);
        spellingView1.setDisplayMode(1);
        spellingView1.setCandidates(service.getImeCore().getSpellingCandidates());
        alphaView2.bind(keyPopup, gestureHelper, service);
        spellingView2.setDisplayMode(1);
        spellingView2.setCandidates(service.getImeCore().getSpellingCandidates());
        nightModeView = findViewById(R.id.nightmode_view);
        if (currentFlip == 1) {
            majorView = alphaView1;
            majorSpelling = spellingView1;
        } else if (currentFlip == 2) {
            majorView = alphaView2;
            majorSpelling = spellingView2;
        } else {
            majorView = alphaView1;
            majorSpelling = spellingView1;
        }
        majorView.setCacheEnabled(true);
        popupKeyboard = ((PopupKeyboardView) inflater.inflate(R.layout.popupview, null));
        fullHwPanel = ((FullHwPanelView) inflater.inflate(R.layout.fullhw_panelview, null));
        fullHwPanel.attach(service, fullHwPopup);
        fullHwPopup.setContentView(fullHwPanel);
        fullHwPopup.setWidth(ScreenLayout.getInstance().getScreenWidth());
        // The full handwriting popup covers the screen above the keyboard, including the
        // keyboard's margin.
        fullHwPopup.setHeight(ScreenLayout.getInstance().getScreenHeight() - ScreenLayout.getInstance().getSkbHeightWithMargin());
        halfHwPanel = ((HalfHwPanelView) findViewById(R.id.halfhw_panel));
        RelativeLayout.LayoutParams halfHwPanelParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The half panel sits below the candidates container, shifted right to the key area's x.
        halfHwPanelParam.leftMargin = ScreenLayout.getInstance().getKeyAreaX();
        halfHwPanelParam.addRule(RelativeLayout.BELOW, R.id.candidates_container);
        halfHwPanel.setLayoutParams(halfHwPanelParam);

        halfHwPanel.attach(service);
        resizePanel = ((ResizeKbPanelView) inflater.inflate(R.layout.resizekb_panelview, null));
        // The resize panel is bound to the static resizePopup, which it closes after a release.
        resizePanel.bind(service, resizePopup);
        resizePopup.setContentView(resizePanel);
        if (popupKeyboard == null) {
            Logger.error("mPopupKeyboardView == null");
        }
        if (candidateContainer != null) {
            // Both spelling views report to the same spelling handler, whichever page is major.
            spellingView1.setCallback(candidateContainer.getSpellingHandler());
            spellingView2.setCallback(candidateContainer.getSpellingHandler());
        }
        if (majorView == null) {
            Logger.error(getClass().toString() + " -- mMajorView == null");
        }
    }

    public final void setPanelData(KeyboardLayout layout) {
        updateNightMode();
        majorView.setCacheEnabled(true);
        // A full reload happens when the layout object differs or the key-style setting no longer
        // matches the view. For the same layout, a reload flag forces setKeyboard, and otherwise a
        // layout with at least one key gets setLayout. A same, empty layout with no reload flag
        // changes nothing.
        if (currentData == null || currentData != layout || SettingStore.isKeyStyle() != majorView.isKeepLayout()) {
            currentData = layout;
            if (majorView == null) {
                Logger.error("mMajorView == null");
            }
            majorView.setKeyboard(layout, SettingStore.isKeyStyle());
            setSpellingVisible(input.shouldShowComposing());
        } else if (currentData.needsReload()) {
            majorView.setKeyboard(layout, SettingStore.isKeyStyle());
        } else if (layout.getKeys().size() != 0) {
            majorView.setLayout(layout);
        }
        if (majorView != null) {
            majorView.requestLayout();
            majorView.invalidate();
        }
        // Pending handwriting and Aeviou hint messages are dropped before the new state decides
        // whether to post them again.
        showHandler.removeMessages(0);
        showHandler.removeMessages(1);
        aeviouHandler.removeMessages(0);
        aeviouHandler.removeMessages(1);
        if (input.getImeState().isHandwritingFullShown() && currentData == layout) {
            input.setRecognitionVisible(true);
            if (halfHwPanel.getVisibility() != View.GONE) {
                halfHwPanel.setVisibility(View.GONE);
            }
            if (fullHwPanel != null) {
                fullHwPanel.applySettings();
            }
            if (fullHwPopup != null && !fullHwPopup.isShowing()) {
                // The full handwriting popup is opened through showHandler message 0, not
                // directly, and only when it is not already showing.
                showHandler.sendEmptyMessage(0);
            }
        } else if (input.getImeState().isHandwritingHalfShown() && currentData == layout) {
            // Half handwriting hides recognition and shows the half panel in this layout instead
            // of the popup.
            input.setRecognitionVisible(false);
            if (halfHwPanel.getVisibility() != View.VISIBLE) {
                halfHwPanel.setVisibility(View.VISIBLE);
            }
            if (halfHwPanel != null) {
                halfHwPanel.applySettings();
            }
            halfHwPanel.invalidate();
        } else {
            input.setRecognitionVisible(false);
            if (halfHwPanel.getVisibility() != View.GONE) {
                halfHwPanel.setVisibility(View.GONE);
            }
            // Outside both handwriting modes the half panel is hidden and the full popup is
            // closed.
            if (fullHwPopup != null && fullHwPopup.isShowing()) {
                fullHwPopup.dismiss();
            }
            if (input.getImeState().isAeviouMode()) {
                // In Aeviou mode, message 0 goes to the Aeviou hint handler.
                aeviouHandler.sendEmptyMessage(0);
            }
        }
    }

    public final void setSpellingVisible(boolean visible) {
        if (visible) {
            majorSpelling.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE, unlike GONE, keeps the spelling row's space in the layout, so the
            // keyboard below does not move.
            majorSpelling.setVisibility(View.INVISIBLE);
        }
        majorSpelling.invalidate();
    }

    public final void resetPanels() {
        if (halfHwPanel != null) {
            halfHwPanel.reset();
        }
        if (fullHwPanel != null) {
            fullHwPanel.reset();
        }
        if (showHandler != null) {
            // Pending show messages are removed so the full popup is not reopened after this reset
            // closes it.
            showHandler.removeMessages(0);
            showHandler.removeMessages(1);
        }
        if (fullHwPopup != null && fullHwPopup.isShowing()) {
            fullHwPopup.dismiss();
        }
    }

    public final void scheduleRefresh() {
        // Message 1 is posted only when neither 0 nor 1 is pending, so repeated calls collapse
        // into one.
        if (!showHandler.hasMessages(0) && !showHandler.hasMessages(1)) {
            showHandler.sendEmptyMessage(1);
        }
    }

    public final void updateNightMode() {
        if (SettingStore.isNightMode()) {
            if (nightModeView != null && nightModeView.getVisibility() != View.VISIBLE) {
                nightModeView.setVisibility(View.VISIBLE);
            }
        } else if (nightModeView != null && nightModeView.getVisibility() != View.GONE) {
            nightModeView.setVisibility(View.GONE);
        }
    }

    public final void showResizePanel() {
        try {
            // The panel is refreshed before showing, so its line and value reflect the current
            // keyboard size and its slide animation restarts.
            if (resizePopup.getContentView() != null && resizePopup.getContentView() instanceof ResizeKbPanelView) {
                ((ResizeKbPanelView) resizePopup.getContentView()).refresh();
            }
            // The popup is placed at the bottom-left of this view's window. Any exception from
            // refresh or showing is caught and dropped.
            if (resizePopup != null && !resizePopup.isShowing()) {
                resizePopup.setAnimationStyle(R.style.PopupAnimation);
                resizePopup.showAtLocation(this, Gravity.BOTTOM | Gravity.LEFT, 0, 0);
            }
        } catch (Exception e) {
        }
    }

    public final KeyboardLayout currentPanel() {
        // Plain input takes precedence over Aeviou mode; the result is null when neither holds.
        if (input.getImeState().isPlainInputShown()) {
            return majorView.getActiveLayout();
        }
        if (input.getImeState().isAeviouMode()) {
            return majorView.getAeviouLayout();
        }
        return null;
    }

    public final void resetMajorView() {
        if (majorView != null) {
            majorView.selectCode(0);
        }
    }

    public void onAnimationEnd(Animation anim) {
    }

    public void onAnimationRepeat(Animation animation) {
    }

    public void onAnimationStart(Animation anim) {
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        ScreenLayout screenLayout = ScreenLayout.getInstance();
        int w = screenLayout.getScreenWidth();
        // Width is the screen width. Height is the top padding plus the keyboard height, or plus
        // the base keyboard height when full handwriting is shown and the candidate drag view is
        // fully shown. Both are forced with EXACTLY.
        int h = getPaddingTop() + screenLayout.getSkbHeight();
        if (input != null && input.getImeState().isHandwritingFullShown() && input.getCandidatesContainer().getDragContainer().isFullyShown()) {
            h = getPaddingTop() + screenLayout.getBaseKeyboardHeight();
        }
        super.onMeasure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
    }

    public boolean onTouch(View v, MotionEvent event) {
        // The copy carries only single-pointer fields, with x and y relative to v, and
        // onTouchEvent handles it as if it were this view's own.
        return onTouchEvent(MotionEvent.obtain(event.getDownTime(), event.getEventTime(), event.getAction(), event.getX(), event.getY(), event.getPressure(), event.getSize(), event.getMetaState(), event.getXPrecision(), event.getYPrecision(), event.getDeviceId(), event.getEdgeFlags()));
    }

    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        boolean handled = true;
        int x = (int) event.getX();
        // y is moved up 10 pixels before any key lookup or forwarding.
        int y = ((int) event.getY()) - 10;
        // The detector sees every event, including the small moves filtered out just below.
        if (gestureDetector.onTouchEvent(event)) {
            touchHandled = true;
        }
        // A move within 5 pixels on both axes of the last accepted point is consumed without
        // tracking. From (100, 200), a move to (104, 196) is dropped and a move to (106, 200) is
        // processed.
        if (event.getAction() == MotionEvent.ACTION_MOVE && Math.abs(x - lastX) <= 5 && Math.abs(y - lastY) <= 5) {
            return true;
        }
        lastX = x;
        lastY = y;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Down starts a fresh gesture: flags and keys are cleared and the major view
                // becomes active.
                touchHandled = false;
                activeView = majorView;
                currentKey = null;
                touchedKey = null;
                swipeDone = false;
                if (activeView != null) {
                    currentKey = activeView.findKey(x - windowOffset[0], y - windowOffset[1], false);
                    touchedKey = currentKey;
                    event.setLocation(x - windowOffset[0], y - windowOffset[1]);
                    activeView.onMotion(event);
                    break;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Moves outside the container's width or below its bottom are ignored, while moves
                // above its top still count.
                if (x >= 0 && x < getWidth() && y < getHeight()) {
                    if (touchHandled) {
                        switchToMajor(0);
                        break;
                    } else if (activeView != null) {
                        if (majorView == activeView) {
                            currentKey = activeView.getKeyAt(x - windowOffset[0], y - windowOffset[1]);
                            MotionEvent tmpEvent = MotionEvent.obtain(event);
                            // Only x takes the shifted value here; y uses the raw event y minus
                            // the offset, without the 10-pixel shift used for getKeyAt.
                            tmpEvent.setLocation(x - windowOffset[0], event.getY() - windowOffset[1]);
                            activeView.onMotion(tmpEvent);
                        } else if (popupKeyboard == activeView) {
                            // The horizontal distance from baseX is stretched by slideRatio. With
                            // baseX 200 and x + offsetX 100, screenX = 200 − 157 = 43, then it is
                            // clamped to 0 through layout width − 5.
                            int screenX = baseX - ((int) (slideRatio * (baseX - (x + offsetX))));
                            if (screenX < 0) {
                                screenX = 0;
                            } else if (screenX > activeView.getActiveLayout().getWidth() - 5) {
                                screenX = activeView.getActiveLayout().getWidth() - 5;
                            }
                            // The vertical distance is halved by slideFactor. With baseY 100 and y
                            // + offsetY 60, the lookup row is 100 − 20 = 80.
                            currentKey = activeView.getKeyAt(screenX, baseY - ((int) ((baseY - (y + offsetY)) * slideFactor)));
                            break;
                        }
                    } else {
                        break;
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                if (!touchHandled) {
                    int count = 1;
                    boolean isSwipe = gestureHelper.isSwiping();
                    if (activeView != null) {
                        // handleTouch gives the count sent as arg2 with an ordinary key; it stays
                        // 1 without an active view.
                        count = activeView.handleTouch(x - windowOffset[0], y - windowOffset[1]);
                        event.setLocation(x - windowOffset[0], y - windowOffset[1]);
                        activeView.onMotion(event);
                    }
                    // When no key was tracked but the view reports a current key, the key's left
                    // and top edges decide. Left of the left edge on code 8 resets input, first
                    // removing recognized text in full handwriting when candidates exist.
                    if (!input.getImeState().isSpecialGroup() && currentKey == null && activeView.getCurrentKey() != null) {
                        if (activeView.getCurrentKey().getCode() == 8 && event.getX() < activeView.getCurrentKey().left) {
                            if (input.getImeState().isHandwritingFullShown() && (input.getRecognitionContainer().getCandidateList() != null && input.getRecognitionContainer().getCandidateList().candidates != null) && input.getRecognitionContainer().getCandidateList().candidates.size() > 0) {
                                input.replaceText("", input.getRecognitionContainer().getCurrentText());
                            }
                            // The key gets its normal icon back first: the reset redraws the key cache.
                            activeView.dismissPopup(0);
                            input.resetInputState(1);
                        } else if ((activeView.getCurrentKey().info.type == 3 || (activeView.getCurrentKey().info.type == 5 && !SettingStore.isKeyStyle() && !activeView.isTracing())) && event.getY() < activeView.getCurrentKey().top) {
                            Message message = Message.obtain(touchHandler);
                            message.what = 4;
                            message.obj = activeView.getCurrentKey().getAltText();
                            message.sendToTarget();
                            switchToMajor(80);
                            return handled;
                        }
                    }
                    // Message kinds are 5 for an Aeviou trace with its start code, 1 for a trace, 2 for
                    // digit selection on codes 49–57, and 0 for an ordinary key with swipe flag
                    // and count. If none applies, the message still goes out with what 0 and a
                    // null obj.
                    if (!swipeDone) {
                        Message msg = Message.obtain(touchHandler);
                        if (activeView != null && activeView.isAeviouShown()) {
                            msg.what = 5;
                            msg.arg1 = gestureHelper.getStartCode();
                            msg.obj = activeView.getTrace();
                        } else if (activeView != null && activeView.isTracing()) {
                            msg.what = 1;
                            msg.obj = activeView.getTrace();
                        } else if (input.getImeState().isEnglishPhone() && currentKey != null && currentKey.getCode() >= 49 && currentKey.getCode() <= 57) {
                            msg.what = 2;
                            msg.obj = currentKey;
                        } else if (currentKey != null && (!input.getImeState().isAeviouMode() || (currentKey.getCode() != 117 && currentKey.getCode() != 105 && currentKey.getCode() != 118))) {
                            msg.what = 0;
                            msg.obj = currentKey;
                            msg.arg1 = isSwipe ? 1 : 0;
                            msg.arg2 = count;
                        }
                        msg.sendToTarget();
                    }
                    // After dispatch the gesture ends with a delay of 80 for the active view's
                    // popup dismissal.
                    switchToMajor(80);
                    break;
                }
                // A release after an already-handled gesture only resets, dismissing the popup at
                // once.
                switchToMajor(0);
                break;
            case MotionEvent.ACTION_CANCEL:
                switchToMajor(0);
                break;
            default:
                break;
        }
        // handled is false only when no view is active, for example when a down arrives before
        // initViews has set majorView.
        if (activeView == null) {
            handled = false;
        }
        return handled;
    }
}
