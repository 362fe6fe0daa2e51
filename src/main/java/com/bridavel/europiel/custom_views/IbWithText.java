/*
 * Compound LinearLayout pairing an ImageButton with a TextView, with setters for the button image,
 * the button's background colour and the label. Only the AttributeSet constructor inflates the
 * children, so after the other constructors the setters have null targets.
 */
package com.bridavel.europiel.custom_views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.core.content.ContextCompat;

import com.bridavel.europiel.R;

public class IbWithText extends LinearLayout {

  private IbWithText ibWithText = this;

  private ImageButton imageButton;
  private TextView textView;

  public IbWithText(Context context) {
    super(context);
  }

  public IbWithText(Context context, AttributeSet attributeSet) {
    super(context, attributeSet);
    View view = inflate(context, R.layout.imagebutton_with_text, this);

    imageButton = view.findViewById(R.id.image_button);
    textView = view.findViewById(R.id.textview);

    TypedArray typedArray = context.obtainStyledAttributes(attributeSet, R.styleable.IbWithText);
    typedArray.recycle();
  }

  public IbWithText(Context context, AttributeSet attributeSet, int defStyleAttr) {
    super(context, attributeSet, defStyleAttr);
  }

  public IbWithText(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
    super(context, attributeSet, defStyleAttr, defStyleRes);
  }

  public void setDrawableInImageButton(Drawable drawable) {
    imageButton.setImageDrawable(drawable);
  }

  /**
   * Each call also resets the label colour to the app's primary colour. That colour is resolved
   * through the given context rather than the view's own.
   */
  public void setText(String text, Context context) {
    textView.setText(text);
    textView.setTextColor(ContextCompat.getColor(context, R.color.new_colorPrimary));
  }

  /**
   * Takes a colour resource id, not an ARGB int; ContextCompat resolves it against the view's
   * context.
   */
  public void setColor(@ColorRes int color) {
    imageButton.setBackgroundColor(ContextCompat.getColor(getContext(), color));
  }

  /**
   * Returns this view itself, for example to add it to a parent.
   */
  public View getView() {
    return ibWithText;
  }
}
