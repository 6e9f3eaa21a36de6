/*
 * Holds one shared decoding session between the input method and a remote engine service, which
 * `getInstance` binds through `ImeServiceConnection`. Input is recorded first with `setInputChar`
 * or `setTracePoints`, and `decodeChosenCandidate` sends it to the service. Most operations clear
 * both candidate lists, call one service method that returns a candidate count, and pass that
 * count to `updateSearchInfo`. `updateSearchInfo` commits text, stores the counts and decoded
 * text, prefetches page 0 and asks the input method to show candidates. The lists fetch further
 * pages through `EngineCandidateSource` and `SpellingCandidateSource`, which read `service` from
 * this object. `service` stays null until binding completes, and `setInputMethod` must be called
 * before any method that touches `inputMethod`.
 */
package com.quararex.input;

import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;

import com.quararex.input.candidate.CandidateList;
import com.quararex.input.candidate.CandidateLoader;
import com.quararex.input.log.Logger;
import com.quararex.input.setting.SettingStore;
import com.quararex.input.trace.TraceKey;
import com.quararex.input.trace.TracePoint;

import java.util.ArrayList;
import java.util.List;

/**
 * 解码信息
 */
public class DecodingInfo {
	/** 以键盘事件形式输入的字符 */
	private char inputChar;
	/** 输入键盘的模式 */
	private int inputMode;
	/** 解码字符串 */
	private String inputString;
	/** 解码的按键 */
	private char inputKey;
	/** 解码的轨迹点 */
	private TracePoint[] tracePoints;
	/** 解码服务 */
	public IImeService service;
	/** input method */
	SndaInput inputMethod;
	/** 解码正常结果 */
	private CandidateList candidateList;
	/** 解码拼写候选 */
	private CandidateList spellingList;
	/** 拼写源 */
	public CandidateLoader spellingSource;
	/**
	 * Page loader wired to `candidateList` by the constructor; it reads completions from
	 * `service`.
	 */
	public CandidateLoader engineSource;
	/**
	 * Null until `reset()` or `updateSearchInfo` assigns it; `getDecodedLength` dereferences it
	 * directly.
	 */
	private String decodedText;
	/**
	 * Decoded text length, shortened by the uncommitted search part; see `updateSearchInfo` for
	 * the arithmetic.
	 */
	private int decodedLength;
	
	/**
	 * Created at most once per instance in `getInstance` and unbound in `release`.
	 */
	private ImeServiceConnection connection;
	
	/**
	 * Single shared instance; `release` clears it so the next `getInstance` builds and binds a new
	 * one.
	 */
	private static DecodingInfo instance;
	
	/**
	 * Each list gets its own loader, so page requests on either list call back into this object's
	 * `service`.
	 */
	private DecodingInfo() {
		engineSource = new EngineCandidateSource(this);
		spellingSource = new SpellingCandidateSource(this);
		candidateList = new CandidateList();
		candidateList.setLoadListener(this.engineSource);
		spellingList = new CandidateList();
		spellingList.setLoadListener(this.spellingSource);
	}
	
	/**
	 * Binding is asynchronous, so the returned instance may still have a null `service` right
	 * after the first call; later calls return the same instance without binding again.
	 */
	public static DecodingInfo getInstance(Context context) {
		if (instance == null) {
			instance = new DecodingInfo();
			if (instance.service == null) {
				Intent intent = new Intent(context, IMEService.class);
				if (instance.connection == null) {
					instance.connection = new ImeServiceConnection(instance);
				}
				context.bindService(intent, instance.connection,
						Context.BIND_AUTO_CREATE);
			}
		}
		return instance;
	}
	
	/**
	 * After this, any reference still held to the old instance keeps its last `service` value, but
	 * the connection is gone.
	 */
	public static void release(Context context) {
		if (instance != null) {
			if (instance.connection != null) {
				context.unbindService(instance.connection);
			}
			instance = null;
		}
	}

	// for english mohu and space
	private void updateSearchInfo(int index, int repeatedCount) {
		// `index` is the candidate count returned by the service; a negative value is clamped to 0
		// and skips committing, refreshing and `showCandidates` entirely.
		candidateList.totalCount = index;
		if (candidateList.totalCount < 0) {
			candidateList.totalCount = 0;
		} else {
			try {
				String delStr = service.getPrecedingText();
				String committedStr = service.getCommitted();
				Logger.debug("delStr and committedStr -- " + delStr + " -- "
						+ committedStr);
				// Auto-space applies only when all four English/setting/auto-space/text-mode
				// conditions hold; otherwise the committed text goes out unchanged.
				if (inputMethod.getImeState().isEnglishItem()
						&& inputMethod.getImeState().isSettingEnabled()
						&& SettingStore.isAddSpaceEnabled()
						&& inputMethod.getImeState().isTextMode()) {
					// append a space automatically
					if (committedStr != null && committedStr.length() > 0) {
						// No space is appended when the first character is above 255 (e.g. a CJK
						// character) or the whole text is a single "@" or "."; e.g. "hello"
						// becomes "hello " but "@" stays "@".
						if (committedStr.charAt(0) > 255
								|| (committedStr.length() == 1 && (committedStr
										.charAt(0) == '@' || committedStr
										.charAt(0) == '.'))) {
							inputMethod.commitResultText(delStr, committedStr,
									true);
						} else {
							inputMethod.commitResultText(delStr, committedStr
									+ " ", true);
						}
					}
				} else {
					inputMethod.commitResultText(delStr, committedStr, true);
				}
				// A trailing "." or "@" replaces the count with the service's association count
				// for that symbol, e.g. committed "a@" yields `associate("@")`.
				if (committedStr != null && committedStr.length() > 0) {
					if (committedStr.charAt(committedStr.length() - 1) == '.') {
						candidateList.totalCount = service.associate(".");
					} else if (committedStr
							.charAt(committedStr.length() - 1) == '@') {
						candidateList.totalCount = service.associate("@");
					}
				}
				spellingList.totalCount = service.getCandidateSpellingNum();
				int committedLength = service.getFlagsOf(4);
				int searchLength = service.getFlagsOf(2);
				decodedText = service.getDecodedText();
				// With committed length 2, search length 6 and decoded text of length 10,
				// `decodedLength` becomes 10 - (6 - 2) = 6; with committed length 0 it stays 10.
				decodedLength = decodedText.length();
				if (committedLength > 0) {
					decodedLength = decodedLength
							- (searchLength - committedLength);
				}
			} catch (RemoteException e) {
				Logger.error("DecodingInfo -- updateDecInfoForSearch: "
						+ e.toString());
			} catch (Exception e) {
				Logger.error("DecodingInfo -- updateDecInfoForSearch: "
						+ e.toString());
				candidateList.totalCount = 0;
				spellingList.totalCount = 0;
				decodedText = "";
			}
			// Page 0 is requested only for non-empty lists, which triggers the loaders' service
			// calls.
			if (candidateList.totalCount > 0 ) {
				candidateList.canLoadPage(0);
			}
			if (spellingList.totalCount > 0) {
				spellingList.canLoadPage(0);
			}
			// Runs even after either exception, so the view is refreshed with whatever counts
			// remain.
			inputMethod.showCandidates(repeatedCount);
		}
	}

	/**
	 * Uses query 0 with type 2, the same call as `getStateValue(0)`; returns 0 when the remote
	 * call fails.
	 */
	private int queryInputState() {
		int state = 0;
		try {
			state = service.getStateFlags(0, 2);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return state;
	}

	/**
	 * 重置解码信息
	 */
	public final void reset() {
		// Clears local state even when the service is unbound; only the remote reset is skipped in
		// that case.
		decodedText = "";
		decodedLength = 0;
		if (candidateList != null) {
			candidateList.reset();
		}
		if (spellingList != null) {
			spellingList.reset();
		}
		try {
			if (service != null) {
				service.resetService();
			}
		} catch (RemoteException e) {
			Logger.error("DecodingInfo -- reset: " + e.toString());
		}
	}

	/**
	 * 设置输入的键盘事件字符
	 */
	public final void setInputChar(char ch, int mode) {
		// Clearing the string, key and trace points makes `decodeChosenCandidate` take the
		// character branch.
		inputChar = ch;
		inputMode = mode;
		inputString = null;
		inputKey = 0;
		tracePoints = null;
	}

	/**
	 * 设置轨迹输入的点
	 */
	public final void setTracePoints(char key, List points) {
		// `inputChar` is zeroed so `decodeChosenCandidate` reaches the trace branch; every list
		// element must be a `TracePoint` or the cast throws.
		inputChar = 0;
		inputMode = 1;
		inputString = null;
		inputKey = key;
		tracePoints = new TracePoint[points.size()];
		for (int i = 0; i < points.size(); i++) {
			tracePoints[i] = (TracePoint) points.get(i);
		}
	}

	/**
	 * Does nothing while the service is unbound; otherwise pushes the mode and then each option
	 * derived from the current settings.
	 */
	public final void setInputType(int type) {
		if (service != null) {
			try {
				service.setMode(type);
				//模糊音开关
				if (!SettingStore.isMohuSwitch()) {
					service.setOption(IMEService.PARAMETER_FUZZYPINYIN, IMEService.FUZZY_NONE);
				} else {
					service.setOption(IMEService.PARAMETER_FUZZYPINYIN, SettingStore.getMohuItems());
				}
				//逗号句号引擎分句是否开启
				int wordingFlag = IMEService.CORRECTION_COMMON;
				if (inputMethod.getImeState().isSymbolStyleOne()) {
					wordingFlag = 225536;
					service.setOption(IMEService.PARAMETER_SPELLING_COMPLETION, 1);
				} else {
					service.setOption(IMEService.PARAMETER_SPELLING_COMPLETION, 0);
				}
				service.setOption(IMEService.PARAMETER_SPELLING_CORRECTION, wordingFlag);
				if (SettingStore.isSkbCorrect()) {
					service.setOption(IMEService.PARAMETER_QWERTY_CORRECTION, 1);
				} else {
					service.setOption(IMEService.PARAMETER_QWERTY_CORRECTION, 0);
				}
				
				// Output type 1 and 2 select their own pinyin modes; every other value falls back
				// to the CHS mode.
				if(SettingStore.getChnOutputType() == 1) {
					service.setOption(IMEService.PARAMETER_PINYIN_MODE, IMEService.PINYIN_MODE_CHT);
				} else if(SettingStore.getChnOutputType() == 2) {
					service.setOption(IMEService.PARAMETER_PINYIN_MODE, IMEService.PINYIN_MODE_MARS);
				} else {
					service.setOption(IMEService.PARAMETER_PINYIN_MODE, IMEService.PINYIN_MODE_CHS);
				}
			} catch (RemoteException e) {
				Logger.error("setInputType -- Exception");
			}
		}

	}

	/**
	 * 选择解码候选
	 */
	public final void removeWord(int index, int repeatedCount) {
		// A negative index is logged and ignored; otherwise the count the service returns after
		// removal drives the refresh.
		if (index < 0) {
			Logger.error("chooseCandidates index < 0");
			return;
		}
		try {
			candidateList.reset();
			spellingList.reset();
			int ret = service.removeWord(index);
			updateSearchInfo(ret, repeatedCount);
		} catch (RemoteException e) {
			Logger.error("DecodingInfo -- chooseCandidates: " + e.toString());
		}
	}

	// 输入轨迹信息setTraceKeys
	public final void setTraceKeys(int x, int y, int duration, List keys,
			byte keyState) {
		// Copies the list into an array for the remote call; each element must be a `TraceKey`.
		try {
			TraceKey[] traces = new TraceKey[keys.size()];
			for (int i = 0; i < keys.size(); i++) {
				traces[i] = (TraceKey) keys.get(i);
			}
			service.setTraceKeys(x, y, duration, traces, keyState);
		} catch (RemoteException e) {
			Logger.error("setInputType -- Exception");
		}
	}

	public final void setInputMethod(SndaInput inputMethod) {
		this.inputMethod = inputMethod;
	}

	/**
	 * The text replaces the composing text first; the association query then sends it with a
	 * trailing '\0', and a remote failure falls back to a count of 0.
	 */
	public final void chooseText(String text, String extra) {
		inputMethod.replaceText(text, extra);
		if (candidateList != null) {
			candidateList.reset();
		}
		if (spellingList != null) {
			spellingList.reset();
		}
		int index;
		try {
			index = service.associate(text + '\0');
		} catch (RemoteException e) {
			e.printStackTrace();
			index = 0;
		}
		updateSearchInfo(index, 0);
	}

	public final void applyResults(ArrayList results, String text) {
		// In state 2 the session is reset before applying the results; a null or empty list just
		// resets and refreshes with count 0.
		if (getImeState() == 2) {
			reset();
		}
		int index;
		if (results != null && results.size() > 0) {
			inputMethod.getRecognitionContainer().setCandidates(results);
			// The first result is committed and the whole list goes to the recognition container,
			// while association uses the separate `text` argument.
			inputMethod.replaceText(((CharSequence) results.get(0)).toString(), null);
			if (candidateList != null) {
				candidateList.reset();
			}
			if (spellingList != null) {
				spellingList.reset();
			}
			try {
				index = service.associate(text + '\0');
			} catch (RemoteException e) {
				e.printStackTrace();
				index = 0;
			}
		} else {
			reset();
			index = 0;
		}
		updateSearchInfo(index, 0);
	}

	public final String getDecodedText() {
		return decodedText;
	}

	/**
	 * 重新解码
	 */
	public final void redecode() {
		// Recomputes the candidate count for the input method's current mode without sending new
		// input.
		candidateList.reset();
		spellingList.reset();
		try {
			int index = service.getDecodedCount(inputMethod.getCurrentMode());
			updateSearchInfo(index, 0);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 切换到拼写
	 */
	public final void setSpellingMode(int type) {
		// Types 0 to 3 select a Latin case option; any other type leaves the option unchanged but
		// still re-decodes, and a remote failure refreshes with count 0.
		int index = 0;
		if (candidateList != null) {
			candidateList.reset();
		}
		if (spellingList != null) {
			spellingList.reset();
		}
		try {
			switch (type) {
			case 0:
				service.setOption(IMEService.PARAMETER_CONVERTER_LATIN_CASE, IMEService.LATINCASE_DEFAULT);
				break;
			case 1:
				service.setOption(IMEService.PARAMETER_CONVERTER_LATIN_CASE, IMEService.LATINCASE_LOWER);
				break;
			case 2:
				service.setOption(IMEService.PARAMETER_CONVERTER_LATIN_CASE, IMEService.LATINCASE_CAPITALIZE);
				break;
			case 3:
				service.setOption(IMEService.PARAMETER_CONVERTER_LATIN_CASE, IMEService.LATINCASE_UPPER);
				break;
			}
			index = service.getDecodedCount(inputMethod.getCurrentMode());
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		updateSearchInfo(index, 0);
	}

	/**
	 * Remote failures are swallowed here without a refresh, so the lists stay empty after the
	 * resets.
	 */
	public final void chooseSpelling(int index) {
		if (index < 0) {
			Logger.error("chooseSpelling index < 0");
			return;
		}
		try {
			candidateList.reset();
			spellingList.reset();
			updateSearchInfo(service.selectSpelling(index), 0);
		} catch (RemoteException e) {
		}
	}
	
	public final boolean isSmartInputOff() {
		return !inputMethod.getImeState().isHandwritingShown();
	}

	/**
	 * Returns the adjusted `decodedLength`, not the raw decoded text length that
	 * `getDecodedLength` reports.
	 */
	public final int getCommittedLength() {
		return decodedLength;
	}

	/**
	 * Type 1 variant of the state query; returns 0 if the remote call fails.
	 */
	public final int getStateFlags(int query) {
		int state = 0;
		try {
			state = service.getStateFlags(query, 1);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return state;
	}

	/**
	 * 获取正常候选
	 */
	public final CandidateList getCandidates() {
		return candidateList;
	}

	/**
	 * Tests bit value 2 of the type 1 state, e.g. 6 gives true and 4 gives false.
	 */
	public final boolean hasStateFlag(int flag) {
		return (getStateFlags(flag) & 2) != 0;
	}

	/**
	 * 获取状态值
	 */
	public final int getStateValue(int type) {
		// Same query as `queryInputState` but with a caller-chosen first argument.
		int state = 0;
		try {
			state = service.getStateFlags(type, 2);
		} catch (RemoteException e) {
			e.printStackTrace();
		}
		return state;
	}

	/**
	 * 获取拼写候选
	 */
	public final CandidateList getSpellingCandidates() {
		return spellingList;
	}

	// 解码或者重新解码
	public final void decodeChosenCandidate() {
		// Input kinds are tried in order: character, then string, then trace points; only one is
		// normally set, because each setter clears the others.
		candidateList.reset();
		spellingList.reset();
		int ret = 0;
		try {
			if (inputChar != 0) {
				// "." and "@" are committed at once and answered with association candidates
				// instead of being decoded.
				if (inputChar == '.') {
					inputMethod.commitText(".", true);
					ret = service.associate(".");
				} else if (inputChar == '@') {
					inputMethod.commitText("@", true);
					ret = service.associate("@");
				} else {
					// The key state packs `inputMode` into the upper 16 bits and a caps flag into
					// bit 0, e.g. mode 1 with caps on gives 0x10001.
					ret = service.decodeChar(inputChar, inputMode << 16
							| (inputMethod.getImeState().getCapsMode() <= 0 ? 0
									: 1));
				}
			} else if (inputString != null) {
				ret = service.decodeString(inputString);
			} else if (tracePoints != null) {
				// When allowed, the highlighted candidate is chosen and committed before the new
				// trace is decoded; English gets a trailing space and Chinese does not.
				if (inputMethod.getImeState().isInputModeAllowed()) {
					int position = inputMethod.getCandidatesContainer().getCurrentCandidateIndex();
					if (position >= 0) {
						service.chooseCandidateWithSpace(position, 0);

						String searchText = service.getCommitted();
						if (searchText != null && searchText.length() > 0) {
							if (inputMethod.getImeState().isEnglishItem()) {
								inputMethod.commitResultText("", searchText
										+ " ", true);
							} else if (inputMethod.getImeState()
									.isChineseItem()) {
								inputMethod.commitResultText("", searchText,
										true);
							}
						}
					}
					// The keyboard view and default mode are restored even when no candidate was
					// highlighted.
					inputMethod.getSkbContainer().resetMajorView();
					inputMethod.restoreDefaultMode();
				}
				ret = service.decodeTrace(inputKey, tracePoints,
						tracePoints.length, inputMethod.getImeState()
								.getCapsMode());
			} else {
				Logger.error("DecodingInfo chooseDecodingCandidate-- invalid input type!");
				ret = 0;
			}
		} catch (RemoteException e) {
			Logger.error("DecodingInfo decode RemoteException -- " + e.toString());
		}
		// Runs after a remote failure too, so the views refresh with a count of 0.
		updateSearchInfo(ret, 0);
	}

	/**
	 * Makes no service call; the given value is used directly as the new candidate count.
	 */
	public final void selectCandidate(int index) {
		candidateList.reset();
		spellingList.reset();
		updateSearchInfo(index, 0);
	}

	public final void chooseCandidateWithSpace(int index, int repeatedCount) {
		if (index < 0) {
			Logger.error("chooseCandidates index < 0");
			return;
		}
		try {
			// In state 2 with English input and auto-space off, a space is committed before the
			// choice unless the character before the cursor is "." or "@".
			if (getImeState() == 2
					&& inputMethod.getImeState().isEnglishItem()
					&& !SettingStore.isAddSpaceEnabled()
					&& !inputMethod.getCurrentInputConnection()
							.getTextBeforeCursor(1, 0).equals(".")
					&& !inputMethod.getCurrentInputConnection()
							.getTextBeforeCursor(1, 0).equals("@")) {
				inputMethod.commitResultText("", " ", false);
			}
			candidateList.reset();
			spellingList.reset();
			// A full-screen handwriting panel has its own recognition list, which is cleared so it
			// does not outlive the choice.
			if (inputMethod.getImeState().isHandwritingFullShown()) {
				inputMethod.getRecognitionContainer().clearCandidates();
			}
			int ret = service.chooseCandidateWithSpace(index, repeatedCount);
			updateSearchInfo(ret, 0);
		} catch (RemoteException e) {
			Logger.error("DecodingInfo -- chooseCandidates: " + e.toString());
		}
	}

	/**
	 * Raw length of the decoded text; unlike `getCommittedLength` it has no adjustment.
	 */
	public final int getDecodedLength() {
		return decodedText.length();
	}

	/**
	 * Flag type 3 from the service; 0 when the remote call fails.
	 */
	public final int getSpecialCount() {
		int count = 0;
		try {
			count = service.getFlagsOf(3);
		} catch (RemoteException e) {
		}
		return count;
	}

	/**
	 * Flag type 5 from the service; 0 when the remote call fails.
	 */
	public final int getEnglishCount() {
		int count = 0;
		try {
			count = service.getFlagsOf(5);
		} catch (RemoteException e) {
		}
		return count;
	}

	/**
	 * 获得当前的输入状态，状态是输入法某些情况下的判断条件，不能和 {@link #getInputState()} 混淆
	 */
	public final int getImeState() {
		// State 1 when decoded text exists, or when candidates exist and the type 0/1 state flags
		// equal 64; state 2 when only candidates or recognition candidates exist; otherwise 0.
		// Non-empty decoded text short-circuits, so the service is not queried in that case.
		int imeState = 0;
		try {
			if ((decodedText != null && decodedText.length() >0)
					|| (candidateList != null
							&& candidateList.getCount() > 0 && service.getStateFlags(0,
							1) == 64)) {
				imeState = 1;
			} else if (candidateList != null && candidateList.getCount() > 0
					|| (inputMethod != null
							&& inputMethod.getRecognitionContainer() != null
							&& inputMethod.getRecognitionContainer().getCandidateList() != null && inputMethod
							.getRecognitionContainer().getCandidateList().getCount() > 0)) {
				imeState = 2;
			}
		} catch (RemoteException e) {
			e.printStackTrace();
			imeState = 0;
			Logger.debug("RemoteException -- IMESTATE_IDLE");
		}
		return imeState;
	}

	/**
	 * 获得当前输入状态，不能和 {@link #getImeState()} 混淆
	 */
	public final int getInputState() {
		// Delegates to `queryInputState`, the type 2 state query, which is separate from
		// `getImeState`.
		return queryInputState();
	}
}
