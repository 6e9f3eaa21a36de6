/*
 * Declares the remote decoding engine's interface as a Binder `IInterface`, so every call may fail
 * with `RemoteException`. `DecodingInfo` uses most of its decode, select, remove and associate
 * calls as count producers: each returns the number of candidates, which then sizes the paged
 * candidate lists. The paged getters are read by the candidate sources, and the options are pushed
 * through `setOption`.
 */
package com.quararex.input;

import android.os.IInterface;
import android.os.RemoteException;

import com.quararex.input.hwr.HwrPoint;
import com.quararex.input.trace.TraceKey;
import com.quararex.input.trace.TracePoint;

import java.util.List;

public interface IImeService extends IInterface {
	// get state info
	int getStateFlags(int state, int type) throws RemoteException;

	int getTotalHotWordNum() throws RemoteException;

	/**
	 * Returns the candidate count for the given mode without new input; `redecode` and
	 * `setSpellingMode` use it.
	 */
	int getDecodedCount(int mode) throws RemoteException;

	int getCandidateSpellingNum() throws RemoteException;

	int getTotalContactWordNum() throws RemoteException;

	String getDecodedText() throws RemoteException;

	String getCommitted() throws RemoteException;

	String getPrecedingText() throws RemoteException;

	/**
	 * Returns the association candidate count for the text; callers pass either a single symbol or
	 * text ending in '\0'.
	 */
	int associate(String text) throws RemoteException;

	String getWordAt(int index, int type) throws RemoteException;

	String hwrRecognize(int adapt, int angle) throws RemoteException;

	String getTextAt(int index) throws RemoteException;

	/**
	 * Page of spelling candidates starting at `offset`, read by `SpellingCandidateSource`.
	 */
	List getSpellingList(int offset, int count) throws RemoteException;

	int decodeTrace(char key, TracePoint[] trace, int count, int keyState)
			throws RemoteException;
	
	int learnContactWord(String word, String spelling) throws RemoteException;

	int decodeString(String text) throws RemoteException;

	int syncPutData(byte[] bytes) throws RemoteException;

	int decodeChar(char ch, int keyState) throws RemoteException;

	int updateHotWord(String fileName) throws RemoteException;

	int syncGetData(byte[] bytes) throws RemoteException;

	int selectSpelling(int index) throws RemoteException;

	int removeWord(int index) throws RemoteException;

	/**
	 * Page of normal candidates in the given mode, read by `EngineCandidateSource`.
	 */
	List getCompletions(int index, int count, int mode) throws RemoteException;

	int chooseCandidateWithSpace(int index, int repetition) throws RemoteException;

	void setTraceKeys(int x, int y, int when, TraceKey[] traceKeys, byte id)
			throws RemoteException;

	void setTraceKeysAt(int x, int y, TraceKey[] traceKeys, byte id)
			throws RemoteException;

	void setHwrPoints(HwrPoint[] hwrPoint, int strokeNum)
			throws RemoteException;

	int hwrSkewAngle(float gravityX, float gravityY, float gravityZ) throws RemoteException;

	int createUserPred(String text) throws RemoteException;

	int hwrRec(int adapt, int angle) throws RemoteException;

	String[] getSuggestions(int flag, int count, int maxLength)
			throws RemoteException;

	/**
	 * Generic numeric query keyed by type; `DecodingInfo` reads types 2, 3, 4 and 5.
	 */
	int getFlagsOf(int type) throws RemoteException;

	boolean syncBegin() throws RemoteException;

	void hwrClear() throws RemoteException;

	void resetContactDict() throws RemoteException;

	void resetService() throws RemoteException;

	void setMode(int mode) throws RemoteException;

	void hwrSetCharSet(int charSet) throws RemoteException;

	int getOption(int type) throws RemoteException;

	String getPreviousText() throws RemoteException;

	String getCandidateText(int range, int index) throws RemoteException;

	int removeLastLearnedWord() throws RemoteException;

	/**
	 * Sets one engine option, identified by the `IMEService` parameter constants, to the given
	 * value.
	 */
	void setOption(int index, int value) throws RemoteException;

	void syncEnd() throws RemoteException;

	void delUserDict() throws RemoteException;
}
