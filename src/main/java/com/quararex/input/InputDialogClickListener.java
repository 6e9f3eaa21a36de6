/*
 * Dialog button listener that starts speech recognition over the keyboard and records that the
 * first voice use is done.
 */
package com.quararex.input;

import android.content.DialogInterface;

import com.quararex.input.setting.SettingStore;

final class InputDialogClickListener implements DialogInterface.OnClickListener {
    final SndaInput input;

    InputDialogClickListener(SndaInput input) {
        this.input = input;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Acts only while the keyboard container exists and the input view is shown. Which button
        // was clicked is not checked.
        if (input.keyboardContainer != null && input.isInputViewShown()) {
            SettingStore.markFirstVoiceDone();
            
            input.speechController.startRecognition(input.getApplicationContext(), input.keyboardContainer);
        }
    }
}
