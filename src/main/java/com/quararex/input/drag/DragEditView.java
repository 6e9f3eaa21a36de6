/*
 * Provides the editing tab: it inflates a layout holding a direction pad and a one-row editor
 * keyboard and turns touches on the pad into cursor moves through the input method. setInput must
 * be called before relayout or any touch, since it creates the child views and stores the input
 * both paths use. onTouch works out a direction from where the finger sits relative to the pad's
 * centre, passes a direction code and the shared KeyRepeatHandler to the pad, and calls
 * sendCursorKey. sendCursorKey either sends a DPAD key event or sets the selection directly,
 * depending on whether the field is multi-line and where the caret is.
 */
package com.quararex.input.drag;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.widget.RelativeLayout;

import com.quararex.input.R;
import com.quararex.input.ScreenLayout;
import com.quararex.input.SndaInput;
import com.quararex.input.keyboard.DragKeyboardView;
import com.quararex.input.keyboard.KeyboardFactory;
import com.quararex.input.keyboard.KeyboardLayout;

//移动键盘编辑布局
public class DragEditView extends RelativeLayout implements View.OnTouchListener {
	private KeyboardLayout editorKeyboardLayout;
	private DragKeyboardView editorKeyboard;
	private DirectionPanelView cursorPanel;
	SndaInput input;

	/**
	 * A single handler built with this view and passed to every setDirection call on the pad.
	 */
	private KeyRepeatHandler touchHandler = new KeyRepeatHandler(this);

	public DragEditView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public final void relayout() {
		if (this.editorKeyboardLayout != null && this.editorKeyboard != null) {
			// The editor keyboard is a fifth of the body height, e.g. a 400-pixel body gives an
			// 80-pixel row, the same size setInput creates.
			this.editorKeyboardLayout.resize(ScreenLayout.getInstance().getScreenWidth(),
					ScreenLayout.getInstance().getKeyboardBodyHeight() / 5, 0, 0);
			this.editorKeyboard.setKeyboard(this.editorKeyboardLayout, false);
		}
		if (this.cursorPanel != null) {
            // The pad is 60% of the body height, e.g. 240 pixels for a 400-pixel body, centred
            // horizontally; this matches setInput so both agree after a screen change.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    ScreenLayout.getInstance().getScreenWidth(),
                    (int) (ScreenLayout.getInstance().getKeyboardBodyHeight() * 0.6f));
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            this.cursorPanel.setLayoutParams(params);
		}
		requestLayout();
		invalidate();
	}
	
	/**
	 * Expects a KeyEvent DPAD direction code; any other value does nothing.
	 */
	public final void sendCursorKey(int direction) {
		switch (direction) {
		case KeyEvent.KEYCODE_DPAD_UP:
			// Multi-line fields get a real up key; in a single-line field the caret jumps to the
			// start with setSelection(0, 0).
			if (this.input != null && this.input.getImeState().isMultiLineField()) {
				this.input.sendDownUpKeyEvents(KeyEvent.KEYCODE_DPAD_UP);
			} else if (this.input.getCurrentInputConnection() != null) {
				this.input.getCurrentInputConnection().setSelection(0, 0);
			}
			break;
		case KeyEvent.KEYCODE_DPAD_DOWN:
			if (this.input != null && this.input.getImeState().isMultiLineField()) {
				this.input.sendDownUpKeyEvents(KeyEvent.KEYCODE_DPAD_DOWN);
			} else {
				// In a single-line field down moves the caret to the end of the extracted text,
				// e.g. a 12-character text gives setSelection(12, 12); with no connection or no
				// text nothing happens.
				ExtractedText e = this.input.getCurrentInputConnection() != null
						? this.input.getCurrentInputConnection().getExtractedText(new ExtractedTextRequest(), 0) : null;
				if (this.input.getCurrentInputConnection() != null && e != null && e.text != null) {
					this.input.getCurrentInputConnection().setSelection(e.text.length(), e.text.length());
				}
			}
			break;
		case KeyEvent.KEYCODE_DPAD_LEFT:
			if (this.input != null && this.input.getCurrentInputConnection() != null) {
				ExtractedText e = this.input.getCurrentInputConnection().getExtractedText(new ExtractedTextRequest(), 0);
				// Left is sent unless the extracted text shows a collapsed caret at position 0;
				// when no text can be read, the key is sent anyway.
				if (!(e == null || e.text == null || e.selectionStart != e.selectionEnd || e.selectionStart != 0)) {
					
				} else {
					this.input.sendDownUpKeyEvents(KeyEvent.KEYCODE_DPAD_LEFT);
				}
			}
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT:
			if (this.input != null && this.input.getCurrentInputConnection() != null) {
				ExtractedText e = this.input.getCurrentInputConnection().getExtractedText(new ExtractedTextRequest(), 0);
				// Right is held back only when the caret is collapsed at the end of the text, e.g.
				// at 12 of 12 characters.
				if (e == null || e.text == null || e.selectionStart != e.selectionEnd || e.selectionStart != e.text.length()) {
					this.input.sendDownUpKeyEvents(KeyEvent.KEYCODE_DPAD_RIGHT);					
				}
			}
			break;
		}
	}
	
	public final void setInput(SndaInput input) {
		this.input = input;
		LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent and then added, so the inflated root is a child of this view.
		RelativeLayout rl = (RelativeLayout) inflater.inflate(R.layout.drag_edit_layout, null);
		this.addView(rl);
		this.cursorPanel = (DirectionPanelView)rl.findViewById(R.id.cursor_panel);
		this.editorKeyboard = (DragKeyboardView)rl.findViewById(R.id.drag_editor_kb);
	    this.editorKeyboard.setInputService(this.input);
	    // Sized like relayout: full screen width by a fifth of the body height.
	    this.editorKeyboardLayout = KeyboardFactory.getInstance().getKeyboard(
	            R.xml.toolkb_editor, R.xml.toolkb_editor,
	            ScreenLayout.getInstance().getScreenWidth(),
	            ScreenLayout.getInstance().getKeyboardBodyHeight() / 5,
	            this.getContext());
	    this.editorKeyboard.setKeyboard(this.editorKeyboardLayout, false);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ScreenLayout.getInstance().getScreenWidth(),
                (int) (ScreenLayout.getInstance().getKeyboardBodyHeight() * 0.6f));
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        this.cursorPanel.setLayoutParams(params);
	    // Only the pad reports to onTouch; the editor keyboard handles its own touches.
	    this.cursorPanel.setOnTouchListener(this);
	    requestLayout();
	    invalidate();
	}
	
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}
	
	public boolean onTouch(View v, MotionEvent e) {
		boolean handled = true;
		// While the candidates container's more window has focus, every touch is consumed and
		// ignored.
		if (this.input.getCandidatesContainer().isMoreWindowFocused()) {
			return true;
		}
		int x = (int)e.getX();
		int y = (int)e.getY();
		if (v == cursorPanel) {
			// The active circle is 90% of the half pad height: a 400-pixel body gives a 240-pixel
			// pad and a radius of 108, with a dead zone of 27 around the centre.
			int radius = (int) (ScreenLayout.getInstance().getKeyboardBodyHeight() * 0.6f * 0.9f) / 2;
			// Straight-line distance from the pad centre, truncated to whole pixels.
			int distance = (int)Math.sqrt(Math.pow(x - cursorPanel.getWidth()/2, 2) + Math.pow(y - cursorPanel.getHeight()/2, 2));
			switch (e.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A press in the dead zone or outside the circle sets no direction and sends no
				// key.
				if (distance <= radius / 4) {
					break;
				} else if (distance > radius) {
					break;
				}
				// The larger of the horizontal and vertical distances picks the axis, and a tie
				// goes to horizontal; right gives code 3, left 1, up 2 and down 4, and one key is
				// sent on the press.
				if (Math.abs(x - cursorPanel.getWidth()/2) >= Math.abs(y - cursorPanel.getHeight()/2)) {
					if (x - cursorPanel.getWidth()/2 > 0) {
						cursorPanel.setDirection(3, touchHandler, false);
						sendCursorKey(KeyEvent.KEYCODE_DPAD_RIGHT);
					} else {
						cursorPanel.setDirection(1, touchHandler, false);
						sendCursorKey(KeyEvent.KEYCODE_DPAD_LEFT);
					}
				} else {
					if (y - cursorPanel.getHeight()/2 < 0) {
						cursorPanel.setDirection(2, touchHandler, false);
						sendCursorKey(KeyEvent.KEYCODE_DPAD_UP);						
					} else {
						cursorPanel.setDirection(4, touchHandler, false);
						sendCursorKey(KeyEvent.KEYCODE_DPAD_DOWN);
					}
				}
				break;
			case MotionEvent.ACTION_MOVE:
				// Moving back into the dead zone sets code 0 and sends nothing.
				if (distance <= radius / 4) {
					cursorPanel.setDirection(0, touchHandler, false);
					break;
				}
				if (Math.abs(x - cursorPanel.getWidth()/2) >= Math.abs(y - cursorPanel.getHeight()/2)) {
					if (x - cursorPanel.getWidth()/2 > 0) {
						// On a move a key is sent only when setDirection returns true; past the
						// radius a horizontal drag sets code 6 on the right or 5 on the left and
						// sends no key.
						if (distance <= radius) {
							if (cursorPanel.setDirection(3, touchHandler, false)) {
								sendCursorKey(KeyEvent.KEYCODE_DPAD_RIGHT);
							}
						} else {
							cursorPanel.setDirection(6, touchHandler, false);
						}
					} else {
						if (distance <= radius) {
							if (cursorPanel.setDirection(1, touchHandler, false)) {
								sendCursorKey(KeyEvent.KEYCODE_DPAD_LEFT);
							}
						} else {
							cursorPanel.setDirection(5, touchHandler, false);
						}
					}
				} else {
					// Vertical moves have no radius check, so up or down keeps working outside the
					// circle.
					if (y - cursorPanel.getHeight()/2 < 0) {
						if (cursorPanel.setDirection(2, touchHandler, false)) {
							sendCursorKey(KeyEvent.KEYCODE_DPAD_UP);
						}
					} else {
						if (cursorPanel.setDirection(4, touchHandler, false)) {
							sendCursorKey(KeyEvent.KEYCODE_DPAD_DOWN);
						}
					}
				}

				break;
			case MotionEvent.ACTION_UP:
				// Release resets to code 0 with the third argument true, while cancel and other
				// actions reset with false.
				cursorPanel.setDirection(0, touchHandler, true);
				break;
			default:
				cursorPanel.setDirection(0, touchHandler, false);
				break;
			}			
		} else {
			// Touches from other views are reported as not handled.
			handled = false;
		}
		return handled;
	}

}
