/*
 * Shows the areas being booked and their estimated duration, then hands off to one of five
 * scheduling options. When the activity holds selected appointments, it rebuilds the activity's
 * package-area list from the first appointment; otherwise it joins the descriptions of the
 * activity's selected areas. On each resume it posts that package-area list to the duration
 * endpoint and writes the returned minutes. State moves only through MainActivity fields, so the
 * areas or appointments must be set there before this fragment is shown.
 */
package com.bridavel.europiel.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bridavel.europiel.R;
import com.bridavel.europiel.activities.MainActivity;
import com.bridavel.europiel.models.Appointment;
import com.bridavel.europiel.models.EuropielArea;
import com.bridavel.europiel.models.PackageArea;
import com.bridavel.europiel.models.PackageEntry;
import com.bridavel.europiel.network.GetAppointmentDurationEndPoint;
import com.bridavel.europiel.network.Retrofit;
import com.bridavel.europiel.retrofit_request.GetAppointmentDurationRequest;
import com.bridavel.europiel.retrofit_responses.GetAppointmentDurationResponse;
import com.bridavel.europiel.utils.Utils;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ScheduleAppointmentFragmentV2 extends Fragment
{
    private View view = null;
    private MainActivity mActivity;
    private Fragment fragment = this;

    private Spinner spinnerPackages;
    /**
     * Handed by reference to each SelectAppointmentFragment built in scheduleFilter, so both
     * fragments hold the same list object.
     */
    public ArrayList<PackageEntry> currentPackages = new ArrayList<>();

    private ImageView ivBack;
    private Button button1, button2, button3,button4,button5;

    private TextView tvDuration, textAreas;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        view = inflater.inflate(R.layout.fragment_schedule_date_v2, container, false);
        mActivity = (MainActivity) getActivity();

        textAreas = view.findViewById(R.id.tv_schedule_date_areas);

        mActivity.textToolbarTitle.setText("AGENDAR");

        // Runs on the whole inflated tree, so every text view below already has the app font when
        // it is looked up.
        mActivity.fontChangeCrawler.replaceFonts((ViewGroup) view);
        ivBack = view.findViewById(R.id.iv_back);
        tvDuration = view.findViewById(R.id.tv_schedule_date_duration);

        button1 = view.findViewById(R.id.button);
        button2 = view.findViewById(R.id.button2);
        button3 = view.findViewById(R.id.button3);
        button4 = view.findViewById(R.id.button4);
        button5 = view.findViewById(R.id.button5);

        // Guarantees the size check below never sees null, and later screens find an empty list
        // rather than null.
        if (mActivity.selectedAppointments == null)
            mActivity.selectedAppointments = new ArrayList<>();

        String areas = "";
        if(mActivity.selectedAppointments.size() > 0)
        {
            // Rescheduling: take the areas of the first selected appointment
            Appointment appointment = mActivity.selectedAppointments.get(0);
            areas = Utils.getWordsCapitalizeCorrectly(appointment.areas);

            // A fresh list on every view creation, so returning to this screen does not append
            // duplicate areas.
            mActivity.darrPackageAreas = new ArrayList<>();
            for (EuropielArea europielArea : appointment.appointmentAreas)
            {
                // Only the area id, access key and package id are carried over; the duration
                // request is built from these.
                PackageArea packageArea = new PackageArea();
                packageArea.areaId = europielArea.areaId;
                packageArea.accessKey = europielArea.accessKey;
                packageArea.packageId = europielArea.packageId;

                mActivity.darrPackageAreas.add(packageArea);
            }
        }
        else
        {
            String tempAreas = "";
            for (EuropielArea europielArea : mActivity.selectedAreas)
            {
                tempAreas += europielArea.description + ",";
            }

            // Expects at least one selected area, since the trailing comma is cut at lastIndexOf.
            // For example "Axilas,Piernas," has its last comma at index 14, giving
            // "Axilas,Piernas".
            areas = tempAreas.substring(0, tempAreas.lastIndexOf(","));
        }

        textAreas.setText(areas);

        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scheduleFilter("1");
            }
        });

        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scheduleFilter("2");
            }
        });

        button3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scheduleFilter("3");
            }
        });

        button4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scheduleFilter("4");
            }
        });

        button5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike buttons one to four, this sets filter "5" directly and opens the calendar
                // screen, so no SelectAppointmentFragment is created and currentPackages is not
                // passed on.
                mActivity.selectedFilterType = "5";
                mActivity.pushFragment(CalendarAppoimentFragment.newInstance("", ""), "DateAppointmentFragment",R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);

            }
        });

        return view;
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        // Empties the shared area selection when leaving, so the next booking starts from nothing;
        // the null check covers paths where no areas were ever chosen.
        if(mActivity.selectedAreas != null)
            mActivity.selectedAreas.clear();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Runs after onCreateView, so the toolbar ends up blank instead of showing the title set
        // there.
        if(fragment instanceof ScheduleAppointmentFragmentV2)
            mActivity.textToolbarTitle.setText("");

        // Called on every resume, so the duration is fetched again whenever the user comes back to
        // this screen.
        setDurationText();

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.getSupportFragmentManager().popBackStack();
            }
        });

    }

    /**
     * Records the chosen filter code on the activity, where the next screen reads it, then pushes
     * the appointment selection screen.
     */
    private void scheduleFilter(String filterType)
    {
        mActivity.selectedFilterType = filterType;

        SelectAppointmentFragment f = new SelectAppointmentFragment();
        f.currentPackages = currentPackages;
        mActivity.pushFragment(f, "fragSelectAppointment",R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
    }

    private void setDurationText()
    {
        GetAppointmentDurationRequest request = new GetAppointmentDurationRequest();
        PackageArea packageArea = new PackageArea();
        // Uses whatever list the activity holds at this moment, either rebuilt above or prepared
        // by an earlier screen.
        request.setPackageArea(mActivity.darrPackageAreas);
        request.setStrBranchId("");

        Retrofit.buildService(mActivity.accessKey).create(GetAppointmentDurationEndPoint.class).getAPpointmentDuration(request).enqueue(new Callback<GetAppointmentDurationResponse>() {
            @Override
            public void onResponse(Call<GetAppointmentDurationResponse> call, Response<GetAppointmentDurationResponse> response)
            {
                // The reply can arrive after the fragment has been detached; skipping it then
                // avoids touching views that no longer belong to a screen.
                if (getContext() != null)
                {
                    GetAppointmentDurationResponse durationResponse = response.body();
                    // Error responses come without a body
                    if (durationResponse != null)
                        tvDuration.setText(durationResponse.getGetAppointmnetDurationModel().getIntDuration() + " mins");
                }
            }

            // On a network failure the duration text is left as it was.
            @Override
            public void onFailure(Call<GetAppointmentDurationResponse> call, Throwable t) {

            }
        });
    }
}
