/*
 * Sends the input method's requests to its server and provides the helpers those requests need:
 * connectivity checks, MD5 hex digests, zero-padded AES-CBC encryption with hex output,
 * contact-name learning and resumable file download. fetchByType checks connectivity and then
 * dispatches by request type. Type 1 and type 3 go to postContent, which posts encrypted device
 * info. Type 2 goes to uploadLexiconFile, which asks the core service for a lexicon file path and
 * streams that file in a multipart body. Both paths parse the reply into an UpdateInfo through
 * ServerProtocol and yield null on any caught failure. downloadFile resumes into a ".tmp" file and
 * only renames it over the target once its MD5 matches the request.
 */
package com.quararex.input.lexicon;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;

import com.quararex.input.AppUtil;
import com.quararex.input.DecodingInfo;
import com.quararex.input.SndaInput;
import com.quararex.input.log.Logger;
import com.quararex.input.setting.SettingStore;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 服务器请求辅助类，包括HTTP请求及加密运算
 *
 */
public final class NetworkHelper {
	/**
	 * Uppercase digits used by toHex, so md5 and md5File results are uppercase, while toHexString
	 * (used for ciphertext) yields lowercase.
	 */
	private static final char HEX_DIGITS[] = { '0', '1', '2', '3', '4', '5',
			'6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };

	/**
	 * Lazily created shared instance; the class has no instance fields, so callers such as
	 * PersonAccountManager reach the static methods through it.
	 */
	private static NetworkHelper instance = null;

	private NetworkHelper() {

	}

	/**
	 * Not synchronized: two threads racing here could each build an instance, which changes
	 * nothing since instances carry no state.
	 */
	public static NetworkHelper getInstance() {
		if (instance == null) {
			instance = new NetworkHelper();
		}

		return instance;
	}

	/**
	 * 连接服务器进行数据查询
	 *
	 * @param context
	 *            Context对象
	 * @param type
	 *            请求类型
	 * @return UpdateInfo对象
	 */
	public static UpdateInfo fetchByType(final Context context, final int type) {
		// Stays null when there is no network or the type is not 1, 2 or 3, so callers must handle
		// a null result.
		UpdateInfo pInfo = null;

		// No request is attempted offline.
		if (isNetworkAvailable(context)) {
			switch (type) {
			case 1:
				pInfo = postContent(context, "https://ime-server.example/api/update"); // 应用程序版本检测请求
				break;
			case 2:
				pInfo = uploadLexiconFile(context, "http://ime-server.example/api/syncword"); // 词库上传请求
				break;
			case 3:
				pInfo = postContent(context, "http://ime-server.example/api/hotword"); // 热词更新请求
				break;
			default:
				break;
			}
		}

		return pInfo;
	}

	/**
	 * 发送Web请求，请求更新的内容
	 *
	 * @param context
	 *            Context对象
	 * @param actionUrl
	 *            请求URL
	 * @return UpdateInfo对象
	 */
	public static UpdateInfo postContent(final Context context,
			final String actionUrl) {
		UpdateInfo pInfo = null;

		// 1. 新建HttpParams以设置HTTP参数
		final HttpParams httpParameters = new BasicHttpParams();
		// The connection timeout is 3 s and the read timeout is 5 s; postWithSession uses the
		// client's defaults instead.
		HttpConnectionParams.setConnectionTimeout(httpParameters, 3000);
		HttpConnectionParams.setSoTimeout(httpParameters, 5000);

		// 2. 设置请求超时和Socket超时, 把httpParameters对象传递给DefaultHttpClient
		final HttpClient httpClient = new DefaultHttpClient(httpParameters);
		final HttpPost httpPost = new HttpPost(AppUtil.serverUrl(actionUrl));

		// 3. 设置 HTTP POST请求参数必须用NameValuePair对象
		// 设置请求正文
		try {
			httpPost.setHeader("User-Agent", "SampleIme");
			Logger.debug("content -- 1");
			// The body is built in this order: device-info JSON text, its bytes, Base64, AES with
			// zero padding, and then lowercase hex. The "l" field is the hex length, which is
			// twice the padded size. For example, a 40-byte encoding pads to 48 bytes, gives 96
			// hex characters, and sends l=96.
			final String content = encryptAes(Base64.encode(ServerProtocol
					.buildDeviceInfo(context).toString().getBytes()));
			final List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			pairs.add(new BasicNameValuePair("c", content));
			pairs.add(new BasicNameValuePair("l", String.valueOf(content
					.length())));

			httpPost.setEntity(new UrlEncodedFormEntity(pairs));

			final BasicResponseHandler basicResponseHandler = new BasicResponseHandler();

			// 3.执行请求
			Logger.debug("content -- 2");
			// BasicResponseHandler returns the body as a string and throws for status codes of 300
			// or above; that exception lands in the catch below and the result stays null.
			final String response = httpClient.execute(httpPost,
					basicResponseHandler);
			Logger.debug("content -- " + response);
			// 4. 解析服务器响应
			pInfo = ServerProtocol.parseServerResponse(response);
		} catch (Exception e) {
			// Any failure in encryption, transport or parsing is logged here, and null is
			// returned.
			Logger.error("requestWithoutFile -- Exception " + e.toString());
		}

		return pInfo;
	}

	/**
	 * 发送序列化的Web请求，请求服务器发回数据
	 *
	 * @param context
	 *            Context对象
	 * @param actionUrl
	 *            请求URL
	 * @param session
	 *            会话标识
	 * @return String 服务器响应的内容
	 */
	public static String postWithSession(final Context context,
			final String actionUrl, final String session) {
		// Unlike postContent, this sends the device-info JSON unencrypted with an added "session"
		// key and returns the raw response text, or null on any exception.
		String response = null;

		final HttpClient httpClient = new DefaultHttpClient();

		final HttpPost httpPost = new HttpPost(AppUtil.serverUrl(actionUrl));

		// 3. 设置 HTTP POST请求参数必须用NameValuePair对象
		// 设置请求正文
		try {
			// 将Session加入请求内容
			httpPost.setHeader("User-Agent", "SampleIme");
			final JSONObject jsonObj = ServerProtocol.buildDeviceInfo(context);
			// Throws JSONException for a bad value; this is caught below and yields null.
			jsonObj.put("session", session);

			final List<NameValuePair> pairs = new ArrayList<NameValuePair>();
			pairs.add(new BasicNameValuePair("c", jsonObj.toString()));
			// "l" is the character length of the JSON text, not its encoded byte length.
			pairs.add(new BasicNameValuePair("l", String.valueOf(jsonObj
					.toString().length())));

			httpPost.setEntity(new UrlEncodedFormEntity(pairs));

			final BasicResponseHandler basicResponseHandler = new BasicResponseHandler();

			// 3.执行请求
			response = httpClient.execute(httpPost, basicResponseHandler);
		} catch (Exception e) {
			Logger.error("requestWithoutFile Exception -- " + e.toString());
		}

		return response;
	}

	/**
	 * 判断Wifi网络是否可用
	 *
	 * @param context
	 *            Context对象
	 * @return true Wifi网络可用,false Wifi网络不可用
	 */
	public static boolean isWifiAvailable(final Context context) {
		// This checks only that a WiFi interface is available, not that it is the active
		// connection; getNetworkInfo can return null, for example without WiFi hardware, hence the
		// null test.
		final ConnectivityManager connManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo mWifi = connManager
				.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		return mWifi != null && mWifi.isAvailable();
	}

	/**
	 * 判断网络是否可用
	 *
	 * @param context
	 *            Activity上下文对象
	 * @return true:网络可用，false：网络不可用
	 */
	public static boolean isNetworkAvailable(final Context context) {
		boolean result = false;

		try {
			final ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// Null when there is no default network; any exception, for example from the
			// connectivity service, leaves result false.
			final NetworkInfo info = cm.getActiveNetworkInfo();

			if (info != null) {
				if (info.isAvailable()) {
					result = true;
				} else {
					result = false;
				}
			} else {
				result = false;
			}
		} catch (final Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Returns null if the context or the core service is missing, the file does not exist, or a
	 * checked exception occurs. The code calls syncBegin before syncGetData, and syncGetData fills
	 * a buffer with a zero-terminated file path.
	 */
	private static UpdateInfo uploadLexiconFile(final Context context,
			final String urlStr) {
		// 上传词库文件
		UpdateInfo pInfo = null;

		try {
			if (context != null
					&& context.getApplicationContext() != null
					&& DecodingInfo.getInstance(context
							.getApplicationContext()).service != null) {
				// The path must fit in 100 bytes; if there is no zero byte, all 100 bytes are
				// taken as the path.
				final byte[] lexiconPath = new byte[100];
				DecodingInfo.getInstance(context.getApplicationContext()).service
						.syncBegin();
				DecodingInfo.getInstance(context.getApplicationContext()).service
						.syncGetData(lexiconPath);

				final StringBuilder sb = new StringBuilder();

				// Copies bytes up to the first zero, casting each to a char, so only single-byte
				// characters come out unchanged.
				for (int i = 0; i < lexiconPath.length; ++i) {
					if (lexiconPath[i] == 0) {
						break;
					}

					sb.append((char) lexiconPath[i]);
				}

				final File fileToBeUploaded = new File(sb.toString());

				// A missing file is only logged, and the method returns null without contacting
				// the server.
				if (fileToBeUploaded.exists()) {
					final JSONObject jsonObject = ServerProtocol
							.buildDeviceInfo(context);

					if (jsonObject != null) {
						// Adds the account and the file's uppercase MD5 to the device info so the
						// server can check the upload.
						jsonObject.put("numaccount",
								SettingStore.getNameAccount());
						jsonObject
								.put("filemd5", md5File(sb
										.toString()));
					}

					final HttpURLConnection con = (HttpURLConnection) new URL(
							AppUtil.serverUrl(urlStr)).openConnection();

					final String boundary = "---------------------------2609120531336";
					String req_boundary = "";

					try {
						// The first form part is field "c", holding the encrypted JSON built the
						// same way as in postContent. If encryption throws, the method returns
						// null before any bytes are written.
						req_boundary += String
								.format("%s\r\n"
										+ "Content-Disposition: form-data; name=\"%s\"\r\n"
										+ "\r\n" + "%s\r\n", "--" + boundary,
										"c", encryptAes(Base64
												.encode(jsonObject.toString()
														.getBytes())));
					} catch (final Exception e) {
						e.printStackTrace();
						return null;
					}

					final String attachmentName = "file";
					final String attachmentFileName = sb.toString();
					final String crlf = "\r\n";
					final String twoHyphens = "--";
					String end_boundary = "";

					// The second part's headers; the filename sent is the full local path taken
					// from the service.
					req_boundary += String.format("%s\r\n"
							+ "Content-Disposition: form-data; name=\"%s\"; "
							+ "filename=\"%s\"\r\n"
							+ "Content-Type: text/plain\r\n\r\n", "--"
							+ boundary, attachmentName, attachmentFileName);

					// The closing delimiter is CRLF, "--", the boundary, "--", CRLF; it is written
					// after the file bytes.
					end_boundary += crlf + twoHyphens + boundary + twoHyphens + crlf;

					con.setRequestMethod("POST");
					con.setUseCaches(false);
					con.setRequestProperty("HOST", "ime-server.example:80");
					con.setRequestProperty("Accept", "*/*");
					con.setRequestProperty("Accept-Language", "zh-cn");
					con.setRequestProperty("Content-Type",
							"multipart/form-data; boundary=" + boundary);
					con.setRequestProperty("Accept-Encoding", "deflate");
					con.setRequestProperty("User-Agent", "SampleIme");
					// The declared length adds the characters of both boundary strings to the
					// file's byte size, so it matches the bytes written only while that header
					// text encodes one byte per character.
					con.setRequestProperty("Content-Length", String
							.valueOf(req_boundary.length()
									+ fileToBeUploaded.length()
									+ end_boundary.length()));

					con.setConnectTimeout(3000);
					con.setReadTimeout(5000);

					con.setRequestProperty("Connection", "Keep-Alive");
					con.setRequestProperty("Cache-Control", "no-cache");
					con.setDoOutput(true);
					con.setDoInput(true);

					// The write order is: part headers, file bytes in 2048-byte chunks, then the
					// end boundary. Both streams are closed before the response is read.
					final OutputStream outStream = con.getOutputStream();
					final InputStream fis = new FileInputStream(
							fileToBeUploaded);
					int fileBufferLen = -1;
					final byte fileData[] = new byte[2048];

					outStream.write(req_boundary.getBytes());

					while ((fileBufferLen = fis.read(fileData)) != -1) {
						outStream.write(fileData, 0, fileBufferLen);
					}

					outStream.write(end_boundary.getBytes());

					fis.close();
					outStream.close();

					// Response lines are joined without separators and then parsed into an
					// UpdateInfo.
					final BufferedReader inReader = new BufferedReader(
							new InputStreamReader(con.getInputStream()));
					String line;
					final StringBuffer strBuffer = new StringBuffer();

					while ((line = inReader.readLine()) != null) {
						strBuffer.append(line);
					}

					inReader.close();

					Logger.debug("requestWithFile response -- "
							+ strBuffer.toString());

					pInfo = ServerProtocol.parseServerResponse(strBuffer
							.toString());
				} else {
					Logger.debug("!lexiconFile.exists()");
				}
			}
		} catch (final IOException e1) {
			Logger.error("IOException -- " + e1.toString());
		} catch (final RemoteException e2) {
			Logger.error("RemoteException -- " + e2.toString());
		} catch (final JSONException e3) {
			Logger.error("JSONException -- " + e3.toString());
		}

		return pInfo;
	}

	/**
	 * Hashes the file in 2048-byte chunks and returns 32 uppercase hex characters, or null if the
	 * file can't be opened or read.
	 */
	private static String md5File(final String filePath) {
		String resultString = null;

		try {
			final int bufSize = 2048;
			final InputStream file = new FileInputStream(filePath);
			final MessageDigest md = MessageDigest.getInstance("MD5");
			final byte[] buffer = new byte[bufSize];
			int count = -1;

			while ((count = file.read(buffer)) > 0) {
				md.update(buffer, 0, count);
			}

			file.close();

			resultString = toHex(md.digest());
		} catch (final Exception e) {
			Logger.error("md5sum exception -- " + e.toString());
		}

		return resultString;
	}

	/**
	 * Hashes the string's default-charset bytes; a null argument throws inside the try block, so
	 * the method returns null.
	 */
	public static String md5(final String content) {
		String resultString = null;

		try {
			final MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(content.getBytes());

			final byte[] digest = md.digest();

			resultString = toHex(digest);
		} catch (final Exception e) {
			Logger.error("md5sum exception -- " + e.toString());
		}

		return resultString;
	}

	/**
	 * Each byte becomes two digits. Masking with 0xf0 before the unsigned shift keeps negative
	 * bytes in range: byte 0xAB (-85) & 0xf0 = 0xA0, >>> 4 = 10, giving 'A', and & 0xf = 11,
	 * giving 'B', so the pair is "AB".
	 */
	private static String toHex(final byte[] bytes) {
		final StringBuilder ret = new StringBuilder(bytes.length * 2);

		for (int i = 0; i < bytes.length; i++) {
			ret.append(HEX_DIGITS[(bytes[i] & 0xf0) >>> 4]);
			ret.append(HEX_DIGITS[bytes[i] & 0xf]);
		}

		return ret.toString();
	}

	static String toHexString(final byte[] b) { // bytes to lowercase hex string
		String hs = "";
		String stmp = "";

		for (int ii = 0; ii < b.length; ii++) {
			// Adding 0x100 forces three hex digits so the leading one can be dropped. For example,
			// byte 0x0A gives 10 + 256 = 266, which is "10a", and substring(1) is "0a".
			stmp = (Integer.toString((b[ii] & 0xff) + 0x100, 16)).substring(1);
			hs = hs + stmp;
		}

		return hs;
	}

	static byte[] hexToBytes(final String string) {
		// Two characters make one byte and a trailing odd character is ignored, so "0a7" yields
		// the single byte 0x0A. Non-hex characters throw NumberFormatException.
		final byte[] bytes = new byte[string.length() >> 1];

		for (int i = 0; i < bytes.length; i++) {
			final int index = i << 1;
			bytes[i] = (byte) (Integer.parseInt(
					string.substring(index, index + 2), 16));
		}

		return bytes;
	}

	/**
	 * Returns null for null input; the output is lowercase hex of the ciphertext, always twice the
	 * padded input length.
	 */
	public static String encryptAes(final byte[] plainContent)
			throws InvalidAlgorithmParameterException, InvalidKeyException,
			NoSuchAlgorithmException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException {

		String encryptedStr = null;

		if (plainContent != null) {
			// NoPadding needs input in whole 16-byte blocks, which is why the zero padding below
			// is added by hand.
			final Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");

			// decryptAes uses the same fixed key and IV bytes, so any change must be made in both
			// methods together.
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(
					"YOUR_AES_KEY_16B".getBytes(), "AES"), new IvParameterSpec(
					"fedcba9876543210".getBytes()));

			byte[] input = null;

			if ((plainContent.length % 16) != 0) {
				// Rounds up to the next block. For example, 20 bytes become ((20 / 16) + 1) * 16 =
				// 32, with bytes 20 to 31 set to zero; a 32-byte input is used as is.
				input = new byte[((plainContent.length / 16) + 1) * 16];

				for (int i = 0; i < input.length; i++) {
					if (i < plainContent.length) {
						input[i] = plainContent[i];
					} else {
						// padding \0
						input[i] = 0;
					}
				}
			} else {
				input = plainContent;
			}

			final byte[] encryptedBytes = cipher.doFinal(input);

			encryptedStr = toHexString(encryptedBytes);
		}

		return encryptedStr;
	}

	/**
	 * Reverses encryptAes: hex to bytes, then decrypt, then cut at the first zero byte, which
	 * removes the padding. The hex input must encode a multiple of 16 bytes or doFinal throws
	 * IllegalBlockSizeException.
	 */
	public static String decryptAes(final String encryptedStr)
			throws InvalidAlgorithmParameterException, InvalidKeyException,
			NoSuchAlgorithmException, BadPaddingException,
			IllegalBlockSizeException, NoSuchPaddingException {

		String plainText = null;

		if (encryptedStr != null) {
			final Cipher decipher = Cipher.getInstance("AES/CBC/NoPadding");

			decipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(
					"YOUR_AES_KEY_16B".getBytes(), "AES"), new IvParameterSpec(
					"fedcba9876543210".getBytes()));

			final byte[] encryptedBytes = hexToBytes(encryptedStr);
			final byte[] plainBytes = decipher.doFinal(encryptedBytes);

			final StringBuilder sb = new StringBuilder();

			// Each byte is cast to a char, so the result matches the original only for single-byte
			// text such as Base64 output.
			for (int i = 0; i < plainBytes.length; ++i) {
				if (plainBytes[i] != 0) {
					sb.append((char) plainBytes[i]);
				} else {
					break;
				}
			}

			plainText = sb.toString();
		}

		return plainText;
	}

	/**
	 * For each contact's display name, takes the first run of characters in U+4E00 to U+9FBB. If
	 * that run is at least two characters long, it goes to learnContactWord. The method returns
	 * how many such calls returned a positive value, and returns 0 if the query gives no cursor.
	 */
	public static int countChineseContactNames(final Context context,
			final SndaInput service) {
		int invalid = 0;

		final Cursor cursor = context.getContentResolver().query(
				ContactsContract.Contacts.CONTENT_URI, null, null, null, null);

		if (cursor != null) {
			while (cursor.moveToNext()) {
				String name = cursor.getString(cursor
						.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

				if (name != null) {
					int start = -1;
					int end = -1;

					// 取第一段连续的汉字
					for (int i = 0; i < name.length(); ++i) {
						// Once start is set, further in-range characters match neither branch, so
						// the loop runs on until the first out-of-range character closes the run.
						if (name.charAt(i) >= 0x4E00
								&& name.charAt(i) <= 0x9FBB && start == -1) {
							start = i;
						} else if ((name.charAt(i) < 0x4E00 || name.charAt(i) > 0x9FBB)
								&& start != -1) {
							end = i;
							break;
						}
					}

					// A run that reaches the end of the name ends at its length; for example, "Li
					// 李小明" gives start 3 and end 6.
					if (start != -1 && end == -1) {
						end = name.length();
					}

					// The test fails when there is no run (start = end = -1, difference 0) or the
					// run is a single character such as "王".
					if (end - start >= 2) {
						name = name.substring(start, end);

						try {
							if (service.getImeCore().service.learnContactWord(name, null) > 0) {
								invalid++;
							}
						} catch (final RemoteException e) {
							e.printStackTrace();
						}
					}
				}
			}

			cursor.close();
		}

		return invalid;
	}

	/**
	 * Returns 0 when the target file ends up matching request.md5sum and 1 otherwise. File paths
	 * are built by plain concatenation, so request.directory must end with a separator.
	 */
	public static int downloadFile(final Context context,
			final DownloadRequest request, final Object task) {
		int ret = 1;
		final long beginTime = System.currentTimeMillis();

		final File fileDir = new File(request.directory);

		if (!fileDir.exists()) {
			fileDir.mkdirs();
		}

		final SharedPreferences pref = PreferenceManager
				.getDefaultSharedPreferences(context.getApplicationContext());
		final String recentMd5sum = pref.getString(request.prefKey, null);

		// If the stored MD5 differs or is absent, the old temp file and target are deleted so a
		// partial file from another version is never resumed.
		if (!request.md5sum.equalsIgnoreCase(recentMd5sum)) {
			if (fileDir.exists()) {
				final File tempFile = new File(request.directory
						+ request.fileName + ".tmp");
				final File binFile = new File(request.directory
						+ request.fileName);

				if (tempFile.exists() && tempFile.isFile()) {
					tempFile.delete();
				}

				if (binFile.exists() && binFile.isFile()) {
					binFile.delete();
				}
			}
		}

		final SharedPreferences.Editor editor = pref.edit();
		// The new MD5 is stored before downloading, so a later call for the same file keeps and
		// resumes the temp file.
		editor.putString(request.prefKey, request.md5sum);
		editor.commit();

		final byte[] buffer = new byte[4096];
		long totalRead = 0;
		long totalExpected = 0;

		try {
			final URL url = new URL(AppUtil.serverUrl(request.url));

			// A separate connection is opened just to learn the size; this is -1 when the server
			// gives none. Progress is reported in thousands of bytes, so 2,500,000 bytes reports
			// 2500.
			totalExpected = url.openConnection().getContentLength();

			if ((task != null) && (task instanceof ImeDownloadTask)) {
				((ImeDownloadTask) task).reportProgress(3,
						(int) (totalExpected / 1000L)); // Content length.
			}

			final File binFile = new File(request.directory + request.fileName);

			// An already complete, matching target needs no transfer.
			if (binFile.exists()
					&& request.md5sum.equalsIgnoreCase(md5File(binFile
							.getAbsolutePath()))) {
				ret = 0;
			} else {
				final File tempFile = new File(request.directory
						+ request.fileName + ".tmp");

				// The temp file's length is the resume offset; a missing temp file gives 0.
				totalRead = tempFile.length();

				if (totalRead < totalExpected) { // Resume the partial download.
					final URLConnection con = url.openConnection();
					con.setAllowUserInteraction(true);
					// Requests only the missing tail; for example, 1000 of 5000 bytes gives
					// "bytes=1000-5000".
					con.setRequestProperty("Range", "bytes=" + totalRead + "-"
							+ totalExpected);

					// "rwd" mode writes content through to storage; the seek appends after the
					// bytes already saved.
					final RandomAccessFile out = new RandomAccessFile(
							tempFile, "rwd");
					out.seek(totalRead);

					final BufferedInputStream in = new BufferedInputStream(
							con.getInputStream());

					while (totalRead < totalExpected) {
						if (task != null) {
							if ((task instanceof ImeDownloadTask)
									&& ((ImeDownloadTask) task).isCancelled()) {
								// Cancelling leaves the partial temp file in place, so the next
								// call resumes from its length.
								return 1;
							}
						}

						final int read = in.read(buffer, 0, buffer.length);

						// An early end of stream ends the loop, and the MD5 check below decides
						// the result.
						if (read == -1) {
							break;
						}

						out.write(buffer, 0, read);
						totalRead += read;

						if ((task != null) && (task instanceof ImeDownloadTask)) {
							((ImeDownloadTask) task).reportProgress(2,
									(int) (totalRead / 1000L)); // Bytes
																	// downloaded.
						}
					}

					in.close();
					out.close();

					Logger.debug("download ok");

					final long endTime = System.currentTimeMillis();

					// Keeps the download step at 2 s or more; for example, finishing in 600 ms
					// sleeps for 1400 ms.
					if (endTime - beginTime < 2000) {
						Thread.sleep(2000 - (endTime - beginTime));
					}

					if ((request.md5sum != null)
							&& request.md5sum.equalsIgnoreCase(md5File(tempFile
									.getAbsolutePath()))) {
						Logger.debug("md5 check ok");

						tempFile.renameTo(binFile);

						ret = 0;
					} else {
						Logger.debug("md5 check error");

						// A mismatched file is removed, so the next attempt starts from byte zero.
						tempFile.delete();
						ret = 1;
					}
				} else {
					// When the temp file already holds at least the expected size, or the size is
					// unknown (-1), it is checked without any network read.
					if ((request.md5sum != null)
							&& request.md5sum.equalsIgnoreCase(md5File(tempFile
									.getAbsolutePath()))) {
						tempFile.renameTo(binFile);
						ret = 0;
					} else {
						tempFile.delete();
						ret = 1;
					}
				}
			}
		} catch (final IOException e) {
			// On exceptions the temp file is kept, so a retry resumes from it.
			Logger.error("DownloadTask -- IOException: " + e.getMessage());
			ret = 1;
		} catch (final Exception e) {
			Logger.error("DownloadTask -- Exception: " + e.getMessage());
			ret = 1;
		}

		return ret;
	}
}
