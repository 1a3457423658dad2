// Stand-in for Google Maps' SupportMapFragment (a renderer; only AndroidX builds are served, which the
// support-library screens cannot host): a plain blank view where the map would be drawn.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Blank view; the real fragment draws a map.
        return new FrameLayout(inflater.getContext());
    }
}
