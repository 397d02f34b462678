/*
 * Fragment that shows one column of a configuration table. newInstance packs the item and column
 * attributes into an arguments Bundle, onCreate copies them into public fields, and onCreateView
 * inflates fragment_data, showing the item name cut at its first bracket as title and the column
 * name as subtitle. The TableLayout is reachable through the public tableView field only after
 * onCreateView has run.
 */
package com.cyravel.c12httpArc;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class DataFragment extends Fragment
{

    // строковая переменная для хранения названия структуры
    public String itemName     = "";
    // строковая переменная для хранения названия столбца
    public String columnName   = "";

    // целочисленная переменная для хранения номера pp_ri
    public int ppRi    = 0;
    // целочисленная переменная для хранения номера pk_ri
    public int pkRi    = 0;
    // целочисленная переменная для хранения тарифа
    public int target    = 0;
    // целочисленная переменная для хранения номера колонки
    public int number    = 0;
    // целочисленная переменная для хранения типа колонки
    public int colType = 0;
    // целочисленная переменная для хранения коэффициента преобразования
    public int kf      = 0;
    // целочисленная переменная для хранения power
    public int power   = 0;
    // целочисленная переменная для хранения номера объекта
    public int obj     = -1;
    // целочисленная переменная для хранения номера устройства
    public int dev     = -1;

    // переменная типа View для хранения корневого представления
    public View rootView;
    // переменная типа TextView для заголовка
    public TextView titleView;
    // переменная типа TextView для подзаголовка
    public TextView subtitleView;
    // переменная типа TableLayout для таблицы
    public TableLayout tableView;

    // метод stripBracket, возвращающий часть строки до первой квадратной скобки
    private static String stripBracket(String value)
    {
        // indexOf gives -1 when there is no bracket; a null value throws NullPointerException
        // here, which happens when newInstance was given a null itemName.
        Integer bracket = value.indexOf("[");

        // Only a bracket after the first character cuts: "Meter[3]" becomes "Meter", while "[3]"
        // and "Meter" stay whole, so a title is never cut to an empty string.
        if (bracket > 0) {
            return value.substring(0, bracket);
        }
        return value;
    }

    // метод newInstance, возвращающий новый экземпляр класса DataFragment
    public static DataFragment newInstance(int item, String itemName, int colId, String colName, int pp_ri, int pk_ri, int colTar, int colNum, int colType, int colKf, int colPower, int colObj, int colDev)
    {
        // Arguments go through a Bundle so the framework can restore them when it recreates the
        // fragment; each key put here must match the key onCreate reads, e.g. pp_ri is stored as
        // colPp_ri.
        Log.d("C12_Logs", "Fragment new Instant " + colNum);
        // создание экземпляра класса DataFragment
        DataFragment fragment = new DataFragment();
        // создание набора аргументов
        Bundle args = new Bundle();
        args.putInt("item", item);          // положить значение по ключу item
        args.putString("itemName",itemName);
        args.putInt("colId", colId);
        args.putString("colName", colName);
        args.putInt("colPp_ri", pp_ri);
        args.putInt("colPk_ri", pk_ri);
        args.putInt("colTar", colTar);
        args.putInt("colNum", colNum);
        args.putInt("colType", colType);
        args.putInt("colKf", colKf);
        args.putInt("colPower", colPower);
        args.putInt("colObj", colObj);
        args.putInt("colDev", colDev);
        // вызов метода setArguments(), передача ему аргументов
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle bundle)
    {   // переопределение метода onCreate()
        super.onCreate(bundle);
        // вызов метода setHasOptionsMenu() с флагом true
        setHasOptionsMenu(true);

        // Without arguments, e.g. when built by the no-argument constructor instead of
        // newInstance, the fields keep their defaults: empty names, zeros, and -1 for obj and dev;
        // getInt yields 0 for a key that is absent.
        if (this.getArguments() != null) {
            // сохранение данных о структуре
            itemName = this.getArguments().getString("itemName");
            // сохранение данных о столбце
            columnName =  this.getArguments().getString("colName");
            // сохранение данных о pp_ri, pk_ri, тарифе, номере, типе, коэффициенте преобразования, power, номере объекта, номере устройства
            ppRi = this.getArguments().getInt("colPp_ri");
            pkRi = this.getArguments().getInt("colPk_ri");
            target = this.getArguments().getInt("colTar");
            number = this.getArguments().getInt("colNum");
            colType = this.getArguments().getInt("colType");
            kf = this.getArguments().getInt("colKf");
            power = this.getArguments().getInt("colPower");
            obj = this.getArguments().getInt("colObj");
            dev = this.getArguments().getInt("colDev");
        }
    }

    // переопределение метода onCreateView
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {   // создание представления из разметки fragment_data
        // Inflated with a null parent, so the container does not apply the root element's layout_
        // attributes; the lookups below all search this root, so it must be set first.
        rootView = inflater.inflate(R.layout.fragment_data, null);
        // инициализация titleView (заглавие)
        titleView = (TextView)rootView.findViewById(R.id.dataTitle);
        titleView.setText( stripBracket ( itemName ) );
        // инициализация subtitleView (название столбца)
        subtitleView = (TextView)rootView.findViewById(R.id.dataSubTitle);

        subtitleView.setText( columnName );

        // инициализация таблицы
        tableView = (TableLayout) rootView.findViewById(R.id.tableLayout);

        // Logs the column number received through newInstance.
        Log.d("C12_Logs", "Fragment onCreate " + number);
        // возвращение созданного представления
        return rootView;
    }

    // переопределение метода onResume
    @Override
    public void onResume()
    {
        super.onResume();
        Log.d("C12_Logs", "Fragment Resume");
    }
}
