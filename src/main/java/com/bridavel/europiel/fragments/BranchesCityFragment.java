/*
 * Shows branches in a bottom sheet. onCreateView starts the branch request with code "1", and the
 * reply fills the list only if the sheet's view still exists. onCreateDialog hooks the show event
 * to stretch the sheet to 95% of the screen height and expand it. Tapping a branch name stores
 * that branch on the activity, and when the fragment is destroyed it pushes
 * SelectAppointmentFragment.
 */
package com.bridavel.europiel.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.bridavel.europiel.R;
import com.bridavel.europiel.activities.MainActivity;
import com.bridavel.europiel.adapters.BranchesInCityAdapter;
import com.bridavel.europiel.models.RecoveryLocation;
import com.bridavel.europiel.network.BranchScreenEndPoints;
import com.bridavel.europiel.network.Retrofit;
import com.bridavel.europiel.retrofit_models.BranchesByClientModel;
import com.bridavel.europiel.retrofit_models.BranchesByClientResponse;
import com.bridavel.europiel.viewholder.BranchesCityViewholder;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BranchesCityFragment extends BottomSheetDialogFragment implements BranchesCityViewholder.IBranchesCityLister {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;
    private MainActivity mActivity;
    private RecyclerView rvBranchesCity;
    private ImageView ivClose;
    private ArrayList<RecoveryLocation> locations = new ArrayList<>();
    Fragment fragment = this;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment BranchesCityFragment.
     */
    public static BranchesCityFragment newInstance(String param1, String param2) {
        BranchesCityFragment fragment = new BranchesCityFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, as when the plain constructor is used, both params stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_branches_city, container, false);
        // Must be assigned before getBranches, which reads mActivity.accessKey; the cast requires
        // a MainActivity host.
        mActivity = (MainActivity) getActivity();
        ivClose = v.findViewById(R.id.iv_branches_city_close);
        // The response handler uses getView(), so it fills the list only while the view is still
        // attached when the reply arrives.
        getBranches();

        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        return v;
    }

    private void setRvCityBranches(View v, ArrayList<BranchesByClientModel> darrBranches) {
        rvBranchesCity = v.findViewById(R.id.rv_branches_city);
        // The adapter receives this fragment both in its constructor and through
        // setIbranchesCityListener below, so taps reach onClickBranchName.
        BranchesInCityAdapter branchesInCityAdapter = new BranchesInCityAdapter(darrBranches, this);
        rvBranchesCity.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        branchesInCityAdapter.setIbranchesCityListener(this);
        rvBranchesCity.setAdapter(branchesInCityAdapter);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // Sizing runs on the show event, when the dialog's sheet container can be found by id.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                BottomSheetDialog d = (BottomSheetDialog) dialog;
                setupFullHeight(d);
            }
        });
        return dialog;
    }

    private void setupFullHeight(BottomSheetDialog bottomSheetDialog) {
        // design_bottom_sheet is the Material container that holds the sheet content;
        // BottomSheetBehavior.from throws IllegalArgumentException if that view carries no
        // bottom-sheet behavior.
        FrameLayout bottomSheet = bottomSheetDialog.findViewById(R.id.design_bottom_sheet);
        BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
        ViewGroup.LayoutParams layoutParams = bottomSheet.getLayoutParams();

        int windowHeight = getWindowHeight();
        // The height is set only when layout params exist; STATE_EXPANDED then opens the sheet
        // fully instead of at its peek height.
        if (layoutParams != null) {
            layoutParams.height = windowHeight;
        }
        bottomSheet.setLayoutParams(layoutParams);
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    private int getWindowHeight() {
        // Calculate window height for fullscreen use
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) getContext()).getWindowManager().getDefaultDisplay()
                .getMetrics(displayMetrics);
        // 95% of the display height, truncated to whole pixels: 2000 px gives 1900.
        return (int) (displayMetrics.heightPixels * 0.95);
    }

    /**
     * Runs on every destroy, including a close-icon dismiss, and each time pushes a new
     * SelectAppointmentFragment, unless the activity has saved its state (it is being turned or
     * closed), when no transaction may be committed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (!mActivity.getSupportFragmentManager().isStateSaved()) {
            SelectAppointmentFragment fragment = new SelectAppointmentFragment();
            mActivity.pushFragment(fragment, "fragProductos");
        }
    }

    private void getBranches() {
        // A null body or a closed sheet returns early, and failures are ignored; in these cases the
        // list stays empty.
        Retrofit.buildService(mActivity.accessKey).create(BranchScreenEndPoints.class).getBranchInfo("1").enqueue(new Callback<BranchesByClientResponse>() {
            @Override
            public void onResponse(Call<BranchesByClientResponse> call, Response<BranchesByClientResponse> response) {
                BranchesByClientResponse bResponse = response.body();
                if (bResponse == null || getView() == null)
                    return;
                // getView() is the inflated sheet layout, so the list view is found inside it.
                setRvCityBranches(getView(), bResponse.getData());
            }

            @Override
            public void onFailure(Call<BranchesByClientResponse> call, Throwable t) {

            }
        });
    }

    @Override
    public void onClickBranchName(BranchesByClientModel model) {
        // Only records the choice on the activity; the sheet stays open until it is closed.
        mActivity.branchesByClientModel = model;
    }
}
