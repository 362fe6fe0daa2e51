/*
 * Shows one upcoming appointment as a list row and runs the waiting-list flow that starts from
 * that row. onBind writes a Spanish date line and shows either the join button or the in-process
 * notice. onClick wires the row tap to the reserved-appointment screen and wires the join button
 * to a confirmation dialog. Accepting calls onYesToQueue, which queues the appointment. A 307
 * reply carries an earlier free slot that the user can take, which saves the appointment at the
 * new start, or decline, which keeps them queued. The four private formatters parse the same
 * "yyyy-MM-dd'T'HH:mm:ss" start string, so a single malformed date affects every part of the text.
 */
package com.bridavel.europiel.viewholder;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bridavel.europiel.R;
import com.bridavel.europiel.activities.MainActivity;
import com.bridavel.europiel.fragments.AppointmentReservedFragment;
import com.bridavel.europiel.fragments.MyAppointmentFragment;
import com.bridavel.europiel.models.Appointment;
import com.bridavel.europiel.models.EuropielArea;
import com.bridavel.europiel.models.PackageArea;
import com.bridavel.europiel.services.EuropielApi;
import com.bridavel.europiel.utils.ResponseHelper;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class UncomingScheduleViewholder extends RecyclerView.ViewHolder {

    /**
     * Shows the formatted start of the appointment, for example "Martes 05 Marzo 02:05 pm".
     */
    TextView tvDate;
    /**
     * Panel that holds the two waiting-list buttons; onBind only ever sets it visible.
     */
    LinearLayout llWaitingList;
    /**
     * Button that starts the join-waiting-list dialog; it is hidden once the appointment is
     * already queued.
     */
    Button btnWaitingListAction;
    /**
     * Notice shown instead of the action button while the appointment is in the waiting list.
     */
    Button btnWaitingListAdvise;
    /**
     * Spanish locale used only for output, so day and month names come out in Spanish and the
     * am/pm marker uses the locale's "a. m."/"p. m." form; parsing uses the device default.
     */
    Locale locale = new Locale("es");


    /**
     * Looks the views up once per holder so that each later bind only sets text and visibility.
     */
    public UncomingScheduleViewholder(View itemView) {
        super(itemView);
        tvDate = itemView.findViewById(R.id.tv_my_appointment_next_appoinment);
        llWaitingList = itemView.findViewById(R.id.ll_waiting_list);
        btnWaitingListAction = itemView.findViewById(R.id.btn_waiting_list_action);
        btnWaitingListAdvise = itemView.findViewById(R.id.btn_waiting_list_in_process);
    }

    /**
     * Fills the row from the appointment's startDate by calling each formatter separately; a start
     * at T14:05:00 on a Tuesday in March gives "Martes 05 Marzo 02:05 pm".
     */
    public void onBind(final Appointment appointment) {
        String month = getMonth(appointment.startDate);
        // Capitalizes only the first letter, so "marzo" becomes "Marzo"; substring(0, 1) needs a
        // non-empty result from getMonth.
        month = month.substring(0, 1).toUpperCase() + month.substring(1).toLowerCase();
        String dayOfWeek = getDayOfWeek(appointment.startDate);
        dayOfWeek = dayOfWeek.substring(0, 1).toUpperCase() + dayOfWeek.substring(1).toLowerCase();
        String date = getDate(appointment.startDate);
        // getTime has already turned the marker into "am"/"pm"; lowercasing keeps the whole time
        // in lower case.
        String time = getTime(appointment.startDate).toLowerCase();
        tvDate.setText(dayOfWeek + " " + date + " " + month + " " + time);

        //waiting list
        if (appointment.boolIsInWaitingList) {
            // An appointment that is already queued shows the panel with the in-process notice in
            // place of the action button.
            llWaitingList.setVisibility(View.VISIBLE);
            btnWaitingListAction.setVisibility(View.GONE);
            btnWaitingListAdvise.setVisibility(View.VISIBLE);
        } else {
            // Back to the layout's state, which a recycled row may have changed.
            btnWaitingListAction.setVisibility(View.VISIBLE);
            btnWaitingListAdvise.setVisibility(View.GONE);
        }
    }

    /**
     * Each setOnClickListener call replaces the previous listener, so calling this for every bind
     * points a recycled holder at the current appointment and activity.
     */
    public void onClick(final Appointment appointment, final MainActivity mActivity) {

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the reserved-appointment screen keyed by the first area's access key, so
                // appointmentAreas must hold at least one element or get(0) throws.
                mActivity.pushFragment(
                        AppointmentReservedFragment.newInstance(
                                appointment.appointmentAreas.get(0).accessKey,
                                appointment.appointmentId
                                ),
                        "ReservedDate",
                        R.anim.enter_from_right,
                        R.anim.exit_to_left,
                        R.anim.enter_from_left,
                        R.anim.exit_to_right);
            }
        });

        //waiting list
        btnWaitingListAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Builds the same date parts as onBind, this time for a sentence such as "Martes
                // 05 de Marzo a las 02:05 pm".
                String dayOfWeek = getDayOfWeek(appointment.startDate);
                dayOfWeek = dayOfWeek.substring(0, 1).toUpperCase() + dayOfWeek.substring(1).toLowerCase();
                String date = getDate(appointment.startDate);
                String month = getMonth(appointment.startDate);
                month = month.substring(0, 1).toUpperCase() + month.substring(1).toLowerCase();
                String time = getTime(appointment.startDate).replace("a. m.", "am").replace("p. m.", "pm");
                // Only "Si" starts the request; "No" just lets the dialog close and changes
                // nothing.
                new AlertDialog.Builder(mActivity)
                        .setTitle("Atención!")
                        .setMessage("¿Desea que se le avise si se libera un espacio antes de su cita el " + dayOfWeek + " " + date +
                                " de " + month + " a las " + time + "?")
                        .setPositiveButton("Si", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // appointmentId must be a decimal integer string; otherwise
                                // parseInt throws before any request is sent.
                                onYesToQueue(Integer.parseInt(appointment.appointmentId),
                                        appointment,
                                        mActivity);
                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                //do nothing
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
            }
        });
    }

    /**
     * Parses the start and formats it with "EEEE", giving a full lower-case Spanish weekday such
     * as "martes"; on a ParseException it logs the error and returns "".
     */
    private String getDayOfWeek(String date) {
        // The pattern has no zone, so parsing and the later formatting both use the device default
        // zone and the fields match the string as written.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        try {
            Date dateObj = df.parse(date);
            SimpleDateFormat outputFormat = new SimpleDateFormat("EEEE", locale);
            return outputFormat.format(dateObj);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Uses "dd", so the day always has two digits: day 5 becomes "05". A parse failure returns "".
     */
    private String getDate(String date) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        try {
            Date dateObj = df.parse(date);
            SimpleDateFormat outputFormat = new SimpleDateFormat("dd", locale);
            return outputFormat.format(dateObj);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Uses "MMMM" for the full Spanish month name in lower case, such as "marzo"; callers
     * capitalize it. A parse failure returns "".
     */
    private String getMonth(String date) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        try {
            Date dateObj = df.parse(date);
            SimpleDateFormat outputFormat = new SimpleDateFormat("MMMM", locale);
            return outputFormat.format(dateObj);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Uses a 12-hour clock: T14:05:00 formats as "02:05 p. m." and the replacements turn it into
     * "02:05 pm". A parse failure returns "".
     */
    private String getTime(String date) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        try {
            Date dateObj = df.parse(date);
            SimpleDateFormat outputFormat = new SimpleDateFormat("hh:mm a", locale);
            return outputFormat.format(dateObj).replace("a. m.", "am").replace("p. m.", "pm");
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Asks the server to put the appointment in the waiting list, then reacts to the status code:
     * 200 confirms the request, and 307 offers an earlier slot.
     */
    private void onYesToQueue(int appointmentId,
                              final Appointment appointmentSelected,
                              final MainActivity mActivity) {
        // The processing indicator goes up before the request, and each callback path, failure or
        // response, takes it down again.
        mActivity.showDummyProcessing();
        // The first request sends "0"; the decline path below resends the same appointment with
        // "1".
        EuropielApi.getInstance().queueAppointment(mActivity.accessKey, String.valueOf(appointmentId), "0", new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                //hide dummy
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mActivity.hideDummyProcessing();
                        Toast.makeText(
                                mActivity,
                                "Ocurrió un error al conectarse con el servidor. Asegúrese de tener conexión a Internet",
                                Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {

                //hide dummy
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mActivity.hideDummyProcessing();
                    }
                });

                //follow http
                int statusCode = response.code();
                // Only 200 and 307 lead to a dialog; for any other code the row just ends with the
                // indicator hidden.
                switch (statusCode) {
                    case 200: {
                        //success with no changes
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A one-button dialog whose neutral "OK" dismisses it; the text
                                // comes from the addedToWaitingList string resource.
                                final AlertDialog dialog = new AlertDialog.Builder(mActivity).create();
                                dialog.setTitle("Éxito");
                                dialog.setMessage(mActivity.getResources().getString(R.string.addedToWaitingList));
                                dialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialog.dismiss();
                                    }
                                });
                                dialog.show();
                            }
                        });
                        break;
                    }
                    case 307: {
                        // The earlier slot's start comes from the "StartDate" response header,
                        // wrapped in an Appointment so that the same formatters can read its
                        // startDate.
                        final Appointment earlierAppointment = Appointment.createFromDate(
                                response.header("StartDate")
                        );

                        //earlier appointment available
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                String nextDayOfWeek = getDayOfWeek(earlierAppointment.startDate);
                                nextDayOfWeek = nextDayOfWeek.substring(0, 1).toUpperCase() + nextDayOfWeek.substring(1).toLowerCase();
                                String nextDate = getDate(earlierAppointment.startDate);
                                String nextMonth = getMonth(earlierAppointment.startDate);
                                nextMonth = nextMonth.substring(0, 1).toUpperCase() + nextMonth.substring(1).toLowerCase();
                                String nextTime = getTime(earlierAppointment.startDate).replace("a. m.", "am").replace("p. m.", "pm");

                                // "Confirmar" moves the appointment to the offered slot;
                                // "Cancelar" declines it and keeps the appointment queued; both
                                // end on MyAppointmentFragment when they succeed.
                                new AlertDialog.Builder(mActivity)
                                        .setTitle("Atención!")
                                        .setMessage("Existe actualmente un espacio el día " + nextDayOfWeek + " " + nextDate +
                                                " de " + nextMonth + " a las " + nextTime + " antes de su cita actual \n\n¿Desea que se le reagende para esta fecha?")
                                        .setPositiveButton("Confirmar", new DialogInterface.OnClickListener() {
                                            public void onClick(final DialogInterface dialog, int which) {
                                                // The indicator stays up until the save request's
                                                // callback hides it.
                                                mActivity.showDummyProcessing();

                                                //confirm earlier appointment from the waiting list
                                                ArrayList<PackageArea> packageAreas = new ArrayList<>();

                                                // A one-element list that holds only the selected
                                                // appointment, so packageAreas gets one PackageArea
                                                // for each of its areas, copying the package id,
                                                // area id and access key.
                                                ArrayList<Appointment> appointmentsActual = new ArrayList<>();
                                                appointmentsActual.add(appointmentSelected);
                                                for (Appointment appointment : appointmentsActual) {
                                                    for (EuropielArea area : appointment.appointmentAreas) {
                                                        PackageArea packageArea = new PackageArea();
                                                        packageArea.packageId = area.packageId;
                                                        packageArea.areaId = area.areaId;
                                                        packageArea.accessKey = area.accessKey;
                                                        packageAreas.add(packageArea);
                                                    }
                                                }
                                                // Saves with the offered start and the current
                                                // appointmentId, along with the areas the
                                                // appointment already had; the third argument is
                                                // sent empty.
                                                EuropielApi.getInstance().saveAppointment(
                                                        mActivity.accessKey,
                                                        earlierAppointment.startDate,
                                                        "",
                                                        appointmentSelected.appointmentId,
                                                        packageAreas,
                                                        new Callback() {
                                                            @Override
                                                            public void onFailure(Call call, final IOException e) {
                                                                //hide dummy
                                                                mActivity.runOnUiThread(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        mActivity.hideDummyProcessing();
                                                                        Toast.makeText(
                                                                                mActivity,
                                                                                "Ocurrió un error al conectarse con el servidor. Asegúrese de tener conexión a Internet",
                                                                                Toast.LENGTH_SHORT).show();
                                                                    }
                                                                });
                                                            }

                                                            @Override
                                                            public void onResponse(Call call, final Response response) {
                                                                // An error status shows the server's message and
                                                                // hides the spinner; the appointment stays as it was.
                                                                if (!response.isSuccessful()) {
                                                                    ResponseHelper.handleMsgResponse(response, mActivity);
                                                                    return;
                                                                }
                                                                // The confirming dialog is dismissed only after
                                                                // navigating to MyAppointmentFragment.
                                                                mActivity.runOnUiThread(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        mActivity.displaySimpleAlert("Atención", "Se ha agendado tu cita con éxito.");
                                                                        mActivity.hideDummyProcessing();
                                                                        mActivity.pushFragment(MyAppointmentFragment.newInstance("", ""), "");
                                                                        dialog.dismiss();
                                                                    }
                                                                });
                                                            }
                                                        });
                                            }
                                        })
                                        .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {

                                                // Declining also goes through the server, so the
                                                // indicator covers the request.
                                                mActivity.showDummyProcessing();

                                                //reject earlier appointment and stay in the waiting list
                                                EuropielApi.getInstance().queueAppointment(
                                                        mActivity.accessKey,
                                                        appointmentSelected.appointmentId,
                                                        "1",
                                                        new Callback() {
                                                            @Override
                                                            public void onFailure(Call call, final IOException e) {
                                                                //hide dummy
                                                                mActivity.runOnUiThread(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        mActivity.hideDummyProcessing();

                                                                        Toast.makeText(
                                                                                mActivity,
                                                                                "Ocurrió un error al conectarse con el servidor. Asegúrese de tener conexión a Internet",
                                                                                Toast.LENGTH_SHORT).show();
                                                                    }
                                                                });
                                                            }

                                                            @Override
                                                            public void onResponse(Call call, final Response response) {
                                                                // Handles error statuses the same way as the confirm
                                                                // path and returns before any navigation, which
                                                                // leaves the offer dialog open.
                                                                if (!response.isSuccessful()) {
                                                                    ResponseHelper.handleMsgResponse(response, mActivity);
                                                                    return;
                                                                }
                                                                //hide dummy
                                                                mActivity.runOnUiThread(new Runnable() {
                                                                    @Override
                                                                    public void run() {
                                                                        // Success hides the indicator, explains that the
                                                                        // user stays in the waiting list, returns to
                                                                        // MyAppointmentFragment and closes the offer dialog.
                                                                        mActivity.hideDummyProcessing();

                                                                        mActivity.displaySimpleAlert("Atención", "Ha rechazado esta cita y seguirá en lista de espera.");
                                                                        mActivity.pushFragment(MyAppointmentFragment.newInstance("", ""), "");
                                                                        dialog.dismiss();
                                                                    }
                                                                });
                                                            }
                                                        });
                                            }
                                        })
                                        .setIcon(android.R.drawable.ic_dialog_alert)
                                        .show();
                            }
                        });
                    }
                }
            }
        });
    }
}
