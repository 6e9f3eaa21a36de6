/*
 * Computes on-screen sizes for the keyboard, candidate bar and related panels from the display
 * size, orientation, layout mode, resource ratios and the keyboard size setting.
 * `updateConfiguration` captures the screen dimensions and ratios, and the getters derive heights
 * from them on each call. Portrait heights scale with screen width and with the factor 1 + size
 * setting × 0.02, while landscape heights take fixed fractions of screen height. Any getter
 * returns 0 for an orientation other than 1 (portrait) or 2 (landscape).
 */
package com.quararex.input;

import android.content.Context;
import android.content.res.Configuration;
import android.util.FloatMath;
import android.view.Display;
import android.view.WindowManager;

import com.quararex.input.setting.SettingStore;

public final class ScreenLayout {
	/**
	 * Private copy refreshed through `updateFrom`; its orientation selects the branch in every
	 * height getter.
	 */
	private Configuration configuration = new Configuration();
	private boolean hardKeyboardHidden;
	private int screenWidth;
	private int screenHeight;
	private int marginH;
	private int marginV;
	private int mainItemWidth;
	private int subItemWidth;
    private int keyAreaX;
	private int gap;
	private boolean reservedFlag = false;
	private boolean spareFlag = false;
	private int moreCandsCellHeight;
	private int moreCandidatesSize;
	private int spellingSize;
	private int statusbarHeight;
	private static ScreenLayout instance;
	private ScreenLayout() {
		
	}
	public static ScreenLayout getInstance() {
		if (instance == null) {
			instance = new ScreenLayout();
		}
		return instance;
	}
	
	/**
	 * Layout mode 2 uses the handwriting ratios and every other mode uses the keyboard ratio; e.g.
	 * ratio 0.6, width 720 and size 5 give 0.6 × 720 × 1.1 = 475.
	 */
	public final int getSkbHeight() {
		if (layoutMode == 2) {
			if (1 == this.configuration.orientation) {
				return (int) (fullhwPortRatio * screenWidth *
						(1 + SettingStore.getSkbSize() * 0.20000004768371582/10));
			} else if (2 == this.configuration.orientation) {
				return  (int) (fullhwLandRatio * screenHeight);
			}
		} else if (layoutMode == 1) {
			if (1 == this.configuration.orientation) {
				return (int) (skbHeightRatio * screenWidth *
						(1 + SettingStore.getSkbSize() * 0.20000004768371582/10));
			} else if (2 == this.configuration.orientation) {
				return  (int) (0.675f * screenHeight);
			}
		} else {
			if (1 == this.configuration.orientation) {
				return (int) (skbHeightRatio * screenWidth *
						(1 + SettingStore.getSkbSize() * 0.20000004768371582/10));
			} else if (2 == this.configuration.orientation) {
				return  (int) (0.675f * screenHeight);
			}
		}
		return 0;
	}
	/**
	 * In landscape the height is 0.125 of the screen height, e.g. 720 gives 90.
	 */
	public final int getCandidateHeight() {
		if (1 == this.configuration.orientation) {
			return ((int) (candidateHeightRatio * screenWidth *
					(1 + SettingStore.getSkbSize() * 0.20000004768371582/10)));
		} else if (2 == this.configuration.orientation) {
			return  (int) (0.125f * screenHeight);
		}
		return 0;
	}
	/**
	 * Both branches compute the same thing, so layout mode 2 gets the keyboard ratio here, not the
	 * handwriting ratios.
	 */
	public final int getBaseKeyboardHeight() {
		if (layoutMode == 1) {
			if (1 == this.configuration.orientation) {
				return (int) (skbHeightRatio * screenWidth *
						(1 + SettingStore.getSkbSize() * 0.20000004768371582/10));
			} else if (2 == this.configuration.orientation) {
				return  (int) (screenHeight * 0.675f);
			}
		} else {
			if (1 == this.configuration.orientation) {
				return (int) (skbHeightRatio * screenWidth *
						(1 + SettingStore.getSkbSize() * 0.20000004768371582/10));
			} else if (2 == this.configuration.orientation) {
				return  (int) (screenHeight * 0.675f);
			}
		}
		return 0;
	}
	public final int getKeyboardAreaHeight() {
		return getBaseKeyboardHeight() - getCandidateHeight();
	}
	/**
	 * Subtracts the candidate height and one candidate item width, e.g. base 480 and candidate 80
	 * give an item width of 80 and 320 left.
	 */
	public final int getUsableKeyHeight() {
		return getBaseKeyboardHeight() - getCandidateItemWidth() - getCandidateHeight();
	}
	public final int getKeyboardBodyHeight() {
		return getBaseKeyboardHeight();
	}
	/**
	 * Uses 0.095 of one screen dimension, e.g. a portrait height of 1280 gives 121.
	 */
	public final int getSpellingHeight() {
		if (1 == this.configuration.orientation) {
			return  (int) (screenHeight * 0.475f /5f);
		} else if (2 == this.configuration.orientation) {
			return  (int) (screenWidth * 0.475f /5f);
		}
		return 0;
	}
	/**
	 * 2 selects the handwriting ratios; 1 and any other value share the keyboard formulas.
	 */
	private int layoutMode;
	private double fullhwPortRatio;
	private double fullhwLandRatio;
	private double skbHeightRatio;
	private double candidateHeightRatio;
	public final void setLayoutMode(int layoutMode) {
		this.layoutMode = layoutMode;
	}
	/**
	 * Screen metrics and ratios are recomputed only when the orientation differs from the stored
	 * one, but the keyboard flag and stored configuration update on every call.
	 */
	public final void updateConfiguration(Configuration configuration, Context context) {
		if (this.configuration.orientation != configuration.orientation) {
			Display d = ((WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay();
			screenWidth = d.getWidth();
			screenHeight = d.getHeight();
			int shortSide, longSide;
			// For a 720×1280 screen: short side 720 and long side 1280 give margins 38 and 25,
			// item widths 135 and 99, and a gap of 18.
			if (screenHeight > screenWidth) {
			    shortSide = screenWidth;
			    longSide = screenHeight;
			} else {
				shortSide = screenHeight;
				longSide = screenWidth;
			}
			marginH = (int) (longSide * 0.03f);
			marginV = (int) (longSide * 0.02f);
			mainItemWidth = (int) FloatMath.floor(shortSide * 0.1875f);// 3/16
			subItemWidth = (int) FloatMath.floor(shortSide * 0.1375f);// 11/80
			gap = (int) (shortSide * 0.025f);// 1/40
			//MoreCandidates's cell's height
			moreCandsCellHeight = (int)context.getResources().getDimension(R.dimen.more_cands_cellheight);
			moreCandidatesSize = (int)context.getResources().getDimension(R.dimen.more_candidates_size);
			spellingSize = (int)context.getResources().getDimension(R.dimen.spelling_size);
			//statusbar's height
			statusbarHeight = (int) context.getResources().getDimension(R.dimen.statusbar_height);
			
			final float mainRatio = context.getResources().getDimension(R.dimen.size_startposx_phn);
			final float funcKeyWdRatio = context.getResources().getDimension(R.dimen.size_functionkey_width_phn);
			final float funcKeyPosXRatio = context.getResources().getDimension(R.dimen.size_functionkey_posx_phn);
			// A sum of ratios times screen width, e.g. 0.1 + 0.15 + 0.2 / 2 = 0.35 gives 252 at
			// width 720.
			keyAreaX = (int)((funcKeyPosXRatio + funcKeyWdRatio + mainRatio / 2)
					* screenWidth);
			// for fullhw
			fullhwPortRatio = context.getResources().getDimension(R.dimen.fullhw_height_ratio_port);
			fullhwLandRatio = context.getResources().getDimension(R.dimen.fullhw_height_ratio_land);
			// for jt / normal
			skbHeightRatio = context.getResources().getDimension(R.dimen.skb_height_ratio);
			candidateHeightRatio = context.getResources().getDimension(R.dimen.candidate_height_ratio);
		}
		this.hardKeyboardHidden = (configuration.hardKeyboardHidden == Configuration.KEYBOARDHIDDEN_YES);
		this.configuration.updateFrom(configuration);
	}
	
    public final boolean isHardKeyboardHidden() {
        return hardKeyboardHidden;
    }
    
    public final int getMainItemWidth() {
		return mainItemWidth;
	}
	public final int getSubItemWidth() {
		return subItemWidth;
	}
	public final int getGap() {
		return gap;
	}
	public final int getScreenWidth() {
		return screenWidth;
	}
	public final int getScreenHeight() {
		return screenHeight;
	}
	/**
	 * Returns the stored `screenWidth` whichever orientation is active; `getLandscapeWidth` does
	 * the same.
	 */
	public final int getPortraitWidth() {
		return screenWidth;
	}
	public final int getLandscapeWidth() {
		return screenWidth;
	}
	public final int getKeyAreaX() {
		return keyAreaX;
	}
	//Candidate item width
	public final int getCandidateItemWidth() {
		// One fifth of the keyboard area below the candidate bar, e.g. (480 - 80) / 5 = 80.
		return (getBaseKeyboardHeight() - getCandidateHeight())/5;
	}
	public final int getCandidateHeightAlt() {
		return getCandidateHeight();
	}
	/**
	 * An eighth of `getCurrentLongWidth`, e.g. 720 gives 90.
	 */
	public final int getCellWidth() {
		return getCurrentLongWidth() / 8;
	}
	public final int getBarHeight() {
		return getCandidateHeight();
	}
	/**
	 * Space to the right of the key area, e.g. 720 - 252 = 468.
	 */
	public final int getRightAreaWidth() {
		return screenWidth - keyAreaX;
	}
	public final int getKeyboardHeight() {
		return getBaseKeyboardHeight();
	}
	/**
	 * Always uses the handwriting ratios, whatever the layout mode.
	 */
	public final int getSkbHeightWithMargin() {
		if (1 == this.configuration.orientation) {
			return (int) (fullhwPortRatio * screenWidth *
					(1 + SettingStore.getSkbSize() * 0.20000004768371582/10));
		} else if (2 == this.configuration.orientation) {
			return  (int) (fullhwLandRatio * screenHeight);
		}
		return 0;
	}
	/**
	 * Same branches as `getSkbHeight` but without the size-setting factor.
	 */
	public final int getComposingHeight() {
		if (layoutMode == 2) {
			if (1 == this.configuration.orientation) {
				return (int) (fullhwPortRatio * screenWidth *
						(1));
			} else if (2 == this.configuration.orientation) {
				return  (int) (fullhwLandRatio * screenHeight);
			}
		} else if (layoutMode == 1) {
			if (1 == this.configuration.orientation) {
				return (int) (skbHeightRatio * screenWidth);
			} else if (2 == this.configuration.orientation) {
				return  (int) (0.675f * screenHeight);
			}
		} else {
			if (1 == this.configuration.orientation) {
				return (int) (skbHeightRatio * screenWidth);
			} else if (2 == this.configuration.orientation) {
				return  (int) (0.675f * screenHeight);
			}
		}
		return 0;
	}
	/**
	 * A fixed factor of 1.2, which equals the scaled height at a size setting of 10.
	 */
	public final int getSkbHeightExpanded() {
		if (layoutMode == 2) {
			if (1 == this.configuration.orientation) {
				return (int) (fullhwPortRatio * screenWidth *
						(1.2f));
			} else if (2 == this.configuration.orientation) {
				return  (int) (fullhwLandRatio * screenHeight);
			}
		} else if (layoutMode == 1) {
			if (1 == this.configuration.orientation) {
				return (int) (skbHeightRatio * screenWidth *
						(1.2f));
			} else if (2 == this.configuration.orientation) {
				return  (int) (0.675f * screenHeight);
			}
		} else {
			if (1 == this.configuration.orientation) {
				return (int) (skbHeightRatio * screenWidth *
						(1.2f));
			} else if (2 == this.configuration.orientation) {
				return  (int) (0.675f * screenHeight);
			}
		}
		return 0;
	}
	public final int getMarginHorizontal() {
		return marginH;
	}
	public final int getMarginVertical() {
		return marginV;
	}
	/**
	 * Portrait returns the stored width and landscape the stored height; `getCurrentLongWidth` has
	 * the same branches.
	 */
	public final int getCurrentWidth() {
		if (1 == this.configuration.orientation) {
			return screenWidth;
		} else if (2 == this.configuration.orientation) {
			return screenHeight;
		}
		return 0;
	}
	public final int getCurrentHeight() {
		if (1 == this.configuration.orientation) {
			return screenHeight;
		} else if (2 == this.configuration.orientation) {
			return screenWidth;
		}
		return 0;
	}
	public final int getCurrentLongWidth() {
		if (1 == this.configuration.orientation) {
			return screenWidth;
		} else if (2 == this.configuration.orientation) {
			return screenHeight;
		}
		return 0;
	}
	
	/**
	 * Decides from the stored dimensions, not the configuration; a square screen counts as
	 * portrait.
	 */
	public final boolean isPortrait() {
		return screenHeight >= screenWidth;
	}
}
