/*
 * Shows a form for one column of an item and writes the edited values back through ItemDatabase.
 * onCreate parses the column id, item id and column number from string extras, keeps the column
 * name, calls ItemDatabase.getColumn and fills the text fields and three spinners from
 * ArchiveState. The save menu action runs saveColumn, which checks required fields, parses numbers
 * with defaults for optional ones and calls ItemDatabase.updateColumn. Only when that returns true
 * is the column count taken and EditColumns started with Item and Page_Count, after which this
 * activity finishes.
 */
package com.cyravel.c12httpArc;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

public class EditColumn extends androidx.appcompat.app.AppCompatActivity {
    /**
     * columnId, itemId, columnName and columnNum come from the launching intent and identify the
     * column being edited; saveColumn passes them to updateColumn ahead of the new values.
     */
    int columnId = 0;
    int itemId = 0;
    String columnName = "";
    int columnNum = 0;
    /**
     * Taken from the Column_Position extra; in this class it appears only in the log line in
     * onCreate.
     */
    String columnPosition = "";
    /**
     * Assigned from ItemDatabase.getColumn in onCreate, while the form fields are read from
     * ArchiveState's static members.
     */
    ArchiveState columnData;
    /**
     * Returns true only when the name, column number and pp_ri fields are filled, every number
     * parses and updateColumn succeeds. Any false return has already shown a toast.
     */
    private boolean saveColumn() {

        String s	= ((TextView)findViewById(R.id.edit_page_name)).getText().toString();
        String num = "";
        if(s.length()!=0){
            num	= ((TextView)findViewById(R.id.edit_page_num)).getText().toString();
            if(num.length()!=0){
                // Integer.valueOf throws NumberFormatException on text that is not a decimal int,
                // for example "12a" or "3000000000". The same applies to every numeric field
                // below; onOptionsItemSelected shows a toast for it.
                int num_int = Integer.valueOf(num);
                String ri_ss = ((TextView)findViewById(R.id.edit_page_pp_ri)).getText().toString();
                if(ri_ss.length()!=0){
                    int ri_int = Integer.valueOf(ri_ss);
                    String rk_ss= ((TextView)findViewById(R.id.edit_page_pk_ri)).getText().toString();
                    // pk_ri, obj and dev fall back to 0 when left blank, and kf falls back to 1.
                    int rk_int = 0;
                    if(rk_ss.length()!=0){
                        rk_int = Integer.valueOf(rk_ss);
                    }
                    String kfSS = ((TextView)findViewById(R.id.edit_kf)).getText().toString();
                    int kf_int = 1;
                    if(kfSS.length()!=0){
                        kf_int = Integer.valueOf(kfSS);
                    }
                    // The three spinners are saved by selected index, the same indices onCreate
                    // selects from ArchiveState's getType, getTar and getPower.
                    Spinner pageType= (Spinner)findViewById(R.id.edit_page_type);

                    Spinner pageTar= (Spinner)findViewById(R.id.edit_page_tar);
                    Spinner pageCur= (Spinner)findViewById(R.id.edit_page_power);
                    String objSt= ((TextView)findViewById(R.id.edit_obj)).getText().toString();
                    int obj_int=0;
                    if(objSt.length()!=0){
                        obj_int = Integer.valueOf(objSt);
                    }
                    String devSt= ((TextView)findViewById(R.id.edit_dev)).getText().toString();
                    int dev_int=0;
                    if(devSt.length()!=0){
                        dev_int = Integer.valueOf(devSt);
                    }
                    ItemDatabase.getInstance(this);
                    // The identity from the intent goes first, then the edited values, in the
                    // parameter order updateColumn takes.
                    if (!ItemDatabase.updateColumn (this, columnId, itemId,
                            columnName, columnNum, s, num_int, ri_int, rk_int, pageType.getSelectedItemPosition(), kf_int,
                            pageTar.getSelectedItemPosition(), pageCur.getSelectedItemPosition(),
                            obj_int, dev_int)) {
                        Toast toast = Toast.makeText (this, "Ошибка при записи изменений в базу данных!", Toast.LENGTH_SHORT);
                        toast.show ();
                        // false keeps the form open in onOptionsItemSelected; the toast above is
                        // the only feedback.
                        return false;
                    } else
                        return true;
                }
			}
        }
        // Names the first missing required field: with a name entered and an empty number field,
        // the column-number message is chosen; with both filled, only the pp_ri field can be
        // empty.
        Toast toast = Toast.makeText(getApplicationContext(),
                (s.length()==0 ? "Вы не ввели наименование" :
                        (num.length()==0 ? "Вы не ввели номер столбца" :
                                "Вы не ввели номер измерения")),
                Toast.LENGTH_SHORT);
        toast.show();
        return false;
    }
	
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_column);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Получаем параметры столбца из интента
        Intent intent = getIntent();
        // The launcher must put these extras as decimal strings, as EditColumns does; a missing or
        // non-numeric value makes Integer.valueOf throw here.
        columnId = Integer.valueOf(intent.getStringExtra("Column_ID"));
        itemId = Integer.valueOf(intent.getStringExtra("Item"));
        columnNum = Integer.valueOf(intent.getStringExtra("Column_Num"));
        columnName = intent.getStringExtra("Column_Name");
        columnPosition = intent.getStringExtra("Column_Position");
        Log.v ("C12_Logs", "IN EDIT POSITION "+columnPosition+" in edit id="+String.valueOf(columnId));
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar ();
        actionBar.setDisplayHomeAsUpEnabled (true);
        actionBar.setTitle ("Редактирование " + columnName);
        // The toolbar's up arrow is routed to onBackPressed, which this class does not override.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed ();
            }
        });
        columnData = new ArchiveState ();
        ItemDatabase.getInstance(getApplicationContext());
        // columnData is replaced by getColumn's result, and the lines below read ArchiveState's
        // static fields and getters after this call returns.
        columnData = ItemDatabase.getColumn(getApplicationContext(), itemId, columnName, columnNum);
        Log.v ("C12_Logs", "GET COLUMN");
        ((TextView)findViewById(R.id.edit_page_num)).setText(String.valueOf(ArchiveState.num));
        ((TextView)findViewById(R.id.edit_page_name)).setText(ArchiveState.name);

        ((TextView)findViewById(R.id.edit_page_pp_ri)).setText(String.valueOf(ArchiveState.ppRi));

        ((TextView)findViewById(R.id.edit_page_pk_ri)).setText(String.valueOf(ArchiveState.pkRi));

        ((Spinner)findViewById(R.id.edit_page_type)).setSelection(ArchiveState.getType());

        ((TextView)findViewById(R.id.edit_kf)).setText(String.valueOf(ArchiveState.kf));

        ((Spinner)findViewById(R.id.edit_page_tar)).setSelection(ArchiveState.getTar());

        ((Spinner)findViewById(R.id.edit_page_power)).setSelection(ArchiveState.getPower());

        ((TextView)findViewById(R.id.edit_obj)).setText(String.valueOf(ArchiveState.obj));

        ((TextView)findViewById(R.id.edit_dev)).setText(String.valueOf(ArchiveState.dev));
        Log.v ("C12_Logs", "GET COLUMN AFTER SET EDIT VALS");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.edit_column, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_edit_column) {
            // After a successful save, EditColumns reopens with a freshly counted Page_Count and
            // this form closes. On
            // failure the form stays open and the toast has already been shown. The menu event
            // counts as handled in both cases.
            boolean saved = false;
            // Only NumberFormatException from parsing is caught; it leaves saved false, so the
            // form stays open.
            try {
                saved = saveColumn ();
            } catch (NumberFormatException e) {
                Toast.makeText (this, "Неверно задано число!", Toast.LENGTH_SHORT).show ();
            }
            if (saved) {
                ItemDatabase.getInstance (getApplicationContext ());
                // Recounted after the save so EditColumns receives the current number of columns
                // as Page_Count.
                int count = ItemDatabase.countColumns (getApplicationContext (), itemId);
                setContentView (R.layout.activity_edit_columns);
                Intent intent = new Intent (this, EditColumns.class);
                intent.putExtra ("Item", String.valueOf (itemId));
                intent.putExtra ("Page_Count", String.valueOf (count));
                startActivity (intent);
                finish ();
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
