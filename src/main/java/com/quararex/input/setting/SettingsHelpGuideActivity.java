/*
 * Runs a full-screen, title-less guide made of pages in a sliding container, with a page
 * indicator. onCreate empties the container, then inflates and adds four pages in order: page1,
 * page2, page3 and page5. Page 3's two images follow the keyboard style stored in SettingStore,
 * and page 5's button is wired to GuideCloseClickListener. The indicator is then told the page
 * count and that page 0 is shown. onDestroy releases SettingStore and the indicator's icons.
 */
package com.quararex.input.setting;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import com.quararex.input.R;

/**
 * 输入法使用向导Activity
 * 
 */
public class SettingsHelpGuideActivity extends Activity {
	ImeGuideSlidingContainer slidingContainer;
	ImeGuideIndexView indexView;
	private PageSelectionListener pageListener;
	ImeGuideImageView page3Image1;
	ImeGuideImageView page3Image2;
	/** Called when the activity is first created. */

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView; Android enforces this by throwing
		// once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN); // 全屏
		setContentView(R.layout.setting_help_guide);
		pageListener = new GuidePageCallbackListener(this);
		slidingContainer = (ImeGuideSlidingContainer) findViewById(R.id.sndaime_guide);
		indexView = (ImeGuideIndexView) findViewById(R.id.ime_guide_index);
		// The container gets its page callback listener before any page is added.
		slidingContainer.initialize(pageListener);
		LayoutInflater inflater = LayoutInflater.from(this); // 获得LayoutInflater实例
		// Clears any children the layout declared, so the container holds only the pages added
		// below.
		slidingContainer.removeAllViews();

		LinearLayout page;
		// 设置页面1
		page = (LinearLayout) inflater.inflate(R.layout.ime_guide_page1, null);
		slidingContainer.addView(page);
		// 设置页面2
		page = (LinearLayout) inflater.inflate(R.layout.ime_guide_page2, null);
		slidingContainer.addView(page);
		// 设置页面3
		page = (LinearLayout) inflater.inflate(R.layout.ime_guide_page3, null);
		page3Image1 = (ImeGuideImageView) page
				.findViewById(R.id.image_page3_content1);
		page3Image2 = (ImeGuideImageView) page
				.findViewById(R.id.image_page3_content2);
		// If either image is missing from the page layout, highlighting and touch handlers are
		// skipped, but the page is still added.
		if ((page3Image1 != null) && (page3Image2 != null)) {
			// Style 1 highlights the first image, 2 the second, and 0 or any other value
			// highlights neither.
			switch (SettingStore.getGuideKbStyle()) {
			case 0:
				page3Image1.setHighlighted(false);
				page3Image2.setHighlighted(false);
				break;
			case 1:
				page3Image1.setHighlighted(true);
				page3Image2.setHighlighted(false);
				break;
			case 2:
				page3Image1.setHighlighted(false);
				page3Image2.setHighlighted(true);
				break;
			default:
				page3Image1.setHighlighted(false);
				page3Image2.setHighlighted(false);
			}
			page3Image1.setOnTouchListener(new GuideLeftTouchListener(this));
			page3Image2.setOnTouchListener(new GuideRightTouchListener(this));
		}

		slidingContainer.addView(page);
		// 设置页面5
		page = (LinearLayout) inflater.inflate(R.layout.ime_guide_page5, null);
		Button finishButton = (Button) page.findViewById(R.id.btn_page5_finish);
		finishButton.setOnClickListener(new GuideCloseClickListener(this));
		slidingContainer.addView(page);
		slidingContainer.requestLayout();
		slidingContainer.invalidate();
		// With the four pages added, the indicator is set to 4 pages with index 0 current.
		indexView.setIndicatorState(slidingContainer.getChildCount(), 0);
		indexView.invalidate();
		SettingStore.acquire(PreferenceManager.getDefaultSharedPreferences(getApplicationContext()));
	}
	
	@Override
	protected void onDestroy() {
		SettingStore.release();
		indexView.releaseIcons();
		super.onDestroy();
		System.gc();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}
}
