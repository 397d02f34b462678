/*
 * Gson model of the read_cfg reply: the read_cfg string, which requestConfig parses as the result
 * code, and the items list of tables with their columns.
 */
package com.cyravel.c12httpArc;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ConfigResponse
{

    @Expose
    @SerializedName("items")
    // переменная для хранения списка структур
    public List<TableInfo> items = null;
    @SerializedName("read_cfg")
    // приватная переменная для хранения кода ответа read_cfg
    private String cfg;

    // метод getCfg, возвращающий значение переменной cfg
    public String getCfg()
    {
        return cfg;
    }

    // метод getItems, возвращающий список структур
    public List<TableInfo> getItems()
    {
        return items;
    }
}
