/*
 * Supplies ViewPager pages, one inflated view per image path, and returns that view itself as the
 * key the pager tracks. A tap on a page calls the grid's OnItemClickListener with the page's
 * index, so a single handler can serve both adapters.
 */
package welmevan.applocker.Adpater;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;

import welmevan.applocker.R;

import java.io.File;
import java.util.List;

/**
 * One page per intruder selfie file; a tap on a page is reported with the grid's click interface.
 */
public class ImagePagerAdapter extends PagerAdapter {

    private final Context context;
    private final List<String> imagePaths;
    private ImageGridAdapter.OnItemClickListener clickListener;

    public ImagePagerAdapter(Context context, List<String> imagePaths) {
        this.context = context;
        this.imagePaths = imagePaths;
    }

    public void setClickListener(ImageGridAdapter.OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public int getCount() {
        return imagePaths.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // This works only because instantiateItem returns the page view as its key object.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        View page = LayoutInflater.from(context).inflate(R.layout.item_image_pager, container, false);
        ImageView image = page.findViewById(R.id.pager_image);
        Glide.with(context).load(new File(imagePaths.get(position))).into(image);
        page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index is fixed when the page is created, but the listener is read when the
                // tap happens, so setting it after the pages exist still takes effect.
                if (clickListener != null)
                    clickListener.onItemClick(position);
            }
        });
        // The adapter, not the pager, must attach the page here; destroyItem detaches it again
        // when the pager lets it go.
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
