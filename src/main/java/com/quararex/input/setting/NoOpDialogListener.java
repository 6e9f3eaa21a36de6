/*
 * Gives a dialog button an empty action, so pressing it leaves only the dialog's own handling,
 * such as an AlertDialog closing itself.
 */
package com.quararex.input.setting;

import android.content.DialogInterface;

/** 不做任何操作的对话框按钮监听器 */
final class NoOpDialogListener implements DialogInterface.OnClickListener {
    final SettingsActivity activity;

    NoOpDialogListener(SettingsActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which) {}

}
