/*
 * Supplies symbol candidates from static lists that are parsed once from an XML resource and
 * shared by all instances. An instance switches between two modes. showCategories puts the
 * category names into candidates. showSymbolGroups turns on symbol mode, and selectCategory then
 * loads the chosen group. loadSymbolsInfo must run before either mode shows data, and
 * showSymbolGroups must come before selectCategory, which does nothing unless symbol mode is on.
 * Index 4 is special when a service bridge is set: its list is fetched from the service instead.
 */
package com.quararex.input.candidate;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.os.RemoteException;

import com.quararex.input.IImeService;
import com.quararex.input.R;
import com.quararex.input.log.Logger;

import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public final class SymbolCandidates extends CandidateList
{
    /**
     * -1 means no symbol is selected; it is reset to -1 whenever a new group is loaded.
     */
    private int selectedSymbol;    
    private boolean symbolMode;
    private List symbolGroups;
    private IImeService imeBridge;
    /**
     * Parser position, kept in a static field between iterations of the parse loop.
     */
    private static int eventType;
    private static List symbolCategories;
    private static List categorySymbols;
    private static List autoCompletions;         
    
	static 
	{
		symbolCategories = new ArrayList();
		categorySymbols = new ArrayList();
        autoCompletions = new ArrayList();            
	}
    
	public SymbolCandidates()
	{
		selectedSymbol = -1;        
	}
	
    public SymbolCandidates(IImeService imeService)
    {
    	selectedSymbol = -1;
        imeBridge = imeService;
    }    

    @Override
	public boolean canLoadPage(final int currentPageId)
    {
        return false;
    }


	public static void loadSymbolsInfo(final Context context)
	{
		// Parsing is skipped once both lists hold data, so later calls reuse the first load.
		if (symbolCategories.size() == 0 || categorySymbols.size() == 0)
		{
			XmlResourceParser xrp = context.getResources().getXml(R.xml.symbols_info);
        	List symbols = new ArrayList();        		
        	try
        	{
				eventType = xrp.next();
				// 1: END_DOCUMENT, 2: START_TAG
	            while (eventType != XmlPullParser.END_DOCUMENT)
	            {
	            	if (eventType == XmlPullParser.START_TAG)
	            	{
	            		String info = xrp.getName();
	            		if ("category".compareTo(info) == 0)
	            		{
	            			String category = xrp.getAttributeValue(null, "value");
	            			if (category != null)
	                    		symbolCategories.add(category);
	                    	// Each category tag stores the symbols gathered since the previous
	                    	// tag, so groups end up one step behind their names. Example: category
	                    	// A, symbol x, category B, symbol y first pushes [] and then [x]; the
	                    	// final add pushes [y], and remove(0) leaves [[x],[y]], matching
	                    	// [A,B].
	                    	categorySymbols.add(symbols);
	                    	symbols = new ArrayList();
                    	} 
	            		else 
	            		if ("symbols".compareTo(info) == 0)
	                	{
	                    	// Pattern.quote is needed because | is a regex metacharacter, so
	                    	// "a|b|c" splits into a, b and c.
	                    	String group[] = xrp.getAttributeValue(null, "value").split(Pattern.quote("|"));
	                    	for (int i = 0; i < group.length; i++)
	                    		if (!group[i].equals("|"))
	                    			symbols.add(group[i]);
	                    } 
	            		else 
	            		if ("symbol".compareTo(info) == 0)
	                	{
	                    	symbols.add(xrp.getAttributeValue(null, "value"));
	                    } 
	            		else 
	            		if ("autocompletion".compareTo(info) == 0)
	                	{
	                    	String group[] = xrp.getAttributeValue(null, "value").split(Pattern.quote("|"));
	                    	for (int i = 0; i < group.length; i++)
	                    		if (!group[i].equals("|"))
	                    			autoCompletions.add(group[i]);
	                    }
	            	}
	            	eventType = xrp.next();
	            }
	            xrp.close();
	            categorySymbols.add(symbols);	
	            categorySymbols.remove(0);
        	} 
        	catch (Exception e) 
        	{
        		Logger.error("xrp parser -- " + e.toString());
			}
		}
	}

	/**
	 * Linear search of the shared list; a null word, or an empty list, returns false.
	 */
	public static boolean isAutoCompletion(final String word)
	{
		if(word != null)
		{
			for(int wordId=0;wordId<autoCompletions.size();++wordId)
			{
				if(autoCompletions.get(wordId) != null && autoCompletions.get(wordId).equals(word))
					return true;
			}
		}		
		return false;
	}


	public final void showCategories()
	{
		symbolMode = false;
		// candidates now refers to the shared static list itself, so changes to it affect every
		// instance.
		candidates = symbolCategories;
	}

	public final void selectCategory(final int symbolIndex)
	{
		// Requests made outside symbol mode, or with an index outside the groups, leave the state
		// unchanged.
		if (symbolMode && symbolIndex >= 0 && symbolIndex < symbolGroups.size())
		{
			candidates = null;
			reset();
			// If the remote call throws RemoteException, candidates stays an empty list, and
			// totalCount becomes 0.
			if(symbolIndex == 4 && imeBridge != null)
			{
				try {
					candidates = new ArrayList();
					String[] cands = imeBridge.getSuggestions(1000, 4, 20);
					Logger.debug("cands == "+(cands != null ? cands.length : 0));
					if(cands != null && cands.length > 0)
						for(int wordId=0;wordId<cands.length;++wordId)
							candidates.add(cands[wordId]);						
				} catch (RemoteException e) 
				{
					Logger.error("selectSymbolIndex -- " + e.toString());
				}
			} else 
				candidates = (List)symbolGroups.get(symbolIndex);
			// Selection and count are reset here so they match the list just loaded.
			selectedSymbol = -1;
			totalCount = candidates.size();
		}
	}

	public final void showSymbolGroups()
	{
		symbolMode = true;
		// Takes the shared static list by reference, so symbolGroups holds one group per parsed
		// category.
		symbolGroups = categorySymbols;
	}
}
