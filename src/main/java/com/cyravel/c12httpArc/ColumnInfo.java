package com.cyravel.c12httpArc;

import c.a.b.v.a_2;
import c.a.b.v.c_2;

public class ColumnInfo
{

    @a_2
    @c_2("dev")
    public int dev;
    @a_2
    @c_2("kf")
    public int kf;
    @a_2
    @c_2("name")
    public String name;
    @a_2
    @c_2("num")
    public int num;
    @a_2
    @c_2("obj")
    public int obj;
    @a_2
    @c_2("pk_ri")
    public int pkRi;
    @a_2
    @c_2("power")
    public int power;
    @a_2
    @c_2("pp_ri")
    public int ppRi;       // переменная для хранения номера pp_ri
    @a_2
    @c_2("tar")
    public int tar;  // переменная для хранения тарифа
    @a_2
    @c_2("type")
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
