package com.cyravel.c12httpArc;

public class ArchiveState
{

    // переменная для хранения индекса архива
    public static int archiveId         = 0;
    // переменная для хранения названия архива
    static public String archiveName    = "";
    // переменная для хранения режима просмотра
    public static int viewMode          = 1;

    // переменная для хранения общего размера
    public static int totalSize         = 0;
    // переменная для хранения кода ошибки
    public static int errorCode         = 0;
    // переменная для хранения кода цвета
    public static int colorIndex        = 0;
    // переменная для хранения номера страницы
    public static int pageIndex         = 0;
    // переменная для хранения номера выбранного объекта
    public static int selectedId        = -1;
    // переменная для хранения флагов
    public static int flagBits          = 0;
    // переменная для хранения кода сортировки
    public static int sortOrder         = 1;
    // переменная для хранения количества строк
    public static int lineCount         = 0;
    // переменная для хранения кода последней операции
    public static int lastCode          = 0;

    // метод getTotalSize, возвращающий значение переменной totalSize
    public static int getTotalSize() {
        return totalSize;
    }

    // метод getArchiveId, возвращающий значение переменной archiveId
    public static int getArchiveId() {
        return archiveId;
    }

    // метод getSortOrder, возвращающий значение переменной sortOrder
    public static int getSortOrder() {
        return sortOrder;
    }

    // метод getArchiveName, возвращающий строковое значение переменной archiveName
    public static String getArchiveName() {
        return archiveName;
    }

    // метод getSelectedId, возвращающий значение переменной selectedId
    public static int getSelectedId() {
        return selectedId;
    }

    // метод getLastCode, возвращающий значение переменной lastCode
    public static int getLastCode() {
        return lastCode;
    }

    // метод getColorIndex, возвращающий значение переменной colorIndex
    public static int getColorIndex() {
        return colorIndex;
    }

    // метод getLineCount, возвращающий значение переменной lineCount
    public static int getLineCount() {
        return lineCount;
    }

    // метод getErrorCode, возвращающий значение переменной errorCode
    public static int getErrorCode() {
        return errorCode;
    }

    // метод getPageIndex, возвращающий значение переменной pageIndex
    public static int getPageIndex() {
        return pageIndex;
    }

    // метод getFlagBits, возвращающий значение переменной flagBits
    public static int getFlagBits() {
        return flagBits;
    }
}
