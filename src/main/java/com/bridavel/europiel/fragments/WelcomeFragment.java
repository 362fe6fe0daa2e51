/*
 * Drives the signed-in home screen. It fills a header with the user's photo and name, a four-cell
 * menu grid, and a card for the next appointment, which is loaded from the server each time the
 * fragment resumes. onCreateView wires the views in a fixed order and reads the country and key
 * values from the activity's preferences, and onResume resets the shared toolbar and starts the
 * appointment request. Network callbacks arrive on background threads and hand their view changes
 * to the activity's UI thread. From the card the user can confirm or cancel an appointment or join
 * a waiting list, and several of these flows refresh the card by requesting the appointments
 * again.
 */
package com.bridavel.europiel.fragments;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.squareup.picasso.Picasso;
import com.bridavel.europiel.R;
import com.bridavel.europiel.activities.MainActivity;
import com.bridavel.europiel.custom_views.CircleTransformation;
import com.bridavel.europiel.custom_views.CustomViewGrid;
import com.bridavel.europiel.models.Appointment;
import com.bridavel.europiel.models.EuropielArea;
import com.bridavel.europiel.models.PackageArea;
import com.bridavel.europiel.network.Retrofit;
import com.bridavel.europiel.network.SurveyEndPoint;
import com.bridavel.europiel.retrofit_responses.GetPendingSurvey;
import com.bridavel.europiel.services.EuropielApi;
import com.bridavel.europiel.utils.ResponseHelper;
import com.bridavel.europiel.utils.Utils;
import com.bridavel.europiel.view.BadgeDrawable;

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
 * Must be hosted by MainActivity, because onCreateView casts getActivity() to it and almost every
 * method then reads or writes that activity's fields: the access key, the appointment list, flags
 * such as hasPackages, and the processing overlay. Under another activity the cast throws
 * ClassCastException. Much of the screen's state lives on the activity rather than here, so other
 * fragments that read those fields see the values set by this one.
 */
public class WelcomeFragment extends Fragment {
    /**
     * Self reference kept for the cancel flow's inner classes, which detach and re-attach this
     * fragment once the server accepts a cancellation.
     */
    private Fragment fragment = this;

    /**
     * Keys for the two arguments written by newInstance and read back in onCreate into mParam1 and
     * mParam2.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Loaded from the activity's preferences in onCreateView. Together with apiPublicKey it gates
     * the store: the store opens only when the key is non-null and this code is exactly "MX" or
     * "CO". If a key is absent from the preferences, its field stays null.
     */
    private String strCountryCode;
    private String apiPublicKey;
    /**
     * Spanish locale used by the get* helpers, so weekday, month and day-period names come out in
     * Spanish.
     */
    Locale locale = new Locale("es");
    private String mParam1;
    private String mParam2;
    private MainActivity mActivity;
    /**
     * Set by onCreateOptionsMenu. createCartBadge looks items up in it, so the options menu must
     * be created before a badge can be shown.
     */
    private Menu mToolbarMenu;
    private LinearLayout linearLayoutNextApointment;
    ConstraintLayout llCallCenter;
    private CustomViewGrid customViewGrid;
    private Button btnCallcenter;
    private ImageView ivProfileBanner;
    private TextView tvUserName;
    private Button btnFaq;
    private Button btnBranch;

    private TextView tvTopStart;

    /**
     * Layouts of the four grid cells. setHomeMenu fills them from the grid and setViewListeners
     * gives them click handlers, so setHomeMenu has to run first.
     */
    private LinearLayout llMyAppointment;
    private LinearLayout llMyAccount;
    private LinearLayout llEshop;
    private LinearLayout llMyBalance;

    /**
     * Length of the appointment array in the last response that parsed. It keeps its old value on
     * a 204 response or a JSON error.
     */
    private int numberAppointments = 0;

    ImageButton ibNotification;

    public WelcomeFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment WelcomeFragment.
     */
    public static WelcomeFragment newInstance(String param1, String param2) {
        // Arguments go in a Bundle so they survive the system re-creating the fragment; onCreate
        // reads them back.
        WelcomeFragment fragment = new WelcomeFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are absent when the fragment is built with the public constructor; both
        // parameters then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
        // Without this the host never calls onCreateOptionsMenu, and mToolbarMenu stays null.
        setHasOptionsMenu(true);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_welcome, container, false);
        // The activity reference must be set first, because setFirstTimeBanner and every call
        // after it read MainActivity fields.
        mActivity = (MainActivity) getActivity();
        // Runs on every view creation, including the rebuild that follows a cancellation, so the
        // FirstTime value is rewritten each time this view is built.
        setFirstTimeBanner();

        // Init views
        initViews(view);
        // Profile photo
        setProfileView();

        // Fills the cell layout fields that setViewListeners binds further down.
        setHomeMenu(view);

        // contains() is checked first so a missing key leaves apiPublicKey null, which keeps the
        // store closed.
        if (mActivity.mSharedPreferences.contains("ApiKeyPublic")){
            apiPublicKey = mActivity.mSharedPreferences.getString("ApiKeyPublic",
                    "null");
        }

        if (mActivity.mSharedPreferences.contains("countryCode")){
            strCountryCode = mActivity.mSharedPreferences.getString("countryCode",
                    "");
        }

        // Publishes this instance and the back-press flag on the activity, for the activity's own
        // code to read.
        mActivity.welcomeFragment = this;
        mActivity.boolIsBackPressedInWelcome = true;

        setName();
        setViewListeners();

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Sends the device token only when the activity already holds one. A network failure is
        // ignored. Any HTTP response, an error status included, is logged as a success.
        super.onViewCreated(view, savedInstanceState);

        // Save token
        if (mActivity.strFcmToken != null) {
            // El token se actualiza
            EuropielApi.getInstance().saveDeviceInfo(mActivity.accessKey, mActivity.strFcmToken, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                }

                @Override
                public void onResponse(Call call, final Response response) {
                    Log.d("WelcomeFragment", "Registrado exitosamente el token.");
                    // The activity's survey check runs after every answer from the token request,
                    // not only after successful ones.
                    mActivity.getRelevantSurvey(null);
                }
            });
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // Group 0 is the default group, so this hides every item declared outside a group. The
        // items remain in the menu, where createCartBadge can still find them.
        inflater.inflate(R.menu.menu_dashboard, menu);

        mToolbarMenu = menu;
        menu.setGroupVisible(0, false);
    }

    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // The first menu item needs an icon, because getIcon() is dereferenced straight away.
        MenuItem itemNot = menu.getItem(0);
        int iconSize = itemNot.getIcon().getIntrinsicWidth();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume shows the notification prompt again if notifications are off, resets the
        // shared toolbar, rebinds the click handlers and reloads the appointment card. The card
        // therefore matches the server each time the screen comes back to the foreground.
        if (fragment instanceof WelcomeFragment) {
            requestPermissionForNotifications();
            setToolbarMenu();
            setOnResumeClickListener();
            setAppointment(getView());
            // The activity's own permission request runs after this fragment's dialog check.
            mActivity.requestPermissionForNotifications();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears the title background when leaving this screen; setToolbarMenu does not set one
        // again on resume.
        mActivity.textToolbarTitle.setBackground(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }


    /**
     * Fetches future appointments and fills the card inside `view`, which must be this fragment's
     * root view because every card view is looked up in it. A 204 shows the empty panel. Any other
     * status is parsed as JSON, and the first appointment in the list becomes the one shown, with
     * confirm, cancel and waiting-list handlers. The activity's getFutureAppointmensInProcess flag
     * is cleared on failure and on any response. appointments, hasPackages and allAreasScheduled
     * are replaced from each response, and isUpToDate from each body that parses.
     */
    private void setAppointment(View view) {

        EuropielApi.getInstance().getFutureAppointments(mActivity.accessKey, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mActivity.getFutureAppointmensInProcess = false;
                Log.d("AppointmentsFragment", "Failed");
                e.printStackTrace();
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mActivity.hideDummyProcessing();
                    }
                });

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                mActivity.getFutureAppointmensInProcess = false;
                Log.d("AppointmentsFragment", String.valueOf(response.code()));
                // A response body can be read only once, so it is kept as a string for both
                // logging and parsing.
                final String responseBody = response.body().string();
                Log.d("AppointmentsFragment", "Response:" + responseBody);

                // Reset before parsing. It stays empty on a 204 and on an empty array.
                mActivity.appointments = new ArrayList<Appointment>();
                // Boolean.parseBoolean gives false for a missing header or any value other than
                // "true" in any letter case. A response without these headers therefore clears
                // both flags.
                mActivity.hasPackages = Boolean.parseBoolean(response.header("HasPackages"));
                mActivity.allAreasScheduled = Boolean.parseBoolean(response.header("AllMyAreasScheduled"));

                // 204 No Content means the user has no upcoming appointment.
                if (response.code() == 204) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            final ConstraintLayout llDashboard = view.findViewById(R.id.ll_dashboard_next_appointment);
                            llDashboard.setVisibility(View.GONE);
                            final ConstraintLayout llNoAppointments = view.findViewById(R.id.ll_no_appointment);
                            final TextView tvNoAppointments = view.findViewById(R.id.tv_no_appointment_message);
                            // This is the counter that setFirstTimeBanner writes. The default of 2
                            // keeps the generic text when the key is missing.
                            SharedPreferences sharedPref = mActivity.getSharedPreferences(
                                    "firstTime", Context.MODE_PRIVATE);
                            int firstTime = sharedPref.getInt("FirstTime", 2);
                            // Only when the counter reads 1 does the panel invite the user to book
                            // a first appointment.
                            if (firstTime == 1) {
                                tvNoAppointments.setText("Agenda tu\n primera cita");
                            }
                            llNoAppointments.setVisibility(View.VISIBLE);
                            llNoAppointments.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // Without purchased packages the user is offered the store
                                    // instead of area selection. The store button repeats the key
                                    // and country check of the grid's store cell.
                                    if (!mActivity.hasPackages) {
                                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mActivity);
                                        alertDialog.setCancelable(true);
                                        alertDialog.setTitle("Atención");
                                        alertDialog
                                                .setMessage("Por el momento no tiene áreas contratadas, adquierelas comprando en Tienda. Sino aparecen sus paquetes comuníquese a Línea Europiel");
                                        alertDialog.setPositiveButton("Ir a tienda",
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        // Example: a non-null key with code "CO" opens
                                                        // ShopListFragment with an empty list, while code
                                                        // "AR" or a null key shows the not-available alert.
                                                        if (apiPublicKey != null && (strCountryCode.compareTo("MX") == 0 || strCountryCode.compareTo("CO") == 0))
                                                            mActivity.pushFragment(ShopListFragment.newInstance(new ArrayList<>()), "fragSelectAppointment", R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
                                                        else
                                                            mActivity.displaySimpleAlert("Atención", "La opción seleccionada aún no se encuentra disponible en su zona geográfica");

                                                    }
                                                });
                                        alertDialog.setNeutralButton("Entendido",
                                                new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int which) {

                                                    }
                                                });
                                        alertDialog.create().show();

                                    } else {
                                        // With packages the user goes straight to choosing areas
                                        // for a new appointment.
                                        mActivity.pushFragment(new SelectAreasFragment(), "", R.anim.enter_from_right,
                                                R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
                                    }
                                }
                            });
                        }
                    });
                } else {
                    try {
                        // Expected shape: an object with "Value" holding an "Appointment" array
                        // and "Metadata" holding "AllUpToDate". Any missing key throws
                        // JSONException and ends in the catch below.
                        JSONObject bodyObj = new JSONObject(responseBody);
                        JSONObject value = bodyObj.getJSONObject("Value");
                        JSONObject metaData = bodyObj.getJSONObject("Metadata");
                        // isUpToDate is true only when AllUpToDate reads as "1".
                        String AllUpToDate = metaData.getString("AllUpToDate");
                        mActivity.isUpToDate = AllUpToDate.equals("1");
                        JSONArray valueProperties = value.getJSONArray("Appointment");

                        // Each element becomes an Appointment. The array order decides what the
                        // card shows, because only index 0 is used for it.
                        numberAppointments = valueProperties.length();
                        ArrayList<Appointment> darrAppointment = new ArrayList<>();
                        Log.d("AppointmentsFragment", "Creado appointments");
                        for (int i = 0; i < numberAppointments; i++) {
                            darrAppointment.add(Appointment.createFromJSON(valueProperties.getJSONObject(i)));
                            // After the loop the activity holds this same list. With no elements
                            // it keeps the empty list created above.
                            mActivity.appointments = darrAppointment;
                        }
                        // Configurará la cita para motrar en dashboard
                        if (darrAppointment.size() > 0) {
                            // Card set-up touches views, so it runs on the UI thread.
                            // darrAppointment is captured by every handler below, and each of them
                            // acts on its first element.
                            mActivity.runOnUiThread(new Runnable() {
                                public void run() {
                                    mActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            final TextView tvDate = view.findViewById(R.id.tv_next_appointment_day);
                                            final TextView tvDayOfWeek = view.findViewById(R.id.tv_next_appointment_day_of_week);
                                            final TextView tvMonth = view.findViewById(R.id.tv_next_appointment_month);
                                            final TextView tvTime = view.findViewById(R.id.tv_next_appointment_time);
                                            final TextView tvDurarion = view.findViewById(R.id.tv_next_appointment_duration);
                                            final TextView tvBranch = view.findViewById(R.id.tv_next_appointment_branch);
                                            final TextView tvDateTime = view.findViewById(R.id.tv_dashboard_date_next_appoinment);

                                            final ConstraintLayout llDashboard = view.findViewById(R.id.ll_dashboard_next_appointment);
                                            final ConstraintLayout llNoAppointments = view.findViewById(R.id.ll_no_appointment);

                                            final LinearLayout llWating = view.findViewById(R.id.ll_waiting_list);
                                            final Button btnWaitingAction = view.findViewById(R.id.btn_waiting_list_action);
                                            final Button btnWaitingInProcess = view.findViewById(R.id.btn_waiting_list_in_process);

                                            final LinearLayout llButtons = view.findViewById(R.id.ll_dashboard_buttons);
                                            final Button btnCancelAppointment = view.findViewById(R.id.btn_dashboard_cancel_appointment);
                                            final Button btnConfirmAppointment = view.findViewById(R.id.btn_dashboard_confirm_appointment);

                                            final LinearLayout llReserved = view.findViewById(R.id.ll_reserved_date);

                                            // Shows the card and hides the empty panel, which an
                                            // earlier 204 may have made visible.
                                            llDashboard.setVisibility(View.VISIBLE);
                                            llNoAppointments.setVisibility(View.GONE);

                                            // The checks run in order and make one panel visible.
                                            // A confirmed appointment shows the reserved label, an
                                            // editable one shows the cancel and confirm buttons,
                                            // and one on the waiting list shows the waiting panel
                                            // with its in-process button instead of the action
                                            // button.
                                            if (darrAppointment.get(0).boolIsConfirm)
                                                llReserved.setVisibility(View.VISIBLE);
                                            else if (darrAppointment.get(0).boolIsEditable)
                                                llButtons.setVisibility(View.VISIBLE);
                                            else if (darrAppointment.get(0).boolIsInWaitingList) {
                                                llWating.setVisibility(View.VISIBLE);
                                                btnWaitingAction.setVisibility(View.GONE);
                                                btnWaitingInProcess.setVisibility(View.VISIBLE);

                                            }

                                            final Appointment appointment = darrAppointment.get(0);

                                            String strBranch = appointment.branch;
                                            tvBranch.setText(strBranch);

                                            String strMonth = getMonth(appointment.startDate);
                                            // Capitalizes only the first letter, so a month name
                                            // such as "marzo" becomes "Marzo". startDate must be
                                            // in yyyy-MM-dd'T'HH:mm:ss form; otherwise the helper
                                            // returns "" and substring(0, 1) throws.
                                            strMonth = strMonth.substring(0, 1).toUpperCase() + strMonth.substring(1).toLowerCase();
                                            String strDayOfWeek = getDayOfWeek(appointment.startDate);
                                            strDayOfWeek = strDayOfWeek.substring(0, 1).toUpperCase() + strDayOfWeek.substring(1).toLowerCase();
                                            final String strDay = getDate(appointment.startDate);
                                            String strTime = getTime(appointment.startDate);
                                            // With the Spanish locale, "hh:mm a" can render the
                                            // marker as "a. m." or "p. m.". These replacements
                                            // shorten it, so 16:30 is shown as "04:30 pm".
                                            strTime = strTime.replace("a. m.", "am");
                                            strTime = strTime.replace("p. m.", "pm");

                                            tvMonth.setText(strMonth);
                                            tvDayOfWeek.setText(strDayOfWeek);
                                            tvDate.setText(strDay);
                                            tvTime.setText(strTime);
                                            // The one-line form joins weekday, day, month and time
                                            // with single spaces.
                                            tvDateTime.setText(strDayOfWeek + " " + strDay + " " + strMonth + " " + strTime);

                                            // getAppointmentDuration supplies the number, and the
                                            // minutes unit is appended here.
                                            tvDurarion.setText(appointment.getAppointmentDuration() + " min");

                                            // Opens the detail screen with the first area's access
                                            // key and the appointment id. appointmentAreas must
                                            // hold at least one area, or get(0) throws.
                                            llDashboard.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    mActivity.pushFragment(AppointmentReservedFragment.newInstance(
                                                            appointment.appointmentAreas.get(0).accessKey,
                                                            appointment.appointmentId),
                                                            "AppointmentReservedFragment",
                                                            R.anim.enter_from_right, R.anim.exit_to_left,
                                                            R.anim.enter_from_left, R.anim.exit_to_right);
                                                }
                                            });

                                            llReserved.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                }
                                            });

                                            // Builds the same date parts from startDate for the
                                            // question text, then asks before queuing. Only
                                            // "Confirmar" calls onYesToQueue; "Cancelar" just
                                            // closes the dialog.
                                            btnWaitingAction.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    final Appointment app = darrAppointment.get(0);
                                                    String strDayOfWeek = getDayOfWeek(app.startDate);
                                                    strDayOfWeek = strDayOfWeek.substring(0, 1).toUpperCase() + strDayOfWeek.substring(1).toLowerCase();
                                                    final String strDay = getDate(app.startDate);
                                                    String strMonth = getMonth(app.startDate);
                                                    strMonth = strMonth.substring(0, 1).toUpperCase() + strMonth.substring(1).toLowerCase();
                                                    String strTime = getTime(app.startDate);
                                                    strTime = strTime.replace("a. m.", "am");
                                                    strTime = strTime.replace("p. m.", "pm");

                                                    new android.app.AlertDialog.Builder(mActivity)
                                                            .setTitle("Atención!")
                                                            .setMessage("¿Desea que se le avise si se libera un espacio antes de su cita el " + strDayOfWeek + " " + strDay + " de " + strMonth + " a las " + strTime + "?")
                                                            .setPositiveButton("Confirmar", new DialogInterface.OnClickListener() {
                                                                public void onClick(DialogInterface dialog, int whichButton) {
                                                                    // appointmentId must be a decimal integer string,
                                                                    // because Integer.parseInt throws
                                                                    // NumberFormatException otherwise.
                                                                    onYesToQueue(Integer.parseInt(app.appointmentId), app);
                                                                }
                                                            })
                                                            .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                                                                public void onClick(DialogInterface dialog, int whichButton) {

                                                                }
                                                            })
                                                            .setIcon(android.R.drawable.ic_dialog_alert)
                                                            .show();
                                                }
                                            });

                                            // Asks for confirmation in a dialog whose body names
                                            // the areas and the duration. The cancel request is
                                            // sent only from the positive button.
                                            btnCancelAppointment.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    String strName = "";
                                                    if (appointment.strFirstName.contains(" ")) {
                                                        strName = appointment.strFirstName.substring(0, appointment.strFirstName.indexOf(" "));
                                                    } else {
                                                        strName = appointment.strFirstName;
                                                    }
                                                    strName = strName.substring(0, 1).toUpperCase() + strName.substring(1).toLowerCase();

                                                    String strLastName = appointment.strLastName;
                                                    String strLast = strLastName.substring(0, 1).toUpperCase() + strLastName.substring(1).toLowerCase();

                                                    String strDayOfWeek = getDayOfWeek(appointment.startDate);
                                                    strDayOfWeek = strDayOfWeek.substring(0, 1).toUpperCase() + strDayOfWeek.substring(1);
                                                    String strMonth = getMonth(appointment.startDate);
                                                    strMonth = strMonth.substring(0, 1).toUpperCase() + strMonth.substring(1).toLowerCase();
                                                    String date = strDayOfWeek + " " + strDay + " de " + strMonth;
                                                    // This time comes from the appointment's own
                                                    // start-time getter with AM/PM lowercased, not from
                                                    // getTime as on the card.
                                                    String strTime = appointment.getAppointmentStartTime().replace("AM", "am").replace("PM", "pm");
                                                    ArrayList<String> areasNames = Utils.getAreas(appointment.areas);
                                                    // Uses "area" for a single area name and "areas" for
                                                    // two or more.
                                                    String strAreaWord = "area";
                                                    if (areasNames.size() > 1) {
                                                        strAreaWord = "areas";
                                                    }
                                                    String message = "¿Estás segura/o de querer cancelar DEFINITIVAMENTE esta cita para " +
                                                            Utils.strGetAreas(Utils.getAreas(appointment.areas)) + ", de (" + appointment.getAppointmentDurationWihtoutSS() + " Mins). El " + date + " a las " + strTime + "?";

                                                    // This TextView is what the dialog shows as its
                                                    // body.
                                                    TextView textView = Utils.tvMessage(message, mActivity);
                                                    Utils.generateLinkedTextViewForCancelMessage(message, areasNames.size() + " " + strAreaWord, mActivity, areasNames.toString());

                                                    // Built with create() and setButton rather than with
                                                    // builder buttons, so the negative handler can
                                                    // dismiss this same instance.
                                                    final android.app.AlertDialog alertDialogCancel = new android.app.AlertDialog.Builder(mActivity).create();
                                                    alertDialogCancel.setCustomTitle(Utils.tvAlertTitle("Atención", mActivity));
                                                    alertDialogCancel.setView(textView);

                                                    alertDialogCancel.setButton(android.app.AlertDialog.BUTTON_POSITIVE, "CONFIRMAR CANCELACIÓN", new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(final DialogInterface dialogInterface, int i) {

                                                            // The overlay goes up before the request and comes
                                                            // down in both callbacks.
                                                            mActivity.runOnUiThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    mActivity.showDummyProcessing();
                                                                }
                                                            });

                                                            // Only the appointment on the card is cancelled. The
                                                            // call's first argument is its first area's access
                                                            // key rather than the activity's accessKey.
                                                            ArrayList<Appointment> appointments = new ArrayList<>();
                                                            appointments.add(darrAppointment.get(0));

                                                            EuropielApi.getInstance().cancelAppointment(appointments.get(0).appointmentAreas.get(0).accessKey, appointments, new Callback() {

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
                                                                public void onResponse(Call call, final Response response) throws IOException {
                                                                    // Read once here; the error branch below parses the
                                                                    // same string.
                                                                    String strResponseAnswer = response.body().string();
                                                                    Log.d("SelectDateFragment", "cancelAppointment response:" + strResponseAnswer);

                                                                    // The overlay is hidden for every status before the
                                                                    // outcome is handled.
                                                                    mActivity.runOnUiThread(new Runnable() {
                                                                        @Override
                                                                        public void run() {
                                                                            mActivity.hideDummyProcessing();
                                                                        }
                                                                    });

                                                                    // Only an exact 200 counts as success. Detaching and
                                                                    // re-attaching destroys and rebuilds this fragment's
                                                                    // view: onCreateView runs again, and when the
                                                                    // fragment resumes, setAppointment requests the
                                                                    // appointments anew, so the card drops the cancelled
                                                                    // appointment.
                                                                    if (response.code() == 200) {
                                                                        mActivity.runOnUiThread(new Runnable() {
                                                                            @Override
                                                                            public void run() {

                                                                                final Fragment currentFrag = fragment;
                                                                                final FragmentTransaction fragmentTransaction = mActivity.getSupportFragmentManager().beginTransaction();
                                                                                // Two transactions: fragment 1.3+ folds a detach and
                                                                                // attach in one transaction into nothing.
                                                                                fragmentTransaction.detach(currentFrag).commitNow();
                                                                                mActivity.getSupportFragmentManager().beginTransaction().attach(currentFrag).commitNow();
                                                                            }
                                                                        });
                                                                    } else {
                                                                        // Any other status is expected to carry a JSON
                                                                        // object with a "Message" string, which is shown as
                                                                        // a toast. A body that is not such JSON only prints
                                                                        // the stack trace, and the user sees nothing more.
                                                                        try {
                                                                            JSONObject errorResponse = new JSONObject(strResponseAnswer);
                                                                            final String errorMessage = errorResponse.getString("Message");
                                                                            mActivity.runOnUiThread(new Runnable() {
                                                                                @Override
                                                                                public void run() {
                                                                                    Toast.makeText(mActivity, errorMessage, Toast.LENGTH_SHORT).show();
                                                                                }
                                                                            });
                                                                        } catch (JSONException e) {
                                                                            e.printStackTrace();
                                                                        }
                                                                    }
                                                                }
                                                            });
                                                        }
                                                    });


                                                    // Leaving closes the dialog without any request.
                                                    alertDialogCancel.setButton(AlertDialog.BUTTON_NEGATIVE, "SALIR", new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialogInterface, int i) {


                                                            alertDialogCancel.dismiss();
                                                        }
                                                    });
                                                    alertDialogCancel.show();
                                                }
                                            });

                                            // Confirmation is a two-step flow: the overlay is
                                            // raised, a yes/no question is shown, and only "Si"
                                            // sends the request.
                                            btnConfirmAppointment.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {

                                                    // The overlay is shown before the question is asked.
                                                    // "No", closing the question and the
                                                    // confirmAppointment callbacks hide it.
                                                    mActivity.runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            mActivity.showDummyProcessing();
                                                        }
                                                    });
                                                    // Built with create() so the "No" handler can
                                                    // dismiss this captured instance.
                                                    android.app.AlertDialog alertDialog = new android.app.AlertDialog.Builder(mActivity).create();
                                                    alertDialog.setTitle("Atención");
                                                    alertDialog.setMessage("¿Desea confirmar su cita?");
                                                    // subList(0, 1) cannot fail here, because this card
                                                    // is built only when the list is non-empty; copying
                                                    // it into a new ArrayList gives the request its own
                                                    // list.
                                                    alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, "Si", new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialogInterface, int i) {

                                                            // Sends only the appointment on the card.
                                                            EuropielApi.getInstance().confirmAppointment(mActivity.accessKey, new ArrayList<>(darrAppointment.subList(0, 1)), new Callback() {
                                                                @Override
                                                                public void onFailure(Call call, IOException e) {
                                                                    mActivity.runOnUiThread(new Runnable() {
                                                                        @Override
                                                                        public void run() {
                                                                            mActivity.hideDummyProcessing();
                                                                            Toast.makeText(mActivity, "Ocurrió un error al conectarse con el servidor. " +
                                                                                    "Asegúrese de tener conexión a Internet.", Toast.LENGTH_SHORT).show();
                                                                        }
                                                                    });

                                                                }

                                                                @Override
                                                                public void onResponse(Call call, Response response) {

                                                                    // An error status shows the server's message and
                                                                    // leaves the card as it was.
                                                                    if (!response.isSuccessful()) {
                                                                        ResponseHelper.handleMsgResponse(response, mActivity);
                                                                        return;
                                                                    }
                                                                    // On success the card switches from the buttons to
                                                                    // the reserved label in place, without reloading
                                                                    // from the server.
                                                                    mActivity.runOnUiThread(new Runnable() {
                                                                        @Override
                                                                        public void run() {
                                                                            llButtons.setVisibility(View.GONE);
                                                                            llReserved.setVisibility(View.VISIBLE);
                                                                            mActivity.hideDummyProcessing();
                                                                            Toast.makeText(mActivity, "Se ha confirmado su cita.", Toast.LENGTH_LONG).show();
                                                                        }
                                                                    });
                                                                }
                                                            });
                                                        }
                                                    });

                                                    alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, "No", new DialogInterface.OnClickListener() {
                                                        @Override
                                                        public void onClick(DialogInterface dialogInterface, int i) {
                                                            mActivity.hideDummyProcessing();
                                                            alertDialog.dismiss();
                                                        }
                                                    });
                                                    alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                                                        @Override
                                                        public void onCancel(DialogInterface dialogInterface) {
                                                            mActivity.hideDummyProcessing();
                                                        }
                                                    });
                                                    alertDialog.show();
                                                }
                                            });


                                        }
                                    });
                                }
                            });
                        } else {
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                }
                            });
                        }
                    } catch (JSONException e) {
                        // A body that does not parse clears the in-process flag and leaves the
                        // card as it was.
                        mActivity.getFutureAppointmensInProcess = false;
                        mActivity.runOnUiThread(new Runnable() {
                            public void run() {

                            }
                        });
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Asks to join the waiting list for appointmentId (flag "0"). A 200 shows a success dialog. A
     * 307 means the server has an earlier slot, given in the StartDate header: accepting
     * reschedules to it, and declining sends flag "1" to stay queued. Any other status only hides
     * the overlay.
     */
    private void onYesToQueue(int appointmentId, Appointment appointmentSelected) {
        // Called from a dialog click, so the overlay can be raised directly on the UI thread.
        mActivity.showDummyProcessing();

        // The integer id is turned back into a string for the request.
        EuropielApi.getInstance().queueAppointment(mActivity.accessKey, String.valueOf(appointmentId), "0", new Callback() {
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
            public void onResponse(Call call, final Response response) {
                // The overlay is lowered for every status first. The 307 dialog raises it again
                // only once the user picks an option.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mActivity.hideDummyProcessing();
                    }
                });

                switch (response.code()) {
                    case 200:
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                android.app.AlertDialog dialog = new android.app.AlertDialog.Builder(mActivity).create();
                                dialog.setTitle("Éxito");
                                // getResources() needs the fragment to still be attached when this
                                // runs; it throws IllegalStateException otherwise.
                                dialog.setMessage(getResources().getString(R.string.addedToWaitingList));
                                dialog.setButton(android.app.AlertDialog.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int id) {

                                        dialogInterface.dismiss();
                                    }
                                });
                                dialog.show();
                            }
                        });

                        break;
                    case 307:
                        // createFromDate builds an Appointment from the StartDate header. The
                        // helpers below then expect its startDate in yyyy-MM-dd'T'HH:mm:ss form.
                        final Appointment a = Appointment.createFromDate(response.header("StartDate"));
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                String strDayOfWeek = getDayOfWeek(a.startDate);
                                strDayOfWeek = strDayOfWeek.substring(0, 1).toUpperCase() + strDayOfWeek.substring(1).toLowerCase();
                                String strDay = getDate(a.startDate);
                                String strMonth = getMonth(a.startDate);
                                strMonth = strMonth.substring(0, 1).toUpperCase() + strMonth.substring(1).toLowerCase();
                                String strTime = getTime(a.startDate);
                                strTime = strTime.replace("a. m.", "am");
                                strTime = strTime.replace("p. m.", "pm");

                                new android.app.AlertDialog.Builder(mActivity)
                                        .setTitle("Atención!")
                                        .setMessage("Existe actualmente un espacio el día " + strDayOfWeek + " " + strDay + " de " + strMonth + " a las " + strTime + " antes de su cita actual \n\n¿Desea que se le reagende para esta fecha?")
                                        .setPositiveButton("Confirmar", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                // Accepting rebooks the appointment: each area of
                                                // the selected appointment becomes a PackageArea
                                                // carrying its package id, area id and access key.
                                                mActivity.showDummyProcessing();
                                                ArrayList<PackageArea> packageAreas = new ArrayList<>();

                                                ArrayList<Appointment> currentAppointment = new ArrayList<Appointment>();
                                                currentAppointment.add(appointmentSelected);

                                                ArrayList<EuropielArea> itemsFromArea = new ArrayList<EuropielArea>();
                                                // The list holds only appointmentSelected, so the
                                                // outer loop runs once and itemsFromArea ends up as
                                                // that appointment's area list.
                                                for (Appointment appointment : currentAppointment) {
                                                    itemsFromArea = appointment.appointmentAreas;

                                                    for (EuropielArea area : itemsFromArea) {
                                                        PackageArea packageArea = new PackageArea();
                                                        packageArea.packageId = area.packageId;
                                                        packageArea.areaId = area.areaId;
                                                        packageArea.accessKey = area.accessKey;
                                                        packageAreas.add(packageArea);
                                                    }
                                                }

                                                // Sends the new start time together with the
                                                // existing appointmentId and the collected areas.
                                                EuropielApi.getInstance().saveAppointment(mActivity.accessKey, a.startDate, "", appointmentSelected.appointmentId, packageAreas, new Callback() {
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
                                                        // An error status is handed to ResponseHelper and
                                                        // skips the refresh below.
                                                        if (!response.isSuccessful()) {
                                                            ResponseHelper.handleMsgResponse(response, mActivity);
                                                            return;
                                                        }
                                                        mActivity.runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                mActivity.displaySimpleAlert("Atención", "Se ha agendado tu cita con éxito.");
                                                                mActivity.hideDummyProcessing();
                                                                dialog.dismiss();
                                                                // Reloads the card against the current root view, so
                                                                // it shows the rebooked time.
                                                                setAppointment(getView());

                                                            }
                                                        });
                                                    }
                                                });
                                            }
                                        })
                                        .setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int whichButton) {
                                                mActivity.showDummyProcessing();

                                                // Declining sends the queue request again with flag
                                                // "1", using the id string taken directly from the
                                                // appointment.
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
                                                                mActivity.displaySimpleAlert("Atención", "Ha rechazado esta cita y seguirá en lista de espera.");
                                                                dialog.dismiss();
                                                                // Reloads the card so it reflects the appointment
                                                                // that was kept.
                                                                setAppointment(getView());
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
                        break;
                }
            }
        });

    }

    /**
     * Parses a yyyy-MM-dd'T'HH:mm:ss string and returns the full weekday name as the Spanish
     * locale writes it, in lower case such as "martes". The parser and the formatter both use the
     * device's default zone, so the weekday belongs to the date as written. parse(String) ignores
     * text after the seconds, such as fractional seconds. On a parse failure it prints the stack
     * trace and returns "". The three helpers below follow the same steps with a different output
     * pattern.
     */
    private String getDayOfWeek(String date) {
        String strDayofweek = "";
        TimeZone timeZone = TimeZone.getTimeZone("America/Monterrey");
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        try {
            Date dateValue = dateFormat.parse(date);

            SimpleDateFormat outputFormat = new SimpleDateFormat("EEEE", locale);
            strDayofweek = outputFormat.format(dateValue);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return strDayofweek;
    }

    /**
     * Day of the month as two digits, so the 5th becomes "05".
     */
    private String getDate(String date) {
        String strDay = "";

        TimeZone timeZone = TimeZone.getTimeZone("America/Monterrey");
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        try {
            Date dateValue = dateFormat.parse(date);

            SimpleDateFormat outputFormat = new SimpleDateFormat("dd", locale);
            strDay = outputFormat.format(dateValue);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return strDay;
    }

    /**
     * Full month name in lower case, such as "marzo"; callers capitalize it.
     */
    private String getMonth(String date) {
        String strMonth = "";

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        try {
            Date dateValue = dateFormat.parse(date);

            SimpleDateFormat outputFormat = new SimpleDateFormat("MMMM", locale);
            strMonth = outputFormat.format(dateValue);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return strMonth;
    }

    /**
     * Twelve-hour time with the locale's day-period marker. 16:30 gives "04:30" followed by the
     * Spanish marker, which callers shorten to "pm".
     */
    private String getTime(String date) {
        String strTime = "";

        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

        try {
            Date dateValue = dateFormat.parse(date);

            SimpleDateFormat outputFormat = new SimpleDateFormat("hh:mm a", locale);
            strTime = outputFormat.format(dateValue);

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return strTime;
    }

    /**
     * Shows `count` on the badge layer of the dashboard_not menu icon. onCreateOptionsMenu must
     * already have run, and that item's icon must be a LayerDrawable; otherwise the lookup or the
     * cast fails. The existing BadgeDrawable is reused only for counts below 10, and counts of 10
     * or more always get a new one. Nothing happens while the fragment has no context, or on API
     * 15 and below.
     */
    private void createCartBadge(int count) {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            return;
        }

        MenuItem cartItem = mToolbarMenu.findItem(R.id.dashboard_not);
        LayerDrawable icon = (LayerDrawable) cartItem.getIcon();
        Drawable reuse = icon.findDrawableByLayerId(R.id.ic_badge_dashboard);
        BadgeDrawable badge;

        if (getContext() != null) {
            if (reuse != null && reuse instanceof BadgeDrawable && count < 10) {
                badge = (BadgeDrawable) reuse;
            } else {
                badge = new BadgeDrawable(getContext());
            }

            badge.setCount(count);

            // mutate() gives this icon its own state, so replacing the layer does not change other
            // drawables loaded from the same resource.
            icon.mutate();
            icon.setDrawableByLayerId(R.id.ic_badge_dashboard, badge);
            cartItem.setIcon(icon);
            cartItem.setIcon(icon);
        }
    }

    /**
     * Flattens a LayerDrawable into one bitmap. The side is 0.9 times densityDpi, so 480 dpi gives
     * 432 px, and the 15/15 ratio keeps the height equal at 432. Layer 0 is first inset by 10 px
     * on each side, which changes ld itself. The returned BitmapDrawable has its bounds set to the
     * same size.
     */
    public Drawable geSingleDrawable(LayerDrawable ld) {
        int iconWidth = (int) (this.getResources().getDisplayMetrics().densityDpi * .9f);
        int val1 = 15;
        int val2 = 15;
        int iconHeight = iconWidth * val1 / val2;
        ld.setLayerInset(0, 10, 10, 10, 10);
        Bitmap bitmap = Bitmap.createBitmap(iconWidth, iconHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        ld.setBounds(0, 0, iconWidth, iconHeight);
        ld.draw(canvas);
        BitmapDrawable bd = new BitmapDrawable(getResources(), bitmap);
        bd.setBounds(0, 0, iconWidth, iconHeight);
        return bd;
    }

    /**
     * Asks the survey endpoint, built with the user's access key, for a pending survey. The
     * boolean is returned before the asynchronous answer arrives, so every call returns false and
     * the result is acted on only inside the callback. Network failures are ignored.
     */
    private boolean getRelevantSurvey() {
        SurveyEndPoint service = Retrofit.buildService(mActivity.accessKey).create(SurveyEndPoint.class);
        retrofit2.Call<GetPendingSurvey> call = service.getPendingSurvey();
        call.enqueue(new retrofit2.Callback<GetPendingSurvey>() {
            @Override
            public void onResponse(retrofit2.Call<GetPendingSurvey> call, retrofit2.Response<GetPendingSurvey> response) {
                // An error status has no body, and then there is no survey to offer.
                if (response.body() != null && response.body().getStrResponseCode() != null) {

                    // Only response code "00" is acted on. The answered flag is stored in the
                    // "shared" preferences, and while the survey is unanswered, MainActivity is
                    // started again with extras asking for the feedback form.
                    if (response.body().getStrResponseCode().equals("00")) {
                        final SharedPreferences sharedPreferences = mActivity.getSharedPreferences(
                                "shared", Context.MODE_PRIVATE);
                        final SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putBoolean("boolIsLastSurveyAnswered", response.body().getBoolIsSurveyAnswered());
                        editor.apply();

                        // Abrir la encuesta si no está respondida
                        if (!response.body().getBoolIsSurveyAnswered()) {
                            Intent intent = new Intent(mActivity.getApplicationContext(), MainActivity.class);
                            // FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing
                            // MainActivity, so the intent reaches that instance.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("Category", "FEEDBACK_FORM");
                            intent.putExtra("IsInForeground", true);
                            mActivity.startActivity(intent);
                        }
                        Log.d("WelcomeFragment", "PendingSurvey IsSurveyAnswered: " + response.body().getBoolIsSurveyAnswered());

                    } else {
                        // Any other code is only logged together with the server's message.
                        Log.d("WelcomeFragment", "PendingSurvey " + response.body().getStrResponseMsg());
                    }
                }
            }
            @Override
            public void onFailure(retrofit2.Call<GetPendingSurvey> call, Throwable t) {
            }
        });
        return false;
    }

    /**
     * Shows a prompt only when the system reports notifications as off for this app. "Yes" opens
     * the app's notification settings page, where the user changes the setting. Because onResume
     * calls this each time, the prompt comes back on every resume until notifications are on.
     */
    public void requestPermissionForNotifications() {
        NotificationManager notificationManager = (NotificationManager) mActivity.getSystemService(Context.NOTIFICATION_SERVICE);
        boolean isNotificationEnabled = notificationManager.areNotificationsEnabled();
        if (!isNotificationEnabled) {
            AlertDialog.Builder notiBuilder = new AlertDialog.Builder(mActivity);
            notiBuilder.setCancelable(true);
            notiBuilder.setTitle("EuropielMobile quiere enviarte notificaciones");
            notiBuilder.setMessage("Las notificaciones pueden incluir alertas,sonidos y globos,los cuales se pueden definir en configuración.");
            notiBuilder.setPositiveButton(android.R.string.yes,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Go to app settings
                            NotificationManager notiManager = (NotificationManager) mActivity.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
                            Intent intent = new Intent();
                            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                            intent.putExtra(Settings.EXTRA_APP_PACKAGE, mActivity.getPackageName());
                            // EXTRA_APP_PACKAGE selects this app's page in the settings screen.
                            startActivity(intent);
                        }
                    });
            AlertDialog alert = notiBuilder.create();
            alert.show();
        }
    }

    /**
     * Keeps a counter in the "firstTime" preferences. When FirstTime is absent it writes 1;
     * otherwise it writes the activity's mSharedPreferences value for FirstTime (default 1) plus
     * one. The empty-appointment panel reads this file and checks for 1.
     */
    private void setFirstTimeBanner() {
        SharedPreferences.Editor editor = mActivity.getSharedPreferences("firstTime", Context.MODE_PRIVATE).edit();
        if (mActivity.getSharedPreferences("firstTime", Context.MODE_PRIVATE).contains("FirstTime")) {
            editor.putInt("FirstTime", mActivity.mSharedPreferences.getInt("FirstTime", 1) + 1);
        } else {
            editor.putInt("FirstTime", 1);
        }
        editor.commit();
        editor.apply();
    }

    /**
     * Finds the header and grid views in the inflated layout. The cell layouts used by the
     * listeners come later from the grid, in setHomeMenu.
     */
    private void initViews(@NonNull View view) {
        llCallCenter = view.findViewById(R.id.ll_callcenter);
        customViewGrid = view.findViewById(R.id.buttonsgrid_fragment_welcome);
        btnCallcenter = view.findViewById(R.id.btn_fragment_welcome_call_center);
        ivProfileBanner = view.findViewById(R.id.iv_user_info);
        tvUserName = view.findViewById(R.id.tv_user_info_name);
        btnFaq = view.findViewById(R.id.ib_fragment_welcome_faq);
        btnBranch = view.findViewById(R.id.btn_fragment_welcome_branch);
        linearLayoutNextApointment = view.findViewById(R.id.next_apointment_view);

        llCallCenter = view.findViewById(R.id.ll_callcenter);
        customViewGrid = view.findViewById(R.id.buttonsgrid_fragment_welcome);
        btnCallcenter = view.findViewById(R.id.btn_fragment_welcome_call_center);
        ivProfileBanner = view.findViewById(R.id.iv_user_info);
    }

    /**
     * Loads the photo only when the activity has a non-empty URL; otherwise the layout's own image
     * stays. Picasso shows the banner drawable while loading and on error, scales the photo to fit
     * inside that drawable's intrinsic width and height, and cuts it to a circle.
     */
    private void setProfileView() {
        if (!mActivity.strUrlPhoto.isEmpty()) {
            Picasso.get()
                    .load(mActivity.strUrlPhoto)
                    .placeholder(R.drawable.ic_usuario_banner)
                    .error(R.drawable.ic_usuario_banner)
                    .transform(new CircleTransformation())
                    .resize(getResources().getDrawable(R.drawable.ic_usuario_banner).getIntrinsicWidth(), getResources().getDrawable(R.drawable.ic_usuario_banner).getIntrinsicHeight())
                    .centerInside()
                    .into(ivProfileBanner);
        }
    }

    /**
     * Sets the icons, colours and labels of the four grid cells, then keeps their layouts for
     * setViewListeners. Outside MX and CO the store cell gets the disabled icon and faded text,
     * but it still gets a click handler, which shows the not-available alert. The icon choice
     * reads the activity's strCountryCode, while the handlers use the code read from preferences.
     */
    private void setHomeMenu(@NonNull View view) {
        customViewGrid.setDrawableTopStartButton(ContextCompat.getDrawable(view.getContext(), R.drawable.ic_mis_citas_v2));
        customViewGrid.setDrawableTopEndButton(ContextCompat.getDrawable(view.getContext(), R.drawable.ic_mis_pagos_v2));
        customViewGrid.setDrawableBottomStartButton(ContextCompat.getDrawable(view.getContext(), R.drawable.ic_my_areas_shaped_ep));
        if (mActivity.strCountryCode.compareTo("MX") != 0 && mActivity.strCountryCode.compareTo("CO") != 0) {
            customViewGrid.setDrawableBottomEndButton(ContextCompat.getDrawable(view.getContext(), R.drawable.ic_tienda_deshabilitada));
            customViewGrid.getTvEndBottom().setTextColor(getResources().getColor(R.color.white_fade));
        } else {
            customViewGrid.setDrawableBottomEndButton(ContextCompat.getDrawable(view.getContext(), R.drawable.ic_tienda_v2));
        }

        // Cell mapping: top-start is appointments, top-end payments, bottom-start areas and
        // bottom-end the store.
        llMyAppointment = customViewGrid.getLinearLayoutTopStart();
        llMyBalance = customViewGrid.getLinearLayoutTopEnd();
        llMyAccount = customViewGrid.getLinearLayoutBottomStart();
        llEshop = customViewGrid.getLinearLayoutBottomEnd();

        // The appointments cell gets its own colour; the other three share the primary colour.
        customViewGrid.setTopStartBackGroundColor(R.color.new_shadowColor_v2);
        customViewGrid.setTopEndBackGroundColor(R.color.new_colorPrimary_v2);
        customViewGrid.setBottomStartBackGroundColor(R.color.new_colorPrimary_v2);
        customViewGrid.setBottomEndBackGroundColor(R.color.new_colorPrimary_v2);
        customViewGrid.setTopStartViewText("Mis  Citas");
        customViewGrid.setTopEndViewText("Mis  Pagos");
        customViewGrid.setBottomStartViewText("Mis Áreas");
        customViewGrid.setBottomEndViewText("Mi  Tienda");

        tvTopStart = customViewGrid.getTvTopStart();
    }

    /**
     * Shows the first word of the first name followed by the last name. The first character of
     * each is kept as it is and the rest is lower-cased, so "ANA MARIA" and "LOPEZ" give "Ana
     * Lopez", while a lower-case "ana" stays "ana". Both names must be non-empty, since charAt(0)
     * is read.
     */
    private void setName() {
        String strFirstName = mActivity.strFirstName;
        if (strFirstName.contains(" ")) {
            strFirstName = strFirstName.substring(0, strFirstName.indexOf(" "));
        }
        strFirstName = strFirstName.charAt(0) + strFirstName.substring(1).toLowerCase();
        String strLastName = mActivity.strLastName;
        strLastName = strLastName.charAt(0) + strLastName.substring(1).toLowerCase();
        String strFullName = strFirstName + " " + strLastName;
        tvUserName.setText(strFullName);
    }

    /**
     * Binds the four grid cells and the FAQ and branch buttons. Each one pushes its screen with
     * the same slide-in and slide-out animations.
     */
    private void setViewListeners() {
        llMyAppointment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // hasPackages holds whatever the last appointments response set on the activity;
                // until that response arrives it keeps the activity's earlier value.
                if (!mActivity.hasPackages) {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(mActivity);
                    alertDialog.setCancelable(true);
                    alertDialog.setTitle("Atención");
                    alertDialog
                            .setMessage("Por el momento no tiene áreas contratadas, adquierelas comprando en Tienda. Sino aparecen sus paquetes comuníquese a Línea Europiel");
                    alertDialog.setPositiveButton("Ir a tienda",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (apiPublicKey != null && (strCountryCode.compareTo("MX") == 0 || strCountryCode.compareTo("CO") == 0))
                                        mActivity.pushFragment(ShopListFragment.newInstance(new ArrayList<>()), "fragSelectAppointment", R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
                                    else
                                        mActivity.displaySimpleAlert("Atención", "La opción seleccionada aún no se encuentra disponible en su zona geográfica");

                                }
                            });
                    alertDialog.setNeutralButton("Entendido",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                }
                            });
                    alertDialog.create().show();

                } else
                    mActivity.pushFragment(MyAppointmentFragment.newInstance("", ""), "MyAppointmentFragment", R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);

            }
        });

        // Payments cell; it opens the balance screen without any check.
        llMyBalance.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mActivity.pushFragment(MyBalanceFragment.newInstance("", ""), "MyBalanceFragment", R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
            }
        });

        llMyAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The areas cell opens MyAreasFragment under the tag "MyAccountFragment".
                mActivity.pushFragment(MyAreasFragment.newInstance("", ""), "MyAccountFragment", R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
            }
        });

        llEshop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same gate as the store buttons in the no-package dialogs: a non-null key and a
                // country code of MX or CO.
                if (apiPublicKey != null && (strCountryCode.compareTo("MX") == 0 || strCountryCode.compareTo("CO") == 0))
                    mActivity.pushFragment(ShopListFragment.newInstance(new ArrayList<>()), "fragSelectAppointment", R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
                else
                    mActivity.displaySimpleAlert("Atención", "La opción seleccionada aún no se encuentra disponible en su zona geográfica");
            }
        });


        btnFaq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mActivity.pushFragment(HelpAndSupportFragment.newInstance("", ""), "FaqFragment", R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
            }
        });

        btnBranch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mActivity.pushFragment(SubsidiaryFragment.newInstance("", ""), "", R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
            }
        });
    }

    /**
     * Empties the shared toolbar title, sets the burger icon, and hides ivMenu while keeping its
     * space (INVISIBLE). getContext() must be non-null, which holds while the fragment is resumed.
     */
    private void setToolbarMenu() {
        mActivity.textToolbarTitle.setText("");
        mActivity.textToolbarTitle.setGravity(Gravity.BOTTOM);
        mActivity.ivBurger.setImageDrawable(getResources().getDrawable(R.drawable.ic_icono_burger));
        mActivity.ivMenu.setVisibility(View.INVISIBLE);
        mActivity.textToolbarTitle.setTextColor(ContextCompat.getColor(getContext(),android.R.color.white));
    }

    /**
     * Handlers set on each resume. The burger opens the drawer from the left, the call-center
     * button needs microphone permission and an enabled call-center line, and the profile photo
     * opens the account screen.
     */
    private void setOnResumeClickListener() {
        mActivity.ivBurger.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.drawerLayout.openDrawer(Gravity.LEFT);
            }
        });
        btnCallcenter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without permission the click only requests it, so the user has to tap again
                // after granting it.
                if(Utils.isMicrophonePermissionEnable(requireContext())){
                    if (mActivity.isCallCenterEnabled()) { mActivity.pushFragment(CallScreenFragment.newInstance(false, true), "CallFragment", R.anim.slide_up, R.anim.slide_down, R.anim.slide_up, R.anim.slide_down);
                    } else { mActivity.displaySimpleAlert("Atención", "No tiene activada la línea de atención para su usuario"); }
                }else {
                    Utils.requestPermissionForMicrophone(mActivity);
                }
            }
        });

        ivProfileBanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mActivity.pushFragment(MyAccountFragment.newInstance("", ""), "MyAccountFragment", R.anim.slide_up, R.anim.slide_down, R.anim.slide_up, R.anim.slide_down);
            }
        });
    }

    public void onBackPressed() {
    }

}
