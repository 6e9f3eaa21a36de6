/*
 * Backs the drag panel's list with a shared List of DragItem rows. getView builds each row's view:
 * a type-4 row carrying a ContactInfo becomes a stack of checkboxes with a submit button, and
 * every other row inflates a standard item. It then picks a click listener from the row's type.
 * loadContact reads a contact's phones and emails from the contacts provider, and
 * ExpandClickListener puts the result in a new type-4 row right after the contact. setInput has to
 * run before getView and before any click, since the listeners read input.
 */
package com.quararex.input.drag;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RelativeLayout;

import com.quararex.input.R;
import com.quararex.input.ScreenLayout;
import com.quararex.input.SndaInput;

import java.util.List;

/**
 * 主拖布列表的适配器，在这里把一组数据绑定到List，动态生成其中的每一个列表项
 */
public final class DragListAdapter extends BaseAdapter {
	/**
	 * Used for string resources, the content resolver, inflating rows and, in
	 * WebSearchClickListener, starting activities.
	 */
	Context context;
	/**
	 * Set by setInput and read by the click listeners when they fire.
	 */
	SndaInput input;
	/**
	 * The same list that ExpandClickListener inserts into and removes from, so its changes show
	 * after notifyDataSetChanged.
	 */
	private List items;
	
	public DragListAdapter(Context context, List items) {
		this.context = context;
		this.items = items;
	}
	
	/**
	 * 通过与 index 对应的联系人信息，把一个联系人的电话、邮件全部加载进内存，封装成一个类
	 */
	public final ContactInfo loadContact(String query, String name) {
		// A null query gives null; the type-4 row then holds no ContactInfo, so getView inflates a
		// plain row for it with no click listener.
		if (query == null) return null;
		ContactInfo contact = new ContactInfo();
		contact.name = name;
		// The query text is placed as-is into the selection as the contact id value; the email
		// query below uses the same id.
		Cursor cur = context.getContentResolver().query(
				Phone.CONTENT_URI, null,
				Phone.CONTACT_ID + " = " + query, null, null);
		if (cur != null) {
			try {
				while (cur.moveToNext()) {
					int numberFieldColumnIndex = cur.getColumnIndex(
							Phone.NUMBER);					
					int typeFieldColumnIndex = cur.getColumnIndex(Phone.TYPE);
					String type = cur.getString(typeFieldColumnIndex);
					String number = cur.getString(numberFieldColumnIndex);
					// Rows with no number are skipped entirely.
					if (null == number) continue;
					String phoneUser = null;
					// Home, mobile, work and work-fax get a localized prefix. Any other type uses
					// the row's custom label if it has one, else a generic localized prefix.
					// Example: a mobile row with number 123 becomes the mobile label, then ": ",
					// then 123.
					switch (Integer.parseInt(type)) {
						case Phone.TYPE_HOME:
							phoneUser = context.getString(R.string.drag_list_contact_phone_home) + ": " + number;
							break;
						case Phone.TYPE_MOBILE:
							phoneUser = context.getString(R.string.drag_list_contact_phone_mobile) + ": " + number;
							break;
						case Phone.TYPE_WORK:
							phoneUser = context.getString(R.string.drag_list_contact_phone_work) + ": " + number;
							break;
						case Phone.TYPE_FAX_WORK:
							phoneUser = context.getString(R.string.drag_list_contact_phone_faxwork) + ": " + number;
							break;
						default:
							int customLabelFieldColumnIndex = cur.getColumnIndex(Phone.LABEL);
							String customLabel = cur.getString(customLabelFieldColumnIndex);
							if (customLabel != null)
								phoneUser = customLabel + ": " + number;
							else
								phoneUser = context.getString(R.string.drag_list_contact_phone_normal) + ": " + number;
							break;
					}
					// 查看是否已经有相同的号码项（来自不同的联系人AccountType）
					for (int urlCount = 0; urlCount < contact.phones.size(); urlCount++) {
						if (((PhoneEntry)contact.phones.get(urlCount)).text.equals(phoneUser)) {
							phoneUser = null;
							break;
						}
					}
					// 避免相同的号码出现多次
					if (phoneUser != null) {
						PhoneEntry p = new PhoneEntry();
						p.text = phoneUser;
						// Mobile and home numbers start checked. They stay visible while the
						// detail row is collapsed (state 1) and go into a submit by default. Other
						// types start unchecked.
						if (Integer.parseInt(type) == Phone.TYPE_MOBILE || Integer.parseInt(type) == Phone.TYPE_HOME) {
							p.checked = true;
						} else {
							p.checked = false;
						}
						contact.phones.add(p);
					}
				}
			} finally {
				cur.close();
			}
		}
		
		cur = context.getContentResolver().query(Email.CONTENT_URI, null, Email.CONTACT_ID + " = " + query, null, null);
		if (cur != null) {
			try {
				while (cur.moveToNext()) {
					int emailFieldColumnIndex = cur.getColumnIndex(Email.DATA);
					// The email type is read as an int, while the phone type above is parsed from
					// its string.
					int emailType = cur.getInt(cur.getColumnIndex(Email.TYPE));
					String email = cur.getString(emailFieldColumnIndex);
					String emailUser = null;
					// Work, home and mobile reuse the phone labels, followed by "Email: "; other
					// and unknown types get only "Email: ".
					switch (emailType) {
						case Email.TYPE_WORK:
							emailUser = context.getString(R.string.drag_list_contact_phone_work) + "Email: " + email;
							break;
						case Email.TYPE_HOME:
							emailUser = context.getString(R.string.drag_list_contact_phone_home) + "Email: " + email;
							break;
						case Email.TYPE_OTHER:
							emailUser = "Email: " + email;
							break;
						case Email.TYPE_MOBILE:
							emailUser = context.getString(R.string.drag_list_contact_phone_mobile) + "Email: " + email;
							break;
						default:
							emailUser = "Email: " + email;
							break;
					}
					for (int urlCount = 0; urlCount < contact.emails.size(); urlCount++) {
						if (((EmailEntry)contact.emails.get(urlCount)).text.equals(emailUser)) {
							emailUser = null;
							break;
						}
					}
					// 避免相同的邮箱出现多次
					if (emailUser != null) {
						EmailEntry e = new EmailEntry();
						e.text = emailUser;
						// Emails always start unchecked, so in state 1 they are all hidden behind
						// the More button.
						e.checked = false;
						contact.emails.add(e);
					}
				}
			} finally {
				cur.close();
			}
		}
		return contact;
	}
	
	public final void setInput(SndaInput input) {
		this.input = input;
	}

	public final int getCount() {
		return items.size();
	}

	public final Object getItem(int position) {
		return items.get(position);
	}

	/**
	 * A row's id is simply its position.
	 */
	public final long getItemId(int position) {
		return position;
	}

	public final View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		if (items.size() < position) return null;
		
		// Only a type-4 row whose extra is a ContactInfo gets the checkbox layout.
		if (((DragItem)items.get(position)).type == 4 && ((DragItem)items.get(position)).extra != null &&
				((DragItem)items.get(position)).extra instanceof ContactInfo) {
			view = new RelativeLayout(context);
			
			// Records whether state 1 hid any unchecked entry; this decides whether More is shown.
			boolean hasMore = false;
			
			// Counts the views added. Each view gets id cid+1 and is placed below id cid, which
			// chains them downward. The first gets anchor 0, which RelativeLayout treats as no
			// anchor, so it sits at the top.
			int cid = 0;
			for (int i = 0; i < ((ContactInfo)((DragItem)items.get(position)).extra).phones.size(); i++) {
				// In state 1 unchecked entries are skipped; in state 2, after More, every entry is
				// shown.
				if (((DragItem)items.get(position)).state == 1 && !((PhoneEntry)((ContactInfo)((DragItem)items.get(position)).extra).phones.get(i)).checked) {
					hasMore = true;
					continue;
				}
				
				CheckBox cb = new CheckBox(context);
				cb.setText(((PhoneEntry)((ContactInfo)((DragItem)items.get(position)).extra).phones.get(i)).text);
				cb.setChecked(((PhoneEntry)((ContactInfo)((DragItem)items.get(position)).extra).phones.get(i)).checked);
				cb.setId(cid + 1);
				// The listener writes the box's state back into its entry, so the submit button
				// reads the current choice.
				cb.setOnCheckedChangeListener(new SelectionCheckListener(((ContactInfo)((DragItem)items.get(position)).extra).phones.get(i)));
				RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				// The indent is a tenth of the keyboard body height.
				p.leftMargin = ScreenLayout.getInstance().getKeyboardBodyHeight() / 10;
				p.addRule(RelativeLayout.BELOW, cid);
				
				((RelativeLayout)view).addView(cb, p);
				cid++;
			}
			
			for (int i = 0; i < ((ContactInfo)((DragItem)items.get(position)).extra).emails.size(); i++) {
				if (((DragItem)items.get(position)).state == 1 && !((EmailEntry)((ContactInfo)((DragItem)items.get(position)).extra).emails.get(i)).checked) {
					hasMore = true;
					continue;
				}
				
				CheckBox cb = new CheckBox(context);
				cb.setText(((EmailEntry)((ContactInfo)((DragItem)items.get(position)).extra).emails.get(i)).text);
				cb.setChecked(((EmailEntry)((ContactInfo)((DragItem)items.get(position)).extra).emails.get(i)).checked);
				cb.setId(cid + 1);
				cb.setOnCheckedChangeListener(new SelectionCheckListener(((ContactInfo)((DragItem)items.get(position)).extra).emails.get(i)));
				RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				p.leftMargin = ScreenLayout.getInstance().getKeyboardBodyHeight() / 10;
				p.addRule(RelativeLayout.BELOW, cid); // 用cid（距离起始的相对距离）
				
				((RelativeLayout)view).addView(cb, p);
				cid++;
			}
			
			// If every entry was hidden, cid is still 0 and the submit button takes the top.
			Button button = new Button(context);
			button.setText(context.getResources().getString(R.string.drag_list_button_submit));
			// Passes input as it is now, so setInput must come before the view is built.
			button.setOnClickListener(new SubmitClickListener(((ContactInfo)((DragItem)items.get(position)).extra), input));
			button.setId(cid + 1);
			RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			p.leftMargin = ScreenLayout.getInstance().getKeyboardBodyHeight() / 10;
			p.addRule(RelativeLayout.BELOW, cid);
			p.addRule(RelativeLayout.CENTER_HORIZONTAL);
			
			((RelativeLayout)view).addView(button, p);
			cid++;
			
			// More appears only while collapsed and only when something was hidden.
			if (((DragItem)items.get(position)).state == 1 && hasMore) { //有多余的项
				Button more = new Button(context);
				more.setText(context.getResources().getString(R.string.drag_list_button_more));
				more.setOnClickListener(new MoreClickListener(this, ((DragItem)items.get(position))));
				more.setId(cid + 1);
				RelativeLayout.LayoutParams p1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
				// More goes below the view before the submit button and right of the submit
				// button, so it shares the button's row. Example: with two boxes (ids 1 and 2) the
				// button has id 3, and More is placed below 2 and right of 3.
				p1.addRule(RelativeLayout.BELOW, button.getId() - 1);
				p1.addRule(RelativeLayout.RIGHT_OF, button.getId());
				p1.addRule(RelativeLayout.CENTER_HORIZONTAL);
				
				((RelativeLayout)view).addView(more, p1);
			}
		} else {
			// The inflated root is cast to DragCandListItemView, which shows the item's icon,
			// title and subtitle.
			view = LayoutInflater.from(context).inflate(R.layout.drag_cand_listitem_layout, null);
			((DragCandListItemView)view).setItem(((DragItem)items.get(position)).icon, ((DragItem)items.get(position)).title, ((DragItem)items.get(position)).subtitle);
		}
		
		// Type 4 has no case, so a detail row responds only through its own boxes and buttons.
		// Type 6 passes its mode on to ModeSwitchClickListener.
		switch (((DragItem)items.get(position)).type) {
		case 0 :
			view.setOnClickListener(new DefaultActionClickListener(this));
			break;
		case 1 :
			view.setOnClickListener(new WebSearchClickListener(this));
			break;
		case 2 :
			view.setOnClickListener(new InputModeClickListener(this));
			break;
		case 3 :
			// Gets the shared list and this position, so it can insert or remove the detail row
			// just after this row.
			view.setOnClickListener(new ExpandClickListener(this, items, position));
			break;
		case 5:
			view.setOnClickListener(new DeleteClickListener(this));
			break;
		case 6:
			view.setOnClickListener(new ModeSwitchClickListener(input, ((DragItem)items.get(position)).mode));
		}
		return view;
	}

	/**
	 * Every row can be clicked.
	 */
	public final boolean isEnabled(int position) {
		return true;
	}
}
