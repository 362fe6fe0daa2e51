/*
 * Help and support menu in which each row either pushes another fragment through
 * MainActivity.pushFragment or opens an email chooser. The call-center row first checks microphone
 * permission and then whether the activity reports the call center as enabled, showing an alert
 * when it is not. The activity reference is cast once in onCreateView and used by every handler.
 * onResume resets the toolbar image padding and makes the back arrow pop the back stack.
 */
package com.bridavel.europiel.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.bridavel.europiel.R;
import com.bridavel.europiel.activities.MainActivity;
import com.bridavel.europiel.utils.Utils;

public class HelpAndSupportFragment extends Fragment {

    /**
     * Bundle keys written by newInstance and read back in onCreate.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;

    private MainActivity mActivity;
    private Fragment fragment = this;
    /**
     * These fields are typed by layout class; if a matching view in fragment_help_and_support has
     * a different type, the assignment from findViewById throws ClassCastException.
     */
    private LinearLayout llCallcenter, llEmail, llPrivacyNotice;
    private ConstraintLayout llMyMessages, llFaq, llPaymentMethods;
    private ImageView ivBack;

    public HelpAndSupportFragment() {
    }

    /**
     * Both strings go into the arguments bundle so they survive re-creation of the fragment.
     */
    public static HelpAndSupportFragment newInstance(String param1, String param2) {
        HelpAndSupportFragment fragment = new HelpAndSupportFragment();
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_help_and_support, container, false);

        // Every click handler below dereferences mActivity, so this cast must happen before any
        // row can be tapped.
        mActivity = (MainActivity) getActivity();


        llMyMessages = view.findViewById(R.id.ll_my_message);
        llMyMessages.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        llCallcenter = view.findViewById(R.id.ll_help_and_support_callcenter);
        llCallcenter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Three outcomes: without permission, the permission is requested and nothing
                // opens; with permission and the call center enabled, CallScreenFragment is pushed
                // with slide animations; otherwise an alert is shown.
                if (Utils.isMicrophonePermissionEnable(requireContext())){
                    if (mActivity.isCallCenterEnabled()) {
                        mActivity.pushFragment(CallScreenFragment.newInstance(false, true), "CallFragment", R.anim.slide_up, R.anim.slide_down, R.anim.slide_up, R.anim.slide_down);
                    } else {
                        mActivity.displaySimpleAlert("Atención", "No tiene activada la línea de atención para su usuario");
                    }
                } else {
                    Utils.requestPermissionForMicrophone(mActivity);
                }
            }
        });
        // Only looked up here; its click listener is attached in onResume.
        ivBack = view.findViewById(R.id.iv_back_image);
        llFaq = view.findViewById(R.id.ll_faq);
        llFaq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.pushFragment(FaqFragment.newInstance("", ""), "FaqFragment", R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
            }
        });
        llEmail = view.findViewById(R.id.ll_email);
        llEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // ACTION_SEND of type message/rfc822, which mail apps handle. The subject is the two
                // name fields from the activity joined as they are, and the body starts empty.
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.setType("message/rfc822");
                emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"contact@clinic.example"});
                emailIntent.putExtra(Intent.EXTRA_SUBJECT, mActivity.strFirstName + mActivity.strLastName);
                emailIntent.putExtra(Intent.EXTRA_TEXT, "");
                // createChooser makes the system show an app picker titled with the given text
                // instead of opening a default mail app directly.
                startActivity(Intent.createChooser(emailIntent, "Enviar email"));
            }
        });
        llPaymentMethods = view.findViewById(R.id.ll_payment_methods);
        llPaymentMethods.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.pushFragment(PaymentMethodsFragment.newInstance("", ""), "PaymentMethodsFragment", R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
            }
        });
        llPrivacyNotice = view.findViewById(R.id.ll_privacy_notice);
        llPrivacyNotice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.pushFragment(NoticePrivacyFragment.newInstance("", ""), "NoticeAdviseFragment", R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (fragment instanceof HelpAndSupportFragment) {
            // The toolbar ImageView belongs to the activity, so padding set here stays in effect
            // on later screens until something changes it again.
            mActivity.ivToolbar.setPadding(0,0,0,0);
        }
        // Re-attached on every resume, replacing the earlier listener; popBackStack does nothing
        // when the back stack is empty.
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.getSupportFragmentManager().popBackStack();
            }
        });
    }
}
