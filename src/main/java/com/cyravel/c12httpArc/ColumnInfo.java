/*
 * Gson model for one entry of a TableInfo's columns list in the read_cfg reply; each field is
 * filled from the JSON key named in its SerializedName, e.g. pk_ri into pkRi and pp_ri into ppRi.
 * Keys missing from the JSON leave the ints at 0 and name at null.
 */
package com.cyravel.c12httpArc;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ColumnInfo
{

    /**
     * The converter in ArchiveClient uses a default Gson, which ignores Expose, so the
     * SerializedName keys alone decide the mapping.
     */
    @Expose
    @SerializedName("dev")
    public int dev;
    @Expose
    @SerializedName("kf")
    public int kf;
    @Expose
    @SerializedName("name")
    public String name;
    @Expose
    @SerializedName("num")
    public int num;
    @Expose
    @SerializedName("obj")
    public int obj;
    @Expose
    @SerializedName("pk_ri")
    public int pkRi;
    @Expose
    @SerializedName("power")
    public int power;
    @Expose
    @SerializedName("pp_ri")
    public int ppRi;       // переменная для хранения номера pp_ri
    @Expose
    @SerializedName("tar")
    public int tar;  // переменная для хранения тарифа
    @Expose
    @SerializedName("type")
    public int type; // переменная для хранения типа

    // метод getDev, возвращающий значение переменной dev
    public int getDev() {
        return dev;
    }

    // метод getKf, возвращающий значение переменной kf
    public int getKf() {
        return kf;
    }

    // метод getName, возвращающий значение переменной name
    public String getName() {
        return name;
    }

    // метод getNum, возвращающий значение переменной num
    public int getNum() {
        return num;
    }

    // метод getObj, возвращающий значение переменной obj
    public int getObj()
    {
        return obj;
    }

    // метод getPkRi, возвращающий значение переменной pkRi
    public int getPkRi()
    {
        return pkRi;
    }

    // метод getPower, возвращающий значение переменной power
    public int getPower()
    {
        return power;
    }

    // метод getPpRi, возвращающий значение переменной ppRi
    public int getPpRi()
    {
        return ppRi;
    }

    // метод getTar, возвращающий значение переменной tar
    public int getTar()
    {
        return tar;
    }

    // метод getType, возвращающий значение переменной type
    public int getType() {
        return type;
    }
}
