/*
 * Turns each IImeService call into a Parcel and sends it through the remote binder, with one
 * transaction code per method. request opens every parcel with the interface token, and ints and
 * string add the common argument shapes. call makes the blocking transaction and rethrows any
 * exception the service wrote into the reply. callInt, callString, callList and callVoid then read
 * one typed value and recycle the reply, so most methods are one line; the rest write arrays,
 * floats or bytes, or read two values back. The binder is the only state kept.
 */
package com.quararex.input;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.quararex.input.hwr.HwrPoint;
import com.quararex.input.trace.TraceKey;
import com.quararex.input.trace.TracePoint;

import java.util.List;

/**
 * Client side of IIMEServiceStub for a service in another process: each call writes its arguments
 * in the order onTransact reads them, and reads the reply the same way.
 */
final class IIMEServiceProxy implements IImeService {
	private static final String DESCRIPTOR = "com.quararex.input.IIMEService";

	private final IBinder remote;

	IIMEServiceProxy(IBinder remote) {
		this.remote = remote;
	}

	@Override
	public IBinder asBinder() {
		return remote;
	}

	/**
	 * Every request starts here so that the token comes before the arguments; methods that write
	 * arrays, floats or bytes call it directly instead of going through ints or string.
	 */
	private static Parcel request() {
		Parcel data = Parcel.obtain();
		data.writeInterfaceToken(DESCRIPTOR);
		return data;
	}

	/** Sends data (and recycles it); the caller reads and recycles the reply. */
	private Parcel call(int code, Parcel data) throws RemoteException {
		Parcel reply = Parcel.obtain();
		try {
			// Flag 0 makes this a two-way call that blocks until the service has filled reply.
			remote.transact(code, data, reply, 0);
			// Rethrows an exception the service recorded in the reply before any result is read;
			// without it the callers would read the exception header as their return value.
			reply.readException();
		} catch (RemoteException e) {
			// The reply is recycled here only on failure, because the caller never receives it; on
			// success ownership passes to the caller, which must recycle it.
			reply.recycle();
			throw e;
		} catch (RuntimeException e) {
			reply.recycle();
			throw e;
		} finally {
			// data is recycled on every path, so a parcel must not be touched after it has been
			// passed to call.
			data.recycle();
		}
		return reply;
	}

	private void callVoid(int code, Parcel data) throws RemoteException {
		// Even void methods go through call, so a remote exception still surfaces before the empty
		// reply is dropped.
		call(code, data).recycle();
	}

	private int callInt(int code, Parcel data) throws RemoteException {
		Parcel reply = call(code, data);
		try {
			return reply.readInt();
		} finally {
			reply.recycle();
		}
	}

	private String callString(int code, Parcel data) throws RemoteException {
		Parcel reply = call(code, data);
		try {
			return reply.readString();
		} finally {
			reply.recycle();
		}
	}

	private List callList(int code, Parcel data) throws RemoteException {
		Parcel reply = call(code, data);
		try {
			// Gives null when the service wrote a null list, which Parcel marks with length -1.
			return reply.createStringArrayList();
		} finally {
			reply.recycle();
		}
	}

	/**
	 * Writes the values in argument order, e.g. ints(state, type) yields token, state, type; a
	 * char argument widens to its int code.
	 */
	private static Parcel ints(int... values) {
		Parcel data = request();
		for (int value : values)
			data.writeInt(value);
		return data;
	}

	/**
	 * A null text is written as a null string and arrives as null.
	 */
	private static Parcel string(String text) {
		Parcel data = request();
		data.writeString(text);
		return data;
	}

	public int getStateFlags(int state, int type) throws RemoteException {
		return callInt(IIMEServiceStub.TRANSACTION_getStateFlags, ints(state, type));
	}

	public int getTotalHotWordNum() throws RemoteException {
		return callInt(IIMEServiceStub.TRANSACTION_getTotalHotWordNum, request());
	}

	public int getDecodedCount(int mode) throws RemoteException {
		return callInt(IIMEServiceStub.TRANSACTION_getDecodedCount, ints(mode));
	}

	public int getCandidateSpellingNum() throws RemoteException {
		return callInt(IIMEServiceStub.TRANSACTION_getCandidateSpellingNum, request());
	}

	public int getTotalContactWordNum() throws RemoteException {
		return callInt(IIMEServiceStub.TRANSACTION_getTotalContactWordNum, request());
	}

	public String getDecodedText() throws RemoteException {
		return callString(IIMEServiceStub.TRANSACTION_getDecodedText, request());
	}

	public String getCommitted() throws RemoteException {
		return callString(IIMEServiceStub.TRANSACTION_getCommitted, request());
	}

	public String getPrecedingText() throws RemoteException {
		return callString(IIMEServiceStub.TRANSACTION_getPrecedingText, request());
	}

	public int associate(String text) throws RemoteException {
		return callInt(IIMEServiceStub.TRANSACTION_associate, string(text));
	}

	public String getWordAt(int index, int type) throws RemoteException {
		return callString(IIMEServiceStub.TRANSACTION_getWordAt, ints(index, type));
	}

	public String hwrRecognize(int adapt, int angle) throws RemoteException {
		return callString(IIMEServiceStub.TRANSACTION_hwrRecognize, ints(adapt, angle));
	}

	public String getTextAt(int index) throws RemoteException {
		return callString(IIMEServiceStub.TRANSACTION_getTextAt, ints(index));
	}

	public List getSpellingList(int offset, int count) throws RemoteException {
		return callList(IIMEServiceStub.TRANSACTION_getSpellingList, ints(offset, count));
	}

	public int decodeTrace(char key, TracePoint[] trace, int count, int keyState)
			throws RemoteException {
		Parcel data = request();
		// The char is sent as its int code.
		data.writeInt(key);
		// writeTypedArray writes the length, -1 for null, then each element through its
		// writeToParcel with flag 0.
		data.writeTypedArray(trace, 0);
		// count goes as its own value, apart from the array length written above.
		data.writeInt(count);
		data.writeInt(keyState);
		return callInt(IIMEServiceStub.TRANSACTION_decodeTrace, data);
	}

	public int learnContactWord(String word, String spelling) throws RemoteException {
		// word goes first, spelling second.
		Parcel data = string(word);
		data.writeString(spelling);
		return callInt(IIMEServiceStub.TRANSACTION_learnContactWord, data);
	}

	public int decodeString(String text) throws RemoteException {
		return callInt(IIMEServiceStub.TRANSACTION_decodeString, string(text));
	}

	public int syncPutData(byte[] bytes) throws RemoteException {
		Parcel data = request();
		// A null array is written with length -1.
		data.writeByteArray(bytes);
		return callInt(IIMEServiceStub.TRANSACTION_syncPutData, data);
	}

	public int decodeChar(char ch, int keyState) throws RemoteException {
		return callInt(IIMEServiceStub.TRANSACTION_decodeChar, ints(ch, keyState));
	}

	public int updateHotWord(String fileName) throws RemoteException {
		return callInt(IIMEServiceStub.TRANSACTION_updateHotWord, string(fileName));
	}

	/** The service fills a buffer of the same length, which is copied back into bytes. */
	public int syncGetData(byte[] bytes) throws RemoteException {
		// Only the buffer length is sent, -1 for a null buffer; the contents of bytes are not
		// written.
		Parcel reply = call(IIMEServiceStub.TRANSACTION_syncGetData,
				ints(bytes == null ? -1 : bytes.length));
		try {
			// The int result precedes the buffer in the reply, so it must be read first.
			int ret = reply.readInt();
			if (bytes != null)
				reply.readByteArray(bytes);
			return ret;
		} finally {
			reply.recycle();
		}
	}

	public int selectSpelling(int index) throws RemoteException {
		return callInt(IIMEServiceStub.TRANSACTION_selectSpelling, ints(index));
	}

	public int removeWord(int index) throws RemoteException {
		return callInt(IIMEServiceStub.TRANSACTION_removeWord, ints(index));
	}

	public List getCompletions(int index, int count, int mode) throws RemoteException {
		return callList(IIMEServiceStub.TRANSACTION_getCompletions, ints(index, count, mode));
	}

	public int chooseCandidateWithSpace(int index, int repetition) throws RemoteException {
		return callInt(IIMEServiceStub.TRANSACTION_chooseCandidateWithSpace, ints(index, repetition));
	}

	public void setTraceKeys(int x, int y, int when, TraceKey[] traceKeys, byte id)
			throws RemoteException {
		// Order on the wire: x, y, when, the typed key array, then id as a single byte.
		Parcel data = ints(x, y, when);
		data.writeTypedArray(traceKeys, 0);
		data.writeByte(id);
		callVoid(IIMEServiceStub.TRANSACTION_setTraceKeys, data);
	}

	public void setTraceKeysAt(int x, int y, TraceKey[] traceKeys, byte id)
			throws RemoteException {
		// Same layout as setTraceKeys without the when value.
		Parcel data = ints(x, y);
		data.writeTypedArray(traceKeys, 0);
		data.writeByte(id);
		callVoid(IIMEServiceStub.TRANSACTION_setTraceKeysAt, data);
	}

	public void setHwrPoints(HwrPoint[] hwrPoint, int strokeNum) throws RemoteException {
		Parcel data = request();
		data.writeTypedArray(hwrPoint, 0);
		data.writeInt(strokeNum);
		callVoid(IIMEServiceStub.TRANSACTION_setHwrPoints, data);
	}

	public int hwrSkewAngle(float gravityX, float gravityY, float gravityZ) throws RemoteException {
		// The three gravity components go as floats in x, y, z order.
		Parcel data = request();
		data.writeFloat(gravityX);
		data.writeFloat(gravityY);
		data.writeFloat(gravityZ);
		return callInt(IIMEServiceStub.TRANSACTION_hwrSkewAngle, data);
	}

	public int createUserPred(String text) throws RemoteException {
		return callInt(IIMEServiceStub.TRANSACTION_createUserPred, string(text));
	}

	public int hwrRec(int adapt, int angle) throws RemoteException {
		return callInt(IIMEServiceStub.TRANSACTION_hwrRec, ints(adapt, angle));
	}

	public String[] getSuggestions(int flag, int count, int maxLength) throws RemoteException {
		Parcel reply = call(IIMEServiceStub.TRANSACTION_getSuggestions, ints(flag, count, maxLength));
		try {
			// Null when the service wrote a null array.
			return reply.createStringArray();
		} finally {
			reply.recycle();
		}
	}

	public int getFlagsOf(int type) throws RemoteException {
		return callInt(IIMEServiceStub.TRANSACTION_getFlagsOf, ints(type));
	}

	public boolean syncBegin() throws RemoteException {
		// The service answers with an int; any nonzero value, e.g. 1 or -1, counts as true.
		return callInt(IIMEServiceStub.TRANSACTION_syncBegin, request()) != 0;
	}

	public void hwrClear() throws RemoteException {
		callVoid(IIMEServiceStub.TRANSACTION_hwrClear, request());
	}

	public void resetContactDict() throws RemoteException {
		callVoid(IIMEServiceStub.TRANSACTION_resetContactDict, request());
	}

	public void resetService() throws RemoteException {
		callVoid(IIMEServiceStub.TRANSACTION_resetService, request());
	}

	public void setMode(int mode) throws RemoteException {
		callVoid(IIMEServiceStub.TRANSACTION_setMode, ints(mode));
	}

	public void hwrSetCharSet(int charSet) throws RemoteException {
		callVoid(IIMEServiceStub.TRANSACTION_hwrSetCharSet, ints(charSet));
	}

	public int getOption(int type) throws RemoteException {
		return callInt(IIMEServiceStub.TRANSACTION_getOption, ints(type));
	}

	public String getPreviousText() throws RemoteException {
		return callString(IIMEServiceStub.TRANSACTION_getPreviousText, request());
	}

	public String getCandidateText(int range, int index) throws RemoteException {
		return callString(IIMEServiceStub.TRANSACTION_getCandidateText, ints(range, index));
	}

	public int removeLastLearnedWord() throws RemoteException {
		return callInt(IIMEServiceStub.TRANSACTION_removeLastLearnedWord, request());
	}

	public void setOption(int index, int value) throws RemoteException {
		callVoid(IIMEServiceStub.TRANSACTION_setOption, ints(index, value));
	}

	public void syncEnd() throws RemoteException {
		callVoid(IIMEServiceStub.TRANSACTION_syncEnd, request());
	}

	public void delUserDict() throws RemoteException {
		callVoid(IIMEServiceStub.TRANSACTION_delUserDict, request());
	}
}
