/*
 * Defines the SQLite database "c12db" at schema version 6: a CONF table holding one row of
 * connection settings, an ITEMS table whose rows point to another row through parent, a COLUMNS
 * table of per-item parameters, and PREV and NEXT tables with the same layouts. SQLiteOpenHelper
 * compares the version stored in the file with 6 and calls onCreate for a new file, onUpgrade for
 * an older one and onDowngrade for a newer one. Both migration methods change a table by renaming
 * it, creating the target layout, copying the listed columns and dropping the renamed copy.
 * Columns left out of a copy are filled from their DEFAULT, or NULL if they have none.
 */
package com.cyravel.c12httpArc;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 *  Фабрика базы данных
 *
 */
public class DbHelper extends SQLiteOpenHelper {

    /**
     * Package-private, so only classes in this package can build the helper. Creating it does not
     * open the file; onCreate, onUpgrade or onDowngrade run on the first getReadableDatabase or
     * getWritableDatabase call.
     */
    DbHelper(Context context) {
        // Raising the version number makes the stored number arrive as oldVersion in onUpgrade.
        // The null factory gives standard cursors.
        super(context, "c12db", null, 6);
    }

    /**
     * Runs only when no database file exists, so a new install gets the version 6 layout directly
     * and skips every onUpgrade step. A change to any table here must also be made as a new
     * upgrade step, or existing installs keep the old layout.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
//Таблица с настройками параметров подключения *****************************************************
        db.execSQL("CREATE TABLE CONF (_id INTEGER PRIMARY KEY, " +
                "IP_address TEXT, IP_port INTEGER, user TEXT, pass TEXT, C12Plus INTEGER DEFAULT 0, C12Plus_adr INTEGER DEFAULT 0, C12Plus_port INTEGER DEFAULT 5150);");
//Добавляем значения по умолчанию ******************************************************************
        ContentValues conn_param = new ContentValues();
        // A fixed _id of 1 gives the only settings row a known key.
        conn_param.put("_id", 1);
        conn_param.put("IP_address", "10.0.2.2");
        conn_param.put("IP_port", 3000);
        conn_param.put("user", "admin");
        conn_param.put("pass", "1111");
        conn_param.put("C12Plus", 0);
        conn_param.put("C12Plus_adr", 0);
        // These values match the column defaults, so a new install's row looks like one that the
        // version 6 upgrade step filled from defaults.
        conn_param.put("C12Plus_port", 5150);
        // insert returns -1 on failure instead of throwing, so a failed insert here would leave
        // CONF empty without an error.
        db.insert("CONF", null, conn_param);
//Таблица с каталогами и счетчиками ****************************************************************
        db.execSQL("CREATE TABLE ITEMS (_id INTEGER PRIMARY KEY, " +
                "name TEXT UNIQUE, " +
                "subname TEXT, " +
                "img INTEGER DEFAULT 0, " +
                "type INTEGER DEFAULT 1, " +
                "parent INTEGER DEFAULT 0);");
        // Each table has its own UNIQUE constraint on name, so a name cannot repeat within
        // ITEMS_PREV but may also appear in ITEMS or ITEMS_NEXT.
        db.execSQL("CREATE TABLE ITEMS_PREV (_id INTEGER PRIMARY KEY, " +
                "name TEXT UNIQUE, " +
                "subname TEXT, " +
                "img INTEGER DEFAULT 0, " +
                "type INTEGER DEFAULT 1, " +
                "parent INTEGER DEFAULT 0);");
        db.execSQL("CREATE TABLE ITEMS_NEXT (_id INTEGER PRIMARY KEY, " +
                "name TEXT UNIQUE, " +
                "subname TEXT, " +
                "img INTEGER DEFAULT 0, " +
                "type INTEGER DEFAULT 1, " +
                "parent INTEGER DEFAULT 0);");
//Таблица с показываемыми параметрами у выбранного объекта *****************************************
        db.execSQL("CREATE TABLE COLUMNS (_id INTEGER PRIMARY KEY, " +
                "name TEXT, " +
                "item INTEGER DEFAULT 0, " +
                "pp_ri INTEGER DEFAULT 1, " +
                "pk_ri INTEGER DEFAULT 1, " +
                "t2  INTEGER DEFAULT 1, " +
                "t3  INTEGER DEFAULT 1, " +
                "t4  INTEGER DEFAULT 1, " +
                "tar INTEGER DEFAULT 0, " +
                "num INTEGER DEFAULT 0, " +
                "type INTEGER DEFAULT 0, " +
                "kf INTEGER DEFAULT 1, " +
                "power INTEGER DEFAULT 0," +
                "obj INTEGER DEFAULT -1," +
                "dev INTEGER DEFAULT -1);");
        // Same columns and defaults as COLUMNS.
        db.execSQL("CREATE TABLE COLUMNS_PREV (_id INTEGER PRIMARY KEY, " +
                "name TEXT, " +
                "item INTEGER DEFAULT 0, " +
                "pp_ri INTEGER DEFAULT 1, " +
                "pk_ri INTEGER DEFAULT 1, " +
                "t2  INTEGER DEFAULT 1, " +
                "t3  INTEGER DEFAULT 1, " +
                "t4  INTEGER DEFAULT 1, " +
                "tar INTEGER DEFAULT 0, " +
                "num INTEGER DEFAULT 0, " +
                "type INTEGER DEFAULT 0, " +
                "kf INTEGER DEFAULT 1, " +
                "power INTEGER DEFAULT 0," +
                "obj INTEGER DEFAULT -1," +
                "dev INTEGER DEFAULT -1);");
        db.execSQL("CREATE TABLE COLUMNS_NEXT (_id INTEGER PRIMARY KEY, " +
                "name TEXT, " +
                "item INTEGER DEFAULT 0, " +
                "pp_ri INTEGER DEFAULT 1, " +
                "pk_ri INTEGER DEFAULT 1, " +
                "t2  INTEGER DEFAULT 1, " +
                "t3  INTEGER DEFAULT 1, " +
                "t4  INTEGER DEFAULT 1, " +
                "tar INTEGER DEFAULT 0, " +
                "num INTEGER DEFAULT 0, " +
                "type INTEGER DEFAULT 0, " +
                "kf INTEGER DEFAULT 1, " +
                "power INTEGER DEFAULT 0," +
                "obj INTEGER DEFAULT -1," +
                "dev INTEGER DEFAULT -1);");
    }

    /**
     * Called when the file holds a version below 6; the helper runs it inside a transaction, so a
     * failing statement rolls back every step and the stored version stays unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The steps run one after another from oldVersion up to newVersion.
        if (oldVersion <= 1 && newVersion >= 2) {
            // The rename comes first so the old rows survive while a new table takes the original
            // name; the drop comes last, after the copy.
            db.execSQL("ALTER TABLE ITEMS RENAME TO ITEMS_OLD;");
            // Rows copied below keep their own img value; this default only affects later inserts
            // that leave img out, and it differs from the default of 0 in onCreate.
            db.execSQL("CREATE TABLE ITEMS (_id INTEGER PRIMARY KEY, " +
                    "name TEXT UNIQUE, " +
                    "img INTEGER DEFAULT 2131296454, " +
                    "type INTEGER DEFAULT 1, " +
                    "parent INTEGER DEFAULT 0);");
            // Columns are matched by position in the two lists, so both lists must stay in the
            // same order. Any old column not listed is lost when ITEMS_OLD is dropped.
            db.execSQL("INSERT INTO ITEMS (_id,name,img,type,parent) " +
                    "SELECT _id,name,img,type,parent FROM ITEMS_OLD;");
            db.execSQL("DROP TABLE ITEMS_OLD;");
        }
        // Each test uses oldVersion <= k, so an old file runs every later step in turn. For
        // example, oldVersion 3 skips the first two blocks and runs 3→4, 4→5 and 5→6.
        if (oldVersion <= 2 && newVersion >= 3) {
            db.execSQL("ALTER TABLE COLUMNS RENAME TO COLUMNS_OLD;");
            db.execSQL("CREATE TABLE COLUMNS (_id INTEGER PRIMARY KEY, " +
                    "name TEXT, " +
                    "item INTEGER, " +
                    "pp_ri INTEGER DEFAULT 1, " +
                    "pk_ri INTEGER DEFAULT 1, " +
                    "tar INTEGER DEFAULT 0, " +
                    "num INTEGER DEFAULT 0, " +
                    "type INTEGER DEFAULT 0, " +
                    "kf INTEGER DEFAULT 1, " +
                    "power INTEGER DEFAULT 0);");
            // power is not in either list, so every copied row gets power 0.
            db.execSQL("INSERT INTO COLUMNS (_id,name,item,pp_ri,pk_ri,tar,num,type,kf) " +
                    "SELECT _id,name,item,pp_ri,pk_ri,tar,num,type,kf FROM COLUMNS_OLD;");
            db.execSQL("DROP TABLE COLUMNS_OLD;");
        }
        if (oldVersion <= 3 && newVersion >= 4) {
            db.execSQL("ALTER TABLE COLUMNS RENAME TO COLUMNS_OLD;");
            db.execSQL("CREATE TABLE COLUMNS (_id INTEGER PRIMARY KEY, " +
                    "name TEXT, " +
                    "item INTEGER, " +
                    "pp_ri INTEGER DEFAULT 1, " +
                    "pk_ri INTEGER DEFAULT 1, " +
                    "tar INTEGER DEFAULT 0, " +
                    "num INTEGER DEFAULT 0, " +
                    "type INTEGER DEFAULT 0, " +
                    "kf INTEGER DEFAULT 1, " +
                    "power INTEGER DEFAULT 0, " +
                    "pribor_obj INTEGER DEFAULT -1, " +
                    "pribor_adr INTEGER DEFAULT -1);");
            // pribor_obj and pribor_adr did not exist before, so every copied row gets -1 in both.
            db.execSQL("INSERT INTO COLUMNS (_id,name,item,pp_ri,pk_ri,tar,num,type,kf,power) " +
                    "SELECT _id,name,item,pp_ri,pk_ri,tar,num,type,kf,power FROM COLUMNS_OLD;");
            db.execSQL("DROP TABLE COLUMNS_OLD;");
        }
        // Replaces pribor_obj and pribor_adr with obj and dev.
        if (oldVersion <= 4 && newVersion >= 5) {
            db.execSQL("ALTER TABLE COLUMNS RENAME TO COLUMNS_OLD;");
            db.execSQL("CREATE TABLE COLUMNS (_id INTEGER PRIMARY KEY, " +
                    "name TEXT, " +
                    "item INTEGER, " +
                    "pp_ri INTEGER DEFAULT 1, " +
                    "pk_ri INTEGER DEFAULT 1, " +
                    "tar INTEGER DEFAULT 0, " +
                    "num INTEGER DEFAULT 0, " +
                    "type INTEGER DEFAULT 0, " +
                    "kf INTEGER DEFAULT 1, " +
                    "power INTEGER DEFAULT 0, " +
                    "obj INTEGER DEFAULT -1, " +
                    "dev INTEGER DEFAULT -1);");
            // The copy leaves out pribor_obj and pribor_adr, so obj and dev get -1 on every row
            // and the earlier values are dropped with COLUMNS_OLD.
            db.execSQL("INSERT INTO COLUMNS (_id,name,item,pp_ri,pk_ri,tar,num,type,kf,power) " +
                    "SELECT _id,name,item,pp_ri,pk_ri,tar,num,type,kf,power FROM COLUMNS_OLD;");
            db.execSQL("DROP TABLE COLUMNS_OLD;");
        }
        // Rebuilds CONF, ITEMS and COLUMNS, then adds the four PREV and NEXT tables.
        if (oldVersion <= 5 && newVersion >= 6) {
            db.execSQL("ALTER TABLE CONF RENAME TO CONF_OLD;");
            db.execSQL("CREATE TABLE CONF (_id INTEGER PRIMARY KEY, " +
                    "IP_address TEXT, IP_port INTEGER, user TEXT, pass TEXT, C12Plus INTEGER DEFAULT 0, C12Plus_adr INTEGER DEFAULT 0, C12Plus_port INTEGER DEFAULT 5150);");
            // The new C12Plus columns take their defaults 0, 0 and 5150, matching the row that
            // onCreate inserts.
            db.execSQL("INSERT INTO CONF (_id,IP_address,IP_port,user,pass) " +
                    "SELECT _id,IP_address,IP_port,user,pass FROM CONF_OLD;");
            db.execSQL("DROP TABLE CONF_OLD;");

            db.execSQL("ALTER TABLE ITEMS RENAME TO ITEMS_OLD;");
            db.execSQL("CREATE TABLE ITEMS (_id INTEGER PRIMARY KEY, " +
                    "name TEXT UNIQUE, " +
                    "subname TEXT, " +
                    "img INTEGER DEFAULT 2131296454, " +
                    "type INTEGER DEFAULT 1, " +
                    "parent INTEGER DEFAULT 0);");
            // subname is new at this step and starts empty for every existing item.
            db.execSQL("INSERT INTO ITEMS (_id,name,img,type,parent) " +
                    "SELECT _id,name,img,type,parent FROM ITEMS_OLD;");
            // subname has no DEFAULT, so the INSERT left it NULL. This bound update fills every
            // copied row, but rows inserted later without subname still get NULL.
            db.execSQL("UPDATE ITEMS SET subname = ?;", new Object[]{""});
            db.execSQL("DROP TABLE ITEMS_OLD;");

            db.execSQL("ALTER TABLE COLUMNS RENAME TO COLUMNS_OLD;");
            // The copy below reads obj and dev, which exist only after the 4→5 step, so the blocks
            // must keep their order.
            db.execSQL("CREATE TABLE COLUMNS (_id INTEGER PRIMARY KEY, " +
                    "name TEXT, " +
                    "item INTEGER, " +
                    "pp_ri INTEGER DEFAULT 1, " +
                    "pk_ri INTEGER DEFAULT 1, " +
                    "t2  INTEGER DEFAULT 1, " +
                    "t3  INTEGER DEFAULT 1, " +
                    "t4  INTEGER DEFAULT 1, " +
                    "tar INTEGER DEFAULT 0, " +
                    "num INTEGER DEFAULT 0, " +
                    "type INTEGER DEFAULT 0, " +
                    "kf INTEGER DEFAULT 1, " +
                    "power INTEGER DEFAULT 0, " +
                    "obj INTEGER DEFAULT -1, " +
                    "dev INTEGER DEFAULT -1);");
            // t2, t3 and t4 start at 1; obj and dev keep their values.
            db.execSQL("INSERT INTO COLUMNS (_id,name,item,pp_ri,pk_ri,tar,num,type,kf,power,obj,dev) " +
                    "SELECT _id,name,item,pp_ri,pk_ri,tar,num,type,kf,power,obj,dev FROM COLUMNS_OLD;");
            db.execSQL("DROP TABLE COLUMNS_OLD;");

            // The PREV and NEXT tables first appear at this step and start empty. A downgrade keeps
            // them, so they are created only where they are missing.
            db.execSQL("CREATE TABLE IF NOT EXISTS ITEMS_PREV (_id INTEGER PRIMARY KEY, " +
                    "name TEXT UNIQUE, " +
                    "subname TEXT, " +
                    "img INTEGER DEFAULT 0, " +
                    "type INTEGER DEFAULT 1, " +
                    "parent INTEGER DEFAULT 0);");
            db.execSQL("CREATE TABLE IF NOT EXISTS ITEMS_NEXT (_id INTEGER PRIMARY KEY, " +
                    "name TEXT UNIQUE, " +
                    "subname TEXT, " +
                    "img INTEGER DEFAULT 0, " +
                    "type INTEGER DEFAULT 1, " +
                    "parent INTEGER DEFAULT 0);");
            // item has no default here, while the COLUMNS_PREV built by onCreate defaults it to 0.
            db.execSQL("CREATE TABLE IF NOT EXISTS COLUMNS_PREV (_id INTEGER PRIMARY KEY, " +
                    "name TEXT, " +
                    "item INTEGER, " +
                    "pp_ri INTEGER DEFAULT 1, " +
                    "pk_ri INTEGER DEFAULT 1, " +
                    "t2  INTEGER DEFAULT 1, " +
                    "t3  INTEGER DEFAULT 1, " +
                    "t4  INTEGER DEFAULT 1, " +
                    "tar INTEGER DEFAULT 0, " +
                    "num INTEGER DEFAULT 0, " +
                    "type INTEGER DEFAULT 0, " +
                    "kf INTEGER DEFAULT 1, " +
                    "power INTEGER DEFAULT 0," +
                    "obj INTEGER DEFAULT -1," +
                    "dev INTEGER DEFAULT -1);");
            db.execSQL("CREATE TABLE IF NOT EXISTS COLUMNS_NEXT (_id INTEGER PRIMARY KEY, " +
                    "name TEXT, " +
                    "item INTEGER, " +
                    "pp_ri INTEGER DEFAULT 1, " +
                    "pk_ri INTEGER DEFAULT 1, " +
                    "t2  INTEGER DEFAULT 1, " +
                    "t3  INTEGER DEFAULT 1, " +
                    "t4  INTEGER DEFAULT 1, " +
                    "tar INTEGER DEFAULT 0, " +
                    "num INTEGER DEFAULT 0, " +
                    "type INTEGER DEFAULT 0, " +
                    "kf INTEGER DEFAULT 1, " +
                    "power INTEGER DEFAULT 0," +
                    "obj INTEGER DEFAULT -1," +
                    "dev INTEGER DEFAULT -1);");
        }
    }

    /**
     * Overriding this stops SQLiteOpenHelper from throwing on a downgrade. Each block tests for
     * one exact target version, so at most one block runs in a call. A target of 5 or higher
     * matches none and leaves every table as it is.
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A downgrade to 1 rebuilds only ITEMS; COLUMNS, CONF and the PREV and NEXT tables keep
        // their newer layouts.
        if (newVersion == 1) {
            db.execSQL("ALTER TABLE ITEMS RENAME TO ITEMS_OLD;");
            db.execSQL("CREATE TABLE ITEMS (_id INTEGER PRIMARY KEY, " +
                    "name TEXT UNIQUE, " +
                    "img INTEGER DEFAULT 2131296454, " +
                    "type INTEGER DEFAULT 1, " +
                    "parent INTEGER DEFAULT 0);");
            // subname is not copied, so its values are lost when ITEMS_OLD is dropped.
            db.execSQL("INSERT INTO ITEMS (_id,name,img,type,parent) " +
                    "SELECT _id,name,img,type,parent FROM ITEMS_OLD;");
            db.execSQL("DROP TABLE ITEMS_OLD;");
        }
        if (newVersion == 2) {
            db.execSQL("ALTER TABLE COLUMNS RENAME TO COLUMNS_OLD;");
            // This layout drops power, t2, t3, t4, obj and dev, so their values are lost with
            // COLUMNS_OLD.
            db.execSQL("CREATE TABLE COLUMNS (_id INTEGER PRIMARY KEY, " +
                    "name TEXT, " +
                    "item INTEGER, " +
                    "pp_ri INTEGER DEFAULT 1, " +
                    "pk_ri INTEGER DEFAULT 1, " +
                    "tar INTEGER DEFAULT 0, " +
                    "num INTEGER DEFAULT 0, " +
                    "type INTEGER DEFAULT 0, " +
                    "kf INTEGER DEFAULT 1);");
            db.execSQL("INSERT INTO COLUMNS (_id,name,item,pp_ri,pk_ri,tar,num,type,kf) " +
                    "SELECT _id,name,item,pp_ri,pk_ri,tar,num,type,kf FROM COLUMNS_OLD;");
            db.execSQL("DROP TABLE COLUMNS_OLD;");
        }
        if (newVersion == 3) {
            db.execSQL("ALTER TABLE COLUMNS RENAME TO COLUMNS_OLD;");
            // Adds power back, but the copy below keeps the stored power values instead of
            // resetting them.
            db.execSQL("CREATE TABLE COLUMNS (_id INTEGER PRIMARY KEY, " +
                    "name TEXT, " +
                    "item INTEGER, " +
                    "pp_ri INTEGER DEFAULT 1, " +
                    "pk_ri INTEGER DEFAULT 1, " +
                    "tar INTEGER DEFAULT 0, " +
                    "num INTEGER DEFAULT 0, " +
                    "type INTEGER DEFAULT 0, " +
                    "kf INTEGER DEFAULT 1, " +
                    "power INTEGER DEFAULT 0);");
            db.execSQL("INSERT INTO COLUMNS (_id,name,item,pp_ri,pk_ri,tar,num,type,kf,power) " +
                    "SELECT _id,name,item,pp_ri,pk_ri,tar,num,type,kf,power FROM COLUMNS_OLD;");
            db.execSQL("DROP TABLE COLUMNS_OLD;");
        }
        // The version 4 layout: pribor_obj and pribor_adr start at -1.
        if (newVersion == 4) {
            db.execSQL("ALTER TABLE COLUMNS RENAME TO COLUMNS_OLD;");
            db.execSQL("CREATE TABLE COLUMNS (_id INTEGER PRIMARY KEY, " +
                    "name TEXT, " +
                    "item INTEGER, " +
                    "pp_ri INTEGER DEFAULT 1, " +
                    "pk_ri INTEGER DEFAULT 1, " +
                    "tar INTEGER DEFAULT 0, " +
                    "num INTEGER DEFAULT 0, " +
                    "type INTEGER DEFAULT 0, " +
                    "kf INTEGER DEFAULT 1, " +
                    "power INTEGER DEFAULT 0, " +
                    "pribor_obj INTEGER DEFAULT -1, " +
                    "pribor_adr INTEGER DEFAULT -1);");
            // obj and dev are not copied into pribor_obj and pribor_adr, and t2, t3 and t4 are
            // dropped.
            db.execSQL("INSERT INTO COLUMNS (_id,name,item,pp_ri,pk_ri,tar,num,type,kf,power) " +
                    "SELECT _id,name,item,pp_ri,pk_ri,tar,num,type,kf,power FROM COLUMNS_OLD;");
            // CONF keeps its C12Plus columns after this downgrade. A later upgrade through the 5→6
            // step copies only five CONF columns, which resets those three to their defaults.
            db.execSQL("DROP TABLE COLUMNS_OLD;");
        }
    }
}
