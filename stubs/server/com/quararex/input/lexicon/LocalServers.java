// Stand-in for the machines the IME talks to: starts ImeServer and an MQTT broker on 127.0.0.1 and points the app at them.
package com.quararex.input.lexicon;

import io.moquette.broker.Server;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.mqtt.MqttMessageBuilders;
import io.netty.handler.codec.mqtt.MqttQoS;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

/**
 * start() runs the HTTP server and the broker and sets the system property quararex.server, which
 * AppUtil.serverUrl reads; stop() ends both and clears it.
 */
public final class LocalServers {
	/** The broker's port, the one in the broker URL of ConnectTask. */
	public static final int BROKER_PORT = 1883;

	private static ImeServer http;
	private static Server broker;
	private static Properties brokerConfig;

	private LocalServers() {
	}

	/** Starts both on a free HTTP port, or returns the running server. */
	public static ImeServer start() throws IOException {
		return start(0);
	}

	/** Starts both, the HTTP server at httpPort (0: a free one), or returns the running server. */
	public static synchronized ImeServer start(int httpPort) throws IOException {
		if (http != null) {
			return http;
		}
		ImeServer server = new ImeServer();
		server.start(httpPort);
		Properties config = new Properties();
		config.setProperty("host", "127.0.0.1");
		config.setProperty("port", String.valueOf(BROKER_PORT));
		config.setProperty("websocket_port", "disabled");
		config.setProperty("allow_anonymous", "true");
		config.setProperty("persistence_enabled", "false");
		config.setProperty("telemetry_enabled", "false");
		Server mqtt;
		for (long until = System.currentTimeMillis() + 180000;;) {
			mqtt = new Server();
			try {
				mqtt.startServer(config);
				break;
			} catch (IOException | RuntimeException e) {
				// another run on this machine holds the broker's port: wait for it, up to three minutes
				try {
					mqtt.stopServer();
				} catch (RuntimeException ignored) {
				}
				if (System.currentTimeMillis() > until) {
					server.stop();
					throw e;
				}
				try {
					Thread.sleep(1000);
				} catch (InterruptedException stop) {
					server.stop();
					throw e;
				}
			}
		}
		http = server;
		broker = mqtt;
		brokerConfig = config;
		System.setProperty("quararex.server", "127.0.0.1:" + server.port());
		return server;
	}

	/** The running HTTP server (its records: feedback, stats, logins, deviceStates, words), or null. */
	public static synchronized ImeServer server() {
		return http;
	}

	/**
	 * Sends payload, as the PC would, to the device that scanned qrText: the device takes a first
	 * character '2' as "disconnect", otherwise three header characters (the first '1' adds Enter) and the text.
	 */
	public static synchronized void publish(String qrText, String payload) {
		broker.internalPublish(MqttMessageBuilders.publish().topicName(ImeServer.topic(qrText))
				.qos(MqttQoS.AT_LEAST_ONCE).retained(false)
				.payload(Unpooled.copiedBuffer(payload.getBytes(StandardCharsets.UTF_8))).build(), "pc");
	}

	/** Stops the running broker (false) or starts it again (true), as a PC link that goes down and comes back. */
	public static synchronized void broker(boolean on) throws IOException {
		if (on) {
			broker = new Server();
			broker.startServer(brokerConfig);
		} else {
			broker.stopServer();
		}
	}

	public static synchronized void stop() {
		if (http != null) {
			broker.stopServer();
			http.stop();
			http = null;
			broker = null;
			System.clearProperty("quararex.server");
		}
	}
}
