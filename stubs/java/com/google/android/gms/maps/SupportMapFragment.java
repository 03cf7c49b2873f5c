// Stand-in for Google Play services' SupportMapFragment (Play services can't run here: it needs the Play
// services app). A support-library fragment whose view is a plain FrameLayout (no tiles are drawn) and which
// hands its GoogleMap to getMapAsync callbacks: at once when the view exists, otherwise posted to the main
// looper as soon as the view is created.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {

    private final List<OnMapReadyCallback> waiting = new ArrayList<>();
    private GoogleMap map;

    public SupportMapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout view = new FrameLayout(inflater.getContext());
        final GoogleMap readyMap = new GoogleMap(view);
        map = readyMap;
        if (!waiting.isEmpty()) {
            final List<OnMapReadyCallback> callbacks = new ArrayList<>(waiting);
            waiting.clear();
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    for (OnMapReadyCallback callback : callbacks) {
                        callback.onMapReady(readyMap);
                    }
                }
            });
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        map = null;
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        if (map != null) {
            callback.onMapReady(map);
        } else {
            waiting.add(callback);
        }
    }
}
