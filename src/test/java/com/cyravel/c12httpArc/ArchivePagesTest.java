/*
 * Checks the archive pages drawn over HTTP against readings the C12Device computes. page()
 * configures device type 0, stores one meter whose page has the given type, tags, tar and power,
 * sets the date, opens the pages, waits for minRows rows and returns them as text. Row 0 is a
 * header or start-of-day line, so data rows start at index 1 and footers follow them.
 */
package com.cyravel.c12httpArc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.util.List;

import c12.C12Device;

/** Archive pages of a meter over HTTP (device type 0), drawn from the stand-in's readings. */
public class ArchivePagesTest extends AppTestBase {
    static final LocalDate MAR5 = LocalDate.of(2024, 3, 5);
    /**
     * Kept so a test can read the page's subtitle after page() returns.
     */
    ReceiveMessageActivity pagesOpened;

    List<String> page(int type, int ppRi, int pkRi, int tar, int power, LocalDate date, int minRows) {
        configure(0);
        meter("Ввод 1", type, ppRi, pkRi, tar, power);
        // The date must be set before opening, since onResume sends the first request for it.
        ItemDatabase.setDate(date.getYear(), date.getMonthValue(), date.getDayOfMonth());
        pagesOpened = openPages("Ввод 1", minRows);
        return table(pageTable(pagesOpened));
    }

    static String fmt(double v) {
        // US locale keeps '.' as the decimal point, matching the drawn text.
        return String.format(java.util.Locale.US, "%.5f", v);
    }

    @Test
    public void halfHourPageRequestsItsPpRiAndSums() {
        // slices of tag 17 on the 5th: 4.50, 4.75, 5.00, 5.25 ...; a day of them is 234
        List<String> rows = page(0, 17, 117, 0, 0, MAR5, 50);
        // Half hour n sits at row n, so row 1 is 00:30 and row 4 is 02:00.
        assertEquals("00:30|4.50000", rows.get(1));
        assertEquals("02:00|5.25000", rows.get(4));
        // 48 half hours fill rows 1..48, so the total is row 49.
        assertEquals("Всего:|234.00000", rows.get(49));
        assertTrue(ArchiveClient.serialNumber != 0); // logged in on demand
    }

    @Test
    public void maximumSkipsUntrustedValuesAndListsZoneSlots() {
        // on the 3rd the first 5.75 (02:00) has status '?': red, and not the maximum
        List<String> rows = page(0, 17, 117, 1, 1, LocalDate.of(2024, 3, 3), 52);
        // With tar 1 and power 1, rows 49 and 50 hold maxima. The second one carries the slot
        // label: name, then its interval.
        assertEquals("Максимум в 04:00|5.75000", rows.get(49));
        assertEquals("Максимум в 08:00\nДень\n07:00-23:00|5.75000", rows.get(50));
    }

    @Test
    public void untrustedHalfHourIsRed() {
        configure(0);
        meter("Ввод 1", 0, 17, 117, 0, 0);
        ItemDatabase.setDate(2024, 3, 5);
        ReceiveMessageActivity pages = openPages("Ввод 1", 50);
        // Row 2 is the second half hour, 01:00.
        TableRow hh1 = (TableRow) pageTable(pages).getChildAt(2); // 01:00, status '?'
        TableRow hh8 = (TableRow) pageTable(pages).getChildAt(8); // 04:00, status '^'
        // These are the text colours that ArchiveTables.textColor gives for '?' and '^'.
        assertEquals(0xFFFF0000, ((TextView) hh1.getChildAt(1)).getCurrentTextColor());
        assertEquals(0x50000000, ((TextView) hh8.getChildAt(1)).getCurrentTextColor());
    }

    @Test
    public void hourlyPageRunsFromStartOfDayReadingInKfUnits() {
        // kf is 10, so the start is ten times tag 117's last half-hour reading (index 47) of the
        // previous day.
        double start = 10 * C12Device.value(117, MAR5.minusDays(1), 47);
        configure(0);
        ItemDatabase.insertItem(app, "Ввод 1", "", 1, 0);
        // The first item gets id 1 in a fresh database. The arguments give num 1, tar 0, type 1
        // and kf 10.
        ItemDatabase.insertColumn(app, 1, "Страница", 17, 117, 1, 0, 1, 10, 0, 1, 7);
        ItemDatabase.setDate(2024, 3, 5);
        List<String> rows = table(pageTable(openPages("Ввод 1", 52)));
        // The start-of-day row has an empty first cell.
        assertEquals("|На начало суток|" + fmt(start), rows.get(0));
        // 45 is 10 × 4.50, and the running reading adds it to the start.
        assertEquals("00:30|45.00000|" + fmt(start + 45), rows.get(2));
        // 01:00 has status '?': the running reading stops growing
        assertEquals("01:00|47.50000|" + fmt(start + 45), rows.get(3));
    }

    @Test
    public void oddHoursPage() {
        // Row r lists hour r, from 01:00 at row 1 to 24:00 at row 24.
        List<String> rows = page(4, 17, 117, 0, 0, MAR5, 26);
        assertEquals("01:00|4.75000", rows.get(1));
        assertEquals("24:00|5.25000", rows.get(24));
    }

    @Test
    public void hourlyIncrementsFromReadings() {
        List<String> rows = page(5, 117, 117, 0, 0, MAR5, 27);
        // 9.25 is the sum of the 00:30 and 01:00 slices, 4.50 + 4.75, next to tag 117's reading at
        // half hour 1.
        assertEquals("01:00|9.25000|" + fmt(C12Device.value(117, MAR5, 1)), rows.get(2));
    }

    @Test
    public void tariffPageListsT0ToT4() {
        // pkRi 0. Rows 1..5 list Т0..Т4.
        List<String> rows = page(6, 17, 0, 0, 0, MAR5, 6);
        assertEquals("Т0|5.25000", rows.get(1));
        assertEquals("Т4|6.25000", rows.get(5));
    }

    @Test
    public void dailyConsumptionHasMonthTotal() {
        // 1 March 2024 .. 31 March: the slices of tag 17 over the month add up to 7458
        List<String> rows = page(2, 117, 117, 0, 3, MAR5, 33);
        // March's 31 days fill rows 1..31, so the total is row 32. Date cells are padded with
        // double spaces.
        assertEquals("Всего:|7458.00000", rows.get(32));
        assertEquals("01.03.24|234.00000", rows.get(1).replace("  ", ""));
    }

    @Test
    public void swipeToAnotherDailyPageListsItsOwnMonthFromDay1() {
        configure(0);
        int id = meter("Ввод 1", 2, 117, 117, 0, 3);
        // The second page uses tags 118, num 2, type 2 and power 3.
        ItemDatabase.insertColumn(app, id, "Вторая", 118, 118, 2, 0, 2, 1, 3, 1, 7);
        ItemDatabase.setDate(2024, 3, 5);
        ReceiveMessageActivity pages = openPagesNoWait("Ввод 1");
        // Swipes only after the first page has drawn some rows.
        waitFor("day 2 of the first page", () -> pageTable(pages).getChildCount() >= 3);
        pages.pager.setCurrentItem(1);
        // tag 18 in March: 12 * 18 + 18 + 12 * (day % 4) a day
        waitFor("the second page's total", () -> table(pageTable(pages)).contains("Всего:|7830.00000"));
        assertEquals("01.03.24|246.00000", table(pageTable(pages)).get(1).replace("  ", ""));
    }

    @Test
    public void januaryListsDecemberOfThePreviousYear() {
        // 1 January with power 2 lists the previous month, December 2023.
        List<String> rows = page(2, 117, 117, 0, 2, LocalDate.of(2024, 1, 1), 34);
        assertTrue(rows.get(1).startsWith("01.12.23"));
        assertEquals("Данные за Декабрь 2023г", ((TextView) page(pagesOpened).rootView.findViewById(R.id.dateSubTitle)).getText().toString());
    }

    @Test
    public void dailySeriesOfFebruaryFollowsLeapYears() {
        assertEquals(29, februaryDays(2024));
        assertEquals(28, februaryDays(2023));
    }

    /** Picks 1 March with the date button and counts the days the daily page lists. */
    int februaryDays(int year) {
        configure(0);
        meter("Ввод " + year, 2, 117, 117, 0, 2);
        ItemDatabase.setDate(year, 3, 5);
        ReceiveMessageActivity pages = openPages("Ввод " + year, 34); // March, to its footer
        // Opens the date picker.
        pages.onClickDone(null);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Month 2 is March, counted from zero. Picking 1 March lists the previous month, February.
        picker.updateDate(year, 2, 1);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        // Any row with a cell separator means February has been drawn.
        waitFor("February", () -> table(pageTable(pages)).contains("|"));
        List<String> rows = table(pageTable(pages));
        assertEquals("Данные за Февраль " + year + "г",
                ((TextView) page(pages).rootView.findViewById(R.id.dateSubTitle)).getText().toString());
        return rows.size() - 3; // header and two blank footer rows
    }
}
