/*
 * Puts the server's sample game in place and runs it in Launcher under Robolectric. The
 * constructor writes the server's RPK into the cache dir, installs it under the RuntimeApps folder
 * of external storage and registers it. start then builds Launcher with the app id, root and
 * cookie URL as extras and drives it through to window focus. launcher, controller and manager are
 * set only by start, so ext must come after start. The static helpers read private fields by
 * reflection, fetch views from RuntimeGameViewManager and run the main looper's queued work.
 */
package com.galsanix.vividruntime.launcher.extension;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.galsanix.vividruntime.launcher.Launcher;
import com.galsanix.vividruntime.launcher.Runtime;
import com.galsanix.vividruntime.launcher.RuntimeGameViewManager;
import com.galsanix.vividruntime.launcher.RuntimeRegistry;
import com.norratro.core.AppSettings;
import com.norratro.stub.PlatformServer;
import com.norratro.testing.TestDevice;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The sample game installed (the server's RPK unpacked by the engine stand-in, registered in
 * RuntimeRegistry) and running in Launcher.
 */
final class RunningGame {
    final String root;
    final String appId;
    ActivityController<Launcher> controller;
    Launcher launcher;
    ExtensionManager manager;

    RunningGame(PlatformServer server) throws Exception {
        // The device is set up before the external storage path is read on the next line.
        TestDevice.install();
        root = Environment.getExternalStorageDirectory().getAbsolutePath() + "/RuntimeApps";
        // The result of mkdirs is ignored, so a folder that already exists is fine.
        new File(root).mkdirs();
        File rpk = new File(RuntimeEnvironment.getApplication().getCacheDir(), "game.rpk");
        try (FileOutputStream out = new FileOutputStream(rpk)) {
            out.write(server.buildRpk());
        }
        // The app id returned here is used both for the registry entry and for the intent extras
        // in start.
        appId = Runtime.install(null, null, root, rpk.getPath(), null);
        RuntimeRegistry.addGame(RuntimeEnvironment.getApplication(), root, appId, null, null, null);
    }

    /** Starts the game. */
    RunningGame start() {
        Intent intent = new Intent().putExtra("appid", appId).putExtra("rootdirectory", root)
                .putExtra("cookie_url", AppSettings.getInstance().getCookieUrl());
        controller = Robolectric.buildActivity(Launcher.class, intent).create();
        // The whole lifecycle up to window focus runs before the idle, which then runs whatever
        // the activity posted while starting.
        controller.start().resume().visible().windowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idle();
        launcher = controller.get();
        // Launcher keeps its extension manager in a private field, which is read through
        // reflection.
        manager = (ExtensionManager) field(Launcher.class, "extensionManager", launcher);
        return this;
    }

    /** A field the app keeps to itself (a stand-in's record, the launcher's manager). */
    static Object field(Class<?> type, String name, Object owner) {
        try {
            Field f = type.getDeclaredField(name);
            f.setAccessible(true);
            return f.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @SuppressWarnings("unchecked")
    <T> T ext(Class<T> type) {
        // The extension is looked up by the class's simple name; MyLaunch.class looks up
        // "MyLaunch". The cast is unchecked.
        return (T) manager.getExtensonByName(type.getSimpleName());
    }

    /** The view the launcher made for a ViewType slot. */
    @SuppressWarnings("unchecked")
    static <T extends View> T view(int slot) {
        return (T) RuntimeGameViewManager.getInstance().getView(slot);
    }

    /**
     * Runs every task that is queued on the main looper at this moment.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
