/*
 * Builds the card for one survey question and records the customer's star rating. The constructor
 * lays out the question text and a horizontal row holding a bad-service face, one star per answer
 * and a good-service face, so the stars sit at row children 1 to n. A star click finds the answer
 * index from its row position, lights the stars up to it, and stores the answer id in
 * selectedValue and, through validateForAdd, in the activity's shared itemsToSaveInVIew list. When
 * that list holds as many items as the activity has questions, saveForm posts it and opens
 * MainActivity with the returned FollowUpUrl.
 */
package com.bridavel.europiel.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bridavel.europiel.R;
import com.bridavel.europiel.helpers.FeedbackQuestion;
import com.bridavel.europiel.helpers.SaveFormItem;
import com.bridavel.europiel.services.EuropielFormApi;
import com.bridavel.europiel.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONObject;

public class FeedbackInputView  extends LinearLayout{
    ArrayList<SaveFormItem> itemsToSave = new ArrayList<>();
    FeedbackInputView feedbackInputView = this;
    /**
     * Set to the question id in the constructor.
     */
    public String selectedId = "";

    /**
     * Answer id of the last clicked star. It stays "" until a star is clicked, and
     * FeedbackFormActivity.saveForm sends it as is.
     */
    public String selectedValue = "";
    private boolean boolIsSelected = false;
    FeedbackQuestion feedbackQuestion;
    /**
     * The activity whose itemsToSaveInVIew, inputItemsArray, accessKey and strFilterType this view
     * reads and updates.
     */
    FeedbackFormActivity feedbackFormActivity;

    public FeedbackInputView (final Context context, final FeedbackQuestion feedbackQuestion, FeedbackFormActivity mActivity) {
        super(context, null);
        this.feedbackQuestion = feedbackQuestion;
        this.selectedId = feedbackQuestion.id;
        this.feedbackFormActivity = mActivity;
        // Stacks vertically: the optional header row, the question text, then the rating row.
        this.setOrientation(LinearLayout.VERTICAL);

        // container stuff
        LayoutParams  layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Margins are in raw pixels.
        layoutParams.setMargins(8, 20, 8, 20);
        setLayoutParams(layoutParams);

        // A question whose text contains this marker string gets a centred header row with the
        // generic profile image above it and a different background. Any other question gets the
        // plain background, centred vertically.
        if (feedbackQuestion.text.toLowerCase().contains("9999999999999999")) {
            final LinearLayout llNurse = new LinearLayout(context);
            llNurse.setOrientation(LinearLayout.HORIZONTAL);
            llNurse.setGravity(Gravity.CENTER);

            LayoutParams layoutParamsNurse = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            layoutParamsNurse.setMargins(0, 32, 0, 10);
            llNurse.setLayoutParams(layoutParamsNurse);
            llNurse.setGravity(Gravity.CENTER);
            this.addView(llNurse);

            LinearLayout llNurseV1 = new LinearLayout(context);
            llNurseV1.setOrientation(LinearLayout.VERTICAL);
            llNurseV1.setGravity(Gravity.CENTER);
            LayoutParams layoutParamsNurseV1 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            llNurseV1.setLayoutParams(layoutParamsNurseV1);
            llNurse.addView(llNurseV1);

            RelativeLayout relativeLayoutNurseV1 = new RelativeLayout(context);
            relativeLayoutNurseV1.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            llNurseV1.addView(relativeLayoutNurseV1);

            ImageView ivNurseV1 = new ImageView(context);
            ivNurseV1.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            ivNurseV1.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_perfil_generico));
            llNurseV1.addView(ivNurseV1);

            this.setBackground(ContextCompat.getDrawable(context, R.drawable.ic_rectangle_for_survey_for_nurse));
        } else {
            this.setGravity(Gravity.CENTER_VERTICAL);
            this.setBackground(ContextCompat.getDrawable(context, R.drawable.ic_rectangle_for_survey));
        }


        final String strQuestion = feedbackQuestion.text;



        TextView textView = new TextView(context);

        textView.setText(strQuestion);
        // Size is in sp, which adjustFontScale in the activity makes render like dp.
        textView.setTextSize(20);
        textView.setTypeface(getResources().getFont(R.font.sourcesanspro_regular));
        textView.setTextColor(getResources().getColor(R.color.new_shadowTextColor_v2));

        textView.setPadding(8, 8, 8, 8);
        textView.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);
        addView(textView);

        // container stuff
        final LinearLayout horizontalContainer = new LinearLayout(context);
        // Row children are in this order: the bad-service face (added with the first answer), one
        // star per answer, then the good-service face (added after the last answer). With three
        // answers that is bad, star, star, star, good at children 0 to 4, and the click handler
        // depends on this order.
        horizontalContainer.setOrientation(LinearLayout.HORIZONTAL);
        horizontalContainer.setGravity(Gravity.CENTER);

        LayoutParams layoutParamsHorizontal = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParamsHorizontal.setMargins(4, 10, 4, 10);
        horizontalContainer.setLayoutParams(layoutParamsHorizontal);
        addView(horizontalContainer);


        // An empty answers array adds no faces and no stars, leaving the row empty.
        for (int i = 0; i < feedbackQuestion.answers.length; i++) {

            // Added before the first star, so this face is always child 0 when any answer exists.
            if (i == 0 )
            {
                LinearLayout llBadServiceTextImage = new LinearLayout(context);
                llBadServiceTextImage.setOrientation(LinearLayout.VERTICAL);
                LayoutParams layoutParamsBadServiceTextImage = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                layoutParamsBadServiceTextImage.setMarginEnd(20);
                llBadServiceTextImage.setLayoutParams(layoutParamsBadServiceTextImage);
                horizontalContainer.addView(llBadServiceTextImage);

                RelativeLayout relativeLayoutForBad = new RelativeLayout(context);
                relativeLayoutForBad.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

                ImageView reactionImageViewBadService = new ImageView(context);
                reactionImageViewBadService.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_bad_service));
                relativeLayoutForBad.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
                relativeLayoutForBad.addView(reactionImageViewBadService);

                llBadServiceTextImage.addView(relativeLayoutForBad);


            }

            // Wrapper for one star. It is the view that gets the click listener, so its position
            // in horizontalContainer identifies the answer.
            LinearLayout ratingLinearLayout  = new LinearLayout(context);
            ratingLinearLayout.setOrientation(LinearLayout.VERTICAL);
            ratingLinearLayout.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            horizontalContainer.addView(ratingLinearLayout);



            // HAGO UN IMAGE...
            RelativeLayout relativeLayout = new RelativeLayout(context);
            LayoutParams layoutParamsRelactionImage = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            layoutParamsRelactionImage.setMarginEnd(50);
            relativeLayout.setLayoutParams(layoutParamsRelactionImage);
            ratingLinearLayout.addView(relativeLayout);

            ImageView reactionImageView = new ImageView(context);

            String answer = feedbackQuestion.answers[i].text;
            // Example: "Very Good" becomes "very_good" and "Percent" becomes "percent". Only text
            // that turns into exactly "percent" takes the two percent branches below.
            String imageName = answer.replaceAll(" ", "_");
            imageName = imageName.toLowerCase();


            // Every star starts unlit, whatever the answer text.
            reactionImageView.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_star_off));
            reactionImageView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            relativeLayout.addView(reactionImageView);

            // For a percent answer, a centred text view is laid over the star inside the same
            // RelativeLayout.
            if (imageName.equals("percent")) {
                TextView percentTextView = new TextView(context);
                percentTextView.setTextSize(13);
                percentTextView.setTextColor(Color.parseColor("#ffffff"));
                percentTextView.setPadding(4, 8, 4, 8);
                percentTextView.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);


                RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                rp.addRule(RelativeLayout.CENTER_IN_PARENT, -1);
                percentTextView.setLayoutParams(rp);
                relativeLayout.addView(percentTextView);


            }

            ratingLinearLayout.setOnClickListener(new OnClickListener(){

                @Override
                public void onClick(View v) {

                    // The row position minus one is the answer index, because the bad face is
                    // child 0. Example: with five answers, the third star is child 3, so
                    // answers[2].id is chosen and stars 1 to 3 are lit.
                    int intPositionButtonClicked = horizontalContainer.indexOfChild(v);

                    //setting value
                    SaveFormItem saveFormItem = new SaveFormItem(
                            feedbackQuestion.id, feedbackQuestion.answers[intPositionButtonClicked -1 ].id);
                    // FeedbackFormActivity.saveForm reads this field, while the back path uses the
                    // shared list instead.
                    selectedValue = feedbackQuestion.answers[intPositionButtonClicked -1 ].id;

                    ImageView ivToCast = new ImageView(context);
                    LinearLayout linearLayoutStar = (LinearLayout)horizontalContainer.getChildAt(0);
                    RelativeLayout relativeLayoutStar =  (RelativeLayout)linearLayoutStar.getChildAt(0);
                    ivToCast = (ImageView)relativeLayoutStar.getChildAt(0);
                    Drawable drawable = ivToCast.getDrawable();



                    Drawable drawableNormal = ContextCompat.getDrawable(context, R.drawable.ic_star_on);
                    boolIsSelected = !boolIsSelected;

                    // reset every star, then light up the ones up to the clicked position
                    for(int i = 1; i <= feedbackQuestion.answers.length; i++) {

                        // The reset covers the stars, children 1 to the number of answers; the
                        // faces on either side stay as they are.
                        LinearLayout linearLayoutStarI = (LinearLayout)horizontalContainer.getChildAt(i);
                        RelativeLayout relativeLayoutStarI =  (RelativeLayout)linearLayoutStarI.getChildAt(0);
                        ImageView ivToCastStar = (ImageView)relativeLayoutStarI.getChildAt(0);
                        ivToCastStar.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_star_off));
                    }
                    // Lights children 1 up to the clicked position. After the reset above,
                    // clicking a lower star after a higher one leaves the stars beyond it unlit.
                    for(int i = 1; i <= intPositionButtonClicked; i++) {
                        LinearLayout linearLayoutStarI = (LinearLayout)horizontalContainer.getChildAt(i);
                        RelativeLayout relativeLayoutStarI =  (RelativeLayout)linearLayoutStarI.getChildAt(0);
                        ImageView ivToCastStar = (ImageView)relativeLayoutStarI.getChildAt(0);
                        ivToCastStar.setImageDrawable(drawableNormal);
                    }

                    // Records the answer in the activity's list, which may trigger the send.
                    validateForAdd(saveFormItem,context);
                }

            });


            final TextView ratingTextView = new TextView(context);
            ratingTextView.setTextSize(12);
            ratingTextView.setTextColor(Color.parseColor("#ffffff"));
            ratingTextView.setPadding(4, 8, 4, 8);
            ratingTextView.setTextAlignment(TextView.TEXT_ALIGNMENT_CENTER);



            if (imageName.equals("percent")) {

                ratingTextView.setVisibility(View.GONE);

            }


            // Runs after the last star is added, so this face becomes child n+1. With a single
            // answer, both faces surround that one star.
            if (i + 1 == feedbackQuestion.answers.length)
            {
                LinearLayout llGoodServiceTextImage = new LinearLayout(context);
                llGoodServiceTextImage.setOrientation(LinearLayout.VERTICAL);
                LayoutParams layoutParamsGoodServiceTextImage = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                llGoodServiceTextImage.setLayoutParams(layoutParamsGoodServiceTextImage);
                horizontalContainer.addView(llGoodServiceTextImage);

                RelativeLayout relativeLayoutForGood = new RelativeLayout(context);
                relativeLayoutForGood.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

                ImageView reactionImageViewGoodService = new ImageView(context);
                reactionImageViewGoodService.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_good_face));
                LayoutParams layoutParamsReactionImageViewGoodService = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                layoutParamsRelactionImage.setMarginEnd(50);

                relativeLayoutForGood.setLayoutParams(layoutParamsReactionImageViewGoodService);
                relativeLayoutForGood.addView(reactionImageViewGoodService);

                llGoodServiceTextImage.addView(relativeLayoutForGood);
            }

        }
    }

    /**
     * Posts the activity's whole itemsToSaveInVIew list with its access key and survey type.
     * thisRef serves only as the source context of the MainActivity intent.
     */
    private void saveForm(final Context thisRef, final FeedbackFormActivity mActivity) {
        mActivity.showDummyProcessing();
        Log.d("AppointmentsFragment", "About to call getFutureAppointments ");




        EuropielFormApi.getInstance().saveFeedbackForm(mActivity.accessKey, feedbackFormActivity.itemsToSaveInVIew, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

                e.printStackTrace();

                // OkHttp calls back on a background thread, so hiding the loader is posted to the
                // UI thread.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        mActivity.hideDummyProcessing();
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {

                try {
                    // The body is read here on OkHttp's thread, before anything moves to the UI
                    // thread.
                    String jsonData = response.body().string();
                    Log.d("RequiredFormActivity in Saveform Method", "Response:" + jsonData);
                    JSONObject Jobject = new JSONObject(jsonData);
                    // If the body is not JSON or lacks FollowUpUrl (as an error status's body
                    // does), the exception is caught before runOnUiThread: no navigation happens,
                    // the loader is hidden and the user is told, so a tap can send again.
                    final String strFollowUpUrl = Jobject.getString("FollowUpUrl");

                    // Reached only when FollowUpUrl was found; MainActivity receives it together
                    // with the access key.
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mActivity.hideDummyProcessing();
                            Intent mIntent = new Intent(thisRef, MainActivity.class);
                            mIntent.putExtra("FollowUpUrl", strFollowUpUrl);
                            mIntent.putExtra("accessKey",mActivity.accessKey);
                            mActivity.startActivity(mIntent);
                        }
                    });

                } catch (Exception e) {

                    // Also reached when the body cannot be read, so every error after a reply ends
                    // with the loader hidden and an alert shown.
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mActivity.hideDummyProcessing();
                            Utils.displayCustomAlert("Atención", "Ocurrió un error al conectarse con el servidor. Asegúrese de tener conexión a Internet.", mActivity);
                        }
                    });
                }


            }
        },mActivity.strFilterType);
    }

    /**
     * Keeps at most one entry per question id in the activity's list: a matching id has its value
     * replaced, otherwise the item is appended.
     */
    private void validateForAdd(SaveFormItem saveFormItem,Context context) {
        boolean boolExist = false;
        SaveFormItem saveFormItemExisting = null;
        for (SaveFormItem saveFormItemSaved: this.feedbackFormActivity.itemsToSaveInVIew
        ) {
            // compareTo returns 0 exactly when the two id strings are equal. If several entries
            // matched, the last one would be updated.
            if (saveFormItemSaved.get_Id().compareTo(saveFormItem.get_Id()) == 0 )
            {
                boolExist = true;
                saveFormItemExisting = saveFormItemSaved;
            }
        }

        if (boolExist)
        {
            // saveFormItemExisting is non-null here, because boolExist is set only alongside it.
            saveFormItemExisting.set_Value(saveFormItem.get_Value());
        }
        else
        {
            feedbackFormActivity.itemsToSaveInVIew.add(saveFormItem);
        }




        // every question answered: send the survey
        if (feedbackFormActivity.itemsToSaveInVIew.size() == feedbackFormActivity.inputItemsArray.length)
        {
            // The count stays at the question total once reached, so each later star click sends
            // the whole list again. Example: with three questions, the third distinct answer makes
            // the size 3 and sends; re-rating the first question keeps the size at 3 and sends
            // again.
            saveForm(context,feedbackFormActivity);
        }


    }


}
