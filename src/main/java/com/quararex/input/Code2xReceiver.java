/*
 * Turns PC-link broadcasts into actions on the owning SndaInput by matching the intent action
 * against six fixed strings; any other action does nothing. Success and disconnect bracket a
 * session: success posts handler message 0, takes the wake lock, forces the soft keyboard up and
 * reports a status through MqttManager, while disconnect posts message 2 and lets the lock go.
 * Text-bearing actions read the "str_pcinput" extra and either post it to the handler or keep it
 * as pending text. A click while connecting raises a system alert whose buttons are the stay and
 * cancel listeners.
 */
package com.quararex.input;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.quararex.input.lexicon.MqttManager;
import com.quararex.input.log.Logger;

final class Code2xReceiver extends BroadcastReceiver {
    final SndaInput input;

    Code2xReceiver(SndaInput input) {
        this.input = input;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        Logger.debug("mCode2xReceiver -- onReceiver");
        String action = intent.getAction();
        if(action.equals("com.quararex.intent.connectpc_success")) {
            input.messageHandler.sendEmptyMessage(0);
            if(input.wakeLock != null)
                input.wakeLock.acquire();
            InputMethodManager imeService = (InputMethodManager) input.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            if(imeService != null)
                imeService.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
            // The status sent to the PC is "5" when the current editor state reports an IME
            // action, otherwise "3".
            if(input.imeState != null && input.imeState.hasImeAction())
                MqttManager.getInstance().sendMessage("5");
            else
                MqttManager.getInstance().sendMessage("3");
        } else if(action.equals("com.quararex.intent.connectpc_input")) {
            String text = intent.getStringExtra("str_pcinput");
            // Missing or empty text is dropped. Both text actions read the same extra but post
            // different codes: 4 for input, 3 for a received message.
            if(text != null && !text.equals("")) {
                Message msg = Message.obtain();
                msg.what = 4;
                msg.obj = text;
                if(input.messageHandler != null)
                    input.messageHandler.sendMessageDelayed(msg, 1L);
            }
        } else if(action.equals("com.quararex.intent.connectpc_receivemsg")) {
            String msg = intent.getStringExtra("str_pcinput");
            if(msg != null && !msg.equals("")) {
                Message message = Message.obtain();
                message.what = 3;
                message.obj = msg;
                if(input.messageHandler != null)
                    input.messageHandler.sendMessageDelayed(message, 1L);
            }
        } else if(action.equals("com.quararex.intent.connectpc_disconnect")) {
            if(input.messageHandler != null)
                input.messageHandler.sendEmptyMessage(2);
            if(input.wakeLock != null && input.wakeLock.isHeld())
                input.wakeLock.release();
        } else if(action.equals("com.quararex.intent.connectpc_connectingclick")) {
            AlertDialog dialog = (new android.app.AlertDialog.Builder(input.getApplicationContext())).setTitle(input.getString(R.string.dialog_connectpc_exit_title)).setMessage(input.getString(R.string.dialog_connectpc_exit_content)).setNegativeButton(input.getString(R.string.dialog_connectpc_exit_negativebtn), new ConnectPcStayListener(this))
                .setPositiveButton(input.getString(R.string.dialog_connectpc_exit_positivebtn), new ConnectPcCancelListener(this)).create();
            // TYPE_SYSTEM_ALERT lets the dialog appear from the service's application context,
            // which has no activity window to attach to.
            dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            dialog.show();
        } else if(action.equals("com.quararex.intent.xcode_input")) {
            String text = intent.getStringExtra("str_pcinput");
            // This action only stores the text; nothing is posted to the handler.
            if(text != null && !text.equals(""))
                input.pendingText = text;
        }
    }
}
