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
		IBinder binder = Robolectric.buildService(IMEService.class).create().get().onBind(new Intent());
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(RuntimeEnvironment.getApplication(), IMEService.class), binder);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		ime = Robolectric.buildService(SndaInput.class).create().get();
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
		InputConnection connection = field.onCreateInputConnection(info);
		Method start = InputMethodService.class.getDeclaredMethod("doStartInput", InputConnection.class,
				EditorInfo.class, boolean.class);
		start.setAccessible(true);
		start.invoke(ime, connection, info, false);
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
		}
		if (xy.length == 2) {
			MotionEvent up = MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, xy[0], xy[1], 0);
			view.dispatchTouchEvent(up);
			up.recycle();
			idle();
		}
	}

	/** Taps the soft key whose label (or hint, for function keys) is the given text, through the input window. */
	public void tap(String label) {
		SoftKeyboardView view = ime.getSkbContainer().getKeyboardView();
		for (Object item : view.getActiveLayout().getKeys()) {
			Key key = (Key) item;
			if (label.equals(key.getLabel()) || label.equals(key.getHint())) {
				int[] at = new int[2];
				view.getLocationInWindow(at);
				touch(ime.getWindow().getWindow().getDecorView(), at[0] + (key.left + key.right) / 2f,
						at[1] + (key.top + key.bottom) / 2f);
				return;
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
		Activity last = null;
		while (intent != null && intent.getComponent() != null) {
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			last = Robolectric.buildActivity(type, intent).setup().get();
			idle();
			intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		return last;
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
