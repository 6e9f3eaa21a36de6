/*
 * Fills one page of spelling candidates for `spellingList` straight from the decoding service's
 * spelling list; a remote failure is logged and adds nothing.
 */
package com.quararex.input;

import android.os.RemoteException;

import com.quararex.input.candidate.CandidateLoader;
import com.quararex.input.log.Logger;

import java.util.List;

/**
 * 获取拼写候选的监听器
 */
final class SpellingCandidateSource implements CandidateLoader {
	final DecodingInfo owner;
	SpellingCandidateSource(DecodingInfo owner) {
		this.owner = owner;
	}

	@Override
	public final void onLoadCandidates(List out, int pageIdx,
			int pageSize) {
		try {
			out.addAll(owner.service.getSpellingList(pageIdx, pageSize));
		} catch (RemoteException e) {
			Logger.error("IMEService died");
		}
	}
}
