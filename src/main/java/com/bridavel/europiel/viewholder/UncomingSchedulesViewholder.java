/*
 * Binds one appointment into a summary card. It shows the weekday, day of month and month, areas,
 * branch, time range and patient name, plus an icon when the appointment is in the waiting list. A
 * tap opens the reserved-appointment screen for that appointment.
 */
package com.bridavel.europiel.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bridavel.europiel.R;
import com.bridavel.europiel.activities.MainActivity;
import com.bridavel.europiel.fragments.AppointmentReservedFragment;
import com.bridavel.europiel.models.Appointment;
import com.bridavel.europiel.utils.Utils;

public class UncomingSchedulesViewholder extends RecyclerView.ViewHolder {

    //layout
    TextView textViewDate;
    TextView textViewDayOfMonth;
    TextView textViewAreas;
    TextView textViewBranch;
    TextView textViewName;
    TextView textViewMonth;
    TextView tvDate;
    ImageView ivWaitingList;

    /**
     * Finds every card view once so that onBind only sets values.
     */
    public UncomingSchedulesViewholder(View itemView) {
        super(itemView);
        textViewDate = itemView.findViewById(R.id.textAppointmentDate);
        textViewDayOfMonth = itemView.findViewById(R.id.textAppointmentDateDay);
        textViewAreas = itemView.findViewById(R.id.textAreas);
        textViewBranch = itemView.findViewById(R.id.textBranch);
        textViewName = itemView.findViewById(R.id.tvName);
        textViewMonth = itemView.findViewById(R.id.textAppointmentDateMonth);
        tvDate = itemView.findViewById(R.id.tv_date);
        ivWaitingList = itemView.findViewById(R.id.iv_appointment_date_waiting_list_icon);
    }

    /**
     * Reads the date parts from the model's own helpers, so their format and locale come from
     * Appointment.
     */
    public void onBind(Appointment appointment){
        String dayOfWeek = appointment.getDayOfWeek();
        // Upper-cases the first letter and lower-cases the rest, so "martes" becomes "Martes"; the
        // weekday must be non-empty.
        dayOfWeek = dayOfWeek.substring(0, 1).toUpperCase() + dayOfWeek.substring(1).toLowerCase();
        textViewDate.setText(dayOfWeek);

        textViewAreas.setText(appointment.areas);

        textViewDayOfMonth.setText(appointment.getDate());

        textViewBranch.setText(Utils.getWordsCapitalizeCorrectly(appointment.branch));

        //display time
        String appointmentDurationHour = appointment.getAppointmentDurationHour();
        // Normalizes the locale's "a. m."/"p. m." markers in the time range to "am"/"pm".
        appointmentDurationHour = appointmentDurationHour.replace("a. m.", "am").replace("p. m.", "pm");
        tvDate.setText(appointmentDurationHour);

        //set patient name
        String strFirstName = Utils.strFirstName(appointment.strFirstName);
        String strLastName = Utils.strLastName(appointment.strLastName);
        textViewName.setText(strFirstName + " " + strLastName);

        //month
        String month = appointment.getMonth();
        // Month name capitalized the same way, so "marzo" becomes "Marzo".
        month = month.substring(0, 1).toUpperCase() + month.substring(1).toLowerCase();
        textViewMonth.setText(month);

        //waiting list
        if (appointment.boolIsInWaitingList) {
            // Both branches set visibility, so a recycled card never keeps the icon from a
            // previous appointment.
            ivWaitingList.setVisibility(View.VISIBLE);
        } else {
            ivWaitingList.setVisibility(View.GONE);
        }
    }

    public void onClick(final Appointment appointment, final MainActivity mActivity) {
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the first area's access key, so appointmentAreas must not be empty when the
                // card is tapped.
                mActivity.pushFragment(
                        AppointmentReservedFragment.newInstance(
                                appointment.appointmentAreas.get(0).accessKey,
                                appointment.appointmentId
                                ),
                        "ReservedDate",
                        R.anim.enter_from_right,
                        R.anim.exit_to_left,
                        R.anim.enter_from_left,
                        R.anim.exit_to_right
                );
            }
        });
    }
}
