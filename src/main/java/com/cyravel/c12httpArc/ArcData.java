/*
 * Gson-mapped archive record: a name, a year, month and day, a count, a list of integer tags and a
 * nested list of ArcPoint groups, each read through a getter. A key missing from the JSON leaves
 * its field null.
 */
package com.cyravel.c12httpArc;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ArcData {

    @Expose
    @SerializedName("get_arc")
    private String arcName;

    @Expose
    @SerializedName("year")
    private Integer year;

    @Expose
    @SerializedName("month")
    private Integer month;

    @Expose
    @SerializedName("day")
    private Integer day;

    @Expose
    @SerializedName("count")
    private Integer count;

    @Expose
    @SerializedName("tag")
    private List<Integer> tags = null;

    /**
     * The outer list holds the groups under the JSON key "vls", and each inner list holds ArcPoint
     * entries in JSON order.
     */
    @Expose
    @SerializedName("vls")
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
