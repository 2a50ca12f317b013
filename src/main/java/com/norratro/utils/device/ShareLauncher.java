/*
 * Shares a text with other apps through ACTION_SEND. The target comes from a chooser of every
 * text/plain handler, from a list filtered out of the handlers of a tweet URL, or from a single
 * package. showShareChooser and shareToTwitter fill the candidates list with ResolveInfo entries,
 * pass it to ShareTargetAdapter for display, and register a listener that calls shareWith with the
 * tapped position, so shareWith depends on one of them having filled candidates. Other helpers
 * take the first word that starts with http: from the text for the YouTube or Facebook app. The
 * Twitter and Facebook paths fall back to the stock browser.
 */
package com.norratro.utils.device;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.galsanix.vividruntime.launcher.LauncherStrings;
import com.norratro.core.AppSettings;
import com.norratro.utils.common.DialogStyler;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public final class ShareLauncher {

    private String shareText;
    private String linkUrl;
    private String trackingLabel;
    private Context context;
    /**
     * Entries for the current dialog, indexed by row position. The list is null until a share
     * method runs, and shareToFacebook refills it with ApplicationInfo entries instead of
     * ResolveInfo.
     */
    private ArrayList candidates;

    public ShareLauncher(Context context, String trackingLabel, String shareText, String linkUrl) {
        this.context = context;
        this.candidates = null;
        this.trackingLabel = trackingLabel;
        this.shareText = shareText;
        this.linkUrl = linkUrl;
    }

    /**
     * Reports the share for trackingLabel through AppSettings, then sends shareText to the package
     * of the candidate at position. A null list or an out-of-range position throws after
     * notifyShare has already run, and the exception is swallowed.
     */
    final void shareWith(int position)
    {
      try
      {
    	  AppSettings.getInstance().notifyShare(this.context, this.trackingLabel);
          ResolveInfo target = (ResolveInfo)candidates.get(position);
          Intent intent = new Intent();
          intent.setAction("android.intent.action.SEND");
          intent.setPackage(target.activityInfo.packageName);
          intent.setType("text/plain");
          intent.putExtra("android.intent.extra.TEXT", this.shareText);
          // A new task is needed when the context is not an Activity.
          intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          this.context.startActivity(intent);
      }
      catch (Exception e)
      {
      }
    }

    public final void openYoutube()
    {
      String[] words = this.shareText.split(" ");
      int i = words.length;
      String videoUrl = null;

      // 最初の "http:" で始まる語を動画URLとして扱う
      for (int j = 0; j < i; j++)
      {
        // Only the plain http: scheme matches, ignoring case. An https word does not match,
        // because its fifth character is s.
        if ((words[j].length() >= 5) && (words[j].substring(0, 5).equalsIgnoreCase("http:")))
        {
          videoUrl = words[j];
          break;
        }
      }
      // Nothing happens when no word matches or when the YouTube activity cannot be started.
      if (videoUrl != null)
      {
        try
        {
          Intent intent = new Intent("android.intent.action.VIEW");
          intent.setData(Uri.parse(videoUrl));
          intent.setClassName("com.google.android.youtube", "com.google.android.youtube.WatchActivity");
          context.startActivity(intent);
        }
        catch (Exception e)
        {
        }
      }
   }

    /**
     * Lists every activity that matches a text/plain ACTION_SEND intent. The PackageManager order
     * is kept, so each dialog row maps directly to the same index in candidates.
     */
    public final void showShareChooser()
    {
      try {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        DialogStyler.apply(builder);
        builder.setTitle(LauncherStrings.shareChooserTitle);
        ShareAllListener listener = new ShareAllListener(this);
        PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("text/plain");
        List targets = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        candidates = new ArrayList();
        for (int i = 0; i < targets.size(); i++)
          candidates.add(targets.get(i));
        ShareTargetAdapter adapter = new ShareTargetAdapter(this, context, candidates);
        builder.setAdapter(adapter, listener);
        builder.show();
    } catch(Exception e) {
    }
    }

    /**
     * Resolves the handlers of a tweet URL, drops the stock browser activity, and then decides by
     * count. More than one handler shows a chooser, exactly one shares to it at once, and none
     * opens the tweet URL in the stock browser. For example, the text "hi there" produces a URL
     * ending in text=hi+there.
     */
    public final void shareToTwitter()
     {
      // This intent is used only to find handlers and is never started. The chosen handler
      // receives the ACTION_SEND that shareWith builds.
      Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("https://twitter.com/intent/tweet?text=" ));
      intent.setAction("android.intent.action.VIEW");

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        DialogStyler.apply(builder);
        builder.setTitle(LauncherStrings.shareChooserTitle);
        ShareChooserListener listener = new ShareChooserListener(this);
        List targets = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        candidates = new ArrayList();
        // Counts the kept handlers, so it always equals the size of candidates.
        int i=0;
         for (int j = 0; j < targets.size(); j++) {
        	ResolveInfo target = (ResolveInfo)targets.get(j);
        	if (!"com.android.browser.BrowserActivity".equalsIgnoreCase(target.activityInfo.name)) {
        		i++;
        		candidates.add(targets.get(j));
             }
         }
          if (i > 1) {
              ShareTargetAdapter adapter = new ShareTargetAdapter(this, context, candidates);
        	  builder.setAdapter(adapter, listener);
         builder.show();
        } else if (i == 1) {
          this.shareWith(0);
        } else try {
          String shareTextEnc = URLEncoder.encode(this.shareText, "UTF-8");
          String url = "https://twitter.com/intent/tweet?text=";
          url = url + shareTextEnc;
          Intent shareToTwitterIntent = new Intent("android.intent.action.VIEW", Uri.parse(url));
          shareToTwitterIntent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
          context.startActivity(shareToTwitterIntent);
        } catch (UnsupportedEncodingException e) {

          e.printStackTrace();
        }
        }

    /**
     * Looks for the installed package com.facebook.katana. If it is present, the app receives only
     * the first http: word of shareText, or an empty string when there is none. Otherwise the
     * Facebook home page opens in the stock browser. Exceptions from startActivity reach the
     * caller.
     */
    public final void shareToFacebook() {
    	PackageManager pm = context.getPackageManager();
        List<ApplicationInfo> packages = pm.getInstalledApplications(0);
        candidates = new ArrayList();
        int i = 0;
        for (int j = 0; j < packages.size(); j++) {
            ApplicationInfo applicationInfo = packages.get(j);
            if ("com.facebook.katana".equalsIgnoreCase(applicationInfo.packageName)) {
                i++;
                candidates.add(packages.get(j));
            }
        }
        String[] split = shareText.split(" ");
        String url = "";
        for (String w : split) {
            if (w.length() >= 5 && w.substring(0, 5).equalsIgnoreCase("http:")) {
                url += w;
                break;
            }
        }
        if (i > 0) {
            Intent intent = new Intent();
            intent.setAction("android.intent.action.SEND");
            intent.setPackage("com.facebook.katana");
            intent.setType("text/plain");
            intent.putExtra("android.intent.extra.TEXT", url);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } else {
            Intent intent = new Intent("android.intent.action.VIEW", Uri.parse("http://www.facebook.com/"));
            intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
            context.startActivity(intent);
        }
    }

}
