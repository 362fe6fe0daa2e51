/*
 * Shows the details of one upcoming appointment, picked by id out of the customer's future
 * appointments, and lets the user confirm it, cancel it, reschedule it or ask to be told about an
 * earlier free slot. onCreateView binds the views and calls setAppointment, which fetches the
 * future appointments with OkHttp, stores them on the hosting MainActivity and looks for the
 * matching one. On the main thread it then fills the body drawing, the area list and the action
 * buttons, and calls getCustomer, whose Retrofit answer collects customer names and ends in
 * setBanner, which writes the date line. The listeners set in onResume and the dialogs read the
 * shared field appointmentReceived, so they depend on that fetch having found the appointment.
 * OkHttp callbacks arrive off the main thread, and every view or dialog change from them is posted
 * through runOnUiThread.
 */
package com.bridavel.europiel.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bridavel.europiel.R;
import com.bridavel.europiel.activities.MainActivity;
import com.bridavel.europiel.adapters.AreasReservedAdapter;
import com.bridavel.europiel.custom_views.ManBodyShapeAreasView;
import com.bridavel.europiel.custom_views.WomanBodyShapeAreasview;
import com.bridavel.europiel.models.Appointment;
import com.bridavel.europiel.models.EuropielArea;
import com.bridavel.europiel.models.PackageArea;
import com.bridavel.europiel.network.Retrofit;
import com.bridavel.europiel.network.SelectAreaEndPoints;
import com.bridavel.europiel.retrofit_models.RelatedCustomersModels;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the chosen appointment and the pieces of the banner text in fields, so that the
 * asynchronous callbacks, the click listeners wired in onResume and setBanner can all reach the
 * same values without passing them around.
 */
public class AppointmentReservedFragment extends Fragment {

    /**
     * Argument keys. newInstance stores its first parameter under this key and onCreate reads it
     * back as the access key; the second key holds the appointment id that the fetched
     * appointments are matched against.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Access key from the arguments. The two cancel requests use it, while the fetch, confirm,
     * queue and save requests use mActivity.accessKey instead.
     */
    private String strAccessKey;
    /**
     * Appointment id from the arguments. It is compared as a string with each fetched
     * appointment's appointmentId, so it must be written exactly as the server writes the id.
     */
    private String strAppointmentId;
    private LinearLayout llReschedule, llCancel;
    private ConstraintLayout llFaq;
    private RecyclerView rvReservedAreas;
    private TextView tvName, tvDate, tvReservedAppoinmentDuration;
    private WomanBodyShapeAreasview womanBodyShapeAreasview;
    private ManBodyShapeAreasView manBodyShapeAreasView;
    private MainActivity mActivity;
    /**
     * Spanish locale for the weekday, month and time patterns below, so for example the pattern
     * "EEEE" gives "martes" rather than "Tuesday".
     */
    Locale locale = new Locale("es");
    /**
     * Receives one formatted "First Last" name per customer from getCustomer; setBanner only looks
     * at how many entries it holds.
     */
    private ArrayList<String> darrName = new ArrayList<>();
    /**
     * Set by getCustomer, either to a one-element list built from the activity's own customer data
     * or to the list the server returned.
     */
    private ArrayList<RelatedCustomersModels> darrRelatedCustomers;
    private Fragment fragment = this;
    private ImageView ivBack;
    /**
     * Number of entries in the response's Appointment array, counted before any of them is parsed.
     */
    private int numberAppointments = 0;
    private String strGender;
    /**
     * Banner pieces. They are filled on the main thread in setAppointment before getCustomer is
     * called, and setBanner reads them once the related customers arrive. The click listeners
     * declare locals with the same names, which hide these fields inside them.
     */
    String strFirstName = "", strLastName = "";
    String strFromToTime = "";
    String strStartTime = "";
    String strDay = "";
    String strMonth = "";
    String strDayOfWeek = "";
    String strBranch = "";
    /**
     * Stays null until the fetch finds an appointment whose id equals strAppointmentId. Every
     * dialog, the reschedule handler and the cancel handler read it.
     */
    Appointment appointmentReceived = null;

    public AppointmentReservedFragment() {
        // Required empty public constructor
    }

    /**
     * Builds the screen with its two arguments: param1 is the access key and param2 the
     * appointment id, in the order used when the screen reopens itself after declining a free
     * slot.
     */
    public static AppointmentReservedFragment newInstance(String param1, String param2) {
        AppointmentReservedFragment fragment = new AppointmentReservedFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before onCreateView, so both fields hold their values before
        // setAppointment's answer compares ids. Without arguments both stay null.
        if (getArguments() != null) {
            strAccessKey = getArguments().getString(ARG_PARAM1);
            strAppointmentId = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mActivity = (MainActivity ) getActivity();
        // The line above casts the host to MainActivity, so this fragment can only live inside
        // that activity; a different host fails with ClassCastException. Every callback below goes
        // through mActivity.
        View v = inflater.inflate(R.layout.fragment_appointment_reserved, container, false);
        tvDate = v.findViewById(R.id.tv_reserved_date);
        tvName = v.findViewById(R.id.tv_user_reserved_apointment);
        llReschedule = v.findViewById(R.id.ll_reschedule);
        llCancel = v.findViewById(R.id.ll_cancel);
        llFaq = v.findViewById(R.id.ll_faq);
        ivBack = v.findViewById(R.id.iv_reserved_back);
        tvReservedAppoinmentDuration = v.findViewById(R.id.tv_reserved_appoint_duration);
        womanBodyShapeAreasview = v.findViewById(R.id.woman_body);
        manBodyShapeAreasView = v.findViewById(R.id.man_body);

        // The request starts only after all views above are bound, because its callbacks write
        // straight into those fields.
        setAppointment(v);

        return v;
    }

    /**
     * Loads the future appointments and fills the screen from the one whose id matches. The body
     * is read off the main thread; a 204 or an empty array shows the "no appointment" panel; a
     * parse error only hides the progress indicator. Once an appointment matches, this method sets
     * which action row is visible, lists the areas, prepares the banner fields, starts getCustomer
     * and attaches the listeners for the waiting list, cancel and confirm buttons.
     */
    private void setAppointment(View v) {
        // Shown before the request. It is hidden again on network failure, on a JSON error, by
        // showNoAppointment, or after the matching appointment has been displayed.
        mActivity.showDummyProcessing();
        EuropielApi.getInstance().getFutureAppointments(mActivity.accessKey, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Clears the activity's in-progress flag for this request. Both callbacks do this
                // before anything else, so the flag is cleared even when parsing fails later.
                mActivity.getFutureAppointmensInProcess = false;
                Log.d("AppointmentsFragment", "Failed");
                e.printStackTrace();
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Views may only be touched on the main thread, and this callback runs on
                        // an OkHttp worker thread, so the indicator is hidden through
                        // runOnUiThread.
                        mActivity.hideDummyProcessing();

                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                mActivity.getFutureAppointmensInProcess = false;
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
                Log.d("AppointmentsFragment", String.valueOf(response.code()));
                // An OkHttp body can be consumed only once, so it is read into a string here and
                // that string is used both for the log and for parsing.
                String strResponse = response.body().string();
                Log.d("AppointmentsFragment", "Response:" + strResponse);
                // The activity's list is replaced before parsing. A 204, an empty array or a parse
                // error therefore leaves it empty rather than holding an older result.
                mActivity.appointments = new ArrayList<>();

                // Boolean.parseBoolean returns true only for "true" in any letter case. A missing
                // header gives null, which it turns into false, so both flags default to false.
                mActivity.hasPackages = Boolean.parseBoolean(response.header("HasPackages"));
                mActivity.allAreasScheduled = Boolean.parseBoolean(response.header("AllMyAreasScheduled"));

                // 204 means the server sent no content, so no JSON is parsed and the "no
                // appointment" panel is shown directly.
                if (response.code() == 204) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showNoAppointment(v);
                        }
                    });
                } else {
                    try {
                        // The body must look like
                        // {"Value":{"Appointment":[...]},"Metadata":{"AllUpToDate":...}}. Any
                        // missing key or non-JSON text throws JSONException, which the catch below
                        // handles.
                        JSONObject jsonResponse = new JSONObject(strResponse);
                        JSONObject jsonResponseValue = jsonResponse.getJSONObject("Value");
                        JSONObject jsonResponseMetadata = jsonResponse.getJSONObject("Metadata");
                        // Only the exact text "1" counts as up to date; any other value sets the
                        // activity flag to false.
                        mActivity.isUpToDate = jsonResponseMetadata.getString("AllUpToDate").equals("1");
                        JSONArray jsonAppointments = jsonResponseValue.getJSONArray("Appointment");
                        numberAppointments = jsonAppointments.length();
                        ArrayList<Appointment> darrAppointment = new ArrayList<>();

                        Log.d("AppointmentsFragment", "Creado appointments");
                        for(int i = 0; i < numberAppointments; i++) {
                            // Get the current appointment (json object) data
                            JSONObject jsonAppointment = jsonAppointments.getJSONObject(i);
                            // getJSONObject throws if an entry is not an object. In that case the
                            // whole loop stops and control jumps to the catch, so nothing is shown
                            // for the appointments that were already parsed.
                            darrAppointment.add(Appointment.createFromJSON(jsonAppointment));
                            // After the loop the activity holds this same list with every parsed
                            // appointment. With zero entries the loop body never runs, and the
                            // empty list from before stays in place.
                            mActivity.appointments = darrAppointment;
                        }
                        // With an empty array only the "no appointment" panel is shown.
                        if (darrAppointment.size() > 0) {
                            // Matching and displaying happen on the main thread because they
                            // change views, and dialogs are built there later.
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // The user may have left before the answer came.
                                            if (!isAdded()) {
                                                mActivity.hideDummyProcessing();
                                                return;
                                            }
                                            for ( Appointment appointmentObject: darrAppointment) {
                                                // The fragment's second argument is compared with
                                                // appointmentId, so it must hold an appointment id.
                                                // If several appointments match, the last one wins.
                                                // If none match, appointmentReceived stays null and
                                                // the "no appointment" panel is shown instead.
                                                if (appointmentObject.appointmentId.compareTo(strAppointmentId) == 0) {
                                                    appointmentReceived = appointmentObject;
                                                    // For each area of the matching appointment,
                                                    // description is set to the appointment's whole
                                                    // areas string with the first character kept and the
                                                    // rest lowercased. For example, "AXILAS, BOZO"
                                                    // becomes "Axilas, bozo", and every area gets that
                                                    // same text.
                                                    for(EuropielArea appointmentArea: appointmentReceived.appointmentAreas) {
                                                        char first = appointmentReceived.areas.charAt(0);
                                                        String restOfTheString = appointmentReceived.areas.substring(1).toLowerCase();
                                                        appointmentArea.description = first + restOfTheString;
                                                    }
                                                }
                                            }
                                            if (appointmentReceived == null) {
                                                showNoAppointment(v);
                                                return;
                                            }
                                            // The gender picks the drawing: "F" shows the woman
                                            // view and "M" shows the man view. Any other value
                                            // leaves both views as the layout defines them, and
                                            // setBody then marks nothing.
                                            strGender = appointmentReceived.strGender;
                                            if (strGender.compareTo("F") == 0) {
                                                womanBodyShapeAreasview.setVisibility(View.VISIBLE);
                                                manBodyShapeAreasView.setVisibility(View.GONE);
                                            } else if (strGender.compareTo("M") == 0) {
                                                womanBodyShapeAreasview.setVisibility(View.GONE);
                                                manBodyShapeAreasView.setVisibility(View.VISIBLE);
                                            }
                                            // All of these views are looked up on each run,
                                            // because only the branches below decide which of them
                                            // become visible.
                                            LinearLayout llButtons = v.findViewById(R.id.ll_reserved_buttons);
                                            Button btnCancelAppointment = v.findViewById(R.id.btn_appoinment_reserved_cancel);
                                            Button btnConfirmAppointment = v.findViewById(R.id.btn_appoinment_reserved_confirm);
                                            LinearLayout llConfirmationTime = v.findViewById(R.id.ll_reserved_date_check);
                                            ConstraintLayout clNoAppointment = v.findViewById(R.id.ll_no_appointment);
                                            LinearLayout llWaitingList = v.findViewById(R.id.ll_waiting_list);
                                            LinearLayout llWaitList = v.findViewById(R.id.ll_wait_list);
                                            Button btnConfirmAction = v.findViewById(R.id.btn_waiting_list_action);
                                            Button btnWaitListInProcess = v.findViewById(R.id.btn_waiting_list_in_process);
                                            // Order of precedence: a confirmed appointment only
                                            // shows its confirmation time. Otherwise, if it is
                                            // editable, the confirm and cancel row is shown; if
                                            // not, an open waiting list shows the join link;
                                            // failing that, a current waiting-list entry shows the
                                            // in-process button. When none of the flags is set,
                                            // nothing extra is shown.
                                            if (appointmentReceived.boolIsConfirm) {
                                                llButtons.setVisibility(View.GONE);
                                                llConfirmationTime.setVisibility(View.VISIBLE);
                                            } else {
                                                if (appointmentReceived.boolIsEditable) {
                                                    llButtons.setVisibility(View.VISIBLE);
                                                } else if (appointmentReceived.boolIsWaitingAvailable) {
                                                    llWaitList.setVisibility(View.VISIBLE);
                                                    btnConfirmAction.setVisibility(View.VISIBLE);
                                                } else if (appointmentReceived.boolIsInWaitingList) {
                                                    llWaitingList.setVisibility(View.VISIBLE);
                                                    btnConfirmAction.setVisibility(View.GONE);
                                                    btnWaitListInProcess.setVisibility(View.VISIBLE);
                                                    llWaitList.setVisibility(View.GONE);
                                                }
                                            }
                                            // strGender must already be set, because
                                            // setRvReservedAreas calls setBody, which chooses the
                                            // drawing from it.
                                            setRvReservedAreas(v, appointmentReceived.areas);
                                            strFirstName = Utils.strFirstName(appointmentReceived.strFirstName);
                                            strLastName = Utils.strLastName(appointmentReceived.strLastName);
                                            // Capitalises the first letter and lowercases the
                                            // rest, so "mar." becomes "Mar.". When the locale's
                                            // short month already ends in a period, the pattern's
                                            // own period doubles it, and setBanner collapses that
                                            // "..".
                                            strMonth = getMonth(appointmentReceived.startDate);
                                            strMonth = strMonth.substring(0,1).toUpperCase() + strMonth.substring(1).toLowerCase();
                                            strDayOfWeek = getDayOfWeek(appointmentReceived.startDate);
                                            strDayOfWeek = strDayOfWeek.substring(0,1).toUpperCase() + strDayOfWeek.substring(1).toLowerCase();
                                            // The duration comes from the appointment's own helper
                                            // and gets the unit " min" added, for example "45
                                            // min".
                                            tvReservedAppoinmentDuration.setText(appointmentReceived.getAppointmentDurationWihtoutSS() + " min");
                                            strDay = getDate(appointmentReceived.startDate);
                                            tvName.setText("Detalle de Cita");
                                            // Start time and time range are kept in fields for
                                            // setBanner. Only the range has its Spanish day-period
                                            // markers "a. m." and "p. m." shortened to "am" and
                                            // "pm".
                                            strStartTime = appointmentReceived.getAppointmentStartTime();
                                            strFromToTime = appointmentReceived.getAppointmentDurationHour();
                                            strFromToTime = strFromToTime.replace("a. m.", "am");
                                            strFromToTime = strFromToTime.replace("p. m.", "pm");
                                            // The branch name is passed through a Utils helper
                                            // before it is stored for the banner.
                                            strBranch = Utils.getWordsCapitalizeCorrectly(appointmentReceived.branch);
                                            // Must come after the assignments above, because
                                            // getCustomer's answer calls setBanner, and setBanner
                                            // reads every one of those fields.
                                            getCustomer();
                                            // getCustomer has just shown the indicator again.
                                            // Hiding it here does not wait for that request, whose
                                            // own callbacks hide it as well.
                                            mActivity.hideDummyProcessing();
                                            llWaitList.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {

                                                    // The dialog and the queue request use the
                                                    // appointment as it was when the link was tapped.
                                                    Appointment appointmentSelected = appointmentReceived;
                                                    String strFullDateSelected = getDayOfWeek(appointmentSelected.startDate);
                                                    strFullDateSelected = strFullDateSelected.substring(0,1).toUpperCase() + strFullDateSelected.substring(1).toLowerCase();
                                                    // Builds the date as the weekday, a space, the
                                                    // two-digit day number, then " de " and the
                                                    // capitalised short month, for example "Martes 04 de
                                                    // Mar.".
                                                    strFullDateSelected += " " + getDate(appointmentSelected.startDate);
                                                    String month = getMonth(appointmentSelected.startDate);
                                                    month = month.substring(0,1).toUpperCase() + month.substring(1).toLowerCase();
                                                    strFullDateSelected += " de " + month;
                                                    // getTime gives "hh:mm" followed by the locale's
                                                    // day-period marker. The Spanish marker is shortened
                                                    // the same way as the time range above.
                                                    String timeSelected = getTime(appointmentSelected.startDate);
                                                    timeSelected = timeSelected.replace("a. m.", "am");
                                                    timeSelected = timeSelected.replace("p. m.", "pm");
                                                    AlertDialog.Builder builder;
                                                    builder = new AlertDialog.Builder(mActivity);
                                                    builder.setTitle("Atención!")
                                                            .setMessage("¿Desea que se le avise si se libera un espacio antes de su cita el " + strFullDateSelected + " a las " + timeSelected + "?")
                                                            .setPositiveButton("Confirmar", new DialogInterface.OnClickListener() {
                                                                public void onClick(DialogInterface dialog, int which) {
                                                                    // Integer.parseInt throws NumberFormatException if
                                                                    // the appointment id is not a plain decimal number,
                                                                    // and in that case no request is sent.
                                                                    onYesToQueue(Integer.parseInt(appointmentSelected.appointmentId),  appointmentSelected);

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


                                            // Cancel button in the row that is shown only for
                                            // editable appointments. It asks the same question as
                                            // the cancel link in onResume but with different
                                            // button labels.
                                            btnCancelAppointment.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    String strFirstName, strLastName, strSelectedDay, strSpecificDate, strAppointmentSelectedTime;
                                                    final TextView tvMessage;

                                                    // Keeps only the first word of the first name, then
                                                    // capitalises it, so "ABC DEF" becomes "Abc".
                                                    // substring(0, 1) expects a non-empty name.
                                                    if ( appointmentReceived.strFirstName.contains(" ") )
                                                        strFirstName = appointmentReceived.strFirstName.substring(0, appointmentReceived.strFirstName.indexOf(" "));
                                                    else
                                                        strFirstName = appointmentReceived.strFirstName;
                                                    strFirstName = strFirstName.substring(0,1).toUpperCase() + strFirstName.substring(1).toLowerCase();

                                                    strLastName = appointmentReceived.strLastName;
                                                    strLastName = strLastName.substring(0,1).toUpperCase() + strLastName.substring(1).toLowerCase();

                                                    // Unlike the month, the weekday keeps the case of
                                                    // the rest of its letters and only gets its first
                                                    // letter uppercased.
                                                    strSelectedDay = getDayOfWeek(appointmentReceived.startDate);
                                                    strSelectedDay = strSelectedDay.substring(0,1).toUpperCase() + strSelectedDay.substring(1);
                                                    String month = getMonth(appointmentReceived.startDate);
                                                    month = month.substring(0,1).toUpperCase() + month.substring(1).toLowerCase();
                                                    // strDay is the field filled when the appointment
                                                    // was displayed, so it holds the two-digit day of
                                                    // this same appointment.
                                                    strSpecificDate = strSelectedDay + " " + strDay +  " de " + month;
                                                    // The start time has uppercase "AM" and "PM"
                                                    // lowered, while the banner keeps the text exactly
                                                    // as the helper returns it.
                                                    strAppointmentSelectedTime = appointmentReceived.getAppointmentStartTime();
                                                    strAppointmentSelectedTime = strAppointmentSelectedTime.replace("AM", "am");
                                                    strAppointmentSelectedTime = strAppointmentSelectedTime.replace("PM", "pm");
                                                    ArrayList<String> darrAreas = Utils.getAreas(appointmentReceived.areas);
                                                    // The count prefix agrees with the noun, so one area
                                                    // gives "1 area" and three give "3 areas".
                                                    String strArea = darrAreas.size() > 1 ? "areas" : "area";
                                                    String strAreaNames = Utils.strGetAreas(Utils.getAreas(appointmentReceived.areas));
                                                    strArea = darrAreas.size() + " " + strArea;
                                                    // The question lists the area names, the duration in
                                                    // minutes, the date and the start time, so the user
                                                    // sees exactly what will be cancelled.
                                                    String strQuestion = "¿Estás segura/o de querer cancelar DEFINITIVAMENTE esta cita para " + strAreaNames + ", de (" + appointmentReceived.getAppointmentDurationWihtoutSS() + " Mins). El " + strSpecificDate + " a las " + strAppointmentSelectedTime + "?";
                                                    Utils.generateLinkedTextViewForCancelMessage(strQuestion, strArea, mActivity, appointmentReceived.areas);
                                                    tvMessage = Utils.tvMessage(strQuestion, mActivity);
                                                    AlertDialog alertDialog = new AlertDialog.Builder(mActivity).create();
                                                    alertDialog.setCustomTitle(Utils.tvAlertTitle("Atención", mActivity));
                                                    alertDialog.setView(tvMessage);
                                                    // Confirming sends a cancel request for a
                                                    // one-element list holding this appointment,
                                                    // authorised with the key from the fragment's
                                                    // arguments.
                                                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "CONFIRMAR CANCELACIÓN", new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            mActivity.runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    // Posted through runOnUiThread even though a dialog
                                                                    // button click already runs on the main thread; the
                                                                    // indicator is shown either way before the request
                                                                    // starts.
                                                                    mActivity.showDummyProcessing();
                                                                }
                                                            });
                                                            ArrayList<Appointment> darrAppointment = new ArrayList<>();
                                                            darrAppointment.add(appointmentReceived);
                                                            EuropielApi.getInstance().cancelAppointment(strAccessKey, darrAppointment, new Callback() {
                                                                @Override
                                                                public void onFailure(Call call, IOException e) {
                                                                    mActivity.runOnUiThread(new Runnable() {
                                                                        @Override
                                                                        public void run() {
                                                                            mActivity.hideDummyProcessing();
                                                                            Toast.makeText(mActivity, "Ocurrió un error al conectarse con el servidor. Asegúrese de tener conexión a Internet", Toast.LENGTH_SHORT).show();
                                                                        }
                                                                    });
                                                                }

                                                                @Override
                                                                public void onResponse(Call call, Response response) throws IOException {
                                                                    // Read once before any branch, so both the success
                                                                    // check and the error parsing use the same text.
                                                                    String strResponse = response.body().string();
                                                                    Log.d("SelectDateFragment", "cancelAppointment response:" + strResponse);
                                                                    mActivity.runOnUiThread(new Runnable() {
                                                                        @Override
                                                                        public void run() {
                                                                            mActivity.hideDummyProcessing();
                                                                        }
                                                                    });
                                                                    // Only status 200 counts as success, and it returns
                                                                    // to the welcome screen. Any other status shows the
                                                                    // "Message" field of the body; if the body is not
                                                                    // JSON, only a stack trace is printed and the user
                                                                    // sees nothing.
                                                                    if (response.code() == 200) {

                                                                        mActivity.runOnUiThread(new Runnable() {
                                                                            @Override
                                                                            public void run() {
                                                                                // The animations enter from the left, which marks a
                                                                                // move back toward the welcome screen rather than
                                                                                // forward.
                                                                                mActivity.pushFragment(WelcomeFragment.newInstance("", ""), "fragSelectAppointment",  R.anim.enter_from_left, R.anim.exit_to_right,  R.anim.enter_from_right, R.anim.exit_to_left);
                                                                            }
                                                                        });

                                                                    } else {
                                                                        try {
                                                                            final String errorMessage = new JSONObject(strResponse).getString("Message");
                                                                            mActivity.runOnUiThread(new Runnable() {
                                                                                @Override
                                                                                public void run() {
                                                                                    Toast.makeText(mActivity, errorMessage, Toast.LENGTH_SHORT).show();
                                                                                }
                                                                            });
                                                                        } catch (JSONException jsonException) {
                                                                            jsonException.printStackTrace();
                                                                        }
                                                                    }
                                                                }
                                                            });
                                                        }
                                                    });
                                                    alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "SALIR", new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            alertDialog.dismiss();
                                                        }
                                                    });
                                                    alertDialog.show();
                                                }
                                            });

                                            // Confirm button in the same row as cancel. The
                                            // indicator is shown as soon as it is tapped, before
                                            // the question appears.
                                            btnConfirmAppointment.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    mActivity.runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            // The progress indicator is shown before the dialog
                                                            // opens. "No", a dismissal and the confirm callbacks
                                                            // hide it.
                                                            mActivity.showDummyProcessing();
                                                        }
                                                    });
                                                    AlertDialog alertDialog = new AlertDialog.Builder(mActivity).create();
                                                    alertDialog.setCustomTitle(Utils.tvAlertTitle("Atención", mActivity));
                                                    alertDialog.setMessage("¿Desea confirmar su cita?");
                                                    // The one-element list is built when the dialog
                                                    // opens, so it holds the appointment as it was at
                                                    // that moment.
                                                    ArrayList<Appointment> darrAppointmentOneSelected = new ArrayList<>();
                                                    darrAppointmentOneSelected.add(appointmentReceived);
                                                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Si", new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            // Confirmation is authorised with the activity's
                                                            // access key, not with the key from this fragment's
                                                            // arguments.
                                                            EuropielApi.getInstance().confirmAppointment(mActivity.accessKey, darrAppointmentOneSelected, new Callback() {
                                                                @Override
                                                                public void onFailure(Call call, IOException e) {
                                                                    mActivity.runOnUiThread(new Runnable() {
                                                                        @Override
                                                                        public void run() {
                                                                            mActivity.hideDummyProcessing();
                                                                            Toast.makeText(mActivity, "Ocurrió un error al conectarse con el servidor. Asegúrese de tener conexión a Internet.", Toast.LENGTH_SHORT).show();
                                                                        }
                                                                    });
                                                                }

                                                                @Override
                                                                public void onResponse(Call call, Response response) {
                                                                    // A refused confirmation shows the server's
                                                                    // message and stays here.
                                                                    if (!response.isSuccessful()) {
                                                                        // The OkHttp callback thread is passed to a helper
                                                                        // that shows the server's refusal; the indicator is
                                                                        // not hidden on this path.
                                                                        ResponseHelper.handleMsgResponse(response, mActivity);
                                                                        return;
                                                                    }
                                                                    mActivity.runOnUiThread(new Runnable() {
                                                                        @Override
                                                                        public void run() {
                                                                            mActivity.hideDummyProcessing();
                                                                            Toast.makeText(mActivity, "Se ha confirmado su cita.", Toast.LENGTH_LONG).show();
                                                                            // Success hides the indicator, shows a long toast
                                                                            // and returns to the welcome screen with the
                                                                            // backward animations.
                                                                            mActivity.pushFragment(WelcomeFragment.newInstance("", ""), "fragSelectAppointment",  R.anim.enter_from_left, R.anim.exit_to_right,  R.anim.enter_from_right, R.anim.exit_to_left);
                                                                        }
                                                                    });
                                                                }
                                                            });
                                                        }
                                                    });
                                                    alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "No", new DialogInterface.OnClickListener(){
                                                        @Override
                                                        public void onClick(DialogInterface dialog, int which) {
                                                            mActivity.hideDummyProcessing();
                                                            alertDialog.dismiss();
                                                        }
                                                    });
                                                    // Closing the dialog with back or an outside tap
                                                    // also hides the indicator shown when the button was
                                                    // tapped.
                                                    alertDialog.setOnCancelListener(dialog -> mActivity.hideDummyProcessing());
                                                    alertDialog.show();
                                                }
                                            });
                                        }
                                    });

                                }
                            });
                        } else {
                            // The response parsed but held an empty Appointment array, so no
                            // appointment can match.
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    showNoAppointment(v);
                                }
                            });
                        }
                    } catch (JSONException e) {
                        // A malformed body clears the flag again, hides the indicator and only
                        // logs. The screen keeps its empty layout.
                        mActivity.getFutureAppointmensInProcess = false;
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mActivity.hideDummyProcessing();
                            }
                        });
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * The appointment asked for is not among the upcoming ones: hides the progress indicator and
     * the actions that need the appointment, and shows the "no appointment" panel.
     */
    private void showNoAppointment(View v) {
        // Each caller runs this on the main thread, either from inside a runOnUiThread runnable or
        // through one.
        mActivity.hideDummyProcessing();
        v.findViewById(R.id.ll_no_appointment).setVisibility(View.VISIBLE);
        llReschedule.setVisibility(View.GONE);
        llCancel.setVisibility(View.GONE);
    }

    /**
     * Parses the server's local date-time in the device's default time zone and formats the full
     * weekday in Spanish, for example "martes". DateFormat.parse(String) stops once the pattern is
     * matched, so a trailing fraction or zone suffix is ignored. If parsing fails, the result is
     * the empty string.
     */
    private String getDayOfWeek(String date) {
        String strDayOfWeek = "";
        TimeZone tz = TimeZone.getTimeZone("America/Monterrey");

        SimpleDateFormat spf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        Date newDate = null;
        try {
            newDate = spf.parse(date);
            SimpleDateFormat f = new SimpleDateFormat("EEEE", locale);
            strDayOfWeek = f.format(newDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return strDayOfWeek;
    }

    /**
     * Same parsing as getDayOfWeek, but it returns the zero-padded day of the month, so day 4
     * becomes "04". It returns "" when parsing fails.
     */
    private String getDate(String date) {
        String strDate = "";

        SimpleDateFormat spf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        Date newDate = null;
        try {
            newDate = spf.parse(date);
            SimpleDateFormat f = new SimpleDateFormat("dd", locale);
            strDate = f.format(newDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return strDate;
    }

    /**
     * Returns the Spanish short month name followed by the literal period from the pattern "MMM.".
     * It returns "" when parsing fails.
     */
    private String getMonth(String date) {
        String strDate = "";
        SimpleDateFormat spf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        Date newDate = null;
        try {
            newDate = spf.parse(date);
            SimpleDateFormat f = new SimpleDateFormat("MMM.", locale);
            strDate = f.format(newDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return strDate;
    }

    /**
     * Returns a 12-hour time with the Spanish day-period marker, which callers shorten to "am" or
     * "pm" when it is written as "a. m." or "p. m.". For example, 14:30 gives "02:30" plus the
     * afternoon marker.
     */
    private String getTime(String date) {
        String strTime = "";

        SimpleDateFormat spf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        Date newDate = null;
        try {
            newDate = spf.parse(date);
            spf = new SimpleDateFormat("hh:mm a", locale);
            strTime = spf.format(newDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return strTime;
    }

    /**
     * The listeners are attached again on every resume and replace the previous ones. The toolbar
     * image loses its padding while this screen is showing.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (fragment instanceof AppointmentReservedFragment)
            mActivity.ivToolbar.setPadding(0, 0, 0, 0);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back pops the activity's fragment back stack and returns to whatever screen
                // opened this one.
                mActivity.getSupportFragmentManager().popBackStack();
            }
        });

        // Reschedule passes the appointment to the scheduling screen through the activity's shared
        // fields rather than through arguments. selectAppointmentsType is set to 0, and
        // selectedAppointments holds only this appointment.
        llReschedule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ScheduleAppointmentFragmentV2 f = new ScheduleAppointmentFragmentV2();
                mActivity.selectAppointmentsType = 0;
                ArrayList<Appointment> darrSelectedAppointments = new ArrayList<>();
                ArrayList<Appointment> darrAppointmentToSend = new ArrayList<Appointment>();
                darrAppointmentToSend.add(appointmentReceived);

                mActivity.selectedAppointments = darrAppointmentToSend;
                mActivity.hideDummyProcessing();
                // These animations enter from the right, the forward direction, the opposite of
                // the returns to the welcome screen.
                mActivity.pushFragment(f, "fragSelectAppointment",  R.anim.enter_from_right, R.anim.exit_to_left,  R.anim.enter_from_left, R.anim.exit_to_right);
            }
        });

        // Cancel link shown in the page body. It builds the same question as the cancel button,
        // but computes the day number itself instead of reading the strDay field.
        llCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String strFullDateSelected = getDayOfWeek(appointmentReceived.startDate);
                strFullDateSelected = strFullDateSelected.substring(0,1).toUpperCase() + strFullDateSelected.substring(1);
                String month = getMonth(appointmentReceived.startDate);
                month = month.substring(0,1).toUpperCase() + month.substring(1).toLowerCase();
                // Produces the same date form as the waiting-list dialog, for example "Martes 04
                // de Mar.", except that the weekday's remaining letters keep their case.
                strFullDateSelected += " " + getDate(appointmentReceived.startDate) + " de " + month;

                String strFirstName, strLastName, strAppointmentSelectedTime;
                final TextView tvMessage;
                if ( appointmentReceived.strFirstName.contains(" ") )
                    strFirstName = appointmentReceived.strFirstName.substring(0, appointmentReceived.strFirstName.indexOf(" "));
                else
                    strFirstName = appointmentReceived.strFirstName;
                strFirstName = strFirstName.substring(0,1).toUpperCase() + strFirstName.substring(1).toLowerCase();
                tvName.setText("Detalle de Cita");
                strLastName = appointmentReceived.strLastName;
                strLastName = strLastName.substring(0,1).toUpperCase() + strLastName.substring(1).toLowerCase();
                strAppointmentSelectedTime = appointmentReceived.getAppointmentStartTime();
                strAppointmentSelectedTime = strAppointmentSelectedTime.replace("AM", "am");
                strAppointmentSelectedTime = strAppointmentSelectedTime.replace("PM", "pm");
                ArrayList<String> darrAreas = Utils.getAreas(appointmentReceived.areas);
                String strArea = darrAreas.size() > 1 ? "areas" : "area";
                strArea = darrAreas.size() + " " + strArea;
                // The area count text strArea goes only to the Utils helper; the dialog shows the
                // question text built here.
                String strQuestion = "¿Estás segura/o de querer cancelar DEFINITIVAMENTE esta cita para " + Utils.strGetAreas(Utils.getAreas(appointmentReceived.areas)) + ", de (" + appointmentReceived.getAppointmentDurationWihtoutSS() + " Mins). El " + strFullDateSelected + " a las " + strAppointmentSelectedTime + "?";
                Utils.generateLinkedTextViewForCancelMessage(strQuestion, strArea, mActivity, appointmentReceived.areas);
                tvMessage = Utils.tvMessage(strQuestion, mActivity);
                AlertDialog alertDialog = new AlertDialog.Builder(mActivity).create();
                alertDialog.setCustomTitle(Utils.tvAlertTitle("Atención", mActivity));
                alertDialog.setView(tvMessage);
                // "Si" sends the same one-element cancel request as the button version. Status 200
                // returns to the welcome screen, and any other status toasts the server's
                // "Message".
                alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Si", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mActivity.showDummyProcessing();
                            }
                        });
                        ArrayList<Appointment> darrAppointmentOneSelected = new ArrayList<>();
                        darrAppointmentOneSelected.add(appointmentReceived);
                        EuropielApi.getInstance().cancelAppointment(strAccessKey, darrAppointmentOneSelected, new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                mActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mActivity.hideDummyProcessing();
                                        Toast.makeText(mActivity, "Ocurrió un error al conectarse con el servidor. Asegúrese de tener conexión a Internet", Toast.LENGTH_SHORT).show();
                                    }
                                });
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                // The body is read on the OkHttp thread before any posting,
                                // because it can be consumed only once.
                                String strResponse = response.body().string();
                                Log.d("SelectDateFragment", "cancelAppointment response:" + strResponse);
                                mActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mActivity.hideDummyProcessing();
                                    }
                                });

                                if (response.code() == 200) {
                                    mActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            mActivity.pushFragment(WelcomeFragment.newInstance("", ""), "fragSelectAppointment",  R.anim.enter_from_left, R.anim.exit_to_right,  R.anim.enter_from_right, R.anim.exit_to_left);
                                        }
                                    });
                                } else {
                                    try {
                                        final String errorMessage = new JSONObject(strResponse).getString("Message");
                                        mActivity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Toast.makeText(mActivity, errorMessage, Toast.LENGTH_SHORT).show();
                                            }
                                        });
                                    } catch (JSONException jsonException) {
                                        jsonException.printStackTrace();
                                    }
                                }
                            }
                        });
                    }
                });
                alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "No", new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        alertDialog.dismiss();
                    }
                });
                alertDialog.show();
            }
        });

        // Opens the help screen with the forward animations, independent of whether an appointment
        // was loaded.
        llFaq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.pushFragment(HelpAndSupportFragment.newInstance("", ""), "FaqFragment",  R.anim.enter_from_right, R.anim.exit_to_left,  R.anim.enter_from_left, R.anim.exit_to_right);
            }
        });

    }

    /**
     * Splits the comma-separated area text one character at a time and fills the list and the
     * drawing. "AXILAS, BOZO" becomes "AXILAS" and " BOZO", keeping the leading space. A trailing
     * comma adds no empty last item, two commas in a row add an empty one, and an empty string
     * gives an empty list.
     */
    private void setRvReservedAreas(View v, String strAreas) {
        rvReservedAreas = v.findViewById(R.id.rv_reserved_areas);
        String strTempArea = "";
        ArrayList<String> darrAreas = new ArrayList<>();
        for (int i = 0; i < strAreas.length(); i++) {
            strTempArea += strAreas.substring(i, i + 1);
            if (strTempArea.contains(",")) {
                strTempArea = strTempArea.replace(",", "");
                darrAreas.add(strTempArea);
                strTempArea = "";
            } else if ( i + 1 == strAreas.length()) {
                darrAreas.add(strTempArea);
            }
        }

        // requireContext throws if the fragment has been detached. The isAdded check before
        // display keeps this call from running after the user has left.
        setBody(requireContext(), darrAreas);

        // The adapter gets the same split list the drawing used, so the list and the highlighted
        // body parts come from the same pieces.
        AreasReservedAdapter areasAdapter = new AreasReservedAdapter(darrAreas);
        rvReservedAreas.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        rvReservedAreas.setAdapter(areasAdapter);
    }

    /**
     * Highlights each reserved area on the drawing that matches strGender, in the selected-area
     * color. An item holding "+" names two parts, split around " + " with exactly one space on
     * each side. "Bozo + Axilas" gives "bozo" and "axilas" after lowercasing. Spaces left over
     * from the comma split stay in the names.
     */
    private void setBody(Context context, ArrayList<String> darrAreas) {
        if (strGender.compareTo("F") == 0) {
            for (String strArea: darrAreas) {
                if (strArea.contains("+")) {
                    ColorStateList csl = ContextCompat.getColorStateList(requireContext(), R.color.green_area_selected);
                    womanBodyShapeAreasview.setVisibility(View.VISIBLE);
                    // indexOf("+") - 1 drops the space before the plus sign, and indexOf("+") + 2
                    // skips the plus sign and the space after it.
                    String strFirstArea = strArea.substring(0, strArea.indexOf("+") - 1);
                    womanBodyShapeAreasview.reservedArea(strFirstArea.toLowerCase(), csl );
                    String strSecondArea = strArea.substring(strArea.indexOf("+") + 2);
                    womanBodyShapeAreasview.reservedArea(strSecondArea.toLowerCase(), csl);
                } else {
                    ColorStateList csl = ContextCompat.getColorStateList(requireContext(), R.color.green_area_selected);
                    womanBodyShapeAreasview.setVisibility(View.VISIBLE);
                    womanBodyShapeAreasview.reservedArea(strArea.toLowerCase(), csl );
                }
            }
        } else if ( strGender.compareTo("M") == 0 ) {
            // The man branch handles combined areas the same way. Single areas are marked without
            // setting visibility, which setAppointment has already set for "M".
            for (String strArea: darrAreas) {
                if (strArea.contains("+")) {
                    ColorStateList csl = ContextCompat.getColorStateList(requireContext(), R.color.green_area_selected);
                    manBodyShapeAreasView.setVisibility(View.VISIBLE);
                    String strFirstArea = strArea.substring(0, strArea.indexOf("+") - 1);
                    manBodyShapeAreasView.reservedArea(strFirstArea.toLowerCase(), csl );
                    String strSecondArea = strArea.substring(strArea.indexOf("+") + 2);
                    manBodyShapeAreasView.reservedArea(strSecondArea.toLowerCase(), csl);
                } else {
                    ColorStateList csl = ContextCompat.getColorStateList(requireContext(), R.color.green_area_selected);
                    manBodyShapeAreasView.reservedArea(strArea.toLowerCase(), csl );
                }
            }
        }
    }


    /**
     * Parses a date-time with minute precision, "yyyy-MM-dd'T'HH:mm", and returns it as a Spanish
     * 12-hour time. It returns "" when parsing fails.
     */
    private String getTimeInMins(String strEndTime) {
        String strTime = "";
        TimeZone tz = TimeZone.getTimeZone("America/Monterrey");

        SimpleDateFormat spf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm");
        Date newDate = null;
        try {
            newDate = spf.parse(strEndTime);
            spf = new SimpleDateFormat("hh:mm a", locale);
            strTime = spf.format(newDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return strTime;
    }

    /**
     * Fetches the customers related to this access key through Retrofit. On Android, Retrofit runs
     * its callbacks on the main thread, so the response handler writes views directly while the
     * failure handler still posts through runOnUiThread. Every answer hides the indicator shown
     * here, and a successful one fills darrName and darrRelatedCustomers before calling setBanner.
     */
    private void getCustomer() {
        mActivity.showDummyProcessing();
        SelectAreaEndPoints endPoints = Retrofit.buildService(mActivity.accessKey).create(SelectAreaEndPoints.class);
        retrofit2.Call<GetCustomerResponses> call = endPoints.getRelatedCustomers();
        call.enqueue(new retrofit2.Callback<GetCustomerResponses>() {
            @Override
            public void onResponse(retrofit2.Call<GetCustomerResponses> call, retrofit2.Response<GetCustomerResponses> response) {
                Log.d("Select Areas Fragment", "Related Customers " + response.body());
                // An error status has no body; it is handled as a failed call.
                if (!response.isSuccessful()) {
                    mActivity.hideDummyProcessing();
                    return;
                }
                String strName = "", strLastName = "", strFullName = "";
                // This exact server message means the customer has no related customers, so the
                // list is built from the activity's own name, gender and key. Any other message
                // reads the server's list.
                if (response.body().getStrMessage().compareTo("No se encontraron paquetes") == 0) {
                    strName = mActivity.strFirstName;
                    if (strName.contains(" "))
                        strName = strName.substring(0, strName.indexOf(" "));
                    // Takes the first word, keeps its first character as written, lowercases the
                    // rest and uppercases the first letter, so "ABC DEF" becomes "Abc". charAt(0)
                    // needs a non-empty name.
                    char firstLetter = strName.charAt(0);
                    strName = strName.substring(1).toLowerCase();
                    strName = firstLetter + strName;
                    strName = strName.toUpperCase().substring(0, 1) + strName.substring(1);
                    strLastName = mActivity.strLastName;
                    // The last name is capitalised as a whole, without being cut at a space, so
                    // "GHI JKL" becomes "Ghi jkl".
                    strLastName = strLastName.substring(0, 1).toUpperCase() + strLastName.substring(1).toLowerCase();
                    strFullName = strName + " "  + strLastName;
                    darrName.add(strFullName);
                    darrRelatedCustomers = new ArrayList<>();
                    RelatedCustomersModels model = new RelatedCustomersModels();
                    model.setStrAccessKey(mActivity.accessKey);
                    model.setStrLastName(mActivity.strLastName);
                    model.setStrFirstName(mActivity.strFirstName);
                    model.setStrGender(mActivity.strGender);
                    darrRelatedCustomers.add(model);
                } else {
                    // One full name is added per related customer. The same server list is stored
                    // again on each pass, so after the loop darrRelatedCustomers is that list.
                    for (RelatedCustomersModels relatedCustomersModels: response.body().getRelatedCustomersValue().getDarrCustomers()) {
                        strName = relatedCustomersModels.getStrFirstName();
                        if (strName.contains(" "))
                            strName = strName.substring(0, strName.indexOf(" "));
                        char firstLetter = strName.charAt(0);
                        strName = strName.substring(1).toLowerCase();
                        strName = firstLetter + strName;
                        strName = strName.toUpperCase().substring(0, 1) + strName.substring(1);
                        strLastName = relatedCustomersModels.getStrLastName();
                        firstLetter = strLastName.charAt(0);
                        strLastName = strLastName.substring(1).toLowerCase();
                        strLastName = firstLetter + strLastName;
                        strLastName = strLastName.toUpperCase().substring(0, 1) + strLastName.substring(1);
                        strFullName = strName + " "  + strLastName;
                        darrName.add(strFullName);
                        darrRelatedCustomers = response.body().getRelatedCustomersValue().getDarrCustomers();
                    }
                }
                // Runs only after darrName is filled, because setBanner uses its size to decide
                // whether to add the customer's name.
                setBanner();
                mActivity.hideDummyProcessing();
            }

            @Override
            public void onFailure(retrofit2.Call<GetCustomerResponses> call, Throwable t) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mActivity.hideDummyProcessing();
                    }
                });
            }
        });
    }

    /**
     * Writes the two-line date banner. Line one is the weekday and day in bold, then the month and
     * " Suc. " with the branch; line two is the start time. With more than one related customer,
     * the appointment owner's name follows the time; otherwise the text is centred. For example:
     * "Martes 04 Mar. Suc. Centro" on line one and "10:00 Abc Def" on line two.
     */
    private void setBanner() {
        String strCustomer = "";
        if(darrName.size() > 1){
            strCustomer = strFirstName + " " + strLastName;
        } else {
            tvDate.setGravity(Gravity.CENTER|Gravity.CENTER_HORIZONTAL);
            tvDate.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        }
        // Collapses the doubled period left when the short month already ends in one, so "Mar.."
        // becomes "Mar.".
        strMonth = strMonth.replace("..", ".");
        String strTextBold = strDayOfWeek + " " + strDay;
        String strText = strTextBold + " " + strMonth + " Suc. " + strBranch + "\n";
        strText += strStartTime + " " + strCustomer;
        SpannableString span = new SpannableString(strText);
        // Only the day of week and day number are bold
        span.setSpan(new StyleSpan(Typeface.BOLD), 0, strTextBold.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvDate.setText(span);
    }

    /**
     * Asks the server to put this appointment on the waiting list, with "0" as the third argument.
     * Status 200 shows a success dialog. Status 307 means an earlier slot is already free, and the
     * user is offered to move there or decline with "1". Any other status only hides the
     * indicator.
     */
    private void onYesToQueue(int nid, Appointment appointmentSelected) {
        mActivity.showDummyProcessing();
        // The id is turned back into text for the request; a leading zero in the original id would
        // not survive the earlier parseInt.
        EuropielApi.getInstance().queueAppointment(mActivity.accessKey, String.valueOf(nid), "0", new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mActivity.hideDummyProcessing();
                        Toast.makeText(mActivity, "Ocurrió un error al conectarse con el servidor. Asegúrese de tener conexión a Internet", Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mActivity.hideDummyProcessing();
                    }
                });

                // The status is read after hiding the indicator, and each branch below posts its
                // own dialog to the main thread.
                int code = response.code();
                if (code == 200) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AlertDialog alertDialog = new AlertDialog.Builder(mActivity).create();
                            alertDialog.setTitle("\u00c9xito");
                            // The activity's resources: the user may have left this screen meanwhile.
                            alertDialog.setMessage(mActivity.getResources().getString(R.string.addedToWaitingList));
                            alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    });
                            alertDialog.show();
                        }
                    });
                } else if (code == 307) {
                    // A free slot exists before the current appointment; offer to reschedule to it

                    Appointment freeSlot = Appointment.createFromDate(response.header("StartDate"));

                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Appointment slotSelected = freeSlot;
                            // Uses the same date format as the waiting-list question: weekday, day
                            // number, " de " and the capitalised short month.
                            String strFullDateSelected = getDayOfWeek(slotSelected.startDate);
                            strFullDateSelected = strFullDateSelected.substring(0,1).toUpperCase() + strFullDateSelected.substring(1).toLowerCase();
                            strFullDateSelected += " " + getDate(slotSelected.startDate);
                            String month = getMonth(slotSelected.startDate);
                            month = month.substring(0,1).toUpperCase() + month.substring(1).toLowerCase();
                            strFullDateSelected += " de " + month;
                            String timeSelected = getTime(slotSelected.startDate);
                            timeSelected = timeSelected.replace("a. m.", "am");
                            timeSelected = timeSelected.replace("p. m.", "pm");
                            new AlertDialog.Builder(mActivity)
                                    .setTitle("Atención!")
                                    .setMessage("Existe actualmente un espacio el día "  + strFullDateSelected + " a las " + timeSelected + " antes de su cita actual \n\n¿Desea que se le reagende para esta fecha?")
                                    .setPositiveButton("Confirmar", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            mActivity.showDummyProcessing();
                                            // Each area of the appointment becomes a PackageArea
                                            // that carries its package id, area id and access key,
                                            // so the move keeps the same areas.
                                            ArrayList<PackageArea> darrPackageAreas = new ArrayList<>();
                                            ArrayList<Appointment> darrAppointmentsToSend = new ArrayList<>();
                                            darrAppointmentsToSend.add(appointmentSelected);
                                            for (Appointment a: darrAppointmentsToSend) {
                                                for (EuropielArea ea: a.appointmentAreas) {
                                                    PackageArea pa = new PackageArea();
                                                    pa.packageId = ea.packageId;
                                                    pa.areaId = ea.areaId;
                                                    pa.accessKey = ea.accessKey;
                                                    darrPackageAreas.add(pa);
                                                }
                                            }
                                            // Saves the appointment at the free slot's start time,
                                            // passing the existing appointment id with the areas,
                                            // so the server is given this appointment to move
                                            // rather than a new booking.
                                            EuropielApi.getInstance().saveAppointment(mActivity.accessKey, freeSlot.startDate, "", appointmentSelected.appointmentId, darrPackageAreas, new Callback() {
                                                        @Override
                                                        public void onFailure(Call call, IOException e) {
                                                            mActivity.runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    mActivity.hideDummyProcessing();
                                                                    // The banner is redrawn from the unchanged fields,
                                                                    // so it still shows the original appointment after a
                                                                    // failed move.
                                                                    setBanner();
                                                                    Toast.makeText(mActivity, "Ocurrió un error al conectarse con el servidor. Asegúrese de tener conexión a Internet", Toast.LENGTH_SHORT).show();
                                                                }
                                                            });
                                                        }

                                                        @Override
                                                        public void onResponse(Call call, Response response) {
                                                            // A refused move shows the server's message
                                                            // and keeps the current details.
                                                            if (!response.isSuccessful()) {
                                                                ResponseHelper.handleMsgResponse(response, mActivity);
                                                                return;
                                                            }
                                                            mActivity.runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    mActivity.displaySimpleAlert("Atenci\u00f3n", "Se ha agendado tu cita con \u00e9xito.");
                                                                    // The current screen is popped before the welcome
                                                                    // screen is pushed, so back does not return to the
                                                                    // old details.
                                                                    mActivity.getSupportFragmentManager().popBackStack();
                                                                    mActivity.pushFragment(WelcomeFragment.newInstance("",""), "",  R.anim.enter_from_left, R.anim.exit_to_right,  R.anim.enter_from_right, R.anim.exit_to_left);
                                                                    mActivity.hideDummyProcessing();
                                                                    dialog.dismiss();
                                                                }
                                                            });
                                                        }
                                                    });
                                        }
                                    })
                                    .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            mActivity.showDummyProcessing();
                                            // Declining sends the queue request again with "1" and
                                            // the original appointment id, so the appointment
                                            // stays on the waiting list.
                                            EuropielApi.getInstance().queueAppointment(mActivity.accessKey, appointmentSelected.appointmentId, "1", new Callback() {
                                                @Override
                                                public void onFailure(Call call, IOException e) {
                                                    mActivity.runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            mActivity.hideDummyProcessing();
                                                            Toast.makeText(mActivity, "Ocurrió un error al conectarse con el servidor. Asegúrese de tener conexión a Internet", Toast.LENGTH_SHORT).show();
                                                        }
                                                    });
                                                }

                                                @Override
                                                public void onResponse(Call call, Response response) {
                                                    if (!response.isSuccessful()) {
                                                        ResponseHelper.handleMsgResponse(response, mActivity);
                                                        return;
                                                    }
                                                    mActivity.runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            mActivity.hideDummyProcessing();
                                                            mActivity.displaySimpleAlert("Atenci\u00f3n", "Ha rechazado esta cita y seguir\u00e1 en lista de espera.");
                                                            mActivity.getSupportFragmentManager().popBackStack();
                                                            // Reopens this screen for the same appointment,
                                                            // taking the access key from its first area, which
                                                            // requires the appointment to have at least one
                                                            // area.
                                                            mActivity.pushFragment(AppointmentReservedFragment.newInstance(appointmentReceived.appointmentAreas.get(0).accessKey, appointmentReceived.appointmentId), "AppointmentReservedFragment");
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
        });
    }
}
