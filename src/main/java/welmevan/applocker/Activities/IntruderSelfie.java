/*
 * Shows the intruder-selfie gallery: a switch turns capture on or off, stored as 1 or 0 under
 * App.keyIntruderSelfie, and while capture is on, every file under the app's files/AppLock folder
 * is listed newest first in a grid. onCreate builds the adapter over selfiePaths. setupControls
 * then restores the screen from the stored state and wires the listeners, and loadZone5Ad creates
 * the ad presenter that item clicks consult. loadSelfies is the one refresh path, reached from
 * enabling, the refresh button, the viewer returning RESULT_OK, and DeleteAllTask finishing.
 * Turning capture on first asks for the camera permission when it is missing.
 */
package welmevan.applocker.Activities;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import welmevan.applocker.Adpater.ImageGridAdapter;
import welmevan.applocker.App;
import welmevan.applocker.R;
import welmevan.applocker.data.LocalDataStore;
import welmevan.applocker.lib.AppAdPresenter;
import welmevan.applocker.lib.AppUtil;
import welmevan.applocker.lib.DialogHelper;
import welmevan.applocker.lib.PreferenceStore;
import welmevan.applocker.lib.SmoothCheckBox;
import welmevan.applocker.model.AdZone;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import mehdi.sakout.fancybuttons.FancyButton;

import net.steamcrafted.materialiconlib.MaterialDrawableBuilder;
import net.steamcrafted.materialiconlib.MaterialIconView;

public class IntruderSelfie extends AppCompatActivity {

    /**
     * Both point to this activity and are set at the top of onCreate, before any other member uses
     * them.
     */
    private Context context;
    private AppCompatActivity activity;
    private ImageGridAdapter adapter;
    /**
     * Theme value read in onCreate; onResume compares it with the stored value and recreates the
     * activity when they differ.
     */
    private int themeMode;

    @BindView(R.id.settings)
    MaterialIconView settings;
    @BindView(R.id.recylerview)
    RecyclerView recylerview;
    @BindView(R.id.nothingfound)
    LinearLayout nothingfound;
    @BindView(R.id.loading)
    ProgressBar loading;
    @BindView(R.id.toggle)
    SwitchCompat toggle;
    @BindView(R.id.off)
    LinearLayout off;
    @BindView(R.id.toggle_on)
    SwitchCompat toggleOn;
    @BindView(R.id.selfie_is_on_layout)
    LinearLayout selfieIsOnLayout;
    @BindView(R.id.deleteall)
    MaterialIconView deleteall;
    @BindView(R.id.back)
    ImageView back;
    @BindView(R.id.refresh)
    FancyButton refresh;

    /**
     * This is the list handed to the adapter in onCreate, so loadSelfies clears and refills it in
     * place instead of reassigning it. DeleteAllTask reads it to know which files to delete.
     */
    private List<String> selfiePaths = new ArrayList<>();
    private LocalDataStore dataStore;
    /**
     * Stays null until loadZone5Ad runs at the end of onCreate; item clicks dereference it, and
     * clicks arrive only after onCreate has returned.
     */
    AppAdPresenter adPresenter;

    /**
     * Reads zone 5 from the stored config and preloads it. The presenter is created even when no
     * zone is configured, so every click can still call isZone5Ready on it.
     */
    private void loadZone5Ad()
    {
        AdZone adZone = dataStore.loadConfig().getZone5();
        adPresenter = new AppAdPresenter(activity, null);
        if(adZone != null)
        {
            adPresenter.loadZone5(adZone, new AppAdPresenter.AdLoadListener() {
                @Override
                public void onLoaded() {
                }

                @Override
                public void onFailed() {
                }
            });
        }
    }

    private boolean hasCameraPermission(){
        return ContextCompat.checkSelfPermission(IntruderSelfie.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Explains why the camera is needed before asking; request code 206 is matched again in
     * onRequestPermissionsResult.
     */
    private void requestCameraPermission(){
        (new DialogHelper(activity)).showIconDialog(
                false,
                MaterialDrawableBuilder.IconValue.CAMERA,
                getResources().getString(R.string.CameraPermissionNeeded),
                getResources().getString(R.string.CameraPermissionNeededNote),
                getResources().getString(R.string.GetPermission),
                getResources().getString(R.string.Cancel),
                new DialogHelper.ButtonListener() {
                    @Override
                    public void onPositive() {
                        ActivityCompat.requestPermissions( activity,
                                new String[]{Manifest.permission.CAMERA},
                                206);
                    }

                    @Override
                    public void onNegative() {
                        // Declining puts the off-state switch back to unchecked, because it was
                        // flipped on to reach this dialog.
                        toggle.setChecked(false);
                    }
                }
        );
    }

    /**
     * Persists the on state and switches to the gallery layout. The loading bar shown here is
     * hidden again at the end of loadSelfies. Checking toggleOn fires its listener, which ignores
     * a checked state, so this cannot loop.
     */
    private void enableSelfie()
    {
        AppSettings.saveIntPref(App.keyIntruderSelfie, 1, context);
        settings.setVisibility(View.VISIBLE);
        off.setVisibility(View.GONE);
        nothingfound.setVisibility(View.GONE);
        loading.setVisibility(View.VISIBLE);
        selfieIsOnLayout.setVisibility(View.VISIBLE);
        toggleOn.setChecked(true);
        recylerview.setVisibility(View.VISIBLE);
        loadSelfies();
    }

    /**
     * Persists the off state and shows only the off layout; selfie files already stored stay on
     * disk. Unchecking toggle here fires its listener, which acts only on checked, so enableSelfie
     * is not re-entered.
     */
    private void disableSelfie()
    {
        AppSettings.saveIntPref(App.keyIntruderSelfie, 0, context);
        settings.setVisibility(View.GONE);
        deleteall.setVisibility(View.GONE);
        off.setVisibility(View.VISIBLE);
        nothingfound.setVisibility(View.GONE);
        loading.setVisibility(View.GONE);
        selfieIsOnLayout.setVisibility(View.GONE);
        toggle.setChecked(false);
        recylerview.setVisibility(View.GONE);
    }

    private void loadSelfies()
    {
        // Scans <filesDir>/AppLock/ including subfolders. A missing folder gives an empty list
        // rather than an error, because listFilesRecursively treats a null listing as no files.
        File mFolder = new File(context.getFilesDir() + File.separator + "AppLock" + File.separator);
        selfiePaths.clear();
        selfiePaths.addAll(listFilesRecursively(mFolder));
        // CapPhoto names its files "intruder____" followed by the date and time, so sorted and
        // reversed is newest first.
        Collections.sort(selfiePaths);
        // The sort compares full path strings, so within one folder the order ends up descending
        // by name, for example .../b.jpg before .../a.jpg.
        Collections.reverse(selfiePaths);
        App.logDebug(selfiePaths.size()+" __test");

        // The grid is notified only after the list is final.
        if(adapter != null)
            adapter.notifyDataSetChanged();

        // An empty result shows the nothing-found view and hides delete-all; any file at all shows
        // delete-all.
        if(selfiePaths.size() > 0) {
            nothingfound.setVisibility(View.GONE);
            deleteall.setVisibility(View.VISIBLE);
        }else {
            nothingfound.setVisibility(View.VISIBLE);
            deleteall.setVisibility(View.GONE);
        }
        loading.setVisibility(View.GONE);
    }

    /**
     * Restores the screen from the stored switch state without saving anything, then attaches the
     * listeners. The initial setChecked calls run before the listeners exist, so they trigger
     * neither enable nor disable. The adapter must already exist, because setClickListener is
     * called on it here.
     */
    private void setupControls()
    {
        deleteall.setVisibility(View.GONE);
        int status = AppSettings.getIntPref(App.keyIntruderSelfie, 0, context);
        if(status == 0)
        {
            settings.setVisibility(View.GONE);
            off.setVisibility(View.VISIBLE);
            nothingfound.setVisibility(View.GONE);
            loading.setVisibility(View.GONE);
            selfieIsOnLayout.setVisibility(View.GONE);
            toggle.setChecked(false);
            recylerview.setVisibility(View.GONE);
        }else{
            settings.setVisibility(View.VISIBLE);
            off.setVisibility(View.GONE);
            nothingfound.setVisibility(View.GONE);
            loading.setVisibility(View.GONE);
            selfieIsOnLayout.setVisibility(View.VISIBLE);
            toggleOn.setChecked(true);
            recylerview.setVisibility(View.VISIBLE);
            loadSelfies();
        }

        // The viewer receives the tapped grid index as "curr" with request code 101. When a zone 5
        // ad is ready, it is shown first and the viewer opens only in onClose.
        adapter.setClickListener(new ImageGridAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(final int position) {
                if(adPresenter.isZone5Ready())
                {
                    adPresenter.showZone5(new AppAdPresenter.AdCloseListener() {
                        @Override
                        public void onClose() {
                            Intent intent = new Intent(context, ShowIntruderImages.class);
                            intent.putExtra("curr", position);
                            startActivityForResult(intent, 101);
                        }
                    });
                }else {
                    Intent intent = new Intent(context, ShowIntruderImages.class);
                    intent.putExtra("curr", position);
                    startActivityForResult(intent, 101);
                }
            }
        });

        // toggleOn is the switch shown while capture is on, so only its unchecked transition
        // matters. toggle is the one shown while capture is off, so below only its checked
        // transition matters.
        toggleOn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (!isChecked) {
                    disableSelfie();
                }
            }
        });

        toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if(isChecked)
                {
                    // Without the permission the switch stays checked while the dialog asks;
                    // onNegative or a denied result unchecks it later.
                    if(hasCameraPermission())
                        enableSelfie();
                    else
                        requestCameraPermission();
                }
            }
        });

        settings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showSettingsDialog();
            }
        });

        deleteall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmDeleteAll();
            }
        });
    }

    /**
     * Deletion starts only from the positive button, and runs in DeleteAllTask off the main
     * thread.
     */
    private void confirmDeleteAll()
    {
        (new DialogHelper(activity)).showTintedIconDialog(
                true,
                MaterialDrawableBuilder.IconValue.DELETE_SWEEP,
                getResources().getString(R.string.DeleteAllTitle),
                getResources().getString(R.string.DeleteAllTitleNote),
                getResources().getString(R.string.DeleteAll),
                getResources().getString(R.string.Cancel),
                R.color.red_button,
                0,
                new DialogHelper.ButtonListener() {
                    @Override
                    public void onPositive() {
                        (new DeleteAllTask()).execute();
                    }

                    @Override
                    public void onNegative() {
                    }
                }
        );
    }

    /**
     * Each control writes its preference as soon as it changes. OK therefore only closes the
     * dialog, and Cancel restores the defaults rather than undoing edits.
     */
    private void showSettingsDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View dialogView = getLayoutInflater().inflate(R.layout.dialog_intruder_settings, null);
        builder.setView(dialogView);
        builder.setCancelable(true);
        final AlertDialog dialog = builder.create();
        FancyButton okButton = dialogView.findViewById(R.id.okbtn);
        FancyButton cancelButton = dialogView.findViewById(R.id.cancelbtn);
        Spinner spinner = dialogView.findViewById(R.id.spinner);
        final SmoothCheckBox alarm_cb = dialogView.findViewById(R.id.alarm_cb);
        LinearLayout alarm_l = dialogView.findViewById(R.id.alarm_l);

        // The alarm is stored as 0 or 1; any non-zero value shows as checked.
        if(AppSettings.getIntPref(App.keyIntruderSelfieAlarm, 0, context) == 0)
            alarm_cb.setChecked(false);
        else
            alarm_cb.setChecked(true);

        String[] times = getResources().getStringArray(R.array.ztimes);
        ArrayAdapter<String> spadapter = new ArrayAdapter<String>(context, R.layout.list_item_spinner_nofont,times);
        spinner.setAdapter(spadapter);

        // The stored count is 1-based and the spinner index is 0-based: the default 3 selects
        // index 2, and choosing index 4 stores 5.
        spinner.setSelection(AppSettings.getIntPref(App.keyIntruderSelfieTimes, 3, context) - 1);
        spinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener(){
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {
                AppSettings.saveIntPref(App.keyIntruderSelfieTimes, position+1, context);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                AppUtil.showSuccessToast(context, getResources().getString(R.string.SettingsApplied));
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppSettings.saveIntPref(App.keyIntruderSelfieAlarm, 0, context);
                // Cancel resets the alarm to off and the count to 3, which is index 2. It leaves
                // the dialog showing.
                alarm_cb.setChecked(false, true);
                AppSettings.saveIntPref(App.keyIntruderSelfieTimes, 3, context);
                spinner.setSelection(2);
            }
        });

        alarm_l.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips according to the stored value rather than the checkbox, then writes the
                // new value back after updating the checkbox.
                if(AppSettings.getIntPref(App.keyIntruderSelfieAlarm,0, context) == 0) {
                    alarm_cb.setChecked(true, true);
                    AppSettings.saveIntPref(App.keyIntruderSelfieAlarm, 1, context);
                }
                else {
                    alarm_cb.setChecked(false, true);
                    AppSettings.saveIntPref(App.keyIntruderSelfieAlarm, 0, context);
                }
            }
        });
        dialog.show();
    }

    /**
     * Builds a depth-first list of absolute paths of regular files; directories themselves are
     * never added. listFiles returns null for a missing path, a non-directory or an I/O error, and
     * that case yields no files.
     */
    List<String> listFilesRecursively(File directory) {

        List<String> filePaths = new ArrayList<>();

        // Get all files from a directory.
        File[] fList = directory.listFiles();
        if(fList != null)
            for (File file : fList) {

                    if (file.isDirectory()) {
                        filePaths.addAll(listFilesRecursively(file));
                    } else {
                            filePaths.add(file.getAbsolutePath());
                    }

            }
        return filePaths;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        App.logDebug("onActivityResult: requestCode = " + requestCode + "  resultCode = " + resultCode);
        // Only the viewer launched with code 101 triggers a rescan, and only when it reports
        // RESULT_OK.
        if (requestCode == 101) {
            if (resultCode == RESULT_OK) {
                loadSelfies();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        activity = this;
        dataStore = new LocalDataStore(context);

        // An empty stored language leaves the system locale as it is. Any other value is applied
        // before the theme and layout are set.
        PreferenceStore prefs = new PreferenceStore(context);
        String language = prefs.getValue("lang");
        if(!language.equals(""))
            AppUtil.setLanguage(context, language);

        // setTheme must come before setContentView to take effect. Value 0 selects the day theme;
        // anything else, including the default 2, selects night.
        themeMode = AppSettings.getIntPref(App.keyBackground, 2, context);
        int themeStyle = themeMode == 0 ? R.style.AppThemeDay : R.style.AppThemeNight;
        setTheme(themeStyle);
        setContentView(R.layout.intruder_gallery);

        // Views are injected here, so no bound field may be used above this line.
        ButterKnife.bind(this);

        // The adapter is built before setupControls, which both loads paths into selfiePaths and
        // attaches the click listener to it.
        adapter = new ImageGridAdapter(selfiePaths, context);
        int mColumns = App.getGridColumnCount(context);
        GridLayoutManager mLayoutManager = new GridLayoutManager(context, mColumns);
        recylerview.setLayoutManager(mLayoutManager);
        recylerview.setItemAnimator(new DefaultItemAnimator());
        recylerview.setAdapter(adapter);

        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        setupControls();
        // The ad presenter is created last; nothing in setupControls touches it before a click
        // arrives.
        loadZone5Ad();

        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The scan is posted 200 ms later on the main thread, so the loading bar can
                // appear before loadSelfies hides it again. Any exception is logged instead of
                // propagating.
                nothingfound.setVisibility(View.GONE);
                loading.setVisibility(View.VISIBLE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try{
                            loadSelfies();
                        }catch (Exception e){
                            AppUtil.logError(e.getMessage());
                        }
                    }
                }, 200);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty grantResults, as when the request is interrupted, counts as not granted. On API
        // levels below M the denial branch does nothing, and the switch stays as it is.
        if(requestCode == 206){
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                AppUtil.showSuccessToast(context, getResources().getString(R.string.IntruderSelfieOn));
                enableSelfie();
            }
            else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                // Re-checks the live permission state before unchecking the switch and showing the
                // warning.
                if(ContextCompat.checkSelfPermission(IntruderSelfie.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)
                {
                    toggle.setChecked(false);
                    AppUtil.showFailureToast(context, getResources().getString(R.string.CameraPermissionDenied));
                }
            }
        }
    }

    /**
     * Recreates the activity when the stored theme changed. Opens AppEnterPass when the lock is
     * enabled, keyIconHider is not 1, and MainActivity.sessionFlag equals App.statusOff.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        int currentThemeMode = AppSettings.getIntPref(App.keyBackground, 2, context);
        if (themeMode != currentThemeMode)
            recreate();

        if (MainActivity.isLockEnabled(context) && AppSettings.getIntPref(App.keyIconHider,0, context) != 1 && MainActivity.sessionFlag == App.statusOff)
            startActivity(new Intent(context, AppEnterPass.class));
    }

    /**
     * Deletes every listed selfie off the main thread, then rescans after a delay; execute() is
     * called with no arguments.
     */
    private class DeleteAllTask extends AsyncTask<String, Integer, List<String>> {
        @Override
        protected void onPreExecute() {
            // The grid is hidden and the loading bar shown until onDeleteFinished restores them.
            loading.setVisibility(View.VISIBLE);
            recylerview.setVisibility(View.GONE);
        }

        @Override
        protected List<String> doInBackground(String... strings) {
            return deleteFiles(strings);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            onDeleteProgress(values);
        }

        @Override
        protected void onPostExecute(List<String> files) {
            onDeleteFinished(files);
        }

        protected void onDeleteProgress(Integer... values) {
        }

        /**
         * Walks selfiePaths by index, deleting each file, and stops after the current file when
         * the task is cancelled. The returned list holds one empty string per attempted file, for
         * example 4 entries for 4 files.
         */
        protected List<String> deleteFiles(String... paths) {
            int length = selfiePaths.size();
            List<String> deletedFiles = new ArrayList<>(length);

            for(int i=0; i<length; i++)
            {
                deletedFiles.add("");
                String filePath = selfiePaths.get(i);
                // The boolean result of delete is not checked. The later rescan lists whatever
                // remains on disk, so the grid shows the real outcome.
                new File(filePath).delete();
                if (isCancelled())
                    break;
            }
            return deletedFiles;
        }

        /**
         * The rescan and toast run 1200 ms later on the main thread. loadSelfies runs first, so an
         * empty folder leaves the nothing-found view shown and delete-all hidden.
         */
        protected void onDeleteFinished(List<String> deletedPaths) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try{
                        loadSelfies();
                        loading.setVisibility(View.GONE);
                        recylerview.setVisibility(View.VISIBLE);
                        AppUtil.showSuccessToast(context, getResources().getString(R.string.AllPhotosDeleted));
                    }catch (Exception e){
                    }
                }
            }, 1200);
            App.logDebug("hidden file log: ALLLLL DONEEEE !");
        }
    }

}
