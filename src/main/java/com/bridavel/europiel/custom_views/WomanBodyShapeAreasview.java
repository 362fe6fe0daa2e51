/*
 * Shows a body figure in which each treatable area is its own ImageView from one layout, and
 * colors an area by changing that image's tint. The two-argument constructor is the one used when
 * the view is inflated from XML. It binds the image views and gives most of them a transparent
 * tint, so those areas start with no visible color. Callers then pass reservedArea an area name
 * and a ColorStateList to paint that one area. The names are matched exactly against fixed
 * lowercase Spanish strings, and some areas accept several spellings.
 */
package com.bridavel.europiel.custom_views;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bridavel.europiel.R;

public class WomanBodyShapeAreasview extends ConstraintLayout {

    /**
     * Image views for the body areas. Those bound in the two-argument constructor are re-tinted
     * only through reservedArea. ivAllBody and ivModels are bound but are never tinted in the
     * constructor or in reservedArea.
     */
    private ImageView ivFeet, ivAllBody, ivLegsComplete, ivNipples, ivSideBurns, ivEars, ivHalfArms, ivHalfAb, ivHalfBack, ivChest,
            ivModels, ivHalfLegs, ivHalfFace, ivInterglutealLine, ivButtocks, ivShoulders, ivBack, ivNeck, ivNape, ivFace, ivArmsComplete,
            ivDown, ivUnderArm, ivAbs, ivCoxis, ivNose , ivBeard, ivBikini, ivLinearAbs, ivHands;
    private WomanBodyShapeAreasview womanBodyShapeAreasview = this;

    /**
     * Only calls super: it inflates no layout and binds no image view. The tinting in reservedArea
     * therefore works only on instances built through the two-argument constructor.
     */
    public WomanBodyShapeAreasview(Context context) {
        super(context);
    }

    public WomanBodyShapeAreasview(Context context, AttributeSet attrs) {
        super(context, attrs);
        // With this as the root, the layout's children are attached to this ConstraintLayout and
        // the returned v is this view itself. The lookups below search those inflated children.
        View v = inflate(context, R.layout.woman_shape_areas_view, this);
        ivAllBody = v.findViewById(R.id.iv_all_body);
        ivModels = v.findViewById(R.id.iv_models);
        ivFeet = v.findViewById(R.id.iv_feet);
        ivLegsComplete = v.findViewById(R.id.iv_legs_complete);
        ivNipples = v.findViewById(R.id.iv_nipples);
        ivSideBurns = v.findViewById(R.id.iv_sideburns);
        ivEars = v.findViewById(R.id.iv_ears);
        ivHalfArms = v.findViewById(R.id.iv_half_arm);
        ivHalfAb = v.findViewById(R.id.iv_half_ab);
        ivHalfBack = v.findViewById(R.id.iv_half_back);
        ivChest = v.findViewById(R.id.iv_chest);
        ivHalfLegs = v.findViewById(R.id.id_half_legs);
        ivHalfFace = v.findViewById(R.id.iv_half_face);
        ivInterglutealLine = v.findViewById(R.id.iv_intergluteal_line);
        ivButtocks = v.findViewById(R.id.iv_buttocks);
        ivShoulders = v.findViewById(R.id.iv_shoulders);
        ivBack = v.findViewById(R.id.iv_back);
        ivNeck = v.findViewById(R.id.iv_neck);
        ivNape = v.findViewById(R.id.iv_nape);
        ivFace = v.findViewById(R.id.iv_face);
        ivArmsComplete = v.findViewById(R.id.iv_arms);
        ivDown = v.findViewById(R.id.iv_down);
        ivUnderArm = v.findViewById(R.id.iv_underarm);
        ivAbs = v.findViewById(R.id.iv_abs);
        ivCoxis = v.findViewById(R.id.iv_coxis);
        ivNose = v.findViewById(R.id.iv_nose);
        ivBikini = v.findViewById(R.id.iv_bikini);
        ivLinearAbs = v.findViewById(R.id.iv_linear_abd);
        ivHands = v.findViewById(R.id.iv_hands);
        // The transparent color list hides each area's color until reservedArea gives it another
        // tint. Context.getColorStateList(int) needs API level 23 or higher.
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
        ivCoxis.setImageTintList(context.getColorStateList(android.R.color.transparent));
        ivNose.setImageTintList(context.getColorStateList(android.R.color.transparent));
        ivHalfLegs.setImageTintList(context.getColorStateList(android.R.color.transparent));
        ivBikini.setImageTintList(context.getColorStateList(android.R.color.transparent));
        ivLinearAbs.setImageTintList(context.getColorStateList(android.R.color.transparent));
        ivHands.setImageTintList(context.getColorStateList(android.R.color.transparent));
    }

    /**
     * Like the one-argument constructor, this one only calls super and binds no image view.
     */
    public WomanBodyShapeAreasview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Picks one image view by the exact, case-sensitive area string and replaces its tint with
     * color. An unknown string matches no case and changes nothing. A null area makes the String
     * switch throw NullPointerException. Passing the transparent list used in the constructor
     * hides the area again, and a null color removes the tint so the image shows its own colors.
     * Calls are independent, so painting several areas takes one call per area.
     */
    public void reservedArea(String area, ColorStateList color) {
        switch (area) {
            case "nariz":
                ivNose.setImageTintList(color);
                break;
            case "hombro":
                ivShoulders.setImageTintList(color);
                break;
            case "espalda":
                ivBack.setImageTintList(color);
                break;
            case "cuello frontal":
                ivNeck.setImageTintList(color);
                break;
            case "coxis":
                ivCoxis.setImageTintList(color);
                break;
            case "manos":
                ivHands.setImageTintList(color);
                break;
            case "medio abdomen":
                ivHalfAb.setImageTintList(color);
                break;
            case "nuca":
                ivNape.setImageTintList(color);
                break;
            case "axila":
                ivUnderArm.setImageTintList(color);
                break;
            case "media espalda":
                ivHalfBack.setImageTintList(color);
                break;
            case "abdomen":
                ivAbs.setImageTintList(color);
                break;
            case "brazo completo":
                ivArmsComplete.setImageTintList(color);
                break;
            case "bikini":
                ivBikini.setImageTintList(color);
                break;
            // Both spellings, without and with the accent, tint the same buttocks image. For
            // example, "gluteos" and "glúteos" give the same result, while "Glúteos" with a
            // capital letter matches nothing.
            case "gluteos":
            case "glúteos":
                ivButtocks.setImageTintList(color);
                break;
            case "pies":
                ivFeet.setImageTintList(color);
                break;
            case "cara completa":
                ivFace.setImageTintList(color);
                break;
            case "orejas":
                ivEars.setImageTintList(color);
                break;
            // Four spellings, differing in accents and in the ending, all map to
            // ivInterglutealLine, so callers can send any of them.
            case "linea interglutea":
            case "linea intergluteo":
            case "línea intergluteo":
            case "línea interglútea":
                ivInterglutealLine.setImageTintList(color);
                break;
            // The unaccented and accented forms both tint ivLinearAbs.
            case "linea abdomen":
            case "línea abdomen":
                ivLinearAbs.setImageTintList(color);
                break;
            case "media pierna":
                ivHalfLegs.setImageTintList(color);
                break;
            case "pierna completa":
                ivLegsComplete.setImageTintList(color);
                break;
            case "patilla":
                ivSideBurns.setImageTintList(color);
                break;
            case "media cara":
                ivHalfFace.setImageTintList(color);
                break;
            case "medio brazo":
                ivHalfArms.setImageTintList(color);
                break;
            case "pezón":
                ivNipples.setImageTintList(color);
                break;
            case "bozo":
                ivDown.setImageTintList(color);
                break;
            case "pecho":
                ivChest.setImageTintList(color);
                break;
        }
    }
}
