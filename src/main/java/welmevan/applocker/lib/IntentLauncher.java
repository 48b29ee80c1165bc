/*
 * Opens external destinations with intents, using the Context given at construction: app pages and
 * developer pages in three app stores, Telegram, Instagram, the phone dialer and plain web
 * addresses. Four public dispatchers map string type codes to the private openers, and any
 * unlisted code ends in openWebUrl. Most openers try a store or app scheme first. If startActivity
 * throws, or no matching activity is found, they fall back to a web page through openWebUrl.
 */
package welmevan.applocker.lib;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import java.util.List;

import welmevan.applocker.App;

public class IntentLauncher {

    /**
     * startActivity is called on this context with no FLAG_ACTIVITY_NEW_TASK, except in
     * openPlayStoreApp, so it needs to be an activity, or able to start activities without that
     * flag.
     */
    private Context context;

    public IntentLauncher(Context context) {
        this.context = context;
    }

    /**
     * Checks before launching instead of catching afterwards: true when at least one activity
     * matches with MATCH_DEFAULT_ONLY.
     */
    private boolean isIntentResolvable(Context context, Intent intent) {
        final PackageManager pm = context.getPackageManager();
        List<ResolveInfo> activities = pm.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return activities.size() > 0;
    }

    /**
     * Uses ACTION_EDIT on the details URI and pins the intent to the store package. If that
     * package cannot handle it, startActivity throws and the app's web page opens instead.
     */
    private void openBazaarApp(String appPackage) {
        try {
            Intent intent = new Intent(Intent.ACTION_EDIT);
            intent.setData(Uri.parse("bazaar://details?id=" + appPackage));
            intent.setPackage("com.farsitel.bazaar");
            context.startActivity(intent);
        } catch (Exception e) {
            openWebUrl("https://cafebazaar.ir/app/" + appPackage);
        }
    }

    /**
     * The intent has no target package, so any app that handles the myket scheme may answer; the
     * fallback opens the app's web page.
     */
    private void openMyketComments(String appPackage) {

        try {
            String uri = "myket://comment?id=" + appPackage;
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(uri));
            context.startActivity(intent);
        } catch (Exception e) {
            openWebUrl("https://myket.ir/app/" + appPackage);
        }

    }

    private void openPlayStoreApp(String appPackage) {
        String urlString = "market://details?id=" + appPackage;
        Intent rateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlString));
        boolean marketFound = false;
        final List<ResolveInfo> otherApps = context.getPackageManager().queryIntentActivities(rateIntent, 0);
        for (ResolveInfo otherApp : otherApps) {
            if (otherApp.activityInfo.applicationInfo.packageName
                    .equals("com.android.vending")) {
                ActivityInfo otherAppActivity = otherApp.activityInfo;
                ComponentName componentName = new ComponentName(
                        otherAppActivity.applicationInfo.packageName,
                        otherAppActivity.name);
                // NEW_TASK lets a non-activity context start the store, and RESET_TASK_IF_NEEDED
                // with CLEAR_TOP bring an existing store task to this page.
                rateIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                rateIntent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                rateIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                rateIntent.setComponent(componentName);
                context.startActivity(rateIntent);
                marketFound = true;
                break;
            }
        }

        if (!marketFound) {
            String webUrl = "https://play.google.com/store/apps/details?id=" + appPackage;
            openWebUrl(webUrl);
        }
    }

    private void openBazaarDeveloper(String devID) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("bazaar://collection?slug=by_author&aid=" + devID));
            intent.setPackage("com.farsitel.bazaar");
            context.startActivity(intent);
        } catch (Exception e) {
            openWebUrl("https://cafebazaar.ir/developer/"+devID);
        }
    }

    private void openMyketDeveloper(String devID) {
        try {
            String uri = "myket://developer/" + devID;
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(uri));
            context.startActivity(intent);
        } catch (Exception e) {
            openWebUrl("https://myket.ir/app/"+devID);
        }
    }

    /**
     * Searches by publisher: the value is placed after "pub:" in the market search URI, and in the
     * web URI if nothing handles the market scheme.
     */
    private void searchPlayStore(String query) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("market://search?q=pub:"+query));
            context.startActivity(intent);
        } catch (Exception e) {
            openWebUrl("http://play.google.com/store/search?q=pub:"+query);
        }
    }

    /**
     * Same target as openBazaarApp, but sent with ACTION_VIEW.
     */
    private void openBazaarAppLink(String appPackage) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("bazaar://details?id=" + appPackage));
            intent.setPackage("com.farsitel.bazaar");
            context.startActivity(intent);
        } catch (Exception e) {
            openWebUrl("https://cafebazaar.ir/app/" + appPackage );
        }
    }

    private void openMyketApp(String appPackage) {
        try {
            String uri = "myket://details?id=" + appPackage;
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(uri));
            context.startActivity(intent);
        } catch (Exception e) {
            openWebUrl("https://myket.ir/app/" + appPackage );
        }
    }

    /**
     * There is no fallback here, so startActivity throws if no app handles the https link.
     */
    private void openTelegram(String userName) {
        String uri = "https://t.me/" + userName;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(uri));
        context.startActivity(intent);
    }

    /**
     * The intent is pinned to the Instagram package, and a query decides the route, so the app
     * opens the profile through its "_u/" path when it is installed.
     */
    private void openInstagram(String userName) {
        String uri = "http://instagram.com/_u/" + userName;
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        intent.setPackage("com.instagram.android");
        if (isIntentResolvable(context, intent)) {
            context.startActivity(intent);
        } else {
            // Instagram app not installed: open the profile on the web
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("http://instagram.com/" + userName));
            context.startActivity(intent);
        }
    }

    /**
     * ACTION_DIAL only fills the number into the dialer; it places no call. On devices without a
     * dialer, a toast shows a fixed message followed by the number.
     */
    private void dialPhone(String phoneNumber) {
        try {
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phoneNumber, null));
            context.startActivity(intent);
        } catch (Exception e) {
            AppUtil.showToast(context,"\u0627\u0645\u06a9\u0627\u0646 \u0628\u0631\u0642\u0631\u0627\u0631\u06cc \u062a\u0645\u0627\u0633 \u062a\u0644\u0641\u0646\u06cc \u062f\u0631 \u062f\u0633\u062a\u06af\u0627\u0647 \u0634\u0645\u0627 \u0648\u062c\u0648\u062f \u0646\u062f\u0627\u0631\u062f. \u0634\u0645\u0627\u0631\u0647: " + phoneNumber);
        }
    }

    public void openWebUrl(String address) {
        App.logDebug("wnoi: let open web");
        if (!address.trim().startsWith("http://") && !address.trim().startsWith("https://")) {
            address = "http://" + address.trim();
        } else {
            address = address.trim();
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(address));
        context.startActivity(intent);
    }

    /**
     * Store codes: "1" is Bazaar, "2" is Myket's comment page, "3" is Play. "4" and any other code
     * treat appCode as a web address. A null storeType throws NullPointerException at the switch.
     */
    public void openAppFromStore(String storeType, String appCode) {
        switch (storeType) {
            case "1":
                openBazaarApp(appCode);
                break;
            case "2":
                openMyketComments(appCode);
                break;
            case "3":
                openPlayStoreApp(appCode);
                break;
            case "4":
            default:
                openWebUrl(appCode);
                break;
        }
    }

    /**
     * Same codes as openAppFromStore, except that "1" opens the Bazaar page with ACTION_VIEW and
     * "2" opens the Myket details page rather than the comments page.
     */
    public void openAppFromAltStore(String storeType, String appCode) {
        switch (storeType) {
            case "1":
                openBazaarAppLink(appCode);
                break;
            case "2":
                openMyketApp(appCode);
                break;
            case "3":
                openPlayStoreApp(appCode);
                break;
            case "4":
            default:
                openWebUrl(appCode);
                break;
        }
    }

    /**
     * Same codes, for a developer: "3" runs a Play publisher search, and the default treats userId
     * as a web address.
     */
    public void openDeveloperFromStore(String storeType, String userId) {
        switch (storeType) {
            case "1":
                openBazaarDeveloper(userId);
                break;
            case "2":
                openMyketDeveloper(userId);
                break;
            case "3":
                searchPlayStore(userId);
                break;
            case "4":
            default:
                openWebUrl(userId);
                break;
        }
    }

    /**
     * Link types: "0" does nothing; "2" to "7" are the store app and developer openers; "8" is
     * Telegram, "9" is Instagram and "10" is the dialer. "1" and any unknown type open token as a
     * web address.
     */
    public void openLinkByType(String type, String token) {
        switch (type) {
            case "0":
                // no action for this type
                break;
            case "2":
                openBazaarAppLink(token);
                break;
            case "3":
                openMyketApp(token);
                break;
            case "4":
                openPlayStoreApp(token);
                break;
            case "5":
                openBazaarDeveloper(token);
                break;
            case "6":
                openMyketDeveloper(token);
                break;
            case "7":
                searchPlayStore(token);
                break;
            case "8":
                openTelegram(token);
                break;
            case "9":
                openInstagram(token);
                break;
            case "10":
                dialPhone(token);
                break;
            case "1":
            default:
                openWebUrl(token);
                break;
        }
    }

}
