package com.cyravel.c12httpArc;

/**
 * Process-wide mutable state shared through static fields.
 */
public class AppState {
    public static int getSelectedIndex() {
        return selectedIndex;
    }

    public static int selectedIndex;

    public static String getServerUrl() {
        return serverUrl;
    }

    public static String serverUrl = "";

    public static String apiKey = "";

    /**
     * pageSize and retryCount start at 1 and flags at 0 until assigned.
     */
    public static int pageSize = 1;
    public static int retryCount = 1;
    public static int flags = 0;

}
