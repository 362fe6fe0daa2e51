/*
 * Shows four appointment-time buttons; each click writes its own filter code ("1" to "4") into the
 * host activity's selectedFilterType and then pushes a new SelectAppointmentFragment tagged
 * "fragSelectAppointment". The activity field is the only link between this screen and the next
 * one.
 */
package com.bridavel.europiel.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;

import com.bridavel.europiel.R;
import com.bridavel.europiel.activities.MainActivity;
import com.bridavel.europiel.models.EuropielPackage;

import java.util.ArrayList;

public class SelectTimeFragment extends Fragment {

    private MainActivity mActivity;
    private View view;
    private Button button1;
    private Button button2;
    private Button button3;
    private Button button4;
    private ArrayList<EuropielPackage> packages = new ArrayList<>();

    public SelectTimeFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        view = inflater.inflate(R.layout.fragment_time_select, container, false);
        // The cast assumes the host is always MainActivity; any other host throws
        // ClassCastException here, before any view is wired.
        mActivity = (MainActivity) getActivity();
        // Fonts are swapped across the whole inflated tree, buttons included, before it is
        // returned.
        mActivity.fontChangeCrawler.replaceFonts((ViewGroup) view);
        // Each button maps to one fixed code: buttonAppointmentNext to "1",
        // buttonAppointmentOnWeekend to "2", buttonAppointmentMorningInWeek to "3",
        // buttonAppointmentAfternoonInWeek to "4".
        button1 = view.findViewById(R.id.buttonAppointmentNext);
        button2 = view.findViewById(R.id.buttonAppointmentOnWeekend);
        button3 = view.findViewById(R.id.buttonAppointmentMorningInWeek);
        button4 = view.findViewById(R.id.buttonAppointmentAfternoonInWeek);
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The code is stored before the push, so it is already set when the new
                // SelectAppointmentFragment is created and shown.
                mActivity.selectedFilterType = "1";
                mActivity.pushFragment(new SelectAppointmentFragment(),"fragSelectAppointment");
            }
        });
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.selectedFilterType = "2";
                mActivity.pushFragment(new SelectAppointmentFragment(),"fragSelectAppointment");
            }
        });
        button3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.selectedFilterType = "3";
                mActivity.pushFragment(new SelectAppointmentFragment(),"fragSelectAppointment");
            }
        });
        button4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.selectedFilterType = "4";
                mActivity.pushFragment(new SelectAppointmentFragment(),"fragSelectAppointment");
            }
        });
        return view;
    }
}
