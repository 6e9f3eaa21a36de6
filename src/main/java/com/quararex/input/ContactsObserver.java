package com.quararex.input;

import android.database.ContentObserver;

import com.quararex.input.lexicon.UpdateManager;

public final class ContactsObserver extends ContentObserver {

    final SndaInput input;

    public ContactsObserver(SndaInput input) {
        // With no Handler, onChange runs on whichever thread delivers the change notification.
        super(null);
        this.input = input;
    }

    @Override
    public final void onChange(boolean selfChange) {
        super.onChange(selfChange);

        // Any contacts change schedules an update check with argument 1, but only when the update
        // manager is available.
        if (input.getApplicationContext() != null
                && UpdateManager.getInstance(input
                        .getApplicationContext()) != null) {
            UpdateManager.getInstance(
                    input.getApplicationContext()).scheduleCheck(
                    input.getApplicationContext(),
                    1);
        }
    }
}
