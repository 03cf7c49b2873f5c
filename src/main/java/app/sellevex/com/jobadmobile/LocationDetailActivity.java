/*
 * Shows one job's place: its name in the toolbar title and on screen, its address, and a map with
 * a red marker on its coordinates. onCreate reads the Job parcel from the intent before the
 * toolbar and views are set up, because both read it. The map arrives later through getMapAsync,
 * and onMapReady then places the marker, centres on it and opens its info window. Without a job
 * the views keep their layout text and the map gets no marker.
 */
package app.sellevex.com.jobadmobile;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.sellevex.com.jobadmobile.Model.Job;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * Where a job is: a map with a marker at the job's place, and the place's name and address.
 * JobDetailActivity passes the job under "job".
 */
public class LocationDetailActivity extends AppCompatActivity implements OnMapReadyCallback {

    /**
     * Intent extra key under which the caller puts the Job parcel.
     */
    public static final String JOB = "job";
    /**
     * Zoom level the camera moves to when it centres on the marker.
     */
    private static final float ZOOM = 15;

    private Job job;
    private GoogleMap mMap;
    private TextView locationName;
    private TextView locationAddress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_location_detail);

        // The job is null when the detail screen had not loaded it yet; the screen then stays
        // empty.
        if (getIntent().getExtras() != null) {
            job = getIntent().getParcelableExtra(JOB);
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setActionToolbar(toolbar);

        initView();
    }

    private void setActionToolbar(Toolbar toolbar) {
        ImageView backBtn = (ImageView) toolbar.findViewById(R.id.backBtn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The title is replaced only when a name exists; otherwise the layout's title stays.
        if (job != null && job.getLocationName() != null) {
            TextView title = (TextView) toolbar.findViewById(R.id.toolbarTitle);
            title.setText(job.getLocationName());
        }
    }

    private void initView() {
        locationName = (TextView) findViewById(R.id.locationName);
        locationAddress = (TextView) findViewById(R.id.locationAddress);

        if (job != null) {
            locationName.setText(job.getLocationName());
            locationAddress.setText(job.getLocationAddress());
        }

        // The map fragment comes from the layout, and getMapAsync calls onMapReady once its map is
        // ready.
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // Turns on the map toolbar, which the Maps API shows when a marker is selected.
        mMap.getUiSettings().setMapToolbarEnabled(true);

        // With no job the map keeps its default camera and has no marker.
        if (job == null) {
            return;
        }
        LatLng position = new LatLng(job.getLatitude(), job.getLongitude());
        Marker marker = mMap.addMarker(new MarkerOptions()
                .position(position)
                .title(job.getLocationName())
                .snippet(job.getLocationAddress())
                .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)));
        // moveCamera jumps without animation, putting the job's position at the centre at ZOOM.
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(position, ZOOM));
        if (marker != null) {
            // Opening the info window shows the name and address bubble without a tap.
            marker.showInfoWindow();
        }
    }
}
