/*
 * Starts the platform's sample game under Robolectric and gives a test the hooks it needs to act
 * as the engine. start clears two MyGgee statics by reflection and installs the server's RPK under
 * a RuntimeApps folder. It then launches Launcher with the extras it reads and drains the main
 * looper before the constructor looks up the extension manager. fromEngine runs a call on its own
 * daemon thread, and nextScreen and await then pump the main looper until that thread's work shows
 * a result. A test therefore calls fromEngine first, then nextScreen, returnToGame and await, in
 * that order.
 */
package com.norratro.purchase;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.galsanix.vividruntime.launcher.Launcher;
import com.galsanix.vividruntime.launcher.Runtime;
import com.galsanix.vividruntime.launcher.extension.ExtensionManager;
import com.galsanix.vividruntime.launcher.extension.MyGgee;
import com.norratro.core.AppSettings;
import com.norratro.stub.PlatformServer;
import com.norratro.testing.TestDevice;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * The platform's sample game installed and running in Launcher as the ticket app starts it, with
 * the MyGgee that ExtensionManager makes. Each test is a new process: MyGgee's statics start empty.
 */
public final class RunningGame {
    public final PlatformServer server;
    public final ActivityController<Launcher> controller;
    public final Launcher launcher;
    public final MyGgee ggee;
    /**
     * Path of the RuntimeApps directory that start installed the RPK into and passed to Launcher
     * as rootdirectory.
     */
    public final String root;

    private RunningGame(PlatformServer server, ActivityController<Launcher> controller, String root) throws Exception {
        this.server = server;
        this.controller = controller;
        this.launcher = controller.get();
        this.root = root;
        // Launcher keeps its extension manager in a private field, so it is read by reflection. A
        // null value means the launch never got as far as creating it, and the assertion reports
        // that.
        ExtensionManager manager = (ExtensionManager) field(Launcher.class, "extensionManager").get(launcher);
        assertNotNull("the game did not start", manager);
        // The cast throws ClassCastException if the extension registered under "MyGgee" is of
        // another type.
        this.ggee = (MyGgee) manager.getExtensonByName("MyGgee");
    }

    public static RunningGame start(PlatformServer server) throws Exception {
        // Permissions, IMEI, IMSI and mounted storage must be in place before the game's code
        // reads them during launch.
        TestDevice.install();
        // Setting both static fields to null first means the launch below always starts with these
        // fields empty.
        field(MyGgee.class, "purchaseController").set(null, null);
        field(MyGgee.class, "adWallManager").set(null, null);
        Application app = RuntimeEnvironment.getApplication();
        File root = new File(app.getFilesDir(), "RuntimeApps");
        File rpk = new File(app.getCacheDir(), "game.rpk");
        // Runtime.install takes a file path, so the server's package bytes are written to the
        // cache directory first.
        Files.write(rpk.toPath(), server.buildRpk());
        Runtime.install("", "", root.getPath(), rpk.getPath(), "");
        // The rootdirectory extra is the same path passed to install just above, and the app id
        // comes from the same server that built the package.
        Intent intent = new Intent(Intent.ACTION_MAIN).setClassName(app, Launcher.class.getName())
                .putExtra("appid", server.getAppId())
                .putExtra("rootdirectory", root.getPath())
                .putExtra("cookie_url", AppSettings.getInstance().getCookieUrl());
        // setup() runs the activity through create, start and resume. idle() then runs the work
        // those steps posted before the constructor reads the manager.
        ActivityController<Launcher> controller = Robolectric.buildActivity(Launcher.class, intent).setup();
        idle();
        return new RunningGame(server, controller, root.getPath());
    }

    /** A call the engine makes from its own thread. */
    public <T> Future<T> fromEngine(Callable<T> call) {
        // The FutureTask keeps either the call's value or its exception, and get() later rethrows
        // the exception wrapped in an ExecutionException.
        FutureTask<T> task = new FutureTask<T>(call);
        Thread engine = new Thread(task, "engine");
        // As a daemon, a call that never returns does not keep the JVM alive after the tests
        // finish.
        engine.setDaemon(true);
        engine.start();
        return task;
    }

    /** The screen the game's activity started for a result, once the engine's call asked for it. */
    public Intent nextScreen() {
        // A one-element array lets the lambda hand the intent back, because a lambda cannot assign
        // a local variable.
        final Intent[] started = new Intent[1];
        waitFor(() -> {
            org.robolectric.shadows.ShadowActivity.IntentForResult next =
                    shadowOf(launcher).getNextStartedActivityForResult();
            // getNextStartedActivityForResult removes the entry it returns, so the intent is kept
            // here rather than polled for a second time.
            started[0] = next == null ? null : next.intent;
            return next != null;
        });
        return started[0];
    }

    /** The screen ends with its result, which reaches the game's activity (and MyGgee). */
    public void returnToGame(Intent screen, int resultCode) {
        // The result is delivered with a null data intent, so only the request screen and the
        // result code reach the activity.
        shadowOf(launcher).receiveResult(screen, resultCode, null);
    }

    public static <T> T await(Future<T> call) throws Exception {
        // The engine thread may be waiting on work that it posted to the main looper, so the
        // looper is pumped until the task is done. get() then returns at once or throws the call's
        // exception.
        waitFor(call::isDone);
        return call.get();
    }

    /** Runs the main looper until the condition holds (background work posts to it). */
    public static void waitFor(BooleanSupplier condition) {
        // The deadline is 20 seconds. The condition is checked before the deadline, so a condition
        // that first holds on the last poll still passes, and fail() ends the loop by throwing.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // The method declares no checked exceptions, so an interrupt is rethrown wrapped
                // in an unchecked exception.
                throw new RuntimeException(e);
            }
        }
    }

    public static void idle() {
        // This runs the main looper's queued work once. Callers repeat it while other threads keep
        // posting new work.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * setAccessible allows private fields to be read and written. For static fields, callers pass
     * null as the target.
     */
    private static Field field(Class<?> type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }
}
