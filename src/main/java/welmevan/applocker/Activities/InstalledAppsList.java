/*
 * Lists launchable installed apps so the user can toggle which packages are locked, with a
 * debounced search. onCreate loads the locked set and starts LoadAppsTask, which reads and filters
 * installed apps off the UI thread. Back on the UI thread, the task orders the apps, builds the
 * adapter over filteredApps and enables search. filterApps refills filteredApps from allApps and
 * notifies the adapter, and each tap toggles a package in the "package" store. Static helpers read
 * and write the locked set and the "WhiteList" store; both default to a set holding only "a".
 */
package welmevan.applocker.Activities;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import welmevan.applocker.App;
import welmevan.applocker.Adpater.AppsListAdapter;
import welmevan.applocker.R;
import welmevan.applocker.lib.AppUtil;
import welmevan.applocker.lib.PreferenceStore;
import ir.caldelio.TextViewPlus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class InstalledAppsList extends AppCompatActivity {


    /**
     * Assigned only in showApps. The text watcher touches it, so it relies on search staying
     * disabled until then.
     */
    RecyclerView recyclerView;
    EditText searchField;
    Context context;
    ImageView clearButton;
    ProgressBar loadingBar;
    AppsListAdapter appAdapter;
    TextViewPlus nothingFoundView;
    LinearLayout helpLayout;
    private PackageManager packageManager = null;
    /**
     * allApps is written by the background task and read on the UI thread afterwards.
     */
    private List<ApplicationInfo> allApps = null;
    /**
     * The list the adapter shows. After onCreate it is cleared and refilled in place, never
     * replaced, so the adapter keeps seeing it.
     */
    private List<ApplicationInfo> filteredApps = null;

    /**
     * The locked-package set loaded in onCreate; it is written back to the "package" store.
     */
    private Set<String> lockedPackages = new HashSet<>(Arrays.asList("a"));
    /**
     * Reused debounce timer, created on the first text change.
     */
    CountDownTimer searchTimer= null;
    /**
     * Background setting used for the theme at creation; onResume recreates the activity when the
     * setting differs.
     */
    private int mode;

    /**
     * Left out of the list by filterLaunchable.
     */
    private String myPackageName = "welmevan.invisibleapplocker";

    /**
     * Drops the settings app, myPackageName and any package without a launch intent. An exception
     * for one package skips only that package.
     */
    private List<ApplicationInfo> filterLaunchable(List<ApplicationInfo> apps) {
        List<ApplicationInfo> filtered = new ArrayList<ApplicationInfo>();
        for (ApplicationInfo app : apps) {
            try {
                if (!app.packageName.equals("com.android.settings")) {
                    if (!app.packageName.equals(myPackageName)) {
                        if (packageManager.getLaunchIntentForPackage(app.packageName) != null) {
                            filtered.add(app);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return filtered;
    }

    /**
     * Returns a new HashSet copy of the stored set, so callers may change it freely. With no
     * stored value, the copy holds only "a".
     */
    public static Set<String> getLockedPackages(Context context) {
        Set<String> packageSet;
        SharedPreferences preferences = context.getSharedPreferences("package", Context.MODE_PRIVATE);

        packageSet = new HashSet<>(preferences.getStringSet("package", new HashSet<>(Arrays.asList("a"))));
        return packageSet;
    }


    /**
     * Replaces the "WhiteList" key in the store of the same name: the key is removed and applied,
     * then the given set is put and applied.
     */
    public static void saveWhiteList(Context context, Set<String> whitelist) {


        SharedPreferences packages = context.getSharedPreferences("WhiteList",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = packages.edit();
        String SHARED_PREF_NAME = "WhiteList";

        editor.remove(SHARED_PREF_NAME);
        editor.apply();
        editor.putStringSet(SHARED_PREF_NAME, whitelist);
        editor.apply();
    }


    /**
     * Same replace pattern as saveWhiteList, for the "package" key in the "package" store.
     */
    private void savePackages(Set<String> packageSet) {
        SharedPreferences packages = getSharedPreferences("package", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = packages.edit();
        String SHARED_PREF_NAME = "package";
        editor.remove(SHARED_PREF_NAME);
        editor.apply();
        editor.putStringSet(SHARED_PREF_NAME, packageSet);
        editor.apply();
    }

    /**
     * Works like getLockedPackages on the "WhiteList" store, with the same copy and the same
     * default.
     */
    public static Set<String> getWhiteList(Context context) {
        Set<String> whiteList;
        SharedPreferences preferences = context.getSharedPreferences("WhiteList", Context.MODE_PRIVATE);

        whiteList = new HashSet<>(preferences.getStringSet("WhiteList", new HashSet<>(Arrays.asList("a"))));
        return whiteList;
    }


    /**
     * Both toggles write the whole in-memory set back, so lockedPackages must be current before
     * either is called. onAppClick reloads it first.
     */
    private void removeLockedPackage(String nameOfPackage) {
        lockedPackages.remove(nameOfPackage);
        savePackages(lockedPackages);
    }

    private void addLockedPackage(String nameOfPackage) {
        lockedPackages.add(nameOfPackage);
        savePackages(lockedPackages);
    }


    /**
     * Returns true only while noRanListHelper is unset or false, and sets the flag on that same
     * call, so the help shows once.
     */
    private boolean shouldShowHelp() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        boolean status = sharedPreferences.getBoolean("noRanListHelper", false);
        if (!status) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("noRanListHelper", true);
            editor.apply();
        }
        return !status;
    }

    /**
     * Refills filteredApps from allApps, then moves locked packages to the front. An empty query
     * restores the full list. Otherwise it keeps apps whose lower-cased label contains the
     * lower-cased query, and shows nothingFoundView when none match. It always ends by notifying
     * the adapter, hiding the keyboard and showing the list.
     */
    public void filterApps(String filter) {

        String textToSearch = filter.toLowerCase();
        filteredApps.clear();

        if (textToSearch.equals("")) {
            clearButton.setVisibility(View.GONE);
            filteredApps.addAll(allApps);
            // move locked apps to the top of the list
            int swapint = 0;
            // Each locked item is swapped into slot swapint, which can reorder the unlocked ones:
            // [A, L1, B, L2] becomes [L1, A, B, L2] at i=1, then [L1, L2, B, A] at i=3.
            for (int i = 0; i < filteredApps.size(); i++) {
                if (lockedPackages.contains(filteredApps.get(i).packageName)) {
                    Collections.swap(filteredApps, swapint, i);
                    swapint++;
                } else {
                }
            }


        } else {
            clearButton.setVisibility(View.VISIBLE);
            App.logPair("", "Text To Search: " + textToSearch);
            for (int i = 0; i < allApps.size(); i++) {
                if (allApps.get(i).loadLabel(
                        packageManager).toString().toLowerCase()
                        .contains(textToSearch)) {
                    App.logPair("", "Selected Data: " + allApps.get(i).loadLabel(packageManager).toString());


                    filteredApps.add(allApps.get(i));

                }
            }

            int swapint = 0;
            for (int i = 0; i < filteredApps.size(); i++) {
                if (lockedPackages.contains(filteredApps.get(i).packageName)) {
                    Collections.swap(filteredApps, swapint, i);
                    swapint++;
                } else {


                }
            }


            if (filteredApps.size() == 0) {
                nothingFoundView.setVisibility(View.VISIBLE);
            } else {
                nothingFoundView.setVisibility(View.GONE);
            }

        }
        appAdapter.notifyDataSetChanged();
        AppUtil.hideKeyboard(InstalledAppsList.this);
        recyclerView.setVisibility(View.VISIBLE);
        loadingBar.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // Back with a non-empty query only clears it, which fires the text watcher and restores
        // the full list after the delay. With an empty query, Back leaves the screen.
        if (searchField.getText().toString().matches("")) {
            super.onBackPressed();

        } else {
            searchField.setText("");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        context = this;
        PreferenceStore store = new PreferenceStore(this);
        String language = store.getValue("lang");
        if (!language.equals("")) {
            AppUtil.setLanguage(context, language);
        }

        mode = AppSettings.getIntPref(App.keyBackground, 2, context);
        // Setting 0 selects the day theme; any other value, including the default 2, selects
        // night. The theme is set before setContentView.
        setTheme(mode == 0 ? R.style.AppThemeDay : R.style.AppThemeNight);
        setContentView(R.layout.allapps);
        // Replaces the field's placeholder set with a copy of the stored one.
        lockedPackages = getLockedPackages(this);

        searchField = findViewById(R.id.search);
        loadingBar = findViewById(R.id.loading);
        nothingFoundView = findViewById(R.id.nothingfound);
        helpLayout = findViewById(R.id.help);

        searchField.setTypeface(App.fontSans);
        helpLayout.setVisibility(View.GONE);


        // The help panel shows once. After 3300 ms it fades over 1800 ms and is then hidden.
        if (shouldShowHelp()) {
            helpLayout.setVisibility(View.VISIBLE);

            Handler h = new Handler();
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    helpLayout.animate().alpha(0.0f).setDuration(1800).setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            helpLayout.setVisibility(View.GONE);
                        }
                    });
                }
            }, 3300);
        }
        nothingFoundView.setVisibility(View.GONE);

        filteredApps = new ArrayList<>();

        clearButton = findViewById(R.id.close);

        // Search stays off until showApps has built the list and the adapter, both of which
        // filterApps needs.
        searchField.setEnabled(false);


        clearButton.setVisibility(View.GONE);


        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                nothingFoundView.setVisibility(View.GONE);
                // Setting empty text triggers the watcher, which then restores the full list.
                searchField.setText("");
            }
        });


        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {


            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each change hides the list and shows the loading bar until the delayed filter
                // runs.
                nothingFoundView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                loadingBar.setVisibility(View.VISIBLE);


                // debounce: filter only after typing has paused
                if (searchTimer== null) {
                    // Each change cancels and restarts the 1100 ms countdown, so typing "abc"
                    // quickly filters once, 1.1 s after the c. onFinish reads the field's current
                    // text, not s.
                    searchTimer= new CountDownTimer(1100, 1000) {

                        public void onTick(long millisUntilFinished) {
                        }

                        public void onFinish() {
                            filterApps(searchField.getText().toString());
                        }
                    };
                } else {
                    searchTimer.cancel();
                }
                searchTimer.start();
            }

            @Override
            public void afterTextChanged(Editable s) {


            }
        });


        ImageView back = findViewById(R.id.back);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        // packageManager must be set before the task starts, because filterLaunchable and the
        // label lookups use it.
        packageManager = getPackageManager();

        new LoadAppsTask().execute();


    }


    /**
     * Loads apps off the UI thread; all UI work happens in showApps, called from onPostExecute.
     */
    private class LoadAppsTask extends AsyncTask<Void, Void, Void> {


        private LoadAppsTask() {
        }

        /**
         * Queries all installed applications and keeps the launchable ones. Runs on the background
         * thread.
         */
        protected Void loadAppsInBackground() {

            allApps = filterLaunchable(packageManager.getInstalledApplications(PackageManager.GET_META_DATA));

            return null;

        }

        @Override
        protected Void doInBackground(Void... params) {

            return loadAppsInBackground();
        }


        /**
         * Orders allApps, copies it into filteredApps, and wires up the adapter and the listeners.
         */
        protected void showApps(Void loadedApps) {


            int lockedInsertIndex = 0;

            // The keyword pass below runs only when more than 50 apps are listed and the locked
            // set has exactly one entry, as the default does. swapint then starts at 0, so
            // packages matching a sensitive keyword are pushed into the front slots in the order
            // found. Each package moves at most once because of the break.
            int swapint = lockedPackages.size() - 1;

            int sensitiveKeywordCount = App.sensitiveAppKeywords.size();

            for (int i = 0; i < allApps.size(); i++) {
                if (lockedPackages.contains(allApps.get(i).packageName)) {
                    Collections.swap(allApps, lockedInsertIndex, i);
                    lockedInsertIndex++;
                } else {
                    if ((allApps.size() > 50) && (lockedPackages.size() == 1)) {
                        for (int j = 0; j < sensitiveKeywordCount; j++) {
                            if (allApps.get(i).packageName.contains(App.sensitiveAppKeywords.get(j))) {
                                try {
                                    Collections.swap(allApps, swapint, i);
                                    swapint++;
                                    break;
                                } catch (Exception e) {
                                    break;
                                }
                            }
                        }
                    }
                }
            }


            // A copy rather than an alias: filterApps clears and refills filteredApps, so allApps
            // must stay intact as the source.
            filteredApps.clear();


            filteredApps.addAll(allApps);
            recyclerView = findViewById(R.id.recylerview);
            appAdapter = new AppsListAdapter(filteredApps, context);


            LinearLayoutManager llm = new LinearLayoutManager(context);
            recyclerView.setLayoutManager(llm);


            recyclerView.setItemAnimator(new DefaultItemAnimator());
            recyclerView.setAdapter(appAdapter);

            // Down or move on the list drops focus from search and hides the keyboard. Returning
            // false leaves the event to the RecyclerView, so scrolling still works.
            recyclerView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    if (motionEvent.getAction() == MotionEvent.ACTION_MOVE || motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                        if (searchField.isFocused()) {
                            searchField.clearFocus();
                            AppUtil.hideKeyboard((Activity) context);
                        }
                    }
                    return false;

                }
            });

            appAdapter.setListener(new AppsListAdapter.OnAppClickListener() {
                @Override
                public void onAppClick(View view, int position) {

                    ImageView iconImg;

                    iconImg = view.findViewById(R.id.lock_status);

                    // The set is reloaded from storage before the toggle, so a copy of the stored
                    // set is the one changed. position indexes filteredApps, which matches the
                    // current filter.
                    lockedPackages = getLockedPackages(InstalledAppsList.this);

                    ApplicationInfo app = filteredApps.get(position);
                    String packageName = app.packageName;
                    // The icon on the tapped row is updated in place, along with a toast of the
                    // app label plus the Locked or Unlocked string.
                    if (lockedPackages.contains(packageName)) {
                        iconImg.setImageResource(R.mipmap.not_lock);
                        removeLockedPackage(packageName);
                        Toast.makeText(context, app.loadLabel(packageManager)
                                + " " + getResources().getString(R.string.Unlocked), Toast.LENGTH_SHORT).show();
                    } else {
                        iconImg.setImageResource(R.mipmap.lock);
                        addLockedPackage(packageName);
                        Toast.makeText(context, app.loadLabel(packageManager)
                                + " " + getResources().getString(R.string.Locked), Toast.LENGTH_SHORT).show();
                    }


                }
            });


            loadingBar.setVisibility(View.GONE);
            // Only from here is search usable; onCreate disabled it.
            searchField.setEnabled(true);

            super.onPostExecute(loadedApps);
        }

        protected void reportProgress(Void... loadedApps) {
            super.onProgressUpdate(loadedApps);
        }

        @Override
        protected void onPostExecute(Void loadedApps) {
            showApps(loadedApps);
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            reportProgress(values);
        }

        protected void onCancelled() {
            super.onCancelled();
        }

        /**
         * Runs on the UI thread before loading begins.
         */
        protected void onPreExecute() {
            loadingBar.setVisibility(View.VISIBLE);
            super.onPreExecute();

        }

    }


    @Override
    protected void onResume() {

        super.onResume();


        int bg = AppSettings.getIntPref(App.keyBackground,
                2,
                this.context);
        // Recreates the activity when the background setting was changed elsewhere, so the theme
        // chosen in onCreate matches it again.
        if (this.mode != bg) {
            this.recreate();
        }


        // Starts AppEnterPass when MainActivity.isLockEnabled is true, keyIconHider is anything
        // but 1, and MainActivity.sessionFlag equals App.statusOff.
        if ((MainActivity.isLockEnabled(context)) && (AppSettings.getIntPref(App.keyIconHider, 0, context) != 1) && (MainActivity.sessionFlag== App.statusOff))
        {
            Intent intent2 = new Intent(context, AppEnterPass.class);
            this.startActivity(intent2);
        }


    }


}
