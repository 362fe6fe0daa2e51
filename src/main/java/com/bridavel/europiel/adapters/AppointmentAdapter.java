/*
 * Lists schedule options as text rows and adds one extra final row that offers a search in another
 * branch. getCount reports one more row than the list holds. getView shows the fixed label for
 * that index, and getItem returns a placeholder Schedule for it with goToOtherBranch set.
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
import com.bridavel.europiel.models.Schedule;

import java.util.ArrayList;

public class AppointmentAdapter extends ArrayAdapter<Schedule> {

    private MainActivity mActivity;
    private View lastViewClicked = null;
    private final Context context;
    private final ArrayList<Schedule> items;

    public AppointmentAdapter(Context context, ArrayList<Schedule> array) {
        super(context, R.layout.adapter_appointment, array);
        this.context = context;
        this.items = array;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The cast requires the adapter's context to be a MainActivity; any other context throws
        // ClassCastException.
        mActivity = (MainActivity)getContext();

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.adapter_appointment, parent,
                false);
        TextView textView = rowView.findViewById(R.id.label);

        // Only the extra index reported by getCount reaches this branch.
        if(position == items.size()){
            textView.setText("Buscar en otra sucursal");
        } else {
            Schedule scheduleItem = items.get(position);

            String stringOut = scheduleItem.toString();
            StringBuilder sb = new StringBuilder();
            // Capitalises the first character and lowercases the rest, so "MONDAY 10AM" becomes
            // "Monday 10am". It expects toString to return a non-empty string.
            stringOut = sb.append(stringOut.charAt(0)).toString().toUpperCase() + stringOut.substring(1).toLowerCase();

            textView.setText(stringOut);
        }

        return rowView;
    }

    @Override
    public int getCount() {
        // The +1 is the extra "other branch" row, so an empty list still shows one row.
        return items.size() + 1;
    }

    @Override
    public Schedule getItem(int position) {
        Schedule item;
        // For the extra row, a fresh Schedule is built with goToOtherBranch true and an empty
        // startDate, rather than reading past the end of the list.
        if (position >= items.size()) {
            item = new Schedule();
            item.goToOtherBranch = true;
            item.startDate = "";
        } else {
            item = items.get(position);
        }
        return item;
    }
}
