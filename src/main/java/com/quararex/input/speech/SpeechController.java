/*
 * Shows a speech recognition dialog attached to the input view's window, with a fixed parameter
 * string and a shared result listener. Each call to startRecognition builds a new dialog and
 * stores it in the field, so dismissDialog closes only the latest one. Results reach the input
 * service through SpeechCallback.
 */
package com.quararex.input.speech;

import android.content.Context;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.quararex.input.SndaInput;
import com.quararex.voice.recognition.callback.ResultListener;
import com.quararex.voice.recognition.ui.RecognitionDialog;

/**
 * Android 语音识别
 */
public final class SpeechController 
{
	SndaInput inputService;
	RecognitionDialog recognitionDialog;
	/**
	 * One listener per controller, reused by every dialog it creates.
	 */
	ResultListener callback = new SpeechCallback(this);
			
	public SpeechController(SndaInput service)
	{
		inputService = service;
	}

	/**
	 * Dismisses the recognition dialog if it is showing.
	 */
	public final void dismissDialog()
	{
		// Does nothing before the first startRecognition call, or when the dialog is already
		// hidden.
		if (recognitionDialog != null && recognitionDialog.isShowing())
			recognitionDialog.dismissAsr();
	}
	

	/**
	 * 开始识别
	 */
	public final void startRecognition(Context context,View inputView) {
		// 算法自定义参数
		String params = "";
		// The speech file path is under external storage when it is mounted, and under the
		// download cache directory otherwise; the other parameters are identical in both branches.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			String filepath = Environment
					.getExternalStorageDirectory().getAbsolutePath()
					+ "/snda_speech/";

			String pcm = "Speech_format=pcm,";

			// A comma-separated list of key=value pairs, passed to the dialog through
			// setExtraParams.
			params = "Speech_saving=no,"
					+ pcm
					+ "Speech_filepath="
					+ filepath
					+ ","
					+ "Sampling_rate=16000,"
					+ "Speech_detection=0,"
					+ "Speech_detection_timeout=2000," + "Max_speech_length=10" + ","
					+ "ResultFormat=1";

		} else {

			String filepath = Environment
					.getDownloadCacheDirectory().getAbsolutePath()
					+ "/snda_speech/";

			String pcm = "Speech_format=pcm,";

			params = "Speech_saving=no,"
					+ pcm
					+ "Speech_filepath="
					+ filepath
					+ ","
					+ "Sampling_rate=16000,"
					+ "Speech_detection=0,"
					+ "Speech_detection_timeout=2000," + "Max_speech_length=10" + ","
					+ "ResultFormat=1";

		}

		// 创建识别对话框
		recognitionDialog = new RecognitionDialog(context,
				"text", "appid=YOUR_APP_ID,user=YOUR_USER");

		// 设置结果监听
		
		recognitionDialog.setResultListener(callback);

		// 设置自定义参数
		recognitionDialog.setExtraParams(params);

		// 关闭音效
		recognitionDialog.disableSound();

		// The window token comes from the input view, so the view must be attached to a window;
		// the dialog is typed as an attached dialog and given FLAG_ALT_FOCUSABLE_IM, which changes
		// how it interacts with the input method.
		if (recognitionDialog != null && !recognitionDialog.isShowing()) {
			Window window = recognitionDialog.getWindow();
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.token = inputView.getWindowToken();
			lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG;
			window.setAttributes(lp);
			window.addFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

			// 显示窗口
			recognitionDialog.show();
		}
	}
}
