/*
 * Read-only view of an update's version, flags, checksum, size and timing.
 */
package com.daldato.appupdate;

public interface UpdateInfoSource {
  Integer getVersionCode();

  boolean isForced();

  boolean isPriority();

  Long getTimestamp();

  String getMd5();

  Long getSize();

  int getDestination();

  long getTime();

}
