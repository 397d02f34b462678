package com.cyravel.c12httpArc;

import c.a.b.v.a_2;
import c.a.b.v.c_2;

import java.util.List;

public class TableInfo
{

    @a_2
    // ключ "id" в ответе сервера
    @c_2("id")
    // переменная для хранения id
    public int id;
    @a_2
    @c_2("name")
    // переменная для хранения названия структуры
    public String name;
    @a_2
    @c_2("type")
    // переменная для хранения типа
    public int type;
    @a_2
    @c_2("parent")
    // переменная для хранения parent
    public int parent;
    @a_2
    @c_2("columns")
    // список колонок типа ColumnInfo
    public List<ColumnInfo> columns = null;
}
