/*
 * Handles the MQTT client's events for MqttManager. A payload that starts with "2" makes the
 * manager disconnect. Any other payload is broadcast inside the app's own package with the text
 * under extra "str_pcinput". A lost connection drops the client and sends what 2, as
 * DisconnectTask does, but leaves the connected flag unchanged.
 */
package com.quararex.input.lexicon;

import android.content.Intent;

import com.quararex.input.log.Logger;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttMessage;

final class MqttCallbackHandler implements MqttCallback {

    final MqttManager manager;

    MqttCallbackHandler(MqttManager mqttManager) {
        manager = mqttManager;
    }

    @Override
    public final void connectionLost(Throwable cause) {
        Logger.debug("connectionLost");
        manager.client = null;
        if (manager.handler != null) {
            manager.handler.sendEmptyMessage(2);
        }
    }

    @Override
    public final void deliveryComplete(IMqttDeliveryToken token) {
        Logger.debug("published -- " + token.getMessageId());
    }

    public final void subscribed(int arg0, byte[] arg1) {
        Logger.debug("subscribed arg0 -- " + arg0);
        Logger.debug("subscribed arg1 -- " + new String(arg1));
    }

    @Override
    public final void messageArrived(String topic, MqttMessage message) {
        // Bytes are decoded with the platform default charset.
        String info = new String(message.getPayload());
        if (info.startsWith("2")) {
            manager.disconnect();
        } else {
            Intent intent = new Intent();
            intent.setAction("com.quararex.intent.connectpc_receivemsg");
            // setPackage limits delivery to receivers in this app's package.
            intent.setPackage(manager.context.getPackageName());
            intent.putExtra("str_pcinput", info);
            manager.context.sendBroadcast(intent);
        }
    }

    public final void unsubscribed(int arg0) {
        Logger.debug("unsubscribed arg0 -- " + arg0);
    }
}
