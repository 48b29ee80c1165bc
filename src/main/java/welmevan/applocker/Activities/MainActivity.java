/*
 * Runs the home screen of an app locker. It keeps a saved lock flag, starts or stops the
 * TopAppServiceBatteryLove service to match it, and leads the user through the permissions the
 * lock needs. Turning the lock on goes through verifyPermissionsAndLock, which checks the
 * accessibility service, then overlay permission, then device admin, and opens a dialog for the
 * first one missing. When the user returns from a settings screen, onActivityResult or one of two
 * pollers brings control back here, and the pollers relaunch this activity with an extra that
 * handleReturnExtras reads. onCreate also records fingerprint support on first run, starts
 * passcode setup when no passcode exists, loads remote config and two ad zones, and wires the
 * click handlers.
 */
package welmevan.applocker.Activities;

import android.animation.LayoutTransition;
import android.app.AlertDialog;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.getkeepsafe.taptargetview.TapTarget;
import com.getkeepsafe.taptargetview.TapTargetSequence;
import com.github.ajalt.reprint.core.Reprint;

import welmevan.applocker.App;
import welmevan.applocker.R;
import welmevan.applocker.LifecycleObserver.SaeedLifecycleObserver;
import welmevan.applocker.Services.TopAppServiceBatteryLove;
import welmevan.applocker.data.LocalDataStore;
import welmevan.applocker.data.ServerClient;
import welmevan.applocker.model.AdZone;
import welmevan.applocker.model.AppConfig;
import welmevan.applocker.model.ErrorResponse;
import welmevan.applocker.lib.AppAdPresenter;
import welmevan.applocker.lib.DeviceAdminClass;
import welmevan.applocker.lib.DialogHelper;
import welmevan.applocker.lib.PreferenceStore;
import ir.caldelio.TextViewPlus;
import welmevan.applocker.lib.AppUtil;
import welmevan.applocker.lib.IntentLauncher;
import welmevan.applocker.lib.UpdateChecker;
import welmevan.applocker.lib.EncodedStrings;

import mehdi.sakout.fancybuttons.FancyButton;
import net.steamcrafted.materialiconlib.MaterialDrawableBuilder;

public class MainActivity extends AppCompatActivity {
	Typeface sansBoldFont;

	Typeface sansFont;
	/**
	 * Request code for the overlay settings screen; onActivityResult matches it and reruns
	 * verifyPermissionsAndLock(true).
	 */
	private int overlayRequestCode = 0x0155;

	/**
	 * Request code for the system device-admin screen; onActivityResult matches it to record admin
	 * state and then recheck permissions.
	 */
	private int adminRequestCode = 0x0592;

	/**
	 * onResume sends the user to AppEnterPass only when this equals App.statusOff; it starts as
	 * App.statusOn, and nothing in this class changes it.
	 */
	public static int sessionFlag = App.statusOn;
	/**
	 * Request code for the accessibility settings screen; it is handled by the same branch as
	 * overlayRequestCode.
	 */
	private int accessibilityRequestCode = 0x07E4;
	private boolean unusedFlag = false;
	/**
	 * Both stay null until onCreate sets them, so verifyPermissionsAndLock and onActivityResult
	 * must not run before onCreate.
	 */
	private DevicePolicyManager devicePolicyManager = null;
	private ComponentName adminComponent = null;
	private Context context;

	/**
	 * Shows an explanation dialog. Its OK button opens the system screen that asks to make
	 * DeviceAdminClass a device admin, and the result comes back to onActivityResult under
	 * adminRequestCode.
	 */
	private void showDeviceAdminDialog() {

		AppUtil.logError("333 TakeAdminPermissionDialogForHuawei");

		AlertDialog.Builder alertadminmess = new AlertDialog.Builder(context);
		LayoutInflater inflateradmin = getLayoutInflater();
		View dialogLayoutadminmess = inflateradmin.inflate(R.layout.dialog_get_admin_access, null);
		alertadminmess.setView(dialogLayoutadminmess);
		alertadminmess.setCancelable(true);
		final AlertDialog dialog = alertadminmess.create();

		FancyButton ok = dialogLayoutadminmess.findViewById(R.id.okbtn);

		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// setInternalIntentFlag is called before each system settings screen or web link
				// that this class opens.
				AppUtil.setInternalIntentFlag(context);
				Intent i = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
				i.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, adminComponent);
				i.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, getString(R.string.DeviceAdminExplanation));
				startActivityForResult(i, adminRequestCode);

			}
		});

		dialog.show();
	}

	@Override
	public void onBackPressed() {


		// Ad zone 3 is loaded in setUpAdHelpers only for this back press. When it is ready, the ad
		// is shown and finishAffinity runs after it closes. Otherwise only this activity finishes.
		if (primaryAdSpot != null) {
			if (primaryAdHelper.isZone3Ready()) {
				primaryAdHelper.showZone3(new AppAdPresenter.AdCloseListener() {
					@Override
					public void onClose() {
						finishAffinity();
					}
				});
			} else {
				finish();
			}
		} else {
			finish();
		}
	}

	/**
	 * Its targetMarket value decides two things: whether onCreate shows the agreement panel before
	 * passcode setup, and whether device admin is ever requested.
	 */
	EncodedStrings storeConfig;
	AlertDialog accessibilityDialogStart;
	FancyButton activeButton;
	TextViewPlus stateText;
	LinearLayout nonActivePanel, agreeLayout, activePanel;
	Animation fadeInAnimation, fadeOutAnimation;
	LinearLayout textLogo, mainLayout, onOffLayout;
	LinearLayout galleryButton, appLockButton;
	FancyButton agreeButton;
	TextViewPlus privacyText, termsText;
	LinearLayout settingsButton;
	ImageView liveLogo, appLockImage;
	AlertDialog dialog;
	ImageView adImage;
	/**
	 * primaryAdHelper serves zone 3 on back press; secondaryAdHelper serves zone 4 through the
	 * adImage view.
	 */
	AppAdPresenter primaryAdHelper;
	AppAdPresenter.AdLoadListener adLoadListener;
	AppAdPresenter secondaryAdHelper;

	/**
	 * Returns true only the first time it is ever called, because it sets "RanBefore2" in this
	 * activity's private preferences as it reads it. onCreate uses it so that a lock already
	 * enabled turns on with animation just once.
	 */
	private boolean checkFirstTimeRun() {

		SharedPreferences app_preferences = getPreferences(MODE_PRIVATE);
		boolean ranBefore = app_preferences.getBoolean("RanBefore2", false);


		if (!ranBefore) {

			SharedPreferences.Editor editor = app_preferences.edit();
			editor.putBoolean("RanBefore2", true);
			editor.apply();


		}

		return !ranBefore;
	}

	/**
	 * Shows a long, centred toast with a custom layout. showOverlayDialog calls it just before
	 * opening the overlay permission screen.
	 */
	private void showHelpToast() {

		LayoutInflater inflater = getLayoutInflater();
		View layout = inflater.inflate(R.layout.toast_help_overlay, findViewById(R.id.toast_layout_root));
		Toast toast = new Toast(getApplicationContext());
		toast.setGravity(Gravity.CENTER, 0, 0);

		toast.setDuration(Toast.LENGTH_LONG);
		toast.setView(layout);

		toast.show();
	}

	ServerClient serverClient;

	/**
	 * Both callbacks are empty, so the result of the registration has no effect on this screen.
	 */
	private void registerUser() {

		serverClient.setupUser(context, new ServerClient.SetupCallback() {

			@Override
			public void onError(ErrorResponse error) {

			}
			@Override
			public void onSuccess(String newUserId) {

			}
		});
	}
	/**
	 * On success, the fresh config is saved to dataStore; on error, the last saved config is used
	 * instead. In both cases UpdateChecker runs only while the lock is on. Exceptions are logged,
	 * not rethrown.
	 */
	private void loadAppConfig() {
		serverClient.loadAppConfig(new ServerClient.ConfigCallback() {
			@Override
			public void onLoaded(AppConfig config) {
				try {

					dataStore.saveConfig(config);

					if (isLockEnabled(context)) {
						new UpdateChecker(hostActivity,config,false);
					}

				} catch (Exception e) {
					AppUtil.logError(e.getMessage());
				}
			}
			@Override
			public void onError(ErrorResponse error) {
				try {

					if (isLockEnabled(context)) {
						
						new UpdateChecker(hostActivity, dataStore.loadConfig(),false);
						
						
					}

				} catch (Exception e) {
					AppUtil.logError(e.getMessage());
				}
			}
		});
	}
	private LocalDataStore dataStore;
	private AppCompatActivity hostActivity;
	/**
	 * Uses the same read-then-set pattern as checkFirstTimeRun but with its own key, so the
	 * tap-target tutorial appears at most once per install.
	 */
	private boolean checkSetupLockNeverRun() {

		SharedPreferences app_preferences = getPreferences(MODE_PRIVATE);
		boolean ranBefore = app_preferences.getBoolean("noRanSetupLockz", false);


		if (!ranBefore) {

			SharedPreferences.Editor editor = app_preferences.edit();
			editor.putBoolean("noRanSetupLockz", true);
			editor.apply();


		}

		return !ranBefore;
	}


	/**
	 * After a 500 ms delay it turns the lock on with animation, shows the tutorial once, and may
	 * redirect to the Huawee activity. Any exception inside the delayed task is only logged.
	 */
	private void showTapTargetTutorial() {

		Handler h = new Handler();
		h.postDelayed(new Runnable() {

			@Override
			public void run() {
				try {

					// Turning the lock on first makes the active panel visible and the buttons
					// clickable before the tutorial targets settingsButton and appLockImage.
					turnLockOn(true, "selebrate");
					if (checkSetupLockNeverRun()) {
						// Two-step tutorial over the settings button and the app lock button
						new TapTargetSequence(hostActivity)
								.targets(TapTarget
										.forView(settingsButton,
												getResources().getString(R.string.EnableFakeError),
												getResources().getString(R.string.EnableFakeErrorNote))
										.outerCircleColor(R.color.blue_target)
										.outerCircleAlpha(0.86f)
										.targetCircleColor(R.color.trans)
										.titleTextSize(20)
										.titleTextColor(R.color.white)
										.descriptionTextSize(12)
										.descriptionTextColor(R.color.white_translate)
										.textTypeface(App.fontSans)
										.dimColor(R.color.black_darker)
										.drawShadow(true)
										.cancelable(true)
										.tintTarget(false)
										.transparentTarget(false)
										.targetRadius(60),

										TapTarget
										.forView(appLockImage,
												getResources().getString(R.string.LockYourApss),
												getResources().getString(R.string.ClickHereToLockYourApps))
										.outerCircleColor(R.color.blue_target)
										.outerCircleAlpha(0.86f)
										.targetCircleColor(R.color.trans)
										.titleTextSize(20)
										.titleTextColor(R.color.white)
										.descriptionTextSize(12)
										.descriptionTextColor(R.color.white_translate)
										.textTypeface(App.fontSans)
										.dimColor(R.color.black_darker)
										.drawShadow(true)
										.cancelable(true)
										.tintTarget(false)
										.transparentTarget(false)
										.targetRadius(60))
								.listener(new TapTargetSequence.Listener() {
									@Override
									public void onSequenceFinish() {
									}

									@Override
									public void onSequenceCanceled(TapTarget target) {
									}

									@Override
									public void onSequenceStep(TapTarget target,
											boolean dismiss) {
									}

								}).start();

					}

					// Runs only while App.keyHuw still reads 0, its default when unset, and the
					// AppUtil device check passes. It then opens Huawee and finishes this
					// activity.
					if (AppSettings.getIntPref(App.keyHuw, 0,context) == 0) {

						if (AppUtil.isHuawei()) {

							Intent i = new Intent(context, Huawee.class);
							startActivity(i);
							overridePendingTransition(R.anim.dead_background, R.anim.fade_and_scalein);
							finish();
						}
					}

				} catch (Exception e) {
					AppUtil.logError(e.getMessage());
				}
			}
		}, 500);
	}

	/**
	 * Returns true when no passcode has been stored under App.keyPasswordInit; onCreate,
	 * onLockToggled and onActiveButtonClick use it to send the user to passcode setup first.
	 */
	private boolean isPassCodeEmpty() {
		if (App.lockManager.getValue(App.keyPasswordInit).equals("")) {
			return true;
		}
		return false;
	}

	// Polls until the overlay permission is granted, up to 44 times
	private int overlayPollCount = 0;
	Handler overlayHandler = new Handler();
	/**
	 * Each run adds one to the count. Once the overlay permission is granted, it relaunches this
	 * activity with "from_overlay" and stops; otherwise it reposts itself every 600 ms while the
	 * count is below 44. The first post is 600 ms after the settings screen opens, so runs fall at
	 * about 0.6 s, 1.2 s and so on up to 26.4 s. The count is never reset within one activity
	 * instance.
	 */
	Runnable overlayPoller = new Runnable() {
		@Override
		public void run() {
			overlayPollCount++;
			if (overlayPollCount == 44) {
				overlayHandler.removeCallbacks(overlayPoller);
			}
			// Below API 23 there is no runtime overlay grant and canDrawOverlays does not exist,
			// so polling ends without relaunching.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
				return;
			}

			if (Settings.canDrawOverlays(MainActivity.this)) {
				Intent intent = new Intent(MainActivity.this, MainActivity.class);
				// With the default launch mode, CLEAR_TOP finishes the existing MainActivity and
				// creates a new one. Its onCreate then passes the new intent to
				// handleReturnExtras.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("from_overlay", "yes");
				startActivity(intent);
				overlayHandler.removeCallbacks(overlayPoller);
			} else if (overlayPollCount < 44) {

				//repeat every X sec for Y times
				overlayHandler.postDelayed(this, 600);
			}
		}
	};

	/**
	 * Binds every view field and loads the fonts and fade animations. It must run before any
	 * method that touches these fields, which is why onCreate calls it right after setContentView.
	 */
	private void initViews() {
		galleryButton = findViewById(R.id.gallery_app);
		appLockButton = findViewById(R.id.applock_app);
		settingsButton = findViewById(R.id.settings_app);
		liveLogo = findViewById(R.id.livelogo);
		adImage = findViewById(R.id.ad_app);
		textLogo = findViewById(R.id.textlogo);
		appLockImage = findViewById(R.id.applock_image);
		stateText = findViewById(R.id.state);

		sansFont = Typeface.createFromAsset(getAssets(), "fonts/sans.ttf");
		sansBoldFont = Typeface.createFromAsset(getAssets(), "fonts/sansb.ttf");
		activeButton = findViewById(R.id.touchtoactive_fancy);
		activePanel = findViewById(R.id.activepanel);
		nonActivePanel = findViewById(R.id.nonactivepanel);

		onOffLayout = findViewById(R.id.onofflayout);
		agreeLayout = findViewById(R.id.agree_layout);
		agreeButton = findViewById(R.id.agree_button);
		privacyText = findViewById(R.id.agree_privacy);
		termsText = findViewById(R.id.agree_terms);

		fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_in);
		fadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_out);
		// fillAfter keeps the end alpha of each fade, so a faded-out panel stays invisible after
		// the animation ends.
		fadeInAnimation.setFillAfter(true);
		fadeOutAnimation.setFillAfter(true);
		agreeLayout.setVisibility(View.GONE);

		mainLayout = findViewById(R.id.mainlayout);

	}

	/**
	 * Reads the extras that the two pollers attach when they relaunch this activity. The
	 * accessibility extra reruns the animated permission chain if the service is on. If the
	 * service is off, it shows a denial dialog whose button reopens accessibility settings. The
	 * overlay extra always reruns the chain.
	 */
	private void handleReturnExtras() {
		Intent intent = getIntent();

		if (intent.hasExtra("from_accessibility")) {
			App.logDebug("Robin Accessibility = back_from_accessibility_access: " + intent.getStringExtra("from_accessibility"));

			if (isAccessibilityServiceRunning()) {
				verifyPermissionsAndLock(true);
			}
			else {
				DialogHelper helper = new DialogHelper(hostActivity);
				helper.showIconDialog(

						false, MaterialDrawableBuilder.IconValue.ALERT,

						getResources().getString(R.string.PermissionDenied),

						getResources().getString(R.string.PermissionDeniedNote),

						getResources().getString(R.string.GotoSettings)

						, "",

						new DialogHelper.ButtonListener() {

							@Override
							public void onPositive() {
								openAccessibilitySettings();
							}

							@Override
							public void onNegative() {
							}

						});
			}
		}

		else {
			App.logDebug("Robin no from_accessibility");
		}

		if (intent.hasExtra("from_overlay")) {
			App.logDebug("Robin Usage = back_From_overlay_access: " + intent.getStringExtra("from_overlay"));
			verifyPermissionsAndLock(true);
		}

		else {
			App.logDebug("Robin no from_overlay");
		}
	}

	/**
	 * Keeps the saved flag honest. If the lock is marked on but the accessibility service is off,
	 * or overlay permission is missing on API 23 and later, the lock is turned off with animation.
	 */
	private void checkPermissionsState() {
		if (MainActivity.isLockEnabled(this)) {
			if (!isAccessibilityServiceRunning()) { //if lock has been enabled but service didnt receive!
				turnLockOff(true);
			}
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				if (!Settings.canDrawOverlays(MainActivity.this)) {
					turnLockOff(true);
				}
			}
		}
	}

	boolean zone4Loaded;

	/**
	 * Zone 3 is loaded once for the back press. The zone 4 image starts hidden and becomes visible
	 * only after its ad loads, and only while the lock is on. A click shows the ad, hides the
	 * image, and loads the next zone 4 ad with the same listener, so the image reappears when that
	 * ad is ready.
	 */
	private void setUpAdHelpers() {
		primaryAdSpot = dataStore.loadConfig().getZone3();
		primaryAdHelper = new AppAdPresenter(hostActivity, null);
		secondaryAdHelper = new AppAdPresenter(hostActivity, null);

		if (primaryAdSpot != null)
			primaryAdHelper.loadZone3(primaryAdSpot, new AppAdPresenter.AdLoadListener() {
				@Override
				public void onLoaded() {
				}

				@Override
				public void onFailed() {
				}
			});

		zone4Loaded = false;
		adImage.setVisibility(View.GONE);
		AdZone secondaryAd = dataStore.loadConfig().getZone4();
		if (secondaryAd != null) {
		
			adLoadListener = new AppAdPresenter.AdLoadListener() {
			
				@Override
				public void onLoaded() {
					zone4Loaded = true;

					if (MainActivity.isLockEnabled(context))
						adImage.setVisibility(View.VISIBLE);
				}

				@Override
				public void onFailed() {

				}

			};
			secondaryAdHelper.loadZone4(secondaryAd, adLoadListener);

			adImage.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Clearing the flag on click stops turnLockOn from showing the image again
					// until the reload's onLoaded sets it back to true.
					zone4Loaded = false;
					if (secondaryAdHelper.isZone4Ready()) {
						AppUtil.logError("IsZone4Loaded true");
						secondaryAdHelper.showZone4Pending();
						adImage.setVisibility(View.GONE);
						secondaryAdHelper.loadZone4(dataStore.loadConfig().getZone4(), adLoadListener);
					} else {
						AppUtil.logError("IsZone4Loaded false");
					}

				}
			});

		}
	}

	// Polls until the accessibility service is running, up to 44 times
	int accessPollCount = 0;
	Handler accessHandler = new Handler();
	/**
	 * Works like overlayPoller but with no API level check. Once the service reports running, it
	 * relaunches this activity with "from_accessibility" so that handleReturnExtras continues the
	 * permission chain.
	 */
	Runnable accessPoller = new Runnable() {

		@Override
		public void run() {
			accessPollCount++;
			if (accessPollCount == 44)

				accessHandler.removeCallbacks(accessPoller);

			if (isAccessibilityServiceRunning()) {
				Intent intent = new Intent(MainActivity.this, MainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("from_accessibility", "yes");
				startActivity(intent);
				accessHandler.removeCallbacks(accessPoller);

			} else if (accessPollCount < 44) {
				// repeat every X sec for Y times
				accessHandler.postDelayed(this, 600);

			}
		}
	};
	AdZone primaryAdSpot;

	/**
	 * Starts UserHelpActivity after 400 ms, so the accessibility settings screen launched right
	 * after it in openAccessibilitySettings opens first.
	 */
	private void openUserHelp() {
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				Intent i = new Intent(context, UserHelpActivity.class);
				startActivity(i);

			}
		}, 400);

	}

	/**
	 * Opens accessibility settings for a result and starts polling 600 ms later. Whichever comes
	 * first, the poller's relaunch or onActivityResult, continues the permission chain.
	 */
	private void openAccessibilitySettings() {
		AppUtil.setInternalIntentFlag(context);
		openUserHelp();
		Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
		startActivityForResult(intent, accessibilityRequestCode);
		accessHandler.postDelayed(accessPoller, 600);

	}

	/**
	 * Stores the flag under key "sla" in the "sla" preferences file, which isLockEnabled reads.
	 * Both edits use one editor and are applied asynchronously.
	 */
	public static void saveLockState(Context context, boolean on) {
		SharedPreferences.Editor myWriter = context.getSharedPreferences("sla", Context.MODE_PRIVATE).edit();
		myWriter.remove("sla");
		myWriter.apply();
		myWriter.putBoolean("sla", on);
		myWriter.apply();
	}

	/**
	 * Hides the zone 4 image, clears the saved flag, and stops the locking service. animate
	 * chooses the faded transition or the instant layout.
	 */
	private void turnLockOff(boolean animate) {
		adImage.setVisibility(View.GONE);
		
		saveLockState(this, false);
		stopService(new Intent(this, TopAppServiceBatteryLove.class));
		if (animate) {
			setLockOffState();
		} 
		else {
			showOffLayout();
		}
	}

	/**
	 * Starts the service and shows the zone 4 image only if that ad has already loaded. It updates
	 * the layout and saves the flag last. from only labels the log line.
	 */
	private void turnLockOn(boolean animate, String from) {
		AppUtil.logError("333 TurnLockOn: animation: " + animate + " from: " + from);
		startService(new Intent(this, TopAppServiceBatteryLove.class));

		if (zone4Loaded) {
			adImage.setVisibility(View.VISIBLE);
		}

		if (animate) {
			setLockOnState();
		} else {
			showOnLayout();
		}

		saveLockState(this, true);
	}

	/**
	 * Returns false when the flag has never been saved.
	 */
	public static boolean isLockEnabled(Context context) {
		SharedPreferences myPrefs = context.getSharedPreferences("sla", Context.MODE_PRIVATE);

		return myPrefs.getBoolean("sla", false);
	}

	/**
	 * Checks permissions in a fixed order: accessibility service, then overlay (API 23 and later
	 * only), then device admin. The first one missing opens its dialog and the method returns; the
	 * path back from that dialog calls this method again. With everything granted, animate=true
	 * hands off to showTapTargetTutorial, which turns the lock on itself. animate=false, as from
	 * the toggle, calls turnLockOn(true, "") directly.
	 */
	private void verifyPermissionsAndLock(boolean animate) {

		if (isAccessibilityServiceRunning()) {

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				if (!Settings.canDrawOverlays(this)) {
					showOverlayDialog();
					return;
				}

				// Device admin is asked for only when the AppUtil device check passes, admin is
				// not yet active, and targetMarket is not "googleplay".
				if (AppUtil.isHuawei() && !devicePolicyManager.isAdminActive(adminComponent)
						&& !storeConfig.targetMarket.equals("googleplay")) {
					showDeviceAdminDialog();
					return;
				}

				if (animate) {
					showTapTargetTutorial();
					return;
				}
			}
			else {
				if (AppUtil.isHuawei() && !devicePolicyManager.isAdminActive(adminComponent)
						&& !storeConfig.targetMarket.equals("googleplay")) {
					showDeviceAdminDialog();
					return;
				}

				if (animate) {
					showTapTargetTutorial();
					return;
				}
			}
			// Reached only when animate is false and every required permission is present.
			turnLockOn(true, "");
		}
		else {
			showAccessibilityDialog();
		}
	}

	/**
	 * Shows the agreement panel with both links underlined. The privacy link opens the URL from
	 * the saved config, and agreeing hides the panel and starts passcode setup.
	 */
	private void showAgreeLayout() {
		agreeLayout.setVisibility(View.VISIBLE);

		privacyText.setPaintFlags(privacyText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		termsText.setPaintFlags(termsText.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

		privacyText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AppUtil.setInternalIntentFlag(context);
				new IntentLauncher(context).openWebUrl(dataStore.loadConfig().getAboutusPrivacyUrl());
			}
		});

		termsText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AppUtil.setInternalIntentFlag(context);
				new IntentLauncher(context).openWebUrl("https://docs.google.com/document/d/TERMS_DOCUMENT_ID/edit?usp=sharing");
			}
		});

		agreeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				agreeLayout.setVisibility(View.GONE);
				goToPassSetup();
			}
		});
	}

	/**
	 * Turns the lock off if it is on. Otherwise it requires a passcode first and then runs the
	 * permission chain without the tutorial.
	 */
	private void onLockToggled() {
		if (isLockEnabled(MainActivity.this)) {
			turnLockOff(true);
		} else {
			if (isPassCodeEmpty()) {
				goToPassSetup();
			} else {
				verifyPermissionsAndLock(false);
			}
		}
	}

	/**
	 * Does the same as onLockToggled but only turns the lock on; while the lock is on, a click
	 * does nothing.
	 */
	private void onActiveButtonClick() {
		if (!isLockEnabled(MainActivity.this)) {
			if (isPassCodeEmpty()) {
				goToPassSetup();
			} else {
				verifyPermissionsAndLock(false);
			}
		}
	}

	private boolean isAccessibilityServiceRunning() {
		if (App.isAccessibilityServiceEnabled(context, TopAppServiceBatteryLove.class)) {
			return true;
		}
		return false;
	}

	/**
	 * Uses "RanBefore", a different key from "RanBefore2", so this first-run check and
	 * checkFirstTimeRun each fire once on their own.
	 */
	private boolean isFirstRun() {

		SharedPreferences app_preferences = getPreferences(MODE_PRIVATE);
		boolean hasRunBefore = app_preferences.getBoolean("RanBefore", false);


		if (!hasRunBefore) {

			SharedPreferences.Editor editor = app_preferences.edit();
			editor.putBoolean("RanBefore", true);
			editor.apply();


		}

		return !hasRunBefore;
	}

	private void goToPassSetup() {

		showPassTypeDialog();



	}

	/**
	 * Explains why accessibility access is needed; OK dismisses the dialog and opens accessibility
	 * settings with polling.
	 */
	private void showAccessibilityDialog() {
		AppUtil.logError("333 TakeAccessibilityPermission");
		AlertDialog.Builder alertbuilderaccess = new AlertDialog.Builder(context);
		LayoutInflater inflateraccess = getLayoutInflater();
		View dialogLayoutaccess = inflateraccess.inflate(R.layout.dialog_get_usage_access, null);
		alertbuilderaccess.setView(dialogLayoutaccess);
		alertbuilderaccess.setCancelable(true);
		final AlertDialog dialog = alertbuilderaccess.create();

		FancyButton ok = dialogLayoutaccess.findViewById(R.id.okbtn);

		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				openAccessibilitySettings();

			}
		});

		dialog.show();
	}

	/**
	 * OK shows the help toast and opens the overlay permission screen for this package through a
	 * "package:" URI, then starts overlayPoller.
	 */
	private void showOverlayDialog() {

		AppUtil.logError("333 TakeDrawOverOtherAppsPermission");

		AlertDialog.Builder alertdraw = new AlertDialog.Builder(context);
		LayoutInflater inflaterdraw = getLayoutInflater();
		View dialogLayoutdraw = inflaterdraw.inflate(R.layout.dialog_get_overlay_access, null);
		alertdraw.setView(dialogLayoutdraw);
		alertdraw.setCancelable(true);
		final AlertDialog dialog = alertdraw.create();

		FancyButton ok = dialogLayoutdraw.findViewById(R.id.okbtn);

		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				showHelpToast();
				AppUtil.setInternalIntentFlag(context);
				// The "package:" URI scopes the settings screen to this app.
				Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
				startActivityForResult(intent, overlayRequestCode);
				overlayHandler.postDelayed(overlayPoller, 600);

			}
		});

		dialog.show();
	}

	/**
	 * Animated version of showOnLayout that ends in the same state: ON label, active panel and
	 * logo shown, content centred, buttons clickable.
	 */
	public void setLockOnState() {
		stateText.setText(getResources().getString(R.string.ON));
		stateText.setBackgroundResource(R.drawable.on);
		nonActivePanel.setVisibility(View.GONE);
		nonActivePanel.startAnimation(fadeOutAnimation);

		activePanel.setVisibility(View.VISIBLE);
		activePanel.startAnimation(fadeInAnimation);

		textLogo.setVisibility(View.VISIBLE);
		textLogo.startAnimation(fadeInAnimation);

		mainLayout.setGravity(Gravity.CENTER);

		appLockButton.setClickable(true);
		settingsButton.setClickable(true);
		galleryButton.setClickable(true);
	}


	/**
	 * Animated version of showOffLayout: the inactive panel is shown, content moves to the bottom,
	 * and the three buttons stop taking clicks.
	 */
	public void setLockOffState() {
		stateText.setText(getResources().getString(R.string.OFF));
		stateText.setBackgroundResource(R.drawable.off);
		nonActivePanel.setVisibility(View.VISIBLE);

		nonActivePanel.startAnimation(fadeInAnimation);

		activePanel.setVisibility(View.GONE);
		activePanel.startAnimation(fadeOutAnimation);

		textLogo.setVisibility(View.GONE);
		textLogo.startAnimation(fadeOutAnimation);

		mainLayout.setGravity(Gravity.BOTTOM);

		appLockButton.setClickable(false);
		settingsButton.setClickable(false);
		galleryButton.setClickable(false);
	}

	public void showOffLayout() {
		stateText.setText(getResources().getString(R.string.OFF));
		stateText.setBackgroundResource(R.drawable.off);
		nonActivePanel.setVisibility(View.VISIBLE);
		activePanel.setVisibility(View.GONE);
		textLogo.setVisibility(View.GONE);
		mainLayout.setGravity(Gravity.BOTTOM);

		appLockButton.setClickable(false);
		settingsButton.setClickable(false);
		galleryButton.setClickable(false);
	}

	public void showOnLayout() {

		stateText.setText(getResources().getString(R.string.ON));
		stateText.setBackgroundResource(R.drawable.on);
		nonActivePanel.setVisibility(View.GONE);
		activePanel.setVisibility(View.VISIBLE);
		textLogo.setVisibility(View.VISIBLE);
		mainLayout.setGravity(Gravity.CENTER);

		appLockButton.setClickable(true);
		settingsButton.setClickable(true);
		galleryButton.setClickable(true);

	}

	/**
	 * Stored in the dialog field so that onActivityResult can dismiss it after setup succeeds. PIN
	 * passes type 0 and pattern passes type 1 to ChangePinPattern under request code 1010. The
	 * fingerprint note appears when App.keyFinger is 2, which onCreate saves on first run when a
	 * fingerprint is enrolled.
	 */
	public void showPassTypeDialog() {

		dialog = new AlertDialog.Builder(context).create();
		LayoutInflater inflater = this.getLayoutInflater();

		View dialogView = inflater.inflate(R.layout.dialog_select_pass_type, null);
		dialog.setView(dialogView);

		ImageView pin = dialogView.findViewById(R.id.pin);
		ImageView pattern = dialogView.findViewById(R.id.pattern);
		if (AppSettings.getIntPref(App.keyFinger, 0,context) == 2) {
			TextViewPlus fingernote = dialogView.findViewById(R.id.fingernote);
			fingernote.setVisibility(View.VISIBLE);
		}
		pin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v1) {
				//				pin

				Intent i = new Intent(MainActivity.this, ChangePinPattern.class);
				i.putExtra("type", 0);
				i.putExtra("from", "home");
				startActivityForResult(i, 1010);


			}
		});

		pattern.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v1) {
				Intent i = new Intent(MainActivity.this, ChangePinPattern.class);
				i.putExtra("type", 1);
				i.putExtra("from", "home");
				startActivityForResult(i, 1010);
			}
		});

		dialog.show();
	}

	public static SaeedLifecycleObserver lifecycleObserver;
	private int themeMode;

	/**
	 * After code 1010 returns RESULT_OK, the passcode dialog is closed and the animated chain
	 * runs; a cancelled result leaves the dialog open. Overlay and accessibility returns rerun the
	 * chain whatever their result code. An admin return saves App.keyUninstall as 1 when admin is
	 * now active, then reruns the chain.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (requestCode == 1010) {
			if (resultCode == RESULT_OK) {
				try {
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
				} catch (Exception e) {

				}
				verifyPermissionsAndLock(true);
			}
		}

		else if (requestCode == overlayRequestCode || requestCode == accessibilityRequestCode) {
			verifyPermissionsAndLock(true);
		}

		else if (requestCode == adminRequestCode) {

			if (devicePolicyManager.isAdminActive(adminComponent)) {
				AppSettings.saveIntPref(App.keyUninstall, 1,context);
			}

			verifyPermissionsAndLock(true);
		}


		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = this;

		String language = new PreferenceStore(this).getValue("lang");

		if (!language.equals("")) AppUtil.setLanguage(context, language);


		// The default is 2 and only 0 selects the day theme, so an unset preference gives the
		// night theme. The value is kept so onResume can detect a change.
		themeMode = AppSettings.getIntPref(App.keyBackground, 2,context);
		// Language and theme are applied before setContentView so the inflated layout uses them.
		if (themeMode == 0) setTheme(R.style.AppThemeDay);
		else setTheme(R.style.AppThemeNight);
		setContentView(R.layout.activity_main);
		// The static field is replaced on every onCreate with an observer bound to this activity's
		// lifecycle.
		lifecycleObserver = new SaeedLifecycleObserver(getLifecycle());
		// init the client
		serverClient = new ServerClient();
		dataStore = new LocalDataStore(context);
		hostActivity = this;
		storeConfig = new EncodedStrings();
		initViews();

		// These must be set before handleReturnExtras, which can reach verifyPermissionsAndLock
		// and use them.
		this.adminComponent = new ComponentName(this, DeviceAdminClass.class);
		this.devicePolicyManager = (DevicePolicyManager) getSystemService(Context.DEVICE_POLICY_SERVICE);

		// Saved once: 2 means hardware with an enrolled fingerprint, 1 means hardware only, and 0
		// means no hardware.
		if (isFirstRun()) {
			
			String finger="";
			
			
			if (Reprint.isHardwarePresent() && Reprint.hasFingerprintRegistered()) {
				
				AppSettings.saveIntPref(App.keyFinger, 2,this); //supported and finger enrolled
				finger = "fingerprint supported and active ...NICE!";
				
			} else if (Reprint.isHardwarePresent()) {
		
				AppSettings.saveIntPref(App.keyFinger, 1,this); //just supported
				finger = "fingerprint just supported.";
			
			} else {
			
				AppSettings.saveIntPref(App.keyFinger, 0,this); //nosupport
				finger = "NO FINGERPERINT....!";
			
			}

			App.logPair("REPRINT", finger);
			
		}


		// With no passcode, the "googleplay" target shows the agreement panel first; any other
		// target goes straight to the passcode dialog.
		if (isPassCodeEmpty()) {
		
			if (storeConfig.targetMarket.equals("googleplay")) {
				showAgreeLayout();
			}
			
			else {
				agreeLayout.setVisibility(View.GONE);
				goToPassSetup();
			}
		}

		handleReturnExtras();

		// Registration and config loading run only when a network is available; otherwise the
		// previously saved config is used.
		if (App.isNetworkAvailable(context)) {
			registerUser();
			loadAppConfig();
		}
		
		// Resets zone4Loaded to false before the lock-state branch below, so turnLockOn cannot
		// show the image until the ad loads.
		setUpAdHelpers();
		LayoutTransition transition = mainLayout.getLayoutTransition();
		// Size changes in mainLayout animate over 1000 ms, including those caused by switching
		// gravity between CENTER and BOTTOM.
		transition.setDuration(1000);
		try {
			transition.enableTransitionType(LayoutTransition.CHANGING);
		} catch (Exception e) {

		}
		appLockButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, InstalledAppsList.class));
			}
		});

		galleryButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				startActivity(new Intent(MainActivity.this, IntruderSelfie.class));
			}
		});

		// Lock on for the first time: animated on. Lock on with the service running: instant on.
		// Lock on but service off: instant off plus the accessibility dialog. Lock off: instant
		// off.
		if (isLockEnabled(MainActivity.this)) {
			if (checkFirstTimeRun()) {
				turnLockOn(true, "First Time Run");
			} else {
				if (isAccessibilityServiceRunning()) {
					turnLockOn(false, "normal Run");
				} else {
					turnLockOff(false);
					showAccessibilityDialog();
				}
			}
		}
		else {
			turnLockOff(false);
		}

		// Runs after the branch above so a saved "on" state without the needed permissions is
		// corrected.
		checkPermissionsState();

		liveLogo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onLockToggled();
			}
		});
		onOffLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onLockToggled();
			}
		});
		activeButton.setOnClickListener(new View.OnClickListener() {


			@Override
			public void onClick(View v) {

				onActiveButtonClick();

			}
		});
		settingsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, AppSettings.class));
			}
		});
		// setOnClickListener makes the view clickable, so the lock state is applied after it.
		settingsButton.setClickable(isLockEnabled(MainActivity.this));
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// recreate rebuilds the activity when the theme preference changed while it was in the
		// background, so onCreate applies the new theme.
		int currentThemeMode = AppSettings.getIntPref(App.keyBackground, 2,context);
		if (themeMode != currentThemeMode) {
			recreate();
		}

		// Asks for the passcode only when the lock is on, App.keyIconHider is not 1, and
		// sessionFlag equals App.statusOff.
		if (isLockEnabled(context) && (AppSettings.getIntPref(App.keyIconHider, 0,context) != 1) && sessionFlag == App.statusOff) {
			startActivity(new Intent(context, AppEnterPass.class));

		}
	}
}
