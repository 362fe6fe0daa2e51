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
 * Help screen showing the privacy notice (static text in the layout).
 */
public class NoticePrivacyFragment extends Fragment {

    private MainActivity mActivity;
    private ImageView ivBack;

    public NoticePrivacyFragment() {
        // Required empty public constructor
    }

    public static NoticePrivacyFragment newInstance(String param1, String param2) {
        return new NoticePrivacyFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(layout(), container, false);
        mActivity = (MainActivity) getActivity();
        mActivity.fontChangeCrawler.replaceFonts((ViewGroup) view);
        ivBack = view.findViewById(R.id.iv_back_image);
        return view;
    }

    /** The layout with the screen's static text. */
    protected int layout() {
        return R.layout.fragment_notice_privacy;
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
