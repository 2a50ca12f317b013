/*
 * Checks what MyDevice reports about the phone, the network, the platform, the muted state and the
 * navigation-hidden state, with the Android services set up through Robolectric shadows. Values
 * pushed to the engine are read by name from static fields on Runtime, while the getters are
 * called on the extension directly. Lifecycle and configuration events go through the game's
 * activity controller. The last test builds a launcher for the market app and checks that
 * DownloadService is stopped when that launcher is destroyed.
 */
package com.galsanix.vividruntime.launcher.extension;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.galsanix.vividruntime.launcher.DownloadService;
import com.galsanix.vividruntime.launcher.Launcher;
import com.galsanix.vividruntime.launcher.Runtime;
import com.norratro.testing.TestDevice;
import com.norratro.utils.device.DeviceIdentifier;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/** MyDevice and MyDeviceUtil. */
@RunWith(RobolectricTestRunner.class)
public class MyDeviceTest extends GameTest {

    /**
     * Reads a static Integer on Runtime by name, passing a null instance since the field is
     * static.
     */
    private static int reported(String name) {
        return (Integer) RunningGame.field(Runtime.class, name, null);
    }

    /**
     * The connected flag sets both the detailed state and isConnected, with the given type and
     * subtype 0.
     */
    private static NetworkInfo network(int type, boolean connected) {
        return ShadowNetworkInfo.newInstance(connected ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, type, 0, true, connected);
    }

    @Test
    public void reportsPhoneNetworkAndPlatform() {
        Context app = RuntimeEnvironment.getApplication();
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setNetworkOperatorName("Sample Carrier");
        shadowOf(tm).setLine1Number("09012345678");
        shadowOf(tm).setIsNetworkRoaming(true);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, network(ConnectivityManager.TYPE_WIFI, true));
        // The readings below are taken with one network type holding no NetworkInfo.
        shadowOf(cm).setNetworkInfo(6, null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network(ConnectivityManager.TYPE_MOBILE, false));

        MyDevice device = game.start().ext(MyDevice.class);
        assertEquals("Sample Carrier", device.getCarrierName());
        assertEquals("09012345678", device.getPhoneNumber());
        assertEquals(TestDevice.IMSI, device.getImsi());
        // The IMEI value is the identifier's source prefix followed by the device id, and it
        // contains the first 14 digits of the test IMEI.
        assertEquals(DeviceIdentifier.getIdSourcePrefix(app) + DeviceIdentifier.getDeviceId(app), device.getImei());
        assertTrue(device.getImei().contains(TestDevice.IMEI.substring(0, 14)));
        // A limit of -1 keeps empty fields, so the empty third field and any empty last field
        // still count toward the 8.
        String[] info = device.getPlatformInfo().split(";", -1);
        assertEquals(8, info.length);
        // Only the first seven fields are compared: manufacturer, model, an empty field, Android,
        // release, ARM and the CPU ABI.
        assertEquals(Build.MANUFACTURER + ";" + Build.MODEL + ";;Android;" + Build.VERSION.RELEASE + ";ARM;" + Build.CPU_ABI,
                String.join(";", java.util.Arrays.copyOf(info, 7)));
        // Connected Wi-Fi gives 1, the disconnected mobile network gives 0, and the roaming flag
        // gives 1.
        assertEquals(1, device.getWifiState());
        assertEquals(0, device.getCellState());
        assertEquals(1, device.getRoamingState());

        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, network(ConnectivityManager.TYPE_MOBILE, true));
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        // The states are read again on each call, so changing the shadowed networks changes the
        // answers at once.
        assertEquals(1, device.getCellState());
        assertEquals(0, device.getWifiState());
    }

    @Test
    public void reportsMuteChangesFromRingerHeadsetAndVolumeKey() {
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        game.start();
        MyDevice device = game.ext(MyDevice.class);
        assertEquals(0, device.setMutedEnable(1));

        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        // getMutedState reads the ringer directly, with no looper step needed.
        assertEquals(1, device.getMutedState());
        RunningGame.idle();   // the check it posts reports the change
        assertEquals(1, reported("muted"));
        audio.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        // Pausing and resuming rechecks the ringer and reports the normal mode as 0.
        game.controller.pause().resume();
        assertEquals(0, reported("muted"));

        audio.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
        MyDevice.setHeadsetPluged(true, game.launcher);
        // Vibrate with a headset plugged in reports 0, and unplugging it reports 1, so vibrate
        // alone counts as muted.
        assertEquals(0, reported("muted"));
        assertEquals(0, device.getMutedState());   // a headset is in: not muted
        MyDevice.setHeadsetPluged(false, game.launcher);
        assertEquals(1, reported("muted"));
        MyDevice.setVolumeButtonPushed(true);
        // A volume key press reports 0 at once.
        assertEquals(0, reported("muted"));
        game.controller.pause().resume();
        assertEquals(0, reported("muted"));      // after a volume key the ringer no longer counts
    }

    @Test
    public void reportsNavigationHiddenChangesWhenEnabled() {
        MyDevice device = game.start().ext(MyDevice.class);
        // The default configuration reads as keyboard hidden, 1.
        assertEquals(1, device.getKeyboardHiddenState());
        Configuration config = new Configuration(game.launcher.getResources().getConfiguration());
        config.navigationHidden = Configuration.NAVIGATIONHIDDEN_NO;
        game.controller.configurationChange(config);
        assertEquals(0, device.getNavigationHiddenState());
        assertEquals(0, reported("navigationHidden"));   // not enabled: recorded, not reported

        device.setNavigationHiddenEnable(1);
        config = new Configuration(config);
        config.navigationHidden = Configuration.NAVIGATIONHIDDEN_YES;
        game.controller.configurationChange(config);
        // Once enabled, a change to hidden is reported as 1.
        assertEquals(1, reported("navigationHidden"));
        config = new Configuration(config);
        config.navigationHidden = Configuration.NAVIGATIONHIDDEN_NO;
        // The resources' configuration is changed in place with no change event, so only the focus
        // calls below can pick it up.
        game.launcher.getResources().getConfiguration().setTo(config);
        game.controller.windowFocusChanged(false);
        assertEquals(1, reported("navigationHidden"));   // only gaining focus rechecks
        game.controller.windowFocusChanged(true);
        assertEquals(0, reported("navigationHidden"));
    }

    @Test
    public void stopsDownloadServiceWhenTheMarketAppStops() throws Exception {
        // A launcher for an ordinary game is taken through pause, stop and destroy.
        game.start().controller.pause().stop().destroy();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService());   // a game: not market mode

        File center = new File(game.root, "com.galsanix.gamecenter");   // LaunchConfig.MARKET_APP_ID
        center.mkdirs();
        // The market app's config.xml is written before the launcher below starts with no appid.
        Files.write(new File(center, "config.xml").toPath(), "<application id=\"com.galsanix.gamecenter\"/>".getBytes("UTF-8"));
        Robolectric.buildActivity(Launcher.class, new Intent()).setup().pause().stop().destroy();   // no appid: the market app
        Intent stopped = shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService();
        // Passing the intent as the message shows what was stopped if the check fails.
        assertTrue(String.valueOf(stopped), stopped != null
                && DownloadService.class.getName().equals(stopped.getComponent().getClassName()));
    }
}
