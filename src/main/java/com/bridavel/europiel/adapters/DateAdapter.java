/*
 * Lists EuropielDate items as rows from adapter_drawer_item, each showing the item's toString text
 * in MainActivity's Roboto typeface. getView casts the adapter's context to MainActivity, so the
 * adapter works only when built with that activity as its context.
 */
package com.bridavel.europiel.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.bridavel.europiel.R;
import com.bridavel.europiel.activities.MainActivity;
import com.bridavel.europiel.models.EuropielDate;

import java.util.List;

public class DateAdapter extends ArrayAdapter<EuropielDate> {
    private MainActivity mActivity;
    private final Context context;
    private final List<EuropielDate> items;

    public DateAdapter(Context context, List<EuropielDate> items) {
        // getView inflates its own layout, so this resource is used only by ArrayAdapter's default
        // views, such as drop-down rows, which show toString text without the typeface.
        super(context, android.R.layout.simple_spinner_dropdown_item, items);
        this.context = context;
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Throws ClassCastException if the context is any other kind of Context.
        mActivity = (MainActivity) getContext();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View rowView;
        rowView = inflater.inflate(R.layout.adapter_drawer_item, parent, false);
        TextView labelView = rowView.findViewById(R.id.label);
        labelView.setTypeface(mActivity.tfRoboto);
        // Text comes from each item's toString.
        labelView.setText(items.get(position).toString());

        return rowView;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public EuropielDate getItem(int position) {
        return items.get(position);
    }

}
