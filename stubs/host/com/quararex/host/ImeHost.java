// Stands in for the Android system's input-method host: it binds IMEService, starts SndaInput on an editor
// field in a plain activity, shows the input window and passes on what the user does.
package com.quararex.host;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.inputmethodservice.InputMethodService;
import android.os.Binder;
import android.os.IBinder;
import android.os.SystemClock;
import android.text.InputType;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import com.quararex.input.IMEService;
import com.quararex.input.SndaInput;
import com.quararex.input.keyboard.Key;
import com.quararex.input.keyboard.SoftKeyboardView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

public final class ImeHost {
	public final SndaInput ime;
	public final Activity activity;
	public EditText field;

	private ImeHost(int inputType) throws Exception {
		shortDataDir();
		newProcess();
		screens.clear();
		// a fresh process: the app's settings are read anew from its own preferences
		field(com.quararex.input.setting.SettingStore.class, "s").set(null, null);
		field(com.quararex.input.setting.SettingStore.class, "s_refcount").set(null, 0);
		devices();
		imeState("default");
		battery(100, "full");
		IBinder binder = Robolectric.buildService(IMEService.class).create().get().onBind(new Intent());
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(RuntimeEnvironment.getApplication(), IMEService.class), binder);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		ime = Robolectric.buildService(SndaInput.class).create().get();
		systemOps();
		idle();
		Method token = ime.getWindow().getClass().getDeclaredMethod("setToken", IBinder.class);
		token.setAccessible(true);
		token.invoke(ime.getWindow(), new Binder());
		focus(inputType);
	}

	/**
	 * Gives the app a data folder with a short path, as /data/data/<package> is on a device: the engine reads its
	 * user folder through a 100-byte buffer, and Robolectric's own folder path is longer than that.
	 */
	private static void shortDataDir() throws Exception {
		Context base = RuntimeEnvironment.getApplication().getBaseContext();
		Object apk = field(base.getClass(), "mPackageInfo").get(base);
		File dir = Files.createTempDirectory("qx").toFile();
		field(apk.getClass(), "mDataDir").set(apk, dir.getPath());
		for (String name : new String[] {"mDataDirFile", "mDeviceProtectedDataDirFile", "mCredentialProtectedDataDirFile"}) {
			field(apk.getClass(), name).set(apk, dir);
		}
	}

	private static Field field(Class<?> type, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}

	/** Starts the IME the way the system does, on a new field of the given input type. */
	public static ImeHost start(int inputType) throws Exception {
		return new ImeHost(inputType);
	}

	/** Moves the focus to a new editor field of the given type: input finishes on the old one, starts on it. */
	public void focus(int inputType) throws Exception {
		if (field != null) {
			ime.onFinishInputView(true);
			ime.onFinishInput();
		}
		field = new EditText(activity);
		field.setInputType(inputType);
		activity.setContentView(field);
		field.requestFocus();
		EditorInfo info = new EditorInfo();
		info.packageName = activity.getPackageName();
		InputConnection connection = keysToField(field.onCreateInputConnection(info), field);
		Method start = InputMethodService.class.getDeclaredMethod("doStartInput", InputConnection.class,
				EditorInfo.class, boolean.class);
		start.setAccessible(true);
		start.invoke(ime, connection, info, false);
		watchSelection(connection);
		ime.showWindow(true);
		idle();
	}

	public static void idle() {
		ShadowLooper.idleMainLooper();
	}

	/** Hardware keys: each char is pressed and released; what the IME leaves goes to the field. */
	public void keys(String text) {
		KeyCharacterMap map = KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD);
		for (KeyEvent event : map.getEvents(text.toCharArray())) {
			key(event);
		}
	}

	public void key(KeyEvent event) {
		boolean handled = event.getAction() == KeyEvent.ACTION_DOWN
				? ime.onKeyDown(event.getKeyCode(), event) : ime.onKeyUp(event.getKeyCode(), event);
		if (!handled) {
			field.dispatchKeyEvent(event);
		}
		idle();
		frame();
	}

	public void press(int keyCode) {
		key(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		key(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
	}

	/** A touch gesture on a view, through the given points in the view's own coordinates. */
	public static void touch(View view, float... xy) {
		long down = SystemClock.uptimeMillis();
		for (int i = 0; i < xy.length; i += 2) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN
					: i == xy.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			MotionEvent event = MotionEvent.obtain(down, down + i * 10L, action, xy[i], xy[i + 1], 0);
			view.dispatchTouchEvent(event);
			event.recycle();
			idle();
			frame();
		}
		if (xy.length == 2) {
			MotionEvent up = MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, xy[0], xy[1], 0);
			view.dispatchTouchEvent(up);
			up.recycle();
			idle();
			frame();
		}
	}

	/**
	 * Taps the soft key whose label (or hint, for function keys) is the given text, through the input window; a letter
	 * finds its key in either case (with Shift on, the h key shows H).
	 */
	public void tap(String label) {
		SoftKeyboardView view = ime.getSkbContainer().getKeyboardView();
		for (int pass = 0; pass < 2; pass++) {
			for (Object item : view.getActiveLayout().getKeys()) {
				Key key = (Key) item;
				if (label.equals(key.getLabel()) || label.equals(key.getHint())
						|| pass == 1 && label.length() == 1 && label.equalsIgnoreCase(key.getLabel())) {
					int[] at = new int[2];
					view.getLocationInWindow(at);
					touch(ime.getWindow().getWindow().getDecorView(), at[0] + (key.left + key.right) / 2f,
							at[1] + (key.top + key.bottom) / 2f);
					return;
				}
			}
		}
		throw new IllegalArgumentException("no key " + label);
	}

	/** Opens an activity of the app by class name, then each activity it starts in turn, as the system would. */
	public Activity open(String className) throws Exception {
		return follow(new Intent(activity, Class.forName(className)));
	}

	/** Starts the activity the intent names, then follows the activities started from it; returns the last one. */
	@SuppressWarnings("unchecked")
	public static Activity follow(Intent intent) throws Exception {
		outside = null;
		for (;;) {
			org.robolectric.android.controller.ActivityController<? extends Activity> below = screens.isEmpty() ? null
					: screens.get(screens.size() - 1);
			if (intent != null && intent.getComponent() != null) {
				// the screen below is paused while the new one comes up, then stopped
				Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
				if (below != null) {
					below.pause();
				}
				screens.add(Robolectric.buildActivity(type, intent).setup());
				if (below != null) {
					if ((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0) {
						// a result asked for across tasks comes back cancelled at once
						shadowOf(below.get()).receiveResult(intent, Activity.RESULT_CANCELED, null);
					}
					below.stop();
				}
			} else if (below != null && below.get().isFinishing()) {
				// a finished screen goes, and the one under it comes back
				outside = intent == null ? outside : intent;
				below.pause().stop().destroy();
				screens.remove(below);
				if (!screens.isEmpty()) {
					screens.get(screens.size() - 1).restart().resume();
				}
			} else {
				outside = intent == null ? outside : intent;
				return below == null ? null : below.get();
			}
			for (int i = screens.size() - 2; i >= 0; i--) {
				if (screens.get(i).get().isFinishing()) {
					screens.remove(i).destroy();
				}
			}
			settle();
			intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
	}

	/**
	 * Draws strokes ("x,y x,y ...", strokes split by "|", in the panel's own coordinates) on the handwriting panel
	 * shown: the full-screen popup when it shows, else the half-screen panel in the keyboard.
	 */
	public void strokes(String strokes) throws Exception {
		android.widget.PopupWindow popup = (android.widget.PopupWindow) field(
				com.quararex.input.keyboard.SkbContainer.class, "fullHwPopup").get(null);
		View panel = popup != null && popup.isShowing() ? popup.getContentView()
				: ime.getSkbContainer().findViewById(com.quararex.input.R.id.halfhw_panel);
		for (String stroke : strokes.split("\\|")) {
			String[] points = stroke.trim().split("\\s+");
			float[] xy = new float[points.length * 2];
			for (int i = 0; i < points.length; i++) {
				String[] p = points[i].split(",");
				float[] w = at(panel, Float.parseFloat(p[0]), Float.parseFloat(p[1]));
				xy[2 * i] = w[0];
				xy[2 * i + 1] = w[1];
			}
			touch(panel.getRootView(), xy);
		}
	}

	/** The results on the recognition bar, the selected one in [brackets]. */
	public String recognitionResults() {
		List<?> results = ime.getRecognitionContainer().getCandidateList().candidates;
		int selected = ime.getRecognitionContainer().getCurrentPosition();
		StringBuilder text = new StringBuilder();
		for (int i = 0; results != null && i < results.size(); i++) {
			text.append(i == selected ? "[" + results.get(i) + "] " : results.get(i) + " ");
		}
		return text.toString().trim();
	}

	/** Taps result n of the recognition bar ("left"/"right" swipes it instead). */
	public void recognition(String arg) throws Exception {
		com.quararex.input.candidate.RecognitionView page = (com.quararex.input.candidate.RecognitionView) ((android.widget.ViewFlipper)
				ime.getRecognitionContainer().findViewById(com.quararex.input.R.id.recognition_flipper)).getCurrentView();
		float w = page.getWidth(), y = page.getHeight() / 2f;
		page.draw(new Canvas(Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888)));
		if (arg.equals("left") || arg.equals("right")) {
			drag(page, arg.equals("left") ? w * 0.8f : w * 0.2f, y, arg.equals("left") ? w * 0.2f : w * 0.8f, y);
			return;
		}
		int local = Integer.parseInt(arg) - ime.getRecognitionContainer().getCandidateList().getPageOffset(page.getPageIndex());
		android.graphics.RectF item = (android.graphics.RectF) ((List<?>) field(
				com.quararex.input.candidate.CandidateView.class, "itemBounds").get(page)).get(local);
		tapView(page, item.centerX(), item.centerY());
	}

	/** Lets the handwriting clear delay pass, waits for the recognition threads and shows their results. */
	public void waitRecognition() throws Exception {
		ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getClass().getSimpleName().endsWith("HwRecognizeThread")) {
				thread.join();
			}
		}
		idle();
	}

	/** Taps candidate n (counted over the whole list) in the candidate bar; it must be on the page shown. */
	public void pick(int n) throws Exception {
		com.quararex.input.candidate.CandidateView view = ime.getCandidatesContainer().getCurrentCandidateView();
		View window = ime.getWindow().getWindow().getDecorView();
		idle();
		window.draw(new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888)));
		int local = n - ime.getImeCore().getCandidates().getPageOffset(view.getPageIndex());
		List<?> bounds = (List<?>) field(com.quararex.input.candidate.CandidateView.class, "itemBounds").get(view);
		if (local < 0 || local >= bounds.size()) {
			throw new IllegalArgumentException("candidate " + n + " is not on the page shown");
		}
		android.graphics.RectF item = (android.graphics.RectF) bounds.get(local);
		int[] at = new int[2];
		view.getLocationInWindow(at);
		touch(window, at[0] + item.centerX(), at[1] + item.centerY());
	}

	/** The input type for a field kind: text, number, phone, email, uri, password. */
	public static int inputType(String kind) {
		switch (kind) {
		case "number":
			return InputType.TYPE_CLASS_NUMBER;
		case "phone":
			return InputType.TYPE_CLASS_PHONE;
		case "email":
			return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
		case "uri":
			return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI;
		case "password":
			return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
		case "text":
			return InputType.TYPE_CLASS_TEXT;
		case "sentences":
			return InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
		default:
			throw new IllegalArgumentException("no field kind " + kind);
		}
	}

	/** Runs what the main thread has due until no AsyncTask is left running (at most a minute). */
	public static void settle() throws InterruptedException {
		java.util.concurrent.ThreadPoolExecutor pool = (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
		for (int quiet = 0, i = 0; quiet < 3 && i < 3000; i++) {
			idle();
			quiet = pool.getActiveCount() > 0 || !pool.getQueue().isEmpty() ? 0 : quiet + 1;
			Thread.sleep(20);
		}
		idle();
	}

	/** Lets time pass on the main thread's clock ("30s", "2m", "12h", "7d"), then settles. */
	public static void timer(String time) throws InterruptedException {
		long unit = time.endsWith("d") ? 86400000L : time.endsWith("h") ? 3600000L : time.endsWith("m") ? 60000L : 1000L;
		ShadowLooper.idleMainLooper(Long.parseLong(time.replaceAll("\\D", "")) * unit, java.util.concurrent.TimeUnit.MILLISECONDS);
		settle();
	}

	/** Joins (true) or leaves a Wi-Fi network; the app hears of it through the connectivity broadcast. */
	public static void wifi(boolean on) {
		android.net.ConnectivityManager cm = (android.net.ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo wifi = org.robolectric.shadows.ShadowNetworkInfo.newInstance(on ? android.net.NetworkInfo.DetailedState.CONNECTED
				: android.net.NetworkInfo.DetailedState.DISCONNECTED, android.net.ConnectivityManager.TYPE_WIFI, 0, on, on);
		shadowOf(cm).setNetworkInfo(android.net.ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(cm).setActiveNetworkInfo(on ? wifi : cm.getNetworkInfo(android.net.ConnectivityManager.TYPE_MOBILE));
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(android.net.ConnectivityManager.CONNECTIVITY_ACTION));
		idle();
	}

	/** The system's sticky battery state: LEVEL percent, "charging", "full" (plugged in) or "unplugged". */
	public static void battery(int level, String state) {
		RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(android.os.BatteryManager.EXTRA_LEVEL, level).putExtra(android.os.BatteryManager.EXTRA_SCALE, 100)
				.putExtra(android.os.BatteryManager.EXTRA_PLUGGED, state.equals("unplugged") ? 0 : android.os.BatteryManager.BATTERY_PLUGGED_AC)
				.putExtra(android.os.BatteryManager.EXTRA_STATUS, state.equals("charging") ? android.os.BatteryManager.BATTERY_STATUS_CHARGING
						: state.equals("full") ? android.os.BatteryManager.BATTERY_STATUS_FULL : android.os.BatteryManager.BATTERY_STATUS_DISCHARGING));
		idle();
	}

	/**
	 * Adds a contact to the contacts provider stand-in, which the first call registers: its name, then any of
	 * home:NUMBER mobile:NUMBER work:NUMBER fax:NUMBER email:ADDRESS.
	 */
	public static void contact(String name) {
		String[] details = name.split(" ");
		name = name.replaceAll(" ?\\S*:\\S*", "");
		android.content.ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		android.content.ContentProviderClient client = resolver.acquireContentProviderClient(android.provider.ContactsContract.AUTHORITY);
		if (client == null) {
			ContactsStandIn.install();
		} else {
			client.close();
		}
		android.content.ContentValues values = new android.content.ContentValues();
		values.put(android.provider.ContactsContract.Contacts.DISPLAY_NAME, name);
		android.net.Uri contact = resolver.insert(android.provider.ContactsContract.Contacts.CONTENT_URI, values);
		for (String detail : details) {
			if (detail.contains(":")) {
				ContactsStandIn.addDetail(resolver, android.content.ContentUris.parseId(contact), detail);
			}
		}
		idle();
	}

	/** The notifications on show, "id: title / text" each. */
	public static List<String> notifications() {
		List<String> list = new ArrayList<String>();
		for (android.service.notification.StatusBarNotification n : notificationManager().getActiveNotifications()) {
			android.os.Bundle extras = n.getNotification().extras;
			list.add(n.getId() + ": " + extras.getCharSequence(android.app.Notification.EXTRA_TITLE) + " / "
					+ extras.getCharSequence(android.app.Notification.EXTRA_TEXT));
		}
		return list;
	}

	/** Taps notification id: opens the activity it leads to, or sends its broadcast. */
	public static Activity openNotification(int id) throws Exception {
		android.app.PendingIntent tap = shadowOf(notificationManager()).getNotification(id).contentIntent;
		if (shadowOf(tap).isBroadcast()) {
			tap.send();
			idle();
		}
		return follow(shadowOf(tap).isBroadcast() ? null : shadowOf(tap).getSavedIntent());
	}

	private static android.app.NotificationManager notificationManager() {
		return (android.app.NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/**
	 * Presses the button with the given text on the dialog on show (none for ""), settles, follows the screens it
	 * starts, and tells what shows then: "title: message [buttons]", and an intent for outside the app, if any.
	 */
	public static String dialog(String button) throws Exception {
		android.app.Dialog shown = shownDialog();
		if (button.length() > 0) {
			android.widget.Button pressed = null;
			for (int which = -3; which <= -1 && shown instanceof android.app.AlertDialog; which++) {
				android.widget.Button b = ((android.app.AlertDialog) shown).getButton(which);
				if (b != null && b.getVisibility() == View.VISIBLE && button.equals(b.getText().toString())) {
					pressed = b;
				}
			}
			if (pressed == null) {
				throw new IllegalArgumentException("no button " + button);
			}
			pressed.performClick();
			settle();
			follow(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
			shown = shownDialog();
		}
		String text = "none";
		if (shown != null) {
			text = shadowOf(shown).getTitle() + ": ";
			if (shown instanceof android.app.AlertDialog) {
				android.app.AlertDialog alert = (android.app.AlertDialog) shown;
				text += shadowOf(alert).getMessage();
				for (int which = -1; which >= -3; which--) {
					android.widget.Button b = alert.getButton(which);
					text += b != null && b.getVisibility() == View.VISIBLE ? " [" + b.getText() + "]" : "";
				}
			}
		}
		return text + (button.length() > 0 && outside != null ? "; started " + outside : "");
	}

	private static android.app.Dialog shownDialog() {
		android.app.Dialog shown = null;
		for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
			shown = d.isShowing() && d instanceof android.app.AlertDialog ? d : shown;
		}
		return shown;
	}

	/** The app's stored settings whose key holds the given text, sorted. */
	public static java.util.Map<String, ?> prefs(String part) {
		java.util.Map<String, Object> found = new java.util.TreeMap<String, Object>();
		for (java.util.Map.Entry<String, ?> e : android.preference.PreferenceManager
				.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getAll().entrySet()) {
			if (e.getKey().contains(part)) {
				found.put(e.getKey(), e.getValue());
			}
		}
		return found;
	}

	/** Window point of a view's own (x, y). */
	private static float[] at(View view, float x, float y) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		return new float[] {at[0] + x, at[1] + y};
	}

	/** A drag on a view from (x0,y0) to (x1,y1) in its own coordinates, in 5 moves 10 ms apart (a swipe or fling). */
	public static void drag(View view, float x0, float y0, float x1, float y1) {
		float[] xy = new float[12];
		for (int i = 0; i < 6; i++) {
			float[] p = at(view, x0 + (x1 - x0) * i / 5, y0 + (y1 - y0) * i / 5);
			xy[2 * i] = p[0];
			xy[2 * i + 1] = p[1];
		}
		touch(view.getRootView(), xy);
	}

	/** Taps a view at its own (x, y), through its window. */
	public static void tapView(View view, float x, float y) {
		float[] p = at(view, x, y);
		touch(view.getRootView(), p[0], p[1]);
	}

	/** Swipes the candidate bar "left" (to the next page) or "right" (back). */
	public void bar(String way) {
		View bar = ime.getCandidatesContainer().getCurrentCandidateView();
		float w = bar.getWidth(), y = bar.getHeight() / 2f;
		drag(bar, way.equals("left") ? w * 0.8f : w * 0.2f, y, way.equals("left") ? w * 0.2f : w * 0.8f, y);
	}

	/** Taps the candidate bar's more/shut button. */
	public void more() {
		View button = ime.getCandidatesContainer().findViewById(com.quararex.input.R.id.cand_more_btn);
		tapView(button, button.getWidth() / 2f, button.getHeight() / 2f);
	}

	/** The more-candidates panel (null before it first opens). */
	public com.quararex.input.candidate.MoreCandidatesContainer morePanel() throws Exception {
		return (com.quararex.input.candidate.MoreCandidatesContainer) field(
				com.quararex.input.candidate.CandidatesContainer.class, "moreContainer").get(ime.getCandidatesContainer());
	}

	/** Taps item n of a candidate grid (the more panel's grid or a spelling column), scrolling down to it if need be. */
	public static void gridTap(View grid, int n) throws Exception {
		List<?> bounds = (List<?>) field(com.quararex.input.candidate.CandidateScrollView.class, "itemBounds").get(grid);
		if (n < 0 || n >= bounds.size()) {
			throw new IllegalArgumentException("no item " + n);
		}
		android.graphics.Rect r = (android.graphics.Rect) bounds.get(n);
		if (r.bottom > grid.getScrollY() + grid.getHeight()) {
			// scrolls it up into view with the finger, as the user does
			float y = grid.getHeight() * 0.9f;
			drag(grid, grid.getWidth() / 2f, y, grid.getWidth() / 2f, y - (r.bottom - grid.getScrollY() - grid.getHeight()) - 12);
			ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
		}
		if (r.top < grid.getScrollY() || r.bottom > grid.getScrollY() + grid.getHeight()) {
			throw new IllegalArgumentException("item " + n + " is not in view");
		}
		tapView(grid, r.exactCenterX(), r.exactCenterY() - grid.getScrollY());
	}

	/** The grid of the more panel. */
	public View moreGrid() throws Exception {
		return morePanel().findViewById(com.quararex.input.R.id.more_scroll_view);
	}

	/** The spelling column shown: the more panel's while it shows, else the one beside the keys. */
	public View spellings() throws Exception {
		com.quararex.input.candidate.MoreCandidatesContainer panel = morePanel();
		return panel != null && panel.isShown() ? panel.findViewById(com.quararex.input.R.id.more_spelling_view)
				: (View) ime.getSkbContainer().getCandidateView();
	}

	/** The more panel's close or delete button. */
	public void moreButton(boolean close) throws Exception {
		View button = morePanel().findViewById(close ? com.quararex.input.R.id.more_close_button
				: com.quararex.input.R.id.more_delete_button);
		tapView(button, button.getWidth() / 2f, button.getHeight() / 2f);
	}

	/** Presses a hardware key with Alt held (Alt+SPACE opens the symbol panel). */
	public void alt(int keyCode) {
		key(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, keyCode, 0, KeyEvent.META_ALT_ON));
		key(new KeyEvent(0, 0, KeyEvent.ACTION_UP, keyCode, 0, KeyEvent.META_ALT_ON));
	}

	/** Pulls the drag panel down from the candidate bar: from x (a fraction of its width) to the keyboard's foot. */
	public void pullDown(float x) {
		View bar = ime.getCandidatesContainer().getCurrentCandidateView();
		drag(bar, bar.getWidth() * x, bar.getHeight() / 2f, bar.getWidth() * x, ime.getSkbContainer().getHeight() - 2);
		ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
	}

	/** The drag panel's view with the given id. */
	public View dragView(int id) {
		return ime.getCandidatesContainer().getDragContainer().findViewById(id);
	}

	/**
	 * Stands in for the system's side of the IME's privileged calls: requestHideSelf hides the input window (and
	 * showing itself shows it), as the system does; the other calls are taken, and their replies are "no"/none.
	 */
	private void systemOps() throws Exception {
		final Class<?> type = Class.forName("com.android.internal.inputmethod.IInputMethodPrivilegedOperations");
		Object ops = java.lang.reflect.Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
			String name = method.getName();
			if (name.equals("hideMySoftInput")) {
				ime.hideWindow();
			} else if (name.equals("showMySoftInput")) {
				ime.showWindow(true);
			} else if (name.equals("hashCode")) {
				return System.identityHashCode(proxy);
			} else if (name.equals("equals")) {
				return proxy == args[0];
			} else if (name.equals("toString") || name.equals("asBinder")) {
				return name.equals("asBinder") ? new Binder() : "system ops";
			}
			for (Object arg : args == null ? new Object[0] : args) {
				if (arg instanceof java.util.concurrent.CompletableFuture) {
					((java.util.concurrent.CompletableFuture<Object>) arg).complete(
							name.startsWith("switchTo") || name.startsWith("shouldOffer") ? Boolean.FALSE : null);
				}
			}
			return null;
		});
		Object privileged = field(InputMethodService.class, "mPrivOps").get(ime);
		privileged.getClass().getMethod("set", type).invoke(privileged, ops);
	}

	/** The field's connection, with the key events the IME sends delivered to the field, as the system does to the focused view. */
	private static InputConnection keysToField(InputConnection connection, final EditText target) {
		return new android.view.inputmethod.InputConnectionWrapper(connection, false) {
			@Override
			public boolean sendKeyEvent(KeyEvent event) {
				return target.dispatchKeyEvent(event);
			}
		};
	}

	/** Draws every window on show once, as the screen's next frame after an input event does (views lay out in onDraw). */
	public static void frame() {
		try {
			Object global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
			for (Object root : ((List<?>) field(global.getClass(), "mViews").get(global)).toArray()) {
				View view = (View) root;
				if (view.isShown() && view.getWidth() > 0 && view.getHeight() > 0) {
					view.draw(new android.graphics.Picture().beginRecording(view.getWidth(), view.getHeight()));
				}
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		idle();
	}

	/** Saves the popup window on show that opened last (the more panel, the composing popup) as a PNG. */
	public void popShot(String file) throws Exception {
		Object global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
		List<?> roots = (List<?>) field(global.getClass(), "mViews").get(global);
		for (int i = roots.size() - 1; i >= 0; i--) {
			View root = (View) roots.get(i);
			if (root.isShown() && root != ime.getWindow().getWindow().getDecorView() && root.getRootView() != activity.getWindow().getDecorView()) {
				save(root, file);
				return;
			}
		}
		throw new IllegalStateException("no popup on show");
	}

	/** Taps tab n (1..4) of the drag panel. */
	public void dragTab(int n) throws Exception {
		View tabs = dragView(com.quararex.input.R.id.tabs_index);
		Object tab = ((List<?>) field(tabs.getClass(), "tabs").get(tabs)).get(n - 1);
		int left = (Integer) field(tab.getClass(), "type").get(tab), right = (Integer) field(tab.getClass(), "mode").get(tab);
		tapView(tabs, (left + right) / 2f, tabs.getHeight() / 2f);
	}

	/** Taps the key with the given label (or code) on the drag panel's keyboard shown. */
	public void dragKey(String label) {
		int[] ids = {com.quararex.input.R.id.drag_content1, com.quararex.input.R.id.drag_content2,
				com.quararex.input.R.id.drag_content3, com.quararex.input.R.id.drag_editor_kb};
		for (int id : ids) {
			com.quararex.input.keyboard.PopupKeyboardView view = (com.quararex.input.keyboard.PopupKeyboardView) dragView(id);
			if (view.isShown()) {
				for (Object item : view.getActiveLayout().getKeys()) {
					Key key = (Key) item;
					if (label.equals(key.getLabel()) || label.equals(String.valueOf(key.getCode()))) {
						tapView(view, (key.left + key.right) / 2f, (key.top + key.bottom) / 2f);
						return;
					}
				}
			}
		}
		throw new IllegalArgumentException("no drag key " + label);
	}

	/** Taps the row, check box or button of the drag panel's list whose text holds the given text. */
	public void dragRow(String text) throws Exception {
		android.view.ViewGroup list = (android.view.ViewGroup) dragView(com.quararex.input.R.id.drag_cand_listview);
		list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
		list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
		View found = find(list, text);
		if (found == null) {
			throw new IllegalArgumentException("no drag row " + text);
		}
		tapView(found, found.getWidth() / 2f, found.getHeight() / 2f);
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
		if (started != null) {
			System.out.println("  started: " + started + " " + started.getExtras());
		}
	}

	private static View find(View view, String text) throws Exception {
		if (view instanceof android.widget.TextView && ((android.widget.TextView) view).getText().toString().contains(text)) {
			return view;
		}
		if (view instanceof com.quararex.input.drag.DragCandListItemView) {
			Object shown = field(view.getClass(), "text").get(view);
			return shown != null && shown.toString().contains(text) ? view : null;
		}
		if (view instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
				View found = find(((android.view.ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Presses candidate n of the bar and pulls it down below the bar: the candidate's action list opens. */
	public void dragCandidate(int n) throws Exception {
		android.content.ContentProviderClient contacts = RuntimeEnvironment.getApplication().getContentResolver()
				.acquireContentProviderClient(android.provider.ContactsContract.AUTHORITY);
		if (contacts == null) {
			ContactsStandIn.install();
		} else {
			contacts.close();
		}
		com.quararex.input.candidate.CandidateView view = ime.getCandidatesContainer().getCurrentCandidateView();
		shot(java.io.File.createTempFile("qxshot", ".png").getPath());
		List<?> bounds = (List<?>) field(com.quararex.input.candidate.CandidateView.class, "itemBounds").get(view);
		android.graphics.RectF item = (android.graphics.RectF) bounds.get(n - ime.getImeCore().getCandidates().getPageOffset(view.getPageIndex()));
		drag(view, item.centerX(), item.centerY(), item.centerX(), ime.getSkbContainer().getHeight() - 2);
		ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
	}

	/**
	 * The window point at the centre of the soft key whose label (or hint) is the given text, or "#code": on the
	 * keyboard, else on the drag panel's keyboard shown.
	 */
	public float[] keyPoint(String label) {
		return keyPoint(label, 0.5f);
	}

	/** As keyPoint(label), at the fraction x of the key's width from its left edge. */
	public float[] keyPoint(String label, float x) {
		List<View> views = new ArrayList<View>();
		views.add(ime.getSkbContainer().getKeyboardView());
		for (int id : new int[] {com.quararex.input.R.id.drag_content1, com.quararex.input.R.id.drag_content2,
				com.quararex.input.R.id.drag_content3, com.quararex.input.R.id.drag_editor_kb}) {
			if (dragView(id).isShown()) {
				views.add(dragView(id));
			}
		}
		for (View view : views) {
			for (Object item : ((SoftKeyboardView) view).getActiveLayout().getKeys()) {
				Key key = (Key) item;
				if (label.equals(key.getLabel()) || label.equals(key.getHint()) || label.equals("#" + key.getCode())) {
					return at(view, key.left + (key.right - key.left) * x, (key.top + key.bottom) / 2f);
				}
			}
		}
		throw new IllegalArgumentException("no key " + label);
	}

	/**
	 * A finger on the soft keys; a last word "FILE.png" saves a screen (see screen) before the finger lifts.
	 * press LABEL MS: holds the key MS ms. longpress LABEL [DX]: holds it a second, then moves DX px sideways.
	 * slide LABEL up|left: moves slowly 40 px off the key. trace LABEL LABEL...: runs over the keys in turn.
	 * edge LABEL left|right: taps the key a tenth of its width from that side. Returns what the popups showed.
	 */
	public String keyGesture(String verb, String arg) throws Exception {
		String file = arg.endsWith(".png") ? arg.replaceFirst(".* ", "") : null;
		String[] a = arg.substring(0, arg.length() - (file == null ? 0 : file.length())).trim().split(" ");
		float[] p = keyPoint(a[0]);
		if (verb.equals("edge")) {
			return finger(0, file, keyPoint(a[0], a[1].equals("left") ? 0.1f : 0.9f));
		} else if (verb.equals("press")) {
			return finger(Long.parseLong(a[1]), file, p);
		} else if (verb.equals("longpress")) {
			return finger(1000, file, p[0], p[1], p[0] + (a.length > 1 ? Float.parseFloat(a[1]) : 0), p[1]);
		} else if (verb.equals("slide")) {
			float[] xy = new float[12];
			for (int i = 0; i < 12; i += 2) {
				xy[i] = p[0] - (a[1].equals("left") ? 4 * i : 0);
				xy[i + 1] = p[1] - (a[1].equals("up") ? 4 * i : 0);
			}
			return finger(0, file, xy);
		} else {
			float[] xy = new float[2 + (a.length - 1) * 8];
			System.arraycopy(p, 0, xy, 0, 2);
			for (int i = 1; i < a.length; i++, p = keyPoint(a[i - 1])) {
				float[] next = keyPoint(a[i]);
				for (int j = 1; j <= 4; j++) {
					xy[i * 8 + j * 2 - 8] = p[0] + (next[0] - p[0]) * j / 4;
					xy[i * 8 + j * 2 - 7] = p[1] + (next[1] - p[1]) * j / 4;
				}
			}
			return finger(0, file, xy);
		}
	}

	/**
	 * One finger on the input window: down at the first window point, held for ms on the main thread's clock, then
	 * moved through the other points 20 ms apart; before it lifts, tells (and returns) what the popups show and saves
	 * the screen to file (if not null).
	 */
	public String finger(long ms, String file, float... xy) throws Exception {
		View root = ime.getWindow().getWindow().getDecorView();
		long down = SystemClock.uptimeMillis();
		for (int i = 0; i < xy.length; i += 2) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
			MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, xy[i], xy[i + 1], 0);
			root.dispatchTouchEvent(event);
			event.recycle();
			ShadowLooper.idleMainLooper(i == 0 ? ms : 20, java.util.concurrent.TimeUnit.MILLISECONDS);
		}
		String shown = popups();
		System.out.println("  popups: " + shown);
		if (file != null) {
			screen(file);
		}
		MotionEvent up = MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, xy[xy.length - 2], xy[xy.length - 1], 0);
		root.dispatchTouchEvent(up);
		up.recycle();
		idle();
		return shown;
	}

	/** Saves the input window with the popup windows on show drawn over it where they stand, as a PNG. */
	public void screen(String file) throws Exception {
		idle();
		View window = ime.getWindow().getWindow().getDecorView();
		Object global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
		List<View> views = new ArrayList<View>();
		List<int[]> places = new ArrayList<int[]>();
		android.graphics.Rect all = new android.graphics.Rect(0, 0, window.getWidth(), window.getHeight());
		for (Object item : (List<?>) field(global.getClass(), "mViews").get(global)) {
			View root = (View) item;
			if (root != window && root.isShown() && root.getRootView() != activity.getWindow().getDecorView()) {
				android.view.WindowManager.LayoutParams lp = (android.view.WindowManager.LayoutParams) root.getLayoutParams();
				int v = lp.gravity & android.view.Gravity.VERTICAL_GRAVITY_MASK;
				int y = v == android.view.Gravity.BOTTOM ? window.getHeight() - lp.y - root.getHeight()
						: v == android.view.Gravity.CENTER_VERTICAL ? (window.getHeight() - root.getHeight()) / 2 : lp.y;
				views.add(root);
				places.add(new int[] {lp.x, y});
				all.union(lp.x, y, lp.x + root.getWidth(), y + root.getHeight());
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(all.width(), all.height(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.translate(-all.left, -all.top);
		window.draw(canvas);
		for (int i = 0; i < views.size(); i++) {
			canvas.save();
			canvas.translate(places.get(i)[0], places.get(i)[1]);
			views.get(i).draw(canvas);
			canvas.restore();
		}
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** Drags the line of the keyboard-size panel on show by dy px (up, negative, is larger) and lets go. */
	public void resize(float dy) throws Exception {
		View panel = ((android.widget.PopupWindow) field(com.quararex.input.keyboard.SkbContainer.class, "resizePopup")
				.get(null)).getContentView();
		int y = field(panel.getClass(), "lineY").getInt(panel);
		drag(panel, panel.getWidth() / 2f, y, panel.getWidth() / 2f, y + dy);
	}

	/** What the key popups show now: the preview balloon's text and the popup keyboard's keys. */
	public String popups() throws Exception {
		Object skb = ime.getSkbContainer();
		android.widget.PopupWindow balloon = (android.widget.PopupWindow) field(skb.getClass(), "keyPopup").get(skb);
		android.widget.PopupWindow keyboard = (android.widget.PopupWindow) field(skb.getClass(), "candidatePopup").get(skb);
		String text = "";
		if (balloon.isShowing()) {
			Object preview = balloon.getContentView();
			Object shown = field(balloon.getClass(), "isBitmapMode").getBoolean(balloon) ? "(keyboard part)"
					: field(preview.getClass(), "icon").get(preview) != null ? "(icon)" : field(preview.getClass(), "text").get(preview);
			text += "balloon " + shown + " ";
		}
		if (keyboard.isShowing()) {
			text += "keyboard";
			for (Object key : ((SoftKeyboardView) keyboard.getContentView()).getActiveLayout().getKeys()) {
				text += " " + ((Key) key).getLabel();
			}
		}
		return text.length() == 0 ? "none" : text.trim();
	}

	/** The app's screens (activities) open, the one on top last; an activity started outside the app, if any. */
	public static final List<org.robolectric.android.controller.ActivityController<? extends Activity>> screens =
			new ArrayList<org.robolectric.android.controller.ActivityController<? extends Activity>>();
	public static Intent outside;

	/** The screen on top, or null. */
	public static Activity top() {
		return screens.isEmpty() ? null : screens.get(screens.size() - 1).get();
	}

	/**
	 * What the system knows of this IME: "off" (not enabled), "on" (enabled, another IME is the default) or
	 * "default"; the app hears of a change through the broadcast.
	 */
	public static void imeState(String state) {
		Context app = RuntimeEnvironment.getApplication();
		android.view.inputmethod.InputMethodInfo info = new android.view.inputmethod.InputMethodInfo(app.getPackageName(),
				SndaInput.class.getName(), "Quararex Input", com.quararex.input.setting.SettingsActivity.class.getName());
		List<android.view.inputmethod.InputMethodInfo> list = new ArrayList<android.view.inputmethod.InputMethodInfo>();
		list.add(info);
		android.view.inputmethod.InputMethodManager imm = (android.view.inputmethod.InputMethodManager) app
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		shadowOf(imm).setInputMethodInfoList(list);
		shadowOf(imm).setEnabledInputMethodInfoList(state.equals("off") ? new ArrayList<android.view.inputmethod.InputMethodInfo>() : list);
		android.provider.Settings.Secure.putString(app.getContentResolver(), android.provider.Settings.Secure.DEFAULT_INPUT_METHOD,
				state.equals("default") ? info.getId() : "com.android.inputmethod.latin/.LatinIME");
		app.sendBroadcast(new Intent(Intent.ACTION_INPUT_METHOD_CHANGED));
		ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
		frame();
	}

	/** The preference of a settings screen whose key or title is the given text, or null. */
	public static android.preference.Preference preference(Activity screen, String name) {
		if (!(screen instanceof android.preference.PreferenceActivity)) {
			return null;
		}
		android.preference.PreferenceScreen root = ((android.preference.PreferenceActivity) screen).getPreferenceScreen();
		for (int i = 0; i < root.getPreferenceCount(); i++) {
			android.preference.Preference p = root.getPreference(i);
			if (name.equals(p.getKey()) || name.equals(String.valueOf(p.getTitle()))) {
				return p;
			}
		}
		return null;
	}

	/** The list row that shows a preference, scrolled into view. */
	private static View row(Activity screen, android.preference.Preference pref) {
		android.widget.ListView list = ((android.preference.PreferenceActivity) screen).getListView();
		int n = 0;
		while (list.getItemAtPosition(n) != pref) {
			n++;
		}
		if (n < list.getFirstVisiblePosition() || n > list.getLastVisiblePosition()) {
			list.setSelection(n);
			list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
			list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
		}
		return list.getChildAt(n - list.getFirstVisiblePosition());
	}

	/** A view under root whose text is the given text, or whose id has that name; null if none. */
	private static View view(View root, String name) {
		if (root.getId() > 0 && name.equals(root.getResources().getResourceEntryName(root.getId()))
				|| root instanceof android.widget.TextView && name.equals(((android.widget.TextView) root).getText().toString())) {
			return root;
		}
		for (int i = 0; root instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) root).getChildCount(); i++) {
			View found = view(((android.view.ViewGroup) root).getChildAt(i), name);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * Clicks, on the screen on top, the row of the preference with that title or key, else taps the view with that
	 * text or id name (hold: presses it long); follows the screens it starts and returns the one on top.
	 */
	public static Activity click(String name, boolean hold) throws Exception {
		Activity screen = top();
		android.preference.Preference pref = preference(screen, name);
		if (pref != null) {
			android.widget.ListView list = ((android.preference.PreferenceActivity) screen).getListView();
			View row = row(screen, pref);
			int n = list.getPositionForView(row);
			list.performItemClick(row, n, list.getItemIdAtPosition(n));
		} else {
			View view = view(screen.getWindow().getDecorView(), name);
			if (view == null || !view.isShown()) {
				throw new IllegalArgumentException("nothing shows " + name);
			}
			if (hold) {
				view.performLongClick();
			} else {
				tapView(view, view.getWidth() / 2f, view.getHeight() / 2f);
			}
		}
		settle();
		return follow(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	/**
	 * Sets, on the screen on top, a preference (by key or title): a check box to true/false, a list to an entry value
	 * (picked in its dialog), a seek bar to a level (dragged); or types the text into the field with that id name.
	 */
	public static Activity set(String name, String value) throws Exception {
		Activity screen = top();
		android.preference.Preference pref = preference(screen, name);
		if (pref instanceof android.preference.CheckBoxPreference) {
			if (((android.preference.CheckBoxPreference) pref).isChecked() != Boolean.parseBoolean(value)) {
				click(name, false);
			}
		} else if (pref instanceof android.preference.ListPreference) {
			click(name, false);
			android.preference.ListPreference list = (android.preference.ListPreference) pref;
			int n = list.findIndexOfValue(value);
			if (n < 0) {
				throw new IllegalArgumentException("no entry " + value);
			}
			((android.app.AlertDialog) list.getDialog()).getListView().performItemClick(null, n, n);
		} else if (pref != null) {
			((android.widget.SeekBar) view(row(screen, pref), "hwitem_seekbar")).setProgress(Integer.parseInt(value));
		} else {
			((EditText) view(screen.getWindow().getDecorView(), name)).setText(value);
		}
		idle();
		return follow(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	/** Picks the item with that title in the options menu of the screen on top. */
	public static Activity menu(String title) throws Exception {
		Activity screen = top();
		org.robolectric.fakes.RoboMenu menu = new org.robolectric.fakes.RoboMenu(screen);
		screen.onCreateOptionsMenu(menu);
		for (int i = 0; i < menu.size(); i++) {
			if (title.equals(String.valueOf(menu.getItem(i).getTitle()))) {
				screen.onMenuItemSelected(android.view.Window.FEATURE_OPTIONS_PANEL, menu.getItem(i));
				idle();
				return follow(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
			}
		}
		throw new IllegalArgumentException("no menu item " + title);
	}

	/** Swipes the screen on top to the "left" (next page) or "right"; the scroll runs to its end. */
	public static void swipe(String way) {
		View root = top().getWindow().getDecorView();
		float w = root.getWidth(), y = root.getHeight() / 2f;
		drag(root, way.equals("left") ? w * 0.8f : w * 0.2f, y, way.equals("left") ? w * 0.2f : w * 0.8f, y);
		ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
		frame();
	}

	/**
	 * The BACK key: to the dialog on show, else to the screen on top; a finished screen goes and the one under it
	 * comes back. Once no screen is left, the editor's window has the focus again and input starts anew on the field.
	 * With nothing open, the key goes to the IME.
	 */
	public Activity back() throws Exception {
		android.app.Dialog dialog = null;
		for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
			dialog = d.isShowing() && d != ime.getWindow() ? d : dialog;
		}
		if (dialog == null && top() == null) {
			// as the system's dispatcher does: an up-event after a tracked down-event is tracked too
			KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
			key(down);
			int tracked = (down.getFlags() & KeyEvent.FLAG_START_TRACKING) != 0 ? KeyEvent.FLAG_TRACKING : 0;
			key(KeyEvent.changeFlags(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK), tracked));
			return null;
		}
		for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
			KeyEvent event = new KeyEvent(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, KeyEvent.KEYCODE_BACK, 0);
			if (dialog != null) {
				dialog.dispatchKeyEvent(event);
			} else {
				top().dispatchKeyEvent(event);
			}
		}
		idle();
		Activity screen = follow(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		if (screen == null && dialog == null) {
			ime.onFinishInputView(true);
			ime.onFinishInput();
			EditorInfo info = new EditorInfo();
			info.packageName = activity.getPackageName();
			Method start = InputMethodService.class.getDeclaredMethod("doStartInput", InputConnection.class,
					EditorInfo.class, boolean.class);
			start.setAccessible(true);
			start.invoke(ime, field.onCreateInputConnection(info), info, false);
			ime.showWindow(true);
			idle();
		}
		return screen;
	}

	/** The screen on top: its class, and each preference as title (summary) = value. */
	public static String describe() {
		Activity screen = top();
		if (screen == null) {
			return outside == null ? "none" : "none; started " + outside;
		}
		StringBuilder text = new StringBuilder(screen.getClass().getSimpleName());
		if (screen instanceof android.preference.PreferenceActivity) {
			android.preference.PreferenceScreen root = ((android.preference.PreferenceActivity) screen).getPreferenceScreen();
			for (int i = 0; i < root.getPreferenceCount(); i++) {
				android.preference.Preference p = root.getPreference(i);
				text.append(i == 0 ? " {" : ", ").append(p.getTitle());
				if (p.getSummary() != null) {
					text.append(" (").append(p.getSummary()).append(")");
				}
				if (p instanceof android.preference.TwoStatePreference) {
					text.append(" = ").append(((android.preference.TwoStatePreference) p).isChecked());
				} else if (p instanceof android.preference.ListPreference) {
					text.append(" = ").append(((android.preference.ListPreference) p).getValue());
				} else if (p instanceof com.quararex.input.setting.SndaSeekBarPreference) {
					text.append(" = ").append(((com.quararex.input.setting.SndaSeekBarPreference) p).getSeekbarProgress());
				}
				text.append(i == root.getPreferenceCount() - 1 ? "}" : "");
			}
		}
		return text + (outside == null ? "" : "; started " + outside);
	}

	/** Saves the screen on top, with the dialog on show over it, as a PNG. */
	private static void saveScreen(String file) throws Exception {
		idle();
		View screen = top().getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, screen.getWidth()), Math.max(1, screen.getHeight()), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		screen.draw(canvas);
		android.app.Dialog dialog = shownDialog();
		if (dialog != null) {
			View box = dialog.getWindow().getDecorView();
			canvas.drawColor(0x99000000);
			canvas.translate((screen.getWidth() - box.getWidth()) / 2f, (screen.getHeight() - box.getHeight()) / 2f);
			box.draw(canvas);
		}
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** Runs the main thread, its clock and the app's threads for up to ms of real time, until done holds. */
	public static void until(java.util.function.BooleanSupplier done, long ms) throws InterruptedException {
		for (long end = System.currentTimeMillis() + ms; !done.getAsBoolean() && System.currentTimeMillis() < end;) {
			ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
			Thread.sleep(20);
		}
		idle();
	}

	/** The device's microphone, quiet at first, and its media player, which plays every sound given it (for 1 s). */
	private static void devices() throws Exception {
		mic(null);
		org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(
				source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(1000, 0));
	}

	private static byte[] micSound = new byte[0];
	private static android.media.AudioRecord micRecord;
	private static final java.util.Map<android.media.AudioRecord, Boolean> micHeard = java.util.Collections.synchronizedMap(
			new java.util.WeakHashMap<android.media.AudioRecord, Boolean>());
	private static Thread micThread;
	private static long micStart;
	private static volatile int micRead;

	/**
	 * What the microphone hears: the sound of a WAV file (16-bit mono PCM at 16 kHz), then quiet (null: quiet
	 * only). Each recording hears it from its start, and, as from a real microphone, a chunk comes once its time
	 * has passed.
	 */
	public static void mic(String wav) throws Exception {
		micSound = new byte[0];
		if (wav != null) {
			byte[] data = Files.readAllBytes(new File(wav).toPath());
			java.nio.ByteBuffer le = java.nio.ByteBuffer.wrap(data).order(java.nio.ByteOrder.LITTLE_ENDIAN);
			if (le.getShort(22) != 1 || le.getInt(24) != 16000 || le.getShort(34) != 16) {
				throw new IllegalArgumentException(wav + " is not 16-bit mono PCM at 16 kHz");
			}
			int at = 12;
			while (!new String(data, at, 4, "US-ASCII").equals("data")) {
				at += 8 + le.getInt(at + 4);
			}
			micSound = java.util.Arrays.copyOfRange(data, at + 8, Math.min(data.length, at + 8 + le.getInt(at + 4)));
		}
		org.robolectric.shadows.ShadowAudioRecord.setSourceProvider(record -> new org.robolectric.shadows.ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] buffer, int offset, int size, boolean blocking) {
				if (micHeard.put(record, true) == null) {
					micRecord = record;
					micThread = Thread.currentThread();
					micStart = System.nanoTime();
					micRead = 0;
				}
				if (record != micRecord) {
					// an earlier recording still running hears quiet
					java.util.Arrays.fill(buffer, offset, offset + size, (byte) 0);
					java.util.concurrent.locks.LockSupport.parkNanos(size * 1000000000L / 32000);
					return size;
				}
				long wait = micStart + (micRead + size) * 1000000000L / 32000 - System.nanoTime();
				java.util.concurrent.locks.LockSupport.parkNanos(Math.max(0, wait));
				for (int i = 0; i < size; i++) {
					buffer[offset + i] = micRead + i < micSound.length ? micSound[micRead + i] : 0;
				}
				micRead += size;
				return size;
			}
		});
	}

	/** The voice dialog on show, or null. */
	public static com.quararex.voice.recognition.ui.RecognitionDialog voiceDialog() {
		for (android.app.Dialog d : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
			if (d instanceof com.quararex.voice.recognition.ui.RecognitionDialog && d.isShowing()) {
				return (com.quararex.voice.recognition.ui.RecognitionDialog) d;
			}
		}
		return null;
	}

	/**
	 * Lets the voice dialog run (15 s at most) until it is gone, its threads have ended, or its recording has heard
	 * all of the microphone's sound and goes on listening to the quiet after it.
	 */
	public static void voiceWait() throws InterruptedException {
		until(() -> {
			boolean running = false;
			for (Thread t : Thread.getAllStackTraces().keySet()) {
				running |= t.isAlive() && (t instanceof com.quararex.voice.recognition.worker.AudioRecordThread
						|| t instanceof com.quararex.voice.recognition.worker.RecognitionThread);
			}
			Thread recording = com.quararex.voice.recognition.ui.RecognitionDialog.recognizeTask;
			return voiceDialog() == null || !running || recording != null && micThread == recording && micRead >= micSound.length;
		}, 15000);
	}

	/** What the voice dialog shows: its status line, the error and the buttons ("off" when disabled); "none". */
	public static String voiceState() {
		android.app.Dialog dialog = voiceDialog();
		if (dialog == null) {
			return "none";
		}
		View root = dialog.getWindow().getDecorView();
		String text = ((android.widget.TextView) root.findViewWithTag("text")).getText().toString();
		android.widget.TextView error = (android.widget.TextView) root.findViewWithTag("error");
		text += error.getVisibility() == View.VISIBLE ? " / " + error.getText() : "";
		for (String tag : new String[] {"start_button", "try_again_button", "cancel_button"}) {
			android.widget.Button b = (android.widget.Button) root.findViewWithTag(tag);
			text += b.getVisibility() == View.VISIBLE ? " [" + b.getText() + (b.isEnabled() ? "]" : ", off]") : "";
		}
		return text;
	}

	/** Saves the input window, with the voice dialog over it when on show, as a PNG. */
	public void voiceShot(String file) throws Exception {
		View window = ime.getWindow().getWindow().getDecorView();
		idle();
		Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		window.draw(canvas);
		if (voiceDialog() != null) {
			View box = voiceDialog().getWindow().getDecorView();
			canvas.translate((window.getWidth() - box.getWidth()) / 2f, (window.getHeight() - box.getHeight()) / 2f);
			box.draw(canvas);
		}
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/**
	 * Presses the button or link that shows the text on the voice dialog on show, else on the screen on top (after
	 * the screens the app started come up); lets what it starts run.
	 */
	public static Activity button(String text) throws Exception {
		android.app.Dialog dialog = voiceDialog();
		if (dialog == null) {
			if (follow(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) == null) {
				throw new IllegalArgumentException("no voice dialog or screen shows " + text);
			}
			return click(text, false);
		}
		View view = find(dialog.getWindow().getDecorView(), text);
		if (view == null) {
			throw new IllegalArgumentException("no button " + text);
		}
		view.performClick();
		voiceWait();
		return follow(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	/**
	 * The camera sees the picture in a PNG file: the scan screen on top (once the system has made its preview's
	 * surface) gets it in each preview frame it asks for, held up to fill most of the viewfinder's square, with
	 * auto-focus answered at once; runs until that screen goes (10 s at most).
	 */
	public static Activity camera(String png) throws Exception {
		java.awt.image.BufferedImage picture = javax.imageio.ImageIO.read(new File(png));
		Activity scan = follow(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		android.view.SurfaceView preview = (android.view.SurfaceView) scan.findViewById(com.quararex.input.R.id.preview_view);
		org.robolectric.shadows.ShadowSurfaceView.FakeSurfaceHolder surface = shadowOf(preview).getFakeSurfaceHolder();
		for (android.view.SurfaceHolder.Callback callback : new ArrayList<android.view.SurfaceHolder.Callback>(surface.getCallbacks())) {
			callback.surfaceCreated(surface);
		}
		byte[] frame = new byte[0];
		Field open = field(com.mirovik.sdaccountkey.keymanage.code2x.camera.CameraManager.class, "camera");
		for (long end = System.currentTimeMillis() + 10000; top() == scan && !scan.isFinishing() && System.currentTimeMillis() < end;) {
			android.hardware.Camera camera = (android.hardware.Camera) open.get(com.mirovik.sdaccountkey.keymanage.code2x.camera.CameraManager.get());
			if (camera != null && shadowOf(camera).isPreviewing()) {
				android.hardware.Camera.Size size = camera.getParameters().getPreviewSize();
				if (frame.length != size.width * size.height * 3 / 2) {
					frame = nv21(picture, size.width, size.height);
				}
				shadowOf(camera).invokePreviewCallback(frame);
				if (shadowOf(camera).hasRequestedAutoFocus()) {
					shadowOf(camera).invokeAutoFocusCallback(true, camera);
				}
			}
			ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
			Thread.sleep(20);
		}
		return follow(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	/** A picture as an NV21 camera frame: its grey levels, fitted into 7/10 of the frame's height, on white. */
	private static byte[] nv21(java.awt.image.BufferedImage picture, int width, int height) {
		byte[] frame = new byte[width * height * 3 / 2];
		java.util.Arrays.fill(frame, (byte) 128);
		double scale = Math.min(width, height) * 0.7 / Math.max(picture.getWidth(), picture.getHeight());
		double left = (width - picture.getWidth() * scale) / 2, top = (height - picture.getHeight() * scale) / 2;
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				int px = (int) Math.floor((x - left) / scale), py = (int) Math.floor((y - top) / scale);
				int rgb = px >= 0 && py >= 0 && px < picture.getWidth() && py < picture.getHeight() ? picture.getRGB(px, py) : -1;
				frame[y * width + x] = (byte) ((299 * (rgb >> 16 & 255) + 587 * (rgb >> 8 & 255) + 114 * (rgb & 255)) / 1000);
			}
		}
		return frame;
	}

	/** Opens the launcher shortcut the app asked the launcher to install, as a tap on it would. */
	public static Activity shortcut() throws Exception {
		for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(sent.getAction())) {
				Intent launch = new Intent((Intent) sent.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT));
				launch.setComponent(launch.resolveActivity(RuntimeEnvironment.getApplication().getPackageManager()));
				return follow(launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
			}
		}
		throw new IllegalStateException("no shortcut installed");
	}

	/** The link to the PC: "connected" or "not connected", once it agrees with its notification (0.5 to 5 s). */
	public static String pc() throws Exception {
		long start = System.currentTimeMillis();
		com.quararex.input.lexicon.MqttManager link = com.quararex.input.lexicon.MqttManager.getInstance();
		until(() -> System.currentTimeMillis() - start > 500
				&& link.isConnected() == (shadowOf(notificationManager()).getNotification(326) != null), 5000);
		return link.isConnected() ? "connected" : "not connected";
	}

	/**
	 * The PC sends payload on the topic of the code the device connected with (its first character '2':
	 * disconnect; else three header characters, the first '1' for Enter after the text); waits until the field or
	 * the notifications change (5 s at most).
	 */
	public void publish(String payload) throws Exception {
		String code = (String) field(com.quararex.input.lexicon.MqttManager.class, "clientId").get(
				com.quararex.input.lexicon.MqttManager.getInstance());
		String before = text() + notifications();
		com.quararex.input.lexicon.LocalServers.publish(code, payload);
		until(() -> !before.equals(text() + notifications()), 5000);
	}

	/** Types the text into the field with that id name in the dialog on show. */
	public static void type(String name, String text) {
		((EditText) view(shownDialog().getWindow().getDecorView(), name)).setText(text);
		idle();
	}

	/**
	 * Clicks, in the dialog on show, the button with that text, else the view with that text or id name (a link, a
	 * check box); waits for the work it starts (threads, tasks, their replies), prints a toast that shows, and follows
	 * the screens it starts; returns the one on top.
	 */
	public static Activity push(String name) throws Exception {
		android.app.Dialog shown = shownDialog();
		View view = null;
		for (int which = -3; which <= -1; which++) {
			android.widget.Button b = ((android.app.AlertDialog) shown).getButton(which);
			view = b != null && b.isShown() && name.equals(b.getText().toString()) ? b : view;
		}
		view = view != null ? view : view(shown.getWindow().getDecorView(), name);
		if (view == null) {
			throw new IllegalArgumentException("no button " + name);
		}
		java.util.Set<Thread> seen = new java.util.HashSet<Thread>(Thread.getAllStackTraces().keySet());
		int toasts = org.robolectric.shadows.ShadowToast.shownToastCount();
		view.performClick();
		for (boolean more = true; more;) {
			settle();
			more = false;
			for (Thread thread : Thread.getAllStackTraces().keySet()) {
				if (seen.add(thread) && thread.getName().startsWith("Thread-")) {
					thread.join(10000);
					more = true;
				}
			}
		}
		// a check box shows its new state at once (no state animation runs here)
		view.jumpDrawablesToCurrentState();
		if (org.robolectric.shadows.ShadowToast.shownToastCount() > toasts) {
			System.out.println("  toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		}
		return follow(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	/** The last text message "sent" (logged under the tag SMS); its 6-digit code is typed into the field named. */
	public static String sms(String name) {
		List<org.robolectric.shadows.ShadowLog.LogItem> sent = org.robolectric.shadows.ShadowLog.getLogsForTag("SMS");
		String text = sent.get(sent.size() - 1).msg;
		type(name, text.replaceFirst(".*(\\d{6})\\D*$", "$1"));
		return text;
	}

	/** Gives the device the phone number (line 1) that the SIM card reports; "none" takes it away. */
	public static void phone(String number) {
		android.telephony.TelephonyManager tm = (android.telephony.TelephonyManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setLine1Number(number.equals("none") ? null : number);
	}

	/** Presses the last key while the modifier keys before it (SHIFT, ALT, CTRL) are held. */
	public void chord(String... names) {
		int meta = 0;
		for (int i = 0; i < names.length - 1; i++) {
			meta |= names[i].equals("SHIFT") ? KeyEvent.META_SHIFT_ON | KeyEvent.META_SHIFT_LEFT_ON
					: names[i].equals("ALT") ? KeyEvent.META_ALT_ON | KeyEvent.META_ALT_LEFT_ON : KeyEvent.META_CTRL_ON;
		}
		int code = KeyEvent.keyCodeFromString("KEYCODE_" + names[names.length - 1]);
		key(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, code, 0, meta));
		key(new KeyEvent(0, 0, KeyEvent.ACTION_UP, code, 0, meta));
	}

	/** Turns the screen to "land" or "port" and tells the IME, as the system does on a configuration change. */
	public void rotate(String orientation) {
		RuntimeEnvironment.setQualifiers("+" + orientation);
		ime.onConfigurationChanged(ime.getResources().getConfiguration());
		idle();
	}

	/**
	 * Tells the IME of each change of the field's selection once the change is done, as the system's input-method
	 * manager does (onUpdateSelection, with the composing span).
	 */
	private void watchSelection(final InputConnection connection) {
		final EditText view = field;
		final int[] last = {view.getSelectionStart(), view.getSelectionEnd()};
		view.getText().setSpan(new android.text.SpanWatcher() {
			boolean posted;

			public void onSpanAdded(android.text.Spannable text, Object what, int start, int end) {
			}

			public void onSpanRemoved(android.text.Spannable text, Object what, int start, int end) {
			}

			public void onSpanChanged(android.text.Spannable text, Object what, int os, int oe, int ns, int ne) {
				if (what != android.text.Selection.SELECTION_END || posted) {
					return;
				}
				posted = true;
				view.post(() -> {
					posted = false;
					int start = view.getSelectionStart(), end = view.getSelectionEnd();
					if (field == view && (start != last[0] || end != last[1])) {
						ime.onUpdateSelection(last[0], last[1], start, end,
								android.view.inputmethod.BaseInputConnection.getComposingSpanStart(view.getText()),
								android.view.inputmethod.BaseInputConnection.getComposingSpanEnd(view.getText()));
						last[0] = start;
						last[1] = end;
					}
				});
			}
		}, 0, view.getText().length(), android.text.Spanned.SPAN_INCLUSIVE_INCLUSIVE);
	}

	/** The app's singletons that hold the engine's binding and the server timers start anew, as in a new process. */
	private static void newProcess() throws Exception {
		field(com.quararex.input.DecodingInfo.class, "instance").set(null, null);
		field(com.quararex.input.lexicon.UpdateManager.class, "instance").set(null, null);
	}

	public String text() {
		return field.getText().toString();
	}

	public List<String> candidates() {
		List<String> list = new ArrayList<String>();
		com.quararex.input.candidate.CandidateList all = ime.getImeCore().getCandidates();
		for (int i = 0; i < all.getCount(); i++) {
			list.add(String.valueOf(all.getCandidate(i)));
		}
		return list;
	}

	/** Saves what is on screen in the input window as a PNG. */
	public void shot(String file) throws Exception {
		if (!screens.isEmpty()) {
			saveScreen(file);
			return;
		}
		save(ime.getWindow().getWindow().getDecorView(), file);
	}

	public static void save(View view, String file) throws Exception {
		idle();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
				Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
