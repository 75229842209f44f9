/*
 * Declares one capability for contact records: reporting a timestamp as a long.
 */
package com.daldato.sync.model;

public interface ContactItem {

    long getTimestamp();

}
