/*
 * Holds a message row view without binding any data; its bind method leaves the inflated row
 * unchanged.
 */
package com.bridavel.europiel.viewholder;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public class MyMessageViewholder extends RecyclerView.ViewHolder {

    public MyMessageViewholder(View itemView) {
        super(itemView);
    }


    public void onBind(){
    }
}
