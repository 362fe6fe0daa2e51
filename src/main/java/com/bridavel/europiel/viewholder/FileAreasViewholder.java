/*
 * Shows one body area in a list, with its name recased, an optional image loaded by Picasso, and a
 * background chosen by area code. All the work depends on a non-empty name: with an empty name the
 * row keeps its earlier text, image and background.
 */
package com.bridavel.europiel.viewholder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.bridavel.europiel.R;
import com.bridavel.europiel.custom_views.PicassoCircleTransformation;

public class FileAreasViewholder extends RecyclerView.ViewHolder {


    TextView tvName;
    ImageView ivArea;
    public FileAreasViewholder(View itemView) {
        super(itemView);
        tvName = itemView.findViewById(R.id.tv_areas_file_name);
        ivArea = itemView.findViewById(R.id.iv_area);
    }

    public void onBind(String name, String code,String url){

        if(!name.isEmpty()){


            String strAreaSmall = "";

            // Keeps the first character as given and lowercases the rest, so "AXILA" becomes
            // "Axila".
            strAreaSmall = name.charAt(0)+  name.substring(1).toLowerCase();

            tvName.setText(strAreaSmall);



            // With an empty URL no load starts and the image view keeps what it last showed;
            // otherwise the launcher icon is used while loading and on error, and the image is
            // passed through PicassoCircleTransformation.
            if(!url.isEmpty()){

                Picasso.get()
                        .load(url)
                        .placeholder(R.mipmap.ic_launcher)
                        .error(R.mipmap.ic_launcher)
                        .transform(new PicassoCircleTransformation())
                        .into(ivArea);

            }


            // Only a code exactly equal to "100" gets the my-areas rectangle; any other code, or
            // null, gets the blue one.
            if(code != null){
                if(code.compareTo("100") == 0){
                    itemView.setBackground(ContextCompat.getDrawable(itemView.getContext(),R.drawable.ic_rectangle_for_my_areas));
                }else{
                    itemView.setBackground(ContextCompat.getDrawable(itemView.getContext(),R.drawable.ic_rectangle_blue_my_areas));
                }
            }else{

                itemView.setBackground(ContextCompat.getDrawable(itemView.getContext(),R.drawable.ic_rectangle_blue_my_areas));
            }

        }

    }
}
