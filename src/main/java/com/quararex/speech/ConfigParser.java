/*
 * Turns a comma-separated "key=value" string into settings on an AsrConfig, checking each known
 * key and throwing a record-type SpeechException on the first bad value. A second method reads the
 * app id, user and password entries in the same way. Both return the accepted values joined by
 * commas in input order. In parseSettings, entries before a bad one have already been applied when
 * it throws.
 */
package com.quararex.speech;

import android.text.TextUtils;

import java.io.File;

/**
 * 
 * 字符串配置文件解析
 *
 */
public final class ConfigParser {
	/**
	 * Holds the exception parseSettings most recently threw; being static, it is shared by every
	 * caller and thread, and parseCredentials does not set it.
	 */
	private static SpeechException lastError = null;
	
	/**
	 * 
	 * 保存配置
	 * 默认为:"Speech_saving=no" 例如: "Speech_saving=yes"
	 * 默认为:"Speech_format=pcm"  例如: "Speech_format=amr" or "Speech_format=pcm" 
	 * 默认为:"Speech_filepath=/sdcard/snda_speech/"  例如: "Speech_filepath=/sdcard/records/"
	 * 默认为:"Sampling_rate=16000"  例如: "Sampling_rate=16000" or "Sampling_rate=8000"
	 * 默认为:"Speech_detection=1" 例如: "Speech_detection=1"
	 * 默认为:"Speech_detection_timeout=2000" 例如: "Speech_detection_timeout=2000"
	 * 默认为:"Max_speech_length=120" 例如: "Max_speech_length=120"
	 * 默认为:"ResultFormat=0" 例如: "ResultFormat=0"
	 * 默认为:"Asr_Waiting_Result_Timeout=30" 例如: "Asr_Waiting_Result_Timeout=30"
	 * 默认为:"Asr_Connect_Timeout=3" 例如: "Asr_Connect_Timeout=3"
	 * 默认为:"Asr_DataTrans_TimeOut=5" 例如: "Asr_DataTrans_TimeOut=5"
	 * 
	 * @param asrConfig
	 * @param config 配置字符串
	 * @return 返回最后解析可用的结果
	 * @throws SpeechException 
	 */
	public static String parseSettings(AsrConfig asrConfig, String config) {
		// SpeechException 不在方法签名中声明，经 rethrow 原样抛出
		try {
			// Strips at most one comma from each end, so ",Sampling_rate=8000," becomes
			// "Sampling_rate=8000"; a null or empty string becomes "" and fails the check below
			// with code 1000.
			if (TextUtils.isEmpty(config)) {
				config = "";
			} else if (config.startsWith(",") && config.endsWith(",")) {
				config = config.substring(1, config.length() - 1);
			} else if (config.startsWith(",")) {
				config = config.substring(1, config.length());
			} else if (config.endsWith(",")) {
				config = config.substring(0, config.length() - 1);
			}
			if (TextUtils.isEmpty(config)) {
				lastError = new SpeechException(0, 1);
				throw lastError;
			}

			// Values cannot contain commas; unknown keys and empty pieces match no branch and are
			// skipped, and a repeated key overwrites the earlier value and is appended again.
			String[] kvs = config.split(",");
			// Only the Speech_saving value is added without a leading comma, so input
			// "Speech_format=amr,Sampling_rate=8000" returns ",amr,8000".
			String result = "";
			for (int i = 0; i < kvs.length; ++i) {
				// An entry with no '=' yields itself, since indexOf gives -1 and the substring
				// then starts at 0.
				String value = extractValue(kvs[i]);
				// The first two keys must start the entry; the rest only need to appear somewhere
				// in it.
				if (kvs[i].startsWith("Speech_saving=")) {

					if (!TextUtils.isEmpty(value)) {
						if (!(value.equals("yes") || value.equals("no"))) {
							lastError = new SpeechException(1, 1);
							throw lastError;
						}
						asrConfig.setSaving(value);
						result += value;
					}
				} else if (kvs[i].startsWith("Speech_format=")) {
					if (!TextUtils.isEmpty(value)) {
						if (!(value.equals("pcm") || value.equals("amr"))) {
							lastError = new SpeechException(2, 1);
							throw lastError;
						}
						asrConfig.setFormat(value);
						result += "," + value;
					}

				} else if (kvs[i].contains("Speech_filepath=")) {
					// Reads saving as already set, so a Speech_saving entry later in the string
					// does not affect this check. With saving off, a path that cannot be created
					// is skipped without error; with saving on it throws code 1003.
					if (asrConfig.getSaving().endsWith("no")) {
						if (!TextUtils.isEmpty(value)) {
							File file = new File(value);
							// mkdirs creates missing parents and returns false for a directory
							// that already exists, hence the exists check.
							if (file.mkdirs() || file.exists()) {
								asrConfig.setFilePath(value);
								result += "," + value;
							} 
						}
						
					} else {
						if (!TextUtils.isEmpty(value)) {
							File file = new File(value);
							if (file.mkdirs() || file.exists()) {
								asrConfig.setFilePath(value);
								result += "," + value;
							} else {
								lastError = new SpeechException(3, 1);
								throw lastError;
							}
						}

					} 
				} else if (kvs[i].contains("Sampling_rate=")) {
					if (!TextUtils.isEmpty(value)) {
						// isDigitsOnly rejects signs and spaces, so "-1" and " 8000" throw; digits
						// too long for an int still make Integer.valueOf throw
						// NumberFormatException, which passes out through rethrow unchanged.
						if (!TextUtils.isDigitsOnly(value)) {
							lastError = new SpeechException(4, 1);
							throw lastError;
						}
						asrConfig.setSamplingRate(value);
						result += "," + value;
					}
				} else if (kvs[i].contains("Speech_detection=")) {
					if (!TextUtils.isEmpty(value)) {
						if (!TextUtils.isDigitsOnly(value)) {
							lastError = new SpeechException(5, 1);
							throw lastError;
						}
						asrConfig.setSpeechDetection(value);
						result += "," + value;
					}
				} else if (kvs[i].contains("Speech_detection_timeout=")) {
					if (!TextUtils.isEmpty(value)) {
						// Accepts 500 to 10000 inclusive, so "300" throws code 1006; the digits
						// test comes first, so valueOf never sees non-digits.
						if (!TextUtils.isDigitsOnly(value)
								|| Integer.valueOf(value) < 500
								|| Integer.valueOf(value) > 10000) {
							lastError = new SpeechException(6, 1);
							throw lastError;
						}
						asrConfig.setDetectionTimeout(value);
						result += "," + value;
					}
				} else if (kvs[i].contains("Max_speech_length=")) {
					if (!TextUtils.isEmpty(value)) {
						// Accepts 10 to 600 inclusive, else code 1007.
						if (!TextUtils.isDigitsOnly(value)
								|| Integer.valueOf(value) < 10
								|| Integer.valueOf(value) > 600) {
							lastError = new SpeechException(7, 1);
							throw lastError;
						}
						asrConfig.setMaxSpeechLength(value);
						result += "," + value;
					}
				} else if (kvs[i].contains("ResultFormat=")) {
					if (!TextUtils.isEmpty(value)) {
						if (!TextUtils.isDigitsOnly(value)) {
							lastError = new SpeechException(8, 1);
							throw lastError;
						}
						asrConfig.setResultFormat(value);
						result += "," + value;
					}
				} else if (kvs[i].contains("Asr_Waiting_Result_Timeout=")) {
					if (!TextUtils.isEmpty(value)) {
						if (!TextUtils.isDigitsOnly(value)) {
							// Indices 9 to 11 of the record messages are not raised in this
							// method.
							lastError = new SpeechException(12, 1);
							throw lastError;
						}
						asrConfig.setWaitingResultTimeout(Integer.valueOf(value));
						result += "," + value;
					}
				} else if (kvs[i].contains("Asr_Connect_Timeout=")) {
					if (!TextUtils.isEmpty(value)) {
						  // Accepts 1 to 10 inclusive, so "0" or "11" throws code 1013; the
						  // DataTrans check below uses the same range with code 1014.
						  if (!TextUtils.isDigitsOnly(value) || (Integer.valueOf(value) <=0)                                                                                                                       ||(Integer.valueOf(value) >10)) 
							{  
							lastError = new SpeechException(13, 1);
							throw lastError;
						}
						
						asrConfig.setConnectTimeout(Integer.valueOf(value));
						result += "," + value;
					}
				} else if (kvs[i].contains("Asr_DataTrans_TimeOut=")) {
					if (!TextUtils.isEmpty(value)) {
						if (!TextUtils.isDigitsOnly(value) || (Integer.valueOf(value) <=0)                                                                                                                       ||(Integer.valueOf(value) >10)) 
						{  
							lastError = new SpeechException(14, 1);
							throw lastError;
						}
						
						asrConfig.setDataTransTimeout(Integer.valueOf(value));
						result += "," + value;
					}
				}
			}
			return result;
		} catch (Throwable thrown) {
			// Catches everything, including the SpeechExceptions above, and throws the same object
			// again without wrapping it.
			throw rethrow(thrown);
		}

	}

	/**
	 * 
	 * AppID,用户,密码验证
	 * 
	 * @param asrConfig
	 * @param password
	 * @param credentials 例如："appid=<APP_ID>,user=<USER>,pwd=<PASSWORD>"
	 * @return 返回最后解析可用的结果
	 * @throws SpeechException 
	 */
	public static String parseCredentials(AsrConfig asrConfig,
			String password, String credentials) throws SpeechException {
		// The password argument is only checked for emptiness and is not stored; an empty
		// password, empty credentials or no "appid=" anywhere all throw code 1003.
		String result = "";
		if (TextUtils.isEmpty(password)) {
			throw new SpeechException(3, 1);
		}
		
		if (TextUtils.isEmpty(credentials)) {
			throw new SpeechException(3, 1);
		}
		
		if (!credentials.contains("appid=")) {
			throw new SpeechException(3, 1);
		}
		String[] credarray = credentials.split(",");
		for (int i = 0; i < credarray.length; i++) {
			if (credarray[i].startsWith("appid=")) {
				if (!TextUtils.isEmpty(extractValue(credarray[i]))) {
					asrConfig.setAppId(extractValue(credarray[i]));
					result += extractValue(credarray[i]);
				}

			} else if (credarray[i].startsWith("user=")) {
				if (!TextUtils.isEmpty(extractValue(credarray[i]))) {
					asrConfig.setUser(extractValue(credarray[i]));
					result += "," + extractValue(credarray[i]);
				}

			} else if (credarray[i].contains("pwd=")) {
				// The pwd value goes into the result but not into asrConfig;
				// "appid=A,user=U,pwd=P" sets app id A and user U and returns "A,U,P".
				if (!TextUtils.isEmpty(extractValue(credarray[i]))) {
					result += "," + extractValue(credarray[i]);
				}

			}
		}

		return result;

	}

	/**
	 * Returns everything after the first '=', so "k=a=b" yields "a=b" and "k=" yields "".
	 */
	private static String extractValue(String kv) {
		int index = kv.indexOf("=") + 1;
		String value = kv.substring(index);
		return value;
	}
	
	/**
	 * T is inferred as RuntimeException at the call and the cast is unchecked after erasure, so
	 * any Throwable, checked or not, is thrown as it is without a throws clause. The method never
	 * returns; its return type only lets callers write "throw rethrow(x)".
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
	
}
