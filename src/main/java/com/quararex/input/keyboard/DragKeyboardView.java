/*
 * Handles touches on a popup keyboard whose keys act on release. A press finds the key under the
 * finger and, for key code 8, starts the BackspaceRepeater. A move re-resolves the key and stops
 * the repeater once the finger leaves that key. A release dispatches by key code to an
 * input-connection action, a committed character or an input-mode change, then clears the key;
 * cancel clears it without dispatching.
 */
package com.quararex.input.keyboard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;

public class DragKeyboardView extends PopupKeyboardView
{

    public DragKeyboardView(Context context, AttributeSet attributeset)
    {
        super(context, attributeset);
        longPressed = false;
        keyRepeater = new BackspaceRepeater(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionevent)
    {
        // While the candidates' more-window is focused, every touch is consumed here with no key
        // tracking or dispatch.
        if(inputMethod.getCandidatesContainer().isMoreWindowFocused())
            return true;
        int x = (int)motionevent.getX();
        int y = (int)motionevent.getY();
        switch(motionevent.getAction())
        {
        case MotionEvent.ACTION_DOWN:
            // The non-moving lookup replaces currentKey and sets keyboardType to 1 for a type 1
            // key, which changes how later moves resolve.
            currentKey = findKey(x, y, false);
            if(currentKey != null && currentKey.getCode() == 8)
                keyRepeater.start(currentKey);
            break;

        case MotionEvent.ACTION_UP:
            // handleTouch leaves currentKey set, so the switch below can still read it.
            handleTouch(x, y);
            if(currentKey != null)
                switch(currentKey.getCode())
                {
                // Places the cursor at offset 0 with an empty selection.
                case -31: 
                    if(inputMethod != null && inputMethod.getCurrentInputConnection() != null)
                        inputMethod.getCurrentInputConnection().setSelection(0, 0);
                    break;

                case -35: 
                    if(inputMethod != null && inputMethod.getCurrentInputConnection() != null)
                        inputMethod.getCurrentInputConnection().performContextMenuAction(android.R.id.paste);
                    break;

                case -34: 
                    if(inputMethod != null && inputMethod.getCurrentInputConnection() != null)
                        inputMethod.getCurrentInputConnection().performContextMenuAction(android.R.id.copy);
                    break;

                case -33: 
                    if(inputMethod != null && inputMethod.getCurrentInputConnection() != null)
                        inputMethod.getCurrentInputConnection().performContextMenuAction(android.R.id.selectAll);
                    break;

                case -32: 
                    if(inputMethod != null && inputMethod.getCurrentInputConnection() != null)
                    {
                        // Puts the cursor after the last character of the extracted text; if the
                        // editor returns no text, the cursor is left where it is.
                        ExtractedText extractedtext = inputMethod.getCurrentInputConnection().getExtractedText(new ExtractedTextRequest(), 0);
                        if(extractedtext != null && extractedtext.text != null)
                            inputMethod.getCurrentInputConnection().setSelection(extractedtext.text.length(), extractedtext.text.length());
                    }
                    break;

                case 8:
                    // Code 8 is committed only when longPressed is false; longPressed is reset
                    // below on every release and cancel.
                    if(!longPressed)
                        inputMethod.commitChar((char)currentKey.getCode());
                    break;

                case -13: 
                    inputMethod.applyInputMode(-13);
                    break;

                case -14: 
                    inputMethod.applyInputMode(-14);
                    break;

                case -12: 
                    inputMethod.applyInputMode(-12);
                    break;

                case -11: 
                    inputMethod.applyInputMode(-11);
                    break;

                case -15: 
                    // The code goes to the IME state first, then the candidates' more-window is
                    // opened at position 0.
                    inputMethod.getImeState().onKeyCode(-15);
                    inputMethod.getCandidatesContainer().showMoreAt(0);
                    break;

                default:
                    // Any code not listed above is passed to applyInputMode.
                    inputMethod.applyInputMode(currentKey.getCode());
                    break;
                }
            // This clears currentKey, so it must run after the switch that reads it.
            dismissPopup(80L);
            longPressed = false;
            keyRepeater.stop();
            break;

        case MotionEvent.ACTION_MOVE:
            // getKeyAt takes the move path: staying on the same key returns it, but after a press
            // on a type 1 key, reaching any other spot returns null, so currentKey becomes null
            // and the release dispatches nothing.
            currentKey = getKeyAt(x, y);
            if(currentKey == null || currentKey.getCode() != 8)
                keyRepeater.stop();
            break;

        case MotionEvent.ACTION_CANCEL:
            dismissPopup(0L);
            longPressed = false;
            keyRepeater.stop();
            break;
        }
        return true;
    }

    boolean longPressed;
    private BackspaceRepeater keyRepeater;
}
