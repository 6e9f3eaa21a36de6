/*
 * Server-side Binder dispatcher for the input-method service: each incoming transaction code is
 * routed to one abstract IImeService method that a subclass implements. Each case checks the
 * interface token, reads the arguments from the Parcel, calls the method and writes the reply. The
 * reply always starts with writeNoException, followed by any return value. Parcel reads are
 * sequential, so a caller must write each call's arguments in exactly the order its case reads
 * them, or later values shift. asInterface is the client-side entry point: it hands back a local
 * implementation directly or wraps a remote binder in IIMEServiceProxy.
 */
package com.quararex.input;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.quararex.input.hwr.HwrPoint;
import com.quararex.input.trace.TraceKey;
import com.quararex.input.trace.TracePoint;

import java.util.List;

public abstract class IIMEServiceStub extends Binder implements IImeService {
	/**
	 * Interface token with three uses: the constructor attaches it so queryLocalInterface can find
	 * this object, enforceInterface checks it at the start of every call, and
	 * INTERFACE_TRANSACTION sends it back.
	 */
	private static final String DESCRIPTOR = "com.quararex.input.IIMEService";

	/**
	 * Codes are listed out of numeric order but cover 1 through 45 with no gaps or repeats;
	 * onTransact switches on them, so two methods must never share a number, and a client must
	 * send the same number for the same method.
	 */
	static final int TRANSACTION_hwrRec = 40;
	static final int TRANSACTION_removeWord = 23;
	static final int TRANSACTION_chooseCandidateWithSpace = 4;
	static final int TRANSACTION_syncEnd = 27;
	static final int TRANSACTION_syncPutData = 28;
	static final int TRANSACTION_decodeChar = 1;
	static final int TRANSACTION_decodeString = 2;
	static final int TRANSACTION_decodeTrace = 25;
	static final int TRANSACTION_hwrSkewAngle = 43;
	static final int TRANSACTION_learnContactWord = 32;
	static final int TRANSACTION_hwrClear = 42;
	static final int TRANSACTION_resetContactDict = 34;
	static final int TRANSACTION_getTotalHotWordNum = 31;
	static final int TRANSACTION_getCandidateText = 15;
	static final int TRANSACTION_getOption = 10;
	static final int TRANSACTION_getCompletions = 16;
	static final int TRANSACTION_updateHotWord = 30;
	static final int TRANSACTION_getDecodedCount = 17;
	static final int TRANSACTION_getDecodedText = 12;
	static final int TRANSACTION_getFlagsOf = 21;
	static final int TRANSACTION_associate = 3;
	static final int TRANSACTION_syncGetData = 29;
	static final int TRANSACTION_getTotalContactWordNum = 33;
	static final int TRANSACTION_createUserPred = 36;
	static final int TRANSACTION_getPrecedingText = 14;
	static final int TRANSACTION_getPreviousText = 11;
	static final int TRANSACTION_getCandidateSpellingNum = 20;
	static final int TRANSACTION_getCommitted = 13;
	static final int TRANSACTION_getSpellingList = 19;
	static final int TRANSACTION_getStateFlags = 22;
	static final int TRANSACTION_removeLastLearnedWord = 35;
	static final int TRANSACTION_getSuggestions = 45;
	static final int TRANSACTION_hwrRecognize = 39;
	static final int TRANSACTION_getTextAt = 18;
	static final int TRANSACTION_getWordAt = 37;
	static final int TRANSACTION_syncBegin = 26;
	static final int TRANSACTION_delUserDict = 44;
	static final int TRANSACTION_resetService = 6;
	static final int TRANSACTION_selectSpelling = 5;
	static final int TRANSACTION_setHwrPoints = 41;
	static final int TRANSACTION_setMode = 7;
	static final int TRANSACTION_setOption = 9;
	static final int TRANSACTION_hwrSetCharSet = 38;
	static final int TRANSACTION_setTraceKeys = 8;
	static final int TRANSACTION_setTraceKeysAt = 24;

	/**
	 * Registering this object under DESCRIPTOR lets asInterface, called in the same process,
	 * return it directly without any Parcel marshalling.
	 */
	public IIMEServiceStub() {
		attachInterface(this, DESCRIPTOR);
	}

	/**
	 * A null binder yields null rather than a proxy, so callers must check the result before use.
	 */
	public static IImeService asInterface(IBinder iBinder) {
		if (iBinder == null) {
			return null;
		} else {
			// This lookup is non-null only for a binder in this process whose attachInterface call
			// used the same descriptor.
			IInterface iInterface = iBinder
					.queryLocalInterface(DESCRIPTOR);
			if (iInterface != null && iInterface instanceof IImeService) {
				return (IImeService) iInterface;
			} else {
				// No usable local object was found, so every call goes through the proxy and
				// arrives in onTransact on the other side.
				return new IIMEServiceProxy(iBinder);
			}
		}
	}

	@Override
	public IBinder asBinder() {
		return this;
	}

	/**
	 * Returns true for every code handled here; other codes get Binder's own result. An exception
	 * thrown by an implementation method leaves the switch before writeNoException, so this code
	 * writes no result for that call.
	 */
	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
			throws RemoteException {
		boolean valid_transaction = true;
		switch (code) {
		case TRANSACTION_decodeChar: {
			data.enforceInterface(DESCRIPTOR);
			// The character travels as an int and the cast keeps only the low 16 bits, so 0x10041
			// arrives as 0x0041, which is 'A'.
			char ch = (char) data.readInt();
			int startX = data.readInt();
			int ret = this.decodeChar(ch, startX);
			reply.writeNoException();
			reply.writeInt(ret);
			break;
		}
		case TRANSACTION_decodeString: {
			data.enforceInterface(DESCRIPTOR);
			String str = data.readString();
			int ret = this.decodeString(str);
			reply.writeNoException();
			reply.writeInt(ret);
			break;
		}
		case TRANSACTION_associate: {
			data.enforceInterface(DESCRIPTOR);
			String word = data.readString();
			int ret = this.associate(word);
			reply.writeNoException();
			reply.writeInt(ret);
			break;
		}
		case TRANSACTION_chooseCandidateWithSpace: {
			data.enforceInterface(DESCRIPTOR);
			int index = data.readInt();
			int need_space = data.readInt();
			int ret = this.chooseCandidateWithSpace(index, 
					need_space);
			reply.writeNoException();
			reply.writeInt(ret);
			break;
		}
		case TRANSACTION_selectSpelling: {
			data.enforceInterface(DESCRIPTOR);
			int index = data.readInt();
			int ret = this.selectSpelling(index);
			reply.writeNoException();
			reply.writeInt(ret);
			break;
		}
		case TRANSACTION_resetService: {
			data.enforceInterface(DESCRIPTOR);
			this.resetService();
			reply.writeNoException();
			break;
		}
		case TRANSACTION_setMode: {
			data.enforceInterface(DESCRIPTOR);
			int mode = data.readInt();
			this.setMode(mode);
			reply.writeNoException();
			break;
		}
		case TRANSACTION_setTraceKeys: {
			data.enforceInterface(DESCRIPTOR);
			int index = data.readInt();
			int mode = data.readInt();
			int count = data.readInt();
			// Reads must follow the order index, mode, count, key array, then the forward byte.
			// The count is read separately from the array's own length, so the two can differ.
			// createTypedArray yields null when the length marker is negative.
			TraceKey[] keys = (TraceKey[]) data
					.createTypedArray(TraceKey.CREATOR);
			// The flag travels as a single byte rather than a boolean and is passed to
			// setTraceKeys unchanged.
			byte forward = data.readByte();
			this.setTraceKeys(index, mode, count, keys, forward);
			reply.writeNoException();
			break;
		}
		case TRANSACTION_setOption: {
			data.enforceInterface(DESCRIPTOR);
			int type = data.readInt();
			int value = data.readInt();
			this.setOption(type, value);
			reply.writeNoException();
			break;
		}
		case TRANSACTION_getOption: {
			data.enforceInterface(DESCRIPTOR);
			int index = data.readInt();
			int ret = this.getOption(index);
			reply.writeNoException();
			reply.writeInt(ret);
			break;
		}
		case TRANSACTION_getPreviousText: {
			data.enforceInterface(DESCRIPTOR);
			String ret = this.getPreviousText();
			reply.writeNoException();
			reply.writeString(ret);
			break;
		}
		case TRANSACTION_getDecodedText: {
			data.enforceInterface(DESCRIPTOR);
			String ret = this.getDecodedText();
			reply.writeNoException();
			reply.writeString(ret);
			break;
		}
		case TRANSACTION_getCommitted: {
			data.enforceInterface(DESCRIPTOR);
			String ret = this.getCommitted();
			reply.writeNoException();
			reply.writeString(ret);
			break;
		}
		case TRANSACTION_getPrecedingText: {
			data.enforceInterface(DESCRIPTOR);
			String ret = this.getPrecedingText();
			reply.writeNoException();
			reply.writeString(ret);
			break;
		}
		case TRANSACTION_getCandidateText: {
			data.enforceInterface(DESCRIPTOR);
			int index = data.readInt();
			int flag = data.readInt();
			String ret = this.getCandidateText(index, flag);
			reply.writeNoException();
			reply.writeString(ret);
			break;
		}
		case TRANSACTION_getCompletions: {
			data.enforceInterface(DESCRIPTOR);
			// All three ints are read and passed to getCompletions whatever their names.
			// writeStringList writes -1 in place of a null list, so the reader gets null back.
			int unused1 = data.readInt();
			int unused2 = data.readInt();
			int unused3 = data.readInt();
			List<String> ret = this.getCompletions(unused1, 
					unused2, unused3);
			reply.writeNoException();
			reply.writeStringList(ret);
			break;
		}
		case TRANSACTION_getDecodedCount: {
			data.enforceInterface(DESCRIPTOR);
			// The int is handed over unchanged; how getDecodedCount treats zero versus nonzero is
			// up to the implementation.
			int resetOld = data.readInt();
			int ret = this.getDecodedCount(resetOld);
			reply.writeNoException();
			reply.writeInt(ret);
			break;
		}
		case TRANSACTION_getTextAt: {
			data.enforceInterface(DESCRIPTOR);
			int index = data.readInt();
			String ret = this.getTextAt(index);
			reply.writeNoException();
			reply.writeString(ret);
			break;
		}
		case TRANSACTION_getSpellingList: {
			data.enforceInterface(DESCRIPTOR);
			int index = data.readInt();
			int limit = data.readInt();
			List<String> ret = this.getSpellingList(index, 
					limit);
			reply.writeNoException();
			reply.writeStringList(ret);
			break;
		}
		case TRANSACTION_getCandidateSpellingNum: {
			data.enforceInterface(DESCRIPTOR);
			int ret = this.getCandidateSpellingNum();
			reply.writeNoException();
			reply.writeInt(ret);
			break;
		}
		case TRANSACTION_getFlagsOf: {
			data.enforceInterface(DESCRIPTOR);
			int index = data.readInt();
			int ret = this.getFlagsOf(index);
			reply.writeNoException();
			reply.writeInt(ret);
			break;
		}
		case TRANSACTION_getStateFlags: {
			data.enforceInterface(DESCRIPTOR);
			// Both ints are read and forwarded even though their names say unused, so a caller
			// must still send them.
			int unused1 = data.readInt();
			int unused2 = data.readInt();
			int ret = this.getStateFlags(unused1, unused2);
			reply.writeNoException();
			reply.writeInt(ret);
			break;
		}
		case TRANSACTION_removeWord: {
			data.enforceInterface(DESCRIPTOR);
			int index = data.readInt();
			int ret = this.removeWord(index);
			reply.writeNoException();
			reply.writeInt(ret);
			break;
		}
		case TRANSACTION_setTraceKeysAt: {
			data.enforceInterface(DESCRIPTOR);
			int param1 = data.readInt();
			int param2 = data.readInt();
			// Same array encoding as setTraceKeys, but only two leading ints are read here and no
			// separate count.
			TraceKey[] keys = (TraceKey[]) data.createTypedArray(TraceKey.CREATOR);
			byte forward = data.readByte();
			this.setTraceKeysAt(param1, param2, keys, forward);
			reply.writeNoException();
			break;
		}
		case TRANSACTION_decodeTrace: {
			data.enforceInterface(DESCRIPTOR);
			char ch = (char) data.readInt();
			// Order matters here: the char as an int, then the point array, then offset and count.
			// The point array can be null if the sender wrote a null array.
			TracePoint[] points = (TracePoint[]) data
					.createTypedArray(TracePoint.CREATOR);
			int offset = data.readInt();
			int count = data.readInt();
			int ret = this.decodeTrace(ch, points, offset, count);
			reply.writeNoException();
			reply.writeInt(ret);
			break;
		}
		case TRANSACTION_syncBegin: {
			data.enforceInterface(DESCRIPTOR);
			boolean ret = syncBegin();
			reply.writeNoException();
			// The boolean result is sent as int 1 or 0 because the reply is written with writeInt.
			reply.writeInt(ret ? 1 : 0);
			break;
		}
		case TRANSACTION_syncEnd: {
			data.enforceInterface(DESCRIPTOR);
			this.syncEnd();
			reply.writeNoException();
			break;
		}
		case TRANSACTION_syncPutData: {
			data.enforceInterface(DESCRIPTOR);
			byte[] bytes = data.createByteArray();
			int ret = this.syncPutData(bytes);
			reply.writeNoException();
			reply.writeInt(ret);
			break;
		}
		case TRANSACTION_syncGetData: {
			data.enforceInterface(DESCRIPTOR);
			int len = data.readInt();
			// The caller sends only a buffer length, not data. A buffer of that size is created
			// here, filled by syncGetData, and written back after the int result. For example, len
			// 4096 gives a zeroed 4096-byte array. A negative len gives null, which writeByteArray
			// sends as -1.
			byte[] bytes = len < 0 ? null : new byte[len];
			int ret = this.syncGetData(bytes);
			reply.writeNoException();
			reply.writeInt(ret);
			// The byte array is written after the int result, so the reader must take the int
			// first and then the array.
			reply.writeByteArray(bytes);
			break;
		}
		case TRANSACTION_updateHotWord: {
			data.enforceInterface(DESCRIPTOR);
			String str = data.readString();
			int ret = this.updateHotWord(str);
			reply.writeNoException();
			reply.writeInt(ret);
			break;
		}
		case TRANSACTION_getTotalHotWordNum: {
			data.enforceInterface(DESCRIPTOR);
			int ret = this.getTotalHotWordNum();
			reply.writeNoException();
			reply.writeInt(ret);
			break;
		}
		case TRANSACTION_learnContactWord: {
			data.enforceInterface(DESCRIPTOR);
			String pre_text = data.readString();
			String new_text = data.readString();
			// Two strings are read in order, the earlier text first and then the new text; either
			// can be null if the sender wrote null.
			int ret = this.learnContactWord(pre_text, new_text);
			reply.writeNoException();
			reply.writeInt(ret);
			break;
		}
		case TRANSACTION_getTotalContactWordNum: {
			data.enforceInterface(DESCRIPTOR);
			int ret = this.getTotalContactWordNum();
			reply.writeNoException();
			reply.writeInt(ret);
			break;
		}
		case TRANSACTION_resetContactDict: {
			data.enforceInterface(DESCRIPTOR);
			this.resetContactDict();
			reply.writeNoException();
			break;
		}
		case TRANSACTION_removeLastLearnedWord: {
			data.enforceInterface(DESCRIPTOR);
			int ret = removeLastLearnedWord();
			reply.writeNoException();
			reply.writeInt(ret);
			break;
		}
		case TRANSACTION_createUserPred: {
			data.enforceInterface(DESCRIPTOR);
			String parm = data.readString();
			int ret = createUserPred(parm);
			reply.writeNoException();
			reply.writeInt(ret);
			break;
		}
		case TRANSACTION_getWordAt: {
			data.enforceInterface(DESCRIPTOR);
			int offset = data.readInt();
			int count = data.readInt();
			String ret = this.getWordAt(offset, count);
			reply.writeNoException();
			reply.writeString(ret);
			break;
		}
		case TRANSACTION_hwrSetCharSet: {
			data.enforceInterface(DESCRIPTOR);
			int parm = data.readInt();
			hwrSetCharSet(parm);
			reply.writeNoException();
			break;
		}
		case TRANSACTION_hwrRecognize: {
			data.enforceInterface(DESCRIPTOR);
			int offset = data.readInt();
			int count = data.readInt();
			String ret = this.hwrRecognize(offset, count);
			reply.writeNoException();
			reply.writeString(ret);
			break;
		}
		case TRANSACTION_hwrRec: {
			data.enforceInterface(DESCRIPTOR);
			int offset = data.readInt();
			int count = data.readInt();
			int ret = this.hwrRec(offset, count);
			reply.writeNoException();
			reply.writeInt(ret);
			break;
		}
		case TRANSACTION_setHwrPoints: {
			data.enforceInterface(DESCRIPTOR);
			// The point array comes before the offset here, unlike decodeTrace, where a char
			// precedes the array; a caller has to match this order exactly.
			HwrPoint[] points = (HwrPoint[]) data.createTypedArray(
					HwrPoint.CREATOR);
			int offset = data.readInt();
			setHwrPoints(points, offset);
			reply.writeNoException();
			break;
		}
		case TRANSACTION_hwrClear: {
			data.enforceInterface(DESCRIPTOR);
			hwrClear();
			reply.writeNoException();
			break;
		}
		case TRANSACTION_hwrSkewAngle: {
			data.enforceInterface(DESCRIPTOR);
			// Three floats are read in the order xoffset, yoffset, scale, and the int result is
			// sent back alone.
			float xoffset = data.readFloat();
			float yoffset = data.readFloat();
			float scale = data.readFloat();
			int ret = hwrSkewAngle(xoffset, yoffset, scale);
			reply.writeNoException();
			reply.writeInt(ret);
			break;
		}
		case TRANSACTION_delUserDict: {
			data.enforceInterface(DESCRIPTOR);
			delUserDict();
			reply.writeNoException();
			break;
		}
		case TRANSACTION_getSuggestions: {
			data.enforceInterface(DESCRIPTOR);
			int index = data.readInt();
			int offset = data.readInt();
			int count = data.readInt();
			// writeStringArray sends -1 for a null array, so an empty result and a null result
			// stay distinct on the reading side.
			String[] ret = getSuggestions(index, offset, count);
			reply.writeNoException();
			reply.writeStringArray(ret);
			break;
		}
		// The descriptor query skips enforceInterface, because the caller is asking which
		// interface this binder serves and sends no token.
		case IBinder.INTERFACE_TRANSACTION: {
			reply.writeString(DESCRIPTOR);
			break;
		}
		default: {
			// Codes outside this switch fall back to Binder's own handling, which covers system
			// requests such as ping and dump and returns false for anything it does not know.
			valid_transaction = super.onTransact(code, data, reply, flags);
		}
		}
		return valid_transaction;
	}
}
