/*
 * Full-screen guide that walks the user through enabling this input method and making it the
 * default. Each onStart rebuilds the pager: three intro pages on first use, a setup page with
 * enable and select buttons while either step is missing, and a final page whose finish button is
 * active only when both are done. It then restores the page saved in SettingStore.guidePage, which
 * PageChangeListener writes back on each selection. A receiver for input method changes is
 * registered in onCreate and unregistered in onDestroy.
 */
package com.quararex.input.setting;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.quararex.input.R;
import com.quararex.input.log.Logger;

import java.util.List;

public class StartupGuide extends Activity {

	/**
	 * Created in onCreate and passed to the pager, which reports page selections to it.
	 */
	private PageSelectionListener pageListener;

	/**
	 * Package-visible so PageChangeListener can read its child count; its pages are rebuilt on
	 * each onStart.
	 */
	ImeGuideSlidingContainer pager;
	ImeGuideIndexView pageIndex;
	ImeGuideImageView page3ImageLeft;      //the view that shows radio button left
	ImeGuideImageView page3ImageRight;     //the view that shows radio button right

	private BroadcastReceiver imeReceiver = new GuideStateReceiver(this);

	/**
	 * Set in onCreate; isImeNotEnabled depends on it, so it must not be called before then.
	 */
	InputMethodManager imm;

	/**
	 * True unless an enabled input method has exactly the service name com.quararex.input.SndaInput.
	 */
	final boolean isImeNotEnabled() {
		boolean ret = true;

		// An empty list leaves ret true, which counts as not enabled.
		List<InputMethodInfo> ls = imm.getEnabledInputMethodList();
		for (int i = 0; i < ls.size(); i++) {

			if (ls.get(i).getServiceName()
					.equals("com.quararex.input.SndaInput")) {
				ret = false;
				break;
			}
		}
		return ret;
	}

	/**
	 * True when the secure default-input-method setting differs, ignoring case, from this
	 * package's component name.
	 */
	final boolean isDefaultImeNotSet() {

		String defaultIme = Settings.Secure.getString(
				this.getContentResolver(),
				Settings.Secure.DEFAULT_INPUT_METHOD);

		Log.v("SndaIme", " " + defaultIme);

		return !defaultIme.equalsIgnoreCase("com.quararex.input/.SndaInput");

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Logger.debug("StartupGuide -- onCreate");

		// Window features must be requested before setContentView, which is why this comes first.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

		this.registerReceiver(this.imeReceiver, new IntentFilter(
				Intent.ACTION_INPUT_METHOD_CHANGED));

		setContentView(R.layout.setting_help_guide);

		pageListener = new PageChangeListener(this);

		pager = ((ImeGuideSlidingContainer) findViewById(R.id.sndaime_guide));
		pageIndex = (ImeGuideIndexView) findViewById(R.id.ime_guide_index);

		// The pager starts empty; onStart adds the pages afterwards.
		pager.initialize(pageListener);

	}

	@Override
	protected void onDestroy() {
		Logger.debug("StartupGuide -- onDestroy");

		try {
			// Wrapped so that a failed unregister is only logged and destruction continues.
			this.unregisterReceiver(this.imeReceiver);
		} catch (Exception e) {
			Logger.error("unregisterReceiver -- imeReceiver: " + e.toString());
		}
		super.onDestroy();

	}

	/**
	 * Consumes every key so that the user cannot leave the guide with a key.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return true;
	}

	@Override
	protected void onStart() {
		super.onStart();

		// On a later run with both steps done, finish() is requested, but the rest of onStart
		// still runs and builds the pages.
		if (!SettingStore.isFirstUse()) { // not the first time to run guide
			if (!isImeNotEnabled() && !isDefaultImeNotSet()) {
				this.finish();         // IME has been correctly setup
			}
		}

		// init layout
		LayoutInflater inflater = LayoutInflater.from(this);
		// Cleared first because onStart runs on every return to the guide and re-adds every page.
		pager.removeAllViews();

		if (SettingStore.isFirstUse()) {      // first time to run this guide

			LinearLayout ll = (LinearLayout) inflater.inflate(
					R.layout.ime_guide_page1, null);
			pager.addView(ll);

			ll = (LinearLayout) inflater.inflate(R.layout.ime_guide_page2, null);
			pager.addView(ll);

			ll = (LinearLayout) inflater.inflate(R.layout.ime_guide_page3, null);

			page3ImageLeft = (ImeGuideImageView) ll.findViewById(R.id.image_page3_content1);
			page3ImageRight = (ImeGuideImageView) ll.findViewById(R.id.image_page3_content2);

			if (page3ImageLeft != null && page3ImageRight != null) {

				// Restores the highlight from the stored style: 1 highlights left, 2 highlights
				// right, any other value highlights neither.
				switch (SettingStore.getGuideKbStyle()) {

				case 0:
					page3ImageLeft
							.setHighlighted(false);
					page3ImageRight
					.setHighlighted(false);
					break;

				case 1:
					page3ImageLeft
							.setHighlighted(true);
					page3ImageRight
					.setHighlighted(false);
					break;

				case 2:
					page3ImageLeft
							.setHighlighted(false);
					page3ImageRight
					.setHighlighted(true);
					break;

				default:
					page3ImageLeft
							.setHighlighted(false);
					page3ImageRight
					.setHighlighted(false);
					break;
				}

				page3ImageLeft.setOnTouchListener(new StartupLeftTouchListener(this));
				page3ImageRight.setOnTouchListener(new StartupRightTouchListener(this));

			}

			pager.addView(ll);

		}

		// Page 4 appears only while a step is missing. Its first button is clickable only while
		// the input method is not enabled; the second only when it is enabled but not the default.
		if (isImeNotEnabled() || isDefaultImeNotSet()) {
			LinearLayout ll = (LinearLayout) inflater.inflate(
					R.layout.ime_guide_page4, null);
			pager.addView(ll);

			// findViewById on the pager searches all of its pages, so these ids must be unique
			// across pages.
			Button btn = (Button) pager
					.findViewById(R.id.btn_page4_content1);

			if (isImeNotEnabled()) {

				btn.setBackgroundResource(R.drawable.about_button_bg);
				btn.setText(this.getString(R.string.startguide_tocheck_no));

				btn.setClickable(true);
				btn.setOnClickListener(new ImeSettingsClickListener(this));
			} else {
				btn.setText(this.getString(R.string.startguide_tocheck_done));
				btn.setBackgroundResource(R.drawable.guide_button_disable);
				btn.setClickable(false);
			}

			btn = (Button) pager.findViewById(R.id.btn_page4_content2);

			if (isDefaultImeNotSet()) {
				if (isImeNotEnabled()) {
					btn.setBackgroundResource(R.drawable.guide_button_disable);
					btn.setText(this.getString(R.string.startguide_toselect_no));
					btn.setClickable(false);
				} else {
					btn.setBackgroundResource(R.drawable.about_button_bg);
					btn.setText(this.getString(R.string.startguide_toselect_no));
					btn.setClickable(true);
					btn.setOnClickListener(new ImePickerClickListener(this));
				}
			} else {
				btn.setBackgroundResource(R.drawable.guide_button_disable);
				btn.setText(this.getString(R.string.startguide_toselect_done));
				btn.setClickable(false);
			}

		}

		LinearLayout ll = (LinearLayout) inflater.inflate(R.layout.ime_guide_page5, null);
		pager.addView(ll);

		Button btn = (Button) pager.findViewById(R.id.btn_page5_finish);

		// Finish stays disabled until both checks pass.
		if (isImeNotEnabled() || isDefaultImeNotSet()) {
			btn.setBackgroundResource(R.drawable.guide_button_disable);
			btn.setClickable(false);
		} else {

			btn.setBackgroundResource(R.drawable.about_button_bg);
			btn.setClickable(true);
			btn.setOnClickListener(new FinishClickListener(this));

		}

		// guidePage holds the index in five-page numbering. With only pages 4 and 5, subtracting 3
		// maps stored 3 to 0 and 4 to 1. Anything out of range falls back to 0, e.g. stored 1
		// becomes -2 and then 0.
		int idx = SettingStore.guidePage;

		if (pager.getChildCount() == 2) {

			idx -= 3;
		}

		if (idx >= pager.getChildCount() || idx < 0) {
			idx = 0;
		}

		// Selects the restored page and sets the indicator to the same page count and index.
		pager.setCurrentPage(idx);
		pageIndex.setIndicatorState(pager.getChildCount(), idx);

		// Forces a relayout and redraw, since the children were replaced.
		pager.requestLayout();
		pager.invalidate();
	}

}
