/*
 * Implements the IIMEServiceStub methods by forwarding each call to a static native method on
 * IMEService, adapting arguments where the native signature needs it. Nearly every method is a
 * single pass-through returning the native result unchanged. getCompletions and getSpellingList
 * instead build a Vector by calling a per-index native getter over a range. The only instance
 * state is the owning IMEService, which only syncBegin uses, to obtain the user dictionary path.
 */
package com.quararex.input;

import com.quararex.input.hwr.HwrPoint;
import com.quararex.input.log.Logger;
import com.quararex.input.trace.TraceKey;
import com.quararex.input.trace.TracePoint;

import java.util.List;
import java.util.Vector;

final class NativeImeEngine extends IIMEServiceStub {
    final IMEService service;

    NativeImeEngine(IMEService service) {
        this.service = service;
    }

    @Override
    public final int decodeChar(char c, int mode) {
        // The character and mode go to the native composer unchanged, and its result code is
        // returned as is.
        return IMEService.nativeCompose(c, mode);
    }

    @Override
    public final int decodeTrace(char tracePoint, TracePoint[] points, int start, int end) {
        // The start and end bounds into the point array are forwarded without checks.
        return IMEService.nativeRecognize(tracePoint, points, start, end);
    }

    @Override
    public final int hwrSkewAngle(float scaleX, float scaleY, float scaleZ) {
        return IMEService.nativeHWRSkewAngle(scaleX, scaleY, scaleZ);
    }

    @Override
    public final int selectSpelling(int index) {
        Logger.error("nativeChooseSpelling - " + index);
        // The spelling index is logged at error level on every call before the native choice is
        // made.
        return IMEService.nativeChooseSpelling(index);
    }

    @Override
    public final int chooseCandidateWithSpace(int index, int flag) {
        return IMEService.nativeChoose(index, flag);
    }

    @Override
    public final int decodeString(String chars) {
        return IMEService.nativeComposeSyllable(chars);
    }

    @Override
    public final int learnContactWord(String spell, String spaceSpell) {
        return IMEService.nativeLearnContactWord(spell, spaceSpell);
    }

    @Override
    public final int syncPutData(byte[] bytes) {
        return IMEService.nativeSyncPutData(bytes);
    }

    @Override
    public final List getCompletions(int start, int count, int page) {
        Vector all = new Vector();
        // Fetches count candidates from start, e.g. start 10 and count 5 read indexes 10 to 14 of
        // the page. A count of 0 or less yields an empty list.
        for(int index = start; index < start + count; index++)
            all.add(IMEService.nativeGetCandidate(index, page));
        return all;
    }

    @Override
    public final void resetService() {
        IMEService.nativeReset();
    }

    @Override
    public final void setTraceKeys(int mode, int w, int h, TraceKey[] keys, byte flag) {
        // Width and height are narrowed to short, so values above 32767 wrap, e.g. 40000 becomes
        // -25536.
        IMEService.nativeSetTraceKeyboardLayout(mode, (short) w, (short) h, keys, flag);
    }

    @Override
    public final void setTraceKeysAt(int index, int suffix, TraceKey[] keys, byte flag) {
        // The index and suffix are narrowed to short in the same way.
        IMEService.nativeSetTraceLayout((short) index, (short) suffix, keys, flag);
    }

    @Override
    public final void setHwrPoints(HwrPoint[] points, int count) {
        // The point count is passed separately from the array.
        IMEService.nativeHWRAdd(points, count);
    }

    @Override
    public final int associate(String prefix) {
        return IMEService.nativeAssociate(prefix);
    }

    @Override
    public final int syncGetData(byte[] bytes) {
        return IMEService.nativeSyncGetData(bytes);
    }

    @Override
    public final String getPreviousText() {
        return IMEService.nativeGetInput();
    }

    @Override
    public final void setMode(int mode) {
        Logger.error("set input type ------------------------- " + mode);
        // The new input type is logged at error level before it is handed to native code.
        IMEService.nativeSetInputType(mode);
    }

    @Override
    public final void setOption(int index, int value) {
        IMEService.nativeSetParameter(index, value);
    }

    @Override
    public final String[] getSuggestions(int start, int count, int page) {
        // The native array is returned directly, without copying into a list.
        return IMEService.nativeGetMostFrequentWords(start, count, page);
    }

    @Override
    public final int getOption(int index) {
        return IMEService.nativeGetParameter(index);
    }

    @Override
    public final int updateHotWord(String text) {
        return IMEService.nativeUpdateHotWord(text);
    }

    @Override
    public final String getDecodedText() {
        return IMEService.nativeGetComposing();
    }

    @Override
    public final String getCandidateText(int index, int page) {
        // This is the single-item form of getCompletions, using the same native getter.
        return IMEService.nativeGetCandidate(index, page);
    }

    @Override
    public final int getDecodedCount(int page) {
        return IMEService.nativeGetCandidateNum(page);
    }

    @Override
    public final int createUserPred(String word) {
        return IMEService.nativeCreateUserPred(word);
    }

    @Override
    public final String getCommitted() {
        return IMEService.nativeGetCommitted();
    }

    @Override
    public final List getSpellingList(int start, int count) {
        Vector all = new Vector();
        // Uses the same range rule as getCompletions. getTextAt reads a single spelling through
        // the same native getter.
        for(int i = start; i < start + count; i++)
            all.add(IMEService.nativeGetCandidateSpelling(i));
        return all;
    }

    @Override
    public final int getStateFlags(int type, int index) {
        return IMEService.nativeGetCandidateInformation(type, index);
    }

    @Override
    public final String getPrecedingText() {
        return IMEService.nativeGetOriCommitted();
    }

    @Override
    public final String getTextAt(int pos) {
        // This reads a candidate spelling, the same native data as getSpellingList.
        return IMEService.nativeGetCandidateSpelling(pos);
    }

    @Override
    public final int getCandidateSpellingNum() {
        return IMEService.nativeGetCandidateSpellingNum();
    }

    @Override
    public final int getFlagsOf(int index) {
        return IMEService.nativeGetComposingInformation(index);
    }

    @Override
    public final String getWordAt(int start, int end) {
        return IMEService.nativeGetFormatedString(start, end);
    }

    @Override
    public final boolean syncBegin() {
        byte[] buffer = new byte[100];
        // The service writes the user dictionary path into a 100-byte buffer. If that fails, false
        // is returned without calling native code; otherwise the same buffer is passed as both
        // native arguments.
        if(!service.getUsrDictPath(buffer))
            return false;
        else
            return IMEService.nativeSyncBegin(buffer, buffer);
    }

    @Override
    public final int removeWord(int index) {
        // The native result code for the removal is returned unchanged.
        return IMEService.nativeRemoveWord(index);
    }

    @Override
    public final String hwrRecognize(int bit, int col) {
        return IMEService.nativeHWRRecognize(bit, col);
    }

    @Override
    public final int hwrRec(int startBit, int endBit) {
        return IMEService.nativeHWRRec(startBit, endBit);
    }

    @Override
    public final void syncEnd() {
        // Closes the native sync session opened by syncBegin.
        IMEService.nativeSyncEnd();
    }

    @Override
    public final void hwrSetCharSet(int index) {
        IMEService.nativeHWRSetCharSet(index);
    }

    @Override
    public final int getTotalHotWordNum() {
        return IMEService.nativeGetTotalHotWordNum();
    }

    @Override
    public final int getTotalContactWordNum() {
        return IMEService.nativeGetTotalContactWordNum();
    }

    @Override
    public final void resetContactDict() {
        IMEService.nativeResetContactDict();
    }

    @Override
    public final int removeLastLearnedWord() {
        return IMEService.nativeRemoveLastLearnedWord();
    }

    @Override
    public final void hwrClear() {
        IMEService.nativeHWRClear();
    }

    @Override
    public final void delUserDict() {
        IMEService.nativeDelUserDict();
    }
}
