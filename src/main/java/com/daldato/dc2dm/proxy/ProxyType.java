/*
 * Proxy kinds that ProxyConfig.createSocketFactory maps to socket factories.
 */
package com.daldato.dc2dm.proxy;

public enum ProxyType {
	NONE,
	HTTP,
}
