/*
 * Shows the signed-in customer's upcoming appointments and routes the action buttons to the
 * scheduling, cancel, reschedule and waiting-list screens. Each onResume starts
 * getFutureAppointments unless the activity-wide getFutureAppointmensInProcess flag says a request
 * is already running. That request parses the JSON into mActivity.appointments and switches
 * between the has-appointments and no-appointments layouts. It then reveals both containers and
 * chains into getRelatedCustomers. getRelatedCustomers stores the related customers who still have
 * unscheduled areas in mActivity.currentRelatedCustomers, which the two schedule buttons read to
 * choose their next screen. State is shared through fields on MainActivity rather than passed
 * between the methods.
 */
package com.bridavel.europiel.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.bridavel.europiel.R;
import com.bridavel.europiel.activities.MainActivity;
import com.bridavel.europiel.adapters.UpcomingAppointmentAdapter;
import com.bridavel.europiel.models.Appointment;
import com.bridavel.europiel.models.RelatedCustomer;
import com.bridavel.europiel.network.Retrofit;
import com.bridavel.europiel.network.SelectAreaEndPoints;
import com.bridavel.europiel.retrofit_responses.GetCustomerResponses;
import com.bridavel.europiel.services.EuropielApi;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AppointmentsFragment extends Fragment {
    private MainActivity mActivity;

    private ListView listView;
    private TextView textYourNextAppointmentIs, tvNoAppointments;
    private Button btnScheduleAppointment;
    private UpcomingAppointmentAdapter adapter;
    private Button buttonCancelAppointment, buttonRescheduleAppointment;
    private Button buttonWaitingList, buttonSchedulePending;

    /**
     * Kept only to reset the "amount" entry in the "shared" preferences when the view is created.
     */
    private SharedPreferences.Editor sharedEditor;

    private LinearLayout topContainer, bottomContainer;

    /**
     * Length of the "Appointment" array from the most recent successful parse; it stays 0 until a
     * response with appointments arrives.
     */
    private int numberAppointments = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mActivity = (MainActivity) getActivity();

        View view = inflater.inflate(R.layout.fragment_appointments, container, false);
        listView = view.findViewById(R.id.listviewUpcomingAppointments);
        textYourNextAppointmentIs = view.findViewById(R.id.textYourNextAppoinmentIs);
        tvNoAppointments = view.findViewById(R.id.tvNoAppointments);
        btnScheduleAppointment = view.findViewById(R.id.buttonSchedule);

        buttonSchedulePending = view.findViewById(R.id.buttonSchedulePending);
        buttonCancelAppointment = view.findViewById(R.id.buttonCancelAppointment);
        buttonRescheduleAppointment = view.findViewById(R.id.buttonRescheduleAppointment);
        buttonWaitingList = view.findViewById(R.id.buttonWaitingList);

        // Containers stay hidden until the appointments have been loaded
        topContainer = view.findViewById(R.id.topContainer);
        topContainer.setVisibility(View.INVISIBLE);

        bottomContainer = view.findViewById(R.id.linearLayout4);
        bottomContainer.setVisibility(View.INVISIBLE);

        // Fonts are swapped after inflation so every child of the inflated layout is covered.
        mActivity.fontChangeCrawler.replaceFonts((ViewGroup)view);

        SharedPreferences sharedPreferences = mActivity.getSharedPreferences("shared", Context.MODE_PRIVATE);
        sharedEditor = sharedPreferences.edit();

        // Resets "amount" to "0" each time this view is built; apply writes it asynchronously.
        sharedEditor.putString("amount", "0");
        sharedEditor.apply();

        mActivity.boolIsNotInShopList = false;

        btnScheduleAppointment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A non-empty list means some related customers still have areas to schedule, so
                // the user first picks whom to book for; the list is filled by getRelatedCustomers
                // and starts out however MainActivity leaves it.
                if (mActivity.currentRelatedCustomers.size() > 0) {
                    mActivity.pushFragment(new RelatedOptionsFragment(), "fragRelatedOptions");
                }
                else {
                    // With no related customers, the booking is for the account holder alone, so a
                    // single RelatedCustomer is built from the activity's own access key and name
                    // and marked isManagedByMe.
                    mActivity.selectedAppointments = new ArrayList<Appointment>();

                    ArrayList<RelatedCustomer> selectedCustomers = new ArrayList<>();
                    RelatedCustomer customer = new RelatedCustomer();
                    customer.accessKey = mActivity.accessKey;
                    customer.isManagedByMe = true;
                    customer.name = mActivity.personName;
                    selectedCustomers.add(customer);

                    SelectAreasFragment fragment = new SelectAreasFragment();
                    fragment.selectedCustomers = selectedCustomers;

                    mActivity.pushFragment(fragment, "fragSelectAreas");;
                }
            }
        });

        buttonSchedulePending.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same branching as the schedule button; inserting at index 0 of an empty list
                // gives the same one-element list as add.
                if (mActivity.currentRelatedCustomers.size() > 0) {
                    mActivity.pushFragment(new RelatedOptionsFragment(), "fragRelatedOptions");
                }
                else {
                    mActivity.selectedAppointments = new ArrayList<Appointment>();

                    RelatedCustomer customer = new RelatedCustomer();
                    customer.accessKey = mActivity.accessKey;
                    customer.isManagedByMe = true;
                    customer.name = mActivity.personName;

                    ArrayList<RelatedCustomer> selectedCustomers = new ArrayList<>();
                    selectedCustomers.add(0, customer);

                    SelectAreasFragment fragment = new SelectAreasFragment();
                    fragment.selectedCustomers = selectedCustomers;

                    mActivity.pushFragment(fragment, "fragSelectAreas");
                }
            }
        });

        buttonCancelAppointment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Type 1 marks the date screen as opened for cancelling; reschedule uses 0 and
                // waiting list uses 2.
                mActivity.selectAppointmentsType = 1;
                mActivity.pushFragment(new SelectDateFragment(), "fragSelectDate");
            }
        });

        buttonRescheduleAppointment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reschedule does nothing until at least one appointment has been loaded into
                // mActivity.appointments.
                if (mActivity.appointments.size() > 0) {
                    mActivity.selectAppointmentsType = 0;
                    mActivity.pushFragment(new SelectDateFragment(), "fragSelectDate");
                }
            }
        });

        buttonWaitingList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mActivity.selectAppointmentsType = 2;
                mActivity.pushFragment(new SelectDateFragment(), "fragSelectDate");
            }
        });

        final String accessKey = mActivity.accessKey;

        // The Retrofit response body is only logged and failures are ignored;
        // mActivity.currentRelatedCustomers is filled by getRelatedCustomers instead.
        SelectAreaEndPoints endpoints = Retrofit.buildService(accessKey).create(SelectAreaEndPoints.class);
        Call<GetCustomerResponses> call = endpoints.getRelatedCustomers();
        call.enqueue(new Callback<GetCustomerResponses>() {
            @Override
            public void onResponse(Call<GetCustomerResponses> call, Response<GetCustomerResponses> response) {
                Log.d("Select Areas Fragment", "Related Customers " + response.body());
            }

            @Override
            public void onFailure(Call<GetCustomerResponses> call, Throwable t) {

            }
        });
        return view;
    }

    /**
     * Requests the customer's future appointments and drives the UI from the result; the callbacks
     * wrap every view change in runOnUiThread.
     */
    private void getFutureAppointments() {
        // Clears any area selection left over from an earlier booking flow before refreshing.
        if (mActivity.selectedAreas != null)
            mActivity.selectedAreas.clear();

        mActivity.showDummyProcessing();

        Log.d("AppointmentsFragment", "About to call getFutureAppointments ");
        
        EuropielApi.getInstance().getFutureAppointments(mActivity.accessKey, new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, final IOException e) {
                // Clearing the flag lets a later onResume retry the request.
                mActivity.getFutureAppointmensInProcess = false;

                Log.d("AppointmentsFragment", "Failed");
                e.printStackTrace();
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Passing true hides the appointment views without showing the no-package
                        // dialog, since the app exits right after.
                        onNoAppointment(true);

                        mActivity.hideDummyProcessing();
                        mActivity.exitApp();
                    }
                });
            }

            @Override
            public void onResponse(okhttp3.Call call, final okhttp3.Response response) throws IOException {
                // Cleared before parsing, so a parse error still leaves the flag ready for the
                // next onResume.
                mActivity.getFutureAppointmensInProcess = false;

                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mActivity.hideDummyProcessing();
                    }
                });

                Log.d("AppointmentsFragment", String.valueOf(response.code()));
                // The body can be read only once, so it is kept in json for both the log and the
                // parser.
                String json = response.body().string();
                Log.d("AppointmentsFragment", "Response:" + json);

                // A fresh list replaces the previous one, so a 204 reply or a parse failure leaves
                // no stale appointments behind.
                mActivity.appointments = new ArrayList<Appointment>();

                // Boolean.parseBoolean returns true only for "true" in any letter case, so a
                // missing header gives false; on a 204 reply with no HasPackages header,
                // onNoAppointment(false) therefore shows the no-package dialog.
                mActivity.hasPackages = Boolean.parseBoolean(response.header("HasPackages"));
                mActivity.allAreasScheduled = Boolean.parseBoolean(response.header("AllMyAreasScheduled"));

                // 204 means the server sent no appointment body at all.
                if (response.code() == 204) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onNoAppointment(mActivity.hasPackages);
                        }
                    });
                }
                else {
                    try {
                        JSONObject jsonObj = new JSONObject(json);

                        JSONObject valueObj = jsonObj.getJSONObject("Value");
                        JSONObject metadataObj = jsonObj.getJSONObject("Metadata");

                        // isUpToDate is true only when AllUpToDate is exactly the string "1";
                        // updateButtonsInput reads it later.
                        mActivity.isUpToDate = metadataObj.getString("AllUpToDate").equals("1");

                        JSONArray appointmentsArr = valueObj.getJSONArray("Appointment");
                        numberAppointments = appointmentsArr.length();


                        // An empty array does not call showHasAppointmentView, so the view toggles
                        // stay as they were.
                        if (numberAppointments > 0)
                            showHasAppointmentView();

                        Log.d("AppointmentsFragment", "Creado appointments");

                        for (int i = 0; i < numberAppointments; i++) {
                            Appointment appointmentI = Appointment.createFromJSON(appointmentsArr.getJSONObject(i));
                            mActivity.appointments.add(appointmentI);
                        }

                        // The adapter is built on the callback thread, but setAdapter is posted to
                        // the UI thread.
                        adapter = new UpcomingAppointmentAdapter(getContext(), mActivity.appointments);

                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                listView.setAdapter(adapter);
                            }
                        });
                    } catch (JSONException e) {
                        // Reached when Value, Metadata, AllUpToDate or Appointment is missing or
                        // badly typed; the screen falls back to the empty state, but any
                        // appointments parsed before the error remain in the list.
                        mActivity.getFutureAppointmensInProcess = false;
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                hideHasAppointmentView();
                            }
                        });

                        e.printStackTrace();
                    }
                }

                // The containers hidden in onCreateView are revealed on every response path,
                // including 204 and parse errors, but not on network failure.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        topContainer.setVisibility(View.VISIBLE);
                        bottomContainer.setVisibility(View.VISIBLE);
                    }
                });

                // Related customers are loaded only after a response arrives, so the schedule
                // buttons see an updated list once both requests finish.
                getRelatedCustomers();
            }
        });
    }

    /**
     * Fetches related customers, keeps those with unscheduled areas, and then adjusts the
     * pending-schedule button.
     */
    void getRelatedCustomers() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mActivity.showDummyProcessing();
            }
        });

        final String accessKey = mActivity.accessKey;
        Log.d("AppointmentsFragment", "About to call getFutureAppointments ");
        EuropielApi.getInstance().getRelatedCustomers(accessKey, new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, final IOException e) {

                Log.d("AppointmentsFragment", "Failed");
                e.printStackTrace();
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mActivity.hideDummyProcessing();
                        mActivity.exitApp();
                    }
                });
            }

            @Override
            public void onResponse(okhttp3.Call call, final okhttp3.Response response) throws IOException {

                // The spinner is hidden before parsing, so a JSON error still removes it.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mActivity.hideDummyProcessing();
                    }
                });
                try {
                    String json = response.body().string();
                    JSONObject jsonObj = new JSONObject(json);
                    JSONObject valueObj = jsonObj.getJSONObject("Value");
                    JSONArray relatedCustomersJSON = valueObj.getJSONArray("RelatedCustomers");

                    Gson gson = new Gson();
                    // The JSONArray is turned back into text with String.valueOf so Gson can map
                    // each element onto RelatedCustomer fields.
                    RelatedCustomer[] relatedCustomers = gson.fromJson(String.valueOf(relatedCustomersJSON), RelatedCustomer[].class);

                    ArrayList<RelatedCustomer> relatedCustomersToUpdate = new ArrayList<>();

                    // Keep only the customers that still have areas to schedule
                    for (RelatedCustomer rc : relatedCustomers) {
                        // For example, if three customers come back and two have
                        // allMyAreasScheduled set, only the third is kept.
                        if (!rc.allMyAreasScheduled)
                            relatedCustomersToUpdate.add(rc);
                    }

                    // The list is replaced, not merged, and the schedule buttons read it on their
                    // next click.
                    mActivity.currentRelatedCustomers = relatedCustomersToUpdate;
                    updateButtonsInput();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Hides the pending-schedule button only when no related customer is left to schedule and the
     * last appointments response reported AllUpToDate as "1"; otherwise the button keeps its
     * current visibility.
     */
    void updateButtonsInput() {
        if (mActivity.currentRelatedCustomers.size() == 0) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mActivity.isUpToDate)
                        buttonSchedulePending.setVisibility(View.GONE);
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        List<Fragment> fragments = mActivity.getSupportFragmentManager().getFragments();
        // Reads the second fragment in the manager's list and sets the "Citas" title only when
        // that fragment is this class.
        Fragment secondFragment = fragments.get(1);

        if (secondFragment instanceof AppointmentsFragment)
            mActivity.textToolbarTitle.setText("Citas");

        // The flag lives on the activity, so overlapping resumes start at most one request; it is
        // set here and cleared in the response and failure callbacks.
        if (!mActivity.getFutureAppointmensInProcess) {
            mActivity.getFutureAppointmensInProcess = true;
            getFutureAppointments();
        }
    }

    /**
     * Always switches to the empty layout; only when the customer has no packages does it also
     * show a blocking dialog whose OK button clears all "shared" preferences and closes the
     * activity.
     */
    private void onNoAppointment(boolean hasPackages) {
        hideHasAppointmentView();
        if (!hasPackages) {
            buttonCancelAppointment.setVisibility(View.GONE);
            AlertDialog.Builder builder1 = new AlertDialog.Builder(mActivity);
            builder1.setTitle("Atención");
            builder1.setMessage("Por el momento, no cuenta con ningún paquete para realizar su cita. Lo invitamos a acudir a sucursal para contratar su tratamiento con alguno de nuestros especialistas.");
            builder1.setPositiveButton(
                    "OK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            SharedPreferences sharedPreferences = mActivity.getSharedPreferences("shared", Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = sharedPreferences.edit();

                            editor.clear();
                            // commit writes synchronously, so the cleared preferences are stored
                            // before finish runs.
                            editor.commit();
                            
                            mActivity.finish();
                        }
                    });
            builder1.setIcon(android.R.drawable.ic_dialog_alert);

            AlertDialog alert11 = builder1.create();
            alert11.show();
        }
    }

    /**
     * Sends mActivity.selectedAppointments to the cancel endpoint; network errors show a
     * connection alert and keep the current view.
     */
    private void onCancelAppointment() {
        mActivity.showDummyProcessing();

        EuropielApi.getInstance().cancelAppointment(mActivity.accessKey, mActivity.selectedAppointments, new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mActivity.hideDummyProcessing();
                        mActivity.displaySimpleAlert("Atención", "Ocurrió un error al conectarse con el servidor. Asegúrese de tener conexión a Internet.");
                    }
                });
            }

            @Override
            public void onResponse(okhttp3.Call call, okhttp3.Response response) {
                // Any HTTP response reaches onResponse, which drops nextAppointment and then shows
                // the empty layout and the cancellation message.
                mActivity.nextAppointment = null;

                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideHasAppointmentView();

                        mActivity.hideDummyProcessing();
                        mActivity.displaySimpleAlert("Atención", "Se ha cancelado exitosamente su cita.");
                    }
                });
            }
        });
    }

    /**
     * Posts itself to the UI thread, so background callbacks can call it directly; it hides all
     * four action buttons and shows the empty-state text and schedule button.
     */
    private void hideHasAppointmentView() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                textYourNextAppointmentIs.setVisibility(View.GONE);
                tvNoAppointments.setVisibility(View.VISIBLE);
                btnScheduleAppointment.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
                buttonCancelAppointment.setVisibility(View.GONE);
                buttonSchedulePending.setVisibility(View.GONE);
                buttonRescheduleAppointment.setVisibility(View.GONE);
                buttonWaitingList.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Leaves the cancel and pending-schedule buttons as they are, so their visibility depends on
     * the layout or on earlier calls.
     */
    private void showHasAppointmentView() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                textYourNextAppointmentIs.setVisibility(View.VISIBLE);
                tvNoAppointments.setVisibility(View.GONE);
                btnScheduleAppointment.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                buttonRescheduleAppointment.setVisibility(View.VISIBLE);
                buttonWaitingList.setVisibility(View.VISIBLE);
            }
        });

    }
}
