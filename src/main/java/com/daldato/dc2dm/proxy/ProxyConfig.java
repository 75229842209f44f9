/*
 * Holds proxy settings and chooses a socket factory by type: DirectSocketFactory for NONE and
 * HttpProxySocketFactory for HTTP. noProxy and httpProxy are shortcuts to the constructor.
 */
package com.daldato.dc2dm.proxy;

import javax.net.SocketFactory;

public class ProxyConfig {
	private ProxyType type;
	private String host;
	private int port;
	private String username;
	private String password;
	
	public ProxyConfig(ProxyType type, String host, int port, String username, String password) {
		this.type = type;
		this.host = host;
		this.port = port;
		this.username = username;
		this.password = password;
	}
	
	public static ProxyConfig noProxy() {
		return new ProxyConfig(ProxyType.NONE, null, 0, null, null);
	}
	
	public static ProxyConfig httpProxy(String addr, int port, String username, String password) {
		return new ProxyConfig(ProxyType.HTTP, addr, port, username, password);
	}
	
	public SocketFactory createSocketFactory() {
		SocketFactory factory = null;
		
		if (type == ProxyType.NONE) {
			factory = new DirectSocketFactory();
		} else if (type == ProxyType.HTTP) {
			// The factory keeps this object and reads the host and port from it at connect time.
			factory = new HttpProxySocketFactory(this);
		} else {
			// Reached only when type is null, since ProxyType has just NONE and HTTP.
			throw new IllegalStateException("Proxy is not supported");
		}
		return factory;
	}

	public String getHost() {
		return host;
	}

    public int getPort() {
	    return port;
    }

}
