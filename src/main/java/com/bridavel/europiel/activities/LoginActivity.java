/*
 * Runs a two-step sign-in screen: the user asks for a one-time access code by phone number, then
 * types that code to log in. After login the profile the server returns is saved to the "shared"
 * preferences and the next screen opens. recoverCustomerId collects the phone number in a dialog
 * and hands it to validatePhoneNumber. On success, handlePhoneValidationResponse starts
 * enableEntry's 60-second countdown, which unlocks the code field for that time. tryLogin sends
 * the saved access key, or the typed code, through the api object; network callbacks arrive off
 * the UI thread and post view changes back with runOnUiThread, while showDummyProcessing and
 * hideDummyProcessing bracket each request with a progress overlay.
 */
package com.bridavel.europiel.activities;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputFilter;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.ViewCompat;

import com.hbb20.CountryCodePicker;
import com.bridavel.europiel.R;
import com.bridavel.europiel.models.EuropielArea;
import com.bridavel.europiel.network.LoginEndPoints;
import com.bridavel.europiel.network.Retrofit;
import com.bridavel.europiel.retrofit_responses.GetClientServiceNumberResponse;
import com.bridavel.europiel.services.EuropielApiLogin;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {
    ArrayList<EuropielArea> areas;
    private Button btnGoToLanding,buttonGetNumberAccess;
    /**
     * Field where the one-time code is typed; tryLogin reads it into otp and validatePhoneNumber
     * copies it into accessKey.
     */
    private EditText editCliente;
    private TextView tvStepTwolabel, tvNumerOneLabel, tvTimerLabel, tvTimer;
    /**
     * Points to this same instance, set in onCreate; the anonymous callbacks and runnables use it
     * to reach the activity's views and methods.
     */
    private LoginActivity mActivity;
    private SharedPreferences shared;
    private SharedPreferences.Editor sharedEditor;
    private ImageView ivWhats, ivOne, ivNumberTwo;
    private RelativeLayout rlEditText;
    public Typeface tfCenturyGothic;
    /**
     * The "User" object from the last successful login response; the callback thread assigns it
     * and the UI-thread branch of tryLogin reads it afterwards.
     */
    private JSONObject userObj;
    public EuropielApiLogin api;
    /**
     * Assigned on the callback thread from the error body, then read by the UI runnable posted
     * right after, so each failed login shows its own message.
     */
    private String strLoginMessage;
    /**
     * Holds the "PhoneValidationResponse" object from the last successful phone check.
     */
    private JSONObject validationObj;
    /**
     * Created anew each time recoverCustomerId builds its dialog; validatePhoneNumber reads the
     * selected code from it, so that method relies on the dialog having been built first.
     */
    CountryCodePicker countryCodePicker;
    /**
     * Builds the login API client when the instance is constructed, before onCreate, so api is
     * ready for any request the screen makes.
     */
    public LoginActivity() {
        this.api = new EuropielApiLogin();
    }
    /**
     * Access key sent with the login request: tryLogin loads it from the preferences for a saved
     * session, validatePhoneNumber sets it from the code field, and both navigation methods pass
     * it on as an extra.
     */
    public String accessKey = "";
    /**
     * One-time code typed by the user; tryLogin fills it only when no usable saved key exists, so
     * a saved-session login sends it as empty unless it was set earlier.
     */
    public String otp = "";
    /**
     * Seconds elapsed in enableEntry's countdown; each tick adds one and onFinish resets it to 0
     * so the next countdown starts again from 60.
     */
    private int intCounter = 0;
    /**
     * Null until setWhatsAppNumber's request returns a number; openWhatsApp uses a built-in number
     * while it stays null.
     */
    private String strWhatsappNumber = null;

    /**
     * Order matters here: the layout is set before any findViewById, and the number lookup starts
     * first so it can finish before the help icon is tapped. The preferences are also opened
     * before the auto-login check calls tryLogin. Auto-login needs both stored keys to exist;
     * tryLogin then further requires the stored key to be non-empty before it uses it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        mActivity = this;
        setWhatsAppNumber();
        adjustFontScale(getResources().getConfiguration());
        tvTimer = findViewById(R.id.tv_timer);
        // Extras on the launching intent are only logged; the screen then sets up exactly as for a
        // normal launch.
        if (getIntent().getExtras() != null) {
            Log.d("notification","notification");

        }
        areas = new ArrayList<>();
        editCliente = findViewById(R.id.textCliente);
        tvStepTwolabel = findViewById(R.id.textIngresa);
        buttonGetNumberAccess = findViewById(R.id.buttonRecoverId);
        tvNumerOneLabel = findViewById(R.id.iv_label_1_text);
        tvTimerLabel = findViewById(R.id.tv_timer_label);
        buttonGetNumberAccess.setTypeface(mActivity.tfCenturyGothic);
        ivWhats = findViewById(R.id.iv_whats);
        ivOne = findViewById(R.id.iv_number_one);
        ivNumberTwo = findViewById(R.id.iv_number_two);
        rlEditText = findViewById(R.id.rl_edit_text);
        ivWhats.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openWhatsApp(view);
            }
        });
        buttonGetNumberAccess.setText("Solicitar");
        // Pressing done on the keyboard submits the code the same way as the arrow button;
        // returning false leaves the event unconsumed so the default editor handling still runs.
        editCliente.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    tryLogin();
                }
                return false;
            }
        });
        btnGoToLanding = findViewById(R.id.imageArrowLogin);


        btnGoToLanding.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tryLogin();
            }
        });
        shared = getSharedPreferences("shared", Context.MODE_PRIVATE);
        if (shared.contains("accessKey") && shared.contains("branchName")) {
            tryLogin();
        }


        TextView versionLabelTextView = findViewById(R.id.versionLabel);
        versionLabelTextView.setText(getVersionInfo());


    }

    /**
     * Reads versionName from the package manager for the version label; if the package lookup
     * fails the label reads "Unknown".
     */
    public String getVersionInfo() {
        String versionInfo = "";
        try {
            PackageInfo packageInfo = getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0);
            versionInfo += packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            versionInfo += "Unknown";
        }
        return versionInfo;
    }


    /**
     * Last phone number typed in the recovery dialog; in this class it is read only by the log
     * line in recoverCustomerId.
     */
    private String strPhoneNumberEntered = "";

    /**
     * Shows a dialog asking for a 10-digit mobile number beside a country picker; pressing Ok
     * stores the text and passes it to validatePhoneNumber, while Cancelar just closes the dialog.
     * The length filter caps input at 10 characters, but shorter or empty input is sent as typed
     * and left to the server to judge.
     */
    public void recoverCustomerId(View v){
        Log.d("MYTAG","RECOVER CUSTOMER ID TAPPED!!! IS "+strPhoneNumberEntered);
        AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
        builder.setTitle("Solicitud de número de acceso");
        builder.setMessage("Ingresa tu número de teléfono celular de 10 digitos");

// Set up the input
        final EditText input = new EditText(LoginActivity.this);
        input.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        input.setFilters(new InputFilter[] { new InputFilter.LengthFilter(10) });
        ViewCompat.setBackgroundTintList(input, ColorStateList.valueOf(getResources().getColor(android.R.color.black)));
        input.setInputType(InputType.TYPE_CLASS_PHONE);
        input.setGravity(Gravity.CENTER);
        // Posting the keyboard request defers it until the current focus change has finished; it
        // runs on both gaining and losing focus.
        input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                input.post(new Runnable() {
                    @Override
                    public void run() {
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.showSoftInput(input,InputMethodManager.SHOW_IMPLICIT);
                    }
                });
            }
        });
        // A new picker is made for each dialog; setting the name code "MX" and the Spanish
        // language makes Mexico the preselected country and shows names in Spanish.
        countryCodePicker = new CountryCodePicker(mActivity);


        CountryCodePicker.Language lang     = CountryCodePicker.Language.SPANISH;
        countryCodePicker.setCountryForNameCode("MX");

        lang.setCountry("MX");

        countryCodePicker.changeDefaultLanguage(lang);
        LinearLayout llPhoneInput = new LinearLayout(mActivity);
        llPhoneInput.setOrientation(LinearLayout.HORIZONTAL);
        llPhoneInput.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Padding values are raw pixels, so the gap at the sides of the row varies with screen
        // density.
        llPhoneInput.setPadding(70, 8, 70, 0);
        llPhoneInput.addView(countryCodePicker);
        llPhoneInput.addView(input);
        builder.setView(llPhoneInput);


// Set up the buttons
        builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The text is read as typed, with no trimming or length check.
                strPhoneNumberEntered = input.getText().toString();
                validatePhoneNumber(strPhoneNumberEntered);
            }
        });
        builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        final AlertDialog          alertDialog = builder.create();

        // Button styling waits for the show event, since getButton only returns the buttons once
        // the dialog is shown; both get black text without forced capitals.
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog)
            {
                Button positiveButton = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
                positiveButton.setTextColor(getResources().getColor(android.R.color.black));
                positiveButton.setAllCaps(false);

                Button negativeButton = alertDialog.getButton(DialogInterface.BUTTON_NEGATIVE);
                negativeButton.setTextColor(getResources().getColor(android.R.color.black));
                negativeButton.setAllCaps(false);
            }
        });
        alertDialog.show();

        // Asks for focus on the field after the dialog is shown, which fires the focus listener
        // above and brings up the keyboard.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    input.requestFocus();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

        });

    }
    /**
     * Asks the server to send a one-time code to the given phone number with its dialing code. The
     * progress overlay stays up until one of the outcomes below hides it; in the 307 case it waits
     * for the user to tap Entendido. The code field's current text is copied into accessKey here,
     * and tryLogin later sends it along with the code.
     */
    private void validatePhoneNumber(String strPhoneNumber){
        showDummyProcessing();
        try {
            mActivity.accessKey = editCliente.getText().toString();


            // Ensures the code carries a plus sign: a picker value of "52" becomes "+52", and a
            // value that already contains a plus is used as is.
            String strCountryNamberCode = countryCodePicker.getSelectedCountryCode();
            if(!strCountryNamberCode.contains("+")){
                strCountryNamberCode = "+" + countryCodePicker.getSelectedCountryCode();
            }


            // The callback runs on a background thread, so each view change inside it is posted
            // with runOnUiThread.
            mActivity.api.validatePhone(strPhoneNumber,strCountryNamberCode,new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    e.printStackTrace();
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mActivity.hideDummyProcessing();
                            mActivity.displaySimpleAlert("Atención", "Ocurrió un error al conectarse con el servidor. Asegúrese de tener conexión a Internet.");
                        }
                    });

                }
                @Override
                public void onResponse(Call call, final Response response) throws IOException {
                    // The body can be read only once, so it is kept as a string for both the parse
                    // and the later handler. It is parsed before the HTTP status is checked, so
                    // every reply must be JSON with "responseCode" and "Message"; if either is
                    // missing, the JSONException branch reports a connection error.
                    final String strResponse = response.body().string();
                    final String strMessage;

                    try {
                        JSONObject object = new JSONObject(strResponse);
                        String strResponseCode = object.getString("responseCode");
                        strMessage = object.getString("Message");
                        // A "01" response code takes precedence over the HTTP status: the server's
                        // message is shown and the wait ends whatever the status was.
                        if (strResponseCode.compareTo("01") == 0) {
                            mActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    mActivity.displaySimpleAlert("Atención", strMessage);
                                    mActivity.hideDummyProcessing();
                                }
                            });

                        } else {
                            if (!response.isSuccessful()) {
                                // A 307 status gets a dedicated mismatch dialog; the overlay stays
                                // visible until the user dismisses it.
                                if (response.code() == 307) {
                                    mActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                new AlertDialog.Builder(mActivity).setTitle("Teléfono incorrecto o no encontrado en el sistema")
                                                        .setMessage("El número telefónico ingresado no coincide con tu cuenta, favor de verificarlo e intentar nuevamente, en caso de que el error persista favor contactarnos por medio del botón de WhatsApp.")
                                                        .setNegativeButton("Entendido", new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                mActivity.hideDummyProcessing();
                                                                dialog.dismiss();
                                                            }
                                                        }).show();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });

                                } else {
                                    // Any other failing status shows the server's message and
                                    // clears the code field.
                                    mActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            mActivity.displaySimpleAlert("Atención", strMessage);
                                            editCliente.setText("");
                                            mActivity.hideDummyProcessing();
                                        }
                                    });

                                }
                            } else {
                                if (!strResponse.equals(""))
                                {
                                    // On success the body goes to handlePhoneValidationResponse,
                                    // which runs on this callback thread and posts its own dialog;
                                    // the overlay is hidden right after.
                                    handlePhoneValidationResponse(strResponse);
                                    Log.d("ValidationFragment", strResponse);
                                }

                                mActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        mActivity.hideDummyProcessing();
                                    }
                                });
                            }
                        }
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                        // A body that is not the expected JSON (an error page) still ends the
                        // wait and tells the user.
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mActivity.hideDummyProcessing();
                                mActivity.displaySimpleAlert("Atención", "Ocurrió un error al conectarse con el servidor. Asegúrese de tener conexión a Internet.");
                            }
                        });
                    }
                }
            });
        }catch (Exception e){
            // Catches errors raised before the request is queued, such as a null picker when the
            // dialog was never built, and clears the overlay.
            e.printStackTrace();
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    mActivity.hideDummyProcessing();
                }
            });

        }

    }

    /**
     * Expects the shape {"Value": {"PhoneValidationResponse": {...}}} and keeps the inner object.
     * It hides the keyboard, then shows a confirmation that back presses and outside taps cannot
     * close. Only its button moves focus to the code field, opens the keyboard and starts the
     * 60-second countdown. If the shape does not match, the exception is only logged and no
     * countdown starts, leaving the code field as it was.
     */
    public void handlePhoneValidationResponse(String phoneValidationJSON) {
        try {
            JSONObject responseJSON = new JSONObject(phoneValidationJSON);
            JSONObject value = responseJSON.getJSONObject("Value");
            validationObj = value.getJSONObject("PhoneValidationResponse");
            // Hides the keyboard tied to the code field's window; this call is made from the
            // callback thread.
            InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editCliente.getWindowToken(), 0);
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {

                        new AlertDialog.Builder(mActivity).setTitle("Atención")
                                .setCancelable(false)
                                .setMessage("Se ha enviado tu número de acceso de un solo uso a tu cuenta de WhatsApp. Si no lo recibiste, por favor contáctanos a través del botón de WhatsApp en la parte inferior de la pantalla.")
                                .setPositiveButton("Entendido", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        mActivity.editCliente.requestFocus();
                                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                        imm.showSoftInput(mActivity.editCliente, InputMethodManager.SHOW_IMPLICIT);
                                        enableEntry();
                                    }
                                }).show();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the overlay whenever the screen returns, for instance after coming back from a screen
     * opened by a login. GONE removes it from layout, unlike the INVISIBLE used by
     * hideDummyProcessing.
     */
    @Override
    protected void onResume() {
        super.onResume();
        LinearLayout progressLayout = findViewById(R.id.viewProgressLogin);
        progressLayout.setVisibility(View.GONE);
    }

    /**
     * Logs in with either the stored access key or the typed one-time code. A saved session counts
     * only when both "accessKey" and "branchName" are stored and the key is non-empty; otherwise
     * the code field supplies otp. Requires shared to be set, which onCreate does before its
     * auto-login call. The outcome either saves the user's data and opens the next screen, or
     * shows the server's message.
     */
    private void tryLogin() {

        showDummyProcessing();
        try {
            if (shared.contains("accessKey") && shared.contains("branchName") && !shared.getString("accessKey", "").equals("")) {
                mActivity.accessKey = shared.getString("accessKey", "");

            } else {
                mActivity.otp = editCliente.getText().toString();
            }

            // The callback arrives on a background thread; the view changes below are posted back
            // to the UI thread.
            mActivity.api.login(mActivity.accessKey,mActivity.otp,new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    e.printStackTrace();
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mActivity.hideDummyProcessing();
                            mActivity.displaySimpleAlert("Atención", "Ocurrió un error al conectarse con el servidor. Asegúrese de tener conexión a Internet.");
                        }
                    });

                }
                @Override
                public void onResponse(final Call call, final Response response) {
                    if (!response.isSuccessful()) {
                        // The error body is read here, on the callback thread, as the network
                        // may not be used on the UI thread. If it cannot be read or parsed, the
                        // connection error message is shown.
                        strLoginMessage = "Ocurrió un error al conectarse con el servidor. Asegúrese de tener conexión a Internet.";
                        try {
                            String responseBody = response.body().string();
                            final JSONObject subObj = new JSONObject(responseBody);
                            strLoginMessage = subObj.getString("Message");
                            Log.d("LoginFragment", responseBody);
                        } catch (IOException | JSONException e) {
                            e.printStackTrace();
                        }
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mActivity.displaySimpleAlert("Atención", strLoginMessage);
                                // A rejected login clears the code field so a new code can be
                                // typed.
                                editCliente.setText("");
                                mActivity.hideDummyProcessing();
                            }
                        });

                    } else {
                        // Starts empty so a body that cannot be read skips parsing and only hides
                        // the overlay.
                        String strResponse = "";
                        try {
                            strResponse = response.body().string();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        if (!strResponse.equals("")) {
                            try {
                                // Expects {"Value": {"User": {...}}} with a "CustomMenu" array; if
                                // any of these is missing, the JSONException is logged and only
                                // the overlay is hidden, leaving the user on this screen.
                                JSONObject subObj = new JSONObject(strResponse);
                                JSONObject value = subObj.getJSONObject("Value");
                                userObj = value.getJSONObject("User");
                                InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(editCliente.getWindowToken(), 0);

                                // Read before the branch so both paths use it; final lets the UI
                                // runnable capture it.
                                final JSONArray customMenus = userObj.getJSONArray("CustomMenu");
                                // Refresh of a saved session, run on the callback thread: it
                                // overwrites the stored profile and navigates. Each field is
                                // required; a missing one throws before apply, so the editor is
                                // dropped and nothing is written. This branch does not write the
                                // lowercase "branchName" key, which stays from the first login.
                                if (shared.contains("accessKey") && shared.contains("branchName") && !shared.getString("accessKey", "").equals("")) {
                                    sharedEditor = shared.edit();
                                    Boolean blnCallCenterEnabled = userObj.getBoolean("CallCenterEnabled");
                                    sharedEditor.putBoolean("callCenterEnabled", blnCallCenterEnabled);

                                    String strPersonName = userObj.getString("FullName");
                                    sharedEditor.putString("personName", strPersonName);

                                    Boolean blnChallengeEnabled = userObj.getBoolean("ChallengeEnabled");
                                    sharedEditor.putBoolean("challengeEnabled", blnChallengeEnabled);

                                    Boolean blnEcommerceEnabled = userObj.getBoolean("EcommerceEnabled");
                                    sharedEditor.putBoolean("ecommerceEnabled", blnEcommerceEnabled);

                                    String strCountryCode = userObj.getString("CountryCode");
                                    sharedEditor.putString("countryCode", strCountryCode);

                                    String api_key = userObj.getString("ApiKeyPublic");
                                    sharedEditor.putString("ApiKeyPublic", api_key);
                                    Log.d("apiKey", api_key);

                                    String bloque = userObj.getString("Bloque");
                                    sharedEditor.putString("bloque", bloque);
                                    Log.d("bloque", bloque);
                                    String urlPhoto = userObj.getString("UrlPhoto");
                                    sharedEditor.putString("UrlPhoto", urlPhoto);

                                    boolean boolPaymentModule = userObj.getBoolean("BoolPaymentModule");
                                    sharedEditor.putBoolean("boolPaymentModule", boolPaymentModule);

                                    double floatPercentagePayment = userObj.getDouble("PercentagePayment");
                                    sharedEditor.putFloat("floatPercentagePayment", (float)floatPercentagePayment);

                                    int intPaymentsQuantity = userObj.getInt("PaymentsQuantity");
                                    sharedEditor.putInt("intPaymentsQuantity", intPaymentsQuantity);

                                    // Only the first custom menu entry is stored as the store
                                    // title and URL; with an empty array the previous values stay.
                                    if (customMenus.length() > 0){
                                        String storeTitle = customMenus.getJSONObject(0).getString("Title");
                                        sharedEditor.putString("storeTitle", storeTitle);
                                        String storeUrl = customMenus.getJSONObject(0).getString("Url");
                                        sharedEditor.putString("storeUrl", storeUrl);

                                    }


                                    String strChallengeId = userObj.getString("ChallengeId");
                                    sharedEditor.putString("challengeId", strChallengeId);
                                    String strBranchId = userObj.getString("BranchId");
                                    sharedEditor.putString("branchId", strBranchId);
                                    String strAccessKey = userObj.getString("AccessKey");

                                    sharedEditor.putString("accessKey", strAccessKey);
                                    String strEmail = userObj.getString("Email");
                                    sharedEditor.putString("Email", strEmail);
                                    String strBranchName = userObj.getString("BranchName");
                                    sharedEditor.putString("BranchName", strBranchName);
                                    String strBirthDate = userObj.getString("BirthDate");
                                    sharedEditor.putString("BirthDate", strBirthDate);
                                    String strPhoneNumber = userObj.getString("PhoneNumber");
                                    sharedEditor.putString("PhoneNumber", strPhoneNumber);
                                    String strFirstName = userObj.getString("FirstName");
                                    sharedEditor.putString("FirstName", strFirstName);
                                    String strLastName = userObj.getString("LastName");
                                    sharedEditor.putString("LastName", strLastName);
                                    int intCountryId = userObj.getInt("CountryId");
                                    sharedEditor.putInt("CountryId", intCountryId);
                                    String strCountry = userObj.getString("Country");
                                    sharedEditor.putString("Country", strCountry);
                                    int intStateId = userObj.getInt("StateId");
                                    sharedEditor.putInt("StateId", intStateId);
                                    String strState = userObj.getString("State");
                                    sharedEditor.putString("State", strState);
                                    int intCityId = userObj.getInt("CityId");
                                    sharedEditor.putInt("CityId", intCityId);
                                    String strCity = userObj.getString("City");
                                    sharedEditor.putString("City", strCity);
                                    String strGender = userObj.getString("Gender");
                                    sharedEditor.putString("Gender", strGender);

                                    String strTwilioUrl = userObj.getString("TwilioURL");
                                    sharedEditor.putString("TwilioUrl", strTwilioUrl);
                                    String strTwilioAccessToken = userObj.getString("TwilioAccessToken");
                                    sharedEditor.putString("TwilioAccessToken", strTwilioAccessToken);
                                    sharedEditor.apply();
                                    // Read after apply, so the profile is already saved when this
                                    // decides the next screen: true opens RequiredFormActivity,
                                    // false opens MainActivity.
                                    Boolean blnRequestCustomerInformation = userObj.getBoolean("RequestCustomerInformation");
                                    if (!blnRequestCustomerInformation) {
                                        pushAppointmentsActivity();
                                    } else {
                                        pushRequiredForm();
                                    }
                                } else {
                                    // First login with a code, handled on the UI thread. Every
                                    // field is read before the editor is opened, so a missing
                                    // field throws before anything is written and no partial
                                    // profile is saved.
                                    mActivity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                String strPersonName = userObj.getString("FullName");
                                                String strAccessKey = userObj.getString("AccessKey");
                                                String strBranchName = userObj.getString("BranchName");

                                                boolean blnCallCenterEnabled = userObj.getBoolean("CallCenterEnabled");
                                                boolean blnChallengeEnabled = userObj.getBoolean("ChallengeEnabled");
                                                boolean blnEcommerceEnabled = userObj.getBoolean("EcommerceEnabled");

                                                String strChallengeId = userObj.getString("ChallengeId");
                                                String strBranchId = userObj.getString("BranchId");
                                                String strCountryCode = userObj.getString("CountryCode");

                                                boolean blnRequestCustomerInformation = userObj.getBoolean("RequestCustomerInformation");

                                                String api_key = userObj.getString("ApiKeyPublic");

                                                boolean blnBoolPaymentModule = userObj.getBoolean("BoolPaymentModule");

                                                double floatPercentagePayment = userObj.getDouble("PercentagePayment");
                                                int intPaymentsQuantity = userObj.getInt("PaymentsQuantity");

                                                String strEmail = userObj.getString("Email");
                                                String strBranchNameDetail = userObj.getString("BranchName");
                                                String strBirthDate = userObj.getString("BirthDate");
                                                String strPhoneNumber = userObj.getString("PhoneNumber");
                                                String strFirstName = userObj.getString("FirstName");
                                                String strLastName = userObj.getString("LastName");
                                                int intCountryId = userObj.getInt("CountryId");
                                                String strCountry = userObj.getString("Country");
                                                int intStateId = userObj.getInt("StateId");
                                                String strState = userObj.getString("State");
                                                int intCityId = userObj.getInt("CityId");
                                                String strCity = userObj.getString("City");
                                                String strGender = userObj.getString("Gender");
                                                String urlPhoto = userObj.getString("UrlPhoto");
                                                String strTwilioUrl = userObj.getString("TwilioURL");
                                                String strTwilioAccessToken = userObj.getString("TwilioAccessToken");

                                                String strStoreTitle = "";
                                                String strStoreUrl = "";

                                                if (customMenus.length() > 0){
                                                    strStoreTitle = customMenus.getJSONObject(0).getString("Title");
                                                    strStoreUrl = customMenus.getJSONObject(0).getString("Url");
                                                }


                                                sharedEditor = shared.edit();

                                                // Empties the code field before the next screen is
                                                // opened.
                                                editCliente.setText("");
                                                sharedEditor.putString("accessKey", strAccessKey);
                                                sharedEditor.putString("personName", strPersonName);
                                                // The lowercase "branchName" key, together with
                                                // "accessKey", is what onCreate checks to log in
                                                // automatically on the next launch.
                                                sharedEditor.putString("branchName", strBranchName);
                                                sharedEditor.putBoolean("callCenterEnabled", blnCallCenterEnabled);
                                                sharedEditor.putBoolean("challengeEnabled", blnChallengeEnabled);
                                                sharedEditor.putBoolean("ecommerceEnabled", blnEcommerceEnabled);
                                                sharedEditor.putString("challengeId", strChallengeId);
                                                sharedEditor.putString("branchId", strBranchId);
                                                sharedEditor.putString("countryCode", strCountryCode);

                                                // The stored amount is reset to "$0" on each code
                                                // login.
                                                String amount = "$0";
                                                sharedEditor.putString("amount", amount);
                                                sharedEditor.putString("ApiKeyPublic", api_key);

                                                sharedEditor.putBoolean("boolPaymentModule", blnBoolPaymentModule);

                                                sharedEditor.putFloat("floatPercentagePayment", (float)floatPercentagePayment);
                                                sharedEditor.putInt("intPaymentsQuantity", intPaymentsQuantity);

                                                sharedEditor.putString("Email", strEmail);
                                                sharedEditor.putString("BranchName", strBranchNameDetail);
                                                sharedEditor.putString("BirthDate", strBirthDate);
                                                sharedEditor.putString("PhoneNumber", strPhoneNumber);
                                                sharedEditor.putString("FirstName", strFirstName);
                                                sharedEditor.putString("LastName", strLastName);
                                                sharedEditor.putInt("CountryId", intCountryId);
                                                sharedEditor.putString("Country", strCountry);
                                                sharedEditor.putInt("StateId", intStateId);
                                                sharedEditor.putString("State", strState);
                                                sharedEditor.putInt("CityId", intCityId);
                                                sharedEditor.putString("City", strCity);
                                                sharedEditor.putString("Gender", strGender);
                                                sharedEditor.putString("UrlPhoto", urlPhoto);

                                                sharedEditor.putString("TwilioUrl", strTwilioUrl);
                                                sharedEditor.putString("TwilioAccessToken", strTwilioAccessToken);



                                                // Re-reads the first custom menu entry for the store
                                                // keys; a failure here only logs, and the other
                                                // fields are still saved.
                                                if (customMenus.length() > 0){
                                                    try {
                                                        sharedEditor.putString("storeTitle", customMenus.getJSONObject(0).getString("Title"));
                                                        sharedEditor.putString("storeUrl", customMenus.getJSONObject(0).getString("Url"));
                                                    }catch (Exception w){
                                                        Log.d("TAG","NO STORE DATA");
                                                    }

                                                }
                                                sharedEditor.apply();
                                                if (blnRequestCustomerInformation) {
                                                    pushRequiredForm();
                                                } else {
                                                    pushAppointmentsActivity();
                                                }
                                                // Hides the overlay with GONE right after the next
                                                // screen is started.
                                                LinearLayout progressLayout = findViewById(R.id.viewProgressLogin);
                                                progressLayout.setVisibility(View.GONE);


                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                        // Posted for each successful response whatever the parse outcome, so the
                        // overlay is hidden even when parsing failed; it may run after the next
                        // screen has been started.
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mActivity.hideDummyProcessing();
                            }
                        });
                    }
                }
            });
        }catch (Exception e){
            // Catches anything thrown before the request is queued and clears the overlay.
            e.printStackTrace();
            this.mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mActivity.hideDummyProcessing();
                }
            });
        }

    }

    /**
     * Shows the progress layout while a request runs; each caller hides it again when its request
     * ends.
     */
    public void showDummyProcessing() {
        LinearLayout progressLayout = findViewById(R.id.viewProgressLogin);
        progressLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Uses INVISIBLE, which keeps the layout's space, whereas onResume uses GONE.
     */
    public void hideDummyProcessing() {
        LinearLayout progressLayout = findViewById(R.id.viewProgressLogin);
        progressLayout.setVisibility(View.INVISIBLE);

    }

    /**
     * Opens MainActivity with this activity's accessKey field as it stands at call time; in the
     * saved-session path that is the stored key.
     */
    private void pushAppointmentsActivity(){
        Intent i = new Intent(this, MainActivity.class);
        i.putExtra("accessKey",this.accessKey);
        startActivity(i);
    }

    /**
     * Opens the form for missing customer details, passing the same accessKey extra as
     * pushAppointmentsActivity.
     */
    private void pushRequiredForm(){
        Intent i = new Intent(this,RequiredFormActivity.class);
        i.putExtra("accessKey",this.accessKey);
        startActivity(i);
    }

    /**
     * Shows a cancellable alert whose single button just closes it; it must run on the UI thread,
     * which is why the callbacks wrap it in runOnUiThread.
     */
    public void displaySimpleAlert(String strTitle, String strMessage){
        AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
        builder.setCancelable(true);
        builder.setTitle(strTitle);
        builder.setMessage(strMessage);
        builder.setPositiveButton(android.R.string.yes, null);
        AlertDialog dialog = builder.create();
        dialog.show();

    }

    /**
     * Builds the same cancellable one-button dialog as displaySimpleAlert.
     */
    public void displaySimpleAlertCenter(String strTitle, String strMessage){
        AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
        builder.setCancelable(true);
        builder.setTitle(strTitle);
        builder.setMessage(strMessage);
        builder.setPositiveButton(android.R.string.yes, null);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Pins the font scale to 1, so scaledDensity equals density and text sizes ignore the user's
     * system font size. For example, with density 2.0 and a user scale of 1.3, text is laid out at
     * 2.0 pixels per sp rather than 2.6. The metrics are refreshed from the default display before
     * the configuration is pushed to the base context's resources.
     */
    public void adjustFontScale( Configuration configuration) {
        configuration.fontScale = (float) 1;
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        metrics.scaledDensity = configuration.fontScale * metrics.density;
        getBaseContext().getResources().updateConfiguration(configuration, metrics);

    }

    /**
     * Asks the service for the customer-service contacts without blocking. On a non-empty list it
     * keeps the first entry's WhatsApp number; on failure it does nothing, so the number stays
     * null.
     */
    public void setWhatsAppNumber() {
        Retrofit
                .buildService("")
                .create(LoginEndPoints.class).
                getNumberClient().enqueue(new retrofit2.Callback<GetClientServiceNumberResponse>() {
            @Override
            public void onResponse(retrofit2.Call<GetClientServiceNumberResponse> call, retrofit2.Response<GetClientServiceNumberResponse> response) {
                // Keep the fallback number when the service returns no usable data
                if (response.body() != null && response.body().getServiceCLientNumber() != null
                        && !response.body().getServiceCLientNumber().isEmpty()) {
                    strWhatsappNumber = response.body().getServiceCLientNumber().get(0).getStrWhatsAppNumber();
                }
            }

            @Override
            public void onFailure(retrofit2.Call<GetClientServiceNumberResponse> call, Throwable t) {

            }
        });
    }

    /**
     * Opens a WhatsApp send link with the looked-up number, or the built-in one when the lookup
     * has not returned, plus a prefilled help message. The view intent lets the system choose the
     * app or browser; any exception, such as no app being able to open it, is only logged.
     */
    public void openWhatsApp(View view) {
        getPackageManager();

        try {
            if(strWhatsappNumber == null){
                strWhatsappNumber = "5215550000000";
            }

            Intent whatsappIntent = new Intent(Intent.ACTION_VIEW);
            whatsappIntent.setData(Uri.parse("http://api.whatsapp.com/send?phone="+ strWhatsappNumber + "&text=" + "Hola ¿Me pudieras ayudar a acceder a mi aplicación?"));
            startActivity(whatsappIntent);

        } catch (Exception e) {
            e.printStackTrace();
        }



    }

    /**
     * Starts a 60-second countdown that ticks each second. Each tick disables and greys out the
     * code-request button, shows the remaining time and unlocks the code field and login button;
     * onFinish reverses this. The time text comes from intCounter: after 45 ticks the value is 60
     * - 45 = 15, shown as "00:15"; after 55 it is 5, below 10, so a zero is padded in to give
     * "00:05".
     */
    private void enableEntry(){
        CountDownTimer timer = new CountDownTimer(60000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                buttonGetNumberAccess.setBackground(getResources().getDrawable(R.drawable.ic_button_disable_login));
                buttonGetNumberAccess.setEnabled(false);
                buttonGetNumberAccess.setTextColor(getResources().getColor(R.color.black_login_fade));
                tvNumerOneLabel.setTextColor(getResources().getColor(R.color.white_fade));
                tvTimerLabel.setVisibility(View.VISIBLE);
                tvTimer.setVisibility(View.VISIBLE);
                int counter = 60-intCounter;
                if(counter<10){
                    tvTimer.setText("00:0"+counter);

                }
                else{
                    tvTimer.setText("00:"+counter);
                }
                tvTimerLabel.setText("*Se te ha enviado tu código de acceso a tu WhatsApp, podrás solicitar otro en:");
                ++intCounter;
                ivOne.setImageDrawable(getResources().getDrawable(R.drawable.ic_number_one_disable));
                editCliente.setEnabled(true);
                btnGoToLanding.setEnabled(true);
                tvStepTwolabel.setTextColor(getResources().getColor(android.R.color.white));
                rlEditText.setBackground(getResources().getDrawable(R.drawable.ic_rectangle_enable_login));
                ivNumberTwo.setImageDrawable(getResources().getDrawable(R.drawable.ic_number_two_enable));
                editCliente.setBackground(getResources().getDrawable(R.drawable.ic_rectangle_enable_login));
                btnGoToLanding.setBackground(getResources().getDrawable(R.drawable.ic_button_login_enable));
                btnGoToLanding.setTextColor(getResources().getColor(R.color.black_login));
                }

            @Override
            public void onFinish() {
                // Hides the timer and resets intCounter so a later countdown starts from 60 again.
                tvTimer.setText("");
                tvTimerLabel.setVisibility(View.GONE);
                tvTimer.setVisibility(View.GONE);
                intCounter = 0;
                buttonGetNumberAccess.setBackground(getResources().getDrawable(R.drawable.ic_button_login_enable));
                ivOne.setImageDrawable(getResources().getDrawable(R.drawable.ic_number_one_enable));
                buttonGetNumberAccess.setEnabled(true);
                buttonGetNumberAccess.setTextColor(getResources().getColor(R.color.black_login));
                tvNumerOneLabel.setTextColor(getResources().getColor(android.R.color.white));
                // Once the minute is over, the code field and login button are locked, and only a
                // new code request unlocks them.
                btnGoToLanding.setEnabled(false);
                editCliente.setEnabled(false);
                tvStepTwolabel.setTextColor(getResources().getColor(R.color.white_fade));
                rlEditText.setBackground(getResources().getDrawable(R.drawable.ic_rectangle_disable_login));
                editCliente.setBackground(getResources().getDrawable(R.drawable.ic_rectangle_disable_login));
                btnGoToLanding.setTextColor(getResources().getColor(R.color.black_login_fade));
                btnGoToLanding.setBackground(getResources().getDrawable(R.drawable.ic_button_disable_login));
                ivNumberTwo.setImageDrawable(getResources().getDrawable(R.drawable.ic_number_two_disable));
            }
        }.start();

    }
}
