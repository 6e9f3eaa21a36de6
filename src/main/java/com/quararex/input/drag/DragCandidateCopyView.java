/*
 * A view that repaints the current candidate view onto its own canvas, over a background, sized to
 * the portrait width minus one cell by the candidate height. setInput must be called before the
 * first draw, because onDraw reads the candidate view through input.
 */
package com.quararex.input.drag;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import com.quararex.input.R;
import com.quararex.input.ScreenLayout;
import com.quararex.input.SndaInput;

public class DragCandidateCopyView extends View {

	SndaInput input;
	public DragCandidateCopyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setBackgroundDrawable(getResources().getDrawable(R.drawable.cand_container_bg));
	}
	
	public void setInput(SndaInput input) {
		this.input = input;
	}
	
    protected void onDraw(Canvas canvas) 
    {
        super.onDraw(canvas);
        input.getCandidatesContainer().getCurrentCandidateView().draw(canvas);
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
      // The parent measure runs first, but its result is replaced by the fixed size set on the
      // next line.
      super.onMeasure(widthMeasureSpec, heightMeasureSpec);  	      
      setMeasuredDimension(ScreenLayout.getInstance().getPortraitWidth() - ScreenLayout.getInstance().getCellWidth(), ScreenLayout.getInstance().getCandidateHeight());
    }
}
