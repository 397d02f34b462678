/*
 * Gson-mapped point: the numeric "vl" becomes value and the string "pr" becomes price, and either
 * stays null when its key is absent.
 */
package com.cyravel.c12httpArc;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ArcPoint {
    @Expose
    @SerializedName("vl")
    private Double value;
    @Expose
    @SerializedName("pr")
    private String price;

    public String getPrice() {
        return price;
    }

    public Double getValue() {
        return value;
    }
}
