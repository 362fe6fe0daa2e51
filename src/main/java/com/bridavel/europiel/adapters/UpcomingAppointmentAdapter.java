/*
 * Draws each appointment as an adapter_upcoming_appointment row showing its start day and time,
 * its areas, its branch with the duration, and the customer name, most of it in upper case.
 * getView inflates a new row on every call rather than reusing convertView. The list is held by
 * reference, so the count and the items follow the caller's list.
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
import com.bridavel.europiel.models.Appointment;

import java.util.List;

public class UpcomingAppointmentAdapter extends ArrayAdapter<Appointment> {

    private final Context context;
    private final List<Appointment> items;
    private MainActivity mActivity;

    private View lastViewClicked = null;

    public UpcomingAppointmentAdapter(Context context, List<Appointment> items) {
        super(context, R.layout.adapter_upcoming_appointment, items);
        this.context = context;
        this.items = items;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // The context must be a MainActivity, whose Roboto typeface is set on each text view.
        mActivity = (MainActivity) getContext();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View projectView = inflater.inflate(R.layout.adapter_upcoming_appointment, parent, false);

        TextView textAppointmentDate = projectView.findViewById(R.id.textAppointmentDate);
        TextView textAreas = projectView.findViewById(R.id.textAreas);
        TextView textBranch = projectView.findViewById(R.id.textBranch);
        TextView tvName = projectView.findViewById(R.id.tvName);

        Appointment app = items.get(position);

        String appointmentDate = "";
        // Joins day and time with the Spanish " a las ", and the result is upper-cased below.
        appointmentDate = app.getAppointmentStartDay() + " a las " + app.getAppointmentStartTime();

        textAppointmentDate.setTypeface(mActivity.tfRoboto);
        textAppointmentDate.setText(appointmentDate.toUpperCase());

        textAreas.setTypeface(mActivity.tfRoboto);
        textAreas.setText(app.areas);

        textBranch.setTypeface(mActivity.tfRoboto);
        // Example: a branch "north" with a 30-minute duration shows "NORTH - (30 MINS.)".
        textBranch.setText(app.branch.toUpperCase() +" - (" + app.getAppointmentDuration() + " MINS.)");

        tvName.setTypeface(mActivity.tfRoboto);
        // Branch and customer name must not be null, since both are upper-cased.
        tvName.setText(app.customerName.toUpperCase());

        return projectView;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Appointment getItem(int position) {
        return items.get(position);
    }
}
