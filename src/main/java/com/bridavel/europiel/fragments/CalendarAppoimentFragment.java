/*
 * Shows a calendar for choosing an appointment day, with the branch name, the chosen areas and the
 * appointment length in the header. Most inputs come from the hosting MainActivity: its access
 * key, branch name, selected appointments, selected areas and package areas. Results go back to
 * the activity: the related customers list and the chosen date as a timestamp string. Two Retrofit
 * requests start while the view is built, and their callbacks fill the duration label and the
 * activity's customer list when the server answers. Click and date listeners are attached in
 * onResume, after onCreateView has found the views they use.
 */
package com.bridavel.europiel.fragments;

import android.content.Context;
import android.content.res.Configuration;
import android.icu.util.Calendar;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CalendarView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.bridavel.europiel.R;
import com.bridavel.europiel.activities.MainActivity;
import com.bridavel.europiel.models.AreaSchedule;
import com.bridavel.europiel.models.EuropielArea;
import com.bridavel.europiel.network.GetAppointmentDurationEndPoint;
import com.bridavel.europiel.network.Retrofit;
import com.bridavel.europiel.network.SelectAreaEndPoints;
import com.bridavel.europiel.retrofit_request.GetAppointmentDurationRequest;
import com.bridavel.europiel.retrofit_request.GetAvailableScheduleTestRequest;
import com.bridavel.europiel.retrofit_responses.GetAppointmentDurationResponse;
import com.bridavel.europiel.retrofit_responses.GetCustomerResponses;
import com.bridavel.europiel.services.EuropielApi;
import com.bridavel.europiel.utils.Utils;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CalendarAppoimentFragment extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private MainActivity mActivity;

    private String durationString;

    public static CalendarAppoimentFragment newInstance(String param1, String param2) {
        CalendarAppoimentFragment fragment = new CalendarAppoimentFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Sets Spanish as the default locale and in the resource configuration before the view is
        // built, so calendar month and weekday names and the default-locale date formatting below
        // use Spanish.
        Locale locale = new Locale("es");
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        context.getResources().updateConfiguration(config, context.getResources().getDisplayMetrics());
    }

    //Calendar View
    private CalendarView calendarView;
    /**
     * Day picked in the calendar; it starts as the current moment and is replaced on each date
     * change.
     */
    private Date dateSelected;
    private TextView tvBranchName, tvDuration, tvAreas;

    /**
     * Written by getSchedule from the first server slot and then parsed into a minimum calendar
     * date.
     */
    private String strStartDate;

    //Strings
    public String scheduledAreas2;

    //Button
    private Button button;

    private ImageView ivBack;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_calendar_appointment, container, false);
        // Assigned first because every call below reads the activity's fields, including the
        // access key that both network requests use.
        mActivity = (MainActivity) getActivity();

        calendarView = v.findViewById(R.id.calendarview_date_appointment);

        getRelatedCustomers();

        button = v.findViewById(R.id.btn_select_especific_date);
        tvBranchName = v.findViewById(R.id.tv_make_apointment_header_info);
        tvDuration = v.findViewById(R.id.tv_duration_date);
        tvAreas = v.findViewById(R.id.tv_areas_selected);

        Calendar c = Calendar.getInstance();
        Date currentDate = c.getTime();

        // The current moment is the earliest selectable value, so past days cannot be picked.
        calendarView.setMinDate(currentDate.getTime());

        // Default selection, so the button sends today if the user never touches the calendar.
        dateSelected = currentDate;

        ivBack = v.findViewById(R.id.iv_back_calendar);

        final String branchname = Utils.getWordsCapitalizeCorrectly(mActivity.branchName);
        tvBranchName.setText(branchname);

        setDurationText();

        // Creates the list if it does not exist yet, so the size check below can run.
        if (mActivity.selectedAppointments == null) {
            mActivity.selectedAppointments = new ArrayList<>();
        }

        /*
        Set the area in the header according to the data
         */
        String strAreas = "";
        // With a stored appointment the header shows that appointment's areas; otherwise each
        // selected area's description is followed by a comma and the last comma is cut off, so
        // areas A and B give "A,B," and then "A,B".
        if (mActivity.selectedAppointments.size() > 0) {
            strAreas = Utils.getWordsCapitalizeCorrectly(mActivity.selectedAppointments.get(0).areas);
        } else {
            for (EuropielArea area : mActivity.selectedAreas) {
                strAreas += area.description + ",";
            }

            strAreas = strAreas.substring(0, strAreas.lastIndexOf(","));
        }

        tvAreas.setText(strAreas);

        GetAvailableScheduleTestRequest testRequest = new GetAvailableScheduleTestRequest();
        testRequest.setStrFilterType("5");
        testRequest.setStrBranchId("");
        testRequest.setStrDate(dateSelected.toString());
        testRequest.setDarrPackageAreas(mActivity.darrPackageAreas);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();

        /*
        Regresar a la pantalla anterior
         */
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.getSupportFragmentManager().popBackStack();
            }
        });

        // Calendar.set keeps the hour, minute and second of the moment the pick happens, and the
        // month index is zero-based as CalendarView passes it, so 2 means March.
        calendarView.setOnDateChangeListener(new CalendarView.OnDateChangeListener() {
            @Override
            public void onSelectedDayChange(CalendarView view, int year, int month, int dayOfMonth) {
                Calendar calendar = Calendar.getInstance();
                calendar.set(year, month, dayOfMonth);

                dateSelected = calendar.getTime();
            }
        });

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pattern gives year-month-day, a literal T, then hours, minutes and seconds,
                // formatted with the default locale; the string is stored on the activity before
                // the next fragment is pushed with its slide animations.
                String strfinalDate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                        .format(dateSelected);
                mActivity.strDateSelected = strfinalDate;
                mActivity.pushFragment(new SelectAppointmentFragment(), "SelectAppointmentFragment",
                        R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
            }
        });
    }

    /**
     * Asks the API for available schedules with the package areas and "1"; on success it records
     * how many area schedules came back and raises the calendar's minimum date to the first slot's
     * start.
     */
    private void getSchedule() {
        EuropielApi.getInstance().getAvailableSchedules(mActivity.accessKey, mActivity.darrPackageAreas,
                "1", new Callback() {
                    @Override
                    public void onFailure(final Call call, IOException e) {
                        // OkHttp runs its callbacks off the main thread, so the toast and the
                        // indicator change are posted to the UI thread.
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mActivity.hideDummyProcessing();
                                Toast.makeText(mActivity,
                                        "Ocurrió un error al conectarse con el servidor. Asegúrese de tener conexión a Internet.",
                                        Toast.LENGTH_SHORT).show();
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, final Response response) throws IOException {
                        // The body can be read only once, so it is kept as a string for logging
                        // and parsing.
                        String res = response.body().string();

                        Log.d("Selectappointmentfrag", res);

                        try {
                            JSONObject obj = new JSONObject(res);

                            // Expects a "Value" object holding an "AreaSchedule" array; a missing
                            // key throws JSONException and the calendar is left unchanged.
                            JSONObject jobj = obj.getJSONObject("Value");

                            JSONArray jarr = jobj.getJSONArray("AreaSchedule");

                            Gson gson = new Gson();
                            final AreaSchedule[] currentSchedules = gson.fromJson(String.valueOf(jarr),
                                    AreaSchedule[].class);

                            // Stored on the background thread before any UI work is posted.
                            mActivity.numberSchedules = currentSchedules.length;

                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Takes the first slot of the first area schedule and parses
                                    // it with the same pattern used for the chosen date.
                                    strStartDate = currentSchedules[0].schedule.get(0).startDate;

                                    Date date = null;
                                    try {
                                        date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                                                .parse(strStartDate);
                                        calendarView.setMinDate(date.getTime());
                                    } catch (ParseException e) {
                                        // On a parse failure the minimum date set in onCreateView
                                        // stays in place.
                                        e.printStackTrace();
                                    }

                                }
                            });

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });

    }

    /**
     * Requests the appointment length for the package areas with an empty branch id; on success a
     * duration of 45 is shown as "45 mins".
     */
    private void setDurationText() {
        GetAppointmentDurationRequest request = new GetAppointmentDurationRequest();
        request.setPackageArea(mActivity.darrPackageAreas);
        request.setStrBranchId("");

        GetAppointmentDurationEndPoint service = Retrofit.buildService(mActivity.accessKey)
                .create(GetAppointmentDurationEndPoint.class);

        retrofit2.Call<GetAppointmentDurationResponse> call = service.getAPpointmentDuration(request);
        // Retrofit delivers this callback on the main thread on Android, so the label can be set
        // directly.
        call.enqueue(new retrofit2.Callback<GetAppointmentDurationResponse>() {
            @Override
            public void onResponse(retrofit2.Call<GetAppointmentDurationResponse> call,
                                   retrofit2.Response<GetAppointmentDurationResponse> response) {
                // An error status has no body; the label keeps its text, as on a failed call.
                if (!response.isSuccessful()) {
                    return;
                }
                int duration = response.body().getGetAppointmnetDurationModel().getIntDuration();

                tvDuration.setText(duration + " mins");
            }

            @Override
            public void onFailure(retrofit2.Call<GetAppointmentDurationResponse> call, Throwable t) {

            }
        });
    }

    /*
    Get related customers
     */
    public void getRelatedCustomers() {
        // Builds the service with the activity's access key and stores the returned related
        // customers on the activity when a successful answer arrives.
        SelectAreaEndPoints service = Retrofit.buildService(mActivity.accessKey)
                .create(SelectAreaEndPoints.class);
        retrofit2.Call<GetCustomerResponses> call = service.getRelatedCustomers();
        call.enqueue(new retrofit2.Callback<GetCustomerResponses>() {
            @Override
            public void onResponse(retrofit2.Call<GetCustomerResponses> call, retrofit2.Response<GetCustomerResponses> response) {
                // An error status has no body and leaves the stored list as it was.
                if (!response.isSuccessful()) {
                    return;
                }
                GetCustomerResponses resp = response.body();
                // Replaces any list stored by an earlier call.
                mActivity.currentRelatedCustomers = resp.getRelatedCustomersValue().getRelatedCustomers();
                Log.d("Select Areas Fragment", "Related Customers " + String.valueOf(response.body()));
            }

            @Override
            public void onFailure(retrofit2.Call<GetCustomerResponses> call, Throwable t) {

            }
        });
    }
}
