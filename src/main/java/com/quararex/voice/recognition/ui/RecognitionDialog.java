/*
 * Shows a speech recognition dialog and drives one recording session at a time. The constructor
 * builds the button backgrounds, picks an AsrConfig, loads native libraries and prepares the sound
 * players. onCreate finds views by tag and starts recording when buildParams is non-empty. Clicks
 * and the back key start, stop, cancel or retry by creating an AudioRecordThread or sending it
 * requestStop codes, and errors raised here go to uiListener. Results and errors reach the app's
 * ResultListener through the static sendResult and notifyError, only while the dialog is showing.
 * Views, sounds, flags and the current task are static and shared by every instance.
 */
package com.quararex.voice.recognition.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.quararex.speech.AsrConfig;
import com.quararex.speech.ConfigParser;
import com.quararex.speech.SpeechException;
import com.quararex.speech.UiResources;
import com.quararex.version.Version;
import com.quararex.voice.recognition.callback.ResultListener;
import com.quararex.voice.recognition.callback.StateListener;
import com.quararex.voice.recognition.callback.UiListener;
import com.quararex.voice.recognition.worker.AudioDataQueue;
import com.quararex.voice.recognition.worker.AudioRecordThread;
import com.quararex.voice.recognition.worker.MessageHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public final class RecognitionDialog extends Dialog implements
		View.OnClickListener {

	/**
	 * Current recording thread, set by startRecognition and set to null by stopRecognize, the stop
	 * click and the back key after they call requestStop.
	 */
	public static AudioRecordThread recognizeTask;
	/**
	 * These views are assigned in onCreate, so static helpers that use them without a null check,
	 * such as setAlertVisible and showError, expect onCreate to have run.
	 */
	private static Button startButton = null;
	private static Button cancelButton = null;
	private static Button retryButton = null;
	private static TextView statusText = null;

	static FrameLayout progressLayout = null;
	private static ImageView alertIcon = null;
	private static TextView errorText = null;
	static VolumeView volumeView = null;
	/**
	 * True from the start click or startRecognition until the stop click or dismiss; the start
	 * button and dismiss read it to decide between starting and stopping.
	 */
	public static boolean recording = false;

	private static Context appContext = null;
	/**
	 * Both sendResult and notifyError call this directly while showing, so it must be set through
	 * setResultListener before results or errors can arrive.
	 */
	public static ResultListener resultListener = null;

	/**
	 * Codes 0 to 3 handled by updateState; any other value leaves the buttons unchanged.
	 */
	private static int STATE_RECORDING = 0;
	private static int STATE_IDLE = 1;
	public static int STATE_ERROR = 2;
	public static int STATE_DONE = 3;

	/**
	 * Pressed and unpressed backgrounds given to cancelButton when updateState reaches STATE_DONE;
	 * static, so each new dialog replaces it.
	 */
	private static StateListDrawable buttonBackground = null;
	/**
	 * Indexed by getStyle(), which returns 0 to 2, so each array needs three entries;
	 * normalTextColors is for enabled text and disabledTextColors for the disabled start button.
	 */
	private static int[] normalTextColors = { Color.rgb(200, 200, 200),
			Color.rgb(80, 80, 80), Color.rgb(80, 80, 80) };
	private static int[] disabledTextColors = { Color.rgb(128, 128, 128),
			Color.rgb(128, 128, 128), Color.rgb(128, 128, 128) };

	/**
	 * Set by show and cleared first in dismiss; while false, sendResult and notifyError drop
	 * everything, and show calls the superclass only when it is false.
	 */
	static boolean showing = false;
	static SpeechException lastError = null;

	/**
	 * Array position is the key each prepared player is stored under in sounds: 0 start, 1 error,
	 * 2 result, 3 stop, 4 wait, following the file names.
	 */
	private static String[] soundFiles = { "sound_start.ogg",
			"sound_error.ogg", "sound_result.ogg", "sound_stop.ogg",
			"sound_wait.ogg" };
	/**
	 * Maps an Integer index to a MediaPlayer; an index whose file failed to open has no entry,
	 * hence the null checks before each play.
	 */
	static HashMap sounds = null;
	/**
	 * Once disableSound clears it, nothing here sets it back; notifyError and sendResult still
	 * turn looping off when it is false.
	 */
	static boolean soundEnabled = true;

	private String credentials = "";
	private String recognitionParams = "";
	private AsrConfig asrConfig = null;
	/**
	 * Read only by buildParams, which runs in onCreate, so setExtraParams takes effect only when
	 * called before the dialog is created.
	 */
	private String extraParams = "";
	/**
	 * Handed to every AudioRecordThread this dialog creates, so retries share one list.
	 */
	ArrayList results = null;

	private StateListDrawable leftBackground = null;
	private StateListDrawable rightBackground = null;
	private StateListDrawable retryBackground = null;
	private Drawable background = null;

	private ImageView progressBg = null;
	private ImageView progressFg = null;
	/**
	 * Color of the link text in the credit line, indexed by style.
	 */
	private int[] accentColors = { Color.rgb(2, 169, 247),
			Color.rgb(28, 78, 206), Color.rgb(28, 78, 206), };
	/**
	 * Fallback when the stored preference is missing or outside 0 to 2; getStyle overwrites it
	 * with any valid stored value.
	 */
	private int style = 2;

	boolean started = false;
	MessageHandler messageHandler = null;

	/** listeners for the message handler and the recording thread **/
	private StateListener stateListener = new RecognitionStatusListener(this);
	/**
	 * Set to null by dismiss; the click and key handlers check it before reporting.
	 */
	private UiListener uiListener = new RecognizerCallback(this);

	/**
	 * Does the setup that onCreate relies on: background must be loaded here because onCreate
	 * sizes the layout from it, and sounds is rebuilt so a new dialog has fresh players after an
	 * earlier dismiss released them.
	 */
	public RecognitionDialog(Context context, String recParams, String credentials) {
		super(context);
		Drawable buttonOn;
		Drawable buttonPress;

		appContext = context;
		leftBackground = new StateListDrawable();
		retryBackground = new StateListDrawable();
		rightBackground = new StateListDrawable();
		buttonBackground = new StateListDrawable();
		// Each drawable comes from UiResources.drawableCache when present, otherwise from
		// loadDrawable; the same pattern repeats for every image below.
		if (!UiResources.drawableCache.containsKey("recorder_button_left_on")) {
			buttonOn = UiResources.loadDrawable(appContext,
					"recorder_button_left_on");
		} else {
			buttonOn = (Drawable) UiResources.drawableCache
					.get("recorder_button_left_on");
		}

		if (!UiResources.drawableCache
				.containsKey("recorder_button_left_press")) {
			buttonPress = UiResources.loadDrawable(appContext,
					"recorder_button_left_press");
		} else {
			buttonPress = (Drawable) UiResources.drawableCache
					.get("recorder_button_left_press");
		}

		Drawable rightButtonOn;
		if (!UiResources.drawableCache.containsKey("recorder_button_right_on")) {
			rightButtonOn = UiResources.loadDrawable(appContext,
					"recorder_button_right_on");
		} else {
			rightButtonOn = (Drawable) UiResources.drawableCache
					.get("recorder_button_right_on");
		}

		Drawable rightButtonPress;
		if (!UiResources.drawableCache
				.containsKey("recorder_button_right_press")) {
			rightButtonPress = UiResources.loadDrawable(appContext,
					"recorder_button_right_press");
		} else {
			rightButtonPress = (Drawable) UiResources.drawableCache
					.get("recorder_button_right_press");
		}

		Drawable buttonOnBackground;
		if (!UiResources.drawableCache.containsKey("recorder_button_on")) {
			buttonOnBackground = UiResources.loadDrawable(appContext,
					"recorder_button_on");
		} else {
			buttonOnBackground = (Drawable) UiResources.drawableCache
					.get("recorder_button_on");
		}

		Drawable buttonPressBackGround;
		if (!UiResources.drawableCache.containsKey("recorder_button_press")) {
			buttonPressBackGround = UiResources.loadDrawable(appContext,
					"recorder_button_press");
		} else {
			buttonPressBackGround = (Drawable) UiResources.drawableCache
					.get("recorder_button_press");
		}

		if (!UiResources.drawableCache.containsKey("recorder_bg")) {
			background = UiResources.loadDrawable(appContext, "recorder_bg");
		} else {
			background = (Drawable) UiResources.drawableCache
					.get("recorder_bg");
		}

		// Passes the background's minimum width and height to UiResources as the dialog size.
		UiResources.setDialogSize(background.getMinimumWidth(), background
				.getMinimumHeight());

		// Each StateListDrawable maps not-pressed to the "on" image and pressed to the "press"
		// image; the retry button reuses the left-button images.
		leftBackground.addState(new int[] { -android.R.attr.state_pressed},
				buttonOn);
		leftBackground.addState(new int[] { android.R.attr.state_pressed },
				buttonPress);

		retryBackground.addState(new int[] { -android.R.attr.state_pressed},
				buttonOn);
		retryBackground.addState(new int[] { android.R.attr.state_pressed },
				buttonPress);

		rightBackground.addState(new int[] { -android.R.attr.state_pressed},
				rightButtonOn);
		rightBackground.addState(new int[] { android.R.attr.state_pressed },
				rightButtonPress);

		buttonBackground.addState(new int[] { -android.R.attr.state_pressed},
				buttonOnBackground);
		buttonBackground.addState(new int[] { android.R.attr.state_pressed },
				buttonPressBackGround);

		// Reuses the config an earlier dialog stored through setAsrConfig at the end of onCreate;
		// otherwise creates one from the device ID, which needs the phone state permission.
		if (null == UiResources.asrConfig) {
			asrConfig = new AsrConfig(((TelephonyManager) appContext
					.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId());
		} else {
			asrConfig = UiResources.asrConfig;
		}

		results = new ArrayList();

		// The handler reports state changes to stateListener, which was created with this dialog.
		messageHandler = new MessageHandler(stateListener);
		recognitionParams = recParams;
		this.credentials = credentials;

		// If the version check passes, an existing libasrclient.so is loaded, and a missing one is
		// fetched with loadAsrLib. Otherwise the library is fetched again, and loadAsrLib saves the
		// current Version once it has loaded.
		boolean flag = AsrConfig.isLibraryUpToDate(appContext);
		if (flag) {
			// libasrclient.so not exists
			if (!AsrConfig.hasLocalFile("libasrclient.so", appContext)) {
				AsrConfig.loadAsrLib(context);
			} else
				AsrConfig.loadLibrary(appContext, "libasrclient.so");
		} else {
			System.out.println("find old asr lib...");
			AsrConfig.loadAsrLib(context);
		}

		// The AMR encoder library has no version check: a present file is loaded, a missing one is
		// fetched.
		flag = AsrConfig.hasLocalFile("libamrencode.so", appContext);

		if (!flag) { // file not exist
			AsrConfig.loadAmrLib(context);
		} else
			AsrConfig.loadLibrary(appContext, "libamrencode.so");

		// Rebuilt on each construction, replacing the static map for all instances.
		sounds = new HashMap();

		int soundCount = soundFiles.length;

		// Each sound is prepared in the app's files directory and then opened by path, e.g.
		// sound_wait.ogg is prepared under the name sound_wait and loaded from filesDir plus
		// sound_wait.ogg.
		for (int idx = 0; idx < soundCount; idx++) {
			String pathName = "";
			String filename = "";
			String fullPath = "";

			pathName = context.getFilesDir().getAbsolutePath();
			// Makes sure exactly one separator joins the directory and the file name.
			if (!pathName.endsWith("/")) {
				pathName += "/";
			}

			fullPath = pathName + soundFiles[idx];
			flag = AsrConfig.hasLocalFile(soundFiles[idx], appContext);
			filename = soundFiles[idx];
			int pos = filename.indexOf(".");
			filename = filename.substring(0, pos);
			AsrConfig.prepareAudioFile(appContext, filename);

			// prepareAsync returns at once, so a player may still be preparing when first started;
			// a failed open leaves its index out of sounds.
			MediaPlayer tempPlayer = new MediaPlayer();
			try {
				tempPlayer
						.setDataSource(new FileInputStream(new File(fullPath))
								.getFD());

				tempPlayer.prepareAsync();
				sounds.put(idx, tempPlayer);

			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static void disableSound() {
		soundEnabled = false;
	}

	/**
	 * Recording shows the start button enabled, so the next click stops, and hides retry and the
	 * alert; idle only relabels it; error swaps it for retry; done disables and hides it and
	 * retry, shows cancel with buttonBackground and loops the wait sound until sendResult or
	 * notifyError turns looping off.
	 */
	void updateState(int state) {
		if (state == STATE_RECORDING) {
			startButton.setText("停止");
			setStartEnabled(true);
			startButton.setVisibility(View.VISIBLE);
			retryButton.setVisibility(View.GONE);
			setAlertVisible(false);
		} else if (state == STATE_IDLE) {
			startButton.setText("开始");
			startButton.setVisibility(View.VISIBLE);
		} else if (state == STATE_ERROR) {
			startButton.setVisibility(View.GONE);
			retryButton.setVisibility(View.VISIBLE);
		} else if (state == STATE_DONE) {
			setStartEnabled(false);
			if (sounds.get(4) != null && soundEnabled) {
				((MediaPlayer) sounds.get(4)).start();
				((MediaPlayer) sounds.get(4)).setLooping(true);
			}
			startButton.setVisibility(View.GONE);
			retryButton.setVisibility(View.GONE);
			cancelButton.setVisibility(View.VISIBLE);
			cancelButton.setBackgroundDrawable(buttonBackground);
		}
	}

	/**
	 * Ignored unless showing. Turning looping off lets the current wait sound finish its pass
	 * rather than cutting it; the error sound then plays and a non-null err goes to
	 * resultListener.
	 */
	public static void notifyError(SpeechException err) {
		if (showing) {
			if (sounds.get(4) != null)
				((MediaPlayer) sounds.get(4)).setLooping(false);
			if (sounds.get(1) != null && soundEnabled)
				((MediaPlayer) sounds.get(1)).start();
			if (err != null)
				resultListener.onError(err);
		}
	}

	public static void setResultListener(ResultListener listener) {
		resultListener = listener;
	}

	/**
	 * Only while showing: ends the wait loop, plays the result sound only for the last batch, then
	 * forwards list and isLast; a partial result with isLast false is forwarded without a sound.
	 */
	static void sendResult(ArrayList list, boolean isLast) {
		if (Version.debugEnabled)
			System.out.println("sendResult in ...");

		if (showing) {
			if (sounds.get(4) != null)
				((MediaPlayer) sounds.get(4)).setLooping(false);
			if (sounds.get(2) != null && isLast && soundEnabled)
				((MediaPlayer) sounds.get(2)).start();
			if (showing) {
				System.out.println("mListener =" + resultListener);
				resultListener.onResult(list, isLast);
			}
		}
	}

	static void setAlertVisible(boolean visible) {
		if (visible)
			alertIcon.setVisibility(View.VISIBLE);
		else {
			alertIcon.setVisibility(View.GONE);
		}
	}

	/**
	 * Showing an error hides the progress spinner first; hiding the error leaves progressLayout as
	 * it was.
	 */
	static void showError(String err, boolean visible) {
		if (visible) {
			progressLayout.setVisibility(View.GONE);
			errorText.setText(err);
			errorText.setVisibility(View.VISIBLE);
		} else {
			errorText.setVisibility(View.GONE);
		}
	}

	/**
	 * Enabled state and text color change together, using the colors for the current style.
	 */
	private void setStartEnabled(boolean enable) {
		startButton.setEnabled(enable);
		if (enable)
			startButton.setTextColor(normalTextColors[getStyle()]);
		else
			startButton.setTextColor(disabledTextColors[getStyle()]);
	}

	/**
	 * Does nothing until onCreate has found the text view.
	 */
	static void setStatusText(String msg) {
		if (statusText != null)
			statusText.setText(msg);
	}

	/**
	 * Reads the "style" preference on every call: 0 to 2 replaces the field, while a missing value
	 * (-1) or one out of range keeps the last value, e.g. a stored 5 returns 2 on a fresh dialog.
	 */
	private int getStyle() {
		SharedPreferences sp = appContext.getSharedPreferences("snda.speech",
				Context.MODE_PRIVATE);
		int itemp = sp.getInt("style", -1);

		if (itemp >= 0 && itemp <= 2) {
			style = itemp;
		}
		return style;
	}

	/**
	 * Concatenates the credential and settings strings from ConfigParser; a SpeechException is
	 * reported to uiListener and yields an empty string, which onCreate takes as the signal not to
	 * start recording.
	 */
	private String buildParams() {
		String params = "";
		String postParams = "";
		String mscParams = "";

		try {
			postParams = ConfigParser.parseCredentials(asrConfig,
					recognitionParams, credentials);

			mscParams = ConfigParser.parseSettings(asrConfig, extraParams);

			params = postParams + mscParams;
		} catch (SpeechException e) {
			System.out.println("parseMSCParams err!");
			params = "";
			uiListener.onError(e);
		}
		return params;
	}

	/**
	 * Requires network, and also mounted external storage when asrConfig saves audio. If both
	 * checks fail, only the network error is reported.
	 */
	private void startRecognition() {
		// Short-circuits, so with no network the storage check is not made here.
		boolean flag = isNetworkAvailable() && isStorageOk();

		if (flag) {
			// The start sound plays on the music stream, and the volume keys then adjust that
			// stream while the dialog has focus.
			if (sounds.get(0) != null && soundEnabled) {
				setVolumeControlStream(AudioManager.STREAM_MUSIC);
				((MediaPlayer) sounds.get(0)).start();
			}

			setStatusText("请开始说话...");
			showError(null, false);
			recording = true;
			updateState(STATE_RECORDING);

			// Each session gets a fresh queue; the thread also receives uiListener, asrConfig, the
			// shared results list and the volume view to animate.
			AudioDataQueue queue = new AudioDataQueue();
			try {
				recognizeTask = new AudioRecordThread(uiListener, queue,
						asrConfig, results, volumeView);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				// A missing file is reported with the same code as unusable storage.
				uiListener.onError(new SpeechException(11, 1));
				return;
			} catch (SpeechException e) {
				e.printStackTrace();
				uiListener.onError(e);
				return;
			}

			// volumeView is null before onCreate finds it and after a dismiss.
			if (volumeView != null) {
				volumeView.setVisibility(View.VISIBLE);
			}
			recognizeTask.start();
		} else {
			if (!isNetworkAvailable()) {
				uiListener.onError(new SpeechException(1, 0));
			} else if (!isStorageOk()) {
				uiListener.onError(new SpeechException(11, 1));
			}
		}
	}

	/**
	 * Sends requestStop(-1) and drops the static reference, so a second call does nothing.
	 */
	private static void stopRecognize() {
		if (Version.debugEnabled)
			System.out.println("stopRecognizeTask...");

		if (recognizeTask != null) {
			if (Version.debugEnabled) {
				System.out.println("mRecordThread == " + recognizeTask);
				System.out.println("set finish == true...");
			}
			recognizeTask.requestStop(-1);
			recognizeTask = null;
		}
	}

	/**
	 * Returns whether the active network is available, whatever its type; no active network gives
	 * false.
	 */
	private static boolean isNetworkAvailable() {
		ConnectivityManager cm = (ConnectivityManager) appContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null)
			return false;
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			if (!info.isAvailable())
				return false;
		} else {
			if (!info.isAvailable())
				return false;
		}
		return true;
	}

	/**
	 * External storage matters only when asrConfig.getSaving() is "yes".
	 */
	private boolean isStorageOk() {
		boolean flag = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());

		// getSaving is read only when storage is not mounted; e.g. unmounted with saving "no"
		// still returns true.
		if (!flag && asrConfig.getSaving().equals("yes")) {
			return false;
		}
		return true;
	}

	/**
	 * Shows the spinner layout and turns progressFg a full circle about its center every 100 ms,
	 * with no repeat limit.
	 */
	final void startProgressAnimation() {
		if (progressLayout != null) {
			progressLayout.setVisibility(View.VISIBLE);
		}

		RotateAnimation anim = new RotateAnimation(0.0f, 360.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

		anim.setDuration(100L);
		anim.setRepeatCount(Animation.INFINITE);
		if (progressFg != null)
			progressFg.setAnimation(anim);
	}

	public final void setExtraParams(String extra) {
		extraParams = extra;
	}

	/**
	 * Goes through the same dismiss path as the cancel button and the back key.
	 */
	public final void dismissAsr() {
		if (Version.debugEnabled)
			System.out.println("dismissAsrDialog in ...");

		dismiss();
	}

	@Override
	public final void dismiss() {
		if (Version.debugEnabled)
			System.out.println("dismiss in ... + mIsShowing = " + showing);

		// Cleared first, so results or errors arriving during teardown are dropped by sendResult
		// and notifyError.
		showing = false;

		// The thread is stopped here only if a session is still marked as recording; after the
		// stop click, recording is already false and the reference already cleared.
		if (recording) {
			recording = false;
			stopRecognize();
		}

		if (uiListener != null) {
			uiListener = null;
		}

		if (volumeView != null)
			volumeView = null;

		// Every loaded player is stopped if playing, reset and released, then the map is emptied,
		// so sound lookups return null until a new dialog is constructed.
		if (sounds.size() != 0) {
			for (int i = 0; i < soundFiles.length; i++) {
				// A sound that failed to load has no player.
				if (sounds.get(i) == null)
					continue;
				if (((MediaPlayer) sounds.get(i)).isPlaying()) {
					((MediaPlayer) sounds.get(i)).stop();
				}
				((MediaPlayer) sounds.get(i)).reset();
				((MediaPlayer) sounds.get(i)).release();
			}

			sounds.clear();
		}
		super.dismiss();
	}

	/**
	 * Dispatches on the clicked view's tag, which must be set: start_button toggles recording,
	 * cancel_button stops and closes, try_again_button restarts, and client opens openUrl in a
	 * viewer.
	 */
	@Override
	public final void onClick(View view) {
		System.out.println("user click ...");
		String openUrl = "http://voice.example";
		String viewTag = view.getTag().toString();

		if (viewTag.equals("start_button")) {
			if (!recording) {
				recording = true;
				updateState(STATE_RECORDING);

				System.out.println("onRecognizeStart...");
				startRecognition();
			} else {
				// Stopping: the start button is disabled while recognition finishes, uiListener
				// gets code (0,2), the stop sound plays, the thread gets requestStop(0), and the
				// wait sound loops until sendResult or notifyError ends it.
				recording = false;
				updateState(STATE_IDLE);
				setStartEnabled(false);

				if (uiListener != null)
					uiListener.onError(new SpeechException(0, 2));

				System.out.println("onRecognizeStop...");
				if (sounds.get(3) != null && soundEnabled) {
					((MediaPlayer) sounds.get(3)).start();
				}
				if (Version.debugEnabled)
					System.out.println("stopRecordTask in + finishcode = 0");

				if (volumeView != null) {
					volumeView.setVisibility(View.GONE);
				}

				setStatusText("正在识别...");
				startProgressAnimation();

				if (recognizeTask != null) {
					recognizeTask.requestStop(0);
					recognizeTask = null;
				}
				if (sounds.get(4) != null && soundEnabled) {
					((MediaPlayer) sounds.get(4)).start();
					((MediaPlayer) sounds.get(4)).setLooping(true);
				}
			}
		} else if (viewTag.equals("cancel_button")) {

			// The thread gets requestStop(1) here, then stopRecognize sends it requestStop(-1) and
			// clears the reference before dismiss.
			if (recognizeTask != null) {
				recognizeTask.requestStop(1);
			}

			if (uiListener != null)
				uiListener.onError(new SpeechException(1, 2));

			System.out.println("onRecognizeCancel...");

			stopRecognize();

			dismiss();
		} else if (viewTag.equals("try_again_button")) {
			// Retry needs no running session and a network; while a session runs on a working
			// network the click does nothing.
			if ((!recording) && isNetworkAvailable()) {
				recording = true;
				updateState(STATE_RECORDING);
				startRecognition();
			} else if (!isNetworkAvailable()) {
				uiListener.onError(new SpeechException(1, 0));
			}
		} else if (viewTag.equals("client")) {
			// NEW_TASK lets startActivity work from a context that is not an Activity.
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(openUrl));
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			getContext().startActivity(intent);
		}
	}

	/**
	 * Builds the views from the "ui" layout, sized to the background image, and stores them in the
	 * static fields the helpers use, so it must follow the constructor. It then starts recording
	 * at once when the parameters parse, and stores asrConfig in UiResources for the next dialog's
	 * constructor.
	 */
	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (Version.debugEnabled)
			System.out.println("onCreate in...");

		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		View view = null;
		try {
			view = UiResources.inflateLayout(appContext, "ui");
			setContentView(view);
			ViewGroup.LayoutParams params = view.getLayoutParams();
			params.height = background.getMinimumHeight();
			params.width = background.getMinimumWidth();
			view.setLayoutParams(params);
			if (!UiResources.drawableCache.containsKey("recorder_bg")) {
				view.setBackgroundDrawable(UiResources.loadDrawable(
						appContext, "recorder_bg"));
			} else {
				view.setBackgroundDrawable((Drawable) UiResources.drawableCache
						.get("recorder_bg"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// A transparent window leaves only the layout's own background image visible.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		// After fromHtml the text has 16 characters, 7 before the link, 7 of link text and 2
		// after, so spans 0-7 and 14-16 take the normal color and 7-14 the accent color; changing
		// the text means changing these offsets.
		Spanned htmlText = Html
				.fromHtml("语音核心技术由<a href=\"http://voice.example/index.php\">示例声学研究所</a>提供");
		SpannableString htmlSpan = new SpannableString(htmlText);

		htmlSpan.setSpan(new ForegroundColorSpan(accentColors[getStyle()]), 7,
				14, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		htmlSpan.setSpan(
				new ForegroundColorSpan(normalTextColors[getStyle()]), 0, 7,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		htmlSpan.setSpan(
				new ForegroundColorSpan(normalTextColors[getStyle()]), 14, 16,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		// Each lookup uses the same tag onClick compares against, so renaming a tag in the layout
		// needs both places changed.
		TextView client_link = (TextView) view.findViewWithTag("client");
		client_link.setOnClickListener(this);
		client_link.setText(htmlSpan);

		statusText = (TextView) view.findViewWithTag("text");
		statusText.setText("开始说话...");

		// Style 2 uses the style-0 status color; the other styles use their own.
		if (getStyle() != 2) {
			statusText.setTextColor(normalTextColors[getStyle()]);
		} else {
			statusText.setTextColor(normalTextColors[0]);
		}

		UiResources.init();
		startButton = (Button) view.findViewWithTag("start_button");
		// Starts with the recording-state label that updateState also sets, because onCreate
		// normally starts recording right away.
		startButton.setText("停止");
		startButton.setOnClickListener(this);
		startButton.setBackgroundDrawable(leftBackground);
		startButton.setTextColor(normalTextColors[getStyle()]);
		cancelButton = (Button) view.findViewWithTag("cancel_button");
		cancelButton.setText("取消");
		cancelButton.setOnClickListener(this);
		cancelButton.setBackgroundDrawable(rightBackground);
		cancelButton.setTextColor(normalTextColors[getStyle()]);

		retryButton = (Button) view.findViewWithTag("try_again_button");
		retryButton.setText("重试一次");
		retryButton.setOnClickListener(this);
		retryButton.setBackgroundDrawable(retryBackground);
		retryButton.setTextColor(normalTextColors[getStyle()]);

		errorText = (TextView) view.findViewWithTag("error");
		errorText.setTextColor(normalTextColors[getStyle()]);
		// Also handed to each AudioRecordThread in startRecognition.
		volumeView = (VolumeView) view.findViewWithTag("volumeview");
		alertIcon = (ImageView) view.findViewWithTag("alert");

		Drawable alertDrawable;

		if (!UiResources.drawableCache.containsKey("recorder_notice")) {
			alertDrawable = UiResources.loadDrawable(appContext,
					"recorder_notice");
		} else {
			alertDrawable = (Drawable) UiResources.drawableCache
					.get("recorder_notice");
		}
		alertIcon.setBackgroundDrawable(alertDrawable);

		progressLayout = (FrameLayout) view.findViewWithTag("progress");
		progressBg = (ImageView) view.findViewWithTag("progress_bg");

		Drawable progressBgDrawable;

		// The spinner uses the first and last volume animation frames as its fixed background and
		// rotating foreground.
		if (!UiResources.drawableCache.containsKey("recorder_animation_00")) {
			progressBgDrawable = UiResources.loadDrawable(appContext,
					"recorder_animation_00");
		} else {
			progressBgDrawable = (Drawable) UiResources.drawableCache
					.get("recorder_animation_00");
		}
		progressBg.setBackgroundDrawable(progressBgDrawable);

		progressFg = (ImageView) view.findViewWithTag("progress_fg");

		Drawable progressFgDrawable;
		if (!UiResources.drawableCache.containsKey("recorder_animation_09")) {
			progressFgDrawable = UiResources.loadDrawable(appContext,
					"recorder_animation_09");
		} else {
			progressFgDrawable = (Drawable) UiResources.drawableCache
					.get("recorder_animation_09");
		}
		progressFg.setBackgroundDrawable(progressFgDrawable);

		// The string itself is only tested for emptiness; empty, as after a parse error already
		// reported to uiListener, leaves recording unstarted.
		String params = buildParams();

		if (!TextUtils.isEmpty(params)) {
			startRecognition();
		}

		// Saved after the views are built, so the next constructor reuses this config rather than
		// creating one.
		UiResources.setAsrConfig(asrConfig);
	}

	/**
	 * Back reports code (2,2), stops the thread with requestStop(1), dismisses and returns true to
	 * consume the key; other keys go to the default handling.
	 */
	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (uiListener != null)
				uiListener.onError(new SpeechException(2, 2));

			if (recognizeTask != null) {
				recognizeTask.requestStop(1);
				recognizeTask = null;
			}
			dismiss();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	/**
	 * Because showing is static, only one dialog across instances can be shown at a time; calling
	 * show again while showing is ignored.
	 */
	@Override
	public final void show() {

		if (Version.debugEnabled)
			System.out.println("mIsShowing = " + showing);

		if (!showing) {
			showing = true;
			super.show();
		}
	}
}
