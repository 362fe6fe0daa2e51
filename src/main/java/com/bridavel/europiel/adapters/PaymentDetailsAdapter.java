/*
 * Lists payments as rows from adapter_payment_details with four labels: day, amount, description
 * and charge type. All four get MainActivity's Roboto typeface and the same text color. Rows
 * alternate between two background colors by position. getView casts the adapter's context to
 * MainActivity, so that must be the context passed in.
 */
package com.bridavel.europiel.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridavel.europiel.R;
import com.bridavel.europiel.activities.MainActivity;
import com.bridavel.europiel.models.EuropielPayment;

import java.util.List;

public class PaymentDetailsAdapter extends ArrayAdapter<EuropielPayment> {
    private MainActivity mActivity;
    private final Context context;
    private final List<EuropielPayment> items;
    private View lastViewClicked = null;

    public PaymentDetailsAdapter(Context context, List<EuropielPayment> items) {
        super(context, R.layout.adapter_payment_details, items);
        this.context = context;
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        mActivity = (MainActivity) getContext();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Read before inflating; a position past the list's end throws IndexOutOfBoundsException
        // here.
        EuropielPayment payment = items.get(position);
        View rowView;


        rowView = inflater.inflate(R.layout.adapter_payment_details, parent, false);
        TextView labelView = rowView.findViewById(R.id.label_date);
        // dateDay is shown as stored, with no date formatting.
        labelView.setText(payment.dateDay);
        labelView.setTypeface(mActivity.tfRoboto);
        labelView.setTextColor(0xFF0F2B80);

        labelView = rowView.findViewById(R.id.label_amount);
        // Two decimals after a dollar sign with no grouping: 1234.5 becomes "$1234.50".
        // String.format uses the default locale, so where the decimal separator is a comma it
        // shows "$1234,50".
        labelView.setText(String.format("$%.2f", payment.amount));
        labelView.setTypeface(mActivity.tfRoboto);
        labelView.setTextColor(0xFF0F2B80);

        labelView = rowView.findViewById(R.id.label_pack);
        labelView.setText(payment.description);
        labelView.setTypeface(mActivity.tfRoboto);
        labelView.setTextColor(0xFF0F2B80);

        labelView = rowView.findViewById(R.id.label_collector);
        labelView.setText(payment.chargeType);
        labelView.setTypeface(mActivity.tfRoboto);
        labelView.setTextColor(0xFF0F2B80);


        // The row's container takes the stripe color, so all four labels share the row's
        // background.
        LinearLayout gPayment = rowView.findViewById(R.id.grpPaymentDetails);
        // Odd positions get the first color and even ones the second: position 0 gets 0xFFEBEFF4
        // and position 1 gets 0xFFACBEE9.
        if (position % 2 == 1) {

            gPayment.setBackgroundColor(0xFFACBEE9);
        } else {

            gPayment.setBackgroundColor(0xFFEBEFF4);
        }
        return rowView;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public EuropielPayment getItem(int position) {
        return items.get(position);
    }

}
