/*
 * Holds one set of speech-recognizer settings, which ConfigParser fills through the setters and
 * callers read back through the getters, plus static helpers for the app's private files
 * directory. The native-library helpers copy a bundled asset into that directory under a .so name
 * and load it with System.load. loadAsrLib also records the library version in SharedPreferences,
 * so a later call reuses the copy only while that version still matches. prepareAudioFile copies
 * an audio asset the same way but loads nothing.
 */
package com.quararex.speech;

import android.content.Context;
import android.content.SharedPreferences;

import com.quararex.version.Version;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 *
 * 配置类
 *
 *
 */
public final class AsrConfig {
	/**
	 * No default; stays null until ConfigParser.parseCredentials finds a non-empty appid entry.
	 */
	private String appId;
	private String user = "123";
	private String password = "";

	/**
	 * 是否保存录音，默认是”no”
	 */
	private String saving = "no";
	/**
	 * 录音文件形式，默认为pcm
	 */
	private String format = "pcm";
	/**
	 * 录音保存路径, 默认是"/sdcard/snda_speech/"
	 */
	private String filePath = "/sdcard/snda_speech/";
	/**
	 * 录音采样率, 默认是16000
	 */
	private int samplingRate = 16000;
	/**
	 * 是否开启端点检测， 默认是开启的
	 */
	private int speechDetection = 1;
	/**
	 * 端点检测超时时间, 默认是2000
	 */
	private int detectionTimeout = 2000;
	/**
	 * 语音最大长度, 默认是120
	 */
	private int maxSpeechLength = 120;
	/**
	 * 结果格式，默认是0
	 */
	private int resultFormat = 0;
	/**
	 * 结果返回的超时时间
	 */
	private int waitingResultTimeout = 30;
	/**
	 * 连接超时
	 */
	private int connectTimeout = 3;
	/**
	 * 数据传输超时时间
	 */
	private int dataTransTimeout = 5;

	/**
	 * extra and port have getters but no setters, so every instance reports an empty string and
	 * 80.
	 */
	private String extra = "";

	private short port = 80;

	/**
	 * The password is the only value the constructor takes, and ConfigParser never overwrites it.
	 */
	public AsrConfig(String password) {
		this.password = password;
	}

	/**
	 * Writes under key "version" in the private "AsrLib.Version" preferences; commit is
	 * synchronous, so isLibraryUpToDate sees the value as soon as this returns.
	 */
	public static void saveVersion(Context context, String version) {
		SharedPreferences settings = context.getSharedPreferences(
				"AsrLib.Version", Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = settings.edit();
		edit.putString("version", version);
		edit.commit();
	}

	/**
	 * Copies in 2048-byte chunks, writing only the count actually read, until read returns -1,
	 * then closes both streams, so callers must not reuse them.
	 */
	private static void copyStream(InputStream inStream, OutputStream outStream)
			throws IOException {
		byte[] buffer = new byte[2048];
		int count = inStream.read(buffer);
		while (count != -1) {
			outStream.write(buffer, 0, count);
			count = inStream.read(buffer);
		}
		inStream.close();
		outStream.close();
	}

	public static boolean isLibraryUpToDate(Context context) {
		SharedPreferences settings = context.getSharedPreferences(
				"AsrLib.Version", Context.MODE_PRIVATE);
		// The empty default means a version that was never saved never matches, so the first
		// loadAsrLib run always copies the asset.
		String version = settings.getString("version", "");
		return version.equals(Version.getVersion());
	}

	public static boolean hasLocalFile(String fileName, Context context) {
		String path = context.getFilesDir().getAbsolutePath();
		// getAbsolutePath gives no trailing slash, so one is added before the name; the loaders
		// below repeat this step.
		if (!path.endsWith("/")) {
			path += "/";
		}
		path += fileName;
		File file = new File(path);
		return file.exists();
	}

	/**
	 * Keeps a copy whose saved version equals Version.getVersion() and returns without loading it.
	 * Otherwise it deletes any old copy, copies libasrclient.jet from assets to libasrclient.so,
	 * loads it and saves the version.
	 */
	public static void loadAsrLib(Context context) {
		String path = context.getFilesDir().getAbsolutePath();
		if (!path.endsWith("/")) {
			path += "/";
		}
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		path += "libasrclient.so";
		if (new File(path).exists()) {
			if (isLibraryUpToDate(context)) {
				return;
			} else {
				System.out.println("delete old asr lib...");
				new File(path).delete();
			}
		}
		try {
			// openFileOutput writes into getFilesDir, the same directory as path, so the file made
			// here is the one the copy fills.
			new File(path).createNewFile();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		try {
			InputStream is = context.getAssets().open("libasrclient.jet");
			OutputStream output = context.openFileOutput(
					"libasrclient.so", Context.MODE_PRIVATE);
			copyStream(is, output);
			// Loads only after copyStream has finished writing and closed the output. The version
			// is saved only once the copy has loaded.
			System.load(path);
			saveVersion(context, Version.getVersion());
		} catch (FileNotFoundException e) {
			// No asset: the empty file made above must not stay, or a later load fails on it.
			new File(path).delete();
			e.printStackTrace();
		} catch (IOException e) {
			// Other I/O failures are only logged and leave the version unsaved; errors thrown by
			// System.load are not Exceptions and pass out of this method.
			e.printStackTrace();
		}
	}
	
	/**
	 * Loads fileName from the files directory as it is; nothing is copied, so the file must
	 * already be there.
	 */
	public static void loadLibrary(Context context, String fileName) {
		String path = context.getFilesDir().getAbsolutePath();
		if (!path.endsWith("/")) {
			path += "/";
		}
		path += fileName;
		System.load(path);
	}
	
	/**
	 * Unlike loadAsrLib there is no version check: the asset is copied and loaded only when
	 * libamrencode.so is absent, and an existing file is left as it is and not loaded here.
	 */
	public static void loadAmrLib(Context context) {
		String path = context.getFilesDir().getAbsolutePath();
		if (!path.endsWith("/")) {
			path += "/";
		}
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		path += "libamrencode.so";
		if (!new File(path).exists()) {
			try {
				new File(path).createNewFile();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			try {
				InputStream is = context.getAssets().open("libamrencode.jet");
				OutputStream output = context.openFileOutput(
						"libamrencode.so", Context.MODE_PRIVATE);
				copyStream(is, output);
				System.load(path);
			} catch (FileNotFoundException e) {
				new File(path).delete();
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Makes sure name + ".ogg" exists in the files directory by copying the asset name + ".jet";
	 * for example "sound_start" reads sound_start.jet and writes sound_start.ogg. If the .ogg
	 * already exists, it returns at once.
	 */
	public static void prepareAudioFile(Context context, String name) {
		String path = context.getFilesDir().getAbsolutePath();
		if (!path.endsWith("/")) {
			path += "/";
		}
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}

		String fileName = name + ".ogg";
		if (hasLocalFile(fileName, context)) {
			return;
		}
		fileName = name + ".jet";
		path += name + ".ogg";
		if (new File(path).exists()) {
			new File(path).delete();
		}
		try {
			new File(path).createNewFile();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		try {
			InputStream is = context.getAssets().open(fileName);
			OutputStream output = context.openFileOutput(name + ".ogg",
					Context.MODE_PRIVATE);
			copyStream(is, output);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public final String getPassword() {
		return password;
	}

	/**
	 * Takes an int, unlike the String-parsing setters below; ConfigParser parses the value before
	 * calling.
	 */
	public final void setWaitingResultTimeout(int waitingResultTimeout) {
		this.waitingResultTimeout = waitingResultTimeout;
	}

	public final void setAppId(String appId) {
		this.appId = appId;
	}

	public final String getAppId() {
		return appId;
	}

	public final void setConnectTimeout(int connectTimeout) {
		this.connectTimeout = connectTimeout;
	}

	public final void setUser(String user) {
		this.user = user;
	}

	public final String getUser() {
		return user;
	}

	public final void setDataTransTimeout(int dataTransTimeout) {
		this.dataTransTimeout = dataTransTimeout;
	}

	public final void setSaving(String saving) {
		this.saving = saving;
	}

	public final String getSaving() {
		return saving;
	}

	public final void setFormat(String format) {
		this.format = format;
	}

	public final String getFormat() {
		return format;
	}

	public final void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public final String getFilePath() {
		return filePath;
	}

	public final void setSamplingRate(String samplingRate) {
		// Integer.valueOf throws NumberFormatException on non-numeric text; ConfigParser checks
		// isDigitsOnly before calling these String setters.
		this.samplingRate = Integer.valueOf(samplingRate);
	}

	public final int getSamplingRate() {
		return samplingRate;
	}

	public final void setSpeechDetection(String speechDetection) {
		this.speechDetection = Integer.valueOf(speechDetection);
	}

	public final int getSpeechDetection() {
		return speechDetection;
	}

	public final void setDetectionTimeout(String detectionTimeout) {
		this.detectionTimeout = Integer.valueOf(detectionTimeout);
	}

	public final int getDetectionTimeout() {
		return detectionTimeout;
	}

	public final void setMaxSpeechLength(String maxSpeechLength) {
		this.maxSpeechLength = Integer.valueOf(maxSpeechLength);
	}

	public final int getMaxSpeechLength() {
		return maxSpeechLength;
	}

	public final void setResultFormat(String resultFormat) {
		this.resultFormat = Integer.valueOf(resultFormat);
	}

	public final int getResultFormat() {
		return resultFormat;
	}

	public final String getExtra() {
		return extra;
	}

	public final short getPort() {
		return port;
	}

	public final int getWaitingResultTimeout() {
		return waitingResultTimeout;
	}

	public final int getConnectTimeout() {
		return connectTimeout;
	}

	public final int getDataTransTimeout() {
		return dataTransTimeout;
	}

}
