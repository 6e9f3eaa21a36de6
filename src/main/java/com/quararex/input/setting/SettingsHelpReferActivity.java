/*
 * Shows the web page chosen by the starting intent in a full-screen WebView, with a progress
 * dialog over it while it loads.
 */
package com.quararex.input.setting;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.webkit.WebView;

import com.quararex.input.AppUtil;
import com.quararex.input.R;

/**
 * 设置－帮助－条款页面：用WebView显示extra "url"指向的网页，标题取自extra "title"
 */
public class SettingsHelpReferActivity extends Activity {
	ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getIntent().getStringExtra("title"));
		WebView webView = new WebView(this);
		setContentView(webView);
		// The dialog stays up until ReferWebChromeClient sees 100 percent; cancelling it closes the page.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getString(R.string.progress_network_connecting));
		progressDialog.setOnCancelListener(new ReferCancelListener(this));
		progressDialog.show();
		// The chrome client is set before loadUrl, so progress reports from the first load reach
		// it and can close the dialog.
		webView.setWebChromeClient(new ReferWebChromeClient(this));
		// The url extra is passed through AppUtil.serverUrl rather than loaded as given.
		webView.loadUrl(AppUtil.serverUrl(getIntent().getStringExtra("url")));
	}
}
