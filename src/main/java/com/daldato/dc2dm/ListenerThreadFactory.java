/*
 * Supplies the dispatcher's worker thread, named for the listener processor and marked daemon so
 * it does not keep the JVM alive.
 */
package com.daldato.dc2dm;

import java.util.concurrent.ThreadFactory;

/**
 * Define a custom listener thread factory
 *
 */
class ListenerThreadFactory implements ThreadFactory {
    final PacketReader owner;

    ListenerThreadFactory(PacketReader owner) {
        this.owner = owner;
    }

    @Override
    public Thread newThread(Runnable runnable) {
        Thread built = new Thread(runnable, "DC2DM Listener Processor");
        built.setDaemon(true);
        return built;
    }
}
