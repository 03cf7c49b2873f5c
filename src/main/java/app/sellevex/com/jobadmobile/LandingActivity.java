/*
 * Runs the app's landing screen, which shows job ads as pins on a Google map beneath a sliding
 * panel that holds a paged job list and two auto-scrolling pagers of featured jobs. A
 * fused-location client built in onCreate, connected in onStart and disconnected in onStop
 * delivers fixes to updateLocationUI, which stores the position in MainApplication and sends the
 * first job request; later requests come from onResume, pull-to-refresh, the filter dialog and
 * endless scrolling, each with an offset and a page size of "10". loadListAndMapping applies a
 * JobResponse by refilling the jobs, featurejobs and featurejobsPromo lists in place, since the
 * list and pager adapters hold those same list objects, and then adds map pins. The drawer menu,
 * the notification count and the chat badge follow the signed-in state in MainApplication, a local
 * database and a SignalR hub. hasInit and hasZoom record whether the first job request and the
 * first camera move have happened, so each is done once.
 */
package app.sellevex.com.jobadmobile;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.sellevex.com.jobadmobile.Adapter.AutoScrollViewPagerAdapter;
import app.sellevex.com.jobadmobile.Adapter.JobListAdapter;
import app.sellevex.com.jobadmobile.Adapter.ViewHolder.AutoScrollViewPagerAdapterPromo;
import app.sellevex.com.jobadmobile.Communication.ApiCall;
import app.sellevex.com.jobadmobile.Communication.SignalRHubConnection;
import app.sellevex.com.jobadmobile.DialogFragment.AboutDialogFragment;
import app.sellevex.com.jobadmobile.DialogFragment.JobDialogFragment;
import app.sellevex.com.jobadmobile.DialogFragment.JobFilterDialogFragment;
import app.sellevex.com.jobadmobile.DialogFragment.LocationMarkerDialog;
import app.sellevex.com.jobadmobile.Model.Job;
import app.sellevex.com.jobadmobile.Model.JobResponse;
import app.sellevex.com.jobadmobile.Model.Profile;
import app.sellevex.com.jobadmobile.Model.User;
import app.sellevex.com.jobadmobile.Model.Version;
import app.sellevex.com.jobadmobile.Utils.EndlessRecyclerOnScrollListener;
import app.sellevex.com.jobadmobile.Utils.MapWrapperLayout;
import app.sellevex.com.jobadmobile.Utils.NotificationDatabase;
import app.sellevex.com.jobadmobile.Utils.OnInfoWindowElemTouchListener;
import app.sellevex.com.jobadmobile.Utils.Utils;

import cn.pedant.SweetAlert.SweetAlertDialog;
import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.gson.Gson;
import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;
import com.readystatesoftware.viewbadger.BadgeView;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;

import java.io.IOException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import me.leolin.shortcutbadger.ShortcutBadger;

import microsoft.aspnet.signalr.client.hubs.SubscriptionHandler1;

import org.json.JSONException;
import org.json.JSONObject;

import tourguide.tourguide.Overlay;
import tourguide.tourguide.Pointer;
import tourguide.tourguide.ToolTip;
import tourguide.tourguide.TourGuide;

/**
 * The activity is itself the listener for the drawer, map, sliding panel, location client,
 * settings check, swipe refresh, pager touches and the two dialog fragments, so all of those
 * callbacks below share its fields.
 */
public class LandingActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, OnMapReadyCallback, View.OnClickListener, SlidingUpPanelLayout.PanelSlideListener, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, LocationListener, ResultCallback<LocationSettingsResult>, GoogleMap.OnMarkerClickListener, SwipeRefreshLayout.OnRefreshListener, View.OnTouchListener,
        JobFilterDialogFragment.OnOKClickLisneter, JobDialogFragment.OnListItemChosenListener {
    /**
     * Request code passed to Utils.checkWriteLocationPermissionFor23 and matched in
     * onRequestPermissionsResult, where a grant restarts the location settings check.
     */
    public static final int MY_PERMISSION_REQUEST_LOCATION_ACCESS = 101;
    private static final String TAG_GCM = "Splash";
    /**
     * Request code given to the Play services error dialog in checkPlayServices.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

    /**
     * Bundle keys written in onSaveInstanceState and read back in updateValuesFromBundle, so the
     * three values below survive re-creation of the activity.
     */
    protected final static String KEY_REQUESTING_LOCATION_UPDATES = "requesting-location-updates";
    protected final static String KEY_LOCATION = "location";
    protected final static String KEY_LAST_UPDATED_TIME_STRING = "last-updated-time-string";

    /**
     * Request code for SignInActivity; onActivityResult saves the returned user under this code.
     */
    public static final int SIGN_IN_ACTIVITY_RESULT = 111;
    /**
     * Preferred fix interval of 5 * 60 * 1000 = 300000 ms, that is five minutes.
     */
    public final static long UPDATE_INTERVAL_IN_MILLISECONDS = 5 * 60 * 1000;
    /**
     * Fastest accepted interval of 150000 ms, half of the preferred interval, so fixes that other
     * apps request can arrive every two and a half minutes at most.
     */
    public final static long FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS = 150000;


    protected static final String TAG = "LocationManager";

    /**
     * Request code for the system dialog started by startResolutionForResult; the user's answer
     * comes back to onActivityResult.
     */
    protected static final int REQUEST_CHECK_SETTINGS = 1;

    /**
     * Built in onCreate, connected in onStart and disconnected in onStop; the settings check, the
     * last-location read and the update requests all go through this client.
     */
    protected GoogleApiClient mGoogleApiClient;

    protected LocationRequest mLocationRequest;

    protected LocationSettingsRequest mLocationSettingsRequest;

    /**
     * Set to true on each resume and after an update request succeeds, to false once updates are
     * removed; it is also saved to and restored from the bundle.
     */
    protected Boolean mRequestingLocationUpdates = true;


    /**
     * Last known fix. onConnected reads the provider's last location only while this is null, so a
     * location restored from the bundle is kept.
     */
    protected Location mCurrentLocation;
    protected String mLastUpdateTime;

    /**
     * Null until onMapReady runs, so code that can run earlier checks it or catches the
     * NullPointerException.
     */
    private GoogleMap mMap;

    /**
     * Created in onStart, which runs before onPostCreate and onResume call initializeCountDrawer,
     * and closed in onDestroy.
     */
    private NotificationDatabase mDb;

    //endless scroll
    private LinearLayoutManager linearLayoutManager;


    //custom windows
    private TextView infoTitle;
    private ImageView infoButton;

    //profile
    private RoundedImageView profileImage;
    private TextView profileName;

    private ImageButton filterBtn;
    private ImageButton messageBtn;
    /**
     * Badge drawn over messageBtn that shows the unread chat count sent by the SignalR hub.
     */
    private BadgeView badge;

    private SlidingUpPanelLayout slidingLayoutMain;
    private MapWrapperLayout mapWrapperLayout;

    private RelativeLayout topArrowLayout, dragView;
    private ImageView Arrowup;
    private AutoScrollViewPager viewPager, viewPagerPromo;
    private LinearLayout slidingLayout;

    /**
     * Becomes true once a job request has been made with a known location; on a refresh, jobs with
     * a negative distance are kept only while it is true.
     */
    private boolean hasInit = false;

    private RecyclerView jobList;
    private JobListAdapter jobListAdapter;

    private TextView notiCount;

    private TextView NoJObsText;

    /**
     * The adapter is built over this same list object, so it is cleared and refilled in place;
     * assigning a new list would leave the adapter showing the old one.
     */
    private ArrayList<Job> jobs = new ArrayList<Job>();
    /**
     * Featured jobs of every ad type except 4, shared with the first auto-scroll pager's adapter.
     */
    private ArrayList<Job> featurejobs = new ArrayList<Job>();
    /**
     * Featured jobs with ad type 4, shared with the promo pager's adapter.
     */
    private ArrayList<Job> featurejobsPromo = new ArrayList<Job>();
    /**
     * Markers added for jobs; a non-empty list tells onRefresh and OnOkClick to wipe the map
     * before reloading.
     */
    private ArrayList<Marker> markers = new ArrayList<>();
    /**
     * The single "You are here!" pin, removed and re-added on each fix so only one is on the map.
     */
    private Marker currentLocationMarker = null;

    private DisplayImageOptions options;

    private NavigationView navigationView;
    private SwipeRefreshLayout swipeRefreshLayout;

    private ViewGroup infoWindow;
    private OnInfoWindowElemTouchListener infoButtonListener;
    private EndlessRecyclerOnScrollListener endlessRecyclerOnScrollListener;
    private AutoScrollViewPagerAdapter autoScrollViewPagerAdapter;
    private AutoScrollViewPagerAdapterPromo autoScrollViewPagerAdapterPromo;
    /**
     * Non-null only when the first-time tutorial was started in initView; every panel interaction
     * calls cleanUp on it.
     */
    private TourGuide mTutorialHandler = null;
    /**
     * Set after the first successful camera move, so later fixes move the pin without moving the
     * map.
     */
    private boolean hasZoom = false;


    /**
     * Receives the local "GcmBroadcastIntent" broadcast and recounts unread notifications; it is
     * registered in onCreate and onResume and unregistered in onPause.
     */
    private BroadcastReceiver notificationreceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Runs on the main thread, as LocalBroadcastManager delivers there, so it may touch
            // notiCount directly.
            initializeCountDrawer();
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_landing);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Must run before initView and onPostResume, since it looks up filterBtn and messageBtn
        // inside the toolbar.
        setActiontoolbar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        //Init Image Loader
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.circle_icon_logo)
                .showImageForEmptyUri(R.drawable.circle_icon_logo)
                .showImageOnFail(R.drawable.circle_icon_logo)
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new RoundedBitmapDisplayer(20))
                .postProcessor(new BitmapProcessor() {
                    @Override
                    public Bitmap process(Bitmap bmp) {
                        // Every decoded bitmap is scaled to exactly 80 by 80 pixels without
                        // keeping its aspect ratio, and only then rounded with a corner radius of
                        // 20.
                        return Bitmap.createScaledBitmap(bmp, 80, 80, false);
                    }
                })
                .build();

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // The toggle listens to the drawer and syncState draws the hamburger icon to match its
        // current open or closed state.
        drawer.setDrawerListener(toggle);
        toggle.syncState();


        navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // The drawer header is the first header view (index 0); its name and avatar are filled by
        // loadAvatar and reset on sign-out.
        profileName = (TextView) navigationView.getHeaderView(0).findViewById(R.id.profileName);
        profileImage = (RoundedImageView) navigationView.getHeaderView(0).findViewById(R.id.profileImage);


        // Signed-in users get the full drawer menu and a profile fetch with their access token;
        // others get the signed-out menu.
        if (MainApplication.getInstance().getSignedInUser() != null) {
            navigationView.inflateMenu(R.menu.activity_landing_drawer);
            ApiCall.getUserProfileWithCVAPI(this, MainApplication.getInstance().getAccessToken());
        } else {
            navigationView.inflateMenu(R.menu.activity_landing_menu_off);
        }
        LocalBroadcastManager.getInstance(this).registerReceiver(notificationreceiver, new IntentFilter("GcmBroadcastIntent"));

        // The notification item's action view holds the count. Both menu resources need an item
        // with this id and an action view, because initializeCountDrawer writes to notiCount; it
        // is looked up again after every menu re-inflation, since the old view belongs to the
        // cleared items.
        notiCount = (TextView) MenuItemCompat.getActionView(navigationView.getMenu().findItem(
                R.id.notification));

        // Views must exist before updateValuesFromBundle, which can call updateLocationUI and draw
        // on the map views.
        initView();

        updateValuesFromBundle(savedInstanceState);

        // Order matters: the client must exist before the settings check, and
        // createLocationRequest must run before buildLocationSettingsRequest, which adds
        // mLocationRequest to the settings request and then starts the check.
        buildGoogleApiClient();
        createLocationRequest();
        buildLocationSettingsRequest();

    }


    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // onPostCreate runs after onStart, so mDb already exists when the drawer count is read
        // here.
        super.onPostCreate(savedInstanceState);
        initializeCountDrawer();

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // The map loads asynchronously; onMapReady receives it and sets mMap, which stays null
        // until then.
        mapFragment.getMapAsync(this);

    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Registers the "onUnreadCount" handler on the shared hub proxy before asking for the
        // count, so the reply can be handled.
        initSignalRListener();

        if (MainApplication.getInstance().getSignedInUser() != null) {
            User user = MainApplication.getInstance().getSignedInUser();
            // The hub answers through the "onUnreadCount" event handled in initSignalRListener.
            SignalRHubConnection.mHubProxy.invoke("getUnreadCount", user.getUserId());
        }

        // The chat button is shown only when an access token is stored.
        if (MainApplication.getInstance().getAccessToken() != null && messageBtn != null) {
            messageBtn.setVisibility(View.VISIBLE);
        } else {
            messageBtn.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Wires the two toolbar buttons: filter opens JobFilterDialogFragment, whose OK is handled by
     * OnOkClick, and message opens ChatListActivity.
     */
    private void setActiontoolbar(Toolbar toolbar) {
        filterBtn = (ImageButton) toolbar.findViewById(R.id.filterBtn);
        filterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogFragment dialogFragment = new JobFilterDialogFragment();
                dialogFragment.show(getSupportFragmentManager(), "JobFilter");
            }
        });
        messageBtn = (ImageButton) toolbar.findViewById(R.id.messageBtn);
        badge = new BadgeView(this, messageBtn);
        messageBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intentChat = new Intent(LandingActivity.this, ChatListActivity.class);
                startActivity(intentChat);
            }
        });
    }


    /**
     * Looks the drawable up by name at run time, so the name must match a drawable in this
     * package; width and height are converted from dp to pixels with Utils.getPixelsFromDp.
     */
    public Bitmap resizeMapIcons(String iconName, int dpWidth, int dpHeight) {
        Bitmap imageBitmap = BitmapFactory.decodeResource(getResources(), getResources().getIdentifier(iconName, "drawable", getPackageName()));
        Bitmap resizedBitmap = Bitmap.createScaledBitmap(imageBitmap, Utils.getPixelsFromDp(this, dpWidth), Utils.getPixelsFromDp(this, dpHeight), false);
        return resizedBitmap;
    }

    /**
     * Finds the panel, pager and list views and wires their listeners; the job list's layout
     * manager and adapter are added later, by the first loadListAndMapping call.
     */
    private void initView() {
        mapWrapperLayout = (MapWrapperLayout) findViewById(R.id.mapWrapperLayout);

        topArrowLayout = (RelativeLayout) findViewById(R.id.toparrowlayout);
        topArrowLayout.setOnClickListener(this);

        viewPager = (AutoScrollViewPager) findViewById(R.id.view_pager);
        viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
        viewPager.setOnTouchListener(this);
        // The featured pager advances every 3000 ms and the promo pager every 6000 ms; both are
        // stopped in onPause and restarted in onResume.
        viewPager.setInterval(3000);
        viewPager.startAutoScroll();

        viewPagerPromo = (AutoScrollViewPager) findViewById(R.id.view_pager_promo);
        viewPagerPromo.setOnPageChangeListener(new MyOnPageChangeListener());
        viewPagerPromo.setOnTouchListener(this);
        viewPagerPromo.setInterval(6000);
        viewPagerPromo.startAutoScroll();



        Arrowup = (ImageView) findViewById(R.id.arrowup);
        Arrowup.setOnClickListener(this);

        NoJObsText = (TextView) findViewById(R.id.noJobLabel);
        NoJObsText = (TextView) findViewById(R.id.noJobLabel);

        dragView = (RelativeLayout) findViewById(R.id.dragView);
        dragView.setOnClickListener(this);
        slidingLayoutMain = (SlidingUpPanelLayout) findViewById(R.id.sliding_layout);
        slidingLayoutMain.setPanelSlideListener(this);
        slidingLayout = (LinearLayout) findViewById(R.id.slidingLayout);
        slidingLayout.setBackgroundColor(Color.WHITE);


        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        // Posted so setRefreshing runs after the layout is attached; the spinner then stays on
        // until loadListAndMapping turns it off.
        swipeRefreshLayout.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        swipeRefreshLayout.setRefreshing(true);
                                    }
                                }
        );
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary);


        jobList = (RecyclerView) findViewById(R.id.jobList);




        // The tutorial is shown only until the user first opens the panel; onClick and
        // onPanelSlide record that with setFirstTimeOnMallScreen.
        if (MainApplication.getInstance().firstTimeOnMallScreen()) {
            Animation enterAnimation = new AlphaAnimation(0f, 1f);
            enterAnimation.setDuration(600);
            enterAnimation.setFillAfter(true);

            Animation exitAnimation = new AlphaAnimation(1f, 0f);
            exitAnimation.setDuration(600);
            exitAnimation.setFillAfter(true);

            // The tour highlights dragView with a pointer and a tooltip, and both overlay
            // animations fade over 600 ms and keep their end state.
            mTutorialHandler = TourGuide.init(this).with(TourGuide.Technique.Click)
                    .setPointer(new Pointer())
                    .setToolTip(new ToolTip()
                            .setTitle("Hey!")
                            .setDescription("Tap/Slide up to open the category").setGravity(Gravity.TOP))
                    .setOverlay(new Overlay()
                            .setEnterAnimation(enterAnimation)
                            .setExitAnimation(exitAnimation))
                    .playOn(dragView);
        }


    }



    /**
     * Shows the unchecked notification count from mDb in the drawer item and mirrors it on the
     * launcher icon; a count of zero shows empty text and sets the launcher badge to 0.
     */
    private void initializeCountDrawer() {
        notiCount.setGravity(Gravity.CENTER_VERTICAL);
        notiCount.setTypeface(null, Typeface.BOLD);
        notiCount.setTextColor(getResources().getColor(R.color.accent_dark));

        // The count is read from the database up to three times, once for the test and once each
        // for the text and the launcher badge.
        if (mDb.getNotificationCountUncheck() > 0) {
            notiCount.setText(String.valueOf(mDb.getNotificationCountUncheck()));
            ShortcutBadger.applyCount(this, mDb.getNotificationCountUncheck());
        } else {
            notiCount.setText("");
            ShortcutBadger.applyCount(this, 0);
        }

    }


    /**
     * A back press first closes an open drawer and only finishes the screen when the drawer is
     * already closed.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }




    /**
     * Each action is posted 300 ms later, while the drawer close at the end runs at once, so the
     * drawer slides shut before the next screen or dialog appears; returning true marks the item
     * as handled.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        switch (id) {
            case R.id.login:
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // Signed-in state is checked again when the delayed action runs, and the
                        // result arrives in onActivityResult under SIGN_IN_ACTIVITY_RESULT.
                        if (MainApplication.getInstance().getSignedInUser() == null) {
                            Intent intent = new Intent(LandingActivity.this, SignInActivity.class);
                            startActivityForResult(intent, SIGN_IN_ACTIVITY_RESULT);
                        }
                    }
                }, 300);
                break;
            case R.id.profile:
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        Intent intent = new Intent(LandingActivity.this, ProfileActivity.class);
                        startActivity(intent);
                    }
                }, 300);


                break;
            case R.id.settings:
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        Intent intent = new Intent(LandingActivity.this, SettingsActivity.class);
                        startActivity(intent);
                    }
                }, 300);

                break;
            case R.id.notification:
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        Intent intent = new Intent(LandingActivity.this, NotificationActivity.class);
                        startActivity(intent);
                    }
                }, 300);
                break;
            case R.id.faq:
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        // Both document items open AboutDialogFragment with a page address and the
                        // same fragment tag.
                        DialogFragment newFragment = AboutDialogFragment.newInstance("http://company.example/faqs.html");
                        newFragment.show(getSupportFragmentManager(), "FAQ");
                    }
                }, 300);
                break;
            case R.id.tnc:
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        DialogFragment newFragment = AboutDialogFragment.newInstance("http://company.example/privacy-policy.html");
                        newFragment.show(getSupportFragmentManager(), "FAQ");
                    }
                }, 300);
                break;
            // Sign-out shows a progress dialog for 1500 ms, so the user is signed out 1800 ms
            // after the tap, including the 300 ms drawer delay.
            case R.id.signOut:
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        final SweetAlertDialog progressDialog = new SweetAlertDialog(LandingActivity.this, SweetAlertDialog.PROGRESS_TYPE);
                        progressDialog.getProgressHelper().setBarColor(getResources().getColor(R.color.colorPrimary));
                        progressDialog.setTitleText("Signing out...");
                        progressDialog.setCancelable(false);
                        progressDialog.show();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismissWithAnimation();
                                // The hub is disconnected before the user is cleared, then the
                                // drawer switches to the signed-out menu.
                                SignalRHubConnection.disconnect();
                                MainApplication.getInstance().clearUser();
                                navigationView.getMenu().clear();
                                navigationView.inflateMenu(R.menu.activity_landing_menu_off);
                                // The menu was cleared and inflated again, so the count view is
                                // looked up in the new items before it is refreshed.
                                notiCount = (TextView) MenuItemCompat.getActionView(navigationView.getMenu().findItem(
                                        R.id.notification));
                                initializeCountDrawer();

                                profileImage.setImageResource(R.drawable.circle_icon_logo);
                                profileName.setText("");
                                // Chat button and badge visibility follow whether an access token
                                // is still stored after clearUser, by the same rule as
                                // onPostResume.
                                if (MainApplication.getInstance().getAccessToken() != null && messageBtn != null) {
                                    messageBtn.setVisibility(View.VISIBLE);
                                    if (badge != null)
                                        badge.show();
                                } else {
                                    messageBtn.setVisibility(View.INVISIBLE);
                                    if (badge != null)
                                        badge.hide();
                                }


                            }
                        }, 1500);


                    }
                }, 300);
                break;
            case R.id.visitWebsite:
                new Handler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://company.example/"));
                        startActivity(browserIntent);
                    }
                }, 300);
                break;
            default:
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * All three views toggle the panel the same way: a collapsed panel goes to the anchored state
     * and any other state collapses it. Each tap also removes the tutorial and records that the
     * panel was opened.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.dragView:
                if (slidingLayoutMain.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                    slidingLayoutMain.setPanelState(SlidingUpPanelLayout.PanelState.ANCHORED);
                } else {
                    slidingLayoutMain.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                }
                if (mTutorialHandler != null) {
                    mTutorialHandler.cleanUp();
                }

                MainApplication.getInstance().setFirstTimeOnMallScreen();
                break;
            case R.id.toparrowlayout:
                if (slidingLayoutMain.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                    slidingLayoutMain.setPanelState(SlidingUpPanelLayout.PanelState.ANCHORED);
                } else {
                    slidingLayoutMain.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                }
                if (mTutorialHandler != null) {
                    mTutorialHandler.cleanUp();
                }
                MainApplication.getInstance().setFirstTimeOnMallScreen();
                break;
            case R.id.arrowup:
                if (slidingLayoutMain.getPanelState() == SlidingUpPanelLayout.PanelState.COLLAPSED) {
                    slidingLayoutMain.setPanelState(SlidingUpPanelLayout.PanelState.ANCHORED);
                } else {
                    slidingLayoutMain.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                }
                if (mTutorialHandler != null) {
                    mTutorialHandler.cleanUp();
                }
                MainApplication.getInstance().setFirstTimeOnMallScreen();
                break;

        }
    }

    /**
     * Its three callbacks are empty; an instance is registered on each pager so page changes have
     * no effect.
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {


        @Override
        public void onPageSelected(int position) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

    }


    /**
     * Returns false so the touch is not consumed and the pagers handle their own swipes.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }



    /**
     * Returns true only when Play services report SUCCESS; otherwise it shows the resolution
     * dialog for a user-fixable error or logs, and returns false.
     */
    private boolean checkPlayServices() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                apiAvailability.getErrorDialog(this, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.i(TAG_GCM, "This device is not supported.");

            }
            return false;
        }
        return true;
    }



    /**
     * Keeps the map, routes marker taps to onMarkerClick and gives MapWrapperLayout the map with
     * an offset of 59 dp. The custom info window and its button are set up only when a location
     * permission is already granted; otherwise the map uses its default info windows.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;

        mMap.getUiSettings().setMapToolbarEnabled(true);

        mMap.setOnMarkerClickListener(this);

        mapWrapperLayout.init(mMap, Utils.getPixelsFromDp(this, 59));


        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {

            // The my-location layer needs a location permission, which is why this and the info
            // window setup sit inside the permission check.
            mMap.setMyLocationEnabled(true);

            mMap.getUiSettings().setMapToolbarEnabled(true);

            // We want to reuse the info window for all the markers,
            // so let's create only one class member instance
            this.infoWindow = (ViewGroup) getLayoutInflater().inflate(R.layout.custom_info_window, null);
            this.infoTitle = (TextView) infoWindow.findViewById(R.id.title);


            this.infoButton = (ImageView) infoWindow.findViewById(R.id.badge);

            // Setting custom OnTouchListener which deals with the pressed state
            // so it shows up
            this.infoButtonListener = new OnInfoWindowElemTouchListener(infoButton) {
                @Override
                protected void onClickConfirmed(View v, Marker marker) {
                    // Open the details of the first job at the marker's position
                    ArrayList<Job> tempJob = new ArrayList<Job>();
                    for (Job j : jobs) {
                        tempJob.add(j);

                    }
                    for (Job j : featurejobs) {
                        tempJob.add(j);
                    }
                    tempJob.addAll(featurejobsPromo);
                    for (Job j : tempJob) {
                        if (marker.getPosition().equals(new LatLng(j.getLatitude(), j.getLongitude()))) {
                            Intent intent = new Intent(LandingActivity.this, JobDetailActivity.class);
                            intent.putExtra("job", j);
                            startActivity(intent);
                            break;
                        }
                    }


                }
            };
            // The listener handles the button's pressed state, because an info window is drawn as
            // an image and its child views get no clicks of their own.
            this.infoButton.setOnTouchListener(infoButtonListener);


            mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {

                @Override
                public View getInfoWindow(Marker marker) {
                    // The same title view and button are refilled for whichever marker opens its
                    // window.
                    infoTitle.setText(marker.getTitle());


                    // This title must match the one given to the current-location pin in
                    // updateLocationUI; that pin has no job, so its button is hidden.
                    if (marker.getTitle().equals("You are here!")) {
                        infoButton.setVisibility(View.GONE);
                    } else {
                        infoButton.setVisibility(View.VISIBLE);
                    }

                    // The listener needs the marker so onClickConfirmed can match it to a job by
                    // position.
                    infoButtonListener.setMarker(marker);

                    // We must call this to set the current marker and infoWindow references
                    // to the MapWrapperLayout
                    mapWrapperLayout.setMarkerWithInfoWindow(marker, infoWindow);
                    return infoWindow;
                }

                @Override
                public View getInfoContents(Marker marker) {
                    // Unused because getInfoWindow always returns a view, which replaces the whole
                    // default window.
                    return null;
                }
            });
        }

    }


    @Override
    public void onPanelSlide(View view, float slideOffset) {
        // Any drag of the panel removes the tutorial overlay.
        if (mTutorialHandler != null) {
            mTutorialHandler.cleanUp();
        }


        // The slide offset is cut to one decimal by text, e.g. 0.4567 becomes "0.4" and then 0.4.
        // "%f" always yields at least three characters such as "0.000000", never an exponent, so
        // the substring cannot run short.
        String str = String.format(Locale.US, "%f", slideOffset);

        str = str.substring(0, 3);

        // For example, an offset of 0.4567 gives 0.4 here and 1.0 gives exactly 1.0, which the
        // next check treats as a fully opened panel.
        Double truncatedOffset = Double.valueOf(str);


        // A fully opened panel counts as the user having seen the panel, so the tutorial is not
        // shown again.
        if (truncatedOffset.equals(1.0)) {
            MainApplication.getInstance().setFirstTimeOnMallScreen();
        }


        // The arrow points down above 0.5 and up below 0.4; at truncated values 0.4 and 0.5 the
        // current arrow is kept, so it does not flicker near the middle.
        if (truncatedOffset > 0.5) {
            Arrowup.setBackground(getResources().getDrawable(R.drawable.arrowbardown));
        } else if (truncatedOffset < 0.4) {
            Arrowup.setBackground(getResources().getDrawable(R.drawable.arrowbarup));
        }

    }

    /**
     * The collapsed, expanded, anchored and hidden callbacks do nothing; the arrow is handled in
     * onPanelSlide.
     */
    @Override
    public void onPanelCollapsed(View view) {

    }

    @Override
    public void onPanelExpanded(View view) {

    }

    @Override
    public void onPanelAnchored(View view) {

    }

    @Override
    public void onPanelHidden(View view) {

    }


    /**
     * Applies one job response. With isRefreshing the paged list is replaced, otherwise the
     * response is appended as the next page; the featured lists are rebuilt from every response,
     * with ad type 4 going to the promo list. It then adds pins, shows or hides the empty label,
     * and on the first call builds the list, its endless-scroll listener and both pager adapters.
     */
    public void loadListAndMapping(JobResponse jobResponse, boolean isRefreshing) {
        // Any response ends the pull-to-refresh spinner, including the one posted in initView.
        if (swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
        try {
            if (featurejobs.size() > 0) {
                featurejobs.clear();
            }
            if (featurejobsPromo.size() > 0) {
                featurejobsPromo.clear();
            }

            if (jobResponse != null && jobResponse.getFeaturedJobs() != null) {
                for (Job j : jobResponse.getFeaturedJobs()) {
                    // Featured jobs with ad type 4 go to the promo pager and all other featured
                    // jobs go to the main featured pager.
                    if (j.getJobAdType() == 4) {
                        featurejobsPromo.add(j);
                    } else {
                        featurejobs.add(j);
                    }
                }
            }

            // A later page adds pins for its own jobs only; the featured pins are already there.
            int firstNew = isRefreshing ? 0 : jobs.size();
            if (isRefreshing) {
                if (jobs.size() > 0) {
                    jobs.clear();
                }


                // On a refresh a job is kept when its distance cast to int is at least 0, so a
                // distance of -0.7 becomes 0 and is kept, while -1.2 becomes -1 and is kept only
                // once hasInit is true.
                if (jobResponse != null) {
                    for (Job j : jobResponse.getJobs()) {
                        if ((int) j.getDistance() >= 0) {
                            jobs.add(j);
                        } else if (hasInit) {
                            jobs.add(j);
                        }
                    }
                }

            } else {
                // On an appended page a job with a negative distance is kept only when the last
                // entry in the list already has a negative distance. For example, after a job at
                // 3.2 a job at -1 is dropped, but once a -1 job has been kept, later negative ones
                // follow it.
                if (jobResponse != null) {
                    for (Job j : jobResponse.getJobs()) {
                        if ((int) j.getDistance() >= 0) {
                            jobs.add(j);
                        } else if (jobs.size() > 0 && jobs.get(jobs.size() - 1) != null && jobs.get(jobs.size() - 1).getDistance() < 0) {
                            jobs.add(j);
                        }
                    }
                }
            }

            if (jobs != null) {
                if (jobs.size() > 0) {
                    // The empty label is hidden as soon as the list has any job.
                    if (NoJObsText.getVisibility() == View.VISIBLE) {
                        NoJObsText.setVisibility(View.GONE);
                    }

                    Marker marker = null;

                    // Only jobs added by this response get pins; for example with 10 jobs loaded
                    // and a page of 10, firstNew is 10 and pins go to indexes 10 to 19.
                    for (Job job : jobs.subList(firstNew, jobs.size())) {
                        if (job != null && mMap != null)
                            switch (job.getJobAdType()) {
                                // Ad types 1 to 3 each get their own colour of pin from
                                // Utils.getMarkerIcon; a featured job gets no plain pin here,
                                // since featured jobs get icon pins below.
                                case 1:
                                    if (!job.isFeatured()) {
                                        marker = mMap.addMarker(new MarkerOptions().title(job.getName()).snippet(job.getLocationAddress()).position(new LatLng(job.getLatitude(), job.getLongitude())).icon(Utils.getMarkerIcon("#FFFF00")));
                                    }
                                    markers.add(marker);
                                    break;
                                case 2:
                                    if (!job.isFeatured()) {
                                        marker = mMap.addMarker(new MarkerOptions().title(job.getName()).snippet(job.getLocationAddress()).position(new LatLng(job.getLatitude(), job.getLongitude())).icon(Utils.getMarkerIcon("#8CC63F")));
                                    }
                                    markers.add(marker);
                                    break;
                                case 3:
                                    if (!job.isFeatured()) {
                                        marker = mMap.addMarker(new MarkerOptions().title(job.getName()).snippet(job.getLocationAddress()).position(new LatLng(job.getLatitude(), job.getLongitude())).icon(Utils.getMarkerIcon("#007AFF")));
                                    }
                                    markers.add(marker);
                                    break;

                            }
                    }
                } else {
                    // With no jobs the label is shown and the progress row is removed with the
                    // true flag, since no more pages are expected.
                    if (NoJObsText.getVisibility() == View.GONE) {
                        NoJObsText.setVisibility(View.VISIBLE);
                    }
                    if (jobListAdapter != null) {
                        jobListAdapter.removeProgressBar(true);
                        endlessRecyclerOnScrollListener.dismissProgressBar();
                    }
                }
            } else {
                if (NoJObsText.getVisibility() == View.GONE) {
                    NoJObsText.setVisibility(View.VISIBLE);
                }
                if (jobListAdapter != null) {
                    jobListAdapter.removeProgressBar(true);
                    endlessRecyclerOnScrollListener.dismissProgressBar();
                }
            }


            // Featured and promo jobs are pinned only when firstNew is 0, that is on a refresh or
            // when the list was empty, so scrolling does not add them again.
            ArrayList<Job> pinnedFeatured = new ArrayList<Job>(featurejobs);
            pinnedFeatured.addAll(featurejobsPromo);
            if (pinnedFeatured.size() > 0 && firstNew == 0 && mMap != null) {
                for (Job job : pinnedFeatured) {
                    if (job != null)
                        switch (job.getJobAdType()) {
                            case 1:
                                // Featured pins use bitmap icons scaled to 50 by 50 dp by
                                // resizeMapIcons, one drawable per ad type, with type 4 using the
                                // advertisement pin.
                                Marker marker = mMap.addMarker(new MarkerOptions().title(job.getName()).snippet(job.getLocationAddress()).position(new LatLng(job.getLatitude(), job.getLongitude())).icon(BitmapDescriptorFactory.fromBitmap(resizeMapIcons("featured_odd", 50, 50))));
                                markers.add(marker);

                                break;
                            case 2:
                                marker = mMap.addMarker(new MarkerOptions().title(job.getName()).snippet(job.getLocationAddress()).position(new LatLng(job.getLatitude(), job.getLongitude())).icon(BitmapDescriptorFactory.fromBitmap(resizeMapIcons("featured_flexi", 50, 50))));
                                markers.add(marker);
                                break;
                            case 3:
                                marker = mMap.addMarker(new MarkerOptions().title(job.getName()).snippet(job.getLocationAddress()).position(new LatLng(job.getLatitude(), job.getLongitude())).icon(BitmapDescriptorFactory.fromBitmap(resizeMapIcons("featured_fulltime", 50, 50))));
                                markers.add(marker);
                                break;
                            case 4:
                                marker = mMap.addMarker(new MarkerOptions().title(job.getName()).snippet(job.getLocationAddress()).position(new LatLng(job.getLatitude(), job.getLongitude())).icon(BitmapDescriptorFactory.fromBitmap(resizeMapIcons("advertisemnt_mappin", 50, 50))));
                                markers.add(marker);
                        }
                }

            }

            // The layout manager, scroll listener and adapters are built on the first response
            // only. Later responses just refresh the existing adapters and hide the progress row.
            if (jobListAdapter != null) {
                jobListAdapter.notifyDataSetChanged();
                autoScrollViewPagerAdapter.notifyDataSetChanged();
                autoScrollViewPagerAdapterPromo.notifyDataSetChanged();
                jobListAdapter.removeProgressBar(false);
                endlessRecyclerOnScrollListener.dismissProgressBar();
            } else {
                jobList.setHasFixedSize(false);
                linearLayoutManager = new LinearLayoutManager(this);
                jobList.setLayoutManager(linearLayoutManager);
                // Fires when the list scrolls near its end; it shows a progress row and asks for
                // the next page after 2000 ms.
                endlessRecyclerOnScrollListener = new EndlessRecyclerOnScrollListener(linearLayoutManager) {
                    @Override
                    public void onLoadMore(int current_page) {
                        jobListAdapter.showProgressbar();
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                LatLng tempLoc;
                                // With the GPS flag on, a location chosen in the picker is
                                // preferred and the current location is the fallback; with it off,
                                // the current location is always used.
                                if (MainApplication.getInstance().getGpsEnable()) {
                                    if (MainApplication.getInstance().getLastPickerLatLng() != null) {
                                        tempLoc = MainApplication.getInstance().getLastPickerLatLng();
                                    } else {
                                        tempLoc = MainApplication.getInstance().getCurrentLocation();
                                    }
                                } else {
                                    tempLoc = MainApplication.getInstance().getCurrentLocation();
                                }
                                // The offset sent is the current list size minus one, that is the
                                // number of jobs loaded, since the progress row is in the list
                                // (e.g. "10" when 10 jobs are loaded), with a page size of "10".
                                // The request is sent 2000 ms after the progress row appears.
                                ApiCall.getJobAdsAPI(LandingActivity.this, false, tempLoc, MainApplication.getInstance().getRadius(), String.valueOf(jobs.size() - 1), "10");

                            }
                        }, 2000);

                    }
                };
                jobList.addOnScrollListener(endlessRecyclerOnScrollListener);
                // The adapter takes the jobs list itself, so the clear and add calls above change
                // what it shows once notifyDataSetChanged is called.
                jobListAdapter = new JobListAdapter(this, jobs);
                jobList.setAdapter(jobListAdapter);
                if (featurejobs != null) {
                    if (autoScrollViewPagerAdapter == null) {
                        // Each pager adapter loops without end over its list, and is created only
                        // when none exists yet.
                        autoScrollViewPagerAdapter = new AutoScrollViewPagerAdapter(this, featurejobs).setInfiniteLoop(true);
                        viewPager.setAdapter(autoScrollViewPagerAdapter);
                    }

                }

                if (featurejobsPromo != null) {
                    if (autoScrollViewPagerAdapterPromo == null) {
                        autoScrollViewPagerAdapterPromo = new AutoScrollViewPagerAdapterPromo(this, featurejobsPromo).setInfiniteLoop(true);
                        viewPagerPromo.setAdapter(autoScrollViewPagerAdapterPromo);
                    }
                }

            }
        } catch (NullPointerException ex) {
            ex.printStackTrace();
        }


    }

    @Override
    protected void onStart() {
        super.onStart();
        // Created only once; onStart runs again after each stop, while onDestroy closes the
        // database.
        if (mDb == null)
            mDb = new NotificationDatabase(this);
        Branch branch = Branch.getInstance();
        // Branch starts a session from the intent's data; a link that carries "jobadid" opens
        // JobDetailActivity with that id as the "JobAdId" extra.
        branch.initSession(new Branch.BranchReferralInitListener() {
            @Override
            public void onInitFinished(JSONObject referringParams, BranchError error) {
                if (error == null) {
                    Log.i("BranchReferral", referringParams.toString());
                    // params are the deep linked params associated with the link that the user clicked before showing up
                    try {
                        if (referringParams.has("jobadid")) {
                            String jobId = referringParams.getString("jobadid");
                            if (jobId != null) {
                                /* Create an Intent that will start the Detail-Activity. */
                                Intent intent = new Intent(LandingActivity.this, JobDetailActivity.class);
                                intent.putExtra("JobAdId", jobId);
                                startActivity(intent);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    Log.i("BranchReferral", error.getMessage());
                }
            }
        }, this.getIntent().getData(), this);

        // Connecting leads to onConnected, or to onConnectionFailed when Play services cannot
        // connect.
        mGoogleApiClient.connect();

    }

    @Override
    public void onNewIntent(Intent intent) {
        // Stores the new intent so that getIntent in onStart reads the latest link data for
        // Branch.
        this.setIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Auto-scroll and the notification receiver are stopped here and resumed in onResume, so
        // neither runs while the screen is paused.
        viewPager.stopAutoScroll();
        viewPagerPromo.stopAutoScroll();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(notificationreceiver);
        // Updates can only be removed through a connected client; the client itself is
        // disconnected in onStop.
        if (mGoogleApiClient.isConnected()) {
            stopLocationUpdates();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        mGoogleApiClient.disconnect();
    }

    /**
     * Uses only the location services API, with this activity as both connection and failure
     * listener.
     */
    protected synchronized void buildGoogleApiClient() {
        Log.i(TAG, "Building GoogleApiClient");
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(LocationServices.API)
                .build();
    }

    /**
     * Copies each saved value only when its key is present, then redraws, which can happen before
     * the map is ready; updateLocationUI handles a null map.
     */
    private void updateValuesFromBundle(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            if (savedInstanceState.keySet().contains(KEY_REQUESTING_LOCATION_UPDATES)) {
                mRequestingLocationUpdates = savedInstanceState.getBoolean(KEY_REQUESTING_LOCATION_UPDATES);
            }
            if (savedInstanceState.keySet().contains(KEY_LOCATION)) {
                mCurrentLocation = savedInstanceState.getParcelable(KEY_LOCATION);
            }

            if (savedInstanceState.keySet().contains(KEY_LAST_UPDATED_TIME_STRING)) {
                mLastUpdateTime = savedInstanceState.getString(KEY_LAST_UPDATED_TIME_STRING);
            }
            updateLocationUI();
        }
    }

    protected void createLocationRequest() {
        // High accuracy with the preferred interval of 300000 ms and the fastest interval of
        // 150000 ms.
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(UPDATE_INTERVAL_IN_MILLISECONDS);
        mLocationRequest.setFastestInterval(FASTEST_UPDATE_INTERVAL_IN_MILLISECONDS);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    /**
     * Builds a settings request for mLocationRequest that asks Play services to always show the
     * enable dialog, then starts the check at once, so mLocationRequest must be set before this is
     * called.
     */
    protected void buildLocationSettingsRequest() {
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.setAlwaysShow(true);
        builder.addLocationRequest(mLocationRequest);
        mLocationSettingsRequest = builder.build();

        checkLocationSettings();
    }

    /**
     * The result is delivered to onResult(LocationSettingsResult) on this activity.
     */
    protected void checkLocationSettings() {
        PendingResult<LocationSettingsResult> result =
                LocationServices.SettingsApi.checkLocationSettings(
                        mGoogleApiClient,
                        mLocationSettingsRequest
                );
        result.setResultCallback(this);
    }

    /**
     * Branch's auto deep link state is only logged here. The method restarts the pagers and the
     * receiver, reloads jobs or redraws the list, rebuilds the signed-in drawer and restarts
     * location updates, and calls super.onResume last.
     */
    @Override
    public void onResume() {
        if(Branch.isAutoDeepLinkLaunch(this)) {
            try {
                String autoDeeplinkedValue = Branch.getInstance().getLatestReferringParams().getString("jobadid");
                Log.i("LaunchMode", "Launched by Branch on auto deep linking! " + autoDeeplinkedValue);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Log.i("LaunchMode","Launched by normal application flow");
        }

        viewPager.startAutoScroll();
        viewPagerPromo.startAutoScroll();
        LocalBroadcastManager.getInstance(this).registerReceiver(notificationreceiver, new IntentFilter("GcmBroadcastIntent"));
        initializeCountDrawer();
        MainApplication.getInstance().trackScreenView(LandingActivity.class.getName());

        LatLng tempLoc;
        if (MainApplication.getInstance().getGpsEnable()) {
            if (MainApplication.getInstance().getLastPickerLatLng() != null) {
                tempLoc = MainApplication.getInstance().getLastPickerLatLng();
            } else {
                tempLoc = MainApplication.getInstance().getCurrentLocation();
            }
        } else {
            tempLoc = MainApplication.getInstance().getCurrentLocation();
        }

        // With a known location, a list that already has jobs is only redrawn; only the jobs list
        // is filled by loadListAndMapping, which also builds jobListAdapter, otherwise the first
        // page is requested from offset "0" with a page size of "10" and the refresh flag set.
        if (tempLoc != null) {
            hasInit = true;
            if (jobs.size() > 0) {
                jobListAdapter.notifyDataSetChanged();
            } else {
                ApiCall.getJobAdsAPI(this, true, tempLoc, MainApplication.getInstance().getRadius(), "0", "10");
            }
        }

        // Runs after onActivityResult on return from sign-in, so a new sign-in gets the full menu,
        // a fresh count view and a profile fetch here.
        if (MainApplication.getInstance().getSignedInUser() != null) {

            User user = MainApplication.getInstance().getSignedInUser();
            if (navigationView != null) {
                navigationView.getMenu().clear();
                navigationView.inflateMenu(R.menu.activity_landing_drawer);
                notiCount = (TextView) MenuItemCompat.getActionView(navigationView.getMenu().findItem(
                        R.id.notification));
                initializeCountDrawer();
            }
            ApiCall.getUserProfileWithCVAPI(this, MainApplication.getInstance().getAccessToken());

            // Subscribes this device token to notifications for the user at the chosen location,
            // only when both the token and the location are known.
            if (MainApplication.getInstance().getGCMtoken() != null && tempLoc != null) {
                ApiCall.getNotificationSubscription(MainApplication.getInstance().getGCMtoken(), user.getUserId(), String.valueOf(tempLoc.latitude), String.valueOf(tempLoc.longitude));
            }
        }

        mRequestingLocationUpdates = true;
        // Updates start here only when the client is already connected; otherwise they are started
        // by the settings check or the settings dialog result.
        if (mGoogleApiClient.isConnected() && mRequestingLocationUpdates) {
            startLocationUpdates();
        }


        super.onResume();
    }

    @Override
    public void onConnected(Bundle connectionHint) {
        Log.i(TAG, "Connected to GoogleApiClient");
        if (mCurrentLocation == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    mCurrentLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
                    // The time of the fix is recorded as a time string in the default locale and
                    // saved to the bundle with the location.
                    mLastUpdateTime = DateFormat.getTimeInstance().format(new Date());
                    updateLocationUI();
                } else {
                    Utils.checkWriteLocationPermissionFor23(this, MY_PERMISSION_REQUEST_LOCATION_ACCESS);
                }
            } else {
                mCurrentLocation = LocationServices.FusedLocationApi.getLastLocation(mGoogleApiClient);
                mLastUpdateTime = DateFormat.getTimeInstance().format(new Date());
                updateLocationUI();
            }

        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // The connection to Google Play services was lost for some reason.
        Log.i(TAG, "Connection suspended");
    }

    @Override
    public void onLocationChanged(Location location) {
        mCurrentLocation = location;
        mLastUpdateTime = DateFormat.getTimeInstance().format(new Date());
        updateLocationUI();
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // Refer to the javadoc for ConnectionResult to see what error codes might be returned in
        // onConnectionFailed.
        Log.i(TAG, "Connection failed: ConnectionResult.getErrorCode() = " + result.getErrorCode());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles the settings dialog and the sign-in result. Refusing the settings change leaves
        // a snackbar whose Enable action runs checkLocationSettings again.
        switch (requestCode) {
            case REQUEST_CHECK_SETTINGS:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        Log.i(TAG, "User agreed to make required location settings changes.");
                        // The user turned location on, so updates can be requested now.
                        startLocationUpdates();
                        break;
                    case Activity.RESULT_CANCELED:
                        Log.i(TAG, "User choose not to make required location settings changes.");
                        // Snackbar.LENGTH_INDEFINITE keeps the bar until the user acts.
                        // Enable runs the settings check again.
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.coordinatorLayout), "Location Manager is disable.", Snackbar.LENGTH_INDEFINITE).setAction("Enable", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                checkLocationSettings();
                            }
                        });
                        snackbar.show();
                        break;
                }
                break;
            case SIGN_IN_ACTIVITY_RESULT:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        // The user is saved and the drawer switched only when the "result" extra
                        // passes Utils.nullCheck.
                        if (Utils.nullCheck("SignInResult", data.getStringExtra("result"))) {
                            MainApplication.getInstance().saveUser(data.getStringExtra("result"));

                            navigationView.getMenu().clear();

                            navigationView.inflateMenu(R.menu.activity_landing_drawer);
                        }
                        break;
                }
                break;
        }
    }

    /**
     * Requests fused updates only with a location permission; the result callback marks updates as
     * running. Without permission it asks for it, and a grant leads back here through the settings
     * check.
     */
    protected void startLocationUpdates() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationServices.FusedLocationApi.requestLocationUpdates(
                    mGoogleApiClient,
                    mLocationRequest,
                    this
            ).setResultCallback(new ResultCallback<Status>() {
                @Override
                public void onResult(Status status) {
                    mRequestingLocationUpdates = true;
                }
            });
        } else if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LocationServices.FusedLocationApi.requestLocationUpdates(
                    mGoogleApiClient,
                    mLocationRequest,
                    this
            ).setResultCallback(new ResultCallback<Status>() {
                @Override
                public void onResult(Status status) {
                    mRequestingLocationUpdates = true;
                }
            });
        } else {
            Utils.checkWriteLocationPermissionFor23(this, MY_PERMISSION_REQUEST_LOCATION_ACCESS);
        }
    }

    /*
     * Removing location updates
     */
    protected void stopLocationUpdates() {
        LocationServices.FusedLocationApi.removeLocationUpdates(
                mGoogleApiClient,
                this
        ).setResultCallback(new ResultCallback<Status>() {
            @Override
            public void onResult(Status status) {
                mRequestingLocationUpdates = false;
            }
        });
    }

    /**
     * Handles the settings check: SUCCESS starts updates, RESOLUTION_REQUIRED opens the system
     * dialog whose answer reaches onActivityResult under REQUEST_CHECK_SETTINGS, and
     * SETTINGS_CHANGE_UNAVAILABLE is only logged.
     */
    @Override
    public void onResult(LocationSettingsResult locationSettingsResult) {
        final Status status = locationSettingsResult.getStatus();
        switch (status.getStatusCode()) {
            case LocationSettingsStatusCodes.SUCCESS:
                Log.i(TAG, "All location settings are satisfied.");
                startLocationUpdates();
                break;
            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                Log.i(TAG, "Location settings are not satisfied. Show the user a dialog to" +
                        "upgrade location settings ");
                try {
                    status.startResolutionForResult(LandingActivity.this, REQUEST_CHECK_SETTINGS);
                } catch (IntentSender.SendIntentException e) {
                    Log.i(TAG, "PendingIntent unable to execute request.");
                }
                break;
            case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                Log.i(TAG, "Location settings are inadequate, and cannot be fixed here. Dialog " +
                        "not created.");
                break;
        }
    }

    /**
     * Asks the Geocoder for one address at the point and returns its country name; no address or
     * an IOException returns null. The lookup is synchronous, so it blocks the calling thread.
     */
    public static String getCountryName(Context c, double latitude, double longitude) {
        Geocoder gcd = new Geocoder(c, Locale.getDefault());
        List<Address> addresses;
        try {
            addresses = gcd.getFromLocation(latitude, longitude, 1);

            if (addresses != null && !addresses.isEmpty()) {
                return addresses.get(0).getCountryName();
            }
        } catch (IOException e) {
        }

        return null;
    }

    private void updateLocationUI() {
        // Does nothing until a fix exists. It moves the camera once, redraws the current-location
        // pin, stores the position in MainApplication and sends the first job request once.
        if (mCurrentLocation != null) {
            Log.i(TAG, mCurrentLocation.getLatitude() + ", " + mCurrentLocation.getLongitude());


            getCountryName(this, mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude());
            if (!hasZoom) {
                try {
                    // The flag is set after the camera move, so only the first fix recentres the
                    // map at zoom 12. A fix that comes before the map is ready leaves it to the next.
                    mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude()), 12));
                    hasZoom = true;
                } catch (NullPointerException npe) {
                    npe.printStackTrace();
                }

            }
            // The map may not be ready yet, e.g. when restoring a saved location
            if (mMap != null) {
                // The old pin is removed before the new one is added, so the map keeps a single
                // "You are here!" pin.
                if (currentLocationMarker != null) {
                    currentLocationMarker.remove();
                    this.currentLocationMarker = mMap.addMarker(new MarkerOptions().position(new LatLng(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude())).title("You are here!").icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)));
                } else {
                    this.currentLocationMarker = mMap.addMarker(new MarkerOptions().position(new LatLng(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude())).title("You are here!").icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED)));
                }
            }

            // Stored before the location is chosen below, so with the GPS flag off this fix is
            // what the first request uses.
            MainApplication.getInstance().setCurrentLocation(mCurrentLocation.getLatitude(), mCurrentLocation.getLongitude());

            LatLng tempLoc;
            // With the GPS flag on only the picker location is used here, with no fallback to the
            // current location, and no request is sent while it is null.
            if (MainApplication.getInstance().getGpsEnable()) {
                tempLoc = MainApplication.getInstance().getLastPickerLatLng();
            } else {
                tempLoc = MainApplication.getInstance().getCurrentLocation();
            }

            // The first fix sends the first page from offset "0" without the refresh flag; the
            // jobs list is empty then, so loadListAndMapping still pins the featured jobs.
            if (!hasInit) {
                hasInit = true;
                if (tempLoc != null) {
                    ApiCall.getJobAdsAPI(this, false, tempLoc, MainApplication.getInstance().getRadius(), "0", "10");
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // These three values are read back by updateValuesFromBundle when the activity is created
        // again.
        savedInstanceState.putBoolean(KEY_REQUESTING_LOCATION_UPDATES, mRequestingLocationUpdates);
        savedInstanceState.putParcelable(KEY_LOCATION, mCurrentLocation);
        savedInstanceState.putString(KEY_LAST_UPDATED_TIME_STRING, mLastUpdateTime);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // A grant rebuilds the location request and restarts the settings check, whose SUCCESS
            // result starts updates; a cancelled request gives empty arrays and nothing happens.
            case MY_PERMISSION_REQUEST_LOCATION_ACCESS: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    createLocationRequest();
                    buildLocationSettingsRequest();
                }
                return;
            }
        }
    }


    /**
     * Collects every paged job whose coordinates equal the marker's position. Several jobs at one
     * spot open LocationMarkerDialog with the list; otherwise the marker's info window opens.
     * Returning true stops the map's default handling.
     */
    @Override
    public boolean onMarkerClick(final Marker marker) {

        ArrayList<Job> tempJob = new ArrayList<>();
        // Only the paged jobs are searched, so a featured pin at a shared spot still opens its
        // info window.
        for (Job job : jobs) {
            LatLng jobLocation = new LatLng(job.getLatitude(), job.getLongitude());
            if (marker.getPosition().equals(jobLocation)) {
                tempJob.add(job);
            }
        }

        if (tempJob.size() > 1) {
            DialogFragment newFragment = LocationMarkerDialog.newInstance(tempJob);
            newFragment.show(getSupportFragmentManager(), "MarkerList");
        } else {
            marker.showInfoWindow();
        }
        return true;
    }

    @Override
    public void onRefresh() {
        // Resets the endless-scroll state before the list is reloaded from offset "0". The listener
        // exists once a response has built the list.
        if (endlessRecyclerOnScrollListener != null)
            endlessRecyclerOnScrollListener.reset();
        // Reloads after 1000 ms: it clears all pins, including the current-location pin, requests
        // page "0" with the refresh flag, and renews the notification subscription.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                LatLng tempLoc;
                if (MainApplication.getInstance().getGpsEnable()) {
                    if (MainApplication.getInstance().getLastPickerLatLng() != null) {
                        tempLoc = MainApplication.getInstance().getLastPickerLatLng();
                    } else {
                        tempLoc = MainApplication.getInstance().getCurrentLocation();
                    }
                } else {
                    tempLoc = MainApplication.getInstance().getCurrentLocation();
                }
                if (markers.size() > 0) {
                    markers.clear();
                    mMap.clear();
                }
                ApiCall.getJobAdsAPI(LandingActivity.this, true, tempLoc, MainApplication.getInstance().getRadius(), "0", "10");
                if (MainApplication.getInstance().getSignedInUser() != null) {
                    if (tempLoc != null) {
                        if (MainApplication.getInstance().getGCMtoken() != null) {

                            User user = MainApplication.getInstance().getSignedInUser();
                            ApiCall.getNotificationSubscription(MainApplication.getInstance().getGCMtoken(), user.getUserId(), String.valueOf(tempLoc.latitude), String.valueOf(tempLoc.longitude));
                        }
                    }
                } else {
                    if (tempLoc != null) {
                        if (MainApplication.getInstance().getGCMtoken() != null) {
                            // Signed-out users are subscribed with a null user id so the device
                            // still gets notifications for the location.
                            ApiCall.getNotificationSubscription(MainApplication.getInstance().getGCMtoken(), null, String.valueOf(tempLoc.latitude), String.valueOf(tempLoc.longitude));
                        }
                    }
                }


            }
        }, 1000);

    }

    @Override
    public void OnOkClick() {
        if (!swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(true);
        }

        LatLng tempLoc;
        if (MainApplication.getInstance().getGpsEnable()) {
            if (MainApplication.getInstance().getLastPickerLatLng() != null) {
                tempLoc = MainApplication.getInstance().getLastPickerLatLng();
            } else {
                tempLoc = MainApplication.getInstance().getCurrentLocation();
            }
        } else {
            tempLoc = MainApplication.getInstance().getCurrentLocation();
        }

        if (markers.size() > 0) {
            markers.clear();
            mMap.clear();
        }

        if (tempLoc != null) {
            ApiCall.getJobAdsAPI(this, true, tempLoc, MainApplication.getInstance().getRadius(), "0", "10");
        }

    }

    @Override
    public void chosenJob(String name, int position) {

    }

    /**
     * Compares the app version held in this method with the one from the server and, when the
     * server's is newer, shows a dialog that cannot be dismissed without choosing Update.
     */
    public void Versioning(Version result) {
        if (result != null) {
            String versionName = "1.0.16";
            String appVersionFromAPI = result.getAndroidVersion();
            Log.i("Version", versionName + "," + appVersionFromAPI);
            // Versions are compared part by part as numbers, e.g. "1.0.17" and "1.1.0" are both
            // newer than "1.0.16", which prompts. A version string with a non-digit part makes
            // parseInt throw NumberFormatException.
            if (Utils.compareVersions(versionName, appVersionFromAPI) < 0) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Update Available");
                builder.setCancelable(false);
                builder.setMessage("Latest version is available at Play Store.");
                builder.setPositiveButton("Update", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the store page for this package; without an app that handles the
                        // market scheme, the ActivityNotFoundException is only printed.
                        Uri uri = Uri.parse("market://details?id=" + getPackageName());
                        Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
                        try {
                            startActivity(myAppLinkToMarket);
                        } catch (ActivityNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();

            }
        }

    }


    /**
     * Parses the profile JSON, maps its "Profile" field with Gson and fills the drawer header's
     * name and avatar. A missing field throws JSONException, which is printed; the avatar URL is
     * saved only when it is non-empty.
     */
    public void loadAvatar(String profile) {

        Gson gson = new Gson();
        try {
            JSONObject jsonObject = new JSONObject(profile);
            Profile _profile = gson.fromJson(jsonObject.getString("Profile"), Profile.class);
            if (_profile != null) {
                profileName.setText(_profile.getFirstname() + " " + _profile.getLastname());
                ImageLoader.getInstance().
                        displayImage(_profile.getAvatarUrl(), profileImage, Utils.defaultImageOptions());

                if (_profile.getAvatarUrl() != null && _profile.getAvatarUrl().length() > 0) {
                    MainApplication.getInstance().saveAvatarUrl(_profile.getAvatarUrl());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Closes the database opened in onStart before the activity is torn down.
        mDb.close();
        super.onDestroy();
    }


    /**
     * Subscribes to the hub's "onUnreadCount" event, which carries the count as a Double. The
     * handler may be called off the UI thread, so view changes are posted with runOnUiThread, and
     * exceptions are printed.
     */
    private void initSignalRListener() {
        SignalRHubConnection.mHubProxy.on("onUnreadCount",
                new SubscriptionHandler1<Double>() {
                    @Override
                    public void run(final Double msg) {
                        try {
                            // The count arrives as a Double; for example 3.0 becomes 3 and shows
                            // as "3" on the badge.
                            final int unreadCount = msg.intValue();
                            if (unreadCount > 0) {
                                LandingActivity.this.runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        // A positive count shows the button and badge only when an
                                        // access token is stored; otherwise both are hidden.
                                        if (MainApplication.getInstance().getAccessToken() != null && messageBtn != null) {
                                            messageBtn.setVisibility(View.VISIBLE);
                                            if (badge != null) {
                                                badge.setText(String.valueOf(unreadCount));
                                                badge.show();
                                            }

                                        } else {
                                            messageBtn.setVisibility(View.INVISIBLE);
                                            if (badge != null)
                                                badge.hide();
                                        }

                                    }
                                });
                            } else {
                                // A count of zero or less hides the badge.
                                LandingActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        badge.hide();
                                    }
                                });

                            }

                        } catch (Exception ex) {

                            ex.printStackTrace();
                        }
                    }
                }, Double.class);

    }


}
