/*
 * Dialog button handler that ends the PC link by calling disconnect on the MqttManager singleton;
 * it ignores the dialog and the button index.
 */
package com.quararex.input;

import android.content.DialogInterface;

import com.quararex.input.lexicon.MqttManager;

final class ImeExitListener implements DialogInterface.OnClickListener {
    final InputModeController owner;

    ImeExitListener(InputModeController owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        MqttManager.getInstance().disconnect();
    }
}
