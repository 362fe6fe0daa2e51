/*
 * Compound layout that inflates a two-by-two grid of cells and keeps references to them, so
 * callers can set each cell's text, image and background, or take a cell's LinearLayout to attach
 * listeners. Each cell is a LinearLayout with a TextView and an ImageView. Only the constructor
 * taking an AttributeSet builds the children; that is the one XML inflation uses. A view made with
 * either other constructor keeps null fields, and every setter here would then throw
 * NullPointerException.
 */
package com.bridavel.europiel.custom_views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bridavel.europiel.R;

public class CustomViewGrid extends ConstraintLayout {

  private CustomViewGrid customViewGrid = this;

  private LinearLayout ll_top_start;
  private LinearLayout ll_top_end;
  private LinearLayout ll_bottom_start;
  private LinearLayout ll_bottom_end;

  private TextView tvTopStart;
  private TextView tvTopEnd;
  private TextView tvBottomStart;
  private TextView tvBottomEnd;

  private ImageView ivTopStart;
  private ImageView ivTopEnd;
  private ImageView ivBottomStart;
  private ImageView ivBottomEnd;

  public CustomViewGrid(Context context) {
    super(context);
  }

  public CustomViewGrid(Context context, AttributeSet attributeSet) {
    super(context, attributeSet);

    // With a non-null root, inflate attaches the layout to this view and returns that root, so the
    // lookups below search the grid just added.
    View view = inflate(context, R.layout.grid_buttons, this);
    ll_top_start = view.findViewById(R.id.grid_ll_top_start);
    ll_top_end = view.findViewById(R.id.grid_ll_top_end);
    ll_bottom_start = view.findViewById(R.id.grid_ll_bottom_start);
    ll_bottom_end = view.findViewById(R.id.grid_ll_bottom_end);

    tvTopStart = view.findViewById(R.id.tv_top_start);
    tvTopEnd = view.findViewById(R.id.tv_top_end);
    tvBottomStart = view.findViewById(R.id.tv_bottom_start);
    tvBottomEnd = view.findViewById(R.id.tv_bottom_end);

    ivTopStart = view.findViewById(R.id.iv_top_start);
    ivTopEnd = view.findViewById(R.id.iv_top_end);
    ivBottomStart = view.findViewById(R.id.iv_bottom_start);
    ivBottomEnd = view.findViewById(R.id.iv_bottom_end);

    TypedArray styledAttributes = context.obtainStyledAttributes(attributeSet, R.styleable.ButtonsGrid);
    styledAttributes.recycle();
  }

  public CustomViewGrid(Context context, AttributeSet attributeSet, int defStyleAttr) {
    super(context, attributeSet, defStyleAttr);

  }

  /**
   * Accessor without the get prefix; getTvEndBottom returns the same view through it.
   */
  public TextView tvBottomEnd() {
    return tvBottomEnd;
  }

  public LinearLayout getLinearLayoutTopStart() {
    return ll_top_start;
  }

  public LinearLayout getLinearLayoutTopEnd() {
    return ll_top_end;
  }

  public LinearLayout getLinearLayoutBottomStart() {
    return ll_bottom_start;
  }

  public LinearLayout getLinearLayoutBottomEnd() {
    return ll_bottom_end;
  }

  public TextView getTvTopStart() {
    return tvTopStart;
  }

  public ImageView getIvTopStart() {
    return ivTopStart;
  }

  /**
   * Passing null clears the image in that cell; the same holds for the other three drawable
   * setters.
   */
  public void setDrawableTopStartButton(Drawable imageDrawable)
  {
    ivTopStart.setImageDrawable(imageDrawable);
  }

  public TextView getTvEndBottom() {
    return tvBottomEnd();
  }

  public void setDrawableTopEndButton(Drawable imageDrawable)
  {
    ivTopEnd.setImageDrawable(imageDrawable);
  }

  public void setDrawableBottomStartButton(Drawable imageDrawable)
  {
    ivBottomStart.setImageDrawable(imageDrawable);
  }

  public void setDrawableBottomEndButton(Drawable imageDrawable)
  {
    ivBottomEnd.setImageDrawable(imageDrawable);
  }



  /**
   * color is a color resource id such as R.color.something, not an ARGB value. It is resolved
   * through the view's resources, which throw Resources.NotFoundException for an id that is not a
   * color resource. The same applies to the other three background setters.
   */
  public void setTopStartBackGroundColor(int color) {
    ll_top_start.setBackgroundColor(getResources().getColor(color));
  }

  public void setTopEndBackGroundColor(int color) {
    ll_top_end.setBackgroundColor(getResources().getColor(color));
  }

  public void setBottomStartBackGroundColor(int color) {
    ll_bottom_start.setBackgroundColor(getResources().getColor(color));
  }

  public void setBottomEndBackGroundColor(int color) {
    ll_bottom_end.setBackgroundColor(getResources().getColor(color));
  }

  /**
   * Text setters change only the label; the cell's image and background stay as they were.
   */
  public void setTopStartViewText(String text) {
    tvTopStart.setText(text);
  }

  public void setTopEndViewText(String text) {
    tvTopEnd.setText(text);
  }

  public void setBottomStartViewText(String text) {
    tvBottomStart.setText(text);
  }

  public void setBottomEndViewText(String text) {
    tvBottomEnd.setText(text);
  }

}
