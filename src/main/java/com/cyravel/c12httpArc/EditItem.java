/*
 * Lists ITEMS rows through a MeterNumAdapter, using the same query as the delete screen, and opens
 * EditItemRow for the tapped row. The cursor field holds the query result for the adapter until
 * onDestroy closes it.
 */
package com.cyravel.c12httpArc;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

public class EditItem extends androidx.appcompat.app.AppCompatActivity {

    private SQLiteDatabase database;
    private Cursor cursor;
    private MeterNumAdapter itemAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_item);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(getResources().getText(R.string.edit_item_data));

        ItemDatabase.getInstance(this);
        ItemDatabase.pushConfig (this);
        ListView itemList = findViewById(R.id.EditListMeters);

        try {
            ItemDatabase.getInstance(this);
            database = ItemDatabase.getDatabase ();
            // Same filter and ordering as DeleteItem: the children of
            // CreateMessageActivity.parentId sorted by type then _id in list mode, otherwise every
            // row by _id.
            if (CreateMessageActivity.listMode) {
                cursor = database.query("ITEMS", new String[] {"_id", "name", "subname", "type"},
                        "parent=" + CreateMessageActivity.parentId, null, null, null, "type,_id");
            } else {
                cursor = database.query("ITEMS", new String[] {"_id", "name", "subname", "type"},
                        null, null, null, null, "_id");
            }
            // _id fills text_item_num and name fills text_item_name, which the click handler reads
            // back.
            String[] headers = new String[] {"_id", "name"};
            itemAdapter = new MeterNumAdapter(this, R.layout.meter_num_item, cursor,
                    headers, new int[]{R.id.text_item_num, R.id.text_item_name});
            itemList.setAdapter(itemAdapter);
        } catch (SQLiteException e) {
            Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }

        // AdapterView.OnItemClickListener
        itemList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                // The item is passed on by its displayed name, with the list position as a decimal
                // string in Position.
                String itemName = ((TextView) itemView.findViewById(R.id.text_item_name)).getText().toString();
                Intent intent = new Intent (getApplicationContext (), EditItemRow.class);
                intent.putExtra("Name", itemName);
                intent.putExtra("Position", String.valueOf (position));
                Log.d ("C12_Logs", "NAME="+itemName+" POSITION="+position);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // The null check covers a query that threw in onCreate and left cursor unassigned.
        if (cursor != null) cursor.close();
        super.onDestroy();
    }

}
