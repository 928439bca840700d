/*
 * Wraps the platform's default TLS socket factory and passes each socket it creates through
 * enableTLS before handing it back. The cipher suite queries go straight to the delegate. The one
 * piece of state is the delegate, which is set once in the constructor.
 */
package com.sytara.tool;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * SSLSocketFactory over the platform's default TLS context (default key managers and trust
 * store) that makes sure TLS 1.2 is enabled on every socket it creates, for devices that ship it
 * switched off. Protocols already enabled stay enabled.
 */
public class TLSSocketFactory extends SSLSocketFactory {

	private static final String TLS_V12 = "TLSv1.2";

	private SSLSocketFactory delegate;

	public TLSSocketFactory() throws KeyManagementException, NoSuchAlgorithmException {
		SSLContext context = SSLContext.getInstance("TLS");
		// Null key managers, trust managers and random source make init fall back to the platform
		// defaults for each.
		context.init(null, null, null);
		delegate = context.getSocketFactory();
	}

	@Override
	public String[] getDefaultCipherSuites() {
		return delegate.getDefaultCipherSuites();
	}

	@Override
	public String[] getSupportedCipherSuites() {
		return delegate.getSupportedCipherSuites();
	}

	@Override
	public Socket createSocket() throws IOException {
		return enableTLS(delegate.createSocket());
	}

	@Override
	public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
		return enableTLS(delegate.createSocket(s, host, port, autoClose));
	}

	@Override
	public Socket createSocket(String host, int port) throws IOException {
		return enableTLS(delegate.createSocket(host, port));
	}

	@Override
	public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
		return enableTLS(delegate.createSocket(host, port, localHost, localPort));
	}

	@Override
	public Socket createSocket(InetAddress host, int port) throws IOException {
		return enableTLS(delegate.createSocket(host, port));
	}

	@Override
	public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
		return enableTLS(delegate.createSocket(address, port, localAddress, localPort));
	}

	/**
	 * Changes the socket in place and returns the same object, so every createSocket overload can
	 * wrap its delegate call in a single expression.
	 */
	private Socket enableTLS(Socket socket) {
		// A socket that is not an SSLSocket is returned unchanged.
		if (socket instanceof SSLSocket) {
			SSLSocket sslSocket = (SSLSocket) socket;
			// The list is copied into an ArrayList because Arrays.asList is fixed-size, so add on
			// it would throw UnsupportedOperationException.
			List<String> enabled = new ArrayList<String>(Arrays.asList(sslSocket.getEnabledProtocols()));
			// Adds TLS 1.2 only when the socket supports it, because setEnabledProtocols throws
			// IllegalArgumentException for an unsupported name. For example, enabled [TLSv1] with
			// supported [TLSv1, TLSv1.1, TLSv1.2] becomes [TLSv1, TLSv1.2], and a socket already
			// offering TLSv1.2 is left alone.
			if (!enabled.contains(TLS_V12)
					&& Arrays.asList(sslSocket.getSupportedProtocols()).contains(TLS_V12)) {
				enabled.add(TLS_V12);
				sslSocket.setEnabledProtocols(enabled.toArray(new String[enabled.size()]));
			}
		}
		return socket;
	}
}
