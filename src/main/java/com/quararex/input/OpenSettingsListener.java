/*
 * Dialog click handler that opens SettingsActivity from the input service with the extra "oem
 * version" set to true. FLAG_ACTIVITY_NEW_TASK is required because a service context has no
 * activity task to start into.
 */
package com.quararex.input;

import android.content.DialogInterface;
import android.content.Intent;

import com.quararex.input.setting.SettingsActivity;

final class OpenSettingsListener implements DialogInterface.OnClickListener {
    final SndaInput input;

    OpenSettingsListener(SndaInput input) {
        this.input = input;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Intent i = new Intent();
        i.setClass(input, SettingsActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtra("oem version", true);
        input.startActivity(i);
    }
}
