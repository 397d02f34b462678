/*
 * Fills each list row from a cursor's num and name columns using the meter_num_item layout,
 * printing the number followed by a period, so num 3 shows as "3.". getView moves its own cursor
 * reference to the row position before reading. swapCursor updates that reference so later rows
 * come from the new cursor.
 */
package com.cyravel.c12httpArc;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class MeterNumCursorAdapter extends androidx.cursoradapter.widget.SimpleCursorAdapter {

    private Context context;
    private Cursor cursor;

    public MeterNumCursorAdapter(Context context, int layout, Cursor c,
                                              String[] from, int[] to) {
        super(context, layout, c, from, to); this.cursor = c; this.context = context;
    }

    @Override
    public View getView(final int pos, View inView, ViewGroup parent) {
        View v = inView;
        if (v == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.meter_num_item,null);
        }

        // This step is needed because getView reads the cursor directly instead of through the
        // base class binding, which would otherwise position it.
        this.cursor.moveToPosition(pos);

        int itemNum = this.cursor.getInt(this.cursor.getColumnIndex("num"));
        String itemName = this.cursor.getString(this.cursor.getColumnIndex("name"));
        TextView tv = (TextView) v.findViewById(R.id.text_item_num);
        tv.setText(String.valueOf(itemNum) + ".");

        tv = (TextView) v.findViewById(R.id.text_item_name);
        tv.setText(itemName);

        return v;
    }

    @Override
    public Cursor swapCursor(Cursor cursor) {
        Cursor oldCursor = super.swapCursor(cursor);
        this.cursor = cursor;
        return oldCursor;
    }
}
