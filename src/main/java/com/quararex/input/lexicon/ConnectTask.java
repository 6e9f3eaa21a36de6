/*
 * Logs the device in over HTTP and, if the server accepts, opens an MQTT subscription for it, then
 * reports the outcome to the manager's handler. The login body is a JSON object with the manager's
 * clientId and state "6". It is passed through PayloadCipher.crypt, hex-encoded and posted as form
 * field "c". The reply's "s" field is hex-decoded and passed through the same crypt call to get
 * JSON. Handler what 0 means subscribed and connected, and what 1 means any failure. The task
 * reads clientId and handler, so it must run after MqttManager.init has set them.
 */
package com.quararex.input.lexicon;

import android.os.Message;

import com.quararex.input.AppUtil;
import com.quararex.input.log.Logger;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONObject;

final class ConnectTask implements Runnable {

    final MqttManager manager;

    ConnectTask(MqttManager mqttManager) {
        manager = mqttManager;
    }

    @Override
    public final void run() {
        try {
            HttpParams httpParams = new BasicHttpParams();
            // Connect timeout 3000 ms and read timeout 5000 ms, so an unreachable server ends the
            // task in seconds rather than blocking this thread.
            httpParams.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, Integer.valueOf(3000));
            httpParams.setParameter(CoreConnectionPNames.SO_TIMEOUT, Integer.valueOf(5000));
            HttpClient httpclient = new DefaultHttpClient(httpParams);
            HttpPost httppost = new HttpPost(AppUtil.serverUrl("http://push.example/devicelogin.php"));

            JSONObject jsonObj = new JSONObject();
            jsonObj.put("uuid", manager.clientId);
            jsonObj.put("state", "6");
            List<NameValuePair> params = new ArrayList<NameValuePair>();
            byte[] bs = PayloadCipher.crypt(jsonObj.toString().getBytes());
            params.add(new BasicNameValuePair("c", NetworkHelper.toHexString(bs)));

            httppost.setEntity(new UrlEncodedFormEntity(params));
            // BasicResponseHandler returns the body as a string and throws for a status of 300 or
            // above; that lands in the generic catch and sends what 1.
            String str = httpclient.execute(httppost, new BasicResponseHandler());
            httpclient.getConnectionManager().shutdown();

            JSONObject reply = new JSONObject(str);
            bs = PayloadCipher.crypt(NetworkHelper.hexToBytes(reply.getString("s")));
            String content = new String(bs);
            Logger.debug("connect confirm -- " + content);
            reply = new JSONObject(content);
            // isNull is true both for a missing key and for JSON null, so either form of an absent
            // "devicelogin" falls to the last else and sends what 1.
            if (!reply.isNull("devicelogin")) {
                JSONObject deviceLogin = reply.getJSONObject("devicelogin");
                if (deviceLogin != null) {
                    // confirm stays -1 when "key" is absent, which matches neither success nor the
                    // positive branch and ends in a plain what 1.
                    int confirm = -1;
                    String loginKey = null;
                    if (!deviceLogin.isNull("key")) {
                        confirm = deviceLogin.getInt("key");
                    }
                    if (!deviceLogin.isNull("message")) {
                        loginKey = deviceLogin.getString("message");
                    }
                    // Success needs key exactly 0 and a non-null "message"; that message becomes
                    // loginKey on the manager.
                    if (confirm == 0 && loginKey != null) {
                        manager.loginKey = loginKey;
                        Logger.debug("ImeNetworkPushMessage -- " + "connect");
                        // The MQTT client id is not clientId itself but the first six characters
                        // of its MD5 hex, lowercased; the same string is the only subscribed
                        // topic.
                        String mClientId = NetworkHelper.md5(manager.clientId);
                        mClientId = mClientId.substring(0, 6).toLowerCase();
                        // MemoryPersistence keeps in-flight QoS state only in memory, so it is
                        // lost when the process ends.
                        manager.client = new MqttClient(AppUtil.serverUrl("tcp://203.0.113.10:1883"), mClientId, new MemoryPersistence());
                        
                        // The callback is set before connect and subscribe so connection loss and
                        // incoming messages are routed from the start of the session.
                        manager.client.setCallback(new MqttCallbackHandler(manager));
                        Logger.debug("mClientId -- " + manager.clientId + "   md5Id -- " + mClientId);
                        manager.client.connect();
                        String[] topic = { mClientId };
                        int[] qos = { 1 };
                        // QoS 1 is at-least-once delivery, so MqttCallbackHandler can see the same
                        // payload twice.
                        manager.client.subscribe(topic, qos);
                        Logger.debug("isConnected() -- " + manager.isConnected());
                        if (manager.isConnected()) {
                            manager.handler.sendEmptyMessage(0);
                            // connected is only set true on this path; DisconnectTask clears it.
                            manager.connected = true;
                            return;
                        } else {
                            manager.handler.sendEmptyMessage(1);
                            return;
                        }
                    } else if (confirm > 0) {
                        // A positive key means the login was refused; the server's message goes
                        // out as obj with what 1 so the handler can show it, and loginKey is not
                        // stored.
                        Message message = Message.obtain(manager.handler);
                        message.what = 1;
                        message.obj = loginKey;
                        message.sendToTarget();
                        return;
                    } else {
                        manager.handler.sendEmptyMessage(1);
                        return;
                    }
                } else {
                    manager.handler.sendEmptyMessage(1);
                    return;
                }
            } else {
                manager.handler.sendEmptyMessage(1);
                return;
            }
        } catch (MqttException mqttException) {
            Logger.debug("MqttException -- " + mqttException.getMessage());
            manager.handler.sendEmptyMessage(1);
            return;
        } catch (Exception exception) {
            Logger.debug("Exception -- " + exception.toString());
            manager.handler.sendEmptyMessage(1);
        }
        return;
    }
}
