package com.galsanix.vividruntime.launcher;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;
import android.os.Looper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/** Installed games for the runtime tests, as the engine leaves them: root/<appId>/config.xml and its icon. */
final class Games {
    private Games() {
    }

    /** The runtime root, <external storage>/RuntimeApps, also as LaunchGameManager's root. */
    static File root(Context context) {
        File root = new File(Environment.getExternalStorageDirectory(), "RuntimeApps");
        LaunchGameManager.getInstance().setup(context, root.getPath());
        return root;
    }

    /** Unpacks a game with a 144x96 icon under the root and registers it; returns its directory. */
    static File install(Context context, String appId, String title, String orientation) throws Exception {
        File dir = new File(root(context), appId);
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "config.xml"))) {
            out.write(("<?xml version=\"1.0\" encoding=\"utf-8\"?><application id=\"" + appId + "\" title=\"" + title
                    + "\" version=\"1.0\" build=\"3\" icon=\"icon.png\" orientation=\"" + orientation + "\"/>").getBytes("UTF-8"));
        }
        ImageIO.write(new BufferedImage(144, 96, BufferedImage.TYPE_INT_RGB), "png", new File(dir, "icon.png"));
        RuntimeRegistry.addGame(context, dir.getParent(), appId, null, null, null);
        return dir;
    }

    /** Idles the main looper until done holds (background threads post to it), at most 15 s. */
    static void await(String what, BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 150 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(what, done.getAsBoolean());
    }

    /** Forgets what earlier launches in this process recorded. */
    static void newProcess() {
        IntentReceiverActivity.resetAppId();
        GameMenuActivity.gameLaunched = false;
    }
}
