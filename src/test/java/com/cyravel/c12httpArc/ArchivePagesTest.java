package com.cyravel.c12httpArc;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.List;

public class ArchivePagesTest extends AppTestBase {
    @Test
    public void halfHourPageWithSum() {
        configure(0);
        meter("Ввод 1", 0, 17, 117, 0, 0);
        ItemDatabase.setDate(2024, 3, 5);
        List<String> rows = table(pageTable(openPages("Ввод 1", 50)));
        System.out.println(rows);
        assertEquals("00:30|4.50000", rows.get(1));
        assertEquals("Всего:|234.00000", rows.get(49));
    }
}
