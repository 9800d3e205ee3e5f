/*
 * Collects five device fields (serial, device name, OS version, router MAC, brand) through chained
 * setters and writes them into a ContentValues row under the BCColumns MA keys; unset fields are
 * written as empty strings.
 */
package com.gardebex.bfc.component.behavior.share;

import android.content.ContentValues;

public class MachineAttr implements DBOperator {
    String serial = "";
    String devName = "";
    String osVersion = "";
    String routerMac = "";
    String brand = "";

    public MachineAttr setSerial(String serial) {
        this.serial = serial;
        return this;
    }

    public MachineAttr setDevName(String devName) {
        this.devName = devName;
        return this;
    }

    public MachineAttr setOsVersion(String osVersion) {
        this.osVersion = osVersion;
        return this;
    }

    public MachineAttr setRouterMac(String routerMac) {
        this.routerMac = routerMac;
        return this;
    }

    public MachineAttr setBrand(String brand) {
        this.brand = brand;
        return this;
    }

    /**
     * Key order does not matter because ContentValues is keyed by name; each field goes to its own
     * MA key.
     */
    @Override
    public void insert(ContentValues values) {
        values.put(BCColumns.COLUMN_MA_SERIAL, serial);
        values.put(BCColumns.COLUMN_MA_OSVERSION, osVersion);
        values.put(BCColumns.COLUMN_MA_DEVICE, devName);
        values.put(BCColumns.COLUMN_MA_ROUTERMAC, routerMac);
        values.put(BCColumns.COLUMN_MA_BRAND, brand);
    }
}
