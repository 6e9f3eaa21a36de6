/*
 * Candidate loader whose onLoadCandidates ignores every request, so nothing is loaded; it only
 * keeps the recognition container in a field.
 */
package com.quararex.input.candidate;

import java.util.List;

final class NullCandidateLoader implements CandidateLoader
{
    final RecognitionContainer container;

	NullCandidateLoader(final RecognitionContainer recognitionContainer)
	{
		container = recognitionContainer;
	}

	@Override
	public void onLoadCandidates(final List candidates, final int start, final int length) {
		
	}
}
