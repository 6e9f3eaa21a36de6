/*
 * Ends the MQTT session on a worker thread: it clears the connected flag, disconnects and drops
 * the client, then sends what 2 to the handler. If disconnect throws, the error is only logged,
 * the client reference is kept and no what 2 is sent.
 */
package com.quararex.input.lexicon;

import com.quararex.input.log.Logger;

import org.eclipse.paho.client.mqttv3.MqttException;

final class DisconnectTask implements Runnable {

    final MqttManager manager;

    DisconnectTask(MqttManager mqttManager) {
        manager = mqttManager;
    }

    @Override
    public final void run() {
        try {
            Logger.debug("mqttClient.disconnect()");
            manager.connected = false;
            if (manager.client != null) {
                manager.client.disconnect();
            }
            manager.client = null;
            if (manager.handler != null) {
                manager.handler.sendEmptyMessage(2);
            }
        } catch (MqttException t) {
            Logger.error("MqttException -- " + t.toString());
        }
    }
}
