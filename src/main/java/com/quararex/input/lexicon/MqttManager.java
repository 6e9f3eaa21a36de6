package com.quararex.input.lexicon;

import android.content.Context;
import android.os.Handler;

import com.quararex.input.log.Logger;

import org.eclipse.paho.client.mqttv3.MqttClient;

/**
 * Manage the Mqtt protocol communication
 */
public final class MqttManager {
    private static MqttManager instance;

    private static final String[] topics = { "topic/123", "Test/TestTopics/Topic2", "Test/TestTopics/Topic3", "tokudu/client1" };
    private static final int[] qos = { 1, 0, 2, 0 };

    MqttClient client = null;

    Context context = null;
    Handler handler = null;

    String clientId = null;
    String pendingMessage;
    String loginKey;
    boolean connected;
    private MqttManager() {
	}

    public static MqttManager getInstance() {
        if (instance == null) {
            instance = new MqttManager();
        }
        return instance;
    }

    /**
     * Stores the context, client id and handler and starts the connect thread.
     */
    public final void init(Context context, String cid, Handler h) {
        this.context = context;
        clientId = cid;
        handler = h;
        new Thread(new ConnectTask(this)).start();
    }
    
    /**
     * Starts the disconnect thread and posts state "1" to the server.
     */
    public final void disconnect() {
        new Thread(new DisconnectTask(this)).start();
        sendMessage("1");
    }

    /**
     * Posts the given state to the device login server.
     * @param message
     */
	public final void sendMessage(String message) {
		Logger.debug("mqttSendMessage -- " + message);
		pendingMessage = message;
		new Thread(new SendMessageTask(this)).start();
	}

    /**
     * Checks whether the MQTT client is connected.
     * @return true if connected
     */
    public final boolean isConnected() {
        MqttClient current = client;
        return current != null && current.isConnected();
    }
}
