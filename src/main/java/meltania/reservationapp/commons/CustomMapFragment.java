/*
 * Wraps the map view built by SupportMapFragment inside a DragFrameLayout so a drag listener can
 * be attached, while getView still returns the inner map view rather than the wrapper.
 */
package meltania.reservationapp.commons;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class CustomMapFragment extends com.google.android.gms.maps.SupportMapFragment {
    private View mapView;
    private DragFrameLayout mapContainer;

    /**
     * Only usable after onCreateView has run; before that mapContainer is null.
     */
    public void setOnDragListener(DragFrameLayout.TouchListener listener) {
        mapContainer.setOnDragListener(listener);
    }

    @Override
    public View getView() {
        return mapView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
        mapView = super.onCreateView(inflater, viewGroup, bundle);
        mapContainer = new DragFrameLayout(getActivity());
        mapContainer.addView(mapView);
        return mapContainer;
    }
}
