/*
 * Shows drawer menu labels as rows from adapter_drawer_item, with white text in MainActivity's
 * Roboto typeface. getView casts the adapter's context to MainActivity, so it must be created with
 * that activity.
 */
package com.bridavel.europiel.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.bridavel.europiel.R;
import com.bridavel.europiel.activities.MainActivity;

import java.util.List;

public class DrawerItemAdapter extends ArrayAdapter<String> {
    private MainActivity mActivity;
    private final Context context;
    private final List<String> items;
    private View lastViewClicked = null;

    public DrawerItemAdapter(Context context, List<String> items) {
        // ArrayAdapter's own drop-down rows also use this layout, but without the typeface and
        // color that getView sets.
        super(context, R.layout.adapter_drawer_item, items);
        this.context = context;
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Throws ClassCastException if the adapter was given any other context.
        mActivity = (MainActivity) getContext();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View rowView;
        rowView = inflater.inflate(R.layout.adapter_drawer_item, parent, false);
        TextView labelView = rowView.findViewById(R.id.label);
        // The label is the list string as is; a null entry shows as empty text.
        labelView.setText(items.get(position));
        labelView.setTypeface(mActivity.tfRoboto);
        labelView.setTextColor(Color.WHITE);

        return rowView;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public String getItem(int position) {
        return items.get(position);
    }

}
