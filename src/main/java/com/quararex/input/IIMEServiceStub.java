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
	private static final String DESCRIPTOR = "com.quararex.input.IIMEService";

	static final int TRANSACTION_adjustRange = 40;
	static final int TRANSACTION_chooseCandidateFrom = 23;
	static final int TRANSACTION_chooseCandidateWithSpace = 4;
	static final int TRANSACTION_clearDecoding = 27;
	static final int TRANSACTION_decodeBytes = 28;
	static final int TRANSACTION_decodeChar = 1;
	static final int TRANSACTION_decodeString = 2;
	static final int TRANSACTION_decodeTrace = 25;
	static final int TRANSACTION_decodeWithScale = 43;
	static final int TRANSACTION_decodeWithText = 32;
	static final int TRANSACTION_finishInput = 42;
	static final int TRANSACTION_flush = 34;
	static final int TRANSACTION_getCandidateCount = 31;
	static final int TRANSACTION_getCandidateText = 15;
	static final int TRANSACTION_getCodeAt = 10;
	static final int TRANSACTION_getCompletions = 16;
	static final int TRANSACTION_getCountOf = 30;
	static final int TRANSACTION_getDecodedCount = 17;
	static final int TRANSACTION_getDecodedText = 12;
	static final int TRANSACTION_getFlagsOf = 21;
	static final int TRANSACTION_getIndexOf = 3;
	static final int TRANSACTION_getIndexOfBytes = 29;
	static final int TRANSACTION_getInputLength = 33;
	static final int TRANSACTION_getOffset = 36;
	static final int TRANSACTION_getPrecedingText = 14;
	static final int TRANSACTION_getPreviousText = 11;
	static final int TRANSACTION_getRemainingSize = 20;
	static final int TRANSACTION_getSearchText = 13;
	static final int TRANSACTION_getSpellingList = 19;
	static final int TRANSACTION_getStateFlags = 22;
	static final int TRANSACTION_getStatus = 35;
	static final int TRANSACTION_getSuggestions = 45;
	static final int TRANSACTION_getSymbolAt = 39;
	static final int TRANSACTION_getTextAt = 18;
	static final int TRANSACTION_getWordAt = 37;
	static final int TRANSACTION_isActive = 26;
	static final int TRANSACTION_releaseResources = 44;
	static final int TRANSACTION_resetService = 6;
	static final int TRANSACTION_selectSpelling = 5;
	static final int TRANSACTION_setHwrPoints = 41;
	static final int TRANSACTION_setMode = 7;
	static final int TRANSACTION_setOption = 9;
	static final int TRANSACTION_setState = 38;
	static final int TRANSACTION_setTraceKeys = 8;
	static final int TRANSACTION_setTraceKeysAt = 24;

	public IIMEServiceStub() {
		attachInterface(this, DESCRIPTOR);
	}

	public static IImeService asInterface(IBinder iBinder) {
		if (iBinder == null) {
			return null;
		} else {
			IInterface iInterface = iBinder
					.queryLocalInterface(DESCRIPTOR);
			if (iInterface != null && iInterface instanceof IImeService) {
				return (IImeService) iInterface;
			} else {
				return new IIMEServiceProxy(iBinder);
			}
		}
	}

	@Override
	public IBinder asBinder() {
		return this;
	}

	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
			throws RemoteException {
		boolean valid_transaction = true;
		switch (code) {
		case TRANSACTION_decodeChar: {
			data.enforceInterface(DESCRIPTOR);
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
		case TRANSACTION_getIndexOf: {
			data.enforceInterface(DESCRIPTOR);
			String word = data.readString();
			int ret = this.getIndexOf(word);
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
			TraceKey[] keys = (TraceKey[]) data
					.createTypedArray(TraceKey.CREATOR);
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
		case TRANSACTION_getCodeAt: {
			data.enforceInterface(DESCRIPTOR);
			int index = data.readInt();
			int ret = this.getCodeAt(index);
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
		case TRANSACTION_getSearchText: {
			data.enforceInterface(DESCRIPTOR);
			String ret = this.getSearchText();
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
		case TRANSACTION_getRemainingSize: {
			data.enforceInterface(DESCRIPTOR);
			int ret = this.getRemainingSize();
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
			int unused1 = data.readInt();
			int unused2 = data.readInt();
			int ret = this.getStateFlags(unused1, unused2);
			reply.writeNoException();
			reply.writeInt(ret);
			break;
		}
		case TRANSACTION_chooseCandidateFrom: {
			data.enforceInterface(DESCRIPTOR);
			int index = data.readInt();
			int ret = this.chooseCandidateFrom(index);
			reply.writeNoException();
			reply.writeInt(ret);
			break;
		}
		case TRANSACTION_setTraceKeysAt: {
			data.enforceInterface(DESCRIPTOR);
			int param1 = data.readInt();
			int param2 = data.readInt();
			TraceKey[] keys = (TraceKey[]) data.createTypedArray(TraceKey.CREATOR);
			byte forward = data.readByte();
			this.setTraceKeysAt(param1, param2, keys, forward);
			reply.writeNoException();
			break;
		}
		case TRANSACTION_decodeTrace: {
			data.enforceInterface(DESCRIPTOR);
			char ch = (char) data.readInt();
			TracePoint[] points = (TracePoint[]) data
					.createTypedArray(TracePoint.CREATOR);
			int offset = data.readInt();
			int count = data.readInt();
			int ret = this.decodeTrace(ch, points, offset, count);
			reply.writeNoException();
			reply.writeInt(ret);
			break;
		}
		case TRANSACTION_isActive: {
			data.enforceInterface(DESCRIPTOR);
			boolean ret = isActive();
			reply.writeNoException();
			reply.writeInt(ret ? 1 : 0);
			break;
		}
		case TRANSACTION_clearDecoding: {
			data.enforceInterface(DESCRIPTOR);
			this.clearDecoding();
			reply.writeNoException();
			break;
		}
		case TRANSACTION_decodeBytes: {
			data.enforceInterface(DESCRIPTOR);
			byte[] bytes = data.createByteArray();
			int ret = this.decodeBytes(bytes);
			reply.writeNoException();
			reply.writeInt(ret);
			break;
		}
		case TRANSACTION_getIndexOfBytes: {
			data.enforceInterface(DESCRIPTOR);
			int len = data.readInt();
			byte[] bytes = len < 0 ? null : new byte[len];
			int ret = this.getIndexOfBytes(bytes);
			reply.writeNoException();
			reply.writeInt(ret);
			reply.writeByteArray(bytes);
			break;
		}
		case TRANSACTION_getCountOf: {
			data.enforceInterface(DESCRIPTOR);
			String str = data.readString();
			int ret = this.getCountOf(str);
			reply.writeNoException();
			reply.writeInt(ret);
			break;
		}
		case TRANSACTION_getCandidateCount: {
			data.enforceInterface(DESCRIPTOR);
			int ret = this.getCandidateCount();
			reply.writeNoException();
			reply.writeInt(ret);
			break;
		}
		case TRANSACTION_decodeWithText: {
			data.enforceInterface(DESCRIPTOR);
			String pre_text = data.readString();
			String new_text = data.readString();
			int ret = this.decodeWithText(pre_text, new_text);
			reply.writeNoException();
			reply.writeInt(ret);
			break;
		}
		case TRANSACTION_getInputLength: {
			data.enforceInterface(DESCRIPTOR);
			int ret = this.getInputLength();
			reply.writeNoException();
			reply.writeInt(ret);
			break;
		}
		case TRANSACTION_flush: {
			data.enforceInterface(DESCRIPTOR);
			this.flush();
			reply.writeNoException();
			break;
		}
		case TRANSACTION_getStatus: {
			data.enforceInterface(DESCRIPTOR);
			int ret = getStatus();
			reply.writeNoException();
			reply.writeInt(ret);
			break;
		}
		case TRANSACTION_getOffset: {
			data.enforceInterface(DESCRIPTOR);
			String parm = data.readString();
			int ret = getOffset(parm);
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
		case TRANSACTION_setState: {
			data.enforceInterface(DESCRIPTOR);
			int parm = data.readInt();
			setState(parm);
			reply.writeNoException();
			break;
		}
		case TRANSACTION_getSymbolAt: {
			data.enforceInterface(DESCRIPTOR);
			int offset = data.readInt();
			int count = data.readInt();
			String ret = this.getSymbolAt(offset, count);
			reply.writeNoException();
			reply.writeString(ret);
			break;
		}
		case TRANSACTION_adjustRange: {
			data.enforceInterface(DESCRIPTOR);
			int offset = data.readInt();
			int count = data.readInt();
			int ret = this.adjustRange(offset, count);
			reply.writeNoException();
			reply.writeInt(ret);
			break;
		}
		case TRANSACTION_setHwrPoints: {
			data.enforceInterface(DESCRIPTOR);
			HwrPoint[] points = (HwrPoint[]) data.createTypedArray(
					HwrPoint.CREATOR);
			int offset = data.readInt();
			setHwrPoints(points, offset);
			reply.writeNoException();
			break;
		}
		case TRANSACTION_finishInput: {
			data.enforceInterface(DESCRIPTOR);
			finishInput();
			reply.writeNoException();
			break;
		}
		case TRANSACTION_decodeWithScale: {
			data.enforceInterface(DESCRIPTOR);
			float xoffset = data.readFloat();
			float yoffset = data.readFloat();
			float scale = data.readFloat();
			int ret = decodeWithScale(xoffset, yoffset, scale);
			reply.writeNoException();
			reply.writeInt(ret);
			break;
		}
		case TRANSACTION_releaseResources: {
			data.enforceInterface(DESCRIPTOR);
			releaseResources();
			reply.writeNoException();
			break;
		}
		case TRANSACTION_getSuggestions: {
			data.enforceInterface(DESCRIPTOR);
			int index = data.readInt();
			int offset = data.readInt();
			int count = data.readInt();
			String[] ret = getSuggestions(index, offset, count);
			reply.writeNoException();
			reply.writeStringArray(ret);
			break;
		}
		case IBinder.INTERFACE_TRANSACTION: {
			reply.writeString(DESCRIPTOR);
			break;
		}
		default: {
			valid_transaction = super.onTransact(code, data, reply, flags);
		}
		}
		return valid_transaction;
	}
}
