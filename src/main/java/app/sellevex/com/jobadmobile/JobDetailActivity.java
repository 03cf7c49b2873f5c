/*
 * Shows one job ad. The ad comes either as a parceled Job in the launching intent or as an id,
 * taken from a view-intent URL, an extra or a Branch deep link. An id is passed with this activity
 * to ApiCall.getJobAdDetail, and loadData fills every view from a Job. Two floating menus share
 * one overlay, whose white background fades in while either menu is open; their buttons lead to
 * applying, sharing and reporting. Applying needs a signed-in user: otherwise sign-in runs first,
 * and either onApplyJob or onActivityResult sends the application through ApiCall, or opens CV
 * upload first when the job needs a CV and sends once that returns.
 */
package app.sellevex.com.jobadmobile;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.sellevex.com.jobadmobile.Communication.ApiCall;
import app.sellevex.com.jobadmobile.DialogFragment.ApplyJobDialogFragment;
import app.sellevex.com.jobadmobile.DialogFragment.ReportAbuseFragment;
import app.sellevex.com.jobadmobile.Model.Job;
import app.sellevex.com.jobadmobile.Model.User;
import app.sellevex.com.jobadmobile.Utils.Utils;

import com.github.clans.fab.FloatingActionButton;
import com.github.clans.fab.FloatingActionMenu;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.branch.referral.util.LinkProperties;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick serves every floating button, the job image and the map icon by switching on the
 * view id. OnApplyJobListener lets the apply dialog call back into onApplyJob.
 */
public class JobDetailActivity extends AppCompatActivity implements View.OnClickListener,ApplyJobDialogFragment.OnApplyJobListener{
    /**
     * JOB is the extra key for the parceled Job. It is read in onNewIntent and used again when the
     * Job is passed on to the location and CV upload screens.
     */
    public static final String JOB = "job";
    /**
     * JOBADID and HIDEFLOATINGBUTTON are read in onNewIntent. The value strings of JOBADID,
     * USERID, NAME, PHONE and EMAIL match the map keys used to build an apply request.
     */
    public static final String JOBADID = "JobAdId";
    public static final String USERID = "UserId";
    public static final String NAME = "name";
    public static final String PHONE = "phone";
    public static final String EMAIL = "email";
    public static final String HIDEFLOATINGBUTTON ="HideFloatingButton";

    /**
     * The ad on screen. It is set from the intent parcel or by loadData, and the menu, share,
     * image and map handlers read it.
     */
    private Job job = null;
    /**
     * Used to fetch the ad in onPostCreate when no parceled Job arrived. It comes from the last
     * segment of a view-intent URL or from the JOBADID extra.
     */
    private String jobAdId = null;
    /**
     * When true, loadData hides both menus after the job-type switch, so it overrides whichever
     * menu that switch showed.
     */
    private boolean hideFloatingButton = false;
    private ImageView jobImage;
    private ProgressBar progressBar;
    private ScrollView scrollViewJobDetail;
    private FloatingActionMenu actionJobMenu;
    private FloatingActionMenu actionJobMenu_Premium;
    /**
     * Overlay behind the menus. Its background alpha is animated between 0 and 200 to dim the page
     * while a menu is open, and touching it closes any open menu.
     */
    private FrameLayout frameLayout;
    private FloatingActionButton applyJobBtn;
    private FloatingActionButton shareBtn;
    private FloatingActionButton reportAbuseBtn;
    private FloatingActionButton applyJobBtn_Premium;
    private FloatingActionButton shareBtn_Premium;
    private TextView jobDetaildescription;
    private TextView jobDetailLocation;
    private TextView jobDetailRequirement;
    private TextView jobCategory;
    private TextView jobDescription;
    private TextView jobDate;
    private TextView jobSalary;
    private TextView jobTitle;
    private ImageView mapIcon;
    private TextView JobLocationHeader;
    private ImageView JobLocationImg;
    private TextView JobReqHeader;
    private ImageView JobReqImg;
    private TextView JobDescHeader;
    private ImageView JobDescImg;
    private ImageView jobBanner;
    private RelativeLayout imagePlaceholder;
    private LinearLayout jobDescriptionPlaceholder;
    private LinearLayout jobRequirementPlaceholder;
    /**
     * Request codes for startActivityForResult; onActivityResult switches on them to continue an
     * application after CV upload or sign-in.
     */
    public static final int PROFILE_CV_RESULT = 1222;
    public static final int SIGN_IN_ACTIVITY_RESULT = 111;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Wires the toolbar's back button, which needs the toolbar found above.
        setActionToolbar(toolbar);

        // Must run before onPostCreate, because loadData writes into the views found here.
        initView();

        if(MainApplication.getInstance().getSignedInUser()!=null)
        {
            Log.i("userid",MainApplication.getInstance().getSignedInUser().getUserId());
        }
        // Routing the launch intent through onNewIntent lets one parser handle both first launch
        // and later intents. It only sets job, jobAdId and hideFloatingButton; the actual load
        // happens in onPostCreate.
        onNewIntent(getIntent());
    }  @Override
    protected void onNewIntent(Intent intent) {
        String action = intent.getAction();
        String data = intent.getDataString();
        // A view intent with data takes priority over extras, so a link launch ignores any
        // parceled Job.
        if (Intent.ACTION_VIEW.equals(action) && data != null) {
                // The id is the part after the last slash with any "jobadid=" prefix removed. For
                // example, data ending "a/b/jobadid=123" gives "123", and "a/b/77" gives "77".
                // With no slash at all, lastIndexOf returns -1, so the whole string is used.
                jobAdId =  data.substring(data.lastIndexOf("/") + 1).replace("jobadid=","");
                Log.i("Check ProductId",jobAdId);

        } else if(intent.getExtras()!= null){
                // The parcel may be absent; job then stays null and the JOBADID extra drives the
                // fetch instead.
                job = intent.getExtras().getParcelable(JOB);
                jobAdId = intent.getStringExtra(JOBADID);
                hideFloatingButton = intent.getBooleanExtra(HIDEFLOATINGBUTTON,false);
        }
    }

    private void initView()
    {   scrollViewJobDetail = (ScrollView) findViewById(R.id.scrollViewJobDetail);
        mapIcon = (ImageView) findViewById(R.id.mapIcon);
        mapIcon.setOnClickListener(this);
        JobLocationHeader = (TextView) findViewById(R.id.jlDesc);
        JobLocationImg = (ImageView) findViewById(R.id.jlimage);
        jobTitle = (TextView) findViewById(R.id.jobTitle);
        jobDescription = (TextView) findViewById(R.id.jobDescription);
        jobDate = (TextView) findViewById(R.id.jobDate);
        jobSalary = (TextView) findViewById(R.id.jobSalary);
        jobCategory = (TextView) findViewById(R.id.jobCategory);
        jobDetaildescription = (TextView) findViewById(R.id.jobDetailDescription);
        jobDetailRequirement= (TextView) findViewById(R.id.jobDetailRequirement);
        jobDetailLocation= (TextView) findViewById(R.id.jobDetailLocation);
        jobBanner=(ImageView) findViewById(R.id.jobBanner);
        imagePlaceholder = (RelativeLayout) findViewById(R.id.imagePlaceholder);
        jobDescriptionPlaceholder = (LinearLayout) findViewById(R.id.jobDescriptionPlaceholder);
        jobRequirementPlaceholder = (LinearLayout) findViewById(R.id.jobRequirementPlaceholder);
        applyJobBtn = (FloatingActionButton) findViewById(R.id.applyJob);
        shareBtn = (FloatingActionButton) findViewById(R.id.share);
        reportAbuseBtn = (FloatingActionButton) findViewById(R.id.reportAbuse);
        applyJobBtn_Premium = (FloatingActionButton) findViewById(R.id.applyJob_premium);
        shareBtn_Premium = (FloatingActionButton) findViewById(R.id.share_premium);
        applyJobBtn.setOnClickListener(this);
        shareBtn.setOnClickListener(this);
        reportAbuseBtn.setOnClickListener(this);
        applyJobBtn_Premium.setOnClickListener(this);
        shareBtn_Premium.setOnClickListener(this);
        frameLayout = (FrameLayout) findViewById(R.id.frame_layout);
        // The overlay starts fully transparent. From then on only the animators change its
        // backgroundColor.
        frameLayout.getBackground().setAlpha(0);
        actionJobMenu = (FloatingActionMenu) findViewById(R.id.actionJobMenu);
        actionJobMenu_Premium = (FloatingActionMenu) findViewById(R.id.actionJobMenu_premium);

        actionJobMenu.setOnMenuButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isOpened is read before toggle, so it gives the state before this click. An open
                // menu fades the overlay from alpha 200 to 0 over 200 ms, and a closed one fades
                // it from 0 to 200.
                if (actionJobMenu.isOpened()) {
                    ObjectAnimator.ofObject(frameLayout, "backgroundColor", new ArgbEvaluator(), Color.argb(200, 255, 255, 255), Color.argb(0, 255, 255, 255)).setDuration(200).start();
                }
                else
                {
                    ObjectAnimator.ofObject(frameLayout, "backgroundColor", new ArgbEvaluator(),Color.argb(0, 255, 255, 255), Color.argb(200, 255, 255, 255)).setDuration(200).start();
               }
                actionJobMenu.toggle(true);
            }
        });

        actionJobMenu_Premium.setOnMenuButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same fade as the standard menu, but the menu icon is swapped as well. Opening
                // shows the plus icon at once, while closing restores the hand icon after 200 ms,
                // the same length as the fade.
                if (actionJobMenu_Premium.isOpened()) {
                    ObjectAnimator.ofObject(frameLayout, "backgroundColor", new ArgbEvaluator(), Color.argb(200, 255, 255, 255), Color.argb(0, 255, 255, 255)).setDuration(200).start();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            actionJobMenu_Premium.getMenuIconView().setImageResource(R.drawable.handlike);
                        }
                    }, 200);
                }
                else
                {
                    ObjectAnimator.ofObject(frameLayout, "backgroundColor", new ArgbEvaluator(),Color.argb(0, 255, 255, 255), Color.argb(200, 255, 255, 255)).setDuration(200).start();
                    actionJobMenu_Premium.getMenuIconView().setImageResource(R.drawable.plus_icon);
                }
                actionJobMenu_Premium.toggle(true);
            }
        });

        frameLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean touchHandled=false;
                // A touch is consumed only while a menu is open. Both menus are then closed, and
                // the second menu's icon is reset to the hand icon because it may have been the
                // open one. With both closed the method returns false, so touches reach the
                // content below.
                if(actionJobMenu.isOpened() || actionJobMenu_Premium.isOpened()){
                    ObjectAnimator.ofObject(frameLayout, "backgroundColor", new ArgbEvaluator(), Color.argb(200, 255, 255, 255), Color.argb(0, 255, 255, 255)).setDuration(200).start();
                    actionJobMenu.close(true);
                    actionJobMenu_Premium.close(true);
                    actionJobMenu_Premium.getMenuIconView().setImageResource(R.drawable.handlike);
                    touchHandled=true; // stopping event so it is not passed through the UI
                }
                return touchHandled;
            }
        });
        jobImage = (ImageView) findViewById(R.id.jobImage);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // Tapping the job image opens the zoom screen with the job's image URL (see onClick).
        jobImage.setOnClickListener(this);
    }   @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // Runs after onCreate returns, so the views exist and onNewIntent has already set job or
        // jobAdId. A parceled job is shown at once; otherwise the id is handed to ApiCall; with
        // neither set, nothing loads.
        super.onPostCreate(savedInstanceState);
        if (job != null) {
            loadData(job);
        } else if (jobAdId != null){
            ApiCall.getJobAdDetail(this, jobAdId);
        }
    }

    private void setActionToolbar(Toolbar toolbar) {

        ImageView backBtn = (ImageView) toolbar.findViewById(R.id.backBtn);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When this activity is the task root, for instance opened straight from a link,
                // finishing alone would leave the app. The landing screen is started first in that
                // case.
                if (isTaskRoot()) {
                    Intent intent = new Intent(JobDetailActivity.this, LandingActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    finish();
                }
            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.applyJob:

                // Each menu action fades the overlay out and closes its menu first. The apply
                // paths then wait 200 ms, the fade length, before showing the apply dialog or the
                // sign-in screen.
                ObjectAnimator.ofObject(frameLayout, "backgroundColor", new ArgbEvaluator(), Color.argb(200, 255, 255, 255), Color.argb(0, 255, 255, 255)).setDuration(200).start();
                actionJobMenu.close(true);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                       if (MainApplication.getInstance().getSignedInUser() != null) {
                            User user = MainApplication.getInstance().getSignedInUser();
                            // The apply dialog confirms the details; onApplyJob then sends the
                            // apply, or goes to the CV upload screen first for a job that needs a CV.
                            ApplyJobDialogFragment.newInstance(job.getJobAdId(), user.getUserName(), user.getName(), user.getPhone()).show(getSupportFragmentManager(), "ApplyJob");
                        } else{
                           Intent intent = new Intent(JobDetailActivity.this, SignInActivity.class);
                           // Sign-in returns through onActivityResult under
                           // SIGN_IN_ACTIVITY_RESULT, which sends the application without showing
                           // the dialog.
                           startActivityForResult(intent, SIGN_IN_ACTIVITY_RESULT);
                       }
                    }
                }, 200);


                break;
            case R.id.share:
                ObjectAnimator.ofObject(frameLayout, "backgroundColor", new ArgbEvaluator(), Color.argb(200, 255, 255, 255), Color.argb(0, 255, 255, 255)).setDuration(200).start();
                actionJobMenu.close(true);
                // Sharing is asynchronous; jobAdsShare returns before the link exists.
                jobAdsShare();
                break;
            case R.id.reportAbuse:
                ObjectAnimator.ofObject(frameLayout, "backgroundColor", new ArgbEvaluator(), Color.argb(200, 255, 255, 255), Color.argb(0, 255, 255, 255)).setDuration(200).start();
                actionJobMenu.close(true);
                // The report dialog receives only the job's ad id.
                DialogFragment reportFrag = ReportAbuseFragment.newInstance(job.getJobAdId());
                reportFrag.show(getSupportFragmentManager(), "Report");
                break;
            case R.id.applyJob_premium:

                ObjectAnimator.ofObject(frameLayout, "backgroundColor", new ArgbEvaluator(), Color.argb(200, 255, 255, 255), Color.argb(0, 255, 255, 255)).setDuration(200).start();
                actionJobMenu_Premium.close(true);
                // Same flow as the standard apply button, for the menu shown on type 4 ads.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (MainApplication.getInstance().getSignedInUser() != null) {
                            User user = MainApplication.getInstance().getSignedInUser();
                            Log.i("userid",user.getUserId());
                            ApplyJobDialogFragment.newInstance(job.getJobAdId(), user.getUserName(), user.getName(), user.getPhone()).show(getSupportFragmentManager(), "ApplyJob");
                        } else{
                            Intent intent = new Intent(JobDetailActivity.this, SignInActivity.class);
                            startActivityForResult(intent, SIGN_IN_ACTIVITY_RESULT);
                        }
                    }
                },200);
                break;
            case R.id.share_premium:
                ObjectAnimator.ofObject(frameLayout, "backgroundColor", new ArgbEvaluator(), Color.argb(200, 255, 255, 255), Color.argb(0, 255, 255, 255)).setDuration(200).start();
                actionJobMenu_Premium.close(true);
                jobAdsShare();
                break;

            case R.id.jobImage:
                Intent intent2 = new Intent(this, ZoomableImageViewActivity.class);
                // The zoom screen receives the image URL under the key "job_image".
                intent2.putExtra("job_image",job.getJobImageURL());
                startActivity(intent2);
                break;
            case R.id.mapIcon:
                Intent intent1 = new Intent(this, LocationDetailActivity.class);
                // The location screen receives the whole parceled Job rather than just its
                // address.
                intent1.putExtra(JOB,job);
                startActivity(intent1);
                break;
        }
    }

    public void loadData(Job job) {
        // A null job leaves the screen and this.job unchanged. Otherwise the job is stored first,
        // so the click handlers see the one being displayed.
        if (job != null) {

            this.job = job;
            if(scrollViewJobDetail.getVisibility()== View.INVISIBLE)
            {
                scrollViewJobDetail.setVisibility(View.VISIBLE);
            }

            // Utils.defaultOptions configures the load. The listener shows the progress bar while
            // loading and hides it when loading ends in any way. On failure or cancellation the
            // image placeholder is also removed.
            ImageLoader.getInstance().displayImage(job.getJobImageURL(), jobImage, Utils.defaultOptions(), new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String imageUri, View view) {
                    if (progressBar.getVisibility() == View.INVISIBLE)
                        progressBar.setVisibility(View.VISIBLE);
                }


                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    if (progressBar.getVisibility() == View.VISIBLE)
                        progressBar.setVisibility(View.INVISIBLE);
                    if(imagePlaceholder.getVisibility()==View.VISIBLE)
                        imagePlaceholder.setVisibility(View.GONE);

                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    if (progressBar.getVisibility() == View.VISIBLE)
                        progressBar.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onLoadingCancelled(String imageUri, View view) {
                    if (progressBar.getVisibility() == View.VISIBLE)
                        progressBar.setVisibility(View.INVISIBLE);
                    if(imagePlaceholder.getVisibility()==View.VISIBLE)
                        imagePlaceholder.setVisibility(View.GONE);

                }
            });

            // Ads that are neither image posts nor type 4 get description and requirement text,
            // and the image placeholder is removed. Image posts and type 4 ads instead drop both
            // text sections and keep the placeholder, unless the image load removes it.
            if(!job.isJobImagePost() && job.getJobAdType() !=4)
            {
                if(imagePlaceholder.getVisibility() ==View.VISIBLE) {
                    imagePlaceholder.setVisibility(View.GONE);
                }

                jobDetaildescription.setText(job.getDescription());
                jobDetailRequirement.setText(job.getRequirement());
            }
            else
            {
                if(jobRequirementPlaceholder.getVisibility()==View.VISIBLE)
                    jobRequirementPlaceholder.setVisibility(View.GONE);
                if(jobDescriptionPlaceholder.getVisibility()==View.VISIBLE)
                    jobDescriptionPlaceholder.setVisibility(View.GONE);
            }
            // The jobTitle view gets the location name, and the jobDescription view gets the job's
            // name.
            jobTitle.setText(job.getLocationName());

            // A distance of zero adds no second line. Any other value d is shown as a line "d KM"
            // under the name.
            if(job.getDistance() != 0){

                jobDescription.setText(job.getName() + "\n" + job.getDistance() + " KM");

            } else {

                jobDescription.setText(job.getName());
            }
            jobCategory.setText(job.getJobCategoryName());

            // Today is formatted as dd/MM/yyyy and then reparsed with spaces, which drops the time
            // of day, so today and the end date are both taken at midnight of their days.
            SimpleDateFormat todayFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
            Date todayDate = new Date();
            String thisDate = todayFormat.format(todayDate);
            Log.i("currdate",thisDate);

            SimpleDateFormat myFormat = new SimpleDateFormat("dd MM yyyy", Locale.ENGLISH);
           // The end date from Utils.convertDate must be dd/MM/yyyy or dd MM yyyy to parse. If it
           // does not parse, the ParseException is only printed and the expiry text keeps its
           // previous value.
           String myEndDate = Utils.convertDate(job.getPostEndDate());

            try
            {
                Date startDate = myFormat.parse(thisDate.replace("/"," "));
                Date endDate = myFormat.parse(myEndDate.replace("/"," "));
                long duration  = endDate.getTime() - startDate.getTime();
                // TimeUnit.convert truncates to whole days. For example, an end date three days
                // after today gives 3 × 86,400,000 ms, so difference 3 and "Expires in 3 days".
                // The day before gives -1 and "Expired".
                int difference = (int) TimeUnit.DAYS.convert(duration, TimeUnit.MILLISECONDS);
                if(difference <0) {
                    jobDate.setText("Expired");
                } else if(difference ==0){
                    jobDate.setText("Expires today");
                } else if(difference ==1){
                    jobDate.setText("Expires in 1 day");
                } else {
                    jobDate.setText("Expires in " + String.valueOf(TimeUnit.DAYS.convert(duration, TimeUnit.MILLISECONDS) )+ " days");
                }

            }
            catch (ParseException e)
            {
                e.printStackTrace();
            }
            // Both "0" and "0.0" mean no salary and clear the text. Otherwise the currency, when
            // present, is put in front with a space, so currency C and salary 1500 show "C 1500".
            if (!job.getSalary().equals("0.0") && !job.getSalary().equals("0")) {
                if (job.getSalaryCurrency() != null){
                    jobSalary.setText(job.getSalaryCurrency() + " " + job.getSalary());
                } else {
                    jobSalary.setText(job.getSalary());
                }
            } else {
                jobSalary.setText("");
            }
            jobDetailLocation.setText(job.getLocationAddress());

            // Types 0 to 3 hide the second menu, and types 1 to 3 also set their banner. Type 4
            // sets the promo banner, relabels and re-icons the location header, hides the standard
            // menu and shows the second one. Any other type leaves menus and banner as they were.
            switch(job.getJobAdType()){
                case 0:
                    actionJobMenu_Premium.setVisibility(View.GONE);
                    break;
                case 1:
                    jobBanner.setImageResource(R.drawable.odd_banner);
                    actionJobMenu_Premium.setVisibility(View.GONE);
                    break;
                case 2:
                    jobBanner.setImageResource(R.drawable.flex_banner);
                    actionJobMenu_Premium.setVisibility(View.GONE);
                    break;
                case 3:
                    jobBanner.setImageResource(R.drawable.fulltime_banner);
                    actionJobMenu_Premium.setVisibility(View.GONE);
                    break;
                case 4:
                    jobBanner.setImageResource(R.drawable.promo_banner);
                    JobLocationHeader.setText("Promo location");
                    JobLocationImg.setImageResource(R.drawable.pl);
                    actionJobMenu.setVisibility(View.GONE);
                    actionJobMenu_Premium.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;


            }

            if(hideFloatingButton){
                actionJobMenu.setVisibility(View.GONE);
                actionJobMenu_Premium.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Builds the text that follows the short link in jobAdsShare. It has the name; then, after a
     * blank line, "location, address"; then an "RM" salary line unless the salary string is
     * exactly "0.0"; then a listings link and an app download link.
     */
    public String constructShareText() {

        StringBuilder str = new StringBuilder();
        str.append(job.getName());
        str.append("\n\n" + job.getLocationName() + ", " + job.getLocationAddress());
        if (!job.getSalary().equals("0.0")) {
            str.append("\nRM " + job.getSalary());
        }
        str.append("\n\nLink: http://listings.example");
        str.append("\n\n\nDownload Job Ad Mobile: https://play.google.com/store/apps/details?id=app.sellevex.com.jobadmobile");
        return str.toString();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reports this screen's class name to MainApplication's tracking each time the activity
        // resumes.
        MainApplication.getInstance().trackScreenView(JobDetailActivity.class.getName());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {

            // After a successful sign-in, the user arrives as JSON in the "result" extra and is
            // decoded with Gson. This path skips the apply dialog, so the user's own name, phone
            // and username (sent as email) go straight into the request.
            case SIGN_IN_ACTIVITY_RESULT:
                switch (resultCode) {
                    case RESULT_OK:
                        // The request goes ahead only when Utils.nullCheck accepts the "result"
                        // extra; otherwise the flow ends here.
                        if (Utils.nullCheck("SignInResult",data.getStringExtra("result"))) {
                            Gson gson = new Gson();
                            User user = gson.fromJson(data.getStringExtra("result"), User.class);
                            Map<String, String> map = new HashMap<String, String>();
                            map.put("JobAdId", job.getJobAdId());
                            map.put("name", user.getName());
                            map.put("phone", user.getPhone());
                            map.put("email", user.getUserName());
                            map.put("UserId", user.getUserId());
                            // When a CV is required, this map is not sent. Once the upload returns
                            // OK, the PROFILE_CV_RESULT branch builds its own map from the
                            // signed-in user held by MainApplication.
                            if (job.isRequiredCv()) {
                                Intent intent = new Intent(JobDetailActivity.this, UploadCVActivity.class);
                                intent.putExtra("job", job);
                                startActivityForResult(intent, PROFILE_CV_RESULT);
                            } else {
                                ApiCall.getApplyJobAPI(JobDetailActivity.this, MainApplication.getInstance().getAccessToken(), map);
                            }
                        }
                        break;
                    default:
                        break;
                }
                break;
            case PROFILE_CV_RESULT:

                // Only RESULT_OK continues. Any other result, or no signed-in user, ends the
                // application with nothing sent.
                switch (resultCode) {

                    case RESULT_OK:
                        if (MainApplication.getInstance().getSignedInUser() != null) {
                            User user = MainApplication.getInstance().getSignedInUser();
                            final Map<String, String> map = new HashMap<String, String>();
                            map.put("JobAdId", job.getJobAdId());
                            map.put("name", user.getName());
                            map.put("phone", user.getPhone());
                            map.put("email", user.getUserName());
                            map.put("UserId", user.getUserId());

                            // The send is posted 200 ms later on the main thread. The map is final
                            // so the Runnable can capture it.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    ApiCall.getApplyJobAPI(JobDetailActivity.this, MainApplication.getInstance().getAccessToken(), map);
                                }
                            }, 200);
                        }
                        break;
                }
                break;

        }
    }

    /**
     * Builds a Branch short link that carries the job id and a "type" of "promo" for type 4,
     * otherwise "normal". It then opens the system share chooser with that link and the share text.
     */
    public void jobAdsShare() {
        final BranchUniversalObject branchUniversalObject = new BranchUniversalObject()
                .setTitle(job.getName())
                .setContentDescription(job.getLocationName())
                .addContentMetadata("jobadid", job.getJobAdId());
        // An image is attached to the link only when the URL is non-null, non-blank and not the
        // literal text "null".
        if(job.getJobImageURL()!=null && !job.getJobImageURL().trim().isEmpty() && !job.getJobImageURL().equals("null")){
            branchUniversalObject.setContentImageUrl(job.getJobImageURL());
        }
        switch (job.getJobAdType()) {
            case 4:
                branchUniversalObject.addContentMetadata("type", "promo");

                break;
            default:
                branchUniversalObject.addContentMetadata("type", "normal");
                break;
        }
        // Channel and feature tags are attached to the generated link.
        LinkProperties linkProperties = new LinkProperties()
                .setChannel("facebook")
                .setFeature("sharing");
        // generateShortUrl reports back through this listener. On error nothing is shared, and the
        // user sees no message. On success the chooser opens 200 ms later with a greeting line,
        // the short URL, and then constructShareText.
        branchUniversalObject.generateShortUrl(this, linkProperties, new Branch.BranchLinkCreateListener() {
            @Override
            public void onLinkCreate(String url, BranchError error) {
                if (error == null) {
                    Log.i("MyApp", "got my Branch link to share: " + url);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent sendIntent = new Intent();
                            sendIntent.setAction(Intent.ACTION_SEND);
                            sendIntent.putExtra(Intent.EXTRA_TEXT, "Check this awesome job.\n" + url + "\n\n" + constructShareText());
                            sendIntent.setType("text/plain");
                            startActivity(Intent.createChooser(sendIntent, "Share"));
                        }
                    }, 200);
                }

            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The Branch session is started on every onStart with the launch intent's data. A launch
        // from a link can therefore reach ApiCall.getJobAdDetail from both this listener and
        // onPostCreate.
        Branch branch = Branch.getInstance();
        branch.initSession(new Branch.BranchReferralInitListener(){
            @Override
            public void onInitFinished(JSONObject referringParams, BranchError error) {
                // params are the deep linked params associated with the link that the user clicked -> was re-directed to this app
                if (error == null) {
                    Log.i("BranchReferral", referringParams.toString());
                    try {
                        // The has check means a session without "jobadid" triggers no fetch. A
                        // JSONException from reading the value is only printed.
                        if(referringParams.has("jobadid")) {
                            String jobAdId = referringParams.getString("jobadid");
                            if (jobAdId != null) {
                                ApiCall.getJobAdDetail(JobDetailActivity.this, jobAdId);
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
    }  @Override
    public void onApplyJob(final String name, String phoneNum, final String email) {
        // Called by the apply dialog with the details it confirmed. Nothing happens unless a user
        // is signed in.
        if (MainApplication.getInstance().getSignedInUser() != null) {
            User user = MainApplication.getInstance().getSignedInUser();
            // The entered phone number is written onto the signed-in user. That user is saved back
            // as JSON through MainApplication, and the request takes the phone from it.
            user.setPhone(phoneNum);
            Gson gson = new Gson();
            MainApplication.getInstance().saveUser(gson.toJson(user));

            // The dialog's name and email are sent as given; only the user id comes from the
            // stored user.
            final Map<String, String> map = new HashMap<>();
            map.put("JobAdId", job.getJobAdId());
            map.put("name", name);
            map.put("phone", user.getPhone());
            map.put("email", email);
            map.put("UserId", user.getUserId());
            // For a CV job the request is not sent here. After the upload returns OK,
            // onActivityResult rebuilds it from the signed-in user's stored name, phone and
            // username, not from the values typed in the dialog.
            if (job.isRequiredCv()) {
                Intent intent = new Intent(JobDetailActivity.this, UploadCVActivity.class);
                intent.putExtra(JOB, job);
                startActivityForResult(intent, PROFILE_CV_RESULT);
            } else {
                ApiCall.getApplyJobAPI(JobDetailActivity.this, MainApplication.getInstance().getAccessToken(), map);
            }
        }
    }
}
