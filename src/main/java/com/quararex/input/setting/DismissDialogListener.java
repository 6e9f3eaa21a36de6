/*
 * Closes the dialog it is attached to when its button is pressed, whatever the button index.
 */
package com.quararex.input.setting;

import android.content.DialogInterface;

/** 关闭对话框的监听器 */
final class DismissDialogListener implements DialogInterface.OnClickListener {
    final SettingsActivity activity;

	DismissDialogListener(SettingsActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

}
