/*
 * Shows the ITEMS table as a browsable list and sends menu actions to other screens. In list mode
 * it shows the children of parentId, sorted by type and then _id; otherwise it shows every row
 * whose type is above zero, in _id order. Tapping a row either opens ReceiveMessageActivity or,
 * for a zero-type row, makes that row the new parent; back and Up walk upward by looking the
 * parent up by name. The static parentId, parentName and listMode hold navigation state, and
 * ItemDatabase.getItemByName and getItemById return their results through static AppState fields,
 * so each lookup has to run before the AppState reads that follow it.
 */
package com.cyravel.c12httpArc;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public class CreateMessageActivity extends AppCompatActivity {

    /**
     * Id of the directory whose children are listed, where 0 means the top level. It is static, so
     * it belongs to the class and not to one activity instance.
     */
    public static Integer  parentId=0;
    /**
     * Name of the current directory, used for the title and by onBackPressed to find that
     * directory again. It is empty at the top level.
     */
    public static String   parentName="";
    /**
     * True shows the tree one level at a time. False shows one flat list of every row with type
     * above zero and ignores parentId.
     */
    public static Boolean  listMode=true;

    private SQLiteDatabase database;
    /**
     * The cursor the adapter currently holds. reloadItems replaces it and closes the old one, and
     * onDestroy closes the last one.
     */
    private Cursor cursor;
    private MeterNameCursorAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_message);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar();

        // getInstance is called first on every path that then uses the static ItemDatabase
        // members.
        ItemDatabase.getInstance(CreateMessageActivity.this);
        ItemDatabase.pushConfig(CreateMessageActivity.this);
        ListView listView = findViewById(R.id.listMeters);

        updateTitle();
        Intent intent = getIntent();
        String message = intent.getStringExtra("Item_parameter");
        if (message!=null)
        {
            if (message.equals("Новая конфигурация"))
            {
            }
        }

        try {
            ItemDatabase.getInstance(CreateMessageActivity.this);
            database = ItemDatabase.getDatabase();
            // Both queries return the same six columns, so one row layout fits either mode. The
            // where clause is built from the Integer parentId, so parentId 5 gives parent=5.
            if (listMode)
                cursor = database.query("ITEMS", new String [] { "_id", "name","subname", "img", "type","parent"}, "parent"+"="+ parentId.toString(),null,null,null,"type" +","+"_id");
            else
                cursor = database.query("ITEMS", new String [] { "_id", "name","subname", "img", "type","parent"}, "type"+">0",null,null,null,"_id");

            // Binds the name and subname columns to the two text views of each row.
            adapter = new MeterNameCursorAdapter(this, R.layout.meter_name_subname_item, cursor, new String[]{ "name", "subname" }, new int[] {R.id.text_item_name,R.id.text_item_subname});
            listView.setAdapter(adapter);
        }
        catch (SQLiteException se){Toast.makeText(this, se.getMessage(), Toast.LENGTH_SHORT).show();}
        // A tap finds its item through the text shown in text_item_common_name, not through the
        // cursor row.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> parent, View itemClicked, final int position, long id)
            {
                final Intent intent = new Intent(getApplicationContext(), ReceiveMessageActivity.class);
                final TextView itemServer =  itemClicked.findViewById(R.id.text_item_common_name);
                final String url = (String) itemServer.getText();
                // This lookup fills the static AppState fields that the branch below reads.
                ItemDatabase.getItemByName(getApplicationContext(), url);

                // A non-zero itemType opens the item. A zero itemType treats it as a directory
                // and steps into it.
                if (AppState.itemType>0)
                {
                    // Item_position carries the list position as a string, so position 3 becomes
                    // "3".
                    intent.putExtra("Item_name", itemServer.getText());
                    intent.putExtra("Item_position", String.valueOf(position));
                    startActivity(intent);
                }
                else //go into directory
                {
                    // Up is enabled because the list is now below the top level.
                    ActionBar actionBar = getSupportActionBar();
                    actionBar.setDisplayHomeAsUpEnabled(true);
                    parentId=AppState.itemId;
                    parentName = AppState.itemName;
                    Log.d("C12_Logs", "Entry to directory " + url + " Parent=" + parentId);
                    // Re-queries with the new parentId and updates the title to the directory
                    // name.
                    reloadItems();
                }
            }

        });
    } // end onCreate
    /**
     * Runs the query again for the current listMode and parentId and gives the new cursor to the
     * adapter. The adapter created in onCreate must already exist. swapCursor returns the cursor
     * shown before, and that cursor is closed here.
     */
    public void reloadItems()
    {
        ItemDatabase.getInstance(getApplicationContext());
        database = ItemDatabase.getDatabase();
        if (listMode)
            cursor=database.query("ITEMS", new String [] { "_id", "name","subname", "img", "type","parent"}, "parent"+"="+parentId.toString(),null,null,null,"type" +","+"_id");
        else
            cursor=database.query("ITEMS", new String [] { "_id", "name","subname", "img", "type","parent"}, "type"+">0",null,null,null,"_id");

        adapter.swapCursor(cursor).close();
        // Makes the ListView redraw its rows from the new cursor.
        adapter.notifyDataSetInvalidated();
        updateTitle();
        Log.d("C12_Logs", "Change mParent=" + parentId);
    }

    // cuts the name before the first '[', if any
    private static String stripBracketSuffix(String name)
    {
        // For example, "Meter [12]" gives "Meter ". A '[' at index 0 returns 0 and a missing one
        // returns -1, and in both cases the name comes back unchanged.
        Integer bracket = name.indexOf("[");
        return bracket > 0 ? name.substring(0, bracket) : name;
    }

    /**
     * Inside a directory, the title is its name with the bracket suffix removed and Up is shown.
     * At the top level, the title names the connection from ArchiveClient.getC12Name(), or
     * app_name when that name is empty. This method never hides Up.
     */
    public void updateTitle()
    {
        ActionBar actionBar = getSupportActionBar();
        if (parentId>0)
        {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(stripBracketSuffix(parentName));
            Log.d("C12_Logs", "Create mParent=" + parentId);

        }
        else
        {
            String con = ArchiveClient.getC12Name();
            if (con.length()>0)
                actionBar.setTitle("УСПД \""+con+"\" ");
            else
                actionBar.setTitle(R.string.app_name);
        }
    }
    /**
     * Moves one directory level up instead of leaving the screen. super is never called, so back
     * never closes this activity.
     */
    @Override
    public void onBackPressed()
    {
        ActionBar actionBar = getSupportActionBar();

        Log.d("C12_Logs", "BackPressed="+parentId+ " NameParent="+parentName);
        // At the top level parentName is empty, so this block is skipped and the list is only
        // reloaded.
        if(parentName.length()>0)
        {
            // The current parent is looked up by name. Its itemParent value is used as the id of its
            // own parent.
            ItemDatabase.getItemByName(getApplicationContext(), parentName);
            // Only a zero-type row is a directory. Any other type means the stored name does not
            // resolve to a directory, and navigation is reset.
            if (AppState.itemType==0)
            {
                actionBar.setTitle(AppState.itemName);
                parentId = AppState.itemParent;
                Log.d("C12_Logs", "BackPressed New mParent=" + parentId);
                // For example, in directory 7 whose parent is 3, parentId becomes 3, and row 3's
                // name becomes parentName and the title.
                if (parentId!=0)
                {
                    ItemDatabase.getItemById(getApplicationContext(), parentId);
                    parentName = AppState.itemName;
                    Log.d("C12_Logs", "BackPressed getId=" + AppState.itemId + " mParent=" + parentId);
                    actionBar.setTitle(parentName);
                }
            } else
            {
                Toast.makeText(this, R.string.dir_struct_error, Toast.LENGTH_SHORT).show();
                // go back to the top directory
                parentId=0;
                parentName="";
            }
        }
        // Once the top level is reached, by walking up or by the reset above, the name is cleared
        // and Up is hidden.
        if (parentId==0)
        {
            parentName="";
            actionBar.setDisplayHomeAsUpEnabled(false);
        }
        Log.d("C12_Logs", "BackPressed After="+parentId+ " NameParent="+parentName);

        // Reloads the list for the new level and sets the title again.
        reloadItems();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Asks for an access string and starts the intent only when the entry matches. A match is
     * stored in ItemDatabase status, so the checks in onOptionsItemSelected skip this dialog until
     * action_erase_password clears it.
     */
    private void askPasswordThen(Intent intent)
    {
        LayoutInflater layoutInflater = LayoutInflater.from(getApplicationContext());
        View promptView = layoutInflater.inflate(R.layout.dialog_pass, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(CreateMessageActivity.this);
        alertDialogBuilder.setView(promptView);

        final EditText passEdt = promptView.findViewById(R.id.UserPass);
        // setup a dialog window
        alertDialogBuilder.setTitle(R.string.access_check_title);
        alertDialogBuilder.setPositiveButton(R.string.YES, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                // The expected entry is the ArchiveClient password reversed, followed by the
                // control port plus one. For example, "abc" with port 80 gives "cba81".
                String pass = (new StringBuffer(ArchiveClient.getPassword()).reverse()).toString() + (ArchiveClient.getControlPort() + 1);

                if (pass.equals(passEdt.getText().toString()))
                {
                    ItemDatabase.getInstance(getApplicationContext()).status=passEdt.getText().toString();
                    startActivity(intent);
                }
                else
                    Toast.makeText(getApplicationContext(), R.string.access_error, Toast.LENGTH_SHORT).show();
                // The dialog closes after both a match and a mismatch.
                dialog.dismiss();
            }
        });
        alertDialogBuilder.setNegativeButton(R.string.CANCEL, new DialogInterface.OnClickListener()
        {
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });

        // create an alert dialog
        AlertDialog alert = alertDialogBuilder.create();
        alert.show();

    }

    /**
     * Opens a date picker preset to the date stored in ItemDatabase and stores the date the user
     * picks.
     */
    public void onClickDone(View view)
    {
        DatePickerDialog.OnDateSetListener myCallBack = new DatePickerDialog.OnDateSetListener()
        {
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth)
            {
                String sel_year, sel_month, sel_day;
                ItemDatabase.getInstance(getApplicationContext());
                // DatePicker months run 0 to 11, while ItemDatabase stores 1 to 12, so 1 is added
                // here.
                ItemDatabase.setDate(year, monthOfYear + 1, dayOfMonth);

                sel_day = String.valueOf(ItemDatabase.getInstance(getApplicationContext()).getSelectedDay());
                // Day and month are padded to two digits, so day 5 and month 3 become 05 and 03.
                if (sel_day.length() < 2) sel_day = "0" + sel_day;
                sel_month = String.valueOf(ItemDatabase.getInstance(getApplicationContext()).getSelectedMonth());
                if (sel_month.length() < 2) sel_month = "0" + sel_month;
                sel_year = String.valueOf(ItemDatabase.getInstance(getApplicationContext()).getSelectedYear());
                Toast.makeText(getApplicationContext(), "Выбрана дата: " + sel_day + "." + sel_month + "." + sel_year, Toast.LENGTH_SHORT).show();
            }
        };

        // The stored month is reduced by 1 to fit the picker's 0-based months.
        DatePickerDialog alertDialog = new DatePickerDialog(this, myCallBack, ItemDatabase.getInstance(getApplicationContext()).getSelectedYear(), ItemDatabase.getInstance(getApplicationContext()).getSelectedMonth() - 1, ItemDatabase.getInstance(getApplicationContext()).getSelectedDay());

        alertDialog.show();
    }

    /**
     * Handles the toolbar menu. Create, edit, delete and saving forms to the device open their
     * screens directly when access was already granted, and otherwise go through askPasswordThen.
     */
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle item selection
        int id = item.getItemId();
        final Intent intent;

        // Built the same way as in askPasswordThen. A stored status equal to it means access was
        // granted earlier.
        String pass = (new StringBuffer(ArchiveClient.getPassword()).reverse()).toString() + (ArchiveClient.getControlPort() + 1);

        switch (id)
        {
            // Up uses the same one-level-up step as the back button.
            case android.R.id.home:
            {
                onBackPressed();
                return true;
            }
            case R.id.action_create_table:
            {
                intent = new Intent(this, NewMeter.class);
                // NewMeter receives the current directory id as a string under the key "0".
                intent.putExtra("0", String.valueOf(parentId));
                if (ItemDatabase.getInstance(getApplicationContext()).status.equals(pass))
                    startActivity(intent);
                else askPasswordThen(intent);
                return true;
            }
            case R.id.action_edit_table:
            {
                intent = new Intent(this, EditItem.class);
                if (ItemDatabase.getInstance(getApplicationContext()).status.equals(pass))
                    startActivity(intent);
                else askPasswordThen(intent);
                return true;
            }
            case R.id.action_delete_table:
            {
                intent = new Intent(this, DeleteItem.class);
                if (ItemDatabase.getInstance(getApplicationContext()).status.equals(pass))
                    startActivity(intent);
                else askPasswordThen(intent);
                return true;
            }
            case R.id.action_erase_password:
            {
                // Clearing status makes the next protected action ask for the access string again.
                ItemDatabase.getInstance(getApplicationContext()).status="";
                Toast.makeText(getApplicationContext(), R.string.password_erased, Toast.LENGTH_SHORT).show();
                return true;
            }
            // YES picks tree mode and NO picks flat mode. Both reset to the top level before
            // reloading.
            case R.id.action_listview_mode:
            {
                AlertDialog.Builder bld = new AlertDialog.Builder(this);
                bld.setMessage(R.string.listview_mode_ask);
                bld.setTitle(R.string.listview_mode);
                bld.setPositiveButton(R.string.YES, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                        parentId=0;
                        parentName="";
                        listMode=true;
                        reloadItems();
                    }
                });
                bld.setNegativeButton(R.string.NO, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                        parentId=0;
                        parentName="";
                        listMode=false;
                        reloadItems();
                    }
                });
                bld.show();
                return true;
            }

            case R.id.action_config_main:
            {
                intent = new Intent(this, MainConfig.class);
                startActivity(intent);
                return true;
            }
            // Passes an empty name and position -101 instead of a real item.
            case R.id.action_read_forms_config:
            {
                intent = new Intent(this, ReceiveMessageActivity.class);
                intent.putExtra("Item_name", "");
                intent.putExtra("Item_position", String.valueOf(-101));

                AlertDialog.Builder build = new AlertDialog.Builder(this);
                build.setMessage("Синхронизировать формы с УСПД?");
                build.setTitle(R.string.forms_config);
                build.setPositiveButton(R.string.YES, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                        // Navigation is reset and the list reloaded before leaving, so the title
                        // and the list show the top level.
                        parentId=0;
                        parentName="";
                        reloadItems();
                        startActivity(intent);
                    }
                });
                build.setNegativeButton(R.string.CANCEL, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                });
                build.show();
                return true;
            }
            // Passes position -102 with an empty name. After confirmation, this action still needs
            // access.
            case R.id.action_save_forms_config:
            {
                intent = new Intent(this, ReceiveMessageActivity.class);
                intent.putExtra("Item_name", "");
                intent.putExtra("Item_position", String.valueOf(-102));
                AlertDialog.Builder build = new AlertDialog.Builder(this);
                build.setMessage(R.string.mes_save_forms);
                build.setTitle(R.string.forms_config);
                build.setPositiveButton(R.string.YES, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                        parentId=0;
                        parentName="";
                        reloadItems();
                        // pass is captured from the enclosing method, so it is the value computed
                        // when the menu item was chosen.
                        if (ItemDatabase.getInstance(getApplicationContext()).status.equals(pass))
                            startActivity(intent);
                        else askPasswordThen(intent);
                    }
                });
                build.setNegativeButton(R.string.CANCEL, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                });
                build.show();
                return true;
            }
            // Backs up the items on the device after confirmation, with no access check.
            case R.id.action_local_save_forms_config:
            {
                AlertDialog.Builder bld = new AlertDialog.Builder(this);
                bld.setMessage("Сохранить настройки форм\nв телефоне?");
                bld.setTitle(R.string.forms_config);
                bld.setPositiveButton(R.string.YES, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        parentId=0;
                        parentName="";
                        // The backup runs before the reload, with navigation already reset to the
                        // top level.
                        ItemDatabase.backupItems();
                        Toast.makeText(getApplicationContext(), "Вы сохранили настройки форм", Toast.LENGTH_SHORT).show();
                        reloadItems();
                        dialog.dismiss();
                    }
                });
                bld.setNegativeButton(R.string.CANCEL, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                });
                bld.show();

                return true;
            }
            case R.id.action_local_read_forms_config:
            {
                AlertDialog.Builder bld = new AlertDialog.Builder(this);
                bld.setMessage("Восстановить настройки форм?");
                bld.setTitle(R.string.forms_config);
                bld.setPositiveButton(R.string.YES, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        parentId=0;
                        parentName="";
                        // The restore runs before reloadItems, so the list shows the restored rows
                        // from the top level.
                        ItemDatabase.restorePrevious(getApplicationContext());
                        reloadItems();
                        dialog.dismiss();
                    }
                });
                bld.setNegativeButton(R.string.CANCEL, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                });
                bld.show();
                return true;
            }
        }
        // Ids not handled above go to the default handling.
        return super.onOptionsItemSelected(item);
    }
    /**
     * Sets the title again and pushes the config, so the title reflects any change to parentId or
     * the connection name made while the screen was hidden.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        updateTitle();
        ItemDatabase.getInstance(CreateMessageActivity.this);
        ItemDatabase.pushConfig(CreateMessageActivity.this);
    }
    @Override
    protected void onDestroy()
    {
        // Releases the last cursor handed to the adapter.
        cursor.close();
        super.onDestroy();
    }
}
