/*
 * These tests drive the item and page screens of the app under Robolectric, against a database
 * that tree() seeds before each test. Each test starts an activity, works it through its views,
 * menu items and dialogs, and then checks the result in two ways: through what the screen shows or
 * the next activity it starts, and through SQL. The query helper's result is compared as
 * comma-joined fields with each row ended by ';', so "" means no rows. The ids 1 to 4 in the
 * assertions depend on the seeding order below.
 */
package com.cyravel.c12httpArc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.core.app.NavUtils;

import org.junit.Before;
import org.junit.Test;

/** The tree of folders and meters, and the pages of a meter. */
public class ItemsTest extends AppTestBase {
    /**
     * Top level holds Папка and Верхний, and Счётчик sits inside Папка. The navigation, edit and
     * delete tests count rows and pick rows by position on that layout.
     */
    @Before
    public void tree() {
        configure(0);
        ItemDatabase.insertItem(app, "Папка", "ТП", 0, 0);      // id 1
        ItemDatabase.insertItem(app, "Счётчик", "внутри", 1, 1); // id 2
        ItemDatabase.insertItem(app, "Верхний", "", 1, 0);      // id 3
    }

    /**
     * Confirms the latest dialog and lets the resulting work run. The delete and backup tests both
     * need this before they can assert.
     */
    static void yes() {
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void folderNavigationAndListMode() {
        CreateMessageActivity list = start(CreateMessageActivity.class, new Intent());
        ListView rows = list.findViewById(R.id.listMeters);
        assertEquals("Папка", rowText(rows, 0, R.id.text_item_name));
        assertEquals("Верхний", rowText(rows, 1, R.id.text_item_name));
        // A folder row opens in the same activity rather than starting another one. The bar then
        // carries the folder name and the list holds only its one child.
        clickRow(rows, 0);
        assertEquals("Папка", list.getSupportActionBar().getTitle().toString());
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals("Счётчик", rowText(rows, 0, R.id.text_item_name));
        // Back from inside a folder returns to the top level, with its two rows.
        list.onBackPressed();
        assertEquals(2, rows.getAdapter().getCount());
        // The negative choice of the list-mode dialog leaves the folder out and lists both meters,
        // with Счётчик first. Row 1 is therefore Верхний.
        shadowOf(list).clickMenuItem(R.id.action_listview_mode);
        dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals(2, rows.getAdapter().getCount());
        assertEquals("Счётчик", rowText(rows, 0, R.id.text_item_name));
        // a meter opens its pages
        clickRow(rows, 1);
        // A meter row starts its pages activity, and the meter's name travels in the Item_name
        // extra.
        Intent pages = shadowOf(list).getNextStartedActivity();
        assertEquals("Верхний", pages.getStringExtra("Item_name"));
    }

    /**
     * Only manifest metadata is read here, so no activity is started.
     */
    @Test
    public void upOnTheListsScreensLeadsBackToIt() throws Exception {
        // AppCompat's Up goes to the parent activity that the manifest names
        for (Class<?> screen : new Class<?>[]{MainConfig.class, NewMeter.class, EditItem.class, DeleteItem.class, ReceiveMessageActivity.class})
            assertEquals(CreateMessageActivity.class.getName(), NavUtils.getParentActivityName(app, new ComponentName(app, screen)));
    }

    @Test
    public void newItemUnderCurrentFolder() {
        // The folder id arrives under the "0" extra, and the form shows that folder's name.
        NewMeter form = start(NewMeter.class, new Intent().putExtra("0", "1"));
        assertEquals("Папка", ((TextView) form.findViewById(R.id.text_dir_name)).getText().toString());
        // Saving with an empty name shows the toast and inserts nothing, so the later row is still
        // _id 4.
        shadowOf(form).clickMenuItem(R.id.action_add_new_item);
        assertTrue(toasted("Вы не ввели наименование"));
        type(form, R.id.edit_item_name, "Ввод 5");
        type(form, R.id.edit_item_subname, "ЩР-2");
        ((Spinner) form.findViewById(R.id.edit_item_type)).setSelection(1);
        shadowOf(form).clickMenuItem(R.id.action_add_new_item);
        // The spinner position becomes type 1, and the folder id from the extra becomes parent 1.
        assertEquals("Ввод 5,ЩР-2,1,1;", query("SELECT name,subname,type,parent FROM ITEMS WHERE _id=4"));
        assertEquals(CreateMessageActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
        assertTrue(form.isFinishing());
    }

    @Test
    public void editItemMovesItsPages() {
        // Gives item 3 one page, so the test can check that the page follows when the item's id
        // changes.
        ItemDatabase.insertColumn(app, 3, "Стр", 17, 117, 1, 0, 0, 1, 0, 1, 7);
        EditItem list = start(EditItem.class, new Intent());
        clickRow(list.findViewById(R.id.EditListMeters), 1);
        EditItemRow form = follow(list, EditItemRow.class).get();
        assertEquals("Верхний", ((TextView) form.findViewById(R.id.edit_item_row_name)).getText().toString());
        // Id 2 already belongs to Счётчик, so the save is refused.
        type(form, R.id.edit_item_row_id, "2");
        shadowOf(form).clickMenuItem(R.id.action_edit_row_item);
        assertTrue(toasted("Элемент с ID=2 уже есть базе!"));
        type(form, R.id.edit_item_row_name, "");
        shadowOf(form).clickMenuItem(R.id.action_edit_row_item);
        assertTrue(toasted("Вы не ввели наименование"));
        type(form, R.id.edit_item_row_name, "Верхний ввод");
        type(form, R.id.edit_item_row_subname, "ВРУ");
        // 3000000000 does not fit in an int and gives the bad-number toast instead of a save.
        type(form, R.id.edit_item_row_id, "3000000000");
        shadowOf(form).clickMenuItem(R.id.action_edit_row_item);
        assertTrue(toasted("Неверно задано число!"));
        type(form, R.id.edit_item_row_id, "9");
        shadowOf(form).clickMenuItem(R.id.action_edit_row_item);
        assertEquals("9,Верхний ввод,ВРУ;", query("SELECT _id,name,subname FROM ITEMS WHERE _id=9"));
        // Changing the id also moves the page: its item column now holds 9.
        assertEquals("9;", query("SELECT item FROM COLUMNS"));
        assertTrue(form.isFinishing());
    }

    @Test
    public void deleteItemWithPagesButNotAFullFolder() {
        ItemDatabase.insertColumn(app, 3, "Стр", 17, 117, 1, 0, 0, 1, 0, 1, 7);
        // a name that is not there deletes nothing, whatever item was looked up before
        ItemDatabase.getItemByName(app, "Верхний");
        assertFalse(ItemDatabase.deleteItem(app, "Нет такого"));
        assertEquals("Стр;", query("SELECT name FROM COLUMNS"));
        DeleteItem list = start(DeleteItem.class, new Intent());
        ListView rows = list.findViewById(R.id.DeleteListMeters);
        // Папка still holds Счётчик, so deleting it is refused with the child count in the toast.
        clickRow(rows, 0);
        assertTrue(toasted("Папка содержит элементов 1"));
        // Верхний is deleted only after the dialog is confirmed, and its page goes with it.
        clickRow(rows, 1);
        yes();
        assertTrue(toasted("Удален элемент Верхний"));
        assertEquals("", query("SELECT * FROM ITEMS WHERE _id=3") + query("SELECT * FROM COLUMNS"));
        // The list refreshes in place, leaving Папка alone.
        assertEquals(1, rows.getAdapter().getCount());
    }

    @Test
    public void pagesAddEditDelete() {
        ItemDatabase.insertColumn(app, 3, "Первая", 17, 117, 1, 0, 0, 1, 0, 1, 7);
        NewColumn add = start(NewColumn.class, new Intent().putExtra("Item", "3"));
        // The page name is checked against the existing pages of item 3.
        type(add, R.id.edit_page_name, "Первая");
        type(add, R.id.edit_page_pp_ri, "18");
        shadowOf(add).clickMenuItem(R.id.action_add_new_column);
        assertTrue(toasted("Элемент с наименованием Первая уже есть таблице!"));
        type(add, R.id.edit_page_name, "Вторая");
        type(add, R.id.edit_kf, "3000000000");
        shadowOf(add).clickMenuItem(R.id.action_add_new_column);
        assertTrue(toasted("Неверно задано число!"));
        // An empty kf does not block the save that follows.
        type(add, R.id.edit_kf, "");
        ((Spinner) add.findViewById(R.id.edit_page_type)).setSelection(5);
        shadowOf(add).clickMenuItem(R.id.action_add_new_column);
        // The new page gets num 2, after the stored page. Spinner position 5 is stored as type 5.
        assertEquals("Вторая,2,18,5;", query("SELECT name,num,pp_ri,type FROM COLUMNS WHERE item=3 AND num=2"));
        assertTrue(add.isFinishing());
        // Saving a new page leads on to the page list of the same item.
        EditColumns list = follow(add, EditColumns.class).get();
        clickRow(list.findViewById(R.id.listColumns), 0);
        EditColumn edit = follow(list, EditColumn.class).get();
        // the editor shows the page's own pp_ri and type
        assertEquals("17", ((TextView) edit.findViewById(R.id.edit_page_pp_ri)).getText().toString());
        assertEquals(0, ((Spinner) edit.findViewById(R.id.edit_page_type)).getSelectedItemPosition());
        // Num 2 is already taken by Вторая, so the edit is refused.
        type(edit, R.id.edit_page_num, "2");
        shadowOf(edit).clickMenuItem(R.id.action_edit_column);
        assertTrue(toasted("Элемент со столбцом 2 уже есть таблице!"));
        type(edit, R.id.edit_page_num, "3000000000");
        shadowOf(edit).clickMenuItem(R.id.action_edit_column);
        assertTrue(toasted("Неверно задано число!"));
        type(edit, R.id.edit_page_num, "7");
        type(edit, R.id.edit_page_name, "Главная");
        shadowOf(edit).clickMenuItem(R.id.action_edit_column);
        // Only the name and num change; every other field keeps what insertColumn stored.
        assertEquals("Главная,3,17,117,0,7,0,1,0,1,7;",
                query("SELECT name,item,pp_ri,pk_ri,tar,num,type,kf,power,obj,dev FROM COLUMNS WHERE num=7"));
        assertTrue(edit.isFinishing());
        DeleteColumn delete = start(DeleteColumn.class, new Intent().putExtra("Item", "3"));
        // Deleting row 0 leaves only Главная, so row 0 was Вторая.
        clickRow(delete.findViewById(R.id.DeleteColumns), 0);
        yes();
        assertEquals("Главная;", query("SELECT name FROM COLUMNS"));
        // Back from the delete list returns to the pages of item 3, named Верхний.
        delete.onBackPressed();
        assertEquals("Верхний", shadowOf(delete).getNextStartedActivity().getStringExtra("Item_name"));
    }

    @Test
    public void backupAndRestoreOnThePhone() {
        CreateMessageActivity list = start(CreateMessageActivity.class, new Intent());
        shadowOf(list).clickMenuItem(R.id.action_local_save_forms_config);
        yes();
        // The item is removed straight through the database between the save and the restore. Only
        // the restored copy can bring it back.
        ItemDatabase.deleteItem(app, "Верхний");
        shadowOf(list).clickMenuItem(R.id.action_local_read_forms_config);
        yes();
        // The restore brings back all three items in their original id order, and the list shows
        // the two top rows again.
        assertEquals("Папка;Счётчик;Верхний;", query("SELECT name FROM ITEMS ORDER BY _id"));
        assertEquals(2, ((ListView) list.findViewById(R.id.listMeters)).getAdapter().getCount());
    }
}
