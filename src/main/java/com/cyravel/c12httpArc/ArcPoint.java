package com.cyravel.c12httpArc;

import c.a.b.v.a_2;
import c.a.b.v.c_2;

/**
 * value is a nullable Double, and price is kept as a String.
 */
public class ArcPoint {
    @a_2
    @c_2("vl")
    private Double value;
    @a_2
    @c_2("pr")
    private String price;

    public String getPrice() {
        return price;
    }

    public Double getValue() {
        return value;
    }
}
