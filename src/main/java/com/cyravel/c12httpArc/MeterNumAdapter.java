/*
 * Cursor list adapter that draws each row itself: getView moves its own cursor reference to the
 * row, reads _id, name and type, and shows the number with a trailing dot next to the name, bold
 * when type is 0. Because getView is replaced, the from/to column binding handed to the superclass
 * plays no part in drawing rows.
 */
package com.cyravel.c12httpArc;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class MeterNumAdapter extends androidx.cursoradapter.widget.SimpleCursorAdapter {

    private Cursor cursor;
    private Context context;

    public MeterNumAdapter(
            Context context,
            int layout, Cursor cursor,
            String[] from,
            int[] to) {
        super(context, layout, cursor, from, to);

        this.cursor = cursor;
        this.context = context;
    }

    @Override
    public Cursor swapCursor(Cursor cursor) {
        Cursor oldCursor = super.swapCursor(cursor);
        // Keeps the private cursor in step with the adapter's, so getView never reads a
        // swapped-out cursor; changeCursor also passes through here.
        this.cursor = cursor;
        return oldCursor;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Log.d("C12_Logs", "POS=" + String.valueOf(position));
        // A recycled row is reused as is, and both text views are set below, so no stale text
        // remains.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // если нет, используем LayoutInflater для создания из xml-файла meter_num_item.xml
            convertView = inflater.inflate(R.layout.meter_num_item, null);
        }

        // Row data comes from the cursor positioned here, e.g. _id 7 with type 0 shows "7." and
        // the name in bold, while any other type shows the name in normal weight.
        cursor.moveToPosition(position);

        // извлечение данных из БД, используя ключи "_id", "name" и "type"
        int number = cursor.getInt(cursor.getColumnIndex("_id"));
        String item_name = cursor.getString(cursor.getColumnIndex("name"));
        int item_type = cursor.getInt(cursor.getColumnIndex("type"));

        // установка данных
        TextView tv = (TextView) convertView.findViewById(R.id.text_item_num);
        tv.setText(String.valueOf(number)+ ".");

        tv = (TextView) convertView.findViewById(R.id.text_item_name);
        tv.setTypeface(null, item_type == 0 ? Typeface.BOLD : Typeface.NORMAL);
        tv.setText(item_name);

        return convertView;
    }
}
