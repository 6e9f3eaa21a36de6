/*
 * Builds slide animations for swapping views, as an enter and exit pair in one of four directions.
 * setDirection picks the pair, creating it on first use and reusing it afterwards. The getters
 * return the current pair for the caller to apply. Every animation moves by fractions of the
 * view's own size and lasts 200 ms.
 */
package com.quararex.input;

import android.content.Context;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;

public final class SlideAnimations {

	private Context context;
	public SlideAnimations(Context context) {
		this.context = context;
	}

	/**
	 * Offsets are fractions of the view's own size, so 1.0 is one full width or height.
	 */
	private Animation createAnimation(float xStart, float xEnd, float yStart, float yEnd) {
		AnimationSet set = new AnimationSet(context, null);

		Animation animation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, xStart, Animation.RELATIVE_TO_SELF, xEnd, 
				Animation.RELATIVE_TO_SELF, yStart, Animation.RELATIVE_TO_SELF, yEnd);
		
		// An alpha of 1 to 1 keeps the view fully opaque throughout.
		Animation animation2 = new AlphaAnimation(1.0f, 1.0f);
		
		set.addAnimation(animation);
		set.addAnimation(animation2);
		// The duration set on the set applies to both child animations.
		set.setDuration(200);
		
		return set;
	}
	
	/**
	 * Both stay null until setDirection is called with a code from 0 to 3.
	 */
	private Animation enterAnimation, exitAnimation;
	
	private Animation enterFromRight;
	
	private Animation exitToLeft;
	private Animation enterFromLeft;
	
	private Animation exitToRight;
	private Animation enterFromBottom;
	
	private Animation exitToTop;
	private Animation enterFromTop;
	
	private Animation exitToBottom;
	

	public final Animation getExitAnimation() {
		return exitAnimation;
	}
	
	public final Animation getEnterAnimation() {
		return enterAnimation;
	}
	
	/**
	 * Direction codes: 0 enters from the right and exits left, 1 enters from the left and exits
	 * right, 2 enters from the bottom and exits to the top, 3 enters from the top and exits to the
	 * bottom. Any other code keeps the previous pair.
	 */
	public final void setDirection(int direction) {
		switch (direction) {
		case 0:
			if (enterFromRight == null) {
				// Starting at 1.0 and ending at 0.0 means the view begins one width to the right
				// and slides into its resting place.
				enterFromRight = createAnimation(1.0f, 0.0f, 0.0f, 0.0f);
				exitToLeft = createAnimation(0.0f, -1.0f, 0.0f, 0.0f);
			}
			enterAnimation = enterFromRight;
			exitAnimation = exitToLeft;
			break;
		case 1:
			if (enterFromLeft == null) {
				enterFromLeft = createAnimation(-1.0f, 0.0f, 0.0f, 0.0f);
				exitToRight = createAnimation(0.0f, 1.0f, 0.0f, 0.0f);
			}
			enterAnimation = enterFromLeft;
			exitAnimation = exitToRight;
				break;
		case 2:
			if (enterFromBottom == null) {
				enterFromBottom = createAnimation(0.0f, 0.0f, 1.0f, 0.0f);
				exitToTop = createAnimation(0.0f, 0.0f, 0.0f, -1.0f);
			}
			enterAnimation = enterFromBottom;
			exitAnimation = exitToTop;
				break;
		case 3:
			if (enterFromTop == null) {
				enterFromTop = createAnimation(0.0f, 0.0f, -1.0f, 0.0f);
				exitToBottom = createAnimation(0.0f, 0.0f, 0.0f, 1.0f);
			}
			enterAnimation = enterFromTop;
			exitAnimation = exitToBottom;
			break;
		default:
			break;
		}
	}
}
