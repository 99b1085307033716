/*
 * Reads the device id from secure settings, returning "Unknown" when no context is given or the
 * lookup yields null.
 */
package com.fenterio.commerce;

import deckard.content.Context;
import deckard.provider.Settings;

class DeviceIdUtil {
    public static String getDeviceId(Context context) {
        String deviceID = (context != null) ? Settings.Secure.getString(context.getContentResolver(),Settings.Secure.SecureSetting.DEVICEID) : null;
        return (deviceID!=null)? deviceID : "Unknown";
    }
}
