package com.quararex.input.candidate;

import java.util.List;

/**
 * Loader that ignores every load request. The container reference is stored but never read here.
 */
final class NullCandidateListener implements CandidateLoader
{
    final RecognitionContainer container;

	NullCandidateListener(final RecognitionContainer recognitionContainer)
	{
		container = recognitionContainer;
	}

	@Override
	public void onLoadCandidates(final List candidates, final int start, final int length) {
		
	}
}
