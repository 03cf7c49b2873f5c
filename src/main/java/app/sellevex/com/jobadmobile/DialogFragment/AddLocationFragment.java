package app.sellevex.com.jobadmobile.DialogFragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import app.sellevex.com.jobadmobile.Communication.ApiCall;
import app.sellevex.com.jobadmobile.MainApplication;
import app.sellevex.com.jobadmobile.Model.User;
import app.sellevex.com.jobadmobile.R;

/**
 * Dialog that saves a picked place as a favourite location. It shows the address from the place
 * picker (or the geocode fallback), asks a name and a job category, and sends them with
 * ApiCall.getAddFavLocationAPI. On success ApiCall calls mListener.placeAdd(true) and then
 * dismisses this dialog, so Save never dismisses it itself.
 */
public class AddLocationFragment extends DialogFragment implements View.OnClickListener, JobDialogFragment.OnListItemChosenListener {

    private static final String ADDRESS = "address";
    private static final String LAT = "lat";
    private static final String LON = "lon";

    /**
     * Read by ApiCall after a successful add, so it must stay public. It is the host activity,
     * set in onAttach and dropped in onDetach.
     */
    public OnPlaceAddedListener mListener;

    private String address;
    private double lat;
    private double lon;
    /**
     * -1 until a category is picked. JobDialogFragment sends 0 to 30, with 0 for "All Jobs".
     */
    private int jobCategoryId = -1;

    private View rootview;
    private EditText addressForm;
    private EditText locationNameForm;
    private EditText jobCategoryForm;
    private Button okBtn;
    private Button cancelBtn;

    public AddLocationFragment() {
        // Required empty public constructor
    }

    /**
     * The place travels in the arguments Bundle so it is still there when the system re-creates
     * the fragment through the empty constructor.
     */
    public static AddLocationFragment newInstance(String address, double lat, double lon) {
        AddLocationFragment fragment = new AddLocationFragment();
        Bundle args = new Bundle();
        args.putString(ADDRESS, address);
        args.putDouble(LAT, lat);
        args.putDouble(LON, lon);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            address = getArguments().getString(ADDRESS);
            lat = getArguments().getDouble(LAT);
            lon = getArguments().getDouble(LON);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        rootview = getActivity().getLayoutInflater().inflate(R.layout.add_location_fragment, null);

        addressForm = (EditText) rootview.findViewById(R.id.addressForm);
        locationNameForm = (EditText) rootview.findViewById(R.id.locationNameForm);
        jobCategoryForm = (EditText) rootview.findViewById(R.id.jobCategoryForm);
        okBtn = (Button) rootview.findViewById(R.id.okBtn);
        cancelBtn = (Button) rootview.findViewById(R.id.cancelBtn);

        if (address != null) {
            addressForm.setText(address);
        }

        // The category field is not typed into: a tap opens the category list.
        jobCategoryForm.setOnClickListener(this);
        okBtn.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);

        // Back presses and outside taps do not close the dialog, so only Cancel or a successful
        // save closes it.
        this.setCancelable(false);
        builder.setView(rootview);
        return builder.create();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.jobCategoryForm:
                // This fragment is the listener, as the list's parent fragment, so chosenJob below
                // receives the pick. FAV_LOC_BOOLEAN is true for the favourite-location list.
                DialogFragment jobfrag = JobDialogFragment.newInstance(AddLocationFragment.this, true);
                jobfrag.show(getChildFragmentManager(), "JobDialog");
                break;
            case R.id.okBtn:
                saveLocation();
                break;
            case R.id.cancelBtn:
                dismiss();
                break;
        }
    }

    private void saveLocation() {
        boolean isValid = true;

        // Every empty field gets its own error, so all missing fields are flagged in one pass.
        if (TextUtils.isEmpty(locationNameForm.getText().toString().trim())) {
            locationNameForm.setError("Please enter a name for this location.");
            isValid = false;
        }
        if (TextUtils.isEmpty(addressForm.getText().toString().trim())) {
            addressForm.setError("Please enter the address.");
            isValid = false;
        }
        if (jobCategoryId < 0 || TextUtils.isEmpty(jobCategoryForm.getText().toString())) {
            jobCategoryForm.setError("Please choose a job category.");
            isValid = false;
        }

        if (!isValid) {
            return;
        }

        User user = MainApplication.getInstance().getSignedInUser();
        if (user == null) {
            Toast.makeText(getActivity(), "Please sign in to save a favourite location.", Toast.LENGTH_LONG).show();
            return;
        }

        // ApiCall shows its own progress and result dialogs. On success it tells the host through
        // mListener and dismisses this dialog; on a server error this dialog stays open.
        ApiCall.getAddFavLocationAPI(getActivity(), AddLocationFragment.this, user.getUserId(),
                locationNameForm.getText().toString().trim(), addressForm.getText().toString().trim(),
                lat, lon, String.valueOf(jobCategoryId));
    }

    @Override
    public void chosenJob(String jobname, int id) {
        jobCategoryId = id;
        jobCategoryForm.setText(jobname);
        jobCategoryForm.setError(null);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement OnPlaceAddedListener, or attaching throws.
        if (context instanceof OnPlaceAddedListener) {
            mListener = (OnPlaceAddedListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnPlaceAddedListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    public interface OnPlaceAddedListener {
        void placeAdd(boolean Success);
    }
}
