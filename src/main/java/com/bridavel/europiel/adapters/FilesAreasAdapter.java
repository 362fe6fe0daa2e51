package com.bridavel.europiel.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bridavel.europiel.R;
import com.bridavel.europiel.activities.MainActivity;
import com.bridavel.europiel.retrofit_models.FileClient;
import com.bridavel.europiel.viewholder.FileAreasViewholder;

import java.util.ArrayList;

/**
 * Adapter for a client's file areas. It pairs area names with each file client's percentage and
 * URL.
 */
public class FilesAreasAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    ArrayList<FileClient> darrFileClient;
    /**
     * The constructor always replaces this initial list.
     */
    ArrayList<String> darrAreas = new ArrayList<String>();
    /**
     * The file client each area name of darrAreas comes from, at the same index.
     */
    ArrayList<FileClient> darrAreaClients = new ArrayList<FileClient>();
    MainActivity mActivity;

    public FilesAreasAdapter(ArrayList<FileClient> darrFileClient) {
        this.darrFileClient = darrFileClient;
        // Areas are computed once here. Later edits to darrFileClient do not change the row count.
        darrAreas = getAreas(this.darrFileClient);

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {


        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.file_areas__row, parent, false);


        return new FileAreasViewholder(v);

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        FileAreasViewholder fileAreasViewholder = (FileAreasViewholder) holder;

        // Row n pairs the n-th area name with the percentage and URL of the file client it comes
        // from.
        fileAreasViewholder.onBind(darrAreas.get(position), darrAreaClients.get(position).getStrPercentage(), darrAreaClients.get(position).getStrUrl());

    }

    @Override
    public int getItemCount() {
        // The row count is the number of area names, not the number of file clients: a client
        // whose areas string has commas gives a row per area.
        return darrAreas.size();
    }

    private ArrayList<String> getAreas(ArrayList<FileClient> darrClents) {

        ArrayList<String> darrAreas = new ArrayList<String>();
        for (FileClient filesClient : darrClents) {

            // A null areas string throws here. An entry without a comma is added whole, even if it
            // is empty. Otherwise each comma ends an area, and the text after the last comma is
            // an area too unless it is empty.
            if (filesClient.getStrAreas().contains(",")) {
                String strArea = filesClient.getStrAreas();
                String strReplace = "";
                String strCharciter = "";

                while (strArea.length() > 0) {
                    strCharciter = String.valueOf(strArea.charAt(0));

                    if (strCharciter.compareTo(",") == 0) {

                        darrAreas.add(strReplace);
                        darrAreaClients.add(filesClient);

                        strCharciter = "";
                        strReplace = "";
                    } else {
                        strReplace = strReplace + strCharciter;

                    }
                    strArea = strArea.substring(1);
                }
                if (!strReplace.isEmpty()) {
                    darrAreas.add(strReplace);
                    darrAreaClients.add(filesClient);
                }
            }
            else {
                darrAreas.add(filesClient.getStrAreas());
                darrAreaClients.add(filesClient);
            }
        }

        return darrAreas;
    }
}
