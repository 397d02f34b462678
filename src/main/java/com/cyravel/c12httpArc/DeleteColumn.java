/*
 * Lists the COLUMNS rows of one item, ordered by num, and deletes a tapped row after the user
 * confirms. The item id arrives as the string extra "Item", and after each deletion the list is
 * queried again with the same filter. Both back and the toolbar navigation open
 * ReceiveMessageActivity for that item instead of finishing this activity.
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

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public class DeleteColumn extends AppCompatActivity
{
    /**
     * Id of the item whose columns are shown. onCreate sets it, and every query and the delete
     * call use it.
     */
    int itemId=0;
    private SQLiteDatabase database;
    private Cursor cursor;
    private MeterNumCursorAdapter adapter;

    /**
     * The confirmation shows the row's name. Deletion is done by itemId together with that name,
     * not by row id.
     */
    private void confirmDeleteColumn(final Context context, final View view, final int position)
    {
        AlertDialog.Builder adb=new AlertDialog.Builder(this);
        adb.setTitle(getResources().getText(R.string.delete_page));
        adb.setMessage(((TextView)view.findViewById(R.id.text_item_name)).getText().toString());

        adb.setPositiveButton(R.string.YES, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                final String name=((TextView)view.findViewById(R.id.text_item_name)).getText().toString();
                // deleteColumn returns false on failure. The list is reloaded in both cases.
                if(!ItemDatabase.getInstance(context).deleteColumn(context, itemId, name))
                    Toast.makeText(context, "Ошибка удаления страницы!", Toast.LENGTH_SHORT).show();
                else
                    Toast.makeText(getApplicationContext(), "Удалена страница "+name, Toast.LENGTH_SHORT).show();
                database = ItemDatabase.getInstance(context).getDatabase();
                // fill the ListView with content
                cursor=database.query("COLUMNS", new String[]{"_id", "name", "item", "pp_ri", "pk_ri", "tar", "num", "type", "kf", "power", "obj", "dev"}, "item" + "=?", new String[]{String.valueOf(itemId)}, null, null, "num");
                // swapCursor returns the cursor shown before, and that cursor is closed here.
                adapter.swapCursor(cursor).close();
                adapter.notifyDataSetInvalidated();
            }
        });
        adb.setNegativeButton(R.string.CANCEL, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });
        adb.show();
    }
    @Override
    public void onBackPressed()
    {
        Log.v("C12_Logs", "Return BackPressed from DeleteColumn");
        ItemDatabase.getInstance(getApplicationContext());
        // Fills AppState with this item, so its name and id can be passed on below.
        ItemDatabase.getItemById(getApplicationContext(), itemId);
        Context context = getApplicationContext();
        final Intent intent = new Intent(context, ReceiveMessageActivity.class);
        intent.putExtra("Item_name", AppState.getItemName());
        // Here Item_position carries the item id, not a list position.
        intent.putExtra("Item_position", String.valueOf(AppState.getItemId()));
        // super is not called, so this activity stays open beneath the one started here.
        startActivity(intent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delete_column);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(getResources().getText(R.string.delete_item_data));
        // The navigation arrow runs the same path as the back button.
        toolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });
        // Integer.valueOf throws NumberFormatException when the extra is missing or not a number.
        itemId = Integer.valueOf(getIntent().getStringExtra("Item"));

        ListView meters= findViewById(R.id.DeleteColumns);

        // fill the ListView with content
        try {
            ItemDatabase.getInstance(DeleteColumn.this);
            database = ItemDatabase.getDatabase();
            // The item id is bound as a parameter, so item 4 gives item=4. Rows are sorted by num.
            cursor=database.query("COLUMNS", new String [] { "_id", "name","item", "pp_ri", "pk_ri", "tar","num","type","kf","power","obj","dev"}, "item"+"=?",new String[]{String.valueOf(itemId)},null,null,"num");
            adapter = new MeterNumCursorAdapter(this, R.layout.meter_num_item, cursor, new String[]{ "num","name" }, new int[] {R.id.text_item_num,R.id.text_item_name});
            meters.setAdapter(adapter);
        }
        catch (SQLiteException se){Toast.makeText(this, se.getMessage(), Toast.LENGTH_SHORT).show();}

        meters.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> parent, View itemClicked, final int position, long id)
            {
                confirmDeleteColumn(getApplicationContext(), itemClicked, position);
            }
        });
    }

    @Override
    protected void onDestroy()
    {
        // The cursor can be null if the query in onCreate failed.
        if (cursor != null) cursor.close();
        super.onDestroy();
    }
}
