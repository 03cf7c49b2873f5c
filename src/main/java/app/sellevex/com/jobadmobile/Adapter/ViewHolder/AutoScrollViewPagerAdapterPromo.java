/*
 * Supplies job banner pages to a pager through RecyclingPagerAdapter, one page per Job in the list
 * it was given. Each page loads the job's banner image with Universal Image Loader and, when
 * tapped, opens JobDetailActivity with that Job as the "job" extra. Infinite-loop mode, off by
 * default and switched by setInfiniteLoop, changes how a tapped position maps back to a job by
 * wrapping it around the list size.
 */
package app.sellevex.com.jobadmobile.Adapter.ViewHolder;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.sellevex.com.jobadmobile.Adapter.RecyclingPagerAdapter;
import app.sellevex.com.jobadmobile.JobDetailActivity;
import app.sellevex.com.jobadmobile.Model.Job;
import app.sellevex.com.jobadmobile.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class AutoScrollViewPagerAdapterPromo extends RecyclingPagerAdapter   {

    private Context context;
    private boolean isInfiniteLoop;
    private ArrayList<Job> jobs;
    private int size;
    private DisplayImageOptions options;

    public AutoScrollViewPagerAdapterPromo(Context context,ArrayList<Job> jobs){
        // Images are cached on disk but not in memory, decoded as RGB_565 and cleared before each
        // load. The banner_test drawable is shown until the image arrives.
        options = new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .showImageOnLoading(R.drawable.banner_test)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .resetViewBeforeLoading(true)
                .build();
        this.context = context;
        this.jobs = jobs;
        this.size = jobs.size();
        isInfiniteLoop = false;
    }

    @Override
    public int getItemViewType(int position) {
        // Each position reports its own distinct view type value.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder_Promo holder;

        if(view == null){
            view = LayoutInflater.from(context).inflate(R.layout.promoimage_layout,viewGroup,false);
            holder = new ViewHolder_Promo();
            holder.promoImage = (ImageView)view.findViewById(R.id.promoImage);
            holder.promoLayout = (LinearLayout)view.findViewById(R.id.promolayout);
            // The listener captures the final position argument of this call.
            holder.promoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        Log.i("ASPosition On Click : ",String.valueOf(position));
                        Intent intent = new Intent(context, JobDetailActivity.class);
                        intent.putExtra("job", jobs.get(getPosition(position)));
                        context.startActivity(intent);
                    } catch (IndexOutOfBoundsException e){
                        e.printStackTrace();
                    }

                }
            });
            view.setTag(holder);
        }else{
            holder = (ViewHolder_Promo)view.getTag();
            holder.promoLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        Intent intent = new Intent(context, JobDetailActivity.class);
                        intent.putExtra("job", jobs.get(getPosition(position)));
                        context.startActivity(intent);
                    } catch (IndexOutOfBoundsException e){
                        e.printStackTrace();
                    }
                }
            });
        }


        // A null entry in the list shows the placeholder drawable instead of starting a load.
        if(jobs.get(position)!=null)
            ImageLoader.getInstance().displayImage(jobs.get(position).getJobBannerImageURL(), holder.promoImage, options);
        else
            holder.promoImage.setImageResource(R.drawable.banner_test);
        return view;


    }

    @Override
    public int getCount() {
        return jobs.size();
    }
    private int getPosition(int position)
    {
        // Infinite-loop mode wraps the index by the list's current size. With 5 jobs, position 12
        // maps to job 2. Otherwise, or with an emptied list, the position is used unchanged.
        return isInfiniteLoop && jobs.size() > 0 ? position % jobs.size() : position;
    }
    public boolean isInfiniteLoop()
    {
        return isInfiniteLoop;
    }
    /**
     * Returns this so the call can be chained onto the constructor.
     */
    public AutoScrollViewPagerAdapterPromo setInfiniteLoop(boolean InfiniteLoop)
    {
        this.isInfiniteLoop = InfiniteLoop;
        return this;
    }
    /**
     * Stored in the page view's tag so a reused view skips the findViewById lookups.
     */
    private static class ViewHolder_Promo{
        public ImageView promoImage;
        public LinearLayout promoLayout;

    }
}
