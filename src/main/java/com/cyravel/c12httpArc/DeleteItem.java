/*
 * Lists rows of the ITEMS table and deletes one by name after the user confirms in a dialog.
 * onCreate queries the children of CreateMessageActivity.parentId, sorted by type then _id, when
 * CreateMessageActivity.listMode is true. Otherwise it queries every row sorted by _id, and it
 * binds _id and name to a MeterNumAdapter. A tap calls showDeleteDialog, which first asks
 * canDeleteItem whether the named item is a folder that still has children and refuses if so;
 * confirming deletes through ItemDatabase, repeats the query and swaps the new cursor into the
 * adapter. The database, cursor and adapter fields are shared by onCreate and that confirm
 * handler.
 */
package com.cyravel.c12httpArc;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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

public class DeleteItem extends androidx.appcompat.app.AppCompatActivity {

    /**
     * Handle from ItemDatabase.getDatabase; set in onCreate and fetched again in the delete
     * handler before re-querying.
     */
    private SQLiteDatabase database;
    /**
     * Adapter behind the list; after each deletion it receives a new cursor through swapCursor.
     */
    private MeterNumAdapter itemAdapter;
    /**
     * The cursor the adapter currently reads; replaced by the confirm handler after each deletion.
     */
    private Cursor cursor;

    /**
     * Identifies the item by the name shown in the row's text_item_name view, not by list position
     * or row id.
     */
    private void showDeleteDialog(final Context context, final View itemView, int position)
    {
        // The builder takes the activity, not the context argument, because a dialog needs an
        // activity window and the argument is an application context.
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle(getResources().getText(R.string.delete_item_data));
        String itemName = ((TextView) itemView.findViewById(R.id.text_item_name)).getText().toString();
        // When canDeleteItem refuses a folder with children, it has already shown the child count,
        // a second toast follows here, and no dialog appears.
        if (canDeleteItem(itemName)) {
            dialog.setMessage(itemName);
        } else {
            Toast.makeText (this, R.string.delete_not_empty_dir, Toast.LENGTH_SHORT).show ();
            return;
        }

        dialog.setPositiveButton(R.string.YES, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int id)
            {
                String itemName = ((TextView) itemView.findViewById(R.id.text_item_name)).getText().toString();
                // As elsewhere in these files, getInstance is called before the static
                // ItemDatabase calls that follow it.
                ItemDatabase.getInstance (context);
                boolean deleted = ItemDatabase.deleteItem (context, itemName);
                Toast toast = deleted
                        ? Toast.makeText(getApplicationContext(),
                        "Удален элемент " + itemName, Toast.LENGTH_SHORT)
                        : Toast.makeText (context, "Ошибка удаления элемента!", Toast.LENGTH_SHORT);
                toast.show();
                // Перечитываем список после удаления
                Log.d ("C12_Logs", "DB");
                ItemDatabase.getInstance (context);
                database = ItemDatabase.getDatabase ();
                Log.d ("C12_Logs", "CURSOR");
                // Repeats the query from onCreate, so the refreshed list keeps the same folder
                // filter and ordering.
                if (CreateMessageActivity.listMode) {
                    cursor = database.query("ITEMS", new String[] {"_id", "name", "subname", "type"},
                            "parent=" + CreateMessageActivity.parentId, null, null, null, "type,_id");
                } else {
                    cursor = database.query("ITEMS", new String[] {"_id", "name", "subname", "type"},
                            null, null, null, null, "_id");
                }
                Log.d ("C12_Logs", "SWAP");
                // swapCursor hands back the cursor the adapter used before; it is closed here
                // because the adapter now reads only the new one.
                Cursor oldCursor = itemAdapter.swapCursor (cursor);
                Log.d ("C12_Logs", "CLOSE");
                oldCursor.close ();

                itemAdapter.notifyDataSetInvalidated ();
            }
        });
        dialog.setNegativeButton (R.string.CANCEL, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick (DialogInterface dialog, int id)
            {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Looks up the first row whose name equals itemName, and only a row of type 0 that has
     * children is refused. Example: a folder with _id 5 and three rows whose parent is 5 gives
     * count 3, a toast showing 3, and false. A missing name, a non-folder or an empty folder
     * returns true.
     */
    private boolean canDeleteItem(String itemName) {
        ItemDatabase.getInstance (getApplicationContext ());
        final SQLiteDatabase db = ItemDatabase.getDatabase ();
        // Ищем элемент по имени
        Cursor cursor = db.query ("ITEMS", new String[]{"_id", "name", "subname", "type", "parent"},
                "name=?", new String[]{itemName}, null, null, null, null);
        if (cursor.moveToFirst ()) {
            int _id = cursor.getInt (cursor.getColumnIndex ("_id"));
            int itemType = cursor.getInt (cursor.getColumnIndex ("type"));
            if (itemType == 0) { // Это папка
                Cursor cursor1 = db.query ("ITEMS", new String[]{"count(*)"}, "parent="+_id,
                        null, null, null, null, null);
                // count(*) yields exactly one row, so for a folder this branch normally runs and
                // the child count alone decides the result.
                if (cursor1.moveToFirst ()) {
                    int count = cursor1.getInt (0);
                    cursor1.close ();
                    cursor.close ();
                    if (count > 0) {
                        Toast toast = Toast.makeText (getApplicationContext (),
                                "Папка содержит элементов " + count, Toast.LENGTH_SHORT);
                        toast.show ();
                        return false;
                    }
                    return true;
                }
                cursor1.close ();
            }
        }
        // Reached when no row has the name, the row is not a folder, or the count query returned
        // no row; deletion is then allowed.
        cursor.close ();
        return true;
    }

    @Override
    public void onBackPressed() {
        Log.v ("C12_Logs", "Return BackPressed from DeleteItem");
        // The content view is swapped before CreateMessageActivity starts, and this activity
        // closes.
        setContentView(R.layout.activity_create_message);
        Intent intent = new Intent(this, CreateMessageActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delete_item);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(getResources().getText(R.string.delete_item_data));

        ItemDatabase.getInstance(this);
        ItemDatabase.pushConfig (this);
        ListView itemList = (ListView) findViewById(R.id.DeleteListMeters);

        // On SQLiteException the message is shown as a toast and the list gets no adapter, so it
        // stays empty.
        try {
            ItemDatabase.getInstance (this);
            database = ItemDatabase.getDatabase ();
            if (CreateMessageActivity.listMode) {
                cursor = database.query("ITEMS", new String[] {"_id", "name", "subname", "type"},
                        "parent=" + CreateMessageActivity.parentId, null, null, null, "type,_id");
            } else {
                cursor = database.query("ITEMS", new String[] {"_id", "name", "subname", "type"},
                        null, null, null, null, "_id");
            }
            // _id fills text_item_num and name fills text_item_name; showDeleteDialog later reads
            // the name back from that view.
            String[] headers = new String[] {"_id", "name"};
            itemAdapter = new MeterNumAdapter(this, R.layout.meter_num_item, cursor,
                    headers, new int[]{R.id.text_item_num, R.id.text_item_name});
            itemList.setAdapter(itemAdapter);
        } catch (SQLiteException e) {
            Toast.makeText (this, e.getMessage(), Toast.LENGTH_SHORT).show();
        }

        itemList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                // This application context is what the confirm handler uses for database calls and
                // the failure toast.
                showDeleteDialog (getApplicationContext(), itemView, position);
            }
        });
    }
}
