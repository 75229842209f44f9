/*
 * Runs device registration off the caller's thread, then clears initializing so a later isReady
 * can retry.
 */
package com.daldato.sync.net;

class DeviceInitTask implements Runnable {
    final NebulaDeviceManager device;

    DeviceInitTask(NebulaDeviceManager nebulaDeviceManager) {
        this.device = nebulaDeviceManager;
    }

    @Override
    public void run() {
        device.init();
        device.initializing = false;
    }

}
