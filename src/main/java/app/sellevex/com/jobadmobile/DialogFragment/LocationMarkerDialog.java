/*
 * Shows a dialog listing the jobs handed to newInstance in a vertical RecyclerView drawn by
 * MarkerListAdapter. The jobs travel in the fragment arguments, are read back in onCreate and
 * reach the adapter in onCreateDialog.
 */
package app.sellevex.com.jobadmobile.DialogFragment;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import app.sellevex.com.jobadmobile.Adapter.MarkerListAdapter;
import app.sellevex.com.jobadmobile.Model.Job;
import app.sellevex.com.jobadmobile.R;

import java.util.ArrayList;

/**
 * A simple {@link Fragment} subclass.
 */
public class LocationMarkerDialog extends DialogFragment {
    public static final String JOBS = "jobs";

    private View rootView;

    private RecyclerView markerList;
    private MarkerListAdapter markerListAdapter;

    private ArrayList<Job> jobs;
    public LocationMarkerDialog() {
        // Required empty public constructor
    }

    /**
     * The list goes into the arguments as parcelables, so Job must be Parcelable and the list is
     * rebuilt from the arguments when the fragment is recreated.
     */
    public static LocationMarkerDialog newInstance(ArrayList<Job> jobs) {
        LocationMarkerDialog fragment = new LocationMarkerDialog();
        Bundle args = new Bundle();
        args.putParcelableArrayList(JOBS,jobs);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments jobs stays null and is passed to the adapter as is.
        if (getArguments() != null) {
            jobs = getArguments().getParcelableArrayList(JOBS);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        rootView = getActivity().getLayoutInflater().inflate(R.layout.marker_list_layout,null);
        markerList = (RecyclerView) rootView.findViewById(R.id.markerList);
        // The list's size may change with its content, so it is re-measured when items change.
        markerList.setHasFixedSize(false);
        // A RecyclerView lays out nothing without a layout manager; this one stacks rows
        // vertically.
        markerList.setLayoutManager(new LinearLayoutManager(getActivity()));
        markerListAdapter = new MarkerListAdapter(getActivity(),jobs);
        markerList.setAdapter(markerListAdapter);

        builder.setView(rootView);

        return builder.create();
    }
}
