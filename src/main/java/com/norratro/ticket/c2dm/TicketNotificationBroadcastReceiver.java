/*
 * Handles the tap broadcast from a push notification. It opens the linked target, records the news
 * number for tracking, and clears the stored counters and all notifications. Extras are checked in
 * this priority order: openbrowser, opengame, openticket, then the loader activity with openurl or
 * opensns. Tracking starts before the launch and the session ends last.
 */
package com.norratro.ticket.c2dm;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.galsanix.vividruntime.ticketloader.TicketLoader;
import com.norratro.core.AppSettings;
import com.norratro.utils.common.AppLog;
import com.norratro.utils.common.PermissionChecker;
import com.norratro.utils.common.PrefsHelper;
import com.norratro.utils.device.TrackingUtil;
import com.norratro.vividruntime.gg_1553.R;

public class TicketNotificationBroadcastReceiver extends BroadcastReceiver {
    
@Override
public final void onReceive(Context context, Intent intent) {
  TrackingUtil.startTracking(context,
      context.getString(R.string.ggee_AppId));
  try {
    // Browser links open the URI in any viewer. A launch failure is only logged, and the tracking
    // and clearing below still run.
    if (!intent.hasExtra("openbrowser")) {
        if (intent.hasExtra("opengame")) {
          // The final flag selects game mode, which adds playtype direct; false is the ticket
          // case.
          launchRuntimeOrMarket(context, intent,
              intent.getStringExtra("opengame"), true);
        } else if (intent.hasExtra("openticket")) {
          launchRuntimeOrMarket(context, intent,
              intent.getStringExtra("openticket"), false);
        } else {
          // With no game or ticket link, the loader activity starts in a new task, clearing
          // activities above it. It carries whichever of openurl or opensns is present, with
          // openurl checked first.
          Intent startnewintent = new Intent();
          startnewintent.setAction(Intent.ACTION_MAIN);
          ComponentName cName = new ComponentName(context,
              TicketLoader.class.getName());
          startnewintent.setClassName(context, cName.getClassName());
          startnewintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          startnewintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
          if (intent.hasExtra("openurl")) {
            startnewintent.putExtra("openurl",
                intent.getStringExtra("openurl"));
          } else if (intent.hasExtra("opensns")) {
            startnewintent.putExtra("opensns",
                intent.getStringExtra("opensns"));
          }
          
          context.startActivity(startnewintent);
        }
    } else {
      // open browser
      Intent intentWeb= new Intent(Intent.ACTION_VIEW);
      
      intentWeb.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      Uri uri = Uri.parse(intent.getStringExtra("openbrowser"));
      intentWeb.setData(uri);

      context.startActivity(intentWeb);
    }
  } catch (Exception e) {
    AppLog.error("TicketNotificationBroadcastReceiver: " + e);
  }
  
  if (intent.hasExtra("newsno")) {
    TrackingUtil.trackPage(intent.getStringExtra("newsno"));
  }

  // Clear notification counter(C2DM)
  if (C2dmManager.isRegisterAvailable(context)) {
    // Counters are reset to empty text, which onMessage reads back as zero. This happens only when
    // registration checks pass, and the same gate applies to cancelling notifications.
    PrefsHelper.write(context,
        "nofitcation_number_default", "", "lkjvaserma3chav3");
    PrefsHelper.write(context,
        "nofitcation_number_mail", "", "lkjvaserma3chav3");
    PrefsHelper.write(context,
        "nofitcation_number_friend", "", "lkjvaserma3chav3");
    NotificationManager notificationmanager =
        (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
    notificationmanager.cancelAll();
  }
  
  TrackingUtil.endSession();
}


private static void launchRuntimeOrMarket(final Context appcontext,
                                          final Intent intent,
                                          final String appId,
                                          boolean isgame) {
  try {
    Intent apintent = new Intent(Intent.ACTION_VIEW);
    apintent.setData(Uri.parse(AppSettings.getInstance().getLaunchScheme() + "://launch/"
                                + appId + '/'));
    apintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    apintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    if (isgame) {
      apintent.putExtra("playtype", "direct");
      apintent.putExtra("opengame", intent.getStringExtra("opengame"));
    } else {
      apintent.putExtra("opensns", intent.getStringExtra("opensns"));
    }
    appcontext.startActivity(apintent);
    
  } catch (Exception e) { // launch market
    try {
      final String appPrefix = PermissionChecker.getAppPrefix(appcontext);
      final Intent marketIntent = new Intent(Intent.ACTION_VIEW,
          Uri.parse(AppSettings.getInstance().getMarketUrl() + appPrefix + appId));
      marketIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      appcontext.startActivity(marketIntent);
    } catch (Exception noperror) {
    }
  }
}

}
