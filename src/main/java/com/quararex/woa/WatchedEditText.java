/*
 * Reports text changes by comparing the current text with the last copy it saw on every redraw, so
 * a change is noticed only when the view draws.
 */
package com.quararex.woa;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.EditText;

public class WatchedEditText extends EditText {
	private String lastText;
	private TextChangeListener textChangeListener = null;
	
	public WatchedEditText(Context context) {
		super(context);
	}
	public WatchedEditText(Context context, AttributeSet attrs) {
		super(context,attrs); 
	}
	
	public final void setTextChangeListener(TextChangeListener l) {
		textChangeListener = l;
	}
			
	@Override 
	public void onDraw(Canvas c) { 
		super.onDraw(c); 
		// lastText starts null, so the first draw after a listener is set always fires it once.
		if((textChangeListener!=null) && (!getText().toString().equals(lastText))) {
			lastText = getText().toString();
			textChangeListener.onTextChanged();	 
		}
	}
	
	
	
}
