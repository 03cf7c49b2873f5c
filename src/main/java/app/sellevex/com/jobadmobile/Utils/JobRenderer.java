/*
 * Draws Job items on a Google Map through the clustering library. A single job becomes a small
 * coloured marker made by one IconGenerator. A group of two or more becomes one cluster marker
 * made by a second generator built on the multi_profile layout. Both generators and their image
 * views are created once in the constructor and reused for every marker, so each render call first
 * sets colour and image and then calls makeIcon to capture them as a bitmap. The colour depends on
 * the job's ad type, 0 to 3.
 */
package app.sellevex.com.jobadmobile.Utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import app.sellevex.com.jobadmobile.Model.Job;
import app.sellevex.com.jobadmobile.R;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;
import com.google.maps.android.ui.IconGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.Iterator;
import java.util.NoSuchElementException;

public class JobRenderer extends DefaultClusterRenderer<Job> {

    private final String TAG = "ClusterRenderer";
    /**
     * Shared by every single-job marker, so its colour is whatever the last render set, which
     * matters for the default case below.
     */
    private final IconGenerator iconGenerator;
    private final ImageView imageView;
    private final IconGenerator clusterIconGenerator;
    private final ImageView clusterImageView;
    private final int markerWidth;
    private final int markerHeight;
    private DisplayImageOptions options;
    /**
     * Stored so the render callbacks, which run after construction, can look up colour resources.
     */
    private Context context;

    public JobRenderer(Context context, GoogleMap map, ClusterManager<Job> clusterManager) {
        super(context, map, clusterManager);
        clusterIconGenerator = new IconGenerator(context.getApplicationContext());
        // Inflated with a null parent, so the root's layout_* attributes in multi_profile are
        // ignored.
        final View clusterView = LayoutInflater.from(context).inflate(R.layout.multi_profile, null);
        clusterIconGenerator.setContentView(clusterView);
        clusterImageView = (ImageView) clusterView.findViewById(R.id.image);
        iconGenerator = new IconGenerator(context.getApplicationContext());
        iconGenerator.setColor(context.getResources().getColor(R.color.colorPrimary));
        imageView = new ImageView(context.getApplicationContext());
        // Width and height read the same dimension, so the marker image is square; getDimension
        // returns pixels as a float, and the cast truncates it.
        markerWidth = (int) context.getResources().getDimension(R.dimen.custom_profile_image);
        markerHeight = (int) context.getResources().getDimension(R.dimen.custom_profile_image);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(markerWidth, markerHeight));
        int padding = (int) context.getResources().getDimension(R.dimen.custom_profile_padding);
        imageView.setPadding(padding, padding, padding, padding);
        iconGenerator.setContentView(imageView);

        this.context = context;

        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.square_icon_logo)
                .showImageForEmptyUri(R.drawable.square_icon_logo)
                .showImageOnFail(R.drawable.square_icon_logo)
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    @Override
    protected void onBeforeClusterItemRendered(Job job, MarkerOptions markerOptions) {
        // Type 0 maps to colorPrimary, 1 to yellow, 2 to green and 3 to blue. Any other value
        // falls into the empty default and keeps the colour the previous marker left on the shared
        // generator.
        switch (job.getJobAdType()){
            case 0:
                iconGenerator.setColor(context.getResources().getColor(R.color.colorPrimary));
                break;
            case 1:
                iconGenerator.setColor(context.getResources().getColor(R.color.yellow_color_jam));
                break;
            case 2:
                iconGenerator.setColor(context.getResources().getColor(R.color.green_color_jam));
                break;
            case 3:
                iconGenerator.setColor(context.getResources().getColor(R.color.blue_color_jam));
                break;
            default:

        }
        // Every single marker shows the same logo, so only the background colour tells ad types
        // apart.
        imageView.setImageResource(R.drawable.square_icon_logo);

        try {
            // makeIcon renders the generator's current view into a new bitmap, so the colour and
            // image must be set before this call.
            final Bitmap icon = iconGenerator.makeIcon();
            // The job's name becomes the marker title, which the map shows in the marker's info
            // window.
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(icon)).title(job.getName());
        } catch (NoSuchElementException e) {
            Bitmap icon = iconGenerator.makeIcon();
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(icon)).title(job.getName());
        }
    }

    @Override
    protected void onBeforeClusterRendered(Cluster<Job> cluster, MarkerOptions markerOptions) {
        // next() is called once without hasNext; this method only runs for clusters that
        // shouldRenderAsCluster accepts, which hold at least two jobs.
        Iterator<Job> iterator =  cluster.getItems().iterator();

        clusterImageView.setImageResource(R.drawable.square_icon_logo);
        // The cluster colour follows the ad type of its first job
        Job firstValue = iterator.next();
        // Uses the same colour mapping as single markers, and an unknown type keeps the cluster
        // generator's previous colour; which job counts as first depends on the order the
        // cluster's item collection yields.
        switch (firstValue.getJobAdType()){
            case 0:
                clusterIconGenerator.setColor(context.getResources().getColor(R.color.colorPrimary));
                break;
            case 1:
                clusterIconGenerator.setColor(context.getResources().getColor(R.color.yellow_color_jam));
                break;
            case 2:
                clusterIconGenerator.setColor(context.getResources().getColor(R.color.green_color_jam));
                break;
            case 3:
                clusterIconGenerator.setColor(context.getResources().getColor(R.color.blue_color_jam));
                break;
            default:

        }
        try {
            // Unlike single markers, cluster markers get no title.
            Bitmap icon = clusterIconGenerator.makeIcon();
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(icon));
        } catch (NoSuchElementException e) {
            Bitmap icon = clusterIconGenerator.makeIcon();
            markerOptions.icon(BitmapDescriptorFactory.fromBitmap(icon));
        }

    }

    @Override
    protected boolean shouldRenderAsCluster(Cluster cluster) {
        // Replaces the library's own size threshold: two or more jobs form a cluster, and a
        // cluster of one is drawn as that job's single marker.
        return cluster.getSize() > 1;
    }

}
