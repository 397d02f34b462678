package com.cyravel.c12httpArc;

/**
 * The ITEMS row last read by ItemDatabase, shared through static fields.
 */
public class AppState {
    public static int getItemId() {
        return itemId;
    }

    public static int itemId;

    public static String getItemName() {
        return itemName;
    }

    public static String itemName = "";

    public static String itemSubname = "";

    /**
     * itemImg and itemType start at 1 and itemParent at 0 until assigned.
     */
    public static int itemImg = 1;
    public static int itemType = 1;
    public static int itemParent = 0;

}
