/*
 * Binds one saved payment card into a list row and wires the row's actions. onBind fills the
 * holder name, expiry and a masked number, and picks between the domiciliated and non-domiciliated
 * button states. onClic then attaches listeners that toggle the action bar, set or clear
 * domiciliation, delete the card through the credit-card endpoint, or open the card in the edit
 * form. Each network outcome reports through the activity's simple alert and hides its processing
 * indicator; a success also pops the back stack and pushes a new card-list fragment. onBind and
 * onClic are separate calls and should get the same model for a given row.
 */
package com.bridavel.europiel.viewholder;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bridavel.europiel.R;
import com.bridavel.europiel.activities.MainActivity;
import com.bridavel.europiel.fragments.CardListRegisterFragment;
import com.bridavel.europiel.fragments.RegisterCardFragment;
import com.bridavel.europiel.models.CardRegisteredModel;
import com.bridavel.europiel.network.CreditCardsEndPoint;
import com.bridavel.europiel.network.Retrofit;
import com.bridavel.europiel.retrofit_request.UpdateCardDomiciliationRequest;
import com.bridavel.europiel.retrofit_responses.UpdateCardDomiciliation;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * View references are looked up once in the constructor and reused on every bind; only
 * boolAreVisibleButtons holds state of the holder's own.
 */
public class CardRegisteredViewholder extends RecyclerView.ViewHolder{

    private TextView tvCardNumber;
    private TextView tvCardHolderName;
    private Button btnDomicialiate;
    private Button btnRemoveDomiciliate;
    private Button btnDeleteCard;
    private LinearLayout llButtons;
    /**
     * Tracks whether llButtons is shown. It starts false and only the row tap flips it; onBind
     * never reads or resets it.
     */
    private boolean boolAreVisibleButtons = false;
    private Button btnEditCard;

    private TextView tvExpDate;

    public CardRegisteredViewholder(View itemView) {
        super(itemView);


        tvCardNumber = itemView.findViewById(R.id.card_registered_card_number);
        tvCardHolderName = itemView.findViewById(R.id.card_registered_name);
        btnDomicialiate = itemView.findViewById(R.id.btn_domiciliate);
        btnDeleteCard = itemView.findViewById(R.id.btn_delete_card);
        btnRemoveDomiciliate = itemView.findViewById(R.id.btn_domiciliate_delete);
        llButtons = itemView.findViewById(R.id.ll_buttons_cards);
        btnEditCard = itemView.findViewById(R.id.btn_edit);
        tvExpDate = itemView.findViewById(R.id.card_registered_card_expiration);

    }


    /**
     * The card number must be non-null, since its length drives the mask loop below.
     */
    public void onBind(final CardRegisteredModel cardRegisteredModel, boolean iscardForDomiciliate){


        tvCardHolderName.setText(cardRegisteredModel.getStrCardHolderName());
        // Month and year are joined exactly as the model stores them, with no padding, so a month
        // stored as "8" shows as "Vence el 8/29".
        tvExpDate.setText("Vence el "+cardRegisteredModel.getStrMothExpiration()+"/"+cardRegisteredModel.getStrYear());

        String strWholeCardNumber = cardRegisteredModel.getStrCardNumber();
        int intNumberDigits = cardRegisteredModel.getStrCardNumber().length();
        String strNumberCardShow = "";
        int intMod = 0;

        // Mask all but the last four digits, grouping the mask in blocks of four
        for (int i = 0; i < intNumberDigits; i++) {
            // intMod counts the stars written since the last space.
            ++intMod;
            // For 16 digits, positions 0 to 11 are masked and a space follows each fourth star,
            // giving "**** **** **** 1234". A number of four digits or fewer never enters this
            // branch and is shown in full.
            if ((intNumberDigits - i) > 4) {
                strNumberCardShow = strNumberCardShow + "*";
                if (intMod == 4) {

                    strNumberCardShow = strNumberCardShow + " ";
                    intMod = 0;
                }
            } else {
                // The last four digits are copied unchanged; intMod keeps counting here but is no
                // longer read.
                strNumberCardShow = strNumberCardShow + strWholeCardNumber.charAt(i);
            }
        }


        // A domiciliated card shows a disabled "Domiciliada" label and hides delete, so it cannot
        // be deleted from this row while domiciliated. Each branch shows again the button the
        // other one hides, as a recycled row may have hidden it for its earlier card.
        if(cardRegisteredModel.isBoolIsDomiciliation()){

            btnDomicialiate.setText("Domiciliada");
            btnDomicialiate.setTextColor( ContextCompat.getColor(itemView.getContext(), R.color.color_domiciliate));
            btnRemoveDomiciliate.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.color_red_for_undomiciliate));
            // Disabled so a tap cannot send another domiciliation for a card that already has it.
            btnDomicialiate.setEnabled(false);
            btnDeleteCard.setVisibility(View.GONE);
            btnRemoveDomiciliate.setVisibility(View.VISIBLE);
        }else{

            SpannableString spanDomiciliate = new SpannableString( "Domiciliar" );
            // The underline spans all ten characters of "Domiciliar"; if the label changes, the
            // end index must change too, because setSpan throws when it passes the text length.
            spanDomiciliate.setSpan( new UnderlineSpan(), 0, 10, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            btnDomicialiate.setText(spanDomiciliate);
            btnDomicialiate.setEnabled(true);
            btnDomicialiate.setTextColor( ContextCompat.getColor(itemView.getContext(), R.color.color_blue_for_domiciliate));
            btnRemoveDomiciliate.setVisibility(View.GONE);
            btnDeleteCard.setVisibility(View.VISIBLE);
        }

        // Brand name, one space, then the masked number.
        tvCardNumber.setText(cardRegisteredModel.getStrBrandCard()+" "+strNumberCardShow);


    }

    /**
     * Calling this again replaces every listener, as setOnClickListener keeps only the last one.
     * The listeners capture this model and activity, so they must belong to the row bound in
     * onBind.
     */
    public void onClic(final CardRegisteredModel cardRegisteredModel, final MainActivity mActivity){

        //Domiciliate card
        btnDomicialiate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Nothing is sent unless the positive button is chosen.
                final AlertDialog dialog = new AlertDialog.Builder(mActivity).create();
                dialog.setTitle("Atención");
                String strCardNumber = cardRegisteredModel.getStrCardNumber();
                // Math.max keeps substring from a negative index; a number shorter than four
                // characters is shown whole.
                dialog.setMessage("¿Deseas seleccionar esta tarjeta XXXX "+strCardNumber.substring(Math.max(0, strCardNumber.length() - 4))+" para domiciliar? \n\n Se actualizaran los datos en caso de existir otra tarjeta ya seleccionada para domiciliar");
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Si", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Shown before the request starts, and each callback path below hides it
                        // again.
                        mActivity.showDummyProcessing();


                        // Sends this card's id with true, marking it as the domiciliated card,
                        // through a service built with the activity's accessKey.
                        Retrofit.buildService(mActivity.accessKey).create(CreditCardsEndPoint.class).
                                updateCardDomiciliation(new UpdateCardDomiciliation(cardRegisteredModel.getStrid(), true))
                                .enqueue(new Callback<UpdateCardDomiciliationRequest>() {
                                    @Override
                                    public void onResponse(Call<UpdateCardDomiciliationRequest> call, Response<UpdateCardDomiciliationRequest> response) {
                                        // As for deleting: any status above 299 is a failure and
                                        // leaves the current screen in place.
                                        if(response.code() > 299){
                                            mActivity.displaySimpleAlert("Atención", "Ha ocurrido un error, intente mas tarde.");
                                            mActivity.hideDummyProcessing();
                                            return;
                                        }
                                        // On success the current screen is popped and a new
                                        // card-list fragment pushed with slide animations, so the
                                        // list is shown again after the change.
                                        mActivity.displaySimpleAlert("Atención", "Se ha domiciliado esta tarjeta exitosamente.");
                                        mActivity.getSupportFragmentManager().popBackStack();
                                        mActivity.pushFragment(CardListRegisterFragment.newInstance("",""), "CardListFragment",R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);

                                        mActivity.hideDummyProcessing();
                                    }

                                    @Override
                                    public void onFailure(Call<UpdateCardDomiciliationRequest> call, Throwable t) {
                                        // Retrofit calls onFailure only when no HTTP response
                                        // arrives, such as on network errors; HTTP error statuses
                                        // arrive in onResponse.
                                        mActivity.displaySimpleAlert("Atención", "Ha ocurrido un error, intente mas tarde.");
                                        mActivity.hideDummyProcessing();
                                    }
                                });
                    }
                });
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Closes the dialog without sending anything.
                        dialog.dismiss();
                        mActivity.hideDummyProcessing();

                    }
                });
                dialog.show();

            }
        });


        // A tap anywhere on the row alternately shows and hides the action bar.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolAreVisibleButtons = !boolAreVisibleButtons;
                if(boolAreVisibleButtons){
                    llButtons.setVisibility(View.VISIBLE);
                }else{
                    llButtons.setVisibility(View.GONE);
                }

            }
        });


        //Delete domiciliate
        btnRemoveDomiciliate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Sends this card's id with false to clear domiciliation, with no confirmation
                // dialog and no showDummyProcessing call before it.
                Retrofit.buildService(mActivity.accessKey).create(CreditCardsEndPoint.class).
                        updateCardDomiciliation(new UpdateCardDomiciliation(cardRegisteredModel.getStrid(), false))
                        .enqueue(new Callback<UpdateCardDomiciliationRequest>() {
                            @Override
                            public void onResponse(Call<UpdateCardDomiciliationRequest> call, Response<UpdateCardDomiciliationRequest> response) {
                                if(response.code() > 299){
                                    mActivity.displaySimpleAlert("Atención", "Ha ocurrido un error, intente mas tarde.");
                                    mActivity.hideDummyProcessing();
                                    return;
                                }
                                mActivity.displaySimpleAlert("Atención", "Se ha eliminado el domiciliado de esta tarjeta exitosamente.");
                                mActivity.getSupportFragmentManager().popBackStack();
                                mActivity.pushFragment(CardListRegisterFragment.newInstance("",""), "CardListFragment",R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);

                                mActivity.hideDummyProcessing();
                            }

                            @Override
                            public void onFailure(Call<UpdateCardDomiciliationRequest> call, Throwable t) {
                                mActivity.displaySimpleAlert("Atención", "Ha ocurrido un error, intente mas tarde.");
                                mActivity.hideDummyProcessing();
                            }
                        });

            }
        });


        //Delete card
        btnDeleteCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final AlertDialog dialog = new AlertDialog.Builder(mActivity).create();
                dialog.setTitle("Atención");
                dialog.setMessage("¿Estás seguro que desea eliminar tu tarjeta?");
                dialog.setButton(DialogInterface.BUTTON_POSITIVE, "Si", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mActivity.showDummyProcessing();

                        // deleteCard takes only the card id; its response is typed the same way as
                        // the domiciliation call.
                        Retrofit.buildService(mActivity.accessKey).create(CreditCardsEndPoint.class).
                                deleteCard(cardRegisteredModel.getStrid())
                                .enqueue(new Callback<UpdateCardDomiciliationRequest>() {
                                    @Override
                                    public void onResponse(Call<UpdateCardDomiciliationRequest> call, Response<UpdateCardDomiciliationRequest> response) {
                                        // Uses if/else rather than an early return, with the same
                                        // outcomes as the other two calls.
                                        if(response.code() > 299){
                                            mActivity.displaySimpleAlert("Atención", "Ha ocurrido un error, intente mas tarde.");
                                            mActivity.hideDummyProcessing();
                                        }else {
                                            mActivity.displaySimpleAlert("Atención", "Se eliminado esta tarjeta exitosamente.");
                                            mActivity.getSupportFragmentManager().popBackStack();
                                            mActivity.pushFragment(CardListRegisterFragment.newInstance("", ""), "CardListFragment", R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);

                                            mActivity.hideDummyProcessing();
                                        }
                                    }

                                    @Override
                                    public void onFailure(Call<UpdateCardDomiciliationRequest> call, Throwable t) {
                                        mActivity.displaySimpleAlert("Atención", "Ha ocurrido un error, intente mas tarde.");
                                        mActivity.hideDummyProcessing();
                                    }
                                });
                    }
                });
                dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        mActivity.hideDummyProcessing();

                    }
                });
                dialog.show();


            }
        });

        //Edit card
        btnEditCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opens the registration form with this card's model; unlike the success paths
                // above, nothing is popped first.
                mActivity.pushFragment(RegisterCardFragment.newInstance(cardRegisteredModel,""), "RegisterCard", R.anim.enter_from_right, R.anim.exit_to_left, R.anim.enter_from_left, R.anim.exit_to_right);

            }
        });
    }



}
