/*
 * An ArrayAdapter of ListOption entries that keeps the full option array in values and the rows
 * actually shown in filteredValues. After the constructor and after every filter call, a
 * placeholder header with Value "0" and IdDependency "0" sits at index 0. getCount, getItem,
 * getView and getDropDownView all read filteredValues, so filter(idDependency) changes which rows
 * a spinner shows. getSelectedIndex maps a stored value to a shown row, and getSelectedValue maps
 * a displayed text back to its value using the full array.
 */
package com.bridavel.europiel.helpers;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

public class SpinAdapter extends ArrayAdapter<ListOption> {
    /**
     * The unfiltered options. filter rebuilds filteredValues from this array, and both lookup
     * methods search it.
     */
    private ListOption[] values;
    private Context context;
    /**
     * Rows currently shown, with the placeholder header always at index 0. Its size includes the
     * header.
     */
    public ArrayList<ListOption> filteredValues;

    public SpinAdapter(Context context, int textViewResourceId, ListOption[] objects) {
        super(context, textViewResourceId, objects);
        this.context = context;
        values = objects;

        // The array is copied into a new ArrayList because Arrays.asList returns a fixed-size
        // list. A fixed-size list would reject add(0, header), and inserting into it would also
        // write through to values.
        filteredValues = new ArrayList<ListOption>(Arrays.asList(values));
        ListOption header = new ListOption();
        header.IdDependency = "0";
        header.Value = "0";
        header.Text = "Selecciona una opci\u00f3n.";
        filteredValues.add(0,header);
    }

    @Override
    public int getCount() {
        // The count includes the header, so three options give four rows.
        return filteredValues.size();
    }

    @Override
    public ListOption getItem(int position) {
        return filteredValues.get(position);
    }

    /**
     * The index is the option's row in the shown, filtered list, header included. It returns 0
     * when only the header row is present and -1 when no shown option has this value.
     */
    public int getSelectedIndex(String value) {
        // Example: values holds A (Value "1", IdDependency "5") and B (Value "2", IdDependency
        // "7"), and filter("7") leaves [header, B]. getSelectedIndex("2") finds B at index 1 and
        // returns 1. getSelectedIndex("1") matches A, but A is not shown, so indexOf gives -1 and
        // the method returns -1.
        for (int i = 0; i < values.length; i++) {
            if (values[i].Value.equals(value)) {
                if (filteredValues.size() == 1) {
                    return 0;
                } else if (filteredValues.indexOf(values[i]) > 0) {
                    return filteredValues.indexOf(values[i]);
                }

            }
        }
        return -1;
    }

    public String getSelectedValue(String text) {
        for (int i = 0; i < values.length; i++) {
            if (values[i].Text.equals(text)) {
                // The first option in the full array whose Text matches wins, even if the filter
                // hides it. The header is not in values, so its text returns null.
                return values[i].Value;
            }
        }
        return null;
    }

    /**
     * An empty string or "0" shows every option. Any other id keeps only options whose
     * IdDependency equals it. idDependency must not be null, because equals is called on it.
     */
    public void filter(String idDependency) {
        filteredValues.clear();
        if(idDependency.equals("") || idDependency.equals("0")) {
            filteredValues.addAll(Arrays.asList(values));
        }else {
            for (ListOption listItem : values) {
                if (listItem.IdDependency.equals(idDependency)) {
                    filteredValues.add(listItem);
                }
            }
        }

        // A new header is inserted on every filter call, so index 0 is always the placeholder
        // whatever the filter kept.
        ListOption header = new ListOption();
        header.IdDependency = "0";
        header.Value = "0";
        header.Text = "Selecciona una opci\u00f3n";
        filteredValues.add(0,header);

        // Notifies the spinner so it re-reads getCount and redraws with the new rows.
        this.notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The cast requires the layout given as textViewResourceId to be a bare TextView.
        TextView label = (TextView) super.getView(position, convertView, parent);

        // The header entry is shown greyed out as a placeholder
        if (position == 0 && filteredValues.size() != 1) {
            // The placeholder is grey only when real options follow it. When the header is the
            // only row, it is drawn black like an option.
            label.setTextColor(Color.GRAY);
        } else {
            label.setTextColor(Color.BLACK);
        }

        ListOption listItem = filteredValues.get(position);
        label.setText(listItem.Text);
        // setTextSize with a plain float uses scaled pixels, so this is 18sp.
        label.setTextSize(18);
        return label;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        // In the open dropdown every row, header included, is drawn black.
        TextView label = (TextView) super.getDropDownView(position, convertView, parent);
        label.setTextColor(Color.BLACK);
        ListOption listItem = filteredValues.get(position);
        label.setText(listItem.Text);
        return label;
    }

    @Override
    public long getItemId(int position)
    {
        // The id is the row position, so the same option can get a different id after filter.
        return position;
    }
}
