/*
 * Loads tariff-zone tables from string-array resources once into statics, then answers, for a zone
 * table (target), a power kind and a half hour: which slot the half hour falls in, its row colour,
 * the slot's label with its intervals, and a text colour by status mark. load must run first,
 * because slotIndex, rowColor, cellColor and slotLabel read slots and zoneSlots, which stay null
 * until then. Each zone map is a string with one character per half hour, where a digit names the
 * slot and any other character means no slot.
 */
package com.cyravel.c12httpArc;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;

/**
 * Tariff-zone slot tables of the archive tables, read from res/values/arrays.xml. A zone table
 * (the page's tariff target, from 1) gives each half hour 0..47 a slot of one power kind (0 sum,
 * 1 maximum); slots[power] holds the background colours of that kind's slots.
 */
public class ArchiveTables
{
    /**
     * Assigned last in load, so a non-null value means every table was read and parsed.
     */
    public static int[][] slots;
    // half-hour maps and slot names, by power kind and then by zone table (target - 1)
    private static String[][] zoneSlots;
    private static String[][] zoneNames;

    // чтение таблиц из ресурсов (один раз)
    public static void load(Context context)
    {
        // Only the first call reads resources. If Color.parseColor throws on a bad entry, slots
        // stays null and the next call tries again.
        if (slots != null) return;
        Resources res = context.getResources();
        zoneSlots = new String[][] {res.getStringArray(R.array.zone_slots_sum), res.getStringArray(R.array.zone_slots_max)};
        zoneNames = new String[][] {res.getStringArray(R.array.zone_names_sum), res.getStringArray(R.array.zone_names_max)};
        String[][] colors = {res.getStringArray(R.array.slot_colors_sum), res.getStringArray(R.array.slot_colors_max)};
        // Colours are parsed into a local array and published only when all of them parse.
        int[][] loaded = new int[2][];
        for (int power = 0; power < 2; power++) {
            loaded[power] = new int[colors[power].length];
            for (int slot = 0; slot < colors[power].length; slot++)
                loaded[power][slot] = Color.parseColor(colors[power][slot]);
        }
        slots = loaded;
    }

    // powers above 1 use the maximum's tables
    private static int kind(int power)
    {
        return power > 0 ? 1 : 0;
    }

    // слот получаса halfHour в таблице зон target; значение >= числа слотов - получас вне слотов
    public static int slotIndex(int target, int power, int halfHour)
    {
        String[] maps = zoneSlots[kind(power)];
        // A target outside 1..table count gets the "no slot" answer. That answer is the sum
        // table's slot count, whatever the power kind.
        if (target < 1 || target > maps.length) return slots[0].length;
        // halfHour must lie within the map string, normally 0..47, or charAt throws.
        char slot = maps[target - 1].charAt(halfHour);
        // A single digit gives its value, so '3' gives slot 3 and at most ten slots are
        // addressable. A non-digit yields the same "no slot" value as a bad target.
        return Character.isDigit(slot) ? slot - '0' : slots[0].length;
    }

    // цвет фона строки получаса по его слоту
    public static int rowColor(int target, int power, int halfHour)
    {
        int slot = slotIndex(target, power, halfHour);
        // A half hour whose slot index is not below the kind's colour count gets the fixed
        // fallback colour instead of indexing past the array.
        return slot < slots[kind(power)].length ? cellColor(slot, power) : -1381654;
    }

    // цвет фона ячейки слота
    public static int cellColor(int slot, int power)
    {
        return slots[kind(power)][slot];
    }

    // название слота и его часы, по строке на каждый интервал
    public static String slotLabel(int target, int slot, int power)
    {
        String[] names = zoneNames[kind(power)];
        if (target < 1 || target > names.length) return "";
        // One string per zone table holds the names of all its slots, separated by '|'. A slot
        // with no name there gets an empty label.
        String[] slotNames = names[target - 1].split("\\|");
        String label = slot < slotNames.length ? slotNames[slot] : "";
        String map = zoneSlots[kind(power)][target - 1];
        // The slot number as the digit that marks it in the map, e.g. slot 1 gives '1'.
        char mark = (char) ('0' + slot);
        // Each pass finds the next run of the mark and appends it as a time span. A run over half
        // hours 14..45 ends with end = 46 and prints 07:00-23:00, as the maximum test expects
        // under "День".
        for (int start = map.indexOf(mark); start >= 0; start = map.indexOf(mark, start)) {
            int end = start;
            while (end < 48 && map.charAt(end) == mark) end++;
            label += "\n" + String.format(java.util.Locale.US, "%02d:%02d-%02d:%02d", start / 2, start % 2 * 30, end / 2, end % 2 * 30);
            // Resuming the search at the run's end makes the next indexOf find only a later,
            // separate run.
            start = end;
        }
        return label;
    }

    // число переводов строки, которые добавляет подпись слота
    public static int extraLines(int target, int slot, int power)
    {
        // The -1 limit keeps trailing empty parts, so the count equals the number of '\n'
        // characters. For example, "День\n07:00-23:00" gives 2 parts and returns 1.
        return slotLabel(target, slot, power).split("\n", -1).length - 1;
    }

    // цвет текста по признаку достоверности
    public static int textColor(String status)
    {
        // Colours are ARGB ints: '^' and 'e' give translucent black with different alphas, '?'
        // gives opaque red 0xFFFF0000, and any other status gives opaque black. A null status
        // throws.
        if (status.equals("^")) return 0x50000000;
        if (status.equals("e")) return 0x10000000;
        if (status.equals("?")) return -65536;
        return -16777216;
    }
}
