/*
 * Fills one page of normal candidates for `candidateList` by asking the decoding service for
 * completions in the input method's current mode; a remote failure is logged and leaves `out`
 * unchanged.
 */
package com.quararex.input;

import android.os.RemoteException;

import com.quararex.input.candidate.CandidateLoader;
import com.quararex.input.log.Logger;

import java.util.List;

/**
 * 正常候选源
 */
final class EngineCandidateSource implements CandidateLoader {
	final DecodingInfo owner;
	
	EngineCandidateSource(DecodingInfo owner) {
		this.owner = owner;
	}
	/**
	 * 获取指定范围的候选
	 */
	@Override
	public final void onLoadCandidates(List out, int pageIdx,
			int pageSize) {
		try {
			List<CharSequence> completions = owner.service.getCompletions
			    (pageIdx, pageSize,owner.inputMethod.getCurrentMode());
			out.addAll(completions);
		} catch (RemoteException e) {
			Logger.error("IMEService died");
		}
	}
}
