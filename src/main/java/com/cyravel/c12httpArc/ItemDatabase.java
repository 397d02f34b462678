package com.cyravel.c12httpArc;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;
import android.widget.Toast;

import java.util.Calendar;
import java.util.List;

/**
 * Static access to the SQLite tables: live ITEMS and COLUMNS, backups ITEMS_PREV and COLUMNS_PREV,
 * staging ITEMS_NEXT and COLUMNS_NEXT, and the CONF row. Most methods call getInstance first so
 * the shared database is open. Many reads return their results through static fields of AppState
 * and ArchiveState.
 */
public class ItemDatabase {



    public  String  status = "";
    // статические переменные для связи со статическими методами
    private static ItemDatabase instance = null;
    private static SQLiteDatabase database;
    /**
     * Selected date with month 1..12, changed after construction only through setDate.
     */
    private static int selectedDay;
    private static int selectedYear;
    private static int selectedMonth;
    public static int currentDay;
    public static int currentYear;
    public static int currentMonth;
    /**
     * The day before the date at construction, month 1-based.
     */
    public static int prevDay;
    public static int prevYear;
    public static int prevMonth;
    String[] monthNames = { "Январь","Февраль","Март","Апрель","Май","Июнь","Июль","Август","Сентябрь","Октябрь","Ноябрь" ,"Декабрь"};

    /**
     * Opens the writable database once. getInstance creates only this one instance, so later calls
     * with another Context reuse the same database.
     */
    private ItemDatabase(Context c) {
        // вызов конструктора базы данных с подключением
        DbHelper dbHelper = new DbHelper(c);
        database = dbHelper.getWritableDatabase();

        Calendar mCal = Calendar.getInstance();
        // вычисляем выбранные день-месяц-год
        selectedYear = mCal.get(Calendar.YEAR);
        selectedMonth = mCal.get(Calendar.MONTH);
        // Calendar.MONTH is zero-based, and the increment makes January 1.
        selectedMonth++;
        selectedDay = mCal.get(Calendar.DAY_OF_MONTH);
        // prev* are computed only from the date at the first getInstance. setDate does not refresh
        // them.
        computePreviousDate(selectedDay, selectedMonth, selectedYear);
    }

    /**
     * Восстановление (перезапись текущего списка) столбцов архивов из резервной таблицы
     * @param c контекст класса Activity
     * @return всегда истина
     */
    public static boolean restorePrevious(Context c) {

        // Uses the static database directly without calling getInstance, so getInstance must
        // already have run. The same holds for backupItems and applyNextVersion.
        try {
            // проверяем наличие ранее сохраненных элементов
            Cursor cursor = database.query("ITEMS_PREV",
                    new String[]{"count(*)"},
                    null,
                    null,
                    null,
                    null,
                    null);
            Toast msg = null;
            if (cursor.moveToFirst()) {
                int itemCount = cursor.getInt(0);
                Log.d("C12_Logs", "Result=" + itemCount);
                // обработка результатов
                if (itemCount > 0) {
                    database.execSQL("DELETE FROM ITEMS;");
                    database.execSQL("DELETE FROM COLUMNS;");
                    // This runs only when ITEMS_PREV has rows; COLUMNS_PREV is copied along
                    // without being counted. Clearing first makes the live tables an exact copy of
                    // the backup rather than a merge. Columns map by position, so the table
                    // layouts must match.
                    database.execSQL("INSERT INTO ITEMS SELECT * FROM ITEMS_PREV;");
                    database.execSQL("INSERT INTO COLUMNS SELECT * FROM COLUMNS_PREV;");
                    msg = Toast.makeText(c, "Восстановление настроек форм", Toast.LENGTH_SHORT);
                } else {
                    msg = Toast.makeText(c, "Нет ранее сохраненных элементов!", Toast.LENGTH_SHORT);
                }
            } else {
                msg = Toast.makeText(c, "Ошибка при запросе количества элементов!", Toast.LENGTH_SHORT);
            }
            msg.show();
            cursor.close();
        } catch (SQLiteException eSQL) {
            Toast msg = Toast.makeText(c, eSQL.getMessage(), Toast.LENGTH_SHORT);
            msg.show();
        }
        return true;
    }


    /**
     * Создание резервной копии списка текущих столбцов архивов
     * @return всегда истина
     */
    public static boolean backupItems() {
        // Overwrites any earlier backup, which restorePrevious reads back. There is no try block
        // here, so an SQLException reaches the caller.
        database.execSQL("DELETE FROM ITEMS_PREV;");
        database.execSQL("DELETE FROM COLUMNS_PREV;");
        database.execSQL("INSERT INTO ITEMS_PREV SELECT * FROM ITEMS;");
        database.execSQL("INSERT INTO COLUMNS_PREV SELECT * FROM COLUMNS;");
        return true;
    }

    /**
     * Сохранение настроек подключения
     * @param address строка адреса подключения к серверу
     * @param port номер порта для подключения к серверу
     * @param user логин доступа к серверу
     * @param password пароль доступа к серверу
     * @param c активити, его контекст
     */
    public static boolean saveConfig(Context c, String address, int port, String user, String password, int c12, int c12a, int c12p) {
        // получение доступа к базе данных
        ItemDatabase.getInstance(c);
        SQLiteDatabase db = ItemDatabase.getDatabase();
        // сохраняем в базе
        ContentValues values = new ContentValues();
        values.put("IP_address", address);
        values.put("IP_port", port);
        values.put("user", user);
        values.put("pass", password);
        values.put("C12Plus", c12);
        values.put("C12Plus_adr", c12a);
        values.put("C12Plus_port", c12p);

        // переносим из формы в базу, что-то пошло не так
        if (db.update("CONF",
                values,
                null,
                null)
                < 1) {
            // сообщение об ошибке
            Toast.makeText(c, "Ошибка записи конфигурации!", Toast.LENGTH_SHORT).show();
            // не сохраняем
            return false;
        }
        Toast.makeText(c, "Запись конфигурации", Toast.LENGTH_SHORT).show();
        // формируем пакет и посылаем на сервер
        pushConfig(c);
        ArchiveClient.reset();
        // сразу переходим к отрисовке элементов (в том числе конфигурации)
        c.startActivity(new Intent(c, CreateMessageActivity.class));
        // сохранено
        return true;
    }

    /**
     * Validates and stores the selected date, with month 1-based. When it returns false, the
     * previous selection is kept.
     */
    public static boolean setDate(int year, int month, int day) {
        // Two-digit years are read as 2000+, so 24 becomes 2024.
        if (year < 100) year += 2000;

        if (month >= 1 && month <= 12) {
            switch (month) {
                case 1:
                case 3:
                case 5:
                case 7:
                case 8:
                case 10:
                case 12:
                    if (day < 1 || day > 31) return false;
                    break;

                case 4:
                case 6:
                case 9:
                case 11:
                    if (day < 1 || day > 30) return false;
                    break;
                case 2:
                    // February allows day 29 whenever year % 4 == 0.
                    if (year % 4 == 0) {
                        if (day < 1 || day > 29) return false;
                    } else {
                        if (day < 1 || day > 28) return false;
                    }
            }
        } else
            return false;
        // сохраняем проверенное
        selectedYear = year;
        selectedMonth = month;
        selectedDay = day;
        return true;
    }

    public static void updateCurrentDate() {
        Calendar mCal = Calendar.getInstance();
        // вычисляем текущие день-месяц-год
        currentYear = mCal.get(Calendar.YEAR);
        // The same zero-based month shift as in the constructor.
        currentMonth = mCal.get(Calendar.MONTH);
        currentMonth++;
        currentDay = mCal.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Добавление нового столбца и запись его в базу
     * @param c текущий активити
     * @param idx ид элемента, которому принадлежит столбец
     * @param title наименование столбца
     * @param ppRi значение pp_ri
     * @param pkRi значение pk_ri
     * @param num номер столбца
     * @param tar значение tar
     * @param type значение type
     * @param kf значение kf
     * @param power значение power
     * @param obj значение obj
     * @param dev значение dev
     * @return  если значение true, то удачно, в противном случае - ошибка
     */
    public static boolean insertColumn(Context c,
                                       int idx,
                                      String title,
                                      int ppRi,
                                      int pkRi,
                                      int num,
                                      int tar,
                                      int type,
                                      int kf,
                                      int power,
                                      int obj,
                                      int dev) {

        // получение доступа к базе данных
        ItemDatabase.getInstance(c);
        SQLiteDatabase db = ItemDatabase.getDatabase();

        // проверка наличия такого элемента в базе
        Cursor cursor = db.query("COLUMNS",
                new String[]{"_id", "name"},
                "name=? AND item=?",
                new String[] {title, String.valueOf(idx)},
                null,
                null,
                null,
                null);

        // если получили ненулевой результат - такой элемент уже есть
        if (cursor.moveToFirst()) {
            // вывод сообщения
            Toast msg = Toast.makeText(c,
                    "Элемент с наименованием " + title + " уже есть таблице!",
                    Toast.LENGTH_SHORT);
            msg.show();
            cursor.close();
            // сохранение не делаем
            return false;
        }
        cursor.close();
        // проверка наличия такого столбца в базе
        cursor = db.query("COLUMNS",
                new String[]{"_id", "num"},
                "num=? AND item=?",
                new String[] {String.valueOf(num), String.valueOf(idx)},
                null,
                null,
                null,
                null);

        // если получили ненулевой результат - такой столбец уже есть
        if (cursor.moveToFirst()) {
            // вывод сообщения
            Toast msg = Toast.makeText(c,
                    "Элемент со столбцом " + String.valueOf(num) + " уже есть таблице!",
                    Toast.LENGTH_SHORT);
            msg.show();
            cursor.close();
            // сохранение не делаем
            return false;
        }
        cursor.close();

        // сохраняем в базе
        ContentValues values = new ContentValues();

        values.put("name", title);
        values.put("item", idx);
        values.put("pp_ri", ppRi);
        values.put("pk_ri", pkRi);
        values.put("tar", tar);
        values.put("num", num);
        values.put("type", type);
        values.put("kf", kf);
        values.put("power", power);
        values.put("obj", obj);
        values.put("dev", dev);

        Log.d("C12_Logs", "DB onNewColumn: " + idx + " " + title + " " + num + " " + ppRi + " " + pkRi + " " + type + " " + kf + " " + tar + " " + power + " " + obj + " " + dev);

        // записываем в базу
        try {
            // пытаемся добавить запись
            long ColumnId = db.insert("COLUMNS",
                    null,
                    values);
            // проверка
            if (ColumnId > 0) {
                // вывод сообщения
                Toast.makeText(c, "Сохранено в базе данных ("
                                + String.valueOf(ColumnId) + ")",
                        Toast.LENGTH_SHORT).show();

                return true;
            }
            // сохранение не сделано

        } catch (SQLiteException eSQL) {
            Toast msg = Toast.makeText(c, eSQL.getMessage(), Toast.LENGTH_SHORT);
            msg.show();
        }
        return false;
    }

    /**
     * Добавление нового элемента в базу
     * @param c текущий активити
     * @param title наименование
     * @param subname подзаголовок (subname)
     * @param type тип элемента
     * @param parent родительский элемент
     * @return  если значение true, то удачно, в противном случае - ошибка
     */
    public static boolean insertItem(Context c,
                                     String title,
                                     String subname,
                                     int type,
                                     int parent) {


        // получение доступа к базе данных
        ItemDatabase.getInstance(c);
        SQLiteDatabase db = ItemDatabase.getDatabase();
        // сохраняем в базе
        ContentValues values = new ContentValues();

        values.put("name", title);
        values.put("subname", subname);
        values.put("type", type);
        values.put("parent", parent);
        // записываем в базу
        try {
            // пытаемся добавить запись
            long ItemId = db.insert("ITEMS",
                    null,
                    values);
            // проверка
            if (ItemId > 0) {
                // вывод сообщения
                Toast.makeText(c, "Сохранено в базе данных ("
                                + String.valueOf(ItemId) + ")",
                        Toast.LENGTH_SHORT).show();

                return true;
            }
            // сохранение не сделано

        } catch (SQLiteException eSQL) {
            Toast msg = Toast.makeText(c, eSQL.getMessage(), Toast.LENGTH_SHORT);
            msg.show();
        }
        return false;
    }

    /**
     * Резервирование текущего состава столбцов и замена его полученным списком
     * @return  всегда истина
     */
    public static boolean applyNextVersion() {
        // Order matters. The live tables are copied into the _PREV backup before they are cleared,
        // and then refilled from the _NEXT staging tables that importItems fills. Copying after
        // the clear would back up empty tables. INSERT ... SELECT * maps columns by position, so
        // each pair of tables must share the same column order.
        database.execSQL("DELETE FROM ITEMS_PREV;");
        database.execSQL("DELETE FROM COLUMNS_PREV;");
        database.execSQL("INSERT INTO ITEMS_PREV SELECT * FROM ITEMS;");
        database.execSQL("INSERT INTO COLUMNS_PREV SELECT * FROM COLUMNS;");
        database.execSQL("DELETE FROM ITEMS;");
        database.execSQL("DELETE FROM COLUMNS;");
        database.execSQL("INSERT INTO ITEMS SELECT * FROM ITEMS_NEXT;");
        database.execSQL("INSERT INTO COLUMNS SELECT * FROM COLUMNS_NEXT;");
        return true;
    }

    /**
     * Импорт элементов из готового списка
     * @param c текущий активити, его контекст
     * @param items список с содержимым
     * @return  всегда истина
     */
    public static boolean importItems(Context c,
                                      List<TableInfo> items) {
        // получение доступа к базе данных и очистка промежуточных таблиц
        ItemDatabase.getInstance(c);
        SQLiteDatabase db = ItemDatabase.getDatabase();
        // The staging tables are emptied first, so ITEMS_NEXT and COLUMNS_NEXT hold only this
        // import. applyNextVersion later copies them into the live tables.
        db.delete("ITEMS_NEXT", null, null);
        db.delete("COLUMNS_NEXT", null, null);
        // вспомогательные переменные
        Toast msg = null;
        ContentValues values = null;
        long count = 0;
        long countCat = 0;
        long countPage = 0;
        long countErr = 0;
        // проходим по всем таблицам
        for (int j = 0; j < items.size(); j++) {
            // формируем содержимое строки записи
            values = new ContentValues();
            // split takes a regex, so the pipe must be escaped; a bare "|" would split between
            // every character. "Meter|Main" gives name "Meter" and subname "Main", and "a|b|c"
            // keeps only "a" and "b". Trailing empty pieces are kept, so "Meter|" gives name
            // "Meter" and an empty subname.
            String[] parts = items.get(j).name.split("\\|", -1);
            String captionData = "";
            if (parts.length > 1) {
                values.put("name", parts[0]);
                captionData = parts[1];
            } else {
                values.put("name", items.get(j).name);
            }
            values.put("_id", items.get(j).id);
            values.put("subname", captionData);
            values.put("type", items.get(j).type);
            values.put("parent", items.get(j).parent);
            // записываем в базу
            try {
                // пытаемся добавить запись
                long ItemId = db.insert("ITEMS_NEXT",
                        null,
                        values);
                // проверка
                if (ItemId > 0) {
                    count++;
                    // countCat counts only items that were stored successfully and whose
                    // type is 0.
                    if (items.get(j).type == 0) countCat++;
                } else {
                    countErr++;
                    // вывод сообщения
                    msg = Toast.makeText(c, "Ошибка сохранения в ITEMS " + "\"" + values.get("name") + "\" (PARENT " + String.valueOf(values.get("parent")) + ")", Toast.LENGTH_SHORT);
                    msg.show();
                }
            } catch (SQLiteException eSQL) {
                countErr ++;
                msg = Toast.makeText(c, eSQL.getMessage(), Toast.LENGTH_SHORT);
                msg.show();
            }

            // Columns are written under id even when the item row above failed. Each failed
            // row is counted and skipped; none of them aborts the import.
            for (int i = 0; i < items.get(j).columns.size(); i++) {
                // формируем содержимое строки записи
                values = new ContentValues();
                values.put("name", items.get(j).columns.get(i).getName());
                values.put("item", items.get(j).id);
                values.put("pp_ri", items.get(j).columns.get(i).getPpRi());
                values.put("pk_ri", items.get(j).columns.get(i).getPkRi());
                values.put("tar", items.get(j).columns.get(i).getTar());
                values.put("num", items.get(j).columns.get(i).getNum());
                values.put("type", items.get(j).columns.get(i).getType());
                values.put("kf", items.get(j).columns.get(i).getKf());
                values.put("power", items.get(j).columns.get(i).getPower());
                values.put("obj", items.get(j).columns.get(i).getObj());
                values.put("dev", items.get(j).columns.get(i).getDev());
                // записываем в базу
                try {
                    // пытаемся добавить запись
                    long ColumnId = db.insert("COLUMNS_NEXT",
                            null,
                            values);
                    // проверка
                    if (ColumnId > 0) {
                        countPage++;
                    } else {
                        countErr++;
                        // вывод сообщения
                        msg = Toast.makeText(c, "Ошибка добавления в COLUMNS " + "\"" + values.get("name") + "\" (ITEM " + String.valueOf(values.get("item")) + ")", Toast.LENGTH_SHORT);
                        msg.show();
                    }
                } catch (SQLiteException eSQL) {
                    countErr ++;
                    msg = Toast.makeText(c, eSQL.getMessage(), Toast.LENGTH_SHORT);
                    msg.show();
                }
            }
        }
        // обработка результатов
        msg = Toast.makeText(c, "Получено элементов " + String.valueOf(count) + ", каталогов " + String.valueOf(countCat) + ", страниц " + String.valueOf(countPage) + ".", Toast.LENGTH_SHORT);
        msg.show();
        // The method returns true even when rows failed. Failures show up only as this count.
        if (countErr > 0) {
            msg = Toast.makeText(c, "Ошибок при сохранении в таблице " + String.valueOf(countErr) + "!", Toast.LENGTH_SHORT);
            msg.show();
        }
        return true;
    }



    /**
     * Удаление столбца архива
     * @param c текущий активити
     * @param curID ИД активной категории (в том числе и элемента)
     * @param title наименование столбца
     * @return  если значение true, то удачно, в противном случае - ошибка
     */
    public static boolean deleteColumn(Context c, int curID, String title) {

        // получение доступа к базе данных
        ItemDatabase.getInstance(c);
        SQLiteDatabase db = ItemDatabase.getDatabase();
        int rowAffected = 0;
        try {
            // попытка удаления данных
            rowAffected = db.delete(
                    "COLUMNS",
                    "name = ? AND item=?", new String[] {title, String.valueOf(curID)});
            if (rowAffected > 0) {
                Log.d("C12_Logs", "Удалено " + rowAffected + " столбцов");
                return true;
            }

        } catch (SQLiteException eSQL) {
            Toast msg = Toast.makeText(c, eSQL.getMessage(), Toast.LENGTH_SHORT);
            msg.show();
        }

        return false;
    }

    /**
     * Удаление всех столбцов указанной категории
     * @param c текущий активити
     * @param curID ИД активной категории (в том числе и элемента)
     * @return  если значение true, то удачно, в противном случае - ошибка
     */
    public static boolean deleteColumnsOfItem(Context c, int curID) {

        // получение доступа к базе данных
        ItemDatabase.getInstance(c);
        SQLiteDatabase db = ItemDatabase.getDatabase();
        int rowAffected = 0;
        try {
            // попытка удаления данных
            rowAffected = db.delete(
                    "COLUMNS",
                    "item=?", new String[] {String.valueOf(curID)});
            if (rowAffected > 0) {
                Log.d("C12_Logs", "Удалено страниц " + rowAffected);
                return true;
            }

        } catch (SQLiteException eSQL) {
            Toast msg = Toast.makeText(c, eSQL.getMessage(), Toast.LENGTH_SHORT);
            msg.show();
        }

        return false;
    }

    /**
     * Удаление категории
     * @param c текущий активити
     * @param title наименование элемента
     * @return  если значение true, то удачно, в противном случае - ошибка
     */
    public static boolean deleteItem(Context c, String title) {

        // получение доступа к базе данных
        ItemDatabase.getInstance(c);
        SQLiteDatabase db = ItemDatabase.getDatabase();
        int rowAffected = 0;
        try {
            // условно получаем номер текущего элемента - его ID из базы
            ItemDatabase.getInstance(c);
            // The id is looked up by name before the ITEMS row is deleted, because afterwards the
            // name would no longer resolve. getItemByName sets AppState.itemId only when
            // the name is found, so an unknown name leaves -1 and no pages are deleted.
            AppState.itemId = -1;
            ItemDatabase.getItemByName(c, title);
            int curID = AppState.getItemId();
            // сначала удаляем все страницы элемента
            ItemDatabase.getInstance(c);
            // The result is ignored, so an item with no columns is still deleted.
            ItemDatabase.deleteColumnsOfItem(c, curID);
            // попытка удаления данных
            rowAffected = db.delete(
                    "ITEMS",
                    "name = ?", new String[] {title});
            if (rowAffected > 0) {
                Log.d("C12_Logs", "Удалено элементов " + rowAffected);
                return true;
            }

        } catch (SQLiteException eSQL) {
            Toast msg = Toast.makeText(c, eSQL.getMessage(), Toast.LENGTH_SHORT);
            msg.show();
        }

        return false;
    }

    /**
     * Записать изменения столбца в базу
     * @param c текущий активити
     * @param colID ИД обрабатываемого столбца
     * @param idx ИД активной категории (в том числе и элемента)
     * @param oldTitle старое наименование столбца
     * @param oldNum старый номер столбца
     * @param title наименование столбца
     * @param num номер столбца
     * @param ppRi значение pp_ri
     * @param pkRi значение pk_ri
     * @param type значение type
     * @param kf значение kf
     * @param tar значение tar
     * @param power значение power
     * @param obj значение obj
     * @param dev значение dev
     * @return если значение true, то удачно, в противном случае - ошибка
     */
    public static boolean updateColumn(Context c,
                                       int colID,
                                       int idx,
                                       String oldTitle,
                                       int oldNum,
                                       String title,
                                       int num,
                                       int ppRi,
                                       int pkRi,
                                       int type,
                                       int kf,
                                       int tar,
                                       int power,
                                       int obj,
                                       int dev) {

        Log.d("C12_Logs", "Подготовка изменения " + colID + " записи");
        // получение доступа к базе данных
        ItemDatabase.getInstance(c);
        SQLiteDatabase db = ItemDatabase.getDatabase();
        Toast msg = null;
        // если есть такое имя у другой записи
        if (oldTitle != title) {
            // проверка наличия такого элемента в базе
            Cursor cursor = db.query("COLUMNS",
                    new String[]{"_id", "name"},
                    "name=? AND item=?",
                    new String[]{title, String.valueOf(idx)},
                    null,
                    null,
                    null,
                    null);

            if (cursor.moveToFirst()) {
                // проверка всех имен до единого
                do {
                    // если есть такое значение но уже с другим ID
                    if (cursor.getInt(0) != colID) {
                        // вывод сообщения
                        msg = Toast.makeText(c,
                                "Элемент с наименованием " + title + " уже есть таблице!",
                                Toast.LENGTH_SHORT);
                        msg.show();
                        cursor.close();
                        // сохранение не делаем
                        return false;
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        }
        // если есть такой номер у другой записи
        if (oldNum != num) {
            // проверка наличия такого столбца в базе
            Cursor cursor = db.query("COLUMNS",
                    new String[]{"_id", "num"},
                    "num=? AND item=?",
                    new String[] {String.valueOf(num), String.valueOf(idx)},
                    null,
                    null,
                    null,
                    null);

            if (cursor.moveToFirst()) {
                // проверка номеров до единого
                do {
                    // если есть такое значение но уже с другим ID
                    if (cursor.getInt(0) != colID) {
                        // вывод сообщения
                        msg = Toast.makeText(c,
                                "Элемент со столбцом " + String.valueOf(num) + " уже есть таблице!",
                                Toast.LENGTH_SHORT);
                        msg.show();
                        cursor.close();
                        // сохранение не делаем
                        return false;
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        // сохраняем в базе
        ContentValues values = new ContentValues();
        values.put("name", title);
        values.put("num", num);
        values.put("pp_ri", ppRi);
        values.put("pk_ri", pkRi);
        values.put("type", type);
        values.put("kf", kf);
        values.put("tar", tar);
        values.put("power", power);
        values.put("obj", obj);
        values.put("dev", dev);
        // записываем в базу
        try {
            // попытка обновления данных
            Log.d("C12_Logs", "Изменение " + colID + " записи");
            // The row is chosen by _id. The item column is not written, so the column stays with
            // its item.
            int rowAffected = db.update(
                    "COLUMNS",
                    values,
                    "_id=?", new String[]{String.valueOf(colID)});
            if (rowAffected > 0) {
                // сообщение
                Log.d("C12_Logs", "Изменено " + rowAffected + " записей");
                return true;
            }

        } catch (SQLiteException eSQL) {
            Toast eMsg = Toast.makeText(c, eSQL.getMessage(), Toast.LENGTH_SHORT);
            eMsg.show();
        }
        return false;
    }

    /**
     * внести изменения в элемент
     * @param c текущий активити
     * @param oldName старое наименование элемента
     * @param oldID старый ИД элемента
     * @param itemID новый ИД элемента
     * @param title наименование элемента
     * @param subname подзаголовок (subname)
     * @param type тип элемента
     * @param parent родительский элемент
     * @return если значение true, то удачно, в противном случае - ошибка
     */
    public static boolean updateItem(Context c,
                                     String oldName,
                                     int oldID,
                                     int itemID,
                                     String title,
                                     String subname,
                                     int type,
                                     int parent) {

        // получение доступа к базе данных
        ItemDatabase.getInstance(c);
        SQLiteDatabase db = ItemDatabase.getDatabase();
        Toast msg = null;
        // если ИД меняется, проверяем, что новый ИД не занят
        if (oldID != itemID) {
            // проверка наличия такого элемента в базе
            Cursor cursor = db.query("ITEMS",
                    new String[]{"_id"},
                    "_id=?",
                    new String[] {String.valueOf(itemID)},
                    null,
                    null,
                    null,
                    null);

            // если получили ненулевой результат - такой элемент уже есть
            if (cursor.moveToFirst()) {
                cursor.close();
                // вывод сообщения
                msg = Toast.makeText(c,
                        "Элемент с ID=" + String.valueOf(itemID) + " уже есть базе!",
                        Toast.LENGTH_SHORT);
                msg.show();
                // сохранение не делаем
                return false;
            }

            cursor.close();
        }

        // сохраняем в базе
        ContentValues values = new ContentValues();
        values.put("_id", itemID);
        values.put("name", title);
        values.put("subname", subname);
        values.put("type", type);
        values.put("parent", parent);
        // записываем в базу
        try {
            // попытка обновления данных
            int rowAffected = db.update(
                    "ITEMS",
                    values,
                    "name = ?", new String[]{oldName});
            if (rowAffected > 0) {
                // сообщение
                Log.d("C12_Logs", "Изменено " + rowAffected + " записей элементов");
                // если меняем ИД
                if (oldID != itemID) {
                    // переносим страницы на новый ИД
                    values = new ContentValues();
                    values.put("item", itemID);
                    // попытка обновления данных
                    rowAffected = db.update(
                            "COLUMNS",
                            values,
                            "item = ?", new String[]{String.valueOf(oldID)});
                    if (rowAffected > 0) {
                        // сообщение
                        Log.d("C12_Logs", "Изменено " + rowAffected + " записей страниц");
                    }
                }
                return true;
            }

        } catch (SQLiteException eSQL) {
            msg = Toast.makeText(c, eSQL.getMessage(), Toast.LENGTH_SHORT);
            msg.show();
            Log.d("C12_Logs", "ERROR=" + eSQL.getMessage());
        }
        return false;
    }

    // метод получения ссылки на экземпляр класса
    public static ItemDatabase getInstance(Context c) {
        // если пока нет ссылки на класс
        if (instance == null) {
            // создаем и присваиваем ссылке
            instance = new ItemDatabase(c);
        }
        // возвращаем ссылку на экземпляр класса
        return instance;
    }

    // возвращаем количество дней в месяце
    // month - месяц, year - год
    public static int daysInMonth(int month, int year) {

        // Returns -1 for a month outside 1..12. February has 29 days when year % 4 == 0: 2024
        // gives 29, 2023 gives 28.
        if (month >= 1 && month <= 12) {
            switch (month) {
                case 1:
                case 3:
                case 5:
                case 7:
                case 8:
                case 10:
                case 12:
                    return 31;

                case 4:
                case 6:
                case 9:
                case 11:
                    return 30;

                case 2:
                    if (year % 4 > 0) return 28;
                    else return 29;
            }
        }
        return -1;
    }

    /**
     * Looks up one column by item, name and number; all three must match.
     */
    public static ArchiveState getColumn(Context c, int curID, String title, int num) {
        Log.d("C12_Logs", "DB get_column: Item=" + curID + " Name=" + title + " Num=" + num);
        // экземпляр класа со всеми данными столбца
        ArchiveState data = new ArchiveState();

        // получение доступа к объекту базы данных
        ItemDatabase.getInstance(c);
        SQLiteDatabase db = ItemDatabase.getDatabase();

        // выполняем запрос и получаем курсор
        Cursor cursor = db.query("COLUMNS",
                new String[]{"_id", "name", "item", "pp_ri", "pk_ri", "tar", "num", "type", "kf", "power", "obj", "dev"},
                "item=? AND name=? AND num=?",
                new String[]{String.valueOf(curID), title, String.valueOf(num)},
                null,
                null,
                "num");

        // проверка результатов
        if (cursor.moveToFirst()) {
            // заполним поля
            ArchiveState.id = cursor.getInt(0);
            ArchiveState.name = cursor.getString(1);
            ArchiveState.item = cursor.getInt(2);
            ArchiveState.ppRi = cursor.getInt(3);
            ArchiveState.pkRi = cursor.getInt(4);
            ArchiveState.tar = cursor.getInt(5);
            ArchiveState.num = cursor.getInt(6);
            ArchiveState.type = cursor.getInt(7);
            ArchiveState.kf = cursor.getInt(8);
            ArchiveState.power = cursor.getInt(9);
            ArchiveState.obj = cursor.getInt(10);
            ArchiveState.dev = cursor.getInt(11);

            Log.d("C12_Logs", "DB get_column after: ID=" + ArchiveState.id + " Item=" + ArchiveState.item + " Name=" + ArchiveState.name + " Num=" + ArchiveState.num);
            cursor.close();
        } else {
            cursor.close();
            // сообщение об ошибке
            Toast msg = Toast.makeText(c,
                    "Ошибка чтения данных столбца " + title + " " + String.valueOf(num) + "!",
                    Toast.LENGTH_SHORT);
            msg.show();
        }
        // выходим
        return data;
    }

    public static int countColumns(Context c, int curID) {
        // возвращает количество столбцов указаной категории
        int columnCount = 0;
        // получение доступа к объекту базы данных
        ItemDatabase.getInstance(c);
        SQLiteDatabase db = ItemDatabase.getDatabase();

        try {
            // выполняем запрос и получаем курсор
            Cursor cursor = db.query("COLUMNS",
                    new String[]{"count(*)"},
                    "item=?",
                    new String[]{String.valueOf(curID)},
                    null,
                    null,
                    null,
                    null);

            // проверка результатов
            if (cursor.moveToFirst()) {
                // count(*) always returns one row, so 0 means the item has no columns.
                columnCount = cursor.getInt(0);
            }
            cursor.close();
        } catch (SQLiteException eSQL) {
            Toast msg = Toast.makeText(c, eSQL.getMessage(), Toast.LENGTH_SHORT);
            msg.show();
        }

        // возврат результата
        return columnCount;
    }


    public static int getNextColumnNumber(Context c, int curID) {
        Cursor cursor;
        // запрос максимального номера столбца указаной категории, плюс один
        int columnCount = -1;
        // получение доступа к объекту базы данных
        ItemDatabase.getInstance(c);
        SQLiteDatabase db = ItemDatabase.getDatabase();

        try {
            // выполняем запрос и получаем курсор
            cursor = db.query("COLUMNS",
                    new String[]{"max(num)"},
                    "item=?",
                    new String[]{String.valueOf(curID)},
                    null,
                    null,
                    null,
                    null);

            // проверка результатов
            if (cursor.moveToFirst()) {
                // For columns numbered 1, 2 and 5 this gives 6.
                columnCount = cursor.getInt(0);
                columnCount++;
            }
            cursor.close();
        } catch (SQLiteException eSQL) {
            Toast msg = Toast.makeText(c, eSQL.getMessage(), Toast.LENGTH_SHORT);
            msg.show();
        }

        // возврат результата
        return columnCount;
    }

    /*
     * Вернуть данные указанной строки
     * @param c - текущее Activity
     * @param curID - ид категории
     * @param n - номер записи (с нуля)
     * @return объект с данными столбца
     */
    public static ArchiveState getColumnByIndex(Context c, int curID, int n) {
        // переходим к записи с номером n по порядку столбцов
        int i = 0;
        // Turns the zero-based n into a count of cursor moves. n = 0 needs one moveToFirst. n = 2
        // needs moveToFirst plus two moveToNext and lands on the third column ordered by num. The
        // error toasts therefore show the 1-based number.
        n++;
        ArchiveState data = new ArchiveState();
        // получение доступа к объекту базы данных
        ItemDatabase.getInstance(c);
        SQLiteDatabase db = ItemDatabase.getDatabase();

            // выполняем запрос и получаем курсор
            Cursor cursor = db.query("COLUMNS",
                    new String[]{"_id", "name", "item", "pp_ri", "pk_ri", "tar", "num", "type", "kf", "power", "obj", "dev"},
                    "item=?",
                    new String[]{String.valueOf(curID)},
                    null,
                    null,
                    "num");

            // Stops at the first missing row. In that case the static ArchiveState fields keep
            // whatever an earlier read left in them, and the returned object is only a fresh
            // instance.
            while (i < n) {
                if (i == 0) {
                    if (!cursor.moveToFirst()) {
                        cursor.close();
                        Toast msg = Toast.makeText(c, "Ошибка чтения данных страницы " + String.valueOf(n) + "!", Toast.LENGTH_SHORT);
                        msg.show();
                        return data;
                    }
                } else {
                    if (!cursor.moveToNext()) {
                        cursor.close();
                        Toast msg = Toast.makeText(c, "Ошибка чтения данных страницы " + String.valueOf(n) + "!", Toast.LENGTH_SHORT);
                        msg.show();
                        return data;
                    }
                }
                i++;
            }
            // Results go into the static fields of ArchiveState, not into data, so callers read
            // them there. The indexes follow the projection above: 2 is item, 6 is num, and so on.
            ArchiveState.id = cursor.getInt(0);
            ArchiveState.name = cursor.getString(1);
            ArchiveState.item = cursor.getInt(2);
            ArchiveState.ppRi = cursor.getInt(3);
            ArchiveState.pkRi = cursor.getInt(4);
            ArchiveState.tar = cursor.getInt(5);
            ArchiveState.num = cursor.getInt(6);
            ArchiveState.type = cursor.getInt(7);
            ArchiveState.kf = cursor.getInt(8);
            ArchiveState.power = cursor.getInt(9);
            ArchiveState.obj = cursor.getInt(10);
            ArchiveState.dev = cursor.getInt(11);
            cursor.close();

        // возврат результата
        return data;
    }

    public static boolean pushConfig(Context c) {

        // получение доступа к объекту базы данных
        ItemDatabase.getInstance(c);
        SQLiteDatabase db = ItemDatabase.getDatabase();

        // выполняем запрос и получаем курсор
        Cursor cursor = db.query("CONF",
                new String[]{"_id", "IP_address", "IP_port", "user", "pass", "C12Plus", "C12Plus_adr", "C12Plus_port"},
                null,
                null,
                null,
                null,
                "_id ASC");
        String msg = "";
        // проверка результатов
        if (cursor.moveToFirst()) {
            // Seven fields are joined by commas in a fixed order, without quoting. For example,
            // address "host", port 8080, user "u", password "p", 1, 5 and 9 give
            // "host,8080,u,p,1,5,9".
            msg =  // протокол и адрес API
                    cursor.getString(1)
                            // номер порта
                            + "," + String.valueOf(cursor.getInt(2))
                            // имя пользователя
                            + "," + cursor.getString(3)
                            // пароль пользователя
                            + "," + cursor.getString(4)
                            // использовать ответ C12PLUS
                            + "," + cursor.getInt(5)
                            // адрес счетчика при ответе C12PLUS
                            + "," + cursor.getInt(6)
                            // порт счетчика при ответе C12PLUS
                            + "," + String.valueOf(cursor.getInt(7));
            // в журнал пишем конфигурацию без пароля
            Log.d("C12_Logs", "GET CONF=" + cursor.getString(1) + "," + cursor.getInt(2) + "," + cursor.getString(3)
                    + ",***," + cursor.getInt(5) + "," + cursor.getInt(6) + "," + cursor.getInt(7));
            // Sent only when a CONF row exists; otherwise false is returned and nothing is
            // dispatched.
            ArchiveClient.dispatch(3, msg, null, -1);
        } else {
            msg = "Ошибка чтения конфигурации!";
            // на сервер отправлять нечего
            Toast kMsg = Toast.makeText(c,
                    msg,
                    Toast.LENGTH_SHORT);
            kMsg.show();
            cursor.close();
            return false;
        }
        // закрываем объект, чтобы не было утечки
        cursor.close();

        return true;
    }

        /**
         * Получить день выбранной даты
         * @return  возвращает число типа int
         */
    public static int getSelectedDay() {
        return selectedDay;
    }

    // возвращаем объект базы данных
    public static SQLiteDatabase getDatabase() {
        return database;
    }

    /**
     * Получение записи таблицы ITEMS по ее ID
     * @param c - текущий класс
     * @param id - ИД для поиска
     * @return возвращает объект профиля со всеми данными из таблицы
     */
    public static AppState getItemById(Context c, int id) {
        // экземпляр класа со всеми данными профиля
        AppState data = new AppState();

        // получение доступа к объекту базы данных
        ItemDatabase.getInstance(c);
        SQLiteDatabase db = ItemDatabase.getDatabase();

        // выполняем запрос и получаем курсор
        Cursor cursor = db.query("ITEMS",
                new String[]{"_id", "name", "type", "parent"},
                "_id=?",
                new String[]{String.valueOf(id)},
                null,
                null,
                null,
                null);

        // проверка результатов
        if (cursor.moveToFirst()) {
            // заполним поля
            AppState.itemId = cursor.getInt(0);
            AppState.itemName = cursor.getString(1);
            AppState.itemType = cursor.getInt(2);
            AppState.itemParent = cursor.getInt(3);

            // закрываем курсор
            cursor.close();
        } else {

            // сообщение об ошибке
            Toast msg = Toast.makeText(c,
                    "Ошибка чтения данных элемента " + String.valueOf(id) + "!",
                    Toast.LENGTH_SHORT);
            msg.show();
            cursor.close();
        }
        // выходим
        return data;
    }

    /**
     * Получение записи таблицы ITEMS по ее имени
     * @param c - текущий класс
     * @param title - имя для поиска
     * @return возвращает объект профиля со всеми данными из таблицы
     */
    public static AppState getItemByName(Context c, String title) {
        // экземпляр класа со всеми данными профиля
        AppState data = new AppState();

        // получение доступа к объекту базы данных
        ItemDatabase.getInstance(c);
        SQLiteDatabase db = ItemDatabase.getDatabase();

        // выполняем запрос и получаем курсор
        Cursor cursor = db.query("ITEMS",
                new String[]{"_id", "name", "type", "parent"},
                "name=?",
                new String[]{title},
                null,
                null,
                null,
                null);

        // проверка результатов
        if (cursor.moveToFirst()) {
            // заполним поля
            AppState.itemId = cursor.getInt(0);
            AppState.itemName = cursor.getString(1);
            AppState.itemType = cursor.getInt(2);
            AppState.itemParent = cursor.getInt(3);

            // закрываем курсор
            cursor.close();
        } else {

            // сообщение об ошибке
            Toast msg = Toast.makeText(c,
                    "Ошибка чтения данных элемента " + title + "!",
                    Toast.LENGTH_SHORT);
            msg.show();
            cursor.close();
        }
        // выходим
        return data;

    }

    /**
     * Получить установленный номер месяца
     * @return  возвращает число типа int
     */
    public static int getSelectedMonth() {
        return selectedMonth;
    }

    /**
     * Получить номер выбранного года
     * @return  возвращает число типа int
     */
    public static int getSelectedYear() {
        return selectedYear;
    }

    /**
     * Получение списка элементов таблицы ITEMS вместе с их столбцами в виде json строки
     * @param c - текущий класс
     * @return полученная json строка
     */
    public static String buildItemsJson(Context c) {
        // начинаем цикл формирования списка
        String msg = "";
        // получение доступа к объекту базы данных
        ItemDatabase.getInstance(c);
        SQLiteDatabase db = ItemDatabase.getDatabase();

        try {
            // выполняем запрос и получаем курсор
            Cursor cursor = db.query("ITEMS",
                    new String[]{
                            "_id",
                            "name",
                            "subname",
                            "img",
                            "type",
                            "parent"},
                    null,
                    null,
                    null,
                    null,
                    null,
                    null);

            // An empty ITEMS table yields "'items':[]". If the query throws, msg is still "" and
            // that empty string is returned.
            msg = "'items':[";
            // проверка результатов
            if (cursor.moveToFirst()) {
                // переносим в поля
                AppState.itemId = cursor.getInt(0);
                AppState.itemName = cursor.getString(1);
                AppState.itemSubname = cursor.getString(2);
                AppState.itemImg = cursor.getInt(3);
                AppState.itemType = cursor.getInt(4);
                AppState.itemParent = cursor.getInt(5);
                // Name and subname are joined with '|', the same separator importItems splits on.
                // Strings are wrapped in single quotes.
                msg = "'items':[{'id':" + String.valueOf(AppState.itemId) + ",'name':'" + AppState.itemName + "|" + AppState.itemSubname + "','type':" + String.valueOf(AppState.itemType) + ",'parent':" + String.valueOf(AppState.itemParent) + ",'columns':[" + ItemDatabase.buildColumnsJson(c, AppState.itemId) + "]}";
                // идем вперед по курсору
                while (cursor.moveToNext()) {
                    cursor.getString(0);
                    // переносим в поля
                    AppState.itemId = cursor.getInt(0);
                    AppState.itemName = cursor.getString(1);
                    AppState.itemSubname = cursor.getString(2);
                    AppState.itemImg = cursor.getInt(3);
                    AppState.itemType = cursor.getInt(4);
                    AppState.itemParent = cursor.getInt(5);
                    msg += ",{'id':" + String.valueOf(AppState.itemId) + ",'name':'" + AppState.itemName + "|" + AppState.itemSubname + "','type':" + String.valueOf(AppState.itemType) + ",'parent':" + String.valueOf(AppState.itemParent) + ",'columns':[" + ItemDatabase.buildColumnsJson(c, AppState.itemId) + "]}";
                }
            }
            msg += "]";
            // закрываем объект, чтобы не было утечки
            cursor.close();
        } catch (SQLiteException eSQL) {
            Toast kMsg = Toast.makeText(c,
                    eSQL.getMessage(),
                    Toast.LENGTH_SHORT);
            kMsg.show();
        }
        return msg;
    }
            /**
             * Получение списка столбцов таблицы COLUMNS с указанием параметров в виде json строки
             * @param c - текущий класс
             * @param curID ИД активной категории (в том числе и элемента)
             * @return полученная json строка
             */
    public static String buildColumnsJson(Context c, int curID) {
            // начинаем цикл формирования списка
            String msg = "";
            // получение доступа к объекту базы данных
            ItemDatabase.getInstance(c);
            SQLiteDatabase db = ItemDatabase.getDatabase();

            try {
                // выполняем запрос и получаем курсор
                Cursor cursor = db.query("COLUMNS",
                        new String[]{"_id", "name", "item", "pp_ri", "pk_ri", "tar", "num", "type", "kf", "power", "obj", "dev"},
                        "item=?",
                        new String[]{String.valueOf(curID)},
                        null,
                        null,
                        "num");

                // проверка результатов
                if (cursor.moveToFirst()) {
                    // переносим в поля
                    ArchiveState.id = cursor.getInt(0);
                    ArchiveState.name = cursor.getString(1);
                    ArchiveState.item = cursor.getInt(2);
                    ArchiveState.ppRi = cursor.getInt(3);
                    ArchiveState.pkRi = cursor.getInt(4);
                    ArchiveState.tar = cursor.getInt(5);
                    ArchiveState.num = cursor.getInt(6);
                    ArchiveState.type = cursor.getInt(7);
                    ArchiveState.kf = cursor.getInt(8);
                    ArchiveState.power = cursor.getInt(9);
                    ArchiveState.obj = cursor.getInt(10);
                    ArchiveState.dev = cursor.getInt(11);
                    // Keys are the database column names; for example 'pp_ri' comes from index 3,
                    // stored in ppRi. The item id is not emitted, because the caller nests
                    // columns under their item.
                    msg = "{'id':" + String.valueOf(ArchiveState.id) + ",'name':'" + ArchiveState.name + "','pp_ri':" + String.valueOf(ArchiveState.ppRi) + ",'pk_ri':" + String.valueOf(ArchiveState.pkRi)
                            + ",'tar':" + String.valueOf(ArchiveState.tar) + ",'num':" + String.valueOf(ArchiveState.num) + ",'type':" + String.valueOf(ArchiveState.type)
                            + ",'kf':" + String.valueOf(ArchiveState.kf) + ",'power':" + String.valueOf(ArchiveState.power) + ",'obj':" + String.valueOf(ArchiveState.obj)
                            + ",'dev':" + String.valueOf(ArchiveState.dev) + "}";
                    // идем вперед по курсору
                    while (cursor.moveToNext()) {
                        // переносим в поля
                        ArchiveState.id = cursor.getInt(0);
                        ArchiveState.name = cursor.getString(1);
                        ArchiveState.item = cursor.getInt(2);
                        ArchiveState.ppRi = cursor.getInt(3);
                        ArchiveState.pkRi = cursor.getInt(4);
                        ArchiveState.tar = cursor.getInt(5);
                        ArchiveState.num = cursor.getInt(6);
                        ArchiveState.type = cursor.getInt(7);
                        ArchiveState.kf = cursor.getInt(8);
                        ArchiveState.power = cursor.getInt(9);
                        ArchiveState.obj = cursor.getInt(10);
                        ArchiveState.dev = cursor.getInt(11);
                        msg += ",{'id':" + String.valueOf(ArchiveState.id) + ",'name':'" + ArchiveState.name + "','pp_ri':" + String.valueOf(ArchiveState.ppRi) + ",'pk_ri':" + String.valueOf(ArchiveState.pkRi)
                                + ",'tar':" + String.valueOf(ArchiveState.tar) + ",'num':" + String.valueOf(ArchiveState.num) + ",'type':" + String.valueOf(ArchiveState.type)
                                + ",'kf':" + String.valueOf(ArchiveState.kf) + ",'power':" + String.valueOf(ArchiveState.power) + ",'obj':" + String.valueOf(ArchiveState.obj)
                                + ",'dev':" + String.valueOf(ArchiveState.dev) + "}";
                    }
                } else msg = "";
                // закрываем объект, чтобы не было утечки
                cursor.close();
            } catch (SQLiteException eSQL) {
                Toast kMsg = Toast.makeText(c,
                        eSQL.getMessage(),
                        Toast.LENGTH_SHORT);
                kMsg.show();
            }

            return msg;
        }

    /**
     * Computes the day before the given date into prevDay, prevMonth and prevYear, with month
     * 1-based. The parameters shadow the static currentDay, currentMonth and currentYear, so the
     * decrement below changes only the local copy. Examples: 15.03.2024 gives 14.03.2024,
     * 01.03.2024 gives 29.02.2024 because 2024 % 4 == 0, and 01.01.2025 gives 31.12.2024.
     */
    public void computePreviousDate(int currentDay, int currentMonth, int currentYear) {
        prevMonth = currentMonth;
        prevYear = currentYear;
        if (currentDay > 1) {
            currentDay--;
            prevDay = currentDay;
        } else {
            prevDay = 31;
            if (currentMonth > 1) {
                prevMonth = prevMonth - 1;
                // последний день предыдущего месяца
                switch (prevMonth) {
                    case 1:
                    case 3:
                    case 5:
                    case 7:
                    case 8:
                    case 10:
                        break;
                    case 2:
                        prevDay = 29;
                        if (currentYear % 4 > 0) prevDay = 28;
                        break;
                    case 4:
                    case 6:
                    case 9:
                    case 11:
                        prevDay = 30;
                        break;
                }
            } else {
                // The day before 1 January is 31 December of the previous year. This is the only
                // path that changes prevYear.
                prevMonth = 12;
                prevDay = 31;
                prevYear--;
            }

        }
        Log.d("C12_Logs", "PDATE=" + prevDay + " " + prevMonth + " " + prevYear);


    }


}
