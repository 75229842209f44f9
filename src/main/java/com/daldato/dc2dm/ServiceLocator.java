package com.daldato.dc2dm;

import android.content.Context;

/**
 * Holds the shared ConnectionPolicy instance.
 */
public class ServiceLocator {
    private static ConnectionPolicy instance;

    /**
     * Return an instance of the ConnectionPolicy interface
     * @param context Android context object
     * @return ConnectionPolicy impl
     */
    public static synchronized ConnectionPolicy getInstance(Context context) {
        if (instance == null) {
            // The application context is stored so no shorter-lived context is held.
            instance = new DefaultRegistrationGate(context.getApplicationContext());
        }
        return instance;
    }    
}
