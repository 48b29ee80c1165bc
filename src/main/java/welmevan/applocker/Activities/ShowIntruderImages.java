/*
 * Shows the intruder photos stored under the app's files directory in "AppLock" in a full-screen
 * pager, newest first, with an info bar giving the date, time and app taken from each file name.
 * onCreate loads the paths into imagePaths, which the pager adapter and every index-based helper
 * share, so a pager position is a position in that list. Page changes and deletions update
 * currentPosition and refill the info bar through showImageInfo, falling back to showUnknownInfo
 * on any parse error. Tapping an image toggles the bars and fullscreen, and leaving returns
 * RESULT_OK after a confirmed delete, otherwise RESULT_CANCELED.
 */
package welmevan.applocker.Activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import welmevan.applocker.Adpater.ImageGridAdapter;
import welmevan.applocker.Adpater.ImagePagerAdapter;
import welmevan.applocker.App;
import welmevan.applocker.R;
import welmevan.applocker.lib.AppUtil;
import welmevan.applocker.lib.DialogHelper;
import welmevan.applocker.lib.EncodedStrings;
import welmevan.applocker.lib.PreferenceStore;
import ir.caldelio.TextViewPlus;

import butterknife.BindView;
import butterknife.ButterKnife;

import net.steamcrafted.materialiconlib.MaterialDrawableBuilder;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

public class ShowIntruderImages extends AppCompatActivity {


    ViewPager pager;
    ImageView backButton;
    LinearLayout deleteButton;
    LinearLayout actionBar;
    LinearLayout toolbar;
    AppCompatActivity activity;
    Context context;
    /**
     * Theme value read in onCreate, where 0 picks the day theme and any other value the night one;
     * onResume compares it with the current preference and recreates the activity when they
     * differ.
     */
    private int themeMode;
    @BindView(R.id.time)
    TextViewPlus time;
    @BindView(R.id.date)
    TextViewPlus date;
    @BindView(R.id.appname)
    TextViewPlus appname;
    @BindView(R.id.appic)
    ImageView appic;


    /**
     * Start page taken from the "curr" extra, 0 when absent; it is used as an index into
     * imagePaths after that list has been sorted and reversed.
     */
    int currentIndex = 0;
    ImagePagerAdapter adapter;
    private List<String> imagePaths = new ArrayList<>();
    /**
     * True while the toolbar and action bar are gone and the window is fullscreen; the image tap
     * listener flips it.
     */
    private boolean barsHidden = false;
    /**
     * Index of the page on screen, kept by onPageSelected and deleteImage; the delete dialog
     * removes the image at this index.
     */
    private int currentPosition = 0;
    /**
     * Set once a delete is confirmed; the back key and the back button then return RESULT_OK
     * instead of RESULT_CANCELED.
     */
    private boolean deleted = false;


    /**
     * Removes the file at index from disk, and only when that succeeds drops it from imagePaths
     * and refreshes the pager; a failed delete leaves the list untouched and shows an error toast.
     * Example: deleting index 2 of five paths leaves four, and the pager lands on index 2, which
     * now holds the image that was at 3. When the last image goes, the activity finishes with
     * RESULT_OK.
     */
    private void deleteImage(int index, String toastMsg) {
        File imgToDelete = new File(imagePaths.get(index));

        if (imgToDelete.delete()) {
            AppUtil.showSuccessToast(context, toastMsg);
            imagePaths.remove(index);
            // The list shrank, so the adapter (which keeps its tap listener) is set again to
            // rebuild the pages, and the page to show is picked again below.
            pager.setAdapter(adapter);
            if(imagePaths.size() == 0) {
                App.logDebug("RESULT_OK");
                setResult(RESULT_OK,new Intent());
                finish();
            }
            else if (imagePaths.size() == 1)  {
                pager.setCurrentItem(0);
            }
            else if(index == imagePaths.size()+1) {
                pager.setCurrentItem(imagePaths.size());
            }
            else {
                pager.setCurrentItem(index);
            }
            // setCurrentItem reports no change when the pick is page 0, where the set adapter
            // starts, so the shown page and its info are taken here.
            if (imagePaths.size() > 0) {
                currentPosition = pager.getCurrentItem();
                try {
                    showImageInfo(currentPosition);
                } catch (Exception e) {
                    showUnknownInfo();
                }
            }
        } else {
            AppUtil.showFailureToast(context, getResources().getString(R.string.ErrorDeletingFile));
        }
    }


    /**
     * dateString is parsed as yyyy-MM-dd in the English locale, and a Jalali date is shown as day,
     * month name, year; any parse or conversion failure falls back to the raw string.
     */
    private void showFormattedDate(String dateString) {
        // On builds whose store name is not "googleplay" the date is always passed through
        // JalaliCalendar. On "googleplay" builds that happens only when the device language is "fa",
        // and otherwise the raw date is shown.
        if (!new EncodedStrings().targetMarket.equals("googleplay")) {
            try {
                Calendar cal = Calendar.getInstance();
                DateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                cal.setTime(f.parse(dateString));
                // Calendar.MONTH is zero-based, which is what GregorianCalendar's constructor
                // expects, so the month passes through without adjustment.
                ir.huri.jcal.JalaliCalendar c = new ir.huri.jcal.JalaliCalendar(new GregorianCalendar(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)));
                String formatted = c.getDay() + " " + c.getMonthString() + " " + c.getYear();
                date.setText(formatted);
            } catch (Exception e) {
                date.setText(dateString);
            }
        }
        else {
            if (Locale.getDefault().getLanguage().equals("fa")) {
                try {
                    Calendar cal = Calendar.getInstance();
                    DateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                    cal.setTime(f.parse(dateString));
                    ir.huri.jcal.JalaliCalendar c = new ir.huri.jcal.JalaliCalendar(new GregorianCalendar(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH)));
                    String formatted = c.getDay() + " " + c.getMonthString() + " " + c.getYear();
                    date.setText(formatted);
                } catch (Exception e) {
                    date.setText(dateString);
                }
            }
            else {
                date.setText(dateString);
            }
        }
    }


    /**
     * Looks up the installed app's label and returns it upper-cased; when the package is not found
     * or the lookup fails, the default makes it return "COM.ANDROID.SYSTEM".
     */
    private String getAppLabel(String packageName) {

        final PackageManager pm = getApplicationContext().getPackageManager();

        String label = "com.android.system";

        try {
            label = pm.getApplicationLabel(pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA)).toString();
        } catch (Exception e) {
            // keeps the default label
        }

        return label.toUpperCase();
    }


    /**
     * Returns the package's icon, or this app's own launcher icon when no package by that name is
     * installed.
     */
    private Drawable getAppIcon(String packageName) {
        PackageManager pm = getPackageManager();
        try {
            return pm.getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return getResources().getDrawable(R.mipmap.ic_launcher);
        }
    }


    /**
     * Splits the file name, not the full path, on "____" and then the middle piece on "___".
     * Example: "x____D___T____P" gives x, D___T and P, then D and T, so D is the date, T the time
     * and P the package. A name with fewer pieces throws ArrayIndexOutOfBoundsException, which all
     * three callers catch and answer with showUnknownInfo.
     */
    private void showImageInfo(int index) {

        String filename = imagePaths.get(index);
        File file = new File(filename);
        filename = file.getName();
        // file name parts: ...____<date>___<time>____<package name>
        String[] parts;
        parts = filename.split("____");

        String dateTime = parts[1];
        String packageName = parts[2];
        parts = dateTime.split("___");
        String formattedDate = parts[0];
        String formattedTime = parts[1];
        showFormattedDate(formattedDate);
        time.setText(formattedTime);
        String appStr = getAppLabel(packageName);
        appname.setText(appStr);
        Drawable appDrawable = getAppIcon(packageName);
        appic.setImageDrawable(appDrawable);
        // Made visible again because showUnknownInfo hides the icon for names that do not parse.
        appic.setVisibility(View.VISIBLE);
    }


    /**
     * Asks before deleting; on confirm it deletes the image at currentPosition, the page on screen
     * at that moment, and sets deleted so that leaving returns RESULT_OK.
     */
    private void confirmDelete() {

        new DialogHelper(activity).showTintedIconDialog(true, MaterialDrawableBuilder.IconValue.DELETE_FOREVER,
                getResources().getString(R.string.DeleteTitle),
                getResources().getString(R.string.AreYouSureDelete),
                getResources().getString(R.string.Delete),
                getResources().getString(R.string.Cancel),
                R.color.red_button, 0, new DialogHelper.ButtonListener() {
                    @Override
                    public void onPositive() {
                        deleteImage(currentPosition, getResources().getString(R.string.DeleteDone));
                        deleted = true;
                    }
                    @Override
                    public void onNegative() {
                    }
                });
    }


    /**
     * Looks up the views that ButterKnife does not bind; this only works after setContentView has
     * inflated the layout.
     */
    private void findViews() {
        pager = findViewById(R.id.pager);
        backButton = findViewById(R.id.back);
        deleteButton = findViewById(R.id.delete);
        toolbar = findViewById(R.id.toolbar);
        actionBar = findViewById(R.id.actionbar);
    }


    /**
     * Fallback for file names that don't parse: hides the icon and sets all three texts to the
     * Unknown string.
     */
    private void showUnknownInfo() {
        appic.setVisibility(View.GONE);
        appname.setText(getResources().getString(R.string.Unknown));
        date.setText(getResources().getString(R.string.Unknown));
        time.setText(getResources().getString(R.string.Unknown));
    }


    /**
     * Rebuilds imagePaths from every file under filesDir/AppLock, subfolders included; clearing
     * first keeps a reload from duplicating entries.
     */
    private void loadImages() {
        File selfieFolder = new File(activity.getFilesDir() + File.separator + "AppLock" + File.separator);
        imagePaths.clear();
        imagePaths.addAll(listImageFiles(selfieFolder));
        // CapPhoto names its files "intruder____" followed by the date and time, so sorted and
        // reversed is newest first.
        Collections.sort(imagePaths);
        Collections.reverse(imagePaths);
    }


    /**
     * Walks the folder depth-first and returns the absolute path of each non-directory entry, with
     * no filter on file type.
     */
    List<String> listImageFiles(File file) {
        List<String> imageFileList = new ArrayList<>();

        for (File current : file.listFiles()) {
            if (current.isDirectory()) {
                imageFileList.addAll(listImageFiles(current));
            } else {
                imageFileList.add(current.getAbsolutePath());
            }
        }

        return imageFileList;
    }


    /**
     * Same result choice as the on-screen back button, so both ways out report a confirmed delete
     * to the caller.
     */
    @Override
    public void onBackPressed() {
        if (deleted) {
            App.logDebug("RESULT_OK");
            setResult(RESULT_OK, new Intent());
        }
        else {
            App.logDebug("RESULT_CANCELED");
            setResult(RESULT_CANCELED, new Intent());
        }
        finish();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = this;
        activity = this;

        // A stored language is applied before the theme and layout so the inflated strings use it;
        // an empty value keeps the device language.
        String value = new PreferenceStore(context).getValue("lang");
        if (!value.equals("")) {
            AppUtil.setLanguage(context, value);
        }

        // Defaults to 2 when unset, which like any non-zero value selects the night theme;
        // setTheme has to come before setContentView to take effect.
        themeMode = AppSettings.getIntPref(App.keyBackground, 2, context);
        setTheme(themeMode == 0 ? R.style.AppThemeDay : R.style.AppThemeNight);

        setContentView(R.layout.show_secret_images);
        // Binds time, date, appname and appic; until this runs they are null and showImageInfo
        // would fail.
        ButterKnife.bind(this);

        findViews();
        loadImages();

        Intent intent = getIntent();
        // Info for the start page is filled in here because the page change listener is added
        // after setCurrentItem and so does not fire for it; without the extra, no info is set
        // until the first page change.
        if (intent.hasExtra("curr")) {
            currentIndex = intent.getIntExtra("curr", 0);
            currentPosition = currentIndex;
            try {
                showImageInfo(currentIndex);
            } catch (Exception e) {
                showUnknownInfo();
            }
        }

        // The adapter is given imagePaths, the list that deleteImage later shrinks before setting
        // the adapter again.
        adapter = new ImagePagerAdapter(context, imagePaths);
        pager.setAdapter(adapter);
        pager.setCurrentItem(currentIndex);

        // A tap on any image flips barsHidden, hiding or showing both bars and setting or clearing
        // the fullscreen window flag together.
        adapter.setClickListener(new ImageGridAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                if (barsHidden) {
                    barsHidden = false;
                    toolbar.setVisibility(View.VISIBLE);
                    actionBar.setVisibility(View.VISIBLE);
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                } else {
                    barsHidden = true;
                    toolbar.setVisibility(View.GONE);
                    actionBar.setVisibility(View.GONE);
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                }
            }
        });


        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                // currentPosition follows the selected page so that a later delete targets the
                // image being viewed.
                currentPosition = i;
                try {
                    showImageInfo(i);
                } catch (Exception e) {
                    showUnknownInfo();
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (deleted) {
                    setResult(RESULT_OK, new Intent());
                } else {
                    setResult(RESULT_CANCELED, new Intent());
                }
                finish();
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDelete();
            }
        });

    }


    @Override
    protected void onResume() {
        super.onResume();
        // Recreates the activity when the background preference changed while it was away, so the
        // theme matches the setting.
        int value = AppSettings.getIntPref(App.keyBackground, 2, context);
        if (themeMode != value) {
            recreate();
        }

        // With locking on and the icon hider off, an off session flag starts AppEnterPass on top
        // of this screen.
        if (MainActivity.isLockEnabled(context)) {
            boolean isIconHider = AppSettings.getIntPref(App.keyIconHider, 0, context) == 1;
            if (!isIconHider) {
                if (MainActivity.sessionFlag == App.statusOff) {
                    Intent iAuth = new Intent(context, AppEnterPass.class);
                    startActivity(iAuth);
                }
            }
        }
    }


}
