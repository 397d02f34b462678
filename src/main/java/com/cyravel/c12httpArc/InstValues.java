package com.cyravel.c12httpArc;

import c.a.b.v.a_2;
import c.a.b.v.c_2;

public class InstValues
{

    @a_2    // аннотация
    @c_2("answer")  // ключ
    // строковая переменная для хранения ответа
    private String answer;
    @a_2    // аннотация
    @c_2("dev")  // ключ
    // целочисленная переменная для хранения устройства
    private int devId;
    @a_2    // аннотация
    @c_2("obj")  // ключ
    // целочисленная переменная для хранения номера objectId
    private int objectId;
    @a_2    // аннотация
    @c_2("get_inst_vals")  // ключ
    // строковая переменная для хранения instant values
    private String instValues;
    @a_2    // аннотация
    @c_2("read_inst_vals_str") // ключ
    // строковая переменная для хранения values string
    private String valuesStr;

    // метод getAnswer, возвращающий значение переменной answer
    public String getAnswer() {
        return answer;
    }

    // метод getValuesStr, возвращающий значение переменной valuesStr
    public String getValuesStr() {
        return valuesStr;
    }

    // метод getDevId, возвращающий значение переменной devId
    public int getDevId() {
        return devId;
    }

    // метод getObjectId, возвращающий значение переменной objectId
    public int getObjectId()
    {
        return objectId;
    }

    // метод getInstValues, возвращающий значение переменной instValues
    public String getInstValues() {
        return instValues;
    }
}
