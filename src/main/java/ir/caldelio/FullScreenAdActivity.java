/*
 * Shows one full-screen ad described by a JSON string passed in the launching Intent's "ad" extra.
 * onCreate parses it into AdInfo, binds the views, then fills texts, images and click handlers in
 * that order. A view is hidden when its trimmed field is empty, and colors come from the ad's
 * color strings. The close area and cancel text appear only after the ad's initial-show seconds
 * pass. Clicks on the banner, button or content area report the ad id through AdLoader and open
 * the target through IntentLauncher, and a static listener is told when the activity is destroyed.
 */
package ir.caldelio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;

public class FullScreenAdActivity extends Activity {

    /**
     * Static, so it is shared by every instance and must be set before the ad is shown; it is
     * fired from onDestroy, which covers the back key, the close area and the cancel text alike.
     */
    public static DismissListener dismissListener;

    public interface DismissListener {
        void onDismiss();
    }

    ImageView backgroundView;
    /**
     * Both activity and context are set to this activity in onCreate; the anonymous listeners use
     * them to reach it.
     */
    Activity activity;
    Context context;
    FrameLayout rootLayout;
    LinearLayout closeLayout;
    LinearLayout dataRootLayout;
    ImageView bannerImage;
    ImageView adLogo;
    ImageView platformLogo;
    ImageView starsImage;
    ImageView marketImage;
    TextViewPlus adSponsor;
    TextViewPlus adDefense;
    TextViewPlus platformText;
    TextViewPlus adTitle;
    TextViewPlus adText1;
    TextViewPlus adText2;
    TextViewPlus frontStarsText;
    TextViewPlus adButton;
    TextViewPlus adCancel;
    FrameLayout bannerLayout;

    /**
     * Parsed ad description; it must be assigned before any setup method runs, since each one
     * reads from it.
     */
    AdInfo adData;
    /**
     * Created in onCreate and used by every click handler in setupAdClicks to report the click.
     */
    private AdLoader clickTracker;


    /**
     * Must run after setContentView and before the other setup methods, which all dereference
     * these fields.
     */
    private void bindViews() {
        rootLayout = findViewById(R.id.root);
        bannerLayout = findViewById(R.id.banner_framelayout);
        closeLayout = findViewById(R.id.close_layout);
        dataRootLayout = findViewById(R.id.data_root_layout);
        backgroundView = findViewById(R.id.background);
        bannerImage = findViewById(R.id.banner_image);
        adLogo = findViewById(R.id.ad_logo);
        platformLogo = findViewById(R.id.platform_logo);
        starsImage = findViewById(R.id.stars_image);
        marketImage = findViewById(R.id.market_image);
        adSponsor = findViewById(R.id.ad_sponser);
        adDefense = findViewById(R.id.ad_defense);
        platformText = findViewById(R.id.platform_text);
        adTitle = findViewById(R.id.ad_title);
        adText1 = findViewById(R.id.ad_text1);
        adText2 = findViewById(R.id.ad_text2);
        frontStarsText = findViewById(R.id.front_stars_text);
        adButton = findViewById(R.id.ad_button);
        adCancel = findViewById(R.id.ad_cancel);
    }

    /**
     * There is a single static slot, so the last caller replaces any earlier listener.
     */
    public static void setDismissListener(DismissListener l) {
        dismissListener = l;
    }


    /**
     * Both the cancel text and the close area finish the activity with the closing animation; the
     * close area starts invisible and is only revealed by scheduleCloseButton after the delay, so
     * it cannot be tapped early.
     */
    private void setupCloseListeners(){
        adCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                // overridePendingTransition has to follow finish directly to replace the default
                // exit animation.
                activity.overridePendingTransition(R.anim.activity_close_enter, R.anim.activity_close_exit);
            }
        });

        closeLayout.setVisibility(View.INVISIBLE);

        scheduleCloseButton();

        closeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
              activity.overridePendingTransition(R.anim.activity_close_enter, R.anim.activity_close_exit);

            }
        });

    }



    /**
     * Fills each text view from adData, hiding it with GONE when its trimmed text is empty so it
     * takes no space. Color strings must be in a form Color.parseColor accepts, such as "#RRGGBB";
     * otherwise it throws IllegalArgumentException during onCreate.
     */
    private void bindTexts() {

        String sp = adData.getSponsorText().trim();
        if (sp.equals("")) {
            adSponsor.setVisibility(View.GONE);
        } else {
            adSponsor.setVisibility(View.VISIBLE);
            adSponsor.setText(sp);
            adSponsor.setTextColor(Color.parseColor(adData.getSponsorTextColor()));
            // SRC_ATOP tints the existing background drawable, so its shape stays and only its
            // color changes.
            adSponsor.getBackground().setColorFilter(Color.parseColor(adData.getSponsorBackgroundColor()), PorterDuff.Mode.SRC_ATOP);
        }

        String df = adData.getDefenseText().trim();
        if (df.equals("")) {
            adDefense.setVisibility(View.GONE);
        } else {
            adDefense.setVisibility(View.VISIBLE);
            adDefense.setText(df);
            adDefense.setTextColor(Color.parseColor(adData.getDefenseTextColor()));
        }


        String pl = adData.getPlatformLogoUrl().trim();
        if (pl.equals("")) {
            platformLogo.setVisibility(View.GONE);
            platformText.setVisibility(View.GONE);
        } else {
            // A platform value without an http prefix is shown as a text label here; values
            // starting with http are loaded as an image in loadImages, so the two methods split
            // this field between them.
            if (!pl.startsWith("http")) {
                platformLogo.setVisibility(View.GONE);
                platformText.setVisibility(View.VISIBLE);
                platformText.setText(pl);
                platformText.setTextColor(Color.parseColor(adData.getPlatformLogoUrlColor()));
                platformText.setBackgroundColor(Color.parseColor(adData.getPlatformBackgroundColor()));
                // Places the label in the corner chosen by the ad's platform position.
                FrameLayout.LayoutParams platformLayout = buildLayoutParams();
                platformText.setLayoutParams(platformLayout);

            }
        }

        String title = adData.getTitle().trim();
        if (title.equals("")) {
            adTitle.setVisibility(View.GONE);
        } else {
            adTitle.setVisibility(View.VISIBLE);
            adTitle.setText(title);
            adTitle.setTextColor(Color.parseColor(adData.getTitleColor()));
        }


        String text1 = adData.getText1().trim();
        if (text1.equals("")) {
            adText1.setVisibility(View.GONE);
        } else {
            adText1.setVisibility(View.VISIBLE);
            adText1.setText(text1);
            adText1.setTextColor(Color.parseColor(adData.getText1Color()));
        }

        String text2 = adData.getText2().trim();
        if (text2.equals("")) {
            adText2.setVisibility(View.GONE);
        } else {
            adText2.setVisibility(View.VISIBLE);
            adText2.setText(text2);
            adText2.setTextColor(Color.parseColor(adData.getText2Color()));
        }

        String fs = adData.getFrontStarsText().trim();
        if (fs.equals("")) {
            frontStarsText.setVisibility(View.GONE);
        } else {
            frontStarsText.setVisibility(View.VISIBLE);
            frontStarsText.setText(fs);
            frontStarsText.setTextColor(Color.parseColor(adData.getFrontStarsTextColor()));
        }

        String bt = adData.getButtonText().trim();
        if (bt.equals("")) {
            adButton.setVisibility(View.GONE);
        } else {
            adButton.setVisibility(View.VISIBLE);
            adButton.setText(bt);
            adButton.setTextColor(Color.parseColor(adData.getButtonTextColor()));
            adButton.getBackground().setColorFilter(Color.parseColor(adData.getButtonColor()), PorterDuff.Mode.SRC_ATOP);
        }

        String ca = adData.getFullScreenCancelText().trim();
        if (ca.equals("")) {
            adCancel.setVisibility(View.GONE);
        } else {
            // The cancel text stays hidden at first even when present; scheduleCancelButton
            // reveals it after the initial-show delay.
            adCancel.setVisibility(View.GONE);
            scheduleCancelButton();
            adCancel.setText(ca);
            adCancel.setTextColor(Color.parseColor(adData.getFullScreenCancelTextColor()));
        }

    }

    /**
     * Loads remote images with Glide into their views, hiding each view whose trimmed URL is
     * empty.
     */
    private void loadImages() {

        rootLayout.setBackgroundColor(Color.parseColor(adData.getFullScreenBackgroundColor()));

        String bg = adData.getFullScreenBackgroundUrl().trim();
        String bgh = adData.getFullScreenBackgroundUrlHorizontal().trim();

        // Any non-portrait orientation uses the horizontal background URL, so a landscape screen
        // with only a portrait URL shows no background image.
        int orientation = activity.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            if (!bg.equals("")) {
                backgroundView.setVisibility(View.VISIBLE);
                Glide.with(FullScreenAdActivity.this).load(bg).into(backgroundView);
            } else {
                backgroundView.setVisibility(View.GONE);
            }
        } else {
            if (!bgh.equals("")) {
                backgroundView.setVisibility(View.VISIBLE);
                Glide.with(FullScreenAdActivity.this).load(bgh).into(backgroundView);
            } else {
                backgroundView.setVisibility(View.GONE);
            }
        }

        String pl = adData.getPlatformLogoUrl().trim();
        if (pl.equals("")) {
            platformLogo.setVisibility(View.GONE);
            platformText.setVisibility(View.GONE);
        } else {
            // Only http values are treated as images; text values were already placed by
            // bindTexts.
            if (pl.startsWith("http")) {
                platformLogo.setVisibility(View.VISIBLE);
                platformText.setVisibility(View.GONE);
                Glide.with(FullScreenAdActivity.this).load(pl).into(platformLogo);
                platformLogo.setBackgroundColor(Color.parseColor(adData.getPlatformBackgroundColor()));
                FrameLayout.LayoutParams platformLayout = buildLayoutParams();
                platformLogo.setLayoutParams(platformLayout);
            }

        }


        String banner = adData.getBannerUrl().trim();
        if (banner.equals("")) {
            bannerImage.setVisibility(View.GONE);
        } else {
            bannerImage.setVisibility(View.VISIBLE);
            Glide.with(FullScreenAdActivity.this).load(banner).into(bannerImage);
        }

        String ad_icon = adData.getIconUrl().trim();
        if (ad_icon.equals("")) {
            adLogo.setVisibility(View.GONE);
        } else {
            adLogo.setVisibility(View.VISIBLE);
            Glide.with(FullScreenAdActivity.this).load(ad_icon).into(adLogo);
        }

        String stars = adData.getStarsUrl().trim();
        if (stars.equals("")) {
            starsImage.setVisibility(View.GONE);
        } else {
            starsImage.setVisibility(View.VISIBLE);
            Glide.with(FullScreenAdActivity.this).load(stars).into(starsImage);
        }

        String mlogo = adData.getMarketLogoUrl().trim();
        if (mlogo.equals("")) {
            marketImage.setVisibility(View.GONE);
        } else {
            marketImage.setVisibility(View.VISIBLE);
            Glide.with(FullScreenAdActivity.this).load(mlogo).into(marketImage);
        }

    }


    /**
     * The text label and the logo open the same platform URL through openUrl, whichever of the two
     * is visible.
     */
    private void setupPlatformClicks() {
        platformText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IntentLauncher launcher = new IntentLauncher(context);
                launcher.openUrl(adData.getPlatformUrl().trim());
            }
        });
        platformLogo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                IntentLauncher launcher = new IntentLauncher(context);
                launcher.openUrl(adData.getPlatformUrl().trim());
            }
        });

    }


    /**
     * Maps platformPosition "1" to "4" clockwise from top-left: 1 top-left, 2 top-right, 3
     * bottom-right, 4 bottom-left. Any other value keeps the params' default gravity, which
     * FrameLayout places at top-start.
     */
    private FrameLayout.LayoutParams buildLayoutParams() {

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);

        switch (adData.getPlatformPosition()) {
            case "1":
                layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
                break;
            case "2":
                layoutParams.gravity = Gravity.RIGHT | Gravity.TOP;
                break;
            case "3":
                layoutParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
                break;
            case "4":
                layoutParams.gravity = Gravity.LEFT | Gravity.BOTTOM;
                break;
        }

        return layoutParams;

    }


    /**
     * Banner, button and content area all act alike: report the click by ad id, then hand the
     * trimmed type code and URL to IntentLauncher.openByCode, which picks the app or link to open.
     */
    private void setupAdClicks() {
        bannerImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickTracker.sendAdClick(adData.getAdId());
                String type = adData.getType().trim();
                String url = adData.getUrl().trim();
                IntentLauncher launcher = new IntentLauncher(context);
                launcher.openByCode(type, url);

            }
        });
        adButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickTracker.sendAdClick(adData.getAdId());
                String type = adData.getType().trim();
                String url = adData.getUrl().trim();
                IntentLauncher launcher = new IntentLauncher(context);
                launcher.openByCode(type, url);

            }
        });
        dataRootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clickTracker.sendAdClick(adData.getAdId());
                String type = adData.getType().trim();
                String url = adData.getUrl().trim();
                IntentLauncher launcher = new IntentLauncher(context);
                launcher.openByCode(type, url);

            }
        });

    }


    /**
     * Reveals the close area after the ad's initial-show seconds. A value that fails to parse
     * leaves the delay at 0, so the area shows on the next pass of the message loop; for "5" the
     * delay is 5 * 1000 = 5000 ms.
     */
    private void scheduleCloseButton() {
        int initShowSec = 0;
        try {
            initShowSec = Integer.parseInt(adData.getInitShowSeconds());
        } catch (Exception ignored) {
        }
        int delay = initShowSec * 1000;
        // A Handler built without a looper binds to the calling thread's looper, here the main
        // thread, so the Runnable may touch views.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                closeLayout.setVisibility(View.VISIBLE);
            }
        }, delay);
    }


    /**
     * Same delay rule as scheduleCloseButton, applied to the cancel text.
     */
    private void scheduleCancelButton() {
        int initShowSec = 0;
        try {
            initShowSec = Integer.parseInt(adData.getInitShowSeconds());
        } catch (Exception ignored) {
        }
        int delay = initShowSec * 1000;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                adCancel.setVisibility(View.VISIBLE);
            }
        }, delay);
    }


    /**
     * Back closes the ad with the same animation as the close controls.
     */
    @Override
    public void onBackPressed() {
        finish();
        activity.overridePendingTransition(R.anim.activity_close_enter, R.anim.activity_close_exit);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so it applies to the window and inflated views,
        // and the fullscreen flag is set before setContentView.
        setTheme(R.style.AppTheme);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_screen_ad);

        this.activity = this;
        this.context = this;

        clickTracker = new AdLoader();

        Intent intent = getIntent();
        // Without an "ad" extra an empty string is passed to AdInfo.fromJson.
        String data = "";
        if (intent.hasExtra("ad"))
            data = intent.getStringExtra("ad");
        AdInfo ad = AdInfo.fromJson(data);

        adData = ad;

        // Views must be bound before any setup step, and adData must already be set because
        // setupCloseListeners reads the delay from it.
        bindViews();

        setupCloseListeners();

        bindTexts();

        loadImages();

        setupAdClicks();

        setupPlatformClicks();


    }

    /**
     * Notifies the listener on every destroy, whatever its cause, since isFinishing is not
     * checked.
     */
    @Override
    protected void onDestroy() {
        if (dismissListener != null) dismissListener.onDismiss();
        super.onDestroy();
    }
}
