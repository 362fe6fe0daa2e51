/*
 * Static helpers that show alert dialogs on the MainActivity and turn the user's answer into an
 * action. The three notification prompts first cancel the status-bar notification with id 0. On a
 * button press they show the progress overlay and send a request through the EuropielApi
 * singleton, authenticated with the activity's accessKey. When the request finishes they post back
 * to the UI thread with runOnUiThread to hide the overlay, report the outcome in an alert or Toast
 * and sometimes push a fragment. The class keeps no state of its own, and everything it does goes
 * through the MainActivity passed in.
 */
package com.bridavel.europiel.helpers;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.bridavel.europiel.R;
import com.bridavel.europiel.activities.MainActivity;
import com.bridavel.europiel.fragments.MakePaymentFragment;
import com.bridavel.europiel.fragments.WelcomeFragment;
import com.bridavel.europiel.models.Appointment;
import com.bridavel.europiel.services.EuropielApi;
import com.bridavel.europiel.utils.ResponseHelper;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class PromptHelper {

    /**
     * Shows a cancelable dialog with a single positive button. Its listener is null, so pressing
     * the button only dismisses the dialog.
     */
    public static void onSimpleNotification(final MainActivity mainActivity, String title, String message){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mainActivity);
        alertDialogBuilder.setCancelable(true);
        alertDialogBuilder.setTitle(title);
        alertDialogBuilder.setMessage(message);

        alertDialogBuilder.setPositiveButton(android.R.string.yes, null);
        alertDialogBuilder.create().show();
    }

    /**
     * Only "Si" does anything: it sets the flag in the activity's shared preferences and then
     * opens the payment screen. "No" has an empty listener, so the dialog just closes. Back or an
     * outside tap also closes it, because it is cancelable.
     */
    public static void onSimpleNotificationWithYesNoOptions(final MainActivity mainActivity, String title, String message) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mainActivity);
        alertDialogBuilder.setCancelable(true);
        alertDialogBuilder.setTitle(title);
        alertDialogBuilder.setMessage(message);

        alertDialogBuilder.setPositiveButton("Si", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Tells the payment screen it was opened from this reminder.
                mainActivity.mSharedPreferences.edit().putBoolean("boolIsComeFromNotification", true).apply();
                // apply() writes to disk asynchronously but updates the in-memory preferences at
                // once, so the payment fragment pushed here can already read the flag as true. The
                // fragment is stored under the tag "fragMakePayments".
                mainActivity.pushFragment(MakePaymentFragment.newInstance(""), "fragMakePayments");
            }
        });
        alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        alertDialogBuilder.create().show();
    }

    /**
     * Offers an open slot to someone on the waiting list. Both buttons call
     * appointmentSuggestionResponse with the same appointment id and start date: "Si" sends "1"
     * and "No" sends "0". queueListStartDate is the value sent to the server. queueStartDateLabel
     * is only shown in the message and logged.
     */
    public static void onNotificationQueueList(final MainActivity mainActivity,
                                               final String queueListStartDate,
                                               final String queueListAppointmentId,
                                               final String queueStartDateLabel) {
        // Cancelling by id 0 removes only a notification posted with that id and no tag. This
        // happens as soon as the dialog opens, before the user answers.
        NotificationManager notificationManager = (NotificationManager) mainActivity.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(0);//dismiss the notification

        new AlertDialog.Builder(mainActivity)
                .setTitle("Atenci\u00f3n!")
                .setMessage("Tenemos un espacio disponible para ti el " + queueStartDateLabel + " \u00bfAceptas esta cita?")
                .setPositiveButton("Si", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        // The overlay stays up until a callback below hides it from the UI thread.
                        // That happens on a transport failure and on a successful reply.
                        ProgressHUD.showDummyProcessing(mainActivity);

                        Log.d("PromptHelper", "StartDate: " + queueListStartDate);
                        Log.d("PromptHelper", "StartDateLabel: " + queueStartDateLabel);

                        // "1" accepts the suggested slot for this appointment id and date. OkHttp
                        // runs these callbacks on a background thread, so every view or dialog
                        // change below goes through runOnUiThread.
                        EuropielApi.getInstance().appointmentSuggestionResponse(mainActivity.accessKey, queueListAppointmentId, queueListStartDate, "1", new Callback() {
                            @Override
                            public void onFailure(final Call call, final IOException e) {

                                // A transport failure such as no connection or a timeout closes
                                // the overlay and shows a generic retry-later alert.
                                mainActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ProgressHUD.hideDummyProcessing(mainActivity);
                                        mainActivity.displaySimpleAlert("Atenci\u00f3n", "Ha ocurrido un error , intenta mas tarde.");
                                    }
                                });

                            }

                            // OkHttp calls onResponse for any HTTP reply, including error
                            // statuses. Only transport failures such as no connection or a timeout
                            // reach onFailure, so a refused slot is shown here with the server's
                            // message.
                            @Override
                            public void onResponse(final Call call, final Response response) {
                                // A non-2xx reply is passed straight to ResponseHelper from the
                                // callback thread, and the method returns before the UI runnable
                                // is posted.
                                if (!response.isSuccessful()) {
                                    ResponseHelper.handleMsgResponse(response, mainActivity);
                                    return;
                                }
                                // Only a 2xx reply gets here. The overlay is hidden, a success
                                // alert is shown, and the welcome screen is pushed under the tag
                                // "fragAppointments".
                                mainActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ProgressHUD.hideDummyProcessing(mainActivity);
                                        mainActivity.displaySimpleAlert("Atenci\u00f3n", "Se ha agendado tu cita con \u00e9xito.");
                                        mainActivity.pushFragment(WelcomeFragment.newInstance("", ""), "fragAppointments");

                                    }
                                });
                            }
                        });
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        ProgressHUD.showDummyProcessing(mainActivity);

                        // "0" declines the slot. This onResponse does not check the status, so
                        // every HTTP reply ends in the same "still on the waiting list" alert.
                        // Only onFailure shows the connection error.
                        EuropielApi.getInstance().appointmentSuggestionResponse(mainActivity.accessKey, queueListAppointmentId, queueListStartDate, "0", new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                mainActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ProgressHUD.hideDummyProcessing(mainActivity);
                                        mainActivity.displaySimpleAlert("Atenci\u00f3n", "Ocurri\u00f3 un error al conectarse con el servidor. Aseg\u00farese de tener conexi\u00f3n a Internet.");
                                    }
                                });
                            }

                            @Override
                            public void onResponse(Call call, Response response) {
                                mainActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mainActivity.displaySimpleAlert("Atenci\u00f3n", "Sigues en lista de espera.");
                                        ProgressHUD.hideDummyProcessing(mainActivity);
                                    }
                                });
                            }
                        });

                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();

    }

    /**
     * Tells the user their appointment was cancelled and offers the date in queueStartDateLabel
     * instead. Accepting sends "1" and declining sends "0" for the given id and date, as in
     * onNotificationQueueList. Connection errors here appear as a short Toast instead of an alert.
     */
    public static void onNotificationCancelation(final MainActivity mainActivity, final String queueListAppointmentId, final String queueListStartDate, String queueListStartDateLabel, String queueStartDateLabel) {
        NotificationManager notificationManager = (NotificationManager) mainActivity.getSystemService(Context.NOTIFICATION_SERVICE);
        // As in the queue prompt, only the notification with id 0 is removed, and this happens
        // before the user chooses.
        notificationManager.cancel(0);//dismiss the notification

        new AlertDialog.Builder(mainActivity)
                .setTitle("Atenci\u00f3n!")
                .setMessage("Lamentamos informarle que por causa de fuerza mayor, su cita ha sido cancelada, sin embargo, se encuentra un espacio disponible para el dia " + queueStartDateLabel + ". \u00bfTe gustar\u00eda aprovechar este espacio?")
                .setPositiveButton("Si", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        // Shown before the request. Each branch below that reaches the UI thread
                        // hides it again.
                        ProgressHUD.showDummyProcessing(mainActivity);

                        Log.d("PromptHelperReschedule", queueListStartDate);

                        // Accepting the replacement slot follows the same request shape as
                        // accepting a waiting-list slot: access key, appointment id, start date
                        // and "1".
                        EuropielApi.getInstance().appointmentSuggestionResponse(mainActivity.accessKey, queueListAppointmentId, queueListStartDate, "1", new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                mainActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ProgressHUD.hideDummyProcessing(mainActivity);
                                        // LENGTH_SHORT keeps the error on screen briefly. The user
                                        // can then open the notification prompt again or act from
                                        // the app.
                                        Toast.makeText(mainActivity,"Ocurri\u00f3 un error al conectarse con el servidor. Aseg\u00farese de tener conexi\u00f3n a Internet.",Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                // A non-2xx reply goes to ResponseHelper and stops before the body
                                // is read.
                                if (!response.isSuccessful()) {
                                    ResponseHelper.handleMsgResponse(response, mainActivity);
                                    return;
                                }
                                // body().string() reads the whole body, and an OkHttp body can be
                                // read only once. Here it is only logged. This call is why the
                                // method declares throws IOException.
                                Log.d("PromptHelper", response.body().string());
                                mainActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ProgressHUD.hideDummyProcessing(mainActivity);
                                        // On success the overlay is hidden and the welcome screen
                                        // is pushed under "fragAppointments", with no confirmation
                                        // alert.
                                        mainActivity.pushFragment(WelcomeFragment.newInstance("", ""), "fragAppointments");
                                    }
                                });
                            }
                        });

                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        ProgressHUD.showDummyProcessing(mainActivity);

                        // Declining the replacement sends "0" for the same appointment and date.
                        EuropielApi.getInstance().appointmentSuggestionResponse(mainActivity.accessKey, queueListAppointmentId, queueListStartDate, "0", new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                mainActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ProgressHUD.hideDummyProcessing(mainActivity);
                                        Toast.makeText(mainActivity,"Ocurri\u00f3 un error al conectarse con el servidor. Aseg\u00farese de tener conexi\u00f3n a Internet.",Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }

                            @Override
                            public void onResponse(Call call, Response response) {
                                // Any HTTP reply, whatever its status, only hides the overlay. The
                                // user sees no message after declining.
                                mainActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ProgressHUD.hideDummyProcessing(mainActivity);
                                    }
                                });
                            }
                        });

                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();

    }

    /**
     * Asks the user to confirm an upcoming appointment. "Si asistiré" confirms it right away. "No
     * asistiré" opens a second dialog and cancels only if that one is answered "Si". Both requests
     * take a list of appointments, so the single id is wrapped in a one-element list.
     */
    public static void onNotificationConfirmation(final MainActivity mainActivity, final String queueListAppointmentId) {
        NotificationManager notificationManager = (NotificationManager) mainActivity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The confirmation reminder also uses id 0, so any notification with that id is cleared
        // when this dialog opens.
        notificationManager.cancel(0);//dismiss the notification

        new AlertDialog.Builder(mainActivity)
                .setTitle("Confirmaci\u00f3n de cita")
                .setMessage("Tu cita se aproxima, favor de confirmar seleccionado \u2018SI ASISTIR\u00c9\u2019 o \u2018NO ASISTIR\u00c9\u2019 respectivamente.")
                .setPositiveButton("Si asistir\u00e9", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        ProgressHUD.showDummyProcessing(mainActivity);

                        // Only appointmentId is set. The other fields keep whatever the
                        // Appointment no-arg constructor gives them, and the server request
                        // identifies the appointment by this id.
                        Appointment appointment = new Appointment();
                        appointment.appointmentId = queueListAppointmentId;

                        ArrayList<Appointment> appointments = new ArrayList<>();
                        appointments.add(appointment);

                        // confirmAppointment receives the one-element list with the access key.
                        EuropielApi.getInstance().confirmAppointment(mainActivity.accessKey, appointments, new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {

                                mainActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ProgressHUD.hideDummyProcessing(mainActivity);
                                        Toast.makeText(mainActivity,"Ocurri\u00f3 un error al conectarse con el servidor. Aseg\u00farese de tener conexi\u00f3n a Internet.",Toast.LENGTH_SHORT).show();
                                    }
                                });

                            }

                            // A non-2xx reply is handled by ResponseHelper. The success Toast and
                            // navigation run only for 2xx.
                            @Override
                            public void onResponse(Call call, Response response) {
                                if (!response.isSuccessful()) {
                                    ResponseHelper.handleMsgResponse(response, mainActivity);
                                    return;
                                }
                                mainActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(mainActivity,"Se ha confirmado su cita.",Toast.LENGTH_LONG).show();
                                        // Here the overlay is closed through the activity's own
                                        // hideDummyProcessing instead of ProgressHUD. The welcome
                                        // screen is then pushed under the tag "FaqFragment" with
                                        // four slide animations.
                                        mainActivity.hideDummyProcessing();
                                        mainActivity.pushFragment(WelcomeFragment.newInstance("", ""), "FaqFragment", R.anim.enter_from_right, R.anim.exit_to_left,
                                                R.anim.enter_from_left, R.anim.exit_to_right);
                                    }
                                });
                            }
                        });

                    }
                })
                .setNegativeButton("No asistir\u00e9", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        // AlertDialog buttons dismiss their dialog automatically, so the first
                        // prompt is already gone when this second one appears. Choosing "No" here
                        // closes everything without sending a request.
                        new AlertDialog.Builder(mainActivity)
                                .setTitle("Cancelar cita")
                                .setMessage("\u00bfEst\u00e1 seguro que desea cancelar esta cita?")
                                .setPositiveButton("Si", new DialogInterface.OnClickListener()
                                {
                                    public void onClick(DialogInterface dialog, int whichButton)
                                    {
                                        ProgressHUD.showDummyProcessing(mainActivity);

                                        // The cancel request uses the same single-id list shape as
                                        // the confirmation above.
                                        Appointment appointment = new Appointment();
                                        appointment.appointmentId = queueListAppointmentId;

                                        ArrayList<Appointment> appointments = new ArrayList<>();
                                        appointments.add(appointment);

                                        // cancelAppointment sends the list with the access key.
                                        // Its callbacks mirror the confirm flow, with different
                                        // success text.
                                        EuropielApi.getInstance().cancelAppointment(mainActivity.accessKey, appointments, new Callback() {
                                            @Override
                                            public void onFailure(Call call, IOException e) {
                                                mainActivity.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        ProgressHUD.hideDummyProcessing(mainActivity);
                                                        Toast.makeText(mainActivity,"Ocurri\u00f3 un error al conectarse con el servidor. Aseg\u00farese de tener conexi\u00f3n a Internet.",Toast.LENGTH_SHORT).show();
                                                    }
                                                });
                                            }

                                            @Override
                                            public void onResponse(Call call, Response response) {
                                                // Error statuses go to ResponseHelper. Only a 2xx
                                                // reply shows the cancelled Toast and returns to the
                                                // welcome screen.
                                                if (!response.isSuccessful()) {
                                                    ResponseHelper.handleMsgResponse(response, mainActivity);
                                                    return;
                                                }
                                                mainActivity.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        mainActivity.hideDummyProcessing();
                                                        Toast.makeText(mainActivity,"Se ha cancelado la cita.",Toast.LENGTH_LONG).show();
                                                        mainActivity.pushFragment(WelcomeFragment.newInstance("", ""), "FaqFragment", R.anim.enter_from_right, R.anim.exit_to_left,
                                                                R.anim.enter_from_left, R.anim.exit_to_right);
                                                    }
                                                });
                                            }
                                        });
                                    }
                                })
                                .setNegativeButton("No", new DialogInterface.OnClickListener()
                                {
                                    // Empty handler. The second dialog closes and the appointment
                                    // is left as it was.
                                    public void onClick(DialogInterface dialog, int whichButton)
                                    {

                                    }
                                })
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .show();
                    }
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }
}
