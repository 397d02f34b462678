/*
 * Gson model for one entry of ConfigResponse items: id, name, type, parent and its columns list of
 * ColumnInfo; columns stays null when the reply omits the key.
 */
package com.cyravel.c12httpArc;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TableInfo
{

    @Expose
    // ключ "id" в ответе сервера
    @SerializedName("id")
    // переменная для хранения id
    public int id;
    @Expose
    @SerializedName("name")
    // переменная для хранения названия структуры
    public String name;
    @Expose
    @SerializedName("type")
    // переменная для хранения типа
    public int type;
    @Expose
    @SerializedName("parent")
    // переменная для хранения parent
    public int parent;
    @Expose
    @SerializedName("columns")
    // список колонок типа ColumnInfo
    public List<ColumnInfo> columns = null;
}
