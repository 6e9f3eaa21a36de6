/*
 * Handler for candidate-window messages. Code 1 shows the candidates view and then sends code 2
 * through input.handler. Code 2 toggles the more-candidates window. Other codes are ignored.
 */
package com.quararex.input;

import android.os.Handler;
import android.os.Message;

final class MainHandler extends Handler {
    final SndaInput input;

    MainHandler(SndaInput input) {
        this.input = input;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                // The candidates view is shown first, so the more-window toggle sent next has a
                // bar to work on.
                input.setCandidatesViewShown(true);
                input.handler.sendEmptyMessage(2);
                break;
            case 2:
                // An open more-candidates window is closed; otherwise it opens on page 0.
                if (input.candidatesContainer.isMoreWindowFocused()) {
                    input.candidatesContainer.dismissMoreWindow();
                } else {
                    input.candidatesContainer.showMoreAt(0);
                }
                break;
            default:
                break;
        }
    }
};
