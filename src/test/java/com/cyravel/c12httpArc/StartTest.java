package com.cyravel.c12httpArc;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;

/**
 * Checks that the launcher entry is the item list, and that on start the list shows only top-level
 * items with their name and subname.
 */
public class StartTest extends AppTestBase {
    @Test
    public void launcherListsTopFolder() {
        configure(0);
        ItemDatabase.insertItem(app, "Подстанция", "ТП-1", 0, 0);
        ItemDatabase.insertItem(app, "Ввод 2", "", 1, 1);
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // Resolves the launcher activity from the manifest rather than assuming it.
        String name = app.getPackageManager().queryIntentActivities(main, 0).get(0).activityInfo.name;
        assertEquals(CreateMessageActivity.class.getName(), name);
        CreateMessageActivity list = start(CreateMessageActivity.class, main);
        assertEquals("C12 Архивы", list.getSupportActionBar().getTitle().toString());
        ListView rows = list.findViewById(R.id.listMeters);
        // Ввод 2 has parent 1, so only Подстанция is listed at the top.
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals("Подстанция", rowText(rows, 0, R.id.text_item_name));
        assertEquals("ТП-1", rowText(rows, 0, R.id.text_item_subname));
    }
}
