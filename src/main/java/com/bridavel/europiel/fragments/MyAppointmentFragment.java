/*
 * Shows the customer's upcoming appointments plus a four-tile menu, and routes every tap to
 * another screen through the hosting MainActivity. onCreateView inflates the layout, binds the
 * views, fills the menu grid, loads the profile photo and wires listeners; onResume then rewires
 * several listeners, registers the fragment on the activity, shows the processing indicator and
 * requests future appointments. The network callback writes its results into shared activity
 * fields (appointments, hasPackages, allAreasScheduled, isUpToDate, getFutureAppointmensInProcess)
 * and posts every view change back to the UI thread with runOnUiThread. Before pushing
 * SelectDateFragment, each appointment button stores a mode value in
 * mActivity.selectAppointmentsType.
 */
package com.bridavel.europiel.fragments;

import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.bridavel.europiel.R;
import com.bridavel.europiel.activities.MainActivity;
import com.bridavel.europiel.adapters.UncomingScheduleAdapter;
import com.bridavel.europiel.adapters.UpcomingAppointmentAdapter;
import com.bridavel.europiel.custom_views.CustomViewGrid;
import com.bridavel.europiel.custom_views.PicassoCircleTransformation;
import com.bridavel.europiel.models.Appointment;
import com.bridavel.europiel.services.EuropielApi;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link MyAppointmentFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class MyAppointmentFragment extends Fragment {

    /**
     * Holds this instance; onResume tests it before clearing the toolbar image padding.
     */
    private Fragment fragment = this;

    /**
     * Bundle keys shared by newInstance and onCreate; the two must use the same strings or the
     * parameters come back null.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    /**
     * Copied from the arguments bundle in onCreate; they stay null when the fragment is built with
     * the public constructor and no arguments.
     */
    private String mParam1;
    private String mParam2;
    /**
     * Set by casting getActivity() in onCreateView, so the host must be a MainActivity or that
     * cast throws ClassCastException; almost every method here dereferences it.
     */
    private MainActivity mActivity;

    private ImageView ivProfileBanner;

    private CustomViewGrid customViewGrid;
    private RecyclerView listView;
    private UpcomingAppointmentAdapter adapter;
    private ConstraintLayout llNoAppointment;
    private UncomingScheduleAdapter newAdapter;
    private TextView tvAppointments;
    private Button btnReScheduleAppoinment, btnCancelAppointment, btnMyWaitingList;

    /**
     * Written from the JSON array length inside the network callback, which runs off the main
     * thread.
     */
    private int numberAppointments = 0;
    private ImageView ivBack;

    public boolean boolIsReturn = false;

    public MyAppointmentFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment MyAppointmentFragment.
     */
    public static MyAppointmentFragment newInstance(String param1, String param2) {
        MyAppointmentFragment fragment = new MyAppointmentFragment();
        // Arguments set on the fragment are restored by the framework when it is recreated, which
        // is why onCreate reads them back instead of using constructor fields.
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is null when the fragment was created with new MyAppointmentFragment()
        // rather than newInstance.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_my_appointment, container, false);
        mActivity = (MainActivity) getActivity();
        // initViews must run first: the menu setup, profile loading and listener wiring all
        // dereference the view fields it assigns.
        initViews(view);
        setAppointmentMenu(view);
        setProfile();
        onAppointmentCreateViewListener();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // When the check passes, the toolbar image padding is reset to zero while this screen is
        // visible.
        if (fragment instanceof MyAppointmentFragment) {
            mActivity.ivToolbar.setPadding(0, 0, 0, 0);

        }
        // Runs on every resume, so its cancel handler replaces the one set in onCreateView (with
        // an empty tag instead of "SelectDateFragment"), and the reschedule button only gets a
        // handler here.
        onAppointmentResumeListener();

        // Lets the activity reach this fragment while it is resumed; onDetach clears the
        // reference.
        mActivity.myAppointmentFragment = this;
        // Both onFailure and onResponse post hideDummyProcessing, so the indicator shown here is
        // hidden whichever way the request ends.
        mActivity.showDummyProcessing();

        // getView() is non-null here because onCreateView returned the inflated view; the callback
        // needs it to find the empty-state message TextView.
        setAppointment(getView());

    }

    @Override
    public void onPause() {
        super.onPause();
        mActivity.textToolbarTitle.setBackground(null);
    }

    /**
     * Sends an asynchronous request with the activity's access key; the OkHttp callback runs on a
     * background thread, so every view change is wrapped in runOnUiThread.
     */
    private void setAppointment(View view) {
        EuropielApi.getInstance().getFutureAppointments(mActivity.accessKey, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

                // The in-progress flag is cleared on failure as well as on success.
                mActivity.getFutureAppointmensInProcess = false;
                Log.d("AppointmentsFragment", "Failed");
                e.printStackTrace();
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mActivity.hideDummyProcessing();
                    }
                });

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The flag is cleared and the indicator hidden before the body is parsed, so a
                // malformed body still removes the indicator.
                mActivity.getFutureAppointmensInProcess = false;
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mActivity.hideDummyProcessing();

                    }
                });


                Log.d("AppointmentsFragment", String.valueOf(response.code()));
                // string() reads the whole body into memory and consumes it, so the body can only
                // be read once.
                String jsonData = response.body().string();


                Log.d("AppointmentsFragment", "Response:" + jsonData);

                // Reset before any branch, so a 204 reply or a parse failure leaves the activity
                // with an empty list rather than a previous load's data.
                mActivity.appointments = new ArrayList<>();



                // parseBoolean is true only for "true" in any case; a missing header (null) or any
                // other text yields false.
                mActivity.hasPackages = Boolean.parseBoolean(response.header("HasPackages"));
                mActivity.allAreasScheduled = Boolean.parseBoolean(response.header("AllMyAreasScheduled"));

                // 204 No Content: the customer has no upcoming appointments
                if (response.code() == 204) {

                    // With no appointments, the buttons are shown but disabled so the layout keeps
                    // its shape while cancel and reschedule cannot be tapped.
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            btnReScheduleAppoinment.setVisibility(View.VISIBLE);
                            btnCancelAppointment.setVisibility(View.VISIBLE);
                            btnCancelAppointment.setEnabled(false);
                            btnReScheduleAppoinment.setEnabled(false);

                            llNoAppointment.setVisibility(View.VISIBLE);
                            TextView tvNoAppointmentMessage = view.findViewById(R.id.tv_no_appointment_message);

                            SharedPreferences pref = mActivity.getSharedPreferences("firstTime", 0);
                            // Defaults to 2 when the key is absent, so the message changes only
                            // when the stored value is exactly 1; otherwise the layout's own text
                            // stays.
                            int nFirstLauched = pref.getInt("FirstTime", 2);

                            if ( nFirstLauched == 1 ) {
                                tvNoAppointmentMessage.setText("Agenda tu\n primera cita");
                            }
                            // The whole empty-state panel works as a shortcut into the booking
                            // flow, the same target as the top-start menu tile.
                            llNoAppointment.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    mActivity.pushFragment(new SelectAreasFragment(), "",
                                            R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
                                }
                            });
                        }
                    });
                } else {
                    try {
                        // Expects {"Value":{"Appointment":[...]},"Metadata":{"AllUpToDate":...}};
                        // any missing key throws JSONException, which is caught below.
                        JSONObject jsonObject = new JSONObject(jsonData);
                        JSONObject valueObject = jsonObject.getJSONObject("Value");
                        JSONObject metadataObject = jsonObject.getJSONObject("Metadata");
                        // isUpToDate is true only when AllUpToDate reads as the string "1".
                        mActivity.isUpToDate = metadataObject.getString("AllUpToDate").equals("1");
                        JSONArray appointmentsArray = valueObject.getJSONArray("Appointment");
                        numberAppointments = appointmentsArray.length();

                        // Declared final so the UI runnable below can capture it.
                        final ArrayList<Appointment> appointments = new ArrayList<>();
                        Log.d("AppointmentsFragment", "Creado appointments");
                        for (int index = 0; index < numberAppointments; index++) {
                            appointments.add(Appointment.createFromJSON(appointmentsArray.getJSONObject(index)));
                            // Each pass assigns the same list reference, so after the loop the
                            // activity holds every parsed appointment; an empty array skips the
                            // loop and keeps the empty list from the reset above.
                            mActivity.appointments = appointments;
                        }

                        // An empty array takes the else branch, which disables the buttons but,
                        // unlike the 204 path, does not show the empty-state panel.
                        if (appointments.size()>0) {
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    llNoAppointment.setVisibility(View.GONE);

                                    // A new adapter is built on each load, replacing the list from
                                    // the previous resume.
                                    newAdapter = new UncomingScheduleAdapter(getContext(),
                                            appointments,
                                            mActivity);

                                    // The appointments scroll horizontally.
                                    listView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));

                                    listView.setAdapter(newAdapter);

                                    // The waiting-list button is shown if at least one appointment
                                    // has boolIsWaitingAvailable; INVISIBLE rather than GONE keeps
                                    // its space in the layout.
                                    boolean boolIsWaitingAvailable = false;
                                    for( Appointment app: appointments ){
                                        if ( app.boolIsWaitingAvailable ){
                                            boolIsWaitingAvailable = true;
                                        }
                                    }
                                    if ( boolIsWaitingAvailable ){
                                        btnMyWaitingList.setVisibility(View.VISIBLE);
                                    }
                                    else{
                                        btnMyWaitingList.setVisibility(View.INVISIBLE);
                                    }

                                    btnCancelAppointment.setVisibility(View.VISIBLE);
                                    btnReScheduleAppoinment.setVisibility(View.VISIBLE);
                                    btnCancelAppointment.setEnabled(true);
                                    btnReScheduleAppoinment.setEnabled(true);
                                }
                            });
                        } else {
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    btnReScheduleAppoinment.setVisibility(View.VISIBLE);
                                    btnCancelAppointment.setVisibility(View.VISIBLE);
                                    btnCancelAppointment.setEnabled(false);
                                    btnReScheduleAppoinment.setEnabled(false);
                                }
                            });
                        }

                    } catch (JSONException e) {
                        // On malformed JSON the flag is cleared and no view changes, so the
                        // buttons keep their previous state and mActivity.appointments stays the
                        // empty list.
                        mActivity.getFutureAppointmensInProcess = false;
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                            }
                        });
                        e.printStackTrace();
                    }
                }

            }
        });

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the reference set in onResume.
        mActivity.myAppointmentFragment = null;
    }

    /**
     * Moves back by pushing a new WelcomeFragment with the right-to-left animations reversed,
     * instead of popping the back stack.
     */
    public void onBackPressed() {
        mActivity.pushFragment(WelcomeFragment.newInstance("",""),"",R.anim.enter_from_left,R.anim.exit_to_right,R.anim.enter_from_right,R.anim.exit_to_left);
    }

    /**
     * Only binds fields; listeners and content are set by the methods called after it.
     */
    private  void initViews(View view){

        customViewGrid = view.findViewById(R.id.buttonsgrid_fragment_my_appointment);
        listView = view.findViewById(R.id.listviewUpcomingAppointments);
        llNoAppointment = view.findViewById(R.id.ll_no_appointment);
        ivBack = view.findViewById(R.id.iv_back_image);
        ivProfileBanner = view.findViewById(R.id.iv_user_info);
        btnMyWaitingList = view.findViewById(R.id.btn_fragment_waiting_list_appointment);
        btnCancelAppointment = view.findViewById(R.id.ib_fragment_welcome_cancel_appointment);
        btnReScheduleAppoinment = view.findViewById(R.id.ib_fragment_reschedule_appointment);

    }

    /**
     * Sets the four tiles: top-start books, top-end shows history, bottom-start opens the account
     * and bottom-end shows medical instructions; colors are passed as resource ids.
     */
    private void setAppointmentMenu(View view){

        customViewGrid.setTopStartViewText("Agendar \n Cita");
        customViewGrid.setTopEndViewText("Historial \n Citas");
        customViewGrid.setBottomStartViewText("Mi \n Perfil");
        customViewGrid.setBottomEndViewText("Indicaciones \n Médicas");

        customViewGrid.setTopStartBackGroundColor( R.color.new_shadowColor_v2);
        customViewGrid.setTopEndBackGroundColor(R.color.new_colorPrimary_v2);
        customViewGrid.setBottomStartBackGroundColor(R.color.new_colorPrimary_v2);
        customViewGrid.setBottomEndBackGroundColor(R.color.new_colorPrimary_v2);

        Drawable drawable = ContextCompat.getDrawable(view.getContext(), R.drawable.ic_make_appointment);
        customViewGrid.setDrawableTopStartButton(drawable);
        customViewGrid.setDrawableTopEndButton(ContextCompat.getDrawable(view.getContext(), R.drawable.ic_appointment_history));
        customViewGrid.setDrawableBottomStartButton(ContextCompat.getDrawable(view.getContext(), R.drawable.ic_perfil_generico));
        customViewGrid.setDrawableBottomEndButton(ContextCompat.getDrawable(view.getContext(), R.drawable.ic_clinic_information));
    }

    private void setProfile() {
       // strUrlPhoto must not be null, since isEmpty() is called on it; an empty string leaves the
       // banner's layout image in place.
       if (!mActivity.strUrlPhoto.isEmpty()) {
           // The banner drawable serves as placeholder and error image, and the photo is resized
           // to that drawable's intrinsic size and cropped to a circle.
           Picasso.get()
                   .load(mActivity.strUrlPhoto)
                   .placeholder(R.drawable.ic_usuario_banner)
                   .error(R.drawable.ic_usuario_banner)
                   .transform(new PicassoCircleTransformation())
                   .resize(getResources().getDrawable(R.drawable.ic_usuario_banner).getIntrinsicWidth(),
                           getResources().getDrawable(R.drawable.ic_usuario_banner).getIntrinsicHeight())
                   .centerInside()
                   .into(ivProfileBanner);
       }
    }

    /**
     * The waiting-list and cancel handlers differ only in the mode stored on the activity (2 and
     * 1) before SelectDateFragment is pushed.
     */
    private void onAppointmentCreateViewListener(){

        btnMyWaitingList.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.selectAppointmentsType = 2;
                mActivity.pushFragment(new SelectDateFragment(),
                        "SelectDateFragment",
                        R.anim.enter_from_right,
                        R.anim.exit_to_left,
                        R.anim.enter_from_left,
                        R.anim.exit_to_right);
            }
        });

        btnCancelAppointment.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.selectAppointmentsType = 1;
                mActivity.pushFragment(new SelectDateFragment(),
                        "SelectDateFragment",
                        R.anim.enter_from_right,
                        R.anim.exit_to_left,
                        R.anim.enter_from_left,
                        R.anim.exit_to_right);
            }
        });

        // Each tile's click target is the container returned by the grid, matching the labels set
        // in setAppointmentMenu.
        customViewGrid.getLinearLayoutTopStart().setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mActivity.pushFragment(new SelectAreasFragment(),"",
                        R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
            }
        });

        customViewGrid.getLinearLayoutBottomEnd().setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mActivity.pushFragment(RecomendationsFragment.newInstance("",""),"",
                        R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
            }
        });

        customViewGrid.getLinearLayoutTopEnd().setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                mActivity.pushFragment(AppointmentHistorialFragment.newInstance("",""),"",
                        R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
            }
        });

        customViewGrid.getLinearLayoutBottomStart().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                mActivity.pushFragment(MyAccountFragment.newInstance("",""),"",
                        R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
            }
        });

    }

    /**
     * Called from onResume, so these handlers are set again each time the screen returns;
     * reschedule stores mode 0 and cancel stores mode 1.
     */
    private void onAppointmentResumeListener() {
        ivProfileBanner.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Unlike the account tile, the profile banner opens MyAccountFragment with a tag
                // and slide-up/slide-down animations.
                mActivity.pushFragment(MyAccountFragment.newInstance("",""),"MyAccountFragment",
                        R.anim.slide_up, R.anim.slide_down, R.anim.slide_up, R.anim.slide_down);

            }
        });


        ivBack.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        btnCancelAppointment.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mActivity.selectAppointmentsType = 1;

                mActivity.pushFragment(new SelectDateFragment(),
                        "",
                        R.anim.enter_from_right,
                        R.anim.exit_to_left,
                        R.anim.enter_from_left,
                        R.anim.exit_to_right);
            }
        });

        btnReScheduleAppoinment.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mActivity.selectAppointmentsType = 0;

                mActivity.pushFragment(new SelectDateFragment(),
                        "",
                        R.anim.enter_from_right,
                        R.anim.exit_to_left,
                        R.anim.enter_from_left,
                        R.anim.exit_to_right);
            }
        });

    }

}
