/*
 * Mutable holder handed to ResultListener.onResult, carrying a position and label plus an ArcData
 * and a ConfigResponse attached through setters.
 */
package com.cyravel.c12httpArc;

public class ArcResult {

    public int position;
    public String label;
    public ArcData arcData;
    public ConfigResponse call;
    public int start;
    public int end;
    public String text;

    /**
     * -1 in position, start and end, and empty label and text, mark values not yet set.
     */
    ArcResult() {
        this.label = "";
        this.position = -1;
        this.start = -1;
        this.end = -1;
        this.text = "";
    }

    ArcResult(int position, String label) {
        this.label = label;
        this.position = position;
        this.start = -1;
        this.end = -1;
        this.text = "";
    }

    public void setCall(ConfigResponse call) {
        this.call = call;
    }

    public void setArcData(ArcData arcData) {
        this.arcData = arcData;
    }

}
