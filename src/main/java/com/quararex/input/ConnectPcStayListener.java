/*
 * Negative-button handler for the PC-connection exit dialog that only dismisses the dialog,
 * leaving the connection untouched.
 */
package com.quararex.input;

import android.content.DialogInterface;

final class ConnectPcStayListener implements DialogInterface.OnClickListener {
    final Code2xReceiver owner;

    ConnectPcStayListener(Code2xReceiver owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
