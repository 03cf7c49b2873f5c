/*
 * Lists the user's favourite locations, at most three, and lets them add one by picking a place or
 * remove one by swiping left. onRefresh loads the list 300 ms after creation and on
 * pull-to-refresh; loadFavList then replaces both the adapter and the list used for the limit
 * check and swipe lookups. Adding runs from the button to the PlacePicker result, then to
 * AddLocationFragment with the picked address. When the place has no address, a reverse-geocode
 * request goes out through ApiCall.getMapAddress instead; getPlaceAddress opens the same dialog
 * from an address and coordinates. placeAdd reloads the list on success.
 */
package app.sellevex.com.jobadmobile;

import android.content.Intent;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import app.sellevex.com.jobadmobile.Adapter.FavLocationAdapter;
import app.sellevex.com.jobadmobile.Communication.ApiCall;
import app.sellevex.com.jobadmobile.DialogFragment.AddLocationFragment;
import app.sellevex.com.jobadmobile.DialogFragment.JobDialogFragment;
import app.sellevex.com.jobadmobile.Model.FavLocation;
import app.sellevex.com.jobadmobile.Model.User;
import app.sellevex.com.jobadmobile.Utils.Utils;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlacePicker;

import java.util.ArrayList;

public class FavouriteLocationActivity extends AppCompatActivity implements View.OnClickListener, AddLocationFragment.OnPlaceAddedListener,
        JobDialogFragment.OnListItemChosenListener, SwipeRefreshLayout.OnRefreshListener {

    private Button AddLocationButton;
    private RecyclerView FavLocRecyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LinearLayoutManager linearLayoutManager;
    private FavLocationAdapter favLocationAdapter;

    /**
     * Matched in onActivityResult to recognise the place picker's result.
     */
    private final int PLACE_PICKER_REQUEST = 1;
    /**
     * Request code given to Play services' error dialog.
     */
    private final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    /**
     * Last address handed to AddLocationFragment, from either the picker or getPlaceAddress.
     */
    public String NearbyAddress = null;
    /**
     * Null when nobody is signed in; onPostCreate then skips the first load.
     */
    private String UserID;
    /**
     * Starts empty in initView and is replaced by loadFavList; its size drives the limit of 3, and
     * swipes read location ids from it by adapter position.
     */
    private ArrayList<FavLocation> favLocationArrayList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favourite_location);

        if (MainApplication.getInstance().getSignedInUser() != null) {
            User user = MainApplication.getInstance().getSignedInUser();
            this.UserID = user.getUserId();
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setActionToolbar(toolbar);

        initView();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // The first load runs shortly after the screen is up, as the other screens do, through
        // pull-to-refresh. The limit of 3 in the add button counts the list loaded here.
        if (UserID != null) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    onRefresh();
                }
            }, 300);
        }
    }

    private void setActionToolbar(Toolbar toolbar) {
        ImageView backBtn = (ImageView) toolbar.findViewById(R.id.backBtn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initView() {
        AddLocationButton = (Button) findViewById(R.id.addLocationButton);
        FavLocRecyclerView = (RecyclerView) findViewById(R.id.favLocationList);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        // Empty until the first load, so the add button's limit check passes if tapped before data
        // arrives.
        favLocationArrayList = new ArrayList<FavLocation>();

        FavLocRecyclerView.setHasFixedSize(false);
        linearLayoutManager = new LinearLayoutManager(this);
        FavLocRecyclerView.setLayoutManager(linearLayoutManager);

        AddLocationButton.setOnClickListener(this);
        swipeRefreshLayout.setOnRefreshListener(FavouriteLocationActivity.this);

        initSwipe();
    }

    /**
     * Each call builds a new adapter over the given list and keeps that same list for the limit
     * check and swipe lookups.
     */
    public void loadFavList(ArrayList<FavLocation> favLocations) {
        this.favLocationArrayList = favLocations;
        favLocationAdapter = new FavLocationAdapter(FavouriteLocationActivity.this, favLocations);
        FavLocRecyclerView.setAdapter(favLocationAdapter);

    }

    private void initSwipe() {
        // Drag directions 0 and swipe LEFT: rows cannot be moved, only swiped left.
        ItemTouchHelper.SimpleCallback simpleItemTouchCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
                // The id is read from the list before removeItem; removing first would shift
                // positions and could read the next row's id.
                int position = viewHolder.getAdapterPosition();
                if (direction == ItemTouchHelper.LEFT) {
                    // The delete request is fired and the row is removed at once, without waiting
                    // for the server's answer.
                    ApiCall.getDeleteFavLocationAPI(FavouriteLocationActivity.this,
                            String.valueOf(favLocationArrayList.get(position)
                                    .getLocationId()));
                    favLocationAdapter.removeItem(position);
                }
            }

            @Override
            public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
                if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
                    // A leftward swipe (negative dX) shows the red delete area behind the row.
                    Utils.drawSwipeToDelete(FavouriteLocationActivity.this, c, viewHolder.itemView, dX);
                }
                // Draws the row's own translation over the background painted above.
                super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            }

        };
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleItemTouchCallback);
        itemTouchHelper.attachToRecyclerView(FavLocRecyclerView);

    }

    /**
     * Reverse-geocode URL from doubles, e.g. 1.5 and 2.25 give "...latlng=1.5,2.25&sensor=true".
     */
    private String ConstructURL(double Latitude, double Longitude) {
        String URL = "http://maps.googleapis.com/maps/api/geocode/json?latlng=" + Latitude
                + "," + Longitude + "&sensor=true";
        return URL;
    }


    /**
     * The user id goes in as a query parameter; getFavLocationList takes the built URL.
     */
    private String ConstructUrlList() {
        String URL = "https://api.example:6162/api/user/GetFavLocation?userid=" + this.UserID;
        return URL;
    }

    /**
     * Opens the add dialog from an address and coordinates supplied by the caller, as the picker
     * path does.
     */
    public void getPlaceAddress(String PlaceName, double Lat, double Lon) {
        this.NearbyAddress = PlaceName;

        DialogFragment addlocFrag = AddLocationFragment.newInstance(NearbyAddress, Lat, Lon);
        addlocFrag.show(getSupportFragmentManager(), "Add loc");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.addLocationButton:
                // A non-cancelable progress dialog is shown first and then either dismissed or
                // turned into the error alert below.
                final SweetAlertDialog progressDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
                progressDialog.getProgressHelper().setBarColor(getResources().getColor(R.color.colorPrimary));
                progressDialog.setTitleText("Loading");
                progressDialog.setCancelable(false);
                progressDialog.show();
                // Counts of 0, 1 or 2 open the picker; 3 or more show the error. The count is the
                // last loaded list, not the server's current state.
                if (favLocationArrayList.size() < 3) {
                    progressDialog.dismissWithAnimation();
                    try {
                        PlacePicker.IntentBuilder builder = new PlacePicker.IntentBuilder();
                        // Play Services errors are logged and shown in Play services' error dialog,
                        // which offers the repair where there is one. The progress dialog is
                        // already dismissed by then.
                        startActivityForResult(builder.build(FavouriteLocationActivity.this), PLACE_PICKER_REQUEST);
                    } catch (GooglePlayServicesRepairableException e) {
                        e.printStackTrace();
                        GoogleApiAvailability.getInstance().getErrorDialog(this, e.getConnectionStatusCode(), PLAY_SERVICES_RESOLUTION_REQUEST).show();
                    } catch (GooglePlayServicesNotAvailableException e) {
                        e.printStackTrace();
                        GoogleApiAvailability.getInstance().getErrorDialog(this, e.errorCode, PLAY_SERVICES_RESOLUTION_REQUEST).show();
                    }
                } else {
                    // Reuses the same dialog, with changeAlertType turning the spinner into an
                    // error alert with an OK button.
                    progressDialog.setTitleText("Oops")
                            .setContentText("Max 3 favourite location can be added, please swipe to delete and add new one.")
                            .setConfirmText("OK")
                            .changeAlertType(SweetAlertDialog.ERROR_TYPE);
                    progressDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sDialog) {
                            sDialog.dismissWithAnimation();
                        }

                    });
                }
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case PLACE_PICKER_REQUEST:
                // A cancelled picker returns a different result code and is ignored.
                if (resultCode == RESULT_OK) {
                    Place place = PlacePicker.getPlace(data, this);
                    Log.i("Current Location", place.getLatLng().latitude + " " +
                            place.getLatLng().longitude);
                    String placeAddress = place.getAddress().toString();
                    // An empty address falls back to a geocode request with the picked coordinates
                    // instead of opening the dialog directly.
                    if (!placeAddress.equals("")) {
                        Log.i("address", placeAddress);
                        NearbyAddress = placeAddress;
                        DialogFragment addlocFrag = AddLocationFragment.newInstance(NearbyAddress, place.getLatLng().latitude, place.getLatLng().longitude);
                        addlocFrag.show(getSupportFragmentManager(), "Add loc");

                    } else
                        ApiCall.getMapAddress(this, ConstructURL(place.getLatLng().latitude, place.getLatLng().longitude),
                                place.getLatLng().latitude, place.getLatLng().longitude);

                }
                break;
            default:
                break;
        }

    }

    @Override
    public void placeAdd(boolean Success) {

        // Only a successful add reloads the list; a failure leaves it as it was.
        if (Success) {
            ApiCall.getFavLocationList(this, ConstructUrlList());

        }
    }

    @Override
    public void chosenJob(String jobName, int jobID) {
        // Only logs the chosen name; the job id is not used.
        Log.i("jobname", jobName);
    }

    @Override
    public void onRefresh() {
        // Hides the pull-to-refresh spinner before issuing the request, so it does not wait for
        // the list to arrive.
        if (swipeRefreshLayout.isRefreshing())
            swipeRefreshLayout.setRefreshing(false);
        ApiCall.getFavLocationList(this, ConstructUrlList());
    }
}
