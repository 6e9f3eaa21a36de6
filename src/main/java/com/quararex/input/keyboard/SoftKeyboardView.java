/*
 * Draws a soft keyboard from a KeyboardLayout and turns touches into key lookups, key previews and
 * swipe traces. The host calls bind first, then setKeyboard or setLayout; after that findKey
 * handles presses and moves, handleTouch and dismissPopup end a touch, and onMotion records the
 * trace path that onDraw paints over the keys. The methods share state through fields. currentKey,
 * activeLayout and mainLayout decide what is drawn. dirtyRect gathers areas to repaint until
 * onDraw empties it, and tracing decides whether key tracking or the trace owns the gesture. A
 * second layout, the aeviou layout, can replace the active one through startAeviou and is drawn
 * from its own bitmap.
 */
package com.quararex.input.keyboard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.quararex.input.R;
import com.quararex.input.ScreenLayout;
import com.quararex.input.SndaInput;
import com.quararex.input.SoundFeedback;
import com.quararex.input.log.Logger;
import com.quararex.input.setting.SettingStore;
import com.quararex.input.trace.TracePoint;

import java.util.ArrayList;
import java.util.List;

public class SoftKeyboardView extends View {
    /**
     * Shows the key at index among the current keys as pressed; -1 shows none.
     */
    public final void setActiveKey(int index) {
        // An index out of range, including -1, clears the current key. The whole view is
        // invalidated because the previously pressed key must be repainted as well.
        currentKey = index >= 0 && index < activeLayout.getKeys().size() ? (Key) activeLayout.getKeys().get(index) : null;
        invalidate();
    }


    /**
     * Passed to mainLayout.hasCode by selectCode to decide which codes may be selected.
     */
    private static final int[] allowedCodes = new int[] { -2 };

    /**
     * Last code accepted by selectCode; it stays unchanged when a code is rejected.
     */
    private int selectedCode;

    /**
     * Layout shown by startAeviou, built once in the constructor at screen width and keyboard
     * height. Its key at row 1, column 1 takes the label and code of the key that started it.
     */
    private KeyboardLayout aeviouLayout;
    /**
     * Created by setKeyboard only while the IME is in aeviou mode, and null otherwise, so
     * startAeviou depends on an earlier setKeyboard call made in that mode.
     */
    private Bitmap aeviouBitmap;
    private Canvas aeviouCanvas;
    /**
     * Offsets computed by startAeviou and handed to aeviouLayout.resize; getTrace scales them by
     * the measured width and height.
     */
    private float aeviouOffsetX;
    private float aeviouOffsetY;

    /**
     * activeLayout is what findKey tracks during moves and is either mainLayout or aeviouLayout;
     * mainLayout is used for presses, the cache bitmap and measuring.
     */
    protected KeyboardLayout activeLayout;
    protected KeyboardLayout mainLayout;
    /**
     * Only stored by setKeyboard and returned by isKeepLayout.
     */
    protected boolean keepLayout;
    /**
     * Key shown as pressed; onDraw paints it live over the cached bitmap.
     */
    protected Key currentKey;

    /**
     * Holds every key of a cacheable mainLayout in its unpressed look, so onDraw can draw this
     * bitmap instead of drawing each key.
     */
    private Bitmap cacheBitmap;
    private Canvas cacheCanvas;
    /**
     * Set by setCacheEnabled. It is read only when setKeyboard builds the cache and when onDraw
     * chooses between the cache and a full redraw.
     */
    private boolean cacheEnabled;

    private KeyPopupWindow popup;
    private KeyboardListener listener;
    protected SndaInput inputMethod;

    /**
     * True while a swipe trace owns the gesture; pressed looks and key previews are suppressed
     * while it is set.
     */
    private boolean tracing = false;
    private final Path tracePath = new Path();
    /**
     * Raw points of the current gesture. traceStart is the first index still drawn in tracePath,
     * and traceLength sums the x and y distances between recorded points.
     */
    private List tracePoints;
    private int traceStart;
    private final Paint tracePaint = new Paint();
    private long traceLength;
    /**
     * Position of the last move that passed the 5 pixel threshold in onMotion.
     */
    private float touchX;
    private float touchY;

    /**
     * Vibrator pattern: wait 1 ms, then vibrate for the second entry, which vibrate() rewrites
     * from the level setting.
     */
    protected long[] vibratePattern = new long[] { 1, 20 };
    private int[] popupPosition = new int[2];
    /**
     * dirtyRect accumulates key bounds that need repainting and is emptied only at the end of
     * onDraw; clipRect is reused scratch space for clipping.
     */
    protected Rect dirtyRect = new Rect();
    protected Rect clipRect = new Rect();
    /**
     * Receives the sound and vibrate messages that a press queues in findKey.
     */
    private final KeyHandler handler = new KeyHandler(this);
    /**
     * Type of the key pressed last, set on press and reset to 0 by dismissPopup. While it is above
     * 0, moving off the key is treated as a slide on that key.
     */
    protected int keyboardType = 0;
    /**
     * Set by startAeviou for some key codes; it makes onDraw clip the cached keyboard to its upper
     * four fifths.
     */
    private boolean clipUpper = false;
    private Vibrator vibrator;
    private SoundFeedback soundFeedback;
    private Paint textPaint;
    private Paint.FontMetricsInt fontMetrics;

    /**
     * Sets up the label and trace paints and builds the aeviou layout; no key layout is shown
     * until setKeyboard or setLayout is called.
     */
    public SoftKeyboardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        soundFeedback = SoundFeedback.getInstance(getContext()
                .getApplicationContext());
        tracePoints = new ArrayList();
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));
        fontMetrics = textPaint.getFontMetricsInt();
        // The CornerPathEffect with radius 40 rounds the joints between the short trace segments,
        // so the stroke reads as a curve.
        tracePaint.setColor(0xffffffb0);
        tracePaint.setStrokeWidth(4);
        tracePaint.setAntiAlias(true);
        tracePaint.setStyle(Paint.Style.STROKE);
        tracePaint.setStrokeJoin(Paint.Join.ROUND);
        tracePaint.setStrokeCap(Paint.Cap.ROUND);
        tracePaint.setPathEffect(new CornerPathEffect(40));

        KeyboardFactory factory = KeyboardFactory.getInstance();
        aeviouLayout = factory.getKeyboard(R.xml.skb_pinyin_aeviou_popup, R.xml.skb_pinyin_aeviou_popup,
                ScreenLayout.getInstance().getScreenWidth(), ScreenLayout.getInstance()
                        .getSkbHeight(), getContext());

        setDrawingCacheEnabled(true);
        buildDrawingCache();
    }

    /**
     * Shows the aeviou bitmap in the popup, two keys wide and three keys high plus a margin,
     * centred across the screen and raised above the view. A null bitmap, as left by setKeyboard
     * outside aeviou mode, shows nothing.
     */
    private void showAeviouPopup(Bitmap bitmap, int touchX, int touchY) {
        if (bitmap != null) {
            Key key = aeviouLayout.getKey(1, 1);
            popup.applyBackground(key.getPopupStyle().background);
            int width = key.getWidth() * 2;
            int height = key.getHeight() * 3
                    + (int) (6 * getResources().getDimension(R.dimen.size_startposy_qwerty) * ScreenLayout
                            .getInstance().getSkbHeight());
            popup.showBitmap(bitmap, width, height, touchX, touchY + 10, aeviouOffsetX,
                    aeviouOffsetY, tracePath, tracePaint);
            // Centring example: a screen 720 wide and a popup 240 wide give (720 - 240) / 2 = 240,
            // plus the left padding. The y value is negative: half a key height plus the popup
            // height.
            popupPosition[0] = getPaddingLeft()
                    + (ScreenLayout.getInstance().getScreenWidth() - width)
                    / 2;
            popupPosition[1] = -key.getHeight() / 2 - height;

            // A popup that is already showing is only moved, not shown again, on each call.
            if (!popup.isShowing()) {
                popup.showAt(popupPosition);
            } else {
                popup.updatePosition(popupPosition, popup.getWidth(), popup.getHeight());
            }
        }
    }

    /**
     * Paints one key: its background drawable, then either its icon or its label, then either its
     * hint icon or its hint text. The cached flag forces the unpressed look, so the cache bitmap
     * never holds a pressed key.
     */
    private void drawKey(Canvas canvas, Key key, boolean cached) {
        int textColor = key.getTextColor();
        int hintColor = key.getHintColor();
        int shadowColor = key.getShadowColor();
        int hintShadowColor = key.getHintShadowColor();
        int shadowOffset = key.getShadowOffset();
        int hintShadowOffset = key.getHintShadowOffset();

        Drawable icon;
        // The pressed look needs three things: the key is current, no trace is running, and the
        // draw is live.
        if ((key == currentKey) && (!tracing) && (!cached)) {
            icon = key.getPressedDrawable();
            textColor = key.getPressedColor();
            hintColor = key.getPressedHintColor();
        } else {
            icon = key.getNormalDrawable();
        }

        int left = 0, right = 0, top = 0, bottom = 0;
        // The background's padding narrows the area used to centre the icon and label; with no
        // background all four insets stay 0.
        if (icon != null) {
            icon.setBounds(key.left, key.top, key.right, key.bottom);
            icon.draw(canvas);
            Rect p = new Rect();
            icon.getPadding(p);
            left = p.left;
            right = p.right;
            top = p.top;
            bottom = p.bottom;
        }

        String text = key.getLabel();
        String hint = key.getHint();
        Drawable textIcon = key.getIcon();
        Drawable hintIcon = key.getHintIcon();

        int textOffsetX = (int) (key.getLabelOffsetX() * key.getWidth());
        int textOffsetY = (int) (key.getLabelOffsetY() * key.getHeight());
        int hintOffsetX = (int) (key.getHintOffsetX() * key.getWidth());
        int hintOffsetY = (int) (key.getHintOffsetY() * key.getHeight());

        if (textIcon != null) {
            // Keys of type 6 with code 8 draw skb_delete_icon here in place of their own icon.
            if (key.info.type == 6 && key.code == 8) {
                textIcon = getResources().getDrawable(R.drawable.skb_delete_icon);
            }
            // The bounds work out to the icon's intrinsic size placed at x, y inside the key,
            // because key.right - width equals key.left + x + intrinsic width. Example: a key 100
            // wide, side padding 10 each and an icon 40 wide give x = (100 - 20 - 40) / 2 + 10 =
            // 30, so the icon spans 30 to 70.
            int x = (key.getWidth() - left - right - textIcon.getIntrinsicWidth()) / 2 + left
                    + textOffsetX;
            int width = key.getWidth() - textIcon.getIntrinsicWidth() - x;
            int y = (key.getHeight() - top - bottom - textIcon.getIntrinsicHeight()) / 2 + top
                    + textOffsetY;
            int height = key.getHeight() - textIcon.getIntrinsicHeight() - y;
            textIcon.setBounds(x + key.left, y + key.top, key.right - width, key.bottom - height);
            textIcon.draw(canvas);

        } else if (text != null) {
            textPaint.setTextSize(key.getTextSize());
            // Metrics are read again after each size change because they depend on the text size.
            fontMetrics = textPaint.getFontMetricsInt();

            float x = key.left + left
                    + (key.getWidth() - textPaint.measureText(text) - left - right) / 2 + textOffsetX;
            int textHeight = fontMetrics.bottom - fontMetrics.top;
            // The baseline centres the font's top-to-bottom box inside the padded key, moves down
            // by -top to reach the baseline, then adds bottom / 1.5 and the label offset.
            float y = (key.getHeight() - textHeight - top - bottom) / 2.0f + key.top + top
                    - fontMetrics.top + fontMetrics.bottom / 1.5f + textOffsetY;

            // A shadow colour of 0 means no shadow. Otherwise the shadow is drawn first,
            // shadowOffset lower, so the label covers it.
            if (shadowColor != 0) {
                textPaint.setColor(shadowColor);
                canvas.drawText(text, x, y + shadowOffset + 1, textPaint);
            }

            textPaint.setColor(textColor);
            canvas.drawText(text, x, y + 1, textPaint);
        }

        // Keys of type 5 skip their hint while the key style setting is on and aeviou mode is off;
        // their label has already been drawn.
        if (key.info.type == 5 && SettingStore.isKeyStyle()
                && !inputMethod.getImeState().isAeviouMode()) {
            return;
        }
        if (hintIcon != null) {
            int x = (key.getWidth() - left - right - hintIcon.getIntrinsicWidth()) / 2 + left
                    + hintOffsetX;
            int width = key.getWidth() - hintIcon.getIntrinsicWidth() - x;
            int y = (key.getHeight() - top - bottom - hintIcon.getIntrinsicHeight()) / 2 + top
                    + hintOffsetY;
            int height = key.getHeight() - hintIcon.getIntrinsicHeight() - y;
            hintIcon.setBounds(x + key.left, y + key.top, key.right - width, key.bottom - height);
            hintIcon.draw(canvas);

        } else if (hint != null) {
            textPaint.setColor(hintColor);
            textPaint.setTextSize(key.getHintTextSize());
            fontMetrics = textPaint.getFontMetricsInt();

            // Unlike the label, hint text is centred on the full key width, without the background
            // padding.
            float x = key.left + (key.getWidth() - textPaint.measureText(hint)) / 2 + hintOffsetX;
            int textHeight = fontMetrics.bottom - fontMetrics.top;
            float y = (key.getHeight() - textHeight) / 2.0f + key.top - fontMetrics.top
                    + fontMetrics.bottom / 1.5f + hintOffsetY;
            if (hintShadowColor != 0) {
                textPaint.setColor(hintShadowColor);
                canvas.drawText(hint, x, y + hintShadowOffset + 1, textPaint);
            }
            textPaint.setColor(hintColor);
            canvas.drawText(hint, x, y + 1, textPaint);
        }

    }

    /**
     * Draws every key reachable through the layout's rows and then through its columns; null rows
     * or columns are skipped.
     */
    private void drawLayout(Canvas canvas, KeyboardLayout layout, boolean cached) {
        int rows = layout.getRowCount();
        int columns = layout.getColumnCount();
        for (int i = 0; i < rows; i++) {
            KeyRow row = layout.getRow(i);
            if (row != null) {
                List keys = row.keys;
                for (int p = 0, q = keys.size(); p < q; p++) {
                    drawKey(canvas, (Key) keys.get(p), cached);
                }
            }
        }
        for (int i = 0; i < columns; i++) {
            KeyInfo column = layout.getColumn(i);
            if (column != null) {
                List items = column.items;
                for (int p = 0, q = items.size(); p < q; p++) {
                    drawKey(canvas, (Key) items.get(p), cached);
                }
            }
        }
    }

    /**
     * Outside aeviou mode a point counts only from the candidate height down to the bottom of the
     * view; in aeviou mode the whole view from y 0 counts. Both edges are inclusive.
     */
    private boolean isInside(int x, int y) {
        return ((x >= 0) && (x <= getWidth())
                && (y >= ScreenLayout.getInstance().getCandidateHeight()) && (y <= getHeight()) && !inputMethod
                .getImeState().isAeviouMode())
                || ((x >= 0) && (x <= getWidth()) && (y >= 0) && (y <= getHeight()) && inputMethod
                        .getImeState().isAeviouMode());
    }

    /**
     * Clears the recorded trace and its path for a new gesture; the tracing flag is left as it is.
     */
    private void reset() {
        tracePoints.clear();
        tracePath.rewind();
        traceLength = 0;
        traceStart = 0;
        invalidate();
    }

    public final int getSelectedCode() {
        return selectedCode;
    }

    /**
     * The code is taken only when mainLayout has it among allowedCodes, and setLayout then
     * repaints the cache. A rejected code, or a missing mainLayout, keeps the earlier selection,
     * which is what gets returned.
     */
    public final int selectCode(int code) {
        if (mainLayout != null && mainLayout.hasCode(code, allowedCodes)) {
            selectedCode = code;
            setLayout(mainLayout);
        }
        return selectedCode;
    }

	/**
	 * Releases the touch and tells where inside the current key it ended.
	 * @return 1 for the middle, 2 for the left quarter, 3 for the right quarter
	 */
	public int handleTouch(int x, int y) {
        // Middle is the default, also when the touch ended off the key or during a trace.
        int result = 1;

		// The listener's onCancel and the popup's 80 ms delayed dismissal run on every release,
		// before the key check.
		if (listener != null) {
			listener.onCancel();
		}

		if (popup != null) {
			if (popup.isShowing()) {

                popup.dismissAfter(80);
			}
		}

        // Example: for a key at left 200 and 100 wide, x from 200 to 224 gives 2, x from 275 to
        // 299 gives 3, and anything else gives 1.
        if (currentKey != null && currentKey.contains(x, y) && tracing == false) {
            dirtyRect.union(currentKey.left, currentKey.top, currentKey.right, currentKey.bottom);
            invalidate(dirtyRect);
            if ((x - currentKey.left) >= 0 && (x - currentKey.left) < (currentKey.getWidth() * 0.25f)) {
                result = 2;
            }
            else if ((x - currentKey.left) >= (currentKey.getWidth() * 0.75f) && (x - currentKey.left) < currentKey.getWidth()) {
                result = 3;
            }
        } else {
			// Off the key, or while tracing, the whole view is repainted rather than one key.
			invalidate();
		}
        return result;
	}

    /**
     * With moving false this is the press: the key is looked up in mainLayout, becomes
     * current, fires onPress and queues the sound and vibrate messages. With true it follows the
     * finger over activeLayout and returns the current key, or null when the move is absorbed.
     */
    public Key findKey(int x, int y, boolean moving) {

        if (moving) {
			if (activeLayout == null) {
				return null;
			}
			// With swipe typing or in aeviou mode a running trace outside the aeviou layout takes
			// over the gesture: key tracking stops and the popup closes at once.
			if (((inputMethod.getImeState().isInputModeAllowed() || inputMethod.getImeState()
					.isAeviouMode())) && tracing) {
				if (activeLayout != aeviouLayout) {
					listener.onCancel();
					if (popup != null) {
						if (popup.isShowing()) {
                            popup.dismissAfter(0);
                        }
					}
					return null;
				}
			}

            Key temp = activeLayout.findKey(x, y, false);
            // Staying on the same key keeps the press. Only the aeviou popup, the delete icon and
            // previews are refreshed here, and the same key is returned.
            if (temp == currentKey) {
                if (SettingStore.isAeviouHint() && activeLayout == aeviouLayout) {
    				showAeviouPopup(aeviouBitmap, x, y);
    			}
                if (activeLayout != aeviouLayout && currentKey != null
                        && (currentKey.getCode() == 8 || currentKey.info.type == 3 || (keyboardType == 5 && !SettingStore
                        .isKeyStyle()))) {
                    // Returning onto the delete key, code 8, restores its normal icon after a
                    // slide to the left had swapped in the clear icon.
                    if (currentKey.getCode() == 8) {
                        currentKey.icon = getResources().getDrawable(R.drawable.skb_delete_normal_icon);
                        dirtyRect.union(currentKey.left, currentKey.top, currentKey.right, currentKey.bottom);
                        invalidate(dirtyRect);
                    }
                    if (keyboardType == 5 && !SettingStore.isKeyStyle()) {
                        showPopup(currentKey, null, null, 0, false, moving);
                    } else {
                        if (popup != null && popup.isShowing()) {
                            popup.dismissAfter(0);
                        }
                    }
                }
                return currentKey;
            }
			// Any change of key cancels the listener's current action, and both the old and the
			// new key areas are added to dirtyRect.
			listener.onCancel();

			if (currentKey != null) {
                dirtyRect.union(currentKey.left, currentKey.top, currentKey.right, currentKey.bottom);
			}
			if (temp != null) {
                dirtyRect.union(temp.left, temp.top, temp.right, temp.bottom);
			}

			// While a function key is held, sliding off it shows its extra actions instead of moving to another key
            if (keyboardType > 0 && !(keyboardType == 5 && SettingStore.isKeyStyle())) {
                if (currentKey != null && !inputMethod.getImeState().isSpecialGroup()) {
                    if (currentKey.getCode() == 8) {
                        // Sliding left of the delete key shows the clear label in a popup and the
                        // clear icon. Moving back inside or to the right restores the normal icon
                        // and closes the popup.
                        if (x < currentKey.left) {
                            currentKey.icon = getResources().getDrawable(R.drawable.skb_delete_clear_icon);
                            dirtyRect.union(currentKey.left, currentKey.top, currentKey.right, currentKey.bottom);
                            invalidate(dirtyRect);
                            showPopup(currentKey, null, getResources().getString(R.string.deletekey_popuplabel_clear),
                                    0, true, moving);
                            return null;
                        }
                        currentKey.icon = getResources().getDrawable(R.drawable.skb_delete_normal_icon);
                        dirtyRect.union(currentKey.left, currentKey.top, currentKey.right, currentKey.bottom);
                        invalidate(dirtyRect);
                        if (popup != null && popup.isShowing()) {
                            popup.dismissAfter(0);
                        }
                        return null;
                    }
                    // Only type 3 keys, and type 5 keys with the key style off, go on to the
                    // upward slide below.
                    if (keyboardType != 3 && !(keyboardType == 5 && !SettingStore.isKeyStyle())) {
                        return null;
                    }
                    // Sliding above the key shows its hint raised by half a key plus the distance
                    // above the top. For example, a key 80 high with the finger 30 px above raises
                    // the popup by 40 + 30 = 70.
                    if (y < currentKey.top) {
                        showPopup(currentKey, null, currentKey.getHint(),
                                currentKey.getHeight() / 2 + (currentKey.top - y), true, moving);
                        return null;
                    }
                    if (popup != null && popup.isShowing()) {
                        popup.dismissAfter(0);
                        return null;
                    }
                }
                return null;
			}
            // Moving onto another key makes it current, except a key whose type is above 0, which
            // clears the press; type 5 keys are kept only while the key style is off.
            currentKey = (temp != null && temp.info.type > 0 && !(temp.info.type == 5 && !SettingStore.isKeyStyle()))
                    ? null : temp;
        } else {
            if (activeLayout == null) {
                return null;
            }
            // A press always looks up the key in mainLayout, even while activeLayout is
            // aeviouLayout, and records its type in keyboardType for the moves that follow.
            currentKey = mainLayout.findKey(x, y, false);
            if (currentKey != null) {
                dirtyRect.union(currentKey.left, currentKey.top, currentKey.right, currentKey.bottom);
                keyboardType = currentKey.info.type;
                listener.onPress(currentKey, x, y);
                // Sound and vibration are queued as messages rather than played here: what 1
                // carries the key code in arg1, and what 2 has no data.
                if (SettingStore.isSoundEnabled()) {
                    Message sound = Message.obtain();
                    sound.what = 1;
                    sound.arg1 = currentKey.getCode();
                    handler.sendMessage(sound);
                }
                if (SettingStore.isVibrateEnabled()) {
                    handler.sendEmptyMessage(2);
                }
            }
        }

        // Keys with a nonzero behaviour get a preview unless tracing. In the aeviou layout the
        // aeviou popup shows if its hint setting is on; otherwise any popup is closed at once.
        if (currentKey != null && currentKey.getBehavior() != 0 && !tracing) {
            showPopup(currentKey, null, null, 0, false, moving);
        } else if (SettingStore.isAeviouHint() && activeLayout == aeviouLayout) {
            showAeviouPopup(aeviouBitmap, x, y);
		} else { 
            if (popup != null) {
                if (popup.isShowing()) {
                    popup.dismissAfter(0);
                }
            }
        }
        // Repaints only the gathered key areas; onDraw empties dirtyRect afterwards.
        invalidate(dirtyRect);
        return currentKey;
    }

	/**
	 * Ends the current gesture. It restores the candidate container if startAeviou hid it, cancels
	 * the listener and unpresses the key. It closes the popup after delayMillis and returns to
	 * mainLayout with tracing and keyboardType cleared.
	 */
	public void dismissPopup(long delayMillis) {
        if (inputMethod.getCandidatesContainer().getVisibility() == View.INVISIBLE) {
			inputMethod.getCandidatesContainer().setVisibility(View.VISIBLE);
		}
		if (listener != null) {
			listener.onCancel();
		}
		if (activeLayout == aeviouLayout) {
			currentKey = null;
			invalidate();
		} else {
			if (currentKey != null) {
                if (currentKey.getCode() == 8) {
                    currentKey.icon = getResources().getDrawable(R.drawable.skb_delete_normal_icon);
                }
                // When no area is pending, the key's own bounds are used so its pressed look is
                // still erased.
                if (dirtyRect.isEmpty()) {
                    dirtyRect.set(currentKey.left, currentKey.top, currentKey.right, currentKey.bottom);
				}
				currentKey = null;
			}
            invalidate(dirtyRect);
		}
        if (popup != null) {
            if (popup.isShowing()) {
                popup.dismissAfter(delayMillis);
			}
		}
		tracing = false;
		activeLayout = mainLayout;
        keyboardType = 0;
	}

	/**
	 * Records the trace only while input mode is allowed or aeviou mode is on; other events are
	 * ignored. Down starts a trace, move extends it, and up or cancel repaint.
	 */
	public final void onMotion(MotionEvent motionEvent) {
		final int action = motionEvent.getAction();
		if (inputMethod.getImeState().isInputModeAllowed()
				|| inputMethod.getImeState().isAeviouMode()) {
			
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				final float x = motionEvent.getX();
				final float y = motionEvent.getY();
				touchX = x;
				touchY = y;
				reset();
				// A trace starts only when the key current at this moment has a code from a to z
				// or A to Z; otherwise moves add nothing, because the point list stays empty.
				if (currentKey != null
						&& (((currentKey.getCode() >= 'a') && (currentKey
								.getCode() <= 'z')) || ((currentKey.getCode() >= 'A') && (currentKey
                                .getCode() <= 'Z')))) {
					TracePoint p = new TracePoint((short) x, (short) y);
					tracePoints.add(p);
					tracePath.moveTo(((TracePoint) (tracePoints.get(traceStart))).x,
							((TracePoint) (tracePoints.get(traceStart))).y);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				boolean sucess = false;
				if (tracePoints.size() != 0) {
					float x1 = motionEvent.getX();
					float y1 = motionEvent.getY();
					// Moves under 5 px in both x and y are ignored. touchX and touchY update only
					// when the threshold is passed, so a slow drag still adds up across events.
					float dx = Math.abs(x1 - touchX);
					float dy = Math.abs(y1 - touchY);
					if (dx >= 5 || dy >= 5) {
						touchX = x1;
						touchY = y1;
						// traceLength adds the x plus y distance from the last stored point; for
						// example, going from (100, 200) to (110, 203) adds 13.
						traceLength = (long) (Math.abs(y1 - ((TracePoint) (tracePoints
								.get(tracePoints.size() - 1))).y)
								+ Math.abs(x1 - ((TracePoint) (tracePoints
										.get(tracePoints.size() - 1))).x)
								+ traceLength);

						TracePoint point = new TracePoint((short) x1, (short) y1);

						// Inside points are simply added. An outside point is also added, but when
						// the last two stored points are outside too, the last one is removed
						// first, so a run outside keeps only its first and newest points.
						if (isInside(point.x, point.y)) {
							tracePoints.add(point);
							sucess = true;
						} else {
							if (tracePoints != null && tracePoints.size() > 1) {
								TracePoint point1 = (TracePoint) (tracePoints.get(tracePoints.size()
										- 1));
								TracePoint point2 = (TracePoint) (tracePoints.get(tracePoints.size()
										- 2));
								if (!isInside(point1.x, point1.y)
										&& !isInside(point2.x, point2.y)) {
									// drop the previous point while the trace stays outside the keyboard
									tracePoints.remove(tracePoints.size() - 1);
									sucess = false;
								} else {
									sucess = true;
								}
							} else {
								sucess = true;
							}
							tracePoints.add(point);
						}
						// Once 40 points lie from traceStart on, the start moves up by one and the
						// path is rebuilt, so the path holds the newest 39 points. Shorter traces
						// are just extended with lineTo.
						if (tracePoints.size() - traceStart >= 40) {
							// only the latest points are drawn, so rebuild the path from a later start
							traceStart++;
							tracePath.rewind();
							tracePath.moveTo(((TracePoint) (tracePoints.get(traceStart))).x,
									((TracePoint) (tracePoints.get(traceStart))).y);
							for (int i = traceStart + 1; i < tracePoints.size(); i++) {
								tracePath.lineTo(((TracePoint) (tracePoints.get(i))).x,
										((TracePoint) (tracePoints.get(i))).y);
							}
							sucess = true;
						} else {
							tracePath.lineTo(point.x, point.y);
						}

						// Outside aeviou mode a trace becomes a swipe once its length exceeds a
						// tenth of the screen width and it has at least 3 points; a 720 px screen
						// needs more than 72. Until then nothing is repainted.
						if (tracing == false
								&& !inputMethod.getImeState().isAeviouMode()) {
							if (traceLength > ScreenLayout.getInstance().getScreenWidth() / 10
									&& tracePoints.size() >= 3) {
								tracing = true;
							} else {
								sucess = false;
							}
						}
					}
				}
				// A successful move falls through into the up and cancel case to repaint;
				// otherwise the case ends here.
				if (!sucess) {
					break;
				}
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				invalidate();
				break;
			}
		}

	}

	/**
	 * Must be called before setKeyboard, onDraw and the touch methods, which read the input method
	 * from here directly.
	 */
	public final void bind(KeyPopupWindow pop, KeyboardListener lis,
			SndaInput input) {
		popup = pop;
		listener = lis;
		inputMethod = input;
	}

	/**
	 * Chooses the popup background. It fills the popup with the drawable, the text, the preview
	 * icon or the label, preferring them in that order, then places it centred above the key.
	 */
	public final void showPopup(Key key, Drawable drawable, String text,
			int yOffset, boolean useDefaultBackground, boolean isReuse) {
        if (SettingStore.isKeyStyle() && key.getBehavior() == 2) {
            popup.applyBackground(getResources().getDrawable(
                    R.drawable.skbballoon_nopopup_bg));
        } else if (useDefaultBackground) {
			popup.applyBackground(this.getResources().getDrawable(
					R.drawable.skbballoon_nopopup_bg));
        } else {
            popup.applyBackground(key.getPopupStyle().background);
        }
        // The popup is the key size plus the screen margins; text wider than that widens the popup
        // to its measured width.
        int _popupWidth = key.getWidth() + ScreenLayout.getInstance().getMarginHorizontal();
        int _popupHeight = key.getHeight() + ScreenLayout.getInstance().getMarginVertical();
        int _popupSize = key.getPopupStyle().textSize;
        Drawable popupIcon = key.getPreviewIcon();
        if (drawable != null) {
            popup.showDrawable(drawable, _popupWidth, _popupHeight);
        } else if (text != null) {
            Paint paint = new Paint();
            paint.setTextSize(_popupSize);
            float width = paint.measureText(text);
            if (width > _popupWidth) {
                _popupWidth = (int) width;
            }
            popup.showText(text, _popupSize, key.getPopupStyle().textColor, _popupWidth,
                    _popupHeight);
        } else {
            if (popupIcon != null) {
                popup.showDrawable(popupIcon, _popupWidth, _popupHeight);
            } else {
                popup.showText(key.getLabel(), _popupSize, key.getPopupStyle().textColor,
                        _popupWidth, _popupHeight);
            }
			
			
		}

		// Centring example: a key at left 100 and 60 wide, with a popup 80 wide, gives x = 100 -
		// 10 = 90 plus padding. The y value puts the popup's bottom yOffset above the key top,
		// then moves it down by twice the keyboard height times the dimension.
		popupPosition[0] = this.getPaddingLeft() + key.left + -(popup.getWidth() - key.getWidth())
				/ 2;
        popupPosition[1] = this.getPaddingTop() + key.top - popup.getHeight() - yOffset
                + (int) (ScreenLayout.getInstance().getSkbHeight() * 2 * getContext().getResources()
                        .getDimension(R.dimen.size_startposy_qwerty));

        // With isReuse, a showing popup is just moved and the method returns. Without it, the
        // popup is closed first and shown again.
        if (popup != null) {
            if (!isReuse) {
                popup.dismissAfter(0);
            } else if (popup.isShowing()) {
                popup.updatePosition(popupPosition, popup.getWidth(), popup.getHeight());
				return;
			}
			popup.showAt(popupPosition);
		}
	}

	/**
	 * Makes the layout both main and active, and redraws each key into the cache bitmap, if one
	 * exists, in its unpressed look.
	 */
	public final void setLayout(KeyboardLayout layout) {
		mainLayout = layout;
        activeLayout = mainLayout;
		List keys = layout.getKeys();
		for (int i = 0; i < keys.size(); i++) {
			Key key = (Key) keys.get(i);
			if (cacheCanvas != null) {
				cacheCanvas.save();
                clipRect.set(key.left, key.top, key.right, key.bottom);
				// Clipping to the key and clearing with PorterDuff CLEAR wipes only that key's old
				// pixels, so each key is redrawn without touching the rest of the cache.
				cacheCanvas.clipRect(clipRect, Region.Op.REPLACE);
				cacheCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
				drawKey(cacheCanvas, key, true);
				cacheCanvas.restore();
			}
			dirtyRect.union(key.left, key.top, key.right, key.bottom);
		}
        invalidate(dirtyRect);
	}

	public final void setCacheEnabled(boolean cached) {
		cacheEnabled = cached;
	}

    /**
     * Switches the active layout to the aeviou layout around the given key. Its centre key takes
     * the key's label and code, per-code offsets place it, and it is drawn into aeviouBitmap.
     * Tracing is set so that findKey keeps tracking aeviou keys during moves.
     */
    public final boolean startAeviou(Key key) {
        activeLayout = aeviouLayout;
        aeviouBitmap.eraseColor(0);
        aeviouLayout.getKey(1, 1).labelText = key.getLabel();
        aeviouLayout.getKey(1, 1).code = key.getCode();
        // Each listed code that sets offsets shifts x by zero to three offset widths, and all of
        // them use the same y shift. Codes 123, 117, 105 and 118, and any code not listed, keep
        // the offsets from the previous call.
        switch (key.getCode()) {
            case 123: {
                break;
            }
            case 113: {
                aeviouOffsetX = key.x;
                aeviouOffsetY = key.y - key.getOffsetHeight()
                        - getResources().getDimension(R.dimen.size_startposy_qwerty) * 3;
                break;
            }
            case 119: {
                aeviouOffsetX = key.x - key.getOffsetWidth();
                aeviouOffsetY = key.y - key.getOffsetHeight()
                        - getResources().getDimension(R.dimen.size_startposy_qwerty) * 3;
                break;
            }
            case 101: {
                aeviouOffsetX = key.x - key.getOffsetWidth();
                aeviouOffsetY = key.y - key.getOffsetHeight()
                        - getResources().getDimension(R.dimen.size_startposy_qwerty) * 3;
                break;
            }
            case 114: {
                aeviouOffsetX = key.x - key.getOffsetWidth();
                aeviouOffsetY = key.y - key.getOffsetHeight()
                        - getResources().getDimension(R.dimen.size_startposy_qwerty) * 3;
                break;
            }
            case 116: {
                aeviouOffsetX = key.x - key.getOffsetWidth();
                aeviouOffsetY = key.y - key.getOffsetHeight()
                        - getResources().getDimension(R.dimen.size_startposy_qwerty) * 3;
                break;
            }
            case 121: {
                aeviouOffsetX = key.x - key.getOffsetWidth() * 2;
                aeviouOffsetY = key.y - key.getOffsetHeight()
                        - getResources().getDimension(R.dimen.size_startposy_qwerty) * 3;
                break;
            }
            case 117: {
                break;
            }
            case 105: {
                break;
            }
            case 111: {
                aeviouOffsetX = key.x - key.getOffsetWidth() * 2;
                aeviouOffsetY = key.y - key.getOffsetHeight()
                        - getResources().getDimension(R.dimen.size_startposy_qwerty) * 3;
                break;
            }
            case 112: {
                aeviouOffsetX = key.x - key.getOffsetWidth() * 3;
                aeviouOffsetY = key.y - key.getOffsetHeight()
                        - getResources().getDimension(R.dimen.size_startposy_qwerty) * 3;
                break;
            }
            case 97: {
                aeviouOffsetX = key.x - key.getOffsetWidth();
                aeviouOffsetY = key.y - key.getOffsetHeight()
                        - getResources().getDimension(R.dimen.size_startposy_qwerty) * 3;
                break;
            }
            case 115: {
                aeviouOffsetX = key.x - key.getOffsetWidth();
                aeviouOffsetY = key.y - key.getOffsetHeight()
                        - getResources().getDimension(R.dimen.size_startposy_qwerty) * 3;
                break;
            }
            case 100: {
                aeviouOffsetX = key.x - key.getOffsetWidth();
                aeviouOffsetY = key.y - key.getOffsetHeight()
                        - getResources().getDimension(R.dimen.size_startposy_qwerty) * 3;
                break;
            }
            case 102: {
                aeviouOffsetX = key.x - key.getOffsetWidth();
                aeviouOffsetY = key.y - key.getOffsetHeight()
                        - getResources().getDimension(R.dimen.size_startposy_qwerty) * 3;
                break;
            }
            case 103: {
                aeviouOffsetX = key.x - key.getOffsetWidth();
                aeviouOffsetY = key.y - key.getOffsetHeight()
                        - getResources().getDimension(R.dimen.size_startposy_qwerty) * 3;
                break;
            }
            case 104: {
                aeviouOffsetX = key.x - key.getOffsetWidth() * 2;
                aeviouOffsetY = key.y - key.getOffsetHeight()
                        - getResources().getDimension(R.dimen.size_startposy_qwerty) * 3;
                break;
            }
            case 106: {
                aeviouOffsetX = key.x - key.getOffsetWidth() * 2;
                aeviouOffsetY = key.y - key.getOffsetHeight()
                        - getResources().getDimension(R.dimen.size_startposy_qwerty) * 3;
                break;
            }
            case 107: {
                aeviouOffsetX = key.x - key.getOffsetWidth() * 2;
                aeviouOffsetY = key.y - key.getOffsetHeight()
                        - getResources().getDimension(R.dimen.size_startposy_qwerty) * 3;
                break;
            }
            case 108: {
                aeviouOffsetX = key.x - key.getOffsetWidth() * 2;
                aeviouOffsetY = key.y - key.getOffsetHeight()
                        - getResources().getDimension(R.dimen.size_startposy_qwerty) * 3;
                break;
            }
            case 122: {
                aeviouOffsetX = key.x - key.getOffsetWidth();
                aeviouOffsetY = key.y - key.getOffsetHeight()
                        - getResources().getDimension(R.dimen.size_startposy_qwerty) * 3;
                break;
            }
            case 120: {
                aeviouOffsetX = key.x - key.getOffsetWidth();
                aeviouOffsetY = key.y - key.getOffsetHeight()
                        - getResources().getDimension(R.dimen.size_startposy_qwerty) * 3;
                break;
            }
            case 99: {
                aeviouOffsetX = key.x - key.getOffsetWidth();
                aeviouOffsetY = key.y - key.getOffsetHeight()
                        - getResources().getDimension(R.dimen.size_startposy_qwerty) * 3;
                break;
            }
            case 118: {
                break;
            }
            case 98: {
                aeviouOffsetX = key.x - key.getOffsetWidth() * 2;
                aeviouOffsetY = key.y - key.getOffsetHeight()
                        - getResources().getDimension(R.dimen.size_startposy_qwerty) * 3;
                break;
            }
            case 110: {
                aeviouOffsetX = key.x - key.getOffsetWidth() * 2;
                aeviouOffsetY = key.y - key.getOffsetHeight()
                        - getResources().getDimension(R.dimen.size_startposy_qwerty) * 3;
                break;
            }
            case 109: {
                aeviouOffsetX = key.x - key.getOffsetWidth() * 2;
                aeviouOffsetY = key.y - key.getOffsetHeight()
                        - getResources().getDimension(R.dimen.size_startposy_qwerty) * 3;
                break;
            }
        }

        // The layout is sized to the measured view, so the view must already be measured. The
        // bitmap was cleared above, so afterwards it holds only the aeviou keys.
        aeviouLayout.resize(getMeasuredWidth(), getMeasuredHeight(), aeviouOffsetX, aeviouOffsetY);
        drawLayout(aeviouCanvas, aeviouLayout, false);
        tracing = true;
        // These six codes make onDraw clip the main keyboard to its upper part. dismissPopup later
        // restores the candidates that are hidden for the eight codes below.
        if (key.getCode() == 122 || key.getCode() == 120 || key.getCode() == 99
                || key.getCode() == 98 || key.getCode() == 110 || key.getCode() == 109) {
            clipUpper = true;
        } else {
            clipUpper = false;
        }
        if (key.getCode() == 113 || key.getCode() == 119 || key.getCode() == 101
                || key.getCode() == 114 || key.getCode() == 116 || key.getCode() == 121
                || key.getCode() == 111 || key.getCode() == 112) {
            inputMethod.getCandidatesContainer().setVisibility(View.INVISIBLE);
        }
        invalidate();
		return true;
	}

	/**
	 * Installs a layout. It builds the cache bitmap when the layout is cacheable and caching is
	 * on, creates or drops the aeviou bitmap depending on the mode, and clears the trace. A null
	 * layout changes nothing and returns false.
	 */
	public boolean setKeyboard(KeyboardLayout layout, boolean keep) {
		if (layout == null) {
			return false;
		}
		mainLayout = layout;
        activeLayout = mainLayout;
        keepLayout = keep;

		// The cache is built only here, so setCacheEnabled must be called before setKeyboard to
		// take effect.
		if (layout.isCacheable() && cacheEnabled) {
			cacheBitmap = KeyboardFactory.getInstance().createBitmap(mainLayout.getWidth(),
					mainLayout.getHeight());
			if (cacheBitmap == null) {
				Logger.error("mCacheBitmap can not be allocated.");
			}
			cacheCanvas = new Canvas(cacheBitmap);
			drawLayout(cacheCanvas, mainLayout, true);
		}

		if (inputMethod.getImeState().isAeviouMode()) {
            aeviouBitmap = KeyboardFactory.getInstance().createAeviouBitmap(layout.getWidth(),
            		layout.getHeight());
			if (aeviouBitmap == null) {
				Logger.error("mAeviouBitmap can not be allocated.");
			}
			aeviouCanvas = new Canvas(aeviouBitmap);
		} else {
			aeviouBitmap = null;
			aeviouCanvas = null;
		}
		reset();
		invalidate();

		return true;
	}

    /**
     * Behaves exactly like a move in findKey, including its listener callbacks and popup changes.
     */
    public Key getKeyAt(int x, int y) {
        return findKey(x, y, true);
    }

    public final KeyboardLayout getAeviouLayout() {
        return aeviouLayout;
    }

    public final void playKeySound(int code) {
        soundFeedback.playKeySound(code);
    }

    public final boolean isAeviouShown() {
        return activeLayout == aeviouLayout;
    }

    public final boolean isTracing() {
        return tracing;
    }

    /**
     * In aeviou mode each stored point is shifted in place by the aeviou offsets times the
     * measured width and height. The returned list is the view's own list, holding the changed
     * points.
     */
    public final List getTrace() {
        if (inputMethod.getImeState().isAeviouMode()) {
            for (int i = 0; i < tracePoints.size(); i++) {
                ((TracePoint) tracePoints.get(i)).x = (short) (((TracePoint) tracePoints.get(i)).x - (short) (aeviouOffsetX * getMeasuredWidth()));
                ((TracePoint) tracePoints.get(i)).y = (short) (((TracePoint) tracePoints.get(i)).y - (short) (aeviouOffsetY * getMeasuredHeight()));
            }
        }
        return tracePoints;
    }

    public final KeyboardLayout getActiveLayout() {
        return activeLayout;
    }

    public final boolean isKeepLayout() {
        return keepLayout;
    }

    public final Key getCurrentKey() {
        return currentKey;
    }

    /**
     * Gets the vibrator on first use and sets the vibration length to the level setting times 5
     * ms; level 4 gives 20 ms, the initial value. The -1 argument plays the pattern once.
     */
    public final void vibrate() {
        if (vibrator == null) {
            vibrator = ((Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE));
        }
        if (vibratePattern[1] != SettingStore.getVibrateLevel() * 5) {
            vibratePattern[1] = SettingStore.getVibrateLevel() * 5;
        }
        vibrator.vibrate(vibratePattern, -1);
    }

	@Override
	protected void onDraw(Canvas canvas) {
        if (mainLayout == null && activeLayout == null) {
			return;
		}
		// Everything below draws in layout coordinates after the shift by the padding.
		canvas.translate(getPaddingLeft(), getPaddingTop());
        // On the cached path the main keyboard comes from the bitmap; otherwise every key is drawn
        // on each frame.
        if (mainLayout.isCacheable() && cacheEnabled) {
            if (activeLayout == aeviouLayout) {
				canvas.save();
				// Example: a keyboard 500 high keeps 500 / 5 * 4 = 400 px of the cached keys.
				if (clipUpper) {
					canvas.clipRect(0, 0, mainLayout.getWidth(), mainLayout
							.getHeight() / 5 * 4);
				}

				Key k = aeviouLayout.getKey(1, 1);
				// For these three centre key codes, the last key of row 3 of mainLayout is cut out
				// of the cached image.
				if (k.getCode() == 108 || k.getCode() == 107 || k.getCode() == 109) {
                    Key tempKey = mainLayout.getKey(3, mainLayout.getRow(3).keys.size() - 1);
                    clipRect.set(tempKey.left, tempKey.top, tempKey.right, tempKey.bottom);
                    canvas.clipRect(clipRect, Region.Op.DIFFERENCE);
				}

				canvas.drawBitmap(cacheBitmap, 0f, 0f, textPaint);
				canvas.restore();
            } else if (activeLayout == mainLayout) {
                // The current key is cut out of the bitmap and drawn live so it can show its
                // pressed look.
                if (currentKey != null) {
					canvas.save();
                    clipRect.set(currentKey.left, currentKey.top, currentKey.right,
                            currentKey.bottom);
                    canvas.clipRect(clipRect, Region.Op.DIFFERENCE);
					canvas.drawBitmap(cacheBitmap, 0f, 0f, textPaint);
					canvas.restore();
                    drawKey(canvas, currentKey, false);
				} else {
					canvas.drawBitmap(cacheBitmap, 0f, 0f, textPaint);
				}
			}
		} else {
			drawLayout(canvas, mainLayout, false);
		}
        if (activeLayout == aeviouLayout) {
			Key temp = aeviouLayout.getKey(1, 1);
			// The mask is a square of side 2r centred on the aeviou centre key, with r = sqrt(w*w
			// + (1.5h)*(1.5h)); w 60 and h 80 give sqrt(3600 + 14400), about 134. The aeviou keys
			// are then drawn over it.
			int radius = (int) Math.sqrt(temp.getWidth() * temp.getWidth() + 2.25f
					* temp.getHeight() * temp.getHeight());
			Drawable drawable = getResources().getDrawable(R.drawable.aeviou_mask);
			drawable.setBounds((temp.left + temp.right) / 2 - radius,
					(temp.top + temp.bottom) / 2 - radius,
					(temp.left + temp.right) / 2 + radius,
					(temp.top + temp.bottom) / 2 + radius);
			drawable.draw(canvas);
			canvas.drawBitmap(aeviouBitmap, 0f, 0f, textPaint);
		}

		// The trace is drawn last, over both the keys and the aeviou layer.
		if ((inputMethod.getImeState().isInputModeAllowed() || inputMethod.getImeState()
				.isAeviouMode()) && tracing) {
			canvas.drawPath(tracePath, tracePaint);
		}
		// Clearing here closes the dirty area collected since the last frame.
		dirtyRect.setEmpty();
	}

	/**
	 * Reports the layout size plus padding, or 0 by 0 without a layout; the parent's measure specs
	 * are not consulted.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = 0;
        int height = 0;
        if (mainLayout != null) {
            width = mainLayout.getWidth();
            height = mainLayout.getHeight();
            width += getPaddingLeft() + getPaddingRight();
            height += getPaddingTop() + getPaddingBottom();
        }
        setMeasuredDimension(width, height);
	}

}
