package app.sellevex.com.jobadmobile;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import app.sellevex.com.jobadmobile.Adapter.EducationAdapter;
import app.sellevex.com.jobadmobile.Adapter.WorkExperienceAdapter;
import app.sellevex.com.jobadmobile.Communication.ApiCall;
import app.sellevex.com.jobadmobile.Communication.SignalRHubConnection;
import app.sellevex.com.jobadmobile.DialogFragment.AddCVDialogFragment;
import app.sellevex.com.jobadmobile.DialogFragment.AddEduDialogFragment;
import app.sellevex.com.jobadmobile.DialogFragment.ChangePasswordDialogFragment;
import app.sellevex.com.jobadmobile.DialogFragment.DateMonthDialogFragment;
import app.sellevex.com.jobadmobile.Model.CV;
import app.sellevex.com.jobadmobile.Model.CountryCode;
import app.sellevex.com.jobadmobile.Model.Profile;
import app.sellevex.com.jobadmobile.Model.User;
import app.sellevex.com.jobadmobile.Utils.Utils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.makeramen.roundedimageview.RoundedImageView;
import com.nanotasks.BackgroundWork;
import com.nanotasks.Completion;
import com.nanotasks.Tasks;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.readystatesoftware.viewbadger.BadgeView;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import microsoft.aspnet.signalr.client.hubs.SubscriptionHandler1;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileActivity extends AppCompatActivity implements EducationAdapter.OnItemChangeListener, WorkExperienceAdapter.OnItemChangeListener, View.OnClickListener, DateMonthDialogFragment.OnDateUpdateListener, AddCVDialogFragment.OnAddCVListener, AddEduDialogFragment.OnAddCVListener, AddCVDialogFragment.OnDeleteListener, AddEduDialogFragment.OnDeleteListener {

    private static final String GOOGLE_PHOTOS_PACKAGE_NAME = "com.google.android.apps.photos";
    private static final int MY_PERMISSION_CAMERA = 3333;
    public static final int PICKFILE_REQUEST_CODE = 4321;

    private static final int PICK_IMAGE_GALLERY = 1111;
    private static final int REQUEST_IMAGE_CAPTURE = 2222;


    private EditText firstNameForm, lastNameForm, phoneNumForm, emailForm, aboutMeForm;

    private EducationAdapter educationAdapter;
    private WorkExperienceAdapter workExperienceAdapter;

    private RecyclerView workExperienceListing, educationListing;

    private RoundedImageView profileImage;

    private Button updateBtn;
    private SwitchCompat relocateSwitch;
    private ImageButton addWeBtn, eduAddBtn;

    private TextView profileName, countryCodeTxt, nationalityTxt;

    private LinearLayout countryCodePlaceholder, nationalityPlaceholder;

    private RoundedImageView changePhotoBtn, changePasswordBtn, chatBtn, appliedJobHistoryBtn;

    private BadgeView badge;

    private String mCurrentPhotoPath = null;
    private ArrayList<CountryCode> countryCodes = new ArrayList<>();
    private String nationalityCode = "MY";
    private ArrayList<CV> workExperiences = new ArrayList<>();
    private ArrayList<CV> educations = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        if (savedInstanceState != null) {
            mCurrentPhotoPath = savedInstanceState.getString("mCurrentPhotoPath");
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setActionToolbar(toolbar);

        initView();

        initSignalRListener();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The camera writes to mCurrentPhotoPath; keep it for a screen recreated meanwhile.
        outState.putString("mCurrentPhotoPath", mCurrentPhotoPath);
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
        workExperienceListing = findViewById(R.id.workExperienceListing);
        educationListing = findViewById(R.id.educationListing);

        profileImage = findViewById(R.id.profileImage);

        profileName = findViewById(R.id.profileName);

        firstNameForm = findViewById(R.id.firstNameForm);
        lastNameForm = findViewById(R.id.lastNameForm);
        phoneNumForm = findViewById(R.id.phoneNumForm);
        emailForm = findViewById(R.id.emailForm);
        emailForm.setKeyListener(null);
        relocateSwitch = findViewById(R.id.relocateSwitch);
        aboutMeForm = findViewById(R.id.aboutMeForm);

        countryCodePlaceholder = findViewById(R.id.countryCodePlaceholder);
        nationalityPlaceholder = findViewById(R.id.nationalityPlaceholder);

        countryCodeTxt = findViewById(R.id.countryCodeTxt);
        nationalityTxt = findViewById(R.id.nationalityTxt);

        addWeBtn = findViewById(R.id.weAddBtn);
        eduAddBtn = findViewById(R.id.eduAddBtn);
        updateBtn = findViewById(R.id.updateBtn);

        changePhotoBtn = findViewById(R.id.changePhotoBtn);
        changePasswordBtn = findViewById(R.id.changePasswordBtn);
        appliedJobHistoryBtn = findViewById(R.id.appliedJobHistoryBtn);
        chatBtn = findViewById(R.id.chatBtn);

        changePhotoBtn.setOnClickListener(this);
        changePasswordBtn.setOnClickListener(this);
        appliedJobHistoryBtn.setOnClickListener(this);
        chatBtn.setOnClickListener(this);

        addWeBtn.setOnClickListener(this);
        eduAddBtn.setOnClickListener(this);
        updateBtn.setOnClickListener(this);

        countryCodePlaceholder.setOnClickListener(this);
        nationalityPlaceholder.setOnClickListener(this);

        badge = new BadgeView(this, chatBtn);
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        getCountryCode(this);

        workExperienceAdapter = new WorkExperienceAdapter(this, workExperiences, this);
        workExperienceListing.setHasFixedSize(false);
        workExperienceListing.setLayoutManager(new LinearLayoutManager(this));
        workExperienceListing.setAdapter(workExperienceAdapter);
        workExperienceListing.setNestedScrollingEnabled(false);

        educationAdapter = new EducationAdapter(this, educations, this);
        educationListing.setHasFixedSize(false);
        educationListing.setLayoutManager(new LinearLayoutManager(this));
        educationListing.setAdapter(educationAdapter);
        educationListing.setNestedScrollingEnabled(false);

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ApiCall.getUserProfileWithCVAPI(ProfileActivity.this, MainApplication.getInstance().getAccessToken());
            }
        }, 500);

    }

    @Override
    protected void onPostResume() {
        super.onPostResume();

        if(MainApplication.getInstance().getSignedInUser() != null){
            User user = MainApplication.getInstance().getSignedInUser();
            SignalRHubConnection.mHubProxy.invoke("getUnreadCount", user.getUserId());
        }

    }

    @Override
    public void onItemChange(int code, int size) {
        switch (code){
            case 0:
                if(size == 3){
                    addWeBtn.setVisibility(View.INVISIBLE);
                }else {
                    addWeBtn.setVisibility(View.VISIBLE);
                }
                break;
            case 1:
                if(size == 3){
                    eduAddBtn.setVisibility(View.INVISIBLE);
                }else {
                    eduAddBtn.setVisibility(View.VISIBLE);
                }
                break;
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.changePhotoBtn:
                CharSequence[] options = {"Take Photo", "Select from Gallery"};
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Change Profile Image");
                builder.setItems(options, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                dispatchTakePictureIntent();
                                break;
                            case 1:
                                selectImageFromGallery();
                                break;
                        }
                    }
                });
                builder.show();
                break;
            case R.id.changePasswordBtn:
                DialogFragment dialogFragment = new ChangePasswordDialogFragment();
                dialogFragment.show(getSupportFragmentManager(), "ChangePassword");
                break;
            case R.id.appliedJobHistoryBtn:
                Intent intent = new Intent(this, JobHistoryActivity.class);
                startActivity(intent);
                break;
            case R.id.chatBtn:
                Intent intentChat = new Intent(this, ChatListActivity.class);
                startActivity(intentChat);
                break;
            case R.id.countryCodePlaceholder:
                popupCountryCode(this);
                break;
            case R.id.nationalityPlaceholder:
                popupCountryName(this);
                break;
            case R.id.weAddBtn:
                DialogFragment dialogFragment2 = AddCVDialogFragment.newInstance(1, false, null);
                dialogFragment2.show(getSupportFragmentManager(), "CVWe");
                break;
            case R.id.eduAddBtn:
                DialogFragment dialogFragment3 = AddEduDialogFragment.newInstance(2, false, null);
                dialogFragment3.show(getSupportFragmentManager(), "CVEdu");
                break;
            case R.id.updateBtn:
                View v = this.getCurrentFocus();
                if (v != null) {
                    v.clearFocus();
                }

                JSONObject obj = new JSONObject();
                try {
                    obj.put("Firstname", firstNameForm.getText().toString());
                    obj.put("Lastname", lastNameForm.getText().toString());
                    obj.put("WillingToRelocate", String.valueOf(relocateSwitch.isChecked()));
                    obj.put("AboutMe", aboutMeForm.getText().toString());
                    obj.put("PhoneCC", countryCodeTxt.getText().toString());
                    obj.put("Nationality", nationalityCode);

                    if(phoneNumForm.getText().toString().length() > 0){
                        User user = MainApplication.getInstance().getSignedInUser();
                        user.setPhone(phoneNumForm.getText().toString());
                        obj.put("Phone", user.getPhone());

                        Gson gson = new Gson();
                        MainApplication.getInstance().saveUser(gson.toJson(user));
                    }

                    JSONArray cvArray = new JSONArray();
                    for(CV cv : workExperienceAdapter.getCVDetail()){
                        cvArray.put(cv.getJSONObject());
                    }

                    for(CV cv : educationAdapter.getCVDetail()){
                        cvArray.put(cv.getJSONObject());
                    }

                    obj.put("cvlist", cvArray);

                    Log.i("Check CVData", obj.toString());

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                ApiCall.getAddCvDetailAPI(this, MainApplication.getInstance().getAccessToken(), obj.toString());
                break;
        }
    }

    private void dispatchTakePictureIntent() {
        if(Utils.isAndroid5()){
            if(Utils.checkCameraPermissionFor23(this, MY_PERMISSION_CAMERA)){
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                File photoFile = null;
                try {
                    photoFile = createImageFile();
                } catch (IOException ex) {
                    // Error occurred while creating the File
                }
                if (photoFile != null) {
                    takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                    startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
                } else {
                    Toast.makeText(this, "Can't create the photo file", Toast.LENGTH_SHORT).show();
                }
            }
        }else{
            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                // Error occurred while creating the File
            }
            if (photoFile != null) {
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
                startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
            } else {
                Toast.makeText(this, "Can't create the photo file", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void selectImageFromGallery() {
        if (Utils.isGooglePhotosInstalled(this, GOOGLE_PHOTOS_PACKAGE_NAME)) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_PICK);
            intent.setType("image/*");
            List<ResolveInfo> resolveInfoList = getPackageManager().queryIntentActivities(intent, 0);
            for (int i = 0; i < resolveInfoList.size(); ++i) {
                if (resolveInfoList.get(i) != null) {
                    String packageName = resolveInfoList.get(i).activityInfo.packageName;
                    if (GOOGLE_PHOTOS_PACKAGE_NAME.equals(packageName)) {
                        intent.setComponent(new ComponentName(packageName, resolveInfoList.get(i).activityInfo.name));
                        startActivityForResult(intent, PICK_IMAGE_GALLERY);
                        return;
                    }
                }
            }

            try {
                startActivityForResult(intent, PICK_IMAGE_GALLERY);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this, "You don't have Google Photos installed!", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        } else {
            try {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(intent, PICK_IMAGE_GALLERY);
            } catch (Exception e) {
                Toast.makeText(this, "Can't seem to find your gallery", Toast.LENGTH_SHORT).show();
                e.printStackTrace();
            }
        }
    }

    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";

        File image = null;

        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "JobAdMobile");

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Log.d("JobAdMobile", "Oops! Failed create directory");
            }else{
                image = File.createTempFile(
                        imageFileName,  /* prefix */
                        ".jpg",         /* suffix */
                        mediaStorageDir      /* directory */
                );
                mCurrentPhotoPath = image.getAbsolutePath();
            }
        }else{
            image = File.createTempFile(
                    imageFileName,  /* prefix */
                    ".jpg",         /* suffix */
                    mediaStorageDir      /* directory */
            );
            mCurrentPhotoPath = image.getAbsolutePath();
        }

        return image;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode){
            case PICK_IMAGE_GALLERY:
                switch (resultCode){
                    case RESULT_OK:
                        Uri selectedImageUri = data.getData();
                        mCurrentPhotoPath = getRealPathFromURI(selectedImageUri);
                        if (mCurrentPhotoPath == null) {
                            // The photos app names no file: save the picked image in the cache.
                            try {
                                mCurrentPhotoPath = Utils.savebitmap(Utils.handleSamplingAndRotationBitmap(this, selectedImageUri),
                                        File.createTempFile("picked", ".jpg", getCacheDir()).getPath()).getPath();
                            } catch (IOException e) {
                                Toast.makeText(this, "Error uploading file", Toast.LENGTH_LONG).show();
                                break;
                            }
                        }

                        final File file = new File(mCurrentPhotoPath);

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                uploadFileAvatar(file);
                            }
                        }, 1000);

                        break;
                }
                break;
            case REQUEST_IMAGE_CAPTURE:
                switch (resultCode){
                    case RESULT_OK:
                        Tasks.executeInBackground(this, new BackgroundWork<File>() {
                            @Override
                            public File doInBackground() throws Exception {
                                Uri tempUri = Uri.fromFile(new File(mCurrentPhotoPath));

                                Bitmap rotatedImg = Utils.handleSamplingAndRotationBitmap(ProfileActivity.this, tempUri);
                                File file = Utils.savebitmap(rotatedImg, mCurrentPhotoPath);

                                return file;
                            }
                        }, new Completion<File>() {
                            @Override
                            public void onSuccess(Context context, final File file) {

                                galleryAddPic();

                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        uploadFileAvatar(file);
                                    }
                                }, 1000);
                            }

                            @Override
                            public void onError(Context context, Exception e) {
                                Log.i("OnBitmapError", e.toString());
                            }
                        });

                        break;
                }
                break;
        }
    }

    private void galleryAddPic() {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File f = new File(mCurrentPhotoPath);
        Uri contentUri = Uri.fromFile(f);
        mediaScanIntent.setData(contentUri);
        this.sendBroadcast(mediaScanIntent);
    }

    private String getRealPathFromURI(Uri contentUri) {
        String[] proj = { MediaStore.Images.Media.DATA };
        Cursor cursor = managedQuery(contentUri, proj, null, null, null);
        if (cursor == null) {
            return null;
        }
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    public void uploadFileAvatar(File file){

        final ProgressDialog progressDialog = new ProgressDialog(ProfileActivity.this);
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMessage("Uploading avatar...");
        progressDialog.show();

        Ion.with(this).load("https://api.backend.example:6162/api/user/UploadAvatar")
                .setHeader("Authorization", MainApplication.getInstance().getAccessToken())
                .uploadProgressDialog(progressDialog)
                .setMultipartFile("file", file)
                .asJsonObject().setCallback(new FutureCallback<JsonObject>() {
            @Override
            public void onCompleted(Exception e, JsonObject result) {
                if (progressDialog.isShowing()){
                    progressDialog.dismiss();
                }

                if (e != null) {
                    Log.e("Upload", e.toString());
                    Toast.makeText(ProfileActivity.this, "Error uploading file", Toast.LENGTH_LONG).show();
                } else {
                    Log.i("Result", result.toString());

                    if(result.has("AvatarURL")){
                        DiskCacheUtils.removeFromCache(result.get("AvatarURL").getAsString(), ImageLoader.getInstance().getDiskCache());
                        ImageLoader.getInstance().displayImage(result.get("AvatarURL").getAsString(), profileImage, Utils.defaultImageOptions());
                    }
                }
            }
        });
    }

    /**
     * Fills the form and CV lists from the profile API response.
     */
    public void loadData(String responseBody) {

        Gson gson = new Gson();
        try {
            JSONObject object = new JSONObject(responseBody);
            Profile profile = gson.fromJson(object.getString("Profile"), Profile.class);

            User user = MainApplication.getInstance().getSignedInUser();
            if(profile != null && profile.getPhone() != null && profile.getPhone().length() > 0){
                user.setPhone(profile.getPhone());
            }
            MainApplication.getInstance().saveUser(gson.toJson(user));

            if(profile != null){
                profileName.setText(profile.getFirstname() +" "+profile.getLastname());
                firstNameForm.setText(profile.getFirstname());
                lastNameForm.setText(profile.getLastname());
                phoneNumForm.setText(profile.getPhone());
                aboutMeForm.setText(profile.getAboutMe());
                relocateSwitch.setChecked(profile.isWillingToRelocate());

                if(profile.getPhoneCC() != null){
                    if(profile.getPhoneCC().equals("")){
                        countryCodeTxt.setText("+60");
                    }else {
                        countryCodeTxt.setText(profile.getPhoneCC());
                    }
                }

                if(profile.getNationality() != null){
                    if(!profile.getNationality().equals("")){
                        nationalityCode = profile.getNationality();
                        for (CountryCode c : countryCodes) {
                            if(c.getCode() != null){
                                if(c.getCode().contains(profile.getNationality())) {
                                    nationalityTxt.setText(c.getName());
                                    break;
                                }
                            }
                        }
                    }else {
                        nationalityTxt.setText("Malaysia");
                        nationalityCode = "MY";
                    }
                }

                if(MainApplication.getInstance().getSignedInUser() != null){
                    emailForm.setText(MainApplication.getInstance().getSignedInUser().getUserName());
                }

                ImageLoader.getInstance().displayImage(profile.getAvatarUrl(), profileImage, Utils.defaultImageOptions());

                if(profile.getAvatarUrl() != null){
                    if(profile.getAvatarUrl().length() > 0){
                        MainApplication.getInstance().saveAvatarUrl(profile.getAvatarUrl());
                    }
                }
            }

            JSONObject cvData = object.getJSONObject("CVData");
            JSONArray weData = cvData.getJSONArray("WorkExprience");
            JSONArray edData = cvData.getJSONArray("Education");

            for (int i = 0; i < weData.length(); i++) {
                CV cv = gson.fromJson(weData.getString(i), CV.class);
                cv.setType("1");
                if(cv.getStartDate() != null){
                    cv.setStartDate(convertTimeMillisToDate("1", cv.getStartDate()));
                }
                if(cv.getEndDate() != null){
                    cv.setEndDate(convertTimeMillisToDate("1", cv.getEndDate()));
                }
                workExperiences.add(cv);
            }

            for (int i = 0; i < edData.length(); i++) {
                CV cv = gson.fromJson(edData.getString(i), CV.class);
                cv.setType("2");
                if(cv.getEndDate() != null){
                    cv.setEndDate(convertTimeMillisToDate("2", cv.getEndDate()));
                }
                educations.add(cv);
            }

            if(workExperiences.size() > 0){
                workExperienceAdapter.notifyDataSetChanged();
            }

            if(educations.size() > 0){
                educationAdapter.notifyDataSetChanged();
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDateUpdate(int code, String field, int position, String epochDate) {
        switch (code){
            case 0:
                if(workExperienceAdapter != null){
                    workExperienceAdapter.updateRow(field, epochDate, position);
                }
                break;
            case 1:
                if(educationAdapter != null){
                    educationAdapter.updateRow(epochDate, position);
                }
                break;
        }
    }

    private String convertTimeMillisToDate(String type, String timeMillis){
        Date date = new Date(Long.parseLong(timeMillis));
        DateFormat format = new SimpleDateFormat("MMM yyyy", Locale.ENGLISH);
        DateFormat df = new SimpleDateFormat("yyyy",Locale.ENGLISH);

        return type.equals("2") ? df.format(date) : format.format(date);
    }

    private void getCountryCode(Context context){
        Gson gson = new Gson();
        try {
            JSONArray countryArray = new JSONArray(Utils.loadJSONFromAsset(this));

            for (int i = 0; i < countryArray.length(); i++) {
                CountryCode countryCode = gson.fromJson(countryArray.getString(i), CountryCode.class);
                countryCodes.add(countryCode);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void popupCountryCode(Context context){
        CharSequence[] codes = new CharSequence[countryCodes.size()];
        for (int i = 0; i < countryCodes.size(); i++) {
            codes[i] = countryCodes.get(i).getName() +" ("+countryCodes.get(i).getDialCode()+")";
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Country Code");
        builder.setItems(codes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                countryCodeTxt.setText(countryCodes.get(item).getDialCode());
                dialog.dismiss();
            }
        });
        builder.show();
    }

    private void popupCountryName(Context context){
        CharSequence[] codes = new CharSequence[countryCodes.size()];
        for (int i = 0; i < countryCodes.size(); i++) {
            codes[i] = countryCodes.get(i).getName();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Nationality");
        builder.setItems(codes, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                nationalityTxt.setText(countryCodes.get(item).getName());
                nationalityCode = countryCodes.get(item).getCode();
                dialog.dismiss();
            }
        });
        builder.show();
    }

    @Override
    public void onAddCv(int type, boolean isEdit, CV cv) {
        Log.i("Edit Changes", ""+type + isEdit + cv.toString());

        switch (type){
            case 1:
                if(isEdit){
                    if(workExperienceAdapter != null){
                        workExperienceAdapter.updateChanges(cv);
                    }
                }else {
                    if(workExperienceAdapter != null){
                        workExperiences.add(cv);
                        workExperienceAdapter.notifyItemInserted(workExperiences.size() - 1);
                    }
                }
                break;
            case 2:
                if(isEdit){
                    if(educationAdapter != null){
                        educationAdapter.updateChanges(cv);
                    }
                }else {
                    if(educationAdapter != null){
                        educations.add(cv);
                        educationAdapter.notifyItemInserted(educations.size() - 1);
                    }
                }

                break;
        }
    }



    @Override
    public void onDeleteCv(int type, int id) {
        ApiCall.getDeleteExperienceAPI(this, MainApplication.getInstance().getAccessToken(), type, id);
    }

    public void deleteCv(int type, int id){
        switch (type){
            case 1:
                if(workExperienceAdapter != null){
                    workExperienceAdapter.removeItem(id);
                }
                break;
            case 2:
                if(educationAdapter != null){
                    educationAdapter.removeItem(id);
                }
                break;
        }
    }

    private void initSignalRListener(){
        SignalRHubConnection.mHubProxy.on("onUnreadCount",
                new SubscriptionHandler1<Double>() {
                    @Override
                    public void run(Double msg) {
                        try{
                            final int unreadCount = msg.intValue();
                            if(unreadCount > 0){
                                ProfileActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        badge.setText(String.valueOf(unreadCount));
                                        badge.show();
                                    }
                                });
                            }else {
                                ProfileActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        badge.hide();
                                    }
                                });
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                },
                Double.class);


    }
}
