/*
 * Feeds a GridView with offer cells. Each cell gets its image through Glide from the offer's image
 * source and its name from the offer, and a tap reports the position and the cell view to one
 * optional listener. Item ids are simply the positions, so an id moves with the list order rather
 * than staying with an offer.
 */
package welmevan.applocker.Adpater;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import welmevan.applocker.R;
import welmevan.applocker.model.AppOffer;

import java.util.List;

/**
 * Offered apps in a GridView: image and name; a tap reports the position and the cell.
 */
public class OfferAppsGridAdapter extends BaseAdapter {

    public interface OnOfferClickListener {
        void onOfferClick(int position, View view);
    }

    private final Context context;
    private final List<AppOffer> offers;
    private OnOfferClickListener clickListener;

    public OfferAppsGridAdapter(Context context, List<AppOffer> offers) {
        this.context = context;
        this.offers = offers;
    }

    public void setClickListener(OnOfferClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public int getCount() {
        return offers.size();
    }

    @Override
    public Object getItem(int position) {
        return offers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // A recycled cell is reused when the GridView passes one in. Otherwise a new one is
        // inflated without attaching it to the parent, which is what adapters must do.
        if (view == null)
            view = LayoutInflater.from(context).inflate(R.layout.item_offer_app, parent, false);
        AppOffer offer = offers.get(position);
        Glide.with(context).load(offer.getAppImage()).into((ImageView) view.findViewById(R.id.offer_image));
        ((TextView) view.findViewById(R.id.offer_name)).setText(offer.getAppName());
        // The click listener is replaced on every call, so a recycled cell reports its new
        // position, not the one it was first bound to.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null)
                    clickListener.onOfferClick(position, v);
            }
        });
        return view;
    }
}
