/*
 * Shows a fixed set of care-advice cards for before and after a session in a vertical
 * RecyclerView. Each card is built from hard-coded Spanish texts and drawables. A back icon pops
 * the activity's back stack, and a FAQ row pushes HelpAndSupportFragment. Views are found in
 * onCreateView, while the click listeners are attached in onResume, so both exist by the time the
 * user can tap.
 */
package com.bridavel.europiel.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bridavel.europiel.R;
import com.bridavel.europiel.activities.MainActivity;
import com.bridavel.europiel.adapters.RecomendationAdapter;
import com.bridavel.europiel.models.Recomendation;

import java.util.ArrayList;

public class RecomendationsFragment extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    private MainActivity mActivity;
    private RecyclerView rvRecomendations;
    private ImageView ivBack;
    private ConstraintLayout llGoToFaq;


    /**
     * Both strings travel in the arguments bundle, and onCreate reads them back into mParam1 and
     * mParam2.
     */
    public static RecomendationsFragment newInstance(String param1, String param2) {
        RecomendationsFragment fragment = new RecomendationsFragment();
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
        View view=inflater.inflate(R.layout.fragment_recomendations, container, false);
        // The list is rebuilt every time the view is created, so the cards never carry over
        // between views.
        ArrayList<Recomendation> darrRecomendations=new ArrayList<>();
        mActivity = (MainActivity) getActivity();

        ivBack=view.findViewById(R.id.iv_back_image);

        llGoToFaq=view.findViewById(R.id.ll_go_to_faq);

        rvRecomendations=view.findViewById(R.id.rv_advises_medications);

        // Each Recomendation receives a heading string followed by two text and drawable pairs.
        // The "\n" in the texts splits them over several lines.
        Recomendation recomendation1=new Recomendation("Cómo llegar a tu sesión","No usar cremas ni\n desodorantes sobre\n el area a tratar."
                ,ContextCompat.getDrawable(getContext(), R.drawable.ic_group_61),"Rasurada 3 horas. " +
                "\n No extraer tu pelo " +
                "\n de raíz \n\n", ContextCompat.getDrawable(getContext(), R.drawable.ic_no_shape));


        Recomendation recomendation2=new Recomendation("", "Avisa si \n haz tomado \n medicamento.",
                ContextCompat.getDrawable(getContext(), R.drawable.ic_group_64),"No área de bikini en " +
                "\n menstruación ni " +
                "\n 3 días después.",
                ContextCompat.getDrawable(getContext(), R.drawable.ic_group_78));

        Recomendation recomendation3=new Recomendation("Después de tu sesión", "Aplicar Aloe vera " +
                "\n en areas atendidas " +
                "\n y tomar agua.",
                ContextCompat.getDrawable(getContext(), R.drawable.ic_group_63),"3 horas no podrás " +
                "\n aplicarte desodorante " +
                "\n o cremas.",
                ContextCompat.getDrawable(getContext(), R.drawable.ic_group_80));

        Recomendation recomendation4=new Recomendation("", "Evitar el calor al " +
                "\n menos 24 horas " +
                "\n después de tu sesión.",
                ContextCompat.getDrawable(getContext(), R.drawable.ic_group_82),"Tendrás que realizar " +
                "\n una exfoliación por " +
                "\n semana.",
                ContextCompat.getDrawable(getContext(), R.drawable.ic_group_84));

        Recomendation recomendation5=new Recomendation("", "No debes " +
                "\nrasurarte entre" +
                "\n sesiones.",
                ContextCompat.getDrawable(getContext(), R.drawable.ic_group_60),"Agenda tu cita " +
                "\nuna vez terminada " +
                "\ntu sesión.",
                ContextCompat.getDrawable(getContext(), R.drawable.ic_group_76));

        Recomendation recomendation6=new Recomendation("después de tu sesión", "Despues de 3 horas podrás aplicarte desodorante, cremas o maquillajes.",
                ContextCompat.getDrawable(getContext(), R.drawable.ic_group_80),"Agenda tu cita " +
                "\n una vez terminada tu sesión.",
                ContextCompat.getDrawable(getContext(), R.drawable.ic_group_76));

        // This card passes an empty second text and a null second drawable.
        Recomendation recomendation7=new Recomendation("", "Si tu piel presentara reacción, dolor, mancha 24 horas despues, deberás acudir a sucursal a una valoración).",
                ContextCompat.getDrawable(getContext(), R.drawable.ic_group_77),"",
                null);

        rvRecomendations=view.findViewById(R.id.rv_advises_medications);

        darrRecomendations.add(recomendation1);
        darrRecomendations.add(recomendation2);
        darrRecomendations.add(recomendation3);
        darrRecomendations.add(recomendation4);
        darrRecomendations.add(recomendation5);
        darrRecomendations.add(recomendation7);
        // The list is handed to setRV only after rvRecomendations has been found.
        setRV(darrRecomendations);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both listeners are set on every resume and replace any earlier ones.
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.getSupportFragmentManager().popBackStack();
            }
        });

        llGoToFaq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The help screen is created with two empty strings and pushed under the tag
                // "FaqFragment", together with four animation resources.
                mActivity.pushFragment(HelpAndSupportFragment.newInstance("",""),
                        "FaqFragment",R.anim.enter_from_right,R.anim.exit_to_left,
                        R.anim.enter_from_left,R.anim.exit_to_right);
            }
        });
    }

    /**
     * Creates a new adapter for the given list and a vertical, non-reversed linear layout,
     * replacing whatever the RecyclerView held before.
     */
    private void setRV(ArrayList<Recomendation> darrRecomendations)
    {
        RecomendationAdapter adapter=new RecomendationAdapter(darrRecomendations);
        rvRecomendations.setLayoutManager(new LinearLayoutManager(getContext(),LinearLayoutManager.VERTICAL,false));
        rvRecomendations.setAdapter(adapter);
    }
}
