package com.cyravel.c12httpArc;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/**
 * Окно добавления объекта учета
 * Здесь создаются каталоги (папки) и приборы учета
 */

public class NewMeter extends AppCompatActivity {
    /**
     * The folder this screen was opened for. addItem passes it as the parent of the new element.
     */
    private int itemId = 0;

    /**
     * Добавление элемента в базу данных
     * номер создаваемого элемента (если 0 - то создается в корне директории),
     * наименование элемента,
     * комментарий к элементу (подзаголовок),
     * тип элемента: каталог или счетчик
     */
    private boolean addItem() {
        Toast text_toast;
//        Устанавливаем текст комментария ******************************************************
        String subName = ((TextView) findViewById(R.id.edit_item_subname)).getText().toString();
//        Устанавливаем имя создаваемого элемента ***********************************************
        String newItemName = ((TextView) findViewById(R.id.edit_item_name)).getText().toString();
        // An empty name is rejected before the database is touched.
        if (newItemName.length() == 0) {
            text_toast = Toast.makeText(getApplicationContext(), "Вы не ввели наименование", Toast.LENGTH_SHORT);
            text_toast.show();
            return false;
        } else {
//        Устанавливаем признак - каталог это или прибор учета **********************************
            int type_id = ((Spinner) findViewById(R.id.edit_item_type)).getSelectedItemPosition();
//        Добавляем элемент в базу данных *******************************************************
            ItemDatabase.getInstance(this);
            if (ItemDatabase.insertItem(this, newItemName, subName, type_id, itemId)) {
                return true;
            } else {
                text_toast = Toast.makeText(this, "Ошибка добавления элемента в базу данных!", Toast.LENGTH_SHORT);
                text_toast.show();
                return false;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_meter);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        // Set the content title in the ActionBar
        actionBar.setTitle(getResources().getText(R.string.new_item_data));
//Текущий номер каталога - в качестве параметра передается
        itemId = Integer.valueOf(getIntent().getStringExtra("0"));
        ItemDatabase.getInstance(getApplicationContext());
        SQLiteDatabase db = ItemDatabase.getDatabase();
        Cursor c = db.query("ITEMS", new String[]{"_id", "name", "subname", "type", "parent"},
                "_id=" + itemId, null, null, null, null, null);

        TextView dirName = findViewById(R.id.text_dir_name);

        // Zero is the root, which has no row of its own. The query above still runs, and its
        // cursor is closed below on every path.
        if (itemId == 0)
            dirName.setText(R.string.name_parent_dir);
        else {
            if (c.moveToFirst()) {
                dirName.setText(c.getString(1));
            } else dirName.setText(R.string.not_found);
        }
        c.close();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.new_item, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_add_new_item:
                if (addItem()) {
                    setContentView(R.layout.activity_create_message);
                    startActivity(new Intent(this, CreateMessageActivity.class));
                    finish();
                }
                // True is returned even when adding fails. The click is consumed and the user
                // stays on the form to correct the input.
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
