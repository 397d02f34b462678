/*
 * Edits one row of the ITEMS table, found by its full name. onCreate looks the row up by the
 * "Name" extra, keeps its id, name, subname, type and parent in static fields, shows the parent's
 * name and fills the edit fields. updateItemRow later reads the edited fields and passes them,
 * together with the kept values, to ItemDatabase.updateItem. A successful save from the menu
 * returns to EditItem, and a row that cannot be found sends the user to CreateMessageActivity.
 */
package com.cyravel.c12httpArc;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public class EditItemRow extends AppCompatActivity {
    /**
     * These fields are static, so every instance of this screen shares them and they hold whatever
     * the last onCreate lookup stored; updateItemRow relies on that lookup having run.
     */
    private static int parentId;                                // Id родителя строки
    private static int itemId;                                  // Id для редактирования
    private static int itemType;                                // Тип строки
    private static String itemName;                             // Полное название строки в списке для поиска в БД
    private static String itemRowName;                          // Название строки для редактирования
    private static String itemSubname;                          // Подсказка к названию строки

    /**
     * Returns true only when ItemDatabase.updateItem reports success. The name and ID fields must
     * be non-empty and the ID must parse as an int, so "12" passes while "12a" shows a toast and
     * returns false; the subname may be empty.
     */
    private boolean updateItemRow(){
        String row_subname =((TextView) findViewById(R.id.edit_item_row_subname)).getText().toString();
        String row_name =((TextView) findViewById(R.id.edit_item_row_name)).getText().toString();
        Toast toast;
        if(row_name.length()==0){
            toast=Toast.makeText(getApplicationContext(),"Вы не ввели наименование",Toast.LENGTH_SHORT);
            toast.show();
            return false;
        }
        String desc=((TextView) findViewById(R.id.edit_item_row_id)).getText().toString();
        if(desc.length()==0){
            toast=Toast.makeText(getApplicationContext(),"Вы не ввели ID",Toast.LENGTH_SHORT);
            toast.show();
            return false;
        }
        int row_id;
        try {
            row_id= Integer.valueOf(desc);
        } catch (NumberFormatException e) {
            toast=Toast.makeText(getApplicationContext(),"Неверно задано число!",Toast.LENGTH_SHORT);
            toast.show();
            return false;
        }
        // Called before the static ItemDatabase methods; its return value is ignored.
        ItemDatabase.getInstance(this);
        // The old name and old id identify the row, while row_id, row_name and row_subname are the
        // new values; type and parent are passed back unchanged from the lookup in onCreate.
        boolean result = ItemDatabase.updateItem(this, itemName,itemId,row_id,row_name,row_subname,itemType,parentId);
        if(result)
            return true;
        toast=Toast.makeText(this,"Ошибка при записи изменений в базу данных!",Toast.LENGTH_SHORT);
        toast.show();
        return false;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_item_row);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar ab=getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        Intent intent = getIntent();
        // The row is looked up by this exact string, so the extra must hold the full stored name.
        itemName=intent.getStringExtra("Name");
        Integer positionLocal = Integer.valueOf(intent.getStringExtra("Position"));
        ab.setTitle(getResources().getText(R.string.edit_item_data) + ": \"" + itemName + "\"");
        /** Обработка нажатия Up **/
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditItemRow.this.onBackPressed();
            }
        });
/** Чтение из базы данных данных строки **/
        ItemDatabase.getInstance(getApplicationContext());
        SQLiteDatabase database = ItemDatabase.getDatabase();
        String sel="name=?";
        // Takes the first row whose name equals the extra, passed as a bound argument; the column
        // order here fixes the cursor indexes 0 to 4 read below.
        Cursor cursor = database.query("ITEMS", new String[] { "_id","name", "subname","type","parent" },
                sel, new String[] { itemName }, null,null,null,null);
        if(cursor.moveToFirst()) {
            itemId = cursor.getInt(0);
            itemRowName = cursor.getString(1);
            itemSubname = cursor.getString(2);
            itemType = cursor.getInt(3);
            parentId = cursor.getInt(4);
            cursor.close();
            cursor = database.query("ITEMS", new String[]{"_id", "name", "subname", "type", "parent"},
                    "_id=" + parentId, null, null, null, null, null);
            TextView tx=(TextView)findViewById(R.id.text_dir_name);
            // A parent id of 0 marks a top-level row, so the fixed name_parent_dir label is shown
            // without reading the cursor; otherwise a missing parent row shows not_found.
            if(parentId == 0) {
                tx.setText(R.string.name_parent_dir);
            } else if(cursor.moveToFirst()) {
                tx.setText(cursor.getString(1));
            } else {
                tx.setText(R.string.not_found);
            }
            cursor.close();
            tx=(TextView)findViewById(R.id.edit_item_row_name);
            tx.setText(itemRowName);
            tx=(TextView)findViewById(R.id.edit_item_row_subname);
            tx.setText(itemSubname);
            // The ID field starts with the current _id, so leaving it untouched passes the same id
            // as row_id.
            tx=(TextView)findViewById(R.id.edit_item_row_id);
            tx.setText(String.valueOf(itemId));
        } else {
            // When no row matches, the cursor is closed and the screen hands over to
            // CreateMessageActivity and finishes, so the edit form is never filled.
            cursor.close();
            Toast toast = Toast.makeText(getApplicationContext(),
                    "Ошибка чтения данных элемента "+itemName+"!", Toast.LENGTH_SHORT);
            toast.show();
            setContentView(R.layout.activity_create_message);
            Intent i = new Intent(this,CreateMessageActivity.class);
            startActivity(i);
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.edit_item_row, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
/** Сохранить изменения строки **/
            case R.id.action_edit_row_item:
                // Only a successful save leaves for EditItem; on failure updateItemRow has already
                // shown a toast and the form stays open. The item counts as handled either way.
                if(updateItemRow()) {
                    setContentView(R.layout.activity_edit_item);
                    Intent i = new Intent(this,EditItem.class);
                    startActivity(i);
                    finish();
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
