/*
 * Card form that either registers a new card or edits a saved one, depending on whether a card
 * model arrives in its arguments. onCreate reads the arguments, and onCreateView binds the views
 * and prefills them in edit mode. It then attaches watchers that space the number in groups of
 * four and add the slash in MM/YY. For a new card, once seven characters are typed a background
 * BIN lookup stores the brand in strCardBrand, which the save request later copies. Save validates
 * every field, posts the request and shows the result in a dialog that closes the form on success.
 */
package com.bridavel.europiel.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.bridavel.europiel.R;
import com.bridavel.europiel.activities.MainActivity;
import com.bridavel.europiel.models.AccountHolderData;
import com.bridavel.europiel.models.CardRegisteredModel;
import com.bridavel.europiel.network.CreditCardsEndPoint;
import com.bridavel.europiel.network.Retrofit;
import com.bridavel.europiel.retrofit_responses.CardInfoModel;
import com.bridavel.europiel.retrofit_responses.GetCardInfoResponse;
import com.bridavel.europiel.retrofit_responses.SaveCardsReponse;

import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RegisterCardFragment extends Fragment {

    private TextInputLayout tilCardName;
    private TextInputLayout tilCardNumber;
    private TextInputLayout tilNumberPassword;
    private TextInputLayout tilExpiryDate;
    private TextInputLayout tilExpiryYear;
    private MainActivity mActivity;
    private SharedPreferences.Editor sharedEditor;
    private RecyclerView rvCardRegistered;
    private String apiKeyProd;

    /**
     * Brand from the latest BIN lookup; it stays null until a lookup answers, and whatever it
     * holds is put into the save request.
     */
    public String strCardBrand;
    private static final String ARG_CARD_SAVED = "cardSaved";
    private static final String ARG_PARAM2 = "param2";
    /**
     * Card being edited; null means a new card is being registered, which enables the number field
     * and the BIN lookup.
     */
    private CardRegisteredModel cardRegisteredModel;
    private String mParam2;
    private TextView tvSavedCard;
    private EditText etCardNumber;
    private EditText etNumberPassword;
    private EditText etCardName;
    private EditText etExpiryDate;
    private EditText etExpiryYear;
    private ImageView ivBack;

    public RegisterCardFragment() {
    }

    /**
     * Stores the card to edit as a Serializable and the second string in the arguments, which
     * onCreate reads back; a null card leads to new-card mode.
     */
    public static RegisterCardFragment newInstance(CardRegisteredModel param1, String param2) {
        RegisterCardFragment fragment = new RegisterCardFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_CARD_SAVED, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            cardRegisteredModel = (CardRegisteredModel) getArguments().getSerializable(ARG_CARD_SAVED);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_credit_cards_used, container, false);
        mActivity = (MainActivity) getActivity();

        tvSavedCard = view.findViewById(R.id.tv_register_card_save_card);
        etCardName = view.findViewById(R.id.et_cc_used_cardname);
        tilCardName = view.findViewById(R.id.til_card_name);
        etCardNumber = view.findViewById(R.id.et_register_card_number);
        tilCardNumber = view.findViewById(R.id.til_register_card_number);
        etNumberPassword = view.findViewById(R.id.et_register_cvv);
        tilNumberPassword = view.findViewById(R.id.til_register_cvv);
        etExpiryDate = view.findViewById(R.id.et_register_exp_date);
        tilExpiryDate = view.findViewById(R.id.til_register_exp_date);
        ivBack = view.findViewById(R.id.iv_credit_card_used_back);

        // The public API key is read only when it is stored, so apiKeyProd stays null otherwise.
        sharedEditor = mActivity.getSharedPreferences("shared", Context.MODE_PRIVATE).edit();
        if (mActivity.getSharedPreferences("shared", Context.MODE_PRIVATE).contains("ApiKeyPublic")) {
            apiKeyProd = mActivity.getSharedPreferences("shared", Context.MODE_PRIVATE).getString("ApiKeyPublic", null);
        }

        // Prefills before the watchers below are attached, so the edit-mode text does not pass
        // through the spacing watcher.
        bindingCardFields();

        //OnTextListener for add space in cardNumber
        etCardNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A space is appended when the 4th, 9th or 14th character is typed at the end
                // (start is the last index), so typing 1234 gives "1234 " and each group holds
                // four digits.
                if (s.length() == 4 && start == 3) {
                    etCardNumber.getText().append(" ");
                } else if (s.length() == 9 && start == 8) {
                    etCardNumber.getText().append(" ");

                } else if (s.length() == 14 && start == 13) {
                    etCardNumber.getText().append(" ");
                }
            }

            @Override
            public void afterTextChanged(Editable str) {
                // Seven characters are six digits plus the first space, as in "1234 56"; the
                // lookup runs each time the field reaches that length, and only for a new card.
                if ((str.length() == 7) && (cardRegisteredModel == null)) {
                    getInfoCardWithBin();
                }
            }
        });

        //TextListener for add slash in expiryDate
        etExpiryDate.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Typing the second month digit into an empty-ending field adds the slash, so "12"
                // becomes "12/".
                if ((s.length() == 2) && (before == 0)) {
                    etExpiryDate.getText().append("/");
                } else if (count == 2 && before == 3) {
                    etExpiryDate.setText(etExpiryDate.getText().toString().replace("/", ""));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        //SaveCard
        tvSavedCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every check below runs even after one fails, so all field errors show at once;
                // this flag collects the overall result.
                Boolean boolIsValidateDataFromCard = true;

                //validateCardName
                if (etCardName.getText().toString().isEmpty()) {
                    tilCardName.setError("Campo Requerido");
                    boolIsValidateDataFromCard = false;
                } else {
                    tilCardName.setError(null);
                }

                //validateCardNumber
                if (etCardNumber.getText().toString().isEmpty()) {
                    tilCardNumber.setError("Campo Requerido");
                    boolIsValidateDataFromCard = false;
                } else if (etCardNumber.getText().toString().replace(" ", "").length() < 14) {
                    tilCardNumber.setError("Tarjeta no v\u00e1lida - m\u00ednimo de 14 d\u00edgitos");
                    boolIsValidateDataFromCard = false;
                } else {
                    tilCardNumber.setError(null);
                }

                //validateCardCvv
                if (etNumberPassword.getText().toString().isEmpty()) {
                    tilNumberPassword.setError("Campo Requerido");
                    boolIsValidateDataFromCard = false;
                } else {
                    etNumberPassword.setError(null);
                    if (boolIsValidateMinCvv(etNumberPassword.getText().toString())) {
                        tilNumberPassword.setError(null);
                    } else {
                        tilNumberPassword.setError("El cvv es minimo de 3 digitos");
                        boolIsValidateDataFromCard = false;
                    }
                }

                //validateExpirationDate
                if (etExpiryDate.length() < 5) {
                    boolIsValidateDataFromCard = false;
                    tilExpiryDate.setError("Fecha invalida");
                } else {
                    // Characters 0-1 are the month and 3-4 the two-digit year, skipping the slash
                    // at index 2.
                    String strExpirationDateMonth = etExpiryDate.getText().toString().substring(0, 2);
                    String strExpirationDateYear = etExpiryDate.getText().toString().substring(3, 5);
                    if ((boolIsInValidMonth(strExpirationDateMonth, strExpirationDateYear) ||
                            (boolIsInvalidYear(strExpirationDateYear)))) {
                        tilExpiryDate.setError("Fecha Invalida");
                        boolIsValidateDataFromCard = false;
                    } else {
                        tilExpiryDate.setError(null);
                    }
                }

                // Runs after the date check so an empty field shows the required-field message
                // instead of the invalid-date one.
                if (etExpiryDate.getText().toString().isEmpty()) {
                    tilExpiryDate.setError("Campo Requerido");
                    boolIsValidateDataFromCard = false;
                }

                if (boolIsValidateDataFromCard) {
                    // The indicator is hidden again in each callback and when the dialog is
                    // confirmed.
                    mActivity.showDummyProcessing();
                    AccountHolderData accountHolderData = getDataFromCard();
                    CardRegisteredModel cardRegisteredWithHeader = setCardRegisterModel(accountHolderData);

                    // A service is built with the activity's access key for each save.
                    Call<SaveCardsReponse> call = Retrofit.buildService(mActivity.accessKey).
                            create(CreditCardsEndPoint.class).saveCard(cardRegisteredWithHeader);

                    call.enqueue(new Callback<SaveCardsReponse>() {
                        @Override
                        public void onResponse(Call<SaveCardsReponse> call, Response<SaveCardsReponse> response) {
                            mActivity.hideDummyProcessing();
                            // A refused card comes with an error status, its message in the error body.
                            SaveCardsReponse saveCardResponse = response.isSuccessful() ? response.body()
                                    : new Gson().fromJson(response.errorBody().charStream(), SaveCardsReponse.class);
                            // Response code "00" marks a saved card; any other code, or none,
                            // counts as a refusal.
                            boolean boolIsCardSaved = "00".equals(saveCardResponse.getStrResponseCode());
                            AlertDialog.Builder aleBuilder = new AlertDialog.Builder(mActivity);
                            aleBuilder.setTitle("Atenci\u00f3n");
                            // An error status without the usual envelope (an expired session) has no message.
                            aleBuilder.setMessage(boolIsCardSaved ? "Tarjeta registrada."
                                    : saveCardResponse.getStrResponseMsg() != null ? saveCardResponse.getStrResponseMsg() : "Ha ocurrido un error.");
                            AlertDialog alert = aleBuilder.create();
                            alert.setButton(AlertDialog.BUTTON_POSITIVE, "Entendido", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Confirming the dialog pops this form off the back stack once
                                    // the card is saved; a refused card stays in the form to be
                                    // corrected.
                                    if (boolIsCardSaved) {
                                        mActivity.getSupportFragmentManager().popBackStack();
                                    }
                                    mActivity.hideDummyProcessing();
                                    alert.dismiss();
                                }
                            });
                            alert.show();
                        }

                        @Override
                        public void onFailure(Call<SaveCardsReponse> call, Throwable t) {
                            // A network failure only hides the indicator; no dialog appears and
                            // the form keeps its contents.
                            mActivity.hideDummyProcessing();
                        }
                    });

                }
            }
        });

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener is set on each resume; the back icon pops the top back-stack entry, the
        // same step a confirmed save takes.
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.getSupportFragmentManager().popBackStack();
            }
        });
    }

    /**
     * Returns true when the month is outside 1-12, or when the card year is the current year and
     * its month has already passed. With the current month 6, "05" in this year is invalid and
     * "06" still passes. The two-digit year gets 2000 added, and Date.getYear counts from 1900.
     */
    private Boolean boolIsInValidMonth(String str1, String str2) {
        Boolean boolRequest = true;
        int intMonth = Integer.parseInt(str1);

        if ((intMonth < 1) || (intMonth > 12)) {
            boolRequest = true;
        } else {
            boolRequest = false;
        }

        int intYear = Integer.parseInt(str2);
        Date date = new Date(System.currentTimeMillis());
        int fullYear = date.getYear() + 1900;
        // Date.getMonth() is zero-based, the card month is 1-12
        int nMonth = date.getMonth() + 1;

        if(((intYear + 2000) == fullYear) && (intMonth < nMonth)) {
            boolRequest = true;
        }

        return boolRequest;
    }

    /**
     * True only when 2000 plus the two-digit year is before the current year; the current year and
     * any later year pass.
     */
    private Boolean boolIsInvalidYear(String str1) {
        Boolean boolRequest = true;
        int intYear = Integer.parseInt(str1);
        Date date = new Date(System.currentTimeMillis());
        int fullYear = date.getYear() + 1900;

        if ((intYear + 2000) < fullYear){
            boolRequest = true;
        } else {
            boolRequest = false;
        }

        return boolRequest;
    }

    /**
     * Only a minimum of three characters is checked, so "123" and "1234" both pass.
     */
    private Boolean boolIsValidateMinCvv(String strCvv) {
        Boolean boolRequest = true;
        if (strCvv.length() < 3) {
            boolRequest = false;
        }
        return boolRequest;
    }

    /**
     * Takes the first six digits: with spaces, the first seven characters "1234 56" minus the
     * space give "123456"; without spaces, the first six characters are used.
     */
    private void getInfoCardWithBin() {
        String strCardNumber = etCardNumber.getText().toString();
        String strBinCardComplete;

        if (strCardNumber.contains(" ")) {
            strBinCardComplete = etCardNumber.getText().toString().substring(0, 7).replace(" ", "");
        } else {
            strBinCardComplete = strCardNumber.substring(0, 6);
        }
        // getCardInfo only queues the request, so the indicator is hidden straight after, before
        // any answer arrives.
        mActivity.showDummyProcessing();
        getCardInfo(strBinCardComplete);
        mActivity.hideDummyProcessing();
    }

    /**
     * In edit mode the number and id come from the saved card, because the number field holds
     * masked text; a new card takes the typed digits and an empty id. Holder name, expiry and CVV
     * always come from the form, domiciliation is always false, and the brand is whatever
     * strCardBrand holds.
     */
    private CardRegisteredModel setCardRegisterModel(AccountHolderData accountHolderData) {
        CardRegisteredModel cardRegisteredRequest = new CardRegisteredModel();
        if (cardRegisteredModel != null) {
            cardRegisteredRequest.setStrCardHolderName(accountHolderData.getStrCardName());
            cardRegisteredRequest.setStrCardNumber(cardRegisteredModel.getStrCardNumber());
            cardRegisteredRequest.setStrid(cardRegisteredModel.getStrid());
        } else {
            cardRegisteredRequest.setStrCardHolderName(accountHolderData.getStrCardName());
            cardRegisteredRequest.setStrCardNumber(accountHolderData.getStrCardNumber());
            cardRegisteredRequest.setStrid("");
        }

        cardRegisteredRequest.setBoolIsDomiciliation(false);
        cardRegisteredRequest.setStrMothExpiration(accountHolderData.getStrExpiryMonth());
        cardRegisteredRequest.setStrYear(accountHolderData.getStrExpiryYear());
        cardRegisteredRequest.setStrCvv(accountHolderData.getStrCvv());
        cardRegisteredRequest.setStrBrandCard(strCardBrand);
        return cardRegisteredRequest;
    }

    /**
     * Edit mode locks and greys the number field, fills it with the masked saved number, and fills
     * name and expiry as month/year; a new card only enables the number field.
     */
    private void bindingCardFields() {
        if (cardRegisteredModel != null) {
            etCardNumber.setEnabled(false);
            etCardNumber.setBackgroundColor(getResources().getColor(R.color.color_gray_with_opacity));
            etCardNumber.setText(cardRegisteredModel.getCardNumberWithMask("*", 14));
            etCardName.setText(cardRegisteredModel.getStrCardHolderName());
            etExpiryDate.setText(cardRegisteredModel.getStrMothExpiration() + "/" + cardRegisteredModel.getStrYear());
        } else {
            etCardNumber.setEnabled(true);
        }
    }

    private AccountHolderData getDataFromCard() {
        // Plus signs in the name become spaces, and the formatting spaces are stripped from the
        // number.
        String strCardName = etCardName.getText().toString().replace("+", " ");
        String strCardNumberComplete = etCardNumber.getText().toString();
        String strCardNumber;

        if (strCardNumberComplete.contains(" ")) {
            strCardNumber = strCardNumberComplete.replace(" ", "");
        } else {
            strCardNumber = strCardNumberComplete;
        }
        String strCvv = etNumberPassword.getText().toString();
        String strExpiryDate = etExpiryDate.getText().toString();
        // Relies on the MM/YY layout that the save validation checked, so both substrings have
        // five characters to read.
        String strExpiryYear = strExpiryDate.substring(3, 5);
        String strExpiryMonth = strExpiryDate.substring(0, 2);
        // Credit type is always sent empty.
        String strCreditType = "";
        return new AccountHolderData(strCardName, strCardNumber, strCvv, strExpiryYear,
                strExpiryMonth, strCreditType);
    }

    private void getCardInfo(String strBinCardComplete) {

        // The lookup is asynchronous; its answer arrives later through the callback, possibly
        // after the user has tapped save.
        Call<GetCardInfoResponse> call = Retrofit.buildService(mActivity.accessKey).
                create(CreditCardsEndPoint.class).getCardInfo(strBinCardComplete);

        call.enqueue(new Callback<GetCardInfoResponse>() {
            @Override
            public void onResponse(Call<GetCardInfoResponse> call, Response<GetCardInfoResponse> response) {
                // Only the first entry is read, so a non-null list must hold at least one item. A
                // failed call, or an error status (no body), leaves strCardBrand unchanged.
                GetCardInfoResponse getCardInfoResponse = response.body();
                if (getCardInfoResponse != null && getCardInfoResponse.getDarrCardInfoModel() != null) {
                    CardInfoModel cardInfoModel = getCardInfoResponse.getDarrCardInfoModel().get(0);
                    strCardBrand = cardInfoModel.getStrBrand();
                }
            }

            @Override
            public void onFailure(Call<GetCardInfoResponse> call, Throwable t) {

            }
        });

    }

}
