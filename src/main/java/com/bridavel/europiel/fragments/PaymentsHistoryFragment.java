/*
 * Lists the user's past payments and offers a button to report a missing one. onCreateView
 * inflates the layout, shows the activity's loading indicator and starts an OkHttp request. Its
 * callback parses Value.Payments into EuropielPayment objects on the background thread and sets a
 * PaymentDetailsAdapter on the main thread. The report button starts a call and opens the drawer
 * when the call center is enabled; otherwise it opens an email chooser.
 */
package com.bridavel.europiel.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.bridavel.europiel.R;
import com.bridavel.europiel.activities.MainActivity;
import com.bridavel.europiel.adapters.PaymentDetailsAdapter;
import com.bridavel.europiel.models.EuropielPayment;
import com.bridavel.europiel.services.EuropielApi;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentsHistoryFragment extends Fragment {

    private MainActivity mActivity;
    /**
     * Rebuilt for each response on the background thread and handed to the adapter inside the
     * main-thread Runnable.
     */
    private ArrayList<EuropielPayment> payments;
    private ListView listPayments;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mActivity = (MainActivity) getActivity();
        final View view = inflater.inflate(R.layout.fragment_payments_history, container, false);
        listPayments = view.findViewById(R.id.listPayments);

        // Hidden by whichever callback runs first: failure or response.
        mActivity.showDummyProcessing();
        EuropielApi.getInstance().getPaymentHistory(mActivity.accessKey, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mActivity.hideDummyProcessing();
                        Toast.makeText(mActivity,"Ocurrió un error al conectarse con el servidor. Asegúrese de tener conexión a Internet.",Toast.LENGTH_SHORT).show();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Hidden as soon as any response arrives, before its body is parsed.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mActivity.hideDummyProcessing();
                    }
                });

                payments = new ArrayList<>();
                String result = response.body().string();
                Log.d("PaymentsHistoryFrag", result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    JSONObject value = jsonObject.getJSONObject("Value");
                    JSONArray array = value.getJSONArray("Payments");
                    // Keeps the server's order; an empty array yields an empty adapter.
                    for (int i = 0; i < array.length(); i++) {
                        EuropielPayment payment = EuropielPayment.createFromJSON(array.getJSONObject(i));
                        payments.add(payment);
                    }
                    // The adapter is set only after every element parsed; a JSONException on any
                    // element jumps to the catch, and no adapter is set.
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listPayments.setAdapter(new PaymentDetailsAdapter(mActivity,payments));
                        }
                    });
                } catch (JSONException e) {
                    // An error answer or another shape: the list stays empty, and the user is told.
                    e.printStackTrace();
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(mActivity, "Ha ocurrido un error.", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        });

        // Runs right after the request is queued, without waiting for it, on the freshly inflated
        // view tree.
        mActivity.fontChangeCrawler.replaceFonts((ViewGroup)view);

        final Button buttonReportPayment = view.findViewById(R.id.buttonReportPayment);
        // onCreateView runs on the main thread, so runOnUiThread applies this label change at
        // once.
        if (mActivity.callCenterEnabled) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    buttonReportPayment.setText("Reportar a Call Center");
                }
            });
        }

        buttonReportPayment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is read again at tap time, so the action follows its current value even
                // if it changed after the label was set.
                if (mActivity.callCenterEnabled) {
                    mActivity.startCall();
                    mActivity.openDrawer();
                } else {
                    // ACTION_SENDTO with a bare "mailto:" limits the chooser to email apps;
                    // recipient and subject are fixed and the body is empty.
                    Intent i = new Intent(Intent.ACTION_SENDTO);
                    i.setData(Uri.parse("mailto:"));
                    i.putExtra(Intent.EXTRA_EMAIL, new String[] {"support@mail.example"});
                    i.putExtra(Intent.EXTRA_SUBJECT, "Pago faltante");
                    i.putExtra(Intent.EXTRA_TEXT, "");
                    startActivity(Intent.createChooser(i, "Enviar email"));
                }
            }
        });

        return view;
    }
}
