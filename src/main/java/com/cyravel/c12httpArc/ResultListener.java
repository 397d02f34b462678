/*
 * Callback interface that takes one ArcResult through onResult.
 */
package com.cyravel.c12httpArc;

public interface ResultListener {
    void onResult(ArcResult result);
}
