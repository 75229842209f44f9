/*
 * Socket factory that bypasses any system proxy. The overloads that take only a host and port
 * build a Proxy.NO_PROXY socket and connect it. The overloads that also take a local address use
 * the plain Socket constructors instead.
 */
package com.daldato.dc2dm.proxy;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.Socket;
import java.net.SocketAddress;

import javax.net.SocketFactory;

public class DirectSocketFactory extends SocketFactory {

	@Override
    public Socket createSocket(final String hostname, final int port) throws IOException {
		// Proxy.NO_PROXY forces a direct connection even if a default ProxySelector is set.
		// connect without a timeout waits until the connection succeeds or fails.
		Socket socket = new Socket(Proxy.NO_PROXY);
		SocketAddress sockAddr = new InetSocketAddress(hostname, port);
		socket.connect(sockAddr);
        return socket;
    }

	@Override
    public Socket createSocket(final String hostname, final int port, final InetAddress localAddr,
            final int localPort) throws IOException {
		// No Proxy.NO_PROXY is passed here, so proxy handling follows the Socket constructor's
		// default.
		return new Socket(hostname, port, localAddr, localPort);
    }

	@Override
    public Socket createSocket(final InetAddress addr, final int port) throws IOException {
		Socket socket = new Socket(Proxy.NO_PROXY);
		SocketAddress sockAddr = new InetSocketAddress(addr, port);
		socket.connect(sockAddr);
        return socket;
    }

	@Override
	public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
		return new Socket(address, port, localAddress, localPort);
	}

}
