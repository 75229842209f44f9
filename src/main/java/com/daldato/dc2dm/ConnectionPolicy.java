package com.daldato.dc2dm;

/**
 * Says when a package may register and when the push connection may be made.
 */
public interface ConnectionPolicy {
    /**
     * reregister tells a fresh registration apart from a repeated one.
     */
    public boolean canRegister(boolean reregister);

    public boolean allowConnect(boolean background);
}
