/*
 * Gson model shared by the get_inst_vals and read_inst_vals_str replies, each of which reads
 * different fields: requestInstValues parses get_inst_vals as the result code, and
 * requestInstValuesStr parses read_inst_vals_str as the code and shows answer as text. Fields
 * absent from a reply stay null for strings and 0 for ints.
 */
package com.cyravel.c12httpArc;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class InstValues
{

    @Expose    // аннотация
    @SerializedName("answer")  // ключ
    // строковая переменная для хранения ответа
    private String answer;
    @Expose    // аннотация
    @SerializedName("dev")  // ключ
    // целочисленная переменная для хранения устройства
    private int devId;
    @Expose    // аннотация
    @SerializedName("obj")  // ключ
    // целочисленная переменная для хранения номера objectId
    private int objectId;
    /**
     * Must hold a decimal integer string in a successful reply, since requestInstValues parses it
     * with Integer.valueOf.
     */
    @Expose    // аннотация
    @SerializedName("get_inst_vals")  // ключ
    // строковая переменная для хранения instant values
    private String instValues;
    @Expose    // аннотация
    @SerializedName("read_inst_vals_str") // ключ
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
