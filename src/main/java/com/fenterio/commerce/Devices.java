package com.fenterio.commerce;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The device providers of one kind of device, and the device currently selected for use.
 */
public class Devices<D extends ECLDeviceInterface> {
    private final CopyOnWriteArrayList<DeviceProvider<D>> providers = new CopyOnWriteArrayList<>();
    private D selectedDevice;

    public Devices() {
    }

    public List<DeviceProvider<D>> getProviders() {
        return Collections.unmodifiableList(providers);
    }

    public void addProvider(DeviceProvider<D> provider) {
        providers.addIfAbsent(provider);
    }

    public synchronized D getSelectedDevice() {
        return selectedDevice;
    }

    /**
     * Selects the device to use; a different device selected before is disconnected. Null
     * selects none.
     */
    public void selectDevice(D device) {
        D previous;
        synchronized (this) {
            previous = selectedDevice;
            selectedDevice = device;
        }
        if (previous != null && previous != device) {
            previous.disconnect();
        }
    }
}
