package com.daldato.dc2dm;

import android.content.Context;

class DefaultRegistrationGate implements ConnectionPolicy {
    private Context context;

    DefaultRegistrationGate(Context ctx) {
        this.context = ctx;
    }

    @Override
    public boolean canRegister(boolean reregister) {
        if (!reregister) {
            return true;
        } 
        // A re-registration is allowed only when this package is already registered.
        return RegistrationStore.getInstance(context).isRegistered(context.getPackageName());
    }
}
