/*
 * Builds a dialog from the close-icon layout, puts the caller's view inside its container, and
 * returns it unshown, so the caller must call show(). Back presses and outside taps cannot dismiss
 * it. The close icon empties both caller-owned lists before dismissing, so any selection gathered
 * through the embedded view is lost.
 */
package com.bridavel.europiel.custom_views;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridavel.europiel.R;
import com.bridavel.europiel.models.Customer;

import java.util.ArrayList;

public class CustomAlerts {

  public static AlertDialog customDialogChexBox(final Context context, String title, String message,
      View view, final ArrayList<CheckBox> customerCheckboxes, final ArrayList<Customer> customers) {
    AlertDialog alertDialog;

    final View dialogView = LayoutInflater.from(context).inflate(R.layout.custom_dialog_with_close_icon, null);

    TextView tvTitle = dialogView.findViewById(R.id.tv_title);
    TextView tvMessage = dialogView.findViewById(R.id.tv_message);
    ImageButton btn_close = dialogView.findViewById(R.id.ib_close_dialog);
    LinearLayout lly_container_more = dialogView.findViewById(R.id.ll_cointainer);

    // The view must not already have a parent, or addView throws IllegalStateException.
    lly_container_more.addView(view);

    // title must be non-null; an empty string falls back to the fixed heading.
    if (!title.isEmpty()) {
      tvTitle.setText(title);
    }else{
      tvTitle.setText("Atención");
    }
    tvMessage.setText(message);

    alertDialog = new AlertDialog.Builder(context)
        .setView(dialogView)
        .create();
    alertDialog.setCancelable(false);

    btn_close.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        customerCheckboxes.clear();
        customers.clear();
        alertDialog.dismiss();
      }
    });



    return alertDialog;
  }
}
