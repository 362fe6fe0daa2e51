/*
 * Lets the user pick one or more of the appointments held by MainActivity, then reschedules,
 * cancels or puts them on a waiting list, depending on mActivity.selectAppointmentsType (0, 1 or
 * 2). onCreateView builds the list and wires the continue button. The button copies the checked
 * rows into mActivity.selectedAppointments and, for each mode, pushes the schedule screen,
 * confirms and runs cancelAppointments, or runs queueAppointment. The waiting-list path reads a
 * list and position that the adapter reports through onSelectAppointmentForQueue, and both can
 * lead to a second server call. Network callbacks post their UI work with runOnUiThread and, on
 * success, pop the whole back stack.
 */
package com.bridavel.europiel.fragments;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spanned;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.bridavel.europiel.R;
import com.bridavel.europiel.activities.MainActivity;
import com.bridavel.europiel.adapters.SelectDateAdapter;
import com.bridavel.europiel.models.Appointment;
import com.bridavel.europiel.models.EuropielArea;
import com.bridavel.europiel.models.PackageArea;
import com.bridavel.europiel.models.RelatedCustomer;
import com.bridavel.europiel.network.Retrofit;
import com.bridavel.europiel.network.SelectAreaEndPoints;
import com.bridavel.europiel.retrofit_responses.GetCustomerResponses;
import com.bridavel.europiel.services.EuropielApi;
import com.bridavel.europiel.utils.ResponseHelper;
import com.bridavel.europiel.utils.Utils;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the adapter's callback interface so the adapter can report which appointment the user
 * picked for the waiting list.
 */
public class SelectDateFragment extends Fragment implements SelectDateAdapter.IselectDateAdapterBehavior{

    /**
     * Created in onCreateView; the checkbox listener and the continue button both use it, so
     * neither can fire before it is set.
     */
    private SelectDateAdapter adapter = null;
    private MainActivity mActivity = null;
    private Fragment fragment = this;
    private TextView textInstructions = null, tvTitle = null;
    private CheckBox checkBox = null;
    private Button buttonContinue = null;
    private ListView listView = null;
    private LinearLayout layoutSelectAll = null;
    /**
     * Last row index reported by the adapter for the waiting list; stays 0 until the adapter calls
     * onSelectAppointmentForQueue.
     */
    private int intPositionForQueueList;
    /**
     * Replaced by the adapter's list in onSelectAppointmentForQueue; the queue dialogs and
     * requests index into it with intPositionForQueueList.
     */
    private ArrayList<Appointment> darrAppoinmetsForQueueList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The cast assumes the host is MainActivity, whose public fields hold the shared
        // appointment state this screen reads and writes.
        mActivity = (MainActivity)getActivity();
        View view = inflater.inflate(R.layout.fragment_date_select, container, false);
        buttonContinue = view.findViewById(R.id.buttonContinue);
        tvTitle = view.findViewById(R.id.tv_date_select_title);


        mActivity.fontChangeCrawler.replaceFonts((ViewGroup) view);
        // Starts an asynchronous load of related customers. cancelAppointments later reads the
        // result to choose an access key, and falls back to the user's own key if the load has not
        // finished.
        getRelatedCustomers();

        checkBox = view.findViewById(R.id.checkBox);
        // Toggling the checkbox checks or clears every row through the adapter.
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean bChecked) {
                Log.d("SelectDateFragment", "Checkbox \'TODAS\' selected:" + String.valueOf(bChecked));
                if (bChecked) {
                    adapter.checkAll();
                } else {
                    adapter.uncheckAll();
                }
            }
        });

        // Waiting-list mode hides the select-all box and offers only appointments that are not
        // already on the waiting list but allow it. For example, an appointment already waiting,
        // or one where waiting is not available, is left out. The other modes show
        // mActivity.appointments unchanged.
        if (mActivity.selectAppointmentsType == 2){
            checkBox.setVisibility(View.GONE);
            ArrayList<Appointment> darrAppointments = new ArrayList<>();
            for (Appointment appointment : mActivity.appointments){
                if (!appointment.boolIsInWaitingList && appointment.boolIsWaitingAvailable){
                    darrAppointments.add(appointment);
                }
            }
            // The third argument is true only in waiting-list mode, so the adapter can switch its
            // row behaviour.
            adapter = new SelectDateAdapter(mActivity, darrAppointments, (mActivity.selectAppointmentsType == 2));
        }else {
            adapter = new SelectDateAdapter(mActivity, mActivity.appointments,(mActivity.selectAppointmentsType == 2));
        }

        // Passes this fragment's handler as a method reference, so adapter picks land in
        // intPositionForQueueList and darrAppoinmetsForQueueList.
        adapter.setSelectDateBehavior(this::onSelectAppointmentForQueue);

        listView = view.findViewById(R.id.listView);
        listView.setAdapter(adapter);

        textInstructions = view.findViewById(R.id.textInstructions);

        // Sets the button, title and instruction texts for each mode. An unknown type only clears
        // the instructions and keeps the layout's default button and title text.
        switch (mActivity.selectAppointmentsType){
            case 0:{
                buttonContinue.setText("Reagendar Cita");
                tvTitle.setText("Reagendar Cita");
                textInstructions.setText("Selecciona la cita que quieras reagendar");
            }break;
            case 1: {
                buttonContinue.setText("Cancelar Cita");
                tvTitle.setText("Cancelar Cita");
                textInstructions.setText("Selecciona la cita que quieras cancelar");
            }break;
            case 2:{
                buttonContinue.setText("Lista De Espera");
                tvTitle.setText("Lista De Espera");
                textInstructions.setText("Selecciona La Cita Para La Lista De Espera");
            }break;
            default:{
                textInstructions.setText("");
            }break;
        }
        buttonContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The selection is rebuilt on every press, so a previous press never leaves stale
                // entries. Each checked index i is taken from the adapter's rows.
                mActivity.selectedAppointments = new ArrayList<>();
                // mChecked runs in step with the adapter's rows, so index i in mChecked and
                // getItem(i) refer to the same appointment.
                for (int i = 0; i < adapter.mChecked.length; i++) {
                    if (adapter.mChecked[i]) {
                        mActivity.selectedAppointments.add(adapter.getItem(i));
                    }
                }
                String strFormattedSingle = "Hola ¿Estás segura/o que desea cancelar esta cita DEFINITIVAMENTE?";
                SpannableString bSpannableSingle = new SpannableString(strFormattedSingle);
                StyleSpan biSingle = new StyleSpan(Typeface.BOLD);
                // The span runs from 0 to 0, so it covers no characters and the single-appointment
                // message shows without bold.
                bSpannableSingle.setSpan(biSingle, 0, 0, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                String strFormattedPlural = "Hola ¿Estás segura/o que desea cancelar estas " + mActivity.selectedAppointments.size() + " citas DEFINITIVAMENTE?";
                // bold the trailing "citas DEFINITIVAMENTE?"
                SpannableString bSpannablePlural = new SpannableString(strFormattedPlural);
                StyleSpan biPlural = new StyleSpan(Typeface.BOLD);
                // The last 16 characters are exactly "DEFINITIVAMENTE?". For 3 appointments the
                // span covers only that word and its question mark.
                bSpannablePlural.setSpan(biPlural, strFormattedPlural.length() - 16, strFormattedPlural.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);


                // An empty selection never reaches any mode and only shows the "select at least
                // one" alert.
                if (mActivity.selectedAppointments.size() > 0) {
                    switch (mActivity.selectAppointmentsType){
                        case 0:{// Reschedule Appointment
                            // Resets the schedule flow to its first step before pushing the
                            // schedule screen, which reads selectedAppointments as the
                            // appointments to reschedule.
                            mActivity.scheduleSteps = 0;
                            ScheduleAppointmentFragmentV2 fragmentScheduleAppointment = new ScheduleAppointmentFragmentV2();
                            mActivity.selectAppointmentsType = 0;
                            mActivity.pushFragment(fragmentScheduleAppointment, "fragScheduleApp", R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
                        }break;

                        case 1:{// Cancel Appointment
                            // Cancellation asks for confirmation first, and the dialog cannot be
                            // dismissed without a choice. It uses the single or plural message
                            // depending on how many rows are checked. Only "Si" calls
                            // cancelAppointments.
                            new AlertDialog.Builder(mActivity)
                                    .setTitle("Atención")
                                    .setView(Utils.tvMessage(mActivity.selectedAppointments.size() == 1 ?
                                                    bSpannableSingle :
                                            bSpannablePlural,mActivity))

                                    .setCancelable(false)
                                    .setPositiveButton("Si", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // continue with cancellation
                                            cancelAppointments();
                                        }
                                    })
                                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            // do nothing
                                        }
                                    })
                                    .show();
                        }break;

                        case 2:{// Queue Appointment
                            // Uses the position stored by the adapter callback, not the checked
                            // rows. A checked row is still required to get past the size check
                            // above.
                            queueAppointment(intPositionForQueueList);
                        }break;
                    }
                }else{
                    mActivity.displaySimpleAlert("Atención", "Selecciona al menos una cita.");
                }
            }
        });


        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // fragment is always this, so the toolbar title is cleared on every resume.
        if (fragment instanceof SelectDateFragment) {
            mActivity.textToolbarTitle.setText("");
        }
    }


    /**
     * Shows a confirmation with the queued appointment's weekday, day, month and time, all built
     * from its startDate by the helpers below. Confirming calls onYesToQueue with the same
     * position. Everything runs inside runOnUiThread, so the dialog is built on the UI thread.
     */
    private void queueAppointment(int position){
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Appointment appointment = darrAppoinmetsForQueueList.get(position);
                final String strMonth = getMonth(appointment.startDate);
                // Capitalises the first letter and lowercases the rest, so a month name such as
                // "marzo" becomes "Marzo".
                final String strMonthFormatted = (strMonth.substring(0, 1).toUpperCase()) + strMonth.substring(1).toLowerCase();
                final String strDay = getDayOfWeek(appointment.startDate);
                final String strDayFormatted = (strDay.substring(0, 1).toUpperCase()) + strDay.substring(1).toLowerCase();
                final String strDate = getDate(appointment.startDate);
                // The Spanish locale formats the AM/PM marker as "a. m." or "p. m."; these
                // replacements shorten them, so 16:30 shows as "04:30 pm".
                final String strTime = getTime(appointment.startDate).replace("a. m.", "am").replace("p. m.", "pm");
                new AlertDialog.Builder(mActivity)
                        .setTitle("Atención!")
                        .setMessage("¿Desea que le avise si se libera un espacio antes de su cita el " + strDayFormatted + " " + strDate + " de " + strMonthFormatted + " a las " + strTime + "?")
                        .setPositiveButton("Confirmar", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                onYesToQueue(position);
                            }
                        })
                        .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();
            }
        });
    }

    /**
     * Cancels every appointment in mActivity.selectedAppointments in one request. It shows the
     * processing indicator, picks an access key, then sends the cancel call, whose callback hides
     * the indicator and either clears the back stack or shows the server's error text.
     */
    private void cancelAppointments() {

        mActivity.showDummyProcessing();

        String strRelatedCustomerAccessKey = "";
        // Matches related customers by name against only the first selected appointment. When
        // several names match, the last one's key wins. With no match, or with the list not loaded
        // yet, the key stays empty.
        for (RelatedCustomer relatedCustomer : mActivity.currentRelatedCustomers) {
            if (mActivity.selectedAppointments.get(0).customerName.compareTo(relatedCustomer.name) == 0) {
                strRelatedCustomerAccessKey = relatedCustomer.accessKey;
            }
        }
        if(strRelatedCustomerAccessKey.isEmpty()){

            // Falls back to the signed-in user's own key when no related customer owns the
            // appointment.
            strRelatedCustomerAccessKey = mActivity.accessKey;

        }
        EuropielApi.getInstance().cancelAppointment(strRelatedCustomerAccessKey, mActivity.selectedAppointments, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        mActivity.hideDummyProcessing();
                        Toast.makeText(mActivity, "Ocurrió un error al conectarse con el servidor. Asegúrese de tener conexión a Internet", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Clears the cached next appointment on any server response, success or error, so
                // other screens do not show a cancelled one.
                mActivity.nextAppointment = null;
                // The body is read once here into a string; both the log and the error parsing
                // below use this copy.
                final String strResponse = response.body().string();
                Log.d("SelectDateFragment", "cancelAppointment response:" + strResponse);
                mActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        mActivity.hideDummyProcessing();
                    }
                });

                // Only status 200 counts as success. Popping the back stack from null inclusive
                // removes every entry, which returns to the root screen.
                if (response.code() == 200) { // if response is OK, go back to the main screen
                    mActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            mActivity.getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                        }
                    });
                }else{
                    try {
                        // Error bodies are expected as JSON with a "Message" field. If parsing
                        // fails, only the stack trace is printed and the user sees no message
                        // beyond the hidden indicator.
                        JSONObject jsonResponse = new JSONObject(strResponse);
                        String strErrorMessage = jsonResponse.getString("Message");
                        mActivity.runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(mActivity, strErrorMessage, Toast.LENGTH_SHORT).show();
                            }
                        });

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Asks the server to put the chosen appointment on the waiting list, passing "0" as the third
     * argument. Status 200 shows a success dialog and then goes back to the root screen. Status
     * 307 means an earlier slot is free: the user can take it with saveAppointment or refuse it
     * with a second queue call that passes "1". Other status codes only hide the indicator.
     */
    private void onYesToQueue(int position){

        mActivity.showDummyProcessing();

        EuropielApi.getInstance().queueAppointment(mActivity.accessKey, darrAppoinmetsForQueueList.get(position).appointmentId, "0", new okhttp3.Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                mActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        mActivity.hideDummyProcessing();
                        Toast.makeText(mActivity, "Ocurrió un error al conectarse con el servidor. Asegúrese de tener conexión a Internet", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) {

                // Once the fragment is detached, getContext() is null and the callback stops
                // before touching the UI or getResources().
                if(getContext() == null){
                    return;
                }
                mActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        mActivity.hideDummyProcessing();
                    }
                });

                switch (response.code()){

                    case 200:{
                        mActivity.runOnUiThread(new Runnable() {
                            public void run() {
                                AlertDialog alertDialog = new AlertDialog.Builder(mActivity).create();
                                alertDialog.setTitle("Éxito");
                                // getResources() needs the fragment to be attached, which the
                                // getContext() check above established when the response arrived.
                                alertDialog.setMessage(getResources().getString(R.string.addedToWaitingList));
                                alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL,"OK",new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.dismiss();

                                        // Leaves the screen only after the user dismisses the
                                        // success dialog.
                                        sendToMainScreen();
                                    }
                                });
                                alertDialog.show();

                            }
                        });

                    }break;
                    case 307:{
                        // The earlier slot's start time comes from the "StartDate" response header
                        // and is formatted the same way as in queueAppointment.
                        Appointment appointment = Appointment.createFromDate(response.header("StartDate"));
                        mActivity.runOnUiThread(new Runnable() {
                            public void run() {
                                final String strMonth = getMonth(appointment.startDate);
                                final String strMonthFormatted = (strMonth.substring(0, 1).toUpperCase()) + strMonth.substring(1).toLowerCase();
                                final String strDay = getDayOfWeek(appointment.startDate);
                                final String strDayFormatted = (strDay.substring(0, 1).toUpperCase()) + strDay.substring(1).toLowerCase();
                                final String strDate = getDate(appointment.startDate);
                                final String strTime = getTime(appointment.startDate).replace("a. m.", "am").replace("p. m.", "pm");
                                new AlertDialog.Builder(mActivity)
                                        .setTitle("Atención!")
                                        .setMessage("Existe actualmente un espacio el día " + strDayFormatted + " " + strDate + " de " + strMonthFormatted + " a las " + strTime + " antes de su cita actual " +
                                                "\n\n¿Desea que se le reagende para esta fecha?")
                                        .setPositiveButton("Confirmar", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                mActivity.showDummyProcessing();
                                                // Rebuilds the package areas from every area of
                                                // every selected appointment, copying package, area
                                                // and access key, so the new booking uses the same
                                                // treatment areas.
                                                ArrayList<PackageArea> usedPackageAreas = new ArrayList<>();
                                                for (Appointment selectedAppointment : mActivity.selectedAppointments) {
                                                    for (EuropielArea area : selectedAppointment.appointmentAreas) {
                                                        PackageArea newPackageArea = new PackageArea();
                                                        newPackageArea.packageId = area.packageId;
                                                        newPackageArea.areaId = area.areaId;
                                                        newPackageArea.accessKey = area.accessKey;
                                                        usedPackageAreas.add(newPackageArea);
                                                    }
                                                }
                                                // Books the offered start date against the queued
                                                // appointment's id, taken from
                                                // darrAppoinmetsForQueueList at the position
                                                // captured when onYesToQueue was called.
                                                EuropielApi.getInstance().saveAppointment(mActivity.accessKey, appointment.startDate, "", darrAppoinmetsForQueueList.get(position).appointmentId, usedPackageAreas, new okhttp3.Callback() {

                                                    @Override
                                                    public void onFailure(Call call, IOException e) {
                                                        mActivity.runOnUiThread(new Runnable() {
                                                            public void run() {
                                                                mActivity.hideDummyProcessing();
                                                                Toast.makeText(mActivity, "Ocurrió un error al conectarse con el servidor. Asegúrese de tener conexión a Internet", Toast.LENGTH_SHORT).show();
                                                            }
                                                        });
                                                    }

                                                    @Override
                                                    public void onResponse(Call call, final Response response) {
                                                        // A refused move leaves the user here with the
                                                        // server's message.
                                                        if (!response.isSuccessful()) {
                                                            // On a refused request the helper handles the
                                                            // response and the method returns before
                                                            // sendToMainScreen, so the user stays on this
                                                            // screen.
                                                            ResponseHelper.handleMsgResponse(response, mActivity);
                                                            return;
                                                        }
                                                        mActivity.runOnUiThread(new Runnable() {
                                                            public void run() {
                                                                // sendToMainScreen is called next from the callback
                                                                // thread, but it posts its pop to the UI thread,
                                                                // after this alert.
                                                                mActivity.displaySimpleAlert("Atención", "Se ha agendado tu cita con éxito.");
                                                                mActivity.hideDummyProcessing();
                                                            }
                                                        });

                                                        sendToMainScreen();
                                                    }
                                                });
                                            }
                                        })
                                        .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                mActivity.showDummyProcessing();
                                                // Refusing the offer sends the queue request again
                                                // with "1" as the third argument. The appointment id
                                                // is read from the field intPositionForQueueList
                                                // when the button is clicked, not from the position
                                                // parameter.
                                                EuropielApi.getInstance().queueAppointment(mActivity.accessKey, darrAppoinmetsForQueueList.get(intPositionForQueueList).appointmentId, "1", new okhttp3.Callback() {
                                                    @Override
                                                    public void onFailure(Call call, IOException e) {
                                                        mActivity.runOnUiThread(new Runnable() {
                                                            public void run() {
                                                                mActivity.hideDummyProcessing();
                                                                Toast.makeText(mActivity, "Ocurrió un error al conectarse con el servidor. Asegúrese de tener conexión a Internet", Toast.LENGTH_SHORT).show();
                                                            }
                                                        });
                                                    }

                                                    @Override
                                                    public void onResponse(Call call, final Response response) {
                                                        if (!response.isSuccessful()) {
                                                            ResponseHelper.handleMsgResponse(response, mActivity);
                                                            return;
                                                        }
                                                        mActivity.runOnUiThread(new Runnable() {
                                                            public void run() {
                                                                mActivity.hideDummyProcessing();
                                                                mActivity.displaySimpleAlert("Atención", "Ha rechazado esta cita y seguirá en lista de espera.");
                                                            }
                                                        });
                                                        sendToMainScreen();
                                                    }
                                                });
                                            }
                                        })
                                        .setIcon(android.R.drawable.ic_dialog_alert)
                                        .show();
                            }
                        });
                    }break;

                }

            }
        });
    }

    /**
     * Posts a pop of the entire back stack to the UI thread, so network callbacks and dialog
     * handlers can all call it from any thread.
     */
    private void sendToMainScreen() {
        mActivity.runOnUiThread(new Runnable() {
            public void run() {
                mActivity.getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        });
    }


    /**
     * Loads the related customers asynchronously into mActivity.currentRelatedCustomers. A failed
     * call or an error status leaves the previous value in place.
     */
    public void getRelatedCustomers() {
        // Builds a Retrofit service authorised with the user's own access key; enqueue keeps the
        // call off the calling thread.
        SelectAreaEndPoints service = Retrofit.buildService(mActivity.accessKey).create(SelectAreaEndPoints.class);
        retrofit2.Call<GetCustomerResponses> call = service.getRelatedCustomers();

        call.enqueue(new retrofit2.Callback<GetCustomerResponses>() {
            @Override
            public void onResponse(retrofit2.Call<GetCustomerResponses> call, retrofit2.Response<GetCustomerResponses> response) {
                if (!response.isSuccessful()) {
                    return;
                }
                GetCustomerResponses resp = response.body();
                // Assumes a successful response has a body; the related-customer list replaces
                // mActivity.currentRelatedCustomers wholesale.
                mActivity.currentRelatedCustomers = resp.getRelatedCustomersValue().getRelatedCustomers();
                Log.d("Select Areas Fragment", "Related Customers " + String.valueOf(response.body()));

            }

            @Override
            public void onFailure(retrofit2.Call<GetCustomerResponses> call, Throwable t) {
            }
        });
    }


    /**
     * Spanish locale used by the output formatters below, so weekday and month names and the AM/PM
     * marker come out in Spanish.
     */
    Locale locale = new Locale("es");

    @SuppressLint("SimpleDateFormat")
    private String getDayOfWeek(String strStartDate) {
        TimeZone tz = TimeZone.getTimeZone("America/Monterrey");
        SimpleDateFormat sdfInput = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        Date startDate = null;
        try {
            startDate = sdfInput.parse(strStartDate);
            SimpleDateFormat format = new SimpleDateFormat("EEEE", locale);
            return format.format(startDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "";
    }

    @SuppressLint("SimpleDateFormat")
    private String getMonth(String strStartDate) {

        SimpleDateFormat sdfInput = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        Date startDate = null;
        try {
            startDate = sdfInput.parse(strStartDate);
            SimpleDateFormat format = new SimpleDateFormat("MMMM", locale);
            return format.format(startDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "";
    }

    @SuppressLint("SimpleDateFormat")
    private String getTime(String strStartDate) {

        SimpleDateFormat sdfInput = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        Date startDate = null;
        try {
            startDate = sdfInput.parse(strStartDate);
            SimpleDateFormat format = new SimpleDateFormat("hh:mm a", locale);
            return format.format(startDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "";
    }

    @SuppressLint("SimpleDateFormat")
    private String getDate(String strStartDate) {
        TimeZone tz = TimeZone.getTimeZone("America/Monterrey");
        SimpleDateFormat sdfInput = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        Date startDate = null;
        try {
            startDate = sdfInput.parse(strStartDate);
            SimpleDateFormat format = new SimpleDateFormat("dd", locale);
            return format.format(startDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    public void onSelectAppointmentForQueue(ArrayList<Appointment> darrAppoinmentsForQueue, int position) {
        intPositionForQueueList = position;
        darrAppoinmetsForQueueList = darrAppoinmentsForQueue;
    }
}
