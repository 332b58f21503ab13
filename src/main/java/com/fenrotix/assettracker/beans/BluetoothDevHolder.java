/*
 * Pairs an Android BluetoothDevice with a status string and a copy of the device name taken when
 * the object is built.
 */
package com.fenrotix.assettracker.beans;

import android.bluetooth.BluetoothDevice;

public class BluetoothDevHolder {
    private BluetoothDevice device;
    private String _devStatus;
    private String _devName;

    /**
     * Calls device.getName() at once, so a null device throws a NullPointerException here. The
     * name is copied only once, so getDevName does not follow later changes.
     */
    public BluetoothDevHolder(BluetoothDevice device, String status) {
        setDevice(device);
        setName(device.getName());
        setStatus(status);
    }

    /**
     * Leaves device, name and status all null.
     */
    public BluetoothDevHolder() {

    }

    private void setDevice(BluetoothDevice device) {
        this.device = device;
    }

    private void setStatus(String status) {
        this._devStatus = status;
    }

    private void setName(String name) {
        this._devName = name;
    }

    public BluetoothDevice getDevice() {
        return this.device;
    }

    public String getDevName() {
        return _devName;
    }

    public String getDevStatus() {
        return _devStatus;
    }
}
