/*
 * Shows a help screen with a single call button and applies the activity's font replacement to the
 * inflated layout. The button is hidden when MainActivity's callCenterEnabled flag is false at
 * view creation. Otherwise tapping it starts a call and opens the drawer through the activity.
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

public class HelpFragment extends Fragment {
    private MainActivity mActivity;


    private Button callButton;

    public HelpFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mActivity = (MainActivity) getActivity();
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_help, container, false);

        // The cast requires the root of fragment_help to be a ViewGroup, or it throws
        // ClassCastException.
        mActivity.fontChangeCrawler.replaceFonts((ViewGroup) view);

        callButton = view.findViewById(R.id.fragment_help_call_button);


        // The flag is read only when the view is created, so a later change does not show or hide
        // the button until the view is built again.
        if ( !mActivity.callCenterEnabled ){
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    callButton.setVisibility(View.GONE);
                }
            });
        }


        // Set action for the button
        callButton.setOnClickListener(callActionFabClickListener());

        return view;
    }

    /***
     * set the action for the call client center
     */
    private View.OnClickListener callActionFabClickListener() {
        // The call is started before the drawer opens, and both go through the activity captured
        // in onCreateView.
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mActivity.startCall();
                mActivity.openDrawer();
            }
        };
    }
}
