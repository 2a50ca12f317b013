/*
 * Handles incoming push messages for this app. Messages carrying ggee_info_key go to the base
 * service. Version 1 messages that have all the required fields become a status bar notification,
 * and tapping it sends a broadcast carrying a link extra. After a notification is posted, a
 * per-type counter stored through PrefsHelper is incremented. Registration callbacks forward to
 * C2dmManager to report status to the server. A package-removal action lets this package take over
 * registration when the owner is gone and this package is the chosen receiver.
 */
package com.norratro.ticket.c2dm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;

import com.galsanix.vividruntime.c2dm.C2DMReceiverService;
import com.norratro.utils.common.PermissionChecker;
import com.norratro.utils.common.PrefsHelper;
import com.norratro.vividruntime.gg_1553.R;

import java.util.ArrayList;

public class TicketC2DMReceiverService extends C2DMReceiverService
{
  /**
   * Link types matched against the parsed l_type field in showNotification: 0 sns, 1 uri, 2
   * browser, 3 ticket, 4 game.
   */
  private final int linkSns = 0;
  private final int linkUri = 1;
  private final int linkBrowser = 2;
  private final int linkTicket = 3;
  private final int linkGame = 4;
  private final int noticeSnsCode = 0;
  private final int noticeUriCode = 1;
  private final int noticeBrowserCode = 2;
  
  /**
   * Cleared when a toast is posted. While it stays set, onDestroy kills the whole process.
   */
  private boolean killOnDestroy = true;
  
  
  @Override
  public void onStart(Intent intent, int startId)
  {
    super.onStart(intent, startId);
  }
  
  @Override
  public final void onMessage(Context context, Intent intent)
  {
    Bundle bundle = intent.getExtras();
    
    // A message without extras is ignored. Version 1 messages need all six listed fields. n_type
    // and l_type are parsed first, so a non-numeric value throws into the empty catch before any
    // toast or notification.
    if (bundle != null) {
      if (bundle.containsKey("ggee_info_key")) {
        super.onMessage(context, intent);
      } else if (bundle.containsKey("version") &&
                 bundle.containsKey("a_number") &&
                 bundle.containsKey("n_type") &&
                 bundle.containsKey("n_title") &&
                 bundle.containsKey("n_msg") &&
                 bundle.containsKey("l_type") &&
                 bundle.getString("version")
                 .equals("1")) {
        try {
          // parse
          Integer.parseInt(bundle.getString("n_type"));
          Integer.parseInt(bundle.getString("l_type"));
          // The toast appears only when n_toast is exactly "true", and posting it keeps the
          // process alive on destroy.
          if (bundle.containsKey("n_toast") &&
               bundle.getString("n_toast").equals("true"))
          {
            handler.post(new RegisterCheckToast(this));
            killOnDestroy = false;
          }
          
          Context appContext = context.getApplicationContext();
          // The counter is updated only when showNotification actually posted, which it does not
          // do when the link's data field is missing.
          if (showNotification(appContext, bundle) == true) {
            int type = Integer.parseInt(bundle.getString("n_type"));
            String countText = null;
            switch (type) {
            // Types 1 and 2 have their own counters and any other type shares the default one,
            // matching the icon choice in showNotification.
            case 1:
              countText = PrefsHelper.read(appContext,
                  "nofitcation_number_mail", "lkjvaserma3chav3");
              break;
            case 2:
              countText = PrefsHelper.read(appContext,
                  "nofitcation_number_friend", "lkjvaserma3chav3");
              break;
            default:
              countText = PrefsHelper.read(appContext,
                  "nofitcation_number_default", "lkjvaserma3chav3");
              break;
            }
            
            // A missing or empty counter starts from zero. Example: empty stored text becomes "0",
            // the count becomes 1, and "1" is written back.
            if (countText == null || countText.length() <= 0) {
              countText = "0";
            }
            int count = Integer.parseInt(countText);
            count++;
            String out = Integer.toString(count);
            switch (type) {
            case 1:
              PrefsHelper.write(context,
                  "nofitcation_number_mail", out, "lkjvaserma3chav3");
              break;
            case 2:
              PrefsHelper.write(context,
                  "nofitcation_number_friend", out, "lkjvaserma3chav3");
              break;
            default:
              PrefsHelper.write(context,
                  "nofitcation_number_default", out, "lkjvaserma3chav3");
              break;
            }
          }
        } catch (Exception e) {
        }
      }
    }
  }

  @Override
  public void onDestroy()
  {
    super.onDestroy();
    // Unless a toast was posted during this service's life, destruction ends the entire process,
    // not just this service.
    if (killOnDestroy) {
      android.os.Process.killProcess(android.os.Process.myPid());
    }
  }

  /**
   * Builds and posts the notification, returning false without posting when the chosen link type's
   * data field is missing. An l_type outside 0 to 4 sets no link extra but still posts. The
   * notification id and the PendingIntent request code are both n_type, so a new message of the
   * same type replaces the earlier notification, and FLAG_CANCEL_CURRENT replaces its pending
   * intent.
   */
  private boolean showNotification(Context context, Bundle bundle)
  {
    boolean ret = false;
    
    int newstype = Integer.parseInt(bundle.getString("n_type"));
    int linkType = Integer.parseInt(bundle.getString("l_type"));

    NotificationManager notificationmanager =
        (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
    int icon = R.drawable.ggee_statusbar_news;
    switch (newstype) {
    case 1:
      icon = R.drawable.ggee_statusbar_mail;
      break;
    case 2:
      icon = R.drawable.ggee_statusbar_friend;
      break;
    default:
      break;
    }
    Notification notification = new Notification(icon,
        bundle.getString("n_title"), System.currentTimeMillis());
    Intent notificationIntent = new Intent("android.intent.action.gg_1553.c2dm_notification");
    // Restricting the broadcast to this package means only its own receiver handles the tap.
    notificationIntent.setPackage(context.getPackageName());
    notificationIntent.putExtra("newsno",
        bundle.getString("a_number"));
    boolean error = false;
    if (linkType == linkSns) {
      if (bundle.containsKey("l_data")) {
        notificationIntent.putExtra("opensns",
            bundle.getString("l_data"));
      } else {
        error = true;
      }
    } else if (linkType == linkUri) {
      if (bundle.containsKey("l_uri")) {
        notificationIntent.putExtra("openurl",
            bundle.getString("l_uri"));
      } else {
        error = true;
      }
    } else if (linkType == linkGame) {
      if (bundle.containsKey("l_appid")) {
        notificationIntent.putExtra("opengame",
            bundle.getString("l_appid"));
      } else {
        error = true;
      }
    } else if (linkType == linkTicket) {
      if (bundle.containsKey("l_appid")) {
        notificationIntent.putExtra("openticket",
            bundle.getString("l_appid"));
      } else {
        error = true;
      }
    } else if (linkType == linkBrowser) {
      if (bundle.containsKey("l_uri")) {
        notificationIntent.putExtra("openbrowser",
            bundle.getString("l_uri"));
      } else {
        error = true;
      }
    }
    if (!error) {
      int requestid = Integer.parseInt(bundle.getString("n_type"));
      PendingIntent contentintent = PendingIntent.getBroadcast(context, requestid, notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
      notification.setLatestEventInfo(context, getText(R.string.ggee_service_name),
          bundle.getString("n_msg"), contentintent);
      // Auto-cancel removes the notification once it is tapped.
      notification.flags|= Notification.FLAG_AUTO_CANCEL;

      if (bundle.containsKey("n_sound") &&
          bundle.getString("n_sound").equals("true")) {
        notification.defaults|= Notification.DEFAULT_SOUND;
      }
      if (bundle.containsKey("n_vibrate") &&
          bundle.getString("n_vibrate").equals("true")) {
        notification.defaults|= Notification.DEFAULT_VIBRATE;
      }
      // n_led is a hex colour, with or without a 0x prefix. Example: "0xFF00FF00" parses to
      // 4278255360, and the int cast keeps the same ARGB bits. Zero or unparseable values set no
      // light.
      if (bundle.containsKey("n_led")) {
        try {
          String ledColorStr = bundle.getString("n_led");
          if (ledColorStr.startsWith("0x")) {
            ledColorStr = ledColorStr.replaceFirst("0x","");
          }
          long ledColorVal = Long.parseLong(ledColorStr, 16);
          if (0 < ledColorVal) {
            notification.ledARGB = (int)ledColorVal;
            // The light blinks 300 ms on and 1000 ms off.
            notification.ledOnMS = 300;
            notification.ledOffMS = 1000;
            notification.flags|= Notification.FLAG_SHOW_LIGHTS;
          }
        } catch (Exception e) {
        }
      }
      
      notificationmanager.notify(
          Integer.parseInt(bundle.getString("n_type")), notification);
      ret = true;
    }
    return ret;
  }
    
  /**
   * onRegistered
   */
  @Override
  public final void onRegistered(Context context, String registration) 
  {
    // postStatusToServer reads the registration id from C2DMRegistrationStore rather than from
    // this callback's argument.
    C2dmManager.registerServer(context);
  }

  /**
   * onUnregistered
   */
  @Override
  public final void onUnregistered(Context context)
  {
    C2dmManager.unregisterServer(context);
  }
  
  /**
   * Acquires a partial wake lock so the CPU stays awake until the service starts, then starts this
   * service with the given intent. The lock is created on the first call and reused, and each call
   * acquires it again.
   */
  static void startWithWakeLock(Context appcontext, Intent intent)
  {
    if (wakelock == null) {
      PowerManager pmanager = (PowerManager)appcontext.getSystemService(Context.POWER_SERVICE);
      wakelock = pmanager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "C2DM_LIB");
    }
    wakelock.acquire();
    intent.setClassName(appcontext, TicketC2DMReceiverService.class.getName());
    appcontext.startService(intent);
  }
  
  @Override
  protected final boolean handleAction(Context context, Intent intent)
  {
    boolean ret = true;
    String action = intent.getAction();
    // A removal can leave registration without an owner. This package re-registers only when the
    // stored owner was the removed package or there is no owner. Other actions go to the base
    // class, whose result is returned.
    if (action.equals("android.intent.action.PACKAGE_REMOVED")) {
      if (C2dmManager.isRegisterAvailable(context)) {
        boolean resend = false;
        String pkg = RegistrationStore.getRegisteredPackage();
        if (pkg.length() > 0) { // C2DM has register package
          String removepkg = intent.getData().getEncodedSchemeSpecificPart();
          if (removepkg != null && pkg.equals(removepkg)) {
            resend = true;
          }
        } else {
          resend = true;
        }
        if (resend) {
          String front = TicketC2DMReceiverService.findReceiverPackage(context);
          // Only the package picked by findReceiverPackage re-registers, so several apps that see
          // the same removal do not all claim the slot.
          if (front != null && front.equals(context.getPackageName())) {
            C2dmManager.registerIfNeeded(context);
          }
        }
      }
    } else {
      ret = super.handleAction(context, intent);
    }
    return ret;
  }
  
  /**
   * Picks among installed packages that hold the receive permission. One fixed package name is
   * given index 0 and normally wins; otherwise the package named by the app prefix plus the
   * smallest numeric suffix wins. Example: with prefix P, packages P12 and P3 give P3. Returns
   * null when none qualify.
   */
  private static String findReceiverPackage(Context context)
  {
    String receiverpkg = null;
    ArrayList<String> pkglist = PermissionChecker.getPackageList(context);
    if (pkglist != null) {
      int minappindex = -1;
      String appPrefix = PermissionChecker.getAppPrefix(context);
      for (String pkg : pkglist) {
        if (pkg != null) {
          if (PermissionChecker.hasPermission(context, pkg,
              "com.google.android.c2dm.permission.RECEIVE"))
          {
            if (pkg.equals("com.norratro.avatar")) {
              minappindex = 0;
              receiverpkg = pkg;
            } else if (pkg.startsWith(appPrefix)) { // startsWith prefix
              // replace removes every occurrence of the prefix, not only the leading one. A
              // remainder that is not a number leaves valueint at -1, and the package is skipped.
              String value = pkg.replace(appPrefix, "");
              int valueint = -1;
              try {
                valueint = Integer.parseInt(value);
              } catch (NumberFormatException e) {
              } // not number
              if (valueint != -1) { // number
                if (minappindex == -1 ||
                    valueint < minappindex) {
                  minappindex = valueint;
                  receiverpkg = pkg;
                }
              }
            }
          }
        }
      }
    }
    return receiverpkg;
  }
}
