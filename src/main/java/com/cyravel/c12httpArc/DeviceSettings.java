/*
 * Gson-mapped device settings read through getters, with the JSON keys "c12name", "sert", "cod",
 * "csn" and "save_cfg" filling the name, certificate, code, serial number and saveConfig.
 */
package com.cyravel.c12httpArc;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class DeviceSettings {

    @Expose
    @SerializedName("c12name")
    private String deviceName;

    @Expose
    @SerializedName("sert")
    private String certificate;

    @Expose
    @SerializedName("cod")
    private String code;

    /**
     * These are primitive ints, so a missing "csn" or "save_cfg" key leaves 0, where a missing
     * String key leaves null.
     */
    @Expose
    @SerializedName("csn")
    private int serialNumber;

    @Expose
    @SerializedName("save_cfg")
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
