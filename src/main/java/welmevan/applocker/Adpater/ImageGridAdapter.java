/*
 * Shows image files, given as path strings, in RecyclerView cells loaded through Glide, and
 * reports the current adapter position of a tapped cell to one optional listener. The path list is
 * kept by reference, so the owner must call a notify method after changing it. ImagePagerAdapter
 * reuses the same listener interface, so one handler can serve both the grid and the pager.
 */
package welmevan.applocker.Adpater;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import welmevan.applocker.R;

import java.io.File;
import java.util.List;

/**
 * Grid of the intruder selfie files, given as paths.
 */
public class ImageGridAdapter extends RecyclerView.Adapter<ImageGridAdapter.ImageHolder> {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private final List<String> imagePaths;
    private final Context context;
    private OnItemClickListener clickListener;

    public ImageGridAdapter(List<String> imagePaths, Context context) {
        this.imagePaths = imagePaths;
        this.context = context;
    }

    public void setClickListener(OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public ImageHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_image_grid, parent, false);
        return new ImageHolder(view);
    }

    @Override
    public void onBindViewHolder(ImageHolder holder, int position) {
        // Glide loads off the main thread and drops the earlier request for a recycled ImageView,
        // so fast scrolling does not leave a stale picture in a cell.
        Glide.with(context).load(new File(imagePaths.get(position))).into(holder.image);
    }

    @Override
    public int getItemCount() {
        return imagePaths.size();
    }

    class ImageHolder extends RecyclerView.ViewHolder {
        ImageView image;

        ImageHolder(View view) {
            super(view);
            image = view.findViewById(R.id.grid_image);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps that arrive during a removal or before layout give NO_POSITION and are
                    // ignored.
                    if (clickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION)
                        clickListener.onItemClick(getAdapterPosition());
                }
            });
        }
    }
}
