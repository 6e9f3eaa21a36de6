package com.quararex.input.lexicon;

import com.quararex.input.log.Logger;

final class DisconnectTask implements Runnable {

    final MqttManager manager;

    DisconnectTask(MqttManager mqttManager) {
        manager = mqttManager;
    }

    @Override
    public final void run() {
        try {
            // lets the compiler accept the catch clause below
            if (false) {
                throw (com.b.a.t) null;
            }
            Logger.debug("mqttClient.disconnect()");
            manager.connected = false;
            if (manager.client != null) {
                manager.client.m();
            }
            manager.client = null;
            if (manager.handler != null) {
                manager.handler.sendEmptyMessage(2);
            }
        } catch (com.b.a.t t) {
            Logger.error("MqttException -- " + t.toString());
        }
    }
}
