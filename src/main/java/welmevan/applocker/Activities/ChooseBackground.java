/*
 * An activity that lets the user choose the lock screen background and keeps the stored background
 * mode in step with a file on internal storage. The mode is an int preference: 0 shows the default
 * light preview, 1 uses a user photo saved as Background/.back.jpg under the app's files dir, and
 * 2 shows one of six bundled wallpapers picked with arrow icons. A user photo goes through three
 * steps: a gallery pick (request 2011, behind a storage permission check with request 111), a 9:15
 * crop, then a JPEG save. A successful save sets mode 1 and refreshes the view. The static helpers
 * fall back to mode 2 whenever the background file is missing, and updateView rebuilds the screen
 * from whatever mode is stored.
 */
package welmevan.applocker.Activities;

import android.Manifest;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import welmevan.applocker.App;
import welmevan.applocker.R;
import welmevan.applocker.data.LocalDataStore;
import welmevan.applocker.data.ServerClient;
import welmevan.applocker.lib.AppAdPresenter;
import welmevan.applocker.lib.AppUtil;
import welmevan.applocker.lib.DialogHelper;
import welmevan.applocker.lib.PreferenceStore;
import welmevan.applocker.lib.SmoothCheckBox;
import welmevan.applocker.model.AdZone;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.theartofdev.edmodo.cropper.CropImage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import mehdi.sakout.fancybuttons.FancyButton;

import net.steamcrafted.materialiconlib.MaterialDrawableBuilder;
import net.steamcrafted.materialiconlib.MaterialIconView;

/**
 * Every visible state is derived from stored preferences in updateView, so handlers save a
 * preference first and then call updateView.
 */
public class ChooseBackground extends AppCompatActivity {
    ImageView imagePreview;
    LocalDataStore dataStore;
    ServerClient serverClient;
    ImageView userImage;
    ImageView backButton;
    FancyButton selectPhotoButton, resetDefaultButton;
    LinearLayout defaultLayout;
    LinearLayout customLayout;
    LinearLayout changeLayout;
    SmoothCheckBox defaultCheckBox, customCheckBox;
    /**
     * Set in onCreate but not read anywhere in this class.
     */
    String packageName;
    Context context;
    /**
     * Background mode captured in onCreate; it picks the theme and arrow visibility, and onResume
     * compares it with the stored mode to decide on recreate().
     */
    private int themeMode;
    LinearLayout previewLayout;
    AppCompatActivity activity;
    AppAdPresenter adPresenter;
    MaterialIconView leftIcon;
    MaterialIconView rightIcon;

    /**
     * Returns the background file even when it does not exist, so callers still need
     * hasBackgroundFile or exists(). When it is missing, the mode is reset to 2 as a side effect.
     */
    static public File getBackgroundFile(Context context) {
        // Resolves to <filesDir>/Background/.back.jpg, the same path built in hasBackgroundFile,
        // ensureBackgroundDir and onActivityResult.
        File file = new File(context.getFilesDir() + File.separator + "Background" + File.separator, ".back.jpg");
        if (file.exists())
            return file;
        else
            saveBackgroundSetting(2, context);
        return file;
    }

    /**
     * Turns a content, document or file URI into a filesystem path, or returns null when no path
     * can be worked out. Document URIs are split on their document id; other content URIs are read
     * through their _data column.
     */
    public static String getPathFromUri(final Context context, final Uri uri) {

        final boolean isKitKat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;

        if (isKitKat && DocumentsContract.isDocumentUri(context, uri)) {
            if (isExternalStorageDocument(uri)) {
                final String docId = DocumentsContract.getDocumentId(uri);
                // A document id has the form "volume:relative/path", for example
                // "primary:DCIM/a.jpg", which resolves to <external storage>/DCIM/a.jpg.
                String[] strings = docId.split(":");
                final String type = strings[0];
                // Only the primary volume is mapped; any other volume leaves the if chain and the
                // method returns null.
                if ("primary".equalsIgnoreCase(type)) {
                    return Environment.getExternalStorageDirectory() + "/" + strings[1];
                }
            } else if (isDownloadsDocument(uri)) {

                // Download document ids are parsed as a numeric row id and appended to the public
                // downloads URI. A non-numeric id makes Long.valueOf throw.
                final String id = DocumentsContract.getDocumentId(uri);
                final Uri contentUri = ContentUris.withAppendedId(
                        Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));

                return getDataColumn(context, contentUri, null, null);
            } else if (isMediaDocument(uri)) {
                Uri contentUri = null;

                final String docId = DocumentsContract.getDocumentId(uri);

                // Media ids look like "image:42": the part before the colon picks the MediaStore
                // table and the part after becomes the _id selection argument.
                final String[] strings = docId.split(":");
                final String type = strings[0];

                // A type other than image, video or audio leaves contentUri null, and that null is
                // passed on to the query.
                if ("image".equals(type)) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(type)) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(type)) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }

                final String selection = "_id=?";
                final String[] selectionArgs = new String[]{
                        strings[1]
                };

                return getDataColumn(context, contentUri, selection, selectionArgs);
            }
        } // MediaStore (and general)
        else if ("content".equalsIgnoreCase(uri.getScheme())) {
            return getDataColumn(context, uri, null, null);
        }

        // File
        else if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }

        return null;
    }

    /**
     * Queries only the _data column and returns its value from the first row. It returns null when
     * the cursor is null or empty.
     */
    static public String getDataColumn(Context context, Uri uri, String selection,
                                        String[] selectionArgs) {

        Cursor cursor = null;
        final String column = "_data";
        final String[] projection = {
                column
        };

        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs,
                    null);
            if (cursor != null && cursor.moveToFirst()) {
                final int column_index = cursor.getColumnIndexOrThrow(column);
                return cursor.getString(column_index);
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return null;
    }

    /**
     * Every change to the background mode goes through here, so each change is also logged and
     * sets the background change flag.
     */
    public static void saveBackgroundSetting(int mode, Context context) {
        AppSettings.saveIntPref(App.keyBackground, mode, context);
        AppUtil.logError("ChooseBackground: SaveBackgroundChange");
        AppUtil.setBackgroundChangeFlag(context);
    }

    /**
     * Picks the light preview; preference keyFinger equal to 2 selects the fingerprint variant.
     */
    private void applyLightImage(ImageView v) {
        int mode = AppSettings.getIntPref(App.keyFinger, 0, this);
        v.setImageResource((mode == 2) ? R.mipmap.theme_light_finger : R.mipmap.theme_light_normal);
    }

    /**
     * Rebuilds the checkboxes, buttons, arrows and images from the stored background mode (default
     * 2). reCreate restarts the activity so the theme chosen in onCreate matches the new mode.
     */
    private void updateView(boolean reCreate) {
        // Mode 0: default background with the light preview. Arrows and the change-photo layout
        // are hidden, and reset is shown.
        if (AppSettings.getIntPref(App.keyBackground, 2, this) == 0) {
            leftIcon.setVisibility(View.GONE);
            rightIcon.setVisibility(View.GONE);
            changeLayout.setVisibility(View.GONE);
            resetDefaultButton.setVisibility(View.VISIBLE);
            defaultCheckBox.setChecked(true, true);
            customCheckBox.setChecked(false, false);
            applyLightImage(imagePreview);
        } else if (AppSettings.getIntPref(App.keyBackground, 2, this) == 2) {
            // delete .back.jpg if it exists
            if (hasBackgroundFile(context)){
                File file = ChooseBackground.getBackgroundFile(context);
                file.delete();
            }
            leftIcon.setVisibility(View.VISIBLE);
            rightIcon.setVisibility(View.VISIBLE);
            defaultCheckBox.setChecked(false, false);
            customCheckBox.setChecked(true, true);
            loadPresetBackground();
            resetDefaultButton.setVisibility(View.GONE);
            applyDarkImage(imagePreview);
        } else {
            leftIcon.setVisibility(View.GONE);
            rightIcon.setVisibility(View.GONE);
            resetDefaultButton.setVisibility(View.VISIBLE);
            changeLayout.setVisibility(View.VISIBLE);
            App.logDebug("ChooseBackground: = set file");
            File back = ChooseBackground.getBackgroundFile(context);
            if (back != null && hasBackgroundFile(context)) {
                AppUtil.logError("ChooseBackground: file ok:" + back.getAbsolutePath());
                // A timestamp signature and disabled caches make Glide read the file again each
                // time, because a new crop overwrites the same path.
                RequestOptions options = new RequestOptions()
                        .signature(new ObjectKey(System.currentTimeMillis()))
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true);
                Glide.with(context).load(back)
                        .apply(options)
                        .into(userImage);
                applyDarkImage(imagePreview);
                defaultCheckBox.setChecked(false, false);
                customCheckBox.setChecked(true, true);
                selectPhotoButton.setText(getResources().getString(R.string.ChangeBackground));
            } else {
                // Could not find a background file
                // So reset the background setting
                ChooseBackground.saveBackgroundSetting(2, context);
                updateView(false);
            }
        }
        // Runs after every branch, including the one that recursed.
        if (reCreate) recreate();
    }

    /**
     * Writes the bitmap as JPEG at quality 85, overwriting the destination. It returns false for a
     * null bitmap or if opening or writing throws. The stream is closed in finally on every path.
     */
    private boolean saveBitmap(Bitmap bitmap, File destination) {
        if (bitmap == null) {
            return false;
        }
        boolean result = false;
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(destination, false);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
            // result is set once compress returns without throwing; the boolean that compress
            // returns is not checked.
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Matches the authority of the external storage documents provider used by the document
     * picker.
     */
    public static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    /**
     * Dark counterpart of applyLightImage, with the same keyFinger rule.
     */
    private void applyDarkImage(ImageView v) {
        int mode = AppSettings.getIntPref(App.keyFinger, 0, this);
        v.setImageResource((mode == 2) ? R.mipmap.theme_dark_finger : R.mipmap.theme_dark_normal);
    }

    /**
     * Checks the same path as getBackgroundFile. When the file is absent it also resets the mode
     * to 2, so calling it can change settings.
     */
    static public boolean hasBackgroundFile(Context context) {
        boolean exists = true;
        File file = new File(context.getFilesDir() + File.separator + "Background" + File.separator, ".back.jpg");
        if (!file.exists()) {
            exists = false;
            //reset the background setting
            ChooseBackground.saveBackgroundSetting(2, context);
        }
        return exists;
    }

    /**
     * Matches the downloads documents provider authority.
     */
    public static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    /**
     * Matches the media documents provider authority.
     */
    public static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    /**
     * If the zone 2 ad is ready, the success toast waits until the ad closes; otherwise it shows
     * at once. adPresenter must already be built in onCreate.
     */
    private void showImageChangedMessage() {
        if (adPresenter.isZone2Ready()) {
            adPresenter.showZone2(new AppAdPresenter.AdCloseListener() {
                @Override
                public void onClose() {
                    AppUtil.showSuccessToast(context, getResources().getString(R.string.ImageChanged));
                }
            });
        } else {
            AppUtil.showSuccessToast(context, getResources().getString(R.string.ImageChanged));
        }
    }

    /**
     * Looks up the views and wires the handlers that do not depend on stored data. It reads
     * themeMode, so onCreate must set themeMode first.
     */
    private void bindViews() {
        imagePreview = findViewById(R.id.image);

        userImage = findViewById(R.id.userimage);
        backButton = findViewById(R.id.back);
        selectPhotoButton = findViewById(R.id.select_pic);
        resetDefaultButton = findViewById(R.id.reset_default);
        defaultLayout = findViewById(R.id.defualtl);
        customLayout = findViewById(R.id.customl);
        changeLayout = findViewById(R.id.change_layout);
        defaultCheckBox = findViewById(R.id.defualtc);
        customCheckBox = findViewById(R.id.customc);
        previewLayout = findViewById(R.id.preview);
        leftIcon = findViewById(R.id.left);
        rightIcon = findViewById(R.id.right);
        // Arrows only appear when the activity was created in mode 2; updateView also toggles them
        // later.
        int visible = (themeMode == 2) ? View.VISIBLE : View.GONE;
        leftIcon.setVisibility(visible);
        rightIcon.setVisibility(visible);
        imagePreview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtil.showToast(context, getResources().getString(R.string.Preview));
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Cycles the preset number forward through 1..6: 6 + 1 = 7 wraps to 1.
        leftIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int wallpaperNumber = AppSettings.getIntPref(App.keyWallpaperNumber, 1, context) + 1;
                if (wallpaperNumber == 7) wallpaperNumber = 1;
                AppSettings.saveIntPref(App.keyWallpaperNumber, wallpaperNumber, context);
                updateView(false);
            }
        });
        // Cycles backward: 1 - 1 = 0 wraps to 6.
        rightIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int wallpaperNumber = AppSettings.getIntPref(App.keyWallpaperNumber, 1, context) - 1;
                if (wallpaperNumber == 0) wallpaperNumber = 6;
                AppSettings.saveIntPref(App.keyWallpaperNumber, wallpaperNumber, context);
                updateView(false);
            }
        });
        // Darkens the preview overlay to alpha 0.9 on press and hides it again on release.
        previewLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    try {
                        previewLayout.animate().alpha(0.9f).setDuration(100);
                    } catch (Exception e) {

                    }
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    try {
                        previewLayout.animate().alpha(0f).setDuration(100);
                    } catch (Exception e) {

                    }
                }
                // Returning false leaves the event unconsumed by this listener.
                return false;
            }
        });
    }

    /**
     * Loads the bundled wallpaper for the stored number (default 1). Values 1 and anything outside
     * 2..6 fall to the default case and show the first wallpaper.
     */
    private void loadPresetBackground() {
        int wallpaperNumber = AppSettings.getIntPref(App.keyWallpaperNumber, 1, context);
        int res;
        switch (wallpaperNumber) {
            default:
                res = R.mipmap.background;
                Glide.with(context)
                        .load(res)
                        .into(userImage);
                break;
            case 2:
                res = R.mipmap.background2;
                Glide.with(context)
                        .load(res)
                        .into(userImage);
                break;
            case 3:
                res = R.mipmap.background3;
                Glide.with(context)
                        .load(res)
                        .into(userImage);
                break;
            case 4:
                res = R.mipmap.background4;
                Glide.with(context)
                        .load(res)
                        .into(userImage);
                break;
            case 5:
                res = R.mipmap.background5;
                Glide.with(context)
                        .load(res)
                        .into(userImage);
                break;
            case 6:
                res = R.mipmap.background6;
                Glide.with(context)
                        .load(res)
                        .into(userImage);
                break;
        }
    }

    /**
     * From Android 6.0 (API 23) on, without read storage permission, it asks through a dialog and
     * returns without opening the gallery. The picker is then started from
     * onRequestPermissionsResult once permission is granted.
     */
    private void pickImage() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                DialogHelper dialogHelper = new DialogHelper(activity);
                dialogHelper.showIconDialog(false, MaterialDrawableBuilder.IconValue.MICRO_SD, getResources().getString(R.string.MemoryPermissionNeeded), getResources().getString(R.string.MemoryPermissionNeededNote), getResources().getString(R.string.GetPermission), getResources().getString(R.string.Cancel), new DialogHelper.ButtonListener() {
                    @Override
                    public void onPositive() {
                        // Request code 111 is the one handled in onRequestPermissionsResult.
                        ActivityCompat.requestPermissions(ChooseBackground.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 111);
                    }

                    @Override
                    public void onNegative() {
                    }
                });
                return;
            }
        }
        // The internal intent flag is set before each launch of an outside activity here: gallery,
        // cropper and post-permission pick.
        AppUtil.setInternalIntentFlag(context);
        Intent picImageIntent = new Intent(Intent.ACTION_PICK);
        picImageIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        // Request code 2011 ties this pick to the first branch of onActivityResult.
        startActivityForResult(picImageIntent, 2011);
    }

    /**
     * Creates the Background folder, with any missing parents, so the FileOutputStream in
     * saveBitmap can create .back.jpg.
     */
    private void ensureBackgroundDir() {
        // ensure dir exists
        File folder = new File(context.getFilesDir() + File.separator + "Background" + File.separator);
        if (!folder.exists()) {
            folder.mkdirs();
        }
    }

    /**
     * Decodes at full size with default options. BitmapFactory returns null for a file it cannot
     * decode, and saveBitmap then reports failure.
     */
    public Bitmap decodeBitmap(String path) {
        File f = new File(path);
        BitmapFactory.Options o = new BitmapFactory.Options();
        return BitmapFactory.decodeFile(f.getAbsolutePath(), o);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        App.logDebug("ChooseBackground: onActivityResult ");
        // ------------------------------------------------------------------------
        // Called when pick a picture from gallery
        // ------------------------------------------------------------------------
        if (requestCode == 2011 && resultCode == RESULT_OK && data != null) {
            // Step 1: resolve the picked image to a file path through its _data column, then hand
            // that file to the cropper. A pick with no such path shows the error toast.
            Uri selectedImage = data.getData();
            // Reads the picked image's DATA column so the cropper can be given a file URI.
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            String picturePath = null;
            Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
            if (cursor != null) {
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                // A missing column gives index -1 and an empty cursor fails moveToFirst; both
                // leave picturePath null.
                if (columnIndex >= 0 && cursor.moveToFirst()) {
                    picturePath = cursor.getString(columnIndex);
                }
                cursor.close();
            }
            if (picturePath == null) {
                AppUtil.showFailureToast(context, getResources().getString(R.string.Error));
                return;
            }
            App.logDebug("ChooseBackground: orig path" + picturePath);
            AppUtil.logError("HiDana Step1: Load From Gallery: path: " + picturePath);
            AppUtil.setInternalIntentFlag(context);
            // The crop frame is fixed at 9:15, for example 900 by 1500 pixels; the cropper returns
            // with CROP_IMAGE_ACTIVITY_REQUEST_CODE.
            CropImage.activity(Uri.fromFile(new File(picturePath)))
                    .setAspectRatio(9, 15)
                    .start(this);
        }
        // ------------------------------------------------------------------------
        // Cropped
        // ------------------------------------------------------------------------
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            // Cropped result: the output is resolved to a path, decoded, and written over
            // .back.jpg.
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if (resultCode == RESULT_OK) {
                Uri resultUri = result.getUri();

                // The cropper's output URI is turned back into a path, usually through the file
                // scheme branch of getPathFromUri.
                String realPath = getPathFromUri(context, resultUri);
                App.logDebug("ChooseBackground: real path: " + realPath);
                AppUtil.logError("HiDana Step2: Cropped Image: path: " + realPath);
                Bitmap bitmap = decodeBitmap(realPath);
                // ensure dir exists
                ensureBackgroundDir();
                // The target path is built only after the folder is ensured, so the write can
                // succeed on first use.
                File f = new File(context.getFilesDir() + File.separator + "Background" + File.separator, ".back.jpg");
                // delete file if exist
                if (f.exists()) {
                    f.delete();
                    AppUtil.logError("HiDana Step3:  f.delete() ");
                    // A fresh File object is made for the same path after the delete.
                    f = new File(context.getFilesDir() + File.separator + "Background" + File.separator, ".back.jpg");
                }
                if (saveBitmap(bitmap, f)) {
                    AppUtil.logError("HiDana Step4: save Bitmap To File Done");
                    // The mode becomes 1 only after a successful write, so mode 1 is never stored
                    // by this step without the file on disk.
                    saveBackgroundSetting(1, context);
                    defaultCheckBox.setChecked(false, false);
                    customCheckBox.setChecked(true, true);
                    updateView(false);
                    showImageChangedMessage();
                    serverClient.sendTestCounter(0);
                } else {
                    AppUtil.logError("HiDana Step4: save Bitmap To File Failed");
                    AppUtil.showFailureToast(context, getResources().getString(R.string.Error));
                }
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                App.logDebug("backtesterror " + result.getError().getMessage());
                AppUtil.showFailureToast(context, getResources().getString(R.string.Error));
            }
        }
    }

    /**
     * Order matters: language, then themeMode and setTheme before setContentView so the theme
     * applies, then bindViews, which reads themeMode, and only then updateView, which needs the
     * bound views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        activity = this;
        // Language
        String langValue = new PreferenceStore(context).getValue("lang");
        // An empty language value keeps the system locale.
        if (!langValue.equals("")) {
            AppUtil.setLanguage(context, langValue);
        }
        // Theme
        themeMode = AppSettings.getIntPref(App.keyBackground, 2, context);
        // Only mode 0 uses the day theme; modes 1 and 2 both use the night theme.
        int theme = (themeMode == 0) ? R.style.AppThemeDay : R.style.AppThemeNight;
        setTheme(theme);
        // Layout
        setContentView(R.layout.choose_background);
        bindViews();
        // Init Task
        packageName = getApplicationContext().getPackageName();
        serverClient = new ServerClient();
        dataStore = new LocalDataStore(context);
        // Load View
        updateView(false);
        // Choosing custom stores 1 if a saved photo exists, or 2 for presets. It then recreates so
        // the theme follows.
        customLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeLayout.setVisibility(View.VISIBLE);
                if (hasBackgroundFile(context)){
                    saveBackgroundSetting(1, context);
                }else {
                    saveBackgroundSetting(2, context);
                }
                updateView(true);
            }
        });
        // Choosing default stores 0 and recreates to switch to the day theme.
        defaultLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeLayout.setVisibility(View.GONE);
                saveBackgroundSetting(0, context);
                updateView(true);
            }
        });
        resetDefaultButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogHelper dialogHelper = new DialogHelper(ChooseBackground.this);
                dialogHelper.showIconDialog(true, MaterialDrawableBuilder.IconValue.RESTART, getResources().getString(R.string.ResetDefault), getResources().getString(R.string.ResetBackgroundDefaultNote), getResources().getString(R.string.YesReset), getResources().getString(R.string.Cancel), new DialogHelper.ButtonListener() {
                    @Override
                    public void onPositive() {
                        // Reset stores mode 2 and restores the button label. It does not recreate;
                        // onResume recreates later if the mode differs from themeMode.
                        selectPhotoButton.setText(getResources().getString(R.string.SelectPhoto));
                        saveBackgroundSetting(2, context);
                        updateView(false);
                    }

                    @Override
                    public void onNegative() {

                    }
                });
            }
        });
        selectPhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickImage();
            }
        });
        // Load Ad
        adPresenter = new AppAdPresenter(context, null);
        // adPresenter must exist before this point because showImageChangedMessage relies on it
        // after a crop.
        AdZone zone = dataStore.loadConfig().getZone2();
        // The zone 2 ad is preloaded only when the stored config has one; otherwise isZone2Ready
        // decides the toast path later.
        if (zone != null) {
            AppUtil.logError("SAD, adZone2 is NOT null");
            adPresenter.loadZone2(zone, null);
        } else {
            AppUtil.logError("SAD, adZone2 is null");
        }
    }


    /**
     * Handles the answer to the request made from the pickImage dialog.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 111: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    AppUtil.setInternalIntentFlag(context);
                    startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 2011);
                } else {
                    AppUtil.showFailureToast(context, getResources().getString(R.string.NoPermission));
                }
                break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // If the mode was changed while this activity was in the background, recreate so theme and
        // arrows follow it.
        int currentTheme = AppSettings.getIntPref(App.keyBackground, 2, context);
        if (themeMode != currentTheme)
            recreate();
        int iconMode = AppSettings.getIntPref(App.keyIconHider, 0, context);
        // Opens AppEnterPass when the lock is enabled, keyIconHider is not 1 and
        // MainActivity.sessionFlag equals App.statusOff.
        if (MainActivity.isLockEnabled(context) && iconMode != 1) {
            if (MainActivity.sessionFlag == App.statusOff) {
                startActivity(new Intent(context, AppEnterPass.class));
            }
        }
    }
}
