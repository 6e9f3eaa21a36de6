/*
 * Positive-button handler for the PC-connection exit dialog: a click disconnects the MqttManager
 * singleton, whatever button index or dialog is passed in.
 */
package com.quararex.input;

import android.content.DialogInterface;

import com.quararex.input.lexicon.MqttManager;

final class ConnectPcCancelListener implements DialogInterface.OnClickListener {
    final Code2xReceiver owner;

    ConnectPcCancelListener(Code2xReceiver owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        MqttManager.getInstance().disconnect();
    }
}
