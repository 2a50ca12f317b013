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

/**
 * candidates holds whatever the last chooser listed. shareWith indexes into it, so a chooser must
 * run first.
 */
public final class ShareLauncher {

    private String shareText;
    private String linkUrl;
    private String trackingLabel;
    private Context context;
    private ArrayList candidates;

    public ShareLauncher(Context context, String trackingLabel, String shareText, String linkUrl) {
        this.context = context;
        this.candidates = null;
        this.trackingLabel = trackingLabel;
        this.shareText = shareText;
        this.linkUrl = linkUrl;
    }

    final void shareWith(int paramInt)
    {
      try
      {
    	  // The notification fires before the launch, so it is sent even if the launch fails.
    	  AppSettings.getInstance().notifyShare(this.context, this.trackingLabel);
    	  String setType = "text/plain";
    	  String text = this.shareText;
          // Requires candidates to hold ResolveInfo entries, as the chooser methods store them.
          ResolveInfo localResolveInfo = (ResolveInfo)candidates.get(paramInt);
          Intent intent = new Intent();
          intent.setAction("android.intent.action.SEND");
          intent.setPackage(localResolveInfo.activityInfo.packageName);
          intent.setType(setType);
          intent.putExtra("android.intent.extra.TEXT", text);
          // 268435456 is Intent.FLAG_ACTIVITY_NEW_TASK, which is needed when the context is not an
          // Activity.
          intent.setFlags(268435456);
          this.context.startActivity(intent);
      }
      catch (Exception localException2)
      {
      }
    }

    public final void openYoutube()
    {
      // Words are split on single spaces. Only an "http:" prefix matches (case-insensitive), so
      // "https:" words are skipped.
      String[] assignSms = this.shareText.split(" ");
      int i = assignSms.length;
      String str = null;

      // 最初の "http:" で始まる語を動画URLとして扱う
      for (int j = 0; j < i; j++)
      {
        if ((assignSms[j].length() >= 5) && (assignSms[j].substring(0, 5).equalsIgnoreCase("http:")))
        {
          str = assignSms[j];
          break;
        }
      }
      if (str != null)
      {
        try
        {
          Intent intent = new Intent("android.intent.action.VIEW");
          intent.setData(Uri.parse(str));
          // The explicit YouTube component must be installed; otherwise the launch fails silently.
          intent.setClassName("com.google.android.youtube", "com.google.android.youtube.WatchActivity");
          context.startActivity(intent);
        }
        catch (Exception localException4)
        {
        }
      }
   }

    public final void showShareChooser()
    {
      try {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        DialogStyler.apply(builder);
        String setTitle = LauncherStrings.shareChooserTitle;
        builder.setTitle(setTitle);
        ShareAllListener localShareAllListener = new ShareAllListener(this);
        PackageManager localPackageManager = context.getPackageManager();
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("text/plain");
        // 65536 is PackageManager.MATCH_DEFAULT_ONLY.
        List localList = localPackageManager.queryIntentActivities(intent, 65536);
        // A fresh list is built each time so its indices match the adapter rows.
        candidates = new ArrayList();
        for (int i = 0; i < localList.size(); i++)
          candidates.add(localList.get(i));
        ShareTargetAdapter localShareTargetAdapter = new ShareTargetAdapter(this, context, candidates);
        builder.setAdapter(localShareTargetAdapter, localShareAllListener);
        builder.show();
    } catch(Exception e) {
    }
    }

    public final void shareToTwitter()
     {
      // This URL carries no text. It is used only to find apps that handle tweet links.
      Intent localIntent2 = new Intent("android.intent.action.VIEW", Uri.parse("https://twitter.com/intent/tweet?text=" ));
      localIntent2.setAction("android.intent.action.VIEW");

        AlertDialog.Builder localBuilder = new AlertDialog.Builder(context);
        DialogStyler.apply(localBuilder);
        String setTitle = LauncherStrings.shareChooserTitle;
        localBuilder.setTitle(setTitle);
        ShareChooserListener localShareChooserListener = new ShareChooserListener(this);
        List localList = context.getPackageManager().queryIntentActivities(localIntent2, 65536);
        candidates = new ArrayList();
        int i=0;
         for (int j = 0; j < localList.size(); j++) {
        	ResolveInfo localResolveInfo = (ResolveInfo)localList.get(j);
        	// The stock browser is excluded so that only apps are offered.
        	if (!"com.android.browser.BrowserActivity".equalsIgnoreCase(localResolveInfo.activityInfo.name)) {
        		i++;
        		candidates.add(localList.get(j));
             }
            String str = "classname: " + localResolveInfo.activityInfo.name;
         }
          // More than one app shows a chooser, exactly one shares directly, and none falls back to
          // the web form in the stock browser.
          if (i > 1) {
              ShareTargetAdapter arr = new ShareTargetAdapter(this, context, candidates);
        	  localBuilder.setAdapter(arr, localShareChooserListener);
         localBuilder.show();
        } else if (i == 1) {
          this.shareWith(0);
        } else try {
          String shareTextEnc = URLEncoder.encode(this.shareText, "UTF-8");
          String paramIntent1 = "https://twitter.com/intent/tweet?text=";
          paramIntent1 = paramIntent1 + shareTextEnc;
          Intent localIntent3 = new Intent("android.intent.action.VIEW", Uri.parse(paramIntent1));
          localIntent3.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
          Intent shareToTwitterIntent = localIntent3;
          context.startActivity(shareToTwitterIntent);
        } catch (UnsupportedEncodingException localUnsupportedEncodingException) {

          // Only the encoding failure is caught here; startActivity errors propagate.
          localUnsupportedEncodingException.printStackTrace();
        }
        }

    public final void shareToFacebook() {
    	PackageManager pm = context.getPackageManager();
        // The Facebook app is detected by scanning installed packages. Those ApplicationInfo
        // entries go into candidates.
        List<ApplicationInfo> packages = pm.getInstalledApplications(0);
        candidates = new ArrayList();
        int i = 0;
        for (int j = 0; j < packages.size(); j++) {
            ApplicationInfo applicationInfo = packages.get(j);
            String str = "classname: " + applicationInfo.packageName;
            if ("com.facebook.katana".equalsIgnoreCase(applicationInfo.packageName)) {
                i++;
                candidates.add(packages.get(j));
            }
        }
        String[] split = shareText.split(" ");
        String url = "";
        for (String w : split) {
            if (w.length() >= 5 && w.substring(0, 5).equalsIgnoreCase("http:")) {
                // Only the first "http:" word is sent, not the full text. It is "" if there is
                // none.
                url += w;
                break;
            }
        }
        if (i > 0) {
            Intent localIntent1 = new Intent();
            localIntent1.setAction("android.intent.action.SEND");
            localIntent1.setPackage("com.facebook.katana");
            localIntent1.setType("text/plain");
            localIntent1.putExtra("android.intent.extra.TEXT", url);
            localIntent1.setFlags(268435456);
            context.startActivity(localIntent1);
        } else {
            // Opens the site in the stock browser. If that browser is missing, the error is not
            // caught here.
            Intent localIntent5 = new Intent("android.intent.action.VIEW", Uri.parse("http://www.facebook.com/"));
            localIntent5.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
            context.startActivity(localIntent5);
        }
    }

}
