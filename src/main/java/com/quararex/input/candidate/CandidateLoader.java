/*
 * Callback asked to load candidates into a list from a start index.
 */
package com.quararex.input.candidate;

import java.util.List;

public interface CandidateLoader
{

	public abstract void onLoadCandidates(List list, int start, int length);

}
