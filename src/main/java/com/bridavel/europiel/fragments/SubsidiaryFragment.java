/*
 * Shows the branch tied to the user. onCreateView requests the branch list through Retrofit and
 * picks the entry whose id equals the activity's branchId in uppercase. That entry fills the name,
 * address, phone and schedule views and embeds a MapsFragment with its coordinates in a child
 * container. onResume stores this instance and a back flag in the activity. It also wires the
 * change-branch button to push BranchesFragment and the back icon to push WelcomeFragment, which
 * onBackPressed repeats. The private helpers parse yyyy-MM-dd'T'HH:mm:ss strings and format parts
 * of them with the Spanish locale.
 */
package com.bridavel.europiel.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.bridavel.europiel.R;
import com.bridavel.europiel.activities.MainActivity;
import com.bridavel.europiel.network.BranchScreenEndPoints;
import com.bridavel.europiel.network.Retrofit;
import com.bridavel.europiel.retrofit_models.BranchesByClientModel;
import com.bridavel.europiel.retrofit_models.BranchesByClientResponse;
import com.bridavel.europiel.utils.Utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link SubsidiaryFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class SubsidiaryFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * The Spanish locale sets the weekday names, month names and am/pm markers in the helpers
     * below.
     */
    Locale locale = new Locale("es");
    private String mParam1;

    private String mParam2;
    private MainActivity mActivity;
    private FrameLayout frameLayout;
    private TextView tvBranchName;
    private TextView tvAddress;
    private TextView tvAdressBigger;
    private TextView tvPhoneNumber;
    private TextView tvSchedule;
    private Button btnChangeBranch;
    /**
     * Holds this fragment for pushFragment, which uses it to reach its child fragment manager.
     */
    private Fragment fragment = this;
    private int numberAppointments;
    private BranchesByClientModel myBranch;
    private ImageView ivBack;

    public SubsidiaryFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment SubsidiaryFragment.
     */
    public static SubsidiaryFragment newInstance(String param1, String param2) {
        SubsidiaryFragment fragment = new SubsidiaryFragment();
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
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_subsidiary, container, false);
        frameLayout = view.findViewById(R.id.fl_fragment_subsidiary);
        mActivity = (MainActivity) getActivity();
        tvBranchName = view.findViewById(R.id.tv_fragment_subsidiary_subsidiary_name);
        tvAddress = view.findViewById(R.id.tv_fragment_subsidiary_adress);
        tvAdressBigger = view.findViewById(R.id.tv_adress_bigger);
        tvPhoneNumber = view.findViewById(R.id.tv_fragment_subsidiary_phone);
        tvSchedule = view.findViewById(R.id.tv_fragment_subsidiary_schedule);
        btnChangeBranch = view.findViewById(R.id.btn_change_branch);
        // The flag is set both here and again in onResume.
        mActivity.boolIsBackPressedInSubsidaryFragment = true;
        ivBack = view.findViewById(R.id.iv_back_image);


        // requireContext throws rather than returning null, so whenever this line is reached the
        // branch below runs.
        if (requireContext() != null) {
            mActivity.showDummyProcessing();

            // The fixed argument "3" is passed unchanged to the branch endpoint.
            Retrofit.buildService(mActivity.accessKey).create(BranchScreenEndPoints.class)
                    .getBranchInfo("3").enqueue(new Callback<BranchesByClientResponse>() {
                @Override
                public void onResponse(Call<BranchesByClientResponse> call, Response<BranchesByClientResponse> response) {
                    BranchesByClientResponse branchesInfo = response.body();
                    // An error status has no body, and a fragment no longer added has no screen
                    // to fill; both only hide the progress below.
                    if (isAdded() && branchesInfo != null && branchesInfo.getData() != null) {
                        // The search starts from a freshly built model, so if no id matches, the
                        // views and the map are filled from this empty model's getters.
                        BranchesByClientModel myBranchInfo = new BranchesByClientModel();
                        for (BranchesByClientModel branch : branchesInfo.getData()) {
                            Log.d("sucursales", "onResponse: " + branch.getStrBranchName());
                            // Only the activity's id is uppercased, so a branchId of "ab1" becomes
                            // "AB1", matches a branch id "AB1" and misses "ab1". If several
                            // entries match, the last one wins.
                            if (mActivity.branchId.toUpperCase().compareTo(branch.getStrBranchId()) == 0) {
                                myBranchInfo = branch;
                            }
                            // The texts are rewritten on every pass with the current choice, so
                            // after the loop they show the last match, or the empty model if
                            // nothing matched.
                            tvAdressBigger.setText(Utils.getWordsCapitalizeCorrectly(myBranchInfo.getStrBranchName()));
                            tvPhoneNumber.setText(myBranchInfo.getStrPhoneNumber());
                            tvBranchName.setText(myBranchInfo.getStrBranchName());
                            tvAddress.setText(myBranchInfo.getStrBranchAddress());
                        }

                        // The map goes into this fragment's own frame with the chosen branch's
                        // coordinates, once per successful response.
                        pushFragment(MapsFragment.newInstance(myBranchInfo.getStrLatitude(),
                                myBranchInfo.getStrLongitude()), "MapsFragment");

                        tvSchedule.setText(myBranchInfo.getStrBranchSchedule());

                    }
                    // The progress indicator is hidden on every path through onResponse, including
                    // an error status or a detached fragment.
                    mActivity.hideDummyProcessing();
                }

                @Override
                public void onFailure(Call<BranchesByClientResponse> call, Throwable t) {
                    mActivity.hideDummyProcessing();
                }
            });

        }
        setAppointment(view);
        return view;
    }

    public void pushFragment(Fragment fragment, String tag) {
        // The child manager scopes the replace and its back-stack entry to fl_fragment_subsidiary
        // inside this fragment, not to the activity's container.
        FragmentTransaction transaction = this.fragment.getChildFragmentManager().beginTransaction();
        transaction.replace(R.id.fl_fragment_subsidiary, fragment)
                .addToBackStack(tag);

        // commitAllowingStateLoss lets the network callback commit even after the state has been
        // saved; that change may then be missing when the state is restored.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (fragment instanceof SubsidiaryFragment) {
            mActivity.ivToolbar.setPadding(0, 0, 0, 0);

            // The activity keeps this instance in its subsidiaryFragment field and sees the back
            // flag as true each time the screen resumes.
            mActivity.subsidiaryFragment = this;
            mActivity.boolIsBackPressedInSubsidaryFragment = true;
        }
        btnChangeBranch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The change-branch button pushes BranchesFragment with the enter_from_right and
                // exit_to_left animation set first, and the back icon below passes the mirrored
                // set.
                mActivity.pushFragment(BranchesFragment.newInstance("", ""),
                        "BranchesFragment", R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
            }
        });

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // WelcomeFragment is pushed with an empty tag instead of popping the back stack.
                mActivity.pushFragment(WelcomeFragment.newInstance("", ""),
                        "", R.anim.enter_from_left, R.anim.exit_to_right, R.anim.enter_from_right, R.anim.exit_to_left);
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clears the toolbar title background whenever this screen pauses.
        mActivity.textToolbarTitle.setBackground(null);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Does the same push as the back icon, with the same animations.
     */
    public void onBackPressed() {
        mActivity.pushFragment(WelcomeFragment.newInstance("", ""),
                "", R.anim.enter_from_left, R.anim.exit_to_right, R.anim.enter_from_right, R.anim.exit_to_left);
    }

    /**
     * Parses with the default time zone and formats with the 12-hour "hh:mm a" pattern, so a time
     * part of 14:30:00 gives 02:30 followed by the Spanish afternoon marker. A parse failure logs
     * the stack trace and returns an empty string.
     */
    private String getTime(String time) {
        String finalTime = "";

        TimeZone timeZone = TimeZone.getTimeZone("America/Monterrey");
        SimpleDateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");


        Date date = null;
        try {
            date = originalFormat.parse(time);
            SimpleDateFormat dateFormat = new SimpleDateFormat("hh:mm a", locale);

            finalTime = dateFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return finalTime;

    }

    /**
     * The "EEEE" pattern gives the full Spanish weekday name, such as lunes. An unparseable input
     * returns an empty string.
     */
    private String getDayOfWeek(String day) {
        String dayOfWeek = "";

        TimeZone timeZone = TimeZone.getTimeZone("America/Monterrey");
        SimpleDateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

        Date date = null;
        try {
            date = originalFormat.parse(day);
            SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE", locale);
            dayOfWeek = dateFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return dayOfWeek;

    }

    /**
     * The "dd" pattern gives the zero-padded day of month, so day 5 becomes "05". An unparseable
     * input returns an empty string.
     */
    private String getDate(String time) {
        String day = "";

        TimeZone timeZone = TimeZone.getTimeZone("America/Monterrey");
        SimpleDateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

        Date date = null;
        try {
            date = originalFormat.parse(time);
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd", locale);

            day = dateFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return day;

    }

    /**
     * The "MMMM" pattern gives the full Spanish month name, such as marzo. An unparseable input
     * returns an empty string.
     */
    private String getMonth(String time) {
        String month = "";

        SimpleDateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

        Date date = null;
        try {
            date = originalFormat.parse(time);
            SimpleDateFormat dateFormat = new SimpleDateFormat("MMMM", locale);

            month = dateFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return month;

    }

    private void setAppointment(View view) {
    }


}
