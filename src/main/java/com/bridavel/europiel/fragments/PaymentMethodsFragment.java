package com.bridavel.europiel.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.bridavel.europiel.R;
import com.bridavel.europiel.activities.MainActivity;

/**
 * Help screen listing the ways a client can pay (static text in the layout).
 */
public class PaymentMethodsFragment extends Fragment {

    private MainActivity mActivity;
    private ImageView ivBack;

    public PaymentMethodsFragment() {
        // Required empty public constructor
    }

    public static PaymentMethodsFragment newInstance(String param1, String param2) {
        return new PaymentMethodsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_payment_methods, container, false);
        mActivity = (MainActivity) getActivity();
        mActivity.fontChangeCrawler.replaceFonts((ViewGroup) view);
        ivBack = view.findViewById(R.id.iv_back_image);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.getSupportFragmentManager().popBackStack();
            }
        });
    }
}
