/*
 * Static helpers for the ticket runtime: storage paths, a one-time shortcut prompt, external
 * storage and login checks, locale substitution in URLs, and home screen shortcut creation. The
 * root directory is cached in a static field. setRootDir sets it explicitly, or getRootDir fills
 * it lazily from buildDefaultRootDir. The login checks return false rather than throwing.
 */
package com.norratro.ticket.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;

import com.norratro.core.AppSettings;
import com.norratro.utils.common.AppLog;
import com.norratro.utils.common.DialogStyler;
import com.norratro.utils.common.PrefsHelper;
import com.norratro.utils.device.ActivityHelper;
import com.norratro.vividruntime.gg_1553.R;

import java.io.File;
import java.util.List;

public final class TicketHelper {
  /**
   * Null until set or first requested, then shared by every caller in the process.
   */
  private static String rootDir = null;
  
  public final static String getRuntimeAppsDir() {
    // Built on public external storage, separate from the app-specific path that getRootDir
    // returns.
    String path = Environment.getExternalStorageDirectory().getAbsolutePath();
    return path + "/RuntimeApps/" + AppSettings.getInstance().getRuntimeDirName();
  }
  
  /**
   * The stored marker makes the prompt appear only the first time. It is written before the dialog
   * shows, so dismissing the dialog still counts as asked.
   */
  public final static void showShortcutPromptOnce(Context context, Handler handler) {
    String asked = PrefsHelper.read(context, "make_shortcut", "uowi3ujlsadf43fj");
    if (asked.length() == 0) { // non exist
      PrefsHelper.write(context, "make_shortcut", "1", "uowi3ujlsadf43fj");
      DialogStyler.show(handler,
          context,
          R.string.ggee_ticket_rpk_shortcut_confirm,
          new ShortcutConfirmListener(context));
    }
  }
  
  public static void setRootDir(final String dir) {
    AppLog.debug("setRootDir:" + dir);
    rootDir = dir;
  }

  /**
   * Pass a null activity to check silently, as C2dmManager does; with an activity, a dialog
   * explains the failure. MEDIA_SHARED gets the busy message, and any other unmounted state gets
   * the missing-card message.
   */
  public static boolean checkSdCardMounted(Activity activity, Context context) {
    String state = Environment.getExternalStorageState();
    boolean mounted = true;
    if (!state.equals(Environment.MEDIA_MOUNTED)) {
      if (activity != null) {
        String msg;
        if (state.equals(Environment.MEDIA_SHARED)) {
            msg = context.getString(R.string.ggee_Main_sdcard_busy_dlg_msg);
        } else {
          msg = context.getString(R.string.ggee_Main_no_sdcard_dlg_msg);
        }
        DialogStyler.show(activity, context, msg, true, null);
      }
      mounted = false;
    }
    
    return mounted;
  }

  /**
   * True when a non-empty value is stored under local_lsik. Any read error gives false.
   */
  public static boolean isLoginShareDataSaved(Context context) {
    boolean ret = false;
    try {
      AppLog.debug("isLoginShareData");
      try { 
        String lsik = PrefsHelper.read(context, "local_lsik", "SHARED_LSIK_KEY_PLACEHOLDER");
        ret = (lsik.length() != 0);
      } catch (Exception e) {
        e.printStackTrace();
      }
    } catch (Exception e) {
      AppLog.error("isLoginShareData error:" + e.toString());
    }
    return ret;
  }

  /**
   * True when ActivityHelper returns a non-empty token for the cookie URL. Any exception gives
   * false.
   */
  public final static boolean isLoggedIn(Context context, final String cookieUrl) {
    boolean ret = false;
   try {
     AppLog.debug("isLogin");
      try {
        final String token =
            ActivityHelper.getLoginToken(context, cookieUrl, true, true);
        ret = (token.length() > 0);
     } catch (Exception e1) {
        e1.printStackTrace();
     }
    } catch (Exception e) {
      AppLog.error("isLogin error:" + e.toString());
    }
    
    return ret;
  }
  
  /**
   * A value set earlier through setRootDir takes precedence over the computed default.
   */
  public static final String getRootDir(Context appcontext) {
    if (rootDir == null) {
      rootDir = buildDefaultRootDir(appcontext);
    }
    return rootDir;
  }
  
  /**
   * Replaces every %locale% with ja when the device locale string contains ja anywhere, and with
   * en otherwise. Example: ja_JP gives ja, and en_US gives en. A URL without the placeholder is
   * returned unchanged.
   */
  public static String replaceLocale(Context context, final String url) {
    String ret = url;
    if (url.indexOf("%locale%") != -1) {
      final Configuration config = context.getResources().getConfiguration();
      final String locale = config.locale.toString();
      if (locale.indexOf("ja") != -1) {
        ret = url.replaceAll("%locale%", "ja");
      } else {
        ret = url.replaceAll("%locale%", "en");
      }
    }
    return ret;
  }
  
  /**
   * From API 8 the platform supplies the app's external files directory. Older levels build the
   * conventional path by hand, which ends with a slash, unlike the path the API returns.
   */
  public static String buildDefaultRootDir(Context appcontext) {
    String path;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
      File dir = appcontext.getExternalFilesDir(null);
      path = dir.getPath();
    } else {
      path = Environment.getExternalStorageDirectory().getAbsolutePath();
      path += "/Android/data/" + appcontext.getPackageName() + "/files/";
    }
    return path;
  }

  /**
   * Finds the first launcher activity belonging to this package and broadcasts an install-shortcut
   * request with the app's name and icon. It returns silently if no such activity is found or
   * anything throws. RESET_TASK_IF_NEEDED makes the shortcut behave like a launcher tap.
   */
  public static void createLauncherShortcut(Context context) {
    try {
      final Intent main = new Intent(Intent.ACTION_MAIN, null);
      main.addCategory(Intent.CATEGORY_LAUNCHER);
      final PackageManager manager = context.getPackageManager();
      final List<ResolveInfo> apps = manager.queryIntentActivities(main, 0);
      
      String thisClassName = null;

      for (int i = 0; i < apps.size(); i++) {
        ResolveInfo ri = apps.get(i);
        if (ri.activityInfo.packageName.equals(context.getPackageName())) {
          thisClassName = ri.activityInfo.name;
          break;
        }
      }
      
      if (thisClassName == null) return;
      
      Intent intent = new Intent(Intent.ACTION_MAIN);
      intent.setClassName(context.getPackageName(), thisClassName);
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
      intent.addCategory(Intent.CATEGORY_LAUNCHER);
      Intent.ShortcutIconResource icon = Intent.ShortcutIconResource.fromContext(
          context, R.drawable.icon);
      Intent newShortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
      newShortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
      newShortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME,
          context.getString(R.string.ggee_application_game_name));
      newShortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
      context.sendBroadcast(newShortcut);
    } catch (Exception e) {
      return;
    }
  }
}
