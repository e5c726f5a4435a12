package com.drataro.sdk.push.mqtt;

import java.security.KeyStore;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

/**
 * SSL socket factories for the API and the MQTT connections.
 */
public class SelfSignedSocketFactory {

	/**
	 * A factory for the given protocol ("TLS") that trusts the platform's trusted certificates. Null
	 * when the protocol is not available.
	 */
	public static SSLSocketFactory ApiSSLSocketFactory(String protocol) {
		try {
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			// A null KeyStore makes the trust managers use the platform's default trusted
			// certificates.
			tmf.init((KeyStore) null);
			SSLContext context = SSLContext.getInstance(protocol);
			context.init(null, tmf.getTrustManagers(), null);
			return context.getSocketFactory();
		} catch (Exception e) {
			// Any failure gives null, which callers have to handle.
			return null;
		}
	}
}
