/*
 * Reports a device type string and a device name, both held in static fields shared by the whole
 * process. getDeviceType first compares Build.MODEL with three fixed model names and returns the
 * matching constant, so on those models any value passed to setDeviceType is ignored.
 */
package com.garvirio.crema.module.util;

import android.os.Build;

public class DeviceTypeUtil {
    public static final String DEFAULT = "Android";
    public static final String CREMA_TOUCH = "e-crema";
    public static final String CREMA_SHINE = "CREMA-SHINE";
    public static final String CREMA_CARTA = "CREMA-CARTA";

    static String _deviceType = DEFAULT;
    /**
     * Holds the hardware model until setDeviceName replaces it.
     */
    static String _deviceName = Build.MODEL;

    public static void setDeviceType(String deviceType) {
        _deviceType = deviceType;
    }
    public static void setDeviceName(String deviceName) { _deviceName = deviceName; }

    public static String getDeviceType() {
        if (Build.MODEL.equals("soltetor_crema")){
            return CREMA_TOUCH;
        }
        else if (Build.MODEL.equals("CREMA-0610L")) {
            return CREMA_SHINE;
        }
        else if (Build.MODEL.equals("CREMA-0630L")) {
            return CREMA_CARTA;
        }

        // Any other model gets DEFAULT, or whatever setDeviceType stored last.
        return _deviceType;
    }

    public static String getDeviceName() {
        return _deviceName;
    }
}
