/*
 * Fills a list with rows for the current candidate. First come contacts whose names match the
 * candidate text. Next come contacts matching two alternate texts fetched from the service with
 * types 3 and 2, each used only when it differs from the candidate. Last come action rows: remove
 * user word, search, two kinds of conversion, and a code row, each added only when its setting and
 * state conditions hold. The items list is shared with the adapter, and it is cleared and refilled
 * on every load.
 */
package com.quararex.input.drag;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.ContactsContract.Contacts;
import android.util.AttributeSet;
import android.widget.ListView;

import com.quararex.input.R;
import com.quararex.input.SndaInput;
import com.quararex.input.setting.SettingStore;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 拖拽功能中的候选窗
 */
public class DragCandListView extends ListView
{
    /**
     * The adapter reads the same items list that loadCandidates fills.
     */
    DragListAdapter       adapter;
    private List items;  
    private SndaInput input;
	
    public DragCandListView(final Context context, final AttributeSet attributeSet)
    {
        super(context, attributeSet);
        setBackgroundColor(0);
        items = new ArrayList();
        adapter = new DragListAdapter(context, items);
        setAdapter(adapter);
    }
    
    /**
     * Also passes the input to the adapter, so that rows can act on it.
     */
    public void setInput(SndaInput input) {
    	this.input = input;
    	adapter.setInput(input);
    }


    /**
     * 加载显示的候选
     * @param   input   输入法服务
     */
    public void loadCandidates(SndaInput input)
    {	
    	// Clearing the list first drops the previous candidate's rows from the shared list.
    	this.input = input;
    	items.clear();
    	// The contacts filter URI, with the candidate text appended, matches contacts by that
    	// text.
    	Cursor cursor = getContext().getContentResolver().query(Uri.withAppendedPath(Contacts.CONTENT_FILTER_URI, this.input.getCandidatesContainer().getCurrentCandidateText()), null, null, null, null);
        while (cursor.moveToNext())
        {
        	Drawable icon;
            // A contact with a photo id above 0 has its photo decoded from a stream; all others
            // get the default contact icon.
            if(Long.valueOf( cursor.getLong(cursor.getColumnIndex(Contacts.PHOTO_ID))) > 0)
            {
	            Uri uri = ContentUris.withAppendedId(Contacts.CONTENT_URI, 
	            		cursor.getLong(cursor.getColumnIndex(Contacts._ID)));	
	            InputStream stream = Contacts.openContactPhotoInputStream(getContext().getContentResolver(), uri);
	            icon = new BitmapDrawable(BitmapFactory.decodeStream(stream));
            }
            else
            	icon = this.getResources().getDrawable(R.drawable.ic_contact_picture);
            // Each contact row holds an icon, the display name and the contact id.
            items.add(new DragItem(icon, 
            		cursor.getString(cursor.getColumnIndex(Contacts.DISPLAY_NAME)), 
            		cursor.getString(cursor.getColumnIndex(Contacts._ID))));          
        }
        cursor.close();
        
        try 
        {
			String prefix = null;			
			String pinyin = null;			
			// Both alternate texts are read for the current candidate index, using types 3 and 2.
			prefix = this.input.getImeCore().service.getCandidateText(this.input.getCandidatesContainer().getCurrentCandidateIndex(), 3);
			pinyin = this.input.getImeCore().service.getCandidateText(this.input.getCandidatesContainer().getCurrentCandidateIndex(), 2);
			// Skipped when the text equals the candidate text, because that query already ran;
			// null and empty texts are also skipped.
			if((!this.input.getCandidatesContainer().getCurrentCandidateText().equals(prefix))){
				if(prefix != null && !prefix.equals("")){
					cursor = getContext().getContentResolver().query(
			            Uri.withAppendedPath(Contacts.CONTENT_FILTER_URI, prefix), null, null, null, null);
			        while (cursor.moveToNext())
			        {
			        	Drawable icon;
			            if(Long.valueOf( cursor.getLong(cursor.getColumnIndex(Contacts.PHOTO_ID))) > 0)
			            {
				            Uri uri = ContentUris.withAppendedId(Contacts.CONTENT_URI, 
				            		cursor.getLong(cursor.getColumnIndex(Contacts._ID)));	
				            InputStream stream = Contacts.openContactPhotoInputStream(getContext().getContentResolver(), uri);
				            icon = new BitmapDrawable(BitmapFactory.decodeStream(stream));
			            }
			            else
			            	icon = this.getResources().getDrawable(R.drawable.ic_contact_picture);
			            items.add(new DragItem(icon, 
			            				  cursor.getString(cursor.getColumnIndex(Contacts.DISPLAY_NAME)),				            		  
			            				  cursor.getString(cursor.getColumnIndex(Contacts._ID))));          
			        }
			        cursor.close();
				}
			}
			if((!this.input.getCandidatesContainer().getCurrentCandidateText().equals(pinyin))){
				if(pinyin != null && !pinyin.equals("")){
					cursor = getContext().getContentResolver().query(
			            Uri.withAppendedPath(Contacts.CONTENT_FILTER_URI, pinyin), null, null, null, null);
			        while (cursor.moveToNext())
			        {
			        	Drawable icon;
			            if(Long.valueOf( cursor.getLong(cursor.getColumnIndex(Contacts.PHOTO_ID))) > 0)
			            {
				            Uri uri = ContentUris.withAppendedId(Contacts.CONTENT_URI, 
				            		cursor.getLong(cursor.getColumnIndex(Contacts._ID)));	
				            InputStream stream = Contacts.openContactPhotoInputStream(getContext().getContentResolver(), uri);
				            icon = new BitmapDrawable(BitmapFactory.decodeStream(stream));
			            }
			            else
			            	icon = this.getResources().getDrawable(R.drawable.ic_contact_picture);
			            items.add(new DragItem(icon, 
			            				  cursor.getString(cursor.getColumnIndex(Contacts.DISPLAY_NAME)),				            		  
			            				  cursor.getString(cursor.getColumnIndex(Contacts._ID))));          
			        }
			        cursor.close();
				}
			}
		} catch (RemoteException e) {
			// A RemoteException stops the remaining contact queries, but rows already added are
			// kept.
			e.printStackTrace();
		}
		
			
		//delete  用户自定义联想
            if(input.getImeCore().hasStateFlag(this.input.getCandidatesContainer().getCurrentCandidateIndex())&&input.getImeCore().getImeState() == 1)
            	items.add(new DragItem(getResources().getDrawable(R.drawable.app_icon_dialog),getResources().getString(R.string.toolbar_remove_userword_prefix)+" ",this.input.getCandidatesContainer().getCurrentCandidateText(),0));
			//搜索
        	items.add(new DragItem(getResources().getDrawable(R.drawable.toolbar_searchword_icon),getResources().getString(R.string.toolbar_search_prefix),null,1));
			//繁体转换
        	if(SettingStore.getChnOutputType()!=0&&input.getImeCore().getStateValue(this.input.getCandidatesContainer().getCurrentCandidateIndex())==2)
        	{      
    			String fantiWord = null;
				try {
					fantiWord = this.input.getImeCore().service.getCandidateText(this.input.getCandidatesContainer().getCurrentCandidateIndex(), 3);
				} catch (RemoteException e) {
					e.printStackTrace();
				}       
        		items.add(new DragItem(getResources().getDrawable(R.drawable.fanti_icon),getResources().getString(R.string.toolbar_mars_prefix)+" ",fantiWord,5));	
        	}
			//单字候选时逐字列出转换结果
        	if(SettingStore.getChnOutputType()==0&&input.getImeCore().getStateValue(this.input.getCandidatesContainer().getCurrentCandidateIndex())==2) 
        	{	                                			
			String curWord = this.input.getCandidatesContainer().getCurrentCandidateText();
    			String fantiWord = null; 				
				try {
					fantiWord = this.input.getImeCore().service.getCandidateText(this.input.getCandidatesContainer().getCurrentCandidateIndex(), 2);
				} catch (RemoteException e) {
					e.printStackTrace();
				}    			
    			if(curWord!=null&&(curWord.length()==1)&&fantiWord!=null&&!(fantiWord.length()<=1))
    			{
	                    for(int i = 0;i<fantiWord.length();i++)
				{
	                    	items.add(new DragItem(getResources().getDrawable(R.drawable.fanti_icon),getResources().getString(R.string.toolbar_mars_prefix)+" ",String.valueOf(fantiWord.charAt(i)),i,(byte)0));		
                            }
				
    			}else	
    				items.add(new DragItem(getResources().getDrawable(R.drawable.fanti_icon),getResources().getString(R.string.toolbar_mars_prefix)+" ",fantiWord,6));                            	        
        	}
        	// The same condition adds a row of type 2 holding the type-1 text.
        	if(SettingStore.getChnOutputType()==0&&input.getImeCore().getStateValue(this.input.getCandidatesContainer().getCurrentCandidateIndex())==2) 
        	{
                  String HANZI_code = null;
                  try {
                          HANZI_code = this.input.getImeCore().service.getCandidateText(this.input.getCandidatesContainer().getCurrentCandidateIndex(), 1);
                  } catch (RemoteException e) {
                          e.printStackTrace();
                 }

        		items.add(new DragItem(getResources().getDrawable(R.drawable.toolbar_huo_icon),getResources().getString(R.string.toolbar_mars_prefix)+" ",HANZI_code,2));	
       	
              }
        // Setting the adapter again makes the ListView rebind to the refilled list.
        this.setAdapter(adapter); 
    }
  
}
