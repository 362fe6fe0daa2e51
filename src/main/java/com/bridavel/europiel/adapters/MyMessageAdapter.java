/*
 * Fills a RecyclerView with rows inflated from my_message_row, each wrapped in a
 * MyMessageViewholder.
 */
package com.bridavel.europiel.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bridavel.europiel.R;
import com.bridavel.europiel.viewholder.MyMessageViewholder;

public class MyMessageAdapter extends RecyclerView.Adapter<MyMessageViewholder> {
    @NonNull
    @Override
    public MyMessageViewholder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {


        // Inflating with the parent and false gives the row the parent's layout params;
        // RecyclerView attaches the view itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_message_row,parent, false);


        return new MyMessageViewholder(v);
    }

    @Override
    public int getItemCount() {
        return 6;
    }

    @Override
    public void onBindViewHolder(@NonNull MyMessageViewholder myMessageViewholder, int position) {
    }


}
