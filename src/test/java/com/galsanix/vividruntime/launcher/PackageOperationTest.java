/*
 * Robolectric tests for installing, updating and uninstalling games through DownloadService and
 * PackageOperationTask, run against a PlatformServer stub. setUp puts one signature on the app's
 * package info and sets the robolectric.bindRealServices property, keeping the previous value so
 * tearDown can restore it. Each install or uninstall runs on its own, and the tests wait with
 * Games.await until a host state, a status or a stub request shows it ended. They then check the
 * registry, files under the root, shortcut broadcasts, toasts, started activities and the stub's
 * requests. The overspread test flips an AppSettings property by reflection, and tearDown sets it
 * back to false.
 */
package com.galsanix.vividruntime.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Environment;
import android.os.IBinder;

import com.norratro.core.AppSettings;
import com.norratro.stub.PlatformServer;
import com.norratro.testing.TestDevice;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/** Installs through DownloadService and PackageOperationTask, uninstalls, remote installs. */
@RunWith(RobolectricTestRunner.class)
public class PackageOperationTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private PlatformServer server;
    /**
     * Previous value of robolectric.bindRealServices, or null if it was unset.
     */
    private String bindRealServices;
    /**
     * Game root from Games.root; DownloadService, every task and the rpk helper all work under it.
     */
    private File root;

    @Before
    public void setUp() throws Exception {
        server = new PlatformServer();
        server.start();
        TestDevice.install();
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.signatures = new Signature[] {new Signature("30820001")};
        // setProperty returns the previous value, which is kept for tearDown.
        bindRealServices = System.setProperty("robolectric.bindRealServices", "true");
        root = Games.root(app);
    }

    @After
    public void tearDown() throws Exception {
        // AppSettings is a shared singleton, so overspread goes back to false after every test,
        // not only the one that turns it on.
        overspread("false");
        // System.setProperty throws on a null value, so a property that was unset before has to be
        // cleared instead.
        if (bindRealServices == null) {
            System.clearProperty("robolectric.bindRealServices");
        } else {
            System.setProperty("robolectric.bindRealServices", bindRealServices);
        }
        server.stop();
    }

    /**
     * Gets the private settings Properties of the AppSettings singleton by reflection and stores
     * the given string under apk_overspread_enabled.
     */
    private static void overspread(String on) throws Exception {
        Field settings = AppSettings.class.getDeclaredField("settings");
        settings.setAccessible(true);
        ((Properties) settings.get(AppSettings.getInstance())).setProperty("apk_overspread_enabled", on);
    }

    /** DownloadService bound as RpkInstaller binds it. */
    private ServiceBinderBase bindDownloadService() throws Exception {
        // The one-element array lets the anonymous connection hand back the binder; the await
        // below returns only after the connection has stored it.
        final ServiceBinderBase[] binder = new ServiceBinderBase[1];
        // The rootdirectory extra passes the same root that the assertions check files under.
        app.bindService(new Intent(app, DownloadService.class).putExtra("rootdirectory", root.getPath()), new ServiceConnection() {
            public void onServiceConnected(ComponentName name, IBinder service) {
                binder[0] = (ServiceBinderBase) service;
            }

            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        Games.await("bound", () -> binder[0] != null);
        return binder[0];
    }

    /**
     * Keeps every broadcast the app sent so far with the given action, in send order.
     */
    private List<Intent> broadcasts(String action) {
        List<Intent> found = new ArrayList<Intent>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                found.add(intent);
            }
        }
        return found;
    }

    /** Runs the task as DownloadHandler does and waits for its result. */
    private PackageTaskHost run(int type, String title, String id, String path, String extraArg) throws Exception {
        // The task reports its end through this host; the await treats a state other than 0 as
        // finished.
        PackageTaskHost host = new PackageTaskHost();
        // The type argument picks the operation; these tests use 0 to install, 1 to uninstall and
        // 3 for a remote install.
        new PackageOperationTask(host, app, type, title, "", "", "", root.getPath(), id, "1", path, extraArg,
                "install", null).execute();
        Games.await("task ended", () -> host.state != 0);
        return host;
    }

    /**
     * Writes id.rpk under root as a zip holding config.xml with the given id, title Other, build 1
     * and icon.png, plus one entry of a single byte for each extra file name.
     */
    private File rpk(String id, String... files) throws Exception {
        File rpk = new File(root, id + ".rpk");
        root.mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(rpk))) {
            zip.putNextEntry(new ZipEntry("config.xml"));
            zip.write(("<application id=\"" + id + "\" title=\"Other\" build=\"1\" icon=\"icon.png\"/>").getBytes("UTF-8"));
            for (String file : files) {
                zip.putNextEntry(new ZipEntry(file));
                zip.write(1);
            }
        }
        return rpk;
    }

    /**
     * The first download installs version 1: it registers title and version, unpacks config.xml,
     * deletes the rpk, reports installed and downloaded, and sends a shortcut broadcast and a
     * toast. The second download, an update, moves to version 2 and reports updated without a
     * second shortcut or installed report.
     */
    @Test
    public void downloadServiceInstallsRegistersAndReportsThenUpdates() throws Exception {
        String id = server.getAppId();
        String url = AppSettings.getInstance().getBaseUrl() + "api/ticket/application.download.ro";
        ServiceBinderBase service = bindDownloadService();
        service.download(url, id, "1", "Sample Game", id, 0, "install");
        // Waits for status -1 on this id before reading the error code and the registry.
        Games.await("installed", () -> service.getStatus(id) == -1);
        assertEquals(0, service.getLastErrorCode());
        GameInfo game = RuntimeRegistry.getGameInfo(app, id);
        assertEquals("Sample Game", game.title);
        assertEquals("1", game.versionCode);
        assertTrue(new File(root, id + "/config.xml").isFile());
        assertFalse(new File(root, id + ".rpk").exists());
        Map<String, String> installed = server.requests("application.installed").get(0);
        assertEquals(id, installed.get("applicationId"));
        assertEquals("1", installed.get("versionCode"));
        assertEquals(1, server.requests("application.downloaded").size());
        assertEquals("Sample Game", broadcasts("com.android.launcher.action.INSTALL_SHORTCUT").get(0).getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        assertEquals(app.getString(LauncherStrings.install_completed, "Sample Game"), ShadowToast.getTextOfLatestToast());

        server.setVersionCode(2);
        service.download(url, id, "2", "Sample Game", id, 0, "update");
        // Waits for the updated report first and then for the status, so both have happened before
        // the version is read.
        Games.await("updated", () -> server.requests("application.updated").size() == 1);
        Games.await("update ended", () -> service.getStatus(id) == -1);
        assertEquals("2", RuntimeRegistry.getGameInfo(app, id).versionCode);
        assertEquals(1, broadcasts("com.android.launcher.action.INSTALL_SHORTCUT").size());
        assertEquals(1, server.requests("application.installed").size());
    }

    /**
     * An empty junk.rpk fails to install: the task ends in state 2, the file is deleted and a
     * failure toast shows. With 11 of 100 blocks free the plain failure message appears, and with
     * 10 the storage message appears.
     */
    @Test
    public void failedInstallDeletesThePackageAndNamesLowStorage() throws Exception {
        File junk = new File(root, "junk.rpk");
        root.mkdirs();
        junk.createNewFile();
        // Registers 100 total blocks, with 11 free and 11 available, for external storage.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 11, 11);
        PackageTaskHost host = run(0, "Junk", "junk", junk.getPath(), "junk");
        assertEquals(2, host.state);
        assertEquals(4194304, host.errorCode);
        assertFalse(junk.exists());
        assertEquals(app.getString(LauncherStrings.install_failed, "Junk"), ShadowToast.getTextOfLatestToast());

        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 10, 10);
        // Recreated because the failed run above deleted it.
        junk.createNewFile();
        run(0, "Junk", "junk", junk.getPath(), "junk");
        assertEquals(app.getString(LauncherStrings.install_failed_storage, "Junk"), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Uninstall of an installed game ends in state 1, broadcasts an uninstall shortcut,
     * unregisters the game, deletes its folder and shows a toast. A remote install passes the id
     * and extra argument on to Runtime, recorded as id:extra.
     */
    @Test
    public void uninstallRemovesShortcutEntryAndFilesAndRemoteInstallGoesToTheEngine() throws Exception {
        File dir = Games.install(app, "game.one", "Game One", "portrait");
        PackageTaskHost host = run(1, "Game One", "game.one", null, "");
        assertEquals(1, host.state);
        assertEquals("Game One", broadcasts("com.android.launcher.action.UNINSTALL_SHORTCUT").get(0).getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        assertFalse(RuntimeRegistry.isRegistered(app, "game.one"));
        assertFalse(dir.exists());
        assertEquals(app.getString(LauncherStrings.uninstall_completed, "Game One"), ShadowToast.getTextOfLatestToast());

        run(3, "Game One", "game.one", null, "extra");
        assertEquals("game.one:extra", Runtime.lastRemoteInstall);
    }

    /**
     * With overspread on, installing a package that holds res/ggee_app.apk starts the system
     * package installer on the unpacked file, with no toast. Uninstalling starts ACTION_DELETE for
     * the package named in the .inf file beside it.
     */
    @Test
    public void overspreadApkGoesToTheSystemInstallerAndUninstaller() throws Exception {
        overspread("true");
        // Toasts are reset so the null checks below apply only to these two tasks.
        ShadowToast.reset();
        run(0, "Other", "other.game", rpk("other.game", "res/ggee_app.apk").getPath(), "other.game");
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(install.getData().getPath().endsWith("other.game/res/ggee_app.apk"));
        assertNull(ShadowToast.getTextOfLatestToast());

        // Adds the package named in the .inf file to the shadow package manager before the
        // uninstall runs.
        PackageInfo other = new PackageInfo();
        other.packageName = "com.other.game";
        shadowOf(app.getPackageManager()).installPackage(other);
        // The .inf file holds a component name; the expected uninstall URI uses only the package
        // part before the slash.
        try (FileOutputStream inf = new FileOutputStream(new File(root, "other.game/res/ggee_app.inf"))) {
            inf.write("com.other.game/.Main".getBytes("UTF-8"));
        }
        run(1, "Other", "other.game", null, "");
        Intent uninstall = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:com.other.game", uninstall.getDataString());
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
