/*
 * Fills each list row from a cursor's name, subname and type columns, using the
 * meter_name_subname_item layout. getView moves its own cursor reference to the requested
 * position. It shows name and subname cut at their first "[", shows the full name in a third view,
 * and sets the name in bold when type is 0. swapCursor keeps that reference in step with the
 * cursor held by the base adapter.
 */
package com.cyravel.c12httpArc;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class MeterNameCursorAdapter extends androidx.cursoradapter.widget.SimpleCursorAdapter {

    private Context context;
    private Cursor cursor;

    public MeterNameCursorAdapter(Context context, int layout, Cursor c,
                                             String[] from, int[] to) {
        super(context, layout, c, from, to); this.cursor = c; this.context = context;
    }

    @Override
    public View getView(final int pos, View inView, ViewGroup parent) {
        View v = inView;
        if (v == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = inflater.inflate(R.layout.meter_name_subname_item,null);
        }
        // getView replaces the base class binding, so the cursor has to be moved here before any
        // column is read.
        this.cursor.moveToPosition(pos);

        String commonName = this.cursor.getString(this.cursor.getColumnIndex("name"));
        // Only a "[" after index 0 trims. "Pump 2[17]" gives "Pump 2", while a name with no "[",
        // or one that starts with it, is shown whole.
        Integer start = commonName.indexOf("[");
        String itemName = commonName;
        if (start > 0) {
            itemName = commonName.substring(0, start);
        }

        String subName = this.cursor.getString(this.cursor.getColumnIndex("subname"));

        start = subName.indexOf("[");
        if (start > 0) {
            subName = subName.substring(0, start);
        }

        Integer type = this.cursor.getInt(this.cursor.getColumnIndex("type"));
        TextView tv = (TextView) v.findViewById(R.id.text_item_name);
        // Both branches set the typeface because a reused view keeps the style of the row it
        // showed before.
        if (type == 0) {
            tv.setTypeface(null, Typeface.BOLD);
        } else {
            tv.setTypeface(null, Typeface.NORMAL);
        }

        tv.setText(itemName);

        tv = (TextView) v.findViewById(R.id.text_item_subname);
        tv.setText(subName);

        tv = (TextView) v.findViewById(R.id.text_item_common_name);
        tv.setText(commonName);
        return v;
    }

    @Override
    public Cursor swapCursor(Cursor cursor) {
        Cursor oldCursor = super.swapCursor(cursor);
        this.cursor = cursor;
        return oldCursor;
    }
}
