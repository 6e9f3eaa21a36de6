/*
 * Handler that places the composing popup just above the candidate bar. showPopup refreshes the
 * composing view's layout and posts this object as a Runnable, so the popup is sized and placed
 * later, on this handler's thread. hidePopup dismisses the popup and drops any queued run. All
 * state is read from the SndaInput fields it was built with.
 */
package com.quararex.input;

import android.os.Handler;
import android.view.Gravity;

final class CandidatePopupHandler extends Handler implements Runnable {

    final SndaInput input;
    /**
     * Reused buffer for getLocationInWindow: index 0 gets x and index 1 gets y of the candidate
     * container.
     */
    private int[] location = new int[2];

    CandidatePopupHandler(SndaInput input) {
        this.input = input;
    }

    final void showPopup() {
        if (input.composingView != null) {
            input.composingView.updateLayout();
        }
        if (input.composingPopup != null) {
            input.composingPopup.getContentView().requestLayout();
        }
        // Posting defers sizing until the layout requests above have been queued.
        post(this);
    }

    final void hidePopup() {
        if (input.composingPopup != null
                && input.composingPopup.isShowing()) {
            input.composingPopup.dismiss();
        }
        // Without this, a run already queued could show the popup again right after it was hidden.
        removeCallbacks(this);
    }

    @Override
    public final void run() {
        // Any exception, such as one from a null field of input, is swallowed, so a failed
        // placement just skips this update.
        try {
            input.candidatesContainer.getLocationInWindow(location);
            input.composingPopup
                    .setWidth(input.composingView.getComposingWidth());
            input.composingPopup
                    .setHeight(input.composingView.getComposingHeight());
            input.composingPopup.setContentView(input.composingView);
            if (!input.composingPopup.isShowing()) {
                // The y position is the bar's top minus the popup height, so the popup's bottom
                // edge meets the bar. For example, a bar at y=800 with a composing height of 60
                // places the popup at y=740.
                input.composingPopup.showAtLocation(
                        input.candidatesContainer,
                        Gravity.LEFT | Gravity.TOP, location[0],
                        location[1]
                                - input.composingView.getComposingHeight());
            } else {
                // An already visible popup is moved and resized in place rather than shown again.
                input.composingPopup.update(location[0], location[1]
                        - input.composingView.getComposingHeight(),
                        input.composingView.getComposingWidth(),
                        input.composingView.getComposingHeight());
            }
            input.composingPopup.getContentView().invalidate();
        } catch (Exception e) {
            //noop
        }
    }
}
