/*
 * Lets the user type a support message and hand it to an email app. The back icon pops the
 * activity's back stack. The send icon first rejects an empty field with an alert. Otherwise it
 * builds an ACTION_SEND intent with a fixed recipient, the activity's name fields as subject and
 * the typed text as body, then opens a chooser. Views are found in onCreateView and listeners are
 * attached in onResume, so onCreateView must run first. newInstance stores two strings as
 * arguments, and onCreate copies them into fields.
 */
package com.bridavel.europiel.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.bridavel.europiel.R;
import com.bridavel.europiel.activities.MainActivity;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link SendEmailFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class SendEmailFragment extends Fragment {

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private ImageView ivBack;
    private MainActivity mActivity;
    private ImageView ivSendEmail;
    private EditText etUser;

    public SendEmailFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment SendEmailFragment.
     */
    public static SendEmailFragment newInstance(String param1, String param2) {
        // Values go into the arguments Bundle rather than fields because the framework restores
        // arguments when it recreates the fragment.
        SendEmailFragment fragment = new SendEmailFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment is built with the empty constructor instead of
        // newInstance; both fields then stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_send_email, container, false);
        mActivity = (MainActivity) getActivity();
        ivBack = view.findViewById(R.id.iv_back_image);
        ivSendEmail = view.findViewById(R.id.iv_enviar_email);
        etUser = view.findViewById(R.id.it_user);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listeners are set again on every resume, and each call replaces the previous
        // listener on the same view.
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.getSupportFragmentManager().popBackStack();
            }
        });

        ivSendEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a zero-length text is rejected; a message of just spaces passes.
                if (etUser.getText().toString().isEmpty()) {
                    mActivity.displaySimpleAlert("Atención", "Favor de llena tu mensaje antes de enviarlo.");
                } else {
                    Intent email = new Intent(Intent.ACTION_SEND);
                    // EXTRA_EMAIL expects a String array of recipients, even for a single address.
                    email.putExtra(Intent.EXTRA_EMAIL, new String[]{"contacto@soporte.example"});
                    // First and last name are joined with no separator, so "First" and "Last" give
                    // the subject "FirstLast".
                    email.putExtra(Intent.EXTRA_SUBJECT, mActivity.strFirstName + mActivity.strLastName);
                    email.putExtra(Intent.EXTRA_TEXT, etUser.getText().toString());
                    // The message/rfc822 type narrows the chooser to apps that handle email
                    // messages.
                    email.setType("message/rfc822");
                    startActivity(Intent.createChooser(email, "Necesito soporte, soy: "+ mActivity.personName));
                    // startActivity returns as soon as the chooser opens, so this alert appears
                    // whether or not the user finishes sending in the chosen app.
                    mActivity.displaySimpleAlert("Atención", "Tu correo se ha enviado.");
                }
            }
        });
    }

}
