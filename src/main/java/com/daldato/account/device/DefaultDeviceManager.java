/*
 * Single-SIM DeviceManager: every slot-specific call ignores its slot or simId and goes straight
 * to the default SmsManager or the inherited TelephonyManager getters. It keeps its own lazily
 * created instance, separate from the one in DeviceManager.
 */
package com.daldato.account.device;

import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;

import java.util.ArrayList;

public class DefaultDeviceManager extends DeviceManager {

    private static DeviceManager instance;

    /**
     * Not synchronized itself; DeviceManager.getInstance calls it from a synchronized method. The
     * context of the first call is kept.
     */
    public static DeviceManager createInstance(Context context) {
        if (instance == null) {
            instance = new DefaultDeviceManager(context);
        }
        return instance;
    }

    DefaultDeviceManager(Context context) {
        super(context);
    }
    @Override
    public void sendMultipartText(String destinationAddress, String scAddress, ArrayList parts,
            ArrayList sentIntents, ArrayList deliveryIntents, int simId) {
        smsManager.sendMultipartTextMessage(destinationAddress, scAddress, parts, sentIntents,
                deliveryIntents);
    }

    @Override
    public void sendText(String destinationAddress, String scAddress, String text,
            PendingIntent sentIntent, PendingIntent deliveryIntent, int simId) {
        smsManager.sendTextMessage(destinationAddress, scAddress, text, sentIntent, deliveryIntent);
    }

    @Override
    public String getDeviceIdForSlot(int simId) {
        return getDeviceId();
    }
    @Override
    public String getSubscriberIdForSlot(int simId) {
        return getSubscriberId();
    }
    @Override
    public SimCardInfo[] getSimInfos() {
        return new SimCardInfo[] {
                new SimCardInfo(this)
        };
    }

    @Override
    public void refresh() {
        // no-op
    }

    @Override
    public boolean isMultiSim() {
        return false;
    }
    @Override
    public void putSimIdForSlot(ContentValues cv, int slot) {
    }
}
