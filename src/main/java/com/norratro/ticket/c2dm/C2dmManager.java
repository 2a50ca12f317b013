/*
 * Decides whether this app may use push registration, claims the shared registration slot for
 * itself, and reports registration status to the server. isRegisterAvailable gates each of the
 * other public methods: external storage must be mounted, the receive permission held, the API
 * level at least 8, and login data saved. registerIfNeeded reads the encrypted owner name from
 * RegistrationStore and claims the slot when that name is empty, no longer installed, or already
 * this package. registerServer and unregisterServer post status "1" or "0" and clear the retry
 * flag only when the server answers with stat ok.
 */
package com.norratro.ticket.c2dm;

import android.content.Context;
import android.os.Build;

import com.galsanix.vividruntime.c2dm.C2DMRegistrationStore;
import com.galsanix.vividruntime.c2dm.C2DMStatusHelper;
import com.galsanix.vividruntime.launcher.extension.MyHttp;
import com.norratro.core.AppSettings;
import com.norratro.ticket.util.TicketHelper;
import com.norratro.utils.common.AppLog;
import com.norratro.utils.common.PermissionChecker;
import com.norratro.utils.device.TicketStorage;
import com.norratro.vividruntime.gg_1553.R;

import org.json.JSONObject;

public final class C2dmManager {

  /**
   * Returns true only when this package ends up owning registration. It returns false when a check
   * fails or another installed package holds the slot. Example: the stored name is another package
   * that is still installed, so registerMine stays false and nothing is written.
   */
  public static boolean registerIfNeeded(Context appcontext) {
    boolean register = false;
    
    if (isRegisterAvailable(appcontext)) {
      final String registerpkg = RegistrationStore.getRegisteredPackage();
      boolean registerMine = false;
      // A stored name of length zero is treated as having no owner.
      if (registerpkg.length() > 0) {
        // An owner that is no longer installed is taken over, so the slot is not left with a
        // removed app.
        if (PermissionChecker.isInstalled(appcontext, registerpkg)) {
          if (!registerpkg.equals(appcontext.getPackageName())) {
            AppLog.debug(
                "TicketC2DMManager:register: register package, " + registerpkg);
            registerMine = false;
          } else {
            AppLog.debug("TicketC2DMManager:register: register package mine");
            registerMine = true;
          }
        } else {
          AppLog.debug("TicketC2DMManager:register: register package not install");
          registerMine = true;
        }
      } else {
        AppLog.debug("TicketC2DMManager:register: register package not");
        registerMine = true;
      }

      // Claiming sets the local status to 1. It also stores this package name encrypted under
      // "regist", the same key RegistrationStore reads back.
      if (registerMine) { // mine
        C2DMStatusHelper.setStatus(appcontext, 1);
        AppLog.debug(
            "TicketC2DMManager:register: register mine:" + appcontext.getPackageName());
        (new TicketStorage(null)).saveEncrypted("regist", appcontext.getPackageName(), TicketStorage.getEncryptionKey());
        register = true;
      }
    }

    return register;
  }

  /**
   * Posts status, registration id, app id and service id as form fields. Returns true only for a
   * 2xx reply whose JSON body has stat equal to ok. Any exception, including network or JSON
   * errors, yields false.
   */
  private static boolean postStatusToServer(Context context, String status)
  {
    boolean ret = false;
    String postUrl = C2dmEndpoints.updateStatusUrl;
    try {
      String registrationId = C2DMRegistrationStore.getRegistrationId(context);
      String serviceId = String.valueOf(AppSettings.getInstance().getServiceId());

      MyHttp http = new MyHttp(0);
      http.setUserPtr(-1);
      http.setExpiredCookie(false);
      http.setContext(context);
      http.init(postUrl, 0, 2, 0);
      http.SetPostKey("status");
      http.SetPostValue(status);
      // An empty registration id is left out of the request rather than sent blank.
      if (registrationId.length() != 0) {
        http.SetPostKey("registrationId");
        http.SetPostValue(registrationId);
      }
      http.SetPostKey("appId");
      http.SetPostValue(context.getString(R.string.ggee_AppId));
      http.SetPostKey("serviceId");
      http.SetPostValue(serviceId);
      http.connectRun();

      int responseCode = http.getResponseCode();
      // Integer division groups codes by class: 200 and 204 give 2, 304 gives 3. Only success
      // codes go on to read the body.
      int statusCd = responseCode / 100;
      if (statusCd == 2) {
          String body = "";
          try {

              int size = http.getBodyDataSize();
              // The body arrives in chunks. Each chunk is decoded as UTF-8 and appended until the
              // reported size is zero.
              while (size > 0) {
                  byte[ ] data = http.getBodyLocal();
                  body += new String(data, "UTF-8");
                  http.getNextBody();
                  size = http.getBodyDataSize();
              }

              JSONObject json = new JSONObject(body);
              String result = json.getString("stat");
              if (result.equals("ok")) {
                ret = true;
              }
          } catch (Exception e) {
          }
      }
    }
    catch (Exception e) {
    }
    
    return ret;
  }

  /**
   * Checks run in a fixed order and only the first failure is logged. The null activity passed to
   * checkSdCardMounted means no dialog is shown.
   */
  public static boolean isRegisterAvailable(Context context)
  {
    boolean available = true;
    if (!TicketHelper.checkSdCardMounted(null, context)) {
      available = false;
      AppLog.debug("TicketC2DMManager:isCheckRegister: SDCard error");
    } else if (!PermissionChecker.hasPermission(context, context.getPackageName(),
                                    "com.google.android.c2dm.permission.RECEIVE")) {
        available = false;
        AppLog.debug("TicketC2DMManager:isCheckRegister: permission error");
    } else if (Build.VERSION_CODES.FROYO > Build.VERSION.SDK_INT) { // not FROYO(API8)
        available = false;
        AppLog.debug("TicketC2DMManager:isCheckRegister: adnrdoi version error");
    } else if (!(TicketHelper.isLoginShareDataSaved(context))) { // not logged in
        available = false;
        AppLog.debug("TicketC2DMManager:isCheckRegister: not login error");
    }
    
    return available;
  }
  
  /**
   * The retry flag is cleared only after the server accepts, so a failed post leaves it set.
   */
  public static void registerServer(Context context) {
    if (isRegisterAvailable(context)) {
      if (postStatusToServer(context, "1")) {
        AppLog.debug("registerServer ok");
        C2DMRegistrationStore.clearRetryFlag(context);
      }
    }
  }
  
  /**
   * Same gate and retry-flag rule as registerServer, sending status "0".
   */
  public static void unregisterServer(Context context) {
    if (isRegisterAvailable(context)) {
      if (postStatusToServer(context, "0")) {
        AppLog.debug("unregisterServer ok");
        C2DMRegistrationStore.clearRetryFlag(context);
      }
    }
  }
}
