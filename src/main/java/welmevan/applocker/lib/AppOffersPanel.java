/*
 * Fills a grid of offered apps from the config's offer list, or hides the panel when showField is
 * "0". The list must be a JSON array whose elements are read as strings and passed to
 * AppOffer.fromJson. The grid adapter and the click handler share the same offers list, so a
 * tapped position opens that offer's link through IntentLauncher. When the list string is empty,
 * no adapter is set and the views keep their current visibility.
 */
package welmevan.applocker.lib;

import android.content.Context;
import android.view.View;

import androidx.cardview.widget.CardView;

import welmevan.applocker.Adpater.OfferAppsGridAdapter;

import welmevan.applocker.model.AppConfig;
import welmevan.applocker.model.AppOffer;

import ir.caldelio.TextViewPlus;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class AppOffersPanel {
    private ArrayList<AppOffer> offers;
    public AppOffersPanel(final Context context, String showField, TextViewPlus offerHeader,
                          GridViewPlus offersList, CardView offersLayout, AppConfig config) {
        offers = new ArrayList<>();
        if (showField.equals("0")) {
            offersLayout.setVisibility(View.GONE);
            offerHeader.setVisibility(View.GONE);
            offersList.setVisibility(View.GONE);
        } else {
            offers.clear();
            String offerStr = config.getAppOfferList();
            AppUtil.logError("AppOffer  Its On : " + offerStr);
            if(!offerStr.equals("")) {
                AppUtil.logError("AppOffer  " + offerStr);
                JSONArray offerArr = null;
                try {
                    // If an element fails to parse, the offers read before it are kept and the
                    // grid still gets an adapter with them.
                    offerArr = new JSONArray(offerStr);
                    for (int i = 0; i < offerArr.length(); i++) {
                        AppUtil.logError("AppOffer  for loop");
                        offers.add(AppOffer.fromJson(offerArr.getString(i)));
                    }
                } catch (JSONException e) {
                    AppUtil.logError("Cant Show AppOffer List From Server. Error: " + e.getMessage());
                }
                OfferAppsGridAdapter gridAdapter = new OfferAppsGridAdapter(context,
                        offers);
                offersList.setAdapter(gridAdapter);

                gridAdapter.setClickListener(new OfferAppsGridAdapter.OnOfferClickListener() {
                    @Override
                    public void onOfferClick(int position, View view) {
                        new IntentLauncher(context).openLinkByType(offers.get(position).getIntentType(),
                                offers.get(position).getIntentUrl());
                    }
                });
            }
        }
    }

}
