// Stands in for the system's contacts provider (ContactsContract.Contacts, and its phone and email data): the names the start and the tests add.
package com.quararex.host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Contacts;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

public final class ContactsStandIn extends ContentProvider {
	private final List<String> names = new ArrayList<String>();
	/** Phone and email rows: contact id, "phones" or "emails", number or address, type. */
	private final List<Object[]> details = new ArrayList<Object[]>();

	/** Adds a phone ("home:", "mobile:", "work:", "fax:" NUMBER) or an email ("email:" ADDRESS) to contact id. */
	public static void addDetail(android.content.ContentResolver resolver, long id, String detail) {
		String kind = detail.substring(0, detail.indexOf(':')), value = detail.substring(detail.indexOf(':') + 1);
		ContentValues values = new ContentValues();
		values.put(ContactsContract.Data.CONTACT_ID, id);
		values.put(ContactsContract.Data.DATA1, value);
		boolean email = kind.equals("email");
		values.put(ContactsContract.Data.DATA2, email ? ContactsContract.CommonDataKinds.Email.TYPE_HOME
				: kind.equals("home") ? ContactsContract.CommonDataKinds.Phone.TYPE_HOME
				: kind.equals("mobile") ? ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE
				: kind.equals("work") ? ContactsContract.CommonDataKinds.Phone.TYPE_WORK
				: ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK);
		resolver.insert(email ? ContactsContract.CommonDataKinds.Email.CONTENT_URI
				: ContactsContract.CommonDataKinds.Phone.CONTENT_URI, values);
	}

	/** Registers an empty contacts provider with the app. */
	public static void install() {
		Robolectric.setupContentProvider(ContactsStandIn.class, ContactsContract.AUTHORITY);
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	/** Contacts.CONTENT_URI: every contact; CONTENT_FILTER_URI/text: those whose name holds the text. */
	@Override
	public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
		if (uri.getPathSegments().get(0).equals("data")) {
			// Phone.CONTENT_URI / Email.CONTENT_URI, selected by "contact_id = N"
			MatrixCursor rows = new MatrixCursor(new String[] {ContactsContract.Data.CONTACT_ID,
					ContactsContract.Data.DATA1, ContactsContract.Data.DATA2, ContactsContract.Data.DATA3});
			for (Object[] row : details) {
				if (row[1].equals(uri.getLastPathSegment())
						&& (selection == null || selection.replaceAll("\\D", "").equals(String.valueOf(row[0])))) {
					rows.addRow(new Object[] {row[0], row[2], row[3], null});
				}
			}
			return rows;
		}
		String filter = uri.getPathSegments().size() > 2 ? uri.getLastPathSegment() : "";
		MatrixCursor cursor = new MatrixCursor(new String[] {Contacts._ID, Contacts.DISPLAY_NAME, Contacts.PHOTO_ID});
		for (int i = 0; i < names.size(); i++) {
			if (names.get(i).contains(filter)) {
				cursor.addRow(new Object[] {i + 1, names.get(i), 0});
			}
		}
		return cursor;
	}

	/** Adds a contact (display_name); the observers of Contacts.CONTENT_URI are told, as the system does. */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		if (uri.getPathSegments().get(0).equals("data")) {
			synchronized (this) {
				details.add(new Object[] {values.getAsLong(ContactsContract.Data.CONTACT_ID), uri.getLastPathSegment(),
						values.getAsString(ContactsContract.Data.DATA1), values.getAsInteger(ContactsContract.Data.DATA2)});
				return ContentUris.withAppendedId(uri, details.size());
			}
		}
		int id;
		synchronized (this) {
			names.add(values.getAsString(Contacts.DISPLAY_NAME));
			id = names.size();
		}
		getContext().getContentResolver().notifyChange(Contacts.CONTENT_URI, null);
		return ContentUris.withAppendedId(Contacts.CONTENT_URI, id);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
