/*
 * These tests check pure rules through static calls: previous-day arithmetic across month,
 * leap-year and year ends; tariff-zone slots, labels and colours; the zero-padded MD5 used at
 * log-in; and how imported form names split into name and subname.
 */
package com.cyravel.c12httpArc;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.Collections;

/** Dates of the daily series, tariff-zone slots, the log-in hash and the name|subname split of imported forms. */
public class RulesTest extends AppTestBase {
    @Test
    public void previousDateAndMonthLengths() {
        ItemDatabase db = ItemDatabase.getInstance(app);
        // The result is not returned but left in the static prevDay, prevMonth and prevYear
        // fields, so each call is read back at once. For example, 1.3.2024 gives 29.2.2024 (leap
        // year), and 1.1.2025 rolls back to 31.12.2024.
        db.computePreviousDate(1, 3, 2024);
        assertEquals("29.2.2024", ItemDatabase.prevDay + "." + ItemDatabase.prevMonth + "." + ItemDatabase.prevYear);
        db.computePreviousDate(1, 3, 2023);
        assertEquals("28.2.2023", ItemDatabase.prevDay + "." + ItemDatabase.prevMonth + "." + ItemDatabase.prevYear);
        db.computePreviousDate(1, 1, 2025);
        assertEquals("31.12.2024", ItemDatabase.prevDay + "." + ItemDatabase.prevMonth + "." + ItemDatabase.prevYear);
        db.computePreviousDate(1, 5, 2024);
        assertEquals("30.4.2024", ItemDatabase.prevDay + "." + ItemDatabase.prevMonth + "." + ItemDatabase.prevYear);
        assertEquals(29, ItemDatabase.daysInMonth(2, 2024));
        assertEquals(28, ItemDatabase.daysInMonth(2, 2023));
        assertEquals(30, ItemDatabase.daysInMonth(11, 2023));
        // An out-of-range month gives -1 rather than throwing.
        assertEquals(-1, ItemDatabase.daysInMonth(13, 2023));
    }

    @Test
    public void zoneSlotsAndLabels() {
        // load must run before any slot, label or colour call.
        ArchiveTables.load(app);
        assertEquals(3, ArchiveTables.slots[0].length);
        assertEquals(0, ArchiveTables.slotIndex(2, 0, 0));   // 00:00-00:30 night
        assertEquals(1, ArchiveTables.slotIndex(2, 0, 14));  // 07:00-07:30 peak
        assertEquals(2, ArchiveTables.slotIndex(2, 0, 20));  // 10:00-10:30 half-peak
        assertEquals(3, ArchiveTables.slotIndex(1, 1, 0));   // the maximum is not counted at night
        assertEquals(3, ArchiveTables.slotIndex(0, 0, 5));   // no zone table
        assertEquals("Пик\n07:00-10:00\n17:00-21:00", ArchiveTables.slotLabel(2, 1, 0));
        assertEquals(2, ArchiveTables.extraLines(2, 1, 0));
        assertEquals(0, ArchiveTables.extraLines(0, 0, 0));
        // A half hour's row takes the cell colour of its zone: slot 14 is peak, zone 1.
        assertEquals(ArchiveTables.cellColor(1, 0), ArchiveTables.rowColor(2, 0, 14));
        assertEquals(-1381654, ArchiveTables.rowColor(1, 1, 0));
        assertEquals(0x50000000, ArchiveTables.textColor("^"));
        assertEquals(0x10000000, ArchiveTables.textColor("e"));
        assertEquals(-65536, ArchiveTables.textColor("?"));
        assertEquals(-16777216, ArchiveTables.textColor("~"));
    }

    @Test
    public void md5OfTheLogInKeepsLeadingZeros() {
        // The digest of "a" starts with a zero. The assertion holds only if the hex keeps all 32
        // characters.
        assertEquals("0cc175b9c0f1b6a831c399e269772661", ArchiveClient.md5("a"));
    }

    @Test
    public void importSplitsNameAndSubname() {
        // Opens the database before the static import writes to it.
        ItemDatabase.getInstance(app);
        java.util.List<TableInfo> items = new java.util.ArrayList<>();
        for (String name : new String[] {"A|B", "C|D|E", "F|"}) {
            TableInfo t = new TableInfo();
            t.id = items.size() + 1;
            t.name = name;
            t.type = 1;
            t.columns = Collections.emptyList();
            items.add(t);
        }
        ItemDatabase.importItems(app, items);
        // Only the first two '|' fields are kept, so "C|D|E" gives C and D. A trailing bar gives
        // an empty subname. Imports land in ITEMS_NEXT, not ITEMS.
        assertEquals("A,B;C,D;F,;", ItemsTest.query("SELECT name,subname FROM ITEMS_NEXT ORDER BY _id"));
    }
}
