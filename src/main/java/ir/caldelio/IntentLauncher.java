/*
 * Turns an ad's action code and target string into an Android intent that opens a store page,
 * developer page, social profile, dialer or web link. openByCode dispatches to one private opener
 * per code. The store openers try the store app first and fall back to a web page through openUrl
 * when no app takes the intent. The intents add FLAG_ACTIVITY_NEW_TASK so they can be started from
 * a Context that is not an Activity.
 */
package ir.caldelio;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.Toast;

import java.util.List;

public class IntentLauncher {

    private Context context;


    public IntentLauncher(Context context){
        this.context=context;
    }


    /**
     * MATCH_DEFAULT_ONLY limits results to activities accepting CATEGORY_DEFAULT, the ones an
     * implicit startActivity could reach.
     */
    private boolean canHandleIntent(Context ctx, Intent intent) {
        return ctx.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0;

    }

    private void openPlayStore(String appPackage){
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackage));
        final PackageManager pm = context.getPackageManager();
        List<ResolveInfo> otherApps = pm.queryIntentActivities(i, 0);
        boolean found = false;
        for (ResolveInfo otherApp : otherApps) {
            if (otherApp.activityInfo.applicationInfo.packageName
                    .equals("com.android.vending")) {
                found = true;
                ActivityInfo otherAppActivity = otherApp.activityInfo;
                ComponentName componentName = new ComponentName(
                        otherAppActivity.applicationInfo.packageName,
                        otherAppActivity.name
                );
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                i.setComponent(componentName);
                context.startActivity(i);
                break;
            }
        }
        if (!found) {
            openUrl("https://play.google.com/store/apps/details?id=" + appPackage );
        }
    }

    /**
     * startActivity throws ActivityNotFoundException when the named package is absent, and the
     * catch turns that into the web developer page.
     */
    private void openBazaarDeveloper(String devID){
        try {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse("bazaar://collection?slug=by_author&aid=" + devID));
            i.setPackage("com.farsitel.bazaar");
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        }catch (Exception ignored){
            openUrl("https://cafebazaar.ir/developer/" + devID );
        }
    }

    /**
     * No package is set, so any app registered for the myket scheme may answer; with none, the
     * catch opens the web page.
     */
    private void openMyketDeveloper(String devID){
        try {
            Intent i = new Intent();
            String uri = "myket://developer/" + devID;
            i.setAction(Intent.ACTION_VIEW);
            i.setData(Uri.parse(uri));
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        }catch (Exception ignored){
            openUrl("https://myket.ir/app/" + devID );
        }
    }

    private void openPlayStoreSearch(String query){
        try {
            Intent i = new Intent(Intent.ACTION_VIEW);
            // The pub: prefix makes the Play Store search list apps by the given publisher name.
            i.setData(Uri.parse("market://search?q=pub:" + query));
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        }catch (Exception ignored){
            openUrl("http://play.google.com/store/search?q=pub:" + query);
        }
    }



    private void openBazaarApp(String appPackage){
        try {
            Intent i = new Intent(Intent.ACTION_VIEW);
            i.setData(Uri.parse("bazaar://details?id=" + appPackage));
            i.setPackage("com.farsitel.bazaar");
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        }catch (Exception ignored){
            openUrl("https://cafebazaar.ir/app/" + appPackage);
        }
    }

    private void openMyketApp(String appPackage){
        try {
            String uri = "myket://details?id=" + appPackage;
            Intent i = new Intent();
            i.setAction(Intent.ACTION_VIEW);
            i.setData(Uri.parse(uri));
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(i);
        }catch (Exception ignored){
            openUrl("https://myket.ir/app/" + appPackage);
        }
    }

    /**
     * No fallback is tried; the https link can still be opened by a browser when no app claims it.
     */
    private void openTelegram(String userName){
        String uri = "https://t.me/" + userName;
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.setData(Uri.parse(uri));
        context.startActivity(i);
    }

    /**
     * Tries the _u profile link in the Instagram app first; when canHandleIntent finds no handler,
     * the plain profile URL goes to whatever app handles it.
     */
    private void openInstagram(String userName){
        Uri uri = Uri.parse("http://instagram.com/_u/" + userName);
        Intent insta = new Intent(Intent.ACTION_VIEW, uri);
        insta.setPackage("com.instagram.android");
        insta.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        if (canHandleIntent(context,insta)) {
            context.startActivity(insta);
            return;
        }
        insta = new Intent(Intent.ACTION_VIEW, Uri.parse("http://instagram.com/" + userName));
        context.startActivity(insta);

    }

    /**
     * ACTION_DIAL only fills in the dialer and needs no call permission, and Uri.fromParts escapes
     * the number. If no dialer can be started, a toast shows the number instead.
     */
    private void dialPhone(String phoneNumber){
        try {
            Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phoneNumber, null));
            callIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(callIntent);
            return;
        }catch (Exception ignored){
            Toast.makeText(context,"امکان برقراری تماس تلفنی در دستگاه شما وجود ندارد. شماره: "+phoneNumber,Toast.LENGTH_LONG).show();
        }
    }


    public void openUrl(String address){
       String url=address.trim();
        if (!address.trim().startsWith("http://") && !address.trim().startsWith("https://")){
            url = "http://" + address.trim();
        }
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }



    /**
     * Codes are matched as exact strings, so callers trim first. "0" does nothing, "2" to "10"
     * pick a specific opener, and every other value, including "1", empty or unknown codes, opens
     * url as a web link.
     */
    public void openByCode(String codeStr,String url){

        switch (codeStr){
            case "0":
                // no action
                break;

            case "2":
                // bazaar app
                openBazaarApp(url);
                break;

            case "3":
                // myket app
                openMyketApp(url);
                break;

            case "4":
                // play store app
                openPlayStore(url);
                break;

            case "5":
                // bazaar dev
                openBazaarDeveloper(url);
                break;

            case "6":
                // myket dev
                openMyketDeveloper(url);
                break;

            case "7":
                // play store dev
                openPlayStoreSearch(url);
                break;

            case "8":
                // telegram
                openTelegram(url);
                break;

            case "9":
                // instagram
                openInstagram(url);
                break;

            case "10":
                // dial
                dialPhone(url);
                break;

            default:
                // normal link
                openUrl(url);
                break;

        }


    }


}
