/*
 * Builds text from the contact's name followed by each checked phone line and each checked email
 * line, each ending in a newline. It commits that text through input and then resets input state.
 */
package com.quararex.input.drag;

import android.view.View;

import com.quararex.input.SndaInput;

public final class SubmitClickListener implements View.OnClickListener {
	private ContactInfo contact;
	private SndaInput input;
	
	public SubmitClickListener(ContactInfo contact, SndaInput input) {
		this.contact = contact;
		this.input = input;
	}

	public final void onClick(View view) {
		StringBuilder ret = new StringBuilder();
		if (contact != null) {
			// The name gets no separator, so the first checked line follows it directly.
			if (contact.name != null) ret.append(contact.name);
			if (contact.phones != null) {
				for (int i = 0; i < contact.phones.size(); i++) {
					if (contact.phones.get(i) != null && ((PhoneEntry)contact.phones.get(i)).checked && ((PhoneEntry)contact.phones.get(i)).text != null) {
						ret.append(((PhoneEntry)contact.phones.get(i)).text);
						ret.append("\n");
					}
				}
			}
			if (contact.emails != null) {
				for (int i = 0; i < contact.emails.size(); i++) {
					if (contact.emails.get(i) != null && ((EmailEntry)contact.emails.get(i)).checked && ((EmailEntry)contact.emails.get(i)).text != null) {
						ret.append(((EmailEntry)contact.emails.get(i)).text);
						ret.append("\n");
					}
				}
			}
		}
		
		// Nothing is committed when the text is empty, as with a null contact, or with no name and
		// nothing checked.
		if (ret.length() > 0) {
			input.commitResultText("", ret.toString(), false);
			input.resetInputState(0);
		}
	}

}
