/*
 * Wraps a list of package entries as a BaseAdapter whose item count is the list's size. The list
 * is held by reference, so entries the caller adds or removes later change getCount.
 */
package com.bridavel.europiel.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.bridavel.europiel.models.PackageEntry;

import java.util.ArrayList;

public class CustomerRelatedAdapter extends BaseAdapter {

    private ArrayList<PackageEntry> darrPackageEntry;

   public CustomerRelatedAdapter(ArrayList<PackageEntry> darrPackageEntry )
   {
       this.darrPackageEntry = darrPackageEntry;

   }

    @Override
    public int getCount() {
        return darrPackageEntry.size();
    }

    @Override
    public Object getItem(int position) {
      darrPackageEntry.isEmpty();
      return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      return null;
    }
}
