/*
 * Runs an Android input method that turns hardware keys and soft-keyboard actions into calls on a
 * decoding engine (imeCore), and writes the results into the focused editor through the current
 * InputConnection. Most callbacks first check IMEService.isLoaded(). If the engine is not loaded,
 * onCreate shows a warning dialog and returns before building anything, so those callbacks return
 * early. Otherwise onCreate builds the shared helpers, the two onCreate*View callbacks inflate the
 * views, and onStartCandidatesView and onStartInputView move candidatesContainer between the
 * inflated container and the one passed to setCandidatesContainer. resetInputState is the common
 * step that clears engine state, popups and candidate views for finish, hide, rotation and commit
 * paths.
 */
package com.quararex.input;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.inputmethodservice.InputMethodService;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.os.PowerManager;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.ExtractedText;
import android.view.inputmethod.ExtractedTextRequest;
import android.view.inputmethod.InputConnection;
import android.widget.PopupWindow;

import com.mirovik.sdaccountkey.keymanage.code2x.Code2xPrepare;
import com.quararex.input.candidate.CandidatesContainer;
import com.quararex.input.candidate.ComposingView;
import com.quararex.input.candidate.RecognitionContainer;
import com.quararex.input.dispatch.KeyEventHandler;
import com.quararex.input.hwr.GravitySensor;
import com.quararex.input.keyboard.KeyboardFactory;
import com.quararex.input.keyboard.SkbContainer;
import com.quararex.input.lexicon.MqttManager;
import com.quararex.input.lexicon.PersonAccountManager;
import com.quararex.input.lexicon.UpdateManager;
import com.quararex.input.log.Logger;
import com.quararex.input.setting.SettingStore;
import com.quararex.input.setting.SettingsActivity;
import com.quararex.input.speech.SpeechController;
import com.quararex.speech.RecorderResources;
import com.quararex.telemetry.AppMetaData;
import com.quararex.telemetry.StatReporter;
import com.quararex.woa.core.WoaHelper;

import java.util.List;

public class SndaInput extends InputMethodService {

	public static boolean sDebugLogging = false;

	/**
	 * Static, so it is shared by every instance. hideCandidates(true) clears it, and
	 * restoreCandidates reads it to decide whether the fallback hint may be shown again.
	 */
	public static boolean candidatesEnabled = true;

	/**
	 * Created in onCreate only after the engine check passes, so it stays null when the engine is
	 * missing; many methods check it before use.
	 */
	InputModeController imeState;

	KeyEventHandler inputProcessor;
	ScreenLayout layoutHelper;

	SpeechController speechController;

	SkbContainer keyboardContainer;
	/**
	 * Always refers to candidatesView or fallbackCandidates. onStartCandidatesView sets it to the
	 * first, and onStartInputView sets it to the second.
	 */
	CandidatesContainer candidatesContainer;
	private CandidatesContainer candidatesView;
	/**
	 * Set and initialised only through setCandidatesContainer; it stays null until that call.
	 */
	private CandidatesContainer fallbackCandidates;

	private RecognitionContainer recognitionContainer;
	private GravitySensor gravitySensor;

	private DecodingInfo imeCore;

	ComposingView composingView;
	/**
	 * Created once in onCreateCandidatesView and reused each time the candidates view is inflated
	 * again.
	 */
	PopupWindow composingPopup;

	NotificationHandler messageHandler;
	PowerManager.WakeLock wakeLock;
	private IntentFilter batteryFilter;
	private IntentFilter connectPcFilter;
	private ContactsObserver contactsObserver;
	private final String installShortcutAction = "com.android.launcher.action.INSTALL_SHORTCUT";

	private CandidatePopupHandler popupHelper = new CandidatePopupHandler(this);
	/**
	 * When onStartInput finds this non-empty, it posts it to messageHandler as message what 4,
	 * delayed by 50 ms, and then clears it, so it is delivered only once.
	 */
	String pendingText = null;

	int batteryLevel = 0;
	int batteryStatus = 1;
	/**
	 * Set in onCreate; the first onCreateInputView that finds fallbackCandidates non-null shows
	 * its hint view and clears the flag.
	 */
	private boolean inputViewPending = false;

	/**
	 * Counts Shift presses modulo 3. From 0, a press after a release gives 1, the next gives 2 and
	 * the next gives 0 again. A key-down that repeats while Shift is still held sets it back to 1.
	 * Shift+Space sets it to 0.
	 */
	private int shiftCycle = 0;
	private boolean shiftHeld = false;
	/**
	 * Same modulo-3 press cycle as shiftCycle, driven by the Alt keys.
	 */
	private int altCycle = 0;
	private boolean altHeld = false;
	/**
	 * defaultMode is set only by setDefaultMode. currentMode also changes through setCurrentMode,
	 * and restoreDefaultMode copies defaultMode back into it.
	 */
	private int defaultMode;
	private int currentMode;

	private BroadcastReceiver batteryReceiver = new BatteryReceiver(this);
	private BroadcastReceiver connectPcReceiver = new Code2xReceiver(this);

	/**
	 * Gets both key-down and key-up events from onKeyDown and onKeyUp; true means the event is
	 * consumed. The two Space chords are checked first, then the English-without-view bypass, then
	 * modifier tracking, then dispatch per key. For each key handled below, the key-up is always
	 * consumed. The key-down is consumed only when inputProcessor or the candidate logic accepts
	 * it; otherwise control falls through to false and the framework handles the key.
	 */
	private boolean handleKeyEvent(KeyEvent event, int keyCode,
			boolean isKeyDown) {

		// Alt+Space does its work on key-up and consumes the key-down, so the toggle is posted
		// once for each press and release.
		if (event.isAltPressed() && KeyEvent.KEYCODE_SPACE == keyCode) { // Alt+空格
			if (isKeyDown)
				return true;
			if (handler != null)
				handler.sendEmptyMessage(MSG_TOGGLE_MORE_WINDOW);

			return true;
		} else if (KeyEvent.KEYCODE_SPACE == keyCode
				&& event.isShiftPressed()) { // shift+空格
			// Shift+Space acts on key-down instead: it toggles the language, updates the status
			// icon, fully resets input, clears meta state and restarts both modifier cycles.
			if (!isKeyDown)
				return true;
			if (imeState != null) {
				int res = imeState.toggleLanguage();
				updateStatusIcon(res);
			}
			resetInputState(INPUT_STATE_RESET);

			if (getCurrentInputConnection() != null)
				getCurrentInputConnection().clearMetaKeyStates(247);
			shiftCycle = 0;
			altCycle = 0;

			return true;
		} else if (imeState != null && imeState.isEnglishWithoutView())
			return false;

		if (KeyEvent.KEYCODE_ALT_LEFT == keyCode
				|| KeyEvent.KEYCODE_ALT_RIGHT == keyCode) {
			if (isKeyDown) {
				// When Alt was released before this press, the cycle advances; a repeated key-down
				// while held sets it to 1.
				if (altHeld == false)
					altCycle += 1;
				else
					altCycle = 1;
				altCycle %= 3;
				altHeld = true;
			} else {
				altHeld = false;
			}
		}

		if (KeyEvent.KEYCODE_SHIFT_LEFT == keyCode
				|| KeyEvent.KEYCODE_SHIFT_RIGHT == keyCode) {
			if (isKeyDown) {
				if (shiftHeld == false)
					shiftCycle += 1;
				else
					shiftCycle = 1;
				shiftCycle %= 3;
				shiftHeld = true;
			} else {
				shiftHeld = false;
			}
		}

		if (KeyEvent.KEYCODE_DEL == keyCode) {
			if (!isKeyDown)
				return true;
			if (inputProcessor != null) {
				// Backspace is passed to inputProcessor as control character 8; Enter and Space
				// below use 13 and 32.
				if (inputProcessor.onKeyPress((char) 8))
					return true;
			}
		} else if (KeyEvent.KEYCODE_ENTER == keyCode) {
			if (!isKeyDown)
				return true;
			if (inputProcessor != null) {
				if (inputProcessor.onKeyPress((char) 13))
					return true;
			}
		} else if (KeyEvent.KEYCODE_SPACE == keyCode) { // 空格
			if (!isKeyDown)
				return true;
			if (inputProcessor != null) {
				if (inputProcessor.onKeyPress((char) 32))
					return true;
			}
		} else if ((keyCode >= KeyEvent.KEYCODE_A && keyCode <= KeyEvent.KEYCODE_Z)) {
			if (!isKeyDown)
				return true;
			char key = 0;
			// Maps the key code to ASCII by its offset from KEYCODE_A. With Shift held, KEYCODE_C
			// gives 2 + 65 = 67, which is 'C'; without Shift it gives 2 + 97 = 99, which is 'c'.
			// Only Shift is checked.
			if (event.isShiftPressed())
				key = (char) (keyCode - KeyEvent.KEYCODE_A + 65);
			else
				key = (char) (keyCode - KeyEvent.KEYCODE_A + 97);
			if (inputProcessor != null) {
				if (inputProcessor.onKeyPress(key))
					return true;
			}
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) { // 方向键："<"
			if (!isKeyDown)
				return true;
			// The arrow keys and the centre key act on candidates only when the engine state is
			// not 0. In state 0 they fall through to false, so the editor gets normal cursor
			// movement.
			if (imeCore != null && imeCore.getImeState() != 0) {
				candidatesContainer.previousCandidatePage();
				return true;
			}
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) { // 方向键：">"
			if (!isKeyDown)
				return true;
			if (imeCore != null && imeCore.getImeState() != 0) {
				candidatesContainer.nextCandidatePage();
				return true;
			}
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) { // 方向键：上
			if (!isKeyDown)
				return true;
			if (imeCore != null && imeCore.getImeState() != 0) {
				candidatesContainer.flipBackward(false, true);
				return true;
			}
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) { // 方向键：下
			if (!isKeyDown)
				return true;
			if (imeCore != null && imeCore.getImeState() != 0) {
				candidatesContainer.flipForward(false, true);
				return true;
			}
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
			if (!isKeyDown)
				return true;
			if (imeCore != null && imeCore.getImeState() != 0) {
				// -1 makes selectCandidate use the currently highlighted candidate index.
				selectCandidate(-1);
				return true;
			}
		} else if (keyCode == KeyEvent.KEYCODE_COMMA) {
			if (!isKeyDown)
				return true;
			char key = ',';
			if (inputProcessor != null) {
				if (inputProcessor.onKeyPress(key))
					return true;
			}
		} else if (keyCode == KeyEvent.KEYCODE_PERIOD) {
			if (!isKeyDown)
				return true;
			char key = '.';
			if (inputProcessor != null) {
				if (inputProcessor.onKeyPress(key))
					return true;
			}
		}

		return false;
	}

	/**
	 * A positive resource id shows that icon; 0 or less hides the status icon, which is why
	 * callers pass 0 to hide it.
	 */
	private void updateStatusIcon(int resId) {
		if (resId > 0)
			showStatusIcon(resId);
		else
			hideStatusIcon();
	}

	/**
	 * Actions for resetInputState. RESET clears the engine and collapses the candidates. HIDE
	 * clears the engine and toggles the candidates with true instead of false. ORIENTATION keeps
	 * the engine state and only dismisses the more window.
	 */
	private static final int INPUT_STATE_RESET = 0;
	private static final int INPUT_STATE_HIDE = 1;
	private static final int INPUT_STATE_ORIENTATION = 2;

	@Override
	public void onComputeInsets(InputMethodService.Insets outInsets) {
		super.onComputeInsets(outInsets);
		if (outInsets != null) {
			// Replaces the computed content top with a fixed small offset from the top of the
			// input window.
			outInsets.contentTopInsets = 2;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Logger.debug("onConfigurationChanged");
		if (!IMEService.isLoaded())
			return;

		layoutHelper.updateConfiguration(newConfig, this);

		// Height greater than width selects the primary modes; a square screen falls into the
		// secondary branch.
		if (ScreenLayout.getInstance().getScreenHeight() > ScreenLayout
				.getInstance().getScreenWidth())
			imeState.restorePrimaryModes();
		else
			imeState.restoreSecondaryModes();

		// When the hardware keyboard is not hidden, the status icon is hidden by passing 0.
		if (!layoutHelper.isHardKeyboardHidden())
			updateStatusIcon(0);

		if (keyboardContainer != null) {
			keyboardContainer.switchToMajor(0L);
			keyboardContainer.resetPanels();
			SkbContainer
					.dismissResizePopup();
		}

		// The ORIENTATION action keeps the engine state, so text being composed survives the
		// rotation while the popups are cleared.
		resetInputState(INPUT_STATE_ORIENTATION);

		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate() {
		super.onCreate();

		PowerManager pm = (PowerManager) getApplicationContext()
				.getSystemService(POWER_SERVICE);
		// Created without being acquired; onDestroy releases it only if it is held.
		wakeLock = pm.newWakeLock(
				PowerManager.SCREEN_BRIGHT_WAKE_LOCK
						| PowerManager.ACQUIRE_CAUSES_WAKEUP, "My Lock");

		messageHandler = new NotificationHandler(this);

		// Without the engine, the service shows a warning dialog and returns before any receiver,
		// observer or helper is created. The dialog is built from the application context and
		// given TYPE_SYSTEM_ALERT because a service has no activity window to attach it to.
		if (!IMEService.isLoaded()) {
			Logger.debug("IMEService is NOOOOOOOOOOOOOOOOOOOOOT loaded");
			AlertDialog.Builder builder = new AlertDialog.Builder(
					getApplicationContext());
			builder.setTitle(getApplicationContext().getString(
					R.string.dialog_startup_warning_title));
			builder.setMessage(getApplicationContext().getString(
					R.string.dialog_startup_warning_message));
			builder.setPositiveButton(
					getApplicationContext().getString(R.string.dialog_confirm),
					new OpenSettingsListener(this));

			AlertDialog startupAlertDialog = builder.create();
			startupAlertDialog.getWindow().setType(
					WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
			startupAlertDialog.show();
			return;
		}

		Logger.debug("onCreate");
		Context context = getApplicationContext();

		imeCore = DecodingInfo.getInstance(context);
		imeCore.setInputMethod(this);

		gravitySensor = new GravitySensor(this);

		RecorderResources.preloadImages(this);
		RecorderResources.loadNativeLibs(getApplicationContext());

		WoaHelper.init(context);

		layoutHelper = ScreenLayout.getInstance();
		layoutHelper.updateConfiguration(getResources().getConfiguration(),
				this);

		// Settings are acquired before the version is stored through SettingStore and before the
		// controllers below are created.
		SettingStore.acquire(PreferenceManager
				.getDefaultSharedPreferences(context));

		SettingStore.setImeVersion(AppUtil.getVersionName(getApplicationContext()));

		UpdateManager.getInstance(context).setInputService(this);

		imeState = new InputModeController(this);
		inputProcessor = new KeyEventHandler(this);

		// Statistics reporting starts unless the "Config_Channel" metadata matches one channel
		// value, compared without regard to case.
		if (!AppMetaData.getMetaData(context, "Config_Channel")
				.equalsIgnoreCase("bambookphone"))
			StatReporter.start(context);

		speechController = new SpeechController(this);

		// Lets the first onCreateInputView reveal the fallback candidates hint.
		inputViewPending = true;

		batteryFilter = new IntentFilter();
		batteryFilter.addAction("android.intent.action.BATTERY_CHANGED");
		// Both receivers and the contacts observer registered here are unregistered in onDestroy.
		registerReceiver(batteryReceiver, batteryFilter);

		connectPcFilter = new IntentFilter();
		connectPcFilter.addAction("com.quararex.intent.connectpc_success");
		connectPcFilter.addAction("com.quararex.intent.connectpc_input");
		connectPcFilter.addAction("com.quararex.intent.connectpc_receivemsg");
		connectPcFilter.addAction("com.quararex.intent.connectpc_disconnect");
		connectPcFilter.addAction("com.quararex.intent.connectpc_connectingclick");
		connectPcFilter.addAction("com.quararex.intent.xcode_input");
		registerReceiver(connectPcReceiver, connectPcFilter);

		contactsObserver = new ContactsObserver(this);
		// true also reports changes to URIs below the contacts URI.
		getContentResolver().registerContentObserver(
				ContactsContract.Contacts.CONTENT_URI, true, contactsObserver);

		// The launcher shortcut is requested once: the flag saved by markHasShortcut stops later
		// service starts from sending it again. The shortcut starts the code2xscan action with
		// shortcut_start set, and "duplicate" false asks for no second copy.
		if (!SettingStore.hasShortcut()) {
			Intent installShortcut = new Intent(
					"com.android.launcher.action.INSTALL_SHORTCUT");
			installShortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME,
					getString(R.string.xcode_name));
			Parcelable r = Intent.ShortcutIconResource.fromContext(
					getApplicationContext(), R.drawable.xcode_app_icon);
			installShortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, r);
			Intent startCodeScan = new Intent("com.quararex.input.code2xscan");
			startCodeScan.putExtra("shortcut_start", true);
			installShortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT,
					startCodeScan);
			installShortcut.putExtra("duplicate", false);
			sendBroadcast(installShortcut);
			SettingStore.markHasShortcut();
		}
	}

	@Override
	public View onCreateCandidatesView() {
		Logger.debug("onCreateCandidatesView");
		if (!IMEService.isLoaded())
			return null;

		LayoutInflater inflater = getLayoutInflater();
		candidatesView = (CandidatesContainer) inflater.inflate(
				R.layout.candidates_container, null);
		candidatesView.init(this, getLayoutInflater());

		composingView = (ComposingView) inflater.inflate(
				R.layout.composing_container, null);
		composingView.setComposingText(imeCore);

		if (composingPopup != null) {
			if (composingPopup.isShowing())
				popupHelper.hidePopup();
		} else {
			composingPopup = new PopupWindow(this);
			composingPopup.setClippingEnabled(true);
			composingPopup.setBackgroundDrawable(null);
			composingPopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
			composingPopup.setContentView(composingView);
		}

		return candidatesView;
	}

	@Override
	public View onCreateInputView() {

		Logger.debug("onCreateInputView");
		if (!IMEService.isLoaded())
			return null;

		LayoutInflater layoutFlater = getLayoutInflater();
		keyboardContainer = (SkbContainer) layoutFlater.inflate(
				R.layout.inputview_container, null);

		keyboardContainer.initViews(this, layoutFlater);

		// Runs once after onCreate, and only when setCandidatesContainer has already supplied the
		// fallback container.
		if (inputViewPending && fallbackCandidates != null) {
			fallbackCandidates.getHintView().setVisibility(View.VISIBLE);
			fallbackCandidates.invalidate();
			inputViewPending = false;
		}

		View inputView = keyboardContainer;

		return inputView;
	}

	@Override
	public void onDestroy() {
		Logger.debug("SndaInput -- onDestroy");
		// Without the engine onCreate returned before it registered or set up anything.
		if (!IMEService.isLoaded()) {
			super.onDestroy();
			return;
		}

		// Mirrors the registrations in onCreate, which all happened because the engine check above
		// passed.
		unregisterReceiver(batteryReceiver);
		unregisterReceiver(connectPcReceiver);
		if (contactsObserver != null)
			getContentResolver().unregisterContentObserver(contactsObserver);

		UpdateManager.getInstance(getApplicationContext()).cancelAllTasks();
		UpdateManager uMgr = UpdateManager.getInstance(this
				.getApplicationContext());
		uMgr.cancelUpgradeAuto();
		uMgr.cancelSyncWordAuto();
		uMgr.cancelHotwordAuto();
		UpdateManager.getInstance(getApplicationContext()).cancelScheduled();
		UpdateManager.getInstance(getApplicationContext())
				.cancelLearnContacts();
		UpdateManager.getInstance(getApplicationContext()).unregister();

		MqttManager.getInstance().disconnect();

		PersonAccountManager.getInstance().cleanup();
		// The engine and the settings are released after the update tasks and the connections that
		// may use them are stopped.
		DecodingInfo.release(getApplicationContext());
		SettingStore.release();

		if ((this.wakeLock != null) && (this.wakeLock.isHeld())) {
			this.wakeLock.release();
		}

		super.onDestroy();
	}

	@Override
	public boolean onEvaluateFullscreenMode() {
		// Full handwriting mode always keeps the input window out of fullscreen; other modes use
		// the framework's choice.
		if ((imeState != null) && (imeState.isHandwritingFull())) {
			return false;
		}
		return super.onEvaluateFullscreenMode();
	}

	@Override
	public void onFinishCandidatesView(boolean finishingInput) {
		Logger.debug("onFinishCandidatesView");
		if (!IMEService.isLoaded()) {
			return;
		}

		resetInputState(INPUT_STATE_RESET);
		super.onFinishCandidatesView(finishingInput);
	}

	@Override
	public void onFinishInput() {
		Logger.debug("onFinishInput");
		if (!IMEService.isLoaded()) {
			return;
		}

		resetInputState(INPUT_STATE_RESET);
		super.onFinishInput();
	}

	@Override
	public void onFinishInputView(boolean finishingInput) {
		Logger.debug("onFinishInputView");
		if (!IMEService.isLoaded()) {
			return;
		}
		resetInputState(INPUT_STATE_RESET);

		// Collects up to 500 characters of editor text into a history string for the engine. Runs
		// of ASCII letters, space and , . ? ! are kept, with trailing spaces trimmed and a '.'
		// added when a run does not already end in punctuation. Runs are joined with no separator.
		// For example, "Hi there" followed by two other characters and then "ok" gives "Hi
		// there.ok." plus a NUL. Empty text or text longer than 500 characters is skipped.
		if (getCurrentInputConnection() != null) {
			ExtractedText extractedText = getCurrentInputConnection()
					.getExtractedText(new ExtractedTextRequest(), 0);
			StringBuilder histroy = new StringBuilder();
			if ((extractedText != null) && (extractedText.text != null)
					&& (extractedText.text.length() > 0)
					&& (extractedText.text.length() <= 500)) {
				int from = 0;
				int next = 0;
				// next is always to + 1 after each step, and from marks the start of the current
				// run, so from..next is the run seen so far.
				for (int to = 0; to < extractedText.text.length(); to++) {
					if ((((extractedText.text.charAt(to) >= 'a') && (extractedText.text
							.charAt(to) <= 'z')) || ((extractedText.text
							.charAt(to) >= 'A') && (extractedText.text
							.charAt(to) <= 'Z')))
							|| (extractedText.text.charAt(to) == ' ')
							|| (extractedText.text.charAt(to) == ',')
							|| (extractedText.text.charAt(to) == '.')
							|| (extractedText.text.charAt(to) == '?')
							|| (extractedText.text.charAt(to) == '!')) {
						next++;
					} else {
						// A character outside the set closes the current run; the next run starts
						// after it.
						if (from < next) {
							int end = next;
							while ((end > 0)
									&& (end > from)
									&& (extractedText.text.charAt(end - 1) == ' ')) {
								end--;
							}
							if (end > from) {
								histroy.append(extractedText.text.subSequence(
										from, end));
								if (!((extractedText.text.charAt(end - 1) == ',')
										|| (extractedText.text.charAt(end - 1) == '.')
										|| (extractedText.text.charAt(end - 1) == '?') || (extractedText.text
										.charAt(end - 1) == '!'))) {
									histroy.append('.');
								}
							}
						}
						next++;
						from = next;
					}
				}
				// Flushes the run that reaches the end of the text, with the same trimming and '.'
				// rule.
				if (from < next) {
					int end = next;

					while ((end > 0)
							&& (end > from)
							&& (extractedText.text.charAt(end - 1) == ' ')) {
						end--;
					}
					if (end > from) {
						histroy.append(extractedText.text
								.subSequence(from, end));
						if (!((extractedText.text.charAt(end - 1) == ',')
								|| (extractedText.text.charAt(end - 1) == '.')
								|| (extractedText.text.charAt(end - 1) == '?') || (extractedText.text
								.charAt(end - 1) == '!'))) {
							histroy.append('.');
						}
					}
				}
				// The history string ends with a NUL character before it is handed to the engine;
				// a remote failure is only printed.
				histroy.append('\000');
				try {
					imeCore.service.createUserPred(histroy.toString());
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
		// Closing the input view also resets keyboard panels, closes the resize popup and stops
		// the gravity sensor that startGravitySensor may have registered.
		if (keyboardContainer != null) {
			keyboardContainer.resetPanels();
			SkbContainer.dismissResizePopup();
		}
		stopGravitySensor();
		super.onFinishInputView(finishingInput);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (!IMEService.isLoaded()) {
			return super.onKeyDown(keyCode, event);
		}

		// Consumed events stop here; anything else goes to the framework's default key handling.
		if (handleKeyEvent(event, keyCode, true)) {
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (!IMEService.isLoaded()) {
			return super.onKeyUp(keyCode, event);
		}

		if (handleKeyEvent(event, keyCode, false)) {
			return true;
		} else {
			return super.onKeyUp(keyCode, event);
		}
	}

	@Override
	public void onStartCandidatesView(EditorInfo attribute, boolean restarting) {
		if (!IMEService.isLoaded())
			return;

		// On a restart the current container is left as it is. This path assumes
		// onCreateCandidatesView has already set candidatesView.
		if (!restarting) {
			Logger.debug("onStartCandidatesView");
			candidatesView.setHidden(false);
			candidatesContainer = candidatesView;
			setCandidatesView(candidatesView);
			super.onStartCandidatesView(attribute, restarting);
		}
	}

	@Override
	public void onStartInput(EditorInfo attribute, boolean restarting) {
		if (!IMEService.isLoaded())
			return;

		Logger.debug("onStartInput -- " + restarting);

		if (!restarting) {
			// The controller picks a mode for the new editor, and its returned id is shown as the
			// status icon only while the hardware keyboard is hidden.
			int keyId = imeState.onInputStarted(attribute);
			if (layoutHelper.isHardKeyboardHidden()) {
				updateStatusIcon(keyId);
			}
		}

		if ((pendingText != null) && (!pendingText.equals(""))) {
			Message message = Message.obtain();
			message.what = 4;
			message.obj = pendingText;
			messageHandler.sendMessageDelayed(message, 50L);
			pendingText = null;
		}
	}

	@Override
	public void onStartInputView(EditorInfo info, boolean restarting) {

		if (!IMEService.isLoaded()) {
			return;
		}

		// Rebuilds the keyboard before it is shown when its size setting changed since the last
		// build.
		if (SettingStore.skbSizeChanged) {
			refreshKeyboard();
		}

		if (!restarting) {
			// candidatesView stays registered but hidden, and the fallback container becomes the
			// current one for this editing session.
			candidatesView.setHidden(true);

			setCandidatesView(candidatesView);
			setCandidatesViewShown(false);

			candidatesContainer = fallbackCandidates;
			imeState.onStartEditing(info);

			imeCore.redecode();
			// A new editor starts with no pending learned-word removal.
			mUserwordDelCount = 0;
		}
	}

	/**
	 * commitResultText sets this to 2 for a new user word, and each selection update lowers it,
	 * never below 0. A backspace while it equals 1 also removes the last learned word. After one
	 * update it is 1 and a backspace removes the word; after a second update it is 0 and nothing
	 * is removed.
	 */
	private int mUserwordDelCount = 0;

	@Override
	public void onUpdateSelection(int oldSelStart, int oldSelEnd,
			int newSelStart, int newSelEnd, int candidatesStart,
			int candidatesEnd) {
		// Counts down the selection updates that follow a committed new user word
		mUserwordDelCount--;
		if (mUserwordDelCount < 0)
			mUserwordDelCount = 0;

		if (imeCore != null && imeState != null) {
			// Caps state is recomputed only when the engine state is 0 and the editor has no
			// composing region.
			if (imeCore.getImeState() == 0
					&& candidatesStart == candidatesEnd)
				imeState.updateCapsState();
		}
		super.onUpdateSelection(oldSelStart, oldSelEnd, newSelStart, newSelEnd,
				candidatesStart, candidatesEnd);
	}

	@Override
	public void onWindowHidden() {
		super.onWindowHidden();
		Logger.debug("onWindowHidden");
		// Sends one fixed code on hide; onWindowShown sends one of two codes chosen by
		// hasImeAction.
		MqttManager.getInstance().sendMessage("4");
	}

	@Override
	public void onWindowShown() {
		super.onWindowShown();
		Logger.debug("onWindowShown");
		if (imeState != null && imeState.hasImeAction())
			MqttManager.getInstance().sendMessage("5");
		else
			MqttManager.getInstance().sendMessage("3");
	}

	private static final int MSG_TOGGLE_MORE_WINDOW = 1;
	/**
	 * Handles MSG_TOGGLE_MORE_WINDOW posted by the Alt+Space chord.
	 */
	Handler handler = new MainHandler(this);

	public final void openSettings() {
		Intent intent = new Intent();
		intent.setClass(this, SettingsActivity.class);
		// NEW_TASK is required because the activity is started from a service context, not from an
		// activity.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		startActivity(intent);
	}

	public final void openCode2xScan() {
		Intent intent = new Intent();
		intent.setClass(this, Code2xPrepare.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		startActivity(intent);
	}

	public final boolean shouldShowComposing() {
		// imeCore is set in onCreate just before imeState, so a non-null imeState implies imeCore
		// is set.
		if ((imeState != null) && (imeState.isSymbolStyleTwo())
				&& (!imeCore.getSpellingCandidates().isEmpty())) {
			return true;
		}
		return false;
	}

	@Override
	public void requestHideSelf(int flags) {
		Logger.debug("requestHideSelf");
		if (!IMEService.isLoaded())
			return;

		if (keyboardContainer != null) {
			// A keyboard that is showing is switched back to its major layout before the window
			// hides.
			if (keyboardContainer.isShown()) {
				keyboardContainer.switchToMajor(0L);
			}
		}

		resetInputState(INPUT_STATE_RESET);
		super.requestHideSelf(flags);
	}

	/**
	 * Maps a mode id to an engine input type and redecodes. In the language group, 101 gives 4,
	 * 102 gives 1 and any other id gives defaultMode. For an English item, 101 gives 4, 102 gives
	 * 2 and any other id gives defaultMode. Otherwise, including when imeState is null, the type
	 * is -1.
	 */
	public final void onModeChanged(int modeId) {
		int mode = 4;
		if ((imeState != null) && (imeState.isInLanguageGroup())) {
			switch (modeId) {
			case 101:
				break;
			case 102:
				mode = 1;
				break;
			default:
				mode = defaultMode;
				break;
			}
		} else if ((imeState != null) && (imeState.isEnglishItem())) {
			switch (modeId) {
			case 101:
				break;
			case 102:
				mode = 2;
				break;
			default:
				mode = defaultMode;
				break;
			}
		} else {
			mode = -1;
		}

		setCurrentMode(mode);
		if (imeCore != null)
			imeCore.redecode();
	}

	/**
	 * Lets inputProcessor handle its space step first, then optionally resets with HIDE, then
	 * commits inside one batch edit so the editor sees a single change. When "." "," "!" or "?"
	 * follows a space in English mode with the setting on, that space is deleted first, so "word
	 * ." becomes "word.".
	 */
	public final void commitText(String textContent, boolean b) {
		InputConnection inputConnec = getCurrentInputConnection();
		if ((inputConnec == null) || (inputProcessor == null)) {
			return;
		}
		inputProcessor.onSpaceKey();
		if (b) {
			resetInputState(INPUT_STATE_HIDE);
		}
		if (textContent != null) {
			inputConnec.beginBatchEdit();
			if ((textContent.equals("."))
					|| (textContent.equals(",")) || (textContent.equals("!"))
					|| (textContent.equals("?"))) {
				if ((inputConnec.getTextBeforeCursor(1, 0).equals(" "))
						&& (imeState != null) && (imeState.isEnglishItem())
						&& (imeState.isSettingEnabled())) {
					inputConnec.deleteSurroundingText(1, 0);
				}
			}
			
			inputConnec.commitText(textContent, 1);
			inputConnec.endBatchEdit();
		}
	}

	/**
	 * Works like commitText without the punctuation rule. moveCursorLeft sends a left-arrow after
	 * the commit, leaving the cursor one character before the end of the committed text.
	 */
	public final void commitTextAndMaybeEnter(String textContent,
			boolean resetStatus, boolean moveCursorLeft) {

		InputConnection inputConnec = getCurrentInputConnection();
		if ((inputConnec == null) || (inputProcessor == null)) {
			return;
		}
		inputProcessor.onSpaceKey();
		if (resetStatus) {
			resetInputState(INPUT_STATE_HIDE);
		}
		if (textContent != null) {
			inputConnec.beginBatchEdit();
			inputConnec.commitText(textContent, 1);
			if (moveCursorLeft)
				sendDownUpKeyEvents(KeyEvent.KEYCODE_DPAD_LEFT);
			inputConnec.endBatchEdit();
		}
	}

	/**
	 * inputProcessor gets the character first through onKeyPressCount; only when it declines are
	 * backspace, carriage return and space sent as key events. Carriage return is sent as '\n',
	 * and other characters are dropped.
	 */
	public final void commitKeyChar(char keyChar, int code) {

		if ((inputProcessor == null) || (inputProcessor.onKeyPressCount(keyChar, code))) {
			return;
		}

		switch (keyChar) {
		case '\b':
			Logger.debug("KEYCODE_DEL -- mUserwordDelCount=" + mUserwordDelCount);
			// With the counter at 1, the delete also asks the engine to forget the word learned by
			// the last commit.
			if (mUserwordDelCount == 1)
				try {
					Logger.debug("remove result"
							+ imeCore.service.removeLastLearnedWord());
				} catch (RemoteException e) {
					e.printStackTrace();
				}

			sendDownUpKeyEvents(KeyEvent.KEYCODE_DEL);
			return;
		case '\r':
			sendKeyChar('\n');
			return;
		case ' ':
			sendDownUpKeyEvents(KeyEvent.KEYCODE_SPACE);
			return;
		}
	}

	/**
	 * Same fallback as commitKeyChar, but inputProcessor is asked through onKeyPress and the
	 * delete is not logged.
	 */
	public final void commitChar(char c) {
		if ((inputProcessor == null) || (inputProcessor.onKeyPress(c))) {
			return;
		}
		switch (c) {
		case '\b':
			if (mUserwordDelCount == 1)
				try {
					Logger.debug("remove result"
							+ imeCore.service.removeLastLearnedWord());
				} catch (RemoteException e) {
					e.printStackTrace();
				}

			sendDownUpKeyEvents(KeyEvent.KEYCODE_DEL);
			return;
		case '\r':
			sendKeyChar('\n');
			return;
		case ' ':
			sendDownUpKeyEvents(KeyEvent.KEYCODE_SPACE);
			return;
		}
	}

	public final void showCandidates(int type) {
		// When neither the engine nor the recognition container has any candidates, an active
		// suggestion is cancelled and input resets with HIDE instead of showing an empty panel.
		if (((imeCore == null)
				|| (imeCore.getCandidates() == null)
				|| (imeCore.getCandidates().candidates == null) || (imeCore
				.getCandidates().candidates.size() <= 0))
				&& ((recognitionContainer == null)
						|| (recognitionContainer.getCandidateList() == null)
						|| (recognitionContainer.getCandidateList().candidates == null) || (recognitionContainer
						.getCandidateList().candidates.size() <= 0))) {
			cancelSuggestion();
			resetInputState(INPUT_STATE_HIDE);
			return;
		}

		// The composing view and popup are shown only when something is decoded and smart input is
		// off.
		boolean hasEditingString =
				((imeCore.getDecodedLength() != 0) && (imeCore
						.isSmartInputOff()));

		setCandidatesViewShown(true);
		if (candidatesContainer != null) {
			candidatesContainer.toggleCandidates(type, true);
			candidatesContainer.resetDragContainer();

			if (keyboardContainer != null) {
				keyboardContainer.setSpellingVisible(shouldShowComposing());
			}

			if (!hasEditingString) {
				if (composingView != null)
					composingView.setVisibility(View.INVISIBLE);
			} else if ((composingView != null)
					&& (composingView.getVisibility() != View.VISIBLE)) {
				composingView.setVisibility(View.VISIBLE);
			}

			if (hasEditingString) {
				if (popupHelper != null) {
					popupHelper.showPopup();
				}
			} else if (popupHelper != null) {
				popupHelper.hidePopup();
			}
		}

		// Marks a suggestion shown in engine state 1 within the symbol group, so cancelSuggestion
		// can undo it later.
		if ((imeCore.getImeState() == 1)
				&& (imeState.isSymbolGroup()) && (keyboardContainer != null)) {
			suggestionActive = true;
		}
	}

	public final void hideCandidates(boolean always) {
		// Only the fallback container's hint is hidden here; with always set, restoreCandidates
		// will also keep it hidden.
		if ((candidatesContainer == fallbackCandidates)
				&& (candidatesContainer.getHintView().getVisibility() == View.VISIBLE)) {
			candidatesContainer.getHintView().setVisibility(View.GONE);
		}
		if (always)
			candidatesEnabled = false;
	}

	public final void setDefaultHwrCharSet() {
		try {
			if (imeCore != null)
				imeCore.service.hwrSetCharSet(IMEService.HWR_DEFAULT);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Set only by showCandidates, cleared at the start of every resetInputState, and read by
	 * cancelSuggestion.
	 */
	private boolean suggestionActive = false;

	/**
	 * Everything after the engine reset runs only when a candidates container is current.
	 * Candidate toggling happens only while that container is shown. A popup failure is logged and
	 * swallowed, so the rest of the reset still runs. The major view and default mode are restored
	 * only when the engine state is not 1, and the speech dialog closes only on a full RESET.
	 */
	public final void resetInputState(int action) {
		suggestionActive = false;
		if (imeCore != null && action != INPUT_STATE_ORIENTATION) {
			imeCore.reset();
		}

		if (candidatesContainer != null) {
			try {
				popupHelper.hidePopup();
			} catch (Exception e) {
				Logger.error("Fail to show the PopupWindow.");
			}

			if ((candidatesContainer != null) && (candidatesContainer.isShown())) {
				if (action == INPUT_STATE_RESET) {
					candidatesContainer.toggleCandidates(0, false);
				} else if (action == INPUT_STATE_ORIENTATION) {
					candidatesContainer.dismissMoreWindow();
				} else {
					candidatesContainer.toggleCandidates(0, true);
				}

				candidatesContainer.resetDragContainer();
			}

			if (keyboardContainer != null) {
				keyboardContainer.setSpellingVisible(shouldShowComposing());

				if ((imeCore != null)
						&& (imeCore.getImeState() != 1)) {
					keyboardContainer.resetMajorView();
					restoreDefaultMode();
				}
			}

			if (recognitionContainer != null) {
				recognitionContainer.clearCandidates();
			}

			if ((speechController != null) && (action == INPUT_STATE_RESET)) {
				speechController.dismissDialog();
			}
		}
	}

	public final void selectCandidate(int position) {
		if (imeCore != null) {
			// A negative position means the current highlighted candidate, or stays negative when
			// no container is current.
			if ((position < 0) && (candidatesContainer != null)) {
				position = candidatesContainer.getCurrentCandidateIndex();
			}
			imeCore.chooseCandidateWithSpace(position, 0);
		}
	}

	public final void setTraceKeys(int keyboardType,
			int width, int height, List traceKeys,
			byte keyCount) {
		if (imeCore != null)
			imeCore.setTraceKeys(keyboardType, width, height, traceKeys,
					keyCount);
	}

	/**
	 * Sets both the default and the current mode and pushes the value to the engine;
	 * setCurrentMode changes only the current one.
	 */
	public final void setDefaultMode(int mode) {
		defaultMode = mode;
		currentMode = mode;
		if (imeCore != null) {
			imeCore.setInputType(mode);
		}
	}

	public final void setCurrentMode(int mode) {
		currentMode = mode;
		if (imeCore != null) {
			imeCore.setInputType(mode);
		}
	}

	public final int getCurrentMode() {
		return currentMode;
	}

	/**
	 * Deletes replaceText only when it exactly matches the text before the cursor, then commits
	 * rawText in the same batch. With "abc" before the cursor, replaceText "bc" and rawText "xy",
	 * the editor shows "axy". On a mismatch rawText is inserted without any deletion.
	 */
	public final void replaceText(String rawText, String replaceText) {
		InputConnection inputConnec = getCurrentInputConnection();
		if (inputConnec != null) {

			inputConnec.beginBatchEdit();

			if ((replaceText != null) && (replaceText.length() > 0)) {
				CharSequence leftText = inputConnec.getTextBeforeCursor(
						replaceText.length(), 0);
				if (replaceText.equals(leftText)) {
					inputConnec.deleteSurroundingText(replaceText.length(), 0);
				}
			}

			if ((rawText != null) && (rawText.length() > 0))
				inputConnec.commitText(rawText, 1);
			inputConnec.endBatchEdit();
		}
	}

	public final void commitResultText(CharSequence composing,
			CharSequence resultText, boolean isNewUserword) {
		// resultText is used before any null check, so callers must pass a non-null value; the
		// punctuation branch also uses imeState without checking it.
		Logger.debug("commitResultText -- " + resultText.toString());
		InputConnection inputConnec = getCurrentInputConnection();

		if (isNewUserword == true) {
			mUserwordDelCount = 2;
		}

		if (inputConnec != null) {
			inputConnec.beginBatchEdit();

			// Unlike commitText, the comma, exclamation and question forms checked here carry a
			// trailing space.
			if ((resultText.equals("."))
					|| (resultText.equals(", ")) || (resultText.equals("! "))
					|| (resultText.equals("? "))) {
				if ((inputConnec.getTextBeforeCursor(1, 0).equals(" "))
						&& (imeState.isEnglishItem())
						&& (imeState.isSettingEnabled())) {
					inputConnec.deleteSurroundingText(1, 0);
				}
			}
			// The composing text is removed only when it sits right before the cursor. For
			// example, with composing "ni" at the cursor and result "nihao", "ni" is deleted and
			// "nihao" is committed.
			if ((composing != null) && (composing.length() > 0)) {
				CharSequence leftText = inputConnec.getTextBeforeCursor(
						composing.length(), 0);
				if (composing.equals(leftText)) {
					inputConnec.deleteSurroundingText(composing.length(), 0);
				}
			}

			if ((resultText != null) && (resultText.length() > 0)) {
				inputConnec.commitText(resultText, 1);
			}
			inputConnec.endBatchEdit();
		}
	}

	public final InputModeController getImeState() {
		return imeState;
	}

	public final void setCandidatesContainer(CandidatesContainer candidatesContainer) {
		// Also initialises the container, and onStartInputView then makes it the current one.
		fallbackCandidates = candidatesContainer;
		fallbackCandidates.init(this, getLayoutInflater());
	}

	public final void restoreCandidates() {
		if (candidatesEnabled) {
			// The hint returns only when candidates are enabled and the fallback container is
			// current; otherwise hideCandidates(false) runs.
			if ((candidatesContainer == fallbackCandidates)
					&& (candidatesContainer.getHintView().getVisibility() == View.GONE)) {
				candidatesContainer.getHintView().setVisibility(View.VISIBLE);
			}
		} else {
			hideCandidates(false);
		}
	}

	public final void cancelSuggestion() {
		// Sends -1 to the mode controller only for a suggestion that showCandidates marked and
		// that is still in the symbol group.
		if ((suggestionActive) && (imeState.isSymbolGroup())) {
			imeState.onKeyCode(-1);
		}
	}

	public final void showResizePanel() {
		if (keyboardContainer != null)
			keyboardContainer.showResizePanel();
	}

	public final void updateNightMode() {
		if (keyboardContainer != null)
			keyboardContainer.updateNightMode();
	}

	public final void refreshKeyboard() {
		// The keyboard cache is cleared before the views are rebuilt so the new size is used; the
		// flag is cleared afterwards so onStartInputView does not rebuild again.
		KeyboardFactory.getInstance().clearCache();

		if (keyboardContainer != null)
			keyboardContainer.initViews(this, LayoutInflater
					.from(getApplicationContext()));

		if (imeState != null)
			imeState.refreshKeyboardView();
		SettingStore.skbSizeChanged = false;

		System.gc();
	}

	public final void showVoiceDialog() {
		// The first use shows an introductory dialog as a system alert. Later uses start
		// recognition only while the input view is shown and both the keyboard and the speech
		// controller exist.
		if (SettingStore.isFirstVoice()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					getApplicationContext());
			builder.setTitle(getString(R.string.dialog_firstvoice_title));
			builder.setMessage(getString(R.string.dialog_firstvoice_content));
			builder.setPositiveButton(
					getString(R.string.dialog_firstvoice_confirm),
					new InputDialogClickListener(this));
			AlertDialog setnetDialog = builder.create();
			setnetDialog.getWindow().setType(
					WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
			setnetDialog.show();
		} else {
			if ((keyboardContainer != null) && (speechController != null)
					&& (isInputViewShown())) {
				speechController.startRecognition(getApplicationContext(),
						keyboardContainer);
			}
		}
	}

	public final int getBatteryLevel() {
		return batteryLevel;
	}

	public final CandidatesContainer getCandidatesContainer() {
		return candidatesContainer;
	}

	public final SkbContainer getSkbContainer() {
		return keyboardContainer;
	}

	public final int getBatteryStatus() {
		return batteryStatus;
	}

	public final DecodingInfo getImeCore() {
		return imeCore;
	}

	public final void restoreDefaultMode() {
		setCurrentMode(defaultMode);
	}

	public final void setRecognitionContainer(
			RecognitionContainer recognitionContainer) {
		this.recognitionContainer = recognitionContainer;
	}

	public final RecognitionContainer getRecognitionContainer() {
		return recognitionContainer;
	}

	public final void setRecognitionVisible(boolean visible) {
		if (visible) {
			if (recognitionContainer != null)
				recognitionContainer.setVisibility(View.VISIBLE);
		} else if (recognitionContainer != null)
			recognitionContainer.setVisibility(View.GONE);
	}

	public final void startGravitySensor() {
		if (gravitySensor != null)
			gravitySensor.register();
	}

	public final void stopGravitySensor() {
		if (gravitySensor != null)
			gravitySensor.unregister();
	}

	public final void feedComposingChar(char c, List ids) {
		if (imeCore == null)
			return;

		// In engine state 2 a full reset runs before the new trace is fed in and decoded.
		if (imeCore.getImeState() == 2) {
			resetInputState(INPUT_STATE_RESET);
		}

		imeCore.setTracePoints(c, ids);
		imeCore.decodeChosenCandidate();
	}

	public final void applyInputMode(int modeId) {
		// inputProcessor and imeState are created together in onCreate, so imeState is used here
		// without its own check.
		if (inputProcessor != null) {
			inputProcessor.onSystemKey(modeId);
			imeState.onKeyCode(modeId);
		}
	}

	@Override
	public void updateFullscreenMode() {
		super.updateFullscreenMode();
	}
}
