/*
 * Dialog button handler whose click only dismisses the dialog, with no effect on the owning
 * InputModeController.
 */
package com.quararex.input;

import android.content.DialogInterface;

final class ImeDismissListener implements DialogInterface.OnClickListener {
    final InputModeController owner;

    ImeDismissListener(InputModeController owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
