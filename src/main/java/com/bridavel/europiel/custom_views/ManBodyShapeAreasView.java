/*
 * Shows a body figure built from one ImageView per treatment area and lets callers colour single
 * areas by their Spanish names. The AttributeSet constructor inflates the figure and tints 28 of
 * the 30 area images transparent, so they start hidden. reservedArea then replaces the tint of the
 * one matching image. The whole-body and models images are left untinted and no area name reaches
 * them, so they stay as drawn. The other constructors skip inflation, so calling reservedArea on
 * such an instance hits null fields.
 */
package com.bridavel.europiel.custom_views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bridavel.europiel.R;

public class ManBodyShapeAreasView extends ConstraintLayout {

  private ManBodyShapeAreasView manBodyShapeAreasView = this;
  /**
   * Each field holds one area image of the figure; all are assigned only in the AttributeSet
   * constructor.
   */
  private ImageView ivAllBody;
  private ImageView ivModels;
  private ImageView ivFeet;
  private ImageView ivLegsComplete;
  private ImageView ivNipples;
  private ImageView ivSideBurns;
  private ImageView ivEars;
  private ImageView ivHalfArms;
  private ImageView ivHalfAb;
  private ImageView ivHalfFace;
  private ImageView ivHands;
  private ImageView ivInterglutealLine;
  private ImageView ivButtocks;
  private ImageView ivShoulders;
  private ImageView ivBack;
  private ImageView ivNeck;
  private ImageView ivNape;
  private ImageView ivFace;
  private ImageView ivHalfBack;
  private ImageView ivHalfLegs;
  private ImageView ivArmsComplete;
  private ImageView ivDown;
  private ImageView ivBeard;
  private ImageView ivUnderArm;
  private ImageView ivAbs;
  private ImageView ivCoxis;
  private ImageView ivBikini;
  private ImageView ivChest;
  private ImageView ivNose;
  private ImageView ivLinearAbs;

  /**
   * Leaves every image field null; only the AttributeSet constructor, used by XML inflation,
   * prepares the figure.
   */
  public ManBodyShapeAreasView(Context context) {
    super(context);
  }

  public ManBodyShapeAreasView(Context context, AttributeSet attributeSet) {
    super(context, attributeSet);

    // inflate attaches the layout to this view and returns this, so every lookup below searches
    // the figure just added. A missing id would leave that field null and make its tint call
    // throw.
    View view = inflate(context, R.layout.man_shape_areas_view, this);

    ivAllBody = view.findViewById(R.id.iv_all_body);
    ivModels = view.findViewById(R.id.iv_models);
    ivFeet = view.findViewById(R.id.iv_feet);
    ivLegsComplete = view.findViewById(R.id.iv_legs_complete);
    ivNipples = view.findViewById(R.id.iv_nipples);
    ivSideBurns = view.findViewById(R.id.iv_sideburns);
    ivEars = view.findViewById(R.id.iv_ears);
    ivHalfArms = view.findViewById(R.id.iv_half_arm);
    ivHalfAb = view.findViewById(R.id.iv_half_ab);
    ivHalfFace = view.findViewById(R.id.iv_half_face);
    ivHands = view.findViewById(R.id.iv_hands);
    ivInterglutealLine = view.findViewById(R.id.iv_intergluteal_line);
    ivButtocks = view.findViewById(R.id.iv_buttocks);
    ivShoulders = view.findViewById(R.id.iv_shoulders);
    ivBack = view.findViewById(R.id.iv_back);
    ivNeck = view.findViewById(R.id.iv_neck);
    ivNape = view.findViewById(R.id.iv_nape);
    ivFace = view.findViewById(R.id.iv_face);
    ivHalfBack = view.findViewById(R.id.iv_half_back);
    ivHalfLegs = view.findViewById(R.id.id_half_legs);
    ivArmsComplete = view.findViewById(R.id.iv_arms);
    ivDown = view.findViewById(R.id.iv_down);
    ivBeard = view.findViewById(R.id.iv_beard);
    ivUnderArm = view.findViewById(R.id.iv_underarm);
    ivAbs = view.findViewById(R.id.iv_abs);
    ivCoxis = view.findViewById(R.id.iv_coxis);
    ivBikini = view.findViewById(R.id.iv_bikini);
    ivChest = view.findViewById(R.id.iv_chest);
    ivNose = view.findViewById(R.id.iv_nose);
    ivLinearAbs = view.findViewById(R.id.iv_linear_abd);

    // Under ImageView's default SRC_IN tint mode, a transparent tint hides the image, so each area
    // starts hidden. This is the baseline that reservedArea paints over. Context.getColorStateList
    // needs API level 23 or higher.
    ivFeet.setImageTintList(context.getColorStateList(android.R.color.transparent));
    ivLegsComplete.setImageTintList(context.getColorStateList(android.R.color.transparent));
    ivNipples.setImageTintList(context.getColorStateList(android.R.color.transparent));
    ivChest.setImageTintList(context.getColorStateList(android.R.color.transparent));
    ivSideBurns.setImageTintList(context.getColorStateList(android.R.color.transparent));
    ivEars.setImageTintList(context.getColorStateList(android.R.color.transparent));
    ivHalfArms.setImageTintList(context.getColorStateList(android.R.color.transparent));
    ivHalfAb.setImageTintList(context.getColorStateList(android.R.color.transparent));
    ivHalfFace.setImageTintList(context.getColorStateList(android.R.color.transparent));
    ivInterglutealLine.setImageTintList(context.getColorStateList(android.R.color.transparent));
    ivButtocks.setImageTintList(context.getColorStateList(android.R.color.transparent));
    ivShoulders.setImageTintList(context.getColorStateList(android.R.color.transparent));
    ivBack.setImageTintList(context.getColorStateList(android.R.color.transparent));
    ivNeck.setImageTintList(context.getColorStateList(android.R.color.transparent));
    ivNape.setImageTintList(context.getColorStateList(android.R.color.transparent));
    ivFace.setImageTintList(context.getColorStateList(android.R.color.transparent));
    ivHalfBack.setImageTintList(context.getColorStateList(android.R.color.transparent));
    ivArmsComplete.setImageTintList(context.getColorStateList(android.R.color.transparent));
    ivDown.setImageTintList(context.getColorStateList(android.R.color.transparent));
    ivUnderArm.setImageTintList(context.getColorStateList(android.R.color.transparent));
    ivAbs.setImageTintList(context.getColorStateList(android.R.color.transparent));
    ivBeard.setImageTintList(context.getColorStateList(android.R.color.transparent));
    ivCoxis.setImageTintList(context.getColorStateList(android.R.color.transparent));
    ivHalfLegs.setImageTintList(context.getColorStateList(android.R.color.transparent));
    ivBikini.setImageTintList(context.getColorStateList(android.R.color.transparent));
    ivLinearAbs.setImageTintList(context.getColorStateList(android.R.color.transparent));
    ivHands.setImageTintList(context.getColorStateList(android.R.color.transparent));
    ivNose.setImageTintList(context.getColorStateList(android.R.color.transparent));
  }

  public ManBodyShapeAreasView(Context context, AttributeSet attributeSet, int defStyleAttr) {
    super(context, attributeSet, defStyleAttr);
  }

  /**
   * Matches areaName exactly, so case, accents and spaces must agree with the labels below:
   * "Pecho" or "pecho " matches nothing. An unknown name is ignored without error, and a null name
   * throws NullPointerException from the String switch. Only the one matched image changes;
   * earlier reservations stay coloured, so clearing an area needs a transparent ColorStateList.
   * Example: reservedArea("abdomen", ColorStateList.valueOf(Color.RED)) tints ivAbs red and leaves
   * the other images as they are.
   */
  public void reservedArea(String areaName, ColorStateList color) {
    switch (areaName) {
      case "cara completa": {
        ivFace.setImageTintList(color);
        break;
      }
      case "media cara": {
        ivHalfFace.setImageTintList(color);
        break;
      }
      case "nuca": {
        ivNape.setImageTintList(color);
        break;
      }
      case "cuello frontal": {
        ivNeck.setImageTintList(color);
        break;
      }
      case "hombro": {
        ivShoulders.setImageTintList(color);
        break;
      }
      // "brazo completo" and "medio brazo" are separate images, so tinting one leaves the other
      // hidden.
      case "brazo completo": {
        ivArmsComplete.setImageTintList(color);
        break;
      }
      case "medio brazo": {
        ivHalfArms.setImageTintList(color);
        break;
      }
      case "manos": {
        ivHands.setImageTintList(color);
        break;
      }
      case "pecho": {
        ivChest.setImageTintList(color);
        break;
      }
      // The label carries an accent; "pezon" without it is ignored.
      case "pezón": {
        ivNipples.setImageTintList(color);
        break;
      }
      case "abdomen": {
        ivAbs.setImageTintList(color);
        break;
      }
      // The accented "línea" here differs from the intergluteal label below, which is spelled
      // "linea" without the accent.
      case "línea abdomen": {
        ivLinearAbs.setImageTintList(color);
        break;
      }
      case "medio abdomen": {
        ivHalfAb.setImageTintList(color);
        break;
      }
      case "espalda": {
        ivBack.setImageTintList(color);
        break;
      }
      case "media espalda": {
        ivHalfBack.setImageTintList(color);
        break;
      }
      case "axila": {
        ivUnderArm.setImageTintList(color);
        break;
      }
      case "coxis": {
        ivCoxis.setImageTintList(color);
        break;
      }
      // Three spellings, with and without the accent and in singular and plural, all tint the same
      // buttocks image.
      case "gluteo":
      case "glúteos":
      case "glúteo": {
        ivButtocks.setImageTintList(color);
        break;
      }
      // Unaccented spelling; "línea intergluteo" matches nothing.
      case "linea intergluteo": {
        ivInterglutealLine.setImageTintList(color);
        break;
      }
      // The whole leg and the half leg are separate images, each reached only by its own label.
      case "pierna completa": {
        ivLegsComplete.setImageTintList(color);
        break;
      }
      case "media pierna": {
        ivHalfLegs.setImageTintList(color);
        break;
      }
      // The feet label is plural "pies"; singular "pie" is not matched.
      case "pies": {
        ivFeet.setImageTintList(color);
        break;
      }
      case "barba": {
        ivBeard.setImageTintList(color);
        break;
      }
      // The label "bozo" drives the ivDown image.
      case "bozo": {
        ivDown.setImageTintList(color);
        break;
      }
      case "patilla": {
        ivSideBurns.setImageTintList(color);
        break;
      }
      case "orejas": {
        ivEars.setImageTintList(color);
        break;
      }
      case "nariz": {
        ivNose.setImageTintList(color);
        break;
      }
      // This is the last case. The switch has no default branch, so unlisted names are skipped
      // without error.
      case "bikini": {
        ivBikini.setImageTintList(color);
        break;
      }
    }
  }
}
