/*
 * Socket factory that, for each request, opens a TCP connection to the proxy host and port from
 * the ProxyConfig. The requested target host and port and any local address are not used. The
 * overload that takes two InetAddress arguments always throws.
 */
package com.daldato.dc2dm.proxy;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.logging.Logger;

import javax.net.SocketFactory;

public class HttpProxySocketFactory extends SocketFactory {
	private final static Logger logger = Logger.getLogger(HttpProxySocketFactory.class.getName());
	
	/**
	 * This is the ProxyConfig that created the factory; its host and port are read each time a
	 * socket is created.
	 */
	private ProxyConfig proxy;
	
	public HttpProxySocketFactory(ProxyConfig proxy) {
		this.proxy = proxy;
	}
	
	@Override
    public Socket createSocket(String hostname, int port) throws IOException {
	    return createProxySocket(hostname, port);
    }

	@Override
    public Socket createSocket(String hostname, int port, InetAddress localAddr, int localPort) throws IOException {
		return createProxySocket(hostname, port);
    }

	@Override
    public Socket createSocket(InetAddress addr, int port) throws IOException {
		return createProxySocket(addr.getHostAddress(), port);
    }

	@Override
    public Socket createSocket(InetAddress addr, int port, InetAddress localAddr, int localPort) {
		throw new UnsupportedOperationException("Not supported method");
    }
	
	private Socket createProxySocket(String hostname, int port) throws IOException {
		logger.info("Creating proxy socket, proxy addr:" + proxy.getHost() + ", port:" + proxy.getPort());
		// Nothing is sent to the proxy here; the returned socket is only connected to it.
		return new Socket(proxy.getHost(), proxy.getPort());
	}

}
