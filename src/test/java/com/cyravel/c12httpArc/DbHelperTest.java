/*
 * Checks ItemDatabase's schema handling. A fresh database is created at version 6 with a default
 * CONF row and empty ITEMS_PREV and COLUMNS_NEXT tables. A c12db file built by hand at version 5
 * or 1 is upgraded when getInstance opens it, keeping its rows and filling the columns added since
 * with defaults.
 */
package com.cyravel.c12httpArc;

import static org.junit.Assert.assertEquals;

import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;

/** The database is created at version 6 and a version 5 one is upgraded. */
public class DbHelperTest extends AppTestBase {
    @Test
    public void createdAtVersion6WithDefaultConf() {
        ItemDatabase.getInstance(app);
        assertEquals(6, ItemDatabase.getDatabase().getVersion());
        assertEquals("1,10.0.2.2,3000,admin,1111,0,0,5150;", query("SELECT * FROM CONF"));
        assertEquals("", query("SELECT * FROM ITEMS_PREV") + query("SELECT * FROM COLUMNS_NEXT"));
    }

    /** A database of an older version with one item and one page (columns and row of that version's COLUMNS). */
    void oldDatabase(int version, String columns, String row) {
        // Uses the same file the app opens, so getInstance finds it and upgrades it.
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(app.getDatabasePath("c12db"), null);
        old.execSQL("CREATE TABLE CONF (_id INTEGER PRIMARY KEY, IP_address TEXT, IP_port INTEGER, user TEXT, pass TEXT)");
        old.execSQL("INSERT INTO CONF VALUES (1, 'host', 8080, 'u', 'p')");
        old.execSQL("CREATE TABLE ITEMS (_id INTEGER PRIMARY KEY, name TEXT UNIQUE, img INTEGER, type INTEGER, parent INTEGER)");
        old.execSQL("INSERT INTO ITEMS VALUES (4, 'Ввод', 0, 1, 0)");
        // Version-specific columns are appended to the base COLUMNS layout, so one builder serves
        // both versions.
        old.execSQL("CREATE TABLE COLUMNS (_id INTEGER PRIMARY KEY, name TEXT, item INTEGER, pp_ri INTEGER, pk_ri INTEGER, "
                + "tar INTEGER, num INTEGER, type INTEGER, kf INTEGER" + columns + ")");
        old.execSQL("INSERT INTO COLUMNS VALUES (1, 'Стр', 4, 17, 117, 0, 1, 1, 2" + row + ")");
        // The stored version decides which upgrade steps run when the app opens the file.
        old.setVersion(version);
        old.close();
        ItemDatabase.getInstance(app);
    }

    @Test
    public void upgradesFromVersion5() {
        oldDatabase(5, ", power INTEGER, obj INTEGER, dev INTEGER", ", 3, 5, 6");
        // The old CONF row keeps its values and gains three columns: 0, 0 and 5150.
        assertEquals("1,host,8080,u,p,0,0,5150;", query("SELECT * FROM CONF"));
        assertEquals("4,Ввод,,1;", query("SELECT _id,name,subname,type FROM ITEMS"));
        // The list screen must show the kept item after the upgrade.
        CreateMessageActivity list = start(CreateMessageActivity.class, new android.content.Intent());
        assertEquals("Ввод", rowText(list.findViewById(R.id.listMeters), 0, R.id.text_item_name));
        assertEquals("Стр,4,17,117,1,2,3,5,6;", query("SELECT name,item,pp_ri,pk_ri,type,kf,power,obj,dev FROM COLUMNS"));
        // backup and staging tables now exist and take the live layout
        ItemDatabase.backupItems();
        // backupItems copies the live items into ITEMS_PREV.
        assertEquals("Ввод;", query("SELECT name FROM ITEMS_PREV"));
    }

    @Test
    public void upgradesFromVersion1StepByStep() {
        oldDatabase(1, "", "");
        assertEquals("1,host,8080,u,p,0,0,5150;", query("SELECT * FROM CONF"));
        // Version 1 had no power, t2, obj or dev columns. They come back as 0, 1, -1 and -1.
        assertEquals("Стр,4,17,117,1,2,0,1,-1,-1;", query("SELECT name,item,pp_ri,pk_ri,type,kf,power,t2,obj,dev FROM COLUMNS"));
        assertEquals("4,Ввод,;", query("SELECT _id,name,subname FROM ITEMS"));
    }
}
