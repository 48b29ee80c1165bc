/*
 * A LinearLayout that fetches one banner ad when it is constructed and then fills itself with one
 * of two layouts. The constructor calls AdLoader.requestAd with model "banner". On success, the
 * view stores the AdInfo, and renderBanner inflates the GIF layout if gifUrl is non-empty and the
 * static one otherwise, as this view's first child. Both layouts share bindPlatformLogo for the
 * corner badge. They also share a click overlay that notifies the listener, reports the click with
 * the stored ad id and opens the ad through IntentLauncher. On a load error only a log line is
 * written.
 */
package ir.caldelio;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;

public class BannerAdView extends LinearLayout {

    /**
     * Optional. It can be set any time before a tap, because the overlay reads it only when
     * tapped.
     */
    private BannerClickListener clickListener;
    private Context context;
    private AdInfo adData;
    private AdLoader adLoader;
    /**
     * Set from the loaded ad, then sent by sendAdClick on each tap.
     */
    private String adId;

    public void setClickListener(BannerClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * A gifUrl that trims to empty selects the static layout; for example, "  " trims to "" and
     * gives renderStaticBanner.
     */
    private void renderBanner() {
        if (adData.getGifUrl().trim().equals("")) {
            renderStaticBanner();
        } else {
            renderGifBanner();
        }
    }

    /**
     * Shared by both layouts: the trimmed platformLogoUrl decides the badge's visibility, content
     * and corner. Both views open platformUrl when tapped, and the one set to GONE simply gets no
     * taps.
     */
    private void bindPlatformLogo(TextViewPlus platformText, ImageView platformLogo) {
        String logoUrl = adData.getPlatformLogoUrl().trim();
        if (logoUrl.equals("")) {
            // hide
            platformLogo.setVisibility(GONE);
            platformText.setVisibility(GONE);
        } else if (logoUrl.startsWith("http")) {
            // show logo
            platformLogo.setVisibility(VISIBLE);
            platformText.setVisibility(GONE);
            Glide.with(context).load(logoUrl).into(platformLogo);
            platformLogo.setBackgroundColor(Color.parseColor(adData.getPlatformBackgroundColor()));
            // The params follow platformPosition; for example, "3" pins the badge to the
            // bottom-right of its parent.
            platformLogo.setLayoutParams(getParamByPosition());
        } else {
            // show text
            platformLogo.setVisibility(GONE);
            platformText.setVisibility(VISIBLE);
            platformText.setText(logoUrl);
            platformText.setTextColor(Color.parseColor(adData.getPlatformLogoUrlColor()));
            platformText.setBackgroundColor(Color.parseColor(adData.getPlatformBackgroundColor()));
            platformText.setLayoutParams(getParamByPosition());
        }

        platformText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IntentLauncher intentLauncher = new IntentLauncher(context);
                intentLauncher.openUrl(adData.getPlatformUrl().trim());
            }
        });

        platformLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IntentLauncher intentLauncher = new IntentLauncher(context);
                intentLauncher.openUrl(adData.getPlatformUrl().trim());
            }
        });
    }

    private void loadBanner(String packageName, String targetMarket) {
        this.setGravity(Gravity.CENTER);
        // Retrofit on Android runs callbacks on the main thread, so onSuccess can inflate views
        // directly.
        adLoader.requestAd(packageName, targetMarket, "banner", new AdLoader.LoadCallback() {
            @Override
            public void onSuccess(AdInfo adInfo) {
                adData = adInfo;
                Log.e("Lumora", "Lumora Show Banner Success");
                adId = adData.getAdId();
                renderBanner();
            }

            @Override
            public void onError(AdError error) {
                // Only logged: no listener hears about a failed load, and the view keeps no
                // children.
                Log.e("Lumora", "Lumora Show Banner Error: " + error.getErrorCode() + " Message: " + error.getErrorMessage());
            }
        });
    }

    /**
     * Loading starts at once, so the ad arrives asynchronously after construction, possibly after
     * the view is attached.
     */
    public BannerAdView(Context context, String packageName, String targetMarket) {
        super(context);
        this.context = context;
        adLoader = new AdLoader();
        loadBanner(packageName, targetMarket);
    }

    private void renderStaticBanner() {

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot true adds the layout to this view, which has no children before the first
        // render, so getChildAt(0) below is that layout.
        layoutInflater.inflate(R.layout.native_banner, this, true);

        FrameLayout frameLayout = (FrameLayout) this.getChildAt(0);
        // The static banner takes its background from the full-screen background color field.
        frameLayout.setBackgroundColor(Color.parseColor(adData.getFullScreenBackgroundColor()));

        TextViewPlus platformText = frameLayout.findViewById(R.id.platform_text);
        ImageView platformLogo = frameLayout.findViewById(R.id.platform_logo);
        View clickOverlay = frameLayout.findViewById(R.id.clickoverlay);
        ImageView adLogo = frameLayout.findViewById(R.id.ad_logo);
        TextViewPlus adTitle = frameLayout.findViewById(R.id.ad_title);
        TextViewPlus adText1 = frameLayout.findViewById(R.id.ad_text1);
        TextViewPlus adSponser = frameLayout.findViewById(R.id.ad_sponser);

        // On a tap, the listener runs first, then the asynchronous click report, then the external
        // open.
        clickOverlay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    clickListener.onBannerClick();
                }
                adLoader.sendAdClick(adId);

                final String adType = adData.getType().trim();
                final String adUrl = adData.getUrl().trim();

                IntentLauncher intentLauncher = new IntentLauncher(context);
                intentLauncher.openByCode(adType, adUrl);

            }
        });

        bindPlatformLogo(platformText, platformLogo);

        // Glide loads the icon asynchronously. The texts and trimmed colors below are set right
        // away, with colors passed through Color.parseColor.
        Glide.with(context).load(adData.getIconUrl().trim()).into(adLogo);
        adTitle.setText(adData.getTitle().trim());
        adTitle.setTextColor(Color.parseColor(adData.getTitleColor().trim()));
        adText1.setText(adData.getText1().trim());
        adText1.setTextColor(Color.parseColor(adData.getText1Color().trim()));

        String adSponserTextString = adData.getSponsorText().trim();
        if (adSponserTextString.equals("")) {
            adSponser.setVisibility(GONE);
        } else {
            adSponser.setVisibility(VISIBLE);
            adSponser.setText(adSponserTextString);
            adSponser.setTextColor(Color.parseColor(adData.getSponsorTextColor()));
            // SRC_ATOP tints the label's existing background drawable while keeping its shape and
            // transparency.
            adSponser.getBackground().setColorFilter(Color.parseColor(adData.getSponsorBackgroundColor()), PorterDuff.Mode.SRC_ATOP);
        }
    }

    private void renderGifBanner() {

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Uses the same attach-and-getChildAt(0) steps as the static banner, but sets no
        // background color or texts.
        layoutInflater.inflate(R.layout.gif_banner, this, true);

        FrameLayout frameLayout = (FrameLayout) this.getChildAt(0);

        TextViewPlus platformText = frameLayout.findViewById(R.id.platform_text);
        ImageView platformLogo = frameLayout.findViewById(R.id.platform_logo);
        View clickOverlay = frameLayout.findViewById(R.id.clickoverlay);
        ImageView gifImageView = frameLayout.findViewById(R.id.gifimageview);

        clickOverlay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickListener != null) {
                    clickListener.onBannerClick();
                }
                adLoader.sendAdClick(adId);

                final String adType = adData.getType().trim();
                final String adUrl = adData.getUrl().trim();

                IntentLauncher intentLauncher = new IntentLauncher(context);
                intentLauncher.openByCode(adType, adUrl);

            }
        });

        bindPlatformLogo(platformText, platformLogo);

        // A DrawableImageViewTarget lets Glide deliver the GIF as an animated drawable, which it
        // starts once set.
        com.bumptech.glide.request.target.DrawableImageViewTarget gifTarget = new com.bumptech.glide.request.target.DrawableImageViewTarget(gifImageView);
        Glide.with(context).load(adData.getGifUrl()).into(gifTarget);
    }

    /**
     * Builds wrap_content params whose gravity comes from platformPosition. For example, "1" gives
     * TOP|LEFT, while a value outside "1"–"4" leaves gravity unset, so FrameLayout's default
     * placement applies.
     */
    private FrameLayout.LayoutParams getParamByPosition() {
        FrameLayout.LayoutParams frameLayoutParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        switch (adData.getPlatformPosition()) {
            case "1":
                //tl
                frameLayoutParam.gravity = Gravity.TOP | Gravity.LEFT;
                break;
            case "2":
                //tr
                frameLayoutParam.gravity = Gravity.TOP | Gravity.RIGHT;
                break;
            case "3":
                //br
                frameLayoutParam.gravity = Gravity.BOTTOM | Gravity.RIGHT;
                break;
            case "4":
                //bl
                frameLayoutParam.gravity = Gravity.BOTTOM | Gravity.LEFT;
                break;
        }

        return frameLayoutParam;

    }

    public interface BannerClickListener {
        void onBannerClick();
    }
}
