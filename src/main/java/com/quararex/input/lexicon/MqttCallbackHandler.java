package com.quararex.input.lexicon;

import android.content.Intent;

import com.quararex.input.log.Logger;

final class MqttCallbackHandler implements com.b.a.f {

    final MqttManager manager;

    MqttCallbackHandler(MqttManager mqttManager) {
        manager = mqttManager;
    }

    @Override
    public final void a() {
        Logger.debug("connectionLost");
        manager.client = null;
        if (manager.handler != null) {
            manager.handler.sendEmptyMessage(2);
        }
    }

    @Override
    public final void a(int arg0) {
        Logger.debug("published -- " + arg0);
    }

    @Override
    public final void a(int arg0, byte[] arg1) {
        Logger.debug("subscribed arg0 -- " + arg0);
        Logger.debug("subscribed arg1 -- " + new String(arg1));
    }

    @Override
    public final void a(byte[] arg0) {
        String info = new String(arg0);
        if (info.startsWith("2")) {
            manager.connect();
        } else {
            Intent intent = new Intent();
            intent.setAction("com.quararex.intent.connectpc_receivemsg");
            intent.setPackage(manager.context.getPackageName());
            intent.putExtra("str_pcinput", info);
            manager.context.sendBroadcast(intent);
        }
    }

    @Override
    public final void b(int arg0) {
        Logger.debug("unsubscribed arg0 -- " + arg0);
    }
}
