package com.cyravel.c12httpArc;

import c.a.b.v.a_2;
import c.a.b.v.c_2;

/**
 * Read-only settings holder: it has no setters, so unset strings stay null and unset ints stay 0.
 */
public class DeviceSettings {

    @a_2
    @c_2("c12name")
    private String deviceName;

    @a_2
    @c_2("sert")
    private String certificate;

    @a_2
    @c_2("cod")
    private String code;

    @a_2
    @c_2("csn")
    private int serialNumber;

    @a_2
    @c_2("save_cfg")
    private int saveConfig;

    public String getDeviceName() {
        return deviceName;
    }

    public String getCertificate() {
        return certificate;
    }

    public String getCode() {
        return code;
    }

    public int getSerialNumber() {
        return serialNumber;
    }

    public int getSaveConfig() {
        return saveConfig;
    }
}
