/*
 * Adds a column to the item whose id arrives as the "Item" extra. addColumn reads the form, asks
 * ItemDatabase for the next column number, fills optional numbers with defaults and stores the
 * column with insertColumn. The menu handler wraps this call to turn a bad number into a toast. On
 * success it opens EditColumns with the item id and the new column count.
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

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

public class NewColumn extends AppCompatActivity {
    /**
     * Parent item id, read from the "Item" extra in onCreate and used for the column number, the
     * insert and the count that follows.
     */
    int itemId=0;
/** Добавление новой колонки **/
    private boolean addColumn() {
/** Имя новой колонки **/
        String pageName =((TextView) findViewById(R.id.edit_page_name)).getText().toString();
        Toast toast;
        if(pageName.length()==0){
            toast=Toast.makeText(getApplicationContext(),"Вы не ввели наименование",Toast.LENGTH_SHORT);
            toast.show();
            return false;
        }
/** Получить новый номер стобца **/
        ItemDatabase.getInstance(getApplicationContext());
        // The column number is not entered by the user; a negative answer from getNextColumnNumber
        // stops the insert with a toast.
        Integer pageNumber=ItemDatabase.getNextColumnNumber(getApplicationContext(), itemId);
        if(pageNumber<0){
            toast=Toast.makeText(getApplicationContext(),"Номер столбца не может быть отрицательным",Toast.LENGTH_SHORT);
            toast.show();
            return false;
        }
/** Номер ссылки на условно постоянные данные **/
        String strPpRi =((TextView) findViewById(R.id.edit_page_pp_ri)).getText().toString();
        if(strPpRi.length()==0){
            toast=Toast.makeText(getApplicationContext(),"Вы не ввели номер измерения",Toast.LENGTH_SHORT);
            toast.show();
            return false;
        }
        // Integer.valueOf throws NumberFormatException on text such as "1a"; that exception is not
        // caught here but in onOptionsItemSelected. A value of 0 is refused.
        Integer ppRi= Integer.valueOf(strPpRi);
        if(ppRi==0){
            toast=Toast.makeText(getApplicationContext(),"Номер измерения должен быть больше нуля",Toast.LENGTH_SHORT);
            toast.show();
            return false;
        }
/** Номер ссылки на ежедневные данные **/
        int dailyId=0;
        // Optional fields get defaults when empty: daily id 0, coefficient 1, meter object and
        // device 0. A non-empty field must parse, or the same exception ends the call.
        String strPkRi= ((TextView) findViewById(R.id.edit_page_pk_ri)).getText().toString();
        if(strPkRi.length()!=0) {
            dailyId = Integer.valueOf(strPkRi);
        }
/** коэффициент формирования данных **/
        int data_kf=1;
        String strKf= ((TextView) findViewById(R.id.edit_kf)).getText().toString();
        if(strKf.length()!=0) {
            data_kf = Integer.valueOf(strKf);
        }
/** Получить тип параметра и индекс тарифа **/
        int type=((Spinner)findViewById(R.id.edit_page_type)).getSelectedItemPosition();
        // These spinner indexes, like the type index above, are stored directly, so the entry
        // order of each spinner defines the stored values.
        int tar=((Spinner)findViewById(R.id.edit_page_tar)).getSelectedItemPosition();
        int power=((Spinner)findViewById(R.id.edit_page_power)).getSelectedItemPosition();

        Log.d("C12_Logs", "onNewColumn: " + itemId + " " + pageName + " " + pageNumber + " " + ppRi + " " + dailyId + " " + type + " " + data_kf);

        int meter_obj=0;
        String strMeterObj = ((TextView) findViewById(R.id.edit_obj)).getText().toString();
        if(strMeterObj.length() != 0){
            meter_obj = Integer.valueOf(strMeterObj);
        }
        int meter_dev=0;
        String strMeterDev = ((TextView) findViewById(R.id.edit_dev)).getText().toString();
        if(strMeterDev.length() != 0){
            meter_dev = Integer.valueOf(strMeterDev);
        }

/** Запись данных в БД**/
        ItemDatabase.getInstance(this);
        // insertColumn takes measurement, daily id, column number, tariff, type, coefficient,
        // power, object and device in that order, which differs from the order the form is read;
        // new arguments must follow that signature.
        boolean result= ItemDatabase.insertColumn(this,itemId,pageName,ppRi,dailyId,pageNumber,tar,type,data_kf,power,meter_obj,meter_dev);
        if(result)
            return true;
        toast=Toast.makeText(this,"Ошибка добавления колонки в базу данных!",Toast.LENGTH_SHORT);
        toast.show();
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_column);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar ab=getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setTitle(getResources().getText(R.string.new_page_data));
/** Обработка нажатия Up **/
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewColumn.this.onBackPressed();
            }
        });
        Intent intent = getIntent();
        // Integer.valueOf throws if the extra is absent or not a decimal number; itemId keeps the
        // value for every later call from this screen.
        itemId = Integer.valueOf(intent.getStringExtra("Item"));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.new_column, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
/** Добавить новую колонку **/
            case R.id.action_add_new_column:
                boolean added = false;
                // A NumberFormatException from any numeric field in addColumn lands here and
                // leaves added false, so the screen stays open.
                try {
                    added = addColumn();
                } catch (NumberFormatException e) {
                    Toast.makeText(this, "Неверно задано число!", Toast.LENGTH_SHORT).show();
                }
                if(added) {
                    ItemDatabase.getInstance(getApplicationContext());
                    // The count is taken after the insert, so it already includes the new column,
                    // and it is passed as a string together with the item id.
                    int pageCount = ItemDatabase.countColumns(getApplicationContext(),itemId);
                    setContentView(R.layout.activity_edit_columns);
                    Intent intent = new Intent(this,EditColumns.class);
                    intent.putExtra("Item", String.valueOf(itemId));
                    intent.putExtra("Page_Count", String.valueOf(pageCount));
                    startActivity(intent);
                    finish();
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
