package com.bridavel.europiel.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.bridavel.europiel.R;

/**
 * Shows one branch on a map, with a marker at the coordinates passed to newInstance.
 */
public class MapsFragment extends Fragment {

    private static final String ARG_LATITUDE = "LATITUDE";
    private static final String ARG_LONGITUDE = "LONGITUDE";

    private String strLatitude, strLongitude;

    public MapsFragment() {
        // Required empty public constructor
    }

    /**
     * Coordinates travel as strings and are parsed only when the map is ready.
     */
    public static MapsFragment newInstance(String lat, String lon) {
        MapsFragment fragment = new MapsFragment();
        Bundle args = new Bundle();
        args.putString(ARG_LATITUDE, lat);
        args.putString(ARG_LONGITUDE, lon);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            strLatitude = getArguments().getString(ARG_LATITUDE);
            strLongitude = getArguments().getString(ARG_LONGITUDE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_maps, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The map fragment lives inside this fragment's layout, so it is found through the child
        // fragment manager. If the layout has no such id, nothing is drawn.
        SupportMapFragment mapFragment = (SupportMapFragment) this.getChildFragmentManager().findFragmentById(R.id.map);
        if (mapFragment != null) {
            mapFragment.getMapAsync(callback);
        }
    }

    private OnMapReadyCallback callback = new OnMapReadyCallback() {

        /**
         * Manipulates the map once available.
         * This callback is triggered when the map is ready to be used.
         * Here a marker is placed on the branch location and the camera is moved to it.
         * If Google Play services is not installed on the device, the user will be prompted to
         * install it inside the SupportMapFragment. This method will only be triggered once the
         * user has installed Google Play services and returned to the app.
         */
        @Override
        public void onMapReady(GoogleMap googleMap) {
            // Double.parseDouble ignores locale: "19.43" parses, but "19,43" throws
            // NumberFormatException. A missing argument throws NullPointerException.
            double latitude = Double.parseDouble(strLatitude);
            double longitude = Double.parseDouble(strLongitude);
            LatLng sucursal = new LatLng(latitude, longitude);
            googleMap.addMarker(new MarkerOptions().position(sucursal).title("Sucursal"));
            // Zoom 17 is close to street level. The camera centers on the marker without
            // animation.
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(sucursal, 17));
        }
    };
}
