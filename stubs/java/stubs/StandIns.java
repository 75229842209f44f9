package stubs;

/**
 * Stand-in launcher (not part of the app): starts, once per JVM, the replacements of the product's
 * servers on 127.0.0.1, at the ports that stubs/assets/mode.debug and stubs/assets/servers.properties
 * name. Used by the start and by the tests.
 */
public final class StandIns {
    private static boolean started;

    private StandIns() {
    }

    public static synchronized void start() {
        if (started) {
            return;
        }
        UpdateServer.start();
        AccountServer.start();
        PushServer.start();
        StatServer.start();
        PimServer.start();
        started = true;
    }
}
