package com.cyravel.c12httpArc;

import c.a.b.v.a_2;
import c.a.b.v.c_2;

import java.util.List;

/**
 * Boxed Integer fields stay null when a value is absent, which is different from 0.
 */
public class ArcData {

    @a_2
    @c_2("get_arc")
    private String arcName;

    @a_2
    @c_2("year")
    private Integer year;

    @a_2
    @c_2("month")
    private Integer month;

    @a_2
    @c_2("day")
    private Integer day;

    @a_2
    @c_2("count")
    private Integer count;

    @a_2
    @c_2("tag")
    private List<Integer> tags = null;

    /**
     * Nested lists: each inner list holds a group of points; null until assigned.
     */
    @a_2
    @c_2("vls")
    private List<List<ArcPoint>> values = null;

    public String getArcName() {
        return arcName;
    }

    public Integer getCount() {
        return count;
    }

    public Integer getDay() {
        return day;
    }

    public Integer getMonth() {
        return month;
    }

    public List<Integer> getTags() {
        return tags;
    }

    public List<List<ArcPoint>> getValues() {
        return values;
    }

    public Integer getYear() {
        return year;
    }
}
