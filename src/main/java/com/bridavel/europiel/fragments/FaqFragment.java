/*
 * Builds nine fixed Spanish question-and-answer pairs inside onCreateView, wraps them in a Faq and
 * shows them in a vertically scrolling RecyclerView through FaqAdapter. The host activity is cast
 * to MainActivity when the view is created. That reference is later used by the call-center row,
 * which pushes a CallScreenFragment, and by onResume, which clears the toolbar title and makes the
 * back arrow pop the back stack. onResume relies on onCreateView having run first, because only
 * onCreateView assigns mActivity and ivBack.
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
import com.bridavel.europiel.adapters.FaqAdapter;
import com.bridavel.europiel.models.Answer;
import com.bridavel.europiel.models.Faq;
import com.bridavel.europiel.models.Question;

import java.util.ArrayList;

public class FaqFragment extends Fragment {

    /**
     * Bundle keys that newInstance writes and onCreate reads back, so both methods must use the
     * same constants.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Copies of the two bundle strings; they stay null when the fragment was created without
     * arguments.
     */
    private String mParam1;
    private String mParam2;

    /**
     * Assigned in onCreateView by casting getActivity(), so the fragment must be hosted by
     * MainActivity or that cast throws ClassCastException.
     */
    private MainActivity mActivity;
    private Fragment fragment = this;
    /**
     * Public field that only setRv assigns; it is null until onCreateView has run.
     */
    public RecyclerView rvFaqQuestions;
    private ImageView ivBack;
    private ConstraintLayout llCallcenter;

    /**
     * Empty public constructor the framework calls when it re-creates the fragment; values arrive
     * through the arguments bundle set by newInstance.
     */
    public FaqFragment() {
    }

    /**
     * Putting both strings in the arguments bundle lets them survive re-creation;
     * HelpAndSupportFragment opens this screen with two empty strings.
     */
    public static FaqFragment newInstance(String param1, String param2) {
        FaqFragment fragment = new FaqFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() returns null when the fragment was built with the bare constructor, and
        // the fields then keep their default null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the FragmentManager attaches the returned view to
        // container itself.
        View view = inflater.inflate(R.layout.fragment_faq, container, false);

        // Kept for the click listener below and for onResume, which both run later against the
        // same activity.
        mActivity = (MainActivity) getActivity();
        // Each entry follows the same three steps: set the question text, fill a separate Answer,
        // and attach it with setAnswer; every question string starts with a space, kept as
        // written.
        Question q = new Question();
        // Only looked up here; its click listener is attached in onResume.
        ivBack = view.findViewById(R.id.iv_back_image);
        q.setStrQuestion(" ¿Cómo sé si puedo hacerme la depilación láser?");
        Answer qAnswer = new Answer();
        qAnswer.setStrAnswer("A través de una prueba de sensibilidad en nuestras sucursales, la cual se lleva a cabo en tu cita de valoración para desarrollar el tratamiento de depilación láser ideal para tu piel.");
        q.setAnswer(qAnswer);

        Question q2 = new Question();
        q2.setStrQuestion(" ¿Qué factores se toman en cuenta en la cita de valoración previa a la depilación láser?");
        Answer q2Answer = new Answer();
        // Line breaks and bullet characters are embedded in the answer text itself rather than
        // built from separate items.
        q2Answer.setStrAnswer("La depilación láser con diodo alemán es un método que es completamente seguro para personas mayores a los doce años, tomando en cuenta los siguientes factores:\n" +
                "\n" +
                "    • Color y tipo de piel\n" +
                "    • Color y tipo de vello\n" +
                "    • Presencia de enfermedades propias de la piel\n" +
                "    • Uso de medicamentos o cualquier otro tipo de tratamientos");
        q2.setAnswer(q2Answer);

        Question q3 = new Question();
        q3.setStrQuestion(" ¿Cómo es una sesión de depilación láser en Clinica Ejemplo?");
        Answer q3Answer = new Answer();
        q3Answer.setStrAnswer("La tecnología para depilación láser con diodo alemán consiste en una emisión de luz alta potencia y precisión, conducida a través del vello corporal hasta la melanina en el folículo piloso, donde es absorbida y transformada en calor. Una vez que el folículo se calienta lo suficiente por la depilación láser, este se destruye para que no produzca más vello.");
        q3.setAnswer(q3Answer);

        Question q4 = new Question();
        q4.setStrQuestion(" ¿Qué cuidados debo seguir antes y después de cada sesión de depilación láser?");
        Answer q4Answer = new Answer();
        q4Answer.setStrAnswer("Hay varios factores que debes tomar en cuenta para asegurar el máximo efecto de tu depi\n" +
                "lación láser en armonía con tu salud. Entre ellos:\n" +
                "\n" +
                "    • Evitar exponerte al sol, incluso cuando esté nublado. Así tu piel no se va a irritar y tampoco generará manchas u otras interferencias con tu depilación láser.\n" +
                "\n" +
                "    • No utilices métodos que arranquen el vello desde la raíz como las pinzas o la cera, ya que esto afecta el progreso y avance de tu depilación láser.\n" +
                "\n" +
                "    • Tómate un descanso del maquillaje, cosméticos, desodorantes u otros productos en el área a tratar, ya que estos también interfieren con tu depilación láser.\n" +
                "\n" +
                "    • Tampoco podrás usar tratamientos abrasivos cutáneos o químicos (exfoliaciones).\n" +
                "\n" +
                "    • Hidrata tu piel durante los 3 a 5 días después de tu sesión de depilación láser con glicerina; ceramidas y alantoína; así como el poder antiinflamatorio del aloe vera.\n" +
                "    • Recuerda que algunos medicamentos pueden provocar fotosensibilidad, lo cual hace que tu piel se haga más sensible a la luz y al proceso de tu depilación láser.\n" +
                "\n" +
                "    • Por tu salud y la de tu bebé, no se recomienda llevar a cabo la depilación láser durante el embarazo o lactancia.");
        q4.setAnswer(q4Answer);

        Question q5 = new Question();
        q5.setStrQuestion(" ¿Cuántas sesiones de depilación láser se recomiendan para obtener el mejor resultado?");
        Answer q5answer = new Answer();
        q5answer.setStrAnswer("Para que la depilación láser surta el mayor efecto, lo recomendado es realizar al menos 10 sesiones. Sin embargo, se debe tomar en cuenta que el tipo de piel y vello varía de usuario a usuario, lo cual definiremos durante tu cita de valoración. ");
        q5.setAnswer(q5answer);

        Question q6 = new Question();
        q6.setStrQuestion(" ¿Qué ventajas tiene la depilación láser con diodo alemán a diferencia de otros métodos?");
        Answer q6answer = new Answer();
        // This answer opens with a newline, so its text begins with an empty line before the first
        // bullet.
        q6answer.setStrAnswer("\n" +
                "    • Tiempo: Cada sesión de depilación láser es más rápida que otros métodos y a la larga, presenta una mayor pérdida del vello en el área aplicada.\n" +
                "\n" +
                "    • Seguridad: La depilación láser con diodo alemán se enfoca en actuar directamente en el pigmento del vello corporal, en vez de sobre la piel.\n" +
                "\n" +
                "    • Suavidad: Además de eliminar los vellos de tu piel, la depilación láser con diodo alemán le brindará un efecto de mayor suavidad.\n" +
                "\n" +
                "    • Higiene: Con la depilación láser también despejas el camino para el sudor y evitas la acumulación de bacterias mientras liberas a tu cuerpo del vello. \n" +
                "\n" +
                "    • Eficacia: Además de remover el vello corporal en general, la depilación láser también atiende a los vellos encarnados sin dejar manchas, dolor o abrasiones sobre tu piel.");
        q6.setAnswer(q6answer);

        Question q7 = new Question();
        q7.setStrQuestion(" ¿Qué tan definitiva es la depilación láser usando el diodo alemán?");
        Answer q7answer = new Answer();
        q7answer.setStrAnswer("El equipo que usamos para tu depilación láser cuenta con la tecnología más reciente del láser de diodo alemán de 940nm, con el cual se logra una solución efectiva y segura de hasta 95%, dejando obsoletos a métodos como el láser Alejandrita y el YAG.");
        q7.setAnswer(q7answer);

        Question q8 = new Question();
        q8.setStrQuestion(" ¿La depilación láser se puede aplicar en cualquier parte del cuerpo?");
        Answer q8answer = new Answer();
        q8answer.setStrAnswer("Gracias a que la tecnología para la depilación láser y en general ha evolucionado a un gran ritmo desde sus inicios, ahora se puede aplicar en casi todo el cuerpo. Por lo cual te invitamos a conocer nuestro catálogo de áreas en las que puedes aplicarlo con seguridad.");
        q8.setAnswer(q8answer);

        Question q9 = new Question();
        q9.setStrQuestion(" ¿Qué tan dolorosa es la depilación láser?");
        Answer q9answer = new Answer();
        q9answer.setStrAnswer("Depende del área que elijas para tu depilación láser, así como tu  sensibilidad al dolor. Aún así, la sensación de molestia no será mayor a un pinchazo leve y nuestros especialistas te darán la asesoría correspondiente para reducirla al mínimo.");
        q9.setAnswer(q9answer);

        // The list order is the order handed to Faq: q first, q9 ninth.
        ArrayList<Question> questions = new ArrayList<>();
        questions.add(q);
        questions.add(q2);
        questions.add(q3);
        questions.add(q4);
        questions.add(q5);
        questions.add(q6);
        questions.add(q7);
        questions.add(q8);
        questions.add(q9);
        // The questions are rebuilt each time onCreateView runs, so a view re-created from the
        // back stack gets fresh Question and Answer objects.
        Faq faq = new Faq(questions);
        // Must run after inflation because setRv looks the RecyclerView up inside this view.
        setRv(view, faq);

        llCallcenter = view.findViewById(R.id.ll_callcenter);
        llCallcenter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the call-center row in HelpAndSupportFragment, this handler checks
                // neither microphone permission nor whether the call center is enabled before
                // pushing the call screen.
                mActivity.pushFragment(CallScreenFragment.newInstance(false, true), "BranchesFragment", R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);
            }
        });

        return view;
    }

    /**
     * Creates the adapter over the given Faq, finds the list in the inflated view and attaches a
     * vertical LinearLayoutManager; without a layout manager a RecyclerView lays out no items.
     */
    private void setRv(View view, Faq faq) {
        FaqAdapter faqAdapter = new FaqAdapter(faq);
        rvFaqQuestions = view.findViewById(R.id.rv_fragment_faq);
        // The last argument is reverseLayout; false keeps items running top to bottom in list
        // order.
        rvFaqQuestions.setLayoutManager(new LinearLayoutManager(view.getContext(), LinearLayoutManager.VERTICAL, false));
        rvFaqQuestions.setAdapter(faqAdapter);
    }


    /**
     * Runs each time the fragment comes back to the foreground, including after a fragment pushed
     * on top of it is popped.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (fragment instanceof FaqFragment) {
            // The toolbar title belongs to the activity and other screens change it, so this
            // screen resets both its text and its color from R.color.new_colorPrimary.
            mActivity.textToolbarTitle.setText("");
            mActivity.textToolbarTitle.setTextColor(ContextCompat.getColor(getContext(), R.color.new_colorPrimary));
        }
        // The listener is set again on every resume and replaces the previous one on the same
        // ImageView.
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // popBackStack is asynchronous and does nothing when the back stack is empty.
                mActivity.getSupportFragmentManager().popBackStack();
            }
        });
    }
}
