/*
 * Extends TableObject with a single public string field, currentTime.
 */
package com.soltetor.viewer.bluetooth;

import com.garvirio.crema.module.db.TableObject;

public class BluetoothSettingData extends TableObject {
    public String currentTime;
}
