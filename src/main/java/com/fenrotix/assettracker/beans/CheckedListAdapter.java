/*
 * Adapter that draws each ListSelector as a row. The row shows its id in a plain text view and its
 * title in a checked text view whose check mark follows the item's selection flag.
 */
package com.fenrotix.assettracker.beans;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.fenrotix.assettracker.R;

public class CheckedListAdapter extends ArrayAdapter<ListSelector> {
    private Activity _parent;
    /**
     * This is the same array given to the superclass; getView indexes it directly by position.
     */
    private ListSelector[] _data;

    public CheckedListAdapter(Activity parent, ListSelector[] data) {
        super(parent, R.layout.checkedlistview, data);
        this._parent = parent;
        this._data = data;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Inflates a fresh row on every call and does not use convertView.
        View curView = _parent.getLayoutInflater().inflate(R.layout.chekedlistlayout, parent, false);
        TextView tv = (TextView) curView.findViewById(R.id.tvFItem);
        tv.setText(_data[position].id());

        CheckedTextView chkTxtView = (CheckedTextView) curView.findViewById(R.id.checkedTextViewPr);
        chkTxtView.setText(_data[position].addInfo());

        // Both branches set the check state explicitly, so every row shows the item's current flag
        // whatever state the view had before.
        if (_data[position].isItemSel()) {
            chkTxtView.setChecked(true);
        } else {
            chkTxtView.setChecked(false);
        }

        chkTxtView.setTextColor(Color.BLACK);
        return curView;
    }

}
