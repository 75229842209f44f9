package com.daldato.appupdate;

/**
 * To decide if {@link UpdateManager} should connect update server through a proxy.
 *
 */
public interface ProxyProvider {
  /**
   * @return Null if no proxy should be used
   */
  String getProxyHost();

  /**
   * @return -1 if no proxy should be used
   */
  int getProxyPort();
}
