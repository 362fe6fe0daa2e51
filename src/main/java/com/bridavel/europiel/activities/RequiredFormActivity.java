/*
 * Loads a list of required fields from the server, builds one input view per field in the
 * formContainer layout with a save button at the end, checks the values and posts them back before
 * opening MainActivity. onCreate reads the access key from shared preferences and calls
 * getRequiredFormFields. That method parses Value.DatosGenericos from the response into
 * inputItemsArray, and setupViews turns each item into a FormInputView stored under its Id in
 * inputViewsDictionary. The save button runs formIsValid and then saveForm, which reads each
 * view's value from that same map. The viewProgress overlay is shown before each request and
 * hidden in both the success and failure callbacks.
 */
package com.bridavel.europiel.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.bridavel.europiel.R;
import com.bridavel.europiel.helpers.FormInputItem;
import com.bridavel.europiel.helpers.FormInputView;
import com.bridavel.europiel.helpers.SaveFormItem;
import com.bridavel.europiel.services.EuropielFormApi;
import com.bridavel.europiel.utils.ResponseHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity to show form of required fields.
 */
public class RequiredFormActivity extends AppCompatActivity {

    /**
     * Log tag used only by the save button's click messages.
     */
    public String TAG = "RequiredFormActivity";

    /**
     * Stays null when the "accessKey" preference is absent; in that case null is what both
     * requests send and what is passed on to MainActivity.
     */
    private String accessKey;
    public SharedPreferences mSharedPreferences;

    /**
     * Assigned in onCreate before the first request, because the network callbacks use it to post
     * work to the UI thread.
     */
    private RequiredFormActivity mActivity;
    /**
     * Filled by the response callback before setupViews reads it, with one element per field the
     * server returns.
     */
    private FormInputItem[] inputItemsArray;

    /**
     * Field views keyed by item Id. Validation and saving walk this map, so they follow HashMap
     * order rather than screen order. A duplicate Id keeps only the last view in the map, although
     * both views are added to the screen.
     */
    private Map<String, FormInputView> inputViewsDictionary = new HashMap<String, FormInputView>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_required_form);
        mSharedPreferences = getSharedPreferences("shared", Context.MODE_PRIVATE);
        if (mSharedPreferences.contains("accessKey")) {
            accessKey = mSharedPreferences.getString("accessKey", "");
        }

        mActivity = RequiredFormActivity.this;
        getRequiredFormFields();
    }

    /**
     * Method to request required form fields.
     */
    private void getRequiredFormFields() {
        // The overlay goes up before the request; onFailure and onResponse each hide it.
        mActivity.showDummyProcessing();
        Log.d("AppointmentsFragment", "About to call getFutureAppointments ");

        Callback callback = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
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
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mActivity.hideDummyProcessing();
                    }
                });
                // The body is read whatever the HTTP status is. A body that is not JSON, or that
                // lacks Value or DatosGenericos, throws JSONException, which leaves the form empty
                // with the overlay already hidden.
                String responseString = response.body().string();
                Log.d("RequiredFormActivity", "Response:" + responseString);
                try {
                    final JSONObject rootObject = new JSONObject(responseString);
                    final JSONObject valueObject= rootObject.getJSONObject("Value");
                    final JSONArray itemsArray= valueObject.getJSONArray("DatosGenericos");

                    Gson gson = new Gson();
                    // String.valueOf gives the array's JSON text, and Gson maps each element onto
                    // a FormInputItem by field name.
                    inputItemsArray = gson.fromJson(String.valueOf(itemsArray), FormInputItem[].class);

                    // This runs on the callback's thread, so setupViews only creates views here
                    // and posts each addView to the UI thread.
                    setupViews();

                } catch (JSONException e) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                    e.printStackTrace();
                }
            }
        };
        // The request is keyed by the stored access key, and its result goes to the callback
        // above.
        EuropielFormApi.getInstance().getRequiredForm(mActivity.accessKey, callback);
    }

    /**
     * Method to setup views and populate the layout.
     */
    private void setupViews() {
        final LinearLayout linearLayout = findViewById(R.id.formContainer);
        // Each addView is posted in loop order, so the screen order follows the server's array
        // order.
        for (FormInputItem item: inputItemsArray) {
            final FormInputView formInputView = new FormInputView(this, item);
            inputViewsDictionary.put(item.Id, formInputView);
            // The city view is registered as an observer of the state view, which is looked up in
            // the map. This requires the id_estado item to come earlier in the array than
            // id_ciudad, so that its view is already stored.
            if (item.Id.equals("id_ciudad")){
                FormInputView observableInputView = inputViewsDictionary.get("id_estado");
                observableInputView.addObserver(formInputView);
            }
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        linearLayout.addView(formInputView);
                    } catch (Error e) {
                        Log.v("Exception", e.getLocalizedMessage());
                    }
                }
            });
        }

        // The button is posted after every field view, so it ends up last in the container.
        Button saveButton = new Button(this);
        saveButton.setPadding(80, 20, 80, 20);
        saveButton.setHeight(50);
        saveButton.setText("GUARDAR");
        // These params set the actual size: full width and a height of 200 px, with 50 px margins
        // above and below.
        LinearLayout.LayoutParams myLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 200);
        myLayoutParams.setMargins(0, 50, 0, 50);
        saveButton.setLayoutParams(myLayoutParams);

        saveButton.setBackgroundColor(ContextCompat.getColor(this, android.R.color.white));
        saveButton.setTextColor(ContextCompat.getColor(this, R.color.new_colorPrimary_v2));
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "VALIDATING...!!!!");
                // saveForm runs only when every field passes; otherwise formIsValid has already
                // shown the error popup.
                if (formIsValid()) {
                    Log.d(TAG, "SAVING...!!!!");
                    saveForm();
                }
            }
        });

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    linearLayout.addView(saveButton);
                } catch (Error e) {
                    Log.v("Exception", e.getLocalizedMessage());
                }
            }
        });
    }

    /**
     * Method to validate user input.
     * @return True if valid, false otherwise.
     */
    private boolean formIsValid() {
        // Returns at the first invalid view and names that view's field in the popup; an empty map
        // counts as valid.
        for (Map.Entry<String,FormInputView> entry : inputViewsDictionary.entrySet()) {
            if (!entry.getValue().isValid()) {
                displayErrorPopup("Error", "Favor de revisar los datos del formulario para el campo " + entry.getValue().getFieldName());
                return false;
            }
        }
        return true;
    }

    /**
     * Method to save form on server.
     */
    private void saveForm() {
        mActivity.showDummyProcessing();
        Log.d("AppointmentsFragment", "About to call getFutureAppointments ");

        // One SaveFormItem per field, pairing the field Id with the view's current value.
        ArrayList<SaveFormItem> saveFormList = new ArrayList<SaveFormItem>();
        for (Map.Entry<String,FormInputView> entry : inputViewsDictionary.entrySet()) {

            String value = entry.getValue().getValue();
            String key = entry.getKey();
            saveFormList.add(new SaveFormItem(key, value));
        }

        // Captured because inside the nested anonymous classes `this` would not be the activity,
        // and the Intent needs the activity as its Context.
        RequiredFormActivity thisRef = this;
        Callback callback = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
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
                // isSuccessful is false for status codes outside 200 to 299.
                if (!response.isSuccessful()) {
                    // Not saved: the server's message is shown and the form stays open.
                    final String strMessage = ResponseHelper.getMsg(response);
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mActivity.hideDummyProcessing();
                        }
                    });
                    // displayErrorPopup posts itself to the UI thread, so it can be called here on
                    // the callback's thread.
                    displayErrorPopup("Error", strMessage);
                    return;
                }
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mActivity.hideDummyProcessing();

                        // On success MainActivity opens with the same access key. finish is never
                        // called, so this activity stays on the back stack.
                        Intent intent = new Intent(thisRef, MainActivity.class);
                        intent.putExtra("accessKey", accessKey);
                        startActivity(intent);
                    }
                });
            }
        };

        EuropielFormApi.getInstance().saveRequiredForm(mActivity.accessKey, saveFormList, callback);
    }

    /**
     * Method to show user error.
     * @param title The title of the error to be displayed
     * @param msg The message of the error to be displayed
     */
    private void displayErrorPopup(final String title, final String msg) {
        // The dialog is posted to the UI thread so callers on any thread can use this method.
        // Because the positive button has a null listener, tapping it only dismisses the dialog.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                    builder.setCancelable(true);
                    builder.setTitle(title);
                    builder.setMessage(msg);
                    builder.setPositiveButton(android.R.string.yes, null);
                    builder.create().show();
                } catch (Error e) {
                    Log.v("Exception", e.getLocalizedMessage());
                }
            }
        });
    }

    /**
     * Method to show progress bar for loading data from server.
     */
    public void showDummyProcessing() {
        // This touches the view directly, so it must be called on the UI thread; onCreate and the
        // save button's click handler both do so.
        LinearLayout linearLayout = findViewById(R.id.viewProgress);
        linearLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Method to hide progress bar for loading data from server.
     */
    public void hideDummyProcessing() {
        LinearLayout linearLayout = findViewById(R.id.viewProgress);
        // INVISIBLE hides the overlay but keeps its layout space, unlike GONE.
        linearLayout.setVisibility(View.INVISIBLE);
    }
}
