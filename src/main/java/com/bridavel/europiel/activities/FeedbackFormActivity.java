/*
 * Shows a customer satisfaction survey for one employee and sends the answers. onCreate reads the
 * survey type from the launching intent and the stored access key, then getRequiredFormFields
 * fetches the questions with Retrofit. The response fills the employee header, and setupViews adds
 * one FeedbackInputView per question to the container. Those views record each rating in the
 * shared itemsToSaveInVIew list and send the survey once every question has an answer. Pressing
 * back instead sends every question through saveFormIgnoringSurvey, with -1 for any not yet rated.
 * Each send shows the progress overlay and, after a server reply, opens MainActivity with the
 * access key.
 */
package com.bridavel.europiel.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.squareup.picasso.Picasso;
import com.bridavel.europiel.R;
import com.bridavel.europiel.custom_views.CircleTransformation;
import com.bridavel.europiel.helpers.FeedbackQuestion;
import com.bridavel.europiel.helpers.SaveFormItem;
import com.bridavel.europiel.network.Retrofit;
import com.bridavel.europiel.network.SurveyEndPoint;
import com.bridavel.europiel.retrofit_models.QuestionsModel;
import com.bridavel.europiel.retrofit_request.GetCustomerSurveyResponse;
import com.bridavel.europiel.services.EuropielFormApi;
import com.bridavel.europiel.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FeedbackFormActivity extends AppCompatActivity {


    public  String TAG = "RequiredFormActivity";
    public SharedPreferences mSharedPreferences;
    /**
     * Read from the "shared" preferences under "accessKey" when that key exists, otherwise it
     * stays null. It builds the Retrofit service and goes with every save and every intent to
     * MainActivity.
     */
    public String accessKey;
    /**
     * Survey type from the launching intent's "filterType" extra. It selects the survey getSurvey
     * returns and is passed to every saveFeedbackForm call, here and in FeedbackInputView.
     */
    public String strFilterType;

    private FeedbackFormActivity mActivity;

    private TextView tvEmployeeName;
    private ImageView ivEmployee;
    private ImageView ivBack;

    /**
     * Questions in response order, set only after a fetch that returned at least one question.
     * FeedbackInputView compares its length with the number of recorded answers to decide when to
     * send.
     */
    public FeedbackQuestion[] inputItemsArray;
    /**
     * Answers recorded by star clicks in FeedbackInputView, with at most one entry per question id
     * because validateForAdd replaces the value of an existing id. Back navigation merges these
     * over the -1 defaults.
     */
    public ArrayList<SaveFormItem> itemsToSaveInVIew = new ArrayList<>();

    /**
     * Question id to its view. Because this is a HashMap, saveForm and saveFormIgnoringSurvey walk
     * the questions in no set order, and a repeated id keeps only the last view.
     */
    private Map<String,FeedbackInputView> inputViewsDictionary = new HashMap<>();
    public int intQuestionsAnswered = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before setContentView so the layout inflates with the font scale pinned to 1.0,
        // whatever the system text size.
        adjustFontScale(getResources().getConfiguration());

        setContentView(R.layout.activity_feedback_form);
        // Null when the extra is missing. It is passed as is to getSurvey and to saveFeedbackForm.
        strFilterType = getIntent().getStringExtra("filterType");

        tvEmployeeName = findViewById(R.id.tv_employee_name);
        ivBack = findViewById(R.id.iv_back_image_survey);
        ivEmployee = findViewById(R.id.iv_employee);
        mSharedPreferences = getSharedPreferences("shared", Context.MODE_PRIVATE);

        if (mSharedPreferences.contains("accessKey")){
            accessKey = mSharedPreferences.getString("accessKey", "");
        }
        // Must be set before getRequiredFormFields, which shows the loader through mActivity.
        mActivity = this;


        getRequiredFormFields();

        // back
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Goes through the overridden onBackPressed, so the back arrow also sends the
                // survey as skipped.
                mActivity.onBackPressed();

            }
        });
    }

    /**
     * Fetches the survey asynchronously while the loader shows. Both callback paths hide the
     * loader, and views are built only when at least one question came back.
     */
    private void getRequiredFormFields() {
        mActivity.showDummyProcessing();
        Log.d("AppointmentsFragment", "About to call getFutureAppointments ");
        // The service is built with the current accessKey on each call, so the key must be loaded
        // first.
        SurveyEndPoint surveyEndPoint = Retrofit.buildService(accessKey).create(SurveyEndPoint.class);

        Call<GetCustomerSurveyResponse> call = surveyEndPoint.getSurvey(strFilterType);

        call.enqueue(new Callback<GetCustomerSurveyResponse>() {
            @Override
            public void onResponse(Call<GetCustomerSurveyResponse> call, final Response<GetCustomerSurveyResponse> response) {
                hideDummyProcessing();
                GetCustomerSurveyResponse getCustomerSurveyResponse = response.body();
                // An error status leaves no body, and a survey may come without questions: then
                // there is nothing to show but the error.
                if (getCustomerSurveyResponse == null || getCustomerSurveyResponse.getDarrQuestionsModel() == null
                        || getCustomerSurveyResponse.getDarrQuestionsModel().isEmpty()) {
                    Utils.displayCustomAlert("Atención", "Ocurrió un error al conectarse con el servidor. Asegúrese de tener conexión a Internet.", FeedbackFormActivity.this);
                    return;
                }
                // The header shows only the first question's employee. The photo loads only for a
                // non-empty URL; otherwise the layout's own image stays.
                String strUrl = getCustomerSurveyResponse.getDarrQuestionsModel().get(0).getEmployeeModel().getStrUrl();
                if (!strUrl.isEmpty())
                {
                    // Resizes the photo to the placeholder's intrinsic size so the circle matches
                    // the generic profile image, and centerInside keeps the aspect ratio within
                    // that box.
                    Picasso.get().load(strUrl)
                            .placeholder(R.drawable.ic_perfil_generico)
                            .error(R.drawable.ic_perfil_generico)
                            .transform(new CircleTransformation())
                            .resize(getResources().getDrawable(R.drawable.ic_perfil_generico).getIntrinsicWidth(),getResources().getDrawable(R.drawable.ic_perfil_generico).getIntrinsicHeight())
                            .centerInside()
                            .into(ivEmployee);
                }

                String strFullName  = getCustomerSurveyResponse.getDarrQuestionsModel().get(0).getEmployeeModel().getStrFullName();
                String strTypeEmployee = getCustomerSurveyResponse.getDarrQuestionsModel().get(0).getEmployeeModel().getStrTypeEmployee();
                // Role, a space, then the name as reformatted by
                // Utils.getWordsCapitalizeCorrectly.
                tvEmployeeName.setText(strTypeEmployee  + " " + Utils.getWordsCapitalizeCorrectly(strFullName));


                Log.d("CallScreenFragment", "Access token: " + response.body().toString());
                List<FeedbackQuestion> arrFeedbackQuestion = new ArrayList<FeedbackQuestion>();
                for (QuestionsModel questionsModel:
                        getCustomerSurveyResponse.getDarrQuestionsModel()) {
                    // Each server model is converted in order, so inputItemsArray and the views
                    // follow the response order.
                    arrFeedbackQuestion.add(questionsModel.toFeedBackQuestion());
                }

                if (arrFeedbackQuestion.size() > 0){
                    inputItemsArray = new FeedbackQuestion[0];
                    // toArray with a zero-length array allocates a new array of the list's size
                    // and fills it.
                    inputItemsArray = arrFeedbackQuestion.toArray(inputItemsArray);
                    setupViews();
                }

            }

            @Override
            public void onFailure(Call<GetCustomerSurveyResponse> call, Throwable t) {
                hideDummyProcessing();
                Utils.displayCustomAlert("Atención", "Ocurrió un error al conectarse con el servidor. Asegúrese de tener conexión a Internet.", FeedbackFormActivity.this);
            }
        });
    }

    /**
     * Adds each question's view to the container and indexes it by question id. It then builds the
     * send button and appends the inflated help layout to the container.
     */
    private void setupViews() {

        LinearLayout linearLayout = findViewById(R.id.container);

        for (FeedbackQuestion feedbackQuestion: inputItemsArray
        ) {
            final FeedbackInputView feedbackInputView = new FeedbackInputView(this,feedbackQuestion, this);
            inputViewsDictionary.put(feedbackQuestion.id,feedbackInputView);
            // runOnUiThread runs the block at once when already on the UI thread and otherwise
            // posts it in order, so the views keep the question order either way.
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    try {


                        linearLayout.addView(feedbackInputView);



                    } catch (Error error) {

                        Log.v("Exception",error.getLocalizedMessage());
                    }
                }
            });



        }

        //button to send the survey

        Button mButton = new Button(this);
        // Padding, height and margins here are raw pixel values, not dp.
        mButton.setPadding(80, 20, 80, 20);
        mButton.setHeight(50);
        mButton.setText("Enviar Reporte");
        mButton.setBackground(ContextCompat.getDrawable(this, R.drawable.ic_background_for_survey_button));
        mButton.setTextColor(getResources().getColor(android.R.color.white));
        mButton.setTypeface(getResources().getFont(R.font.sourcesanspro_regular));

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, 50, 0, 50);

        mButton.setLayoutParams(layoutParams);
        mButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d(TAG, "SAVING...!!!!");
                // Sends each view's selectedValue, which is still the empty string for a question
                // never rated.
                saveForm();
            }
        });

        //layout necesitas ayuda?

        final LinearLayout llNecesitasAyuda = new LinearLayout(mActivity);
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                try {


                    // With a non-null root, inflate attaches the layout to llNecesitasAyuda and
                    // returns that root. The container therefore gains llNecesitasAyuda itself,
                    // and the listener set next is on the view the user sees.
                    linearLayout.addView(getLayoutInflater().inflate(R.layout.ll_necesitas_ayuda, llNecesitasAyuda));
                    llNecesitasAyuda.setOnClickListener(new View.OnClickListener(){
                        @Override
                        public void onClick(View v) {
                            Intent mIntent = new Intent(FeedbackFormActivity.this, MainActivity.class);
                            // Opens MainActivity on its call-center category, carrying the same
                            // access key.
                            mIntent.putExtra("Category", "CALL_CENTER");
                            mIntent.putExtra("accessKey",accessKey);
                            startActivity(mIntent);
                        }
                    });


                } catch (Error error) {

                    Log.v("Exception",error.getLocalizedMessage());
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // The survey is sent after the default back handling, so it goes out whether or not that
        // handling closes the activity.
        super.onBackPressed();
        saveFormIgnoringSurvey();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Builds one item per question view from its current selectedValue and posts them with OkHttp.
     * On a reply of any HTTP status it opens MainActivity; on a transport failure it only hides
     * the loader.
     */
    private void saveForm() {
        mActivity.showDummyProcessing();
        Log.d("AppointmentsFragment", "About to call getFutureAppointments ");
        ArrayList<SaveFormItem> itemsToSave= new ArrayList<>();

        Iterator it = inputViewsDictionary.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry pair = (Map.Entry)it.next();
            FeedbackInputView feedbackInputView = (FeedbackInputView)pair.getValue();
            String strSelectedValue = feedbackInputView.selectedValue;
            // The map key is the question id, so each item pairs an id with its view's chosen
            // answer id.
            String strIdQuestion  = pair.getKey().toString();
            SaveFormItem saveFormItem = new SaveFormItem(strIdQuestion,strSelectedValue);
            itemsToSave.add(saveFormItem);
        }

        final Context  thisRef = this;
        EuropielFormApi.getInstance().saveFeedbackForm(mActivity.accessKey, itemsToSave, new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {

                e.printStackTrace();

                // OkHttp calls back on a background thread, so the view change is posted to the UI
                // thread.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        mActivity.hideDummyProcessing();
                    }
                });
            }

            @Override
            public void onResponse(okhttp3.Call call, final okhttp3.Response response) throws IOException {

                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mActivity.hideDummyProcessing();
                        try {
                            String jsonData = response.body().string();
                            Log.d("RequiredFormActivity in Saveform Method", "Response:" + jsonData);
                            JSONObject Jobject = new JSONObject(jsonData);
                        } catch (Exception e) {
                        }
                        // Reached whether or not the body could be read or parsed, because the
                        // catch above does nothing.
                        Intent mIntent = new Intent(thisRef, MainActivity.class);
                        mIntent.putExtra("accessKey",accessKey);
                        startActivity(mIntent);
                    }
                });

            }
        },strFilterType);
    }

    /**
     * Sends the survey as skipped: every question gets -1 unless a star was clicked for it, in
     * which case its recorded value replaces the -1. Example: questions q1, q2 and q3 with only q2
     * rated 5 send q1=-1, q2=5, q3=-1. If no views exist yet, an empty list is sent.
     */
    private void saveFormIgnoringSurvey() {
        mActivity.showDummyProcessing();
        Log.d("AppointmentsFragment", "About to call getFutureAppointments ");
        ArrayList<SaveFormItem> itemsToSave= new ArrayList<>();

        Iterator it = inputViewsDictionary.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry pair = (Map.Entry)it.next();

            String strIdQuestion  = pair.getKey().toString();
            SaveFormItem saveFormItem = new SaveFormItem(strIdQuestion,"-1");
            itemsToSave.add(saveFormItem);
        }

        // intPosition is the index of saveFormItem in itemsToSave, so the matching entry is
        // updated in place.
        int intPosition = 0;
        for (SaveFormItem saveFormItem: itemsToSave
             ) {

            for (SaveFormItem saveFormItemSaved: itemsToSaveInVIew
            ) {
                // compareTo returns 0 exactly when the two id strings are equal.
                if (saveFormItem.get_Id().compareTo(saveFormItemSaved.get_Id()) == 0)
                {
                    itemsToSave.get(intPosition).set_Value(saveFormItemSaved.get_Value());
                }
            }

            intPosition ++;
            
        }

        // Captured for the MainActivity intent built inside the callback.
        final Context  thisRef = this;
        EuropielFormApi.getInstance().saveFeedbackForm(mActivity.accessKey, itemsToSave, new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {

                e.printStackTrace();

                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        mActivity.hideDummyProcessing();
                    }
                });
            }

            @Override
            public void onResponse(okhttp3.Call call, final okhttp3.Response response) throws IOException {

                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Unlike saveForm, this does not read the body: any reply leads straight
                        // to MainActivity.
                        mActivity.hideDummyProcessing();

                        Intent mIntent = new Intent(thisRef, MainActivity.class);
                        mIntent.putExtra("accessKey",accessKey);
                        startActivity(mIntent);
                    }
                });

            }
        },strFilterType);
    }




    //loader
    public void showDummyProcessing() {

        // Looks the overlay up on each call. Hiding uses INVISIBLE, so the overlay keeps its
        // layout space.
        LinearLayout viewProgress = findViewById(R.id.viewProgress);
        viewProgress.setVisibility(View.VISIBLE);

    }

    public void hideDummyProcessing() {

        LinearLayout viewProgress = findViewById(R.id.viewProgress);
        viewProgress.setVisibility(View.INVISIBLE);

    }

    /**
     * Pins the font scale to 1.0 and sets scaledDensity equal to density, so sp sizes render like
     * dp, then pushes the configuration to the base context's resources. Example: density 2.0
     * gives scaledDensity 2.0, so 20sp text is 40 px whatever the user's text size.
     */
    public void adjustFontScale( Configuration configuration) {

        configuration.fontScale = (float) 1.0;
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        metrics.scaledDensity = configuration.fontScale * metrics.density;
        getBaseContext().getResources().updateConfiguration(configuration, metrics);

    }

    /**
     * Replaces the content of fragment_container with fragment, using the four given animations.
     * The transaction goes on the back stack under tag, so back pops it.
     */
    public void pushFragment(Fragment fragment, String tag, int enterAnimResId,
                             int exitAnimResId, int popEnterAnimResId, int popExitAnimResId) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction =
                fragmentManager.beginTransaction();
        fragmentTransaction.setCustomAnimations(enterAnimResId
                , exitAnimResId, popEnterAnimResId, popExitAnimResId);
        fragmentTransaction.replace(R.id.fragment_container, fragment)
                .addToBackStack(tag);
        fragmentTransaction.commit();
    }



}
