package com.bridavel.europiel.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bridavel.europiel.R;
import com.bridavel.europiel.activities.MainActivity;
import com.bridavel.europiel.network.CallCenterEndPoint;
import com.bridavel.europiel.network.Retrofit;
import com.bridavel.europiel.retrofit_responses.TwilioResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Call-center call screen. It asks the voice service for a call token (starting from the URL and
 * token stored at login), shows the call state and hangs up by going back. The voice service is a
 * stand-in: no real call is placed.
 */
public class CallScreenFragment extends Fragment {

    private MainActivity mActivity;
    private TextView tvCallState;
    private Button btnHangUp;
    private String strCallUrl;
    private String strCallToken;

    public CallScreenFragment() {
        // Required empty public constructor
    }

    public static CallScreenFragment newInstance(boolean param1, boolean param2) {
        return new CallScreenFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_call_screen, container, false);
        mActivity = (MainActivity) getActivity();
        mActivity.fontChangeCrawler.replaceFonts((ViewGroup) view);
        tvCallState = view.findViewById(R.id.tv_call_screen_state);
        btnHangUp = view.findViewById(R.id.btn_call_screen_hang_up);

        btnHangUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.getSupportFragmentManager().popBackStack();
            }
        });

        // Values delivered by login; the voice service may replace them below.
        strCallUrl = mActivity.mSharedPreferences.getString("TwilioUrl", "");
        strCallToken = mActivity.mSharedPreferences.getString("TwilioAccessToken", "");

        getCallToken();
        return view;
    }

    private void getCallToken() {
        tvCallState.setText("Conectando...");
        CallCenterEndPoint endPoint = Retrofit.buildService(mActivity.accessKey).create(CallCenterEndPoint.class);
        endPoint.getCallToken().enqueue(new Callback<TwilioResponse>() {
            @Override
            public void onResponse(Call<TwilioResponse> call, Response<TwilioResponse> response) {
                if (getContext() == null) {
                    return;
                }
                TwilioResponse twilioResponse = response.body();
                if (response.isSuccessful() && twilioResponse != null
                        && "00".equals(twilioResponse.getStrResponseCode())
                        && twilioResponse.getTwilioData() != null) {
                    strCallToken = twilioResponse.getTwilioData().getStrToken();
                    strCallUrl = twilioResponse.getTwilioData().getStrUrl();
                }
                showCallState();
            }

            @Override
            public void onFailure(Call<TwilioResponse> call, Throwable t) {
                if (getContext() == null) {
                    return;
                }
                showCallState();
            }
        });
    }

    /**
     * Connected when a call token is at hand (fetched, or the one stored at login).
     */
    private void showCallState() {
        if (strCallToken != null && !strCallToken.isEmpty()) {
            tvCallState.setText("Conectado");
        } else {
            tvCallState.setText("Sin conexión");
            mActivity.displaySimpleAlert("Atención", "No fue posible conectar con el centro de atención, intente más tarde.");
        }
    }
}
