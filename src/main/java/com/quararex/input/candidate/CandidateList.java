/*
 * Holds the loaded candidates, the total the source reports, and a list of page start offsets that
 * always begins with 0 after a reset. Page i spans pageOffsets[i] up to pageOffsets[i+1]-1, so a
 * page only counts as known once the next offset is added, which makes the page count the number
 * of offsets minus one. canLoadPage fills the list lazily through the CandidateLoader, one page at
 * a time. setSelection also tracks whether the same item was picked twice in a row.
 */
package com.quararex.input.candidate;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class CandidateList
{

	public List candidates;
	public int totalCount;
	public int pageSize;
	private int selectedIndex;
	private List pageOffsets;
	private boolean toggled;
	private CandidateLoader loadListener;

	public CandidateList()
	{
		totalCount = 0;
		toggled = false;
		selectedIndex = -1;
		pageSize = 16;
		candidates = new LinkedList();
		// pageOffsets must exist before reset(), because resetOffsets writes the initial 0 into
		// it.
		pageOffsets = new ArrayList();
		reset();
	}

	public final CharSequence getCandidate(int index)
	{
		if (index >= 0 && index < candidates.size())
		{
			return (CharSequence) candidates.get(index);
		}
		return null;
	}

	/**
	 * Picking the current index again without always flips toggled, so setSelection(3,false)
	 * called twice leaves toggled true, and a third call sets it false; a new index or always=true
	 * clears it.
	 */
	public final void setSelection(int selection, boolean always)
	{
		if (always || selectedIndex != selection)
		{
			selectedIndex = selection;
			toggled = false;
		}
		else
		{
			toggled = !toggled;
		}
	}

	public final void setLoadListener(CandidateLoader listener)
	{
		reset();
		loadListener = listener;
	}

	public final boolean isToggled()
	{
		return toggled;
	}

	public final int getSelection()
	{
		return selectedIndex;
	}

	public final void addPageOffset(int offset)
	{
		pageOffsets.add(Integer.valueOf(offset));
	}

	public final int getPageOffset(int index)
	{
		if (index < 0 || index > pageOffsets.size() - 1)
		{
			return -1;
		}
		else
		{
			return ((Integer) pageOffsets.get(index)).intValue();
		}
	}

	public final void reset()
	{
		if (candidates != null)
		{
			candidates.clear();
		}
		totalCount = 0;
		resetOffsets();
	}

	/**
	 * With offsets [0,5,12], getPageEnd(1) is 11 and getPageEnd(2) is -1, because page 2 has no
	 * end offset yet.
	 */
	public final int getPageEnd(int pageIndex)
	{
		if (pageIndex < 0 || pageIndex > pageOffsets.size() - 2)
		{
			return -1;
		}
		else
		{
			return ((Integer) pageOffsets.get(pageIndex + 1)).intValue() - 1;
		}
	}

	public final void resetOffsets()
	{
		pageOffsets.clear();
		pageOffsets.add(Integer.valueOf(0));
	}

	public final int getPageLength(int pageIndex)
	{
		if (pageIndex < 0 || pageIndex > pageOffsets.size() - 2)
		{
			return -1;
		}
		else
		{
			int length = ((Integer) pageOffsets.get(pageIndex + 1)).intValue()
					- ((Integer) pageOffsets.get(pageIndex)).intValue();
			return length;
		}
	}

	public final boolean isEmpty()
	{
		return candidates.size() == 0;
	}

	public final int getCount()
	{
		// Returns 0 even when the public candidates field has been set to null.
		return candidates == null ? 0 : candidates.size();
	}

	public final boolean hasPage(int pageIndex)
	{
		if (pageIndex < 0 || pageIndex > pageOffsets.size() - 2)
		{
			return false;
		}
		else
		{
			return true;
		}
	}

	public final int getPageCount()
	{
		return pageOffsets.size() - 1;
	}

	/**
	 * When page i has no end offset, the loader is asked for up to pageSize items from the current
	 * size, limited by totalCount. Example: pageSize 16, offsets [0,16], 20 loaded, total 40, page
	 * 1: 20-16=4 is less than 16, so the loader gets (20, 16), and the result is true if any item
	 * lies past offset 16.
	 */
	public boolean canLoadPage(int pageIndex)
	{
		if (pageIndex < 0)
		{
			return false;
		}
		if (pageOffsets.size() <= pageIndex)
		{
			return false;
		}
		if (pageOffsets.size() > pageIndex + 1)
		{
			return true;
		}
		if (getCount() - ((Integer) pageOffsets.get(pageIndex)).intValue() < pageSize)
		{
			int offset = candidates.size();
			int length = totalCount - offset;
			if (length > pageSize)
			{
				length = pageSize;
			}
			if (loadListener != null)
			{
				loadListener.onLoadCandidates(candidates, offset, length);
			}
			return ((Integer) pageOffsets.get(pageIndex)).intValue() < getCount();
		}
		else
		{
			return true;
		}
	}
}
