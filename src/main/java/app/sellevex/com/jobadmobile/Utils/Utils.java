package app.sellevex.com.jobadmobile.Utils;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.util.Patterns;
import android.view.View;

import app.sellevex.com.jobadmobile.R;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Static helpers shared by the screens: response checks, dates, version check, map markers, image
 * options and bitmaps, permissions and the bundled country list.
 */
public class Utils {

    /** The app's version; the server's android_version is compared with it. */
    private static final String APP_VERSION = "1.0.16";

    /** Bundled list of countries: a JSON array of {"name","dial_code","code"}. */
    private static final String COUNTRY_CODES_ASSET = "countrycodes.json";

    /** Largest width and height a camera picture is decoded to before upload. */
    private static final int MAX_IMAGE_SIZE = 1024;

    private static final Paint SWIPE_PAINT = new Paint();

    /** The update dialog on screen, so repeated job responses don't stack more of them. */
    private static WeakReference<AlertDialog> versionDialog;

    /**
     * Logs the value under the tag and returns true when it is non-null and non-empty, i.e. a
     * response body worth parsing.
     */
    public static boolean nullCheck(String tag, String value) {
        Log.i(String.valueOf(tag), String.valueOf(value));
        return value != null && value.length() > 0;
    }

    /**
     * Turns a server date such as "2017-05-31T00:00:00" (fractional seconds or a zone suffix are
     * ignored) into "31/05/2017". Null gives ""; a value that doesn't parse is returned unchanged.
     */
    public static String convertDate(String serverDate) {
        if (serverDate == null) {
            return "";
        }
        String value = serverDate.trim();
        SimpleDateFormat out = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
        try {
            if (value.length() >= 19) {
                SimpleDateFormat in = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.ENGLISH);
                in.setLenient(false);
                return out.format(in.parse(value.substring(0, 19)));
            } else if (value.length() >= 10) {
                SimpleDateFormat in = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                in.setLenient(false);
                return out.format(in.parse(value.substring(0, 10)));
            }
        } catch (ParseException e) {
            Log.i("convertDate", "Unparseable date: " + value);
        }
        return serverDate;
    }

    /**
     * True when the app is up to date: its version, compared part by part, is at least the
     * server's ("1.0.16" is older than "1.1.0"). A server value that isn't a number never blocks
     * the app.
     */
    public static boolean checkVersion(String serverAndroidVersion) {
        if (serverAndroidVersion == null) {
            return true;
        }
        try {
            return compareVersions(APP_VERSION, serverAndroidVersion.trim()) >= 0;
        } catch (NumberFormatException e) {
            Log.i("Version", "Unreadable server version: " + serverAndroidVersion);
            return true;
        }
    }

    /**
     * Compares two dotted versions part by part as numbers, a missing part counting as 0: negative
     * when a is older than b, e.g. "1.0.16" against "1.0.17" or "1.1.0". A part that isn't a
     * number throws NumberFormatException.
     */
    public static int compareVersions(String a, String b) {
        String[] aParts = a.split("\\.");
        String[] bParts = b.split("\\.");
        for (int i = 0; i < Math.max(aParts.length, bParts.length); i++) {
            int aPart = i < aParts.length ? Integer.parseInt(aParts[i]) : 0;
            int bPart = i < bParts.length ? Integer.parseInt(bParts[i]) : 0;
            if (aPart != bPart) {
                return aPart < bPart ? -1 : 1;
            }
        }
        return 0;
    }

    /**
     * Shows the non-cancelable "Update Available" dialog whose button opens the app's store page.
     * Only on a live activity, and only one at a time.
     */
    public static void popupAlertVersion(final Context context) {
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return;
        }
        if (versionDialog != null) {
            AlertDialog showing = versionDialog.get();
            if (showing != null && showing.isShowing()) {
                return;
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Update Available");
        builder.setCancelable(false);
        builder.setMessage("Latest version is available at Play Store.");
        builder.setPositiveButton("Update", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
                Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    context.startActivity(myAppLinkToMarket);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
        AlertDialog dialog = builder.create();
        versionDialog = new WeakReference<AlertDialog>(dialog);
        dialog.show();
    }

    /**
     * A default map marker tinted with the hue of the given colour, e.g. "#8CC63F".
     */
    public static BitmapDescriptor getMarkerIcon(String hexColor) {
        float[] hsv = new float[3];
        Color.colorToHSV(Color.parseColor(hexColor), hsv);
        return BitmapDescriptorFactory.defaultMarker(hsv[0]);
    }

    public static int getPixelsFromDp(Context context, int dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * Options for avatars. Not kept in the memory cache, so a new avatar uploaded under the same
     * URL shows once its disk cache entry is removed.
     */
    public static DisplayImageOptions defaultImageOptions() {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.circle_icon_logo)
                .showImageForEmptyUri(R.drawable.circle_icon_logo)
                .showImageOnFail(R.drawable.circle_icon_logo)
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    /**
     * Options for the job image on the detail screen; the caller shows its own progress and
     * placeholder.
     */
    public static DisplayImageOptions defaultOptions() {
        return new DisplayImageOptions.Builder()
                .resetViewBeforeLoading(true)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    /**
     * True for a syntactically valid e-mail address; null or "" gives false.
     */
    public static boolean validateEmail(String email) {
        if (email == null || email.length() == 0) {
            return false;
        }
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static boolean isAndroid5() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    /**
     * True when the camera and the picture folder may be used. Otherwise asks for the missing
     * permissions under the request code and returns false (the user taps again after granting).
     */
    public static boolean checkCameraPermissionFor23(Activity activity, int requestCode) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        List<String> missing = new ArrayList<String>();
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            missing.add(Manifest.permission.CAMERA);
        }
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            missing.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (missing.isEmpty()) {
            return true;
        }
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[missing.size()]), requestCode);
        return false;
    }

    /**
     * True when fine or coarse location is granted. Otherwise asks for fine location first (the
     * result handler reads only the first grant), then coarse location and external storage.
     */
    public static boolean checkWriteLocationPermissionFor23(Activity activity, int requestCode) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        boolean fine = ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        boolean coarse = ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
        if (fine || coarse) {
            return true;
        }
        List<String> wanted = new ArrayList<String>();
        wanted.add(Manifest.permission.ACCESS_FINE_LOCATION);
        wanted.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            wanted.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        ActivityCompat.requestPermissions(activity, wanted.toArray(new String[wanted.size()]), requestCode);
        return false;
    }

    public static boolean isGooglePhotosInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Decodes the picture at the uri scaled down to fit MAX_IMAGE_SIZE, then turns it upright by
     * its EXIF orientation.
     */
    public static Bitmap handleSamplingAndRotationBitmap(Context context, Uri imageUri) throws IOException {
        ContentResolver resolver = context.getContentResolver();

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        InputStream boundsStream = resolver.openInputStream(imageUri);
        if (boundsStream == null) {
            throw new IOException("Can't open " + imageUri);
        }
        try {
            BitmapFactory.decodeStream(boundsStream, null, options);
        } finally {
            boundsStream.close();
        }

        options.inSampleSize = calculateInSampleSize(options, MAX_IMAGE_SIZE, MAX_IMAGE_SIZE);
        options.inJustDecodeBounds = false;
        InputStream imageStream = resolver.openInputStream(imageUri);
        if (imageStream == null) {
            throw new IOException("Can't open " + imageUri);
        }
        Bitmap bitmap;
        try {
            bitmap = BitmapFactory.decodeStream(imageStream, null, options);
        } finally {
            imageStream.close();
        }
        if (bitmap == null) {
            throw new IOException("Can't decode the picture at " + imageUri);
        }

        return rotateImageIfRequired(context, bitmap, imageUri);
    }

    /**
     * The largest power of two that keeps both sides at or above the wanted size.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    private static Bitmap rotateImageIfRequired(Context context, Bitmap img, Uri imageUri) throws IOException {
        ExifInterface exif = null;
        if (ContentResolver.SCHEME_FILE.equals(imageUri.getScheme()) || imageUri.getScheme() == null) {
            exif = new ExifInterface(imageUri.getPath());
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            InputStream in = context.getContentResolver().openInputStream(imageUri);
            if (in != null) {
                try {
                    exif = new ExifInterface(in);
                } finally {
                    in.close();
                }
            }
        }
        if (exif == null) {
            return img;
        }

        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return rotateImage(img, 90);
            case ExifInterface.ORIENTATION_ROTATE_180:
                return rotateImage(img, 180);
            case ExifInterface.ORIENTATION_ROTATE_270:
                return rotateImage(img, 270);
            default:
                return img;
        }
    }

    private static Bitmap rotateImage(Bitmap img, int degree) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        Bitmap rotatedImg = Bitmap.createBitmap(img, 0, 0, img.getWidth(), img.getHeight(), matrix, true);
        if (rotatedImg != img) {
            img.recycle();
        }
        return rotatedImg;
    }

    /**
     * Writes the bitmap as JPEG to the path (replacing the file there) and returns that file.
     */
    public static File savebitmap(Bitmap bmp, String path) throws IOException {
        if (bmp == null) {
            throw new IOException("No picture to save");
        }
        File file = new File(path);
        OutputStream out = new FileOutputStream(file);
        try {
            if (!bmp.compress(Bitmap.CompressFormat.JPEG, 90, out)) {
                throw new IOException("Can't write the picture to " + path);
            }
            out.flush();
        } finally {
            out.close();
        }
        return file;
    }

    /**
     * The text of the bundled country list, or "[]" when it can't be read.
     */
    public static String loadJSONFromAsset(Context context) {
        InputStream is = null;
        try {
            is = context.getAssets().open(COUNTRY_CODES_ASSET);
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int read;
            while ((read = is.read(chunk)) != -1) {
                buffer.write(chunk, 0, read);
            }
            return new String(buffer.toByteArray(), "UTF-8");
        } catch (IOException e) {
            Log.e("loadJSONFromAsset", "Can't read " + COUNTRY_CODES_ASSET + ": " + e.getMessage());
            return "[]";
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * What the swipe-to-delete lists draw behind a row swiped left by dX (negative): a red area
     * growing from the right edge, with the delete icon, a square a third of the row's height.
     */
    public static void drawSwipeToDelete(Context context, Canvas c, View itemView, float dX) {
        float height = (float) itemView.getBottom() - (float) itemView.getTop();
        float width = height / 3;
        if (dX < 0) {
            SWIPE_PAINT.setColor(Color.parseColor("#D32F2F"));
            RectF background = new RectF((float) itemView.getRight() + dX, (float) itemView.getTop(), (float) itemView.getRight(), (float) itemView.getBottom());
            c.drawRect(background, SWIPE_PAINT);
            Bitmap icon = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_delete_black_24dp);
            RectF icon_dest = new RectF((float) itemView.getRight() - 2 * width, (float) itemView.getTop() + width, (float) itemView.getRight() - width, (float) itemView.getBottom() - width);
            if (icon != null) {
                c.drawBitmap(icon, null, icon_dest, SWIPE_PAINT);
            }
        }
    }
}
