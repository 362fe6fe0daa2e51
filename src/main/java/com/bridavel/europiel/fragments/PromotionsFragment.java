/*
 * Inflates the promotions layout and keeps the host as a MainActivity; the cast throws
 * ClassCastException if the host is any other activity.
 */
package com.bridavel.europiel.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.bridavel.europiel.R;
import com.bridavel.europiel.activities.MainActivity;

public class PromotionsFragment extends Fragment {

    private MainActivity mActivity;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                    Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mActivity = (MainActivity) getActivity();

        return inflater.inflate(R.layout.fragment_promotions, container, false);
    }
}
