/*
 * Lists the COLUMNS rows of one item, given by the Item extra, sorted by num and bound to a
 * MeterNumCursorAdapter that shows num and name. A tap looks the column up again by item and
 * displayed name and starts EditColumn with its id, item, number, name and list position, all as
 * strings. The menu action starts NewColumn for the same item. Back navigation loads the item
 * through ItemDatabase.getItemById and opens ReceiveMessageActivity with the name and id read from
 * AppState. The cursor opened in onCreate stays with the adapter until onDestroy closes it.
 */
package com.cyravel.c12httpArc;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

/*
Активити показывает колонки архива в виде списка.
По касанию открываем активити редактирования колонок архива.
 */

public class EditColumns extends androidx.appcompat.app.AppCompatActivity {
    /**
     * Reassigned in the row click handler before each lookup.
     */
    private SQLiteDatabase database;
    private MeterNumCursorAdapter columnAdapter;
    /**
     * Cursor bound to the adapter for the activity's lifetime; onDestroy closes it.
     */
    private Cursor cursor;
    /**
     * Parsed from the Item extra; filters the list and is forwarded to EditColumn, NewColumn and
     * getItemById.
     */
    int itemId = 0;

    /**
     * getItemById must run before AppState is read, since the extras are taken from
     * AppState: Item_name is the item's name and Item_position its id as a string, as in
     * DeleteColumn.
     */
    @Override
    public void onBackPressed() {
        Log.v("C12_Logs", "Return BackPressed from EditColumns");
        ItemDatabase.getInstance(getApplicationContext());
        ItemDatabase.getItemById(getApplicationContext(), itemId);

        // Neither super nor finish is called, so this activity stays in the task beneath
        // ReceiveMessageActivity.
        Intent intent = new Intent(getApplicationContext(), ReceiveMessageActivity.class);
        intent.putExtra("Item_name", AppState.getItemName());
        intent.putExtra("Item_position", String.valueOf (AppState.getItemId ()));
        startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_columns);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(getResources().getText(R.string.edit_pages));

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed ();
            }
        });
        Intent intent = getIntent();
        // Item and Page_Count arrive as decimal strings; Integer.valueOf throws if either is
        // missing or non-numeric.
        itemId = Integer.valueOf(intent.getStringExtra("Item"));

        int count = Integer.valueOf(intent.getStringExtra("Page_Count"));

        ListView columnsList = (ListView) findViewById(R.id.listColumns);

        Log.v ("C12_Logs", "Create Columns");
        try {
            ItemDatabase.getInstance (this);
            database = ItemDatabase.getDatabase ();
            // item is passed as a bound argument and rows are sorted by num; of the selected
            // columns only num and name reach the row views.
            cursor = database.query("COLUMNS", new String[] {"_id", "name", "item", "pp_ri",
                            "pk_ri", "tar", "num", "type"},
                    "item=?", new String[]{String.valueOf(itemId)},
                    null,null,
                    "num");
            String[] headers = new String[] {"num", "name"};
            columnAdapter = new MeterNumCursorAdapter(this, R.layout.meter_num_item, cursor,
                    headers, new int[]{R.id.text_item_num, R.id.text_item_name});
            columnsList.setAdapter(columnAdapter);
        } catch (SQLiteException e) {
            Toast toast = Toast.makeText (this, e.getMessage(), Toast.LENGTH_SHORT);
            toast.show();
        }

        columnsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                // The row is resolved again by item and displayed name; if two columns of one item
                // share a name, the one with the lowest num is taken.
                String columnName = ((TextView) itemView.findViewById(R.id.text_item_name)).getText().toString();
                try {
                    ItemDatabase.getInstance (getApplicationContext ());
                    database = ItemDatabase.getDatabase ();
                    // Ищем столбец элемента по имени
                    Cursor cursor = database.query ("COLUMNS", new String[] {"_id", "name", "item",
                            "pp_ri", "pk_ri", "tar", "num", "type", "kf"},
                            "item=? and name=?", new String[] {String.valueOf (itemId), columnName}, null, null,
                            "num");
                    if (cursor.moveToFirst ()) {
                        // Indexes 0 and 6 are _id and num in the projection above, so reordering
                        // that array changes what these reads return.
                        long columnId = cursor.getInt (0);
                        columnName = cursor.getString (1);
                        int columnNum = cursor.getInt (6);
                        cursor.close ();

                        Intent intent = new Intent (getApplicationContext(), EditColumn.class);
                        intent.putExtra("Column_ID", String.valueOf (columnId));
                        intent.putExtra("Item", String.valueOf (itemId));
                        intent.putExtra("Column_Num", String.valueOf (columnNum));
                        intent.putExtra("Column_Name", columnName);
                        // The row's place in the list, for example 0 for the top row.
                        intent.putExtra("Column_Position", String.valueOf (position));
                        Log.v ("C12_Logs", "EDIT POSIOTION " +position+" ID="+String.valueOf(columnId));
                        startActivity (intent);
                    } else {
                        // No matching row closes the cursor and shows a toast naming the column.
                        cursor.close ();
                        Toast toast = Toast.makeText (getApplicationContext (), "Ошибка чтения данных столбца "
                                + columnName + "!", Toast.LENGTH_SHORT);
                        toast.show ();
                    }
                } catch (SQLiteException e) {
                    Toast toast = Toast.makeText (getApplicationContext (), e.getMessage (),
                            Toast.LENGTH_SHORT);
                    toast.show ();
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.edit_columns, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        cursor.close();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_new_column) {
            // NewColumn receives only the Item extra.
            Log.v ("C12_Logs", "New Column for item ");
            Intent intent = new Intent(this, NewColumn.class);
            intent.putExtra("Item", String.valueOf (itemId));
            startActivity(intent);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Only logs; no query runs here, so the list keeps the cursor opened in onCreate.
        Log.v ("C12_Logs", "Resume Columns");
    }
}
