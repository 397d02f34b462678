package com.cyravel.c12httpArc;

import c.a.b.v.a_2;
import c.a.b.v.c_2;

import java.util.List;

public class ConfigResponse
{

    @a_2
    @c_2("items")
    // переменная для хранения списка структур
    public List<TableInfo> items = null;
    @c_2("read_cfg")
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
