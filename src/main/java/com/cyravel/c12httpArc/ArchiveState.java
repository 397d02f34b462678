/*
 * Holds one shared set of column attributes, the same keys as ColumnInfo, as public static fields
 * with static getters, so all code in the process reads and writes the same current column.
 * Nothing here sets the values; callers assign the fields directly and read them back through the
 * getters.
 */
package com.cyravel.c12httpArc;

/**
 * Defaults differ from a zero-filled column: item and kf start at 1 and num at -1, so the getters
 * report those values until something assigns the fields.
 */
public class ArchiveState
{

    // переменная для хранения номера (_id) столбца
    public static int id                = 0;
    // переменная для хранения названия столбца
    static public String name           = "";
    // переменная для хранения ИД элемента, которому принадлежит столбец
    public static int item              = 1;

    // переменная для хранения номера устройства (dev)
    public static int dev               = 0;
    // переменная для хранения типа столбца
    public static int type              = 0;
    // переменная для хранения номера pk_ri
    public static int pkRi              = 0;
    // переменная для хранения тарифа
    public static int tar               = 0;
    // переменная для хранения номера столбца (num)
    public static int num               = -1;
    // переменная для хранения номера pp_ri
    public static int ppRi              = 0;
    // переменная для хранения коэффициента преобразования
    public static int kf                = 1;
    // переменная для хранения power
    public static int power             = 0;
    // переменная для хранения номера объекта (obj)
    public static int obj               = 0;

    // метод getDev, возвращающий значение переменной dev
    public static int getDev() {
        return dev;
    }

    // метод getId, возвращающий значение переменной id
    public static int getId() {
        return id;
    }

    // метод getKf, возвращающий значение переменной kf
    public static int getKf() {
        return kf;
    }

    // метод getName, возвращающий строковое значение переменной name
    public static String getName() {
        return name;
    }

    // метод getNum, возвращающий значение переменной num
    public static int getNum() {
        // Returns -1 until some code assigns num, which a real column number of 0 would not.
        return num;
    }

    // метод getObj, возвращающий значение переменной obj
    public static int getObj() {
        return obj;
    }

    // метод getPkRi, возвращающий значение переменной pkRi
    public static int getPkRi() {
        return pkRi;
    }

    // метод getPower, возвращающий значение переменной power
    public static int getPower() {
        return power;
    }

    // метод getType, возвращающий значение переменной type
    public static int getType() {
        return type;
    }

    // метод getTar, возвращающий значение переменной tar
    public static int getTar() {
        return tar;
    }

    // метод getPpRi, возвращающий значение переменной ppRi
    public static int getPpRi() {
        return ppRi;
    }
}
