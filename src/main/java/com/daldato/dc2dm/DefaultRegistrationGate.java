/*
 * Gates registration and connection on RegistrationStore: a first registration always passes, a
 * re-registration passes only if this app's own package is already stored, and connecting needs at
 * least one stored registration.
 */
package com.daldato.dc2dm;

import android.content.Context;
import android.net.ConnectivityManager;

class DefaultRegistrationGate implements ConnectionPolicy {
    /**
     * ServiceLocator passes the application context, so the shared instance holds no shorter-lived
     * context.
     */
    private Context context;

    DefaultRegistrationGate(Context ctx) {
        this.context = ctx;
    }

    @Override
    public boolean canRegister(boolean reregister) {
        if (!reregister) {
            return true;
        } 
        return RegistrationStore.getInstance(context).isRegistered(context.getPackageName());
    }

    @Override
    public boolean allowConnect(boolean background) {
        // The connection serves registered packages only; a background one also needs the
        // background data setting on.
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        return RegistrationStore.getInstance(context).hasRegistrations()
                && (!background || cm.getBackgroundDataSetting());
    }
}
