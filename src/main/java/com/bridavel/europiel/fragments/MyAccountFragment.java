package com.bridavel.europiel.fragments;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bridavel.europiel.R;
import com.bridavel.europiel.activities.MainActivity;
import com.bridavel.europiel.network.ProfileEndPoint;
import com.bridavel.europiel.network.Retrofit;
import com.bridavel.europiel.retrofit_models.SaveProfileModel;
import com.bridavel.europiel.retrofit_responses.SaveProfileResponse;
import com.bridavel.europiel.utils.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Account screen: the profile stored at login (name, phone, branch) with the email and birth date
 * editable and saved through ProfileEndPoint. The stored profile is updated from the answer.
 */
public class MyAccountFragment extends Fragment {

    private MainActivity mActivity;
    private ImageView ivBack;
    private EditText etEmail;
    private EditText etBirthDate;
    private Button btnSave;

    public MyAccountFragment() {
        // Required empty public constructor
    }

    public static MyAccountFragment newInstance(String param1, String param2) {
        return new MyAccountFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_account, container, false);
        mActivity = (MainActivity) getActivity();
        mActivity.fontChangeCrawler.replaceFonts((ViewGroup) view);

        ivBack = view.findViewById(R.id.iv_back_image);
        TextView tvName = view.findViewById(R.id.tv_my_account_name);
        TextView tvPhone = view.findViewById(R.id.tv_my_account_phone);
        TextView tvBranch = view.findViewById(R.id.tv_my_account_branch);
        etEmail = view.findViewById(R.id.et_my_account_email);
        etBirthDate = view.findViewById(R.id.et_my_account_birth_date);
        btnSave = view.findViewById(R.id.btn_my_account_save);

        SharedPreferences shared = mActivity.mSharedPreferences;
        tvName.setText(Utils.getWordsCapitalizeCorrectly(shared.getString("FirstName", "") + " " + shared.getString("LastName", "")));
        tvPhone.setText(shared.getString("PhoneNumber", ""));
        tvBranch.setText(Utils.getWordsCapitalizeCorrectly(shared.getString("BranchName", "")));
        etEmail.setText(shared.getString("Email", ""));
        etBirthDate.setText(shared.getString("BirthDate", ""));

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveProfile();
            }
        });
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

    private void saveProfile() {
        SaveProfileModel saveProfileModel = new SaveProfileModel();
        saveProfileModel.setStrEmail(etEmail.getText().toString().trim());
        saveProfileModel.setStrBirthDate(etBirthDate.getText().toString().trim());

        mActivity.showDummyProcessing();
        btnSave.setEnabled(false);
        ProfileEndPoint endPoint = Retrofit.buildService(mActivity.accessKey).create(ProfileEndPoint.class);
        endPoint.saveProfile(saveProfileModel).enqueue(new Callback<SaveProfileResponse>() {
            @Override
            public void onResponse(Call<SaveProfileResponse> call, Response<SaveProfileResponse> response) {
                mActivity.hideDummyProcessing();
                if (getContext() == null) {
                    return;
                }
                btnSave.setEnabled(true);
                SaveProfileResponse saveProfileResponse = response.body();
                if (response.isSuccessful() && saveProfileResponse != null
                        && "00".equals(saveProfileResponse.getStrResponseCode())
                        && saveProfileResponse.getSaveProfileModel() != null) {
                    SaveProfileModel saved = saveProfileResponse.getSaveProfileModel();
                    mActivity.mSharedPreferences.edit()
                            .putString("Email", saved.getStrEmail())
                            .putString("BirthDate", saved.getStrBirthDate())
                            .apply();
                    etEmail.setText(saved.getStrEmail());
                    etBirthDate.setText(saved.getStrBirthDate());
                    mActivity.displaySimpleAlert("Atención", "Tus datos se han guardado.");
                } else {
                    String strMessage = saveProfileResponse != null && saveProfileResponse.getStrResponseMessage() != null
                            ? saveProfileResponse.getStrResponseMessage() : "No fue posible guardar tus datos.";
                    mActivity.displaySimpleAlert("Error", strMessage);
                }
            }

            @Override
            public void onFailure(Call<SaveProfileResponse> call, Throwable t) {
                mActivity.hideDummyProcessing();
                if (getContext() == null) {
                    return;
                }
                btnSave.setEnabled(true);
                mActivity.displaySimpleAlert("Error", "No fue posible guardar tus datos.");
            }
        });
    }
}
