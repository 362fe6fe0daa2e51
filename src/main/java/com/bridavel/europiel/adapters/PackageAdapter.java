/*
 * Shows EuropielPackage items in a spinner. getView draws the closed spinner from
 * adapter_spinner_item with the package's toString text in MainActivity's Roboto typeface.
 * Drop-down rows come from ArrayAdapter's default handling with simple_spinner_dropdown_item,
 * which also uses toString but not the typeface.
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
import com.bridavel.europiel.models.EuropielPackage;

import java.util.List;

public class PackageAdapter extends ArrayAdapter<EuropielPackage> {
    private MainActivity mActivity;
    private final Context context;
    private final List<EuropielPackage> items;
    private View lastViewClicked = null;

    public PackageAdapter(Context context, List<EuropielPackage> items) {
        super(context, android.R.layout.simple_spinner_dropdown_item, items);
        this.context = context;
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Throws ClassCastException unless the adapter was created with a MainActivity context.
        mActivity = (MainActivity) getContext();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View rowView;
        // A new row is inflated on every call, so each view gets its typeface and text from
        // scratch.
        rowView = inflater.inflate(R.layout.adapter_spinner_item, parent, false);
        TextView labelView = rowView.findViewById(R.id.label);
        labelView.setTypeface(mActivity.tfRoboto);
        labelView.setText(items.get(position).toString());


        return rowView;
    }


    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public EuropielPackage getItem(int position) {
        // Returns the package object itself, so callers read the selection from the list without a
        // copy.
        return items.get(position);
    }

}
