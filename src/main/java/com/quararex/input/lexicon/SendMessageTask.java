/*
 * Posts a state value to the device login endpoint using the same encrypted, hex-encoded form
 * field "c" as ConnectTask, with manager.pendingMessage as the state. The post is sent only while
 * the MQTT client is connected, or when the state is "1". The reply is hex-decoded and passed
 * through PayloadCipher.crypt only to be logged, and failures are logged without notifying the
 * handler.
 */
package com.quararex.input.lexicon;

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
import org.json.JSONObject;

final class SendMessageTask implements Runnable {

    final MqttManager manager;

    SendMessageTask(MqttManager mqttManager) {
        manager = mqttManager;
    }

    @Override
    public final void run() {
        // The check runs when the thread starts. MqttManager.disconnect queues "1" right after
        // starting DisconnectTask, which may already have cleared the client, so "1" is exempt
        // from the connected check.
        if (manager.isConnected() || manager.pendingMessage.equals("1")) {
            HttpParams httpParams = new BasicHttpParams();
            httpParams.setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, Integer.valueOf(3000));
            httpParams.setParameter(CoreConnectionPNames.SO_TIMEOUT, Integer.valueOf(5000));
            HttpClient httpclient = new DefaultHttpClient(httpParams);
            HttpPost httppost = new HttpPost(AppUtil.serverUrl("http://push.example/devicelogin.php"));
            try {
                Logger.debug("mqttSendMessage");
                JSONObject jsonObj = new JSONObject();
                jsonObj.put("uuid", manager.clientId);
                jsonObj.put("state", manager.pendingMessage);
                List<NameValuePair> params = new ArrayList<NameValuePair>();
                byte[] bs = PayloadCipher.crypt(jsonObj.toString().getBytes());
                String str = NetworkHelper.toHexString(bs);
                params.add(new BasicNameValuePair("c", str));

                httppost.setEntity(new UrlEncodedFormEntity(params));
                // A status of 300 or above makes the handler throw; the catch below logs it and
                // the task ends.
                String secure = httpclient.execute(httppost, new BasicResponseHandler());
                JSONObject reply = new JSONObject(secure);
                bs = PayloadCipher.crypt(NetworkHelper.hexToBytes(reply.getString("s")));
                String content = new String(bs);
                Logger.debug("content -- " + content);
            } catch (Exception exception) {
                Logger.error("requestWithoutFile -- Exception " + exception.toString());
            } finally {
                // In finally, so the connection manager is shut down on both success and failure.
                httpclient.getConnectionManager().shutdown();
            }
        }
    }
}
