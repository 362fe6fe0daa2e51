/*
 * Shows one payment method name with a checked or unchecked icon, chosen from the model's
 * selection flag. A row click reports the model to the listener given through setListener and then
 * marks that model selected. The listener must be set before the first click, since the click
 * handler calls it directly.
 */
package com.bridavel.europiel.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bridavel.europiel.R;
import com.bridavel.europiel.adapters.PaymentMethodsAdapter;
import com.bridavel.europiel.models.PaymentMethodModel;

public class PaymentMethodViewholder extends RecyclerView.ViewHolder{

    TextView methodPayment;
    ImageView icon;
    IMethodPaymentViewHolderBehavior iMethodPaymentViewHolderBehavior;

    public PaymentMethodViewholder(View itemView) {
        super(itemView);
        icon = itemView.findViewById(R.id.iv_method_payment_status);
        methodPayment= itemView.findViewById(R.id.tv_payment_method);

    }

    public void onBind(PaymentMethodModel paymentMethodModel) {
        methodPayment.setText(paymentMethodModel.getStrPaymentMethodName());

        // Both branches set the icon, so a recycled row never keeps the previous item's icon.
        if (paymentMethodModel.isBoolIsPaymentMethodSelected()){
            icon.setImageDrawable(ContextCompat.getDrawable(itemView.getContext(),R.drawable.ic_method_payment_checked));
        } else {
            icon.setImageDrawable(ContextCompat.getDrawable(itemView.getContext(), R.drawable.ic_payment_method_check));
        }
    }

    public void  onClick(final PaymentMethodModel paymentMethodModel, final PaymentMethodsAdapter adapter) {
        itemView.setOnClickListener((new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener runs before the flag is set, so it still sees the model's earlier
                // selection state.
                iMethodPaymentViewHolderBehavior.onItemSelected(paymentMethodModel);
                paymentMethodModel.setBoolIsPaymentMethodSelected(true);
            }
        }));
    }

    public IMethodPaymentViewHolderBehavior setListener(IMethodPaymentViewHolderBehavior iMethodPaymentViewHolderListener) {
        this.iMethodPaymentViewHolderBehavior = iMethodPaymentViewHolderListener;

        // Returns the same listener that was passed in.
        return iMethodPaymentViewHolderBehavior;
    }

    public interface IMethodPaymentViewHolderBehavior{
        void onItemSelected(PaymentMethodModel paymentMethodModel);
    }
}
