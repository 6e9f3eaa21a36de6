/*
 * Handler that acts on message codes from other parts of the input method. Code 0 sends status
 * strings through the MQTT manager and posts an ongoing notification whose ticker text depends on
 * network availability. Code 2 cancels that notification. Codes 3 and 4 commit the string in
 * msg.obj into the editor through SndaInput. Codes 3 and 4 are skipped when msg.obj is null, and
 * other codes do nothing.
 */
package com.quararex.input;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.quararex.input.lexicon.MqttManager;
import com.quararex.input.lexicon.NetworkHelper;

final class NotificationHandler extends Handler {

    private SndaInput input;
    public NotificationHandler(SndaInput sndaInput) {
        this.input = sndaInput;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                // "2" is always sent, followed by "3" when the input view is shown and "4" when it
                // is not.
                MqttManager.getInstance().sendMessage("2");
                if(input.isInputViewShown()){
                    MqttManager.getInstance().sendMessage("3");
                }else{
                    MqttManager.getInstance().sendMessage("4");
                }

                NotificationManager mcNotificationManager = (NotificationManager) input
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                Notification notification = new Notification();
                // The ongoing flag keeps the notification in place until code 2 cancels it.
                notification.flags |= Notification.FLAG_ONGOING_EVENT;
                notification.icon = R.drawable.notification_linkpc_on;

                notification.sound = null;

                NetworkHelper networkHelper=NetworkHelper.getInstance();
                // The ticker shows one hint when a network is available and the other hint
                // otherwise.
                if (networkHelper.isNetworkAvailable(input.getApplicationContext()))
                    notification.tickerText = input.getApplicationContext()
                            .getString(R.string.notification_connectpc_tickerhint1);
                else
                    notification.tickerText = input.getApplicationContext()
                            .getString(R.string.notification_connectpc_tickerhint2);
                final Intent sendIntent = new Intent();
                sendIntent.setAction("com.quararex.intent.connectpc_connectingclick");

                // Tapping the notification sends a broadcast with this action; 326 is the request
                // code.
                PendingIntent contentIntent = PendingIntent.getBroadcast(
                        input.getApplicationContext(),
                        326, sendIntent, 0);

                notification.setLatestEventInfo(input.getApplicationContext(), input
                        .getApplicationContext()
                        .getString(R.string.notification_connectpc_tickertitle), input
                        .getApplicationContext()
                        .getString(R.string.notification_connectpc_tickertext),
                        contentIntent);
                // Id 326 must match the cancel in case 2. Posting again with the same id replaces
                // the existing notification.
                mcNotificationManager.notify(326, notification);

                break;
            case 2:

                NotificationManager mcNotificationCancel = (NotificationManager) input
                        .getApplicationContext().getSystemService(
                                Context.NOTIFICATION_SERVICE);
                mcNotificationCancel.cancel(326);

                break;
            case 3:
                if (msg.obj != null&&input!=null) {
                    String data = (String) msg.obj;
                    // The first character is a flag and the next two are skipped, so data needs at
                    // least 3 characters. For example, "1abHello" commits "Hello" and then sends a
                    // newline.
                    input.commitTextAndMaybeEnter(data.substring(3), false,false);

                    // The newline goes out after the commit, so it follows the inserted text.
                    if (data.charAt(0)=='1') {
                        input.sendKeyChar('\n');
                        
                    }

                }
                break;
            case 4:
                if(msg.obj!=null&&input!=null)
                {
                    String data =(String)msg.obj;
                    // Unlike code 3, the whole string is committed with no prefix.
                    input.commitTextAndMaybeEnter(data,false,false);
                }
                break;
            default:
                break;
        }
    }

}
